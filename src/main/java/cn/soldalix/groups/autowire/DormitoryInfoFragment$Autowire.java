/*
 * Gives DormitoryInfoFragment the camel-case keys publishId, schoolId and msgId, in that order, in
 * a new list per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class DormitoryInfoFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("publishId");
        keys.add("schoolId");
        keys.add("msgId");
		return keys;
	}
}
