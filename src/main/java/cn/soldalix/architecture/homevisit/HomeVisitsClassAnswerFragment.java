/*
 * Builds the launch intent for a SubTitleMsgFragment subclass and fixes its behaviour. The title
 * is constant, and charts and the chart button are always shown for every question. The group name
 * goes into the intent twice, as "group_name" and as "sub_title", so the sub-title always matches
 * the group.
 */
package cn.soldalix.architecture.homevisit;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SubTitleMsgFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("HomeVisitsClassAnswerInfoFragment")
public class HomeVisitsClassAnswerFragment extends SubTitleMsgFragment {

    /**
     * parentId is stored under "msg_id" and type under "message_type".
     */
    public static final Intent newIntent(Context context, String groupNumber, String groupName, String parentId, String type) {
        Intent intent = NormalActivity.createFragmentIntent(context, HomeVisitsClassAnswerFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", parentId);
        intent.putExtra("message_type", type);
        intent.putExtra("sub_title", groupName);
        return intent;
    }

    @Override
    public int getTitleResId() {
        return R.string.view_message_title;
    }

    @Override
    protected boolean isChartShown(QuestionInfo.Question question) {
        // Returns true for every question, so no question is excluded from charts.
        return true;
    }

    @Override
    protected boolean shouldShowChartButton() {
        return true;
    }
}
