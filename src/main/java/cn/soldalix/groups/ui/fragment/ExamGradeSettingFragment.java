/*
 * Shows a group's grade configurations as a list, drawing the cached copy first and then
 * refreshing from the network with the same cache key. Tapping a row opens the detail screen for
 * that grade. A RESULT_OK with data from the detail screen triggers a reload. Both the cache and
 * the network paths feed displayResult, which replaces the adapter's items.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.GradeSettings;
import cn.soldalix.groups.logic.transport.data.GradeSettings.GradeSetting;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 班级年级配置（即班级考试成绩设置）列表
 */
@FragmentName("ExamGradeSettingFragment")
public class ExamGradeSettingFragment extends BaseContactListFragment {

    private String groupNumber;
    private String messageType;

    /**
     * Passes the "exam_grade_cache" key, which is the same key onActivityCreated uses to build the
     * cache file name. The response arrives as request 1307 in handleResponse.
     */
    private void loadData() {
        initHandler();
        new CategoryLogic(getActivity().getApplicationContext()).
                requestExamGradeSettingList(getUserId2(), groupNumber, messageType, "exam_grade_cache", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The bundle is used without a null check, so this fragment must be created with
        // arguments, unlike the detail fragment.
        groupNumber = bundle.getString("group_number");
        messageType = bundle.getString("message_type");
    }

    protected String getItemTitle(GradeSetting item) {
        return StringUtils.nullToEmpty(item.getGradeName());
    }

    protected String getItemSubtitle(GradeSetting item) {
        return StringUtils.nullToEmpty(item.getTitle());
    }

    /**
     * The row title shows the item's title field, while the subtitle below shows the grade name.
     * The two helpers are deliberately crossed.
     */
    @Override
    protected String getTitleText(Object data) {
        return getItemSubtitle((GradeSetting) data);
    }

    @Override
    protected String getSubtitleText(Object data) {
        return getItemTitle((GradeSetting) data);
    }

    @Override
    protected int getTitleResId() {
        return R.string.exam_score_grade_set;
    }

    @Override
    protected KeyValueAdapter2<GradeSetting> getOrCreateAdapter() {
        // Built once and kept in the inherited field, so later results only swap its items.
        if (adapter == null) {
            adapter = new KeyValueAdapter2<>(getActivity(), getItemLayoutId(), true);
            adapter.setProvider(new ItemLabelProvider());
        }
        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();

        switch (requestId) {
            // A successful response replaces whatever the cached copy displayed. A failure leaves
            // the cached rows on screen.
            case 1307:
                GradeSettings gradeSettingList = (GradeSettings) response.getData();
                if (gradeSettingList != null && gradeSettingList.getCode() == 1) {
                    displayResult(gradeSettingList);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached file is looked up with the same group, cache key and message type the request
        // uses. If it exists it is shown at once, and a fresh load starts either way.
        String fileName = CategoryLogic.buildCategoryFileName(getUserId2(), groupNumber, "", "exam_grade_cache", "", "", "", messageType);
        GradeSettings existSettings = Utility.loadCacheJson(getActivity(), getUserId2(), fileName, GradeSettings.class);
        if (existSettings != null) {
            displayResult(existSettings);
        }
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                // A null data intent is passed to the superclass, so the detail screen must return
                // an Intent for the list to reload.
                if (data == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
                switch (requestCode) {
                    // Request 1 is the detail screen started in onItemClick, and a successful save
                    // there refreshes the list.
                    case 1:
                        loadData();
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position includes list headers, so a negative index means a header was tapped.
        // getItemAtPosition still takes the raw position.
        int index = position;
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            index -= listView.getHeaderViewsCount();
        }
        if (index >= 0) {
            GradeSetting gradeSet = (GradeSetting) parent.getItemAtPosition(position);
            if (gradeSet != null) {
                String gradeId = gradeSet.getGrade();
                String gradeName = gradeSet.getGradeName();
                // Both the grade id and the grade name are required, because the detail screen
                // loads by id and shows the name as its title.
                if (!StringUtils.isEmpty(gradeId) && !StringUtils.isEmpty(gradeName)) {
                    Intent intent = NormalActivity.buildExamGradeSettingDetailIntent(getActivity(), gradeName, gradeId, groupNumber, messageType);
                    startActivityForResult(intent, 1);
                }
            }
        }
    }

    /**
     * Replaces the adapter's items wholesale and redraws, for both the cached and the network
     * data.
     */
    private void displayResult(GradeSettings gradeSettings) {
        KeyValueAdapter2<GradeSetting> gradeAdapter = getOrCreateAdapter();
        gradeAdapter.setItems(gradeSettings.getGrades());
        gradeAdapter.notifyDataSetChanged();
    }
}
