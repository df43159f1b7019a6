/*
 * Returns a new list of the three group keys, id, number and name, in that order, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class ClassCourseTableFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("group_id");
    keys.add("group_number");
    keys.add("group_name");
    return keys;
  }
}
