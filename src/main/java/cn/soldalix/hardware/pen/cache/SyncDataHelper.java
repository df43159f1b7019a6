/*
 * Synchronizes a user's band and pen devices, and the pen's page files, with the server. startSync
 * loads the user's profile, and its reply splits the user's cards into two groups. Bands are
 * queued straight into BLEServices. Pens wait in pendingCards until a BLE scan sees them, and
 * finishSync then starts the BLE service or asks for location permission. bindDevice fetches the
 * book list for a pen; stale pages are queued and downloaded one at a time, and a latch fires
 * onSyncFinished after the last reply. In the other direction, cached page files are uploaded,
 * each upload reply triggers a book update, and that reply may post new page ids. Every server
 * reply arrives in onResponse and is dispatched on its request id.
 */
package cn.soldalix.hardware.pen.cache;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.VPenService;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.PageList;
import cn.soldalix.groups.logic.transport.data.VPenBookListResp;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.AsyncTaskManager;
import cn.soldalix.groups.utils.BackgroundTask;

import com.midera.tqlpencomm.BleScanner;
import com.midera.tqlpencomm.PenCommAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Passes itself, wrapped in WeakRefResponseListener, as the listener for its requests, so all
 * replies come back to onResponse. The one exception is modifyBook, which receives this directly.
 */
public class SyncDataHelper implements Response.ResponseListener {
    private Activity activity;
    /**
     * Read only by the request-17922 branch, which passes it to uploadPages. It must be set
     * through setMsgId before an edited book reply arrives.
     */
    private String msgId;
    /**
     * Created lazily by bindDevice and uploadPages, and replaced with a new instance on every
     * successful upload reply.
     */
    private VPenService penRequest;
    private SyncCallback listener;

    /**
     * Sized to the number of queued downloads and counted down once for each download reply,
     * whether it succeeded or failed. When it reaches zero, onSyncFinished fires.
     */
    private CountDownLatch downloadLatch;
    private final BLEServices bleServices;

    /**
     * Pens (card type "11") still waiting to be seen by a scan. The profile reply clears and
     * refills it; the scan callback removes pens once they are matched.
     */
    private List<BleDevice> pendingCards = new LinkedList<>();
    private Context context;

    /**
     * Filled in full before the first download starts, then drained one item per download reply
     * through downloadNext, so only one download is in flight at a time.
     */
    private BlockingQueue<FileManager.FileDownloadInfo> downloadQueue = new LinkedBlockingQueue<>();

    public SyncDataHelper(BLEServices bleServices) {
        this.context = MGApp.getInstance();
        this.bleServices = bleServices;
    }

    /**
     * Scans for 180000 ms, which is three minutes. A result matches a pending pen only when its
     * advertised name starts with the pen's deviceName (for example "SP_") and its MAC equals the
     * pen's mac exactly. Results with a blank name are ignored.
     */
    private void startScan() {
        PenCommAgent penComm = VPenHelper.getInstance().getPenComm();
        penComm.checkBluetoothState();
        penComm.setStartScan(180000, new BleScanner.ScanListener() {

            @Override
            public void onScanning(BluetoothDevice device, int rssi, byte[] scanRecord) {

                String name = device.getName();
                String address = device.getAddress();
                FileLogger.logDebug("SyncDataHelper", "onScanResult " + name);
                if (StringUtils.isNotBlank(name)) {
                    // Matches are collected in a separate list and removed after the loop, because
                    // removing from pendingCards inside the for-each would throw
                    // ConcurrentModificationException.
                    final List<BleDevice> matchedDevices = new ArrayList<>();
                    for (BleDevice card : pendingCards) {
                        if (name.startsWith(card.deviceName) && address.equals(card.mac)) {
                            bleServices.enqueueDevice(card);
                            matchedDevices.add(card);
                        }
                    }
                    // The emptiness check runs before the removal. If the last pending pen matches
                    // now, the list becomes empty, but the scan only stops at the next named
                    // device seen.
                    if (!pendingCards.isEmpty()) {
                        pendingCards.removeAll(matchedDevices);
                        MGApp.getInstance().startBleService();
                    } else {
                        stopScan();
                    }
                }
            }

            // A failure is only logged. Nothing restarts the scan here.
            public void onScanFailed(com.midera.tqlpencomm.BleException error) {
                FileLogger.logDebug("SyncDataHelper", "onScanFailed " + error.getDescription());
            }
        });
    }

    /**
     * Checking isEmpty first keeps take() from blocking the thread when the queue is empty. Each
     * reply arrives as request 769, which calls this method again, so the downloads chain one
     * after another.
     */
    private void  downloadNext() {
        if (!downloadQueue.isEmpty()) {
            try {
                FileManager.FileDownloadInfo download = downloadQueue.take();
                if (download != null) {
                    FileManager.getInstance(context).downloadFile(download, null, null, new WeakRefResponseListener(this));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after the profile reply has sorted the cards. Queued bands enable the adapter and start
     * the BLE service. Pending pens only lead to a location permission request through
     * PermissionHelper, and only when an activity was given to startSync. The scan itself is
     * started by resumeSync.
     */
    private void finishSync() {
        boolean hasPen = Utility.isNotEmpty(pendingCards);
        boolean hasCard = !bleServices.getPendingQueue().isEmpty();
        if (hasCard) {
            BleManager.getInstance().ensureAdapterEnabled();
            MGApp.getInstance().startBleService();
        }
        if (activity != null && hasPen) {
            if (PermissionHelper.checkAndRequestLocation(activity, null, false)) {
                PermissionHelper.requestLocationPermissions(activity, null, false);
            }
        }
    }

    /**
     * The stop is skipped when Bluetooth is off.
     */
    public void stopScan() {
        if (VPenHelper.getInstance().getPenComm().isBluetoothEnabled()) {
            VPenHelper.getInstance().getPenComm().stopScan();
        }
    }

    /**
     * The activity is kept only for the permission request in finishSync. The profile reply
     * arrives as request id 11.
     */
    public void startSync(Activity activity) {
        this.activity = activity;
        UserManager userManager = new UserManager(MGApp.getInstance());
        userManager.loadMyselfInfo(UserInfo.getInstance().getUserId(), new WeakRefResponseListener(this));
    }

    public void setListener(SyncCallback listener) {
        this.listener = listener;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * The reply arrives as request 17921. That branch uses the first element of the request data
     * as the user id in cache paths.
     */
    public void bindDevice(String userId, String address) {
        if (penRequest == null) {
            penRequest = new VPenService(MGApp.getInstance());
        }
        penRequest.getBooks(userId, address, new WeakRefResponseListener(this));
    }

    /**
     * Despite its name, this uploads every cached page file of one book for the given pen, on a
     * background thread. The four strings address, bookId, pageId and msgId travel with each
     * upload and come back in the request-768 reply. Nothing is sent when the cache has no pages
     * for that pen or book.
     */
    public void downloadPenPages(final String userId, final String address,
                                 final String bookId, final String msgId) {
        AsyncTaskManager.getInstance().runOnBackgroundThread(new BackgroundTask() {
            @Override
            protected void doInBackground() {
                Map<String, Map<String, Set<String>>> cachedPages = CachePenDataHelper.getInstance().getCachedPages();
                Map<String, Set<String>> maps = cachedPages.get(address);
                if (maps != null) {
                    Set<String> pageSet = maps.get(String.valueOf(bookId));
                    if (Utility.isNotEmpty(pageSet)) {
                        for (String pageId : pageSet) {
                            String filePath = CachePenDataHelper.getPenPageFile(userId, address,  bookId, pageId);
                            FileManager fileManager = FileManager.getInstance(MGApp.getInstance());
                            fileManager.uploadFileWithProgress(filePath, pageId, new String[]{address, bookId, pageId, msgId},
                                    null, new WeakRefResponseListener(SyncDataHelper.this));
                            try {
                                // The sleep runs on the background thread, so it spaces out the
                                // uploads without blocking the caller. For example, a book with 4
                                // cached pages takes at least 6 s to go through the loop.
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Builds one PageInfo per page id, each carrying msgId and the user id from the pen callback,
     * and sends them all in a single updatePages request. A null or empty set returns before any
     * thread is started.
     */
    public void uploadPages(final String msgId, final Set<String> pageIds) {
        if (Utility.isEmpty(pageIds)) {
            return;
        }
        AsyncTaskManager.getInstance().runOnBackgroundThread(new BackgroundTask() {
            @Override
            protected void doInBackground() {
                if (penRequest == null) {
                    penRequest = new VPenService(MGApp.getInstance());
                }
                PageList pageList = new PageList();
                ArrayList<PageList.PageInfo> pages = new ArrayList<>();
                PageList.PageInfo pageInfo;
                for (String pageId: pageIds) {
                    pageInfo = new PageList.PageInfo();
                    pageInfo.msgId = msgId;
                    pageInfo.pageId = pageId;
                    pageInfo.userId = VPenHelper.getInstance().getPenCallback().getUserId();
                    pages.add(pageInfo);
                }
                pageList.pages = pages;
                penRequest.updatePages(pageList, new WeakRefResponseListener(SyncDataHelper.this));
            }
        });
    }

    /**
     * Starts the BLE service when either bands are queued or pens are pending, but scans only for
     * pending pens.
     */
    public void resumeSync() {
        boolean hasInfo = Utility.isNotEmpty(bleServices.getPendingQueue());
        boolean hasPen = Utility.isNotEmpty(pendingCards);
        if (hasPen || hasInfo) {
            MGApp.getInstance().startBleService();
            if (hasPen) {
                startScan();
            }
        }
    }

    /**
     * Every branch treats code 1 as success. Any other code, or null data, makes the branch stop,
     * except for the book list, which reports failure.
     */
    @Override
    public void onResponse(Response response) {
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        switch (requestId) {
            case 17921:
                VPenBookListResp bookList = (VPenBookListResp) response.getData();
                // A successful but empty book list finishes the sync at once. A null list or any
                // other code calls onSyncFailed.
                if (bookList != null && bookList.getCode() == 1) {
                    if (Utility.isEmpty(bookList.vPenBooks)) {
                        if (listener != null) {
                            listener.onSyncFinished();
                        }
                        return;
                    }
                    // Sorting, staleness checks and file deletes run off the thread that delivered
                    // the reply.
                    AsyncTaskManager.getInstance().runOnBackgroundThread(new BackgroundTask() {

                        @Override
                        protected void doInBackground() {
                            FileLogger.logDebug("SyncDataHelper", "runOnBackgroundThread download pen datas, name: " + Thread.currentThread().getName());
                            // Books are sorted in ascending vpenBookId, so their pages are queued
                            // and downloaded book by book.
                            Collections.sort(bookList.vPenBooks, new Comparator<VPenBookListResp.VPenBook>() {
                                @Override
                                public int compare(VPenBookListResp.VPenBook o1, VPenBookListResp.VPenBook o2) {
                                    return o1.vpenBookId - o2.vpenBookId;
                                }
                            });
                            String[] data = (String[]) requestInfo.getData();
                            String[] tag;
                            String filePath;
                            String address;
                            for (VPenBookListResp.VPenBook vPenBook: bookList.vPenBooks) {
                                address = vPenBook.macAddress;
                                if (Utility.isNotEmpty(vPenBook.pages)) {
                                    for (VPenBookListResp.VPenBookPage vPenPage: vPenBook.pages) {
                                        // Pages for which CachePenDataHelper.isPageStale returns
                                        // false, given the server's lastTime, are left alone and
                                        // not downloaded.
                                        if (!CachePenDataHelper.isPageStale(data[0], address, String.valueOf(vPenBook.vpenBookId),
                                                String.valueOf(vPenPage.vpenPageId), vPenPage.lastTime)) {
                                            continue;
                                        }
                                        filePath = CachePenDataHelper.getPenPageFile(data[0], address, String.valueOf(vPenBook.vpenBookId), String.valueOf(vPenPage.vpenPageId));
                                        File file = new File(filePath);
                                        // Any old copy at the target path is deleted before the
                                        // new download is queued.
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        FileManager.FileDownloadInfo info = new FileManager.FileDownloadInfo();
                                        // The tag layout is [userId, address, bookId, pageId,
                                        // lastTime]. The 769 branch passes these five values to
                                        // writeTsPage in the same order, so the two places must
                                        // stay in step.
                                        tag = new String[5];
                                        tag[0] = data[0];
                                        tag[1] = address;
                                        tag[2] = String.valueOf(vPenBook.vpenBookId);
                                        tag[3] = String.valueOf(vPenPage.vpenPageId);
                                        tag[4] = vPenPage.lastTime;
                                        info.setTag(tag);
                                        info.setUrl(ServerUrls.resolveFileUrl(vPenPage.fileId));
                                        info.setFilePath(filePath);
                                        downloadQueue.add(info);
                                    }
                                }
                            }
                            // When no page is stale, the method returns here and the listener gets
                            // no callback.
                            if (downloadQueue.isEmpty()) {
                                FileLogger.logDebug("SyncDataHelper", "DownloadQueue isEmpty");
                                return;
                            }
                            // The latch is sized before the first download starts. For example, 3
                            // stale pages give a count of 3, and the third reply, success or not,
                            // brings it to 0 and fires onSyncFinished.
                            downloadLatch = new CountDownLatch(downloadQueue.size());
                            downloadNext();
                        }
                    });

                } else {
                    if (listener != null) {
                        listener.onSyncFailed();
                    }
                }
                break;
            case 769:
                FileManager.FileResponse fileResponse = (FileManager.FileResponse) response;
                int resultCode = fileResponse.getResultCode();
                FileManager.FileDownloadInfo requestData = (FileManager.FileDownloadInfo)requestInfo.getData();
                // A result code of 2 is the only one treated as a successful download.
                if (2 == resultCode) {
                    FileLogger.logDebug("SyncDataHelper", "onResponse: download Successful "+requestData.getFilePath());
                    String[] tag = (String[])requestData.getTag();
                    // Records the page's lastTime from the tag, so the next sync's staleness check
                    // can skip this page.
                    CachePenDataHelper.writeTsPage(tag[0], tag[1], tag[2], tag[3], tag[4]);
                    downloadLatch.countDown();
                    downloadNext();
                } else {
                    FileLogger.logDebug("SyncDataHelper", "onResponse: download fail ");
                    // Its .ts is not written, so the next sync finds the page stale and retries it.
                    downloadLatch.countDown();
                    downloadNext();
                }
                // Both branches count down exactly once, so this check passes only after every
                // queued download has answered.
                if (downloadLatch.getCount() == 0) {
                    FileLogger.logDebug("SyncDataHelper", " download finish ");
                    if (listener != null) {
                        listener.onSyncFinished();
                    }
                }
                break;
            // A reply with a bad code, or without an uploaded file id, is dropped silently.
            // Otherwise the extra data [address, bookId, pageId, ...] and the new file id are
            // turned into a modify-book request on a new VPenService.
            case 768:
                FileResp uploadRequest = (FileResp) response.getData();
                if (uploadRequest == null|| uploadRequest.getCode() != 1) {
                    break;
                }
                FileResp.FileInfo uploadInfo = uploadRequest.getFile();
                if (uploadInfo == null || StringUtils.isEmpty(uploadInfo.getId())) {
                    break;
                }
                FileManager.UploadParams uploadParams = (FileManager.UploadParams) requestInfo.getData();
                String[] data = (String[]) uploadParams.getExtraData();
                VPenBookListResp request = CachePenDataHelper.buildUploadRequest(data[0], data[1], data[2], uploadInfo.getId());
                penRequest = new VPenService(MGApp.getInstance());
                penRequest.modifyBook(data, request, this);
                break;
            // This is the reply to modifyBook. Its request data is read as [address, bookId,
            // pageId, edit]. The page is removed from the cached page set for that pen and book.
            case 17922:
                VPenBookListResp requestData1 = (VPenBookListResp) response.getData();
                if (requestData1 == null || requestData1.getCode() != 1) {
                    break;
                }

                String[] tag1 = (String[]) requestInfo.getData();
                String address = tag1[0];
                String bookId = tag1[1];
                String pageId = tag1[2];
                String edit = tag1[3];
                final Map<String, Map<String, Set<String>>> cachedPages = CachePenDataHelper.getInstance().getCachedPages();
                Map<String, Set<String>> map = cachedPages.get(address);
                Set<String> pages = map.get(String.valueOf(bookId));
                if (Utility.isNotEmpty(pages)) {
                    pages.remove(pageId);
                }
                // Only when edit is "1" are the page ids of the returned books gathered and
                // posted. These use page.id rather than vpenPageId, together with the msgId field.
                if ("1".equals(edit)) {
                    Set<String> newIds = new HashSet<>();
                    for (VPenBookListResp.VPenBook book : requestData1.vPenBooks) {
                        if (book == null || Utility.isEmpty(book.pages)) {
                            continue;
                        }
                        for (VPenBookListResp.VPenBookPage page : book.pages) {
                            newIds.add(String.valueOf(page.id));
                        }
                    }
                    if (Utility.isNotEmpty(newIds)) {
                        uploadPages(msgId, newIds);
                    }
                }
                break;
            case 12038:
                UserBaseInfoResp infoResp = (UserBaseInfoResp) response.getData();
                if (infoResp == null || infoResp.getCode() != 1) {
                    break;
                }
                List<GroupRelationInfo> users = infoResp.users;
                if (Utility.isEmpty(users)) {
                    break;
                }
                for (GroupRelationInfo relationInfo : users) {
                    if (Utility.isEmpty(relationInfo.cards)) {
                        continue;
                    }
                }
                break;
            // This is the profile reply that startSync asked for. pendingCards is cleared first,
            // so repeated syncs do not add the same pen twice.
            case 11:
                UserBaseInfoResp selfResp = (UserBaseInfoResp) response.getData();
                if (selfResp == null || selfResp.getCode() != 1) {
                    break;
                }
                UserBaseInfoResp.UserBaseData user = selfResp.getUser();
                if (user == null) {
                    break;
                }
                pendingCards.clear();
                // Maps each school id to its extension. A band later takes its student number from
                // this map by schoolId, which gives null when the user has no such school.
                Map<Long, String> studentNumbers = new HashMap<>();
                if (Utility.isNotEmpty(user.schools)) {
                    for (GroupRelationInfo.School sch : user.schools) {
                        studentNumbers.put(sch.id, sch.extension);
                    }
                }
                if (Utility.isEmpty(user.cards)) {
                    break;
                }
                BleDevice device;
                for (BandRequest.BindResult card : user.cards) {
                    // Cards without both a MAC address and a card type are skipped.
                    if (card == null || !StringUtils.allNotBlank(card.macAddress, card.cardType)) {
                        continue;
                    }
                    device = new BleDevice();
                    device.userId = String.valueOf(card.userId);
                    device.mac = card.macAddress;
                    // Type "9" is a band: it gets type 2, the name "VBand" and needDisconnect, and
                    // is queued in BLEServices right away. Type "11" is a pen named "SP_", kept
                    // until a scan finds it. Any other type is only logged.
                    if ("9".equals(card.cardType)) {
                        device.type = 2;
                        device.deviceName = "VBand";
                        device.studenNumber = studentNumbers.get(card.schoolId);
                        device.needDisconnect = true;
                        bleServices.enqueueDevice(device);
                    } else if ("11".equals(card.cardType)) {
                        device.deviceName = "SP_";
                        pendingCards.add(device);
                    }
                    FileLogger.logDebug("SyncDataHelper", String.format("the user has device name=%s ,mac=%s", device.deviceName, device.mac));
                }
                // Runs only when the user has at least one card, since an empty card list breaks
                // out of the branch earlier.
                finishSync();

                break;
            default:
                break;
        }
    }

    /**
     * onSyncFinished fires when the book list is empty or when every queued download has answered.
     * onSyncFailed fires only when the book-list request fails.
     */
    public interface SyncCallback{
        void onSyncFinished();
        void onSyncFailed();
    }
}
