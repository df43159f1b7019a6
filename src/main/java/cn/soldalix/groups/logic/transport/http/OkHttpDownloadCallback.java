package cn.soldalix.groups.logic.transport.http;

import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.StatusProvider;
import cn.soldalix.groups.utils.TimeTickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Writes a download's body to the file of its {@link FileManager.FileDownloadInfo} (through its
 * temp path when one is set), reporting progress to the info's callback. {@link #getExecCode()}:
 * 2 saved, 3 not modified (the file is kept), -2 cancelled, -3 HTTP error status, -4 timeout,
 * -5 reading or writing failed.
 */
public class OkHttpDownloadCallback implements Callback {

    private final FileManager.FileDownloadInfo info;

    private int execCode;

    public OkHttpDownloadCallback(FileManager.FileDownloadInfo info) {
        this.info = info;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        execCode = e instanceof SocketTimeoutException ? -4 : -5;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        try {
            if (response.code() == 304) {
                execCode = 3;
                return;
            }
            if (!response.isSuccessful() || body == null) {
                execCode = -3;
                return;
            }
            String target = info.getFilePath();
            String temp = info.getTempPath();
            File out = new File(temp != null ? temp : target);
            File parent = out.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long total = body.contentLength();
            if (total <= 0) {
                total = info.getTotalBytes();
            }
            TimeTickListener progress = info.getProgressCallback();
            InputStream in = body.byteStream();
            OutputStream os = new FileOutputStream(out);
            long done = 0;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (isCancelled()) {
                        execCode = -2;
                        break;
                    }
                    os.write(buf, 0, n);
                    done += n;
                    if (progress != null) {
                        progress.onTick(done, n, total);
                    }
                }
            } catch (SocketTimeoutException e) {
                execCode = -4;
            } catch (IOException e) {
                execCode = -5;
            } finally {
                os.close();
            }
            if (execCode != 0) {
                out.delete();
                return;
            }
            if (temp != null && !temp.equals(target)) {
                File dest = new File(target);
                dest.delete();
                if (!out.renameTo(dest)) {
                    execCode = -5;
                    return;
                }
            }
            execCode = 2;
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    private boolean isCancelled() {
        StatusProvider task = info.getTask();
        return task != null && task.isCancelled();
    }

    public int getExecCode() {
        return execCode;
    }
}
