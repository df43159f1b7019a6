/*
 * Builds a fresh list of six keys on each getKeys call, keeping their insertion order, for the
 * AutowireKeys contract.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class ApprovalCommendFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("group_number");
    keys.add("msg_id");
    keys.add("message_type");
    keys.add("self_appraisal");
    keys.add("group_id");
    keys.add("group_name");
    return keys;
  }
}
