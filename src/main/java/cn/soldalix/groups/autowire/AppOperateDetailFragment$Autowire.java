/*
 * Returns six keys in a new list per call; the group and message keys come first and title last,
 * in the order added.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AppOperateDetailFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("group_number");
    keys.add("group_type");
    keys.add("group_name");
    keys.add("group_id");
    keys.add("message_type");
    keys.add("title");
    return keys;
  }
}
