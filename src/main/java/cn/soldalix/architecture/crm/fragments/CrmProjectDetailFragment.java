/*
 * Shows one CRM project's details and links out to related screens. onCreate reads the group
 * number, message id and optional view id from the arguments, and onViewCreated binds the rows.
 * onActivityCreated then fills the rows from a cached ProjectResp and requests fresh detail, whose
 * response passes through handleResponse into the same showProject. showProject stores the
 * displayed project in projectDetail, which the process and client row clicks need. The client row
 * either opens a locally known group or requests the client info, and the 3847 response then opens
 * the group.
 */
package cn.soldalix.architecture.crm.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;
import java.util.List;

@FragmentName(value = "CrmProjectDetailFragment")
public class CrmProjectDetailFragment extends BaseResponseFragment implements View.OnClickListener {
    private String groupNumber;
    private String msgId;
    private String textArg;
    /**
     * When non-empty, loading goes by this id instead of by msgId, both for the cache key and for
     * the request.
     */
    private String fromViewId;
    private TextView clientValue; //客户名称

    private TextView projectName; //项目名称
    private TextView moneyText; //项目金额
    private TextView dateText; //项目日期
    private TextView remarkText; //备注
    private View remarkItem;
    private TextView processText; //项目进度
    private View powerItem;
    private TextView powerText; //权限
    private TextView stateText; //项目状态

    /**
     * Set only by showProject after a project is rendered and null until then; the process and
     * client clicks do nothing while it is null.
     */
    private ProjectResp.ProjectInfo projectDetail;

    /**
     * Renders the first project of the response and ignores the rest; a null or empty list leaves
     * the views and projectDetail unchanged. It is called for both the cached and the network
     * response, so the later one overwrites the earlier.
     */
    private void showProject(ProjectResp projects) {

        List<ProjectResp.ProjectInfo> list = projects.getProjects();
        if (list != null && !list.isEmpty()) {
            ProjectResp.ProjectInfo info = list.get(0);
            if (info != null) {
                clientValue.setText(StringUtils.nullToEmpty(info.getClientName()));

                projectName.setText(StringUtils.nullToEmpty(info.getName()));
                moneyText.setText(StringUtils.nullToEmpty(info.getExpectTotalAmount()));

                // The sign date arrives as a GMT time string and is reformatted as a day date; if
                // parsing yields null, the raw string is shown instead.
                String d = info.getExpectSignDate();
                if(!StringUtils.isEmpty(d)) {
                    Date date = DateTimeUtil.parseGmtTime(getActivity(), d);
                    if(date != null) {
                        d = DateTimeUtil.formatDayDate(getActivity(), date);
                    }
                }
                dateText.setText(StringUtils.nullToEmpty(d));

                // The permission row is hidden entirely when there is no description, rather than
                // showing an empty value.
                if(StringUtils.isEmpty(info.powerDesc)) {
                    powerItem.setVisibility(View.GONE);
                } else {
                    powerItem.setVisibility(View.VISIBLE);
                    powerText.setText(StringUtils.nullToEmpty(info.powerDesc));
                }

                // The state item reuses progressDesc, right-aligned; with no description it is
                // hidden.
                if (StringUtils.isEmpty(info.progressDesc)) {
                    stateText.setVisibility(View.GONE);
                } else {
                    stateText.setText(info.progressDesc);
                    stateText.setGravity(Gravity.RIGHT);
                }


                // With no remark, the remark row is hidden and the power row gets the background
                // without a divider, keeping its padding.
                String rm = info.getRemark();
                if(StringUtils.isEmpty(rm)) {
                    remarkItem.setVisibility(View.GONE);
                    UIAction.setBackgroundKeepPadding(powerItem, R.drawable.bg_pref_item_divider_none);
                } else {
                    remarkItem.setVisibility(View.VISIBLE);
                    remarkText.setText(rm);
                }
                processText.setText(StringUtils.nullToEmpty(info.progressDesc));
                projectDetail = info;
            }
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crm_project_detail, container, false);
    }

    @Override
    protected void handleResponse(Response r) {
        // Responses can arrive after the fragment has been detached; they are dropped then, since
        // every branch needs getActivity().
        if (isAdded()) {
            switch (r.getRequestInfo().getRequestId()) {
                // Project detail: a null body or a code other than 1 is reported as an error;
                // otherwise the rows are filled.
                case 3857: {
                    ProjectResp resp = (ProjectResp) r.getData();
                    if (resp == null || resp.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), r, 0);
                    } else {
                        showProject(resp);
                    }
                    break;
                }
                // This is the only branch that dismisses progress, matching the progress shown by
                // the client row click; it then opens the first returned group, and an empty group
                // list does nothing.
                case 3847: {
                    dismissProgress();
                    GroupClientsResp resp = (GroupClientsResp) r.getData();
                    if (resp == null || resp.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), r, 0);
                    } else {
                        List<GroupInfo> list = resp.getGroups();
                        if (!Utility.isEmpty(list)) {
                            GroupInfo info = list.get(0);
                            Intent contactIntent = NormalActivity.createGroupIntent(getActivity()
                                    , String.valueOf(info.getId()), info.getName(), info.getType(), groupNumber);
                            startActivity(contactIntent);
                        }

                    }
                    break;
                }
                // Other request ids go to the base fragment.
                default:
                    super.handleResponse(r);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The cache key uses the same id as the request below, fromViewId when it is non-empty and
        // msgId otherwise, so a cached reply with code 1 is shown before the network reply
        // arrives.
        String key = CRMManager.buildCrmFileKey(userId, null, "project_detail", null, null, StringUtils.isEmpty(fromViewId) ? msgId : fromViewId, null);
        ProjectResp projectResp = Utility.loadCacheJson(getActivity(), userId, key, ProjectResp.class);
        if(projectResp!=null&&projectResp.getCode()==1){
            showProject(projectResp);
        }
        initHandler();
        // Load by message id when no view id was passed, otherwise by the view id; both requests
        // pass true and the "project_detail" tag that also appears in the cache key.
        if (StringUtils.isEmpty(fromViewId)) {
            CRMManager manager = new CRMManager(getActivity().getApplicationContext());
            manager.getCrmProjectDetailByMsgId(userId, msgId, "project_detail"
                    , true, new WeakRefResponseListener(this));
        } else {
            CRMManager manager = new CRMManager(getActivity().getApplicationContext());
            manager.getCrmProjectDetailById(userId, fromViewId, "project_detail"
                    , true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.crm_project_money_item) {
            // The money row opens a contact screen keyed by the message id, not by the project.
            startActivity(NormalActivity.createContactIntent2(getActivity(), msgId));
        } else if (id == R.id.crm_project_process_item) {
            // Needs a rendered project for its name; the search opens only when a group is found
            // for groupNumber, with search type 7, the message id and the project name.
            if(projectDetail == null) return;
            ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity()
                    , ProviderUris.Group2.uri, groupNumber, getUserId2());
            if(groupInfo2 != null) {
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(String.valueOf(groupInfo2.getId()), groupNumber, groupInfo2.getDisplayName(), groupInfo2.getGId());
                options.setSearchType(7);
                options.setMsgId(msgId);
                options.setProjectName(projectDetail.getName());
                Intent container = SearchMessage.createIntentWithOptions(getActivity(), options);
                startActivity(container);
            }
        } else if (id == R.id.crm_contract_client_item) {
            if(projectDetail == null) return;
            // A null client id becomes an empty string, so the click does nothing.
            String clientId = projectDetail.getClientId() == null ? "" : String.valueOf(projectDetail.getClientId());
            if(!StringUtils.isEmpty(clientId)) {
                // If the client's group is known locally, it is opened directly; otherwise
                // progress is shown and getClientInfo is requested, and the 3847 branch of
                // handleResponse handles the reply.
                ContentQueries.GroupInfo2 groupInfo2Namespace = ContentQueries.GroupInfo2.exists(getActivity(), ProviderUris.Group2.uri, clientId, getUserId2());
                if(groupInfo2Namespace != null) {
                    Intent container = NormalActivity.createGroupIntent(getActivity(), clientId,groupInfo2Namespace.getName(),  groupInfo2Namespace.getGId(), groupNumber);
                    startActivity(container);
                } else {
                    showProgress(R.string.loading_data, false);
                    initHandler();
                    CRMManager manager = new CRMManager(getActivity().getApplication());
                    manager.getClientInfo(clientId, getUserId2(), 0L, new WeakRefResponseListener(this));
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave all ids null; group_number, msg_id and from_view_id drive
        // loading and navigation.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            msgId = bundle.getString("msg_id");
            textArg = bundle.getString("text");
            fromViewId = bundle.getString("from_view_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups must happen before showProject writes into the views; the fragment
        // lifecycle runs onViewCreated before onActivityCreated.
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.crm_project_detail_title);

        clientValue = (TextView) view.findViewById(R.id.crm_client_value);

        projectName = (TextView) view.findViewById(R.id.crm_project_name);
        moneyText = (TextView) view.findViewById(R.id.crm_project_money);
        View moneyItem = view.findViewById(R.id.crm_project_money_item);
        moneyItem.setOnClickListener(this);
        dateText = (TextView) view.findViewById(R.id.crm_project_date);
        remarkText = (TextView) view.findViewById(R.id.crm_project_remark);
        remarkItem = view.findViewById(R.id.crm_project_remark_item);
        processText = (TextView) view.findViewById(R.id.crm_project_process);
        View processItem = view.findViewById(R.id.crm_project_process_item);
        processItem.setOnClickListener(this);
        powerItem = view.findViewById(R.id.crm_project_power_item);
        powerText = (TextView) view.findViewById(R.id.crm_project_power);

        View client = view.findViewById(R.id.crm_contract_client_item);
        client.setOnClickListener(this);
        // The state row is created without a click listener; only the money, process and client
        // rows and the back button route to onClick.
        stateText = UIAction.initOptionalItemNoListener(view, R.id.crm_project_state_item, R.string.crm_project_state, false);
    }
}
