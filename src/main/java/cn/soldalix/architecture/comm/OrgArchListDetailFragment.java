/*
 * Detail screen for one organisation group, passed in as JSON, that lists the groups one level
 * below it. onActivityCreated parses the JSON, adds a header row for the group itself and a
 * section title, then requests the tree under it. The id 350 reply is flattened into one list in
 * which each parent with children is followed by those children. Taps on the header or on any row
 * go through onGroupClicked. That method opens the group's message list from the local provider,
 * or asks the server and finishes in the id 307 reply. The rootType set while flattening drives
 * each row's background and header visibility.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("OrgArchListDetailFragment")
public class OrgArchListDetailFragment extends SimpleListFragment<GroupInfo> {

    /**
     * Serialized GroupInfo for the group shown in the header; a null value makes the screen close.
     */
    @SimpleAutowire("json")
    String json;

    /**
     * result is the JSON text that gets stored under the json key.
     */
    public static Intent createIntent(Context context, String result) {
        Intent intent = createActivityIntent(context, OrgArchListDetailFragment.class);
        return IntentAutowire.injectIntent(intent, OrgArchListDetailFragment.class, result);
    }

    /**
     * Created only after the JSON parses; onGroupClicked uses it for the server lookup.
     */
    private GroupManager groupService;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (json == null) {
            closeSelf();
            return;
        }

        // If parsing yields null, the screen gets no header and no request is sent.
        GroupInfo g = GsonUtil.getGson().fromJson(json, GroupInfo.class);
        if (g == null) {
            return;
        }

        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(g.getName()));


        // The header is tagged with the parsed group so onClick can hand it to onGroupClicked. Its
        // member count is formatted through member_fmt.
        ViewGroup childItemView = (ViewGroup) addHeader(R.layout.org_arch_item);
        childItemView.setTag(g);
        childItemView.setOnClickListener(this);
        BaseRVHolderWrapper hResult = new BaseRVHolderWrapper(childItemView);
        hResult.setText(R.id.mobile_num, StringUtils.nullToEmpty(g.getName()));
        hResult.setText(R.id.remark, getString(R.string.member_fmt, g.getCount()));
        UIAction.loadGroupCover(getContext(), (ImageView) hResult.getView(R.id.icon_wrapper), g.getLogo(), g.getType());

        ViewGroup sectionView = (ViewGroup) addHeader(R.layout.list_section_item);
        TextView sectionTitle = (TextView) sectionView.findViewById(R.id.section_title);
        sectionTitle.setText(R.string.next_level);

        initHandler();
        groupService = new GroupManager(getAppContext());
        // Both ids are sent as strings. The listener routes the reply into handleResponse, where
        // the tree is read under id 350.
        groupService.getTreeGroup(
                String.valueOf(g.getParentId()),
                String.valueOf(g.getId()),
                getUserId2(), createResponseListener());
    }

    @Override
    public void onClick(View v) {
        // Only views with id item, such as the header row, count as group taps; the group comes
        // from the view's tag.
        int id = v.getId();
        if (id == R.id.item) {
            onGroupClicked((GroupInfo) v.getTag());
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupInfo group = (GroupInfo) adapter.getItem(position);
        onGroupClicked(group);
    }

    /**
     * Groups with an empty type are ignored. A group found locally opens straight away with its
     * avatar and view type. Otherwise progress is shown and the group is fetched with request id
     * 307.
     */
    private void onGroupClicked(GroupInfo group) {
        String type = group.getType();
        if (!StringUtils.isEmpty(type)) {
            String groupId = group.getGroupId();
            ContentQueries.GroupInfo2 cGroup = ContentQueries.GroupInfo2.updateLsToCanceled(getContext()
                    , ProviderUris.Group2.uri, groupId, getUserId2());
            if (cGroup != null) {
                Intent intent = NormalActivity.buildGroupMessageListIntent(getContext(), cGroup
                        .getGId(), cGroup.getNumber(), cGroup
                        .getType(), cGroup.getName());

                String portrait = cGroup.getSN();
                if (!StringUtils.isEmpty(portrait)) {
                    intent.putExtra("group_avatar", portrait);
                }
                intent.putExtra("from_view_id", cGroup.getVType());
                startActivity(intent);
            } else {
                showProgressCancelable(R.string.please_wait);
                groupService.findGroupByGroupIdWithRequest(getUserId2(), groupId, 307, new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        switch (response.getRequestInfo().getRequestId()) {
            // Progress is dismissed first, and an empty tree leaves the adapter unchanged.
            case 350: {
                dismissProgress();
                List<GroupInfo> gList = ((GroupResp) response.getData()).treeGroups;
                if (Utility.isNotEmpty((Collection) gList)) {
                    List<GroupInfo> dArray = new ArrayList<>();
                    // Flattens two levels. Example: A with children a1 and a2, then B with none,
                    // gives A(rootType 2), a1(3), a2(3), B, where B keeps whatever rootType it
                    // already had.
                    for (GroupInfo g : gList) {
                        dArray.add(g);
                        List<GroupInfo> groups = g.getGroups();
                        if (Utility.isNotEmpty((Collection) groups)) {
                            g.rootType = 2;
                            for (GroupInfo c : groups) {
                                c.rootType = 3;
                                dArray.add(c);
                            }
                        }
                    }

                    adapter.setNewData(dArray);
                }
                break;
            }
            // Answers the server lookup from onGroupClicked; a reply without a group opens
            // nothing.
            case 307: {
                dismissProgress();
                GroupResp data = (GroupResp) response.getData();
                GroupInfo group = data.getGroup();
                if (group != null) {
                   // Carries the same extras as the local path, plus parent id, grade and the
                   // online flag, with the server's numeric id as a string.
                   Intent intent = NormalActivity.buildGroupMessageListIntent(getContext(), String.valueOf(group.getId()), group.getGroupId(), group.getType(), group.getName());
                    String portrait = group.getLogo();
                    if (!StringUtils.isEmpty(portrait)) {
                        intent.putExtra("group_avatar", portrait);
                    }
                    intent.putExtra("from_view_id", group.getViewType());

                    intent.putExtra("parent_id", String.valueOf(group.getParentId()));
                    intent.putExtra("grade_name", group.getGradeType());
                    intent.putExtra("group_online", true);
                    startActivity(intent);
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }

    }

    /**
     * Rows use the same layout as the header built in onActivityCreated, so both share the item,
     * icon and text ids.
     */
    @Override
    protected int getItemLayout() {
        return R.layout.org_arch_item;
    }


    /**
     * A row with a null rootType keeps its view's background and header state. A rootType of 2
     * marks a parent, and 3 marks a child whose header view is hidden.
     */
    @Override
    public void convertItem(BaseRVHolderWrapper holder, GroupInfo item) {
        super.convertItem(holder, item);

        Integer rootType = item.rootType;
        if (rootType != null) {
            if (rootType == 2) {
                holder.itemView.setBackgroundResource(R.drawable.bg_pref_item_divider);
            } else if (rootType == 3) {
                holder.itemView.setBackgroundResource(R.drawable.bg_pref_item_divider_pressed);
            }

            holder.setGone(R.id.header, rootType == 3);
        }

        // Name and remark fall back to empty text, and the cover is chosen by logo and type.
        String type = item.getType();
        holder.setText(R.id.mobile_num, StringUtils.nullToEmpty(item.getName()));
        holder.setText(R.id.remark, StringUtils.nullToEmpty(item.remark));
        UIAction.loadGroupCover(getActivity(), (ImageView) holder.getView(R.id.icon_wrapper), item.getLogo(), type);
    }
}
