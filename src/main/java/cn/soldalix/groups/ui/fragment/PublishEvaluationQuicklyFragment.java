/*
 * Quick evaluation screen that shows a fixed category list passed in as JSON and submits as soon
 * as a category is picked. onCreate parses the list and an error message. onActivityCreated then
 * shows either the categories, as one group without a section header, or the message in the empty
 * view. The footer, the text area and the right title button are hidden. A failed submit clears
 * the selection so the next tap starts over, and a successful save broadcasts the group number
 * locally before finishing.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.evaluate.PublishEvaluateTabFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷评价
 */
@FragmentName("PublishEvaluationQuicklyFragment")
public class PublishEvaluationQuicklyFragment extends PublishEvaluateTabFragment {

    /**
     * Parsed from the "categories" argument; it stays null when the argument is absent or cannot
     * be parsed, which leads to the empty view.
     */
    private ArrayList<CategoryResp.Category> categories;
    private String errorMessage;
    private TextView emptyView;

    @Override
    protected boolean isFooterVisible() {
        return false;
    }

    @Override
    protected boolean isTextWrapperVisible() {
        return false;
    }

    @Override
    protected boolean hasContent() {
        // Always reports no typed content, since the text area is hidden.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String categoryString = bundle.getString("categories");
            if (!StringUtils.isEmpty(categoryString)) {
                try {
                    Gson gson = GsonUtil.getGson();
                    // The TypeToken keeps the generic ArrayList element type, which Gson needs in
                    // order to build Category objects.
                    categories = gson.fromJson(categoryString, new TypeToken<ArrayList<CategoryResp.Category>>() {
                    }.getType());
                } catch (Exception e) {
                    // A parse failure is only logged, and categories stays null.
                    FileLogger.logError("PublishEvaluationQuicklyFragment", "fromJson error", e);
                }
            }
            errorMessage = bundle.getString("err_msg");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        emptyView = (TextView) view.findViewById(R.id.empty_nfc_medals);
    }

    @Override
    public void toggleCategory(String pid, CategoryResp.Category category, EvaluateCategoryFragment f) {
        super.toggleCategory(pid, category, f);
        // Each tap submits right after the base toggle, as long as at least one category is still
        // selected; deselecting the last one sends nothing.
        if (selectedCategories != null && !selectedCategories.isEmpty()) {
            submitMessage();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (categories == null || categories.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(StringUtils.nullToEmpty(errorMessage));
        } else {
            showMedalGroups(categories);
        }
    }

    @Override
    protected synchronized void showMedalGroups(List<CategoryResp.Category> categories) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (Utility.isNotEmpty(categories)) {
            // All categories go into a single group with no medal id, inserted at position 0.
            addMedalGroup(inflater, null, categories, 0);
        }
    }

    @Override
    protected View addMedalGroup(LayoutInflater inflater, String medalId,
                                 List<CategoryResp.Category> categories, int insert) {
        View sectionView = super.addMedalGroup(inflater, medalId, categories, insert);
        // Hides the group's section header.
        sectionView.findViewById(R.id.section).setVisibility(View.GONE);
        return sectionView;
    }

    @Override
    protected void onSubmitFailed(Response response) {
        super.onSubmitFailed(response);
        if (selectedCategories != null) {
            // Clearing the selection lets the next tap submit a fresh choice.
            selectedCategories.clear();
        }
    }

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    @Override
    protected void loadCategories() {
    }

    @Override
    protected void finishAfterSave() {
        // Tells local receivers of this action which group number to prefer; the base class then
        // finishes the save, and the toast follows.
        Intent intent = new Intent("cn.soldalix.yjl.ly.action.SET_PREFERED_GROUP_NUMBER");
        intent.putExtra("group_number", getGroupNumber());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        super.finishAfterSave();
        showLongToastRes(R.string.publish_evaluate_quickly_save_successful);
    }
}
