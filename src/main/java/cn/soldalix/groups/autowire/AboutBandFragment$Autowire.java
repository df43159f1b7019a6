/*
 * Builds a new ArrayList of four string keys on every getKeys call, so a caller may change the
 * result without affecting later calls.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AboutBandFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("text");
    keys.add("from_vbadge");
    keys.add("id");
    keys.add("card_id");
    return keys;
  }
}
