/*
 * Shows a reusable options dialog for a phone number and carries out the chosen action.
 * showPhoneMenu stores the number and context that onItemSelected later uses, so the two share
 * that state. dismiss drops the dialog, so the next showPhoneMenu builds a fresh one.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.OptionsDialog;

public class PhoneDialer implements OptionsDialog.OnItemSelectListener {
    private OptionsDialog popup;
    private String number;
    private Context context;

    public void dismiss() {
        if (popup != null) {
            popup.clear();
            popup = null;
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Selections from any dialog other than the current one, including one already dismissed,
        // are ignored; the item ids match those added in showPhoneMenu.
        if (popup == dialog) {
            switch (item.getId()) {
                case 0:
                    IntentUtils.dial(context, number);
                    break;
                case 1:
                    IntentUtils.sendSms(context, number, null);
                    break;
                case 2:
                    Utility.copyToClipboard(context, number);
                    break;
                default:
                    break;

            }
        }

    }

    /**
     * 显示选择菜单框
     */
    public void showPhoneMenu(String number, Context context) {
        // When StringUtils.isEmpty reports the number empty, nothing changes and the previous
        // number and dialog stay as they were.
        if (StringUtils.isEmpty(number)) {
            return;
        }
        this.number = number;
        this.context = context;
        if (popup == null) {
            popup = new OptionsDialog(context);
            popup.setItemListener(this);
        } else {
            popup.recycleItems();
        }
        popup.addResItem(0, R.string.number_option_call);
        popup.addResItem(1, R.string.number_option_sms);
        popup.addResItem(2, R.string.number_option_copy);
        popup.show();
    }

}
