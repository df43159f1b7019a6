/*
 * Holds a static list of fragment classes and answers whether a class is in it; the list starts
 * empty and this class has no method that adds to it.
 */
package cn.soldalix.groups.utils;

import java.util.ArrayList;

import cn.soldalix.groups.ui.base.BaseResponseFragment;

public final class FragmentList {
	
	private FragmentList() {}
	
	private static final ArrayList<Class<? extends BaseResponseFragment>> FRAGMENT_LIST = new ArrayList<Class<? extends BaseResponseFragment>>();
	
	public static boolean isFragmentRegistered(final Class clazz) {
		return FRAGMENT_LIST.contains(clazz);
	}

}
