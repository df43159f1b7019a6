/*
 * Group screen with the group's avatar in a header and a list of app summary cards. Its input
 * arrives as the ParameterEntity that createIntent packs into the intent. onActivityCreated copies
 * the group fields from that entity, adds the header, shows progress and requests the summaries.
 * onResponse keeps the returned list. Tapping a card opens a screen chosen by the card's type.
 * Tapping the avatar opens a profile chosen by groupType. Each card fills up to three summary
 * cells.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.crm.GroupListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.AppSummaryResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName(value = "SearchInGroupNewStyleFragment")
public class SearchInGroupNewStyleFragment extends BaseRecyclerViewFragment {

    /**
     * Filled from the "text" extra that createIntent writes. onActivityCreated and onViewCreated
     * both read it, so it must be present by then.
     */
    @SimpleAutowire(value = "text")
    ParameterEntity mEntity;

    private String groupType;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private boolean groupOnline;
    private LinearLayout headerView;
    private boolean onlineFlag;
    /**
     * The list from the last successful summary reply. A tapped card's position indexes into it.
     */
    private List<AppSummaryResp.AppSummary> appSummaryList;

    /**
     * Builds an intent that hosts this fragment and injects entity into it, so the autowired field
     * is restored when the screen opens.
     */
    public static Intent createIntent(Context context, ParameterEntity entity) {
        Intent intent = createActivityIntent(context, SearchInGroupNewStyleFragment.class);
        return IntentAutowire.injectIntent(intent, SearchInGroupNewStyleFragment.class, entity);
    }

    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case R.id.get_apps_summarys: {
                AppSummaryResp rep = (AppSummaryResp) response.getData();
                // A missing body, or any code other than 1, shows an error and keeps the earlier
                // list.
                if (rep == null || rep.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    appSummaryList = rep.appSummarys;
                    if(Utility.isEmpty(appSummaryList)){

                    }
                }
                break;
            }
            default:
                super.onResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        groupType = mEntity.groupType;
        groupId = mEntity.groupId;
        groupId = mEntity.groupId;
        groupNumber = mEntity.groupNumber;
        groupName = mEntity.groupName;

        // Inflated against recyclerView for layout params but not attached, so the adapter can own
        // it as its header. Avatar taps come back to onClick.
        headerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.group_header_view, recyclerView, false);
        headerView.findViewById(R.id.user_avatar).setOnClickListener(this);
        adapter.addHeaderView(headerView);
        adapter.setOnItemClickListener(itemClickListener);

        showSubmitDialog();
        // The reply comes back to onResponse through a listener that wraps this fragment. The
        // progress shown just before it is raised here and is not dismissed by any shown code.
        new GroupManager(getActivity().getApplicationContext()).getAppsSummarys(getUserId(), groupNumber, new WeakRefResponseListener(this));
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        // Chooses where to go by item.type. "-1" opens members. "-3" opens the summary, in the
        // school form for group type "5". "1046" opens the album. Any other type opens a message
        // search.
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            AppSummaryResp.AppSummary item = appSummaryList.get(position);
            final String type = item.type;
            final String name = item.name;
            if ("-1".equals(type)) {
                Intent intent = NormalActivity.createGroupMemberIntent(getActivity(), groupId, groupNumber, groupName, groupType, groupOnline);
                startActivity(intent);
            } else if ("-3".equals(type)) {
                if (AppConfig.isSchoolGroup(groupType)) {
                    Intent intent = NormalActivity.createSchoolSummaryIntent(getActivity(), groupId, groupNumber, groupType, groupName);
                    intent.putExtra("group_online", groupOnline);
                    startActivity(intent);
                } else {
                    Intent intent = NormalActivity.createGroupSummaryIntent(getActivity(), groupId, groupNumber, groupName, groupType);
                    intent.putExtra("group_online", groupOnline);
                    startActivity(intent);
                }
            } else if ("1046".equals(type)) {
                startActivity(NormalActivity.createAlbumIntent(getActivity(), groupId, groupNumber, groupName, groupType));
            } else {
                SearchMessageFragment.SearchOptions entity = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);

                // Special service codes search by category (search type 12, labelled with the
                // card's name). Other codes use search type 2.
                if (Utility.isSpecialServiceCode(type)) {
                    entity.setSearchType(12);
                    entity.setCategoryName(name);
                } else {
                    entity.setSearchType(2);
                }

                // these types are searched by a fixed sub type
                if ("1212".equals(type)) {
                    entity.setMessageType("121201");
                } else if ("1049".equals(type)) {
                    entity.setMessageType("104901");
                } else if ("1216".equals(type)) {
                    entity.setMessageType("121601");
                } else {
                    entity.setMessageType(type);
                }

                Intent intent = null;
                // School groups open the group list for the type, except types "1011" and "1216",
                // which use message search like other groups.
                if (AppConfig.isSchoolGroup(groupType)
                        && !"1011".equals(type)
                        && !"1216".equals(type)) {
                    ParameterEntity entity1 = new ParameterEntity.Builder().setGroupId(groupId).setGroupNumber(groupNumber).setGroupName(groupName).setGroupType(groupType)
                            .setManager(onlineFlag).setMessageType(type).setTitle(name).build();
                    intent = GroupListFragment.createIntent(getActivity(),entity1);
                } else {
                    intent = SearchMessage.createIntentWithOptions(getActivity(), entity);
                }
                startActivity(intent);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_avatar) {
            // Group types "12", "13", "14" and "20" open the group profile. "16" opens group
            // detail. "5" opens the school profile. "8", "9" and "10" open the organisation
            // profile. Anything else opens group info and passes the online flag.
            if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType) || "20".equals(groupType)) {
                startActivity(NormalActivity.createGroupProfileIntent(getActivity(), groupId, groupNumber, groupType));
            } else if ("16".equals(groupType)) {
                Intent intent1 = NormalActivity.createGroupDetailIntent(getActivity(), groupId, groupNumber);
                startActivity(intent1);
            } else if ("5".equals(groupType)) {
                startActivity(NormalActivity.createSchoolProfileIntent(getActivity(), groupId, groupName));
            } else if ("10".equals(groupType) || "9".equals(groupType) || "8".equals(groupType)) {
                Intent intent = NormalActivity.createOrganizationProfileIntent(getActivity(),groupId, groupNumber);
                startActivity(intent);
            } else {
                Intent intent = NormalActivity.createGroupInfoIntent(getActivity(), groupId, groupNumber);
                intent.putExtra("group_online", groupOnline);
                startActivity(intent);
            }
        } else if (id == cn.soldalix.ui.R.id.text) {
            // Search type 0 searches the whole group, and the search screen is titled with the
            // group name.
            SearchMessageFragment.SearchOptions entity = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            entity.setSearchType(0);
            entity.setTitle(groupName);
            startActivity(SearchMessage.createIntentWithOptions(getActivity(), entity));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so recyclerView already exists. Here the adapter and a vertical layout
        // are attached.
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A null group name gives an empty title rather than the text "null".
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(mEntity.groupName));
    }

    /**
     * Holds the title and count views of one summary cell, so they are looked up only once.
     */
    private class SummaryHolder {
        public TextView count;
        public TextView title;

        public SummaryHolder(View view) {
            title = (TextView) view.findViewById(cn.soldalix.ui.R.id.title);
            count = (TextView) view.findViewById(R.id.left_count);
        }
    }

    private SimpleAdapter<AppSummaryResp.AppSummary> adapter = new SimpleAdapter<AppSummaryResp.AppSummary>(R.layout.new_style_search_item, null) {

        private SummaryHolder getHolder(View itemView, BaseRVHolderWrapper wrapper, int layout) {
            // The holder is cached in the row's tag under the cell's id, so one row keeps three
            // holders, one per cell. A keyed setTag needs a resource id as the key, which R.id
            // values are.
            SummaryHolder holder = (SummaryHolder) itemView.getTag(layout);
            if (holder == null) {
                holder = new SummaryHolder(wrapper.getView(layout));
                itemView.setTag(layout, holder);
            }
            return holder;
        }

        private void setItemBackground(int layout, BaseRVHolderWrapper wrapper, AppSummaryResp.AppSummary item) {
            String bgColor = null;
            // The built-in entries "-1", "-3" and "-2" get a fixed colour; others use the server's
            // colour. An empty colour leaves the drawable as it is. Color.parseColor throws on
            // text that isn't a valid colour. The cast needs each cell's background to be a
            // GradientDrawable.
            if (!"-1".equals(item.type) && !"-3".equals(item.type) && !"-2".equals(item.type)) {
                bgColor = item.backGroundColor;
            } else {
                bgColor = "#fffef2f0";
            }
            GradientDrawable bg = (GradientDrawable) wrapper.getView(layout).getBackground();
            if (!TextUtils.isEmpty(bgColor)) {
                bg.setColor(Color.parseColor(bgColor));
            }
        }

        protected void bindItem(BaseRVHolderWrapper wrapper, AppSummaryResp.AppSummary item) {
            super.convertItem(wrapper, item);
            View itemView = wrapper.itemView;

            SummaryHolder leftHolder = getHolder(itemView, wrapper, R.id.item_left);
            SummaryHolder centerHolder = getHolder(itemView, wrapper, R.id.item_center);
            SummaryHolder rightHolder = getHolder(itemView, wrapper, R.id.item_right);

            wrapper.setText(R.id.app_name, item.name);
            List<AppSummaryResp.AppSummary.SummaryItem> summarys = item.summarys;
            wrapper.setGone(R.id.item_right, summarys.size() == 3);
            int index = 0;
            // Summaries go to left, center and right in order. Every one after the second goes to
            // the right cell, so with four summaries the right cell ends up showing the fourth.
            for (AppSummaryResp.AppSummary.SummaryItem smr : summarys) {
                SummaryHolder holder = null;
                if (index == 0) {
                    holder = leftHolder;
                } else if (index == 1) {
                    holder = centerHolder;
                } else {
                    holder = rightHolder;
                }
                holder.title.setText(StringUtils.nullToEmpty(smr.title));
                holder.count.setText(StringUtils.nullToEmpty(smr.value));
                index++;
            }

            // All three cells are coloured, whatever the number of summaries.
            setItemBackground(R.id.item_left, wrapper, item);
            setItemBackground(R.id.item_center, wrapper, item);
            setItemBackground(R.id.item_right, wrapper, item);
        }

        @Override
        protected void convertItem(BaseRVHolderWrapper wrapper, AppSummaryResp.AppSummary item) {
            bindItem(wrapper, item);
        }

        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            bindItem(((BaseRVHolderWrapper) holder), (AppSummaryResp.AppSummary) item);
        }
    };
}
