/*
 * Returns display_type then display_back as the autowire keys of ClassTreeSettingFragment, in a
 * list made per call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class ClassTreeSettingFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List keys = new ArrayList<String>();
        keys.add("display_type");
        keys.add("display_back");
		return keys;
	}
}
