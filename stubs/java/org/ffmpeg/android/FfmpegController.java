// Stand-in for the FFmpeg wrapper's FfmpegController: there is no ffmpeg binary here, so a
// compression ends at once with a non-zero exit code and writes no file.
package org.ffmpeg.android;

import android.content.Context;

import java.io.File;

public class FfmpegController {
    /** Exit code of every run: no ffmpeg binary to start. */
    public static final int EXIT_NO_FFMPEG = 1;

    private final File fileDir;

    public FfmpegController(Context context, File fileDir) {
        this.fileDir = fileDir;
    }

    public void compressVideo(String inputPath, String outputPath, int width, int height, ShellCallback callback) {
        // Never calls shellOut; a real run passes it each output line.
        if (callback != null) {
            callback.processComplete(EXIT_NO_FFMPEG);
        }
    }
}
