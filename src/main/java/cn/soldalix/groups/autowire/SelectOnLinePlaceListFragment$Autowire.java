/*
 * Implements AutowireKeys by returning a new list of five key strings, group_number, group_type,
 * group_name, message_type and title, in that order, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectOnLinePlaceListFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("group_number");
		list.add("group_type");
		list.add("group_name");
		list.add("message_type");
		list.add("title");
		return list;
	}
}
