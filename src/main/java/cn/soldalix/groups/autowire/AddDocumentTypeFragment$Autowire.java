/*
 * Gives the AutowireKeys contract a single-element list, group_number, created anew on each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AddDocumentTypeFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("group_number");
    return keys;
  }
}
