/*
 * Supplies four keys: message_type, group_id, data and flag. A fresh list keeps that order on
 * every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class VCardFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("message_type");
		list.add("group_id");
		list.add("data");
		list.add("flag");
		return list;
	}
}
