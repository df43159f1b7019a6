/*
 * Lists five keys through getKeys in insertion order: three group fields, then group_name and
 * message_type. A new list is built per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class DepositApplyRoomFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("group_id");
		list.add("group_number");
		list.add("group_type");
		list.add("group_name");
		list.add("message_type");
		return list;
	}
}
