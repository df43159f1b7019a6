/*
 * Gives AutoRecordMessageDetailFragment the keys text, message_type and group_number, in that
 * order; each getKeys call builds a separate list.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AutoRecordMessageDetailFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("text");
        keys.add("message_type");
        keys.add("group_number");
		return keys;
	}
}
