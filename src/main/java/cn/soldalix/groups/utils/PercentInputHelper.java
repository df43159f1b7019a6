/*
 * Holds small percent helpers: integer scaling by 100 divided by a minimum, an input watcher that
 * caps an edit text at 100, and a lookup of which equal segment of 1 to 100 a percent falls in.
 */
package cn.soldalix.groups.utils;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

public class PercentInputHelper {
    public static int hundredOver(int min) {
        // Integer division: min 30 gives 3, min 0 throws ArithmeticException.
        return 100 / min;
    }

    public static int scaleByPercent(int min, int percent) {
        // min 25 and percent 3 give 4 * 3 = 12.
        return hundredOver(min) * percent;
    }

    public static void restrictToPercent(final EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.addTextChangedListener(new TextWatcher() {
            boolean noUpdate;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires afterTextChanged again, so the flag makes that nested call
                // do nothing.
                if (!noUpdate) {
                    String value = s.toString();
                    try {
                        // Text that is not a number, such as an empty field, throws here and is
                        // ignored; values of 100 or less are left as typed.
                        if (Integer.valueOf(value) > 100) {
                            noUpdate = true;
                            editText.setText("100");
                            noUpdate = false;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public static int findSegmentIndex(int segmentSize, int percent) {
        int i;
        for (i = 1; i <= segmentSize; i++) {
            // Integer division: segmentSize 4 gives start 25*(i-1)+1 and end 25*i.
            int start = 100 / segmentSize * (i - 1) + 1;
            int end = 100 / segmentSize * i;
            // Forcing the first start to 1 and the last end to 100 puts any division remainder
            // into the last segment: segmentSize 3 gives 1-33, 34-66 and 67-100, so percent 50
            // returns 2.
            if (i == 1) {
                start = 1;
            }
            if (i == segmentSize) {
                end = 100;
            }
            if (percent >= start && percent <= end) {
                return i;
            }
        }
        // Reached for a percent below 1 or above 100, or for a segmentSize below 1, where the loop
        // never runs.
        return 0;
    }
}
