/*
 * Returns the five keys as a new mutable list on each call, so callers may edit it freely. Moving
 * a key here must be matched by the caller that hands over the values.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys for ConnectVBandFragment, in the order the base-info screen hands it the values.
 */
public class ConnectVBandFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("userId");
    keys.add("school_id");
    keys.add("address");
    keys.add("text");
    keys.add("extension_json");
    return keys;
  }
}
