/*
 * Builds a fresh list of three keys, group_number, title and sub_title, each time it is asked.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class ClassAndGroupApplyDetailFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("group_number");
    keys.add("title");
    keys.add("sub_title");
    return keys;
  }
}
