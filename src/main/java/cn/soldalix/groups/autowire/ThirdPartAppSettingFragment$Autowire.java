/*
 * Returns two keys, group_number and then message_type. Each getKeys call builds its own list.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartAppSettingFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("group_number");
		list.add("message_type");
		return list;
	}
}
