/*
 * Names the one extra, "text", that VIotGroupListFragment reads; callers may change the returned
 * list freely.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Single key for VIotGroupListFragment; each call builds a new list.
 */
public class VIotGroupListFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("text");
    return keys;
  }
}
