/*
 * Records microphone audio to an AMR-NB file with MediaRecorder and reports each stage through
 * RecordCallbacks. start releases any earlier session and prepares and starts a new one. It can
 * then run a countdown that ends recording through finish(true), and a 100 ms timer that feeds
 * scaled amplitude to an AmplitudeListener. stop ends a session with onRecordPrepared, and finish
 * ends one with onRecordFinished and the elapsed time. Both go through releaseRecorder, which also
 * cancels both timers.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

public class AudioRecorder implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

	private static final String TAG = "RecordManager";

	private RecordCallbacks listener;

	public interface RecordFinishListener {

		/**
		 * duration is in milliseconds from the recorder actually starting. maxDuration is the flag
		 * given to finish, and it is true when the countdown ended the recording.
		 */
		void onRecordFinished(AudioRecorder manager, String filePath, long duration, boolean maxDuration);
	}

	public interface AmplitudeListener {

		void onAmplitude(int amplitude);
	}

	public interface RecordCallbacks extends RecordFinishListener {
		void onRecordStart(AudioRecorder manager);
		void onRecordTick(AudioRecorder manager, int currentSeconds);
		void onRecordPrepared(AudioRecorder manager, String filePath);
		void onRecordError(AudioRecorder manager, String filePath, boolean remotely);
	}

	private MediaRecorder recorder;

	private String outputPath;
	private MaxDurationTimer maxDurationTimer;
	private int elapsedSeconds;

	private Timer amplitudeTimer;

	private AmplitudeListener amplitudeListener;

	private Context context;

	public AudioRecorder(Context context, RecordCallbacks listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Each step is null-checked, so repeated calls are harmless; reset runs before release on the
	 * same recorder.
	 */
	private synchronized void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if (amplitudeTimer != null) {
			amplitudeTimer.cancel();
			amplitudeTimer = null;
		}

		if (maxDurationTimer != null) {
			maxDurationTimer.cancel();
			maxDurationTimer =null;
		}
	}

	private long startTime;

	public void setAmplitudeListener(AmplitudeListener amplitudeListener) {
		this.amplitudeListener = amplitudeListener;
	}

	private class AmplitudeTask extends TimerTask {
		@Override
		public void run() {
			sampleAmplitude();
		}
	}

	private synchronized void sampleAmplitude() {
		MediaRecorder r = recorder;
		AmplitudeListener l = amplitudeListener;
		if(r != null && l != null) {
			// Scales the peak since the previous read into 0 to 9. A peak of 16384 gives 163840 /
			// 32768 = 5, and the maximum 32767 gives 9.
			int amplitude = (recorder.getMaxAmplitude() * 10) / 32768;
			amplitudeListener.onAmplitude(amplitude);
		}
	}

	public synchronized void stop() {
		if (recorder != null) {
			releaseRecorder();
			listener.onRecordPrepared(this, outputPath);
		}
	}

	/**
	 * When prepare or start throws, it calls onRecordError and returns; otherwise it calls
	 * onRecordStart. A maxDurationSeconds of zero or less sets no time limit, and amplitude
	 * sampling runs only if a listener was set before this call.
	 */
	public synchronized void start(String filePath, int maxDurationSeconds, boolean maxDuration) {
		releaseRecorder();
		startTime = SystemClock.uptimeMillis();

		recorder = new MediaRecorder();
		recorder.setOnInfoListener(this);
		recorder.setOnErrorListener(this);

		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.getMaxAmplitude();
			recorder.prepare();
		} catch (Exception e) {
			FileLogger.logError(TAG, "prepare error", e);
			releaseRecorder();
			listener.onRecordError(this, filePath, false);
			return;
		}

		this.outputPath = filePath;

		try {
			recorder.start();
			// Resets the start time after recorder.start() so the reported duration leaves out
			// preparation.
			startTime = SystemClock.uptimeMillis();
		} catch (Exception e) {
			FileLogger.logError(TAG, "start error", e);
			releaseRecorder();
			listener.onRecordError(this, filePath, false);
			return;
		}

		listener.onRecordStart(this);

		if (maxDurationSeconds > 0) {
			elapsedSeconds = 0;
			// maxDuration decides whether the countdown reports each second through onRecordTick.
			// For example, 60 seconds gives a 60000 ms countdown ticking every 1000 ms.
			maxDurationTimer = new MaxDurationTimer(1000 * maxDurationSeconds, 1000, maxDuration);
			maxDurationTimer.start();
		}

		if(amplitudeListener != null) {
			amplitudeTimer = new Timer();
			amplitudeTimer.schedule(new AmplitudeTask(), 100, 100);
		}
	}

	/**
	 * Returns false and reports nothing when no session is running.
	 */
	public synchronized boolean finish(boolean maxDuration) {
		if (recorder == null) return false;
		releaseRecorder();

		listener.onRecordFinished(this, outputPath,
                SystemClock.uptimeMillis() - startTime, maxDuration);
		return true;
	}

	@Override
	public void onError(MediaRecorder mr, int arg1, int arg2) {
		FileLogger.logWarnText(TAG, String.format("onError(%d,%d)", arg1, arg2));
		listener.onRecordError(this, outputPath, true);
	}

	@Override
	public void onInfo(MediaRecorder arg0, int arg1, int arg2) {
	}

	private class MaxDurationTimer extends CountDownTimer {

		private boolean notifyProgress;

		public MaxDurationTimer(long millisInFuture, long countDownInterval, boolean notifyProgress) {
			super(millisInFuture, countDownInterval);
			this.notifyProgress = notifyProgress;
		}

		@Override
		public void onFinish() {
			finish(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(notifyProgress) {
				listener.onRecordTick(AudioRecorder.this, ++elapsedSeconds);
			}
		}
	}
}
