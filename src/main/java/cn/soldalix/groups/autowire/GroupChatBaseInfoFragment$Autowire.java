/*
 * Implements AutowireKeys by returning a new list of three key strings, group_id, group_number and
 * group_name, in that order, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class GroupChatBaseInfoFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("group_id");
		list.add("group_number");
		list.add("group_name");
		return list;
	}
}
