/*
 * Same four keys in the same order as NormalReportsFragment's list, rebuilt on every call;
 * changing one list does not change the other.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * The extras of SchoolNoticeReportsFragment, in the order its createIntent passes them.
 */
public class SchoolNoticeReportsFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("json");
		list.add("group_number");
		list.add("message_type");
		list.add("title");
		return list;
	}
}
