/*
 * Lists rating items grouped under their parent names, and opens the rating screen for a tapped
 * item. onActivityCreated first calls ContentQueries.GroupInfo2.updateLsToCanceled for this group
 * and user. A null result closes the page; otherwise it requests the items and registers a local
 * broadcast receiver whose message 1 reloads them. For request 69633, handleResponse regroups the
 * items through showProjects and stores the rating method metadata and the auth flag. onItemClick
 * then passes the rating mode, ratingNumber, the item's rule bounds and the metadata extension to
 * the next screen. Both title buttons go back.
 */
package cn.soldalix.architecture.dormrating;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormRatingManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.fragment.PlainListFragment;
import cn.soldalix.groups.ui.view.holder.TextPairHolder;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择项目的列表
 *
 */
@FragmentName(value = "DormRatingSelectProjectFragment")
public class DormRatingSelectProjectFragment extends PlainListFragment implements Handler.Callback {

    private String groupNumber;
    private ProjectAdapter adapter;
    private UIAction.CommonReceiver receiver;
    /**
     * Holds the whole metadata of the last response, so onItemClick can pass its extension
     * whatever the method type.
     */
    private MetaData methodMeta;
    private String extensionJson;
    /**
     * Null until rating-method metadata arrives. A "point" method with key "2" and extension "10"
     * gives "point:2:10".
     */
    private String ratingMode;
    private String ratingNumber;
    private Boolean hasAuth;

    public static final Intent newIntent(Context context, String groupNumber) {
        Intent intent = NormalActivity.createFragmentIntent(context, DormRatingSelectProjectFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * The metadata is stored even when its type does not match. ratingMode, extensionJson and
     * ratingNumber change only for the rating-method type.
     */
    private void parseMethodMeta(MetaData methodMeta) {
        this.methodMeta = methodMeta;
        if (this.methodMeta != null) {
            if ("m_dormitory_rating_method".equals(methodMeta.getMetaType())) {
                ratingMode = methodMeta.getObj();   //评分方式
                if("self".equals(ratingMode)){
                    extensionJson = methodMeta.getExtension();
                    // The self mode string carries the extension itself, so extension X gives
                    // "self:X".
                    ratingMode = String.format("%s:%s",ratingMode,methodMeta.getExtension());
                }else if("point".equals(ratingMode)) {
                    String perTimesValue = methodMeta.getKey();
                    ratingMode = String.format("%s:%s:%s", ratingMode,
                            StringUtils.nullToEmpty(perTimesValue),
                            StringUtils.nullToEmpty(methodMeta.getExtension()));
                }else if("star".equals(ratingMode)){
                    ratingNumber = methodMeta.getExtension();
                    //星级
                }

            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) { //页面生成好
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // A successful response reaches neither default branch, so the base handler does not
            // see it.
            case 69633: {
                hideProgress();
                DormRatingData data = (DormRatingData) response.getData();
                // A failed request carries no data; the base handler shows its error.
                if (data == null) {
                    super.handleResponse(response);
                    break;
                }
                // When sets is missing, the list and the method stay as they were, but hasAuth is
                // still updated.
                if(data.sets != null){
                    showProjects(data.sets.ratingItems);
                    parseMethodMeta(data.sets.methodMeta);

                }
                hasAuth = data.hasAuth;
                break;
            }
            default:
                // Unmatched request ids reach the base handler; request 69633 only when it
                // failed.
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Items with an empty parentName are dropped once any item has a parent; if no item has a
     * parent, the raw list is shown including them. Example: X(parent "A"), Y(no parent), Z("A")
     * gives [header "A", X, Z]. Header items are new RatingItems carrying only a name.
     */
    protected void showProjects(List<RatingItem> items) {
        Map<String, List<RatingItem>> map = new HashMap<String, List<RatingItem>>();
        if (Utility.isNotEmpty(items)) {
            for (RatingItem item : items) {
                String parentName = item.parentName;
                if(StringUtils.isEmpty(parentName)){
                    continue;
                }
                List<RatingItem> list = map.get(parentName);
                if (list == null) {
                    list = new ArrayList<RatingItem>();
                    if(!map.containsKey(parentName)) {
                        map.put(parentName, list);
                    }
                }
                list.add(item);
            }

        }
        if (Utility.isMapNotEmpty(map)) {
            Set<Map.Entry<String, List<RatingItem>>> set = map.entrySet();
            items = new ArrayList<RatingItem>();
            for (Map.Entry<String, List<RatingItem>> entry : set) {
                String name = entry.getKey();
                List<RatingItem> list = entry.getValue();
                RatingItem item = new RatingItem();
                item.setName(name);
                items.add(item);
                items.addAll(list);
            }
        }
        // The first call creates and attaches the adapter, and later calls reuse it. No separate
        // setup step is needed before the first response.
        if (adapter == null) {
            adapter = new ProjectAdapter(getActivity());
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.new_dorm_rating_title;
    }

    /**
     * Shows progress on every load, including reloads triggered by the broadcast.
     */
    protected void loadRatingItems() {
        showProgress();
        DormRatingManager manager = new DormRatingManager(getAppContext());
        manager.getRatingItems(groupNumber,new WeakRefResponseListener(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Code 1 matches the value given to the receiver in onActivityCreated. The reload runs
            // only while the fragment is attached.
            case 1:
                if (isAdded()) {
                    loadRatingItems();
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();
        // A null result closes the page before any request is sent or any receiver is registered.
        if (ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, userId) == null) {
            closePage();
        } else {
            //发送请求得到数据
            loadRatingItems();
            if (receiver == null) {
                receiver = new UIAction.CommonReceiver(this, new Handler(this),
                        1,
                        "cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
                IntentFilter filter = new IntentFilter();
                filter.addAction("cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
                // Registered only when the page stays open. If it closes, onDestroyView sees a
                // null receiver and skips unregistering.
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both title buttons go back. Clicks on any other view are not passed to the base class.
        if (id == R.id.title_left_img_btn ) {
            getActivity().onBackPressed();
        }else if(id == R.id.title_right_btn){
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headerCount < 0) return;
        }
        RatingItem item = (RatingItem) parent.getItemAtPosition(position);
        // Header items built by showProjects have no id, so tapping them does nothing.
        if (item == null || (item != null && item.id == null)) return;

        Intent intent = DormRatingProjectFragment.newIntent(getActivity(), String.valueOf(item.id), item.getName(), groupNumber, ratingMode, String.valueOf(item.parentId),item);
        // ratingNumber is always attached, and it stays null unless the method was "star".
        intent.putExtra("ratingNumber",ratingNumber);

        RatingItem rule = item.rule;
        // The max and min bounds are added only when the item carries a rule.
        if(rule != null){
            intent.putExtra("max",rule.maxPoint);
            intent.putExtra("min",rule.minPoint);

        }
        if(methodMeta != null){
            intent.putExtra("extension_json",methodMeta.getExtension());
        }
        startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightButton(view, R.string.dorm_rating_from_dorm, this);
        // Unlike the places page, this subtitle shows today's date.
        UIAction.setSubTitleText(this, DateTimeUtil.formatDayDate(getActivity(),new Date()));

    }

    /**
     * Header rows use the section layout (view type 0). Rating items use the key/value layout with
     * right-aligned descriptions (view type 1).
     */
    class ProjectAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public ProjectAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected int getDividerRes(int position, boolean isLastInSection) {
            // The last row of the whole list never gets a divider.
            if (position == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return super.getDividerRes(position, isLastInSection);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {

            RatingItem item = (RatingItem) getItem(position);
            switch (viewType) {
                case 0:
                    // Header views keep no holder, so the title view is looked up on every bind.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                    }
                    TextView titleText = (TextView) convertView.findViewById(R.id.section_title);
                    titleText.setText(item.getName());
                    break;
                default:
                    TextPairHolder projectHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        projectHolder = new TextPairHolder();
                        convertView.setTag(projectHolder);
                        projectHolder.titleText = (TextView) convertView.findViewById(R.id.key);
                        projectHolder.subtitleText = (TextView) convertView.findViewById(R.id.value);
                        // Right alignment is set only when a row is first inflated, and recycled
                        // rows keep it.
                        projectHolder.subtitleText.setGravity(Gravity.RIGHT);
                    } else {
                        projectHolder = (TextPairHolder) convertView.getTag();
                    }
                    // A null item leaves the row's texts as they were.
                    if (item == null) break;
                    projectHolder.titleText.setText(StringUtils.nullToEmpty(item.getName()));
                    projectHolder.subtitleText.setText(StringUtils.nullToEmpty(item.getDescription()));
                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            RatingItem item = (RatingItem) getItem(position);
            // A row counts as a header when it has a name and no parentId. The header items from
            // showProjects set only a name.
            return !StringUtils.isEmpty(item.getName()) && item.getParentId() == null ? 0 : 1;
        }

    }
}
