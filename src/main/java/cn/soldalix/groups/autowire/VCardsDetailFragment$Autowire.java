/*
 * Builds a new five-key list on each call, in the terminal list's order; keep that caller in step
 * when a key is added or moved.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys for VCardsDetailFragment, in the order the terminal list hands it the values.
 */
public class VCardsDetailFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("message_type");
    keys.add("parent_id");
    keys.add("group_id");
    keys.add("group_name");
    keys.add("flag");
    return keys;
  }
}
