/*
 * Returns three group keys, ordered group_id, group_name and then group_number. A new list is
 * allocated per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SetDocumentGroupDefaultHandlerFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("group_id");
		list.add("group_name");
		list.add("group_number");
		return list;
	}
}
