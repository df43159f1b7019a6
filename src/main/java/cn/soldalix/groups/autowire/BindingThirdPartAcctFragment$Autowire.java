/*
 * Supplies five keys, among them extra_url and the camelCase isBn, in a fresh modifiable list each
 * call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class BindingThirdPartAcctFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("text");
    keys.add("extra_url");
    keys.add("msg_id");
    keys.add("is_new");
    keys.add("isBn");
    return keys;
  }
}
