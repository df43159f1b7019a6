package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSettings;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;
import java.util.List;

/**
 * 加入群详情
 */
@FragmentName("GroupApplyDetailFragment")
public class GroupApplyDetailFragment extends BaseResponseFragment implements View.OnClickListener {

    private String groupNumber;
    private String contactId;
    private boolean isSemiOpen;

    private View rootView;
    private TextView nickName;
    private TextView identity;
    private View identityView;

    private TextView mobile;
    private View mobileLayout;

    private LinearLayout parentView;

    private LinearLayout studentView;
    private TextView birthday;

    private View studentBirthday;
    private TextView sectionTitle;
    private View actions;

    private void showDetail(GroupResp groupRelations) {
        List<GroupRelationInfo> relations = groupRelations.getRelations();
        if (relations == null || relations.isEmpty()) {
            rootView.setVisibility(View.GONE);
            return;
        }

        GroupRelationInfo relationInfo = relations.get(0);
        if (relationInfo == null) {
            rootView.setVisibility(View.GONE);
            return;
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

        String userType = relationInfo.getUserType();
        identityView.setVisibility(View.VISIBLE);
        if ("2".equals(userType)) {
            identity.setText(getString(R.string.identity_teacher));
            parentView.setVisibility(View.GONE);
            studentView.setVisibility(View.GONE);
        } else if ("3".equals(userType)) {
            identity.setText(getString(R.string.identity_parent));
            studentView.setVisibility(View.GONE);
            parentView.setVisibility(View.VISIBLE);
            showRelations(relationInfo.getUserRelations());
        } else if ("4".equals(userType)) {
            identity.setText(getString(R.string.identity_student));
            studentView.setVisibility(View.VISIBLE);
            parentView.setVisibility(View.GONE);
            String birthDay = relationInfo.getBirthDay();
            if (StringUtils.isEmpty(birthDay)) {
                studentBirthday.setVisibility(View.GONE);
            } else {
                Date resultDatetime = DateTimeUtil.parseGmtTime(getActivity(), birthDay);
                if (resultDatetime == null) {
                    studentBirthday.setVisibility(View.GONE);
                } else {
                    studentBirthday.setVisibility(View.VISIBLE);
                    birthday.setText(DateTimeUtil.formatDayDate(getActivity(), resultDatetime));
                }
            }
        } else {
            identityView.setVisibility(View.GONE);
        }

        nickName.setText(StringUtils.nullToEmpty(relationInfo.getName()));

        String mobileText = relationInfo.getMobile();
        if (StringUtils.isEmpty(mobileText)) {
            mobileLayout.setVisibility(View.GONE);
        } else {
            mobileLayout.setVisibility(View.VISIBLE);
            mobile.setText(StringUtils.nullToEmpty(mobileText));
        }

        // 待审核时显示操作按钮，否则显示审核结果
        String commonJson = relationInfo.getCommonJson();
        if (StringUtils.isEmpty(commonJson)) {
            sectionTitle.setVisibility(View.GONE);
            actions.setVisibility(View.GONE);
        } else {
            GroupSettings settings = GroupSettings.fromJson(commonJson);
            if (settings == null) {
                sectionTitle.setVisibility(View.GONE);
                actions.setVisibility(View.GONE);
            } else {
                GroupSettings.ApplyStatus applyStatus = settings.getApplyStatus();
                if (applyStatus == null) {
                    sectionTitle.setVisibility(View.GONE);
                    actions.setVisibility(View.GONE);
                } else {
                    Integer status = applyStatus.getIsAudit();
                    if (status == null) {
                        sectionTitle.setVisibility(View.GONE);
                        actions.setVisibility(View.GONE);
                    } else {
                        if (status == 0) {
                            sectionTitle.setVisibility(View.GONE);
                            actions.setVisibility(View.VISIBLE);
                        } else {
                            sectionTitle.setVisibility(View.VISIBLE);
                            sectionTitle.setText(StringUtils.nullToEmpty(applyStatus.getDescribe()));
                            actions.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    private void showRelations(List<GroupRelationInfo> relations) {
        if (relations == null || relations.isEmpty()) {
            return;
        }
        parentView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (GroupRelationInfo info : relations) {
            View v = inflater.inflate(R.layout.apply_student_item, parentView, false);
            ((TextView) v.findViewById(R.id.student_name)).setText(StringUtils.nullToEmpty(info.getName()));

            View sexView = v.findViewById(R.id.student_sex);
            TextView sexTxt = (TextView) v.findViewById(R.id.sex);
            Integer sex = info.getSex();
            if (sex == null) {
                sexView.setVisibility(View.GONE);
            } else {
                sexView.setVisibility(View.VISIBLE);
                if (Constants.PageMode.FIRST == sex) {
                    sexTxt.setText(getString(R.string.sex_man));
                } else if (Constants.PageMode.SECOND == sex) {
                    sexTxt.setText(getString(R.string.sex_woman));
                } else {
                    sexView.setVisibility(View.GONE);
                }
            }

            View birthdayView = v.findViewById(R.id.student_birthday);
            TextView birthdayText = (TextView) v.findViewById(R.id.birthday);
            String birthDay = info.getBirthDay();
            if (StringUtils.isEmpty(birthDay)) {
                birthdayView.setVisibility(View.GONE);
                UIAction.setBackgroundKeepPadding(sexView, R.drawable.bg_pref_item_divider_none);
            }
            Date resultDatetime = DateTimeUtil.parseGmtTime(getActivity(), birthDay);
            if (resultDatetime == null) {
                birthdayView.setVisibility(View.GONE);
                UIAction.setBackgroundKeepPadding(sexView, R.drawable.bg_pref_item_divider_none);
            } else {
                birthdayView.setVisibility(View.VISIBLE);
                birthdayText.setText(DateTimeUtil.formatDayDate(getActivity(), resultDatetime));
                UIAction.setBackgroundKeepPadding(sexView, R.drawable.bg_pref_item_divider);
                UIAction.setBackgroundKeepPadding(birthdayView, R.drawable.bg_pref_item_divider_none);
            }
            parentView.addView(v);
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_apply_detail, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 295:
                    GroupResp groupResp = (GroupResp) response.getData();
                    if (groupResp != null && groupResp.getCode() == 1) {
                        showDetail(groupResp);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                case 296:
                case 302:
                    dismissProgress();
                    BaseResp baseResp = (BaseResp)response.getData();
                    if (baseResp != null && baseResp.getCode() == 1) {
                        setResultAndFinish(new Intent());
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        String filePath = GroupManager.buildFileGroupKey(userId, "apply_detail", groupNumber, contactId);
        GroupResp item = Utility.loadCacheJson(getActivity(), userId, filePath, GroupResp.class);
        if (item != null && item.getCode() == 1) {
            showDetail(item);
        }
        initHandler();
        new GroupManager(getActivity())
                .getGroupApplyDetail(userId, groupNumber, contactId, "apply_detail", true,
                        new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            if (resultCode != Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                switch (requestCode) {
                    case 1:
                        setResultAndFinish(new Intent());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.agree) {
            GroupResp request = new GroupResp();
            GroupRelationInfo relationInfo = new GroupRelationInfo();
            relationInfo.setUserId(contactId);
            relationInfo.setIsAudit(2);
            relationInfo.setGroupId(groupNumber);
            request.setRelation(relationInfo);
            showProgress(R.string.submitting_data, false);
            initHandler();
            if (isSemiOpen) {
                new GroupManager(getActivity().getApplicationContext())
                        .approveSemiOpen(request, new WeakRefResponseListener(this));
            } else {
                new GroupManager(getActivity().getApplicationContext())
                        .updateGroupApply(getUserId2(), request, new WeakRefResponseListener(this));
            }
        } else if (id == R.id.approval_disagree) {
            Intent i = NormalActivity.buildSemiOpenIntent2(getActivity(), groupNumber, contactId, isSemiOpen);
            EditSingleText.putTextExtras(i, getString(R.string.approval_disagree),
                    null, getString(R.string.disagree_relation_hint),
                    R.string.disagree_relation_hint, getString(R.string.disagree_relation_hint), 3, true, 32);
            startActivityForResult(i, 1);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        contactId = args.getString("contact_id");
        isSemiOpen = args.getBoolean("is_semi_open");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.person_info_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        rootView = view.findViewById(R.id.root_view);
        rootView.setVisibility(View.GONE);

        identityView = view.findViewById(R.id.identity_view);
        identity = (TextView) view.findViewById(R.id.identity);

        mobileLayout = view.findViewById(R.id.mobile_layout);
        mobile = (TextView) view.findViewById(R.id.mobile);

        nickName = (TextView) view.findViewById(R.id.nick_name);

        parentView = (LinearLayout) view.findViewById(R.id.parent_view);

        studentView = (LinearLayout) view.findViewById(R.id.student_view);
        studentBirthday = view.findViewById(R.id.student_birthday);
        birthday = (TextView) view.findViewById(R.id.birthday);
        sectionTitle = (TextView) view.findViewById(R.id.section_title);
        sectionTitle.setVisibility(View.GONE);
        actions = view.findViewById(R.id.actions);
        actions.setVisibility(View.GONE);
        view.findViewById(R.id.agree).setOnClickListener(this);
        view.findViewById(R.id.approval_disagree).setOnClickListener(this);
    }
}
