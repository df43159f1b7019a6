/*
 * Supplies four keys in a fresh list per call; their names mix snake_case and camelCase and are
 * returned exactly as written.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AddPerToDormitoryFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("filter_ids");
    keys.add("school_id");
    keys.add("appCategoryId");
    keys.add("placeId");
    return keys;
  }
}
