/*
 * Models one message as exchanged with the server and kept on the client: ids, sender and
 * receivers, group, content and media, counts, times, replies and many request fields, held as
 * plain fields with getters and setters. The static factories return null instead of throwing:
 * fromJsonString and fromJsonElement use the shared GsonUtil instance and log failures to
 * FileLogger, while fromJson uses a fresh default Gson and rejects blank input up front. Several
 * accessor pairs share one field, such as getSenderUserId and getUserId, getExtData and
 * getMsgJson, or getMediaList and getMedias, so a write through one name is seen through the
 * other. Nested types hold the content body, appraisal data, table rows and the extension's
 * rewards.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.GsonUtil;

/**
 * 消息
 */
@SuppressWarnings("serial")
public class Message extends BaseData {

    /**
     * Log tag shared with the nested MessageContent and AppraiseInfo parsers, so their failures
     * are also logged under "Message".
     */
    private static final String TAG = "Message";

    /**
     * 动作
     */
    public String action;

    /**
     * 群组 id 列表
     */
    protected ArrayList<String> groupIds;

    /**
     * 用户 id 列表
     */
    private List<String> userIds;
    private List<String> notify;
    private String remark;
    private String extension;
    private Integer score;
    /**
     * Category ids as strings; setTagging(Long) fills this with a one-element list, so a
     * categoryId of 7 becomes ["7"].
     */
    private List<String> tagging;

    /**
     * Server id, boxed so null can mark a message that has none. It is unrelated to msgId, which
     * is a String field with its own setters.
     */
    private Long id;

    /**
     * 临时消息 Id
     */
    private Long clientId;

    /**
     * 消息内容
     */
    private String content;

    /**
     * Html 内容
     */
    private String htmlContent;

    /**
     * 合成消息内容
     */
    private String synthetizedContent;

    /**
     * 表格信息
     */
    private TableData table;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 父消息 id
     */
    private Long parentId;

    /**
     * 是否私有
     */
    private String isPrivate;

    /**
     * 修改时间
     */
    private String modifyTime;

    /**
     * 用户ID
     */
    private Long userId;

    /**
     * 发送方的用户ID
     */
    private Long fromUserId;

    /**
     * 用户名称
     */
    private String userName;

    /**
     * 是否允许评论
     */
    private String isComment;

    /**
     * 用户头像
     */
    private String userAvatar;

    /**
     * 发送方的用户名称
     */
    private String fromUserName;

    /**
     * 发送方的用户头像
     */
    private String fromUserAvatar;

    /**
     * 发送方客户端id
     */
    private String fromClientId;

    /**
     * 是否已读
     */
    private Integer readed;

    /**
     * Time entries of the message. msgTimes further down is a separate list of the same element
     * type with its own accessors, and the two are not kept in step.
     */
    private List<MsgTime> times;

    /**
     * 消息类型
     */
    private String type;

    /**
     * 消息类型
     */
    private String msgType;

    /**
     * 消息 json
     */
    private String msgJson;

    /**
     * 群组 id
     */
    private String groupId;

    /**
     * 关联 id
     */
    private String refId;

    /**
     * 消息分类 Id
     */
    private Long categoryId;

    /**
     * 消息分类名称
     */
    private String categoryName;

    /**
     * 记录 id
     */
    private Long recordId;

    /**
     * 接收用户
     */
    private List<Praise> toUsers;

    /**
     * 消息评论
     */
    private List<Reply> replys;

    /**
     * 原消息Id
     */
    private Long originalId;

    /**
     * 原消息作者的名称
     */
    private String originalUserName;

    /**
     * 原消息的内容
     */
    private String originalContent;

    /**
     * 排序用
     */
    private Integer sortIndex;

    /**
     * 是否置顶
     */
    private Integer isTop;

    /**
     * 置顶时间
     */
    private String topTime;

    private String topType;

    /**
     * 开始时间
     */
    private String startDate;

    /**
     * 结束时间
     */
    private String endDate;

    /**
     * 赞数量
     */
    private Integer praiseCount;

    /**
     * 位置列表
     */
    private List<Position> positions;

    /**
     * 分享总数
     */
    private Integer shareCount;

    /**
     * 评论总数
     */
    private Integer reviewCount;

    /**
     * 阅读总数
     */
    private Integer readCount;

    /**
     * 收藏总数
     */
    private Integer collectCount;

    /**
     * 子消息总数
     */
    private Integer childCount;

    /**
     * 关联的子消息
     */
    private List<Message> children;

    /**
     * 父类型
     */
    private String parentType;

    /**
     * 内部动作
     */
    private String internalAction;

    /**
     * 地址数据
     */
    private List<DeliveryInfo> addressDates;


    /** 群组名 */
    private String groupName;

    /**
     * 版本
     */
    public String version;

    /**
     * 级别
     */
    private String level;

    /**
     * 群组号
     */
    private String groupNumbers;

    /**
     * 搜索用的群组 id
     */
    private String searchGroupId;

    /**
     * 业务名称
     */
    private String businessName;

    /**
     * businessLogo, cardType and isInterface are public and have no accessors, so callers assign
     * them directly.
     */
    public String businessLogo;

    public String cardType;

    public Integer isInterface;

    private String filePath;

    private String identityTypeName;

    private String index;

    private Integer isScore;

    private String value;

    /**
     * 推荐
     */
    private String recommend;

    /**
     * Extra object paired with the recommend text. It is set and read only through setRecommendObj
     * and getRecommendObj, and nothing here keeps it in step with the recommend string.
     */
    private MessageExtra __recommendObj;

    /**
     * 位置信息
     */
    private Position position;

    /**
     * 作业类型
     */
    private String homeWorkType;

    /**
     * start page index
     */
    private Integer pageIndex;

    /** 参数信息 json */
    private transient JsonObject params;

    private String mainDisplay;

    /**
     * 设置是否已读
     *
     * @param isRead
     */
    public void setReaded(Integer isRead){
        this.readed = isRead;
    }

    /**
     * Any exception, not only a parse error, is logged with its cause and swallowed, so a null
     * result is the only sign of bad input.
     */
    public static Message fromJsonString(String jsonString) {
        Message v = null;
        try {
            v = GsonUtil.getGson().fromJson(jsonString, Message.class);
        } catch (Exception e) {
            FileLogger.logError(TAG, "fromJson error", e);
        }
        return v;
    }

    /**
     * Works like fromJsonString but starts from an already parsed tree, so a caller holding a
     * JsonElement avoids a second text parse.
     */
    public static Message fromJsonElement(JsonElement jsonElement) {
        Message v = null;
        try {
            v = GsonUtil.getGson().fromJson(jsonElement, Message.class);
        } catch (Exception e){
            FileLogger.logError(TAG, "fromJson error", e);
        }
        return v;
    }

    public List<Reply> getReplys() {
        return replys;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public List<Praise> getToUsers() {
        return toUsers;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * groupNumbers is a different field from groupNumber, which setGroupNumber and getGroupNumber
     * use.
     */
    public void setGroupNumbers(String mGroupNumbers) {
        this.groupNumbers = mGroupNumbers;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    /**
     * searchGroupId is kept apart from groupId, so setting one leaves the other unchanged.
     */
    public void setSearchGroupId(String mSearchGroupId) {
        this.searchGroupId = mSearchGroupId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public Integer getShareCount() {
        return shareCount;
    }

    public Integer getChildCount() {
        return childCount;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    public Integer getReaded() {
        return readed;
    }

    public Integer getReadCount() {
        return readCount;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Integer getReviewCount() {
        return reviewCount;
    }

    public Integer getScore() {
        return score;
    }

    public Integer getIsScore() {
        return isScore;
    }

    public String getInternalAction() {
        return internalAction;
    }

    public Long getOriginalId() {
        return originalId;
    }

    public String getOriginalUserName() {
        return originalUserName;
    }

    public Position getPosition(){
        return position;
    }

    public List<Message> getChildren() {
        return children;
    }

    public List<MsgTime> getTimes() {
        return times;
    }

    public String getLevel() {
        return level;
    }

    public List<DeliveryInfo> getAddressDates() {
        return addressDates;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setTable(TableData table) {
        this.table = table;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setRecommendObj(MessageExtra extra){
        this.__recommendObj = extra;
    }

    /**
     * params is transient, so a default Gson such as the one in toJson leaves it out of the JSON,
     * and a parsed message starts with it null; set it again after parsing if it is needed.
     */
    public void setParams(JsonObject params){
        this.params = params;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setGroupIds(ArrayList<String> groupIds) {
        this.groupIds = groupIds;
    }

    public String getIsComment() {
        return isComment;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsgJson() {
        return msgJson;
    }

    /**
     * Reads the same userId field as getUserId, and setSenderUserId writes it too, so the two
     * names always agree.
     */
    public Long getSenderUserId() {
        return userId;
    }

    public List<Position> getPositions() {
        return positions;
    }

    public Integer getCollectCount() {
        return collectCount;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getRecommend(){
        return recommend;
    }

    public MessageExtra getRecommendObj() {
        return __recommendObj;
    }

    public Long getClientId() {
        return clientId;
    }

    public Integer getIsTop() {
        return isTop;
    }

    public String getTopTime() {
        return topTime;
    }

    public String getTopType() {
        return topType;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public JsonObject getParams() {
        return params;
    }

    public String getGroupNumbers() {
        return groupNumbers;
    }

    public String getAction() {
        return action;
    }

    public String getSearchGroupId() {
        return searchGroupId;
    }

    /**
     * Returns groupId exactly as getGroupId does, with no conversion.
     */
    public String getRawGroupId() {
        return groupId;
    }

    public String getHomeWorkType() {
        return homeWorkType;
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    /**
     * userIds is a list separate from the single userId, so setting one does not change the other.
     */
    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public String getRemark() {
        return remark;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setHomeWorkType(String homeWorkType) {
        this.homeWorkType = homeWorkType;
    }

    /**
     * Inside Message the bare name TableData means this nested class, which the table field uses.
     * The tableData field further down is declared with the package-level TableData type, so the
     * two fields hold different types.
     */
    public static class TableData {

        private List<String> data;

        public void setData(List<String> data) {
            this.data = data;
        }
    }


    /**
     * Writes medias, the same field that setMediaList writes and that getMedias and getMediaList
     * read.
     */
    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    public String getMainDisplay() {
        return mainDisplay;
    }

    /**
     * Text plus attached media, serialized with the shared GsonUtil instance; fromJsonString and
     * toJsonString convert it to and from a JSON string.
     */
    public static class MessageContent {

        private String content;

        private List<Media> medias;

        /**
         * Returns null and logs under the outer TAG when Gson throws, so null means the text could
         * not be read in this shape.
         */
        public static MessageContent fromJsonString(String jsonString) {
            MessageContent v = null;
            try {
                v = GsonUtil.getGson().fromJson(jsonString, MessageContent.class);
            } catch (Exception e) {
                FileLogger.logError(TAG, "fromJson error", e);
            }
            return v;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setMedias(List<Media> medias) {
            this.medias = medias;
        }

        /** The text, as {@link #getContent()}. */
        public String getText() {
            return content;
        }

        /** The medias, as {@link #getMedias()}. */
        public List<Media> getMediaList() {
            return medias;
        }

        public List<Media> getMedias() {
            return medias;
        }

        public String toJsonString() {
            return GsonUtil.getGson().toJson(this);
        }

    }

    /**
     * Declared here but shared by setMedias, setMediaList, getMedias and getMediaList.
     */
    private List<Media> medias;

    public void setIsTop(Integer isTop) {
        this.isTop = isTop;
    }

    /**
     * Writes parentId, a Long field separate from the String parentMsgId, so setting one leaves
     * the other unchanged.
     */
    public void setParentId(Long parentId){this.parentId = parentId;}

    public void setRemark(String remark){this.remark = remark;}

    public void setNotify(List<String> notify){this.notify = notify;}

    public String getParentType() {
        return parentType;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setTitle(String title) {this.title = title;}

    public void setTagging(List<String> tagging) {this.tagging = tagging;}

    /** Tags the message with one category: its id is the only tagging. */
    public void setTagging(Long categoryId) {
        // A null categoryId stores null, not an empty list.
        List<String> ids = null;
        if (categoryId != null) {
            // Capacity 1, since exactly one id goes in; 42L is stored as ["42"] through
            // String.valueOf.
            ids = new ArrayList<String>(1);
            ids.add(String.valueOf(categoryId));
        }
        this.tagging = ids;
    }

    public String getTitle() {
        return title;
    }

    private String title;

    /**
     * Stores the list and then returns that same list, so the call can sit inside an expression.
     */
    public List<Praise> setToUsers(List<Praise> toUsers) {
        this.toUsers = toUsers;
        return this.toUsers;
    }

    public void setOriginalId(Long originalId) {
        this.originalId = originalId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    /**
     * Reads praises, which is separate from toUsers, users, praiseList, ccs, receivers and
     * relations; each of these holds its own Praise list.
     */
    public List<Praise> getPraises() {
        return praises;
    }

    public void setSenderUserId(Long userId) {
        this.userId = userId;
    }

    public void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    public void setChildren(List<Message> children) {
        this.children = children;
    }

    private List<Praise> praises;

    public Long getId() {
        return id;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimes(List<MsgTime> times) {
        this.times = times;
    }

    public String getRefId() {
        return refId;
    }

    /**
     * Writes originalId, the same field as setOriginalId, so the two setters are interchangeable.
     */
    public void setOriginalMsgId(Long originalId) {
        this.originalId = originalId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Stores the number as its decimal text, so 1024L becomes "1024", and getGroupId then returns
     * that string.
     */
    public void setGroupId(long groupId) {
        this.groupId = String.valueOf(groupId);
    }

    public void setAddressDates(List<DeliveryInfo> addressDates) {
        this.addressDates = addressDates;
    }

    public Long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public void setPositions(List<Position> positions) {
        this.positions = positions;
    }

    public String getFromClientId() {
        return fromClientId;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setReplys(List<Reply> replys) {
        this.replys = replys;
    }

    public String getContent() {
        return content;
    }

    public void setExtension(String ext) {
        this.extension = ext;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * String.valueOf turns the long into decimal text, so 123L is stored as "123"; no date
     * formatting is applied.
     */
    public void setCreateTime(long createTime) {
        this.createTime = String.valueOf(createTime);
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    private String extensionType;

    /**
     * 设置扩展类型
     *
     * @param extensionType
     */
    public void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    /**
     * 设置消息类型
     *
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getPraiseCount() {
        return praiseCount;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }


    public String getExtension() {
        return extension;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    /**
     * Uses the shared GsonUtil instance and, unlike the static parsers, does not catch errors.
     */
    public String toJsonString() {
        return GsonUtil.getGson().toJson(this);
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    public String getExtensionType() {
        return extensionType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getType() {
        return type;
    }

    public void setMsgJson(String msgJson) {
        this.msgJson = msgJson;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public List<String> getNotify() {
        return notify;
    }

    public void setRecommend(String messageRecommend) {
        this.recommend = messageRecommend;
    }

    public List<String> getTagging() {
        return tagging;
    }

    public void setTopType(String topType) {
        this.topType = topType;
    }


    public static class AppraiseInfo {
        private Long categoryId;
        private String categoryName;
        private Integer isAppraiseable;
        private List<Praise> users;
        private String scoreType;
        private long scoreTypeId;
        private String answer;
        private String time;
        private Integer isChild;
        private Integer parentAppraise;
        private String mScoreRole;
        private String visibleField;
        /** The appraisal's own content: a {@link MessageContent} as a JSON string. */
        private String content;

        public String getContent() {
            return content;
        }

        /**
         * 从 json 字符串解析。
         *
         * @param jsonString json 字符串。
         */
        public static AppraiseInfo fromJsonString(String jsonString) {
            AppraiseInfo result = null;
            try {
                result = GsonUtil.getGson().fromJson(jsonString, AppraiseInfo.class);
            } catch (Exception e) {
                FileLogger.logError(TAG, "fromJson error", e);
            }
            return result;
        }

        public String getAnswer() {
            return answer;
        }


        public void setParentAppraise(Integer parentAppraise) {
            this.parentAppraise = parentAppraise;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }


        public Integer getIsAppraiseable() {
            return isAppraiseable;
        }

        public void setVisibleField(String visibleField) {
            this.visibleField = visibleField;
        }

        public List<Praise> getUsers() {
            return users;
        }

        public Integer getIsChild() {
            return isChild;
        }

        /**
         * @return json 字符串。
         */
        public String toJsonString() {
            return GsonUtil.getGson().toJson(this);
        }
    }

    /**
     * Typed as CategoryResp.Category and separate from categoryId and categoryName; neither of
     * those is derived from it.
     */
    private CategoryResp.Category category;
    private String clientMsgId;
    private String contentType;
    private String courseId;
    private String direction;
    private String displayName;
    private String extra;
    private String flag;
    private String groupNumber;
    private String localId;
    private String loginTime;
    private String memberName;
    private String messageStatus;
    private String messageType;
    /**
     * A String, unlike id; the setMsgId overloads convert numbers to text.
     */
    private String msgId;
    private java.util.List<cn.soldalix.groups.logic.transport.data.MsgTime> msgTimes;
    private String name;
    private String operation;
    private String ownerId;
    private String ownerType;
    private Integer page;
    private String parentMsgId;
    private String phone;
    private java.util.List<String> receiverIds;
    private java.util.List<cn.soldalix.groups.logic.transport.data.Recipient> recipients;
    private Long relationId;
    private String reply;
    private Integer replyCount;
    private String replyId;
    private String schoolId;
    private String sendTime;
    private Long sessionId;
    private String source;
    private Long sourceId;
    private String sponsorId;
    private String subType;
    private String summary;
    private java.util.List<String> tags;
    private String toUserAvatar;
    private Long toUserId;
    private String toUserName;
    private String topic;
    private String url;
    private String uuid;
    private String voiceType;
    private String attachmentName;
    private String attachmentPath;
    private String autoSendState;
    private String avatar;
    private String ccFlag;
    private java.util.List<cn.soldalix.groups.logic.transport.data.Praise> ccs;
    private Long chapterId;
    /**
     * deliveryInfos is separate from addressDates, although both hold DeliveryInfo entries.
     */
    private java.util.ArrayList<cn.soldalix.groups.logic.transport.data.DeliveryInfo> deliveryInfos;
    private String department;
    private String deviceModel;
    private Integer doubleRefer;
    private String extraJson;
    private String gradeId;
    private String idField;
    private String isSpecified;
    private String loadType;
    private java.util.List<Message> messages;
    private java.util.List<String> notifyUserIds;
    private String objectJson;
    private String objectName;
    private java.util.List<cn.soldalix.groups.logic.transport.data.Praise> praiseList;
    private String privacy;
    private String publicState;
    private String pullType;
    private String queryField;
    private String queryKey;
    private String queryValue;
    private java.util.List<cn.soldalix.groups.logic.transport.data.Praise> receivers;
    private java.util.List<cn.soldalix.groups.logic.transport.data.Praise> relations;
    /**
     * replies (an ArrayList) is a different field from replys, which getReplys and setReplys use.
     */
    private java.util.ArrayList<cn.soldalix.groups.logic.transport.data.Reply> replies;
    private String shareUrl;
    /**
     * subMessages, messages and children are three independent lists of Message.
     */
    private java.util.List<Message> subMessages;
    private cn.soldalix.groups.logic.transport.data.TableData tableData;
    private Long targetId;
    private Long targetUserId;
    private String vcType;

    public CategoryResp.Category getCategory() {
        return category;
    }

    public String getClientMsgId() {
        return clientMsgId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The message's data record: its msgJson. */
    public String getExtData() {
        // Shares msgJson with getMsgJson and setMsgJson, so all three names address one field.
        return msgJson;
    }

    public void setExtData(String extData) {
        this.msgJson = extData;
    }

    public String getExtra() {
        return extra;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.Media> getMediaList() {
        return medias;
    }

    public void setMediaList(java.util.List<cn.soldalix.groups.logic.transport.data.Media> mediaList) {
        this.medias = mediaList;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * String.valueOf(Object) turns a null Long into the text "null"; setParentMsgId(Long) keeps
     * null as null instead.
     */
    public void setMsgId(Long msgId) {
        this.msgId = String.valueOf(msgId);
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Chosen for primitive and int arguments: setMsgId(5) widens 5 to 5L and stores "5", because
     * widening is preferred over boxing when an overload is chosen.
     */
    public void setMsgId(long msgId) {
        this.msgId = String.valueOf(msgId);
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.MsgTime> getMsgTimes() {
        return msgTimes;
    }

    public void setMsgTimes(java.util.List<cn.soldalix.groups.logic.transport.data.MsgTime> msgTimes) {
        this.msgTimes = msgTimes;
    }

    public String getName() {
        return name;
    }

    public String getOperation() {
        return operation;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public String getParentMsgId() {
        return parentMsgId;
    }

    public void setParentMsgId(String parentMsgId) {
        this.parentMsgId = parentMsgId;
    }

    public void setParentMsgId(Long parentMsgId) {
        // A null Long stays null instead of becoming the text "null"; 88L becomes "88".
        this.parentMsgId = parentMsgId == null ? null : String.valueOf(parentMsgId);
    }

    public String getPhone() {
        return phone;
    }

    public java.util.List<String> getReceiverIds() {
        return receiverIds;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.Recipient> getRecipients() {
        return recipients;
    }

    public void setRecipients(java.util.List<cn.soldalix.groups.logic.transport.data.Recipient> recipients) {
        this.recipients = recipients;
    }

    public Long getRelationId() {
        return relationId;
    }

    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }

    public String getReply() {
        return reply;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Stores the decimal text of the long, so 900L gives "900".
     */
    public void setSendTime(long sendTime) {
        this.sendTime = String.valueOf(sendTime);
    }

    public Long getSessionId() {
        return sessionId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSummary() {
        return summary;
    }

    public java.util.List<String> getTags() {
        return tags;
    }

    public void setTags(java.util.List<String> tags) {
        this.tags = tags;
    }

    /** The template a screen message is drawn on ("1" picture and text, "2" text): its msgType. */
    public String getTemplateType() {
        // Because this returns msgType, setMsgType also changes the template it reports.
        return msgType;
    }

    public String getTime() {
        return time;
    }

    public String getToUserAvatar() {
        return toUserAvatar;
    }

    public Long getToUserId() {
        return toUserId;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public void setToUserAvatar(String toUserAvatar) {
        this.toUserAvatar = toUserAvatar;
    }

    public String getTopic() {
        return topic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getVoiceType() {
        return voiceType;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public void setAutoSendState(String autoSendState) {
        this.autoSendState = autoSendState;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCcFlag(String ccFlag) {
        this.ccFlag = ccFlag;
    }

    public void setCcs(java.util.List<cn.soldalix.groups.logic.transport.data.Praise> ccs) {
        this.ccs = ccs;
    }

    /**
     * Takes a primitive, so it cannot clear chapterId; the value is boxed into the Long field.
     */
    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public void setDeliveryInfos(java.util.ArrayList<cn.soldalix.groups.logic.transport.data.DeliveryInfo> deliveryInfos) {
        this.deliveryInfos = deliveryInfos;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDoubleRefer(Integer doubleRefer) {
        this.doubleRefer = doubleRefer;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIdField(String idField) {
        this.idField = idField;
    }

    public void setIsSpecified(String isSpecified) {
        this.isSpecified = isSpecified;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public void setMessages(java.util.List<Message> messages) {
        this.messages = messages;
    }

    public void setNotifyUserIds(java.util.List<String> notifyUserIds) {
        this.notifyUserIds = notifyUserIds;
    }

    public void setObjectJson(String objectJson) {
        this.objectJson = objectJson;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setPraiseList(java.util.List<cn.soldalix.groups.logic.transport.data.Praise> praiseList) {
        this.praiseList = praiseList;
    }

    private List<Praise> users;

    private String time;

    public void setPraises(List<Praise> praises) {
        this.praises = praises;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public void setPublicState(String publicState) {
        this.publicState = publicState;
    }

    public void setPullType(String pullType) {
        this.pullType = pullType;
    }

    public void setQueryField(String queryField) {
        this.queryField = queryField;
    }

    public void setQueryKey(String queryKey) {
        this.queryKey = queryKey;
    }

    public void setQueryValue(String queryValue) {
        this.queryValue = queryValue;
    }

    public void setReceivers(java.util.List<cn.soldalix.groups.logic.transport.data.Praise> receivers) {
        this.receivers = receivers;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.Praise> getReceivers() {
        return receivers;
    }

    public void setRelations(java.util.List<cn.soldalix.groups.logic.transport.data.Praise> relations) {
        this.relations = relations;
    }

    public void setReplies(java.util.ArrayList<cn.soldalix.groups.logic.transport.data.Reply> replies) {
        this.replies = replies;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSubMessages(java.util.List<Message> subMessages) {
        this.subMessages = subMessages;
    }

    public void setTableData(cn.soldalix.groups.logic.transport.data.TableData tableData) {
        this.tableData = tableData;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public void setTargetUserId(Long targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void setUsers(List<Praise> users) {
        this.users = users;
    }

    public void setVcType(String vcType) {
        this.vcType = vcType;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    /**
     * Builds a new default Gson on each call, so whatever the GsonUtil instance is set up with
     * does not apply, the transient params field is skipped, and the output may differ from
     * toJsonString.
     */
    public String toJson() {
        return new com.google.gson.Gson().toJson(this);
    }
    /**
     * A message's extension JSON: the rewards given with it.
     */
    public static class Extension {
        /**
         * Stays null when the JSON has no rewards key; an empty array gives an empty list.
         */
        private java.util.List<RewardInfo> rewards;

        private Integer senderRole;

        /** Returns null for empty or broken JSON. */
        public static Extension parse(String json) {
            // Text is trimmed before the length test, so whitespace-only input such as "  "
            // returns null without reaching Gson.
            if (json == null || json.trim().length() == 0) {
                return null;
            }
            try {
                return new com.google.gson.Gson().fromJson(json, Extension.class);
            } catch (com.google.gson.JsonParseException e) {
                return null;
            }
        }

        public java.util.List<RewardInfo> getRewards() {
            return rewards;
        }

        public Integer getSenderRole() {
            return senderRole;
        }
    }
    /**
     * Differs from fromJsonString in three ways: blank text returns null up front, a fresh default
     * Gson is used instead of GsonUtil, and a parse failure returns null with nothing logged.
     */
    public static Message fromJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, Message.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }

    private String pullDirection;
    private String data;
    private String sourceType;

    public String getPullDirection() {
        return pullDirection;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setTime(String time) {
        this.time = time;
    }



    private Long classId;

    private String detail;

    private String receiverFlag;

    /**
     * cTime and mTime are separate from createTime and modifyTime and are set through setCTime and
     * setMTime.
     */
    private String cTime;

    private String mTime;

    public Long getClassId() {
        return classId;
    }

    public void setClassId(Long classId) {
        this.classId = classId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setReceiverFlag(String receiverFlag) {
        this.receiverFlag = receiverFlag;
    }

    public void setCTime(String cTime) {
        this.cTime = cTime;
    }

    public void setMTime(String mTime) {
        this.mTime = mTime;
    }

    private Integer replyFlag;
    private String publishTime;
    private String anonymous;
    private String beginTime;
    private String endTime;

    public Integer getReplyFlag() {
        return replyFlag;
    }

    public void setReplyFlag(Integer replyFlag) {
        this.replyFlag = replyFlag;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /** The cache tag of the list answer, sent with a query whose extension is "keyTag". */
    private String keyTag;

    public String getKeyTag() {
        return keyTag;
    }

    public void setKeyTag(String keyTag) {
        this.keyTag = keyTag;
    }
}
