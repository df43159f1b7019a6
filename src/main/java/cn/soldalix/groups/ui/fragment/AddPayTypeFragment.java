/*
 * Shows a form for one contract payment, a pay date and an amount, and returns the result as JSON
 * under "text". When editing, the form is prefilled from a JSON argument under that same key.
 * onViewCreated binds the title bar buttons, the date row, the date picker and the amount field.
 * onActivityCreated then fills those views from the argument and wires up the picker. The chosen
 * date is kept in selectedDate, which the save button's handler checks before it finishes with the
 * result intent.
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
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;

@FragmentName("AddPayTypeFragment")
public class AddPayTypeFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * Payment being edited, or null until an argument is parsed or save creates a new one. Because
     * an existing object is reused, an edited entry keeps any fields this form does not touch.
     */
    private ContractDetail.ContractPayment payType;

    /**
     * Set from the argument's payTime or from a confirmed pick; savePayType refuses to finish
     * while it is null.
     */
    private Date selectedDate;

    private TextView payTimeView;

    private EditText amountEdit;

    private DatePicker datePicker;

    /**
     * Must run after onViewCreated, because it writes into amountEdit and payTimeView. An empty or
     * missing "text" argument leaves the form blank for a new entry.
     */
    private void fillFromArguments() {
        String json = getArguments().getString("text");
        if (!StringUtils.isEmpty(json)) {
            payType = GsonUtil.getGson().fromJson(json, ContractDetail.ContractPayment.class);
            selectedDate = DateTimeUtil.parseGmtTime(getActivity(), payType.payTime);
            String amount = payType.money;
            amountEdit.setText(amount);
            // Puts the cursor after the prefilled amount; for example, "500" places it at index 3.
            amountEdit.setSelection(amount.length());
            payTimeView.setText(payType.payTime);
        }
    }

    private void savePayType() {
        // The date is checked before the amount, so when both are missing only the date toast
        // appears.
        if (selectedDate == null) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_pay_type_time));
            return;
        }

        String payAmount = amountEdit.getText().toString().trim();
        if (StringUtils.isEmpty(payAmount)) {
            showLongToastRes(R.string.publish_expenditure_input_amount);
            return;
        }

        if (payType == null) {
            payType = new ContractDetail.ContractPayment();
        }
        payType.money = payAmount;
        // Stored in the same GMT format that fillFromArguments parses, so the returned entry can
        // be passed back in for editing.
        payType.payTime = DateTimeUtil.formatGmtDate(getActivity(), selectedDate);

        Intent intent = new Intent();
        intent.putExtra("text", GsonUtil.getGson().toJson(payType));
        setResultAndFinish(intent);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_pay_type, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fillFromArguments();

        // The picker starts hidden and opens on today's date. selectedDate changes only when the
        // user confirms a pick.
        datePicker.hide();
        datePicker.setSelectFutureEnabled(true);
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(new PickerBase.PickerEventListener() {
            @Override
            public void onConfirm() {
                selectedDate = datePicker.getDate();
                // A null pick keeps the picker open and leaves the previous date in place.
                if (selectedDate != null) {
                    payTimeView.setText(DateTimeUtil.formatDayDate(getActivity(), selectedDate));
                    datePicker.hide();
                }
            }

            @Override
            public void onCancel2() {
                datePicker.hide();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                savePayType();
                break;
            case R.id.pay_time:
                datePicker.showAfterHidingKeyboard();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.add_crm_pay_type);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        payTimeView = UIAction.initOptionalItem(view, R.id.pay_time, R.string.crm_pay_type_time
                , this, false);

        datePicker = (DatePicker) view.findViewById(R.id.date_picker);

        View amountView = view.findViewById(R.id.pay_amount);
        UIAction.setKeyTextRes(amountView, R.string.crm_contract_amount);
        amountEdit = (EditText) amountView.findViewById(R.id.value);
        amountEdit.setHint(R.string.hint_should);
        // TYPE_CLASS_NUMBER without the decimal flag accepts digits only, so only whole amounts
        // can be typed.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        ((TextView) amountView.findViewById(R.id.unit)).setText(R.string.unit_money);
    }
}
