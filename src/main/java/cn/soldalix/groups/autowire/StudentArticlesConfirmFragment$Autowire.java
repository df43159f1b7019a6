/*
 * Implements AutowireKeys by returning a newly built single-element list holding the key string
 * text on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class StudentArticlesConfirmFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("text");
		return list;
	}
}
