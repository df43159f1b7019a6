/*
 * Generic factories that give callers an empty list or map without repeating the type arguments.
 */
package cn.soldalix.groups.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Creates empty collections with the element types inferred at the call site.
 */
public class CollectionFactory {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    /**
     * capacity is only an initial size; the list still grows past it.
     */
    public static <T> ArrayList<T> newArrayList(int capacity) {
        return new ArrayList<T>(capacity);
    }

    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }

    public static <K, V> HashMap<K, V> newHashMap(int capacity) {
        return new HashMap<K, V>(capacity);
    }
}
