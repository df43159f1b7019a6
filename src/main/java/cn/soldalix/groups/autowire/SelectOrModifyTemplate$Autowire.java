/*
 * Implements AutowireKeys by returning a newly built single-element list holding the key string
 * message_type on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectOrModifyTemplate$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("message_type");
		return list;
	}
}
