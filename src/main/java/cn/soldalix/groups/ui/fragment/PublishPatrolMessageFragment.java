/*
 * Shows a patrol checklist for one place, lets the user open each check item to record its result
 * and attached message, and then sends all of them as one message. onCreate reads the arguments,
 * onViewCreated finds the views, and onActivityCreated clears state and requests the details.
 * handleResponse passes the loaded groups to bindPatrolItems, which flattens them into one list of
 * group headers and items. That list is shared with PatrolItemAdapter. Results from the per-item
 * editor come back through onActivityResult and are stored in maps that buildMessage later turns
 * into the outgoing message.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PlaceReserveManager;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.DetailsResponse;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 巡检登记
 */
@FragmentName("PublishPatrolMessageFragment")
public class PublishPatrolMessageFragment extends BasePublishFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Per-item messages, keyed by the item's index in items rather than by item id, so the keys
     * stay valid only while items keeps its current order.
     */
    private final HashMap<Integer, Message> messageMap = new HashMap<>();
    /**
     * Flat list of group headers (isParent true) and check items. The adapter holds this same list
     * object, so it must be cleared and refilled in place, never reassigned.
     */
    private List<DetailsResponse.DetailItem> items = new ArrayList<>();
    /**
     * Keyed by the "extra_position" extra returned from the editor. onItemClick reads it back by
     * item.getId(), so the editor is expected to echo that id.
     */
    private HashMap<Integer, String> classJsonMap = new HashMap<>();
    private HashMap<Integer, String> memberJsonMap = new HashMap<>();

    private String placeId;
    private String placeName;
    private String msgId;
    private Context context;
    private PatrolItemAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;
    private View emptyView;
    private boolean isEdit;
    private boolean isPublish;
    private int selectedPosition;

    /**
     * Builds the launch intent for this screen. The extra keys must match the ones onCreate reads
     * from the arguments.
     */
    public static final Intent newIntent(Context context, String placeId, String msgId,
                            String groupNumber, String groupId, String groupName, boolean isEdit) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishPatrolMessageFragment.class);
        intent.putExtra("placeId", placeId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("IS_EDIT", isEdit);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /**
     * Rebuilds items from the response. Each non-empty group adds a header row followed by its
     * items, and each item that already carries a message is also saved through MessageManager and
     * recorded in messageMap.
     */
    private void bindPatrolItems(List<DetailsResponse.ItemGroup> itemGroups) {
        // A null or empty response only shows the empty view and leaves any existing rows
        // untouched.
        if (itemGroups == null || itemGroups.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        items.clear();
        for (DetailsResponse.ItemGroup itemGroup : itemGroups) {
            // Groups with no items are skipped, so a header never appears without children.
            if (itemGroup.getItems() == null || itemGroup.getItems().size() <= 0) {
                continue;
            }
            // The header is a new DetailItem carrying the group's name and id, marked as a parent
            // so the adapter draws it as a section and clicks on it are ignored.
            DetailsResponse.DetailItem groupTitle = new DetailsResponse.DetailItem();
            groupTitle.setItemName(itemGroup.getName());
            groupTitle.setId(itemGroup.getId());
            groupTitle.setParent(true);
            items.add(groupTitle);
            List<DetailsResponse.DetailItem> detailItems = itemGroup.getItems();
            for (int x = 0; x < detailItems.size(); x++) {
                DetailsResponse.DetailItem item = detailItems.get(x);
                item.setParent(false);
                Message message = item.getMessage();
                if (message != null) {
                    List<Message> list = new ArrayList<>();
                    list.add(message);
                    if (Utility.isNotEmpty((Collection<?>) list)) {
                        MessageManager.getInstance(getActivity()).saveMessages(list, getUserId(), null,
                                null, ProviderUris.MemberMessage.prUri, null, null, true, true, true, true, null);
                    }
                    // items.size() is read before the item is added, so the key equals the item's
                    // own index. For example, with one header already in items, the first item's
                    // message is stored under 1 and the item then lands at index 1.
                    messageMap.put(items.size(), message);
                }
                items.add(item);
            }
        }
        // If every group was empty, nothing was added and the empty view is shown instead of the
        // list.
        if (items.size() > 0) {
            refreshPatrolList();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the editor's result to the item last clicked. selectedPosition must still point at
     * that row, which holds because onItemClick sets it just before starting the editor.
     */
    private void handleEditResult(Intent data) {
        String text = data.getStringExtra("text");
        if (!StringUtils.isEmpty(text)) {
            // An unparsable message is ignored, and the previous entry stays in place.
            Message m = Message.fromJsonString(text);
            if (m != null) {
                messageMap.put(selectedPosition, m);
            }
        }
        String status = data.getStringExtra("status");
        if (!StringUtils.isEmpty(status)) {
            // The returned status becomes the item's result, which the adapter uses to show normal
            // or abnormal. The list is then redrawn.
            items.get(selectedPosition).setResult(status);
            adapter.notifyDataSetChanged();
        }
        String classJson = data.getStringExtra("class_json");
        String memberJson = data.getStringExtra("member_json");
        // -1 means the editor sent no position, and in that case neither JSON value is kept.
        int itemId = data.getIntExtra("extra_position", -1);
        if (-1 != itemId) {
            if (!StringUtils.isEmpty(classJson)) {
                classJsonMap.put(itemId, classJson);
            }
            if (!StringUtils.isEmpty(memberJson)) {
                memberJsonMap.put(itemId, memberJson);
            }
        }
    }

    /**
     * Creates and attaches the adapter only once. Later calls just notify it, because it already
     * shares the items list.
     */
    private void refreshPatrolList() {
        if (adapter == null) {
            adapter = new PatrolItemAdapter(context, items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getTitleRes() {
        return R.string.patrol;
    }

    @Override
    protected boolean isContentRequired() {
        return false;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected void addRecommendCheck(View view) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_patrol_message;
    }

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    /**
     * Builds on the base message, or on a new one if the base returns null. Attached messages
     * become children and every check item's result goes into msgJson as a JSON list.
     */
    @Override
    protected Message buildMessage(boolean isDraft) {
        Message message = super.buildMessage(isDraft);
        if (null == message) {
            message = new Message();
        }
        message.setType("121601");
        message.setGroupId(groupNumber);
        // placeId must be a numeric string, otherwise Long.parseLong throws NumberFormatException.
        message.setCategoryId(Long.parseLong((placeId)));
        List<Message> children = new ArrayList<>();
        // Children follow HashMap iteration order, not list order, and null entries are dropped.
        Set<HashMap.Entry<Integer, Message>> set = messageMap.entrySet();
        for (HashMap.Entry<Integer, Message> entry : set) {
            Message item = entry.getValue();
            if (item != null) {
                children.add(item);
            }
        }
        message.setChildren(children);
        List<DetailsResponse.ItemResult> list = new ArrayList<>();
        // Only check items produce an ItemResult; header rows are skipped. Each result carries the
        // item's id, its itemId, the current result and the place.
        for (DetailsResponse.DetailItem item : items) {
            if (!item.isParent()) {
                DetailsResponse.ItemResult itemResult = new DetailsResponse.ItemResult();
                itemResult.id = item.getId();
                itemResult.itemId = item.getItemId();
                itemResult.result = item.getResult();
                itemResult.placeId = placeId;
                list.add(itemResult);
            }
        }
        message.setMsgJson(GsonUtil.getGson().toJson(list));

        // A non-null msgId makes the message carry the existing id instead of a new one.
        if (msgId != null) {
            message.setId(Long.valueOf(msgId));
        }
        return message;
    }

    /**
     * State is cleared before the request so that a re-created view starts empty. The adapter is
     * attached right away over the empty list and fills when the response arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        progressBar.setVisibility(View.VISIBLE);
        new PlaceReserveManager(getActivity().getApplicationContext()).getPatrolDetails(getUserId(), placeId, msgId, new WeakRefResponseListener(this));
        refreshPatrolList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with the editor's request code is handled here. Every other
        // result goes to the base class.
        if (resultCode == Activity.RESULT_OK) {
            if (45082 == requestCode) {
                handleEditResult(data);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onSendSuccess(Message result) {
        // A successful send hides the loading indicator and closes the screen.
        hideLoading();
        closePage();
    }

    /**
     * Reads the launch arguments. Keys that are absent leave null strings and false flags.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            placeId = args.getString("placeId");
            placeName = args.getString("place_name");
            groupNumber = args.getString("group_number");
            msgId = args.getString("msg_id");
            isEdit = args.getBoolean("IS_EDIT");
            isPublish = args.getBoolean("is_publish");
        }
    }

    /** Starts a load of the details afresh: the items and their attached data are cleared. */
    private void initData() {
        items.clear();
        messageMap.clear();
        classJsonMap.clear();
        memberJsonMap.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Header rows are ignored. In edit mode, a tap opens the item editor with the item's stored
     * message and JSON extras; otherwise it opens a project publish screen for the item.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // selectedPosition is set even for a header tap. That is harmless because only the editor
        // result reads it, and the editor is started only for items.
        selectedPosition = position;
        DetailsResponse.DetailItem item = (DetailsResponse.DetailItem) adapterView.getItemAtPosition(position);
        if (item == null || item.isParent()) {
            return;
        }
        if (isEdit) {
            Message message = messageMap.get(selectedPosition);
            String messageJson = null;
            if (message != null) {
                messageJson = message.toJsonString();
            }
            // Unlike messageMap, these maps are read by item id, matching how handleEditResult
            // stores them.
            String classJson = classJsonMap.get(item.getId());
            String memberJson = memberJsonMap.get(item.getId());
            Intent intent = NormalActivity.buildMsgJsonIntent(context, groupNumber, item.toJson(), messageJson);
            Message noReplyMessage = item.getLinkedMessage();
            // A linked message, when present, is passed on by its id as a string.
            if (noReplyMessage != null) {
                intent.putExtra("message_id", String.valueOf(noReplyMessage.getId()));
            }
            if (!StringUtils.isEmpty(classJson)) {
                intent.putExtra("class_json", classJson);
            }
            if (!StringUtils.isEmpty(memberJson)) {
                intent.putExtra("member_json", memberJson);
            }
            // The request code must match the one checked in onActivityResult, or the editor's
            // result would fall through to the base class.
            startActivityForResult(intent, 45082);
        } else {
            // Outside edit mode the item is opened for publishing text about it, tied to this
            // item's itemId and to msgId.
            PublishTextFragment.SearchParams sp = new PublishTextFragment.SearchParams(groupId, groupNumber, groupName, groupType);
            sp.setMessageType("121602");
            sp.setItemId(item.getItemId() + "");
            sp.setMsgId(msgId);
            sp.setHint(getString(R.string.publish_project_text_hint));
            sp.setMode(5);
            startActivity(PublishProjectFragment.newIntent(getActivity(), sp));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are looked up here, so onActivityCreated can show progressBar and bind the
        // list only after this has run.
        context = getActivity();
        UIAction.setFragmentTitle(this, getString(R.string.patrol));
        // Only edit mode shows the confirm button, with this fragment as its click handler.
        // Otherwise the title's right button is hidden.
        if (isEdit) {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        } else {
            view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        }
        listView = (ListView) view.findViewById(R.id.listview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
    }

    /**
     * When isPublish is set, sending is left to the base class. Otherwise the pending message gets
     * a uuid if it lacks one and is sent to the collect URI, with this fragment as the callback.
     */
    @Override
    protected void sendMessageRequest() {
        if (isPublish) {
            super.sendMessageRequest();
        } else {
            if (StringUtils.isEmpty(pendingMessage.getUuid())) {
                pendingMessage.setUuid(MessageManager.newUuid());
            }
            MessageManager.getInstance(getActivity().getApplicationContext()).sendMessage(pendingMessage,
                    getUserId(), 1, PublishPatrolMessageFragment.this, ProviderUris.MessageCollect.collectSUri);
        }
    }

    /**
     * Request id 11523 is the details load started in onActivityCreated. Every other id goes to
     * the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 11523: {
                progressBar.setVisibility(View.GONE);
                DetailsResponse dr = (DetailsResponse) response.getData();
                // Only a non-null response with code 1 is bound. Anything else shows the error and
                // the empty view, and the progress bar is hidden in both cases.
                if (dr != null && dr.getCode() == 1) {
                    bindPatrolItems(dr.getDetails());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            }

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Draws the shared items list with two row layouts, one for group headers and one for check
     * items. A row's id is simply its position.
     */
    class PatrolItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private List<DetailsResponse.DetailItem> list;

        /**
         * These values must stay below getViewTypeCount(), which is 2, because the list uses them
         * to index its recycled views.
         */
        private final int typeItem = 0;
        private final int typeSection = 1;

        public PatrolItemAdapter(Context context, List<DetailsResponse.DetailItem> items) {
            this.context = context;
            list = items;
            inflater = LayoutInflater.from(context);
        }

        public DetailsResponse.DetailItem getItemAt(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries count as item rows, but getView would then fail on getItemName, so
            // items must not contain nulls.
            return list.get(position) != null && list.get(position).isParent() ? typeSection : typeItem;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {

                case typeItem: {
                    ItemViewHolder holder;
                    // Each view type recycles only its own layout, so the tag of a reused view is
                    // always the holder type that this branch expects.
                    if (convertView == null) {
                        holder = new ItemViewHolder();
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder.keyText = (TextView) convertView.findViewById(R.id.key);
                        holder.valueText = (TextView) convertView.findViewById(R.id.value);
                        holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }

                    DetailsResponse.DetailItem item = getItemAt(position);
                    holder.keyText.setText(item.getItemName());
                    // result "2" marks an abnormal check
                    if ("2".equals(item.getResult())) {
                        holder.valueText.setText(getString(R.string.status_unnormal));
                        holder.valueText.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
                    } else {
                        holder.valueText.setText(getString(R.string.status_normal));
                        holder.valueText.setTextColor(context.getResources().getColor(R.color.first_text_color));
                    }
                }
                break;

                case typeSection: {
                    TextView textView;
                    if (convertView == null) {
                        // Section rows store their TextView directly as the tag, with no holder
                        // object.
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        textView = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(textView);
                    } else {
                        textView = (TextView) convertView.getTag();
                    }
                    DetailsResponse.DetailItem item = list.get(position);
                    textView.setText(item.getItemName());
                    break;
                }
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Caches the views found in an item row so that recycled rows skip findViewById.
         */
        class ItemViewHolder {

            TextView keyText;
            TextView valueText;
            ImageView arrow;
        }

    }

}
