/*
 * Lists the students of a group for an evaluation and opens the per-student evaluation screen for
 * the one tapped. onActivityCreated first shows a cached copy of the student list, then requests a
 * fresh one. handleResponse handles request 9984, binding the students and taking the first
 * metadata entry as the current evaluation type. bindStudents orders the rows as not-yet-completed
 * students, then a title row, then completed students. The right title button lets the user switch
 * the evaluation type, and a broadcast receiver reloads the list when stage info is added.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GrowRecordRequest;
import cn.soldalix.groups.logic.transport.data.EvaluateStudentResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.SectionTitleHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择孩子（选择评价类型）
 */

@FragmentName(value = "SelectEvaluateStudentFragment")
public class SelectEvaluateStudentFragment extends PrefListFragment {

    /**
     * Created lazily by getAdapter, so it exists even when the cache is bound before the view's
     * adapter is set.
     */
    private StudentAdapter adapter;
    private Context context;
    private GrowRecordRequest requester;
    private String groupId;
    private String groupNumber;
    private String groupType;
    private String groupName;
    private String messageType;

    /**
     * metaCode and title hold the current evaluation type. They are set from the first metadata
     * entry of a response or from the switch screen's result, and are passed on each student tap.
     */
    private String metaCode;
    private String metaValue;
    private String title;
    /**
     * The complete metadata list as JSON, passed to the switch screen under the "text" extra.
     */
    private String metaJson;
    private MGReceiver receiver;

    @Override
    protected int getTitleRes() {
        return R.string.select_evaluate_student_title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 9984: {
                EvaluateStudentResp resp = (EvaluateStudentResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    bindStudents(resp);
                    // Only the first metadata entry becomes the default type; the whole list is
                    // still serialized for the switch screen.
                    List<MetaData> metaDatas = resp.metaDatas;
                    if (Utility.isNotEmpty(metaDatas)) {
                        MetaData metaData =metaDatas.get(0);
                        metaCode = metaData.getKey();
                        title = metaData.getObj();
                        metaValue = String.valueOf(metaData.getRelatedId());
                        UIAction.setSubTitleText(this, title);
                        metaJson = GsonUtil.getGson().toJson(metaDatas);
                    }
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        String userId = getUserId();
        // The cache key is built from the user, groupNumber and messageType, with the other parts
        // null; onCreate has already read these arguments by this point.
        String key = GrowRecordRequest.buildGrowFileKey(userId, groupNumber, null, messageType, null);
        EvaluateStudentResp temp = Utility.loadCacheJson( getActivity(), userId, key, EvaluateStudentResp.class);
        // Cached data is shown only if it carries code 1; the network request is sent either way.
        if (temp != null && temp.getCode() == 1) {
            bindStudents(temp);
        }
        requestStudentList();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        groupId=bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupType = bundle.getString("group_type");
        groupName = bundle.getString("group_name");
        messageType = bundle.getString("message_type");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Results other than OK go straight to the parent's handling.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code 0 is the evaluation-type switch started in onClick; it updates the type
            // and subtitle and returns without calling the parent.
            case 0: {
                String jsonText = data.getStringExtra("text");
                if (!StringUtils.isEmpty(jsonText)) {
                    MetaData metaData = MetaData.fromJsonString(jsonText);
                    if (metaData != null) {
                        metaCode = metaData.getKey();
                        title = metaData.getObj();
                        UIAction.setSubTitleText(this, title);
                    }
                }
                return;
            }

            case 1: {
                // Request code 1 is the per-student screen started in onItemClick; this screen
                // closes only when that screen reports result_ok.
                if (data.getBooleanExtra("result_ok", false)) {
                    closeSelf();

                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void requestStudentList() {
        showLoading();
        getRequester().requestGrowEvaluateStudentList(getUserId(), groupNumber, messageType, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing this routes the right button's clicks to onClick below.
        UIAction.setRightButton(view, R.string.select_evalu_stu_switch, this);
        listView.setAdapter(getAdapter());
        // The receiver is built only once per fragment instance and reloads the list on
        // ACTION_ADD_STAGE_INFO while the fragment is still attached.
        if (receiver == null) {
            receiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
                @Override
                public void onReceive(Intent intent, int request) {
                    if (isAdded()) {
                        requestStudentList();
                    }
                }
            }, GrowRecordRequest.ACTION_ADD_STAGE_INFO);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            receiver.unregister();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            Intent intent = NormalActivity.openSubject(getActivity(), groupNumber, "m_teach_course", null, null);
            // Request code 0 matches the switch case in onActivityResult.
            intent.putExtra("text", metaJson);
            startActivityForResult(intent, 0);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EvaluateStudentResp.StudentInfo info = (EvaluateStudentResp.StudentInfo) parent.getItemAtPosition(position);
        // The completed-section title row has no user id, so a tap on it does nothing.
        if (info == null || info.getUserId() == null) {
            return;
        }
        // Opens the evaluation screen for this student with the current type; request code 1 is
        // handled in onActivityResult.
        Intent intent = NormalActivity.openMetaDataSelect(getActivity(), groupNumber, String.valueOf(info.getUserId()), info.getName(),
                messageType,metaCode,title,null,1);
        startActivityForResult(intent,1);
    }

    private void bindStudents(EvaluateStudentResp resp) {
        List<EvaluateStudentResp.StudentInfo> list = resp.summarys;
        StudentAdapter adapter = getAdapter();
        // A null or empty summary list clears the adapter instead of keeping stale rows.
        if (Utility.isEmpty(list)) {
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
        } else {
            List<EvaluateStudentResp.StudentInfo> ret = new ArrayList<EvaluateStudentResp.StudentInfo>();
            List<EvaluateStudentResp.StudentInfo> unCompletedList = new ArrayList<EvaluateStudentResp.StudentInfo>();
            List<EvaluateStudentResp.StudentInfo> completedList = new ArrayList<EvaluateStudentResp.StudentInfo>();

            // Example: flags "1", "0", "1" for students A, B and C give the rows B, then the
            // completed title, then A and C. Any flag other than "1", including null, counts as
            // not completed.
            for (EvaluateStudentResp.StudentInfo i : list) {
                if ("1".equals(i.getCompletedFlag())) {
                    completedList.add(i);
                } else {
                    unCompletedList.add(i);
                }
            }

            if (!unCompletedList.isEmpty()) {
                ret.addAll(unCompletedList);
            }

            if (!completedList.isEmpty()) {
                // 已完成分组的标题项，没有用户 id
                EvaluateStudentResp.StudentInfo h = new EvaluateStudentResp.StudentInfo();
                h.setName(getString(R.string.grow_evaluate_completed_title));
                ret.add(h);
                ret.addAll(completedList);
            }

            adapter.setItems(ret);
            adapter.notifyDataSetChanged();
        }
    }

    private StudentAdapter getAdapter() {
        if (adapter == null) {
            // Dividers are turned off for this screen, so getDividerRes always picks the
            // no-divider background.
            adapter = new StudentAdapter(getActivity());
            adapter.setDividerEnabled(false);
        }
        return adapter;
    }

    private GrowRecordRequest getRequester() {
        if (requester == null) {
            // Uses the application context so the requester does not hold on to the activity.
            requester = new GrowRecordRequest(getActivity().getApplicationContext());
        }
        return requester;
    }

    private class StudentAdapter extends SectionedListAdapter {

        private LayoutInflater mInflater;

        public StudentAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Defaults to true; only setDividerEnabled changes it.
         */
        private boolean dividerEnabled = true;

        /** false: no row draws the divider background. */
        public void setDividerEnabled(boolean enabled) {
            dividerEnabled = enabled;
        }

        @Override
        public View createItemView(int separator, View view, ViewGroup parent, int position) {
            // The parameter named separator is used as the item index, and position is switched on
            // with the same 0 and 1 values that getItemViewType returns.
            EvaluateStudentResp.StudentInfo item = (EvaluateStudentResp.StudentInfo) getItem(separator);
            switch (position) {
                case 0: {
                    SectionTitleHolder holder;
                    if (view == null) {
                        view = mInflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionTitleHolder();
                        holder.bindViews(view);
                        view.setTag(holder);
                    } else {
                        holder = (SectionTitleHolder) view.getTag();
                    }
                    holder.sectionTitleText.setText(StringUtils.nullToEmpty(item.getName()));
                } break;
                case 1: {
                    ItemHolder holder;
                    if (view == null) {
                        view = mInflater.inflate(R.layout.praxis_rank_item, parent, false);
                        holder = new ItemHolder();
                        view.setTag(holder);
                        holder.container = view.findViewById(R.id.item);
                        holder.icon = (ImageView) view.findViewById(R.id.icon);
                        holder.key = (TextView) view.findViewById(R.id.key);
                        holder.value = (TextView) view.findViewById(R.id.value);
                    } else {
                        holder = (ItemHolder) view.getTag();
                    }

                    bindStudentItem(holder, item, separator);
                } break;
            }
            return view;
        }

        private void bindStudentItem(ItemHolder holder, EvaluateStudentResp.StudentInfo item, int index) {
            ImageDisplayUtils.displayAvatar(holder.icon, item.getAvatar());
            holder.key.setText(StringUtils.nullToEmpty(item.getName()));
            // The student's count value is formatted into the select_evaluate_num string.
            holder.value.setText(StringUtils.nullToEmpty(getString(R.string.select_evaluate_num,item.count)));
        }

        @Override
        protected int getDividerRes(int index, boolean next) {
            // With dividers enabled, a row gets the list-item divider only when next is true. With
            // dividers disabled, every row gets the no-divider background.
            return dividerEnabled && next ? R.drawable.bg_notify_list_item : R.drawable.bg_pref_item_divider_none;
        }

        @Override
        public int getItemViewType(int position) {
            EvaluateStudentResp.StudentInfo item = (EvaluateStudentResp.StudentInfo) getItem(position);
            // A null or zero user id marks a section title row (type 0); any other id marks a
            // student row (type 1).
            return (item.getUserId() == null || item.getUserId() == 0L) ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Section title rows are disabled, so the list does not deliver taps on them.
            return getItemViewType(position) != 0;
        }

        /**
         * Caches a student row's views in the row's tag so recycled rows skip findViewById.
         */
        public class ItemHolder {
            public View container;
            public ImageView icon;
            public TextView key;
            public TextView value;
        }
    }
}
