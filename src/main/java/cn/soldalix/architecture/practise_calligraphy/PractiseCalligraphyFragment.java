/*
 * Shows a calligraphy practice course synopsis and lets the user pick a grade before entering the
 * course. When the synopsis loads, the description is rendered into the web view and the subscribe
 * button becomes an enter-course button. The first category is taken as the default grade and
 * shown as the subtitle. The title bar's right button sends the grade list as JSON to
 * SelectGradeWithJsonFragment under request code 0x22, and the JSON category it returns replaces
 * the selected grade. Tapping the button opens a message search screen carrying the current grade
 * name as its category.
 */
package cn.soldalix.architecture.practise_calligraphy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm_curriculum.BaseCurriculumSynopsisFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AppDetailResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 书法练习详情
 */
@FragmentName(value = "PractiseCalligraphyFragment")
public class PractiseCalligraphyFragment extends BaseCurriculumSynopsisFragment {

    /**
     * Stays null until a synopsis with app details arrives, so onTitleRightClick checks it before
     * opening the grade picker.
     */
    private List<Category> grades;
    /**
     * Either the default first category or the one returned by the picker; it supplies the
     * category name on subscribe.
     */
    private Category selectedGrade;

    @Override
    protected void onSubscribeClick(View view) {
        super.onSubscribeClick(view);

        // The search options reuse the group identity fields inherited from the base synopsis
        // fragment.
        SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
        params.setSearchType(7);
        params.setMessageType("1242");
        params.setMsgId(msgId);
        params.setTitle(title);
        // selectedGrade may be null when no grade was chosen or defaulted; no category name is set then.
        params.setCategoryName(selectedGrade != null ? selectedGrade.getName() : null);

        Intent intent = SearchMessage.createIntentWithOptions(getActivity(), params);
        intent.putExtra("from_where", "1241");
        startActivity(intent);
    }

    @Override
    protected void onSynopsisLoaded(AppDetailResp resp) {
        AppDetailResp.AppDetail appDetail = resp.getApp();
        if (appDetail != null) {
            Utility.loadHtmlContent(webView, appDetail.getDescription());

            subscribeButton.setText(R.string.enter_course);
            subscribeButton.setVisibility(View.VISIBLE);
            indexView.setVisibility(View.GONE);

            grades = appDetail.getCategories();

            if (!Utility.isEmpty(grades)) {
                subTitleView.setVisibility(View.VISIBLE);
                // Defaulting to the first category gives the subscribe click a grade even if the
                // picker is never opened; a null or empty list leaves selectedGrade and the hidden
                // subtitle unchanged.
                selectedGrade = grades.get(0);
                UIAction.setSubTitleText(this, selectedGrade.getName());
            }
        }
    }

    @Override
    protected void onTitleRightClick(View v) {
        super.onTitleRightClick(v);
        if (grades != null) {
            String text = GsonUtil.getGson().toJson(grades);
            // The request code 0x22 must match the case in onActivityResult that reads the picked
            // grade.
            startActivityForResult(SelectGradeWithJsonFragment.newIntent(getActivity(), text), 0x22);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives after the fragment is detached is dropped, because updating the
        // subtitle needs the attached fragment.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 0x22:
                    // The picker returns the chosen category as JSON under the "text" extra; if it
                    // parses to null, the selection is cleared and the subtitle keeps its old
                    // text.
                    selectedGrade = Category.fromJson(data.getStringExtra("text"));
                    if (selectedGrade != null) {
                        UIAction.setSubTitleText(this, selectedGrade.getName());
                    }
                    break;
            }
        } else {
            // Only cancelled results or results without data reach the base class; OK results with
            // any request code are handled by the switch.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers the title bar's right button with this fragment as its click listener.
        UIAction.setRightButton(view, R.string.select_evalu_stu_switch, this);

    }
}
