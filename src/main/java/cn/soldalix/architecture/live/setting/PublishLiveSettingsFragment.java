/*
 * A settings screen for a live room that shows a cover image and five checkboxes bound to a shared
 * LiveActionSettings. start() launches it with the settings, the selected cover path and a random
 * cover under the keys that the @SimpleAutowire fields name. Each checkbox toggle changes the
 * settings object and broadcasts the whole object locally under the LIVE_SETTINGS_CONFIG_UPDATE
 * action. Choosing a new cover broadcasts the chosen path under the same action. Listeners
 * therefore receive changes as they happen, not through a result from this screen.
 */
package cn.soldalix.architecture.live.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

/**
 * 直播间配置
 */
@FragmentName("PublishLiveSettingsFragment")

public class PublishLiveSettingsFragment extends BaseFragment2 implements CompoundButton.OnCheckedChangeListener {
    /**
     * Filled from the "data" extra, and read in onViewCreated to set the initial checkbox states,
     * so it must be present by then.
     */
    @SimpleAutowire("data")
    protected LiveActionSettings mActionSettings;

    /**
     * Local path of the chosen cover; when it is non-empty, it is shown in preference to
     * mRandomCover.
     */
    @SimpleAutowire("path")
    private String mSelectPath;

    /**
     * Cover shown when no local path has been chosen.
     */
    @SimpleAutowire("cover_path")
    private String mRandomCover;
    private ImageView coverView;

    protected CheckBox commentCheckBox;
    protected CheckBox memberListCheckBox;
    protected CheckBox speakCheckBox;
    protected CheckBox shareCheckBox;
    protected CheckBox recordingCheckBox;

    public static void start(Fragment fragment, LiveActionSettings cfg, String path, String cover, int request) {
        Intent intent = BaseFragment2.createActivityIntent(fragment.getActivity(), PublishLiveSettingsFragment.class);
        intent.putExtra("data", cfg);
        intent.putExtra("path", path);
        intent.putExtra("cover_path", cover);
        fragment.startActivityForResult(intent, request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final int resultOK = Activity.RESULT_OK;
        // Results that are not OK, including cancelled image picks, go to the base class.
        if (resultCode != resultOK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request code 1 is the one onClick uses to open the image picker.
            case 1: {
                if (data == null) {
                    return;
                }
                String[] coverPath = data.getStringArrayExtra("selected_paths");
                // A missing or empty selection array leaves the current cover unchanged.
                if (coverPath == null || coverPath.length <= 0) {
                    return;
                }
                // Only the first selected path is used.
                mSelectPath = coverPath[0];
                if (!StringUtils.isEmpty(mSelectPath)) {
                    ImageLoader.loadLocalImage(getActivity(), mSelectPath, coverView, -1);
                    Intent intent = new Intent();
                    // This uses the same action as the checkbox broadcast but carries a "path"
                    // extra, not "data", so receivers have to check which extra is present.
                    intent.setAction("cn.soldalix.yjl.ly.action.LIVE_SETTINGS_CONFIG_UPDATE");
                    intent.putExtra("path", mSelectPath);
                    LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reference comparison identifies which of the five checkboxes fired.
        if (commentCheckBox == buttonView) {
            mActionSettings.allowReply = isChecked;
        } else if (memberListCheckBox == buttonView) {
            mActionSettings.showUserList = isChecked;
        } else if (speakCheckBox == buttonView) {
            mActionSettings.allowSpeak = isChecked;
        } else if (shareCheckBox == buttonView) {
            mActionSettings.allowShare = isChecked;
        } else if (recordingCheckBox == buttonView) {
            mActionSettings.showRecording = isChecked;
        }
        // The broadcast is sent even when buttonView matches none of the five checkboxes, and it
        // always carries the full settings object.
        Intent intent = new Intent();
        intent.setAction("cn.soldalix.yjl.ly.action.LIVE_SETTINGS_CONFIG_UPDATE");
        intent.putExtra("data", mActionSettings);
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_item: {
                Intent intent = SelectImages.createIntent(getActivity());
                // The intent asks the picker for at most one image in single-select mode, which
                // matches the use of only coverPath[0].
                SelectImages.putMaxCount(intent, 1);
                SelectImages.setSingleSelect(intent, true);
                // Code 1 routes the result to the matching case in onActivityResult.
                startActivityForResult(intent, 1);
            }
            break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.live_settings);
        view.findViewById(R.id.icon_item).setOnClickListener(this);

        coverView = (ImageView) view.findViewById(com.huawei.hms.R.id.icon);
        // Each checkbox starts from the matching field in mActionSettings, and this fragment is
        // its change listener.
        commentCheckBox = UIAction.initCheckBoxWithListener(view, R.id.item_member_comment_ckb, R.string.live_settings_comment, mActionSettings.allowReply, (CompoundButton.OnCheckedChangeListener) this);
        memberListCheckBox = UIAction.initCheckBoxWithListener(view, R.id.item_member_list_ckb, R.string.live_settings_member_list, mActionSettings.showUserList, (CompoundButton.OnCheckedChangeListener) this);
        speakCheckBox = UIAction.initCheckBoxWithListener(view, R.id.item_member_speak_ckb, R.string.live_settings_member_speak, mActionSettings.allowSpeak, (CompoundButton.OnCheckedChangeListener) this);
        shareCheckBox = UIAction.initCheckBoxWithListener(view, R.id.item_member_share_ckb, R.string.live_settings_member_share, mActionSettings.allowShare, (CompoundButton.OnCheckedChangeListener) this);
        recordingCheckBox = UIAction.initCheckBoxWithListener(view, R.id.item_replay_ckb, R.string.video_replay, mActionSettings.showRecording, (CompoundButton.OnCheckedChangeListener) this);

        // A chosen local path wins; otherwise the random cover loads with a placeholder.
        if (StringUtils.isNotEmpty(mSelectPath)) {
            ImageLoader.loadLocalImage(getActivity(), mSelectPath, coverView, -1);
        } else {
            ImageLoader.loadImageWithPlaceholder(getActivity(), coverView, mRandomCover, -1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_live_setting_fragment;
    }

}
