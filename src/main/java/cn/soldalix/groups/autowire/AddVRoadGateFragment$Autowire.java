/*
 * Builds a new two-key list, school_id before group_number, each time getKeys is called.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AddVRoadGateFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("school_id");
    keys.add("group_number");
    return keys;
  }
}
