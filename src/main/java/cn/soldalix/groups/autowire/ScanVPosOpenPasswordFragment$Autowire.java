/*
 * Implements AutowireKeys by returning a newly built list of two key strings, clientId then
 * password, on every call.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class ScanVPosOpenPasswordFragment$Autowire implements AutowireKeys {

	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<>();
		list.add("clientId");
		list.add("password");
		return list;
	}
}
