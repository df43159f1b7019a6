/*
 * Supplies two keys, parent_id and then message_type. getKeys returns a fresh list on each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SetRemindFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("parent_id");
		list.add("message_type");
		return list;
	}
}
