/*
 * Lists contacts from one local contacts group as a searchable, sectioned list with checkboxes,
 * lets the user pick several, and passes the picks to the DirectAddPerson screen for adding to a
 * group. onCreate reads the group number and other arguments. onViewCreated builds the title bar,
 * the list with the search bar as its header, and the section indexer. onActivityCreated then
 * reads the group's cached member list and loads the contacts, so it depends on the views already
 * existing. The fragment and its adapter share one selection map keyed by contact id, and search
 * swaps the adapter's items between the full list and a filtered one.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.ui.DirectAddPerson;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.SectionIndexerView;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.ContactIndexItem;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableItemViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("ImportFromLocalContactsFragment")
public class ImportFromLocalContactsFragment extends BaseResponseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
AdapterView.OnItemClickListener, SearchBar.SearchListener {

    /**
     * Read from the "local_contacts_group_id" argument, defaulting to 0, and passed to
     * getContactsForGroup to choose which contacts are listed.
     */
    private long localContactsGroupId;
    private String title;
    protected SearchBar searchBar;
    /** 通信录展示列表 */
    private ListView listView;
    private EditText searchEditText;
    private SectionIndexerView indexerView;
    private SectionIndexerView.SectionOverlayListener indexerListener;
    private ContactIndexItem sectionHeader;
    /**
     * The full, unfiltered list the adapter shows; its leading index item has already been removed
     * into sectionHeader. onSearchCleared restores the adapter to this list.
     */
    private List contacts;
    private String groupNumber;
    private String groupType;
    private String groupName;
    private Button okButton;
    /**
     * Distinct, non-empty mobile numbers of the group's existing members, taken from the cached
     * member response. It stays null when no cache exists and is passed as is to
     * getContactsForGroup.
     */
    private ArrayList<String> memberIds;
    private ContactsAdapter contactsAdapter;
    private LocalContactsManager contactsManager;
    /**
     * Current picks keyed by contact id, so clicking a contact a second time removes it. Created
     * lazily on the first click and handed to the adapter, which reads it to set the checkboxes.
     */
    private HashMap<String, LocalContactsManager.ContactEntity> selectedContacts;

    /**
     * Shows the count only when something is picked. For example, 3 picks use the ok_with_count
     * text with 3, and 0 picks fall back to the plain ok text.
     */
    private void updateOkButton(int size) {
        if (size > 0) {
            okButton.setText(getString(R.string.ok_with_count, size));
        } else {
            okButton.setText(getString(R.string.ok));
        }
    }

    /**
     * Renders two row types over a mixed item list: null or String items become section headers,
     * and ContactEntity items become checkable contact rows.
     */
    private class ContactsAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;
        /**
         * The same map object as the fragment's selectedContacts once setSelectedContacts has been
         * called. Until then it is null and every row shows unchecked.
         */
        private HashMap<String, LocalContactsManager.ContactEntity> selectedContacts;

        public ContactsAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        /**
         * Only the last row of a section gets a visible divider, so the line separates sections
         * rather than individual rows.
         */
        @Override
        protected int getDividerRes(int position, boolean isLastWithinSection) {
            return isLastWithinSection ? R.drawable.bg_check_list_item_divider : R.drawable.bg_pref_item_divider_none;
        }

        @Override
        public View createItemView(int position, View view, ViewGroup parent, int viewType) {
            SectionHeaderHolder sectionHeaderHolder = null;
            ContactViewHolder contactViewHolder = null;
            Object item;
            // The type comes from getItemViewType below, so the holder cast on a recycled view
            // matches the layout that view was inflated with.
            switch (getItemViewType(position)) {
                case 0:
                    if (view == null) {
                        view = inflater.inflate(R.layout.list_section_item, parent, false);
                        sectionHeaderHolder = new SectionHeaderHolder();
                        sectionHeaderHolder.bindViews(view);
                        view.setTag(sectionHeaderHolder);
                    } else {
                        sectionHeaderHolder = (SectionHeaderHolder) view.getTag();
                    }
                    item = getItem(position);
                    // A null item also maps to type 0, and this check leaves the header text
                    // unchanged for it.
                    if (item instanceof String) {
                        sectionHeaderHolder.sectionTitleText.setText((String) item);
                    }
                    break;
                case 1:
                    if (view == null) {
                        view = inflater.inflate(R.layout.local_contact_list_item, parent, false);

                        contactViewHolder = new ContactViewHolder();
                        contactViewHolder.checkBox = (CheckBox) view.findViewById(R.id.check);
                        contactViewHolder.nameView = (TextView) view.findViewById(R.id.name);
                        contactViewHolder.mobileView = (TextView) view.findViewById(R.id.mobile_num);

                        ((CheckableItemViews.CheckableLayout) view).setCheckableChild(contactViewHolder.checkBox);

                        view.setTag(contactViewHolder);
                    } else {
                        contactViewHolder = (ContactViewHolder) view.getTag();
                    }
                    item = getItem(position);
                    if (item instanceof LocalContactsManager.ContactEntity) {
                        LocalContactsManager.ContactEntity contact = (LocalContactsManager.ContactEntity) item;
                        // The checkbox is set on every bind, because recycled views would
                        // otherwise keep the checked state of the contact they last showed.
                        if (selectedContacts != null && selectedContacts.containsKey(contact.getContactId())) {
                            contactViewHolder.checkBox.setChecked(true);
                        } else {
                            contactViewHolder.checkBox.setChecked(false);
                        }

                        contactViewHolder.nameView.setText(contact.getDisplayName());
                        contactViewHolder.mobileView.setText(contact.getPhone());
                    } else {
                        contactViewHolder.checkBox.setChecked(false);
                        contactViewHolder.nameView.setText("");
                        contactViewHolder.mobileView.setText("");
                    }
                    break;
            }
            return view;
        }

        public void setSelectedContacts(HashMap<String, LocalContactsManager.ContactEntity> selectedContacts) {
            this.selectedContacts = selectedContacts;
        }

        /**
         * The split follows item class, not position: for example, a list of "A", contact, contact
         * gives types 0, 1, 1.
         */
        @Override
        public int getItemViewType(int position) {
            Object o = getItem(position);
            return o == null || o instanceof String ? 0 : 1;
        }

        class ContactViewHolder {
            CheckBox checkBox;
            /** 联系人名称 */
            TextView nameView;
            TextView mobileView;
        }
    }

    /**
     * 加载成员信息。
     *
     * @param response 成员响应实体
     */
    private void loadExistingMembers(GroupResp response) {
        // The list is reset on each call, so a second load replaces the members rather than adding
        // to them.
        if (memberIds == null) {
            memberIds = new ArrayList<>();
        }
        memberIds.clear();

        // Only a response with code 1 is accepted; any other code leaves memberIds empty.
        if (response == null || response.getCode() != 1) {
            return;
        }

        List<GroupRelationInfo> relations = response.getGroupRelationInfos();
        if (relations == null || relations.isEmpty()) {
            return;
        }

        // Skips empty mobiles and duplicates. For example, relations with mobiles X, X and an
        // empty one give memberIds holding X once.
        for (GroupRelationInfo relationInfo : relations) {
            String mobile = relationInfo.getMobileNum();
            if (!StringUtils.isEmpty(mobile) && !memberIds.contains(mobile)) {
                memberIds.add(mobile);
            }
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.import_from_local_contacts, container, false);
    }

    /**
     * 生成成员缓存的键。
     *
     * @param messageType 群的类型
     * @return 缓存键
     */
    protected String buildMembersUrl(String messageType) {
        // A message type of "5" selects the school_members key; every other value, null included,
        // selects group_members.
        String type;
        if ("5".equals(messageType)) {
            type = "school_members";
        } else {
            type = "group_members";
        }

        // Uses the groupNumber field, so this must run after onCreate has read the arguments.
        return GroupManager.buildFileGroupKey(getUserId(), type, groupNumber, null);
    }

    @Override
    public void onSearchCleared(SearchBar source) {
        // Re-binds the header saved at load time, because a search may have bound the indexer to a
        // filtered header.
        if (sectionHeader != null) {
            indexerView.bind(sectionHeader, listView);
        }
        contactsAdapter.setItems(contacts);
        contactsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchTextChanged(SearchBar source, String text) {
        // The filtered result may start with its own index item. That item is taken off the list
        // and bound to the indexer, so the adapter receives only rows.
        List searchList = contactsManager.filterContacts(contacts, text);
        if (searchList != null && !searchList.isEmpty()) {
            Object o = searchList.get(0);
            if (o instanceof ContactIndexItem) {
                ContactIndexItem sh = (ContactIndexItem) searchList.remove(0);
                indexerView.bind(sh, listView);
            }
        }
        contactsAdapter.setItems(searchList);
        contactsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        contactsManager = new LocalContactsManager(getActivity());

        // A null result means the group cannot be found for this user, and the screen closes
        // before anything is loaded.
        ContentQueries.GroupInfo2 result     = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId());
        if (result == null) {
            closeSelf();
            return;
        }

        String userId         = getUserId();
        // The group type from the query chooses the cache key, and that key is used to read a
        // previously saved member response.
        final String url      = buildMembersUrl(result.getType());
        final GroupResp groupResp = Utility.loadCacheJson(getActivity(),
                userId, url, GroupResp.class);
        if (groupResp != null) {
            loadExistingMembers(groupResp);
        }

        // memberIds must be filled before this call, since it is passed along with the group id.
        List contactList = contactsManager.getContactsForGroup(localContactsGroupId, memberIds);

        if (contactList != null && !contactList.isEmpty()) {
            // The first element of the loaded list is taken as the section index data and removed,
            // so neither the adapter nor contacts include it.
            final Object obj = contactList.remove(0);
            if (obj != null) {
                sectionHeader = (ContactIndexItem) obj;
                if (indexerView != null) {
                    indexerView.setSectionIndexer((ContactIndexItem) obj);
                }
            }
        }
        // The adapter and contacts hold the same list object, so clearing contacts later also
        // empties what the adapter shows.
        contactsAdapter = new ContactsAdapter(getActivity());
        contactsAdapter.setItems(contactList);
        listView.setAdapter(contactsAdapter);
        contacts = contactList;

        // With nothing to pick, the confirm button is hidden.
        if (contacts == null || contacts.isEmpty()) {
            okButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment has been detached are dropped.
        if (!isAdded()) {
            return;
        }

        // Cancelled results and results without data go to the base class, so the add screen's
        // request code is acted on only on success.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // 4107 is the request code onClick uses to start DirectAddPerson. Its success ends
            // this screen through setResultAndFinish with an empty intent.
            case 4107:
                setResultAndFinish(new Intent());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left title button acts like the system back key.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            if (listView == null) {
                return;
            }

            // Confirming with nothing picked shows a toast and starts nothing.
            if (selectedContacts == null || selectedContacts.isEmpty()) {
                showLongToastRes(R.string.please_select_local_contact_empty);
                return;
            }

            ArrayList<LocalContactsManager.ContactEntity> contactEntities = new ArrayList<>();
            // Copies the picked entities into a list for the intent. HashMap iteration order is
            // unspecified, so this order need not match the list order.
            for (Map.Entry<String, LocalContactsManager.ContactEntity> entity : selectedContacts.entrySet()) {
                contactEntities.add(entity.getValue());
            }

            Intent intent = DirectAddPerson.newIntent(getActivity(), groupNumber, groupName, groupType);
            DirectAddPerson.putTitle(intent, getString(R.string.add_group_member_from_contacts));
            DirectAddPerson.putContacts(intent, contactEntities);
            // Started for a result so that onActivityResult can close this screen once the add
            // succeeds.
            startActivityForResult(intent, 4107);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every argument is optional here, but a missing or empty group number closes the screen
        // straight away.
        Bundle data = getArguments();
        if (data != null) {
            localContactsGroupId = data.getLong("local_contacts_group_id", 0L);
            title = data.getString("title");

            groupNumber = data.getString("group_number");
            groupName = data.getString("group_name");
            groupType = data.getString("group_type");
        }

        if (StringUtils.isEmpty(groupNumber)) {
            closeSelf();
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // contacts is the adapter's item list as well, so this also empties the adapter.
        if (contacts != null) {
            contacts.clear();
        }

        if (memberIds != null) {
            memberIds.clear();
            memberIds = null;
        }

        // Dropping the selection means a recreated view starts with nothing picked. The map is
        // built again on the next click.
        if (selectedContacts != null) {
            selectedContacts.clear();
            selectedContacts = null;
        }
    }

    /**
     * Toggles the selection of the clicked contact.
     *
     * @param parent   The AdapterView where the item has been clicked.
     * @param view     The view within the AdapterView that was clicked (this will be a
     *                 view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The search bar is a list header, so a position below the header count is a header row
        // and is ignored. For example, with one header, position 0 gives realPos -1.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int h = listView.getHeaderViewsCount();
            int realPos = position - h;

            if (realPos < 0) {
                return;
            }
        }

        // The raw position is used here, because the ListView's getItemAtPosition already accounts
        // for header views.
        LocalContactsManager.ContactEntity contact = (LocalContactsManager.ContactEntity) parent.getItemAtPosition(position);
        if (contact != null) {

            String contactId = contact.getContactId();

            if (selectedContacts == null) {
                selectedContacts = new HashMap<>();
            }

            // Toggles by contact id: a contact already in the map is removed, otherwise it is
            // added.
            if (selectedContacts.containsKey(contactId)) {
                selectedContacts.remove(contactId);
            } else {
                selectedContacts.put(contactId, contact);
            }
            // Re-assigns the map because the adapter has no reference to it before the first
            // click. The redraw then updates every visible checkbox.
            contactsAdapter.setSelectedContacts(selectedContacts);
            contactsAdapter.notifyDataSetChanged();

            updateOkButton(selectedContacts.size());
        }
    }

    /**
     * Callback method to be invoked when the list or grid has been scrolled. This will be
     * called after the scroll has completed
     * <p/>
     * This callback will be invoked with the first and last positions of the visible
     * items, and the total number of items in the list.
     * <p/>
     * Implementers can override this to implement "lazy loading", checking whether the
     * user has scrolled close to the bottom of the list and start a background task to
     * load the next "page" of data.
     *
     * @param view             The view whose scroll state is being reported
     * @param firstVisibleItem the index of the first visible cell (ignore if
     *                         visibleItemCount == 0)
     * @param visibleItemCount the number of visible cells
     * @param totalItemCount   the number of items in the list adaptor
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Callback method to be invoked while the list view or grid view is being scrolled. If the
     * view is being scrolled, this method will be called before the next frame of the scroll is
     * rendered. In particular, it will be called before any calls to
     * {@link Adapter#getView(int, View, ViewGroup)}.
     *
     * @param view        The view whose scroll state is being reported
     * @param scrollState The current scroll state. One of {@link #SCROLL_STATE_TOUCH_SCROLL} or
     *                    {@link #SCROLL_STATE_IDLE}.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // The soft keyboard is hidden as soon as the user starts dragging the list, so it does
            // not cover the rows during a search.
            case SCROLL_STATE_TOUCH_SCROLL:
                if (searchEditText != null) {
                    KeyboardUtils.hideSoftInput(getActivity(), searchEditText.getWindowToken());
                }
                break;
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitle(this, title);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        if (groupName != null) {
            UIAction.setSubTitleText(this, groupName);
        }

        // The right title button is kept so that updateOkButton can change its text and
        // onActivityCreated can hide it.
        okButton = UIAction.setRightButton(view, R.string.ok, this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setItemsCanFocus(true);
        // Checkbox state is drawn from selectedContacts in the adapter, not from the ListView's
        // own checked positions.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // The search bar layout is detached from its inflated parent because a view can have only
        // one parent. It is then added to the list as a header, so it scrolls with the rows.
        View hv = view.findViewById(R.id.search_bar_layout);
        ((ViewGroup) hv.getParent()).removeView(hv);
        // AbsListView expects its children to carry AbsListView layout params, so the params are
        // replaced before the view is added as a header.
        hv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
        // Adding the header with isSelectable false keeps it from being picked as a row, but it
        // still shifts every adapter position by one.
        listView.addHeaderView(hv, null, false);

        searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        searchEditText = searchBar.getEditText();

        indexerView = (SectionIndexerView) view.findViewById(R.id.section_indexer);
        indexerView.setTag(SectionIndexerView.sectionChars);
        indexerListener = new SectionIndexerView.SectionOverlayListener(
                (TextView) view.findViewById(R.id.indexer_text), 500);
        indexerView.setIndexerListener(indexerListener);

        // Gives the indexer an empty index item to bind before contacts load. onActivityCreated
        // later replaces it with the loaded one.
        if (sectionHeader == null) {
            sectionHeader = new ContactIndexItem(false);
        }
        indexerView.bind(sectionHeader, listView);
    }
}
