/*
 * Subclasses supply the period row, any extra rows and the load call, while this class runs the
 * list and the input round trip. A row click stores that review and starts InputEvaluationFragment
 * with the review's current profile as JSON. An OK result is parsed back into a Profile and saved
 * for that student under currentMsgId. The save reply triggers loadData(null), and its 1340 reply
 * replaces both dataList and the adapter's rows.
 */
package cn.soldalix.architecture.weekly_review;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.WeeklyReviewResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the weekly review screens: the students' reviews of one period (request 1340) under a
 * period row; a row, or the title's edit button, opens a student's review for input
 * (InputEvaluationFragment), and the review it returns is saved for the current message
 * (request 1341) and the list loaded again.
 */
public abstract class BaseWeeklyReviewFragment extends BaseListFragment3<WeeklyReviewResp.Review> {

    /** The message whose reviews are shown and saved. */
    protected String currentMsgId;

    /** Whether the user may edit reviews (teachers); set in onActivityCreated. */
    protected boolean editable;

    /** The title's edit button. */
    protected View editView;

    /** The value of the period row. */
    protected TextView periodView;

    /** The period as the server gives it. */
    protected String startDate;
    protected String endDate;

    /** The period in the key format. */
    protected String startTime;
    protected String endTime;

    /** The loaded reviews, one per student. */
    protected List<WeeklyReviewResp.Review> dataList = new ArrayList<>();

    /** The review opened last, which a returned review belongs to. */
    private WeeklyReviewResp.Review openedReview;

    /** Loads the reviews of a period. */
    protected abstract void loadData(CategoryResp.Category category);

    /** Adds the period row and sets periodView. */
    protected abstract void initPeriodView();

    /** Adds the screen's other rows above the list. */
    protected abstract void initExtraViews();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The edit button is stored for subclasses; this class itself never changes its
        // visibility.
        editView = UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // The period row is added first and the other rows after it, both above the list, so
        // periodView exists before any load reply or row click.
        initPeriodView();
        initExtraViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the user's type in the current school from the local member store; only a
        // teacher type makes editable true.
        editable = CommConfig.isTeacher(ChatContentStore.GroupMemberEntity.queryUserType(getActivity(),
                ClientInfo.getSchoolId(), getUserId(), getUserId()));
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1340: {
                hideLoading();
                WeeklyReviewResp data = (WeeklyReviewResp) response.getData();
                // A null payload goes to the base handling and leaves the list untouched.
                if (data == null) {
                    super.handleResponse(response);
                    return;
                }
                // The hook runs before the rows are replaced, so a subclass can update the period
                // first.
                if (data.content != null) {
                    onReviewLoaded(data.content);
                }
                // A reply without reviews shows an empty list instead of keeping the old rows, and
                // dataList is never set to null here.
                dataList = data.reviews == null ? new ArrayList<WeeklyReviewResp.Review>() : data.reviews;
                setData3(dataList);
                return;
            }
            case 1341:
                if (response.getData() == null) {
                    super.handleResponse(response);
                    return;
                }
                // loadData receives a null category here, so implementations need to handle null,
                // for example by reloading the current period.
                loadData((CategoryResp.Category) null);
                return;
            default:
                super.handleResponse(response);
        }
    }

    /** The period of the loaded reviews. */
    protected void onReviewLoaded(WeeklyReviewResp.ReviewInfo content) {
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, WeeklyReviewResp.Review item) {
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.userName));
        // Any non-null profile counts as reviewed, and a null profile shows as waiting.
        holder.setText(R.id.value, getString(item.profile != null
                ? R.string.teacher_appraisal_appraisaled : R.string.grow_evaluate_state_wait));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        openReview(position);
    }

    /** Opens the review at position for input; the review it returns goes to onDataReturned. */
    protected void openReview(int position) {
        // The position must be within dataList. It matches the rows because setData3 was given
        // this same list.
        openedReview = dataList.get(position);
        // A student with no profile yet opens the input screen with null JSON.
        String json = openedReview.profile == null ? null : GsonHolder.getGson().toJson(openedReview.profile);
        // Passes the period row's text exactly as shown, together with the raw start and end
        // dates.
        Intent intent = InputEvaluationFragment.createIntent(getActivity(), openedReview.userId, currentMsgId, json,
                startDate, endDate, periodView.getText().toString(), openedReview.userName);
        // Uses request code 4109. The callback acts only on RESULT_OK, so a cancel changes
        // nothing.
        startForResult(intent, 4109, new BaseFragment2.ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    onDataReturned(data);
                }
            }
        });
    }

    /** Saves the review returned for the opened student. */
    protected void onDataReturned(Intent data) {
        String json = Utility.getResultText(data);
        // Nothing is sent if no review was opened or if the result has no text.
        if (openedReview == null || StringUtils.isEmpty(json)) {
            return;
        }
        // The returned JSON is decoded with the shared Gson from GsonHolder, the same instance
        // that openReview used to encode the profile.
        WeeklyReviewResp.Profile profile = GsonHolder.getGson().fromJson(json, WeeklyReviewResp.Profile.class);
        showLoading(R.string.please_wait);
        // The review is saved for the opened student under the current message, and the reply
        // arrives as request 1341.
        new CategoryLogic(getAppContext()).saveWeeklyReview(openedReview.userId, currentMsgId, profile,
                getResponseListener());
    }

    protected void showMessage(int resId) {
        showShortToastRes(resId);
    }
}
