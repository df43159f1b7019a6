/*
 * A response extending BaseResp that holds content items, each tying text to a group, a teacher
 * and a user; only the item's text has a getter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ContentResp  extends BaseResp {

    private List<ContentItem> datas;

    public class ContentItem {

        private String groupId;

        private Long teacherId;

        private Long userId;

        private String content;

        public String getContent() {
            return content;
        }

    }

    public List<ContentItem> getDatas() {
        return datas;
    }
}
