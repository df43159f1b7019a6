/*
 * Clamps a picked star count to the rating bar's range and sets an EditText to take a decimal
 * number on one line.
 */
package cn.soldalix.groups.utils;

import android.text.InputType;
import android.widget.EditText;

/**
 * Helpers shared by the evaluation screens: turning a star rating into the score sent to the
 * server, and setting up the field where a score is typed instead.
 */
public final class EvaluateUtils {

    private EvaluateUtils() {
    }

    /**
     * A score is the number of stars picked, kept within 0 and the rating bar's star count (the
     * screens show a stored score back as that many stars).
     */
    public static int toScore(int numStars, int selectedStars) {
        // Negative picks give 0 and picks above numStars are capped. Example: numStars 5 with
        // selectedStars 7 returns 5.
        if (selectedStars < 0) {
            return 0;
        }
        return selectedStars > numStars ? numStars : selectedStars;
    }

    /** The typed score is a number, possibly with decimals, on a single line. */
    public static void setupInput(EditText editText) {
        if (editText == null) {
            return;
        }
        // No signed flag is set, so the keyboard offers no minus sign.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setSingleLine(true);
    }
}
