/*
 * Builds the screen for composing or editing a delivery message. The user picks a client, sees
 * that client's reach figures, and ticks categories in a sectioned checkbox list, and these
 * choices are saved as ClientDeliverResp JSON inside the message. onCreate reads the bundle
 * arguments and onViewCreated binds the views. onActivityCreated then either requests the category
 * list when there is no msg_id, or restores the stored message. Row taps and checkbox changes both
 * rewrite flags in the shared categories list and rebind the one adapter, and buildMessage reads
 * that list back when the message is submitted.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClientDeliverResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.SectionTitleHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.ExtendListView;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishDeliveryFragment")
public class PublishDeliveryFragment extends BasePublishFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView clientView;
    private TextView activeReachView;
    private TextView upReachView;
    private ExtendListView listView;


    /**
     * Backing list for the adapter, holding both section-title rows and checkable rows. Every
     * toggle writes its flag here, and buildMessage reads only this list, so it must stay the one
     * source of truth.
     */
    private List<CategoryResp.Category> categories;
    /**
     * Null until a client is picked or a stored message is restored. While it is null,
     * buildMessage with validate set refuses to build.
     */
    private CrmClientInfoResp.ClientInfo clientInfo;
    private String groupId;
    private String groupName;
    private String groupNumber;
    private String groupType;
    /**
     * Null or empty means a new message. Otherwise it routes to loadStoredMessage and to direct
     * sending, and it must be numeric because buildMessage parses it as a long.
     */
    private String msgId;
    private String messageType;

    private String title;

    private CategoryAdapter adapter;
    /**
     * Starts true so new messages are editable. loadStoredMessage may set it false, which hides
     * the OK button and leaves item clicks unhandled.
     */
    private boolean clientEditable = true;
    private ImageButton okButton;

    /**
     * The single CategoryAdapter is created on first use. The checkbox listener is attached only
     * if clientEditable is true when the adapter is first built, so a read-only draft must be
     * restored before this is first called.
     */
    private CategoryAdapter getCategoryAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
            adapter.setShowLastDivider(true);
            if (clientEditable) {
                adapter.setOnCheckedChangeListener(this);
            }
        }
        return adapter;
    }

    /**
     * Restores a saved message found by msgId under the group's messages URI for the current user.
     * Nothing changes if no record is found. If the JSON fails to parse, only the title and
     * subtitle are set.
     */
    private void loadStoredMessage() {
        ContentQueries.BaseRecord r = ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), msgId, getUserId2());
        if (r != null) {

            UIAction.setFragmentTitleRes(this, R.string.publish_delivery_title);
            UIAction.setSubTitleText(this, r.getFun());

            String json = r.getMJson();
            // A fresh ClientInfo is assigned before parsing, even when the JSON has no client id,
            // so the null-client check in buildMessage passes for any restored record.
            clientInfo = new CrmClientInfoResp.ClientInfo();
            ClientDeliverResp resp = ClientDeliverResp.fromJson(json);
            if (resp != null) {
                if (resp.getClientId() != null) {
                    clientInfo.setId(resp.getClientId());

                    initHandler();
                    CRMManager manager = new CRMManager(getActivity().getApplicationContext());
                    // Reach figures are fetched for the stored client id, through a weak-reference
                    // listener on this fragment.
                    manager.getClientReach(String.valueOf(resp.getClientId()), new WeakRefResponseListener(this));
                }
                clientInfo.setName(StringUtils.nullToEmpty(resp.getClientName()));
                clientView.setText(StringUtils.nullToEmpty(resp.getClientName()));

                List<CategoryResp.Category> deliver = resp.getDelivers();
                if (deliver != null && !deliver.isEmpty()) {
                    // Stored delivers use the category-prefixed fields. They are copied into the
                    // id, type, name and flag fields that the adapter and toggle code read, which
                    // is the reverse of the mapping in buildMessage. A null or empty stored list
                    // leaves categories as it was.
                    categories = new ArrayList<CategoryResp.Category>();
                    for (CategoryResp.Category c : deliver) {
                        CategoryResp.Category me = new CategoryResp.Category();
                        me.setType(c.getCategoryType());
                        me.setName(c.getCategoryName());
                        me.setFlag(c.getFlag());
                        me.setId(c.getCategoryId());
                        categories.add(me);
                    }
                }

                title = r.getContent();

                String manageFlag = ContentQueries.GroupInfo2.queryManageFlag(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
                // Editing is allowed when the record's getFuId matches the current user, or when
                // the group's manage flag is exactly "1".
                clientEditable = StringUtils.isSameOrEqual(r.getFuId(), getUserId2())
                        || "1".equals(manageFlag);
                if (clientEditable) {
                    okButton.setVisibility(View.VISIBLE);
                    listView.setOnItemClickListener(this);
                } else {
                    okButton.setVisibility(View.GONE);
                }
                // This runs after clientEditable is settled, so an adapter first built here gets
                // the checkbox listener only when editing is allowed.
                showCategories();

                getContentEditText().setText(StringUtils.nullToEmpty(r.getContent()));
            }
        }
    }

    /**
     * Attaches the shared adapter and hands it the current list, which may still be null if no
     * categories have been loaded yet.
     */
    private void showCategories() {
        CategoryAdapter adapter = getCategoryAdapter();

        listView.setAdapter(adapter);
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }


    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_delivery, container, false);
    }

    /**
     * Returns null, so nothing is sent, in two cases: validation is on and no client is set, or
     * there are no categories (this applies even with validate false). Otherwise the base message
     * gets ClientDeliverResp JSON, the message type from the arguments and, when editing, the
     * stored id.
     */
    @Override
    protected Message buildMessage(boolean validate) {
        if (validate && clientInfo == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast,
                    R.string.publish_contract_client));
            return null;
        }

        if (categories == null || categories.isEmpty()) {
            return null;
        }
        Message m = super.buildMessage(validate);
        if (m != null) {
            ClientDeliverResp resp = new ClientDeliverResp();
            if (clientInfo != null) {
                resp.setClientId(clientInfo.getId());
                resp.setClientName(clientInfo.getName());
            }

            List<CategoryResp.Category> l = new ArrayList<CategoryResp.Category>();
            // Each category is copied into the category-prefixed fields. A category that was never
            // toggled has a null flag, and it is saved as DISABLED.
            for (CategoryResp.Category c : categories) {
                CategoryResp.Category me = new CategoryResp.Category();
                me.setCategoryId(c.getId());
                me.setCategoryType(c.getType());
                me.setCategoryName(c.getName());
                if (c.getFlag() == null) {
                    me.setFlag(String.valueOf(Constants.EnableFlag.DISABLED));
                } else {
                    me.setFlag(c.getFlag());
                }
                l.add(me);
            }
            resp.setDelivers(l);
            m.setMsgJson(resp.toJson());
            m.setType(messageType);
            if (!StringUtils.isEmpty(msgId)) {
                // Long.parseLong throws NumberFormatException if msg_id holds anything but a
                // number.
                m.setId(Long.parseLong(msgId));
            }
        }
        return m;
    }

    @Override
    protected boolean isContentRequired() {
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, before any view or
        // getActivity call.
        if (!isAdded()) {
            return;
        }

        // Request 1280 carries the category list, which replaces categories wholesale, so ticks
        // made before it arrives are lost. Request 3862 fills the two reach value views. A null
        // body or a code other than 1 is reported through showResponseError, and all other ids go
        // to the base class.
        int requestType = response.getRequestInfo().getRequestId();
        switch (requestType) {
        case 1280: {
                    CategoryResp r = (CategoryResp) response.getData();
                    if (r == null || r.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        return;
                    }
                    categories = r.getCategories();
                    showCategories();
                }
                 break;
        case 3862: {
                GroupClientsResp rd = (GroupClientsResp) response.getData();
                if (rd != null && (rd.getCode() == 1)) {
                    activeReachView.setText(rd.getReachInfo().getLastWeekActiveReach());
                    upReachView.setText(rd.getReachInfo().getAddUpActiveReach());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
        default: {
                super.handleResponse(response);
        }
        }
    }

    @Override
    protected int getHintRes() {
        return R.string.add_demand;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no msg_id, the adapter is attached before the category request so the list is wired
        // up while the reply is pending, and categories are requested for this group. With a
        // msg_id, loadStoredMessage runs instead and decides whether taps are enabled.
        if(StringUtils.isEmpty(msgId)) {
            listView.setAdapter(getCategoryAdapter());

            initHandler();
            new CategoryLogic(getActivity().getApplicationContext())
                    .requestCategoryListWithGroup(getUserId2(), 0L, "102_103", groupNumber, new WeakRefResponseListener(PublishDeliveryFragment.this));
            listView.setOnItemClickListener(this);
        } else {
            loadStoredMessage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Non-OK results go to the base class, so request codes it owns are still handled there.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 306: {
                if (data != null) {
                    // The picker returns the chosen client as JSON in the "text" extra. An empty
                    // or unparseable value keeps the previous client. A valid one replaces
                    // clientInfo, shows its name and requests reach figures for its id.
                    String json = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(json)) {
                        CrmClientInfoResp.ClientInfo clientInfo = CrmClientInfoResp.ClientInfo.fromJson5(json);
                        if (clientInfo != null) {
                            this.clientInfo = clientInfo;
                            clientView.setText(StringUtils.nullToEmpty(this.clientInfo.getName()));

                            Long id = this.clientInfo.getId();
                            initHandler();
                            CRMManager crm = new CRMManager(getActivity().getApplicationContext());
                            crm.getClientReach(String.valueOf(id), new WeakRefResponseListener(PublishDeliveryFragment.this));
                        }
                    }
                }
            }
            break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The row's Category comes from the checkbox tag, which createItemView sets before
        // setChecked. Its new flag is then copied to every category in the list with the same
        // non-null, non-zero id, so duplicate entries stay in step before the list is rebound.
        CategoryResp.Category me = (CategoryResp.Category) buttonView.getTag();
        me.setFlag(isChecked ? String.valueOf(Constants.EnableFlag.ENABLED) : String.valueOf(Constants.EnableFlag.DISABLED));

        Long theId = me.getId();
        for (CategoryResp.Category c : categories) {
            if (c.getId() != null && !(c.getId() == 0)) {
                if (c.getId().equals(theId)) {
                    c.setFlag(me.getFlag());
                }
            }
        }

        CategoryAdapter adapter = getCategoryAdapter();
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            // Opens the client picker. Its result returns to onActivityResult under request code
            // 306.
            case R.id.operation_client_item: {
                Intent intent = NormalActivity.createMessageIntent(getActivity(), groupNumber, groupName);
                startActivityForResult(intent, 306);
            }
            break;
            // This is the OK button kept in okButton. For read-only stored messages it is hidden,
            // so this branch is not reached from it.
            case R.id.title_right_img_btn: {
                submitMessage();
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required: if getArguments returned null this would throw. message_type is
        // copied into every built message.
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        messageType = args.getString("message_type");
        msgId = args.getString("msg_id");
    }

    /**
     * Header rows (position before getHeaderViewsCount) are ignored. Rows whose id is null or 0,
     * such as section titles, cannot be toggled. A null or DISABLED flag flips to ENABLED,
     * anything else flips to DISABLED. Every category with the same id gets the tapped
     * row's new flag, as in onCheckedChanged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The condition holds for any parent that is not a ListView. For a ListView, it holds only
        // when the position is past the header rows, so a position of 0 with one header is
        // skipped.
        if (!(parent instanceof ListView && ((position - (((ListView) parent).getHeaderViewsCount())) < 0))) {
            CategoryResp.Category c = (CategoryResp.Category) parent.getItemAtPosition(position);
            if (c != null) {
                if (c.getId() == null || c.getId() == 0) {
                    return;
                }
                Long TheId = c.getId();
                String flag = c.getFlag();
                String newFlag = (flag == null || String.valueOf(Constants.EnableFlag.DISABLED).equals(flag))
                        ? String.valueOf(Constants.EnableFlag.ENABLED) : String.valueOf(Constants.EnableFlag.DISABLED);
                // If categories is null or empty, nothing is changed or rebound.
                if (categories != null && !categories.isEmpty()) {
                    for (CategoryResp.Category category : categories) {
                        if (category.getId() != null && !(category.getId() == 0)) {
                            if (category.getId().equals(TheId)) {
                                category.setFlag(newFlag);
                            }
                        }
                    }

                    CategoryAdapter adapter = getCategoryAdapter();
                    adapter.setItems(categories);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound here, before onActivityCreated, which relies on listView, clientView and
        // okButton being set.
        UIAction.setFragmentTitle(this, getString(R.string.add_option_fmt, getString(R.string.publish_delivery_title)));

        // okButton is kept so loadStoredMessage can hide it when the user may not edit.
        okButton = UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (ExtendListView) view.findViewById(R.id.list);
        listView.setInScrollContainer(true);

        // Three rows share one key/value layout. Only the client row is clickable, and the two
        // reach rows show right-aligned values that handleResponse fills.
        View clientItem = view.findViewById(R.id.operation_client_item);
        ((TextView) clientItem.findViewById(R.id.key)).setText(R.string.publish_contract_client);
        clientItem.setOnClickListener(this);
        clientView = (TextView) clientItem.findViewById(R.id.value);
        clientView.setHint(R.string.hint_should);

        View activeReachItem = view.findViewById(R.id.active_reach_item);
        ((TextView) activeReachItem.findViewById(R.id.key)).setText(R.string.last_week_active_reach);
        activeReachView = (TextView) activeReachItem.findViewById(R.id.value);
        activeReachView.setGravity(Gravity.RIGHT);

        View upReachItem = view.findViewById(R.id.up_reach_item);
        ((TextView) upReachItem.findViewById(R.id.key)).setText(R.string.add_up_active_reach);
        upReachView = (TextView) upReachItem.findViewById(R.id.value);
        upReachView.setGravity(Gravity.RIGHT);
    }


    @Override
    protected void submitMessage() {
        // A stored message is validated and then sent directly through MessageManager to the
        // group's messages URI while a progress indicator shows. New messages take the base class
        // path.
        if (!StringUtils.isEmpty(msgId)) {
            Message message = buildMessage(true);
            if (message != null) {
                initHandler();
                showProgress(R.string.submitting_data, false);
                MessageManager.getInstance(getActivity().getApplicationContext())
                        .sendMessage(message, getUserId2(), 1, new WeakRefResponseListener(this), MessageManager.getMessagesUri(groupNumber));
            }
        } else {
            super.submitMessage();
        }
    }

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    /**
     * Renders categories as two row kinds: section titles for type "102" and checkbox rows for
     * everything else. Only checkbox rows respond to taps.
     */
    public class CategoryAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;
        /**
         * Attached only when a checkbox row is first inflated, so it must be set before any rows
         * are created. Rows inflated earlier never receive it.
         */
        private CompoundButton.OnCheckedChangeListener checkedListener;

        public CategoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int type) {
            CategoryResp.Category c = (CategoryResp.Category) getItem(position);
            switch (type) {
                case 0: {
                    SectionTitleHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionTitleHolder();
                        holder.sectionTitleText = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionTitleHolder) convertView.getTag();
                    }
                    holder.sectionTitleText.setText(StringUtils.nullToEmpty(c.getName()));
                }
                break;
                case 1: {
                    CheckItemHolder holder;
                    if (convertView == null) {
                        holder = new CheckItemHolder();
                        convertView = inflater.inflate(R.layout.list_checkbox_item, parent, false);
                        holder.titleView = (TextView) convertView.findViewById(R.id.title);
                        holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
                        if (checkedListener != null) {
                            holder.checkBox.setOnCheckedChangeListener(checkedListener);
                        }
                        convertView.setTag(holder);
                    } else {
                        holder = (CheckItemHolder) convertView.getTag();
                    }
                    holder.titleView.setText(StringUtils.nullToEmpty(c.getName()));
                    // The tag must be set before setChecked. A listener fired by setChecked then
                    // reads this row's category, not the one the recycled view showed before.
                    holder.checkBox.setTag(c);
                    // Only a flag equal to ENABLED shows as checked, so a null or DISABLED flag
                    // appears unticked.
                    holder.checkBox.setChecked(String.valueOf(Constants.EnableFlag.ENABLED).equals(c.getFlag()));
                }
                break;
            }
            return convertView;
        }

        public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            checkedListener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            CategoryResp.Category c = (CategoryResp.Category) getItem(position);
            // type "102" entries are shown as section headers
            return (c != null && "102".equals(c.getType())) ? 0 : 1;
        }

        /**
         * Section titles are disabled so list clicks skip them. Checkbox rows stay enabled, so
         * tapping anywhere on the row toggles through onItemClick.
         */
        @Override
        public boolean isEnabled(int position) {
            if (getItemViewType(position) != 0) {
                return true;
            }
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType returns, 0 and 1, or recycled views could
            // be cast to the wrong holder.
            return 2;
        }

        /**
         * Caches the title and checkbox views of a checkbox row, kept as the row's tag so recycled
         * rows skip findViewById.
         */
        class CheckItemHolder {
            TextView titleView;
            CheckBox checkBox;
        }
    }
}
