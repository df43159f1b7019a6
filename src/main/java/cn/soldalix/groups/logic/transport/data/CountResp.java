/*
 * Response carrying a single boxed count, plus a nested request body that pairs a group id with a
 * taggings string.
 */
package cn.soldalix.groups.logic.transport.data;

public class CountResp extends BaseResp {

    private Integer count;

    public Integer getCount() {
        return count;
    }

    public static class TaggingRequest {

        private String groupId;
        private String taggings;

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setTaggings(String taggings) {
            this.taggings = taggings;
        }
    }
}
