/*
 * Implements AutowireKeys by returning a newly built list of two key strings, json then
 * action_type, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectScappedAssetsTypeFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("json");
		list.add("action_type");
		return list;
	}
}
