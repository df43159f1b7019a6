/*
 * Bundles one Message with its category list and group relation list. The message is read through
 * getMessageEntity, whose name differs from the field's.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 信息
 *
 */
public class MessageBundle extends BaseResp {

    /**
     * 作业
     */
    private Message message;

    /**
     * 规划类型列表
     */
    private List<CategoryResp.Category> categorys;

    private List<GroupRelationInfo> relations;

    public Message getMessageEntity() {
        return message;
    }

    public List<GroupRelationInfo> getRelations() {
        return relations;
    }

    public List<CategoryResp.Category> getCategorys() {
        return categorys;
    }
}
