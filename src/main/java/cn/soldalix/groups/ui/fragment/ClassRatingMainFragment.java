/*
 * Shows the classes to rate, grouped under campus headers, and opens the rating screen for a
 * chosen class. onActivityCreated first draws any cached class list, then asks for the rating
 * metadata and a fresh class list; handleResponse routes each reply by request id to
 * applyRatingMethod or showGroups. applyRatingMethod fills ratingMethod, extensionJson and
 * ratingNumber, which onItemClick and onClick later put into intents, so a click before the
 * metadata arrives uses the default "rank". When type is 2, a local broadcast receiver is
 * registered with a Handler on this fragment and code 1, and handleMessage reloads the classes on
 * that code; onDestroyView unregisters it under the same condition.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FragmentName(value = "ClassRatingMainFragment")
public class ClassRatingMainFragment extends PlainListFragment implements Handler.Callback {

    public String groupId;
    public String groupNumber;
    public Integer type;
    public String time;
    public String extensionJson;
    public String ratingNumber;
    /**
     * Used until rating metadata arrives; applyRatingMethod may replace it with a composed string
     * such as "self:key" or "point:key:ext".
     */
    public String ratingMethod = "rank";
    /**
     * Taken from the last class reply shown and passed on as the "book_name" extra when type is 1.
     */
    public Boolean hasAuth;

    public GroupManager groupLogic;
    public ClassRatingAdapter adapter;

    public UIAction.CommonReceiver receiver;

    /**
     * Reads the rating method only from metadata whose meta type is m_rating_method, and leaves
     * every field unchanged for any other reply. For "self" the key is appended and the extension
     * kept in extensionJson, so key "k" gives "self:k". For "point" both key and extension are
     * appended with nulls turned into empty text, so a null key and extension "10" give
     * "point::10". For "star" the method stays "star" and the extension becomes ratingNumber. Any
     * other value is stored as it comes.
     */
    private void applyRatingMethod(CategoryResp resp) {
        if (resp == null || resp.getCode() != 1) {
            return;
        }
        MetaData metaData = resp.methodMetaData;
        if (metaData == null) {
            return;
        }

        if (!"m_rating_method".equals(metaData.getMetaType())) {
            return;
        }
        ratingMethod = metaData.getObj();
        if ("self".equals(ratingMethod)) {
            extensionJson = metaData.getExtension();
            String key = metaData.getKey();
            ratingMethod = String.format("%s:%s", ratingMethod, key);
        } else if ("point".equals(ratingMethod)) {
            String key = metaData.getKey();
            String ext = metaData.getExtension();
            ratingMethod = String.format("%s:%s:%s", ratingMethod, StringUtils.nullToEmpty(key), StringUtils.nullToEmpty(ext));
        } else if ("star".equals(ratingMethod)) {
            ratingNumber = metaData.getExtension();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * Builds the rating intent for one class from its group id and name, the current ratingMethod
     * and the parent groupNumber.
     */
    protected Intent buildGroupIntent(GroupInfo info) {
        return NormalActivity.buildRatingIntent(
                getActivity(),
                info.getGroupId(),
                info.getName(),
                ratingMethod, groupNumber);
    }

    /**
     * Creates the GroupManager from the application context on first use, then requests the
     * school_class list.
     */
    protected void loadClasses(long ts) {
        if (groupLogic == null) {
            groupLogic = new GroupManager(getActivity().getApplicationContext());
        }
        requestClasses("school_class", groupLogic);
    }

    /**
     * Asks CategoryLogic for the rating metadata of groupNumber for the current user; the reply
     * comes back to this fragment through the listener built on it.
     */
    protected void requestGroups(CategoryLogic categoryLogic) {
        String gNumber = groupNumber;
        categoryLogic.requestRattingMetaData(gNumber, getUserId2(), new WeakRefResponseListener(this));
    }

    /**
     * hasAuth is taken before the empty check, so it is updated even when there are no groups.
     * Classes with an empty campus are dropped, and the LinkedHashMap keeps campuses in first-seen
     * order: classes A (campus X), B (Y), C (X) become [header X, A, C, header Y, B]. When nothing
     * is left, the adapter keeps its previous items.
     */
    public void showGroups(GroupResp resp) {
        hasAuth = resp.hasAuth;
        List<GroupInfo> groups = resp.getGroups();
        if (groups == null || groups.isEmpty()) {
            return;
        }
        LinkedHashMap<String, List<GroupInfo>> maps = new LinkedHashMap<String, List<GroupInfo>>();
        for (GroupInfo group : groups) {
            String categoryName = group.getCampus();
            if (!StringUtils.isEmpty(categoryName)) {
                if (!maps.containsKey(categoryName)) {
                    maps.put(categoryName, new ArrayList<GroupInfo>());
                }
                maps.get(categoryName).add(group);
            }
        }

        if (maps.isEmpty()) {
            return;
        }

        // each campus becomes a section header followed by its classes
        List<GroupInfo> infos = new ArrayList<GroupInfo>();
        Set<Map.Entry<String, List<GroupInfo>>> entryList = maps.entrySet();
        for (Map.Entry<String, List<GroupInfo>> entry : entryList) {
            String key = entry.getKey();

            // The header is a bare GroupInfo holding only the campus name; its empty group id is
            // what makes the adapter draw it as a header and onItemClick ignore it.
            GroupInfo g = new GroupInfo();
            infos.add(g);
            g.setName(key);
            infos.addAll(entry.getValue());
        }

        if (!infos.isEmpty()) {
            maps.clear();
            // The adapter is created and attached for the first non-empty list; later lists
            // replace its items and refresh it.
            if (adapter == null) {
                adapter = new ClassRatingAdapter(getActivity());
                adapter.setItems(infos);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(infos);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached, when getActivity can return null,
        // are dropped here.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();

        // Request 1312 carries a CategoryResp and 325 a GroupResp, as the casts show; only replies
        // with code 1 are used, and failed ones are ignored without a message. Every other id goes
        // to the parent class.
        switch (requestId) {
            case 1312:
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    applyRatingMethod(resp);
                }
                break;
            case 325:
                GroupResp classResp = (GroupResp) response.getData();
                if (classResp != null && classResp.getCode() == 1) {
                    showGroups(classResp);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Requests the rating groups of the given category under groupNumber for the current user and
     * the day in time, which is null when no time argument was passed.
     */
    protected void requestClasses(String category, GroupManager groupLogic) {
        String gNumber = groupNumber;
        groupLogic.getRattingGroups(gNumber, category, getUserId2(), this.time, new WeakRefResponseListener(this));
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.class_rating_title;
    }

    /**
     * Code 1 is the code handed to the receiver in onActivityCreated; it reloads the classes only
     * while the fragment is attached. Returning false leaves the message unconsumed by this
     * callback.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (isAdded()) {
                    loadClasses(0);
                }
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cache key is built from the user, the school_class category and groupNumber, so the
        // cached list belongs to the same parent group the requests below use. Cached data counts
        // only when its code is 1.
        String gNumber = groupNumber;
        String userId = getUserId2();
        String key = GroupManager.buildFileGroupKey(
                userId,
                "school_class",
                gNumber,
                null);
        GroupResp groupResp = Utility.loadCacheJson(getActivity(),
                userId, key, GroupResp.class);
        long ts = 0;
        if (groupResp != null && groupResp.getCode() == 1) {
            Long ts2 = groupResp.getTs();
            if (ts2 != null) {
                ts = ts2;
            }
            showGroups(groupResp);
        }

        // Both requests are sent even when the cache was shown, so a non-empty fresh list replaces
        // the cached one when it arrives.
        initHandler();
        requestGroups(new CategoryLogic(getActivity().getApplicationContext()));
        loadClasses(ts);

        // The receiver is built once per fragment and registered only for type 2, the same
        // condition under which onDestroyView unregisters it.
        if (receiver == null) {
            receiver = new UIAction.CommonReceiver(this, new Handler(this), 1, "cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
            if (type == 2) {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The list's item view and the title's right button both open the mode selection screen,
        // carrying the current ratingMethod and ratingNumber.
        switch (view.getId()) {
            case R.id.item:
            case R.id.title_right_btn:
                Intent intent = NormalActivity.createRatingIntent(getActivity(), getString(R.string.vs_select_evaluate_mode_category_title),
                        groupId, groupNumber, ratingMethod);
                intent.putExtra("ratingNumber", ratingNumber);
                startActivity(intent);
                return;
        }
        super.onClick(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is read without a null check, so the fragment must be created with arguments.
        // type defaults to 2 when "data" is absent, and time may be null.
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        type = bundle.getInt("data", 2);
        time = bundle.getString("time");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters under the same type 2 condition used for registration and clears the field,
        // so the next onActivityCreated, if any, builds and registers a new receiver.
        if (receiver != null) {
            if (type == 2) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions before the list's header views map to no item and are skipped.
        if (parent instanceof ListView) {
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        GroupInfo info = (GroupInfo) parent.getItemAtPosition(position);
        // Campus headers have no group id, so only real classes open the rating screen.
        if (info != null && !StringUtils.isEmpty(info.getGroupId())) {
            Intent intent = buildGroupIntent(info);
            // For type 1, the data flag, the day and hasAuth travel with the intent, the last
            // under the "book_name" extra.
            if (type == 1) {
                intent.putExtra("data", 1);
                intent.putExtra("time", time);
                intent.putExtra("book_name", hasAuth);
            }
            if ("star".equals(ratingMethod)) {
                intent.putExtra("ratingNumber", ratingNumber);
            } else if (ratingMethod.startsWith("self")) {
                intent.putExtra("extension_json", extensionJson);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The right button for choosing the rating mode is added only when type is not 1.
        if (type != 1) {
            UIAction.setRightButton(view, R.string.vs_select_evaluate_mode_category_btn_title, this);
        }

        // The subtitle shows the day given by the time argument, or today when none was given.
        UIAction.setSubTitleText(this, DateTimeUtil.formatDayDate(
                getActivity(),
                StringUtils.isEmpty(time) ? new Date() : DateTimeUtil.parseCompactDate(time)
        ));
    }

    /**
     * Rows with an empty group id are headers drawn with list_section_item; the rest are class
     * rows showing name and description in pref_item_a. Views are reused through their tag
     * holders, so each view type keeps its own holder class.
     */
    public class ClassRatingAdapter extends SectionedListAdapter {

        /** 列表条目填充器 */
        private LayoutInflater inflater;

        /**
         * 构造函数
         *
         * @param context 上下文
         */
        public ClassRatingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setShowLastDivider(false);
        }

        @Override
        protected int getDividerRes(int viewPosition, boolean lastPartition) {
            // The last row gets the no-divider background, on top of the setShowLastDivider(false)
            // call in the constructor.
            if (viewPosition == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return super.getDividerRes(viewPosition, lastPartition);
        }

        @Override
        public View createItemView(int position, View convertView,
                                   ViewGroup parent, int viewType) {
            GroupInfo u = (GroupInfo) getItem(position);
            switch (viewType) {
                case 0: // Heading
                    SectionHeaderHolder h;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        h = new SectionHeaderHolder();
                        h.bindViews(convertView);
                        convertView.setTag(h);
                    } else {
                        h = (SectionHeaderHolder) convertView.getTag();
                    }
                    h.sectionTitleText.setText(StringUtils.nullToEmpty(u.getName()));
                    break;

                case 1:
                    ItemViewHolder itemHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        itemHolder = new ItemViewHolder();
                        itemHolder.keyText = (TextView) convertView.findViewById(R.id.key);
                        itemHolder.valueText = (TextView) convertView.findViewById(R.id.value);
                        convertView.setTag(itemHolder);
                    } else {
                        itemHolder = (ItemViewHolder) convertView.getTag();
                    }

                    itemHolder.keyText.setText(StringUtils.nullToEmpty(u.getName()));
                    itemHolder.valueText.setText(StringUtils.nullToEmpty(u.getDescription()));
                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            GroupInfo u = (GroupInfo) getItem(position);
            return StringUtils.isEmpty(u.getGroupId()) ? 0 : 1;
        }
    }
}
