/*
 * Builds a fresh list of eight keys on every call, ending with push_set_grade_name, so each caller
 * gets its own list that it may change freely.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class CommonReportsContainerFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("message_type");
    keys.add("group_number");
    keys.add("text");
    keys.add("app_name");
    keys.add("group_type");
    keys.add("group_id");
    keys.add("group_name");
    keys.add("push_set_grade_name");
    return keys;
  }
}
