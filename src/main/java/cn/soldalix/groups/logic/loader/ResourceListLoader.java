/*
 * Loads the non-deleted notice records for one user and one group from a caller-supplied URI,
 * newest first. queryResources builds the selection, pages to 20 rows unless a since-time is set,
 * and maps each row into a NoticeRecord. The loader reloads whenever that URI or any URI under it
 * changes.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.NoticeRecord;

import java.util.ArrayList;

public class ResourceListLoader extends ListLoader {
	
	/**
	 * Matched against the mId column.
	 */
	private String groupId;
    
    private Context context;

    private String userId;

    /**
     * The same URI is queried and observed.
     */
    private Uri uri;
    
    private int pageSize = 20;
    
    /**
     * Zero means load the first page of 20. Otherwise every row with cTime at or after this value
     * is loaded, with no limit.
     */
    private long sinceTime = 0;

    private static final String[] projection = new String[] {
            "rId",
            "fuId",
            "fun",
            "fua",
            "content",
            "ls",
            "tuId",
            "tuName",
            "cTime", // 8
    };
    
    public ResourceListLoader(Context context, String groupId, String userId, Uri uri) {
        super(context);
        this.groupId = groupId;
        this.userId = userId;
        this.context = context;
        this.uri = uri;
        setUpdateThrottle(200);
    }

    /**
     * Columns are read by fixed index in projection order. Content comes from index 4, even though
     * it is set after index 7.
     */
    private void fillResource(Cursor cursor, NoticeRecord record) {
        record.setRId(cursor.getString(0));
        record.setFuId(cursor.getString(1));
        record.setFun(cursor.getString(2));
        record.setFua(cursor.getString(3));
        record.setLs(cursor.getInt(5));
        record.setTuId(cursor.getString(6));
        record.setTuName(cursor.getString(7));
        record.setContent(cursor.getString(4));
        record.setCTime(cursor.getLong(8));
    }

    @SuppressWarnings("unchecked")
    public ArrayList<NoticeRecord> queryResources() {
    	String selection = "";
    	String sortOrder = "cTime DESC ";
    	String args[];
    	StringBuilder builder = new StringBuilder();
        builder.append("userId=? AND ")
                .append("mId=? AND ")
                .append("status NOT IN('d')");
        args = new String[] {
                userId, groupId
        };
        // Example: with sinceTime 0, the sort order becomes "cTime DESC  limit 0,20". Otherwise a
        // fourth condition and its third argument are added.
        if (sinceTime == 0) {
    		sortOrder += " limit 0,"+pageSize;
    	}else {
    		builder.append(" AND cTime>=?");
            args = new String[] {
                    userId, groupId, String.valueOf(sinceTime)
            };
    	}
            
        selection = builder.toString();
        
        Cursor cursor = context.getContentResolver().query(uri, projection, selection,
                args, sortOrder);
        ArrayList<NoticeRecord> list = null;
        try {
            // The cursor is always closed through closeQuietly, even if filling a record throws.
            int count = ContentQueries.countRows(cursor);
            if (count > 0) {
                list = new ArrayList<NoticeRecord>();
                while (cursor.moveToNext()) {
                    NoticeRecord record = new NoticeRecord();
                    list.add(record);
                    fillResource(cursor, record);
                }
            }
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
        return list;
    }

    public void setSinceTime(long sinceTime){
    	this.sinceTime = sinceTime;
    }
    
    @Override
    public Object loadInBackground() {
        return queryResources();
    }

    @Override
    protected ForceLoadContentObserver createObserver() {
        ForceLoadContentObserver observer = new ForceLoadContentObserver();
        getContext().getContentResolver().registerContentObserver(uri, true,
                observer);
        return observer;
    }

}
