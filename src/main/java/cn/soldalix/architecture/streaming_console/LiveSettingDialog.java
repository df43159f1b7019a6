/*
 * A dialog that mirrors two stored live settings in switches and shows the cover image. Every user
 * change becomes one onSettingChanged call carrying an index. The owner first registers a
 * listener, then feeds stored values in through setSwitchData. The dialog itself saves nothing and
 * keeps no state beyond its views.
 */
package cn.soldalix.architecture.streaming_console;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.MetaData;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The live console's settings: whether viewers may share the live (index 0), whether recording
 * directs itself (index 1), and the live cover (index 2, which opens the picker). Each change goes
 * to the listener, which saves it.
 */
public class LiveSettingDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public interface OnSettingChangeListener {
        void onSettingChanged(int index, boolean checked);
    }

    private final CompoundButton allowShareSwitch;
    private final CompoundButton autoDirectSwitch;
    private final ImageView coverImage;
    /**
     * Null until setListener is called; while it is null, switch flips and cover taps are dropped.
     */
    private OnSettingChangeListener listener;

    public LiveSettingDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_live_setting);
        allowShareSwitch = (CompoundButton) findViewById(R.id.allow_share_switch);
        autoDirectSwitch = (CompoundButton) findViewById(R.id.auto_direct_switch);
        coverImage = (ImageView) findViewById(R.id.cover_image);
        findViewById(R.id.cover_item).setOnClickListener(this);
    }

    public void setListener(OnSettingChangeListener listener) {
        this.listener = listener;
    }

    /** A stored value of "1" turns a switch on; no stored value leaves it off. */
    public void setSwitchData(MetaData cover, MetaData allowShare, MetaData autoDirect) {
        // The listeners are detached while stored values are applied, so setting a switch from
        // data is not reported back as a user change and saved again.
        allowShareSwitch.setOnCheckedChangeListener(null);
        autoDirectSwitch.setOnCheckedChangeListener(null);
        allowShareSwitch.setChecked(allowShare != null && "1".equals(allowShare.getObj()));
        autoDirectSwitch.setChecked(autoDirect != null && "1".equals(autoDirect.getObj()));
        allowShareSwitch.setOnCheckedChangeListener(this);
        autoDirectSwitch.setOnCheckedChangeListener(this);
        setCoverImage(cover);
    }

    public void setCoverImage(MetaData cover) {
        // Without a cover value the view keeps whatever image it already had.
        if (cover != null && cover.getObj() != null) {
            ImageLoader.getInstance().displayImage(cover.getObj(), coverImage);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            // Any button other than the share switch maps to 1; only these two switches ever get
            // this listener.
            listener.onSettingChanged(buttonView == allowShareSwitch ? 0 : 1, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The checked flag means nothing for the cover row and is always false here.
            listener.onSettingChanged(2, false);
        }
    }
}
