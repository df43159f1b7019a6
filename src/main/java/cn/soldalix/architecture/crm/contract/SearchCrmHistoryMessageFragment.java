/*
 * Shows the history of one CRM contract message as a search result list. createIntent serializes
 * the search options and the message into JSON extras. onActivityCreated shows a subtitle,
 * replaces currentMessage2 with the message read back from msgJson_text, and loads its first page.
 * The dialog hooks are overridden so no dismiss or notify dialog appears.
 */
package cn.soldalix.architecture.crm.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 合同历史详情
 */
@FragmentName("SearchCrmHistoryMessageFragment")
public class SearchCrmHistoryMessageFragment extends SearchMessageFragment {

    /**
     * 生成一个Intent. 用于启动SearchCrmHistoryMessageFragment
     *
     * @param context 上下文
     * @param options 搜索参数
     * @param message 要查询的消息
     * @return Intent
     */
    public static Intent createIntent(Context context, SearchOptions options, Message message) {
        Intent intent = NormalActivity.createFragmentIntent(context, SearchCrmHistoryMessageFragment.class);
        intent.putExtra("options", options.toJson());
        intent.putExtra("msgJson_text", message.toJsonString());
        return intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView must be non-null here. A layout without sub_title_text simply shows no subtitle.
        TextView subTitleView = (TextView) getView().findViewById(R.id.sub_title_text);
        if (subTitleView != null) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(getString(R.string.crm_history_message));
        }
        Bundle bundle = getArguments();
        if (null != bundle) {
            String messageJson = bundle.getString("msgJson_text");
            // Without the extra, currentMessage2 keeps its earlier value and that query is loaded
            // instead.
            if (!StringUtils.isEmpty(messageJson)) {
                currentMessage2 = Message.fromJsonString(messageJson);
            }
        }
        initHandler();
        clearLoader();
        searchProgress.setVisibility(View.VISIBLE);
        pageIndex = 1;
        messageCall = dataManager.loadMessages(currentMessage2, getUserId2(), pageIndex,
                getLoaderId(), getContentUri(), new WeakRefResponseListener(this));

    }


    /**
     * Always false, so no dismiss dialog is offered for any refId.
     */
    protected boolean showDismissDialog(String refId) {
        return false;
    }

    @Override
    protected void showNotifyDialog() {
    }


}
