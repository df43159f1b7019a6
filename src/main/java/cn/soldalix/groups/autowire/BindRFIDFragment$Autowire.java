/*
 * Returns BindRFIDFragment's eight autowire keys in a fixed order, userId first and card_id last.
 * The list is new on each call, so a caller that changes it does not affect later calls.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class BindRFIDFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("userId");
        keys.add("userName");
        keys.add("school_id");
        keys.add("address");
        keys.add("cancle_ble_connect");
        keys.add("extra_from_every_sport");
        keys.add("from_vbadge");
        keys.add("card_id");
		return keys;
	}
}
