/*
 * Stand-in for android.support.constraint.Group of ConstraintLayout 1.1 (the build has
 * constraint-layout 1.0.2, which does not have it): an invisible helper view whose visibility is
 * applied to the sibling views named in app:constraint_referenced_ids.
 */
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class Group extends View {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private int[] referencedIds = new int[0];

    public Group(Context context) {
        super(context);
    }

    public Group(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Group(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            setReferencedNames(attrs.getAttributeValue(APP_NS, "constraint_referenced_ids"));
        }
    }

    private void setReferencedNames(String names) {
        if (names == null || names.trim().isEmpty()) {
            return;
        }
        String[] parts = names.split(",");
        int[] ids = new int[parts.length];
        int count = 0;
        for (String part : parts) {
            int id = getResources().getIdentifier(part.trim(), "id", getContext().getPackageName());
            if (id != 0) {
                ids[count++] = id;
            }
        }
        referencedIds = java.util.Arrays.copyOf(ids, count);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        applyVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyVisibility();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    private void applyVisibility() {
        ViewParent parent = getParent();
        // Here the referenced views follow the Group under any ViewGroup parent, whereas the
        // library's Group takes effect only when its parent is a ConstraintLayout.
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        for (int id : referencedIds) {
            View view = ((ViewGroup) parent).findViewById(id);
            if (view != null) {
                view.setVisibility(getVisibility());
            }
        }
    }
}
