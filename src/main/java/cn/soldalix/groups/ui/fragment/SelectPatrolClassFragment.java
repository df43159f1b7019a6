/*
 * Lets the user tick a school's classes for a patrol and returns the ticked ones as JSON. onCreate
 * parses the earlier selection from the "json_string" argument. onActivityCreated turns that
 * selection into an id list and requests the class list for schoolId. handleResponse shows the
 * reply to request 2071 in a checkable SelectableListAdapter. Row taps toggle ids in selectedIds,
 * which isChecked reads, and the title-bar OK button maps the ids back to class objects and
 * returns them under "json_string".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SelectableListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectPatrolClassFragment")
public class SelectPatrolClassFragment extends PlainListFragment implements SelectableListAdapter.ItemFormatter {

    private String schoolId;

    /**
     * Created on the first non-empty load and reused for later ones.
     */
    private SelectableListAdapter<GroupInfo> adapter;

    /**
     * String ids of the ticked classes. They drive the check marks while the screen is open, and
     * selectedClasses is rebuilt from them only on OK.
     */
    private List<String> selectedIds;
    private List<GroupInfo> selectedClasses;
    /**
     * The latest loaded list; it stays null until the first successful reply.
     */
    List<GroupInfo> classes;


    private void showClasses(GroupResp resp) {
        classes = resp.getGroups();
        // classes is replaced even when the new list is empty. In that case the adapter is left as
        // it was, so earlier rows stay on screen.
        if (!Utility.isEmpty(classes)) {
            if (adapter == null) {
                adapter = new SelectableListAdapter<>(getActivity(), R.layout.select_list_item, false);
                // Binding to this class makes formatText and isChecked supply each row's text and
                // check state.
                adapter.setBinder(this);
                adapter.setCheckable(true);
                adapter.setItems(classes);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(classes);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public CharSequence formatText(Object item) {
        return getClassName((GroupInfo) item);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after detach are dropped, including for ids that super would handle.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2071: {
                Response r = response;
                GroupResp resp = (GroupResp) r.getData();
                // Only code 1 counts as success; anything else shows the error and leaves the list
                // unchanged.
                if (resp != null && resp.getCode() == 1) {
                    showClasses(resp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    public boolean isClassSelected(GroupInfo classInfo) {
        // Linear scan by string id, run for each row on every redraw. For example, the ids ["12"]
        // tick only the class whose getIdString is "12".
        for (String teacherId : selectedIds) {
            if (teacherId.equals(classInfo.getIdString())) {
                return true;
            }
        }
        return false;
    }

    public CharSequence getClassName(GroupInfo classInfo) {
        return classInfo.getName();
    }

    @Override
    public boolean isChecked(Object item) {
        return isClassSelected((GroupInfo) item);
    }

    @Override
    protected int getTitleResId() {
        return R.string.patrol_relative_class;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The id list is cleared and refilled from selectedClasses every time this runs, so it
        // always starts from the selection passed in the arguments.
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        selectedIds.clear();

        for (GroupInfo selectedClass : selectedClasses) {
            selectedIds.add(selectedClass.getIdString());
        }
        initHandler();
        SchoolClassLogic logic = new SchoolClassLogic(getActivity().getApplicationContext());
        // The reply reaches handleResponse through the weak-reference listener.
        logic.getSchoolClassList(schoolId, "2", new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_right_img_btn:
                if (selectedIds != null) {
                    // The result is rebuilt in the order of the loaded class list, not click
                    // order. It holds only ids present in that list, so ids without a loaded class
                    // are dropped. Without a loaded list the passed selection is returned as is.
                    if (classes != null) {
                        selectedClasses.clear();
                        // For example, with loaded classes A(1), B(2), C(3) and the ids clicked in
                        // the order 3 then 1, the result is [A, C].
                        for (GroupInfo classInfo : classes) {
                            for (String selectedId : selectedIds) {
                                if (selectedId.equals(classInfo.getIdString())) {
                                    selectedClasses.add(classInfo);
                                }
                            }
                        }
                    }
                    Intent result = new Intent();
                    // An empty selection is still returned, as an empty JSON array.
                    result.putExtra("json_string", GsonUtil.getGson().toJson(selectedClasses));
                    setResultAndFinish(result);
                }
                break;
        }
        // super.onClick runs after the switch for every click, including the OK button.
        super.onClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            schoolId = data.getString("school_id");
            selectedClasses = Utility.parseJsonList(
                    data.getString("json_string"), GroupInfo.class);
        }
        // With no arguments or an unparsed string the list would be null; it is replaced by an
        // empty list so the loops in onActivityCreated and onClick need no null check.
        if (selectedClasses == null) {
            selectedClasses = new ArrayList<>();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that yield no item are ignored.
        GroupInfo classInfo = (GroupInfo) parent.getItemAtPosition(position);
        if (classInfo != null) {
            String teacherId = classInfo.getIdString();
            // Each tap toggles: it adds the id if absent and removes it if present, so two taps on
            // one row restore the earlier state. The redraw then rereads isChecked.
            if (selectedIds.contains(teacherId)) {
                selectedIds.remove(teacherId);
            } else {
                selectedIds.add(teacherId);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
