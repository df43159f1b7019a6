/*
 * Implements AutowireKeys by returning a newly built single-element list holding the key string
 * msg_id on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class JumpinRopeReportsContainerFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("msg_id");
		return list;
	}
}
