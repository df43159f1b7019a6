/*
 * Returns three keys, parent_id, group_id and category_type, in a fixed order. Each getKeys call
 * builds a new ArrayList.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class PositionInfoFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("parent_id");
		list.add("group_id");
		list.add("category_type");
		return list;
	}
}
