/*
 * Shows a ranked list of users for one message and lets some users open a row's detail screen. On
 * activity creation it attaches the list adapter, fills it from a cached JSON response if one
 * exists, then requests fresh data through PraxisManager. The reply arrives in handleResponse
 * under request id 4354 and replaces the rows through the same adapter. Arguments read in onCreate
 * set the flags that choose the layout, which rows are clickable and which screen a click opens.
 * onActivityCreated also decides whether a right title button linking to the message's number
 * screen appears.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.PraxisResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("PraxisRankFragment")
public class PraxisRankFragment extends PlainListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String groupNumber;
    private String msgId;
    private String text;
    /**
     * Set from the from_vc argument. It picks the layout, and on the contact path of a row click
     * it adds the from-vc, parent id and group number extras.
     */
    private boolean fromVc;
    /**
     * Read only when fromVc is set.
     */
    private String parentId;
    private RankAdapter adapter;

    private String title;

    /**
     * Both this and type stay null unless the arguments contain message_type. onItemClick uses
     * them to choose between two target screens.
     */
    private String messageType;

    private String type;

    /**
     * True when the current user's type in the group is "2" or the is_readed argument equals the
     * enabled flag. It gates both row clicks and the row arrow.
     */
    private boolean submitted;

    @Override
    protected int getLayoutId() {
        // Uses the layout with its own action bar when opened with from_vc, and the preference
        // list layout otherwise.
        return fromVc ? R.layout.action_bar_list_view : R.layout.pref_list_view;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; without this check the UI calls below
        // would run with no activity.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 4354: {
                PraxisResp praxisResp = (PraxisResp) response.getData();
                // Only code 1 counts as success; a null body or any other code shows the response
                // error instead.
                if (praxisResp != null && praxisResp.getCode() == 1) {
                    PraxisResp.PraxisInfo praxisInfo = praxisResp.getPraxis();
                    // The top-level title wins and the praxis info title is the fallback; an empty
                    // result leaves the current title unchanged.
                    String titleStr = StringUtils.isEmpty(praxisResp.getTitle()) ? (praxisInfo != null ? praxisInfo.getTitle() : null) : praxisResp.getTitle();
                    if (!StringUtils.isEmpty(titleStr)) {
                        UIAction.setFragmentTitle(this, titleStr);
                    }

                    // With no praxis info, rows already shown, such as those from the cache, stay
                    // as they are.
                    if (praxisInfo != null) {
                        showRanks(praxisInfo.getDatas());
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                // Other request ids go to the base class.
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the stored record of this message for the current user to decide whether the
        // right button is shown.
        ContentQueries.BaseRecord ee = ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), msgId, getUserId2());
        if (ee != null) {
            String eType = ee.getType();
            // For type "1047" the button shows only for the user named by the record's FuId. For
            // type "1069" it shows when a group number is set and this user's member type there is
            // "2". Any other type, or no record, shows no button.
            if ("1047".equals(eType) && StringUtils.nullSafeEquals(ee.getFuId(), getUserId2())){
                UIAction.setRightButton(getView(), R.string.remind_un_commit, this);
            } else if ("1069".equals(eType) && !StringUtils.isEmpty(groupNumber)){
                String c = ContentQueries.GroupMember.queryUserType(getActivity(), groupNumber, getUserId2(), getUserId2());
                if ("2".equals(c)){
                    UIAction.setRightButton(getView(), R.string.remind_un_commit, this);
                }
            }
        }
        // The adapter is attached before the cache load, so cached rows appear at once.
        listView.setAdapter(getRankAdapter());
        // The cache key combines the user, "praxis_rank", the group number and the message id; the
        // remaining key parts are null.
        String path = PraxisManager.buildFileKey(getUserId2(), "praxis_rank", groupNumber, msgId, null, null, null, null, null, null,null);
        PraxisResp resp = Utility.<PraxisResp>loadCacheJson(getActivity(), getUserId2(), path, PraxisResp.class);
        if (resp != null && resp.getCode() == 1) {
            PraxisResp.PraxisInfo praxisInfo = resp.getPraxis();
            if (praxisInfo != null) {
                showRanks(praxisInfo.getDatas());

                // Same title rule as handleResponse; praxisInfo is known to be non-null here.
                String titleStr = StringUtils.isEmpty(resp.getTitle()) ? praxisInfo.getTitle() : resp.getTitle();
                if (!StringUtils.isEmpty(titleStr)) {
                    UIAction.setFragmentTitle(this, titleStr);
                }
            }
        }
        // initHandler runs before the request is sent. The network reply later replaces the cached
        // rows through handleResponse.
        initHandler();
        new PraxisManager(getActivity().getApplicationContext()).getPraxisRank(getUserId2(), groupNumber, msgId, "praxis_rank", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // The right title button, added in onActivityCreated, opens the number screen for this
            // message and group.
            startActivity(NormalActivity.createMsgNumberIntent(getActivity(), msgId, groupNumber));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments.
        groupNumber = bundle.getString("group_number");
        msgId = bundle.getString("msg_id");
        text = bundle.getString("text");
        fromVc = bundle.getBoolean("from_vc");
        if (fromVc) {
            parentId = bundle.getString("parent_id");
        }
        if (bundle.containsKey("message_type")){
            messageType = bundle.getString("message_type");
            type = bundle.getString("type");
        }
        // is_readed defaults to 0 when absent.
        int question_complete = bundle.getInt("is_readed",0);
        String parentUserType = ContentQueries.GroupMember.queryUserType(getActivity(),groupNumber,getUserId2(),getUserId2());

        // For example, a user whose type is "2" can open rows even when is_readed is 0.
        if ("2".equals(parentUserType) || Constants.EnableFlag.ENABLED.intValue() == question_complete) {
            submitted = true;
        }
        // title is stored only when passed. onViewCreated applies the default title when it is
        // null or empty.
        if (!bundle.containsKey("title"))
            return;
        title = bundle.getString("title");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Positions include header views. With one header, position 0 is the header and is
            // ignored, and position 1 maps to the first row.
            int headerViewsHeight = ((ListView) parent).getHeaderViewsCount();
            if (position - headerViewsHeight < 0)
                return;
        }
        PraxisResp.PraxisUser item = (PraxisResp.PraxisUser) parent.getItemAtPosition(position);
        // This is the same condition that shows the row arrow in RankAdapter, so only rows with an
        // arrow respond.
        if (item != null && "1".equals(item.getStatus()) && submitted) {

            Intent intent;

            // The group-name screen is used only when message_type is non-empty and type is "18";
            // every other case opens the contact screen.
            if (StringUtils.isEmpty(messageType) || ! "18".equals(type) ){
                intent = NormalActivity.createMessageContactIntent2(getActivity(), msgId, item.getUserId(), item.getName());
                // Only this path carries the from-vc extras.
                if (fromVc) {
                    NormalActivity.putFromVc(intent, true);
                    NormalActivity.putParentId(intent, parentId);
                    NormalActivity.putGroupNumber(intent, groupNumber);
                }
            } else {
                intent = NormalActivity.buildMsgGroupNameIntent(getActivity(), msgId, groupNumber, item.getName(), messageType);
                // The contact id travels as an extra because this intent builder takes no user id.
                intent.putExtra("contact_id", item.getUserId());
            }

            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so a title from the cache or network later
        // overrides this default.
        if (StringUtils.isEmpty(title))
            UIAction.setFragmentTitleRes(this, R.string.praxis_rank_title);
    }

    /**
     * Replaces all rows with list and redraws them.
     */
    private void showRanks(List<PraxisResp.PraxisUser> list) {
        RankAdapter adapter = getRankAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    private RankAdapter getRankAdapter() {
        // Lazy creation keeps one adapter for both the list view and every showRanks call.
        if (adapter == null) {
            adapter = new  RankAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * This is an inner class, so rows read the fragment's submitted flag each time they are drawn.
     */
    public class RankAdapter extends GenericListAdapter<PraxisResp.PraxisUser> {

        private Resources resources;
        public  RankAdapter(Context context) {
            super(context);
            resources = context.getResources();
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the holder stored in their tag; new rows inflate the item layout
            // and cache their child views.
            if(convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.praxis_rank_item, parent, false);
                viewHolder.itemView = convertView.findViewById(R.id.item);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.keyText = (TextView) convertView.findViewById(R.id.key);
                viewHolder.valueText = (TextView) convertView.findViewById(R.id.value);
                viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PraxisResp.PraxisUser user = getItem(position);
            ImageDisplayUtils.displayAvatar(viewHolder.icon, user.getAvatar());

            viewHolder.keyText.setText(StringUtils.nullToEmpty(user.getName()));

            viewHolder.valueText.setText(StringUtils.nullToEmpty(user.getValue()));
            String status = user.getExtension();
            // The value is drawn in the warning colour unless the extension matches the enabled
            // flag as text, ignoring case.
            if (!StringUtils.isSameIgnoreCase(String.valueOf(Constants.EnableFlag.ENABLED), status)) {
                viewHolder.valueText.setTextColor(resources.getColor(R.color.text_warn));
            } else {
                viewHolder.valueText.setTextColor(resources.getColor(R.color.pref_item_value_normal));
            }
            // Arrow visibility is set on both branches because rows are recycled and would
            // otherwise keep a previous row's state.
            if ("1".equals(user.getStatus()) && submitted) {
                viewHolder.arrowIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.arrowIcon.setVisibility(View.GONE);
            }
            UIAction.setBackgroundKeepPadding(viewHolder.itemView, getDividerRes(position));
            return convertView;
        }

        @Override
        protected int getDividerRes(int position) {
            // The last row gets the background without a divider. With 5 rows, position 4 gets it
            // and positions 0 to 3 get the normal divider.
            return position == getCount() - 1 ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_notify_list_item;
        }

        /**
         * Adds the avatar view to the base holder's row, key, value and arrow views.
         */
        class ViewHolder extends ItemViewHolder {
            ImageView icon;
        }
    }

}
