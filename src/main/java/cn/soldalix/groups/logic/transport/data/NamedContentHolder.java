/*
 * Holds NamedContent, a name and content pair read from JSON. Its fromJson swallows every
 * exception without logging and returns null, so a null result gives no hint of why parsing
 * failed.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

public class NamedContentHolder {
    public static class NamedContent {
        private String name;
        private String content;

        public static NamedContent fromJson(String json) {
            NamedContent data = null;
            try {
                data = GsonUtil.getGson().fromJson(json, NamedContent.class);
            } catch (Exception e) {
            }
            return data;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }
    }
}
