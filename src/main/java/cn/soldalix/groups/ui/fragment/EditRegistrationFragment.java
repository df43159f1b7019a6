/*
 * Reuses the single-text editor to set a registration number for the contact in "contact_id".
 * Input is limited to ASCII letters and digits. On confirm, submitInput skips the base empty and
 * numeric checks, and the text goes through updateUserRegistration in a ModifyMobileRequest body
 * with status "1". When request 10 succeeds the fragment closes itself without returning the text;
 * a failure shows the server error.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.regex.Pattern;

@FragmentName("EditRegistrationFragment")
public class EditRegistrationFragment extends EditSingleTextFragment {
    private String contactId;
    /**
     * Matches whole strings of one or more ASCII letters or digits.
     */
    private static final Pattern INPUT_PATTERN = Pattern.compile("[0-9A-Za-z]+");

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 10:
                    dismissProgress();
                    BaseResp data = (BaseResp) response.getData();
                    if (data != null && data.getCode() == 1) {
                        closeSelf();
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setFilters replaces the EditText's whole filter array with this single filter.
        getEditText().setFilters(new InputFilter[]{new AlphanumericInputFilter()});
    }

    @Override
    protected void returnResult(String result) {
        submitRegistration(result);
    }

    private void submitRegistration(String text) {
        ModifyMobileRequest mobileRequest = new ModifyMobileRequest();
        ModifyMobileRequest.BodyInfo bodyInfo = new ModifyMobileRequest.BodyInfo();
        // Long.valueOf throws NumberFormatException if contact_id is not numeric; onCreate only
        // checks that it is non-empty.
        bodyInfo.setContactId(Long.valueOf(contactId));
        bodyInfo.setRegistrationNo(text);
        bodyInfo.setStatus("1");
        mobileRequest.setBody(bodyInfo);
        initHandler();
        showProgress(R.string.submitting_data, false);
        UserManager manager = new UserManager(getActivity().getApplicationContext());
        manager.updateUserRegistration(mobileRequest, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    protected void submitInput() {
        // Overrides the base flow, so empty text is sent as "" with no empty toast, no numeric
        // check and no keyboard hiding.
        String regNum = StringUtils.nullToEmpty(getInputText());
        returnResult(regNum);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        contactId = bundle.getString("contact_id");
        if (StringUtils.isEmpty(contactId)) {
            closeSelf();
            return;
        }
    }

    private static class AlphanumericInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Each inserted chunk is kept whole or dropped whole. Typing "A" passes, but pasting
            // "AB-12" inserts nothing. A deletion has an empty source, and the empty string
            // returned for it is the same empty replacement.
            if (!INPUT_PATTERN.matcher(source.toString()).matches()) {
                source = "";
            }

            return source;
        }
    }
}
