/*
 * Returns two keys of mixed spelling, queryType and book_id, in a new list built per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class BookDetailFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("queryType");
    keys.add("book_id");
    return keys;
  }
}
