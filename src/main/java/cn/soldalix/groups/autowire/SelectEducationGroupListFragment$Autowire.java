/*
 * Implements AutowireKeys by returning a new list of four key strings, group_number, message_type,
 * need_header and selected_ids_in, in that order, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectEducationGroupListFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("group_number");
		list.add("message_type");
		list.add("need_header");
		list.add("selected_ids_in");
		return list;
	}
}
