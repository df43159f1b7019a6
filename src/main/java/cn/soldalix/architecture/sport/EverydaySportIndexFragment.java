/*
 * Shows the daily sport course introduction in a web view and lets the user pick a grade before
 * entering the course. onCreate builds the starting category from the category id and name
 * arguments. Picking a grade through the title's right button replaces it, updates the subtitle
 * and sends a use record. A code-1 reply to that request (id 16130) stores the category against
 * the message. Entering the course opens a message search filtered by the category and closes this
 * screen. Each finished page has its images scaled to fit the view width.
 */
package cn.soldalix.architecture.sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm_curriculum.BaseCurriculumSynopsisFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ThirdPartAppRequests;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.AppDetailResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.UseRecordRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.fragment.BaseSelectFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 每日运动目录
 */
@FragmentName("EveryDaySportIndexFragment")
public class EverydaySportIndexFragment extends BaseCurriculumSynopsisFragment {

    /**
     * Set in onCreate from the arguments and replaced by the first grade returned to
     * onActivityResult. onSubscribeClick and the 16130 reply both read it.
     */
    private CategoryResp.Category category;


    private void fitImagesToWidth() {
        // Runs after each page finishes loading. Every img gets a max width of 100% and auto
        // height, so wide images shrink to the view width and keep their aspect ratio.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i];       " +
                "img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                "}" +
                "})()");
    }

    /**
     * 进入课程
     */
    @Override
    protected void onSubscribeClick(View button) {
        super.onSubscribeClick(button);
        // The toast shows only when no category is set; otherwise the course search opens.
        if (category == null) {
            showLongToastRes(R.string.please_select_grade);
        } else {
            // The search options carry the group, the category's id and name, the message id and
            // the title. startActivityAndFinish then closes this screen so the search replaces it.
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            options.setSearchType(7);
            options.setAppType("1244");
            options.setCategoryId(String.valueOf(category.getId()));
            options.setMsgId(msgId);
            options.setTitle(title);
            options.setCategoryName(category.getName());
            Intent intent = SearchMessage.createIntentWithOptions(getActivity(), options);
            intent.putExtra("from_where", "1244");
            startActivityAndFinish(intent);
        }
    }

    @Override
    protected void onSynopsisLoaded(AppDetailResp info) {
        AppDetailResp.AppDetail detail = info.getApp();
        // Without an app detail the screen is left as it was. Otherwise the description HTML is
        // loaded, the button is relabelled and shown, and the index view is hidden.
        if (detail != null) {
            String description = detail.getDescription();
            Utility.loadHtmlContent(webView, description);
            subscribeButton.setText(R.string.enter_course);
            subscribeButton.setVisibility(View.VISIBLE);
            indexView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleResponse(Response r) {
        switch (r.getRequestInfo().getRequestId()) {
            case 16130:
                BaseResp resp = (BaseResp) r.getData();
                // Only a reply with code 1 updates the stored record for this message and user. It
                // uses the category held when the reply arrives, which can differ from the one
                // sent if another grade was picked in between.
                if (resp != null && resp.getCode() == 1) {
                    ContentQueries.BaseRecord.updateCategory(getActivity(),
                            MessageManager.getMessagesUri(groupNumber), msgId, getUserId2(), category.getName(), String.valueOf(category.getId()));
                }
                break;
            default:
                super.handleResponse(r);
                break;
        }
    }

    @Override
    protected void setupWebView(MGWebView webView) {
        super.setupWebView(webView);
        // A text zoom of 250 renders the description text at two and a half times its default
        // size.
        webView.getSettings().setTextZoom(250);
    }

    @Override
    protected void onTitleRightClick(View view) {
        super.onTitleRightClick(view);
        selectGrade();
    }

    @NonNull
    @Override
    protected MGWebView.PageWebViewClient createWebViewClient() {
        // Images exist only once the page has loaded, so the width fix runs after the inherited
        // finish hook.
        return new MGWebView.PageWebViewClient() {
            @Override
            public void onPageFinishedHook(MGWebView view, String url) {
                super.onPageFinishedHook(view, url);
                fitImagesToWidth();
            }
        };
    }
    public void selectGrade() {
        // Request code 34 links the grade picker's result to onActivityResult.
        startActivityForResult(BaseSelectFragment.createIntent(getActivity(), "189", 0, getString(R.string.select_grade_title), null), 34);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only an OK result with data is handled, and a blank json string changes nothing. The
        // user setting is written for any non-blank json, even if parsing gives an empty list.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 34:
                    String json = data.getStringExtra("json_string");
                    if (StringUtils.isNotBlank(json)) {
                        UserSettings.setStartUpEveryDaySport(getActivity(), getUserId2());
                        List<CategoryResp.Category> categories = Utility.parseJsonList(json, CategoryResp.Category.class);
                        if (Utility.isNotEmpty(categories)) {
                            // Only the first parsed category is used; if several come back, the
                            // first one wins.
                            category = categories.get(0);
                            UIAction.setSubTitleText(this, category.getName());
                            // The use record links app type "1244" and the group to the category
                            // id, stored in its extension field with type 3. Its reply is handled
                            // in handleResponse.
                            UseRecordRequest request = new UseRecordRequest();
                            UseRecordRequest.UseRecord record = new UseRecordRequest.UseRecord();
                            record.setAppType("1244");
                            record.setGroupId(groupNumber);
                            record.extension = String.valueOf(category.getId());
                            record.setType(3);
                            request.setUseRecord(record);
                            new ThirdPartAppRequests(getActivity()).subscribeApp(request, new WeakRefResponseListener(this));
                        }
                    }
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String categoryId = bundle.getString("category_id");
        String categoryName = bundle.getString("category_name");
        // Building a category from the arguments lets onSubscribeClick proceed without a picked
        // grade. Long.valueOf requires category_id to be a numeric string.
        category = new CategoryResp.Category();
        category.setId(Long.valueOf(categoryId));
        category.setName(categoryName);
        UserSettings.setStartUpEveryDaySport(getActivity(), getUserId2());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


}
