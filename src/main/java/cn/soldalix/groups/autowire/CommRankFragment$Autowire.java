/*
 * Returns six keys in a new modifiable list per call, from message_type to title, for the
 * AutowireKeys contract.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class CommRankFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("message_type");
    keys.add("group_number");
    keys.add("text");
    keys.add("is_new");
    keys.add("template_id");
    keys.add("title");
    return keys;
  }
}
