/*
 * Returns two keys, school_id and then group_id. getKeys creates a new ArrayList each time.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class VCardListFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("school_id");
		list.add("group_id");
		return list;
	}
}
