/*
 * Returns a newly built, modifiable list holding two keys, group_name then text, for the
 * AutowireKeys contract.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AbsSelectApprovalPerFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("group_name");
    keys.add("text");
    return keys;
  }
}
