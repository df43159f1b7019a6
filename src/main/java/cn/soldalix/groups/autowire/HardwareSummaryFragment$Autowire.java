/*
 * Returns two keys, message_type first and then school_id. Each getKeys call creates its own
 * ArrayList.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class HardwareSummaryFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("message_type");
		list.add("school_id");
		return list;
	}
}
