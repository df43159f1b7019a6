/*
 * Builds a new seven-key list on each call. Adding, removing or moving a key must be matched in
 * createIntent so that each extra keeps its own name.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * The extras of InputEvaluationFragment, in the order its createIntent passes them.
 */
public class InputEvaluationFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("userId");
		list.add("msg_id");
		list.add("json");
		list.add("startDate");
		list.add("endDate");
		list.add("category_name");
		list.add("userName");
		return list;
	}
}
