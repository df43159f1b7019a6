/*
 * Holds one message as a flat set of fields, with nested types for meeting slots, approvals, logs,
 * positions, praises, replies and links. Text becomes an object and back through one shared Gson,
 * which fills and reads fields directly by name, so the setters, including short aliases such as
 * setBh or setLs, matter only to code that builds a message by hand. Several setters and getters
 * reach the same field under two names. Transient fields hold display text; they are left out of
 * the JSON and must be set again after parsing.
 */
package cn.soldalix.groups.logic.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A message as the lists and detail screens show it: the fields of one message row (from the
 * database or from the server's JSON) with its attachments, replies, logs and approvals.
 */
public class Message2 {

    /**
     * One Gson serves parse, toJson and Link.parse; Gson keeps no state between calls, so sharing
     * it across threads is allowed. Being static, it is never written into the JSON itself.
     */
    private static final Gson GSON = new Gson();

    /**
     * Reads a message from its JSON; null for empty or broken text.
     */
    public static Message2 parse(String json) {
        // Null, empty or whitespace-only input such as "   " returns null before Gson is reached,
        // so callers get null rather than an exception.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            // Gson matches keys to field names and ignores setters: a key "msgId" fills msgId
            // directly. Unknown keys are dropped, and missing ones leave the defaults: 0 for
            // numbers, false for booleans, and null for strings, lists and boxed values.
            return GSON.fromJson(json, Message2.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String toJson() {
        // Writes every non-static, non-transient field under its own name. With this default Gson,
        // null fields are left out, so a message without a title yields no title key;
        // parsedContent, spannedContent and spannedText never appear.
        return GSON.toJson(this);
    }

    /**
     * Items that close a section are drawn without padding.
     */
    public boolean hasNoPadding() {
        // Reads lastInSection, which starts false and changes only through setLastInSection, so an
        // item is padded unless that setter marked it as closing its section; the flag also
        // travels in the JSON like any other field.
        return lastInSection;
    }

    /**
     * One meeting slot: a place, start and end text, and the id of its message. The times stay as
     * the strings they were given; nothing here parses or orders them.
     */
    public static class AddressDate {

    private String address;
    private String startTime;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    private String endTime;
    /**
     * msgId has a setter but no getter, so it leaves this object only through the JSON.
     */
    private String msgId;

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /** The formatted "start - end" text, cached here by MeetingTimeView once built. */
    private String syncTitle;

    public String getAddress() {
        return address;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Null until a caller stores a title; the field is not transient, so a cached title is written
     * into the JSON along with the slot.
     */
    public String getSyncTitle() {
        return syncTitle;
    }

    public void setSyncTitle(String syncTitle) {
        this.syncTitle = syncTitle;
    }
}

    /**
     * One approver entry of a message. The person getters have no fields of their own: getPersonId
     * reads userId and getPersonName reads name, so setUserId("7") also makes getPersonId return
     * "7".
     */
    public static class Approval {

    private String personAvatar;
    private String personType;
    private String value;
    private String avatar;
    private String userType;

    /**
     * No setter fills personAvatar, so it comes from the JSON alone; setAvatar writes the separate
     * avatar field, which has no getter, so a value set there is not returned here.
     */
    public String getPersonAvatar() {
        return personAvatar;
    }

    public String getPersonId() {
        return userId;
    }

    public String getPersonName() {
        return name;
    }

    public String getPersonType() {
        return personType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * groupNumber has a getter only and groupName a setter only, so groupNumber comes in from the
     * JSON while groupName goes out to it.
     */
    private String groupNumber;
    private String status;
    private String type;
    private String groupName;
    private String msgId;
    private String name;
    private String userId;

    public String getGroupNumber() {
        return groupNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}

    /**
     * One log entry of a message, with its date, title, content and local status; parsedContent is
     * a separate display value that stays out of the JSON.
     */
    public static class Log2 {

    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    private String content;
    /**
     * 0 when neither the JSON nor setLocalStatus supplied a value.
     */
    private int localStatus;
    private String msgId;
    /**
     * Transient, so Gson skips it: after toJson and parse it is null and has to be set again
     * before display.
     */
    private transient CharSequence parsedContent;
    private String title;
    private String executeTime;
    private String type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public CharSequence getParsedContent() {
        return parsedContent;
    }

    public void setParsedContent(CharSequence parsedContent) {
        this.parsedContent = parsedContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * executeTime and type have setters but no getters here, so their values leave this class only
     * through the JSON.
     */
    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

    public void setType(String type) {
        this.type = type;
    }
}

    /**
     * A position on a message. Latitude and longitude are strings, so callers must turn them into
     * numbers themselves and cope with null or text that is not a number; nothing here checks
     * them.
     */
    public static class Position2 {

    private String latitude;
    private String longitude;
    private String rang;
    private String range;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRang() {
        return rang;
    }

    public void setRange(String range) {
        this.range = range;
    }

    private String name;
    private String time;
    private String createTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * time has a getter only and createTime a setter only, so time comes in from the JSON while
     * createTime goes out to it.
     */
    public String getTime() {
        return time;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}

    /**
     * A member named on a message (praise, notice or flag): the user and, for flags, the person.
     */
    public static class Praise {
        /**
         * Both userName and name feed getUserName; only name has a setter.
         */
        private String userId;
        private String userName;
        private String name;
        private String personId;
        private String personName;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            // Prefers userName and falls back to name: with userName absent and setName("A"), this
            // returns "A"; when both are null it returns null.
            return userName != null ? userName : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * personId and personName have no setters, so they come from the JSON alone.
         */
        public String getPersonId() {
            return personId;
        }

        public String getPersonName() {
            return personName;
        }
    }

    public static class Reply2 {
    /**
     * Public and without accessors, so code and Gson read and write it directly; it is text,
     * unlike the numeric createTime of the outer message.
     */
    public String createTime;

    private String replyToId;
    private String replyToName;
    private String text;
    private String toUserId;
    private String toUserName;

    public void setId(String id) {
        this.id = id;
    }

    /** The replier's name, as the reply loaders set it (fromUserName). */
    public String getName() {
        return fromUserName;
    }

    /**
     * replyToId and replyToName have getters only, so they come from the JSON alone, while
     * toUserId and toUserName can also be set in code.
     */
    public String getReplyToId() {
        return replyToId;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public String getText() {
        return text;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    /**
     * The reply's own attachments; the setter keeps the given list itself and the getter returns
     * it, so later changes to that list show in the reply.
     */
    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> attachments;
    private String content;
    private String fromUserId;
    private String fromUserName;
    private String id;
    /**
     * localStatus has a setter but no getter; it leaves the reply only through the JSON.
     */
    private int localStatus;
    private String msgId;

    public java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> getAttachments() {
        return attachments;
    }

    public void setAttachments(java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> attachments) {
        this.attachments = attachments;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getId() {
        return id;
    }

    /** The replier's id, as the reply loaders set it (fromUserId). */
    public String getUserId() {
        return fromUserId;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }
}

    /**
     * A link carried by a message (its JSON has the page's url and name).
     */
    public static class Link {
        /**
         * Public fields that Gson fills from the keys url and name; each stays null when its key
         * is missing.
         */
        public String url;
        public String name;

        /**
         * Follows the same rules as Message2.parse with the shared Gson of the enclosing class:
         * null, blank or malformed text gives null.
         */
        public static Link parse(String json) {
            if (json == null || json.trim().length() == 0) {
                return null;
            }
            try {
                return GSON.fromJson(json, Link.class);
            } catch (JsonParseException e) {
                return null;
            }
        }
    }

    /**
     * The JSON keys are these field names, whatever the setters are called: a message filled
     * through setLocations, setSubMessages or setApprovals writes the keys positions, logs and
     * approval. Renaming a field changes its key, so text stored earlier would no longer fill it.
     */
    private String appType;
    private java.util.List<Message2.Approval> approval;
    private String attachment;
    /**
     * The attachment lists (attachments, audios, fileAttachments, images, otherAttachments,
     * photos, photoDetails, showingImages) are independent; none is built from another, so each
     * must be filled on its own.
     */
    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> attachments;
    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> audios;
    /**
     * category, categoryId, categoryJson and categoryName are kept apart; setting one does not
     * update the others.
     */
    private cn.soldalix.groups.logic.transport.data.CategoryResp.Category category;
    private String categoryId;
    private String categoryJson;
    private String categoryName;
    private String clazzId;
    private String clazzName;
    private String clientId;
    /**
     * Boxed, so it is null when absent from the JSON; unboxing it into an int would then throw a
     * NullPointerException.
     */
    private Integer collectCount;
    private String content;
    private String contentType;
    /**
     * Filled as a number by the JSON or by setCreateTime(long), or as parsed text through
     * setCreateTime(String); stays 0 when unset or unparsable.
     */
    private long createTime;
    /**
     * dataRecord, msgJsonObject and parsedData are three separate objects; only dataRecord has a
     * setter, and none is derived from the msgJson text.
     */
    private cn.soldalix.groups.logic.transport.data.DataRecord dataRecord;
    private String draftId;
    private String executorId;
    private String extension;
    private String extensionData;
    private String extensionType;
    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> fileAttachments;
    private String fromUserAvatar;
    private String fromUserId;
    private String fromUserName;
    private String groupName;
    private String groupNumber;
    private String htmlContent;
    private String id;
    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> images;
    private int isInterface;
    /**
     * An int read through both getIsTop and getTopState; topFlag further down is a separate boxed
     * value that only the JSON fills.
     */
    private int isTop;
    private String jsonContent;
    private String level;
    private int likeCount;
    /**
     * linkInfo is not built from linkJson; each comes from the JSON on its own.
     */
    private Message2.Link linkInfo;
    private String linkJson;
    private String localId;
    private int localStatus;
    private java.util.ArrayList<Message2.Log2> logs;
    private java.util.List<cn.soldalix.groups.logic.transport.data.Media> medias;
    private String memberName;
    /**
     * messageId, msgId, clientMsgId, sourceMsgId and parentMsgId are separate fields; nothing here
     * copies one into another.
     */
    private String messageId;
    private String msgId;
    private String msgJson;
    private cn.soldalix.groups.logic.transport.data.DataRecord msgJsonObject;
    private String msgType;
    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> otherAttachments;
    private String parentId;
    /**
     * Transient, like spannedContent and spannedText further down: Gson skips all three, so a
     * message made by parse starts without them.
     */
    private transient CharSequence parsedContent;
    private cn.soldalix.groups.logic.transport.data.DataRecord parsedData;
    private java.util.ArrayList<Message2.Position2> positions;
    /**
     * readed is boxed and can be null, while read further down is a separate int with a setter
     * only; the two are not linked.
     */
    private Integer readed;
    private String recommend;
    private String refId;
    private String relationId;
    private String remark;
    /**
     * replies and sysReplys are separate lists; setSystemReplies writes sysReplys, which
     * getSysReplys returns.
     */
    private java.util.ArrayList<cn.soldalix.groups.logic.model.Message2.Reply2> replies;
    private String replyId;
    private String resourceId;
    private String score;
    /**
     * sendStatus and sendState are separate ints, both read-only here, so they come from the JSON
     * alone and default to 0.
     */
    private int sendStatus;
    private String shareUrl;
    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> showingImages;
    private String signState;
    private int signStatus;
    private String sourceExtraJson;
    private String sourceId;
    private String sourceMsgId;
    private int state;
    private String status;
    private String subType;
    /**
     * A list separate from logs; filling one leaves the other unchanged.
     */
    private java.util.ArrayList<cn.soldalix.groups.logic.model.Message2.Log2> synthetizedLogs;
    private java.util.ArrayList<cn.soldalix.groups.logic.model.Message2.Reply2> sysReplys;
    private long time;
    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.TimeRecord> times;
    private String title;
    /**
     * Boxed, so getTopFlag can return null; it is not linked to isTop.
     */
    private Integer topFlag;
    private String type;
    private int useCount;
    private String userId;
    private String userName;
    private String uuid;
    private String vbandIconValue;
    /**
     * Boxed: null when the JSON has no published key, so isPublished() can return null and must
     * not be unboxed unchecked.
     */
    private Boolean published;
    private String action;
    private String behavior;
    private String businessName;
    private String cardType;
    private String endTime;
    private String executeTime;
    private String extra;
    private String extraJson;
    private String feedbackCategoryId;
    private String fromClientId;
    private String fromResourceLib;
    private String groupId;
    /**
     * Has a setter only; it is written to the JSON under this name, but nothing here reads it.
     */
    private boolean isLastRecommend;
    private String isPrivate;
    private int isScore;
    private boolean lastInSection;
    private String mainDisplay;
    private String messageJson;
    private cn.soldalix.groups.logic.transport.data.MessageItem messageTemplate;
    private String messageType;
    private int openFlag;
    private String parentType;
    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> photoDetails;
    private java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> photos;
    private java.util.ArrayList<Message2.Praise> praises;
    private String re;
    private int read;
    private int readCount;
    private int replyCount;
    private int replyState;
    private int reviewCount;
    private long sendTime;
    private String smName;
    private transient CharSequence spannedContent;
    private transient CharSequence spannedText;
    private String summary;
    private String toName;

    public String getAppType() {
        return appType;
    }

    public java.util.List<Message2.Approval> getApproval() {
        return approval;
    }

    public String getAttachment() {
        return attachment;
    }

    /**
     * List getters return the stored list itself, not a copy, and setters keep the list they
     * receive, so changes on either side show in this message.
     */
    public java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> getAttachments() {
        return attachments;
    }

    public void setAttachments(java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> attachments) {
        this.attachments = attachments;
    }

    public java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> getAudios() {
        return audios;
    }

    public void setAudios(java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> audios) {
        this.audios = audios;
    }

    public cn.soldalix.groups.logic.transport.data.CategoryResp.Category getCategory() {
        return category;
    }

    public void setCategory(cn.soldalix.groups.logic.transport.data.CategoryResp.Category category) {
        this.category = category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryJson() {
        return categoryJson;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public Integer getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(Integer collectCount) {
        this.collectCount = collectCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * 0 means unset or unparsable, since a missing JSON key and both setters on bad input leave 0.
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * Accepts the time as text: spaces around it are trimmed, so " 1500 " stores 1500, and null
     * stores 0.
     */
    public void setCreateTime(String createTime) {
        try {
            this.createTime = createTime == null ? 0L : Long.parseLong(createTime.trim());
        } catch (NumberFormatException e) {
            this.createTime = 0L;
        }
    }

    /**
     * Numeric overload. Gson fills the field itself and calls neither setter, so the text parsing
     * above applies only to messages built in code.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public cn.soldalix.groups.logic.transport.data.DataRecord getDataRecord() {
        return dataRecord;
    }

    public void setDataRecord(cn.soldalix.groups.logic.transport.data.DataRecord dataRecord) {
        this.dataRecord = dataRecord;
    }

    public String getDraftId() {
        return draftId;
    }

    public String getExecutorId() {
        return executorId;
    }

    public void setExecutorId(String executorId) {
        this.executorId = executorId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtensionData() {
        return extensionData;
    }

    public String getExtensionType() {
        return extensionType;
    }

    public void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    public java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> getFileAttachments() {
        return fileAttachments;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public String getId() {
        return id;
    }

    /**
     * Same list as getImages: setImages and setImageRecords both write images, so both getters
     * return whatever was set last.
     */
    public java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> getImageAttachments() {
        return images;
    }

    public java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> getImages() {
        return images;
    }

    public void setImages(java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> images) {
        this.images = images;
    }

    /**
     * True only for the stored value 1; 0, 2 or any other number reads as false.
     */
    public boolean getIsInterface() {
        return isInterface == 1;
    }

    public void setIsInterface(int isInterface) {
        this.isInterface = isInterface;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public String getLevel() {
        return level;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public Message2.Link getLinkInfo() {
        return linkInfo;
    }

    public String getLinkJson() {
        return linkJson;
    }

    public String getLocalId() {
        return localId;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    /**
     * Returns the list that setSubMessages stored or the one Gson built from the logs key; null
     * when neither happened.
     */
    public java.util.ArrayList<Message2.Log2> getLogs() {
        return logs;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.Media> getMedias() {
        return medias;
    }

    public void setMedias(java.util.List<cn.soldalix.groups.logic.transport.data.Media> medias) {
        this.medias = medias;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgJson() {
        return msgJson;
    }

    /**
     * Plain text; setting it does not refresh msgJsonObject.
     */
    public void setMsgJson(String msgJson) {
        this.msgJson = msgJson;
    }

    public cn.soldalix.groups.logic.transport.data.DataRecord getMsgJsonObject() {
        return msgJsonObject;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> getOtherAttachments() {
        return otherAttachments;
    }

    public void setOtherAttachments(java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> otherAttachments) {
        this.otherAttachments = otherAttachments;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public CharSequence getParsedContent() {
        return parsedContent;
    }

    public void setParsedContent(CharSequence parsedContent) {
        this.parsedContent = parsedContent;
    }

    public cn.soldalix.groups.logic.transport.data.DataRecord getParsedData() {
        return parsedData;
    }

    public java.util.ArrayList<Message2.Position2> getPositions() {
        return positions;
    }

    /**
     * Boxed: null when never set and absent from the JSON.
     */
    public Integer getReaded() {
        return readed;
    }

    public void setReaded(Integer readed) {
        this.readed = readed;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getRefId() {
        return refId;
    }

    public String getRelationId() {
        return relationId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public java.util.ArrayList<cn.soldalix.groups.logic.model.Message2.Reply2> getReplies() {
        return replies;
    }

    public void setReplies(java.util.ArrayList<cn.soldalix.groups.logic.model.Message2.Reply2> replies) {
        this.replies = replies;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> getShowingImages() {
        return showingImages;
    }

    public String getSignState() {
        return signState;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public String getSourceExtraJson() {
        return sourceExtraJson;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceMsgId() {
        return sourceMsgId;
    }

    public void setSourceMsgId(String sourceMsgId) {
        this.sourceMsgId = sourceMsgId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubType() {
        return subType;
    }

    public java.util.ArrayList<cn.soldalix.groups.logic.model.Message2.Log2> getSynthetizedLogs() {
        return synthetizedLogs;
    }

    public void setSynthetizedLogs(java.util.ArrayList<cn.soldalix.groups.logic.model.Message2.Log2> synthetizedLogs) {
        this.synthetizedLogs = synthetizedLogs;
    }

    public java.util.ArrayList<cn.soldalix.groups.logic.model.Message2.Reply2> getSysReplys() {
        return sysReplys;
    }

    public long getTime() {
        return time;
    }

    public java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.TimeRecord> getTimes() {
        return times;
    }

    public void setTimes(java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.TimeRecord> times) {
        this.times = times;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getTopFlag() {
        return topFlag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUseCount() {
        return useCount;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Stores the id as text, so 42L becomes "42" and null stays null. There is no String overload,
     * so code holding a text id must convert it first.
     */
    public void setUserId(Long userId) {
        this.userId = userId == null ? null : String.valueOf(userId);
    }

    public String getUserName() {
        return userName;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVbandIconValue() {
        return vbandIconValue;
    }

    public Boolean isPublished() {
        return published;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Alias of setAudios; both write audios, which is also the JSON key.
     */
    public void setAudioRecords(java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> audioRecords) {
        this.audios = audioRecords;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    /**
     * Short alias of setBehavior; whichever runs last wins.
     */
    public void setBh(String bh) {
        this.behavior = bh;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }

    /**
     * Short alias of setFeedbackCategoryId. feedbackCategoryId has no getter, so it leaves the
     * message only through the JSON.
     */
    public void setFcId(String fcId) {
        this.feedbackCategoryId = fcId;
    }

    public void setFeedbackCategoryId(String feedbackCategoryId) {
        this.feedbackCategoryId = feedbackCategoryId;
    }

    /**
     * Writes fileAttachments, which getFileAttachments returns; the JSON key is fileAttachments,
     * not fileRecords.
     */
    public void setFileRecords(java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> fileRecords) {
        this.fileAttachments = fileRecords;
    }

    public void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    public void setFromResourceLib(String fromResourceLib) {
        this.fromResourceLib = fromResourceLib;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Alias of setImages: the records land in images, which both getImages and getImageAttachments
     * return.
     */
    public void setImageRecords(java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> imageRecords) {
        this.images = imageRecords;
    }

    public void setIsLastRecommend(boolean isLastRecommend) {
        this.isLastRecommend = isLastRecommend;
    }

    /**
     * Short alias of setIsPrivate; the value is stored as the given text and read back by
     * getIsPrivate.
     */
    public void setIsP(String isP) {
        this.isPrivate = isP;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setIsScore(int isScore) {
        this.isScore = isScore;
    }

    /**
     * Short alias of setIsScore, read back by getIsScore.
     */
    public void setIss(int iss) {
        this.isScore = iss;
    }

    /**
     * Sets what hasNoPadding returns. Nothing else in this class clears the flag, so once it is
     * true it stays true until it is set to false again.
     */
    public void setLastInSection(boolean lastInSection) {
        this.lastInSection = lastInSection;
    }

    /**
     * Short alias of setLocalStatus.
     */
    public void setLs(int ls) {
        this.localStatus = ls;
    }

    /**
     * Writes msgType, the same field as setMsgType.
     */
    public void setMType(String mType) {
        this.msgType = mType;
    }

    public void setMainDisplay(String mainDisplay) {
        this.mainDisplay = mainDisplay;
    }

    public void setMessageJson(String messageJson) {
        this.messageJson = messageJson;
    }

    public void setMessageTemplate(cn.soldalix.groups.logic.transport.data.MessageItem messageTemplate) {
        this.messageTemplate = messageTemplate;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setOpenFlag(int openFlag) {
        this.openFlag = openFlag;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public void setPhotoDetails(java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> photoDetails) {
        this.photoDetails = photoDetails;
    }

    public void setPhotos(java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord> photos) {
        this.photos = photos;
    }

    public java.util.ArrayList<Message2.Praise> getPraises() {
        return praises;
    }

    public void setPraises(java.util.ArrayList<Message2.Praise> praises) {
        this.praises = praises;
    }

    /**
     * Short alias of setRecommend.
     */
    public void setRcm(String rcm) {
        this.recommend = rcm;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setReplyState(int replyState) {
        this.replyState = replyState;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    /**
     * A plain long, 0 until set; unlike createTime it has no text form.
     */
    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    /**
     * These getters read fields declared further down; until a setter or the JSON fills them, they
     * return null.
     */
    public String getClientMsgId() {
        return clientMsgId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getParentMsgId() {
        return parentMsgId;
    }

    public void setSmName(String smName) {
        this.smName = smName;
    }

    /**
     * Both spanned values are transient and have no getters here; setting them does not change the
     * JSON.
     */
    public void setSpannedContent(CharSequence spannedContent) {
        this.spannedContent = spannedContent;
    }

    public void setSpannedText(CharSequence spannedText) {
        this.spannedText = spannedText;
    }

    /**
     * Writes logs, so the entries come back from getLogs, and the JSON key stays logs.
     */
    public void setSubMessages(java.util.ArrayList<cn.soldalix.groups.logic.model.Message2.Log2> subMessages) {
        this.logs = subMessages;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    /**
     * Fields from here on that have no setter, such as extData, statistics or homeWorkType, get
     * their values from the JSON alone.
     */
    private int actionState;
    private java.util.ArrayList<cn.soldalix.groups.logic.model.Message2.AddressDate> addressDates;
    private java.util.List<cn.soldalix.groups.logic.model.ShortcutItem> behaviorList;
    private Integer commentCount;
    private String convertBusinessName;
    private String name;
    private String extData;
    private String extState;
    private String homeWorkType;
    private String mediaContent;
    private int repliesFlag;
    private String resultData;
    private String sourceType;
    private String statistics;
    private String synthetizedContent;
    private String clientMsgId;
    private String courseId;
    private String ownerId;
    private String parentMsgId;
    private String sectionTitle;
    private String topic;

    public int getActionState() {
        return actionState;
    }

    public java.util.ArrayList<cn.soldalix.groups.logic.model.Message2.AddressDate> getAddressDates() {
        return addressDates;
    }

    public void setAddressDates(java.util.ArrayList<cn.soldalix.groups.logic.model.Message2.AddressDate> addressDates) {
        this.addressDates = addressDates;
    }

    /**
     * Same list as getApproval, and setApprovals writes it, so either name sees the same
     * approvers.
     */
    public java.util.List<cn.soldalix.groups.logic.model.Message2.Approval> getApprovals() {
        return approval;
    }

    public void setApprovals(java.util.List<cn.soldalix.groups.logic.model.Message2.Approval> approvals) {
        this.approval = approvals;
    }

    public String getBehavior() {
        return behavior;
    }

    public java.util.List<cn.soldalix.groups.logic.model.ShortcutItem> getBehaviorList() {
        return behaviorList;
    }

    public void setBehaviorList(java.util.List<cn.soldalix.groups.logic.model.ShortcutItem> behaviorList) {
        this.behaviorList = behaviorList;
    }

    public String getBusinessName() {
        return businessName;
    }

    /**
     * Boxed like collectCount: null when the JSON has no commentCount key.
     */
    public Integer getCommentCount() {
        return commentCount;
    }

    public String getConvertBusinessName() {
        return convertBusinessName;
    }

    /** The item's name (the server's "name"), which the converted-message lists page by. */
    public String getName() {
        return name;
    }

    /**
     * Separate from userName, fromUserName and memberName; setting it changes only what getName
     * returns.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setConvertBusinessName(String convertBusinessName) {
        this.convertBusinessName = convertBusinessName;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getExtData() {
        return extData;
    }

    public String getExtState() {
        return extState;
    }

    public String getHomeWorkType() {
        return homeWorkType;
    }

    /**
     * Returns the text as set by setIsPrivate, setIsP or the JSON; no conversion to a boolean is
     * made.
     */
    public String getIsPrivate() {
        return isPrivate;
    }

    /**
     * 0 when unset; setIsScore and setIss write this same value.
     */
    public int getIsScore() {
        return isScore;
    }

    public String getMediaContent() {
        return mediaContent;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getRepliesFlag() {
        return repliesFlag;
    }

    public String getResultData() {
        return resultData;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getStatistics() {
        return statistics;
    }

    public String getSynthetizedContent() {
        return synthetizedContent;
    }

    public void setSynthetizedContent(String synthetizedContent) {
        this.synthetizedContent = synthetizedContent;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    /**
     * Writes positions, which getPositions returns.
     */
    public void setLocations(java.util.ArrayList<cn.soldalix.groups.logic.model.Message2.Position2> locations) {
        this.positions = locations;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setParentMsgId(String parentMsgId) {
        this.parentMsgId = parentMsgId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    /**
     * Writes sysReplys, which getSysReplys returns.
     */
    public void setSystemReplies(java.util.ArrayList<cn.soldalix.groups.logic.model.Message2.Reply2> systemReplies) {
        this.sysReplys = systemReplies;
    }

    /**
     * Writes times, which getTimes returns.
     */
    public void setTimeRecords(java.util.ArrayList<cn.soldalix.groups.logic.content.ContentQueries.TimeRecord> timeRecords) {
        this.times = timeRecords;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    private String businessId;
    private cn.soldalix.groups.logic.transport.data.CategoryData categoryData;
    private String classId;
    private String labelJson;
    /**
     * Like sendStatus, it has a getter only and defaults to 0.
     */
    private int sendState;
    private String statisticsId;
    private String subAppId;
    /**
     * Has a setter only and is separate from likeCount.
     */
    private int likeState;
    private String targetName;

    public String getBusinessId() {
        return businessId;
    }

    public cn.soldalix.groups.logic.transport.data.CategoryData getCategoryData() {
        return categoryData;
    }

    public String getClassId() {
        return classId;
    }

    public String getExtra() {
        return extra;
    }

    public String getLabelJson() {
        return labelJson;
    }

    public String getMessageJson() {
        return messageJson;
    }

    public int getSendState() {
        return sendState;
    }

    public String getStatisticsId() {
        return statisticsId;
    }

    public String getSubAppId() {
        return subAppId;
    }

    /** Whether the message is pinned to the top: the isTop that the loaders set. */
    public Integer getTopState() {
        // Autoboxes the int isTop, so unlike getTopFlag this never returns null; an unset value
        // reads as 0.
        return isTop;
    }

    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    /**
     * Short alias of setMessageJson; both write messageJson, which getMessageJson returns.
     */
    public void setMJson(String mJson) {
        this.messageJson = mJson;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    /** "1" when a reply may mention only the message's own members. */
    private String scope;
    /**
     * Plain display values with matching getters and setters; nothing in this class derives or
     * checks them.
     */
    private String icon;
    private String appName;

    public String getScope() {
        return scope;
    }

    /**
     * Stored as given; nothing here checks whether the value is "1" or anything else.
     */
    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
