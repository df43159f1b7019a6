/*
 * Edits one consumption limit, for either teacher or student settings and either the day limit or
 * the once limit, chosen by the meta type and key of the MetaData passed in through start.
 * onViewCreated fills the input with the current value and picks the title from that same type and
 * key pair. The right image button parses the input as a long, writes it into one field of a
 * ConsumeSetsResp together with the school id, and sends it through TerminalRequests.
 * handleResponse then toasts and finishes on success for request id 16644, or dismisses progress
 * and shows the error otherwise.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ConsumeCategoriesResp;
import cn.soldalix.groups.logic.transport.data.ConsumeSetsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

/**
 * 消费限额设置(教师／学生)
 */
@FragmentName("VCardConsumeModifyFragment")
public class VCardConsumeModifyFragment extends TitleBarFragment {
    @SimpleAutowire(value = "data")
    private ConsumeCategoriesResp.MetaData mMetaData;
    @SimpleAutowire(value = "school_id")
    private String mSchoolId;
    protected EditText priceEditText;
    private TerminalRequests requestService;

    /**
     * The "data" and "school_id" extra keys match the SimpleAutowire values on the two fields,
     * which is how the opened fragment receives them; the reply comes back to the caller under
     * requestCode.
     */
    public static void start(Fragment fragment, ConsumeCategoriesResp.MetaData data, String schoolId, int requestCode) {
        Intent intent = createActivityIntent(fragment.getContext(), VCardConsumeModifyFragment.class);
        intent.putExtra("data", data);
        intent.putExtra("school_id", schoolId);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void findViews(View view) {
        priceEditText = (EditText) view.findViewById(R.id.price_edit_text);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_consumer_modify;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_right_img_btn) {
            // Blank input stops here with a toast, before any request object is built.
            if (ViewUtil.isEmptyText(priceEditText)) {
                ToastUtils.showShortRes(getContext(), R.string.smart_terminal_vcard_limit_empty);
                return;
            }
            // Text that is not a whole number, or exceeds the long range, is rejected with a
            // toast here.
            long price;
            try {
                price = Long.parseLong(priceEditText.getText().toString());
            } catch (NumberFormatException e) {
                ToastUtils.showShortRes(getContext(), R.string.smart_terminal_vcard_limit_empty);
                return;
            }
            // Only one limit field is set, picked by meta type and key; for example, type
            // m_consumer_settings_student with key once_limit writes the value through
            // setDefaultOnceLimit. A type or key matching none of the four pairs still sends a
            // request carrying only the school id.
            ConsumeSetsResp resp = new ConsumeSetsResp();
            ConsumeSetsResp.ConsumeSets sets = new ConsumeSetsResp.ConsumeSets();
            sets.setSchoolId(mSchoolId);
            resp.setConsumeSets(sets);
            if ("m_consumer_settings_teacher".equals(mMetaData.getMetaType())) {
                if ("day_limit".equals(mMetaData.getKey())) {
                    sets.setTeacherDayLimit(price);
                } else if ("once_limit".equals(mMetaData.getKey())) {
                    sets.setTeacherOnceLimit(price);
                }
            } else if ("m_consumer_settings_student".equals(mMetaData.getMetaType())) {
                if ("day_limit".equals(mMetaData.getKey())) {
                    sets.setStudentDayLimit(price);
                } else if ("once_limit".equals(mMetaData.getKey())) {
                    sets.setDefaultOnceLimit(price);
                }
            }
            // A new TerminalRequests is built and initHandler is called on every submit, not once
            // per view; the WeakRefResponseListener wraps this fragment so the reply arrives in
            // handleResponse.
            showProgressCancelable(R.string.submitting_data);
            requestService = new TerminalRequests(getActivity().getApplicationContext());
            initHandler();
            requestService.updateConsumeSettings(resp, new WeakRefResponseListener(this));
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // With no metadata the input keeps its layout text and no title is set, but the confirm
        // button is still installed below.
        if (mMetaData != null) {
            // getObj supplies the current limit, shown as editable text so the user changes it in
            // place.
            priceEditText.setText(mMetaData.getObj());
            if ("m_consumer_settings_teacher".equals(mMetaData.getMetaType())) {
                if ("day_limit".equals(mMetaData.getKey())) {
                    setTitleRes(R.string.smart_terminal_vcard_teacher_day_limit);
                } else if ("once_limit".equals(mMetaData.getKey())) {
                    setTitleRes(R.string.smart_terminal_vcard_teacher_once_limit);
                }
            } else if ("m_consumer_settings_student".equals(mMetaData.getMetaType())) {
                if ("day_limit".equals(mMetaData.getKey())) {
                    setTitleRes(R.string.smart_terminal_vcard_studen_day_limit);
                } else if ("once_limit".equals(mMetaData.getKey())) {
                    setTitleRes(R.string.smart_terminal_vcard_student_once_limit);
                }
            }
        }
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because getActivity may
        // then be null for the toast and finish calls.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        BaseResp resp = (BaseResp) response.getData();

        // Success needs a non-null body whose code is 1; any other reply, including a missing
        // body, dismisses the progress and shows the error. The 16644 success branch finishes with
        // an empty Intent without calling dismissProgress itself.
        if (resp != null && resp.getCode() == 1) {
            switch (requestId) {
                case 16644:
                    ToastUtils.showShortRes(getActivity(), R.string.text_update_success);
                    setResultAndFinish(new Intent());
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        } else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }
}
