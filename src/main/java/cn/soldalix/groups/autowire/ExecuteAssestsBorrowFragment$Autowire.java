/*
 * Implements AutowireKeys by returning a newly built list of two key strings, msg_id then
 * group_number, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class ExecuteAssestsBorrowFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("msg_id");
		list.add("group_number");
		return list;
	}
}
