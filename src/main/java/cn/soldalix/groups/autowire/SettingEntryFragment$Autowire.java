/*
 * Implements AutowireKeys by returning a new list of eight key strings, group_name, group_number,
 * group_id, group_type, message_type, title, forward and group_online, in that order, per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SettingEntryFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("group_name");
		list.add("group_number");
		list.add("group_id");
		list.add("group_type");
		list.add("message_type");
		list.add("title");
		list.add("forward");
		list.add("group_online");
		return list;
	}
}
