/*
 * Records an mp4 from frames drawn onto a recorder-provided surface, plus microphone audio.
 * Callers first set the size, output path and listeners, then call start(), draw on getSurface(),
 * and finally call stop(). stop releases the recorder, removes a broken file, writes a JPEG
 * thumbnail beside a good one and notifies the listener. The MediaRecorder and surface are held
 * only between a successful start and stop.
 */
package cn.soldalix.groups.utils;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records what is drawn on a Surface into an mp4 file (MediaRecorder with a surface video source
 * and the microphone). The caller draws its frames on getSurface() between start (or prepare) and
 * stop. On stop a thumbnail of the video is written next to it (getThumbnailPath).
 */
public class VideoRecorder {

    /** Errors of the underlying MediaRecorder. */
    public interface RecorderListener extends MediaRecorder.OnErrorListener {
    }

    /** Told when a recording has been stopped; its file is complete, or gone when stopping failed. */
    public interface VideoRecorderListener {
        void onRecordStopped();
    }

    private static final int FRAME_RATE = 15;
    /**
     * 1024 * 1024 = 1,048,576 bits per second of video, about 1 Mbit/s.
     */
    private static final int BIT_RATE = 1024 * 1024;

    private int width;
    private int height;
    private String outputPath;
    private MediaRecorder mediaRecorder;
    private Surface surface;
    private RecorderListener recorderListener;
    private VideoRecorderListener listener;

    /** Surface recording needs Android 5.0 (API 21). */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The thumbnail written for the video at videoPath. */
    public static String getThumbnailPath(String videoPath) {
        // ".jpg" is added to the whole path: "/v/clip.mp4" gives "/v/clip.mp4.jpg".
        return videoPath == null ? null : videoPath + ".jpg";
    }

    /**
     * Width and height are read only by start, so changing them during a recording has no effect
     * on it.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setRecorderListener(RecorderListener recorderListener) {
        this.recorderListener = recorderListener;
    }

    public void setListener(VideoRecorderListener listener) {
        this.listener = listener;
    }

    /** The surface to draw the frames on; valid once recording has started. */
    public Surface getSurface() {
        return surface;
    }

    /** Sets the recorder up and starts recording. */
    public void start() throws IOException {
        // Throwing IOException lets callers treat an old device the same way as a failed prepare.
        if (!isSupported()) {
            throw new IOException("surface recording is not supported");
        }
        MediaRecorder mr = new MediaRecorder();
        // MediaRecorder needs this order: sources, then output format, then encoders and video
        // settings, then output file, prepare and start. Calling them out of order throws
        // IllegalStateException. The size is rounded down to even numbers, so 721 x 1281 becomes
        // 720 x 1280.
        mr.setAudioSource(MediaRecorder.AudioSource.MIC);
        mr.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mr.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // H.264 encoders want even sizes.
        mr.setVideoSize(width & ~1, height & ~1);
        mr.setVideoFrameRate(FRAME_RATE);
        mr.setVideoEncodingBitRate(BIT_RATE);
        mr.setOutputFile(outputPath);
        // Registered before prepare, so errors from the whole recording reach the listener.
        if (recorderListener != null) {
            mr.setOnErrorListener(recorderListener);
        }
        try {
            mr.prepare();
            // The input surface exists only after prepare, so it is taken between prepare and
            // start.
            surface = mr.getSurface();
            mr.start();
        } catch (IOException | RuntimeException e) {
            mr.release();
            surface = null;
            throw e;
        }
        mediaRecorder = mr;
    }

    /** Stops recording, writes the thumbnail and tells the listener. */
    public void stop() {
        // The field is cleared before stopping, so a second stop call does not stop or release the
        // same recorder again.
        MediaRecorder mr = mediaRecorder;
        mediaRecorder = null;
        boolean stopped = true;
        if (mr != null) {
            try {
                mr.stop();
            } catch (RuntimeException e) {
                // No frame was recorded; the file is unusable.
                FileLogger.logError("VideoRecorder", "stop failed", e);
                stopped = false;
            }
            // release runs whether stop succeeded or threw, freeing the encoder and the
            // microphone.
            mr.release();
        }
        surface = null;
        // The unusable file is removed; the listener is still told, so the caller's stop flow
        // ends (the publish screen closes itself when the file is missing).
        if (!stopped && outputPath != null) {
            new File(outputPath).delete();
        }
        writeThumbnail();
        if (listener != null) {
            listener.onRecordStopped();
        }
    }

    private void writeThumbnail() {
        // Nothing is written when the video was deleted above or never created.
        if (outputPath == null || !new File(outputPath).exists()) {
            return;
        }
        // MINI_KIND asks for the platform's smaller thumbnail size. The result is null when no
        // frame can be decoded.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(outputPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getThumbnailPath(outputPath));
            // JPEG at quality 85 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            FileLogger.logError("VideoRecorder", "thumbnail failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // Recycled on every path, after compress has finished reading it.
            bitmap.recycle();
        }
    }
}
