/*
 * Splits the width of a ConstraintLayout among three status labels (punched, not punched,
 * remaining) by setting each one's horizontal weight from a fraction. setProgress raises small
 * nonzero fractions to 0.1, and when that pushes the sum over 1 it shrinks the largest one so the
 * total fits. After setUserName a name label takes weight 0.15 and every segment weight is
 * multiplied by 0.85. The child views are looked up in onFinishInflate, so every setter depends on
 * the view having been inflated from XML.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClockPrgressView extends ConstraintLayout {
    private TextView haspunchTv;
    private TextView unpunchTv;
    private TextView remainPunchTv;

    private TextView nameTv;

    /**
     * Multiplier for every segment weight: 1 until setUserName sets 0.85, so the name's 0.15 plus
     * segments summing to 1 together give 1.
     */
    private float scale = 1F;

    public ClockPrgressView(Context context) {
        super(context);
    }

    /**
     * Example: (0.05, 0.05, 0.9) is clamped to (0.1, 0.1, 0.9), which sums to 1.1; the sorted list
     * gives remain = 1 - 0.1 - 0.1 = 0.8, so the result is (0.1, 0.1, 0.8). If two values tie for
     * the largest, both become remain: (0.6, 0.6, 0) gives (0.4, 0.4, 0).
     */
    public void setProgress(float hasPunch, float unPunch, float remainderPunch) {
        hasPunch = clampMin(hasPunch);
        unPunch = clampMin(unPunch);
        remainderPunch = clampMin(remainderPunch);
        if (hasPunch + unPunch + remainderPunch > 1.0) {
            float max = Math.max(remainderPunch, Math.max(hasPunch, unPunch));
            List<Float> sortList = new ArrayList<>();
            sortList.add(hasPunch);
            sortList.add(unPunch);
            sortList.add(remainderPunch);
            Collections.sort(sortList);

            // What is left after the two smallest values; it becomes the new value of the largest.
            final float remain = 1 - sortList.get(0) - sortList.get(1);
            hasPunch = pickValue(hasPunch, max, remain);
            unPunch = pickValue(unPunch, max, remain);
            remainderPunch = pickValue(remainderPunch, max, remain);
        }
        setViewWeight(haspunchTv, hasPunch);
        setViewWeight(unpunchTv, unPunch);
        setViewWeight(remainPunchTv, remainderPunch);
    }

    @Override
    protected void onFinishInflate() {
        // Child lookups happen here, so setProgress, setStatusText and setUserName would hit null
        // views if called before inflation finishes.
        super.onFinishInflate();
        haspunchTv = findViewById(R.id.haspunch_tv);
        unpunchTv = findViewById(R.id.unpunch_tv);
        remainPunchTv = findViewById(R.id.remain_punch_tv);
        nameTv =findViewById(R.id.name);
    }

    /**
     * Changes only scale, so it has to be called before setProgress for the segment weights to
     * shrink to 0.85.
     */
    public void setUserName(String name){
        nameTv.setText(name);
        LayoutParams layoutParams = (LayoutParams) nameTv.getLayoutParams();
        layoutParams.horizontalWeight=0.15F;
        nameTv.setLayoutParams(layoutParams);
        nameTv.setVisibility(VISIBLE);
        scale=0.85F;
    }
    public ClockPrgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockPrgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStatusText(String haspunchText, String unpunchText, String remainPunchText) {
        haspunchTv.setText(haspunchText);
        unpunchTv.setText(unpunchText);
        remainPunchTv.setText(remainPunchText);
    }

    private void setViewWeight(View tv, float weight) {
        LayoutParams layoutParams = (LayoutParams) tv.getLayoutParams();
        layoutParams.horizontalWeight = weight*scale;
        tv.setLayoutParams(layoutParams);
    }

    /**
     * Zero stays zero so an empty segment disappears; any other value below 0.1, negatives
     * included, becomes 0.1, e.g. 0.03 becomes 0.1 and -0.2 becomes 0.1.
     */
    private float clampMin(float percent) {
        if (percent == 0) {
            return percent;
        } else if (percent < 0.1) {
            return 0.1f;
        } else {
            return percent;
        }
    }

    /**
     * Exact float equality is enough because max was taken from these same values.
     */
    private float pickValue(float dest, float max, float remain) {
        if (max == dest) {
            return remain;
        }
        return dest;
    }
}
