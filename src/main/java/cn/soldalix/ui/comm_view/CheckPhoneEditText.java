/*
 * An EditText capped at 11 characters, plus a static check that shows a toast and returns false
 * when a phone number is empty or does not match an 11-digit pattern.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.soldalix.ui.R;
import cn.soldalix.ui.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 判断手机号是否正确
 */
public class CheckPhoneEditText extends EditText {
    public CheckPhoneEditText(Context context) {
        super(context);
        init();
    }

    public CheckPhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckPhoneEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CheckPhoneEditText(Context context,
            AttributeSet attrs,
            int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }


    public static boolean validatePhone(Context context, String phone) {
        // 判断手机号码是否为空
        boolean b = false;
        // A null or empty number shows the enter-number hint; a number that does not match shows
        // the correct-number hint.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(context, context.getString(R.string.register_input_mobile_hint_mobile_num));
        } else {
            // Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
            // "13812345678" passes; "12812345678" and "1381234567" fail.
            String phoneRegex = "^(1[3-9][0-9])\\d{8}$";
            Pattern pattern = Pattern.compile(phoneRegex);
            Matcher matcher = pattern.matcher(phone);
            if (!matcher.matches()) {
                ToastUtils.showToast(context, context.getString(R.string.input_right_phone_num));
            } else {
                b = true;
            }
        }
        return b;
    }

    public void init() {
        // The length cap matches the 11 digits the pattern in validatePhone requires.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        setInputType(0x00000003);

    }

}
