/*
 * Implements AutowireKeys by returning a new list of four key strings, school_id, group_name,
 * openType and from_create, in that order, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectTreeGroupSchoolIdFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("school_id");
		list.add("group_name");
		list.add("openType");
		list.add("from_create");
		return list;
	}
}
