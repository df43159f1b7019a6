/*
 * Returns AppPayFragment's autowire keys message_type, group_number and group_name, in that order,
 * as a new list each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AppPayFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("message_type");
        keys.add("group_number");
        keys.add("group_name");
		return keys;
	}
}
