/*
 * Supplies five keys about a place and its area, plus appCategoryId and school_id. The list
 * matches PersonsInDormitoryFragment$Autowire key for key and in the same order.
 */
package cn.soldalix.groups.autowire;

import cn.soldalix.groups.utils.AutowireKeys;

import java.util.ArrayList;
import java.util.List;

public class DormitoryAttendanceFragment$Autowire implements AutowireKeys {
	@Override
	public List<String> getKeys() {
		List<String> list = new ArrayList<String>();
		list.add("appCategoryId");
		list.add("school_id");
		list.add("placeId");
		list.add("place_name");
		list.add("area_name");
		return list;
	}
}
