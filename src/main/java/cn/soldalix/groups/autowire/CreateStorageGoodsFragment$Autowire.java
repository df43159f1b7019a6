/*
 * Returns json, can_modify and address, in that order, as CreateStorageGoodsFragment's autowire
 * keys, in a new list per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class CreateStorageGoodsFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("json");
        keys.add("can_modify");
        keys.add("address");
		return keys;
	}
}
