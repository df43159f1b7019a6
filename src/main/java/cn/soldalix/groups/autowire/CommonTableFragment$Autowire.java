/*
 * Supplies nine keys in a newly allocated list per call; the order follows the add calls, with
 * message_type first and group_name last.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class CommonTableFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("message_type");
    keys.add("group_number");
    keys.add("text");
    keys.add("is_new");
    keys.add("template_id");
    keys.add("group_type");
    keys.add("group_id");
    keys.add("title");
    keys.add("group_name");
    return keys;
  }
}
