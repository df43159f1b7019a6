/*
 * Loads one user's messages of a single type for a course target, with their attachments, for a
 * loader-driven list. loadItems queries the course URI, highest score and newest first, as either
 * a first page of 20 or all rows since a set time. When photos are requested, attachPhotos runs a
 * second query on the chat attachment URI keyed by the collected message ids and puts attachment
 * or photo records on each item. Changes on either URI force a reload.
 */
package cn.soldalix.groups.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TypedMessageListLoader extends ListLoader {

    /**
     * Used both to build the course URI and as the cId value in the selection.
     */
    private String targetId;

    private Context mContext;

    /**
     * Bound as the type argument of every query, so only messages of this type are loaded.
     */
    private int type;

    private String userId;

    private int limit = 20;

    /**
     * Zero means load only the first page. Otherwise every row with cTime at or after it is
     * loaded, with no limit.
     */
    private long sinceTime = 0;

    private boolean loadPhotos;

    /**
     * fillItem reads these by position 0 through 8.
     */
    private static final String[] itemProjection = new String[] {
        "msgId", // 0
            "content", // 1
            "sN", // 2
            "fun", // 3
            "score", // 4
            "type", // 5
            "name",
            "fuId",
            "isc", 
    };

    /**
     * attachPhotos reads these by position 0–8, so the order must match its getters.
     */
    private static final String[] attachmentProjection = new String[] {
            "msgId", "type", "lUri", "rUri", "name", "size", "ls", "rm", "ex"
    };
    
    /**
     * Holds one message row plus the attachment records attached to it.
     */
    public static class TypedMessageItem  {
        private String msgId;

        private String content;

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getFun() {
            return fun;
        }

        public void setFun(String fun) {
            this.fun = fun;
        }

        public String getSn() {
            return sN;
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
        
        public String getFuId(){
            return fuId;
        }
        
        public void setFuId(String fuId){
            this.fuId = fuId;
        }
        
        private int ia;
        
        public int getIa(){
            return ia;
        }
        
        public void setIa(int ia){
            this.ia = ia;
        }
    }

    public TypedMessageListLoader(Context context, String targetId, int type, String userId, boolean loadPhotos) {
        super(context);
        this.targetId = targetId;
        this.type = type;
        this.userId = userId;
        this.loadPhotos = loadPhotos;
        this.mContext = context;

        // Applies AsyncTaskLoader's throttle, so repeated content changes trigger at most one
        // reload per 200 ms.
        setUpdateThrottle(200);
    }

    protected Uri getListUri() {
        return CourseManager.buildCourseUri(targetId);
    }

    public void setSinceTime(long sinceTime) {
        this.sinceTime = sinceTime;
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
        return ProviderUris.Attachment.chatUri;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<TypedMessageItem> loadItems() {
        String sortOrder;
        String selection;
        String[] args;

        sortOrder = "score DESC ,cTime DESC";
        // Example: with type 3 and sinceTime 0, the arguments are [targetId, userId, "3"] and the
        // sort order ends with " LIMIT 0,20".
        if (sinceTime == 0) {
            selection = "cId=? AND userId=? AND type=? AND status NOT IN('d')";
            args = new String[]{
                    targetId, userId, String.valueOf(type)
            };
            sortOrder += " LIMIT 0," + limit;
        } else {
            selection = "cId=? AND userId=? AND type=? AND status NOT IN('d') AND cTime>=?";
            args = new String[]{
                    targetId, userId, String.valueOf(type), String.valueOf(sinceTime)
            };
        }

        ArrayList<String> list = null;
        ArrayList<TypedMessageItem> result = null;
        Cursor cursor = mContext.getContentResolver().query(getListUri(), itemProjection, selection,
                args, sortOrder);
        try {
            int count = ContentQueries.countRows(cursor);
            if (count > 0) {
                list = new ArrayList<String>();
                String id;
                TypedMessageItem item;
                result = new ArrayList<TypedMessageItem>();
                // Rows with an empty msgId are skipped. Ids are collected once each for the
                // attachment query, but every row becomes its own item.
                while (cursor.moveToNext()) {
                    id = cursor.getString(0);
                    if(StringUtils.isEmpty(id)){
                        continue;
                    }
                    if (!list.contains(id)) {
                        list.add(id);
                    }

                    item = new TypedMessageItem();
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

    private void fillItem(Cursor cursor, TypedMessageItem item) {
        // Reads columns in projection order using a pre-increment from -1.
        int index = -1;
        item.setMsgId(cursor.getString(++index));
        item.setContent(cursor.getString(++index));
        item.setSn(cursor.getString(++index));
        item.setFun(cursor.getString(++index));
        item.setScore(cursor.getInt(++index));
        item.setType(cursor.getInt(++index));
        item.setName(cursor.getString(++index));
        item.setFuId(cursor.getString(++index));
        // The ninth read lands on index 8, the "isc" column, and its value is stored as ia.
        item.setIa(cursor.getInt(++index));
    }

    @SuppressWarnings("unchecked")
    private void attachPhotos(String[] ids, ArrayList<TypedMessageItem> items) {
        StringBuilder strBuilder = new StringBuilder();
        // The builder receives the selection for the msgId list plus userId, and the returned
        // array holds the matching bound arguments.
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
            // attachmentMap is created whenever rows exist. Because photoMap is filled only in
            // this loop, the merge below never runs with a null attachmentMap.
            if (cursor != null && cursor.getCount() > 0) {
                attachmentMap = new HashMap<String, ArrayList<AttachmentRecord>>();
                while (cursor.moveToNext()) {
                    // aId holds the msgId column and is the grouping key for both maps.
                    aId = cursor.getString(0);
                    type = cursor.getString(1);
                    // Photo rows are grouped per message in photoMap, and every other type in
                    // attachmentMap.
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
                    records.add(record);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The merge runs only if some attachment or photo was found.
        if ((attachmentMap != null && !attachmentMap.isEmpty())
                || (photoMap != null && !photoMap.isEmpty())) {
            String tempAid;
            for (TypedMessageItem item : items) {
                tempAid = item.getMsgId();
                // Every item first gets its non-photo list, or null if it has none.
                item.setItems(attachmentMap.get(tempAid));
                if (photoMap != null) {
                    if (photoMap.containsKey(tempAid)) {
                        records = photoMap.get(tempAid);
                        // Only a message with exactly one photo gets its rm column parsed into a
                        // FileImages payload.
                        if (records != null && records.size() == 1) {
                            AttachmentRecord attachmentRecord = records.get(0);
                            String fua = attachmentRecord.getRm();
                            if (!StringUtils.isEmpty(fua)) {
                                FileResp.FileInfo.FileImages fileImages = FileResp.FileInfo.FileImages.parse(fua);
                                attachmentRecord.setPayload(fileImages);
                            }
                        }
                        // For a message with photos, the photo list replaces its other
                        // attachments.
                        item.setItems(records);
                    }
                }
            }
            // The items keep their lists; only the lookup maps are emptied.
            attachmentMap.clear();
            if (photoMap != null) {
                photoMap.clear();
            }
        }
    }
}
