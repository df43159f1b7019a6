/*
 * Returns six keys: userId, text, two category fields, action_type and max_length. Insertion order
 * is kept, and no key repeats, so the list has exactly six entries.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class EditStudentHeightOrWeightFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("userId");
		list.add("text");
		list.add("category_id");
		list.add("action_type");
		list.add("category_name");
		list.add("max_length");
		return list;
	}
}
