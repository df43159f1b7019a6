/*
 * Stores pen dots on disk and reads them back, one append-only ".pen" file per user, pen address,
 * book and page under the app's external cache directory, plus an optional ".ts" file holding a
 * timestamp for the page. Writes and reads are queued as Messages on two separate HandlerThreads.
 * Reads deliver their result to a Handler given by the caller, and a page with no file gets no
 * reply. cachedPages records in memory which address, book and page combinations have been written
 * in this process. release() stops both threads and clears the singleton, so the next
 * getInstance() builds a new helper with fresh threads and an empty map.
 */
package cn.soldalix.hardware.pen.cache;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.data.VPenBookListResp;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.midera.tqlpencomm.Dot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * 存储获取笔迹数据
 */
public class CachePenDataHelper {
    /**
     * Created lazily by getInstance and set back to null by release.
     */
    private static CachePenDataHelper instance;
    public static final String SEPARATOR = File.separator;

    private static final String TQL = "TQL";
    private static final String DISPLAY = "display";
    private static final String BOOK_ID = "BookID_";
    private static final String PAGE_ID = "PageID_";
    private static final String PEN_SUFFIX = ".pen";
    private static final String TS_SUFFIX = ".ts";

    private static final int MSG_TASK_WRITE = 1;
    private static final int MSG_TASK_READ = 2;
    private static final int MSG_TASK_GOT = 3;
    private static final int MSG_TS_TASK_READ = 4;
    private static final int MSG_TS_TASK_GOT = 5;

    /**
     * Upper-cased address mapped to book id string, then to page ids in first-written order. It is
     * changed only on the write thread, while getCachedPages hands out this same map.
     */
    private Map<String, Map<String, Set<String>>> cachedPages = new HashMap<>();

    /**
     * Each thread runs its own queue in order, so dot appends never interleave and a slow read
     * does not hold up writes.
     */
    private HandlerThread writeThread;
    private HandlerThread readThread;
    private Handler writeHandler;
    private Handler readHandler;

    private CachePenDataHelper() {
        initThreads();
    }

    public static CachePenDataHelper getInstance() {
        if (instance == null) {
            synchronized (CachePenDataHelper.class) {
                instance = new CachePenDataHelper();
            }
        }
        return instance;
    }

    /**
     * Example: user "u1" gives "<external cache>/TQL/u1/" followed by the platform separator;
     * every path helper below builds on this prefix.
     */
    public static String getUserDir(@NonNull String userId) {
        Context context = MGApp.getInstance();
        return context.getExternalCacheDir().getAbsolutePath() + "/" + TQL + "/" + userId + SEPARATOR;
    }

    public static String getAddressDir(String userId, String address) {
        return getUserDir(userId) + address + SEPARATOR;
    }

    public static String getDisplayDir(String userId, String address) {
        return getAddressDir(userId, address) + DISPLAY + SEPARATOR;
    }

    public static String getBookDir(String userId, String address, String bookId) {
        return getDisplayDir(userId, address) + BOOK_ID + bookId + SEPARATOR;
    }

    /**
     * Example: ("u1", "AA", "3", "7") gives ".../TQL/u1/AA/display/BookID_3/PageID_7.pen"; the
     * ".ts" file for the same page sits beside it.
     */
    public static String getPenPageFile(String userId, String address, String bookId, String pageId) {
        return getBookDir(userId, address, bookId) + PAGE_ID + pageId + PEN_SUFFIX;
    }

    public static String getTsPageFile(String userId, String address, String bookId, String pageId) {
        return getBookDir(userId, address, bookId) + PAGE_ID + pageId + TS_SUFFIX;
    }

    /**
     * A page counts as fresh only if its ".ts" file exists, both timestamps parse, and the cached
     * time is not earlier than tsStr. Example: cached 10:00 and requested 11:00 is stale (true);
     * equal times are fresh (false).
     */
    public static boolean isPageStale(String userId, String address, String bookId, String pageId, String tsStr) {
        String tsFilePath = getTsPageFile(userId, address, bookId, pageId);
        File tsFile = new File(tsFilePath);
        if (tsFile.exists()) {
            Date reqDate = DateTimeUtil.parseGmtTime((Context) null, tsStr);
            // A request time that cannot be parsed makes the page stale without reading the file.
            if (null == reqDate) {
                return true;
            }
            try {
                // writeTsPage replaces the file content, so the text read here holds one timestamp.
                BufferedSource source = Okio.buffer(Okio.source(tsFile));
                String timeFromCache = source.readUtf8();
                Date localDate = DateTimeUtil.parseGmtTime((Context) null, timeFromCache);
                if (null != localDate) {
                    return localDate.before(reqDate);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A missing file, an IO error or an unparsable cached time all end here as stale.
        return true;
    }

    /**
     * 发送缓存数据
     * @param bookId  book id
     * @param pageId  page id
     * @param handler callback
     */
    private void sendPageData(String userId, String address, int bookId, int pageId,
                              Handler handler, boolean isRawBytes) {
        // Runs on the read thread. The reply carries the book and page ids in arg1 and arg2. For
        // MSG_TASK_GOT, obj holds the result of DotCodec.decode; for MSG_TS_TASK_GOT, it holds the
        // raw file bytes. If the file does not exist, no message is sent.
        BufferedSource source;
        try {
            String file = getPenPageFile(userId, address, String.valueOf(bookId), String.valueOf(pageId));
            File cache = new File(file);
            if (cache.exists()) {
                source = Okio.buffer(Okio.source(cache));
                byte[] data = source.readByteArray();
                Message message = Message.obtain();
                message.what = isRawBytes ? MSG_TS_TASK_GOT : MSG_TASK_GOT;
                message.arg1 = bookId;
                message.arg2 = pageId;
                message.obj = !isRawBytes ? DotCodec.decode(data) : data;
                handler.sendMessage(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the write thread. It first records the page in cachedPages and then appends this
     * dot's encoding to the page file, so the file holds all dots of the page in arrival order for
     * DotCodec.decode to read back.
     */
    private void writeDot(String userId, String address, Dot dot) {
        try {
            String bookId = String.valueOf(dot.BookID);
            String pageId = String.valueOf(dot.PageID);
            // the cached address is upper case
            String noteAddress = address.toUpperCase();
            if (cachedPages.containsKey(noteAddress)) {
                // For a known address, a new book id is added to the map with a new page set.
                Set<String> pageIds = cachedPages.get(noteAddress).get(bookId);
                if (pageIds == null) {
                    pageIds = new LinkedHashSet<>();
                    cachedPages.get(noteAddress).put(bookId, pageIds);
                }
                pageIds.add(pageId);
            } else { // create a new Set in Map
                Map<String, Set<String>> bookPages = new HashMap<>();
                Set<String> pageIds = new LinkedHashSet<>();
                pageIds.add(pageId);
                bookPages.put(bookId, pageIds);
                cachedPages.put(noteAddress, bookPages);
            }
            // Directories are named with the upper-cased address, so reads and listings find these
            // files only when given the address in that same case.
            File bookDir = new File(getBookDir(userId, noteAddress, bookId));
            if (!bookDir.exists()) {
                bookDir.mkdirs();
            }

            String penFile = getPenPageFile(userId, noteAddress, bookId, pageId);
            File f = new File(penFile);
            if (!f.exists()) {
                f.createNewFile();
            }
            byte[] dotData = DotCodec.encode(dot);
            // Appending keeps the dots already stored; writeTsPage instead uses a replacing sink.
            BufferedSink sink = Okio.buffer(Okio.appendingSink(f));
            try {
                sink.write(dotData);
            } finally {
                sink.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread and replaces any earlier timestamp text. It does not create the
     * book directory, so it depends on a dot having been written for the page first. It returns
     * true on every path, and IO errors are only printed.
     */
    public static boolean writeTsPage(String userId, String address, String bookId, String pageId,
                                      String tsContent) {
        String tsPagePath = getTsPageFile(userId, address, bookId, pageId);
        File f = new File(tsPagePath);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedSink sink = Okio.buffer(Okio.sink(f));
            try {
                sink.writeUtf8(tsContent);
            } finally {
                sink.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Wraps a single book with a single page; bookId and pageId must be decimal integers, or
     * Integer.valueOf throws NumberFormatException.
     */
    public static VPenBookListResp buildUploadRequest(String address, String bookId, String pageId,
                                                      String fileId) {
        VPenBookListResp listResp = new VPenBookListResp();
        List<VPenBookListResp.VPenBook> vPenBooks = new ArrayList<>();
        VPenBookListResp.VPenBook book = new VPenBookListResp.VPenBook();
        book.macAddress = address;
        book.vpenBookId = Integer.valueOf(bookId);
        List<VPenBookListResp.VPenBookPage> bookPages = new ArrayList<>();
        VPenBookListResp.VPenBookPage page = new VPenBookListResp.VPenBookPage();
        page.fileId = fileId;
        page.vpenPageId = Integer.valueOf(pageId);
        bookPages.add(page);
        book.pages = bookPages;
        vPenBooks.add(book);
        listResp.vPenBooks = vPenBooks;
        return listResp;
    }

    /**
     * Both threads start here, in the constructor, so handlers exist from the first getInstance()
     * until release().
     */
    private synchronized void initThreads() {
        writeThread = new HandlerThread("mWriteHandlerThread");
        writeThread.start();
        writeHandler = new Handler(writeThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TASK_WRITE:
                        Dot dot = (Dot) msg.obj;
                        // The user id and address travel in the Bundle set by postWriteDot, and
                        // the dot in obj.
                        Bundle bundle = msg.peekData();
                        String userId = bundle.getString("userId");
                        String address = bundle.getString("address");
                        writeDot(userId,address,dot);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        readThread = new HandlerThread("mReadHandlerThread");
        readThread.start();
        readHandler = new Handler(readThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TS_TASK_READ:
                        Bundle bundle = msg.peekData();
                        String userId = bundle.getString("userId");
                        String address = bundle.getString("address");
                        // obj is the caller's Handler that receives the reply; true asks for the
                        // raw bytes instead of decoded dots.
                        sendPageData(userId, address, msg.arg1, msg.arg2,(Handler) msg.obj,true);
                        break;
                    case MSG_TASK_READ:
                        bundle = msg.peekData();
                        userId = bundle.getString("userId");
                        address = bundle.getString("address");
                        sendPageData(userId, address, msg.arg1,msg.arg2,(Handler) msg.obj,false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * A null filter means every page file of the book is listed.
     */
    public List<Integer> listPageIds(String userId, String address, int bookId) {
        return listPageIds(userId, address, bookId, null);
    }

    /**
     * 列举当前图书的已有笔迹数据
     * @param bookId  图书ID
     * @param pageIds 需要考察的图书页码
     * @return 排好序的已有笔迹数据图书页码
     */
    public List<Integer> listPageIds(String userId, String address, int bookId, List<Integer> pageIds) {
        File bookDir;
        List<Integer> validIds = new ArrayList<>();
        // An empty filter returns an empty list without touching the disk; null lists all pages
        // found.
        if ((null == pageIds || !pageIds.isEmpty())
                &&(bookDir = new File(getBookDir(userId, address, String.valueOf(bookId)))).exists()) {
            String[] dotFiles = bookDir.list((dir, filename) -> filename.endsWith(PEN_SUFFIX));
            if (null != dotFiles) {
                for (String name : dotFiles) {
                    // Example: "PageID_12.pen" gives substring(7, 9), which is "12".
                    String idStr = name.substring(PAGE_ID.length(), name.indexOf(PEN_SUFFIX));
                    try {
                        Integer valueOf = Integer.valueOf(idStr);
                        // Only pages both asked for and present on disk are kept.
                        if (null != pageIds && pageIds.contains(valueOf)) {
                            // 且本地存在
                            validIds.add(valueOf);
                        } else if (null == pageIds) {
                            validIds.add(valueOf);
                        }
                    } catch (NumberFormatException e) {
                        // files without a numeric page id are skipped
                    }
                }
                // Sorted ascending, since directory listing order is not fixed.
                Collections.sort(validIds);
            }
        }
        return validIds;
    }

    /**
     * Queues a read whose reply carries decoded dots (MSG_TASK_GOT) to the given handler.
     */
    public void readPage(@NonNull String userId, @NonNull String bookAddress, int bookId, int pageId, Handler handler) {
        postReadRequest(userId, bookAddress, bookId, pageId, handler, false);
    }

    public void postReadRequest(@NonNull String userId, @NonNull String bookAddress, int bookId, int pageId,
                                Handler handler, boolean rawFormat) {
        FileLogger.logDebug("CachePenDataHelper", String.format("pen start read bookId=%s page=%s ", bookId, pageId));
        // With an empty user id or address nothing is queued, so the handler never receives a
        // reply.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(bookAddress)) {
            return;
        }
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("address",bookAddress);
        bundle.putString("userId",userId);
        msg.setData(bundle);
        msg.what = rawFormat ? MSG_TS_TASK_READ : MSG_TASK_READ;
        msg.arg1 = bookId;
        msg.arg2 = pageId;
        msg.obj = handler;
        readHandler.sendMessage(msg);
    }

    /**
     * 添加点间事件到写缓存
     * @param bookAddress Pen address.
     * @param dot         Dot item
     */
    public void postWriteDot(@NonNull String userId, @NonNull String bookAddress, @NonNull Dot dot) {
        // Empty ids drop the dot silently; otherwise it is queued behind all earlier writes.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(bookAddress)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = MSG_TASK_WRITE;
        msg.obj = dot;
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("address", bookAddress);
        msg.setData(bundle);
        writeHandler.sendMessage(msg);
    }

    /**
     * Returns the live map that the write thread keeps changing, not a snapshot.
     */
    public Map<String, Map<String, Set<String>>> getCachedPages() {
        return cachedPages;
    }

    public boolean hasPages(String userId, String address, int bookId) {
        return Utility.isNotEmpty(listPageIds(userId, address, bookId));
    }

    public boolean hasPages(String userId, String address, int bookId, List<Integer> pageIds) {
        return Utility.isNotEmpty(listPageIds(userId, address, bookId, pageIds));
    }

    /**
     * 取消所有的读请求
     */
    public void cancelReads() {
        // Removes only reads still waiting in the queue; a read already running still sends its
        // reply.
        readHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Queued writes that have not run yet are discarded with the reads before the threads quit.
     * Once instance is null, the next getInstance() starts new threads, and the page map recorded
     * in memory is lost.
     */
    public void release() {
        cancelReads();
        writeHandler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            writeThread.quitSafely();
            readThread.quitSafely();
        } else {
            writeThread.quit();
            readThread.quit();
        }
        writeThread = null;
        readThread = null;
        writeHandler = null;
        readHandler = null;
        instance = null;
    }
}
