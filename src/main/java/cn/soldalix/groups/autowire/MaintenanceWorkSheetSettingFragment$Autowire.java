/*
 * Implements AutowireKeys by returning a new list of four key strings, group_id, group_number,
 * group_name and message_type, in that order, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceWorkSheetSettingFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("group_id");
		list.add("group_number");
		list.add("group_name");
		list.add("message_type");
		return list;
	}
}
