/*
 * Splits a list into buckets by the key that keyFunc gives each item, then lets groupHandler
 * append each bucket to one flat output list, for example a header followed by its members. The
 * fluent setters must supply items, a key function and a handler before group() runs, or it
 * returns null.
 */
package cn.soldalix.groups.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 列表分组生成
 */
public class ListGrouper<K, T> {

    private List<T> items;
    private GroupKeyFunction<K, T> keyFunc;
    private GroupHandler<K, T> groupHandler;

    private KeyComparator<K> keyComparator;

    public ListGrouper<K, T> setKeyFunction(GroupKeyFunction<K, T> keyFunc) {
        this.keyFunc = keyFunc;
        return this;
    }

    public ListGrouper<K, T> setGroupHandler(GroupHandler<K, T> groupHandler) {
        this.groupHandler = groupHandler;
        return this;
    }

    public ListGrouper<K, T> setItems(List<T> items) {
        this.items = items;
        return this;
    }

    public List<T> group() {
        if (Utility.isEmpty(items) || keyFunc == null || groupHandler == null) {
            return null;
        }

        Map<K, List<T>> groupMap;
        // A comparator gives sorted group order through TreeMap; without one, HashMap leaves the
        // group order unspecified.
        if (keyComparator != null) {
            groupMap = new TreeMap<K, List<T>>(keyComparator);
        } else {
            groupMap = new HashMap<K, List<T>>();
        }
        // Items with equal keys share one bucket and keep their input order.
        for (T item : items) {
            K key = keyFunc.apply(item);
            List<T> list = groupMap.get(key);
            if (list == null) {
                list = new ArrayList<T>();
                groupMap.put(key, list);
            }
            list.add(item);
        }

        if (Utility.isMapEmpty(groupMap)) {
            return null;
        }

        List<T> dest = new ArrayList<T>();
        for (Map.Entry<K, List<T>> entry : groupMap.entrySet()) {
            // The handler decides what reaches dest; a group adds nothing unless the handler adds
            // it.
            groupHandler.handle(entry.getKey(), entry.getValue(), dest);
        }

        return dest;
    }

    public interface GroupHandler<K, T> {
        void handle(K key, List<T> items, List<T> dest);
    }

    public interface GroupKeyFunction<K, T> {
        K apply(T item);
    }

    public interface KeyComparator<K> extends Comparator<K> {
    }
}
