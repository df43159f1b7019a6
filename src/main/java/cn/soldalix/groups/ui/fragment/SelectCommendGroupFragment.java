/*
 * Lists classes under campus headers and lets the user pick members from each one. Tapping a class
 * opens GroupMembers for a result, pre-filled with the users already picked for it.
 * onActivityResult parses the returned JSON and stores it in groupRelations under that class's id,
 * which the per-row counts and the confirm button label both read. Confirm returns every picked
 * entry as JSON in "text". In app-manager mode it instead sends AppManager records through
 * GroupManager, and the fragment finishes only when response 310 reports success. An earlier
 * selection can be passed in through the "text" argument, and the class list loads from cache
 * first and then from the network.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.AppInfos;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择推荐班级
 */
@FragmentName("SelectCommendGroupFragment")
public class SelectCommendGroupFragment extends PlainListFragment {

    /**
     * 群ID
     */
    protected String groupId;
    /**
     * 群号
     */
    protected String groupNumber;
    /**
     * Copied as the type of every AppManager record built in onClick.
     */
    protected String messageType;
    /**
     * Set in onViewCreated; updateConfirmButton relies on it being bound before it is called.
     */
    protected Button confirmButton;

    /**
     * Created on first use by getCommendGroupAdapter, so the list and every refresh share one
     * instance.
     */
    private CommendGroupAdapter adapter;

    /**
     * Maps a class's group id to the entries picked in it. It stays null until the arguments or a
     * picker result create it. The same map object is handed to the adapter, so a
     * notifyDataSetChanged is enough for the rows to show changes.
     */
    private HashMap<String, ArrayList<GroupRelationInfo>> groupRelations;

    /**
     * Group id of the class row tapped last; onActivityResult files the picker's result under this
     * key.
     */
    private String currentGroupNumber;

    /**
     * When true, confirming with nothing picked finishes with an empty intent. Otherwise the toast
     * text, if any, is shown and the screen stays open.
     */
    private boolean allowEmpty;
    private String toast;

    /**
     * From the "isAppManager" argument; switches confirm from returning JSON to sending AppManager
     * records.
     */
    private boolean appManager;

    /**
     * Taken from the local group record in onActivityCreated; stays null if that lookup returns
     * null.
     */
    private String appGroupKey;

    /**
     * Groups the classes by campus, keeping first-seen order through the LinkedHashMap, and drops
     * classes with an empty campus. For example, A(X), B(Y), C(X) becomes [header X, A, C, header
     * Y, B].
     */
    private void showGroups(GroupResp data) {
        if (data != null && data.getCode() == 1) {
            List<GroupInfo> groups = data.getGroups();
            // An empty reply returns early and keeps the rows already shown.
            if (groups == null || groups.isEmpty()) {
                return;
            }
            LinkedHashMap<String, ArrayList<GroupInfo>> cachMap = new LinkedHashMap<String, ArrayList<GroupInfo>>();
            for(GroupInfo info : groups) {
                String campus = info.getCampus();
                if(StringUtils.isEmpty(campus)) {
                    continue;
                }
                if(!cachMap.containsKey(campus)) {
                    cachMap.put(campus, new ArrayList<GroupInfo>());
                }
                ArrayList<GroupInfo> u = cachMap.get(campus);
                u.add(info);
            }
            if(cachMap.isEmpty()) {
                return;
            }
            // one section header item per campus, followed by its groups
            ArrayList<GroupInfo> finalGroupList = new ArrayList<GroupInfo>();
            for (Map.Entry<String, ArrayList<GroupInfo>> entry : cachMap.entrySet()) {
                String key = entry.getKey();
                // This header placeholder has only its name set; getItemViewType tells headers
                // from classes by whether the group id is empty.
                GroupInfo info = new GroupInfo();
                finalGroupList.add(info);
                info.setName(key);
                finalGroupList.addAll(entry.getValue());
            }
            if(finalGroupList.isEmpty()) {
                return;
            }
            cachMap.clear();

            CommendGroupAdapter commendGroupAdapter = getCommendGroupAdapter();
            commendGroupAdapter.setItems(finalGroupList);
            // The current selection goes to the adapter so each class row can show its picked
            // count.
            commendGroupAdapter.setRelationMap(groupRelations);
            commendGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces any existing map and regroups a flat list by parentId; entries with an empty
     * parentId are dropped.
     */
    private void buildRelationMap(ArrayList<GroupRelationInfo> groups) {
        groupRelations = new HashMap<String, ArrayList<GroupRelationInfo>>();
        for (GroupRelationInfo info : groups) {
            String parentId = info.getParentId();
            if (!StringUtils.isEmpty(parentId)) {
                if (!groupRelations.containsKey(parentId)) {
                    ArrayList<GroupRelationInfo> groupList = new ArrayList<GroupRelationInfo>();
                    groupRelations.put(parentId, groupList);
                }
                groupRelations.get(parentId).add(info);
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // A failed class-list response is ignored here, without an error message.
            case 270:
                final GroupResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    showGroups(data);
                }
                break;
            // A success here finishes with an empty result intent; a failure shows the response
            // error and keeps the screen open.
            case 310:
                GroupResp _data = (GroupResp) response.getData();
                if(_data != null && _data.getCode() == 1 ){
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.select_commend_group_title;
    }

    protected CommendGroupAdapter getCommendGroupAdapter() {
        if (adapter == null) {
            adapter = new CommendGroupAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Adds up the picked count of every class, using the same rule as the row labels. For example,
     * one class with 3 members plus its trailing "2" entry and another with 2 plain entries give 3
     * + 2 = 5, shown through ok_with_count.
     */
    protected void updateConfirmButton() {
        final HashMap<String, ArrayList<GroupRelationInfo>> relations = groupRelations;
        if(relations == null || relations.isEmpty()) {
            confirmButton.setText(R.string.ok);
            return;
        }

        final Iterator<Map.Entry<String, ArrayList<GroupRelationInfo>>> iterator = relations.entrySet().iterator();

        int size = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<GroupRelationInfo>> entry = iterator.next();
            ArrayList<GroupRelationInfo> relationList = entry.getValue();
            if (relationList != null && !relationList.isEmpty()) {
                // a trailing entry of user type "2" stands for the whole group and is not counted
                int last = 0;
                GroupRelationInfo relation = relationList.get(relationList.size() - 1);
                if ("2".equals(relation.getUserType())) {
                    last = 1;
                }
                int s = relationList.size() - last;
                size += s;
            }
        }
        if (size <= 0) {
            confirmButton.setText(R.string.ok);
        } else {
            confirmButton.setText(getString(R.string.ok_with_count, size));
        }
    }

    /**
     * onActivityCreated loads classes only when getLoadMode returns 0; this is a public method
     * that a subclass can override.
     */
    private int loadMode = 0;

    public int getLoadMode() {
        return this.loadMode;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String userId = getUserId();

        final String groupNumber = this.groupNumber;
        loadMode = getLoadMode();
        // In app-manager mode, the stored record for this group supplies appGroupKey, which is
        // later used as the school id of each AppManager record.
        if (appManager) {
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(
                    getActivity(),
                    ProviderUris.Group2.uri,
                    groupNumber,
                    userId);
            if(group != null) {
                appGroupKey = group.getPId();
            }
        }

        // The loading indicator is shown even when loadMode is not 0 and nothing is requested.
        showLoading();
        if(loadMode == 0) {
            final String key = GroupManager.buildFileGroupKey(userId, "school_class", groupNumber, (String) null);
            GroupResp _groupResp = Utility.loadCacheJson(getActivity(), getUserId(), key, GroupResp.class);
            // The ts of a usable cached reply, or 0 when there is none, is sent with the request.
            long ts = 0;
            if (_groupResp != null && _groupResp.getCode() == 1) {
                if (_groupResp.getTs() != null) {
                    ts = _groupResp.getTs();
                }
                showGroups(_groupResp);
            }
            GroupManager logic = new GroupManager(getActivity().getApplicationContext());
            logic.getSchoolClassByGroupId(groupNumber, userId, false, ts, "school_class", true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only RESULT_OK for request code 1 is handled here; RESULT_OK with any other request code
        // is dropped, and other result codes go to the base class.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        if (data != null) {
                            if (groupRelations == null) {
                                groupRelations = new HashMap<String, ArrayList<GroupRelationInfo>>();
                            }
                            // The old selection for this class is removed first, so an empty or
                            // new result fully replaces it.
                            if(groupRelations.containsKey(currentGroupNumber)) {
                                groupRelations.remove(currentGroupNumber);
                            }
                            String text = data.getStringExtra("text");
                            // Empty text means nothing was picked, so the class is left without a
                            // selection and the row and button are refreshed.
                            if(StringUtils.isEmpty(text)) {
                                CommendGroupAdapter commendGroupAdapter = getCommendGroupAdapter();
                                commendGroupAdapter.setRelationMap(groupRelations);
                                commendGroupAdapter.notifyDataSetChanged();
                                updateConfirmButton();
                                break;
                            }
                            ArrayList<GroupRelationInfo> groups = null;
                            Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {}.getType();
                            // Unparsable JSON is swallowed, and the class is left with its
                            // selection already removed.
                            try {
                                groups = GsonUtil.getGson().fromJson(text, type);
                            } catch (Exception e) {
                            }
                            if (groups == null || groups.isEmpty()) {
                                break;
                            }
                            for(GroupRelationInfo info : groups) {
                                // Each entry is tagged with its class's id as parentId, the field
                                // buildRelationMap groups by, so the link to the class survives
                                // after onClick flattens the lists.
                                info.setParentId(currentGroupNumber);
                            }
                            groupRelations.put(currentGroupNumber, groups);
                            CommendGroupAdapter commendGroupAdapter = getCommendGroupAdapter();
                            commendGroupAdapter.setRelationMap(groupRelations);
                            commendGroupAdapter.notifyDataSetChanged();
                            updateConfirmButton();
                        }
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The title's right button is the confirm button bound in onViewCreated.
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            final HashMap<String, ArrayList<GroupRelationInfo>> relations = groupRelations;
            // When nothing is picked, allowEmpty decides between finishing with an empty intent
            // and showing the optional toast.
            if(relations == null || relations.isEmpty()) {
                if(allowEmpty) {
                    setResultAndFinish(new Intent());
                } else {
                    if(!StringUtils.isEmpty(toast)) {
                        showShortToast(toast);
                    }
                }
                return;
            }

            final Iterator<Map.Entry<String, ArrayList<GroupRelationInfo>>> iterator = relations.entrySet().iterator();
            final ArrayList<GroupRelationInfo> relationList = new ArrayList<GroupRelationInfo>();
            // All classes' lists are joined into one, in the HashMap's iteration order, which is
            // not defined.
            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<GroupRelationInfo>> entry = iterator.next();
                ArrayList<GroupRelationInfo> originRelationList = entry.getValue();
                if (originRelationList != null && !originRelationList.isEmpty()) {
                    relationList.addAll(originRelationList);
                }
            }
            if(relationList.isEmpty()) {
                if(allowEmpty) {
                    setResultAndFinish(new Intent());
                } else {
                    if(!StringUtils.isEmpty(toast)) {
                        showShortToast(toast);
                    }
                }
                return;
            }
            final Intent intent = new Intent();
            // Every entry except the whole-group ones of type "2" becomes an AppManager record
            // with status "1". The fragment does not finish here; it finishes only on a later
            // successful response.
            if(appManager) {
                final String userId = getUserId();
                List<AppInfos.AppManager> list = new ArrayList<AppInfos.AppManager>();

                for(GroupRelationInfo info : relationList) {
                    if(!"2".equals(info.getUserType())) {
                        AppInfos.AppManager object = new AppInfos.AppManager();
                        object.setType(messageType);
                        object.setSchoolId(appGroupKey);
                        object.setUserId(info.getUserId());
                        object.setStatus("1");
                        list.add(object);
                    }
                }
                final GroupManager groupLogic = new GroupManager(getActivity().getApplicationContext());
                groupLogic.setAppManager(list, userId, appGroupKey, new WeakRefResponseListener(this));
            } else {
                // Without app-manager mode, the flattened list, including any "2" entries, goes
                // back as JSON in "text".
                intent.putExtra("text", GsonUtil.getGson().toJson(relationList));
                setResultAndFinish(intent);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        allowEmpty = data.getBoolean("allowEmpty", false);
        appManager = data.getBoolean("isAppManager", false);
        messageType = data.getString("message_type");
        // toast stays null unless the key is present, in which case no message is shown on an
        // empty confirm.
        if(data.containsKey("toast")) {
            toast = data.getString("toast");
        }
        String text = data.getString("text");

        // A preselected list uses the same JSON shape that onClick returns. Bad or empty JSON
        // leaves groupRelations null.
        if(!StringUtils.isEmpty(text)) {
            ArrayList<GroupRelationInfo> groups = null;
            Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {}.getType();
            try {
                groups = GsonUtil.getGson().fromJson(text, type);
            } catch (Exception e) {
            }
            if (groups == null || groups.isEmpty()) {
                return;
            }
            buildRelationMap(groups);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView lv = (ListView) parent;
            // Taps on the list's header views are ignored.
            if(position - lv.getHeaderViewsCount() < 0) {
                return;
            }
        }
        GroupInfo info = (GroupInfo) parent.getItemAtPosition(position);
        if (info != null) {
            ArrayList<String> userIds = null;
            // The user ids already picked for this class, without duplicates, are passed to
            // GroupMembers.createIntent. A whole-group "2" entry adds its userId here too, which
            // SelectCommendGroupMenbersFragment sets to the group id.
            if(groupRelations != null && !groupRelations.isEmpty() && groupRelations.containsKey(info.getGroupId())) {
                ArrayList<GroupRelationInfo> list = groupRelations.get(info.getGroupId());
                if(list != null && !list.isEmpty()) {
                    userIds = new ArrayList<String>();
                    for(GroupRelationInfo relation : list) {
                        String userId = relation.getUserId();
                        if(!userIds.contains(userId)) {
                            userIds.add(userId);
                        }
                    }
                }
            }
            // This must be set before the picker starts, because onActivityResult files the result
            // under it.
            currentGroupNumber = info.getGroupId();
            Intent intent = GroupMembers.createIntent(getActivity(), String.valueOf(info.getId()),
                    info.getGroupId(), info.getName(), true, userIds, null, info.getType(), info.getLogo());
            GroupMembers.putAllowEmpty(intent, true);
            GroupMembers.putShowSelectAll(intent, true);
            // Request code 1 is the only request onActivityResult handles under RESULT_OK.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmButton = (Button) view.findViewById(R.id.title_right_btn);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);

        // onCreate has already built groupRelations from the arguments, so the first label already
        // shows any preselected count.
        listView.setAdapter(getCommendGroupAdapter());
        updateConfirmButton();
    }

    /**
     * Has two row types: type 0 is a campus header showing the name, and type 1 is a class row
     * showing its picked-member count.
     */
    private class CommendGroupAdapter extends SectionedListAdapter {
        private Context context;
        private LayoutInflater inflater;
        private HashMap<String, ArrayList<GroupRelationInfo>> relationMap;

        public CommendGroupAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            setShowLastDivider(false);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int itemType) {
            GroupInfo item = (GroupInfo) getItem(position);
            ItemViewHolder holder;
            SectionHeaderHolder holder2;
            switch (itemType) {
                case 0:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder2 = new SectionHeaderHolder();
                        holder2.bindViews(convertView);
                        convertView.setTag(holder2);
                    } else {
                        holder2 = (SectionHeaderHolder) convertView.getTag();
                    }
                    holder2.sectionTitleText.setText(StringUtils.nullToEmpty(item.getName()));
                    break;
                case 1:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new ItemViewHolder();
                        holder.itemView = convertView.findViewById(R.id.item);
                        holder.keyText = (TextView) convertView.findViewById(R.id.key);
                        holder.valueText = (TextView) convertView.findViewById(R.id.value);
                        holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow);
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }
                    holder.keyText.setText(StringUtils.nullToEmpty(item.getName()));
                    final String groupId = item.getGroupId();
                    // The row is blank when the class has no entries. Otherwise it shows the entry
                    // count minus a trailing "2" entry, the same rule updateConfirmButton uses.
                    if (relationMap == null || !relationMap.containsKey(groupId)) {
                        holder.valueText.setText("");
                    } else {
                        ArrayList<GroupRelationInfo> relationList = relationMap.get(groupId);
                        if (relationList == null || relationList.isEmpty()) {
                            holder.valueText.setText("");
                        } else {
                            int last = 0;
                            GroupRelationInfo relation = relationList.get(relationList.size() - 1);
                            if ("2".equals(relation.getUserType())) {
                                last = 1;
                            }
                            int s = relationList.size() - last;
                            holder.valueText.setText(context.getString(R.string.publish_notice_members_fmt, s));
                        }
                    }
                    break;
            }
            return convertView;
        }

        public void setRelationMap(HashMap<String, ArrayList<GroupRelationInfo>> relationMap) {
            this.relationMap = relationMap;
        }

        @Override
        public int getItemViewType(int position) {
            GroupInfo info = (GroupInfo) getItem(position);
            // Headers built in showGroups have an empty group id and become type 0; every other
            // row is type 1.
            return StringUtils.isEmpty(info.getGroupId()) ? 0 : 1;
        }

    }
}
