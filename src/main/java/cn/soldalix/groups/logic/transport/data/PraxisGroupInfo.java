package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 心得体会信息——组圈信息
 */
public class PraxisGroupInfo extends GroupInfo {

    /**
     * Nested groups of the same type, which forms a tree (GroupInfo's children). Null when the
     * response has no children.
     */
    @SuppressWarnings("unchecked")
    public List<PraxisGroupInfo> getChildren() {
        return super.getChildren();
    }

    public Long getUserId() {
        return userId;
    }

    // 从接口获得的用户id
    private Long userId;
}
