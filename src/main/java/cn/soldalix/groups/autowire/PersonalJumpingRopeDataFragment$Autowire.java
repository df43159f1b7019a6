/*
 * Implements AutowireKeys by returning a new list of three key strings, reportType, userId and
 * endDate, in that order, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class PersonalJumpingRopeDataFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("reportType");
		list.add("userId");
		list.add("endDate");
		return list;
	}
}
