/*
 * Implements AutowireKeys by returning a newly built list of two key strings, publishId then text,
 * on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectArticlesReserveFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("publishId");
		list.add("text");
		return list;
	}
}
