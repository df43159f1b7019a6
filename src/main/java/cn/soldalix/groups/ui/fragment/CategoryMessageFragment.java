/*
 * Lists the messages of one category within a course and lets the user publish one of them.
 * onCreate reads the group, course and category values from the arguments. loadFirstPage and
 * loadNextPage build a Message query filtered by course number, message type and category and send
 * it as request 1072. The next-page call passes the nextOffset saved from the previous 1072
 * response. Tapping a row or its "more" view stores that row in model and opens an options dialog.
 * Choosing publish sends request 7426 for model; on success the row is marked status "1", a local
 * broadcast asks other lists to refresh, and the fragment finishes with a result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("VcLibMessageFragment")
public class CategoryMessageFragment extends BaseListFragment {

    private String groupId;
    private String groupType;
    private String groupName;
    private String messageType;
    protected String courseNumber;
    private String courseType;
    private String courseName;
    private String categoryId;
    private String categoryName;
    /**
     * Built on the first showMoreMenu call and reused afterwards; onDestroyView drops it so the
     * next view builds a fresh one.
     */
    private OptionsDialog popupMenu;
    /**
     * Row the menu was last opened for; publishResource and the 7426 handler both read it, so it
     * must be set by showMoreMenu before publish can be chosen.
     */
    private Message2 model;
    /**
     * Current page reported by the last successful 1072 response, or 0 when absent; loadNextPage
     * sends it as the offset.
     */
    private Integer nextOffset;
    /**
     * Has-next-page flag from the last 1072 response; null or DISABLED turns load-more off.
     */
    private Integer pageCursor;

    /**
     * Both ids are final fields with constant initializers, which lets onItemSelected use them as
     * switch case labels.
     */
    private final int publishMenuItem = 0;
    private final int cancelMenuItem = 2;

    /**
     * Rebuilds the options for the given row and shows them; a null row does nothing.
     */
    private void showMoreMenu(Message2 data) {
        if (data == null) {
            return;
        }
        // model is replaced before the isShowing check, so tapping another row while the menu is
        // open changes which row publish acts on without rebuilding the items.
        model = data;
        if (popupMenu != null && popupMenu.isShowing()) {
            return;
        }
        if (popupMenu == null) {
            popupMenu = new OptionsDialog(getActivity());
            popupMenu.setItemListener(this);
        } else {
            // A reused dialog has its earlier items reset before this row's items are added again.
            popupMenu.recycleItems();
        }

        // Publish is offered when the row status is "3" or the inherited groupNumber is empty. For
        // message type "1073" a second entry with another label is added under the same id 0, so
        // either entry leads to publishResource.
        if ("3".equals(data.getStatus()) || StringUtils.isEmpty(groupNumber)) {
            popupMenu.addResItem(publishMenuItem, R.string.publish_resource_menu);
        }
        if ("1073".equals(messageType)) {
            popupMenu.addResItem(publishMenuItem, R.string.praxis_publish_title);
        }
        // 关闭
        popupMenu.addResItem(cancelMenuItem, R.string.cancel);
        popupMenu.show();
    }

    /**
     * Copies the field into a local so a later change to model cannot affect this request halfway
     * through.
     */
    private void publishResource() {
        Message2 model = this.model;
        if (model == null) {
            return;
        }
        Message message = new Message();
        message.setUuid(MessageManager.newUuid());
        UserInfo userInfo = UserInfo.getInstance();
        // The stored user id is parsed as a long, so a non-numeric id throws NumberFormatException
        // here.
        message.setUserId(Long.parseLong(userInfo.getUserId()));
        message.setDepartment(userInfo.getDepartment());
        message.setGroupNumber(groupNumber);
        // msgId links the new message to the selected row; rows without one are published without
        // it.
        if (!StringUtils.isEmpty(model.getMsgId())) {
            message.setMsgId(Long.valueOf(model.getMsgId()));
        }

        showProgress(R.string.submitting_data, false);
        initHandler();
        // The reply arrives through the weak-reference listener as request 7426 in handleResponse.
        MessageManager.getInstance(getActivity().getApplicationContext())
                .publishVcMessage2(getUserId2(), groupNumber, message,
                        new WeakRefResponseListener(this));
    }

    /**
     * The isAdded guard drops replies that arrive after the fragment has left its activity, where
     * getActivity would return null.
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 1072: //获取分类资源列表信息
                    // The base class handles the 1072 reply first; this branch then reads only the
                    // paging fields.
                    super.handleResponse(response);
                    MessageListResp resp = (MessageListResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        pullListView.finishRefresh();
                        // 分页信息
                        nextOffset = resp.getCurrentPage() == null ? 0 : resp.getCurrentPage();
                        pageCursor = resp.getHasNextPage();
                        // A null flag is treated the same as DISABLED, so a reply without paging
                        // info stops further loading.
                        if (pageCursor == null || pageCursor.equals(Constants.EnableFlag.DISABLED)) {
                            //禁用加载更多
                            pullListView.setCanLoadMore(false);
                            pullListView.setNoMore(null);
                        } else {
                            //可以上拉加载数据
                            pullListView.setCanLoadMore(true);
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;

                // Reply to publishResource; the progress dialog opened there is dismissed whatever
                // the outcome.
                case 7426: {
                    dismissProgress();
                    MessageListResp resp2 = (MessageListResp) response.getData();
                    if (resp2 != null && resp2.getCode() == 1) {
                        if (model != null) {
                            model.setStatus("1");
                            // The adapter is told to redraw so the row's new status "1" shows at
                            // once.
                            getResourceAdapter().notifyDataSetChanged();
                        }
                        //发起更改资源状态通知
                        Intent intent = new Intent("cn.soldalix.yjl.ly.action.REFRESH_RESOURCE_LIST");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        showLongToastRes(R.string.publish_resource_success);
                        // Success closes this screen with an empty result Intent.
                        setResultAndFinish(new Intent());
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /** Load-more stays on: the base list always allows paging up. */
    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected boolean shouldLoadCategories() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.select_vc_message_list;
    }

    @Override
    protected void initTitleBar(View view) {
        // 标题
        UIAction.setFragmentTitleRes(this, R.string.vc_lib_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(categoryName));
    }

    /**
     * First page: load type "down" and a null offset passed to requestGroupMessages.
     */
    @Override
    protected void loadFirstPage() {
        Message msg = new Message();
        Utility.fillMessageSender(msg);
        msg.setLoadType("down");
        msg.setGroupNumber(courseNumber);
        // 消息类型
        if (!StringUtils.isEmpty(messageType)) {
            msg.setMessageType(messageType);
        }
        msg.setLoadType("down");
        msg.setMessageType(messageType);
        // categoryId is parsed with Long.valueOf, so a non-numeric argument throws
        // NumberFormatException.
        if (!StringUtils.isEmpty(categoryId)) {
            msg.setCategoryId(Long.valueOf(categoryId));
        }
        // 群
        msg.setGroupNumber(courseNumber);
        // 来源
        msg.setSource("category");
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext()).requestGroupMessages(1072, msg, getUserId2(), 0, null, new WeakRefResponseListener(this));
    }

    /**
     * Next page: same query as loadFirstPage but with load type "up" and the saved nextOffset.
     */
    @Override
    protected void loadNextPage() {
        Message msg = new Message();
        Utility.fillMessageSender(msg);
        msg.setLoadType("up");
        msg.setGroupNumber(courseNumber);
        // 消息类型
        if (!StringUtils.isEmpty(messageType)) {
            msg.setMessageType(messageType);
        }
        msg.setLoadType("up");
        msg.setMessageType(messageType);
        if (!StringUtils.isEmpty(categoryId)) {
            msg.setCategoryId(Long.valueOf(categoryId));
        }
        // 群
        msg.setGroupNumber(courseNumber);
        // 来源
        msg.setSource("category");
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext()).
                requestGroupMessages(1072, msg, getUserId2(), 0, nextOffset, new WeakRefResponseListener(this));
    }

    /**
     * Views with id more carry their Message2 row as the tag; any other click goes to the base
     * class.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.more) {
            Message2 tag = (Message2) v.getTag();
            if (tag != null) {
                showMoreMenu(tag);
            }
            return;
        }

        super.onClick(v);
    }

    /**
     * getArguments must not be null. The course and category keys are optional and leave their
     * fields null when absent. courseNumber is what the list requests send as group number, while
     * the inherited groupNumber is used for publishing.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupType = bundle.getString("group_type");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        messageType = bundle.getString("message_type");
        if (bundle.containsKey("course_type")) {
            courseType = bundle.getString("course_type");
        }
        if (bundle.containsKey("course_number"))
            courseNumber = bundle.getString("course_number");
        if (bundle.containsKey("course_name"))
            courseName = bundle.getString("course_name");
        if (bundle.containsKey("category_id"))
            categoryId = bundle.getString("category_id");
        if (bundle.containsKey("category_name"))
            categoryName = bundle.getString("category_name");
    }

    /**
     * Subtracting the header count finds header rows. Example: with one header, position 0 gives
     * -1 and is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // 点击的是列表头部时不处理
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        Message2 item = (Message2) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        showMoreMenu(item);
    }


    /**
     * Only selections from this fragment's own menu are handled here; other dialogs go to the base
     * class.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == popupMenu) {
            Message2 model = this.model;
            if (model == null) {
                return;
            }
            switch (item.getId()) {
                case publishMenuItem: //发起
                    publishResource();
                    break;
                case cancelMenuItem: //取消
                // Cancel and unknown ids do nothing here.
                default:
                    break;
            }
        } else {
            super.onItemSelected(dialog, item);
        }
    }

    /**
     * A menu still on screen is cleared before the reference is dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupMenu != null) {
            if (popupMenu.isShowing()) {
                popupMenu.clear();
            }
            popupMenu = null;
        }
    }
}
