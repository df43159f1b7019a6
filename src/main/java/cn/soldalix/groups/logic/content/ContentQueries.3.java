package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.utils.MGReceiver;

import java.util.ArrayList;

/**
 * Query helpers over content-provider tables; each nested class maps one table's row to
 * ContentValues through fillValues, and the static methods wrap queries and updates scoped to a
 * userId.
 */
public class ContentQueries {

  public static final String[] PROJECTION_COUNT = { "COUNT(1)" };

  public static class MsgIdQuery extends ContentQueries {
    public static ArrayList<String> queryMsgIds(Context context, String[] msgIds, String userId) {
      return queryByColumnAndUser(context, ProviderUris.DynamicMessage.CONTENT_URI, new String[] { "DISTINCT msgId" }, 
          "msgId", msgIds, "userId", userId);
    }
  }

  public static class Notice extends ContentQueries {
    public static final String[] PROJECTION_ALL = new String[] { "_id", "msgId", "cId",
        "fuId", "fun", "fua", "sId", "mType", "type", "content",
        "ls", "refId", "status", "fcId", "nuIds", "sType", "gno",
        "rTime", "ex", "mJson", "aboutMe" };

    private static final String[] MSG_ID_PROJECTION = { "msgId" };
    private static final String[] REF_ID_PROJECTION = { "refId" };

    // -888 marks a value that has not been set
    private String msgId;
    private String cId;
    private String fuId;
    private String fun;
    private String fut;
    private String fua;
    private String senderId;
    private String messageType;
    private String type;
    private String content;
    private int ls = -888;
    private String refId;
    private String fcId;
    private String status;
    private int ss = -888;
    private long lTime = -888;
    private long rTime = -888;
    private int aboutMe = Constants.ToggleState.OFF;
    private String nuIds;
    private String sType;
    private String gno;
    private String ex;
    private String mJson;
    private String bh;

    public void setAboutMe(int aboutMe) {
      this.aboutMe = aboutMe;
    }

    public void setLs(int ls) {
      this.ls = ls;
    }

    public void setLTime(long lTime) {
      this.lTime = lTime;
    }

    public int getAboutMe() {
      return aboutMe;
    }

    public void setSs(int ss) {
      this.ss = ss;
    }

    public void setRTime(long rTime) {
      this.rTime = rTime;
    }

    public void setMsgId(String msgId) {
      this.msgId = msgId;
    }

    public String getMsgId() {
      return msgId;
    }

    public void setCId(String cId) {
      this.cId = cId;
    }

    public String getCId() {
      return cId;
    }

    public void setFuId(String fuId) {
      this.fuId = fuId;
    }

    public String getFuId() {
      return fuId;
    }

    public void setFun(String fun) {
      this.fun = fun;
    }

    public String getFun() {
      return fun;
    }

    public void setFua(String fua) {
      this.fua = fua;
    }

    public String getFua() {
      return fua;
    }

    public void setSenderId(String senderId) {
      this.senderId = senderId;
    }

    public String getSenderId() {
      return senderId;
    }

    public void setMessageType(String messageType) {
      this.messageType = messageType;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public String getContent() {
      return content;
    }

    public void setContent(String content) {
      this.content = content;
    }

    public int getLs() {
      return ls;
    }

    public void setRefId(String refId) {
      this.refId = refId;
    }

    public long getLTime() {
      return lTime;
    }

    public void setFcId(String fcId) {
      this.fcId = fcId;
    }

    public long getRTime() {
      return rTime;
    }

    public void setStatus(String status) {
      this.status = status;
    }

    public String getRefId() {
      return refId;
    }

    public void setNuIds(String nuIds) {
      this.nuIds = nuIds;
    }

    public String getFcId() {
      return fcId;
    }

    public void setSType(String sType) {
      this.sType = sType;
    }

    public String getStatus() {
      return status;
    }

    public void setGno(String gno) {
      this.gno = gno;
    }

    public String getNuIds() {
      return nuIds;
    }

    public void setEx(String ex) {
      this.ex = ex;
    }

    public String getSType() {
      return sType;
    }

    public void setMJson(String mJson) {
      this.mJson = mJson;
    }

    public String getGno() {
      return gno;
    }

    public void setBh(String bh) {
      this.bh = bh;
    }

    public String getEx() {
      return ex;
    }

    public static Notice findById(Context context, Uri uri, long id) {
      Notice result = null;
      Cursor cursor = null;
      try {
        cursor = queryRows(context, uri, PROJECTION_ALL,
            "_id=?", new String[] { String.valueOf(id) });
        if (ContentQueries.moveToFirstSafely(cursor)) {
          result = new Notice();
          fillFromCursor(cursor, result);
        }
      } finally {
        ContentQueries.closeQuietly(cursor);
      }
      return result;
    }

    public static ArrayList<String> listMsgIds(Context context, Uri uri, String[] columnValue, String userId) {
      return queryByColumnAndUser(context, uri, MSG_ID_PROJECTION, 
          "msgId", columnValue, "userId", userId);
    }

    /**
     * Indexes follow PROJECTION_ALL position by position, so adding, removing or reordering a
     * column there means changing every index below. Column 1 is msgId and column 20 is aboutMe.
     */
    private static void fillFromCursor(Cursor cursor, Notice result) {
      result.setId(cursor.getLong(0));
      result.setMsgId(cursor.getString(1));
      result.setCId(cursor.getString(2));
      result.setFuId(cursor.getString(3));
      result.setFun(cursor.getString(4));
      result.setFua(cursor.getString(5));
      result.setSenderId(cursor.getString(6));
      result.setMessageType(cursor.getString(7));
      result.setType(cursor.getString(8));
      result.setContent(cursor.getString(9));
      result.setLs(cursor.getInt(10));
      result.setRefId(cursor.getString(11));
      result.setStatus(cursor.getString(12));
      result.setFcId(cursor.getString(13));
      result.setNuIds(cursor.getString(14));
      result.setSType(cursor.getString(15));
      result.setGno(cursor.getString(16));
      result.setRTime(cursor.getLong(17));
      result.setEx(cursor.getString(18));
      result.setMJson(cursor.getString(19));
      result.setAboutMe(cursor.getInt(20));
    }

    public static boolean existsBefore(Context context, Uri uri, long flId, String csrId, String userId) {
      boolean result = false;
      Cursor cursor = null;
      try {
        String[] projection = new String[] { "_id" };
        String selection = "_id<? AND ls IN (?,?) AND cId=? AND userId=?";
        String[] arg = new String[] { String.valueOf(flId), String.valueOf(-13),
            String.valueOf(-12), csrId, userId };
        cursor = queryRows(context, uri, projection, selection, arg);
        if (ContentQueries.moveToFirstSafely(cursor)) {
          // Any row whose _id is below flId counts, because _id values from the provider are
          // positive. An empty result leaves the answer false.
          result = cursor.getLong(0) > 0;
        }
      } finally {
        ContentQueries.closeQuietly(cursor);
      }
      return result;
    }

    public static boolean resetLs(Context context, Uri uri, String msgId, String userId)
    {
      final ContentValues values = new ContentValues(1);
      values.put("ls", -14);
      String selection = "msgId=? AND userId=? AND ls IN (?,?)";
      // Only rows whose ls is in the pair -12/-13 move to -14, so a second call for the same
      // message updates nothing and returns false.
      final int count = update(context, uri, values,
          selection, new String[]{msgId, userId, String.valueOf(-12), String.valueOf(-13)});

      return count > 0;
    }

    /**
     * Compare-and-set on ls: the row only changes if its ls still equals sourceLs, so a false
     * result means either no matching row or an ls that already moved.
     */
    public static boolean updateLs(Context context, Uri uri, String msgId, String userId, int sourceLs, int desLs, boolean isDeleteSons)
    {
      final ContentValues values = new ContentValues(2);
      values.put("ls", desLs);
      if(isDeleteSons) {
        // This key goes into the update as a column name, so the provider's table must have a
        // column with exactly this name for the update to be accepted.
        values.put("d'n", isDeleteSons);
      }
      final int count = update(context, uri, values,
          "msgId=? AND userId=? AND ls =?", new String[]{msgId, userId, String.valueOf(sourceLs)});

      return count > 0;
    }

    public static boolean hasMatchingJson(Context context, Uri uri, String cId, String keyword, String userId)
    {
      String selection = "cId=? AND mJson LIKE ? AND userId=?";
      // The keyword goes in as a bound argument shaped by toLikeArgument, not joined into the SQL,
      // so the quotes in it cannot change the statement.
      String[] argv = new String[] { cId, toLikeArgument(keyword), userId };
      Cursor c = queryRows(context, uri, PROJECTION_COUNT, selection, argv);
      // The projection is COUNT(1), so the cursor holds exactly one row even when nothing matches.
      // This result depends on how hasRows treats that single count row.
      return ContentQueries.hasRows(c);
    }

    public static Notice findNextAfter(Context context, Uri uri, long pMsgId, String csr, String userId) {
      Notice result = null;
      Cursor cursor = null;
      try {
        String[] projection = PROJECTION_ALL;
        String selection = "_id>? AND ls IN (?,?) AND cId=? AND userId=?";
        String[] arg = new String[] { String.valueOf(pMsgId), String.valueOf(-13),
            String.valueOf(-12), csr, userId };
        // LIMIT is added after the sort order, so just the closest row with a larger _id comes
        // back. The provider has to pass the order string to SQLite as given.
        String order = "_id ASC LIMIT 1";
        cursor = queryRowsSorted(context, uri, projection, selection, arg, order);
        if (ContentQueries.moveToFirstSafely(cursor)) {
          result = new Notice();
          fillFromCursor(cursor, result);
        }
      } finally {
        ContentQueries.closeQuietly(cursor);
      }
      return result;
    }

    public static Notice findByMsgId(Context context, Uri uri, String msgId, String userId) {
      Notice result = null;
      Cursor cursor = null;
      try {
        String selection = "msgId=? AND userId=?";
        String[] whereArgs = new String[] { msgId, userId };
        cursor = queryRows(context, uri, PROJECTION_ALL, selection, whereArgs);
        if (ContentQueries.moveToFirstSafely(cursor)) {
          result = new Notice();
          fillFromCursor(cursor, result);
        }
      } finally {
        ContentQueries.closeQuietly(cursor);
      }
      return result;
    }

    public static ArrayList<String> listRefIds(Context context, Uri uri, String[] values, String userId) {
      return queryByColumnAndUser(context, uri, REF_ID_PROJECTION,
          "refId", values, "userId", userId);
    }

    public static Notice findLatestByGno(Context context, Uri uri, String gno, String userId) {
      Notice result = null;
      Cursor cursor = null;
      try {
        // Sorted newest rTime first, so the first row is the latest one for this gno. Ties on
        // rTime come back in an undefined order.
        cursor = queryRowsSorted(context, uri, ContentQueries.Notice.PROJECTION_ALL, "gno=? AND userId=?", new String[] { gno, userId }, "rTime DESC");
        if (ContentQueries.moveToFirstSafely(cursor)) {
          result = new Notice();
          ContentQueries.Notice.fillFromCursor(cursor, result);
        }
      } finally {
        ContentQueries.closeQuietly(cursor);
      }
      return result;
    }

    private static final String[] RTIME_PROJECTION = { "rTime" };
    /**
     * No sort order is given, so when several rows share cId and userId the returned rTime can
     * come from any of them. Returns 0 when no row matches.
     */
    public static long findRTime(Context context, Uri uri, String cId, String userId) {
      long result = 0;
      Cursor cursor = null;
      try {
        StringBuilder sb = new StringBuilder();
        String[] arg;
        sb.append("cId=? AND ");
        sb.append("userId=?");
        arg = new String[] { cId, userId };
        cursor = queryRows(context, uri, RTIME_PROJECTION, sb.toString(), arg);
        if (ContentQueries.moveToFirstSafely(cursor)) {
          result = cursor.getLong(0);
        }
      } finally {
        ContentQueries.closeQuietly(cursor);
      }
      return result;
    }

    public static String findGnoByMsgId(Context context, Uri uri, String msgId, String userId) {
      // readFirstString gets the cursor directly, so closing it is left to that helper.
      return readFirstString(queryRows(context, uri, new String[]{"gno"}, "msgId=? AND userId=?", new String[] { msgId, userId }));
    }

    @Override
    public void fillValues(ContentValues values) {
      String v = msgId;
      if (v != null) {
        values.put("msgId", v);
      }
      v = cId;
      if (v != null) {
        values.put("cId", v);
      }
      v = fuId;
      if (v != null) {
        values.put("fuId", v);
      }
      v = fun;
      if (v != null) {
        values.put("fun", v);
      }
      v = fut;
      if (v != null) {
        values.put("fut", v);
      }
      v = fua;
      if (v != null) {
        values.put("fua", v);
      }
      v = senderId;
      // The senderId field is stored in the sId column and messageType in mType, matching how
      // fillFromCursor reads columns 6 and 7.
      if (v != null) {
        values.put("sId", v);
      }
      v = messageType;
      if (v != null) {
        values.put("mType", v);
      }
      v = type;
      if (v != null) {
        values.put("type", v);
      }
      v = content;
      if (v != null) {
        values.put("content", v);
      }
      // The int and long fields hold -888 until a setter runs, so an unset value is left out of
      // the ContentValues and does not overwrite the stored column. A real value of -888 could
      // never be written.
      int i = ls;
      if (i != -888) {
        values.put("ls", i);
      }
      i = ss;
      if (i != -888) {
        values.put("ss", i);
      }
      long l = lTime;
      if (l != -888) {
        values.put("lTime", l);
      }
      l = rTime;
      if (l != -888) {
        values.put("rTime", l);
      }
      v = refId;
      if (v != null) {
        values.put("refId", v);
      }
      v = fcId;
      if (v != null) {
        values.put("fcId", v);
      }
      v = status;
      if (v != null) {
        values.put("status", v);
      }
      v = nuIds;
      if (v != null) {
        values.put("nuIds", v);
      }
      v = sType;
      if (v != null) {
        values.put("sType", v);
      }
      v = gno;
      if (v != null) {
        values.put("gno", v);
      }
      v = ex;
      if (v != null) {
        values.put("ex", v);
      }
      v = mJson;
      if (v != null) {
        values.put("mJson", v);
      }
      v = bh;
      if (v != null) {
        values.put("bh", v);
      }
      // aboutMe is always written, and it defaults to Constants.ToggleState.OFF, so filling values
      // from a fresh Notice resets that column for the row.
      values.put("aboutMe", aboutMe);
      v = getUserId();
      if (v != null) {
        values.put("userId", v);
      }
    }

  }

  /**
   * Chat-message row. When findMessage is given a null uri it falls back to the chat message
   * table.
   */
  public static class Archive extends ContentQueries {
    private static final Uri URI = ProviderUris.ChatMessage.CONTENT_URI;
    private static final String[] PROJECTION = {"msgId", "fuId", "fun", "content", "status", "type",
        "name", "lC", "coC", "revC", "repC", "sN", "cId", "isc", "isl", "score", "iss" };

    private static final String[] MSG_ID_PROJECTION = { "msgId" };
    private static final String[] TYPE_PROJECTION = { "type" };

    private String msgId;
    private String fuId;
    private String fun;
    private String content;
    private String status;
    private int type;
    private int likeCount;
    private int commentCount;
    private int revCount;
    private int repCount;
    private String senderName;
    private String gradeId;
    private String suId;
    private String vId;
    private String cId;
    private String gId;
    private int isCollected;
    private long cTime;
    private long mTime;
    private String name;
    private int score;
    private int isLiked;
    private int isSent;
    private ArrayList<AttachmentRecord> attachments;

    public void setAttachments(ArrayList<AttachmentRecord> attachments) {
      this.attachments = attachments;
    }

    public void setCTime(long cTime) {
      this.cTime = cTime;
    }

    public String getFuId() {
      return fuId;
    }

    public void setType(int type) {
      this.type = type;
    }

    public void setMTime(long mTime) {
      this.mTime = mTime;
    }

    public void setMsgId(String msgId) {
      this.msgId = msgId;
    }

    public String getContent() {
      return content;
    }

    public void setLikeCount(int likeCount) {
      this.likeCount = likeCount;
    }

    public void setFuId(String fuId) {
      this.fuId = fuId;
    }

    public int getType() {
      return type;
    }

    public void setCommentCount(int commentCount) {
      this.commentCount = commentCount;
    }

    public void setContent(String content) {
      this.content = content;
    }

    public String getFun() {
      return fun;
    }

    public void setRevCount(int revCount) {
      this.revCount = revCount;
    }

    public void setStatus(String status) {
      this.status = status;
    }

    public int getLikeCount() {
      return likeCount;
    }

    public void setRepCount(int repCount) {
      this.repCount = repCount;
    }

    public void setGId(String gId) {
      this.gId = gId;
    }

    public int getCommentCount() {
      return commentCount;
    }

    public void setIsCollected(int isCollected) {
      this.isCollected = isCollected;
    }

    public void setFun(String fun) {
      this.fun = fun;
    }

    public int getRevCount() {
      return revCount;
    }

    public void setScore(int score) {
      this.score = score;
    }

    public void setName(String name) {
      this.name = name;
    }

    public int getRepCount() {
      return repCount;
    }

    public void setIsSent(int isSent) {
      this.isSent = isSent;
    }

    public void setSenderName(String senderName) {
      this.senderName = senderName;
    }

    public String getSenderName() {
      return senderName;
    }

    public void setIsLiked(int isLiked) {
      this.isLiked = isLiked;
    }

    public void setGradeId(String gradeId) {
      this.gradeId = gradeId;
    }

    public int getIsCollected() {
      return isCollected;
    }

    public void setSuId(String suId) {
      this.suId = suId;
    }

    public int getScore() {
      return score;
    }

    public void setVId(String vId) {
      this.vId = vId;
    }

    public int getIsSent() {
      return isSent;
    }

    public void setCId(String cId) {
      this.cId = cId;
    }

    public int getIsLiked() {
      return isLiked;
    }

    public ArrayList<AttachmentRecord> getAttachments() {
      return attachments;
    }

    public static Archive findMessage(Context context, Uri uri, String msgId, int type, String userId) {
      Archive result = null;
      Cursor cursor = null;
      try {
        String[] selectionArgs = new String[] { msgId, String.valueOf(type), userId };
        // Rows with status 'd' are left out, so a message in that status is reported as absent.
        cursor = queryRows(context, uri == null ? URI : uri, PROJECTION, "msgId=? AND type=? AND userId=? AND status NOT IN ('d')", selectionArgs);
        if (ContentQueries.moveToFirstSafely(cursor)) {
          result = new Archive();
          fillFromCursor(cursor, result);
        }
      } finally {
        ContentQueries.closeQuietly(cursor);
      }

      // Attachments are looked up after the cursor has been closed and only when a message was
      // found. An empty list leaves attachments null rather than empty.
      if(result != null) {
        ArrayList<AttachmentRecord> urls = AttachmentRecord.listByMsgId(
            context, ProviderUris.Attachment.chatUri, msgId, userId);
        if(urls != null && !urls.isEmpty()) {
          result.setAttachments(urls);
        }
      }

      return result;
    }

    /**
     * Indexes follow PROJECTION position by position. Column 13 is isc, but 14 is isl and 16 is
     * iss, so keep the setter order in step with the array.
     */
    public static void fillFromCursor(Cursor cursor, Archive result) {
      result.setMsgId(cursor.getString(0));
      result.setFuId(cursor.getString(1));
      result.setFun(cursor.getString(2));
      result.setContent(cursor.getString(3));
      result.setStatus(cursor.getString(4));
      result.setType(cursor.getInt(5));
      result.setName(cursor.getString(6));
      result.setLikeCount(cursor.getInt(7));
      result.setCommentCount(cursor.getInt(8));
      result.setRevCount(cursor.getInt(9));
      result.setRepCount(cursor.getInt(10));
      result.setSenderName(cursor.getString(11));
      result.setCId(cursor.getString(12));
      result.setIsCollected(cursor.getInt(13));
      result.setIsLiked(cursor.getInt(14));
      result.setScore(cursor.getInt(15));
      result.setIsSent(cursor.getInt(16));
    }

    public static ArrayList<String> listMsgIds(Context context, Uri uri, String[] msgId, String userId) {
      return queryByColumnAndUser(context, uri, MSG_ID_PROJECTION,
          "msgId", msgId, "userId", userId);
    }

    public static ArrayList<String> queryMsgIdsByType(Context context, Uri uri,
        String[] msgId, String userId, int type) {
      return queryByColumnAndFilters(context, uri, MSG_ID_PROJECTION,
          "msgId", msgId, new String[] { "userId", "type" }, new String[] { userId, String.valueOf(type)});
    }

    @Override
    public void fillValues(ContentValues values) {
      // Values from the base record are written first, and the puts below overwrite any key that
      // has the same name.
      super.fillValues(values);
      String v = msgId;
      if (v != null) {
        values.put("msgId", v);
      }
      v = content;
      if (v != null) {
        values.put("content", v);
      }
      v = status;
      if (v != null) {
        values.put("status", v);
      }
      // The time fields have no -888 default in this class, so a fresh instance holds 0 and 0 does
      // get written.
      long l = cTime;
      if (l != -888) {
        values.put("cTime", l);
      }
      l = mTime;
      if (l != -888) {
        values.put("mTime", l);
      }
      v = gId;
      if (v != null) {
        values.put("gId", v);
      }
      v = fun;
      if (v != null) {
        values.put("fun", v);
      }
      v = fuId;
      if (v != null) {
        values.put("fuId", v);
      }
      v = name;
      if (v != null) {
        values.put("name", v);
      }
      // The int fields start at 0 rather than -1, so they are always written unless a setter
      // stores -1.
      int i = type;
      if (i != -1) {
        values.put("type", i);
      }
      i = likeCount;
      if (i != -1) {
        values.put("lC", i);
      }
      i = commentCount;
      if (i != -1) {
        values.put("coC", i);
      }
      i = revCount;
      if (i != -1) {
        values.put("revC", i);
      }
      i = repCount;
      if (i != -1) {
        values.put("repC", i);
      }
      v = senderName;
      if (v != null) {
        values.put("sN", v);
      }
      v = gradeId;
      if (v != null) {
        values.put("gradeId", v);
      }
      v = suId;
      if (v != null) {
        values.put("suId", v);
      }
      v = vId;
      if (v != null) {
        values.put("vId", v);
      }
      v = cId;
      if (v != null) {
        values.put("cId", v);
      }
      i = isCollected;
      if (i != -1) {
        values.put("isc", i);
      }
      i = score;
      if (i != -1) {
        values.put("score", i);
      }
      i = isSent;
      if (i != -1) {
        values.put("iss", i);
      }
      i = isLiked;
      if (i != -1) {
        values.put("isl", i);
      }
      v = getUserId();
      if (v != null) {
        values.put("userId", v);
      }
    }
  }

  public static class MarkNotifier extends BaseRecord {

    /**
     * Marks the message with status "4" in the given table, then sets st to 1 in the user-relation
     * table, then broadcasts a refresh for the group. The two updates do not run inside one
     * transaction.
     */
    public static void updateStatusAndNotify(Context context, Uri uri, final String groupNumber, String msgId, String userId)
    {
      final ContentValues markValues = new ContentValues();
      markValues.put("status", "4");
      ContentQueries.update(context, uri, markValues, "userId=? AND msgId=?", new String[] { userId, msgId });
      MessageState.updateState(context, userId, msgId, 1);

      // This runs after both updates, so receivers refreshing the notify list read the new status.
      // groupNumber is final because the anonymous callback captures it.
      MGReceiver.broadcast("cn.soldalix.yjl.ly.action.REFRESH_NOTIFY_LIST", new MGReceiver.ActionCallback() {
        @Override
        public void fillIntent(Intent intent) {
          intent.putExtra("group_number", groupNumber);
        }
      });
    }
  }

  public static class MessageState extends ContentQueries {

    public String messageType;
    private String msgId;
    private String type;
    private String refId;
    private String entityType;
    private String gno;
    private String extra1;
    private String extra2;
    private String level;
    /**
     * -888 means unset, so fillValues leaves st out of the values until setState is called.
     */
    private int state = -888;

    public void setState(int state) {
      this.state = state;
    }

    @Override
    public void fillValues(ContentValues values) {
      String v = msgId;
      if (v != null) {
        values.put("msgId", v);
      }
      v = type;
      if (v != null) {
        values.put("type", v);
      }
      v = refId;
      if (v != null) {
        values.put("refId", v);
      }
      int l = state;
      if (l != -888) {
        values.put("st", l);
      }
      v = gno;
      if (v != null) {
        values.put("gno", v);
      }
      v = extra1;
      if (v != null) {
        values.put("e1", v);
      }
      v = extra2;
      if (v != null) {
        values.put("e2", v);
      }
      v = entityType;
      if (v != null) {
        values.put("et", v);
      }
      v = level;
      if (v != null) {
        values.put("lv", v);
      }
      v = messageType;
      if (v != null) {
        values.put("mType", v);
      }
      v = getUserId();
      if (v != null) {
        values.put("userId", v);
      }
    }

    public void setMsgId(String msgId) {
      this.msgId = msgId;
    }

    public void setType(String type) {
      this.type = type;
    }

    public void setGno(String gno) {
      this.gno = gno;
    }

    public void setExtra1(String extra1) {
      this.extra1 = extra1;
    }

    public void setExtra2(String extra2) {
      this.extra2 = extra2;
    }

    public void setEntityType(String entityType) {
      this.entityType = entityType;
    }

    public void setLevel(String level) {
      this.level = level;
    }

    /**
     * Sets st for every user-relation row matching this user and message. Zero matches is not
     * reported to the caller.
     */
    public static void updateState(Context context, String userId, String msgId, int flag) {
      final ContentValues updateValues = new ContentValues();
      updateValues.put("st", flag);

      String selection = "userId=? AND msgId=?";
      String[] arg = new String[] { userId, msgId };
      ContentQueries.update(context, ProviderUris.UserRelation.CONTENT_URI, updateValues, selection, arg);
    }

    // Sets st from 0 to 1 for all of the user's rows except mType 27
    public static void markAllRead(Context context, String userId) {
      final ContentValues markAllReaded = new ContentValues();
      markAllReaded.put("st", 1);
      // A row whose mType is NULL fails the != test in SQL, so the explicit IS NULL check is
      // needed to include rows that have no type.
      String selection = "userId=? AND st=? "
          + " AND (mType != 27 OR mType is null)";
      final String[] arg = new String[] { userId, String.valueOf(0) };
      ContentQueries.update(context, ProviderUris.UserRelation.CONTENT_URI, markAllReaded, selection, arg);
    }
  }
}
