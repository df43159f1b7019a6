/*
 * Fetches one person's admission profile and shows it as labelled rows. onViewCreated builds the
 * rows and keeps their value views. onActivityCreated reads a string stored for the current user
 * and sends requestPersonInfo with it and mPersonId. onResponse fills the rows when a reply with
 * the matching request id arrives, and leaves replies with any other id to the base class. If the
 * stored string is empty, the screen closes without sending a request.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AdmissionNoticeRequest;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.vc.admission.AdmissionUserInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

@FragmentName("WelcomePersonInfoFragment")
public class WelcomePersonInfoFragment extends BaseFragment2 {
    private ScaleFixedImageView avatarView;
    private TextView nameView;
    private TextView numberView;
    private TextView mobileView;
    private TextView idCardView;
    private TextView departmentView;
    private TextView professionalView;
    private TextView classView;
    private TextView dormitoryView;

    /**
     * Autowired under the userId key; newIntent stores the person id through IntentExtras for this
     * class. The value may be null, and it is passed to the request unchanged.
     */
    @SimpleAutowire("userId")
    String mPersonId;

    public static Intent newIntent(Context context, String personId) {
        Intent intent = BaseFragment2.buildIntent(context, WelcomePersonInfoFragment.class);
        IntentExtras.put(intent, WelcomePersonInfoFragment.class, personId);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dormitory_person_info;
    }

    @Override
    public void onResponse(Response response) {
        // Only replies with request id 139269 are read here as an AdmissionUserInfoResp. Every
        // other id goes to super.onResponse.
        if (response.getRequestInfo().getRequestId() != 139269) {
            super.onResponse(response);
            return;
        }
        AdmissionUserInfoResp result = (AdmissionUserInfoResp) response.getData();
        // A missing body or any code other than 1 shows the error and leaves the rows as they
        // were. For example, a reply with code 0 goes to showError.
        if (result == null || result.getCode() != 1) {
            showError(response);
            return;
        }
        showPersonInfo(result.getPersonInfo());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The string stored for this user under ClientInfo.configKey() becomes the first request
        // argument. When it is empty there is nothing to send, so the screen closes.
        String jsonString = Utility.getSchoolGroupId(getActivity(), getUserId(), ClientInfo.configKey());
        if (StringUtils.isEmpty(jsonString)) {
            closeSelf();
            return;
        }
        AdmissionNoticeRequest admissionNoticeRequest = new AdmissionNoticeRequest(getAppContext());
        admissionNoticeRequest.requestPersonInfo(jsonString, mPersonId, getResponseListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.person_info_title);
        // The avatar row is set up by hand rather than through initValueItemNoListener. Its key
        // label is set and its image view is found with an id from another package's R class. Its
        // arrow is made INVISIBLE, which hides it but keeps its space in the layout.
        View avatarItem = view.findViewById(R.id.avatar_item);
        ((TextView) avatarItem.findViewById(R.id.key)).setText(R.string.report_form_avatar);
        avatarView = avatarItem.findViewById(com.huawei.hms.R.id.icon);
        avatarItem.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
        // Each call labels one row and returns that row's value TextView, which showPersonInfo
        // fills later.
        nameView = UIAction.initValueItemNoListener(view, R.id.name_item, R.string.report_form_name);
        numberView = UIAction.initValueItemNoListener(view, R.id.number_item, R.string.report_form_number);
        mobileView = UIAction.initValueItemNoListener(view, R.id.mobile_item, R.string.report_form_mobile);
        idCardView = UIAction.initValueItemNoListener(view, R.id.id_card_item, R.string.report_form_id_card);
        departmentView = UIAction.initValueItemNoListener(view, R.id.department_item, R.string.report_form_department);
        professionalView = UIAction.initValueItemNoListener(view, R.id.professional_item, R.string.report_form_professional);
        classView = UIAction.initValueItemNoListener(view, R.id.class_item, R.string.report_form_class);
        dormitoryView = UIAction.initValueItemNoListener(view, R.id.dormitory_item, R.string.report_form_dormitory);
    }

    private void showPersonInfo(AdmissionUserInfoResp.PersonInfo data) {
        // A reply without person info leaves every row unchanged.
        if (data == null) {
            return;
        }
        // Null fields are shown as empty strings, while the avatar value goes to displayAvatar as
        // it is.
        nameView.setText(StringUtils.nullToEmpty(data.getName()));
        numberView.setText(StringUtils.nullToEmpty(data.getNumber()));
        mobileView.setText(StringUtils.nullToEmpty(data.getMobile()));
        idCardView.setText(StringUtils.nullToEmpty(data.getIdCard()));
        departmentView.setText(StringUtils.nullToEmpty(data.getDepartment()));
        professionalView.setText(StringUtils.nullToEmpty(data.getProfessional()));
        classView.setText(StringUtils.nullToEmpty(data.getClassName()));
        dormitoryView.setText(StringUtils.nullToEmpty(data.getDormitory()));
        ImageDisplayUtils.displayAvatar(avatarView, data.getAvatar());
    }

}
