/*
 * Returns a new list of three keys, group_number, message_type and school_id, in that order,
 * implementing AutowireKeys.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AddTerminalFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("group_number");
    keys.add("message_type");
    keys.add("school_id");
    return keys;
  }
}
