/*
 * Returns the three autowire keys of ChooseChildFragment, message_type, message_id and
 * messaeg_from_user_id, in that order, as a fresh list.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class ChooseChildFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("message_type");
        keys.add("message_id");
        keys.add("messaeg_from_user_id");
		return keys;
	}
}
