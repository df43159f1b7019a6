/*
 * Lists group_number and msg_id, in that order, as the autowire keys of
 * DeleteMaintenanceOrderFragment, freshly built each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class DeleteMaintenanceOrderFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("group_number");
        keys.add("msg_id");
		return keys;
	}
}
