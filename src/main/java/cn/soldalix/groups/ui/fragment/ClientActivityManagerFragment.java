/*
 * Lists a group's custom client-activity entries (`MsgExtRecord` rows of type "m_custom") and lets
 * the user add, edit or delete them. A `ClientInfoLoader` with id 1 queries the rows in the
 * background and reloads when content under the message-detail provider URI changes; the results
 * reach the adapter through `onLoadFinished`. Both the footer row and an item tap open a
 * single-text edit screen from `NormalActivity.createCrmIntent`: with no id for a new entry, or
 * with the record's `mId` and key for an existing one. A long press keeps the record in
 * `selectedItem` and shows a delete/cancel dialog. Delete sends one `MetaData` with status "d"
 * through `CRMManager.updateMetaDatas`. The response handler (request 3843) only dismisses
 * progress or shows an error; the list itself changes only through the loader.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.content.ContentQueries.MsgExtRecord;
import cn.soldalix.groups.logic.loader.ListLoader;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 客户活动信息
 */
@FragmentName("ClientActivityManagerFragment")
public class ClientActivityManagerFragment extends ListPickerFragment2<MsgExtRecord>
        implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemLongClickListener, OptionsDialog.OnItemSelectListener {

    /**
     * Required: an empty "group_number" argument closes the screen in `onCreate`.
     */
    private String groupNumber;
    /**
     * Created on the first long press and cleared in `onDestroyView`.
     */
    private OptionsDialog optionsDialog;
    private ClientInfoLoader loader;
    /**
     * Record from the most recent long press; `onItemSelected` reads it when delete is chosen.
     */
    private MsgExtRecord selectedItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        if (StringUtils.isEmpty(groupNumber)) {
            closeSelf();
        }
    }

    /**
     * 更新adapter
     *
     * @param loader 加载器
     * @param records 数据
     */
    public void onLoadResult(Loader<ArrayList<MsgExtRecord>> loader, ArrayList<MsgExtRecord> records) {
        // Each load replaces every item in the adapter.
        KeyValueAdapter<MsgExtRecord> adapter = getOrCreateAdapter();
        adapter.setItems(records);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected CharSequence getItemLabel(MsgExtRecord entity) {
        return entity.getKey();
    }

    @Override
    protected int getTitleResId() {
        return R.string.crm_client_info_manager_title;
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 3843:
                    dismissProgress();
                    GroupClientsResp resp = (GroupClientsResp) response.getData();
                    // Success needs no further step here.
                    if (resp != null && resp.getCode() == 1) {

                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Adds the "add activity" footer row; a click on its item view reaches `onClick` through the
     * `R.id.item` case.
     */
    protected void addAddItemFooter() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, listView, false);
        TextView key = (TextView) root.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_activity_add);

        root.findViewById(R.id.item).setOnClickListener(this);

        UIAction.setBackgroundKeepPadding(root, R.drawable.bg_pref_item_divider_none);

        listView.addFooterView(root);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The footer and the long-click listener are set before the superclass step. `ListView` on
        // older Android versions accepts footers only before an adapter has been set.
        addAddItemFooter();
        listView.setOnItemLongClickListener(this);
        super.onActivityCreated(savedInstanceState);
        // Loader id 1 matches the case in `onCreateLoader` and the id destroyed in
        // `onDestroyView`.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item:
                Intent intent = NormalActivity.createCrmIntent(getActivity(), groupNumber, null);
                // Same edit extras as for an existing entry, except that the initial text is null,
                // so the screen opens empty.
                EditSingleText.putTextExtras(intent, getString(R.string.crm_client_info_activity_add), null,
                        getString(R.string.crm_client_info_activity_name), R.string.crm_client_info_action_name_empty,
                        getString(R.string.crm_client_info_action_name_empty), 1, true, 16);
                startActivity(intent);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public Loader<ArrayList<MsgExtRecord>> onCreateLoader(int id, Bundle args) {
        ClientInfoLoader l = null;
        switch (id) {
            case 1:
                // The first call builds the loader. A later call reuses it and calls
                // `onContentChanged` to force a reload. Any id other than 1 returns null.
                if (loader == null) {
                    loader = new ClientInfoLoader(getActivity(), groupNumber, getUserId2());
                } else {
                    loader.onContentChanged();
                }
                l = loader;
                break;
        }
        return l;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader and the dialog are released together with the view.
        getLoaderManager().destroyLoader(1);
        if (optionsDialog != null) {
            optionsDialog.clear();
            optionsDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        MsgExtRecord record = (MsgExtRecord) parent.getItemAtPosition(position);
        if (record == null) {
            return;
        }
        // The record's `mId` tells the edit screen which entry to change, and its key is passed as
        // the initial text.
        Intent intent = NormalActivity.createCrmIntent(getActivity(), groupNumber, record.getMId());
        EditSingleText.putTextExtras(intent, getString(R.string.crm_client_info_activity_add), record.getKey(),
                getString(R.string.crm_client_info_activity_name), R.string.crm_client_info_action_name_empty,
                getString(R.string.crm_client_info_action_name_empty), 1, true, 16);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return false;
            }
        }

        MsgExtRecord record = (MsgExtRecord) parent.getItemAtPosition(position);
        if (record == null) {
            return false;
        }
        // 显示操作菜单
        showActionMenu(record);
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw types of `LoaderCallbacks` force this unchecked cast to the list type.
        onLoadResult(loader, (ArrayList) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {}

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only items from this fragment's dialog are handled. Id 0 is delete; id 1 (cancel)
        // matches no case, so nothing happens.
        if (dialog == optionsDialog) {
            switch (item.getId()) {
                case 0:
                    if (selectedItem != null) {
                        MetaData metaData = new MetaData();
                        // The id is set only when `mId` is non-empty, and `mId` must then be a
                        // decimal number.
                        if (!StringUtils.isEmpty(selectedItem.getMId())) {
                            metaData.setId(Long.valueOf(Long.parseLong(selectedItem.getMId())));
                        }
                        metaData.setMetaType("m_custom");
                        metaData.setExtension(groupNumber);
                        // The request is a one-element list describing the entry: type "m_custom",
                        // the group number as extension and status "d".
                        metaData.setStatus("d");

                        ArrayList<MetaData> metaDatas = new ArrayList<>(1);
                        metaDatas.add(metaData);
                        initHandler();
                        showProgress(R.string.submitting_data, false);
                        CRMManager manager = new CRMManager(getActivity().getApplicationContext());
                        manager.updateMetaDatas(metaDatas, groupNumber, getUserId2(), new WeakRefResponseListener(this));
                    }
                    break;
            }
        }
    }

    /**
     * `selectedItem` is updated even when the dialog is already showing, so delete acts on the
     * latest long-pressed record. The dialog and its two items are built only once.
     */
    private void showActionMenu(MsgExtRecord record) {
        selectedItem = record;
        if (optionsDialog != null && optionsDialog.isShowing()) {
            return;
        }
        if (optionsDialog == null) {
            optionsDialog = new OptionsDialog(getActivity());
            optionsDialog.setItemListener(this);
            optionsDialog.addResItem(0, R.string.delete);
            optionsDialog.addResItem(1, R.string.cancel);
        }
        optionsDialog.show();
    }


    /**
     * Background loader for the group's "m_custom" records for one user; `loadInBackground`
     * delegates to `loadItems`.
     */
    public static class ClientInfoLoader extends ListLoader {
        private String groupNumber;
        private String userId;

        public ClientInfoLoader(Context context, String groupNumber, String userId) {
            super(context);
            this.groupNumber = groupNumber;
            this.userId = userId;
            // At least 200 ms pass between the end of one load and the start of the next, so
            // bursts of changes cause fewer reloads.
            setUpdateThrottle(200L);
        }

        public ArrayList<MsgExtRecord> loadItems() {
            return MsgExtRecord.queryEntities(getContext(), groupNumber,
                    new String[]{"m_custom"}, userId);
        }

        @Override
        protected Loader<ArrayList<MsgExtRecord>>.ForceLoadContentObserver createObserver() {
            Loader.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();
            Context c = getContext();
            ContentResolver resolver = c.getContentResolver();
            // With descendants set to true, a change anywhere under the message-detail URI forces
            // a reload.
            resolver.registerContentObserver(ProviderUris.MessageDetail.uri, true, observer);
            return observer;
        }

        @Override
        public Object loadInBackground() {
            return loadItems();
        }
    }
}
