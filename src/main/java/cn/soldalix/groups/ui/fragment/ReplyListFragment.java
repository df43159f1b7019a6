/*
 * Lists replies to a message through BaseReplyFragment and adds praising of single replies.
 * Tapping a reply's like control sends a praise for that reply's id. A PraiseListResp reply with
 * request id 1028 copies the first praise's state and count onto the reply whose id matches, then
 * redraws the list.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.PraiseListResp;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.NotifyListAdapter;
import cn.soldalix.groups.ui.view.ScrollableHelper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 评论列表
 */
@FragmentName("ShowMessageReplyFragment")
public class ReplyListFragment extends BaseReplyFragment implements ScrollableHelper.MemberClickListener {

    @Override
    public View getScrollableView() {
        return listView.getRefreshableView();
    }

    @Override
    protected boolean isReplyFooterShown() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.show_reply_list;
    }

    protected void updateReplyPraise(Praise praise) {
        // Does nothing without a praise that carries a message id, or without loaded replies. Only
        // the first reply whose id equals the praise's message id is updated.
        if (praise == null || praise.getMsgId() == null || replies == null || replies.isEmpty()) {
            return;
        }
        for (Reply reply : replies) {
            if (reply.getId().equals(praise.getMsgId())) {
                reply.setIsPraise(praise.getIsPraise());
                reply.setPraiseCount(praise.getCount());
                break;
            }
        }
        NotifyListAdapter adapter = getReplyAdapter();
        if(adapter != null){
            // Setting the same list again and notifying redraws the changed praise count and
            // state.
            adapter.setItems(replies);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleResponse(Response response) {

        if (!isAdded()) {
            return;
        }

        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
        case 1028:{
            PraiseListResp backObject = (PraiseListResp) response.getData();
            if (backObject == null || backObject.getCode() != 1) {
                // A failed or missing reply is dropped without an error, and the shown counts stay
                // as they were.
                return;
            }
            List<Praise> praises = backObject.getPraises();
            if (praises != null && !praises.isEmpty()) {
                // Only the first praise in the reply is applied.
                updateReplyPraise(praises.get(0));
            }
            break;
        }
        default:
            super.handleResponse(response);
        }
    }

    @Override
    protected boolean copiesReplyOnLongPress()
    {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏软键盘
        Activity activity = getActivity();
        // Requests that the soft keyboard start hidden when this window appears.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setEmptyListView(listView.getRefreshableView(),
                getActivity(),
                R.string.empty_reply_tip,
                null);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.show_like){
            // The like view carries its Reply as its tag; a view without one is ignored.
            Reply reply = (Reply) v.getTag();
            if(reply == null){
                return;
            }
            // The reply id is sent as a string, together with the tapped view.
            sendPraise(String.valueOf(reply.getId()), v);
        }else{
            super.onClick(v);
        }
    }
}
