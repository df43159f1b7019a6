/*
 * A member grid that reports every measure pass to an optional listener, so callers can react once
 * the grid's size is known. It also reads the grid's current column count. refreshMembers forwards
 * to the inherited refresh.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;

import java.lang.reflect.Field;

/**
 * 成员头像网格视图
 */
public class MembersGridView extends MemberGridExtGridView {
    private OnMeasureListener measureListener;

    public MembersGridView(Context context) {
        super(context);
    }

    public MembersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MembersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MembersGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Reads GridView's private mNumColumns field by reflection. Any failure, such as the field
     * being missing, is swallowed and the method returns 0.
     */
    public int getNumOfColumns() {
        int c = 0;
        try {
            Field field = GridView.class.getDeclaredField("mNumColumns");
            field.setAccessible(true);
            c = field.getInt(this);
        } catch (Exception e) {
            // ignore
        }
        return c;
    }

    /**
     * The listener runs after super.onMeasure, so measured sizes and the column count are already
     * set when it is called.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (measureListener != null) {
            measureListener.onMeasure2(this);
        }
    }

    /** The members shown again ({@link #refresh()}). */
    public void refreshMembers() {
        refresh();
    }

    /**
     * Pass null to stop the callbacks.
     */
    public void setOnMeasureListener(OnMeasureListener listener) {
        measureListener = listener;
    }

    public interface OnMeasureListener {
        void onMeasure2(MembersGridView gridView);
    }
}
