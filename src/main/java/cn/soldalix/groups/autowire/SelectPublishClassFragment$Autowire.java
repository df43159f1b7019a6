/*
 * Lists five keys in the same order as SelectGroupFragment$Autowire, ending with title and
 * selected_ids_in. Each call creates a new list.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectPublishClassFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("message_type");
		list.add("group_number");
		list.add("select_all");
		list.add("title");
		list.add("selected_ids_in");
		return list;
	}
}
