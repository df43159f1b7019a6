/*
 * Lets the user pick duties for one group member from a category list and saves the change to the
 * server. onCreate loads the duties already stored locally for that member. onItemClick toggles
 * categories in selectedIds and selectedCategories. The right title button compares the selection
 * with the stored duties, sends only the additions and deletions through SchoolClassLogic, and
 * shows progress while it waits. handleResponse then returns the relation's metadata as JSON under
 * "text", and buildIntent creates the arguments onCreate reads.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.UserData.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries.MsgExtRecord;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择职务
 */
@FragmentName("SelectPostionCategoryFragmet")
public class SelectPostionCategoryFragment extends BaseCategoryFragment {

    private String relationId;
    private String contactId;
    private String groupType;
    private String type;
    private ArrayList<MsgExtRecord> duties;

    /**
     * Builds the launch intent; selected_ids_in is added only for a non-empty list, and
     * select_mode is always 2.
     */
    public static Intent buildIntent(Context context, ArrayList<String> selectIds,
                                     String groupNumber, String tiltle, String relationId, String contactId, String type, String groupType, String category_type) {
        Intent intent = NormalActivity.createFragmentIntent(context, SelectPostionCategoryFragment.class);
        if (selectIds != null && !selectIds.isEmpty()) {
            intent.putExtra("selected_ids_in", selectIds);
        }
        intent.putExtra("title", tiltle);
        intent.putExtra("select_mode", 2);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("relation_id", relationId);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("type", type);
        intent.putExtra("group_type", groupType);
        intent.putExtra("category_type", category_type);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        // Dismissed before any checks, so the progress shown in onClick closes for every response,
        // including those ignored below.
        dismissProgress();
        if (response != null) {
            Request request = response.getRequestInfo();
            if (request == null) {
                return;
            }
            switch (request.getRequestId()) {
                case 2055: {
                    Object object = response.getData();
                    GroupRelationInfo relationInfo = ((GroupResp) object).getRelation();
                    if (relationInfo != null) {
                        List<MetaData> result = relationInfo.getMetaDatas();
                        // The screen is closed with a result only when the server returns
                        // metadata; an empty list leaves it open.
                        if (!Utility.isEmpty(result)) {
                            String json = GsonUtil.getGson().toJson(result);
                            Intent intent = new Intent();
                            intent.putExtra("text", json);
                            setResultAndFinish(intent);
                        }
                    }
                }
                break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // The UserInfo names the member through the relation, contact and group ids; its
            // metadata list carries the duty changes.
            UserInfo userInfo = new UserInfo();
            userInfo.setId(relationId);
            userInfo.setUserId(contactId);
            userInfo.setGroupId(groupNumber);
            userInfo.setUserType(type);

            boolean metaChanged = false;

            ArrayList<UserInfo.MetaData> saves = null;
            // Each selected category becomes a duty entry keyed by its id as a string; a category
            // without an id gets no key.
            if (selectedCategories != null && !selectedCategories.isEmpty()) {
                saves = new ArrayList<>();
                for (CategoryResp.Category category : selectedCategories) {
                    UserInfo.MetaData metaData2 = new UserInfo.MetaData();
                    metaData2.setUserId(contactId);
                    if (category.getId() != null) {
                        metaData2.setKey(String.valueOf(category.getId()));
                    }
                    metaData2.setObj(StringUtils.nullToEmpty(category.getName()));
                    metaData2.setMetaType("m_user_duty");
                    saves.add(metaData2);
                }
            }

            // 与已保存的职务对比：新选的提交，取消的标记为删除
            if ((duties == null || duties.isEmpty())) {
                // No saved duties, so every selected one is new; if nothing is selected either,
                // metaChanged stays false and the screen just closes.
                if (saves != null && !saves.isEmpty()) {
                    metaChanged = true;
                    userInfo.setMetaDatas(saves);
                }
            } else {
                ArrayList<UserInfo.MetaData> metaData2s = null;
                // Everything was deselected, so each saved duty is sent by its MId with status
                // "d".
                if (saves == null || saves.isEmpty()) {
                    metaChanged = true;
                    metaData2s = new ArrayList<>();
                    for (MsgExtRecord record : duties) {
                        UserInfo.MetaData metaData2 = new UserInfo.MetaData();
                        metaData2.setId(record.getMId());
                        metaData2.setStatus("d");
                        metaData2s.add(metaData2);
                    }
                } else {
                    metaData2s = new ArrayList<>();
                    // A copy of duties, so the removals below leave the stored list intact.
                    ArrayList<MsgExtRecord> remaining = new ArrayList<>(duties);
                    for (UserInfo.MetaData save : saves) {
                        boolean flay = false;
                        for (MsgExtRecord record : remaining) {
                            // Selected duties already saved are dropped from both sides; what is
                            // left in remaining was deselected. Saved {A,B} with selected {B,C} sends
                            // add C and delete A.
                            if (StringUtils.nullSafeEquals(record.getKey(), save.getKey())) {
                                remaining.remove(record);
                                flay = true;
                                break;
                            }
                        }
                        if (!flay) {
                            metaData2s.add(save);
                        }
                    }
                    if (!remaining.isEmpty()) {
                        for (MsgExtRecord record : remaining) {
                            UserInfo.MetaData metaData2 = new UserInfo.MetaData();
                            metaData2.setId(record.getMId());
                            metaData2.setStatus("d");
                            metaData2s.add(metaData2);
                        }
                        metaChanged = true;
                    }
                }
                // An empty list here means the selection equals the saved duties, for example
                // saved {A,B} and selected {B,A}; metaChanged is then still false and nothing is
                // sent.
                if (!metaData2s.isEmpty()) {
                    metaChanged = true;
                    userInfo.setMetaDatas(metaData2s);
                } else {
                    userInfo.setMetaDatas(null);
                }
            }
            if (!metaChanged) {
                closeSelf();
                return;
            }
            ArrayList<UserInfo> userData = new ArrayList<>();
            userData.add(userInfo);

            // The handler is set up before the request, and the reply comes back through
            // handleResponse.
            initHandler();
            SchoolClassLogic schoolRequest = new SchoolClassLogic(getActivity());
            schoolRequest.modifyUserInfos(userData, groupType, getUserId2(), new WeakRefResponseListener(this));
            showProgress(R.string.submitting_data, false);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        relationId = data.getString("relation_id");
        contactId = data.getString("contact_id");
        groupNumber = data.getString("group_number");
        groupType = data.getString("group_type");
        type = data.getString("type");
        // Duties saved locally for this contact and group, used as the baseline in onClick;
        // onClick works on a copy of it.
        duties = MsgExtRecord.queryByCIdMTEx(getActivity(), getUserId2(), "m_user_duty", contactId, groupNumber);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // A tapped header row gives a negative data index and is ignored.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if (selectedCategories == null) {
            selectedCategories = new ArrayList<>();
        }
        // A tap toggles: an unselected id is added with its category and a selected one is
        // removed; categories without an id cannot be selected.
        if (category.getId() != null) {
            String id2 = String.valueOf(category.getId());
            if (!selectedIds.contains(id2)) {
                selectedIds.add(id2);
                selectedCategories.add(category);
            } else {
                selectedIds.remove(id2);
                selectedCategories.remove(category);
            }
            // The adapter gets the updated id list and redraws to reflect the change.
            adapter.setSelectedIds(selectedIds);
            adapter.notifyDataSetChanged();
        }
    }
}
