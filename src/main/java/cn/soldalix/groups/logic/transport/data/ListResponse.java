/*
 * Wraps a list of key, type and count triples, each with getters only.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ListResponse extends BaseResp {

    public List<KeyCount> datas;

    public List<KeyCount> getDatas() {
        return datas;
    }

    public static class KeyCount {

        private String key;
        private String type;
        /**
         * Primitive int, so a missing count reads 0.
         */
        private int count;

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public int getCount() {
            return count;
        }
    }
}
