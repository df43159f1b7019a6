/*
 * Implements AutowireKeys by returning a new list of four key strings, time, placeId, endDate and
 * text, in that order, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SelectUsePlaceTimeFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("time");
		list.add("placeId");
		list.add("endDate");
		list.add("text");
		return list;
	}
}
