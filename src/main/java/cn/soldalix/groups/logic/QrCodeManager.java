package cn.soldalix.groups.logic;

import android.content.Context;
import android.graphics.Bitmap;

import cn.soldalix.groups.utils.BitmapUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the QR code images the app shows (an admission notice's code) as PNG files in the cache,
 * one per code uuid, drawn from the link the code carries.
 */
public class QrCodeManager {

    private static final QrCodeManager INSTANCE = new QrCodeManager();

    public static QrCodeManager getInstance() {
        return INSTANCE;
    }

    /**
     * The file of the code uuid, drawn from url the first time; null when there is neither a
     * stored file nor a link to draw.
     */
    public String getQrCodePath(Context context, String uuid, String url) {
        if (context == null || StringUtils.isEmpty(uuid)) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "qrcode");
        File file = new File(dir, uuid + ".png");
        if (file.exists()) {
            return file.getPath();
        }
        Bitmap bitmap = BitmapUtils.createQrCode(context, url);
        if (bitmap == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return file.getPath();
    }
}
