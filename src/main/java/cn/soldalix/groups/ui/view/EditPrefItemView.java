/*
 * Makes the whole row a tap target for its EditText. Each constructor registers the row as its own
 * click listener, and a tap moves focus to the child with id value, which is found once inflation
 * finishes.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

public class EditPrefItemView extends LinearLayout implements View.OnClickListener {

    private EditText valueView;

    public EditPrefItemView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public EditPrefItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public EditPrefItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public EditPrefItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // valueView is null before onFinishInflate or when the layout has no value child; taps
        // then do nothing.
        if (valueView != null) {
            valueView.requestFocus();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        valueView = (EditText) findViewById(R.id.value);
    }
}
