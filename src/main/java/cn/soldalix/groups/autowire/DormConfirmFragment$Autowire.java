/*
 * Returns DormConfirmFragment's four autowire keys, publishId, userId, teacherId and name, in that
 * order, in a list made on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class DormConfirmFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("publishId");
        keys.add("userId");
        keys.add("teacherId");
        keys.add("name");
		return keys;
	}
}
