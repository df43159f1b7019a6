/*
 * Supplies four keys: a group number, a start time, an end time and book_name. A new list is built
 * on every getKeys call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class CourseTableContainerFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("group_number");
		list.add("start_time");
		list.add("end_time");
		list.add("book_name");
		return list;
	}
}
