/*
 * Returns four keys, text, userId, address and flag, in that order. getKeys allocates a new
 * mutable list each time.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class DisplayVPenDataFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("text");
		list.add("userId");
		list.add("address");
		list.add("flag");
		return list;
	}
}
