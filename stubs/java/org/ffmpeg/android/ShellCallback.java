// Stand-in for the FFmpeg wrapper's ShellCallback: the output lines and the exit code of an ffmpeg run.
package org.ffmpeg.android;

public interface ShellCallback {
    void shellOut(String line);

    void processComplete(int exitValue);
}
