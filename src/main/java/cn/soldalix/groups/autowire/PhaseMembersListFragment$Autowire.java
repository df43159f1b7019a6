/*
 * Implements AutowireKeys by returning a new list of four key strings, school_id, type, title and
 * sub_title, in that order, per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class PhaseMembersListFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("school_id");
		list.add("type");
		list.add("title");
		list.add("sub_title");
		return list;
	}
}
