/*
 * Returns the two autowire keys of AppPayResultFragment, text then order_id, in a new list per
 * call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class AppPayResultFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("text");
        keys.add("order_id");
		return keys;
	}
}
