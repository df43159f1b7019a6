/*
 * Drives the recording popup. It shows a level bar fed by AudioRecorder amplitude callbacks, and
 * switches between the recording panel, an alert panel and tip texts. Its views are found once
 * under the given root, and create is the only way to build an instance.
 */
package cn.soldalix.groups.ui.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.StringUtils;

public class VolumeIndicator implements AudioRecorder.AmplitudeListener {

    private View rootView;
    private ProgressBar volumeBar;
    private TextView tipView;
    private View alertView;
    private View recordingView;

    private VolumeIndicator(View rootView) {
        this.rootView = rootView;

        recordingView = rootView.findViewById(R.id.recording);
        alertView = rootView.findViewById(R.id.alert);
        volumeBar = (ProgressBar) rootView.findViewById(R.id.volume);
        // Levels run from 1 to 8, matching the clamping in setVolume.
        volumeBar.setMax(8);

        tipView = (TextView) rootView.findViewById(R.id.tip);
    }

    public static VolumeIndicator create(View rootView) {
        return new VolumeIndicator(rootView);
    }

    public void showCancelTip() {
        tipView.setText(R.string.volumn_win_release_to_cancel);
        tipView.setBackgroundResource(R.drawable.bg_volume_win_cancel);
    }

    @Override
    public void onAmplitude(int amplitude) {
        setVolume(amplitude);
    }

    public void showAlert(String alert) {
        alertView.setVisibility(View.VISIBLE);
        recordingView.setVisibility(View.GONE);
        tipView.setText(alert);
        // Clears the cancel background that showCancelTip may have set.
        tipView.setBackgroundDrawable(null);
    }

    /**
     * Resets the bar to its lowest level and shows the given tip, or the default tip when the
     * given one is empty.
     */
    public void showRecording(String tooShort) {
        alertView.setVisibility(View.GONE);
        recordingView.setVisibility(View.VISIBLE);
        volumeBar.setProgress(1);
        showTip(tooShort);
    }

    public void showTip(String tip) {
        if (StringUtils.isEmpty(tip)) {
            tipView.setText(R.string.volumn_win_move_up_to_cancel);
        } else {
            tipView.setText(tip);
        }
        tipView.setBackgroundDrawable(null);
    }

    /**
     * Clamps the level to 1..8, e.g. 12 shows as 8 and 0 shows as 1, so the bar never appears
     * empty while recording.
     */
    public void setVolume(int volume) {
        if (volume > 8) {
            volume = 8;
        } else if (volume < 1) {
            volume = 1;
        }
        volumeBar.setProgress(volume);
    }
}
