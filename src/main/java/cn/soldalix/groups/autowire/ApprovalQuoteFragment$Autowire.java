/*
 * ApprovalQuoteFragment autowires msg_id and group_number; getKeys returns them in that order in a
 * list built each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class ApprovalQuoteFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("msg_id");
        keys.add("group_number");
		return keys;
	}
}
