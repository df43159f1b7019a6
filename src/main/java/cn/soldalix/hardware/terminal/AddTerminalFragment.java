/*
 * Screen that adds a terminal to a group. `start` packs the group number, terminal type and school
 * id into the launch intent. On view creation those values are passed to the base fragment, a
 * title is chosen by terminal type, and the confirm button is installed. Pressing confirm calls
 * the submit method that matches the type.
 */
package cn.soldalix.hardware.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

/**
 * 添加
 */
@FragmentName("AddTerminalFragment")
public class AddTerminalFragment extends BaseTerminalFragment {
    /**
     * Filled from the launch intent. `start` supplies these values in field order: group number,
     * type, school id.
     */
    @SimpleAutowire("group_number")
    private String mGroupNumber;
    @SimpleAutowire("message_type")
    private String mMessageType;
    @SimpleAutowire("school_id")
    private String mSchoolId;

    /**
     * The started activity's result goes back to the calling `fragment` under `requestCode`.
     */
    public static void start(Fragment fragment, String groupNumber, String type, String schoolId, int requestCode) {
        Intent intent = IntentAutowire
                .injectIntent(createActivityIntent(fragment.getContext(), AddTerminalFragment.class),
                        AddTerminalFragment.class, groupNumber, type, schoolId);
        fragment.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.title_right_img_btn: {
                // Vscreen and vlocker types each have their own submit call; every other type goes
                // through `submitTerminal`.
                if (isVscreenType()) {
                    submitScreen();
                } else if (isVlockerType()) {
                    submitVLockerBox();
                } else {
                    submitTerminal();
                }
                break;
            }

            default:
                // Every other click, including the text right button, is handled by the base
                // fragment.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These are set before the type checks below. If no type matches, the title is left
        // unchanged.
        setGroupId(mGroupNumber);
        setTerminalType(mMessageType);
        setSchoolId(mSchoolId);

        if (isVposType()) {
            setTitleRes(R.string.smart_terminal_add_vbox);
        } else if (isFaceDetectType()) {
            setTitleRes(R.string.smart_terminal_add_vpos);
        } else if (isVscreenType()) {
            setTitleRes(R.string.smart_terminal_add_vscreen);
        } else if (isVlockerType()) {
            setTitleRes(R.string.smart_terminal_add_vlocker);
        }

        // Both a text right button and an image right button are installed; the image button is
        // the confirm button handled in `onClick`.
        UIAction.setRightButton(view, R.string.smart_terminal_sanner_title, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        serialNumEdit.requestFocus();
    }
}
