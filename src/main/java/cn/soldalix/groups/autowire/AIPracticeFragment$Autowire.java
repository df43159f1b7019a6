/*
 * Supplies, as an AutowireKeys implementation, a freshly built modifiable list of six string keys
 * on each call, kept in the order they are added.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AIPracticeFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("msg_id");
    keys.add("content_text");
    keys.add("group_number");
    keys.add("group_type");
    keys.add("group_name");
    keys.add("group_id");
    return keys;
  }
}
