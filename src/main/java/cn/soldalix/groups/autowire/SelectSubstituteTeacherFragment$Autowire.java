/*
 * Supplies four keys: startDate, endDate, id and subject_id, in that order. Each getKeys call
 * builds a fresh ArrayList.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectSubstituteTeacherFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("startDate");
		list.add("endDate");
		list.add("id");
		list.add("subject_id");
		return list;
	}
}
