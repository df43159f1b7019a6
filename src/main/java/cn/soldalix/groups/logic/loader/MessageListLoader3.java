/*
 * Loads a page of Message2 objects for a group or user from a content provider and enriches them
 * with related records. loadInBackground calls loadMessages, which runs queryCursor, fills one
 * Message2 per row in PROJECTION order, sorts ids into per-type lists, then passes them to
 * MessageQueries helpers chosen by the fetch flags and row types. The selection from
 * buildSelection must line up placeholder by placeholder with buildSelectionArgs. The delivered
 * list is cached in messages, redelivered on start and cleared on reset, while one
 * ForceLoadContentObserver on five URIs triggers reloads. The nested loaders swap in another
 * messages URI, selection or sort order.
 */
package cn.soldalix.groups.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageQueries;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class MessageListLoader3 extends ChangeTrackingLoader {
    /**
     * Column order is a contract: loadMessages reads each row by a running index from 0 in exactly
     * this order, so adding, removing or moving a name here means changing the reads there in
     * step. The nested loaders query with the same array.
     */
    public static final String[] PROJECTION = {
            "msgId",    // 0
            "fuId",     // 1
            "fun",      // 2
            "fua",      // 3
            "content",  // 4
            "cTime",    // 5
            "ls",       // 6
            "type",     // 7
            "title",    // 8
            "et",       // 9
            "ex",       // 10
            "tName",    // 11
            "readed",   // 12
            "rc",       // 13
            "lc",       // 14
            "gName",    // 15
            "gNo",      // 16
            "cId",      // 17
            "cName",    // 18
            "revC",     // 19
            "nScore",   // 20
            "bh",       // 21
            "fcId",     // 22
            "smId",     // 23
            "mType",    // 24
            "mJson",    // 25
            "status",   // 26
            "isP",      // 27
            "iss",      // 28
            "pMsgId",   // 29
            "clientId", // 30
            "isTop",    // 31
            "re",       // 32
            "mainDisplay", // 33
            "parentType", // 34
            "rcm", // 35
            "cardType", // 36
            "action", // 37
            "isInterface", // 38

    };

    /**
     * The row limit travels inside the sort-order string, so it reaches the provider's ORDER BY
     * clause: pinned rows first, then newest cTime, with msgId breaking ties, capped at 20 rows.
     * ORDER_BY_TIME is the same ordering with no cap.
     */
    private static final String ORDER_DEFAULT = "isTop DESC,cTime DESC,msgId DESC LIMIT 20";
    private static final String ORDER_BY_TIME = "isTop DESC,cTime DESC,msgId DESC";

    /**
     * The three listeners are only passed through to MessageQueries in loadMessages:
     * resultListener to attachMessageExtras, stateListener to attachPrivateReplies, and
     * progressListener to attachReplyPreviews and attachSystemReplies.
     */
    private MessageQueries.MessageItemProvider resultListener;
    private MessageQueries.ReplyProvider stateListener;
    private MessageQueries.GroupItemProvider progressListener;

    private String cursorKey;
    /**
     * -1 means no time filter; any value of 0 or more makes queryCursor add cTime>=? and
     * getSortOrder drop the 20-row cap.
     */
    private long sinceTime = -1;
    /**
     * Passed only to attachReplyPreviews.
     */
    private ArrayList<String> extraIds;
    /** 是否群消息 */
    protected boolean groupMode = true;

    private String key;
    private String groupNo;
    private String userId;
    protected String[] types;
    /**
     * Each fetch flag switches on one enrichment call in loadMessages for the ids of ordinary
     * rows; every nested loader's constructor fixes fetchCards to true.
     */
    private boolean fetchGroup;
    private boolean fetchUser;
    private boolean fetchReadState;
    private boolean fetchCount;
    private boolean fetchCards;

    /**
     * Last list handed to setResult or setMessages; onStartLoading redelivers it and skips the
     * query unless content changed, and onReset empties and drops it.
     */
    private ArrayList<Message2> messages;

    // Uris can be overridden by subclasses in getMessagesUri
    private Uri messagesUri;
    private Uri groupUri;
    private Uri userUri;
    private Uri dmUri;

    private boolean excludeSubMessages;

    /**
     * Excluded message types.
     */
    protected String[] excludedTypes;

    /**
     * Message content observer
     */
    private Loader<ArrayList<Message2>>.ForceLoadContentObserver observer;

    public MessageListLoader3(Context context, String key, String groupNo, String userId, boolean fetchGroup,
            boolean fetchUser, boolean fetchReadState, boolean fetchCount, boolean fetchCards) {
        super(context);
        this.key = key;
        this.groupNo = groupNo;
        this.userId = userId;
        this.fetchGroup = fetchGroup;
        this.fetchUser = fetchUser;
        this.fetchReadState = fetchReadState;
        this.fetchCount = fetchCount;
        this.fetchCards = fetchCards;

        // All four URIs are derived once from groupNo here; nested loaders override only
        // getMessagesUri, so the reply, praise and member URIs stay these.
        this.messagesUri = MessageManager.getMessagesUri(groupNo);
        this.groupUri = MessageManager.getReplyUri(groupNo);
        this.userUri = MessageManager.getPraiseUri(groupNo);
        this.dmUri = MessageManager.getMemberUri(groupNo);
        // Spaces background loads at least 200 ms apart, so a burst of change notifications from
        // the observed URIs turns into fewer queries.
        setUpdateThrottle(200L);
    }

    /**
     * Get current store order rule
     */
    protected String getSortOrder(long sinceTime) {
        // Any sinceTime of 0 or more drops the row limit and returns everything from that time on.
        // In search mode every matching row is listed, without the 20-row page.
        return (sinceTime > -1 || searchMode) ? ORDER_BY_TIME : ORDER_DEFAULT;
    }

    /** Search mode lists all matching messages at once instead of the latest 20. */
    private boolean searchMode;

    /**
     * Read only by the base getSortOrder, so it has no effect on GroupMessageLoader or while a
     * loader is in last-contact mode.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    protected String getGroupNo() {
        return groupNo;
    }

    public void setResultListener(MessageQueries.MessageItemProvider provider) {
        resultListener = provider;
    }

    public void setStateListener(MessageQueries.ReplyProvider stateListener) {
        this.stateListener = stateListener;
    }

    public void setProgressListener(MessageQueries.GroupItemProvider progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Takes effect at the next query: setCursor(k, 1000) makes queryCursor keep only rows with
     * cTime of 1000 or more and, through getSortOrder, return all of them instead of 20; passing
     * -1 restores the capped latest page.
     */
    public void setCursor(String cursorKey, long sinceTime) {
        this.cursorKey = cursorKey;
        this.sinceTime = sinceTime;
    }

    public void setExtraIds(ArrayList<String> extraIds) {
        this.extraIds = extraIds;
    }

    /**
     * True for group messages, false for user messages
     * @param groupMode True for group, false for user
     */
    public void setGroupMode(boolean groupMode){
        this.groupMode = groupMode;
    }

    /**
     * Allows filtering messages by type.
     * @param types Given types to filter messages.
     */
    public void setTypes(String[] types) {
        this.types = types;
    }

    protected String getUserId() {
        return userId;
    }

    /**
     * Seeds the cache: if the list is non-null when loading starts, onStartLoading delivers it at
     * once and skips the query unless content changed since.
     */
    public void setMessages(ArrayList<Message2> messages) {
        this.messages = messages;
    }

    public void setExcludeSubMessages(boolean excludeSubMessages) {
        this.excludeSubMessages = excludeSubMessages;
    }

    public void setExcludedTypes(String[] excludedTypes) {
        this.excludedTypes = excludedTypes;
    }

    protected Uri getMessagesUri(){return messagesUri;}

    /**
     * Set loaded result to current loader.
     *
     * @param result Loaded result.
     */
    public void setResult(ArrayList<Message2> result) {
        // After reset nothing is kept or delivered; a late non-null list is emptied in place,
        // which any other holder of that list object also sees.
        if (isReset()) {
            if (result != null) {
                result.clear();
            }
            return;
        }
        // Cached even while stopped, so the next onStartLoading can redeliver it.
        this.messages = result;

        if (isStarted()) {
            // Calls the superclass directly, because this class's deliverResult would route
            // straight back into setResult.
            super.deliverResult(result);
        }
    }

    protected Uri getMessageContentUri(){
    	return ProviderUris.Attachment.uri;
    }

    @Override
    public void deliverResult(Object data) {
        setResult((ArrayList<Message2>) data);
    }

    protected Uri getUserUri() {
        return this.userUri;
    }

    protected Uri getGroupUri() {
        return this.groupUri;
    }

    protected Uri getDmUri() {
        return dmUri;
    }

    /**
     * Placeholders come in this order, which buildSelectionArgs must follow: owner (gNo in group
     * mode, userId otherwise), then one per type filter, then userId twice. With groupMode true
     * and no type filters it reads gNo=? AND (mainDisplay != 0 OR mainDisplay IS NULL) AND
     * userId=? AND status NOT IN ('d','h') AND msgId NOT IN (SELECT msgId FROM DMIds WHERE
     * userId=?).
     */
    protected String buildSelection() {
        final StringBuilder builder = new StringBuilder();

        if (groupMode) {
            builder.append("gNo=?");
        } else {
            builder.append("userId=?");
        }

        // An inclusion list wins: when types is non-empty, excludedTypes is ignored here and in
        // buildSelectionArgs alike, keeping the two in step.
        if(types != null && types.length > 0) {
            builder.append(" AND ")
                    .append("type");
            ContentQueries.appendInClause(types.length, builder);
        } else if(excludedTypes != null && excludedTypes.length > 0) {
            // The extra OR type IS NULL keeps rows with no type, since in SQL both != and NOT IN
            // yield NULL rather than true for a NULL type and would drop them.
            builder.append(" AND (");
            builder.append("type");
            // One excluded type becomes type!=? rather than a NOT list; either way there is one
            // placeholder per excluded type, so the argument count is the same.
            if(excludedTypes.length == 1) {
                builder.append("!=?");
            } else {
                builder.append(" NOT");
                ContentQueries.appendInClause(excludedTypes.length, builder);
            }
            builder.append(" OR ")
                    .append("type")
                    .append(" IS NULL");
            builder.append(")");
        }
        // Rows with a NULL mainDisplay count as displayed; the two userId placeholders here are
        // always the last two arguments in buildSelectionArgs.
        return builder.append(" AND (mainDisplay != 0")
                .append(" OR mainDisplay IS NULL)")
                .append(" AND userId=?")
                .append(" AND status NOT IN ('d','h')")
                .append(" AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)") // 过滤掉DM
                .toString();
    }

    /**
     * Mirrors buildSelection's placeholder order. Example: group mode with types {a, b} gives
     * [groupNo, a, b, userId, userId], length 2 + 3; excludedTypes takes the same shape.
     */
    protected String[] buildSelectionArgs() {
        String[] result;
        // && binds tighter than ||, so this reads as types non-empty or excludedTypes non-empty;
        // the inner checks then pick types first, as buildSelection does.
        if(types != null && types.length > 0 || excludedTypes != null && excludedTypes.length > 0) {
            if(types != null && types.length > 0) {
                result = new String[types.length + 3];
                int i = 0;
                result[i++] = groupMode ? groupNo : userId;
                System.arraycopy(types, 0, result, i, types.length);
                result[result.length - 2] = userId;
                result[result.length - 1] = userId;
                return result;
            }

            if(excludedTypes != null && excludedTypes.length > 0) {
                result = new String[excludedTypes.length + 3];
                int i = 0;
                result[i++] = groupMode ? groupNo : userId;
                System.arraycopy(excludedTypes, 0, result, i, excludedTypes.length);
                result[result.length - 2] = userId;
                result[result.length - 1] = userId;
                return result;
            }
        }
        // No type filter: the owner plus the two userId placeholders.
        return new String[] { groupMode ? groupNo : userId, userId, userId };
    }

    /**
     * With a sinceTime of 0 or more the time clause goes last, so its value is appended after all
     * other arguments to stay aligned. Example: group mode, no type filters, sinceTime 1000 gives
     * [groupNo, userId, userId, "1000"] with the uncapped sort order.
     */
    protected Cursor queryCursor() {
        final long sinceTime = this.sinceTime;
        if (sinceTime > -1) {
            final String selection = buildSelection() + " AND cTime>=?";
            String [] selectionArgs = buildSelectionArgs();
            String [] whereParams = new String[selectionArgs.length + 1];
            System.arraycopy(selectionArgs, 0, whereParams, 0, selectionArgs.length);
            whereParams[whereParams.length - 1] = String.valueOf(sinceTime);

            return getContext().getContentResolver().query(getMessagesUri(),
                    PROJECTION,
                    selection,
                    whereParams,
                    getSortOrder(sinceTime));
        }

        return getContext().getContentResolver().query(getMessagesUri(),
                PROJECTION,
                buildSelection(),
                buildSelectionArgs(),
                getSortOrder(sinceTime));
    }

    /**
     * Runs on the loader's background thread through loadInBackground. Returns an empty list, not
     * null, when no rows match; the id lists then stay null and every enrichment step below is
     * skipped.
     */
    public ArrayList<Message2> loadMessages() {
        long startTime = SystemClock.uptimeMillis();

        final ArrayList<Message2> results = new ArrayList<Message2>();
        ArrayList<String> ids = null;
        ArrayList<String> scoreIds = null;
        ArrayList<String> subIds = null;
        ArrayList<String> albumsIds = null;
        ArrayList<String> deliveryIds = null;
        boolean hasProgresses = false;

        Cursor cursor = null;
        try {
            cursor = queryCursor();
            final int n = ContentQueries.countRows(cursor);
            if (n > 0) {
                ids = new ArrayList<String>();
                scoreIds = new ArrayList<String>();
                subIds = new ArrayList<String>();
                albumsIds = new ArrayList<String>();
                deliveryIds = new ArrayList<String>();

                // Fields are read by position with idx counting up from 0, so the sequence below
                // must match PROJECTION exactly.
                while (cursor.moveToNext()) {
                    Message2 message = new Message2();
                    // Added before its fields are read, so every row yields an entry in results,
                    // including rows whose ids go only to scoreIds or subIds.
                    results.add(message);
                    int idx = 0;
                    // msgId
                    final String id = cursor.getString(idx++);
                    message.setMsgId(id);

                    // fuId
                    final String fromUserId = cursor.getString(idx++);
                    message.setFromUserId(fromUserId);

                    // fun
                    final String fromUserName = cursor.getString(idx++);
                    message.setFromUserName(fromUserName);

                    // fua
                    final String fromUserAvatar = cursor.getString(idx++);
                    message.setFromUserAvatar(fromUserAvatar);

                    // content
                    final String content = cursor.getString(idx++);
                    message.setContent(content);

                    // cTime
                    final long createTime = cursor.getLong(idx++);
                    message.setCreateTime(createTime);

                    // ls
                    final int localStatus = cursor.getInt(idx++);
                    message.setLocalStatus(localStatus);

                    // type
                    final String type = cursor.getString(idx++);
                    message.setType(type);

                    // title
                    final String title = cursor.getString(idx++);
                    message.setTitle(title);

                    // et
                    final String extensionType = cursor.getString(idx++);
                    message.setExtensionType(extensionType);

                    // ex
                    final String extension = cursor.getString(idx++);
                    message.setExtension(extension);

                    // tName
                    final String businessName = cursor.getString(idx++);
                    message.setBusinessName(businessName);

                    // readed
                    final int readed = cursor.getInt(idx++);
                    message.setReaded(readed);

                    // rc
                    final int readCount = cursor.getInt(idx++);
                    message.setReadCount(readCount);

                    // lc
                    final int likeCount = cursor.getInt(idx++);
                    message.setLikeCount(likeCount);

                    // gName
                    final String groupName = cursor.getString(idx++);
                    message.setGroupName(groupName);

                    // gNo
                    final String groupNumber = cursor.getString(idx++);
                    message.setGroupNumber(groupNumber);

                    // cId
                    final String categoryId = cursor.getString(idx++);
                    message.setCategoryId(categoryId);
                    // cName
                    final String categoryName = cursor.getString(idx++);
                    message.setCategoryName(categoryName);
                    // revC
                    final int reviewCount = cursor.getInt(idx++);
                    message.setReviewCount(reviewCount);
                    // nScore
                    final String score = cursor.getString(idx++);
                    message.setScore(score);
                    // bh
                    final String behavior = cursor.getString(idx++);
                    message.setBehavior(behavior);
                    // fcId
                    final String fromClientId = cursor.getString(idx++);
                    message.setFromClientId(fromClientId);
                    // smId
                    final String sourceMsgId = cursor.getString(idx++);
                    message.setSourceMsgId(sourceMsgId);
                    // mType
                    final String msgType = cursor.getString(idx++);
                    message.setMsgType(msgType);
                    // mJson
                    final String msgJson = cursor.getString(idx++);
                    message.setMsgJson(msgJson);
                    // status
                    final String status = cursor.getString(idx++);
                    message.setStatus(status);
                    // isP
                    final String isPrivate = cursor.getString(idx++);
                    message.setIsPrivate(isPrivate);
                    // iss
                    final int isScore = cursor.getInt(idx++);
                    message.setIsScore(isScore);
                    // pMsgId
                    final String parentId = cursor.getString(idx++);
                    message.setParentId(parentId);
                    // clientId
                    final String clientId = cursor.getString(idx++);
                    message.setClientId(clientId);
                    // IsTop
                    final int isTop = cursor.getInt(idx++);
                    message.setIsTop(isTop);
                    // re
                    final String remark = cursor.getString(idx++);
                    message.setRemark(remark);
                    // mainDisplay
                    final String mainDisplay = cursor.getString(idx++);
                    message.setMainDisplay(mainDisplay);
                    // parentType
                    final String parentType = cursor.getString(idx++);
                    message.setParentType(parentType);
                    // rcm
                    final String recommend = cursor.getString(idx++);
                    message.setRecommend(recommend);
                    // cardType
                    final String cardType = cursor.getString(idx++);
                    message.setCardType(cardType);

                    // action
                    final String action = cursor.getString(idx++);
                    message.setAction(action);

                    // isInterface
                    final int isInterface = cursor.getInt(idx++);
                    message.setIsInterface(isInterface);

                    // score and sub ids are handled on their own and are not added to ids
                    if ("1034".equals(type)) {
                        scoreIds.add(id);
                        continue;
                    } else if ("1040".equals(type)) {
                        // Type 1040 rows and the delivery types below have no continue, so they
                        // also reach ids.add and get the general enrichment as well as their own
                        // pass afterwards.
                        albumsIds.add(id);
                    } else if ("1031".equals(type)) {
                        subIds.add(id);
                        continue;
                    } else if ("1077".equals(type)
                            || "1039".equals(type)
                            || "1169".equals(type)) {
                            deliveryIds.add(id);
                    } else if ("1048".equals(type)
                            || "1238".equals(type)
                            || "1225".equals(type)
                            || "1224".equals(type)) {
                        // Any one row of these types sets hasProgresses for the whole batch, which
                        // forces the reply-preview and recipient passes even when fetchGroup or
                        // fetchReadState is false.
                        hasProgresses = true;
                    }

                    ids.add(id);
                }
            }
        } finally {
            // Closed in finally, before any enrichment call, even if reading a row throws.
            ContentQueries.closeQuietly(cursor);
        }

        // Each call below gets the same ids array and the whole results list, which also holds the
        // entries of score and sub messages whose ids are not in args.
        if(ids != null && !ids.isEmpty()) {
            final Context context = getContext();
            final String[] args = ids.toArray(new String[ids.size()]);
            if (fetchUser) {
                MessageQueries.attachPrivateReplies(context, getUserUri(), args, userId, false,
                        results, stateListener);
            }
            // hasProgresses is an alternative trigger, so fetchGroup being false does not by
            // itself skip this pass.
            if (fetchGroup || hasProgresses) {
                MessageQueries.attachReplyPreviews(context, getGroupUri(), args, userId,
                        results, false, progressListener, true, extraIds);
            }
            if (fetchReadState || hasProgresses) {
                MessageQueries.attachRecipients(context, getDmUri(), args, userId,
                        results, null);
            }
            // Uses the same group URI as the reply previews, with progressListener again.
            if (fetchCount) {
                MessageQueries.attachSystemReplies(context, getGroupUri(), args, userId,
                        results, progressListener);
            }

            if (this.fetchCards) {
                MessageQueries.attachLocations(context, ProviderUris.MessagePoll.uri, args,
                        userId, results);
            }

            // Runs whenever there is at least one ordinary id, whatever the flags;
            // getMessageContentUri defaults to the attachment URI and can be overridden.
            MessageQueries.attachMessageExtras(context, getMessageContentUri(), args, userId, results, resultListener);
            ids.clear();
        }

        // Score and sub message ids are resolved against getMessagesUri, so a nested loader's URI
        // applies to them too.
        if(scoreIds != null && !scoreIds.isEmpty()) {
            final String[] args = scoreIds.toArray(new String[scoreIds.size()]);
            MessageQueries.attachScoreRecords(getContext(), getMessagesUri(), args, userId, results);
        }

        if(subIds != null && !subIds.isEmpty()) {
            final String[] args = subIds.toArray(new String[subIds.size()]);
            MessageQueries.attachSubMessages(getContext(), getMessagesUri(), args, userId, results);
        }

        // Type 1040 ids get three further passes, against the advert, messages and member URIs.
        if(albumsIds != null && !albumsIds.isEmpty()) {
            final String[] args = albumsIds.toArray(new String[albumsIds.size()]);
            MessageQueries.attachFileRecords(getContext(), ProviderUris.Advert.uri, args, userId, results);
            MessageQueries.attachFeedbackRecords(getContext(), getMessagesUri(), args, userId, results);
            MessageQueries.attachReadStatus(getContext(), getDmUri(),  args, userId, results);
        }

        if(deliveryIds != null && !deliveryIds.isEmpty()) {
            final String[] args = deliveryIds.toArray(new String[deliveryIds.size()]);
            MessageQueries.attachDeliveryRecords(getContext(), ProviderUris.MessageTips.uri, args, userId, results);
        }

        return results;
    }

    /**
     * Returns Object because the superclass is extended without a type argument; the list reaches
     * deliverResult and from there setResult.
     */
    @Override
    public Object loadInBackground() {
        return loadMessages();
    }

    @Override
    protected void onReset() {
        super.onReset();

        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        stopLoading();

        // The list last delivered is emptied in place, so anyone still holding that reference sees
        // it empty; the field is then dropped so the next start reloads.
        if(messages != null) {
            messages.clear();
        }

        messages = null;
    }

    @Override
    protected void onStartLoading() {
        // Redelivers the cached list at once, before any reload finishes.
        if (messages != null) {
            setResult(messages);
        }

        // One observer is registered, descendants included, on the URIs from getMessageContentUri,
        // getMessagesUri, getUserUri, getGroupUri and getDmUri, so a nested loader's own messages
        // URI is watched; a change on any of them marks content as changed and, while started,
        // forces a reload.
        if (observer == null) {
            observer = new ForceLoadContentObserver();

            ContentResolver contentResolver = getContext().getContentResolver();
            contentResolver.registerContentObserver(getMessageContentUri(), true, observer);

            contentResolver.registerContentObserver(getMessagesUri(), true, observer);
            contentResolver.registerContentObserver(getUserUri(), true, observer);
            contentResolver.registerContentObserver(getGroupUri(), true, observer);
            contentResolver.registerContentObserver(getDmUri(), true, observer);
        }

        // takeContentChanged also clears the flag, so changes seen while stopped cause one reload
        // on the next start.
        if (takeContentChanged() || messages == null) {
            forceLoad();
        }
    }

    /**
     * Queries the given uri for one group's rows of the current user; the uri serves both the
     * query and the observer registration through getMessagesUri.
     */
    public static class GroupMessageLoader extends MessageListLoader3 {
        private Uri uri;

        public GroupMessageLoader(Context context, String key, String groupNo,
                String userId, boolean fetchGroup, boolean fetchUser,
                boolean fetchReadState, boolean fetchCount, Uri uri) {
            super(context, key, groupNo, userId, fetchGroup, fetchUser, fetchReadState, fetchCount, true);
            this.uri = uri;
        }

        @Override
        protected String getSortOrder(long sinceTime) {
            // Null lets the provider apply its default order, with no 20-row cap.
            return null;
        }

        @Override
        protected Uri getMessagesUri() {
            return uri;
        }

        @Override
        public void deliverResult(Object data) {
            super.setResult((ArrayList<Message2>) data);
        }

        @Override
        protected String buildSelection() {
            // Only two placeholders, filled by buildSelectionArgs below; type filters, groupMode,
            // the mainDisplay rule and the DM exclusion do not apply here.
            return "gNo=? AND userId=? AND status NOT IN ('d','h')";
        }

        @Override
        protected String[] buildSelectionArgs() {
            return new String[] {getGroupNo(), getUserId()};
        }

        @Override
        protected Cursor queryCursor() {
            // Ignores sinceTime and the sort order, so setCursor and setSearchMode have no effect
            // on this loader.
            return getContext().getContentResolver().query(getMessagesUri(),
                    PROJECTION,
                    buildSelection(),
                    buildSelectionArgs(),
                    null);
        }

        @Override
        public Object loadInBackground() {
            return super.loadMessages();
        }
    }

    /**
     * Loads the current user's rows from the given uri whose status is not 'd' or 'h'; the base
     * queryCursor still applies, so a sinceTime of 1000 turns the arguments into [userId, "1000"].
     */
    public static class UserMessageLoader extends MessageListLoader3 {
        private Uri uri;

        public UserMessageLoader(Context context, String key, String groupNo,
                String userId, boolean fetchGroup, boolean fetchUser,
                boolean fetchReadState, boolean fetchCount, Uri uri) {
            super(context, key, groupNo, userId, fetchGroup, fetchUser, fetchReadState, fetchCount, true);
            this.uri = uri;
        }

        @Override
        protected Uri getMessagesUri() {
            return uri;
        }

        @Override
        public void deliverResult(Object data) {
            super.setResult((ArrayList<Message2>) data);
        }

        @Override
        protected String buildSelection() {
            return "userId=? AND status NOT IN ('d','h')";
        }

        @Override
        protected String[] buildSelectionArgs() {
            return new String[] {getUserId()};
        }

        @Override
        public Object loadInBackground() {
            return super.loadMessages();
        }
    }

    /**
     * Same selection as UserMessageLoader; setLastContactMode switches the order to put the lc
     * column first.
     */
    public static class LastContactLoader extends MessageListLoader3 {
        private Uri uri;
        private boolean lastContactMode;

        public LastContactLoader(Context context, String key, String groupNo,
                String userId, boolean fetchGroup, boolean fetchUser,
                boolean fetchReadState, boolean fetchCount, Uri uri) {
            super(context, key, groupNo, userId, fetchGroup, fetchUser,
                    fetchReadState, fetchCount, true);
            this.uri = uri;
        }

        @Override
        protected String getSortOrder(long sinceTime) {
            if(!lastContactMode) {
                return super.getSortOrder(sinceTime);
            }
             // In last-contact mode isTop and searchMode are ignored: lc descending leads, and the
             // 20-row cap applies only while sinceTime is -1.
             return sinceTime > -1
                    ? "lc DESC,cTime DESC,msgId DESC"
                            : "lc DESC, cTime DESC,msgId DESC LIMIT 20";
        }

        @Override
        protected Uri getMessagesUri() {
            return uri;
        }

        public void setLastContactMode(boolean b) {
            this.lastContactMode = b;
        }

        @Override
        public void deliverResult(Object data) {
            super.setResult((ArrayList<Message2>) data);
        }

        @Override
        protected String buildSelection() {
            return "userId=? AND status NOT IN ('d','h')";
        }

        @Override
        protected String[] buildSelectionArgs() {
            return new String[] {getUserId()};
        }

        @Override
        public Object loadInBackground() {
            return super.loadMessages();
        }
    }

    /**
     * Message loader to filter specified messages.
     */
    public static class SpecialGroupMessageLoader extends MessageListLoader3 {
        private Uri uri;
        private boolean lastContactMode;
        private String specialGroupId;

        public SpecialGroupMessageLoader(Context context, String key, String groupNo,
                String userId, boolean fetchGroup, boolean fetchUser,
                boolean fetchReadState, boolean fetchCount, Uri uri) {
            super(context, key, groupNo, userId, fetchGroup, fetchUser,
                    fetchReadState, fetchCount, true);
            this.uri = uri;
        }

        @Override
        protected String getSortOrder(long sinceTime) {
            if(!lastContactMode) {
                return super.getSortOrder(sinceTime);
            }
            return sinceTime > -1
                    ? "lc DESC,cTime DESC,msgId DESC"
                            : "lc DESC, cTime DESC,msgId DESC LIMIT 20";
        }

        /**
         * Sets the id that decides whether only messages without a parent are loaded.
         *
         * @param specialGroupId Id checked against the special values.
         */
        public void setSpecialGroupId(String specialGroupId) {
            this.specialGroupId = specialGroupId;
        }

        @Override
        protected Uri getMessagesUri() {
            return uri;
        }

        public void setLastContactMode(boolean b) {
            this.lastContactMode = b;
        }

        @Override
        public void deliverResult(Object data) {
            super.setResult((ArrayList<Message2>) data);
        }
        @Override
        protected String buildSelection() {
            // Only the three listed ids switch to this selection; a null, empty or other id falls
            // back to the base one. Here pMsgId 0 or NULL replaces the mainDisplay rule, and the
            // placeholder layout is unchanged, so the inherited buildSelectionArgs still matches.
            if(!StringUtils.isEmpty(specialGroupId) && ("1002".equals(specialGroupId) ||
                    "1181".equals(specialGroupId) ||
                    "1208".equals(specialGroupId))) {
                final StringBuilder builder = new StringBuilder();

                if (groupMode) {
                    builder.append("gNo=?");
                } else {
                    builder.append("userId=?");
                }

                if(types != null && types.length > 0) {
                    builder.append(" AND ")
                            .append("type");
                    ContentQueries.appendInClause(types.length, builder);
                } else if(excludedTypes != null && excludedTypes.length > 0) {
                    builder.append(" AND (");
                    builder.append("type");
                    if(excludedTypes.length == 1) {
                        builder.append("!=?");
                    } else {
                        builder.append(" NOT");
                        ContentQueries.appendInClause(excludedTypes.length, builder);
                    }
                    builder.append(" OR ")
                            .append("type")
                            .append(" IS NULL");
                    builder.append(")");
                }

                return builder.append(" AND (").append("pMsgId")
                        .append(" =0").append(" OR ").append("pMsgId")
                        .append(" IS NULL)")
                        .append(" AND userId=?").append(" AND status NOT IN ('d','h')")
                        .append(" AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)") // 过滤掉DM
                        .toString();
            }
            return super.buildSelection();
        }

        @Override
        protected Cursor queryCursor() {
            // Last-contact mode always sorts as if sinceTime were -1 and adds no cTime filter, so
            // it returns at most 20 rows whatever setCursor set.
            if(lastContactMode) {
                return getContext().getContentResolver().query(getMessagesUri(),
                        PROJECTION,
                        buildSelection(),
                        buildSelectionArgs(),
                        getSortOrder(-1));
            }
            return super.queryCursor();
        }

        @Override
        public Object loadInBackground() {
            return super.loadMessages();
        }
    }

    /**
     * Message loader to filter specified sub messages.
     */
    public static class TopLevelMessageLoader extends SpecialGroupMessageLoader {

        public TopLevelMessageLoader(Context context, String key, String groupNo,
                String userId, boolean fetchGroup, boolean fetchUser,
                boolean fetchReadState, boolean fetchCount, Uri uri) {
            super(context, key, groupNo, userId, fetchGroup, fetchUser,
                    fetchReadState, fetchCount, uri);
        }

        @Override
        protected String buildSelection() {
            final StringBuilder builder = new StringBuilder();

            if (groupMode) {
                builder.append("gNo=?");
            } else {
                builder.append("userId=?");
            }

            if(types != null && types.length > 0) {
                builder.append(" AND ")
                        .append("type");
                ContentQueries.appendInClause(types.length, builder);
            } else if(excludedTypes != null && excludedTypes.length > 0) {
                builder.append(" AND (");
                builder.append("type");
                if(excludedTypes.length == 1) {
                    builder.append("!=?");
                } else {
                    builder.append(" NOT");
                    ContentQueries.appendInClause(excludedTypes.length, builder);
                }
                builder.append(" OR ")
                        .append("type")
                        .append(" IS NULL");
                builder.append(")");
            }

            // Unlike the parent, specialGroupId is ignored and pMsgId != 0 is always required;
            // rows whose pMsgId is NULL fail that test too, since NULL != 0 is not true in SQL.
            builder.append(" AND ").append("pMsgId")
                    .append(" != 0")
                    .append(" AND userId=?").append(" AND status NOT IN ('d','h')")
                    .append(" AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)"); // 过滤掉DM
            // The keyword's placeholder comes last, matching buildSelectionArgs.
            if (!StringUtils.isEmpty(searchKeyword)) {
                builder.append(" AND content LIKE ?");
            }
            return builder.toString();
        }

        private String searchKeyword;

        /** Narrows the rows to those whose content contains keyword (null or empty: no filter). */
        public void setSearchKeyword(String keyword) {
            this.searchKeyword = keyword;
        }

        @Override
        protected String[] buildSelectionArgs() {
            // super resolves to the base layout because SpecialGroupMessageLoader does not
            // override it; the keyword argument goes last, and when the base queryCursor adds
            // cTime>=? after it, that value follows the keyword too. Example: keyword "abc"
            // appends "%abc%".
            String[] args = super.buildSelectionArgs();
            if (StringUtils.isEmpty(searchKeyword)) {
                return args;
            }
            String[] result = new String[args.length + 1];
            System.arraycopy(args, 0, result, 0, args.length);
            result[args.length] = "%" + searchKeyword + "%";
            return result;
        }
    }

    /**
     * Loads a group's messages from one sender, optionally filtered by content.
     */
    public static class ContentSearchLoader extends MessageListLoader3 {
        private Uri uri;
        private String messageFuId;
        private String contentFilter;

        public ContentSearchLoader(Context context, String key, String groupNo,
                String userId, boolean fetchGroup, boolean fetchUser,
                boolean fetchReadState, boolean fetchCount,
                String clientId, Uri uri) {
            super(context, key, groupNo, userId, fetchGroup, fetchUser,
                    fetchReadState, fetchCount, true);
            // The clientId argument is the value the fuId column is matched against.
            this.messageFuId = clientId;
            this.uri = uri;
        }

        public void setContentFilter(String filter) {
            contentFilter = filter;
        }

        @Override
        protected Uri getMessagesUri() {
            return uri;
        }

        @Override
        public void deliverResult(Object data) {
            super.setResult((ArrayList<Message2>) data);
        }

        @Override
        protected String buildSelection() {
            final StringBuilder builder = new StringBuilder();
            // The two layouts differ only by content LIKE ?, which sits between fuId and userId;
            // buildSelectionArgs inserts the filter argument at that same slot.
            if (StringUtils.isEmpty(contentFilter)) {
                builder.append("gNo=? AND fuId=? AND userId=?"
                        + " AND status NOT IN ('d','h')"
                        + " AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)");
            } else {
                builder.append("gNo=? AND fuId=?" +
                        " AND content LIKE ? AND userId=?" +
                        " AND status NOT IN ('d','h')" +
                        " AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)");
            }

            // types is ignored here; the excluded-type placeholders come after the DM subquery, so
            // their values go last in buildSelectionArgs.
            if(excludedTypes != null && excludedTypes.length > 0) {
                builder.append(" AND (");
                builder.append("type");
                if(excludedTypes.length == 1) {
                    builder.append("!=?");
                } else {
                    builder.append(" NOT");
                    ContentQueries.appendInClause(excludedTypes.length, builder);
                }
                builder.append(" OR ")
                        .append("type")
                        .append(" IS NULL");
                builder.append(")");
            }
            return builder.toString();
        }

        @Override
        protected String[] buildSelectionArgs() {
            String[] result;
            // Example: filter "hi" and excludedTypes {x} give [groupNo, fuId,
            // toLikeArgument("hi"), userId, userId, x], length 1 + 5; without a filter the third
            // slot is dropped and the length is 1 + 4.
            if(excludedTypes != null && excludedTypes.length > 0) {
                if (StringUtils.isEmpty(contentFilter)) {
                    result = new String[excludedTypes.length + 4];
                    int i = 0;
                    result[i++] = getGroupNo();
                    result[i++] = messageFuId;
                    result[i++] = getUserId();
                    result[i++] = getUserId();
                    System.arraycopy(excludedTypes, 0, result, i, excludedTypes.length);
                } else {
                    result = new String[excludedTypes.length + 5];
                    int i = 0;
                    result[i++] = getGroupNo();
                    result[i++] = messageFuId;
                    result[i++] = ContentQueries.toLikeArgument(contentFilter);
                    result[i++] = getUserId();
                    result[i++] = getUserId();
                    System.arraycopy(excludedTypes, 0, result, i, excludedTypes.length);
                }
                return result;
            }
            if (StringUtils.isEmpty(contentFilter)) {
                return new String[] {getGroupNo(), messageFuId, getUserId(), getUserId()};
            }

            return new String[] {
                    getGroupNo(), messageFuId,
                    ContentQueries.toLikeArgument(contentFilter),
                    getUserId(), getUserId()
            };
        }

        @Override
        public Object loadInBackground() {
            return super.loadMessages();
        }
    }
}
