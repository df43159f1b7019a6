/*
 * Implements AutowireKeys by returning a new list of eight key strings, message_type,
 * group_number, text, app_name, group_type, group_id, group_name and push_set_grade_name, in that
 * order, per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectTimesFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("message_type");
		list.add("group_number");
		list.add("text");
		list.add("app_name");
		list.add("group_type");
		list.add("group_id");
		list.add("group_name");
		list.add("push_set_grade_name");
		return list;
	}
}
