/*
 * Implements AutowireKeys by returning a new list of three key strings, text, title and type, in
 * that order, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectAdmissionNoticeAvatarFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("text");
		list.add("title");
		list.add("type");
		return list;
	}
}
