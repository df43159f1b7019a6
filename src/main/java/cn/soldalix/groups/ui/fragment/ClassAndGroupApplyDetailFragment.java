/*
 * Shows a class or group join application and lets the user approve or reject it.
 * onActivityCreated requests the application detail for mGroupNumber, and reply 330 fills the
 * screen. An application that is already audited shows its result; a pending one shows the two
 * buttons. Approving submits status 2 with an empty remark. Rejecting first opens EditSingleText
 * and then submits status 1 with the text the user typed. A successful submit reply (331) finishes
 * with an OK result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 班级申请信息详情Fragment
 */
@FragmentName("ClassAndGroupApplyDetailFragment")
public class ClassAndGroupApplyDetailFragment extends TitleBarFragment {

    private ImageView avatarView;
    private TextView groupNameView;
    private TextView campusNameView;
    private View eduDateLayout;
    private TextView eduDateView;
    private Button agreeButton;
    private Button disagreeButton;
    private TextView auditResultView;

    /**
     * Created in onActivityCreated; submitAudit uses it, so it must not run before that point.
     */
    private GroupManager groupApplyManager;

    @SimpleAutowire("group_number")
    public String mGroupNumber;
    @SimpleAutowire("title")
    public String mTitle;
    @SimpleAutowire("sub_title")
    public String mSubTitle;


    /**
     *
     * @param context context
     * @param groupNumber 群组Number
     * @param subTitle 副标题
     * @param title 头部的title
     * @return intent
     */
    public static final Intent newIntent(Context context, String groupNumber, String subTitle, String title) {
        // The group number, subtitle and title go into the intent through IntentAutowire, which
        // fills the autowired fields of the opened fragment.
        Intent intent = createActivityIntent(context, ClassAndGroupApplyDetailFragment.class);
        return IntentAutowire.injectIntent(intent, ClassAndGroupApplyDetailFragment.class, groupNumber, subTitle, title);
    }

    /**
     * 同意或拒绝申请
     *
     * @param auditStatus 状态
     * @param auditRemark 原因
     */
    public void submitAudit(int auditStatus, String auditRemark) {
        // The request body is a GroupResp that holds only the group number and the audit info with
        // its status and remark.
        GroupResp resp = new GroupResp();
        GroupInfo info = new GroupInfo();

        info.setNumber(mGroupNumber);
        GroupInfo.AuditInfo auditInfo = new GroupInfo.AuditInfo();
        auditInfo.setIsAudit(auditStatus);
        auditInfo.setDescribe(auditRemark);

        info.setAuditInfo(auditInfo);

        resp.setGroup(info);
        showProgress(R.string.submitting_data, true);
        groupApplyManager.approveGroupAndClass(resp, this);
    }


    /**
     * 显示群信息
     *
     * @param groupInfo 群信息
     */
    public void showGroupInfo(GroupInfo groupInfo) {
        DisplayImageOptions displayOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_group_cover_small)
                .showImageForEmptyUri(R.drawable.ic_group_cover_small)
                .showImageOnFail(R.drawable.ic_group_cover_small)
                .postProcessor(new ImageDisplayUtils.CircleProcessor(true))
                .build();

        String url = ServerUrls.resolveFileUrl(groupInfo.getAvatar());
        ImageDisplayUtils.displayImage(avatarView, url, displayOptions);
        groupNameView.setText(StringUtils.nullToEmpty(groupInfo.getName()));
        campusNameView.setText(StringUtils.nullToEmpty(groupInfo.getCampusName()));

        String eduDate = groupInfo.getEduDate();
        // The date row is only ever made visible, so a blank date leaves it in the layout's own
        // visibility.
        if (StringUtils.isNotBlank(eduDate)) {
            eduDateLayout.setVisibility(View.VISIBLE);
            eduDateView.setText(eduDate);
        }

        GroupInfo.AuditInfo auditInfo = groupInfo.getAuditInfo();
        // Status 0 means the application is still pending and the approve and reject buttons are
        // shown. Any other value shows the result: 2 uses the approve style and text, and every
        // other nonzero value uses the reject style.
        if (auditInfo != null && auditInfo.getIsAudit() != 0) {
            auditResultView.setVisibility(View.VISIBLE);

            boolean agree = auditInfo.getIsAudit() == 2;
            int bg;
            String agreeText;
            String template = getString(R.string.audit_result);

            if (agree) {
                bg = R.drawable.bg_footer_btn;
                agreeText = getString(R.string.audit_result_agree);
            } else {
                bg = R.drawable.bg_del_btn;
                agreeText = getString(R.string.audit_result_disargee);
            }

            // The template takes the remark first and the approve or reject word second.
            String result = String.format(template, auditInfo.getDescribe(), agreeText);
            auditResultView.setText(result);
            auditResultView.setBackgroundResource(bg);
        } else {
            agreeButton.setVisibility(View.VISIBLE);
            disagreeButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 330: { // 群详情
                GroupResp resp = (GroupResp) response.getData();
                // A failed detail reply shows nothing and leaves the screen without content.
                if (resp != null && resp.getCode() == 1) {
                    GroupInfo groupInfo = resp.getGroup();
                    if (groupInfo != null) {
                        showGroupInfo(groupInfo);
                    }

                }
                break;
            }
            case 331: // 提交审核
                // The progress dialog from submitAudit is closed for any reply. On failure the
                // screen stays open with no message, so the user can submit again.
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    setResultAndFinish(new Intent());
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.class_group_apply_detail;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        groupApplyManager = new GroupManager(getActivity().getApplicationContext());
        groupApplyManager.getApplyDetail(mGroupNumber, new WeakRefResponseListener(this));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // A cancelled editor or one without data does nothing here.
        if (Activity.RESULT_OK != resultCode || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1: {
                String text = data.getStringExtra("text");
                // A blank reason does not submit, so a rejection always carries a remark.
                if (StringUtils.isNotBlank(text)) {
                    submitAudit(1, text);
                }
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agree_btn) { // 同意
            // Approval needs no reason and is submitted at once.
            submitAudit(2, "");

        } else if (id == R.id.disagree_btn) { // 不同意，填写原因
            Intent intent = EditSingleText.createIntent(getActivity());
            EditSingleText.putTextExtras(intent,
                    "不同意原因",
                    "",
                    "请输入不同意原因",
                    R.string.principal_mail_box_content_empty,
                    getString(R.string.principal_mail_box_content_empty),
                    8,
                    true,
                    1000);
            EditSingleText.selectFragment(intent);
            // Request code 1 brings the typed reason back to onActivityResult, which submits the
            // rejection.
            startActivityForResult(intent, 1);
        } else {
            super.onClick(v);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title and subtitle come from the autowired intent values, which are set before the
        // view exists.
        UIAction.setFragmentTitle(this, mTitle);
        UIAction.setSubTitleText(this, mSubTitle);

        avatarView = (ImageView) findContentView(R.id.avatar);
        groupNameView = (TextView) findContentView(R.id.group_name);
        campusNameView = (TextView) findContentView(R.id.group_campus_name);
        eduDateLayout = findContentView(R.id.group_edu_date_layout);
        eduDateView = (TextView) findContentView(R.id.group_edu_date);
        agreeButton = (Button) findContentView(R.id.agree_btn);
        disagreeButton = (Button) findContentView(R.id.disagree_btn);
        auditResultView = (TextView) findContentView(R.id.audit_result);

        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
    }
}
