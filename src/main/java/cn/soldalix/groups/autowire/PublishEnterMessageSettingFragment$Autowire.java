/*
 * Gives a single key, extension_json. getKeys builds a fresh ArrayList on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class PublishEnterMessageSettingFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("extension_json");
		return list;
	}
}
