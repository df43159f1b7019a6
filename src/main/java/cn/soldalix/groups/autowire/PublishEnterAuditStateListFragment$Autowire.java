/*
 * Supplies one key, msg_id. Each call to getKeys returns a new single-entry list.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class PublishEnterAuditStateListFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("msg_id");
		return list;
	}
}
