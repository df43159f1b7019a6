/*
 * Lets the user pick CRM projects from a list. It first shows a cached list stored under the
 * "project_list" tag when that list has code 1, then always requests a fresh one, and
 * handleResponse repopulates the list on request id 3856. With select_type 2 it works as a
 * multi-select: a count header, a CheckableAdapter and selectedItems keyed by project id string.
 * These can be preset from the JSON "text" argument and are returned as a JSON array by the left
 * title button. Otherwise a tap returns that project's JSON and finishes. The right button opens
 * the publish screen for the group, and an OK result reloads the list.
 */
package cn.soldalix.architecture.crm.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.adapter.CheckableAdapter;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.ui.fragment.BaseContactListFragment;
import cn.soldalix.groups.ui.view.holder.CheckBoxItemHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@FragmentName(value = "SelectCrmProjectFragment")
public class SelectCrmProjectFragment extends BaseContactListFragment implements CheckableAdapter.CheckedItemListener {

    private String clientId;
    private String groupName;
    private String groupNumber;
    /**
     * Read from the arguments. A value of 2 selects multi-select, and a missing key gives 0, which
     * is single-select.
     */
    private int selectType;
    private TextView countView;
    private String text;
    /**
     * The insertion order here is the order in which the chosen projects are returned. It stays
     * null until the first toggle or preset.
     */
    private Map<String, ProjectResp.ProjectInfo> selectedItems;
    private CheckableAdapter checkableAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The key uses only the user id and the "project_list" tag, the same tag passed to
        // getCrmProjectList in requestProjects.
        String key = CRMManager.buildCrmFileKey(userId, null, "project_list", null, null, null, null);
        Object o = Utility.loadCacheJson(getActivity(), userId, key, ProjectResp.class);
        if (o != null) {
            ProjectResp projectResp = (ProjectResp) o;
            if (projectResp.getCode() == 1) {
                // 解析数据
                showProjects(projectResp);
            }
        }
        // Sent even when the cache was shown, so fresh data replaces the cached list.
        requestProjects();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because the code below
        // needs its activity and views.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 3856:
                ProjectResp projectResp = (ProjectResp) response.getData();

                // On failure the error is shown and the current list stays as it was.
                if (projectResp != null && projectResp.getCode() == 1) {
                    // 解析数据
                    showProjects(projectResp);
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
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView2 = (ListView) parent;
            int headerViewsCount = listView2.getHeaderViewsCount();
            if (position - headerViewsCount < 0) {
                return;
            }
        }
        ProjectResp.ProjectInfo projectInfo = (ProjectResp.ProjectInfo) parent.getItemAtPosition(position);
        if (projectInfo != null) {
            // Multi-select toggles the project's id in selectedItems, updates the count and
            // redraws the check marks. Single-select returns the project's JSON under "text" and
            // finishes.
            if (selectType == 2) {
                if (selectedItems == null) {
                    selectedItems = new LinkedHashMap<>();
                }
                String id2 = projectInfo.getId().toString();
                if (selectedItems.containsKey(id2)) {
                    selectedItems.remove(id2);
                } else {
                    selectedItems.put(id2, projectInfo);
                }
                countView.setText(getString(R.string.select_project_count_hint, selectedItems.size()));
                checkableAdapter.notifyDataSetChanged();
            } else {
                Intent intent = new Intent();
                String result = projectInfo.toJson();
                intent.putExtra("text", result);
                setResultAndFinish(intent);
            }
        }
    }

    /**
     * The helpers are crossed: the title slot shows the description and the subtitle slot shows
     * the name.
     */
    @Override
    protected String getItemTitleOf(Object item) {
        return getItemSubtitle((ProjectResp.ProjectInfo) item);
    }

    @Override
    protected String getItemSubtitleOf(Object item) {
        return getItemTitle((ProjectResp.ProjectInfo) item);
    }

    protected String getItemTitle(ProjectResp.ProjectInfo itemInfo) {
        return StringUtils.nullToEmpty(itemInfo.getName());
    }

    protected String getItemSubtitle(ProjectResp.ProjectInfo itemInfo) {
        return StringUtils.nullToEmpty(itemInfo.description);
    }

    @SuppressWarnings("unchecked")
    private void showProjects(final ProjectResp projectResp) {
        if (selectType == 2) {
            if (!StringUtils.isEmpty(text)) {
                List array = Utility.parseJsonList(text, ProjectResp.ProjectInfo.class);
                //noinspection StatementWithEmptyBody
                if (array == null || array.isEmpty()) {
                } else {
                    selectedItems = new LinkedHashMap<>();
                    for (ProjectResp.ProjectInfo info : (List<ProjectResp.ProjectInfo>) array) {
                        selectedItems.put(info.getId().toString(), info);
                    }
                }
            }

            // Shows 0 when nothing is selected. countView exists only because addCountHeader ran
            // in onViewCreated for this mode.
            countView.setText(getString(R.string.select_project_count_hint, selectedItems == null ? 0 : selectedItems.size()));

            checkableAdapter = new CheckableAdapter<ProjectResp.ProjectInfo>(getActivity());
            checkableAdapter.setListener(this);
            checkableAdapter.setItems(projectResp.getProjects());
            listView.setAdapter(checkableAdapter);
            checkableAdapter.notifyDataSetChanged();
        } else {
            KeyValueAdapter2<ProjectResp.ProjectInfo> adapter = getOrCreateAdapter();
            adapter.setItems(projectResp.getProjects());
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (isAdded()) {
                        requestProjects();
                    }
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // Requires a group number. When the group lookup returns info, it opens the publish
            // screen with type "108501" and request code 1, which onActivityResult matches.
            if (!StringUtils.isEmpty(groupNumber)) {
                ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
                if (groupInfo != null) {
                    startActivityForResult(PublishMessage.buildIntentWithType(getActivity(), groupInfo.getGId(), groupNumber, groupInfo.getName(), groupInfo.getType(), "108501"), 1);
                }
            }
        } else if (id == R.id.title_left_img_btn) {
            // In multi-select with a selection map, the chosen projects are returned as a JSON
            // array under "text". Otherwise the superclass handles the button.
            if (selectType == 2 && selectedItems != null) {
                Collection<ProjectResp.ProjectInfo> datas = selectedItems.values();
                ArrayList<ProjectResp.ProjectInfo> list = new ArrayList<>(datas);
                Intent response = new Intent();
                String project = GsonUtil.getGson().toJson(list);
                response.putExtra("text", project);
                setResultAndFinish(response);
            } else {
                super.onClick(v);
            }
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    protected int getTitleResId() {
        return R.string.crm_project_select_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_add, this);

        // The count header is added only in multi-select. It is added here, before showProjects
        // sets an adapter, since older ListView versions reject header views added after
        // setAdapter.
        if (selectType == 2) {
            addCountHeader();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An arguments bundle must be supplied, since it is read without a null check.
        Bundle bundle = getArguments();
        clientId = bundle.getString("clientId");
        groupName = bundle.getString("group_name");
        groupNumber = bundle.getString("group_number");
        selectType = bundle.getInt("select_type");
        text = bundle.getString("text");
    }

    private void requestProjects() {
        HashMap<String, String> map  = new HashMap<>(1);
        // When clientId is null, both puts write "groupId" with the group number, giving
        // {groupId=g1}. With clientId c1 the map is {clientId=c1, groupId=g1}.
        map.put(clientId == null ? "groupId" : "clientId" , clientId == null ? groupNumber : clientId);
        map.put("groupId" , groupNumber);
        initHandler();
        new CRMManager(getActivity().getApplicationContext()).getCrmProjectList(getUserId2(), map, "project_list", true, false, new WeakRefResponseListener(this));
    }

    private void addCountHeader() {
        // Reuses the row layout for the header and hides the value view, so only the count text
        // shows.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, null);
        TextView tv = (TextView) view.findViewById(R.id.key);
        this.countView = tv;
        View tv2 = view.findViewById(R.id.value);
        tv2.setVisibility(View.GONE);
        listView.addHeaderView(view);
    }

    @Override
    public void onItemChecked(int position, CheckBoxItemHolder holder) {
        ProjectResp.ProjectInfo projectInfo = (ProjectResp.ProjectInfo) checkableAdapter.getItem(position);
        holder.keyText.setText(StringUtils.nullToEmpty(projectInfo.getName()));
        holder.valueText.setText(StringUtils.nullToEmpty(projectInfo.description));
        boolean value = false;
        if (selectedItems != null && selectedItems.containsKey(projectInfo.getId().toString())) {
            value = true;
        }
        holder.checkBox.setChecked(value);
    }
}
