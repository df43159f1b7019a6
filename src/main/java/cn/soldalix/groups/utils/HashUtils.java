/*
 * Turns an MD5 digest into 32 lower-case hex characters and checks a fixed list of paths for an su
 * file.
 */
package cn.soldalix.groups.utils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hashes as hex text, and the check for a rooted device.
 */
public class HashUtils {

    /** Lower-case hex MD5 of the bytes. */
    public static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives its high nibble and then its low nibble; the mask after the
                // shift undoes sign extension. Example: byte -1 (0xFF) gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen; it is
            // turned into an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** True when an "su" binary is found in one of the usual places. */
    public static boolean isDeviceRooted() {
        // Only existence is checked, not whether the file runs.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su"};
        for (String p : paths) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return false;
    }
}
