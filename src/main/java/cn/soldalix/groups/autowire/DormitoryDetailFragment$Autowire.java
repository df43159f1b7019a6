/*
 * Returns three keys, text, placeId and action_type, in a fixed order. getKeys builds a new
 * ArrayList on each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class DormitoryDetailFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("text");
		list.add("placeId");
		list.add("action_type");
		return list;
	}
}
