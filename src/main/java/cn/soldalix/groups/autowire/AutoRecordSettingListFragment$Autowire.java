/*
 * Returns the keys group_number and message_type for AutoRecordSettingListFragment, in that order,
 * in a list made per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AutoRecordSettingListFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("group_number");
        keys.add("message_type");
		return keys;
	}
}
