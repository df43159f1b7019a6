/*
 * Implements AutowireKeys by returning a new list of six key strings, parent_id, category_type,
 * contact_id, contact_name, ArchiveId and selected_ids, in that order, per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectStudenPositionFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("parent_id");
		list.add("category_type");
		list.add("contact_id");
		list.add("contact_name");
		list.add("ArchiveId");
		list.add("selected_ids");
		return list;
	}
}
