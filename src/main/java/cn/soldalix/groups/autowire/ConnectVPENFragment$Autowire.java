/*
 * Returns three string keys in a fixed order. Each getKeys call builds a fresh ArrayList, so a
 * caller's edits never reach later calls.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class ConnectVPENFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("school_id");
		list.add("userId");
		list.add("display_type");
		return list;
	}
}
