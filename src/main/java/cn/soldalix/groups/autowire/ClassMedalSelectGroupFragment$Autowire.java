/*
 * Supplies four keys, three group keys plus message_type, in a newly built list per call, in
 * insertion order.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class ClassMedalSelectGroupFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("group_id");
    keys.add("group_name");
    keys.add("message_type");
    keys.add("group_number");
    return keys;
  }
}
