/*
 * Supplies one key, json. Every getKeys call creates a fresh single-entry list.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class OrgArchListDetailFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("json");
		return list;
	}
}
