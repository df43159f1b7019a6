/*
 * Shows a read-only result: a fixed title, the group name as the subtitle, and the text as the
 * body. newIntent passes groupName, text and extra to IntentAutowire.injectIntent. The autowired
 * fields bound to "group_name" and "text" are then read in onViewCreated.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

@FragmentName("GroupAndClassApplyAuditResultFragment")
public class GroupAndClassApplyAuditResultFragment extends TitleBarFragment {

    private TextView auditResultView;

    @SimpleAutowire("group_name")
    public String mGroupName;

    @SimpleAutowire("text")
    public String mText;

    public static Intent newIntent(Context context, String groupName, String text, String extra) {
        Intent intent = createActivityIntent(context, GroupAndClassApplyAuditResultFragment.class);
        return IntentAutowire.injectIntent(intent, GroupAndClassApplyAuditResultFragment.class, groupName, text, extra);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.check_result_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.notify_list_title);
        UIAction.setSubTitleText(this, mGroupName);
        auditResultView = (TextView) findContentView(R.id.audit_result);
        // nullToEmpty makes a missing text show as a blank body instead of failing or showing
        // "null".
        auditResultView.setText(StringUtils.nullToEmpty(mText));
    }
}
