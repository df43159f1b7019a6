/*
 * Shows a chapter list for a textbook version and opens the chosen chapter in another screen.
 * Settings arrive through fragment arguments in onCreate. Categories load on the first onResume,
 * when the version changes, or when a local refresh broadcast arrives: a cached copy is shown
 * first, then a network request whose reply comes back through handleResponse. One lazily built
 * adapter serves both the ListView and every showCategories call. A tap opens either
 * ResourceLibMessage or SelectPraxisList, depending on the message type. Results from those
 * screens are passed on to the ChapterChooseMainTab host.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ChapterChooseMainTab;
import cn.soldalix.groups.ui.ResourceLibMessage;
import cn.soldalix.groups.ui.SelectPraxisList;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录。Fragment
 */
@FragmentName("ChapterTabFragment")
public class ChapterTabFragment extends BaseResponseFragment implements AdapterView.OnItemClickListener {

    protected String versionId;
    protected String subjectId;
    protected String groupNumber;
    /**
     * Set only after a successful category reply, so onResume stops reloading once data has
     * arrived.
     */
    public boolean categoriesLoaded = false;
    protected String type;
    protected boolean isSelected = false;
    protected CategoryAdapter adapter;
    protected ArrayList<String> selectedIds;
    protected String messageType;
    protected String parentId;
    protected String parentType;
    private ResourceBroadcast resourceReceiver;
    private ListView listView; // 目录 View


    /**
     * The null check keeps the receiver from being registered twice; onDestroyView removes it.
     */
    private void registerResourceReceiver() {
        if(resourceReceiver == null) {
            resourceReceiver = new ResourceBroadcast();
            IntentFilter pif = new IntentFilter("cn.soldalix.yjl.ly.action.REFRESH_RESOURCE_LIST");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resourceReceiver,pif);
        }
    }

    private void unregisterResourceReceiver() {
        if (resourceReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resourceReceiver);
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentLayoutRes(), container,false);
    }

    protected void dispatchIntent(Intent intent) {
        // The host activity must be a ChapterChooseMainTab, or this cast throws; a detached
        // fragment gets null and does nothing.
        ChapterChooseMainTab pTab = (ChapterChooseMainTab) getActivity();
        if( pTab != null) { pTab.finishWithResult(intent); }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached, when getActivity() and views are no
        // longer usable.
        if (!isAdded()) return;
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Both request ids carry a CategoryResp, and code 1 counts as success; any other code
            // or a null body shows the error and leaves categoriesLoaded false, so the next
            // onResume tries again.
            case 1281:
            case 1286:{
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode()==1) {
                    categoriesLoaded = true;
                    showCategories(resp.getCategorys());
                }else {
                    UIAction.showResponseError(this,getActivity() ,response, 0);
                }
            }break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    public void updateVersion(String versionId ,String subjectId){
        // Nothing is reloaded unless the version really changes; the comparison is null-safe, so
        // null to null counts as equal. When detached, the new ids are only stored.
        if (!StringUtils.nullSafeEquals(versionId, this.versionId)) {
            this.versionId = versionId;
            this.subjectId = subjectId;
            if (isAdded()) {
                loadCategories( this.versionId , this.subjectId);
            }
        }
    }

    /**
     * 显示目录列表
     * @param categoryList 目录列表
     */
    public void showCategories(List<CategoryResp.Category> categoryList) {
        CategoryAdapter adapter = getAdapter();
        adapter.setItems(categoryList);
        // Item counts are shown exactly when the list is cacheable, which is always true in this
        // class.
        adapter.setShowCount(isCacheable());
        adapter.notifyDataSetChanged();
    }

    /**
     * 目录列表的适配器
     * @return adapter
     */
    protected CategoryAdapter getAdapter() {
        // Created on first use, so showCategories can fill it even before onViewCreated attaches
        // it to the ListView.
        if(adapter == null){
            adapter = new CategoryAdapter(getActivity());
            adapter.setShowArrow(true);
        }
        return adapter;
    }


    protected void loadCategories(String versionId ,String subjectId) {
        // The guard and the cache file name read the field, while the network request uses the
        // versionId argument; every caller here passes the field, so the two agree.
        if (!StringUtils.isEmpty(this.versionId)) {
            String fileName = CategoryLogic.buildCategoryFileName(getUserId2(), null, null,null, type, this.versionId, null , null);
            CategoryResp cl = Utility.loadCacheJson(getActivity(), getUserId2(), fileName, CategoryResp.class);
            if (cl != null && cl.getCode()==1) {
                showCategories(cl.getCategorys());
            } else {
                // With no usable cache, the adapter is cleared so an older version's chapters do
                // not stay on screen while the request runs.
                showCategories((List<CategoryResp.Category>)null);
            }
            initHandler();
            CategoryLogic categoryLogic = new CategoryLogic(getActivity());
            // The reply reaches handleResponse through a weak-reference listener, so the pending
            // request does not keep this fragment alive.
            categoryLogic.requestVersionCategoryList(getUserId2(), versionId, 0L, isCacheable(),type,true, new WeakRefResponseListener(this));
        }
    }

    protected int getContentLayoutRes(){return R.layout.list_view;}

    protected boolean isCacheable() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) return;
        // Cancelled or failed results go to the base class, and only an OK result is forwarded.
        if (Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Either request code hands the returned data to the host activity, which finishes
            // with it; other codes are dropped.
            case 40961:
                dispatchIntent(data);
                break;
            case 45056:
                dispatchIntent(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle.containsKey("selected_ids_in")) {
            selectedIds = bundle.getStringArrayList("selected_ids_in");
        }
        subjectId = bundle.getString("subject_id");
        // Fields that are already set win over the arguments; type and versionId are read from the
        // bundle only while still empty.
        if(StringUtils.isEmpty(type)){
            type = bundle.getString("type");
        }
        groupNumber = bundle.getString("group_number");
        if (bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");
        }
        // The selection flags, the parent ids and the receiver registration are all skipped when a
        // version id was set before onCreate.
        if (StringUtils.isEmpty(versionId)) {
            if (bundle.containsKey("is_selected")) {
                isSelected = bundle.getBoolean("is_selected",false);
            }
            versionId = bundle.getString("version_id");
            if (bundle.containsKey("parent_id")) {
                parentId = bundle.getString("parent_id");
            }
            if (bundle.containsKey("parent_type")) {
                parentType = bundle.getString("parent_type");
            }
            registerResourceReceiver();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterResourceReceiver();
    }

    /**{@inheritDoc}*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are skipped: with one header, position 0 gives 0 - 1 = -1 and is ignored,
        // while position 1 maps to the first chapter. Parents that are not ListViews skip this
        // check.
        if (!(parent instanceof ListView) || position - ((ListView)parent).getHeaderViewsCount() >= 0) {
            CategoryResp.Category category = (CategoryResp.Category)parent. getItemAtPosition(position);
            if (category != null && category.getId()!=null) {
               // For message type "1072", the chapter opens in ResourceLibMessage; in selection
               // mode a result is expected, and otherwise the parent id and type are attached only
               // when both are non-empty.
               if("1072".equals(messageType)){
                   Intent intent = ResourceLibMessage.buildIntent(getActivity(), String.valueOf(category.getId()), category.getName(), type);
                   if(!StringUtils.isEmpty(groupNumber)){
                       ResourceLibMessage.setGroupNumber(intent,groupNumber);
                   }
                   if(isSelected ){ResourceLibMessage.setSelected(intent,true); startActivityForResult(intent,45056);}
                   else {
                       if (!StringUtils.isEmpty(parentId) && !StringUtils.isEmpty(parentType)){
                           ResourceLibMessage.setParent(intent, parentId,parentType);
                       }
                       startActivity(intent);
                   }
               }else {
                   // For any other message type, the chapter opens in SelectPraxisList together
                   // with the incoming selected ids, and its result comes back under request code
                   // 40961.
                   Intent intent = SelectPraxisList.createIntent(getActivity(), String.valueOf(category.getId()), category.getName(),groupNumber , selectedIds);
                   SelectPraxisList.putType(intent, type);
                   startActivityForResult(intent, 40961);
               }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also retries after a failed load, since categoriesLoaded stays false until a successful
        // reply.
        if (!categoriesLoaded) {
            loadCategories(versionId, subjectId);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        UIAction.setEmptyListViewDefault(listView, getActivity(), null);
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(this);
    }

    // 接收广播类
    public class ResourceBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) return;
            String action = intent.getAction();
            // The filter already limits delivery to this action, and the check repeats it; a
            // refresh reloads using the current fields.
            if("cn.soldalix.yjl.ly.action.REFRESH_RESOURCE_LIST".equals(action)){
                loadCategories( versionId , subjectId);
            }
        }
    }


}
