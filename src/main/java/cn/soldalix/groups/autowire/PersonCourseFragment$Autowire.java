/*
 * Returns two keys, text and is_new, in that order. A new ArrayList is built per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class PersonCourseFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("text");
		list.add("is_new");
		return list;
	}
}
