/*
 * Lets the user pick up to 20 images and then opens an image browser on them, request code 2. That
 * browser's OK result becomes this fragment's own result. The confirm button reads "next step" and
 * adds the selected count against the limit of 20.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 选择用于记录的图片
 */
@FragmentName("SelectImagesForRecordingFragment")
public class SelectImagesForRecordingFragment extends SelectImagesFragment {

    @Override
    protected void submitSelection(ArrayList<String> files) {
        Activity activity = getActivity();
        // The fragment's own arguments are forwarded with the selected paths, so the browser
        // receives the same options.
        startActivityForResult(NormalActivity.openImageBrowse(activity, getArguments(), files), 2);
    }

    @Override
    protected void updateConfirmButton() {
        ArrayList<String> files = getSelectedPaths();
        if (files == null || files.isEmpty()) {
            okButton.setText(getString(R.string.next_step));
        } else {
            // With 3 images selected, the label is formatted with 3 and the limit 20.
            okButton.setText(getString(R.string.next_step_with_limited_count
                    , files.size(), 20));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            // Cancelled or failed results are left to the base class.
            if (resultCode != Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            switch (requestCode) {
                case 1:
                    // Request code 1 results get "completed" set to false before the base class
                    // handles them.
                    data.putExtra("completed", false);
                    super.onActivityResult(requestCode, resultCode, data);
                    break;

                case 2:
                    // The browser's result intent is passed straight through to the caller.
                    setResultAndFinish(data);
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caps selection at 20, the same limit shown in the button label.
        setMaxCount(20);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.select_images_for_recording_title);
        UIAction.setRightButton(view, R.string.next_step, this);
    }

}
