/*
 * Implements AutowireKeys with a two-key list, school_id then group_id, freshly built every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class ConnectVBoxFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("school_id");
    keys.add("group_id");
    return keys;
  }
}
