package cn.soldalix.groups.cache;

/**
 * The app's in-memory data cache (MGApp.getDataCache()).
 */
public interface CallEngine {

    Object get(String key);

    void put(String key, Object value);
}
