/*
 * Implements AutowireKeys by returning a newly built list of two key strings, group_number then
 * contact_type, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectStyleGroupFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("group_number");
		list.add("contact_type");
		return list;
	}
}
