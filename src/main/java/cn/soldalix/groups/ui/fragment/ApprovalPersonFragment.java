/*
 * Shows and edits the people assigned to one category of a group in a member grid, either
 * approvers or work-order principals. onCreate reads the arguments and onViewCreated wires the
 * grid to a lazily built ApprovalPersonAdapter. onActivityCreated runs after the view exists; it
 * first shows any cached ApprovalResp, then asks the server for the current list. Picking people
 * in GroupMembers, or tapping a delete icon, sends ApprovalMetaData entries with status "1" (add)
 * or "d" (remove). A successful save (request 9729) triggers a fresh fetch (request 9730), whose
 * result replaces the persons list that the fragment and adapter share.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalManager;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.holder.IconTitleHolder;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批人配置
 */
@FragmentName("EditApprovalPersonFragment")
public class ApprovalPersonFragment extends BaseResponseFragment implements View.OnClickListener, MemberGrid.OnGridItemClickListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String categoryId;
    private String subTitle;
    /**
     * Either "1" or "2". It selects the title in onViewCreated and which list of the first
     * ApprovalPerson is shown (getToUsers or getExecutorUsers). It is also sent with every fetch
     * and stored on each new entry.
     */
    private String type;
    private MembersGridView membersGrid;
    /**
     * When equal to "1039", fetches and saves go through the work-order principal calls of
     * ApprovalManager instead of the approval-person calls, and the picker shows a different limit
     * tip.
     */
    private String messageType;

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_title_grid, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleResponse(Response response) {
        // Responses are ignored once the fragment is no longer added, so none of the UI calls
        // below run without an activity.
        if (isAdded()) {
            Request r = response.getRequestInfo();
            switch (r.getRequestId()) {
                case 9729: {//设置审批人
                    // In this class a progress dialog is shown only before saves, so only this
                    // branch dismisses it. On success the list is fetched again rather than
                    // patched locally, so the grid shows what the server now holds.
                    dismissProgress();
                    ApprovalResp resp = (ApprovalResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        requestPersons();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                case 9730: {//获取审批人
                    ApprovalResp resp = (ApprovalResp) response.getData();
                    // A failed fetch is dropped without a message, and the grid keeps what it
                    // showed before, for example the cached list.
                    if (resp != null && resp.getCode() == 1) {
                        handleApprovalResp(resp);
                    }
                }
                break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    private void handleApprovalResp(ApprovalResp resp) {
        // Only the first ApprovalPerson is read; later entries of getTreatDefaults are ignored. If
        // type is neither "1" nor "2", this.persons keeps its previous value, and that value is
        // handed to the adapter again.
        List<ApprovalResp.ApprovalPerson> persons = resp.getTreatDefaults();
        final ApprovalPersonAdapter adapter = getApprovalPersonAdapter();
        if (persons != null && !persons.isEmpty()) {
            ApprovalResp.ApprovalPerson person = persons.get(0);
            if("1".equals(type)){
                this.persons = person.getToUsers();//工单负责人
            }else if("2".equals(type)){
                this.persons = person.getExecutorUsers();//审批执行人
            }
            // The adapter stores this same list reference, so the fragment and the grid work on
            // one list.
            adapter.setPersons(this.persons);
        } else {
            // The cast picks the List overload of setPersons. An empty or missing response clears
            // both the grid and this.persons.
            this.persons = null;
            adapter.setPersons((List<ApprovalMetaData>) null);
        }
        // membersGrid is assigned in onViewCreated, so this method must not run before the view
        // exists; onActivityCreated satisfies that.
        membersGrid.refresh();
    }

    /**
     * Built on first use from the application context and shared by the fetch and picker-save
     * paths; onClick creates its own instance instead.
     */
    private ApprovalManager approvalLogic;

    private ApprovalManager getApprovalLogic() {
        if (approvalLogic == null) {
            approvalLogic = new ApprovalManager(getActivity().getApplicationContext());
        }
        return approvalLogic;
    }

    private ApprovalPersonAdapter adapter;

    private ApprovalPersonAdapter getApprovalPersonAdapter() {
        if (adapter == null) {
            // The fragment itself is the delete listener. getView tags each delete icon with its
            // ApprovalMetaData, which onClick reads back.
            adapter = new ApprovalPersonAdapter(getActivity(), getUserId2());
            adapter.setDeleteListener(this);
        }
        return adapter;
    }

    private void requestPersons() {
        initHandler();
        // Both branches send the same user, category, group number and type; only the
        // ApprovalManager call differs. The response comes back to handleResponse as request 9730.
        if("1039".equals(messageType)){//获取负责人列表
            getApprovalLogic().getWorkOrderPrincipalList(getUserId2(), categoryId ,
                    groupNumber, type, true, new WeakRefResponseListener(this));
        }else{
            getApprovalLogic().getApprovalPerson(getUserId2(), categoryId, groupNumber, type, true,
                    new WeakRefResponseListener(this));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onGridItemClick(MemberGrid grid, int index, int itemType, View view, Object item) {
        // itemType 0 opens the member picker, 1 turns on delete mode and 2 opens the tapped
        // person's profile; every branch returns false.
        if (itemType == 0) {
            // The current user ids are passed as the preselected set, so the picker starts from
            // the existing assignment. With no current persons the list stays null.
            ArrayList<String> selectedIsfriendIds = null;
            if (persons != null && !persons.isEmpty()) {
                selectedIsfriendIds = new ArrayList<>();
                for (ApprovalMetaData data : persons) {
                    selectedIsfriendIds.add(String.valueOf(data.getUserId()));
                }
            }

            Intent other = GroupMembers.createIntent(getActivity(), groupId, groupNumber,
                    this.groupName, true, selectedIsfriendIds, null);
            // Select type 1 and a maximum of 5 people apply in both modes; only the limit tip
            // depends on messageType.
            GroupMembers.putSelectType(other, 1);
            if(!"1039".equals(messageType)){
                GroupMembers.putMaxCount(other, 5,R.string.publish_approval_person_limit_tip);
            }else{
                GroupMembers.putMaxCount(other, 5,R.string.publish_awork_person_limit_tip);
            }
            GroupMembers.putShowSelectAll(other, false);
            // Request code 16386 must match the case in onActivityResult that turns the picker's
            // selection into add and delete entries.
            startActivityForResult(other, 16386);
        } else if (itemType == 1) {
            // Bit 4 is the bit the adapter's getView checks to show the delete icons. The grid
            // starts with flags 3, where 3 & 4 = 0, so this OR makes the icons appear (3 | 4 = 7).
            // Nothing in this class clears the bit again except onViewCreated.
            int flags = membersGrid.getFlags() | 4;
            membersGrid.setFlags(flags);
        } else if (itemType == 2) {
            ApprovalMetaData data = (ApprovalMetaData) item;
            if (data == null) {
                return false;
            }
            Intent intent = NormalActivity.buildContactProfileIntent(getActivity(),
                    String.valueOf(data.getUserId()), groupNumber, data.getName(), false);
            startActivity(intent);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The key combines user id, group number, category id and type, so each category and list
        // type has its own cached response. The cache is shown first, then requestPersons fetches
        // the current list, whose response replaces it.
        String cacheKey = ApprovalManager.buildApprovalPersonKey(userId, groupNumber, categoryId, type);
        ApprovalResp resp = Utility.loadCacheJson(getActivity(), userId, cacheKey, ApprovalResp.class);
        if (resp != null && resp.getCode() == 1) {
            handleApprovalResp(resp);
        }
        requestPersons();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                switch (requestCode) {
                    case 16386: {//选择负责人或审批人
                        // The picker returns its selection as a JSON array of GroupRelationInfo in
                        // the "text" extra. A parse error is logged and leaves infos null, which
                        // is then handled like an empty selection.
                        String members = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(members)) {
                            List<GroupRelationInfo> infos = null;
                            Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                            }.getType();
                            try {
                                infos = GsonUtil.getGson().fromJson(members, type);
                            } catch (Exception e) {
                                FileLogger.logError("EditApprovalPersonFragment", " fromJson error", e);
                            }

                            ApprovalResp resp = new ApprovalResp();
                            // removeData starts as a copy of the current list, and each picked
                            // person found in it is taken out, so whatever remains afterwards is
                            // the set of people who were deselected. The copy holds the same
                            // objects as persons, so marking them "d" below also changes entries
                            // the grid shows.
                            List<ApprovalMetaData> removeData = (persons == null || persons.isEmpty()) ? null : new ArrayList<ApprovalMetaData>();
                            if (removeData != null) {
                                removeData.addAll(persons);
                            }

                            List<ApprovalMetaData> metaDatas = new ArrayList<>();
                            ApprovalMetaData metaData;
                            if (infos != null && !infos.isEmpty()) {
                                for (GroupRelationInfo info : infos) {
                                    // A match compares the stored numeric user id, as text, with
                                    // the picker's string id. Example: current {A, B} and picked
                                    // {B, C}. B is found and taken out of removeData, so no change
                                    // is sent for B. C becomes a new entry with status "1". A is
                                    // left over and sent with status "d", giving metaDatas [C, A].
                                    boolean fund = false;
                                    if (removeData != null && !removeData.isEmpty()) {
                                        for (ApprovalMetaData d : removeData) {
                                            if (StringUtils.nullSafeEquals(String.valueOf(d.getUserId()), info.getUserId())) {
                                                fund = true;
                                                // Removing from the list being iterated is followed
                                                // at once by break, so the loop never continues over
                                                // the modified list.
                                                removeData.remove(d);
                                                break;
                                            }
                                        }
                                        if (!fund) {
                                            metaData = new ApprovalMetaData();
                                            metaData.setUserId(info.getUserIdNumber());
                                            metaData.setCategoryId(categoryId);
                                            metaData.setGroupNumber(groupNumber);
                                            metaData.setMetaType("m_group_audit_default_type");
                                            metaData.setType(this.type);
                                            metaData.setStatus("1");
                                            metaDatas.add(metaData);
                                        }
                                    } else {
                                        // With no current persons, every picked user becomes a new
                                        // entry.
                                        metaData = new ApprovalMetaData();
                                        metaData.setUserId(info.getUserIdNumber());
                                        metaData.setCategoryId(categoryId);
                                        metaData.setGroupNumber(groupNumber);
                                        metaData.setMetaType("m_group_audit_default_type");
                                        metaData.setType(this.type);
                                        metaData.setStatus("1");
                                        metaDatas.add(metaData);
                                    }
                                }
                                if (removeData != null && !removeData.isEmpty()) {
                                    for (ApprovalMetaData d : removeData) {
                                        d.setStatus("d");
                                        metaDatas.add(d);
                                    }
                                }
                            } else if (removeData != null && !removeData.isEmpty()) {
                                for (ApprovalMetaData d : removeData) {
                                    d.setStatus("d");
                                    metaDatas.add(d);
                                }
                            }

                            // If the selection equals the current list, metaDatas is empty and
                            // nothing is sent, so no progress dialog is shown.
                            if (!metaDatas.isEmpty()) {
                                resp.setMetaDatas(metaDatas);
                                showProgress(R.string.submitting_data, false);
                                initHandler();
                                if("1039".equals(messageType)){//设为负责人
                                    getApprovalLogic().addWorkOrderPrincipal(getUserId2(), resp,
                                            new WeakRefResponseListener(this));
                                }else{
                                    getApprovalLogic().addApprovalPerson(groupNumber, getUserId2(), resp,
                                            new WeakRefResponseListener(this));
                                }
                            }
                        }
                    }
                    break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            } else {
                // A cancelled result, or one without data, goes to the superclass even for request
                // code 16386.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.delete) {
            // The tag is the ApprovalMetaData that getView attached to this delete icon. It is
            // marked "d" in place and sent alone, and the 9729 response then refetches the list.
            ApprovalMetaData metaData = (ApprovalMetaData) v.getTag();
            if (metaData != null) {
                metaData.setStatus("d");
                ApprovalResp resp = new ApprovalResp();
                ArrayList<ApprovalMetaData> data = new ArrayList<>();
                data.add(metaData);
                resp.setMetaDatas(data);
                showProgress(R.string.submitting_data, false);
                if("1039".equals(messageType)){//设为负责人
                    new ApprovalManager(getActivity()).addWorkOrderPrincipal(getUserId2(), resp,
                            new WeakRefResponseListener(this));
                }else {
                    new ApprovalManager(getActivity()).addApprovalPerson(groupNumber, getUserId2(), resp,
                            new WeakRefResponseListener(this));
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so this fragment must be created with
        // arguments.
        Bundle args = getArguments();

        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        categoryId = args.getString("category_id");
        subTitle = args.getString("sub_title");
        type = args.getString("type");
        messageType = args.getString("message_type");
    }

    private List<ApprovalMetaData> persons;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For any type other than "1" or "2", no title is set here.
        if("1".equals(type)){
            UIAction.setFragmentTitleRes(this, R.string.work_to_title);//工单负责人
        }else if("2".equals(type)){
            UIAction.setFragmentTitleRes(this, R.string.approval_executor_title);//设为执行人
        }
        UIAction.setSubTitleText(this, subTitle);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        membersGrid = (MembersGridView) view.findViewById(R.id.grid);
        // The adapter must be attached here, before onActivityCreated calls handleApprovalResp,
        // which refreshes this grid.
        membersGrid.setMembers(getApprovalPersonAdapter());
        membersGrid.setOnGridItemClickListener(this);
        membersGrid.setOtherItemViewFactory(new GroupMembersFragment.GridItemFactory());
        // Flags 3 leave bit 4 clear, so the delete icons stay hidden until onGridItemClick sets
        // it.
        membersGrid.setFlags(3);
    }

    /**
     * Grid adapter over a list of ApprovalMetaData. It draws each person with name, avatar and a
     * delete icon whose visibility follows flag bit 4.
     */
    public static class ApprovalPersonAdapter extends MemberItemBase {

        private LayoutInflater inflater;
        private String groupId;
        private List<ApprovalMetaData> persons;
        private View.OnClickListener deleteListener;

        public ApprovalPersonAdapter(Context context, String groupId){
            this.inflater = LayoutInflater.from(context);
            this.groupId = groupId;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // A null list, as left by an empty response, counts as zero items, so the grid has no
            // positions to request.
            return persons != null ? persons.size() : 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(int position) {
            return getPerson(position);
        }

        public ApprovalMetaData getPerson(int position) {
            return persons.get(position);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup gridView, int position) {
            // Views are recycled through an IconTitleHolder kept in the view's tag, so the three
            // child lookups happen once per inflated view.
            IconTitleHolder tagHolder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.grid_item_del, gridView, false);
                tagHolder = new IconTitleHolder();
                convertView.setTag(tagHolder);
                tagHolder.avatarView = (ImageView) convertView.findViewById(R.id.icon);
                tagHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                tagHolder.iconView = (ImageView) convertView.findViewById(R.id.delete);
            } else {
                tagHolder = (IconTitleHolder) convertView.getTag();
            }

            ApprovalMetaData data = getPerson(position);
            tagHolder.nameView.setText(StringUtils.nullToEmpty(data.getName()));
            ImageDisplayUtils.displayAvatar(tagHolder.avatarView, data.getAvatarUrl());

            // When a delete listener is set, the icon's tag is reset to the current item on every
            // bind, so a recycled view never hands the previous person to onClick.
            if (tagHolder.iconView != null) {
                tagHolder.iconView.setImageResource(R.drawable.ic_grid_item_delete);
                if (deleteListener != null) {
                    tagHolder.iconView.setOnClickListener(deleteListener);
                    tagHolder.iconView.setTag(data);
                }

                // The icon shows only when bit 4 is set: flags 3 hide it, and 3 | 4 = 7 shows it.
                int type = 4;
                if ((getFlag() & type) != type) {
                    tagHolder.iconView.setVisibility(View.GONE);
                } else {
                    tagHolder.iconView.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        public void setDeleteListener(View.OnClickListener listener) {
            this.deleteListener = listener;
        }

        public void setPersons(List<ApprovalMetaData> list) {
            persons = list;
        }

    }

}
