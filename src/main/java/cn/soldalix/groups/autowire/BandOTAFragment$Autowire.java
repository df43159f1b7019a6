/*
 * Returns a new two-key list, category_id then text, for its AutowireKeys implementation.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class BandOTAFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("category_id");
    keys.add("text");
    return keys;
  }
}
