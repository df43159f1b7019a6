/*
 * Lists the information projects of the school resolved from the group number and opens them for
 * input. loadCachedData resolves schoolId and shows any cached list. reloadSchools asks for the
 * list by schoolId, and reply 1326 renders it through showProjects. Tapping a project opens
 * InputInsituInfoFragment, and the add footer, shown only when the reply marks the list editable,
 * opens AddFieldFragment. Returning from either screen reloads the list.
 */
package cn.soldalix.architecture.institutional_info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.architecture.comm.dispatch.RemindReceiverAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.InsituInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2.ActivityResultCallback;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构信息设置
 */
@FragmentName("InsituInfoSettingFragment")
public class InsituInfoSettingFragment extends BaseListFragment3<InsituInfo.InsituProject> {

    @SimpleAutowire("group_number")
    String groupNum;
    /**
     * Attached to the list in onActivityCreated and unregistered in onDestroyView.
     */
    private RemindReceiverAdapter sectionHelper;
    /**
     * Set in loadCachedData from groupNum; every request and child screen uses it.
     */
    private String schoolId;

    private CategoryLogic requestLogic;
    /**
     * Copied from each reply and passed to the input screen as "select_type".
     */
    private boolean editable = true;


    /**
     * Requests the projects of schoolId; onResponse handles the reply.
     */
    private void reloadSchools() {

        Map<String, String> keys = new HashMap<>(1);
        keys.put("schoolId", schoolId);

        requestLogic.requestInsituInfo(keys, getUserId(), getResponseListener());
    }

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        schoolId = ChatContentStore.GroupEntity.getGroupId(getActivity(), groupNum);
        // Cache keyed by schoolId and the same 1326 that onResponse matches as the reply's request
        // id.
        InsituInfo info = readCache(InsituInfo.class, new String[]{schoolId, String.valueOf(1326)});
        if (info != null) {
            showProjects(info);
        }
    }

    @Override
    public void onResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == 1326) {
            showProjects((InsituInfo) response.getData());
        } else {
            super.onResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called before anything else because it sets schoolId, which the section helper and
        // reloadSchools need.
        loadCachedData();
        setTitleRes(R.string.exam_score_grade_set);
        initHandler();
        sectionHelper = new RemindReceiverAdapter(this, getActivity(), schoolId, "10038", getUserId());
        sectionHelper.attachView(recyclerView, -1);
        requestLogic = new CategoryLogic(getAppContext());
        reloadSchools();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The add footer opens a single-text editor titled add_column, and the list reloads on
        // return whatever the result.
        if (id == R.id.item) {
            Intent intent = AddFieldFragment.buildIntent(getActivity(), null, schoolId);
            EditSingleText.putTextExtras(intent,
                    getString(R.string.add_column), null,
                    getString(R.string.add_column), 0,
                    getString(R.string.hint_input_what, getString(R.string.add_column)),
                    1, false,
                    16);
            startForResult(intent, 1, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    reloadSchools();
                }
            });
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sectionHelper != null) {
            sectionHelper.unregister();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        InsituInfo.InsituProject project = (InsituInfo.InsituProject) adapter.getItem(position);
        if (project == null) {
            return;
        }
        // The client name goes in as the group name, which the input screen shows as its subtitle.
        Intent  intent =  InputInsituInfoFragment.buildIntent(getActivity(),schoolId,ClientInfo.getClientName(),project.name,project.id,InputInsituInfoFragment.class);

        intent.putExtra("select_type", editable);
        // Reloads on return regardless of the result code, so the list reflects any changes.
        startForResult(intent, 2, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                reloadSchools();
            }
        });
    }

    public static Intent buildIntent(Context context, String groupNumber) {
        Intent intent = IntentFactory.create(context, InsituInfoSettingFragment.class);
        IntentExtras.put(intent, InsituInfoSettingFragment.class, groupNumber);
        return intent;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, InsituInfo.InsituProject item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.toText(item.name));
        holder.setText(R.id.value, StringUtils.toText(item.childCount));
    }

    /**
     * An empty reply keeps the current list. Footers are removed before the optional add row is
     * added, so a cached reply followed by a network reply never stacks two add rows.
     */
    private void showProjects(InsituInfo info) {

        List<InsituInfo.InsituProject> projects = info.projects;
        if (Utility.isEmpty((Collection<?>) projects)) {
            return;
        }
        adapter.setNewData(projects);
        adapter.removeAllFooterView();
        editable = info.editAble;
        if (NumberUtils.unboxBoolean(editable)) {
            ViewGroup add = (ViewGroup) addFooter(R.layout.pref_item_add_with_img);
            TextView key=add.findViewById(R.id.key);
            key.setText(R.string.add_category);
            add.setOnClickListener(this);
        }

    }

}
