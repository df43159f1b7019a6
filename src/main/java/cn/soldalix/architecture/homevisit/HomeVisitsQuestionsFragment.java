/*
 * Shows a list of questions built from a JSON string passed in the intent, instead of fetched from
 * the server. onCreate stores the string and onActivityCreated parses and binds it, so onCreate
 * must run first. The overrides switch off what the base fragment does with server data:
 * statistics, the detail header, statistics requests and item clicks.
 */
package cn.soldalix.architecture.homevisit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SubTitleMsgFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

@FragmentName("HomeVisitsQuestionsFragment")
public class HomeVisitsQuestionsFragment extends SubTitleMsgFragment {

    /**
     * Raw JSON list of QuestionInfo.QuestionItem taken from the "json" argument.
     */
    private String json;

    /**
     * Carries only the JSON and a sub-title, with no message id. That is why handleEmptyMsgId
     * returns false below.
     */
    public static final Intent newIntent(Context context, String json, String subTitle) {
        Intent intent = NormalActivity.createFragmentIntent(context, HomeVisitsQuestionsFragment.class);
        intent.putExtra("json", json);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    @Override
    public void onItemClick(Long questionId, int previewPosition) {
        //do nothing
    }

    @Override
    protected int getTitleResId() {
        return R.string.home_visits_question_title;
    }

    @Override
    public boolean isStatisticsHidden () {
        return true;
    }

    @Override
    protected void addDetailHeaderView() {

    }

    @Override
    protected boolean handleEmptyMsgId() {
        return false;
    }

    @Override
    protected void requestStatistics(String questionId) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null or blank string binds nothing, leaving the list empty.
        if(StringUtils.isNotBlank(json)){
            // Parses the string into QuestionItem objects and hands them to the base class,
            // passing false as bindQuestions' first argument.
            bindQuestions(false, Utility.parseJsonList(json, QuestionInfo.QuestionItem.class));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        json = bundle.getString("json");
    }
}
