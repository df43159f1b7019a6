/*
 * Screen for choosing the school a group belongs to, listing records by their obj text. For
 * members who pass the member-type check, onViewCreated adds a search line and a section header
 * above the list. The search button sends the typed school number, and a reply with request id 266
 * that carries a school opens the select-text activity. A content observer on message details is
 * registered when the view is created and removed in onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 选择学校（归属）
 */
@FragmentName(value = "SchoolBelongListFragment")
public class SchoolBelongListFragment extends BaseItemListFragment {

    /**
     * Registered with the resolver at most once per view and set back to null on unregister, so
     * the next onViewCreated registers again.
     */
    private ContentChangeObserver contentObserver;
    /**
     * Receives the observer's notifications (id 1). The callback handles no ids and returns false,
     * so each message falls through to the Handler's own handleMessage.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            int msgId = msg.what;
            switch (msgId) {
            }

            return false;
        }
    });
    private String groupId;
    private String groupNumber;
    private String groupName;
    private EditText searchInput;
    private ImageButton searchButton;

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    protected boolean isListDecorated() {
        return false;
    }

    @Override
    protected String getItemSubtitle(Object data) {
        // List data must be MsgExtRecord; the text is its obj, or empty when obj is null.
        ContentQueries.MsgExtRecord record = (ContentQueries.MsgExtRecord) data;
        return formatName(record);
    }

    @Override
    protected String getItemTitle(Object data) {
        ContentQueries.MsgExtRecord record = (ContentQueries.MsgExtRecord) data;
        return getItemSubtitle(record);
    }

    @Override
    protected int getTitleResId()
    {
        return R.string.group_campus_name;
    }


    protected String formatName(ContentQueries.MsgExtRecord record) {
        return StringUtils.nullToEmpty(record.getObj());
    }

    /**
     * Typed overload used when the argument's static type is MsgExtRecord; it returns null.
     */
    protected String getItemSubtitle(ContentQueries.MsgExtRecord record) {
        return null;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // A reply with code 1 but no school shows the server message, if any, and stays on
            // this screen; a reply with a school opens the select-text screen with the group's id,
            // number and name.
            case 266: {
                dismissProgress();
                SchoolList schoolList = (SchoolList) response.getData();
                if (schoolList != null && schoolList.getCode() == 1) {
                    SchoolList.SchoolInfo schoolInfo = schoolList.getSchool();
                    if (schoolInfo == null) {
                        String message = schoolList.getMessage();
                        if (!StringUtils.isEmpty(message)) {
                            showShortToast(message);
                        }
                        return;
                    }
                    Intent intent = NormalActivity.buildSelectTextIntent(getActivity(), groupId, groupNumber, groupName, 0, schoolInfo);
                    startActivity(intent);
                } else {
                    UIAction.showResponseError(SchoolBelongListFragment.this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle sis = getArguments();
        groupId = sis.getString("group_id");
        groupNumber = sis.getString("group_number");
        groupName = sis.getString("group_name");

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String userId = getUserId2();

        if (contentObserver == null) {
            contentObserver = new ContentChangeObserver(handler, 1);
            Activity activity = getActivity();
            ContentResolver cr = activity.getContentResolver();
            // Observes the message-detail uri and all of its descendants.
            cr.registerContentObserver(ProviderUris.MessageDetail.uri, true, contentObserver);
        }
        // Only members who pass the type check get the search line and the empty section header;
        // both are added as non-selectable, so tapping them does nothing.
        if (ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId)) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View item = inflater.inflate(R.layout.input_line_right_img_btn, listView, false);
            searchInput = (EditText) item.findViewById(R.id.text);
            searchButton = (ImageButton) item.findViewById(R.id.img_btn);
            searchInput.setHint(R.string.school_belong_hint);
            searchButton.setImageResource(R.drawable.ic_search_now);
            searchButton.setOnClickListener(this);
            UIAction.setBackgroundKeepPadding(item.findViewById(R.id.input_line), R.drawable.bg_pref_item_divider_none);
            listView.addHeaderView(item, null, false);

            item = inflater.inflate(R.layout.list_section_item, listView, false);
            listView.addHeaderView(item, null, false);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (contentObserver != null) {
            Activity activity = getActivity();
            ContentResolver cr = activity.getContentResolver();
            cr.unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    @Override
    public void onClick(View v) {
        // searchInput exists only when the header was added, which is the only time the search
        // button has this listener. Blank or whitespace-only input shows a tip; otherwise a
        // cancellable progress dialog appears and the lookup is sent with 0L, "belong_type" and
        // the ENABLED flag as text.
        if (v.getId() == R.id.img_btn) {
            String schoolNumber = searchInput.getText().toString().trim();
            if (StringUtils.isEmpty(schoolNumber)) {
                showLongToastRes(R.string.school_belong_empty_tip);
                return;
            }
            showProgress(R.string.add_group_entry_searching, true);
            initHandler();
            GroupManager service = new GroupManager(getActivity().getApplicationContext());
            service.getSchoolInfoByGroupIdParentId(schoolNumber, getUserId2(), 0L, "belong_type", false, String.valueOf(Constants.EnableFlag.ENABLED), new WeakRefResponseListener(this));
        } else {
            super.onClick(v);
        }
    }
}
