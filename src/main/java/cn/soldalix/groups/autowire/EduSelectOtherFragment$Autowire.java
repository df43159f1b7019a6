/*
 * Returns group_number, group_name and filter_ids, in that order, as EduSelectOtherFragment's
 * autowire keys, in a new list per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class EduSelectOtherFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("group_number");
        keys.add("group_name");
        keys.add("filter_ids");
		return keys;
	}
}
