/*
 * Shows a list of positions for one group and hands the tapped one back to the caller. onCreate
 * reads the group number from the arguments and closes the screen when it is empty.
 * onActivityCreated then looks up the group row for that number and the current user, and uses its
 * PId to request the position list through BookRequester. The reply reaches handleResponse, which
 * fills the adapter, and a tap serializes the chosen item into the result intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookRequester;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 职位显示
 * 
 */

@FragmentName("VBookPositionListFragment")
public class GroupOnlyFragment extends BaseContactListFragment {

    /**
     * Comes from the "group_number" argument and is required: onCreate closes the screen when it
     * is null or empty.
     */
    private String groupNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        groupNumber = getArguments().getString("group_number");
        if (StringUtils.isEmpty(groupNumber)) {
            closeSelf();
            return;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.v_book_position;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null result means no group row matched this number and user, so the screen closes
        // instead of sending a request.
        ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
        if (groupInfo == null) {
            closeSelf();
        } else {
            initHandler();
            BookRequester bookRequester = new BookRequester(getActivity());
            bookRequester.fetchVscreenPositionList(groupInfo.getPId(),new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The adapter holds the VscreenItem objects set in handleResponse, so the cast matches
        // what each row contains.
        returnResult((BookResp.VscreenItem) parent.getItemAtPosition(position));
    }

    /** Closes the screen with the picked position, as JSON under "text". */
    private void returnResult(BookResp.VscreenItem item) {
        Intent intent = new Intent();
        intent.putExtra("text", GsonUtil.getGson().toJson(item));
        setResultAndFinish(intent);
    }

    protected String extractTitle(BookResp.VscreenItem item) {
        return item.getName();
    }

    @Override
    protected String getItemTitle(Object item) {
        // The row title comes from extractSubtitle, which returns null for every item, while the
        // position name reaches the row through getItemSubtitle.
        return extractSubtitle((BookResp.VscreenItem) item);
    }

    protected String extractSubtitle(BookResp.VscreenItem item) {
        return null;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    protected String getItemSubtitle(Object item) {
        return extractTitle((BookResp.VscreenItem) item);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        // Replies are told apart by request id: 7948 carries the position list, and any other id
        // goes to the base class.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 7948:
                {
                    BookResp bookResp =(BookResp) response.getData();
                    // Only a non-null reply with code 1 fills the list; anything else shows the
                    // server error and leaves the current items in place.
                    if (bookResp != null && bookResp.getCode() == 1) {
                        List<BookResp.VscreenItem> vscreenItems = bookResp.getVscreens();
                        KeyValueAdapter2<BookResp.VscreenItem> adapter = getOrCreateAdapter();
                        // The new items replace whatever the adapter held, and
                        // notifyDataSetChanged redraws the list.
                        adapter.setItems(vscreenItems);
                        adapter.notifyDataSetChanged();
                   
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
                
                break;
                
            default:
                super.handleResponse(response);
                break;
        }
    }

}
