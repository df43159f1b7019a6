/*
 * Reuses the group-member selector to choose people to praise: it sets its own title, makes
 * initGridView only show a hint toast, and decides what confirming does. With "is_first" true, the
 * default, a non-empty selection opens the group-relation select screen and finishes this one.
 * Otherwise the selection goes back to the caller as JSON.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 选择表扬对象
 */
@FragmentName("SelectChildEvaluationFragment")
public class SelectChildEvaluationFragment extends SelectGroupMembersFragment {
    private String messageType;
    private boolean isFirst = true;

    @Override
    protected void initGridView() {
        showLongToastRes(R.string.please_select_encourage_person_tip);
    }

    @Override
    protected void showTitle(String groupName) {
        UIAction.setFragmentTitleRes(this,R.string.encourage_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
    }

    @Override
    protected void finishSelection(ArrayList<GroupRelationInfo> selected, boolean showSelectorIcon) {
        // An empty or null selection only repeats the hint, and the screen stays open.
        if (selected == null || selected.isEmpty()) {
            showLongToastRes(R.string.please_select_encourage_person_tip);
        } else {
            if (isFirst) {
                startActivityAndFinish(NormalActivity.buildGroupRelationSelectIntent(getActivity(), groupId, groupNumber, groupName, messageType, selected, null));
            } else {
                Intent intent = new Intent();
                intent.putExtra("text", GsonUtil.getGson().toJson(selected));
                setResultAndFinish(intent);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        messageType = args.getString("message_type");
        // A missing "is_first" argument keeps the default of true.
        isFirst = args.getBoolean("is_first", true);
    }
}
