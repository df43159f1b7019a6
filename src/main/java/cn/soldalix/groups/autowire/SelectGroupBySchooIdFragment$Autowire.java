/*
 * Implements AutowireKeys by returning a newly built list of two key strings, school_id then
 * group_name, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupBySchooIdFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("school_id");
		list.add("group_name");
		return list;
	}
}
