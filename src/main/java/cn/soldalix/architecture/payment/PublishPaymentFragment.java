/*
 * Extends the base publish form with an amount field. newIntent fills the group extras and the
 * fixed message type. onViewCreated binds the amount field. buildMessage checks the amount before
 * the base builds the message, then writes the amount into the message's extension as a string.
 */
package cn.soldalix.architecture.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a payment notice (1265) to the group: what it is for and the amount each payer owes.
 * The amount travels in the extension, where the payment detail reads it back.
 */
@FragmentName("PublishPaymentFragment")
public class PublishPaymentFragment extends BasePublishFragment {

    /**
     * Bound in onViewCreated. buildMessage reads it, so building must not happen before the view
     * exists.
     */
    private EditText amountEdit;

    public static Intent newIntent(Context context, String schoolId, String groupNumber, String groupName, String groupType) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishPaymentFragment.class);
        NormalActivity.putGroupExtras(intent, schoolId, groupNumber, groupName, groupType);
        intent.putExtra("message_type", "1265");
        return intent;
    }

    /** Opened from search rather than from the group. */
    public static Intent newIntent(Context context, String schoolId, String groupNumber, String groupName, String groupType,
                                   boolean isFromSearch) {
        // Starts from the plain overload, so both intents carry the same extras and this one adds
        // is_from_search.
        Intent intent = newIntent(context, schoolId, groupNumber, groupName, groupType);
        intent.putExtra("is_from_search", isFromSearch);
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_payment_fragment;
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_payment_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_payment_content_hint;
    }

    @Override
    protected String getMessageType() {
        return "1265";
    }

    /**
     * Parses the typed amount; null when it is empty, not a number or not above zero.
     */
    static Double parseAmount(String text) {
        // Whitespace-only text counts as empty.
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            // Surrounding spaces are trimmed, so " 12.5 " gives 12.5. Zero and negatives such as
            // "-3" parse but become null on the next line.
            double amount = Double.parseDouble(text.trim());
            return amount > 0 ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected Message buildMessage(boolean validate) {
        // The amount is parsed before the base builds anything. When validating, a missing or bad
        // amount shows a toast and returns null before the base's own checks run.
        Double amount = parseAmount(amountEdit.getText().toString());
        if (validate && amount == null) {
            showLongToastRes(R.string.publish_payment_amount_toast);
            return null;
        }
        Message message = super.buildMessage(validate);
        // Without validation a missing amount is tolerated: the message is still built but gets no
        // extension.
        if (message != null && amount != null) {
            // Uses Double's string form, so 12.5 becomes "12.5" and 30 becomes "30.0".
            message.setExtension(String.valueOf(amount));
        }
        return message;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        amountEdit = (EditText) view.findViewById(R.id.amount_edit);
        amountEdit.setHint(R.string.publish_payment_amount_hint);
    }
}
