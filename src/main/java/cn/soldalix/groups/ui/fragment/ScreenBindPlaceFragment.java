/*
 * Lists places for a school, grouped under section headers by type name, and binds or unbinds a
 * screen client to the place the user picks. onCreate needs a clientId and school_id;
 * onActivityCreated requests the enabled places, and the reply fills the adapter through
 * loadBindItems. A tap on a real place stores it in selectedItem and shows a confirm dialog. The
 * dialog's OK button calls submitBind, whose reply sets a result and finishes the page on success.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.ScanManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ScanResp;
import cn.soldalix.groups.logic.transport.data.ScanResp.BindItem;
import cn.soldalix.groups.logic.transport.data.ScanResp.BindRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * VScreen 绑定
 */
@FragmentName("VScreenBindPlaceFragment")
public class ScreenBindPlaceFragment extends PlainListFragment {

    private String clientId;
    private String schoolId;
    /**
     * status "1" selects the un-bind confirmation text; any other value, including null, selects
     * the bind text.
     */
    private String status;
    /**
     * Sent as the bind request's category id and parsed as a long in submitBind.
     */
    private String categoryId;
    public BindPlaceAdapter adapter;
    private CustomDialog confirmDialog;

    /**
     * The place last tapped; submitBind reads its id, so it must be set before the dialog's OK
     * button can run.
     */
    private BindItem selectedItem;

    /**
     * Items without an id are headers and never reach the dialog.
     */
    private void showBindConfirm(BindItem item) {
        if (item == null || item.getId() == null) {
            return;
        }
        // selectedItem is updated on every call, but the dialog is built only once. Reused dialogs
        // therefore submit the latest tap, and their message stays the one chosen from status when
        // the dialog was built.
        selectedItem = item;
        if (confirmDialog == null) {
            confirmDialog = UIAction.createMgDialog(getActivity());
            if ("1".equals(status)) {
                confirmDialog.setMessageStringRes(R.string.scan_v_screen_confirm_un_bind);
            } else {
                confirmDialog.setMessageStringRes(R.string.scan_v_screen_confirm_bind);
            }
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitBind();
                }
            });
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Groups places by type name in first-seen order and puts a header item before each group.
     * Example: [X(a), Y(b), Z(a)] becomes [hdr a, X, Z, hdr b, Y].
     */
    private void loadBindItems(List<BindItem> items) {
        BindPlaceAdapter adapter = getAdapter();
        if (items != null && !items.isEmpty()) {
            List<BindItem> all = new ArrayList<BindItem>();
            // 按分类分组，每组前插入一个标题项
            LinkedHashMap<String, List<BindItem>> map = new LinkedHashMap<String, List<BindItem>>();
            for (BindItem item : items) {
                String type = item.getTypeName();
                if (!map.containsKey(type)) {
                    map.put(type, new ArrayList<BindItem>());
                }
                List<BindItem> types = map.get(type);
                types.add(item);
            }
            if (map.isEmpty()) {
                adapter.setItems(all);
                adapter.notifyDataSetChanged();
            } else {
                Set<Map.Entry<String, List<BindItem>>> entrySet = map.entrySet();
                for (Map.Entry<String, List<BindItem>> entry : entrySet) {
                    String key = entry.getKey();
                    List<BindItem> value = entry.getValue();
                    if (value == null || value.isEmpty()) {
                        continue;
                    } else {
                        // The header carries only a name and no id, and getItemViewType and
                        // isEnabled use that missing id to treat it as a non-clickable header.
                        BindItem header = new BindItem();
                        header.setName(key);
                        all.add(header);
                        all.addAll(value);
                    }
                }
                adapter.setItems(all);
                adapter.notifyDataSetChanged();
            }

        } else {
            // A null or empty reply is passed through unchanged, clearing any previous rows.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * Builds the bind request from the arguments and the chosen place. schoolId and categoryId
     * must parse as decimal longs, or Long.parseLong throws NumberFormatException.
     */
    private void submitBind() {

        ScanResp scanResp = new ScanResp();
        BindRequest request = new BindRequest();
        request.setSchoolId(Long.parseLong(schoolId));
        request.setCategoryId(Long.parseLong(categoryId));
        request.setPlaceId(selectedItem.getId());
        request.setClientId(clientId);
        scanResp.setBindRequest(request);
        initHandler();
        // The progress dialog is not cancellable (false), so it stays up until the 10761 reply
        // dismisses it.
        showProgress(R.string.submitting_data, false);
        new ScanManager(getActivity().getApplicationContext()).bindScreenPlace(scanResp, new WeakRefResponseListener(this));
    }


    private BindPlaceAdapter getAdapter() {
        if (adapter == null) {
            adapter = new BindPlaceAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Object o = response.getData();
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {

            // Reply to the place list request: code 1 fills the list, and anything else shows the
            // server error.
            case 10760:
                ScanResp scanResp = (ScanResp) o;
                if (scanResp != null && scanResp.getCode() == 1) {
                    loadBindItems(scanResp.getPlaces());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            // Reply to the bind request: the progress is dismissed first in both outcomes. Success
            // returns an empty Intent as the result and closes the page.
            case 10761:
                dismissProgress();
                BaseResp baseResp = (BaseResp) o;
                if (baseResp != null && baseResp.getCode() == 1) {
                    showLongToastRes(R.string.action_successful);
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
        return R.string.scan_v_screen_place_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setAdapter(getAdapter());
        initHandler();
        // Only enabled places are requested; the result arrives in handleResponse as request
        // 10760.
        new ScanManager(getActivity().getApplicationContext()).requestPlaceList(schoolId,
                String.valueOf(Constants.YesNoFlag.ENABLED), new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        clientId = b.getString("clientId");
        // Both clientId and schoolId are required; the early returns stop reading the rest of the
        // arguments once the page is closing.
        if (StringUtils.isEmpty(clientId)) {
            closeSelf();
            return;
        }
        schoolId = b.getString("school_id");
        if (StringUtils.isEmpty(schoolId)) {
            closeSelf();
            return;
        }
        status = b.getString("status");
        categoryId = b.getString("category_id");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed and dropped with the view, so a recreated view builds a new
        // dialog from the current activity.
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Clicks on list header views are handed to the superclass rather than treated as
            // places.
            if (position - listView.getHeaderViewsCount() < 0) {
                super.onItemClick(parent, view, position, id);
                return;
            }
        }
        BindItem item = (BindItem) parent.getItemAtPosition(position);
        if (item == null || item.getId() == null) {
            return;
        }
        showBindConfirm(item);
    }

    /**
     * Adapter with two view types: 0 for header items (no id) and 1 for places.
     */
    public class BindPlaceAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public BindPlaceAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int itemType) {
            BindItem item = (BindItem) getItem(position);
            switch (itemType) {
                case 0: {
                    SectionHeaderHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionHeaderHolder();
                        holder.sectionTitleText = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionHeaderHolder) convertView.getTag();
                    }
                    holder.sectionTitleText.setText(StringUtils.nullToEmpty(item.getName()));
                    break;
                }
                case 1: {
                    ItemViewHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new ItemViewHolder();
                        holder.bindViews(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }
                    holder.keyText.setText(StringUtils.nullToEmpty(item.getName()));

                    // The resident value is formatted into a second line only when it is not
                    // blank; otherwise that text view is hidden so the row has just the name.
                    String value = item.getResident();
                    if (StringUtils.isNotBlank(value)) {
                        holder.valueText.setVisibility(View.VISIBLE);
                        holder.valueText.setText(getString(R.string.resident_fmt, value));
                    } else {
                        holder.valueText.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            BindItem child = (BindItem) getItem(position);
            if (child != null && child.getId() == null) {
                return 0;
            }
            return 1;
        }

        /**
         * Header rows report as disabled, so the list does not deliver clicks or show selection
         * for them.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) != 0;
        }

        /**
         * Two types, 0 and 1, so recycled views are only reused for rows of the same kind and the
         * tag casts hold.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }


}
