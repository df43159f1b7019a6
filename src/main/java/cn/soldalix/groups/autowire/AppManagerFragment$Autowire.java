/*
 * Supplies the eight keys of its AutowireKeys implementation, including two whose names end in
 * _class, in a new modifiable list built on every call, so no caller can alter a shared instance.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AppManagerFragment$Autowire implements AutowireKeys {
  @Override
  public List<String> getKeys() {
    List<String> keys = new ArrayList<String>();
    keys.add("title");
    keys.add("is_manager");
    keys.add("app_fragment_list_class");
    keys.add("app_fragment_manager_class");
    keys.add("group_id");
    keys.add("group_number");
    keys.add("group_type");
    keys.add("message_type");
    return keys;
  }
}
