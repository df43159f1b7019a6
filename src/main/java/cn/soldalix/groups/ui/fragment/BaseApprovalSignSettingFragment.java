/*
 * Shows the approval sign settings for one group and message type. onCreate reads the group number
 * and message type from the arguments. onViewCreated resolves the group's id from local content
 * and attaches a RemindReceiverAdapter to the first child of the root view. It then asks the
 * ApprovalSignSettingView to query the current setting. The adapter is unregistered in
 * onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.architecture.comm.dispatch.RemindReceiverAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.ApprovalSignSettingView;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("BaseApprovalSignSettingFragment")
public class BaseApprovalSignSettingFragment extends TitleBarFragment {

    /**
     * Created again for each view in onViewCreated and unregistered when that view is destroyed.
     */
    private RemindReceiverAdapter signSettingHelper;

    private String groupNumber;

    private String messageType;

    /**
     * The extra keys match the ones onCreate reads from the fragment arguments.
     */
    public static final Intent createIntent(Context context, String groupNumber,String messageType) {
        Intent intent = NormalActivity.createFragmentIntent(context, BaseApprovalSignSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.base_approval_sign_setting_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        messageType = args.getString("message_type");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Skips unregistering when no view was ever created.
        if(signSettingHelper != null){
            signSettingHelper.unregister();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.exam_score_grade_set);
        Context context = getActivity();
        // The adapter gets the id looked up from the group number, while the setting view below
        // gets the group number itself.
        String gid = ContentQueries.GroupInfo2.queryPIdByNumber(context, groupNumber);
        signSettingHelper =new RemindReceiverAdapter(this, context, gid, messageType, getUserId2());
        // Assumes the root is a ViewGroup whose first child is also a ViewGroup; otherwise either
        // cast throws ClassCastException.
        View root = ((ViewGroup)view).getChildAt(0);
        signSettingHelper.attachView((ViewGroup)root, 1);

        ApprovalSignSettingView settingView = (ApprovalSignSettingView) view.findViewById(R.id.approval_sign_setting_view);
        settingView.querySignSetting(messageType, groupNumber);
    }
}
