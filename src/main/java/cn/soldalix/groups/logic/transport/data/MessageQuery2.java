/*
 * Query parameters for looking up messages by group, message, type, date range, extension,
 * category and user. There are no accessors, so the fields are reached only by reflection, for
 * example by a JSON serializer.
 */
package cn.soldalix.groups.logic.transport.data;

public class MessageQuery2 {

    /**
     * 群id
     */
    private String groupId;
    /**
     * 消息ID
     */
    private String msgId;
    private String id;
    /**
     * 消息类型
     */
    private String type;
    /**
     * 消息起始日期
     */
    private String startDate;
    /**
     * 消息结束日期
     */
    private String endDate;
    /**
     * 消息扩展字段
     */
    private String extension;
    /**
     * 查询类型
     */
    private String queryType;
    /**
     * 栏目ID
     */
    private Long categoryId;
    /**
     * 父栏目ID
     */
    private Long parentId;
    /**
     * 用户id
     */
    private Long userId;


}
