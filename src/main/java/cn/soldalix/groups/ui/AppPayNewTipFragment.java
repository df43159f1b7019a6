/*
 * Shows a prompt screen that asks the user to pay for a message type in a group, and forwards the
 * payment itself to AppPayFragment. The three autowired fields come from the intent built by
 * buildIntent. onViewCreated uses them to look up the current user's app record for the message
 * type. The pay button passes the same three values on and returns AppPayFragment's data to this
 * screen's caller when the payment screen reports RESULT_OK.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

@FragmentName("AppPayNewTipFragment")
public class AppPayNewTipFragment extends BaseFragment2{

    @SimpleAutowire("group_name")
    String mGroupName;
    @SimpleAutowire("group_number")
    String mGroupNumber;
    @SimpleAutowire("message_type")
    String mMessageType;

    /**
     * Builds the intent that opens this fragment in its host activity; the caller's argument order
     * (type, name, number) differs from the order the extras are written.
     */
    public static Intent buildIntent(Context context,
                                     String messageType,
                                     String groupName,
                                     String number) {

        Intent intent = createActivityIntent(context, AppPayNewTipFragment.class);
        // The extras go in the order message type, number, group name, matching the keys of
        // AppPayNewTipFragment$Autowire.
        IntentExtras.put(intent, AppPayNewTipFragment.class, messageType, number, groupName);

        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_pay_new_tip;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pay_now_btn) {
            // The same message type, number and group name read from this screen's extras are
            // handed on unchanged.
            Intent i = AppPayFragment.newIntent(getActivity(), mMessageType, mGroupNumber, mGroupName);
            // Request code 1 is the only code the callback acts on, so a cancelled or failed
            // payment leaves this screen open.
            startForResult(i, 1, new BaseFragment2.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode != Activity.RESULT_OK) {
                        return;
                    }
                    switch (requestCode) {
                        case 1:
                            setResultAndFinish(data);
                            break;
                    }
                }
            });
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String entryId = getCurrentUserId();
        ContentQueries.AppRecord entry = ContentQueries.AppRecord.findByUserAndType(getActivity(), entryId, mMessageType);
        // With no record for this user and type, the title and subtitle stay unset and the pay
        // button gets no click listener, so tapping it does nothing.
        if (entry == null) {
            return;
        }
        // The record's title is formatted into the screen title; a null title becomes an empty
        // string rather than the text "null".
        UIAction.setFragmentTitle(this, getString(R.string.add_option_fmt, StringUtils.nullToEmpty(entry.getTitle())));
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(mGroupName));
        view.findViewById(R.id.pay_now_btn).setOnClickListener(this);
    }
}
