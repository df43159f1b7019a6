/*
 * Implements AutowireKeys by returning a newly built list of two key strings, text then phone, on
 * every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectLoginRegionFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("text");
		list.add("phone");
		return list;
	}
}
