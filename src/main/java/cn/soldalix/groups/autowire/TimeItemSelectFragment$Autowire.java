/*
 * Builds a new eight-key list on each call. Any change to the order must follow
 * createSelectIntent, or values end up under the wrong key names.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * The extras of TimeItemSelectFragment, in the order its createSelectIntent passes them.
 */
public class TimeItemSelectFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("message_type");
		list.add("group_number");
		list.add("text");
		list.add("app_name");
		list.add("group_type");
		list.add("group_name");
		list.add("group_id");
		list.add("push_set_grade_name");
		return list;
	}
}
