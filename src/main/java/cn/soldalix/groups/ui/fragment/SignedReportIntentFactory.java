/*
 * Builds the intent that opens the receipt list of one signed message for the members of one
 * group.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;

/**
 * Opens the signed report of a signed message: the members of one group and who of them signed
 * it (the message's receipt list).
 */
public class SignedReportIntentFactory {

    /**
     * @param groupNumber the group of the report cell
     * @param signedId    the signed message
     */
    public static Intent createIntent(Context context, String groupNumber, String signedId) {
        // The last argument is always null, and the other values come straight from the caller.
        return NormalActivity.createMessageReceiptIntent(context, groupNumber, signedId, null);
    }
}
