/*
 * Loads the messages that belong to one target for one user, each with its attachments, for a
 * loader-driven list. loadItems queries the target's list URI, newest and highest-scoring first,
 * as either a first page of 20 or all rows since a set time. When photos are requested,
 * attachPhotos runs a second query keyed by the collected message ids and hangs attachment or
 * photo records on each item. The loader reloads whenever either the list URI or the attachment
 * URI reports a change.
 */
package cn.soldalix.groups.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.CourseCollegeManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageListLoader extends ListLoader {

    /**
     * Used both to build the list URI and as the suId value in the selection.
     */
    private String targetId;

    private Context mContext;

    private String userId;

    /**
     * Zero means load only the first page. Any other value means load every row with cTime at or
     * after it, with no limit.
     */
    private long mSinceTime;

    /**
     * Page size, appended as a LIMIT clause when no since-time is set.
     */
    private int limit = 20;

    /**
     * When false, items are returned without attachment records.
     */
    private boolean loadPhotos;

    /**
     * fillItem reads these by position. Indexes 11 and 12 repeat ia and tScore and are never read;
     * only indexes 0 through 10 are used.
     */
    private static final String[] itemProjection = new String[] {
        "msgId", // 0
            "content", // 1
            "sN", // 2
            "fun", // 3
            "score", // 4
            "type", // 5
            "name",//6
            "fuId",//7
            "isc", // 8
            "ia", // 9
        "tScore", // 10
            "ia", // 11
            "tScore", // 12
    };

    /**
     * attachPhotos reads these columns by position 0–10, so their order must match its getters.
     */
    private static final String[] attachmentProjection = new String[] {
            "msgId", "type", "lUri", "rUri", "name", "size", "ls", "rm", "ex", "wTime", "dr"
    };
    
    /**
     * Holds one message row plus the attachment records attached to it.
     */
    public static class MessageItem  {
        private String msgId;

        private String content;

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setFun(String fun) {
            this.fun = fun;
        }

        public void setSn(String sN) {
            this.sN = sN;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        /**
         * Receives either the non-photo attachments or, if the message has photos, the photo list.
         */
        public void setItems(ArrayList<AttachmentRecord> items) {
            this.items = items;
        }

        public ArrayList<AttachmentRecord> getItems() {
            return items;
        }

        private String fun;

        private String sN;

        private int score;

        private int type;

        public void setContent(String content) {
            this.content = content;
        }

        private ArrayList<AttachmentRecord> items;

        public void setType(int type) {
            this.type = type;
        }
        
        private String name;
        
        public String getName(){
            return name;
        }
        
        public void setName(String name){
            this.name = name;
        }
        
        private String fuId;
        
        public int getType(){
            return type;
        }
        
        public void setFuId(String fuId){
            this.fuId = fuId;
        }
        
        private int isc;
        
        public void setIsc(int isc) {
            this.isc = isc;
        }
        
        private int ia;
        
        public int getIa(){
            return ia;
        }
        
        public void setIa(int ia){
            this.ia = ia;
        }
        
        private int tScore;
        
        public int getTScore(){
            return tScore;
        }
        
        public void setTScore(int tScore){
            this.tScore = tScore;
        }
    }

    public MessageListLoader(Context context, String targetId, String userId, boolean loadPhotos) {
        super(context);
        this.targetId = targetId;
        this.userId = userId;
        this.loadPhotos = loadPhotos;
        this.mContext = context;

        // Applies AsyncTaskLoader's throttle, so a burst of content changes triggers at most one
        // reload per 200 ms.
        setUpdateThrottle(200);
    }

    protected Uri getListUri() {
        return CourseCollegeManager.buildUri(targetId);
    }

    public void setSinceTime(long sinceTime) {
        mSinceTime = sinceTime;
    }

    @Override
    public Object loadInBackground() {
        return loadItems();
    }

    @Override
    protected ForceLoadContentObserver createObserver() {
        ForceLoadContentObserver observer = new ForceLoadContentObserver();
        ContentResolver resolver = getContext().getContentResolver();
        resolver.registerContentObserver(getListUri(), true, observer);
        resolver.registerContentObserver(getMessageUri(), true, observer);
        return observer;
    }

    protected Uri getMessageUri() {
        return ProviderUris.Attachment.classUri;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<MessageItem> loadItems() {
        String sortOrder;
        String selection;
        String[] args;

        sortOrder = "score DESC ,cTime DESC";
        if (mSinceTime == 0) {
            selection = "suId=? AND userId=? AND status NOT IN('d')";
            // The limit is appended to the sort order, so the query ends in "ORDER BY score DESC,
            // cTime DESC LIMIT 0,20".
            sortOrder += " LIMIT 0," + limit;
            args = new String[]{
                    targetId, userId
            };
        } else {
            selection = "suId=? AND userId=? AND status NOT IN('d') AND cTime>=?";
            args = new String[]{
                    targetId, userId, String.valueOf(mSinceTime)
            };
        }

        ArrayList<String> list = null;
        ArrayList<MessageItem> result = null;
        Cursor cursor = mContext.getContentResolver().query(getListUri(), itemProjection, selection,
                args, sortOrder);
        try {
            int count = ContentQueries.countRows(cursor);
            if (count > 0) {
                list = new ArrayList<String>();
                String id;
                MessageItem item;
                result = new ArrayList<MessageItem>();
                // Rows with an empty msgId are skipped. Ids are collected without duplicates for
                // the attachment query, but each row still becomes its own item.
                while (cursor.moveToNext()) {
                    id = cursor.getString(0);
                    if(StringUtils.isEmpty(id)){
                        continue;
                    }
                    if (!list.contains(id)) {
                        list.add(id);
                    }

                    item = new MessageItem();
                    result.add(item);
                    fillItem(cursor, item);
                }
            }
            // The attachment query runs only when photos were requested and at least one id was
            // collected.
            if (list != null && !list.isEmpty() && loadPhotos) {
                attachPhotos(list.toArray(new String[list.size()]), result);
            }
        } finally {
            // Closes the cursor even if filling an item or loading attachments throws.
            ContentQueries.closeQuietly(cursor);
        }

        return result;
    }

    private void fillItem(Cursor cursor, MessageItem item) {
        // Reads columns in projection order, starting from -1 with a pre-increment.
        int index = -1;
        item.setMsgId(cursor.getString(++index));
        item.setContent(cursor.getString(++index));
        item.setSn(cursor.getString(++index));
        item.setFun(cursor.getString(++index));
        item.setScore(cursor.getInt(++index));
        item.setType(cursor.getInt(++index));
        item.setName(cursor.getString(++index));
        item.setFuId(cursor.getString(++index));
        item.setIsc(cursor.getInt(++index));
        // After isc at index 8, index is bumped to 9 and then post-incremented. So ia comes from 9
        // and tScore from 10, and the duplicate columns 11 and 12 are skipped.
        index++;
        item.setIa(cursor.getInt(index++));
        item.setTScore(cursor.getInt(index++));
    }

    @SuppressWarnings("unchecked")
    private void attachPhotos(String[] ids, ArrayList<MessageItem> items) {
        StringBuilder strBuilder = new StringBuilder();
        // The builder receives the selection for the msgId list plus userId, and the returned
        // array holds the bound arguments in that same order.
        String[] args = ContentQueries.buildSelection(strBuilder, "msgId",
                ids, new String[] {
                    "userId"
                }, new String[] {
                    userId
                });

        strBuilder.append(" AND status NOT IN ('d')");
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = null;
        String aId;
        String type;
        HashMap<String, ArrayList<AttachmentRecord>> attachmentMap = null;
        HashMap<String, ArrayList<AttachmentRecord>> photoMap = null;
        ArrayList<AttachmentRecord> records;

        try {
            cursor = resolver.query(getMessageUri(), attachmentProjection, strBuilder.toString(),
                    args, "msgId ASC,aId ASC,_id ASC");
            // attachmentMap is created as soon as any row exists. Because photoMap is filled only
            // inside this loop, the merge below can only run with a non-null attachmentMap.
            if (cursor != null && cursor.getCount() > 0) {
                attachmentMap = new HashMap<String, ArrayList<AttachmentRecord>>();
                while (cursor.moveToNext()) {
                    // Despite its name, aId holds the msgId column and is the grouping key for
                    // both maps.
                    aId = cursor.getString(0);
                    type = cursor.getString(1);
                    // Photo rows go into photoMap and all other types into attachmentMap, each
                    // grouped into one list per message.
                    if ("photo".equals(type)) {
                        if (photoMap == null) {
                            photoMap = new HashMap<String, ArrayList<AttachmentRecord>>();
                            records = null;
                        } else {
                            records = photoMap.get(aId);
                        }

                        if (records == null) {
                            records = new ArrayList<AttachmentRecord>();
                            photoMap.put(aId, records);
                        }
                    } else {
                        records = attachmentMap.get(aId);
                        if (records == null) {
                            records = new ArrayList<AttachmentRecord>();
                            attachmentMap.put(aId, records);
                        }
                    }

                    AttachmentRecord record = new AttachmentRecord();
                    record.setType(type);
                    record.setLUri(cursor.getString(2));
                    record.setRUri(cursor.getString(3));
                    record.setName(cursor.getString(4));
                    record.setSize(cursor.getString(5));
                    record.setLs(cursor.getInt(6));
                    record.setRm(cursor.getString(7));
                    record.setEx(cursor.getString(8));
                    record.setWTime(cursor.getLong(9));
                    record.setDr(cursor.getLong(10));
                    records.add(record);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The merge runs only if at least one attachment or photo was found.
        if ((attachmentMap != null && !attachmentMap.isEmpty())
                || (photoMap != null && !photoMap.isEmpty())) {
            String tempAid;
            for (MessageItem item : items) {
                tempAid = item.getMsgId();
                // Every item first gets its non-photo list, or null if it has none.
                item.setItems(attachmentMap.get(tempAid));
                if (photoMap != null) {
                    if (photoMap.containsKey(tempAid)) {
                        records = photoMap.get(tempAid);
                        // A payload is parsed from the rm column only when a message has exactly
                        // one photo; a message with two or more photos keeps its records unparsed.
                        if (records != null && records.size() == 1) {
                            AttachmentRecord attachmentRecord = records.get(0);
                            String fua = attachmentRecord.getRm();
                            if (!StringUtils.isEmpty(fua)) {
                                FileResp.FileInfo.FileImages fileImages = FileResp.FileInfo.FileImages.parse(fua);
                                attachmentRecord.setPayload(fileImages);
                            }
                        }
                        // A message with photos ends up holding only its photo list, which
                        // replaces its other attachments.
                        item.setItems(records);
                    }
                }
            }
            // The lists themselves are still referenced by the items; only the maps are emptied.
            attachmentMap.clear();
            if (photoMap != null) {
                photoMap.clear();
            }
        }
    }
}
