/*
 * Supplies one key, can_modify. getKeys returns a newly allocated one-element list per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class SchoolAffairsEvaluationFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("can_modify");
		return list;
	}
}
