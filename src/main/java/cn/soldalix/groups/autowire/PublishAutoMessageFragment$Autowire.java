/*
 * Implements AutowireKeys by returning a new list of three key strings, group_number, message_type
 * and text, in that order, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class PublishAutoMessageFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("group_number");
		list.add("message_type");
		list.add("text");
		return list;
	}
}
