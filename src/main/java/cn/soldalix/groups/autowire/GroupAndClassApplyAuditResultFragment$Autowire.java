/*
 * Supplies three keys, group_number, group_name and text, in that order. Each call creates a fresh
 * list.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class GroupAndClassApplyAuditResultFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("group_number");
		list.add("group_name");
		list.add("text");
		return list;
	}
}
