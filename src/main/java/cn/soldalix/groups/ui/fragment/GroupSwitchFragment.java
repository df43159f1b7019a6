/*
 * Shows a group's feature switches as a list fed by an AppRelationLoader and lets a permitted
 * member change them. Tapping a list row flips that record's isNew flag locally, then sends either
 * an app-relation edit (rows with an app id) or a chat-on metadata write (the row with id -105). A
 * second path starts from a clicked view tagged with a SwitchSetting: an OptionsDialog offers
 * values, and the chosen OptionItem is sent as a one-group update. The fields clickedView,
 * currentSetting and pendingOption carry state from the click to handleResponse, which rewrites
 * the clicked row once the server reports code 1.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.AppRelationLoader;
import cn.soldalix.groups.logic.transport.data.GroupAppRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupList;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.SwitchSetting;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.holder.GroupCheckHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能设置列表
 */
@FragmentName("GroupSwitchFragment")
public class GroupSwitchFragment extends PlainListFragment
        implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener, OptionsDialog.OnItemSelectListener {

    /**
     * Rows currently bound to the adapter; onLoadFinished replaces this reference with a newly
     * built list rather than editing it in place.
     */
    private List<ContentQueries.GroupAppRecord> items;
    /**
     * Optional rows placed ahead of the loaded records in onLoadFinished; they are added only when
     * the list is non-null and non-empty.
     */
    private List<ContentQueries.GroupAppRecord> headerItems;
    private GroupSwitchAdapter adapter;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    /**
     * Read from the "group_online" argument; getGroupUri uses it to choose the official provider
     * URI over the normal one.
     */
    private boolean online;
    /**
     * Computed once in onCreate; when false, both onClick and onItemClick show a toast and return
     * without opening a dialog or sending a request.
     */
    private boolean editable = false;

    private AppRelationLoader loader;
    private OptionsDialog optionsPopup;

    /**
     * Set in onClick just before the dialog opens, so the request-263 success branch knows which
     * row's value text to rewrite.
     */
    private View clickedView;
    /**
     * Setting whose dialog is open; addDisposable reads its type to decide which GroupInfo field
     * to fill.
     */
    private SwitchSetting currentSetting;
    /**
     * Option sent by the latest update, kept so the success response can copy its text and value
     * back into currentSetting.
     */
    private OptionItem pendingOption;

    /**
     * Created lazily by getTransport and reused by the dialog path; the list-click path builds its
     * own GroupManager for each request.
     */
    private GroupManager transport;


    /**
     * Maps a switch type and a raw value to a label plus value. For the eight allow/deny types, 1
     * gives the allow label and any other number gives the deny label with value 0. For
     * "m_group_is_open", 0 is close, 2 is school, and any other number gives open with value 1. A
     * non-empty type outside these branches returns an item with null text and value 0.
     */
    private OptionItem createOption(String type, int i) {
        OptionItem item = new OptionItem();
        if ("m_group_chat_on".equals(type) || "m_group_address_on".equals(type) || ("m_group_is_review".equals(type))
                || "m_group_is_new".equals(type) || "m_group_is_invite".equals(type)
                || "m_group_nick_name_on".equals(type) || "m_is_student_new".equals(type) || "m_group_is_audit".equals(type)) {
            if (1 == i) {
                item.setText(getString(R.string.member_permission_arrow));
                item.setValue(1);
            } else {
                item.setValue(0);
                item.setText(getString(R.string.member_permission_un_arrow));
            }
        } else if ("m_group_is_open".equals(type)) {
            if (0 == i) {
                item.setText(getString(R.string.course_group_menu_item_close));
                item.setValue(0);
            } else if (2 == i) {
                item.setText(getString(R.string.course_group_menu_item_school));
                item.setValue(2);
            } else {
                item.setText(getString(R.string.course_group_menu_item_open));
                item.setValue(1);
            }
        } else if ("m_group_view_type_on".equals(type)) {
            // The view-type value is compared as text, so only 1, 2 and 4 get a label; any other
            // number leaves the item with null text and value 0.
            String position = String.valueOf(i);
            if ("1".equals(position)) {
                item.setText(getString(R.string.member_permission_view_list));
                item.setValue(Integer.parseInt("1"));
            } else if ("2".equals(position)) {
                item.setText(getString(R.string.member_permission_view_column));
                item.setValue(Integer.parseInt("2"));
            } else if ("4".equals(position)) {
                item.setText(getString(R.string.member_permission_view_column_list));
                item.setValue(Integer.parseInt("4"));
            }
        } else {
            // An empty type falls back to the deny label with value 0; a non-empty unknown type
            // gets no label at all.
            if (StringUtils.isEmpty(type)) {
                item.setText(getString(R.string.member_permission_un_arrow));
                item.setValue(0);
            }
        }

        return item;
    }

    /**
     * Fills the shared dialog for one setting. The positions fix the display order: allow then
     * deny for the binary types, close, school, open for the open type, and list, column,
     * column-list for the view type. Any other type shows the dialog with no entries.
     */
    private void showOptions(SwitchSetting setting) {
        // Returning early while the dialog is visible keeps currentSetting from being swapped out
        // before the user has picked a value for the setting already on screen.
        if (optionsPopup != null && optionsPopup.isShowing()) {
            return;
        }
        currentSetting = setting;
        // The dialog is created once per view and reused; clear() empties the entries left over
        // from the previous setting.
        if (optionsPopup == null) {
            optionsPopup = new OptionsDialog(getActivity());
            optionsPopup.setItemListener(this);
        }
        optionsPopup.clear();
        OptionItem item;

        String type = setting.getType();
        if ("m_group_chat_on".equals(type) || "m_group_address_on".equals(type)
                || ("m_group_is_review".equals(type)) || "m_group_is_new".equals(type) || "m_group_is_invite".equals(type)
                || "m_group_nick_name_on".equals(type) || "m_is_student_new".equals(type) || "m_group_is_audit".equals(type)) {
            item = createOption(type, 1);
            optionsPopup.addItemWithData(0, item.getText(), item);
            item = createOption(type, 0);
            optionsPopup.addItemWithData(1, item.getText(), item);
        } else if ("m_group_is_open".equals(type)) {
            item = createOption(type, 0);
            optionsPopup.addItemWithData(0, item.getText(), item);
            item = createOption(type, 2);
            optionsPopup.addItemWithData(1, item.getText(), item);
            item = createOption(type, 1);
            optionsPopup.addItemWithData(2, item.getText(), item);
        } else if ("m_group_view_type_on".equals(type)) {
            item = createOption(type, Integer.parseInt("1"));
            optionsPopup.addItemWithData(0, item.getText(), item);
            item = createOption(type, Integer.parseInt("2"));
            optionsPopup.addItemWithData(1, item.getText(), item);
            item = createOption(type, Integer.parseInt("4"));
            optionsPopup.addItemWithData(2, item.getText(), item);
        }
        optionsPopup.show();
    }

    /**
     * Value-and-label pair attached to each dialog entry as its data; onItemSelected casts the
     * data back to this type.
     */
    public static class OptionItem {
        int value;
        String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int v) {
            this.value = v;
        }
    }

    /**
     * Pushes the given list into the single adapter and redraws the rows.
     */
    private void updateItems(List<ContentQueries.GroupAppRecord> items) {
        GroupSwitchAdapter ga = getAdapter();
        ga.setItems(items);
        ga.notifyDataSetChanged();
    }

    /**
     * Built from the application context the first time it is needed, then reused for every
     * dialog-driven update.
     */
    private GroupManager getTransport() {
        if (transport == null) {
            transport = new GroupManager(getActivity().getApplicationContext());
        }
        return transport;
    }

    private GroupSwitchAdapter getAdapter() {
        if (adapter == null) {
            adapter = new GroupSwitchAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * Results arrive through a WeakRefResponseListener and may come after the fragment has been
     * detached, so isAdded() is checked before any view or resource is touched.
     */
    @Override
    protected void handleResponse(Response response) {

        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 263: {
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // All three fields must be set; the setting's text and value are updated in
                    // place and the tag is reset on the clicked view, so the row changes without a
                    // reload.
                    if (clickedView != null && currentSetting != null && pendingOption != null) {
                        currentSetting.setText(pendingOption.getText());
                        currentSetting.setValue(pendingOption.getValue());
                        clickedView.setTag(currentSetting);
                        TextView value = (TextView) clickedView.findViewById(R.id.value);
                        if (value != null) {
                            value.setText(StringUtils.nullToEmpty(pendingOption.getText()));
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            case 284: {
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // The record was already flipped in onItemClick before the request went out,
                    // so a redraw is enough to show the new state.
                    getAdapter().notifyDataSetChanged();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            case 285:
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    getAdapter().notifyDataSetChanged();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // Request ids not handled here go to the superclass.
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Sends one change through addGroups as a GroupList holding a single GroupInfo with the group
     * id and only the field that matches the current type. For example, choosing column in
     * "m_group_view_type_on" sets viewType to "2". A type without a branch here, such as
     * "m_group_is_open", sends the group with only its id. groupId must parse as a long.
     */
    protected void addDisposable(OptionItem item) {
        if (currentSetting == null) {
            return;
        }
        String type = currentSetting.getType();
        // Stored before the request, because the success branch in handleResponse reads it to
        // update the row.
        pendingOption = item;
        initHandler();
        GroupList list = new GroupList();
        ArrayList<GroupInfo> newItems = new ArrayList<GroupInfo>(1);
        GroupInfo group = new GroupInfo();
        group.setId(Long.parseLong(groupId));
        if ("m_group_chat_on".equals(type)) {
            group.setChatOn(item.getValue());
        } else if ("m_group_address_on".equals(type)) {
            group.setAddressOn(item.getValue());
        } else if ("m_group_is_review".equals(type)) {
            group.setReview(item.getValue());
        } else if ("m_group_is_new".equals(type)) {
            group.setIsNew(item.getValue());
        } else if ("m_group_is_invite".equals(type)) {
            group.setInvite(item.getValue());
        } else if ("m_group_is_audit".equals(type)) {
            group.setIsAudit(item.getValue());
        } else if ("m_group_view_type_on".equals(type)) {
            group.setViewType(String.valueOf(item.getValue()));
        } else if ("m_group_nick_name_on".equals(type)) {
            group.setNickNameOn(item.getValue());
        } else if ("m_is_student_new".equals(type)) {
            group.setStudentNew(item.getValue());
        }
        newItems.add(group);
        list.setGroups(newItems);
        showProgress(R.string.submitting_data, false);
        getTransport().addGroups(list, getUserId2(), new WeakRefResponseListener(this));
    }

    /**
     * Entries from any dialog other than optionsPopup, and entries with no attached data, are
     * ignored.
     */
    @Override
    public void onItemSelected(OptionsDialog d, OptionsDialog.OptionItem item) {
        if (d == optionsPopup) {
            OptionItem i = (OptionItem) item.getData();
            if (i != null) {
                addDisposable(i);
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.group_switch_title;
    }

    protected Uri getGroupUri() {
        if (online) {
            return ProviderUris.Group2.officialUri;
        }
        return ProviderUris.Group2.uri;
    }

    /**
     * -1 is passed to the superclass as the list mode.
     */
    @Override
    protected int getListMode() {
        return -1;
    }

    /**
     * Binds an empty list first so the adapter exists before loader 1 starts; its results then
     * replace the rows in onLoadFinished.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        updateItems(items);

        getLoaderManager().initLoader(1, null, this);
    }

    /**
     * Handles clicks on views with id R.id.item whose tag holds a SwitchSetting; an untagged view
     * is ignored, and other ids go to the superclass.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            if (!editable) {
                showLongToastRes(R.string.group_switch_tip);
                return;
            }
            SwitchSetting tag = (SwitchSetting) v.getTag();
            if (tag != null) {
                clickedView = v;
                showOptions(tag);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * getArguments() must be non-null. When group_id is empty, closeSelf() is called, but the rest
     * of the method still runs. Edit rights come from GroupMember.isNormalType, given the current
     * user id twice.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        groupId = arg.getString("group_id");
        groupNumber = arg.getString("group_number");
        groupName = arg.getString("group_name");
        groupType = arg.getString("group_type");
        online = arg.getBoolean("group_online", false);
        if (StringUtils.isEmpty(groupId)) {
            closeSelf();
        }
        String userId = getUserId2();
        editable = ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId);
    }

    /**
     * Loader 1 is created once and kept; when it is requested again, onContentChanged is called on
     * the kept instance to force a fresh load. Any other id returns null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            case 1:
                if (this.loader == null) {
                    this.loader = new AppRelationLoader(getActivity(), groupNumber, null, getUserId2());
                } else {
                    this.loader.onContentChanged();
                }
                loader = this.loader;
                break;
            default:
                return loader;
        }
        return loader;
    }

    /**
     * The dialog is hidden and dropped because it was built on the old view's activity, so
     * showOptions builds a new one next time; loader 1 is also destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (optionsPopup != null) {
            if (optionsPopup.isShowing()) {
                optionsPopup.hide();
            }
            optionsPopup = null;
        }
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // onViewCreated adds one header view, so position 0 is the padding header, and 0 minus 1
        // header is below zero, so the tap is ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        if (!editable) {
            showLongToastRes(R.string.group_switch_tip);
            return;
        }
        ContentQueries.GroupAppRecord record = (ContentQueries.GroupAppRecord) parent.getItemAtPosition(position);

        // Only rows with an app id, or the id -105 row, can toggle; any other row returns here.
        // The flip maps isNew 1 to 2 and any other value to 1, so 0 and 2 both become 1.
        if (StringUtils.isEmpty(record.getAppId())) {
            if (record.getId() != -105) {
                return;
            } else {
                record.setIsNew("1".equals(String.valueOf(record.getIsNew())) ? Integer.parseInt("2") : Integer.parseInt("1"));
            }
        } else {
            record.setIsNew("1".equals(String.valueOf(record.getIsNew())) ? Integer.parseInt("2") : Integer.parseInt("1"));
        }

        if (!StringUtils.isEmpty(record.getAppId())) {
            /**
             * 编辑应用状态
             */
            GroupResp resp = new GroupResp();
            GroupAppRelationInfo info = new GroupAppRelationInfo();
            // The app id must parse as a long; the status sent is the flipped isNew value as text,
            // with no sort order.
            info.setAppId(Long.parseLong(record.getAppId()));
            info.setStatus(String.valueOf(record.getIsNew()));
            info.setSort(null);
            ArrayList<GroupAppRelationInfo> infos = new ArrayList<>();
            infos.add(info);
            resp.setAppRelations(infos);

            initHandler();
            showProgress(R.string.submitting_data, false);
            GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
            groupManager.editGroupApp(resp, getUserId2(), new WeakRefResponseListener(this));
        } else {
            /**
             * 编辑群组信息
             */
            if (-105 == record.getId()) {
                // Looks up an existing "m_group_chat_on" record for this group and user; when one
                // exists, its obj is parsed as the metadata id, otherwise the id stays unset.
                ContentQueries.MsgExtRecord exRecord = ContentQueries.MsgExtRecord.findFirstByMTEx(getActivity(), groupNumber, "m_group_chat_on", getUserId2());

                GroupResp resp = new GroupResp();
                MetaData info = new MetaData();

                if (null != exRecord) {
                    info.setId(Long.parseLong(exRecord.getObj()));
                }

                info.setGroupNumber(groupNumber);
                info.setKey("m_group_chat_on");
                // A flipped value of 1 is sent as "true"; 2 is sent as "false".
                if ("1".equals(String.valueOf(record.getIsNew()))) {
                    info.setValue("true");
                } else {
                    info.setValue("false");
                }
                List<MetaData> infos = new ArrayList<>();
                infos.add(info);

                resp.setMetaDatas(infos);

                initHandler();
                showProgress(R.string.submitting_data, false);
                GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
                groupManager.addGroupMetaData(resp, getUserId2(), new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * Builds a new list each time, with header rows first and then the loader's rows; null or
     * empty data leaves only the headers.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        switch (id) {
            case 1:
                List<ContentQueries.GroupAppRecord> items = (List<ContentQueries.GroupAppRecord>) data;
                List<ContentQueries.GroupAppRecord> allItems = new ArrayList<ContentQueries.GroupAppRecord>();
                if (headerItems != null && !headerItems.isEmpty()) {
                    allItems.addAll(headerItems);
                }

                if (items != null && !items.isEmpty()) {
                    allItems.addAll(items);
                }

                this.items = allItems;
                updateItems(this.items);
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is cleared here; the adapter keeps the last rows it was given.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        // empty header view as top padding of the list
        View convertHeaderView = new View(getActivity());
        // The blank header only adds top padding, but it also moves every row's position by one,
        // which onItemClick allows for.
        convertHeaderView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.page_padding_top));
        listView.addHeaderView(convertHeaderView);
        // When updateLsToCanceled returns null, the fragment closes and the adapter is never
        // attached to the list.
        if (ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), getGroupUri(), groupNumber, getUserId2()) == null) {
            closeSelf();
        } else {
            listView.setAdapter(getAdapter());
        }
    }

    /**
     * Uses two row types: 0 for a null or nameless record, drawn as a section divider, and 1 for a
     * named record, drawn as a text row with a switch.
     */
    public class GroupSwitchAdapter extends SectionedListAdapter {

        private final Context context;
        private final LayoutInflater inflater;

        public GroupSwitchAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            setShowLastDivider(false);
        }

        @Override
        public int getItemViewType(int position) {
            ContentQueries.GroupAppRecord t = (ContentQueries.GroupAppRecord) getItem(position);
            return t == null || StringUtils.isEmpty(t.getName()) ? 0 : 1;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int itemViewType) {
            switch (getItemViewType(position)) {
                default:
                case 0:
                    // A recycled convertView is reused as is; the list passes back a view of the
                    // same type, so no new inflate is needed.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_divider_item, parent, false);
                    }
                    break;

                case 1: {
                    GroupCheckHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_app_switch, parent, false);
                        holder = new GroupCheckHolder();
                        holder.groupView = convertView.findViewById(R.id.item);
                        holder.textView = (TextView) convertView.findViewById(R.id.text);
                        holder.checkBox = (CheckBox) convertView.findViewById(R.id.switch_on);
                        // The checkbox has no listeners and is disabled and non-clickable, so it
                        // only shows state; the toggle itself happens through onItemClick on the
                        // row.
                        holder.checkBox.setOnCheckedChangeListener(null);
                        holder.checkBox.setOnClickListener(null);
                        holder.checkBox.setEnabled(false);
                        holder.checkBox.setClickable(false);
                        convertView.setTag(holder);
                    } else {
                        holder = (GroupCheckHolder) convertView.getTag();
                    }

                    ContentQueries.GroupAppRecord gs = (ContentQueries.GroupAppRecord) getItem(position);
                    holder.textView.setText(StringUtils.nullToEmpty(gs.getName()));

                    // Rows that onItemClick ignores (no app id and not -105) get the locked
                    // drawable and always show as checked; the other rows show on only when isNew
                    // is 1.
                    if (StringUtils.isEmpty(gs.getAppId()) && -105 != gs.getId()) {
                        holder.checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.on_unable_off_checkbox));
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.on_off_checkbox));
                        holder.checkBox.setChecked("1".equals(String.valueOf(gs.getIsNew())));
                    }
                    break;
                }
            }

            return convertView;
        }
    }
}
