/*
 * Builds a new list of four keys per call, parent_id first, in the order they are added.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class BaseViewInfoFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("parent_id");
    keys.add("group_number");
    keys.add("original_enable");
    keys.add("group_type");
    return keys;
  }
}
