/*
 * Returns three keys, group_number, id and userId, in that order. Each getKeys call builds a new
 * list.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class NoteListFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("group_number");
		list.add("id");
		list.add("userId");
		return list;
	}
}
