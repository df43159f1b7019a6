/*
 * Returns the keys parent_id, category_id and json for AddNewFieldFragment, in that order, in a
 * new list on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AddNewFieldFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("parent_id");
        keys.add("category_id");
        keys.add("json");
		return keys;
	}
}
