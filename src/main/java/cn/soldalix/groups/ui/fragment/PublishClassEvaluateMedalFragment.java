/*
 * Lets the user pick up to three medals for an existing class evaluation message and sends them as
 * an update of that message. The group, message id, content, status, type and recipient list all
 * come from the fragment arguments. The medals are loaded from the cached category tree, or
 * requested when there is no cache, and shown in a grid. In the grid, taps toggle each node's
 * checked flag and keep the shared selectedCount. publishMedals reads the checked flags, builds
 * the message and calls updateMessage. A successful update broadcasts a local intent and closes
 * the fragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryTreeResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布班级评价勋章
 */
@FragmentName("PublishClassEvaluateMedal")
public class PublishClassEvaluateMedalFragment extends BaseResponseFragment implements View.OnClickListener {
    /**
     * Set in onViewCreated; the grid adapter uses it to inflate its cells.
     */
    private Context context;

    /**
     * The upper limit on checked medals, enforced only by the tap handler in MedalGridAdapter.
     */
    private final int maxCount = 3;
    /**
     * Status written on every recipient Praise built in publishMedals.
     */
    private final String selectedFlag = "1";
    /**
     * Changed only by grid taps, +1 on check and -1 on uncheck; it is compared with maxCount
     * before a new check.
     */
    private int selectedCount = 0;

    private MemberGridExtGridView gridView;
    private View emptyView;

    protected String groupId;
    protected String groupName;
    protected String groupNumber;

    /**
     * Recipients parsed from the "json_string" argument; they become the message's toUsers and
     * notify list.
     */
    protected List<GroupRelationInfo> relationInfos;

    private String contentText;
    /**
     * Id of the message being updated; publishMedals converts it with Long.valueOf, so it must be
     * numeric.
     */
    private String msgId;
    private String status;
    private String messageType;

    /**
     * Child nodes of the medal category tree. Their checked flags are the current selection, and
     * the same list object is shared with the grid adapter.
     */
    private List<CategoryTreeResp.CategoryNode> medals;
    /**
     * Filled with recipient user ids while a message is built and then sent as the notify list.
     */
    private List<String> selectedIds = new ArrayList<>();

    public PublishClassEvaluateMedalFragment() {
    }

    /**
     * With no medals the empty view is shown, and tapping it reloads. Otherwise the grid gets a
     * new adapter over the current list.
     */
    private void refreshMedalGrid() {
        if (medals == null || medals.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            gridView.setMembers(new MedalGridAdapter(medals));
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.publish_class_medal, null);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Medal tree response. On success the medals are replaced when a category is present.
            // On failure an error is shown and the grid is refreshed, which shows the empty view
            // if no medals were loaded before.
            case 0x0525:
                CategoryTreeResp resp = (CategoryTreeResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    if (resp.getCategory() != null) {
                        medals = resp.getCategory().getChilds();
                    }
                    refreshMedalGrid();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    refreshMedalGrid();
                }
                break;
            // Result of the updateMessage call in publishMedals. The progress dialog is always
            // dismissed.
            case 0X0403:
                dismissProgress();
                MessageListResp msgResp = (MessageListResp) response.getData();
                if (msgResp != null && msgResp.getCode() == 1) {
                    Intent intent = new Intent();
                    intent.setAction("cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST");
                    // The second setAction replaces the first, so the broadcast carries the
                    // close-select-members action.
                    intent.setAction("cn.soldalix.yjl.ly.action.CLOSE_SELECT_MEMBERS_FRAGMENT");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * The cache key and the request both use category type "1107". A cached tree is shown without
     * a request, and a fresh one arrives in handleResponse as 0x0525.
     */
    protected void loadMedals() {
        String userId = getUserId2();
        String key = CategoryLogic.buildCategoryFileName(userId, groupNumber, null, "1107", null, null, null, null);
        CategoryTreeResp resp = Utility.loadCacheJson(getActivity(), getUserId2(), key, CategoryTreeResp.class);
        if (resp != null && resp.getCategory() != null) {
            medals = resp.getCategory().getChilds();
            refreshMedalGrid();
        } else {
            CategoryLogic logic = new CategoryLogic(getActivity().getApplicationContext());
            logic.requestNewClassEvaluateMedal(userId, "1107", groupNumber, new WeakRefResponseListener(this));
        }
    }

    protected void publishMedals() {

        ArrayList<CategoryTreeResp.CategoryNode> datas = new ArrayList<>();

        // Nothing is loaded yet, so there is nothing to publish.
        if (medals == null) {
            return;
        }

        for (CategoryTreeResp.CategoryNode medal : medals) {
            if (medal.isChecked()) {
                datas.add(medal);
            }
        }

        // At least one checked medal is required.
        if (datas.size() == 0) {
            showLongToastRes(R.string.publish_evaluate_err_empty_selected_medal);
            return;
        }

        Message message = new Message();
        Utility.fillMessageSender(message);
        message.setType(messageType);
        message.setMsgType("1");
        message.setGroupId(groupNumber);
        message.setContent(contentText);
        message.setId(Long.valueOf(msgId));
        // The message reuses the id, content and status of the existing message, so the server
        // updates it rather than creating a new one.
        message.setStatus(status);

        //设置team
        List<Praise> teams = new ArrayList<>();

        // Each recipient becomes a Praise with refId, name and status "1"; a user type is copied
        // only when it is non-empty.
        if (relationInfos != null && !relationInfos.isEmpty()) {
            for (GroupRelationInfo gr : relationInfos) {
                Praise team = new Praise();

                team.setRefId(gr.getRefId());
                team.setName(gr.getName());
                team.setStatus(selectedFlag);
                if (!StringUtils.isEmpty(gr.getUserType())) {
                    team.setUserType(gr.getUserType());
                }
                teams.add(team);
                selectedIds.add(gr.getUserId());
            }
        }
        message.setToUsers(teams);
        message.setNotify(selectedIds);

        //refId
        message.setRefId(MessageManager.newUuid());

        //设置category
        CategoryTreeResp.CategoryNode category = datas.get(0);
        CategoryTreeResp.CategoryInfo categoryInfo = new CategoryTreeResp.CategoryInfo();

        categoryInfo.setId(category.getId());
        categoryInfo.setName(category.getName());
        categoryInfo.setLogo(category.getLogo());
        categoryInfo.setParentId(category.getParentId());
        categoryInfo.setParentName(category.getParentName());
        categoryInfo.setValue(category.getValue());
        categoryInfo.setDatas(datas);
        String categoryServerJson = categoryInfo.toJsonString();
        message.setExtensionType(categoryServerJson);
        // The result arrives as request 0X0403, which dismisses this progress dialog.
        showProgress(getString(R.string.submitting_data), true);
        MessageManager.getInstance(getActivity().getApplicationContext())
                .updateMessage(message, getUserId2(), 3, new WeakRefResponseListener(this), ProviderUris.MessageCollect.collectSUri);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler has to exist before loadMedals may issue a network request.
        initHandler();
        loadMedals();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.title_left_img_btn == id) {
            closeSelf();
        } else if (R.id.title_right_img_btn == id) {
            publishMedals();
        } else if (R.id.empty_view == id) {
            loadMedals();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // group_id, group_number, group_name and message_type are read only when present. msg_id,
        // content_text and status are read as given and are null when absent.
        if (bundle.containsKey("group_id")) {
            groupId = bundle.getString("group_id");
        }
        if (bundle.containsKey("group_number")) {
            groupNumber = bundle.getString("group_number");
        }
        if (bundle.containsKey("group_name")) {
            groupName = bundle.getString("group_name");
        }
        if (bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");
        }
        msgId = bundle.getString("msg_id");
        contentText = bundle.getString("content_text");
        status = bundle.getString("status");
        if (bundle.containsKey("json_string")) {
            String groupMembers = bundle.getString("json_string");
            if (!StringUtils.isEmpty(groupMembers)) {
                relationInfos = Utility.parseJsonList(groupMembers, GroupRelationInfo.class);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();

        UIAction.setFragmentTitleRes(this, R.string.publish_evaluate_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        gridView = (MemberGridExtGridView) view.findViewById(R.id.grid_view);
        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);
    }

    /**
     * Grid adapter over the fragment's medal list. A tap changes the node's checked flag in place,
     * and publishMedals later reads that flag.
     */
    public class MedalGridAdapter extends MemberItemBase {

        private List<CategoryTreeResp.CategoryNode> medals;

        public MedalGridAdapter(List<CategoryTreeResp.CategoryNode> medals) {
            this.medals = medals;
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, final int position) {
            ViewHolder holder;
            // Standard holder reuse: the cell views are looked up once per inflated view and kept
            // in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_evalucate, parent, false);
                holder = new ViewHolder();
                holder.background = convertView.findViewById(R.id.bg);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CategoryTreeResp.CategoryNode node = medals.get(position);
            // Name and value are shown together, e.g. name "Helpful" with value "+2" gives
            // "Helpful+2".
            holder.name.setText(node.getName() + node.getValue());
            ImageDisplayUtils.displayEvaluation(holder.icon, node.getLogo());


            // Values containing "+" get the normal background; every other value, including an
            // empty one, gets the red background.
            if (!StringUtils.isEmpty(node.getValue()) && node.getValue().contains("+")) {
                holder.background.setBackgroundResource(R.drawable.bg_radius);
            } else {
                holder.background.setBackgroundResource(R.drawable.bg_red_radius);
            }


            if (node.isChecked()) {
                holder.checkbox.setVisibility(View.VISIBLE);
            } else {
                holder.checkbox.setVisibility(View.GONE);
            }

            final ViewHolder finalHolder = holder;
            // The listener is set again on every bind because a recycled cell may now show another
            // position. Unchecking is always allowed. A new check is refused with a toast once
            // selectedCount reaches maxCount, so with three checked a fourth tap changes nothing.
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (node.isChecked()) {
                        finalHolder.checkbox.setVisibility(View.GONE);
                        medals.get(position).setChecked(false);
                        selectedCount--;
                    } else if (selectedCount >= maxCount) {
                        showShortToast(String.format(getString(R.string.publish_evaluate_max_count_tip), maxCount));
                    } else {
                        finalHolder.checkbox.setVisibility(View.VISIBLE);
                        medals.get(position).setChecked(true);
                        selectedCount++;
                    }
                }
            });
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return getMedal(position);
        }

        public CategoryTreeResp.CategoryNode getMedal(int position) {
            return medals.get(position);
        }


        @Override
        public int getCount() {
            // A null list counts as no items.
            return medals != null ? medals.size() : 0;
        }

        class ViewHolder {
            View background;
            TextView name;
            ImageView checkbox;
            ImageView icon;
        }
    }

}
