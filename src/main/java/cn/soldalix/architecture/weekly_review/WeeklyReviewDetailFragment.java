/*
 * Shows one stored weekly review identified by msgId, built on BaseWeeklyReviewFragment. On start
 * it records msgId as currentMsgId, hides editView when editable is false, shows a loading message
 * and requests the review list for that msgId. When a review loads, its start and end dates are
 * kept both raw and as date keys in inherited fields, and shown as a range in a right-aligned
 * period row without an arrow. The left button opens the first entry, or shows a hint when
 * dataList is empty.
 */
package cn.soldalix.architecture.weekly_review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.WeeklyReviewResp;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

@FragmentName("WeeklyReviewDetailFragment")
public class WeeklyReviewDetailFragment extends BaseWeeklyReviewFragment {

    @SimpleAutowire("msg_id")
    String msgId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentMsgId = msgId;
        if (!editable) {
            editView.setVisibility(View.GONE);
        }
        showLoading(R.string.please_wait);
        // The cast only selects the Category overload; loadData here ignores its argument and
        // always sends the same msgId request.
        loadData((CategoryResp.Category) null);
    }

    @Override
    protected void loadData(CategoryResp.Category category) {
        CategoryLogic request = new CategoryLogic(getAppContext());
        request.getWeeklyReviewList(msgId, null, null, null, getResponseListener());

    }

    @Override
    protected void initPeriodView() {
        // Boolean.FALSE turns the arrow off, and the text is right-aligned, so the row reads as a
        // plain value.
        periodView = UIAction.initItemViewWithArrow(addHeader(R.layout.pref_item), R.id.item,
                R.string.smart_terminal_vscreen_periods, null, Boolean.FALSE);
        periodView.setGravity(Gravity.RIGHT);
    }

    @Override
    protected void initExtraViews() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.weekly_review_title);
    }

    @Override
    protected void onReviewLoaded(WeeklyReviewResp.ReviewInfo content) {
        super.onReviewLoaded(content);
        String start = DateUtils.formatDate(DateUtils.parseDate(getActivity(), content.startDate));
        String end = DateUtils.formatDate(DateUtils.parseDate(getActivity(), content.endDate));
        startDate = content.startDate;
        endDate = content.endDate;
        startTime = DateUtils.formatDateKey(DateUtils.parseDate(getActivity(), content.startDate));
        endTime = DateUtils.formatDateKey(DateUtils.parseDate(getActivity(), content.endDate));
        periodView.setText(getString(R.string.scap_asse_type, start, end));
    }

    @Override
    protected void onLeftButtonClick(View v, int position) {
// Does not call super; when entries exist it always opens index 0.
if (Utility.isEmpty(dataList)){
    showMessage(R.string.weekly_review_empty_hint);
return;
}
        openReview(0);
    }

    @Override
    protected void onDataReturned(Intent data) {
        super.onDataReturned(data);
    }

    public static Intent createIntent(Context context, String msgId) {
        Intent intent = IntentFactory.create(context, WeeklyReviewDetailFragment.class);
        IntentExtras.put(intent, WeeklyReviewDetailFragment.class, msgId);
        return intent;
    }
}
