/*
 * Shows the memo name the viewer keeps for one person and the relations returned for that person.
 * onCreate reads person_id, and onViewCreated moves the memo header into the list.
 * onActivityCreated first shows the locally stored memo name, then requests the memo name and the
 * relations from the server. Responses 273 and 272 update the memo text and the relation list.
 * Tapping the memo row opens an editor whose result returns as request 1, and tapping a relation
 * opens that member's profile.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.UserNickname;
import cn.soldalix.groups.logic.transport.data.UserNicknameResp;
import cn.soldalix.groups.logic.transport.data.UserRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

@FragmentName("PersonMemoInfoFragment")
public class PersonMemoInfoFragment extends BaseItemListFragment {

    /**
     * Read from the person_id argument in onCreate; used for the local query, both server requests
     * and the memo editor.
     */
    private String personId;
    private TextView memoNameText;


    @Override
    protected int getTitleResId() {
        return R.string.person_memo_info_title;
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.person_memo_info;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The locally stored memo name is shown first, and server response 273 may overwrite it
        // later.
        String memoName = ContentQueries.PersonNameQuery.queryPersonName(getActivity(), personId, userId);
        if (memoName != null) {
            memoNameText.setText(memoName);
        }

        initHandler();
        GroupManager manager = new GroupManager(getActivity().getApplicationContext());
        manager.getPersonMemoName(personId, userId, new WeakRefResponseListener(this));
        manager.getCommonRelationsByPersonId(personId, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Request 1 is the memo editor started in onClick; null text becomes an empty name.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1: {
                    String text = data.getStringExtra("text");
                    memoNameText.setText(StringUtils.nullToEmpty(text));
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        final int requestId = response.getRequestInfo().getRequestId();

        switch (requestId) {
            // 272 carries the relation list, which replaces the adapter's items; any failure shows
            // the error and leaves the list unchanged.
            case 272: {
                    UserRelationInfo resp = (UserRelationInfo) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        List<UserRelationInfo.GroupRelation> relations = resp.getRelations();
                        KeyValueAdapter2<UserRelationInfo.GroupRelation> adapter = getOrCreateAdapter();
                        adapter.setItems(relations);
                        adapter.notifyDataSetChanged();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
            // 273 carries the server memo name; a missing nickname keeps the current text.
            case 273: {
                    UserNicknameResp resp = (UserNicknameResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        UserNickname userNickname = resp.getUserNickname();
                        if (userNickname != null) {
                            String nickname = userNickname.getNickname();
                            if (nickname != null) {
                                memoNameText.setText(nickname);
                            }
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            personId = args.getString("person_id");
        }
    }

    @Override
    protected String getItemTitle(Object data) {
        // Adapter items are GroupRelation objects, which is why the casts in these overrides hold;
        // the title is the group name and the subtitle the member name.
        UserRelationInfo.GroupRelation mGroupRelation = (UserRelationInfo.GroupRelation) data;
        return getItemTitle(mGroupRelation);
    }

    protected String getItemTitle(UserRelationInfo.GroupRelation item) {
        return item.getGroupName();
    }

    @Override
    protected String getItemSubtitle(Object data) {
        UserRelationInfo.GroupRelation mGroupRelation = (UserRelationInfo.GroupRelation) data;
        return getItemSubtitle(mGroupRelation);
    }

    protected String getItemSubtitle(UserRelationInfo.GroupRelation item) {
        return item.getName();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The header row is added as not selectable, and getItemAtPosition accounts for it; a
        // relation without a group id or user id does nothing.
        UserRelationInfo.GroupRelation item = (UserRelationInfo.GroupRelation) parent.getItemAtPosition(position);
        if (item != null) {
            String groupNumber = item.getGroupId();
            Long contactId = item.getUserId();
            if (!StringUtils.isEmpty(groupNumber) && contactId != null) {
                Intent intent = NormalActivity.buildContactProfileIntent(getActivity(),
                        String.valueOf(contactId), groupNumber, "", false);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.person_memo_info_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        // The header layout is removed from its own parent before it is added as a non-selectable
        // list header, because a view can have only one parent; after that it scrolls with the
        // relations.
        View headerView = view.findViewById(R.id.header);
        memoNameText = (TextView) headerView.findViewById(R.id.memo_name);
        headerView.findViewById(R.id.memo_name_layout).setOnClickListener(this);
        ViewGroup parent = (ViewGroup) headerView.getParent();
        parent.removeView(headerView);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        listView.addHeaderView(headerView, null, false);
        ((TextView) headerView.findViewById(R.id.section_title)).setText(R.string.person_memo_info_relations);

        UIAction.addBottomSpacerList(listView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.memo_name_layout) {
            Intent intent = EditSingleText.createPersonIntent(getActivity(), personId);
            // The editor is prefilled with the current memo text, a hint and an error message for
            // empty input; request code 1 brings the edited text back to onActivityResult.
            EditSingleText.putTextExtras(intent, getString(R.string.person_memo_info_memo_name), memoNameText.getText().toString(),
                    getString(R.string.edit_person_memo_name_hint), R.string.edit_person_memo_name_err_empty, null, 1,
                    false, 12);
            startActivityForResult(intent, 1);

        } else {
            super.onClick(v);
        }
    }
}
