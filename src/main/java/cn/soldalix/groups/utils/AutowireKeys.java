/*
 * Declares a single method that hands callers a list of string keys.
 */
package cn.soldalix.groups.utils;

import java.util.List;

/**
 * 提供key列表.
 */
public interface AutowireKeys {

	List<String> getKeys();
}
