/*
 * Multi-select user picker for evaluations over two roles of a group. The confirm button passes
 * the selected users to onUsersSelected. That method splits off type2 "18" entries as staff,
 * clears bulky fields on every entry, and opens the group relation screen with the rest. Empty
 * selections only show a toast. A receiver for a close action, registered in onActivityCreated and
 * unregistered in onDestroyView, closes the picker from elsewhere.
 */
package cn.soldalix.architecture.evaluate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.userselect.fragment2.MultipleSelectUserFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 评价选人界面
 */
@FragmentName("EvaluateSelectUsersFragment")
public class EvaluateSelectUsersFragment extends MultipleSelectUserFragment {

    public static Intent newIntent(Context context, String number, String groupName
            , String groupType, String title) {
        UserSelectOption.Builder builder = UserSelectOption.Builder.create();
        builder.setGroupInfo(number, groupType, title, groupName, context.getResources().getString(R.string.encourage_title), title)
                .setMultiSelect(true).addRole2().addRole3();
        return UserSelectOption.newIntent(context, builder.build(), EvaluateSelectUsersFragment.class);
    }


    @Override
    protected void onLeftButtonClick(View v, int flags) {
        Set<GroupRelationInfo> infos = getSelectedInfos();
        onUsersSelected(infos, isNameSelectAll());
    }

    protected void onUsersSelected(Set<GroupRelationInfo> set, boolean isSelectedAll) {
        Intent intent = new Intent();
        ArrayList<GroupRelationInfo> staffs = new ArrayList<>();
        if (Utility.isNotEmpty(set)) {
            // A copy is iterated so that removing staff entries leaves the caller's set untouched.
            // The entries themselves are shared, so the fields cleared below are cleared on the
            // originals too.
            Set<GroupRelationInfo> cloneSet = new HashSet<>(set);
            Iterator<GroupRelationInfo> iterator = cloneSet.iterator();
            while (iterator.hasNext()) {
                GroupRelationInfo next = iterator.next();
                // Entries whose type2 is "18" go to staffs and are dropped from the copy. For
                // example, A with "2" and B with "18" give data [A] and staffs [B].
                if ("18".equals(next.getType2())) {
                    staffs.add(next);
                    iterator.remove();
                }
                // Every entry, staff or not, is stripped of these fields before being serialized
                // or passed on.
                next.setMetaDatas(null);
                next.setUserRelations(null);
                next.setCommonJson(null);
                next.setStatus(null);
                next.setIsAudit(null);
                next.setExtension(null);
                next.setPinyin(null);
                next.setCreateTime(null);
                next.setModifyTime(null);
            }
            String toJson = GsonUtil.getGson().toJson(set);
            intent.putExtra("text", toJson);
            intent.putExtra("select_all", isSelectedAll);
            // Only the non-staff entries remain in cloneSet at this point.
            ArrayList<GroupRelationInfo> data = new ArrayList<>(cloneSet.size());
            data.addAll(cloneSet);
            startActivity(NormalActivity.buildGroupRelationIntent(getActivity(), getOption().subTitle
                    , getOption().userType, getOption().groupNumber, "1005", data, staffs));
        } else {
            showLongToastRes(R.string.please_select_encourage_person_tip);
        }
    }

    private MGReceiver closeReceiver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is bound to this fragment and closes it whenever the named action arrives.
        closeReceiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int flags) {
                closeSelf();
            }
        }, "cn.soldalix.yjl.ly.action.CLOSE_FRAGMENT");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep a second call from unregistering twice.
        if (closeReceiver != null) {
            closeReceiver.unregister();
            closeReceiver = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
