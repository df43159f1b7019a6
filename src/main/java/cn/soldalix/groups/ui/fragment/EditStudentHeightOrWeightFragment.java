/*
 * Edits one whole-number height or weight for a user and sends it to the server. Autowired intent
 * extras set the title, hint, input length limit, prefilled value and unit label in onViewCreated.
 * onLeftButtonClick checks the input and passes it to submitValue, which builds a
 * ModifyMobileRequest and sends it through UserManager. submitValue stores the text in inputValue,
 * and on success handleResponse returns it under the same "text" key that prefilled the field.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

@FragmentName("EditStudentHeightOrWeightFragment")
public class EditStudentHeightOrWeightFragment extends TitleBarFragment {

    @SimpleAutowire("userId")
    private String mUserId;

    @SimpleAutowire("action_type")
    private String mHintRes;

    @SimpleAutowire("text")
    private String mValue;

    @SimpleAutowire("category_id")
    private int mUnitRes;

    /**
     * Selects height or weight. The title and submitValue treat 1 as height and any other value as
     * weight, while the empty-input toast treats 2 as weight and any other value as height.
     */
    @SimpleAutowire("category_name")
    private int mSubmitType;

    /**
     * Becomes the LengthFilter limit, so a value of 0 lets no characters be typed.
     */
    @SimpleAutowire("max_length")
    private int mMaxLength;

    private TextView unitLabel;
    private UserManager userManager;

    public static Intent newIntent(Context context, String hintRes, String userId, int submitType, String value, int maxLength, int unitRes) {
        Intent intent = createActivityIntent(context, EditStudentHeightOrWeightFragment.class);
        return IntentAutowire.injectIntent(intent, EditStudentHeightOrWeightFragment.class, hintRes, userId, submitType, value, maxLength, unitRes);
    }

    private EditText valueInput;


    @Override
    protected int getLayoutRes() {
        return R.layout.input_weight_height;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, mSubmitType == 1 ? R.string.band_height : R.string.band_weight);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        valueInput = (EditText) view.findViewById(R.id.value);
        // Digits only, with no sign or decimal point, so Integer.parseInt in submitValue normally
        // succeeds unless the number is too large for an int.
        valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces the whole filter list. With mMaxLength 3, "175" is accepted and a
        // fourth digit is rejected.
        valueInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        if (!StringUtils.isEmpty(mHintRes)) {
            valueInput.setHint(mHintRes);
        }
        if (!StringUtils.isEmpty(mValue)) {
            valueInput.setText(mValue);
        }
        unitLabel = (TextView) view.findViewById(R.id.key);
        // 0 means no unit resource was passed, so the label keeps the text from the layout.
        if (mUnitRes != 0) {
            unitLabel.setText(mUnitRes);
        }
    }

    @Override
    protected void onLeftButtonClick(View view, int res) {
        super.onLeftButtonClick(view, res);
        // An empty field shows a toast naming the missing field and sends nothing.
        if (StringUtils.isEmpty(valueInput.getText().toString())) {
            if (mSubmitType == 2) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.band_weight));
            } else {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.band_height));
            }
        } else {
            submitValue(valueInput.getText().toString());
        }
    }

    /**
     * Set in submitValue before the request goes out, and read back in handleResponse so the
     * result carries exactly the text that was sent.
     */
    private String inputValue;

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 10:
                // Closes the progress dialog that submitValue opened, whether the reply succeeded
                // or failed.
                dismissProgress();
                BaseResp resp = (BaseResp) response.getData();
                // Code 1 counts as success. A null body or any other code shows the response error
                // and keeps the screen open.
                if (resp != null && resp.getCode() == 1) {
                    Intent data = new Intent();
                    data.putExtra("text", inputValue);
                    setResultAndFinish(data);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    protected void submitValue(String value) {
        inputValue = value;
        ModifyMobileRequest request = new ModifyMobileRequest();
        ModifyMobileRequest.BodyInfo info = new ModifyMobileRequest.BodyInfo();
        // The id is set only when a user id was passed. A non-numeric id makes Long.parseLong
        // throw here, outside the try block below.
        if (!StringUtils.isEmpty(mUserId)) {
            info.setId(Long.parseLong(mUserId));
        }
        if (StringUtils.isEmpty(inputValue)) {
            showLongToastRes(R.string.weight_height_not_null_hint);
        } else {
            // For example, "175" with mSubmitType 1 sets height to 175. "99999999999" overflows
            // int, so the catch sets both fields to 0, logs the error, and the request is still
            // sent.
            try {
                if (1 == mSubmitType) {//身高
                    info.height = Integer.parseInt(inputValue);
                } else {
                    info.weight = Integer.parseInt(inputValue);
                }
            }catch (Exception e){
                info.height = 0;
                info.weight = 0;
                FileLogger.logErrorText("EditStudentHeightOrWeightFragment","parse weight or heiht error");
            }
            info.setModifyType("1");
            request.setBodyInfo(info);
            showProgress(R.string.submitting_data, false);
            initHandler();
            // Created once on the first submit and reused by later submits.
            if (userManager == null) {
                userManager = new UserManager(getActivity());
            }
            userManager.updateUserRegistration(request, getUserId2(), new WeakRefResponseListener(this));
        }
    }
}
