/*
 * Edits the invite settings of a published session: a six-digit invite code and whether personal
 * info is required. The settings object arrives under "data" and is changed in place by the text
 * watcher and the checkbox. Each checkbox change is broadcast in-process right away, while the
 * code is returned only when the confirm button finds exactly six characters, with the settings
 * again under "data".
 */
package cn.soldalix.architecture.cloud_classroom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.architecture.live.setting.LiveActionSettings;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

@FragmentName("PublishInviteFragment")
public class PublishInviteFragment extends BaseFragment2 implements CompoundButton.OnCheckedChangeListener {
    protected EditText inviteEdit;

    /**
     * Must be present, since onViewCreated reads it without a null check.
     */
    @SimpleAutowire("data")
    protected LiveActionSettings mActionSettings;

    /**
     * The result goes to the given fragment's onActivityResult with requestCode.
     */
    public static void startForResult(Fragment fragment, LiveActionSettings actionSettings, int requestCode) {
        Intent intent = createActivityIntent(fragment.getActivity(), PublishInviteFragment.class);
        intent.putExtra("data", actionSettings);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_live_invite_fragment;
    }

    /**
     * Sends the whole settings object through LocalBroadcastManager at once, so receivers see the
     * change even if the user leaves without confirming.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mActionSettings.requiredPersonInfo = isChecked;

        Intent intent = new Intent();
        intent.setAction("cn.soldalix.yjl.ly.action.LIVE_SETTINGS_CONFIG_UPDATE");
        intent.putExtra("data", mActionSettings);

        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            // Rejects a null, empty or wrong-length code, e.g. "12345"; the isEmptyWithTip call
            // only brings up the invite-code tip, and its result is ignored.
            if (!StringUtils.isNotEmpty(mActionSettings.inviteCode) || mActionSettings.inviteCode.length() != 6) {
                isEmptyWithTip(null, 0, R.string.publish_cloud_class_room_invite_code_tips);
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("data", mActionSettings);
            setResultAndFinish(intent);
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.publish_cloud_class_room_method_invite);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        View needTokenHolder = view.findViewById(R.id.input_per_info);
        ViewUtil.show(needTokenHolder);

        inviteEdit = (EditText) UIAction.initOptionalItemNoListener(view, R.id.invite_item, R.string.invitation_title, false);
        // Numeric keyboard on a single line.
        inviteEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        inviteEdit.setMaxLines(1);
        inviteEdit.setHint(R.string.publish_cloud_class_room_invite_code_hint);
        inviteEdit.setText(StringUtils.nullToEmpty(mActionSettings.inviteCode));
        // Each edit copies the text into the settings; the text turns red at exactly six
        // characters and black otherwise.
        inviteEdit.addTextChangedListener(new SimpleTextWatcher(6) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mActionSettings.inviteCode = s.toString();
                if (mActionSettings.inviteCode.length() == 6) {
                    inviteEdit.setTextColor(Color.RED);
                } else {
                    inviteEdit.setTextColor(Color.BLACK);
                }
            }
        });
        TextView keyTextView;
        View needTokenItemView = view.findViewById(R.id.input_per_info);
        keyTextView = (TextView) needTokenItemView.findViewById(R.id.key);
        keyTextView.setText(R.string.user_info_title);
        CheckBox checkBox = (CheckBox) needTokenItemView.findViewById(R.id.checkbox);
        // The initial state is set before the listener is attached, so opening the screen sends no
        // broadcast.
        checkBox.setChecked(mActionSettings.requiredPersonInfo);
        checkBox.setOnCheckedChangeListener(this);
    }
}
