/*
 * Builds a fresh two-key list on every call; the order, name then id, has to follow the intent
 * builder's argument order.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys for ConsumptionRecordFragment, in the order its intent builder takes the values.
 */
public class ConsumptionRecordFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("userName");
    keys.add("userId");
    return keys;
  }
}
