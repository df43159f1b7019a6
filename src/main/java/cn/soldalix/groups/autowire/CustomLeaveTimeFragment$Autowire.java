/*
 * CustomLeaveTimeFragment has one autowire key, text, which getKeys returns in a newly built list.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class CustomLeaveTimeFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("text");
		return keys;
	}
}
