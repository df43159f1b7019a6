/*
 * Reply holding school items under either schools or datas, plus a SchoolItem class that can be
 * parsed or serialized on its own. Each item has an id, a name, an address read from object and an
 * extension string.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.GsonUtil;

public class SchoolListResp extends BaseResp {

    /**
     * Two separate lists; a caller reading one sees null when the reply used the other.
     */
    private List<SchoolItem> schools;
    private List<SchoolItem> datas;

    public List<SchoolItem> getSchools() {
        return schools;
    }

    public List<SchoolItem> getDatas() {
        return datas;
    }

    public static class SchoolItem {
        public Long id;
        public String name;
        private Address object;
        private String extension;

        /**
         * Gives null when the JSON cannot be parsed, printing the stack trace.
         */
        public static SchoolItem parse(String json) {
            SchoolItem info = null;
            try {
                info = GsonUtil.getGson().fromJson(json, SchoolItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }

        /**
         * Gives null if serialization fails, printing the stack trace.
         */
        public String toJson() {
            String json = null;
            try {
                json = GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getExtension() {
            return extension;
        }

        public Address getObject() {
            return object;
        }

        /** The client's address (the JSON "object"). */
        public Address getAddress() {
            return object;
        }
    }
}
