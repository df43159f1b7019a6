/*
 * Computes a file's MD5 digest as an uppercase hex string, reading the file in 1024-byte chunks
 * and logging the path and elapsed time. Any exception, such as a missing file, yields null, and
 * the stream close and timing log run in every case.
 */
package cn.soldalix.groups.utils;

import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMd5Util {

    /**
     * 获取文件的md5摘要
     *
     * @param path 文件路径
     */
    public static String getFileMd5(String path) {
        FileLogger.logDebug("MD5", String.format("fileToMD5: %s", path));
        long start = SystemClock.uptimeMillis();

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            byte[] buffer = new byte[1024];
            int len = 0;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The loop ends when read returns -1, and a zero-length read is skipped by the len > 0
            // check.
            while (len != -1) {
                len = inputStream.read(buffer);
                if (len > 0) {
                    digest.update(buffer, 0, len);
                }
            }
            return toHexString(digest.digest());

        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                // No op
            }

            FileLogger.logInfo("MD5", "fileToMD5 cost " + (SystemClock.uptimeMillis() - start) + "ms");
        }
    }

    private static String toHexString(byte[] b) {
        String result = "";
        for (byte aB : b) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so byte
            // 0x0A gives "10a" and then "0a", which keeps the leading zero.
            result += Integer.toString((aB & 0xff) + 0x100, 16).substring(1);
        }
        return result.toUpperCase();
    }
}
