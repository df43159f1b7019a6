/*
 * Edits which courses a teacher teaches in one group, building on a course-selection list. It
 * loads the teacher's existing "m_teach_course" records when the activity is created. On confirm
 * it diffs the current selection against those records: new courses are sent as additions, and
 * records no longer selected are sent with status "d". An unchanged selection sends nothing and
 * just closes. A successful update finishes with an empty result intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.UserData;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 编辑老师的担任科目
 */
@FragmentName(value = "EditTeacherCourseFragment")
public class EditTeacherCourseFragment extends SelectCourseFragment {

    private String relationId;
    private String contactId;
    private String groupNumber6;
    private String groupType;
    private String courseType;
    /**
     * The teacher's saved course records for this contact and group, loaded once. Submission
     * compares the selection against this list.
     */
    private ArrayList<ContentQueries.MsgExtRecord> coursesMetas;

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // The progress dialog is dismissed only while the fragment is still attached, and before
        // the request id is examined.
        dismissProgress();
        switch (response.getRequestInfo().getRequestId()) {
            case R.id.extend_edit_color_class:
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    setResultAndFinish(new Intent());
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The query needs contactId and groupNumber6, so it relies on onCreate having read the
        // arguments.
        coursesMetas = ContentQueries.MsgExtRecord.queryByCIdMTEx(getActivity(), getUserId2(), "m_teach_course", contactId, groupNumber6);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        relationId = bundle.getString("relation_id");
        contactId = bundle.getString("contact_id");
        groupNumber6 = bundle.getString("group_number");
        groupType = bundle.getString("group_type");
        courseType = bundle.getString("type");

        // Both the contact and the group are needed to load and update the records; without
        // either, the screen closes.
        if (StringUtils.isEmpty(contactId) || StringUtils.isEmpty(groupNumber6)) {
            closeSelf();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            boolean valid = false;
            ArrayList<UserData.UserInfo.MetaData> metaDatas;
            ArrayList<UserData.UserInfo.MetaData> metaData = null;

            UserData.UserInfo userInfo2 = new UserData.UserInfo();
            userInfo2.setId(relationId);
            userInfo2.setUserId(contactId);
            userInfo2.setGroupId(groupNumber6);
            userInfo2.setUserType(courseType);

            // Each selected category becomes one metadata entry. The category id is used as the
            // key, and the name (or an empty string) as the value.
            if (selectedCategories != null && !selectedCategories.isEmpty()) {
                metaDatas = new ArrayList<>();
                for (CategoryResp.Category cs : selectedCategories) {
                    UserData.UserInfo.MetaData metaData2 = new UserData.UserInfo.MetaData();
                    metaData2.setUserId(contactId);
                    if (cs.getId() != null) {
                        metaData2.setKey(String.valueOf(cs.getId()));
                    }
                    metaData2.setObj(StringUtils.nullToEmpty(cs.getName()));
                    metaData2.setMetaType("m_teach_course");
                    metaDatas.add(metaData2);
                }
            } else {
                metaDatas = null;
            }

            // Example: saved keys {1, 2} and selected keys {2, 3}. Key 2 matches and is taken out
            // of remaining, and key 3 is new and is added. Key 1 is left over and is sent as a
            // delete, so the request holds an add for 3 and a delete for 1.
            if (coursesMetas != null && !coursesMetas.isEmpty()) {
                valid = true;
                if (metaDatas != null && !metaDatas.isEmpty()) {
                    metaData = new ArrayList<>();
                    ArrayList<ContentQueries.MsgExtRecord> remaining = new ArrayList<>(coursesMetas);
                    for (UserData.UserInfo.MetaData m : metaDatas) {
                        boolean newOne = true;
                        for (ContentQueries.MsgExtRecord po : remaining) {
                            if (StringUtils.nullSafeEquals(po.key, m.getKey())) {
                                newOne = false;
                                // Removing an item and then breaking out right away avoids a
                                // concurrent change error. Only a copy is changed, so the loaded
                                // list stays whole for a later submit.
                                remaining.remove(po);
                                break;
                            }
                        }
                        if (newOne) {
                            metaData.add(m);
                        }
                    }
                    // Saved records with no matching selection are sent by record id with status
                    // "d", which asks for their deletion.
                    if (!remaining.isEmpty()) {
                        for (ContentQueries.MsgExtRecord po : remaining) {
                            UserData.UserInfo.MetaData m = new UserData.UserInfo.MetaData();
                            m.setId(String.valueOf(po.getId()));
                            m.setStatus("d");
                            metaData.add(m);
                        }
                    }
                } else {
                    // With nothing selected, every saved record is sent as a delete, so all of the
                    // teacher's courses are cleared.
                    metaData = new ArrayList<>();
                    for (ContentQueries.MsgExtRecord po : coursesMetas) {
                        UserData.UserInfo.MetaData m = new UserData.UserInfo.MetaData();
                        m.setId(String.valueOf(po.getId()));
                        m.setStatus("d");
                        metaData.add(m);
                    }
                }

                // If the selection matches the saved records exactly, there is nothing to send.
                // valid is turned off, and the screen closes without a request.
                if (!metaData.isEmpty()) {
                    userInfo2.setMetaDatas(metaData);
                } else {
                    userInfo2.setMetaDatas(null);
                    valid = false;
                }
            } else {
                // With no saved records, only a non-empty selection triggers a request; an empty
                // one just closes.
                if (metaDatas != null && !metaDatas.isEmpty()) {
                    valid = true;
                    userInfo2.setMetaDatas(metaDatas);
                }
            }

            if (!valid) {
                closeSelf();
            } else {
                ArrayList<UserData.UserInfo> userInfo2s = new ArrayList<>();
                userInfo2s.add(userInfo2);
                initHandler();
                SchoolClassLogic schoolClassLogic = new SchoolClassLogic(getActivity());
                schoolClassLogic.modifyUserInfos(userInfo2s, groupType, getUserId2(), new WeakRefResponseListener(this));
                showProgress(R.string.submitting_data, false);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on list header rows are ignored. For non-ListView parents, every position is
        // treated as an item.
        if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
            if (category == null || category.getId() == null) {
                return;
            }
            // The two selection lists are created on first use, because the superclass may leave
            // them null.
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }
            if (selectedCategories == null) {
                selectedCategories = new ArrayList<>();
            }
            String id16 = String.valueOf(category.getId());
            if (!StringUtils.isEmpty(id16)) {
                // Toggles the selection. The string id and the category are added or removed
                // together, so selectedIds and selectedCategories stay in step, and the adapter
                // redraws the checked state.
                if (!selectedIds.contains(id16)) {
                    selectedIds.add(id16);
                    selectedCategories.add(category);
                } else {
                    selectedIds.remove(id16);
                    selectedCategories.remove(category);
                }
                adapter.setSelectedIds(selectedIds);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
