/*
 * Lists year-book entries for one contact in one group and returns the chosen entry's value to the
 * caller. onCreate reads the contact and group from the arguments before onActivityCreated sends
 * the single list request that uses them. handleResponse fills the inherited adapter, and each
 * row's title is the entry's value, with null shown as empty. Tapping a row puts its value under
 * the "year" extra and finishes with that result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GrowRecordRequest;
import cn.soldalix.groups.logic.transport.data.ValueListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 历史年册列表
 *
 */
@FragmentName("SelectYearBookFragment")
public class SelectYearBookFragment extends BaseItemListFragment {

    private String groupNumber;
    private String contactId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        new GrowRecordRequest(getActivity().getApplicationContext()).
                requestYearBookList(groupNumber, contactId, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing key leaves the field null, and null is then passed to requestYearBookList.
        if (bundle.containsKey("contact_id"))
            contactId = bundle.getString("contact_id");
        if (bundle.containsKey("group_number"))
            groupNumber = bundle.getString("group_number");
    }

    @Override
    protected int getTitleResId() {
        return R.string.history_year_book_title;
    }

    /**
     * Feeds getItemSubtitle, and here it gives null for every item.
     */
    protected String getYearText(ValueListResp.ValueItem item) {
        return null;
    }

    @Override
    protected String getItemSubtitle(Object item) {
        return getYearText((ValueListResp.ValueItem) item);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A null item leaves the screen open without setting any result.
        ValueListResp.ValueItem item = (ValueListResp.ValueItem) parent.getItemAtPosition(position);
        if (item != null) {
            Intent data = new Intent();
            data.putExtra("year", item.getValue());
            setResultAndFinish(data);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        ValueListResp resp;
        switch (response.getRequestInfo().getRequestId()) {
            // Request id 9992 is the year-book list; other ids go to the superclass.
            case 9992:
                resp = (ValueListResp) response.getData();
                // Code 1 means success; a null body or any other code shows the error and keeps
                // the existing rows.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);

                } else {
                    // setItems replaces the adapter's rows with the response's data before
                    // notifying the list.
                    KeyValueAdapter2<ValueListResp.ValueItem> adapter = getOrCreateAdapter();
                    adapter.setItems(resp.getDatas());
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    protected String getItemTitle(Object item) {
        return formatYear((ValueListResp.ValueItem) item);
    }

    protected String formatYear(ValueListResp.ValueItem item) {
        // A null value becomes an empty string, so the row shows a blank title.
        return StringUtils.nullToEmpty(item.getValue());
    }
}
