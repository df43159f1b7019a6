/*
 * Lists five autowire keys for BaseApprovalFragment, group_number, msg_id, message_type, group_id
 * and group_name, in that order, in a new list each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class BaseApprovalFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("group_number");
        keys.add("msg_id");
        keys.add("message_type");
        keys.add("group_id");
        keys.add("group_name");
		return keys;
	}
}
