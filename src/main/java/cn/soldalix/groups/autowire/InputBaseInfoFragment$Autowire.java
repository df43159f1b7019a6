/*
 * Lists four keys: text, userId, school_id and category_name. A new ArrayList keeps them in that
 * order on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class InputBaseInfoFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("text");
		list.add("userId");
		list.add("school_id");
		list.add("category_name");
		return list;
	}
}
