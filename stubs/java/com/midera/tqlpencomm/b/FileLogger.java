// Stand-in for part of the smart-pen SDK com.midera.tqlpencomm, which no registry serves.
package com.midera.tqlpencomm.b;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends debug lines (dots, raw packets) to a text file in a folder; a file that cannot be
 * written is only reported to the Android log.
 */
public final class FileLogger {

    private static final String TAG = "FileLogger";

    private FileLogger() {
    }

    public static synchronized void write(String line, String dir, String fileName) {
        FileWriter writer = null;
        try {
            File file = new File(dir, fileName);
            writer = new FileWriter(file, true);
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            Log.w(TAG, "write " + fileName + " failed: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
