/*
 * Shows a group's rating categories as a sectioned list and opens a category screen when a row is
 * tapped. On activity creation it looks up the group record, shows any cached category response at
 * once, then requests fresh categories; the server reply goes through handleResponse into the same
 * showCategories path, which regroups categories under header rows built from their parent names.
 * A local broadcast for saved evaluations reaches handleMessage as code 1 and triggers another
 * request. onCreate must run first because it fills groupNumber, ratingType and ratingNumber from
 * the arguments.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupEvaluateRequester;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.TextPairHolder;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 班级评价 2级
 */
@FragmentName("ClassItemRatingFragment")
public class ClassItemRatingFragment extends PlainListFragment implements Handler.Callback {

    /**
     * Created on the first showCategories call and reused afterwards, so a later response only
     * swaps its items.
     */
    private CategoryAdapter adapter;
    private String groupNumber;
    /**
     * Taken from the arguments and passed on unchanged as the ratingNumber extra of each category
     * screen.
     */
    private String ratingNumber;
    private String ratingType;
    /**
     * Non-null only while registered: onActivityCreated registers it only when null, and
     * onDestroyView unregisters and clears it, so a recreated view registers a fresh one.
     */
    private UIAction.CommonReceiver receiver;
    /**
     * Filled from the group record's getPId() when the activity is created.
     */
    private String ratingTitle;


    /**
     * Renders two row kinds chosen by getItemViewType: type 0 is a section title showing only the
     * name, type 1 a key/value row with the name on the left and the description right-aligned.
     */
    class CategoryAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public CategoryAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        protected int getDividerRes(int section, boolean end) {
            // The entry whose index equals getCount() - 1 gets the no-divider drawable; every
            // other one keeps the base class choice.
            if (section == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return super.getDividerRes(section, end);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {
            CategoryResp.Category category = (CategoryResp.Category) getItem(position);
            switch (viewType){
                case 0:{
                    // Section rows reuse convertView directly because they hold a single title
                    // view and no holder.
                    if(convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                    }
                    ((TextView)convertView.findViewById(R.id.section_title)).setText(category.getName());
                }
                break;
                default:{
                    TextPairHolder holder;
                    // A freshly inflated row stores its holder as the tag, so a recycled row can
                    // skip the findViewById lookups.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new TextPairHolder();
                        convertView.setTag(holder);
                        holder.titleText = (TextView) convertView.findViewById(R.id.key);
                        holder.subtitleText = (TextView) convertView.findViewById(R.id.value);
                        holder.subtitleText.setGravity(Gravity.RIGHT);
                    } else {
                        holder = (TextPairHolder) convertView.getTag();
                    }
                    // A null item returns the row with whatever texts it already had.
                    if (category == null) {
                        return convertView;
                    }
                    // nullToEmpty makes a missing name or description show as blank text.
                    holder.titleText.setText(StringUtils.nullToEmpty(category.getName()));
                    holder.subtitleText.setText(StringUtils.nullToEmpty(category.getDescription()));
                }
                break;
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            CategoryResp.Category category = (CategoryResp.Category) getItem(position);
            // Headers built in showCategories set only a name, so they land here as type 0; a
            // server category with a name and an empty parent id is also shown as a section title.
            // Example: name "Discipline" with an empty parentId gives 0, the same name with
            // parentId "3" gives 1.
            if(!StringUtils.isEmpty(category.getName())&&StringUtils.isEmpty(category.getParentId())){
                return 0;
            }
            return 1;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * Turns a flat category list into header-plus-children order. Categories are bucketed by
     * parent name; if any bucket exists, the list is rebuilt as one header category (name only)
     * followed by that bucket's children, and categories with no parent name are dropped. If no
     * category has a parent name, the list is shown as received.
     */
    protected void showCategories(CategoryResp categories) {

        List<CategoryResp.Category> categoryList = categories.getCategorys();
        // A HashMap, so sections follow its iteration order, not the order of the response.
        // Example: A and C under "X", B under "Y" give either [X, A, C, Y, B] or [Y, B, X, A, C].
        Map<String ,List> listMap=new HashMap<>();
        if(Utility.isNotEmpty((Collection<?>) categoryList)){
            for(CategoryResp.Category category:categoryList){
                String parentName=category.getParentName();
                if(!StringUtils.isEmpty(parentName)) {
                    List<CategoryResp.Category> categoryChildList = listMap.get(parentName);
                    if (categoryChildList == null) {
                        categoryChildList = new ArrayList<>();
                        if(!listMap.containsKey(parentName)){
                            listMap.put(parentName,categoryChildList);
                        }
                    }
                    categoryChildList.add(category);
                }
            }
        }
        if(Utility.isMapNotEmpty(listMap)){
            Set<Map.Entry<String, List>> entries = listMap.entrySet();
            categoryList=new ArrayList<>() ;
            for (Map.Entry<String, List> entry:entries){
                String parentName = entry.getKey();
                List<CategoryResp.Category> categoryChildList=entry.getValue();
                CategoryResp.Category category=new CategoryResp.Category();
                category.setName(parentName);
                categoryList.add(category);
                categoryList.addAll(categoryChildList);
            }
        }
        // The adapter is attached to the list on first use; later calls refresh the same one.
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
            adapter.setItems(categoryList);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(categoryList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive once the fragment is no longer added are ignored.
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 4870: {
                    CategoryResp getResp = (CategoryResp) response.getData();
                    // Code 1 with an empty category list leaves the current rows, such as cached
                    // ones, in place; a missing body or any other code shows the error.
                    if (getResp != null && getResp.getCode() == 1) {
                        List<CategoryResp.Category> publicArray = getResp.getCategorys();

                        if (!Utility.isEmpty((Collection<?>) publicArray)) {
                            showCategories(getResp);
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                default:
                    super.handleResponse(response);
            }
        }
    }

    /**
     * The request is built from userId and the groupNumber field; the listener holds this fragment
     * and the reply is handled in handleResponse.
     */
    protected void requestRatingList(String userId, long time, String groupNumber) {
        showProgress();
        new GroupEvaluateRequester(getActivity().getApplicationContext()).getRatingItems(userId, this.groupNumber, new WeakRefResponseListener(ClassItemRatingFragment.this));
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.vs_select_evaluate_mode_category_title;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Code 1 is the one the save-evaluations receiver was created with, so a saved evaluation
        // refetches the categories while the fragment is added.
        switch (msg.what) {
            case 1:
                if (isAdded()) {
                        requestRatingList(getUserId(), 0, groupNumber);
                }
                break;
            default:
                break;
        }
        return false;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId=getUserId();
        // Without a group row for this user the screen closes, and neither the request nor the
        // receiver is set up.
        ContentQueries.GroupInfo2 groupInfo2= ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),ProviderUris.Group2.uri,groupNumber,userId);
        if(groupInfo2==null){
            closeSelf();
        }else {
            ratingTitle=groupInfo2.getPId();
            // The cached response is shown before the network call so the list fills immediately;
            // the fresh response later replaces it through the same showCategories path.
            String cacheKey = GroupEvaluateRequester.buildRatingCategoryKey(userId, groupNumber);
            CategoryResp resp = Utility.loadCacheJson(getActivity(), userId, cacheKey, CategoryResp.class);
            long time = 0;
            if (resp != null) {
                List<CategoryResp.Category> categoryList=resp.getCategorys();
                if (categoryList != null && !categoryList.isEmpty()) {
                    // time stays 0 unless the cache holds categories and a timestamp.
                    if (resp.getTs() != null) {
                        time = resp.getTs();
                    }
                }
                showCategories(resp);
            }
            requestRatingList(userId, time, groupNumber);

            if (receiver == null) {
                receiver = new UIAction.CommonReceiver(this, new Handler(this),
                        1, "cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
                IntentFilter filter = new IntentFilter();
                // The filter action decides which local broadcasts reach the receiver.
                filter.addAction("cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        // Both the back image and the right title button leave the screen through the activity's
        // back handling.
        if(id==R.id.title_left_img_btn||id==R.id.title_right_btn){
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() must be non-null here, so the fragment has to be created with its
        // argument bundle.
        groupNumber = args.getString("group_number");
        ratingType=args.getString("ratingType");
        ratingNumber=args.getString("ratingNumber");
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
            ListView listView = (ListView) parent;
            // Positions inside the list's header views carry no category, so they are ignored.
            if ((position - listView.getHeaderViewsCount()) < 0) {
                return;
            }
        }
        Object item = parent.getItemAtPosition(position);
        CategoryResp.Category category=(CategoryResp.Category)item;
        // Only rows whose category has an id open the category screen; the headers built in
        // showCategories only get a name.
        if(category!=null&&category.getId()!=null){
           Intent intent=NormalActivity.buildCategoryIntent(getActivity(),String.valueOf(category.getId()),category.getName(),groupNumber,ratingType,category.getParentId());
           intent.putExtra("ratingNumber",ratingNumber);
            RatingItem ratingItem = category.rule;
            // The score bounds are passed only when the category carries a rule.
            if(ratingItem!=null){
                intent.putExtra("max",ratingItem.maxPoint);
                intent.putExtra("min",ratingItem.minPoint);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The right button closes the screen through onClick; the subtitle shows today's date.
        UIAction.setRightButton(view,R.string.vs_select_evaluate_mode_group_btn_title,this);
        UIAction.setSubTitleText(this, DateTimeUtil.formatDayDate(getActivity(), new Date()));
    }
}
