/*
 * Background worker that asks the server for a hot patch for the installed build. It removes every
 * installed patch when none is offered, and otherwise stores the patch file in app-private
 * storage. onHandleIntent checks the response, compares the build count with the package
 * versionCode and requires all download fields. It then saves the patch info and uses
 * prepareDownloadFile to reuse a verified file or get a ".tmp" target. Downloads go through
 * FileManager with request id 769. onResponse renames the ".tmp" file to its final name only when
 * its MD5 equals the checksum the server sent in the client OS version field.
 */
package cn.soldalix.groups.logic.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.soldalix.groups.logic.CommonFuncManager;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.PatchInfoStore;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FileMd5Util;
import cn.soldalix.groups.utils.StringUtils;

import com.alipay.euler.andfix.patch.PatchManager;

import java.io.File;

public class CheckPatchService extends IntentService implements Response.ResponseListener{
    public CheckPatchService() {
        super("CheckPatch");
    }

    /**
     * The target is files/apatch_download/<buildCount>_<clientVersion>.apatch; for example, build
     * 57 and version "2.1" give "57_2.1.apatch". If that file exists and its MD5 matches, the
     * result is marked downloaded and every other file in the folder is deleted. Otherwise the
     * result points at "57_2.1.apatch.tmp" and is not marked downloaded.
     */
    public static PatchFile prepareDownloadFile(Context context, int currentBuildCount,
                                                String clientVersion, String osVersionMd5,
                                                long fileSize){
        File baseDir = new File(context.getFilesDir(),"apatch_download");
        File file = new File(baseDir, String.format("%d_%s.apatch", currentBuildCount, clientVersion));

        PatchFile pf = new PatchFile();
        if(file.exists())
        {
            String md5 = FileMd5Util.getFileMd5(file.getPath());
            // osVersionMd5 holds the expected checksum. A file whose MD5 differs is neither reused
            // nor deleted here.
            if(StringUtils.nullSafeEquals(osVersionMd5, md5)){
                pf.setDownloaded(true);
                pf.setFile(file);

                File[] files = baseDir.listFiles();
                String keep = file.getName();
                for(File f:files){
                    if(!keep.equals(f.getName())) {
                        // If a file cannot be deleted now, deleteOnExit queues it for removal when
                        // the process ends normally.
                        if (!f.delete()) {
                            f.deleteOnExit();
                        }
                    }
                }
            }
        }
        // Reached when the final file is missing or its checksum failed, so the download writes to
        // a separate ".tmp" path.
        if(pf.getFile() == null){
            pf.setFile(new File(file.getPath()+".tmp"));
        }
        return pf;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();

        CheckVersionUpdateResp res = null;
        try {
            CommonFuncManager manager = new CommonFuncManager(context);
            // The patch check runs synchronously on the IntentService worker thread. An exception
            // is logged and leaves res null, which is then treated as a failed check.
            res = manager.checkPatch(null);
        }catch (Exception e){
            FileLogger.logError("CheckPatchService","checkPatchSync error",e);
        }
        // A code of 1 is the only accepted success code.
        if(res == null || res.getCode() != 1){
            FileLogger.logWarnText("CheckPatchService", "checkPatchSync failed");
            return;
        }

        CheckVersionUpdateResp.VersionInfo info = res.getVersion();
        // A successful reply with no version info means no patch applies, so all installed patches
        // are removed.
        if(info == null){
            FileLogger.logInfo("CheckPatchService","checkPatchSync no patch");
            try {
                PatchManager pm = new PatchManager(this);
                pm.removeAllPatch();
            }catch(Exception e){
                FileLogger.logError("CheckPatchService", "checkPatchSync removeAllPatch error", e);
            }
            return;
        }

        int currentBuildCount = info.getBuildCount();
        try{
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // A patch is bound to one exact versionCode. A mismatch, or failure to read package
            // info, ends the check without touching installed patches.
            if(currentBuildCount != pi.versionCode){
                FileLogger.logWarnText("CheckPatchService","checkPatchSync build count dismatch");
                return;
            }
        }catch (Exception e){
            return;
        }

        String downloadUri = info.getDownloadUri();
        String clientVersion = info.getCurrentVersion();
        String osVersionMd5 = info.getClientOSVersion();
        long fileSize = info.getFileSize();
        // All four values are required, and the file size must be at least 1.
        if(StringUtils.isEmpty(downloadUri) || StringUtils.isEmpty(clientVersion)
                || StringUtils.isEmpty(osVersionMd5) || fileSize < 1){
            FileLogger.logWarnText("CheckPatchService","checkPatchSync info incomplete");
            return;
        }

        // The patch info is saved before any download starts, so it is recorded even if the
        // download later fails.
        PatchInfoStore.savePatchInfo(this, info);
        FileLogger.logInfo("CheckPatchService","checkPatchSync patch build count: " + clientVersion);
        PatchFile pf = prepareDownloadFile(this, currentBuildCount, clientVersion, osVersionMd5, fileSize);

        if(!pf.isDownloaded()){
            FileManager.FileDownloadInfo downloadInfo = new FileManager.FileDownloadInfo();
            downloadInfo.setUrl(downloadUri);
            downloadInfo.setFilePath(pf.getFile().getPath());
            downloadInfo.setTag(info);
            FileLogger.logInfo("CheckPatchService","checkPatchSync download");
            FileManager fm = FileManager.getInstance(getApplicationContext());
            // Request id 769 is the id that onResponse switches on. The VersionInfo tag carries
            // the expected checksum to that callback.
            fm.startDownload(downloadInfo, 769,
                    null, null, false, false, null,
                    this, false);
        }else{
            FileLogger.logInfo("CheckPatchService","checkPatchSync patch found");
        }
    }

    @Override
    public void onResponse(Response r) {
        Request request = r.getRequestInfo();
        switch(request.getRequestId()) {

            case 769:{
                FileManager.FileResponse res = (FileManager.FileResponse)r;
                // A result code of 2 is the only one treated as a finished download.
                if(2 == res.getResultCode()){
                    FileLogger.logInfo("CheckPatchService","checkPatchSync download ok");
                    FileManager.FileDownloadInfo info = (FileManager.FileDownloadInfo)request.getData();
                    CheckVersionUpdateResp.VersionInfo vi = (CheckVersionUpdateResp.VersionInfo)info.getTag();
                    String path = info.getFilePath();
                    File f = new File(path);
                    if(f.exists()){
                        String md5 = vi.getClientOSVersion();
                        String realMd5 = FileMd5Util.getFileMd5(path);
                        if(StringUtils.nullSafeEquals(md5, realMd5)){
                            // Strips the ".tmp" suffix and anything after it; for example,
                            // ".../57_2.1.apatch.tmp" becomes ".../57_2.1.apatch". That is the
                            // name prepareDownloadFile later checks.
                            String finalFile = path.substring(0, path.indexOf(".tmp"));
                            f.renameTo(new File(finalFile));
                        }
                    }
                }else{
                    FileLogger.logInfo("CheckPatchService","checkPatchSync download failed");
                }
            }
            break;
        }
    }

    /**
     * Result of prepareDownloadFile. It holds either a verified final file with downloaded set to
     * true, or a ".tmp" download target with downloaded set to false.
     */
    public static class PatchFile{
        private File file;
        private boolean downloaded;
        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        /**
         * Set the downloaded.
         * @param downloaded The downloaded to set.
         */
        public void setDownloaded(boolean downloaded) {
            this.downloaded = downloaded;
        }

        /**
         * Get the downloaded.
         * @return Returns the downloaded.
         */
        public boolean isDownloaded() {
            return downloaded;
        }
    }
}
