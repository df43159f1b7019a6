/*
 * Lists the members returned by an "un_commit" request, or by a "read_members" request when
 * messageType is "1006", and lets the user pick some of them and send a reminder.
 * onActivityCreated first binds any cached ScoreReport and then requests a fresh one.
 * handleResponse passes each successful reply to bindListData, which fills unCommitList and
 * preselects every row. selectedItems and selectedIds are parallel lists, and MemberAdapter holds
 * the same selectedIds list by reference. Item clicks and the select-all header change those lists
 * in place, and onDestroyView clears them. The title button opens an OptionsDialog that sends a
 * server notice, shares text to Wechat or QQ, or texts the selected mobiles.
 */
package cn.soldalix.architecture.homework;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.HomeWorkRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ShareLoginManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ScoreReport;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.fragment.PrefListFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.holder.ContactViewHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 未提交的成员
 */
@FragmentName(value = "HomeworkUnCommitFragment")
public class HomeworkUnCommitFragment extends PrefListFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, OptionsDialog.OnItemSelectListener {
    /** 消息ID*/
    private String msgId;

    private String groupNumber;

    private CheckBox selectAllCheckBox;

    private TextView selectAllText;

    private View selectAllLayout;

    /**
     * Mirrors the header checkbox. refreshSelectAll sets it, and the select-all click reads it to
     * decide between clearing and filling the selection.
     */
    private boolean allSelected = false;

    /**
     * Rows shown by the adapter. bindListData replaces its contents with the selected users on
     * each bind.
     */
    private List<ScoreReport.ScoreUser> unCommitList;

    private MemberAdapter adapter;

    /**
     * Users currently ticked, kept index-independent but parallel to selectedIds. Every add or
     * remove must touch both lists, or the row checkboxes (driven by ids) and the reminder targets
     * (driven by users) drift apart.
     */
    private List<ScoreReport.ScoreUser> selectedItems;

    /**
     * The same list object is handed to MemberAdapter.setSelectedIds, so in-place edits here are
     * visible to the adapter after notifyDataSetChanged.
     */
    private List<Long> selectedIds;

    private Button remindButton;

    private OptionsDialog popupMenu;

    /**
     * Rebuilt by each showRemindMenu from the non-empty mobiles of selectedItems. The SMS option
     * reads it later.
     */
    private ArrayList<String> phoneNumbers;

    private String groupName;

    /**
     * Local record for msgId, looked up in onActivityCreated. The remind button does nothing while
     * it is null, and its time and title feed the reminder text.
     */
    private ContentQueries.BaseRecord messageInfo;

    private String publishTime;

    private String publisher;

    private ShareLoginManager shareHelper;

    /** 消息类型*/
    private String messageType;

    /**
     * 获取分享工具
     *
     * @return 分享工具
     */
    private ShareLoginManager getShareLoginManager() {
        // Created on first use and reused, so every share goes through one ShareLoginManager bound
        // to the activity of that first call.
        if (shareHelper == null) {
            shareHelper = new ShareLoginManager(getActivity());
        }
        return shareHelper;
    }

    /**
     * 绑定数据到UI上
     *
     * @param data 查询结果数据
     */
    private void bindListData(ScoreReport data) {
        // For "1006" the reply's users are taken as-is. Otherwise each relation entry is copied
        // into a new ScoreUser with mobile, name, avatar and id. If the needed list is null the
        // method returns before touching any state, so the previous rows stay.
        if ("1006".equals(messageType)) {
            List<ScoreReport.ScoreUser> list = data.getUsers();
            if (list == null) {
                return;
            }
            // Clearing before the loop makes every bind start from a full selection of the new
            // rows. Any earlier manual unticking is discarded, and a cached bind followed by a
            // network bind does not duplicate entries.
            selectedItems.clear();
            selectedIds.clear();
            for (ScoreReport.ScoreUser user : list) {
                selectedItems.add(user);
                selectedIds.add(user.getUserId());
            }
        } else {
            List<ScoreReport.ScoreEntry> list = data.getRelations();
            if (list == null) {
                return;
            }
            selectedItems.clear();
            selectedIds.clear();
            for (ScoreReport.ScoreEntry entry : list) {
                ScoreReport.ScoreUser user = new ScoreReport.ScoreUser();
                user.setMobile(entry.getMobile());
                user.setName(entry.getName());
                user.setAvatar(entry.getAvatar());
                user.setUserId(entry.getUserId());
                selectedItems.add(user);
                selectedIds.add(entry.getUserId());
            }
        }

        MemberAdapter adapter = getAdapter();
        if (unCommitList == null) {
            unCommitList = new ArrayList<ScoreReport.ScoreUser>();
        }
        // unCommitList is refilled in place rather than replaced, so the adapter, which was given
        // this list, keeps pointing at current data.
        unCommitList.clear();
        unCommitList.addAll(selectedItems);
        adapter.setItems(unCommitList);
        adapter.setSelectedIds(selectedIds);
        adapter.notifyDataSetChanged();

        // Runs after the adapter has the new rows because refreshSelectAll compares selectedItems
        // against unCommitList. Right after a bind the two sizes are equal, so the header shows
        // the un-select text.
        refreshSelectAll();

        showSubmitNotice();
    }

    /**
     * 显示提醒菜单
     */
    private void showRemindMenu() {
        // The dialog is built once with this fragment as listener. Later calls only drop the old
        // items, and onItemSelected recognises the dialog by identity with this field.
        OptionsDialog popupMenu = this.popupMenu;
        if (popupMenu == null) {
            popupMenu = new OptionsDialog(getActivity());
            popupMenu.setItemListener(this);
            this.popupMenu = popupMenu;
        } else {
            popupMenu.recycleItems();
        }

        phoneNumbers = new ArrayList<String>();
        for (ScoreReport.ScoreUser user : selectedItems) {
            if (!StringUtils.isEmpty(user.getMobile())) {
                phoneNumbers.add(user.getMobile());
            }
        }
        popupMenu.addResItem(0, R.string.contact_stuff_remind);
        popupMenu.addResItem(1, R.string.wei_xin_message_active_title);
        popupMenu.addResItem(2, R.string.qq_message_active_title);
        // Item 3 (SMS) is offered only when at least one selected user has a mobile. Items 0, 1, 2
        // and 4 are always added.
        if (!phoneNumbers.isEmpty()) {
            popupMenu.addResItem(3, R.string.sms_message_active_title);
        }
        popupMenu.addResItem(4, R.string.cancel);
        popupMenu.show();
    }

    /**
     * 获取列表适配器
     *
     * @return ListAdapter实例
     */
    private MemberAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MemberAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * 刷新全选状态
     */
    private void refreshSelectAll() {
        // Example with 5 rows: 0 selected or 2 selected gives the select_all_fmt text with 5, an
        // unchecked box and allSelected false. 5 selected gives un_select_all, a checked box and
        // allSelected true. With no rows the header is hidden.
        if (unCommitList != null && !unCommitList.isEmpty()) {
            int size = unCommitList.size();
            selectAllLayout.setVisibility(View.VISIBLE);
            // Only sizes are compared, not contents. This works because every path that adds to
            // selectedItems draws from unCommitList and skips ids already present.
            if (selectedItems == null || selectedItems.isEmpty()) {
                selectAllText.setText(getString(R.string.select_all_fmt, size));
                selectAllCheckBox.setChecked(false);
                allSelected = false;
            } else if (selectedItems.size() == unCommitList.size()) {
                selectAllText.setText(R.string.un_select_all);
                selectAllCheckBox.setChecked(true);
                allSelected = true;
            } else {
                selectAllText.setText(getString(R.string.select_all_fmt, size));
                selectAllCheckBox.setChecked(false);
                allSelected = false;
            }
            // Repaints row checkboxes, which the select-all click changes only through the shared
            // selectedIds list.
            getAdapter().notifyDataSetChanged();
        } else {
            selectAllLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 构建标题
     */
    private void showSubmitNotice() {
        // The title carries the row count when there are rows, for example 3 rows giving the
        // un_submit_home_work_fmt text with 3. Otherwise it uses the plain title, chosen by
        // messageType as in getPreferredTitleRes.
        if (unCommitList != null && !unCommitList.isEmpty()) {
            if ("1006".equals(messageType)) {
                UIAction.setFragmentTitle(this, getString(R.string.un_submit_notice_fmt, unCommitList.size()));
            } else {
                UIAction.setFragmentTitle(this, getString(R.string.un_submit_home_work_fmt, unCommitList.size()));
            }
        } else {
            if ("1006".equals(messageType)) {
                UIAction.setFragmentTitleRes(this, R.string.un_submit_notice);
            } else {
                UIAction.setFragmentTitleRes(this, R.string.un_submit_home_work);
            }
        }
    }

    /**
     * 已选成员的姓名(分享用)
     */
    private String buildNameList() {

        if (selectedItems == null || selectedItems.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(": ");
        for (int i = 0; i < selectedItems.size(); i++) {
            ScoreReport.ScoreUser user = selectedItems.get(i);
            if (user == null) {
                return "";
            }
            String name = user.getName();
            if (!StringUtils.isEmpty(name)) {
                sb.append(name);
            } else {
                continue;
            }
            if (selectedItems.size() != 1 && i != selectedItems.size() - 1) {
                sb.append(getString(R.string.punctuation_format_string));
            }
        }
        return sb.toString();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached. Returning here avoids getString and
        // UI calls on a fragment with no activity.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 6656: {
                ScoreReport r = (ScoreReport) response.getData();
                // A null body or any code other than 1 counts as failure and leaves the current
                // list untouched.
                if (r == null || r.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    bindListData(r);
                }
                break;
            }
            case 6658: {
                // Pairs with the showProgress call made before the notifyUnCommitStudents request.
                // It runs before the success check so the progress dialog closes on failure too.
                dismissProgress();
                BaseResp r = (BaseResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    showLongToastRes(R.string.action_successful);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem optionItem) {
        // Ids come from the option ids given in showRemindMenu: 0 server notice, 1 Wechat, 2 QQ, 3
        // SMS. Option 4 (cancel) has no case and only closes the dialog.
        if (dialog == popupMenu) {
            int id = optionItem.getId();
            switch (id) {
                case 0: {// 通知
                    if (!StringUtils.isEmpty(msgId)) {
                        // Ids are re-collected from selectedItems, skipping null users and null
                        // ids. The request is sent only when at least one id remains and msgId is
                        // set.
                        ArrayList<Long> selectedIds = null;
                        if (selectedItems != null && !selectedItems.isEmpty()) {
                            Long userId = null;
                            for (ScoreReport.ScoreUser user : selectedItems) {
                                if (user != null) {
                                    userId = user.getUserId();
                                    if (userId != null) {
                                        if (selectedIds == null) {
                                            selectedIds = new ArrayList<Long>();
                                        }
                                        selectedIds.add(userId);
                                    }
                                }
                            }
                        }

                        if (selectedIds != null && !selectedIds.isEmpty()) {
                            initHandler();
                            showProgress(R.string.submitting_data, false);
                            new HomeWorkRequest(getActivity().getApplicationContext()).notifyUnCommitStudents(msgId, selectedIds, new WeakRefResponseListener(this));
                        }
                    }
                    break;
                }
                case 1: {// 微信
                    String tips;
                    if ("1006".equals(messageType)) {
                        // In the "1006" case the text needs the group name from the GroupInfo2
                        // returned by updateLsToCanceled. If that returns null, nothing is shared.
                        ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
                        if (info == null) {
                            return;
                        }
                        tips = getString(R.string.un_submit_notice_content_fmt, StringUtils.nullToEmpty(publishTime), info.getName(),
                                StringUtils.nullToEmpty(publisher), getString(cn.soldalix.ui.R.string.app_name));
                    } else {
                        // Outside "1006" the share text ends with the selected names from
                        // buildNameList.
                        String noticeContent = buildNameList();
                        tips = getString(R.string.home_work_remind_tip,
                                StringUtils.nullToEmpty(publishTime), StringUtils.nullToEmpty(groupName), StringUtils.nullToEmpty(publisher), noticeContent);
                    }
                    String platformName = "Wechat";
                    ShareLoginManager.ShareParams shareParams = new ShareLoginManager.ShareParams();
                    shareParams.setText(tips);
                    getShareLoginManager().share(getActivity(), shareParams, platformName);
                    break;
                }
                case 2: {// QQ
                    String tips;// 内容
                    if ("1006".equals(messageType)) {
                        ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
                        if (info == null) {
                            return;
                        }
                        tips = getString(R.string.un_submit_notice_content_fmt, StringUtils.nullToEmpty(publishTime), info.getName(),
                                StringUtils.nullToEmpty(publisher), getString(cn.soldalix.ui.R.string.app_name));
                    } else {
                        String noticeContent = buildNameList();
                        tips = getString(R.string.home_work_remind_tip,
                                StringUtils.nullToEmpty(publishTime), StringUtils.nullToEmpty(groupName), StringUtils.nullToEmpty(publisher), noticeContent);
                    }
                    // This branch matches the Wechat case except for the platform name passed to
                    // share.
                    String platformName = "QQ";
                    ShareLoginManager.ShareParams shareParams = new ShareLoginManager.ShareParams();
                    shareParams.setText(tips);
                    getShareLoginManager().share(getActivity(), shareParams, platformName);
                    break;
                }
                case 3: {// 短信
                    if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
                        String tips;// 内容
                        if ("1006".equals(messageType)) {
                            ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
                            if (info == null) {
                                return;
                            }
                            tips = getString(R.string.un_submit_notice_content_fmt, StringUtils.nullToEmpty(publishTime), info.getName(),
                                    StringUtils.nullToEmpty(publisher), getString(cn.soldalix.ui.R.string.app_name));
                        } else {
                            // The SMS text for homework leaves out the name list, unlike the
                            // Wechat and QQ texts.
                            String noticeContent = "";
                            tips = getString(R.string.home_work_remind_tip,
                                    StringUtils.nullToEmpty(publishTime), StringUtils.nullToEmpty(groupName), StringUtils.nullToEmpty(publisher), noticeContent);
                        }
                        // One SMS intent is sent to all collected numbers, built by showRemindMenu
                        // from the same selection.
                        IntentUtils.sendSmsToAll(getActivity(),
                                phoneNumbers.toArray(new String[phoneNumbers.size()]), tips);
                    }

                    break;
                }
            }
        }
    }

    @Override
    protected int getPreferredTitleRes() {
        if ("1006".equals(messageType)) {
            return R.string.un_submit_notice;
        }
        return R.string.un_submit_home_work;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        selectedItems = new ArrayList<ScoreReport.ScoreUser>();
        selectedIds = new ArrayList<Long>();
        // Both the cache file key and the request use the same tag ("read_members" or "un_commit")
        // with this session and msgId. This lets the cached reply be found on the next visit.
        String sessionId = getUserId2();
        String fileKey = null;
        if ("1006".equals(messageType)) {
            fileKey = HomeWorkRequest.buildHomeWorkFileKey(sessionId, "read_members", msgId);
        } else {
        	fileKey = HomeWorkRequest.buildHomeWorkFileKey(sessionId, "un_commit", msgId);
        }
        ScoreReport cache = Utility.loadCacheJson(getActivity(), sessionId, fileKey, ScoreReport.class);
        // Cached data is shown at once, and the network request below then rebinds with fresh data
        // through handleResponse.
        if (cache != null) {
            int code = cache.getCode();
            // The cache is bound only when its code is 1, matching the success check in
            // handleResponse.
            if (code == 1) {
                bindListData(cache);
            }
        }
        
        initHandler();
        if ("1006".equals(messageType)) {
            new HomeWorkRequest(getActivity().getApplicationContext()).getReadMembersByMsgIdReadType(msgId, sessionId, 0l, Constants.EnableFlag.DISABLED.intValue(), "read_members", true, new WeakRefResponseListener(this));
        } else {
            new HomeWorkRequest(getActivity().getApplicationContext()).getUnCommitStudents(sessionId, msgId,"un_commit", true, new WeakRefResponseListener(this));

        }
        // The message record and group name are read from local content. publishTime becomes the
        // month-day form of the message's creation time, and publisher is taken from the record's
        // title. Both stay null if the record is missing, and the share texts then use empty
        // strings.
        messageInfo
                = ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), msgId, getUserId2());
        groupName
                = ContentQueries.GroupInfo2.findHC(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
        if (messageInfo != null) {
            long millis = messageInfo.getCTime();
            Calendar t = Calendar.getInstance();
            t.setTimeInMillis(millis);
            Date date = t.getTime();
            publishTime = DateTimeUtil.formatMonthDayShort(getActivity(), date);
            publisher = messageInfo.getTitle();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {// 提醒
            // Reminding needs at least one selected member and the local message record. Otherwise
            // the tap is ignored.
            if (selectedItems == null || selectedItems.isEmpty()
                    || messageInfo == null) {
                return;
            }
            showRemindMenu();
        } else if (id == R.id.group) {
            // With everything selected, both lists are cleared in place so the adapter's shared id
            // list empties too. Otherwise every row whose id is not yet selected is appended to
            // both lists, leaving existing picks as they are.
            if (this.allSelected) {
                if (selectedItems != null) {
                    selectedItems.clear();
                }
                if (selectedIds != null) {
                    selectedIds.clear();
                }
            } else {
                if (selectedItems == null) {
                    selectedItems = new ArrayList<ScoreReport.ScoreUser>();
                }
                if (selectedIds == null) {
                    selectedIds = new ArrayList<Long>();
                }
                if (unCommitList != null && !unCommitList.isEmpty()) {
                    long userId = 0;
                    for (ScoreReport.ScoreUser user : unCommitList) {
                        userId = user.getUserId();
                        if (!selectedIds.contains(userId)) {
                            selectedIds.add(userId);
                            selectedItems.add(user);
                        }
                    }
                }
            }
            // Recomputes allSelected and the header text, and repaints the rows.
            refreshSelectAll();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be present, and msg_id and group_number are read
        // unconditionally. When message_type is absent, messageType stays null and every "1006"
        // check takes the homework branch.
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        groupNumber = bundle.getString("group_number");
        if (bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is cleared and dropped so that showRemindMenu builds a fresh one bound to the
        // new activity if the view is recreated.
        if (popupMenu != null) {
            popupMenu.clear();
            popupMenu = null;
        }
        if (unCommitList != null) {
            unCommitList.clear();
        }
        if (selectedItems != null) {
            selectedItems.clear();
        }
        if (selectedIds != null) {
            selectedIds.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long ld) {
        if (parent instanceof ListView) {
            // The select-all header sits at position 0. Positions before the first data row are
            // ignored, and getItemAtPosition then resolves the remaining positions past the
            // header.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        Object o = parent.getItemAtPosition(position);
        if (o != null) {
            ScoreReport.ScoreUser user = (ScoreReport.ScoreUser) o;
            Long userId = user.getUserId();
            if (userId != null) {
                // userId is a Long, so remove takes the object-removal overload and drops that id
                // rather than an index. A tap toggles the user in both parallel lists.
                if (selectedIds.contains(userId)) {
                    selectedIds.remove(userId);
                    selectedItems.remove(user);
                } else {
                    selectedIds.add(userId);
                    selectedItems.add(user);
                }
                MemberAdapter adapter = getAdapter();
                adapter.setSelectedIds(selectedIds);
                adapter.notifyDataSetChanged();
                refreshSelectAll();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header must be added to the list before setAdapter. It is added as not selectable
        // and starts hidden until refreshSelectAll finds rows.
        remindButton = UIAction.setRightButton(view, R.string.remind_title, this);
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.select_all_view, listView, false);
        selectAllLayout = layout.findViewById(R.id.group);
        selectAllLayout.setOnClickListener(this);
        selectAllCheckBox = (CheckBox) layout.findViewById(cn.soldalix.ui.R.id.checkbox);
        selectAllText = (TextView) layout.findViewById(cn.soldalix.ui.R.id.text);
        selectAllText.setText(R.string.select_all);
        selectAllLayout.setVisibility(View.GONE);
        UIAction.setBackgroundKeepPadding(selectAllLayout, R.drawable.bg_notify_list_item);
        listView.addHeaderView(layout, null, false);

        listView.setAdapter(getAdapter());
    }

    /**
     * Renders each user as avatar, name, mobile and a checkbox. A row is checked when its id is in
     * the list passed to setSelectedIds.
     */
    public class MemberAdapter extends GenericListAdapter<ScoreReport.ScoreUser> {
        private List<Long> selectedIds;

        public MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder holder;
            // Recycled rows reuse the ContactViewHolder stored in the view tag, so only fresh rows
            // are inflated and bound.
            if (convertView == null) {
                holder = new ContactViewHolder();
                convertView = getInflater().inflate(R.layout.group_member_list_item, parent, false);
                holder.bindViews(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }
            ScoreReport.ScoreUser user = getItem(position);
            ImageDisplayUtils.displayAvatar(holder.iconView, user.getAvatar());

            holder.nameText.setText(StringUtils.nullToEmpty(user.getName()));
            holder.mobileText.setText(StringUtils.nullToEmpty(user.getMobile()));
            boolean checked = false;
            Long userId = user.getUserId();
            if (selectedIds != null && selectedIds.contains(userId)) {
                checked = true;
            }
            holder.checkBox.setChecked(checked);
            return convertView;
        }

        /**
         * The list is stored by reference, not copied, so later edits by the fragment show up on
         * the next notifyDataSetChanged.
         */
        public void setSelectedIds(List<Long> selectedIds) {
            this.selectedIds = selectedIds;
        }
    }
}
