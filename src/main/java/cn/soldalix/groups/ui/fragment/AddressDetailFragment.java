/*
 * Shows a group's school addresses, kept as m_school_address meta records in the local content
 * store. A user who passes the group's normal-type member check can add an address through a map
 * picker or delete one. onCreate reads the group number; onActivityCreated closes the page when it
 * is empty, otherwise decides edit rights, sets the adapter and loads rows. Adds and deletes send
 * a one-item GroupResp through GroupManager, and a successful request 285 reply reloads the list.
 * A content observer posting to handler also reloads the list on any message-detail change.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.Address;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址薄
 */
@FragmentName(value = "AddressDetailFragment")
public class AddressDetailFragment extends PlainListFragment {
    /**
     * Registered in onViewCreated on the message-detail URI and unregistered in onDestroyView; on
     * a change it sends message 1 to handler.
     */
    private ContentChangeObserver observer;

    private AddressAdapter adapter;
    private String groupNumber;
    /**
     * True when the current user passes isNormalType for this group; it decides whether the add
     * button and the per-row delete icons appear.
     */
    private boolean hasSchoolAddress;

    /**
     * Message 1 comes from the content observer and reloads the list from the local store.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadAddresses();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 创建适配器, 可编辑时显示删除按钮
     *
     * @return 地址列表数据适配器
     */
    private AddressAdapter getAddressAdapter() {
        // The adapter is built once, so the listener chosen here fixes for its whole life whether
        // rows show delete icons. hasSchoolAddress must therefore be set first, which
        // onActivityCreated does before its first call.
        if (adapter == null) {
            if (hasSchoolAddress) {
                adapter = new AddressAdapter(getActivity(), this);
            } else {
                adapter = new AddressAdapter(getActivity(), null);
            }
        }
        return adapter;
    }

    /**
     * 加载记录
     */
    private void loadAddresses() {
        // Rows come from the local content store, not the server, and are filtered by group
        // number, the m_school_address meta type and the current user. The add path writes that
        // same meta type, so new records match this query.
        List<ContentQueries.MsgExtRecord> items = ContentQueries.MsgExtRecord.queryEntities(getActivity(),
                groupNumber, new String[]{"m_school_address"}, getUserId());
        AddressAdapter adapter = getAddressAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached; it is dropped then, because
        // getActivity() and the views are no longer usable.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // For request 285 the progress dialog is dismissed first. A reply with code 1 reloads
            // the list; a null reply or any other code shows the response error.
            case 285: {
                dismissProgress();
                GroupResp responseData1 = (GroupResp) response.getData();
                if (responseData1 != null && responseData1.getCode() == 1) {
                    loadAddresses();
                }else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.school_address;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a group number there is nothing to query, so the page closes itself.
        if(StringUtils.isEmpty(groupNumber)) {
            closeSelf();
        }else {
            String userId = getUserId();
            hasSchoolAddress = ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId);
            if(hasSchoolAddress) {
                // 设置右按钮图片, 并且能够点击
                UIAction.setRightImageButton(getView(), R.drawable.ic_add, this);
            }

            // hasSchoolAddress has been set just above, so the adapter built here gets the right
            // listener.
            listView.setAdapter(getAddressAdapter());
            loadAddresses();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only RESULT_OK with request code 2 is handled here; code 2 is the map picker started
        // from the title button in onClick. Everything else goes to the parent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2: {
                    if (data != null) {
                        // The picker returns address parts under address_parcel, coordinates under
                        // location and a place name under place. Without an address component,
                        // nothing is sent.
                        ReverseGeoCodeResult.AddressComponent addressComponent =
                                data.getParcelableExtra("address_parcel");
                        LatLng latLng = data.getParcelableExtra("location");
                        if (addressComponent != null) {
                            String place = data.getStringExtra("place");
                            // Builds one Address and serializes it to JSON. It is wrapped as a
                            // single MetaData with status 1, the group number as extension and
                            // meta type m_school_address.
                            Address address1 = new Address();
                            address1.province = addressComponent.province;
                            address1.city = addressComponent.city;
                            address1.district = addressComponent.district;
                            address1.latitude = latLng.latitude;
                            address1.longtitude = latLng.longitude;
                            address1.place = place;
                            String json = address1.toJsonString();

                            GroupResp response = new GroupResp();
                            List<MetaData> items = new ArrayList<MetaData>();
                            MetaData addGroupNotice = new MetaData();
                            addGroupNotice.setStatus("1");
                            addGroupNotice.setExtension(groupNumber);
                            addGroupNotice.setObj(json);
                            addGroupNotice.setMetaType("m_school_address");
                            items.add(addGroupNotice);
                            response.setMetaDatas(items);
                            initHandler();
                            showProgress(R.string.submitting_data, false);
                            // The reply returns to handleResponse through a
                            // WeakRefResponseListener that wraps this fragment.
                            GroupManager manager = new GroupManager(getActivity().getApplicationContext());
                            manager.addGroupMetaData(response, getUserId(), new WeakRefResponseListener(this));
                        }
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title image button is wired to this listener only when hasSchoolAddress is true; it
        // opens the map picker with request code 2.
        if (id == R.id.title_right_img_btn) {
            Intent intent = NormalActivity.createTitleIntentH(getActivity(), getString(R.string.school_address));
            startActivityForResult(intent, 2);
        } else if (id == R.id.del) {
            ContentQueries.MsgExtRecord obj = (ContentQueries.MsgExtRecord) v.getTag();
            if (obj != null) {
                GroupResp response = new GroupResp();
                List<MetaData> items = new ArrayList<MetaData>();
                MetaData addGroupNotice = new MetaData();
                // When present, mId must be a decimal long string; with an empty mId the MetaData
                // is sent without an id.
                if (!StringUtils.isEmpty(obj.getMId())) {
                    addGroupNotice.setId(Long.valueOf(Long.parseLong(obj.getMId())));
                }
                // The delete path sends status d, while the add path sends status 1 with the
                // address JSON.
                addGroupNotice.setStatus("d");
                items.add(addGroupNotice);
                response.setMetaDatas(items);
                initHandler();
                showProgress(R.string.submitting_data, false);
                GroupManager manager = new GroupManager(getActivity().getApplicationContext());
                manager.addGroupMetaData(response, getUserId(), new WeakRefResponseListener(this));
            }
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, and the group number read here is checked in
        // onActivityCreated.
        groupNumber = getArguments().getString("group_number");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops change callbacks once the view is gone.
        if (observer != null) {
            ContentResolver resolver = getActivity().getContentResolver();
            resolver.unregisterContentObserver(observer);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null check keeps repeated onViewCreated calls on this instance from registering a
        // second observer.
        if (observer == null) {
            observer = new ContentChangeObserver(handler, 1);
            // With notifyForDescendants set to true, a change to any URI under the message-detail
            // URI also triggers a reload.
            getActivity().getContentResolver().registerContentObserver(ProviderUris.MessageDetail.uri, true, observer);
        }
    }

    public class AddressAdapter extends GenericListAdapter<ContentQueries.MsgExtRecord> {

        /**
         * Non-null only when hasSchoolAddress is true; each row's delete icon is then shown and
         * sends taps to the fragment's onClick.
         */
        private View.OnClickListener clickListener;

        public AddressAdapter(Context context, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            AddressViewHolder holder;
            // In the view-holder pattern, a recycled view already has its delete visibility and
            // listener, so only its content is bound again below.
            if (null == convertView) {
                holder = new AddressViewHolder();
                convertView = getInflater().inflate(R.layout.address_item, parent, false);
                holder.itemView = convertView.findViewById(R.id.item);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.del);
                if(clickListener != null) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                    holder.deleteView.setOnClickListener(clickListener);
                }
                convertView.setTag(holder);
            } else {
                holder = (AddressViewHolder) convertView.getTag();
            }
            ContentQueries.MsgExtRecord item = getItem(position);
            Address address = Address.parse(item.getObj());
            if (null != address) {
                holder.titleView.setText(address.place);
                // The second line joins the parts with no separator, and city is skipped when it
                // is null or equals province. For example, province A, city A and district B give
                // AB.
                StringBuilder child = new StringBuilder();
                child.append(address.province);
                if (address.city != null && !address.city.equals(address.province)) {
                    child.append(address.city);
                }
                if (address.district != null) {
                    child.append(address.district);
                }
                if (address.address != null) {
                    child.append(address.address);
                }
                holder.contentView.setText(child.toString());
                // The tag links the delete icon to this row's record for onClick. For a record
                // whose JSON does not parse, both texts are cleared.
                holder.deleteView.setTag(item);
            }else {
                holder.titleView.setText("");
                holder.contentView.setText("");
            }
            // The row background comes from getDividerRes(position), and the item's padding is
            // kept.
            UIAction.setBackgroundKeepPadding(holder.itemView, getDividerRes(position));
            return convertView;
        }


        class AddressViewHolder {
            View itemView;
            TextView titleView;
            TextView contentView;
            ImageView deleteView;
        }

    }
}
