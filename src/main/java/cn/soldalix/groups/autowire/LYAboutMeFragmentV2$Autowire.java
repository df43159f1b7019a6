/*
 * Implements AutowireKeys by returning a newly built list of two key strings, display_type then
 * display_back, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class LYAboutMeFragmentV2$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("display_type");
		list.add("display_back");
		return list;
	}
}
