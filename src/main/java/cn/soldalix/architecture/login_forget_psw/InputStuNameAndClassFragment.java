/*
 * Collects a student's class and name for the forgotten-password flow and asks the server to check
 * them before the phone-verification step. The class comes from SelectClassFragment, which onClick
 * starts with request code 111; onActivityResult parses its JSON reply into groupId and the class
 * label. The confirm handler onLeftButtonClick validates both inputs, fills verifyData with
 * userId, groupId, filterStudent and the name, and sends it through UserManager.checkStudentNo.
 * When the reply with request id 18 arrives, handleResponse passes verifyData as JSON to a new
 * StuInputVerCodeFragment.
 */
package cn.soldalix.architecture.login_forget_psw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.FragmentUtil;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("InputStuNameAndClassFragment")
public class InputStuNameAndClassFragment extends TitleBarFragment {

    private TextView classText;
    private EditText nameEdit;
    /**
     * JSON text from the arguments, forwarded unchanged to SelectClassFragment as the source of
     * its class list.
     */
    private String argText;
    /**
     * Stays null until a class is picked, so a submit before that sends a null groupId.
     */
    private String groupId;
    private Long userId;
    private String filterStudent;
    /**
     * Kept as a field because handleResponse serializes this same object once the check succeeds.
     */
    private UserManager.CheckVerifyCodeData verifyData;

    /**
     * The id is stored under "userId", and onCreate reads it back with getLong, so a missing id
     * comes back as 0.
     */
    public static InputStuNameAndClassFragment newInstance(Long useId, String text, String filterStudent){
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putLong("userId", useId);
        bundle.putString("filter_student", filterStudent);
        InputStuNameAndClassFragment fragment = new InputStuNameAndClassFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onLeftButtonClick(View v, int what) {
        super.onLeftButtonClick(v, what);
        // The class is checked before the name, so when both are blank only the class toast is
        // shown.
        String className = classText.getText().toString().trim();
        if (StringUtils.isEmpty(className)){
            showShortToast(getFormattedString(R.string.hint_input_what,R.string.select_stu_class));
            return;
        }
        String name = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)){
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.input_stu_name));
            return;
        }

        // The request object carries the student fields only through its relation field; data
        // itself is given no fields of its own here.
        verifyData = new UserManager.CheckVerifyCodeData();
        UserManager.CheckVerifyCodeData data = new UserManager.CheckVerifyCodeData();
        data.relation = verifyData;

        verifyData.userId = userId;
        verifyData.groupId = groupId;
        verifyData.studentNo = filterStudent;
        verifyData.name = name;

        showProgress(R.string.submitting_data, false);
        initHandler();
        UserManager userManager = new UserManager(getActivity().getApplicationContext());
        // The weak-reference listener routes the reply to handleResponse, which runs because
        // isResponseHandlingEnabled returns true.
        userManager.checkStudentNo(data, new WeakRefResponseListener(this));

    }

    @Override
    protected void handleResponse(Response response) {
        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId){
            // The progress dialog is dismissed only on this id; all other replies go to the
            // superclass.
            case 18:
                dismissProgress();
                FragmentUtil.addFragment(getFragmentManager(), R.id.content_frame, StuInputVerCodeFragment.newInstance(GsonUtil.getGson().toJson(verifyData)));
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.input_stu_name_class;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result with an unknown request code is neither handled nor passed to the
        // superclass; only failed or empty results reach super.
        if (resultCode == Activity.RESULT_OK && null != data){
            switch (requestCode){
                case 111:
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)){
                        // A reply that parses to null leaves both the previous groupId and the
                        // label unchanged.
                        GroupInfo groupInfo = GsonUtil.getGson().fromJson(text, GroupInfo.class);
                        if (groupInfo != null){
                            groupId = String.valueOf(groupInfo.getGroupId());
                            classText.setText(groupInfo.getName());
                        }
                    }
                    break;
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_stu_class){
            startActivityForResult(SelectClassFragment.newIntent(getActivity(), argText), 111);
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getLong returns 0 when the key is absent, and that value is autoboxed into the Long
        // field.
        userId = bundle.getLong("userId");
        argText = bundle.getString("text");
        filterStudent = bundle.getString("filter_student");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = (TextView) view.findViewById(R.id.title_text);
        textView.setText(getString(R.string.login_act_forget_pwd));
        textView = (TextView) view.findViewById(R.id.title_text_1);
        textView.setText(R.string.register_input_mobile_title_step_1);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);


        // The button's id is select_stu_class, which is what onClick matches to open the class
        // picker.
        classText = addTitleButton(R.id.select_stu_class, R.string.select_stu_class);
        nameEdit = (EditText)addTitleText(R.id.input_stu_name, R.string.input_stu_name, false);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
    }

}
