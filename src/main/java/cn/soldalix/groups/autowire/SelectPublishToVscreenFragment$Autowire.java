/*
 * Returns five keys. The list holds both selected_ids_in and selected_id_out, and select_all comes
 * last here, not third as in SelectGroupFragment$Autowire.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectPublishToVscreenFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("message_type");
		list.add("group_number");
		list.add("selected_ids_in");
		list.add("selected_id_out");
		list.add("select_all");
		return list;
	}
}
