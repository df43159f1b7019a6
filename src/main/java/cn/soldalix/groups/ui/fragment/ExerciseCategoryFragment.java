/*
 * Shows the categories (chapters) of one practice version and lets the user turn its subscription
 * on or off. onCreate reads the ids and an optional practice JSON from the arguments.
 * onViewCreated sets the title and the right button label. onActivityCreated shows any cached
 * category list at once and then always asks the server for a fresh one. handleResponse routes the
 * two replies by request id: 8707 is read as a CategoryResp, and 8711 as the subscription result,
 * which closes the screen on success.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PracticeManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PracticeResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 科目详情(包含章节)
 *
 */
@FragmentName("ExerciseCategoryFragment")
public class ExerciseCategoryFragment extends PlainListFragment {

    /**
     * Comes from the "version_id" argument and is used both in the cache file name and in the
     * category request.
     */
    private String versionId; // 版本id
    private String groupNumber; // 群号
    private String practiceId;  // 科目id
    /**
     * Parsed in onCreate from the JSON in the "text" argument and left null when that is absent or
     * empty. Its subscribe flag picks the right button label and the flag that submitSubscription
     * sends.
     */
    private PracticeResp.Practice subscriptionInfo;
    private String versionName; // 版本名称
    private CategoryAdapter adapter;

    /**
     * Used for both the cached response and the server response, so the fresh list replaces the
     * cached rows.
     */
    private void showCategories(CategoryResp resp) {
        CategoryAdapter adapter = getAdapter();
        adapter.setItems(resp.getCategorys());
        adapter.notifyDataSetChanged();
    }

    /**
     * Built lazily so that onViewCreated and showCategories share one adapter whichever runs
     * first.
     */
    private CategoryAdapter getAdapter() {
        if(adapter == null) {
            adapter = new CategoryAdapter(getActivity());
            adapter.setShowArrow(true);
            adapter.setShowCount(false);
            adapter.setShowExtension(true);
        }
        return adapter;
    }

    /**
     * Sends the opposite of the current state: ENABLED becomes DISABLED. A null subscriptionInfo
     * or a null flag counts as not subscribed, so ENABLED is sent. Long.parseLong throws
     * NumberFormatException if practiceId is null or not numeric.
     */
    private void submitSubscription() {
        PracticeResp.Practice practice = new PracticeResp.Practice();
        practice.setId(Long.valueOf(Long.parseLong(practiceId)));
        practice.setGroupId(groupNumber);
        if (subscriptionInfo != null && subscriptionInfo.getIsSubscribe() != null && subscriptionInfo.getIsSubscribe() == Constants.EnableFlag.ENABLED) {
            practice.setIsSubscribe(Constants.EnableFlag.DISABLED);
        } else {
            practice.setIsSubscribe(Constants.EnableFlag.ENABLED);
        }
        PracticeResp practiceResp = new PracticeResp();
        practiceResp.setPractice(practice);

        initHandler();
        // The progress dialog is dismissed in the 8711 branch of handleResponse.
        showProgress(R.string.submitting_data, false);
        new PracticeManager(getActivity().getApplicationContext()).subscribePractice(getUserId2(), practiceResp, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, when getActivity() returns null, so
        // they are dropped here.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 8707:
                CategoryResp resp = (CategoryResp) response.getData();
                // Code 1 means success. On any other reply the error is shown, and rows already
                // shown from the cache stay in place.
                if (resp != null && resp.getCode() == 1) {
                    showCategories(resp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 8711:
                dismissProgress();
                BaseResp baseResp = (BaseResp) response.getData();
                if (baseResp != null && baseResp.getCode() == 1) {
                    // On success the screen finishes with an empty result Intent. On failure it
                    // stays open, so the user can press the button again.
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId2();
        // The cache name is built from the same user id, type "10", practice id and version id
        // that are passed to the request below.
        String fileName = PracticeManager.buildPracticeFileName(userId, "10", null, practiceId, versionId, null, null);
        CategoryResp resp = Utility.loadCacheJson(getActivity(), userId, fileName, CategoryResp.class);
        // ts stays 0 when there is no usable cache or the cache has no ts. For example, a cached
        // reply with ts 1500 sends 1500, and no cache sends 0.
        long ts = 0;
        if (resp != null && resp.getCode() == 1) {
            if (resp.getTs() != null) {
                ts = resp.getTs();
            }
            showCategories(resp);
        }

        initHandler();

        // Runs even when the cache was shown, so the list is always refreshed from the server.
        new PracticeManager(getActivity().getApplicationContext()).loadPracticeCategoryList(versionId, userId,
                "10",
                practiceId, true, ts, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            submitSubscription();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        versionId = bundle.getString("version_id");
        versionName = bundle.getString("version_name");
        groupNumber = bundle.getString("group_number");
        practiceId = bundle.getString("practice_id");
        // subscriptionInfo is only set when "text" is present and not empty. Otherwise it stays
        // null and the screen acts as not subscribed.
        if (bundle.containsKey("text")) {
            String selectedContacts = bundle.getString("text");
            if (!StringUtils.isEmpty(selectedContacts)) {
                subscriptionInfo = PracticeResp.Practice.fromJson(selectedContacts);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ignore clicks on list header rows
        if (!(parent instanceof ListView) || (position - ((ListView) parent).getHeaderViewsCount() >= 0)) {
            CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
            // Rows without an id are ignored, because the chapter screen needs the id.
            if ((item != null) && (item.getId() != null)) {
                startActivity(NormalActivity.buildChapterIntent(getActivity(), String.valueOf(item.getId()), item.getName(), practiceId));
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(versionName));
        // Same test as in submitSubscription, so the button label matches the action the press
        // will send.
        if (subscriptionInfo != null && subscriptionInfo.getIsSubscribe() != null && subscriptionInfo.getIsSubscribe() == Constants.EnableFlag.ENABLED) {
            UIAction.setRightButton(view, R.string.subscriber_cancel, this);
        } else {
            UIAction.setRightButton(view, R.string.subscriber_practice_title, this);
        }

        listView.setAdapter(getAdapter());
    }
}
