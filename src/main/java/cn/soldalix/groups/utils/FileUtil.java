/*
 * Helpers for local files: writing a Bitmap as JPEG into the app's album directory, copying a file
 * in bounded chunks through FileChannel, creating a .nomedia marker, checking storage and
 * existence, and deleting or closing without throwing. Each method handles its own failures and
 * reports them through a null or false result, a printed stack trace or FileLogger, so callers
 * never see an exception from these helpers.
 */
package cn.soldalix.groups.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import cn.soldalix.groups.MGApp;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 文件工具类
 */
public final class FileUtil {

    /**
     * 将Bitmap写入到文件
     *
     * @param bitmap 要保存的Bitmap对象
     * @param quality [0, 100]
     * @param outFile 输出文件
     * @return 输出文件或为空
     */
    public static File saveBitmap(Bitmap bitmap, int quality, String outFile) {
        // outFile is a name relative to the album directory; with no album directory the method
        // returns null before touching the disk.
        File dir = MGApp.getImagesAlbumDir();

        if (dir == null) {
            return null;
        } else {
            String path = dir.getPath();
            new File(path).mkdirs();
            FileOutputStream out = null;
            try {
                File file = new File(path, outFile);
                if (!file.exists()) {
                    // Creating the parent lets outFile carry subfolders, for example "a/b.jpg"
                    // under the album directory.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // false means truncate, so an existing file is overwritten rather than appended
                // to.
                out = new FileOutputStream(file, false);
                // The output is always JPEG whatever extension outFile has; quality goes straight
                // to compress.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.flush();
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a null bitmap, ends as a printed stack trace and a null
                // result; the finally block still closes the stream.
                return null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 关闭IO流
     * @param closeable 待关闭的IO流对象
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // noop
            }
        }
    }

    /**
     * True only in the read-write mounted state; read-only media count as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean createNoMediaFile(File dir) {
        try {
            File out = new File(dir, ".nomedia");
            // An existing .nomedia counts as success; Android's media scanner skips directories
            // that contain this file.
            return  (out.exists() || out.createNewFile());
        } catch (Exception e) {
            // ignore
        }
        return false;
    }


    /**
     * 文件拷贝
     * @param src 拷贝文件源路径
     * @param dst 拷贝文件目标路径
     * @return 是否拷贝成功
     */
    public static boolean copyFile(File src, File dst) {
        // result starts true and is cleared by any failed step; a null src or dst gives false.
        boolean result = true;
        if (src != null && dst != null) {
            boolean canCopy = dst.exists();

            if (!canCopy) {
                File parent = dst.getParentFile();
                if ( parent.exists() || parent.mkdirs()) {
                    try {
                        if (!dst.createNewFile()) {
                            FileLogger.logWarnText("FileUtil", "copyFile failed, cause createNewFile failed");
                            result = false;
                        } else {
                            canCopy = true;
                        }
                    } catch (Exception e) {
                        FileLogger.logError("FileUtil", "copyFile failed, cause createNewFile failed", e);
                        result = false;
                    }
                } else {
                    FileLogger.logWarnText("FileUtil", "copyFile failed, cause mkdirs return false");
                    result = false;
                }
            }

            if (canCopy) {
                //文件流
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    fis = new FileInputStream(src);
                    // Opening dst this way truncates it, so an existing target is replaced by the
                    // copy.
                    fos = new FileOutputStream(dst);

                    // The loop below copies in slices of at most 0x19000 = 102400 bytes: a
                    // 250000-byte file moves as 102400, 102400 and 45200.
                    FileChannel inChannel = fis.getChannel();
                    FileChannel outChannel = fos.getChannel();

                    // 每次最多传输 100KB
                    while (inChannel.position() != inChannel.size()) {
                        int temp;
                        if ((inChannel.size() - inChannel.position()) < 0x19000L) {
                            temp = (int) ((inChannel.size() - inChannel.position()));
                        } else {
                            temp = 0x19000;
                        }
                        inChannel.transferTo(inChannel.position(), temp, outChannel);
                        // transferTo with an explicit position leaves the channel position
                        // unchanged, so the loop advances it itself and ends when position reaches
                        // size.
                        inChannel.position(inChannel.position() + temp);
                    }
                } catch (Exception e) {
                    FileLogger.logError("FileUtil", "copyFile failed", e);
                    result = false;
                } finally {
                    closeQuietly(fis);
                    closeQuietly(fos);
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    public static boolean fileExists(String path) {
        // Null or empty paths give false without building a File.
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }


    public static void deleteFile(File file) {
        try {
            if (file != null && file.exists()) {
                if (!file.delete()) {
                    // When immediate deletion fails, the file is queued for deletion when the JVM
                    // exits; errors are logged, never thrown.
                    file.deleteOnExit();
                }
            }
        } catch (Exception e) {
            FileLogger.logError("FileUtil", "deleteFile error", e);
        }
    }
}
