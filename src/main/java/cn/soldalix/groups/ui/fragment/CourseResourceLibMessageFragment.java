/*
 * Lists resource library messages and lets the user pick some of them, either as ordinary
 * resources or as a PPT file, and hands them back to the caller. Row taps and the per-item control
 * toggle the selection kept in two parallel lists, and the title-bar button then confirms it. In
 * PPT mode the list keeps its normal click handling, and confirming returns the edited text
 * instead of a JSON list. The resource type shown is read from user settings before the base class
 * sets up its activity state.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.ui.adapter.ResourceCardAdapter;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 *  消息资源库消息 List
 */
@FragmentName("CourseResourceLibMessageFragment")
public class CourseResourceLibMessageFragment extends BaseListFragment implements BackPressHandler {

    /**
     * Counter button created only when selecting outside PPT mode, which is the only mode that
     * reaches toggleSelection and so updateSelectCount.
     */
    private Button selectCountButton;
    private CustomDialog actionDialog;

    /**
     * selectedIds holds picked ids as strings for membership checks and the adapter, and
     * selectedItems holds the items themselves. Both are created lazily on the first toggle and
     * always change together.
     */
    private List<Message2> selectedItems;
    private ArrayList<String> selectedIds;
    /**
     * Static, so a value set through setAddPptMode is shared by every instance and outlives any
     * one fragment.
     */
    private static boolean addPptMode;

    public static void setAddPptMode(boolean value) {
        addPptMode = value;
    }

    /**
     * Adds or removes the item in both selection lists by the string form of its id, pushes the
     * ids to the adapter and refreshes the counter. Under message type "2" items without an
     * attachment are refused with a toast.
     */
    private void toggleSelection(Message2 item) {
        if ("2".equals(messageType)) {
            if (item.getAttachment() == null) {
                showLongToastRes(R.string.vc_design_selecet_no_attachment_tip);
                return;
            }
        }
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        String id = String.valueOf(item.getId());
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
            selectedItems.remove(item);
        } else {
            selectedIds.add(id);
            selectedItems.add(item);
        }
        ResourceCardAdapter adapter = getResourceAdapter();
        adapter.setSelected(selectedIds);
        adapter.notifyDataSetChanged();

        updateSelectCount();
    }

    /**
     * Plain title when nothing is picked, otherwise the count format, e.g. 2 picks give the format
     * filled with 2.
     */
    private void updateSelectCount() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            selectCountButton.setText(R.string.select_count_title);
        } else {
            selectCountButton.setText(getString(R.string.select_count_title_fmt, selectedIds.size()));
        }
    }

    @Override
    protected void initTitleBar(View view) {
        // The title depends only on PPT mode, and the subtitle is the chapter name.
        UIAction.setFragmentTitleRes(this, isSelectPpt ? R.string.add_ppt_file : R.string.resource_tab_title);
        UIAction.setSubTitleText(this, chapterName);
        if (isSelected && !isSelectPpt) {
            selectCountButton = UIAction.setRightButton(view, R.string.select_count_title, this);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.course_resource_lib_message;
    }

    protected void confirmSelection() {
        // PPT mode returns through returnEditedText and skips the selection lists entirely.
        if (isSelectPpt) {
            returnEditedText();
            return;
        }
        if ("1".equals(messageType) || "3".equals(messageType)) {
            if (isSelected) {
                submitSelection("1");
            }
        } else if ("2".equals(messageType) || !StringUtils.isEmpty(vcType)) {
            // Spanned text is cleared on every pick before the branch, so both submitting and JSON
            // serialization see the cleared items; this path does not set fromResourceLib.
            if (selectedItems != null && !selectedItems.isEmpty()) {
                Intent intent = new Intent();
                for (Message2 m : selectedItems) {
                    // 置空后 json 解析不会解析这个属性
                    m.setSpannedText((CharSequence) null);
                }

                if (isEditClass) {
                    submitMessages(selectedItems);
                } else {
                    intent.putExtra("text", new Gson().toJson(selectedItems));
                    setResultAndFinish(intent);
                }
            }
        }
    }

    protected void submitSelection(String type) {
        // Unlike confirmSelection's direct path, each pick returned here gets its uuid replaced by
        // its resource id and its data record cleared, besides the library flag. An edited class
        // submits the items untouched.
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        if (isEditClass) {
            submitMessages(selectedItems);
            return;
        }
        for (Message2 m : selectedItems) {
            m.setSpannedText((CharSequence) null);
            m.setFromResourceLib("1");
            m.setUuid(m.getResourceId());
            m.setDataRecord((DataRecord) null);
        }
        Intent intent = new Intent();
        intent.putExtra("text", new Gson().toJson(selectedItems));
        setResultAndFinish(intent);
    }

    @Override
    public boolean onBackPressed() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            return false;
        }
        actionDialog = UIAction.createExitDialog(getActivity(), this);
        actionDialog.show();
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.resource_type_select).setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before calling super, so whatever the superclass does in onActivityCreated
        // already sees the stored resource type.
        resourceType = UserSettings.getResourceLibValue(getActivity(), getUserId2(), groupNumber, "1072");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (isSelected && !isSelectPpt) {
            if (viewId == R.id.title_left_img_btn) {
                if (selectedIds == null || selectedIds.isEmpty()) {
                    getActivity().onBackPressed();
                } else {
                    actionDialog = UIAction.createExitDialog(getActivity(), this);
                    actionDialog.show();
                }
                return;
            } else if (viewId == R.id.more) {
                Message2 message2 = (Message2) v.getTag();
                if (message2 != null) {
                    toggleSelection(message2);
                }
                return;
            } else if (viewId == R.id.title_right_btn) {
                if (selectedIds == null || selectedIds.isEmpty()) {
                    return;
                }
                confirmSelection();
                return;
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionDialog != null) {
            if (actionDialog.isShowing()) {
                actionDialog.dismiss();
            }
            actionDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message2 message2 = (Message2) parent.getItemAtPosition(position);
        if (message2 != null) {
            if (isSelected && !isSelectPpt) {
                toggleSelection(message2);
                return;
            }
            super.onItemClick(parent, view, position, id);
        }
    }
}
