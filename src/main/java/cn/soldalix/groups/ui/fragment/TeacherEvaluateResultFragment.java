/*
 * Reuses EvaluateResultFragment2 for teacher evaluation results, supplying the title and opening a
 * contact screen for a tapped ranking entry.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.RankingResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 教师评价结果
 *
 *
 */
@FragmentName(value = "TeacherEvaluateResultFragment")
public class TeacherEvaluateResultFragment extends EvaluateResultFragment2 {
    @Override
    protected void openEvaluateDetail(String selfId, String number, RankingResp.UserIntegral rankItem) {
        // Passes the entry's numeric user id as a string, with its name and the given number.
        startActivity(NormalActivity.createContactIntent(getActivity(), String.valueOf(rankItem.getUserId()), rankItem.getName(), number));
    }

    @Override
    protected String getTitle() {
        return getString(R.string.teacher_evaluate_result_title);
    }
}
