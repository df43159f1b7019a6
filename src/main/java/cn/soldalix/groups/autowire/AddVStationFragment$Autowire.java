/*
 * Supplies AddVStationFragment's single autowire key, school_id, in a list newly built on each
 * call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AddVStationFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("school_id");
		return keys;
	}
}
