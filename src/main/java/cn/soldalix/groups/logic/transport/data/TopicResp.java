/*
 * Returns the topic taggings as a list of Topic entries, each with a topic string and an id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TopicResp extends BaseResp {
    private Long ts;
    private List<Topic> taggings;

    public List<Topic> getTaggings() {
        return taggings;
    }

    public class Topic extends BaseData {
        private String topic;

        public String getTopic() {
            return topic;
        }

    /**
     * Declared inside Topic, despite the indentation, so each tagging has its own id.
     */
    private String id;

    public String getId() {
        return id;
    }
}
}
