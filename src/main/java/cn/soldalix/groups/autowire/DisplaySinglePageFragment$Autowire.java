/*
 * Builds a fresh two-key list on every call; the keys stay in the order number1, number2 that the
 * intent builder uses.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys for DisplaySinglePageFragment, in the order its intent builder takes the values.
 */
public class DisplaySinglePageFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("number1");
    keys.add("number2");
    return keys;
  }
}
