package cn.soldalix.groups.logic;

import android.content.Context;
import android.graphics.Bitmap;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.utils.BitmapUtils;
import cn.soldalix.groups.utils.ImageFileUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;

/**
 * Keeps the QR code images the app shows (an admission notice's code) as PNG files in the app's files,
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
        String name = "qrcode_" + uuid + ".png";
        File file = new File(MGApp.getFileDir(), name);
        if (file.exists()) {
            return file.getPath();
        }
        Bitmap bitmap = BitmapUtils.createQrCode(context, url);
        if (bitmap == null) {
            return null;
        }
        return ImageFileUtils.saveBitmapToCache(bitmap, name).getPath();
    }
}
