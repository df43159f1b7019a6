/*
 * Implements AutowireKeys by returning a new list of six key strings, queryType, message_id,
 * group_number, text, title and is_new, in that order, per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class ReportTableDetailFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("queryType");
		list.add("message_id");
		list.add("group_number");
		list.add("text");
		list.add("title");
		list.add("is_new");
		return list;
	}
}
