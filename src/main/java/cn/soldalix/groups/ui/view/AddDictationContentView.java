/*
 * An editable list of dictation lines held in root_view. setInfo must run after inflation. It
 * stores the fragment, whose getString supplies the hints, and adds three rows when the container
 * is empty. Only the last row has LastRowFocusListener, so focusing it appends a row, and
 * updateRowHints moves that listener to the new last row and renumbers the hints. Delete buttons
 * remove rows while more than two remain. getDictationContent returns the non-empty lines in
 * order.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AddDictationContentView extends LinearLayout {
    private LinkedList<View> rowViews;

    private LayoutInflater inflater;
    private LinearLayout rowContainer;
    private BaseResponseFragment fragment;

    public AddDictationContentView(Context context) {
        super(context);
    }

    public AddDictationContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddDictationContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AddDictationContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns null if no row was ever added, for example before setInfo. Otherwise it returns the
     * non-empty texts in row order, and empty rows are skipped.
     */
    public List<String> getDictationContent() {
        List<String> list = null;
        if (rowViews == null) {
            return null;
        }
        for (View v : rowViews) {
            if (list == null) {
                list = new ArrayList<String>();
            }
            EditText editText = (EditText) v.findViewById(R.id.text);
            String content = editText.getText().toString();
            if (!StringUtils.isEmpty(content)) {
                list.add(StringUtils.nullToEmpty(content));
            }
        }
        return list;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Rows are kept on detach, so they stay readable and usable when the view is attached again.
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rowContainer = (LinearLayout) findViewById(R.id.root_view);
    }

    public void setInfo(BaseResponseFragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(getContext());
        if (rowContainer.getChildCount() == 0) {
            // Adds three rows (i = 1, 2, 3).
            for (int i = 1; i < 4; i++) {
                addRow();
            }
        }
    }

    private void addRow() {
        if (rowViews == null) {
            rowViews = new LinkedList<View>();
        }
        View view = inflater.inflate(R.layout.add_column_view_item, rowContainer, false);
        rowContainer.addView(view);
        rowViews.add(view);
        // Called after the new row is added, so that the row gets the last-row focus listener and
        // the previous last row loses it.
        updateRowHints();
        // The key label is hidden. Rows show only their numbered hint.
        view.findViewById(R.id.key).setVisibility(GONE);
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.img_btn);
        imageButton.setImageResource(R.drawable.ic_grid_item_delete);
        imageButton.setOnClickListener(new RowDeleteClickListener(view));
    }

    /**
     * Numbers the hints 1..n in list order and gives the focus listener only to the last row. For
     * example, with three rows, only row 3 appends when focused. It needs fragment, so setInfo
     * must come first.
     */
    private void updateRowHints() {
        int i = 1;
        for (View view : rowViews) {
            EditText editText = (EditText) view.findViewById(R.id.text);
            if (i == rowViews.size()) {
                editText.setOnFocusChangeListener(new LastRowFocusListener(editText));
            } else {
                editText.setOnFocusChangeListener(null);
            }
            editText.setHint(fragment.getString(R.string.dictation_content_number, i));
            i++;
        }
    }

    public class RowDeleteClickListener implements OnClickListener {

        private View rowView;

        public RowDeleteClickListener(View rowView) {
            this.rowView = rowView;
        }

        @Override
        public void onClick(View v) {
            if (rowContainer != null) {
                // More than two children means at least two rows remain after a removal.
                if (rowContainer.getChildCount() > 2) {
                    rowContainer.removeView(rowView);
                    rowViews.remove(rowView);
                    updateRowHints();
                }
            }
        }
    }

    public class LastRowFocusListener implements OnFocusChangeListener {
        private EditText editText;

        public LastRowFocusListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Adds a row and then runs updateRowHints. That removes this listener from the focused
            // row, so focusing it again adds nothing. For example, focusing row 3 of 3 adds row 4,
            // which becomes the only row that appends.
            if (hasFocus) {
                if (rowViews == null) {
                    rowViews = new LinkedList<View>();
                }
                View view = inflater.inflate(R.layout.add_column_view_item, rowContainer, false);
                rowContainer.addView(view);
                rowViews.add(view);
                updateRowHints();
                view.findViewById(R.id.key).setVisibility(GONE);
                ImageButton imageButton = (ImageButton) view.findViewById(R.id.img_btn);
                imageButton.setImageResource(R.drawable.ic_grid_item_delete);
                imageButton.setOnClickListener(new RowDeleteClickListener(view));
            }

        }
    }

}
