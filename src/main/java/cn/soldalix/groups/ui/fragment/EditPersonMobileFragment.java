/*
 * Edits a contact's mobile number. The current number from "text" prefills a phone field, and
 * "contact_id" names the contact. The confirm button checks for empty input and calls
 * submitMobile, which sends modifyMobile unless the number is unchanged. When request 7 succeeds,
 * the screen broadcasts the MODIFY_MOBILE action and finishes with an empty result intent; a
 * failure shows the server error and keeps the screen open.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 修改手机号
 * 需要传的参数：联系人id，原手机号
 */
@FragmentName("EditPersonMobileFragment")
public class EditPersonMobileFragment extends BaseResponseFragment implements View.OnClickListener{

    private String contactId;
    /**
     * The original number from the arguments, used both to prefill the field and to detect an
     * unchanged entry.
     */
    private String text;
    private EditText mobileEdit;

    /**
     * Entering the original number shows a toast and sends nothing. nullSafeEquals lets a null
     * original be compared. This progress dialog can be cancelled.
     */
    private void submitMobile(String text){
        if(StringUtils.nullSafeEquals(text,this.text)){
            showLongToastRes(R.string.existed_mobile_sys);
        }else{
            initHandler();
            showProgress(R.string.submitting_data,true);
            UserManager manager = new UserManager(getActivity().getApplicationContext());
            manager.modifyMobile(text,contactId,new WeakRefResponseListener(this));
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_person_mobile, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 7:
                    dismissProgress();
                    BaseResp data = (BaseResp) response.getData();
                    if (data != null && data.getCode() == 1) {

                        // The broadcast goes out through GroupManager.sendBroadcast2 before the
                        // screen finishes.
                        Intent intent = new Intent("cn.soldalix.yjl.ly.action.MODIFY_MOBILE");
                        GroupManager.sendBroadcast2(getActivity(), intent);
                        setResultAndFinish(new Intent());
                    }else{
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
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }else if(id == R.id.title_right_img_btn){
            if(mobileEdit != null){
                // The input is trimmed, so an entry of only spaces counts as empty and shows the
                // hint toast.
                String mobile = mobileEdit.getText().toString().trim();
                if(mobile.length()<1){
                    showLongToastRes(R.string.register_input_mobile_hint_mobile_num);
                }else{
                    submitMobile(mobile);
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments are assumed present; "text" may be null, which nullToEmpty covers when
        // prefilling.
        contactId = bundle.getString("contact_id");
        text = bundle.getString("text");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.user_info_modify_mobile_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        View mobileNumContainer = view.findViewById(R.id.mobile_num);
        // The EditText sits inside the mobile_num container, so it is looked up there.
        mobileEdit = (EditText) mobileNumContainer.findViewById(R.id.text);
        mobileEdit.setHint(R.string.register_input_mobile_hint_mobile_num);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        Utility.limitPhoneInput(mobileEdit);
        mobileEdit.setText(StringUtils.nullToEmpty(text));
        // Puts the cursor after the prefilled number.
        mobileEdit.setSelection(mobileEdit.getText().length());
        UIAction.setBackgroundKeepPadding(mobileNumContainer,R.drawable.bg_input_line_divider_none);
    }

}
