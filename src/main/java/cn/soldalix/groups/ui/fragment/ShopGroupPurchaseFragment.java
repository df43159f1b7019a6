/*
 * Lists the goods of one group purchase message, named by the "msg_id" argument, in the list that
 * ShopListFragment provides. At start it reads a cached GroupPurchaseInfo keyed by user id,
 * "purshchase_goods_list" and message id, and only when that is missing or its code is not 1 asks
 * the server, whose reply comes back as request 8203. Both paths end in bindGroupPurchaseData,
 * which sets the empty view and fills one lazily made adapter. Tapping a row with a nonzero goods
 * id opens that goods item's screen with the item's JSON.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ShopManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupPurchaseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName(value = "ShopGroupPurchaseFragment")
public class ShopGroupPurchaseFragment extends ShopListFragment{
	
    /**
     * Holds the user id from getUserId; it is both the cache owner and the request's first
     * argument.
     */
    private String groupId;
    /**
     * From the "msg_id" argument; it is part of the cache key and of the request.
     */
    private String msgId;
    /**
     * Made only through ensureAdapter, so the list view and bindGroupPurchaseData share one
     * instance.
     */
    private GroupPurchaseAdapter goodsAdapter;
    

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached before any data, so the cached or fetched list shows in it.
        refreshListView.getRefreshableView().setAdapter(ensureAdapter());
        
        groupId = getUserId();
        final String file = ShopManager.buildShopFileKey(groupId, "purshchase_goods_list", msgId, null);
        GroupPurchaseInfo data = Utility.loadCacheJson(getActivity(),groupId, file,GroupPurchaseInfo.class);
        // A cached reply with code 1 is shown with no request; otherwise the list is fetched and
        // the reply arrives in handleResponse.
        if (data != null && data.getCode() == 1) {
        	bindGroupPurchaseData(data);
        }else {
        	initHandler();
        	getShopManager().requestGroupPurchaseList(groupId,msgId,"purshchase_goods_list",true,new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Only request 8203 is handled here; every other reply goes to ShopListFragment's
        // handling.
        switch (response.getRequestInfo().getRequestId()) {
	        case 8203:
	        	BaseResp data = (BaseResp) response.getData();
	            
	            // A null reply or a code other than 1 shows an error and leaves the current list
	            // unchanged.
	            if (data == null || data.getCode() != 1) {
	                UIAction.showResponseError(this, getActivity(), response, 0);
	                return;
	            }
	            bindGroupPurchaseData((GroupPurchaseInfo) response.getData());
	        	break;
	        default:
	        	super.handleResponse(response);
	        	break;
        }     
    }
    /**
     * Always reports true to the base class's check.
     */
    @Override
    protected boolean isGroupShop() {
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows come before data rows, so a tap on a header gives a negative offset and is
        // ignored; for example, with one header, position 0 gives -1.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        GroupPurchaseInfo.GroupPurchasePush.GroupPurchaseGoods item = (GroupPurchaseInfo.GroupPurchasePush.GroupPurchaseGoods) parent.getItemAtPosition(position);
        if (item != null) {
        	long goodsId = item.getId();
            // An id of 0 opens nothing.
            if (goodsId != 0) {
                Intent intent = NormalActivity.buildGroupIdIntentForGoods(getActivity(), String.valueOf(goodsId), item.toJsonString());
                startActivity(intent);
            }
        }
    }
    private class GroupPurchaseAdapter extends GenericListAdapter<GroupPurchaseInfo.GroupPurchasePush.GroupPurchaseGoods> {
       
		public GroupPurchaseAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
        	GroupPurchaseViewHolder holder;
            if (convertView == null) {
                holder = new GroupPurchaseViewHolder();
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_purchase_goods_item, parent, false);
                holder.icon = (ScaleFixedImageView) view.findViewById(R.id.icon);
                // The row icon uses a fixed height scale, not the app-wide scale the detail screen
                // uses.
                holder.icon.setHeightScale(0.515625F);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.value = (TextView) view.findViewById(R.id.value);
                holder.threshold = (TextView) view.findViewById(R.id.threshold);
                holder.laveDateItem = view.findViewById(R.id.lave_date_item);
                holder.laveDate = (TextView) view.findViewById(R.id.lave_date);
                holder.item = (RelativeLayout) view.findViewById(R.id.item);
                view.setTag(holder);
                convertView = view;
            } else {
                holder = (GroupPurchaseViewHolder) convertView.getTag();
            }
            GroupPurchaseInfo.GroupPurchasePush.GroupPurchaseGoods item = getItem(position);
            ImageDisplayUtils.displayGoodsCover(holder.icon, item.getLogo());
            holder.title.setText(StringUtils.nullToEmpty(item.getName()));
            // Only type "2" items set price and threshold. Other types hide the date and threshold
            // rows. Type "2" items show those rows again on recycled rows.
            if ("2".equals(item.getType())) {
                holder.laveDateItem.setVisibility(View.VISIBLE);
                holder.threshold.setVisibility(View.VISIBLE);
            	//价格
            	String price = String.valueOf(item.getPrice());
            	holder.value.setText(getString(R.string.shop_group_purchase_price,price));
            	//人数
            	int threshold = item.getThreshold() == 0 ? 0 : item.getThreshold();
            	holder.threshold.setText(getString(R.string.shop_group_purchase,threshold));
	    	} else {
                holder.value.setText("");
                holder.laveDateItem.setVisibility(View.GONE);
                holder.threshold.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
    /**
     * An empty or null list shows the empty view; either way the list goes to the adapter, and the
     * adapter is told to redraw.
     */
    private void bindGroupPurchaseData(GroupPurchaseInfo data) {
        List<GroupPurchaseInfo.GroupPurchasePush.GroupPurchaseGoods> list = data.getGroupPurchasePush().getGoods();
        if (list != null && !list.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        } GroupPurchaseAdapter adapter = ensureAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }
    /**
     * Lazy creation means the first caller, whether onActivityCreated or bindGroupPurchaseData,
     * builds the adapter and later calls reuse it.
     */
    private GroupPurchaseAdapter ensureAdapter() {
        if (goodsAdapter == null) {
            goodsAdapter = new GroupPurchaseAdapter(getActivity());
        }
        return goodsAdapter;
    }
    /**
     * Holds one row's views, so a recycled row skips findViewById.
     */
    private class GroupPurchaseViewHolder{
        ScaleFixedImageView icon;
        TextView title;
        TextView value;
        TextView threshold;
        View laveDateItem;
        TextView laveDate;
        RelativeLayout item;
    }
}
