/*
 * Shows a list of school column categories and recommends one message to the category the user
 * taps. loadData first shows a cached category list, if any, and then requests a fresh list,
 * passing the cache timestamp. A tap sends a recommend request for msgId. A code-1 reply to
 * request 1056 shows a success toast and finishes the screen, while any other reply to it shows
 * the response error.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 推荐到学校
 */
@FragmentName("RecommendToSchoolFragment")
public class RecommendToSchoolFragment extends SelectColumnFragment {
    private String msgId;

    @Override
    protected int getTitleResId() {
        return R.string.card_message_list_recommend_to_school;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_item;
    }

    @Override
    protected void loadData(String keyword) {
        // The cache file name depends only on the user and the keyword, so each keyword has its
        // own cached list.
        String fileName = CategoryLogic.buildCategoryFileName(getUserId(),
                keyword, null, null, null, null, null, null);

        // ts stays 0 when there is no cache or the cache has no timestamp. Otherwise the cached
        // timestamp is sent with the request.
        long ts = 0;
        CategoryResp resp = Utility.loadCacheJson(getActivity(), getUserId(), fileName, CategoryResp.class);
        if (resp != null) {
            if (resp.getTs() != null) {
                ts = resp.getTs();
            }
            showCategories(resp);
        }
        initHandler();
        CategoryLogic categoryLogic = new CategoryLogic(getActivity().getApplicationContext());
        categoryLogic.requestSchoolColumnCategory(getUserId(), ts, keyword, true, new WeakRefResponseListener(this));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are optional. Without them, msgId stays null and is sent as null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            msgId = bundle.getString("msg_id");
        }
    }

    private void submitCategory(CategoryResp.Category category) {
        showProgress(R.string.submitting_data, false);
        initHandler();
        MessageManager mm = MessageManager.getInstance(getActivity().getApplicationContext());
        // This passes a null first argument, the fixed value "2" and the tapped category's id.
        mm.sendRecommend(null, msgId, "2",category.getId(), getUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1056:
                dismissProgress();
                BaseResp msg = (BaseResp) response.getData();
                if (msg != null && msg.getCode() == 1) {
                    showLongToastRes(R.string.action_successful);
                    setResultAndFinish(null);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that give no category, or a category with a null id, are ignored, so no request is
        // sent for them.
        Object obj = parent.getItemAtPosition(position);
        CategoryResp.Category category = (CategoryResp.Category) obj;
        if (category != null && category.getId() != null) {
            submitCategory(category);
        }
    }
}
