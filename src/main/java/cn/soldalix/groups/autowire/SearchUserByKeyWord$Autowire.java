/*
 * Implements AutowireKeys by returning a newly built list of two key strings, group_number then
 * search_keyword, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SearchUserByKeyWord$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("group_number");
		list.add("search_keyword");
		return list;
	}
}
