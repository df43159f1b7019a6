/*
 * Provides five keys, including a camelCase userId beside snake_case names, in a newly created
 * list per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("msg_id");
    keys.add("userId");
    keys.add("group_number");
    keys.add("id");
    keys.add("is_new");
    return keys;
  }
}
