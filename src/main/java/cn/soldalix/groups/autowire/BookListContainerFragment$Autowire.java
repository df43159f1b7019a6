/*
 * Gives AutowireKeys a one-element list holding title, created anew whenever getKeys runs.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class BookListContainerFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("title");
    return keys;
  }
}
