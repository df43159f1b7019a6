/*
 * Lists six keys: four group fields, then message_type and text. The order differs from
 * DepositApplyRoomFragment$Autowire, where group_type comes before group_name.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class PublishBackPayFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("group_id");
		list.add("group_number");
		list.add("group_name");
		list.add("group_type");
		list.add("message_type");
		list.add("text");
		return list;
	}
}
