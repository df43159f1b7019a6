package cn.soldalix.groups.cache.impl;

import android.util.LruCache;

import cn.soldalix.groups.cache.CallEngine;

/**
 * CallEngine kept in memory, holding the most recently used entries.
 */
public class DataCacheImpl implements CallEngine {

    private final LruCache<String, Object> cache = new LruCache<String, Object>(256);

    @Override
    public Object get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, Object value) {
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
    }
}
