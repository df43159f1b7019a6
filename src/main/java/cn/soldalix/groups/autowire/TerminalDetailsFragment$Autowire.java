/*
 * Returns four keys: group_number, data, message_type and school_id. Insertion order is kept in a
 * new ArrayList per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class TerminalDetailsFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("group_number");
		list.add("data");
		list.add("message_type");
		list.add("school_id");
		return list;
	}
}
