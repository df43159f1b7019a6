/*
 * Shows a school group's app list as a sectioned list of on/off switches, and also carries an
 * option-dialog flow for editing group permission settings. onActivityCreated resolves the app
 * code from the stored group record, shows any cached list, and then requests a fresh one;
 * showAppList groups apps under title headers for AppSwitchAdapter. Tapping an app row calls
 * submitAppSwitch, which sends the flipped state; a successful reply (request id 305) reloads the
 * list. The option flow goes from onClick through showPermissionPopup, onItemSelected and
 * submitOption, which records currentOption so that handleResponse can write the chosen value back
 * onto clickedView once the server accepts it.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupList;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.OptionItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.holder.GroupCheckHolder;
import cn.soldalix.groups.ui.view.holder.SectionTitleHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@FragmentName(value = "SchoolAppCenterFragment")
public class SchoolAppCenterFragment extends PrefListFragment implements OptionsDialog.OnItemSelectListener {

    /**
     * Read from the fragment arguments in onCreate; submitOption parses groupId as a long, so it
     * must hold a number when an option is submitted.
     */
    private String groupId;
    private String groupNumber;
    private String groupType;
    private OptionsDialog optionPopup;
    /**
     * Set from the group record's PId in onActivityCreated; it scopes the app-list request, each
     * app toggle and the m_im_permission metadata.
     */
    private String appCode;
    private AppSwitchAdapter adapter;
    private boolean isOnline;
    /**
     * True only when the member check in onActivityCreated passes; onClick refuses to open the
     * option dialog otherwise.
     */
    private boolean canEdit;
    /**
     * The row that opened the dialog; handleResponse rewrites its tag and value text after a
     * successful submit.
     */
    private View clickedView;
    /**
     * The choice being submitted, stored before the request so handleResponse can apply it to
     * currentItem when the reply arrives.
     */
    private GroupSwitchFragment.OptionItem currentOption;
    private OptionItem currentItem;
    private GroupManager groupService;
    private AppInfo selectedApp;
    /**
     * Metadata ids sent with m_school_group_display and m_im_permission submissions when non-null;
     * otherwise the metadata is sent without an id.
     */
    private Long schoolMetaId;
    private Long imMetaId;


    /**
     * Maps a setting type and a raw value to the label and value shown in the dialog. On/off types
     * give 1 for "allow" and anything else 0. Audit gives 0, 1, or 2 for any other value, and open
     * gives 0, 2, or 1 for any other value, so is_open with 5 becomes 1. View type accepts only 1,
     * 2 and 4 and leaves the option blank otherwise. An empty type gives 0, m_im_permission keeps
     * the value as passed, and any other type returns a blank option.
     */
    private GroupSwitchFragment.OptionItem buildOption(String cate, int value) {
        GroupSwitchFragment.OptionItem option = new GroupSwitchFragment.OptionItem();
        if ("m_group_chat_on".equals(cate) || "m_group_address_on".equals(cate)
                || "m_group_is_review".equals(cate)
                || "m_group_is_new".equals(cate)
                || "m_group_is_invite".equals(cate)
                || "m_school_group_display".equals(cate)
                || "m_group_nick_name_on".equals(cate)) {
            if (1 == value) {
                option.setText(getString(R.string.member_permission_arrow));
                option.setValue(1);
            } else {
                option.setValue(0);
                option.setText(getString(R.string.member_permission_un_arrow));
            }
        } else if ("m_group_is_audit".equals(cate)) {
            if (0 == value) {
                option.setText(getString(R.string.member_permission_un_arrow));
                option.setValue(0);
            } else if (1 == value) {
                option.setText(getString(R.string.member_permission_audit_verify));
                option.setValue(1);
            } else {
                option.setText(getString(R.string.member_permission_audit_arrow));
                option.setValue(2);
            }
        } else if ("m_group_is_open".equals(cate)) {
            if (0 == value) {
                option.setText(getString(R.string.course_group_menu_item_close));
                option.setValue(0);
            } else if (2 == value) {
                option.setText(getString(R.string.course_group_menu_item_school));
                option.setValue(2);
            } else {
                option.setText(getString(R.string.course_group_menu_item_open));
                option.setValue(1);
            }
        } else if ("m_group_view_type_on".equals(cate)) {
            // Comparing the string form against "1", "2" and "4" matches exactly the integers 1, 2
            // and 4.
            if ("1".equals(String.valueOf(value))) {
                option.setText(getString(R.string.member_permission_view_list));
                option.setValue(Integer.parseInt("1"));
            } else if ("2".equals(String.valueOf(value))) {
                option.setText(getString(R.string.member_permission_view_column));
                option.setValue(Integer.parseInt("2"));
            } else if ("4".equals(String.valueOf(value))) {
                option.setText(getString(R.string.member_permission_view_column_list));
                option.setValue(Integer.parseInt("4"));
            }
        } else {
            if (StringUtils.isEmpty(cate)) {
                option.setText(getString(R.string.member_permission_un_arrow));
                option.setValue(0);
            } else if ("m_im_permission".equals(cate)) {
                // Only 0 gets the "all" label; every other value keeps its own number but shows
                // the teacher-only label.
                if (value == 0) {
                    option.setText(getString(R.string.student_im_all));
                } else {
                    option.setText(getString(R.string.student_im_teacher));
                }
                option.setValue(value);
            }
        }
        return option;
    }

    /**
     * Only the app list from the response is used; other fields of GroupResp are ignored here.
     */
    private void applyGroupInfo(GroupResp resp) {

        showAppList(resp.getApps());
    }

    /**
     * Ignores the request while the dialog is already open, so a double tap cannot replace
     * currentItem mid-choice. The single dialog is created lazily and cleared with recycleItems
     * before each use, so items from the previous type never remain. Each entry carries its
     * OptionItem as data, and onItemSelected casts it back.
     */
    private void showPermissionPopup(OptionItem item) {
        if (optionPopup != null && optionPopup.isShowing()) {
            return;
        }

        GroupSwitchFragment.OptionItem option;
        currentItem = item;
        if (optionPopup == null) {
            optionPopup = new OptionsDialog(getActivity());
            optionPopup.setItemListener(this);
        }
        optionPopup.recycleItems();
        String type = item.getType();
        if ("m_group_chat_on".equals(type) || "m_group_address_on".equals(type)
                || "m_group_is_review".equals(type)
                || "m_group_is_new".equals(type)
                || "m_group_is_invite".equals(type)
                || "m_school_group_display".equals(type)
                || "m_group_nick_name_on".equals(type)) {
            option = buildOption(type, 1);
            optionPopup.addItemWithData(0, option.getText(), option);
            option = buildOption(type, 0);
            optionPopup.addItemWithData(1, option.getText(), option);
        } else if ("m_group_is_audit".equals(type)) {
            option = buildOption(type, 0);
            optionPopup.addItemWithData(0, option.getText(), option);
            option = buildOption(type, 1);
            optionPopup.addItemWithData(1, option.getText(), option);
            option = buildOption(type, 2);
            optionPopup.addItemWithData(2, option.getText(), option);
        } else if ("m_group_is_open".equals(type)) {
            // The order of entries differs from the values: close (0), school (2), open (1), at
            // dialog positions 0, 1 and 2.
            option = buildOption(type, 0);
            optionPopup.addItemWithData(0, option.getText(), option);
            option = buildOption(type, 2);
            optionPopup.addItemWithData(1, option.getText(), option);
            option = buildOption(type, 1);
            optionPopup.addItemWithData(2, option.getText(), option);
        } else if ("m_group_view_type_on".equals(type)) {
            option = buildOption(type, Integer.parseInt("1"));
            optionPopup.addItemWithData(0, option.getText(), option);
            option = buildOption(type, Integer.parseInt("2"));
            optionPopup.addItemWithData(1, option.getText(), option);
            option = buildOption(type, Integer.parseInt("4"));
            optionPopup.addItemWithData(2, option.getText(), option);
        } else if ("m_im_permission".equals(type)) {
            option = buildOption(type, 0);
            optionPopup.addItemWithData(0, option.getText(), option);
            option = buildOption(type, 1);
            optionPopup.addItemWithData(1, option.getText(), option);
        }
        optionPopup.show();
    }

    /**
     * A null or empty list returns early and leaves whatever the adapter already shows, so a
     * cached list is not wiped by an empty reply.
     */
    private void showAppList(List<AppInfo> list) {
        if (null == list || list.isEmpty()) {
            return;
        }
        // group apps by title; each group is preceded by a header item carrying only the title
        LinkedHashMap<String, ArrayList<AppInfo>> map = new LinkedHashMap<String, ArrayList<AppInfo>>();
        for (AppInfo appInfo : list) {
            String key = appInfo.getTitle();
            if (!map.containsKey(key)) {
                map.put(key, new ArrayList<AppInfo>());
            }
            List<AppInfo> group = map.get(key);
            group.add(appInfo);
        }
        if (map.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, ArrayList<AppInfo>>> i = map.entrySet().iterator();
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        while (i.hasNext()) {
            Map.Entry<String, ArrayList<AppInfo>> e = i.next();
            String title = e.getKey();
            ArrayList<AppInfo> li = e.getValue();
            // A header entry gets only a name and no id, which makes getItemViewType treat it as a
            // section title. For example, apps A (title X), B (Y) and C (X) become [X, A, C, Y,
            // B].
            AppInfo info = new AppInfo();
            info.setName(title);
            appInfos.add(info);
            appInfos.addAll(li);
        }
        AppSwitchAdapter adapter = getAdapter();
        adapter.setItems(appInfos);
        adapter.notifyDataSetChanged();
    }


    /**
     * Created once and reused by loadAppList, submitOption's addGroups call and submitAppSwitch;
     * the two metadata branches build their own GroupManager instead.
     */
    private GroupManager getGroupService() {
        if (groupService == null) {
            groupService = new GroupManager(getActivity().getApplicationContext());
        }
        return groupService;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, and getActivity and getString would
        // then fail, so those replies are dropped.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // A successful GroupResp here copies the submitted option into currentItem and the
            // clicked row, but only when all three of clickedView, currentItem and currentOption
            // are set. Any other code shows the server error and leaves the row unchanged.
            case 263:
            case 285: {
                dismissProgress();
                GroupResp r = (GroupResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    if (clickedView != null && currentItem != null && currentOption != null) {
                        currentItem.setTip(currentOption.getText());
                        currentItem.setValue(currentOption.getValue());
                        clickedView.setTag(currentItem);
                        TextView textView = (TextView) clickedView.findViewById(R.id.value);
                        if (textView != null) {
                            textView.setText(StringUtils.nullToEmpty(currentOption.getText()));
                        }

                        // Changing m_group_is_new also broadcasts the new value so that other
                        // screens can update.
                        if ("m_group_is_new".equals(currentItem.getType())) {
                            MGReceiver.sendIntBroadcast("action_able_new", currentItem.getValue());
                        }
                    }
                } else {
                    UIAction.showResponseError(SchoolAppCenterFragment.this, getActivity(), response, 0);
                }
            }
            break;
            // No progress is dismissed here because loadAppList shows none; a reply with code 1
            // replaces the list.
            case 304: {
                GroupResp o = (GroupResp) response.getData();
                if (o != null && o.getCode() == 1) {
                    applyGroupInfo(o);
                } else {
                    UIAction.showResponseError(SchoolAppCenterFragment.this, getActivity(), response, 0);
                }
            }
            break;

            // Reply to a toggle: on success the whole list is fetched again instead of flipping
            // the single row locally, so the switches always mirror the server.
            case 305: {
                dismissProgress();
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    loadAppList();
                } else {
                    UIAction.showResponseError(SchoolAppCenterFragment.this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.handleResponse(response);
        }


    }


    /**
     * Most types set one field on a GroupInfo that carries only the group id, and send it through
     * addGroups. m_school_group_display and m_im_permission instead send a single MetaData record
     * through addGroupMetaData and return before addGroups. An unmatched type still sends the
     * group with only its id set.
     */
    protected void submitOption(GroupSwitchFragment.OptionItem option) {
        if (currentItem == null)
            return;
        String type = currentItem.getType();
        currentOption = option;
        initHandler();
        GroupList groupList = new GroupList();
        ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>(1);
        GroupInfo group = new GroupInfo();
        group.setId(Long.parseLong(groupId));
        if ("m_group_chat_on".equals(type)) {
            group.setIsChat(option.getValue());
        } else if ("m_group_address_on".equals(type)) {
            group.setIsAddressList(option.getValue());
        } else if ("m_group_is_review".equals(type)) {
            group.setIsReview(option.getValue());
        } else if ("m_group_is_new".equals(type)) {
            group.setIsNew(option.getValue());
        } else if ("m_group_is_invite".equals(type)) {
            group.setIsInvite(option.getValue());
        } else if ("m_group_is_audit".equals(type)) {
            group.setIsAudit(option.getValue());
        } else if ("m_group_view_type_on".equals(type)) {
            group.setViewType(String.valueOf(option.getValue()));
        } else if ("m_group_nick_name_on".equals(type)) {
            group.setIsModifyNickname(option.getValue());
        } else if ("m_school_group_display".equals(type)) {
            GroupResp gr = new GroupResp();
            MetaData md = new MetaData();
            if (schoolMetaId != null)
                md.setId(schoolMetaId);
            md.setUserId(Long.parseLong(getUserId2()));
            md.setMetaType("m_school_group_display");
            // Stored as the text "true" only for value 1, and "false" for anything else; the
            // extension ties it to the group number.
            md.setObj(option.getValue() == 1 ? "true" : "false");
            md.setExtension(groupNumber);
            List<MetaData> metaDataList = new ArrayList<MetaData>(1);
            metaDataList.add(md);
            gr.setMetaDatas(metaDataList);
            initHandler();
            showProgress(R.string.submitting_data, false);
            new GroupManager(getActivity().getApplicationContext()).addGroupMetaData(gr, getUserId2(), new WeakRefResponseListener(this));
            return;
        } else if ("m_im_permission".equals(type)) {
            GroupResp gr = new GroupResp();
            MetaData md = new MetaData();
            if (imMetaId != null)
                md.setId(imMetaId);
            md.setUserId(Long.parseLong(getUserId2()));
            md.setMetaType("m_im_permission");
            // Stored as the numeric value in text form, keyed by appCode rather than the group
            // number.
            md.setObj(String.valueOf(option.getValue()));
            md.setExtension(appCode);
            List<MetaData> metaDataList = new ArrayList<MetaData>(1);
            metaDataList.add(md);
            gr.setMetaDatas(metaDataList);
            initHandler();
            showProgress(R.string.submitting_data, false);
            new GroupManager(getActivity().getApplicationContext()).addGroupMetaData(gr, getUserId2(), new WeakRefResponseListener(this));
            return;
        }
        groups.add(group);
        groupList.setGroups(groups);
        showProgress(R.string.submitting_data, false);
        getGroupService().addGroups(groupList, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == optionPopup) {
            GroupSwitchFragment.OptionItem opt = (GroupSwitchFragment.OptionItem) item.getData();
            if (opt != null)
                submitOption(opt);
        }
    }

    /**
     * Lays out two row types in one list: section titles (type 0) and app rows with a switch (type
     * 1). Each type inflates its own layout and keeps its own holder class in the view tag, so
     * recycled views are only reused within the same type.
     */
    public class AppSwitchAdapter extends SectionedListAdapter {

        private Context context;
        private LayoutInflater inflater;

        public AppSwitchAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            setShowLastDivider(false);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int layout) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0: {
                    //其他（标题)
                    AppInfo info = (AppInfo) getItem(position);
                    SectionTitleHolder holder;
                    if (convertView == null) {
                        holder = new SectionTitleHolder();
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder.sectionTitleText = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionTitleHolder) convertView.getTag();
                    }
                    String name = info.getName();

                    holder.sectionTitleText.setText(StringUtils.nullToEmpty(name));
                }
                break;
                case 1: {
                    AppInfo app = null;
                    GroupCheckHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_app_switch, parent, false);
                        holder = new GroupCheckHolder();
                        holder.groupView = convertView.findViewById(R.id.item);
                        holder.textView = (TextView) convertView.findViewById(R.id.text);
                        holder.secondaryText = (TextView) convertView.findViewById(R.id.remark);
                        holder.checkBox = (CheckBox) convertView.findViewById(R.id.switch_on);
                        // The switch only displays state; with it disabled and non-clickable, taps
                        // fall through to the row and reach onItemClick, which sends the change to
                        // the server.
                        holder.checkBox.setOnCheckedChangeListener(null);
                        holder.checkBox.setOnClickListener(null);
                        holder.checkBox.setEnabled(false);
                        holder.checkBox.setClickable(false);
                        convertView.setTag(holder);
                    } else {
                        holder = (GroupCheckHolder) convertView.getTag();
                    }
                    app = (AppInfo) getItem(position);
                    holder.textView.setText(StringUtils.nullToEmpty(app.getName()));
                    // A missing open flag is shown as off, which matches submitAppSwitch sending
                    // ENABLED for a null flag.
                    int isOpen = app.getIsOpen() == null ? Constants.EnableFlag.DISABLED : app.getIsOpen();
                    holder.checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.on_off_checkbox));
                    holder.checkBox.setChecked(isOpen == Constants.EnableFlag.ENABLED);
                    String remark = app.remark;
                    if (StringUtils.isNotBlank(remark)) {
                        holder.secondaryText.setVisibility(View.VISIBLE);
                        holder.secondaryText.setText(getString(R.string.remark_fmt, remark));
                    } else {
                        // INVISIBLE rather than GONE keeps the row height the same whether or not
                        // a remark is shown.
                        holder.secondaryText.setVisibility(View.INVISIBLE);
                    }
                }
                break;
                default:
                    break;
            }
            return convertView;
        }

        // items without an id are section headers
        @Override
        public int getItemViewType(int position) {
            AppInfo info = (AppInfo) getItem(position);
            // An id of 0 also counts as a header, and so does a null item.
            return info != null && info.getId() != null && info.getId() != 0 ?
                    1 : 0;
        }

        /**
         * Only app rows are clickable, so header entries never reach onItemClick.
         */
        @Override
        public boolean isEnabled(int position) {
            int type = getItemViewType(position);
            return 1 == type;
        }
    }

    /**
     * Built on the application context so that the adapter does not hold the activity; showAppList
     * and onActivityCreated share this single instance.
     */
    private AppSwitchAdapter getAdapter() {
        if (adapter == null) {
            adapter = new AppSwitchAdapter(getActivity().getApplicationContext());
        }
        return adapter;
    }

    /**
     * The request runs without a progress dialog, and its reply is handled in handleResponse.
     */
    private void loadAppList() {
        initHandler();
        getGroupService().getSchoolAppList(getUserId2(), appCode, "school_app", true, new WeakRefResponseListener(this));
    }

    @Override
    protected int getTitleRes() {
        return R.string.app_center_title;
    }

    protected Uri getGroupUri() {
        // Online groups are read from the official group table, others from the normal one.
        return isOnline ? ProviderUris.Group2.officialUri : ProviderUris.Group2.uri;
    }

    @Override
    protected int getListMode() {
        return -1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String userId = getUserId2();
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), getGroupUri(), groupNumber, userId);
        if (group == null) {
            closeSelf();
        } else {
            if (StringUtils.isEmpty(group.getPId())) {
                closeSelf();
            } else {
                canEdit = ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId);
                appCode = group.getPId();
                listView.setAdapter(getAdapter());
                final String key = GroupManager.buildFileGroupKey(userId, "school_app", appCode, null);
                GroupResp o = Utility.loadCacheJson(getActivity(), userId, key, GroupResp.class);
                if (o != null && o.getCode() == 1) {
                    applyGroupInfo(o);
                }
                loadAppList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            if (!canEdit) {
                showLongToastRes(R.string.group_switch_tip);
                return;
            }
            OptionItem item = (OptionItem) v.getTag();
            if (item != null) {
                clickedView = v;
                showPermissionPopup(item);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle sis = getArguments();
        groupId = sis.getString("group_id");
        groupNumber = sis.getString("group_number");
        groupType = sis.getString("group_type");
        isOnline = sis.getBoolean("group_online", false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only enabled rows (apps) are delivered here, and the tapped app is kept in selectedApp
        // for submitAppSwitch.
        if (!(parent instanceof ListView) || ((ListView) parent).getHeaderViewsCount() >= 0) {
            Object o = parent.getItemAtPosition(position);
            if (o == null) {
                return;
            }
            AppInfo appInfo = (AppInfo) o;
            selectedApp = appInfo;
            submitAppSwitch();

        }
    }

    /**
     * Sends the opposite of the app's current state: null gives ENABLED, ENABLED gives DISABLED,
     * and any other value gives ENABLED. The row is not updated locally; the reply in
     * handleResponse reloads the list.
     */
    private void submitAppSwitch() {
        showProgress(R.string.submitting_data, false);
        int enable = selectedApp.getIsOpen() == null ? Constants.EnableFlag.ENABLED :
                selectedApp.getIsOpen() == Constants.EnableFlag.ENABLED ?
                        Constants.EnableFlag.DISABLED : Constants.EnableFlag.ENABLED;
        getGroupService().setSchoolApp(getUserId2(), String.valueOf(selectedApp.getId()), appCode, enable, new WeakRefResponseListener(this));

    }
}
