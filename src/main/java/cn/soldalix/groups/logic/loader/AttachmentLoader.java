/*
 * Loads the three most recent photo attachments that one owner posted in one group, for a
 * thumbnail strip. loadInBackground calls loadAttachments, which qualifies the group, owner and
 * time columns with a per-group tag. It then queries a group-specific attachment URI and maps each
 * row through readAttachment. Reloads are driven by changes to the group's message URI, which
 * comes from getNotifyUri.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;

import java.util.ArrayList;

/**
 * 相册缩略图Loader
 */
public class AttachmentLoader extends ListLoader {

    /** 用户Id */
    private String userId;

    /** 群组Id */
    private String groupId;

    /** 发送者(内容发布者)Id */
    private String ownerId;
    
    /**
     * readAttachment depends on this order: lUri is index 1 and rUri is index 2.
     */
    private final String[] projection = {
            "aId",
            "lUri",
            "rUri"
    };

    /**
     * 构造相册缩略图Loader
     *
     * @param context 指定的上下文
     * @param userId 用户Id
     * @param groupId 群组Id
     * @param ownerId 内容发布者
     */
    public AttachmentLoader(Context context, String groupId, String userId, String ownerId) {
        super(context);
        // The arguments arrive as groupId, userId, ownerId, which is not the order the javadoc
        // lists them in; callers must pass them in that order.
        this.userId = userId;
        this.groupId = groupId;
        this.ownerId = ownerId;
        setUpdateThrottle(500);
    }

    /**
     * 读入游标信息
     *
     * @param cursor 游标
     * @param r 要填充的
     */
    private void readAttachment(Cursor cursor, ContentQueries.AttachmentRecord r) {
        r.setAId(cursor.getString(0));
        r.setRemoteUri(cursor.getString(2));
        r.setLocalUri(cursor.getString(1));
    }

    /**
     * 得到最近的三张图片
     *
     * @return 附件列表
     */
    public ArrayList<ContentQueries.AttachmentRecord> loadAttachments() {
        StringBuilder selection = new StringBuilder();
        // The tag from getMessageTag is spliced into the SQL unescaped, as the qualifier for the
        // gNo, fuId and cTime columns, next to the Attachment table's own columns.
        String gnoId = MessageManager.getMessageTag(groupId);
        selection.append("Attachment.userId=? AND ");
        selection.append("Attachment.type=? AND ");
        selection.append(gnoId).append(".gNo=? AND ");
        selection.append(gnoId).append(".fuId=?");

        // The bind order follows the placeholders: userId, the literal type "photo", groupId,
        // ownerId.
        String[] args = {
                userId, "photo", groupId, ownerId
        };
        ArrayList<ContentQueries.AttachmentRecord> records = null;

        // The LIMIT travels inside the sort-order string, so the result holds at most three rows,
        // newest cTime first.
        String order = gnoId + ".cTime DESC LIMIT 0,3";

        // The query runs before the try block, so the finally block only covers the counting and
        // reading steps.
        Cursor cursor = getContext().getContentResolver().query(
                Uri.withAppendedPath(ProviderUris.Attachment.gnoUri, groupId), projection,
                selection.toString(), args, order);

        try {
            int count = ContentQueries.countRows(cursor);
            if (count <= 0)
                return null;

            records = new ArrayList<ContentQueries.AttachmentRecord>();
            while (cursor.moveToNext()) {
                ContentQueries.AttachmentRecord m = new ContentQueries.AttachmentRecord();
                records.add(m);
                readAttachment(cursor, m);
            }
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
        return records;
    }

    @Override
    protected ForceLoadContentObserver createObserver() {
        ForceLoadContentObserver observer = new ForceLoadContentObserver();
        getContext().getContentResolver().registerContentObserver(getNotifyUri(), true,
                observer);
        return observer;
    }

    /**
     * Changes are watched on the group's message URI rather than on the attachment URI. A subclass
     * can override this method to change the URI.
     */
    protected Uri getNotifyUri() {
        return MessageManager.getMessagesUri(groupId);
    }

    @Override
    public Object loadInBackground() {
        return loadAttachments();
    }
}
