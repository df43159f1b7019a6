/*
 * Provides five keys, including a start_time and end_time pair, in a fresh list on each getKeys
 * call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class CommCourseTableFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("parent_id");
    keys.add("type");
    keys.add("start_time");
    keys.add("end_time");
    keys.add("is_new");
    return keys;
  }
}
