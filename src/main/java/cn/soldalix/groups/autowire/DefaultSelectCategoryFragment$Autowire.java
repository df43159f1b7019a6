/*
 * Gives the AutowireKeys interface a single key, select_default. getKeys creates a new one-element
 * ArrayList on each call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class DefaultSelectCategoryFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("select_default");
		return list;
	}
}
