/*
 * Edits a student number made of a fixed 7-character prefix and an editable remainder. The prefix
 * appears in the label row only when the stored value is exactly 15 characters long. The remainder
 * must be exactly 8 digits. On confirm the prefix is put back, and the full value is sent as
 * "m_student_no" metadata through SchoolClassLogic.modifyUserInfos. After a successful response, a
 * local broadcast with action "action_modify_student_number" carries the new value, and the same
 * intent is returned as the result. Both relation_id and contact_id are required arguments.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.UserData;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 学号的编辑
 *
 */
@FragmentName(value = "EditStudentNumberFragment")
public class EditStudentNumberFragment extends BaseResponseFragment implements View.OnClickListener {
    protected String relationId;
    protected String groupNumber;
    protected String groupType;
    protected String contactId;
    protected String text;
    /**
     * Set in submitStudentNumber to the full prefixed value and read back in handleResponse, so
     * the broadcast carries what was actually sent.
     */
    private String number;
    private TextView keyView;
    private EditText valueView;

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_student_number, container, false);
    }


    @Override
    protected void handleResponse(Response response) {
        // The progress dialog is dismissed for every response, including ones passed on to the
        // superclass.
        dismissProgress();
        switch (response.getRequestInfo().getRequestId()) {
            case R.id.extend_edit_color_class:
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    Intent i = new Intent();
                    i.setAction("action_modify_student_number");
                    i.putExtra("text", number);
                    // Other screens are notified through a local broadcast, and the same intent is
                    // also returned as the activity result, with the number under "text".
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                    setResultAndFinish(i);
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.class_info_student_number);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        keyView = (TextView) view.findViewById(R.id.key);
        valueView = (EditText) view.findViewById(R.id.value);
        // For a 15-character value such as prefix P (7 characters) followed by 8 digits, the label
        // shows the identify-code caption followed by P. For any other length the label is blank,
        // although the prefix is still split off the field below.
        keyView.setText(text != null && text.length() == 15 ? getString(R.string.studen_identify_code) + StringUtils.nullToEmpty(text.substring(0, 7)) : "");
        keyView.setTextColor(getResources().getColor(R.color.second_text_color));
        valueView.setGravity(Gravity.LEFT);
        // Text shorter than 7 characters has no editable part after the prefix, so the field
        // starts empty.
        valueView.setText(text != null && text.length() >= 7 ? text.substring(7, text.length()) : "");
        // Puts the cursor at the end of the preloaded digits. With no stored text the field is
        // empty and position 0 is used.
        valueView.setSelection(!StringUtils.isEmpty(text) ? valueView.getText().length() : 0);
        valueView.setHint(R.string.student_info_number_hint);
        valueView = (EditText) view.findViewById(R.id.value);
        valueView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Digits only, at most 8. Together with the length check on submit, exactly 8 digits are
        // accepted.
        InputFilter[] filters = {new InputFilter.LengthFilter(8)};
        valueView.setFilters(filters);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitStudentNumber();
        }
    }

    private void submitStudentNumber() {
        number = valueView.getText().toString().trim();

        if (StringUtils.isEmpty(number)) {
            showShortToast(getString(R.string.student_info_number_hint));

        } else if (number.length() < 8) {
            showLongToastRes(R.string.studen_toast);
        } else {
            // The fixed prefix is put back in front, so the saved value is the full 15 characters;
            // when text is shorter than 7 characters there is no prefix to put back.
            number = (text != null && text.length() >= 7 ? text.substring(0, 7) : "") + number;
            UserData.UserInfo userInfo2 = new UserData.UserInfo();
            ArrayList<UserData.UserInfo.MetaData> metaDatas2;
            ArrayList<UserData.UserInfo> userInfo2s = new ArrayList<>();
            // relationId identifies the group relation record, and contactId identifies the user
            // whose metadata changes.
            userInfo2.setId(relationId);
            userInfo2.setUserId(contactId);
            userInfo2.setGroupId(groupNumber);
            UserData.UserInfo.MetaData metaData2 = new UserData.UserInfo.MetaData();
            metaData2.setUserId(contactId);
            metaData2.setObj(number);
            // The meta type tags this value as the student number, so the server updates that
            // field only.
            metaData2.setMetaType("m_student_no");
            metaDatas2 = new ArrayList<>();
            metaDatas2.add(metaData2);

            userInfo2.setMetaDatas(metaDatas2);

            showProgress(R.string.submitting_data, false);
            initHandler();
            userInfo2s.add(userInfo2);
            SchoolClassLogic schoolClassLogic = new SchoolClassLogic(getActivity());
            schoolClassLogic.modifyUserInfos(userInfo2s, groupType, getUserId2(), new WeakRefResponseListener(this));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments, or without relationId or contactId, the screen closes, because the
        // update could not name its target.
        if (bundle == null) {
            closeSelf();
        } else {
            relationId = bundle.getString("relation_id");
            groupNumber = bundle.getString("group_number");
            groupType = bundle.getString("group_type");
            contactId = bundle.getString("contact_id");
            text = bundle.getString("text");

            if (StringUtils.isEmpty(relationId) || StringUtils.isEmpty(contactId)) {
                closeSelf();
            }
        }
    }
}
