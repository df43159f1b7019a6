/*
 * Shows the current user's records page by page and lets the user forward one record to chosen
 * groups. onActivityCreated requests page 1 through VisionManager. handleResponse replaces or
 * appends the adapter data and tells the adapter whether more pages remain, and
 * onLoadMoreRequested asks for the page after pageIndex. Tapping a row's "more" button stores that
 * row and opens an options dialog; picking an option starts group selection with request code 300.
 * onActivityResult then publishes a new message carrying the stored record's JSON to those groups,
 * and a 1026 reply reports success or failure in a toast.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.VVisionCardVideoView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.DividerItemDecoration;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 用户记录列表
 */
@FragmentName("UserRecordListFragment")
public class MainPageIntents extends SimpleListFragment<Message> implements OptionsDialog.OnItemSelectListener, BaseQuickAdapter.RequestLoadMoreListener{

    /**
     * Builds an intent that opens this fragment inside NormalActivity.
     */
    public static Intent newIntent(Context context) {
        return NormalActivity.createFragmentIntent(context, MainPageIntents.class);
    }

    private VisionManager recordRequest;
    /**
     * The page last reported by the server, starting at 1. A response for page 1 replaces the
     * list instead of appending to it.
     */
    public int pageIndex = 1;
    /**
     * Created on the first "more" tap and reused for every later one.
     */
    private OptionsDialog sourceMenu;
    /**
     * The row whose "more" button was tapped last; its message JSON is what onActivityResult
     * forwards.
     */
    private Message selectedMessage;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		initHandler();
        recordRequest = new VisionManager(getAppContext());
        loadRecords(1);
    }

    /**
     * The parameter shadows the pageIndex field, which is changed only when a response arrives,
     * never here.
     */
    public void loadRecords(int pageIndex) {
        recordRequest.loadUserRecordList(pageIndex,
                new WeakRefResponseListener(this));
    }

    /**
     * Sets the sender name and avatar of an outgoing message from the UserInfo singleton's intro
     * and title.
     */
    protected void fillUserInfo(Message message) {
        UserInfo info = UserInfo.getInstance();
        message.setFromUserName(info.getIntro());
        message.setFromUserAvatar(info.getTitle());
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 65541:{
                VVisionResp recordListResp =
                        (VVisionResp) response.getData();
                // Example: page 1 arrives with hasNextPage true, so setNewData replaces the list,
                // pageIndex becomes 1 and loadMoreComplete keeps load-more active. The next scroll
                // requests page 2, which addData appends. When a page reports no next page,
                // loadMoreEnd stops further requests.
                List<Message> records = recordListResp.messages;
                boolean has = recordListResp.isHasNextPage();
                if (recordListResp.getCurrentPage() == 1) {
                    adapter.setNewData(records);
                } else {
                    adapter.addData(records);
                }
                // pageIndex follows the page the server reports rather than the one requested, so
                // onLoadMoreRequested continues from the last page actually received.
                pageIndex = recordListResp.getCurrentPage();

                if (has) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd();
                }
                break;
            }
            case 1026: {
                // The progress shown while submitting is dismissed before the toast, whatever the
                // result code.
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp.getCode() == 1) {
                    showLongToastRes(R.string.select_groups_to_forward_successful);
                } else {
                    showLongToastRes(R.string.action_failed);
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, Message message) {
        super.bindItem(holder, message);
        UserInfo userInfo = UserInfo.getInstance();
        ImageView iconView = (ImageView) holder.getView(R.id.avatar);
        holder.setText(R.id.name, message.getFromUserName());
        holder.setText(R.id.business_name, message.getBusinessName());
        // The create time is parsed as GMT and formatted as a day date; the Calendar step carries
        // the same instant through unchanged.
        Date gmtTime = DateTimeUtil.parseGmtTime(getActivity(), message.getCreateTime());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(gmtTime.getTime());
        holder.setText(R.id.time, DateTimeUtil.formatDayDate(getActivity(), c.getTime()));
        ((ExpandTextLayout) holder.getView(R.id.expand_layout)).setContent("", StringUtils.nullToEmpty(message.getContent()));
        ((VVisionCardVideoView)holder.getView(R.id.video_card_view)).setData(message);
        // The avatar comes from the current user's info rather than from the message, the same
        // value fillUserInfo writes into outgoing messages.
        ImageLoader.loadAvatar(getContext(), userInfo.getTitle(), iconView);
        // Registers the "more" button so that its taps reach onItemChildClick.
        holder.addOnClickListener(R.id.more);
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        Intent intent = SelectGroupsFragment.newIntent(getActivity());
        // Request code 300 is the one onActivityResult handles, to publish to the selected groups.
        startActivityForResult(intent, 300);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.vvision_record_item;
    }

    /** The records are loaded page by page (see onLoadMoreRequested). */
    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Any result other than RESULT_OK goes straight to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 300: {
                    if (data != null) {
                        ArrayList<String> selectGroup = data.getStringArrayListExtra("selected_ids");
                        //选择不为空的时候 发送分享消息
                        if (Utility.isNotEmpty((Collection) selectGroup)) {
                            showProgressCancelable(R.string.submitting_data);
                            Message msg = new Message();
                            msg.setType("128002");
                            // Each forward gets a fresh ref id from newUuid.
                            msg.setRefId(MessageManager.newUuid());
                            Utility.fillMessageSender(msg);
                            fillUserInfo(msg);
                            // Only the message JSON is copied from the selected record; the sender
                            // fields come from fillMessageSender and fillUserInfo.
                            msg.setMsgJson(selectedMessage.getMsgJson());
                            msg.setGroupIds(selectGroup);
                            MessageManager.getInstance(getAppContext()).publishMessage(msg, getUserId2(), this);
                        }
                    }
                    break;
                }
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int pos) {
        int id = view.getId();
        // selectedMessage is updated on any child click, before the view id is checked.
        selectedMessage = this.adapter.getItem(pos);
        if (id == R.id.more) {
            if (sourceMenu == null) {
                sourceMenu = OptionsDialog.create(getActivity())
                        .addResItem(0, R.string.card_message_list_source_fmt)
                        .setItemListener(this);
            }
            sourceMenu.show();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests the page after pageIndex, as last set from a response.
        loadRecords(pageIndex + 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseQuickAdapter adapter = getAdapter();
        showEmptyView();
        // Connects the adapter's load-more event to onLoadMoreRequested for this recycler view.
        adapter.setOnLoadMoreListener(this, getRecyclerView());
        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1, 6, R.color.bg_divider_v));
        setTitleRes(R.string.v_record);
    }
}
