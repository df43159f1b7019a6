/*
 * Returns eight keys, the longest list here: message_type, group_number, text, app_name,
 * group_type, group_id, group_name and push_set_grade_name. Each call builds them into a fresh
 * list.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelecltTimesFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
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
