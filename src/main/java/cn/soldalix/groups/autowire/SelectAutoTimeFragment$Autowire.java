/*
 * Implements AutowireKeys by returning a new list of six key strings, group_number, message_type,
 * placeId, place_name, title and category_id, in that order, per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectAutoTimeFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("group_number");
		list.add("message_type");
		list.add("placeId");
		list.add("place_name");
		list.add("title");
		list.add("category_id");
		return list;
	}
}
