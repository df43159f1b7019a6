/*
 * Supplies two keys, message_type and then title. getKeys builds a new ArrayList on each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectHardwareUserFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("message_type");
		list.add("title");
		return list;
	}
}
