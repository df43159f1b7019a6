/*
 * Implements AutowireKeys by returning a new list of three key strings, group_number, json and
 * submit_enable, in that order, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SetContactPersonFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("group_number");
		list.add("json");
		list.add("submit_enable");
		return list;
	}
}
