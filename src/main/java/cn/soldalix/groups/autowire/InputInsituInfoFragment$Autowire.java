/*
 * Implements AutowireKeys by returning a new list of four key strings, parent_id, group_name,
 * category_name and category_id, in that order, per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class InputInsituInfoFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("parent_id");
		list.add("group_name");
		list.add("category_name");
		list.add("category_id");
		return list;
	}
}
