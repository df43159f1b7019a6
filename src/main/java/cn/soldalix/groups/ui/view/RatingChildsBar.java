/*
 * A row of text chips, one per category, each holding its Category under the R.id.tag_obj tag.
 * setChilds reuses existing children by position, inflates more from itemLayoutResId when needed,
 * and hides and untags the leftovers. onClick flips the tapped category's isSelect between 1 and 0
 * and clears other selected chips when multiSelect is false. It then notifies the listener and
 * restyles the tapped chip. Selection is stored in the Category objects themselves, and
 * itemClickable, showOnlySelected and itemLayoutResId take effect in setChilds, so they should be
 * set before it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;

import java.util.List;

/**
 * 评价的责任类别栏控件
 */
public class RatingChildsBar extends LinearLayout implements View.OnClickListener {

    /**
     * The list exactly as last passed to setChilds, entries without a chip included; it is handed
     * back to the listener on each tap.
     */
    private List<CategoryResp.Category> childs;
    private int itemLayoutResId = R.layout.rating_childs_bar_item;
    /**
     * When false, onClick ignores taps, even on reused chips that still carry this bar as listener
     * from an earlier bind.
     */
    private boolean itemClickable = true;
    private boolean multiSelect = true;
    /**
     * When true, setChilds gives chips only to categories whose isSelect is 1.
     */
    private boolean showOnlySelected;
    private OnChildSelectListener callback;

    public RatingChildsBar(Context context) {
        super(context);
    }

    public RatingChildsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingChildsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RatingChildsBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public List<CategoryResp.Category> getChilds() {
        return childs;
    }

    @Override
    public void onClick(View v) {
        if (!itemClickable) {
            return;
        }
        // The tag is the category set in setChilds; leftover chips hidden by setChilds have a null
        // tag and are ignored here.
        CategoryResp.Category category = (CategoryResp.Category) v.getTag(R.id.tag_obj);
        if (category == null || category.getId() == null) {
            return;
        }

        Integer v1 = category.getIsSelect();
        // isSelected is the new state: a null or non-1 flag becomes selected (1), and a flag of 1
        // becomes unselected (0).
        boolean isSelected = ((v1 == null || v1 != 1));
        category.setIsSelect(isSelected ? 1 : 0);

        // Single-select: every other chip whose category is 1 is reset to 0 and restyled; the cast
        // assumes all children are TextViews.
        if (!multiSelect) {
            int childCount = getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    TextView view = (TextView) getChildAt(i);
                    CategoryResp.Category c = (CategoryResp.Category) view.getTag(R.id.tag_obj);
                    if (c != null && c != category) {
                        v1 = c.getIsSelect();
                        if (v1 != null && v1 == 1) {
                            c.setIsSelect(0);

                            view.setTextColor(getResources().getColorStateList(R.color.rating_childs_bar_item_text));
                            view.setBackgroundResource(R.drawable.bg_rating_childs_bar_item);
                        }
                    }
                }
            }
        }

        // The listener runs after all flags are updated but before the tapped chip is restyled.
        if (callback != null) {
            callback.onChildSelected(this, childs, category);
        }

        TextView textView = (TextView) v;
        if (isSelected) {
            textView.setTextColor(getResources().getColor(R.color.rating_childs_bar_item_text_pressed));
        } else {
            textView.setTextColor(getResources().getColorStateList(R.color.rating_childs_bar_item_text));
        }
        textView.setBackgroundResource(isSelected ? R.drawable.bg_rating_childs_bar_item_pressed : R.drawable.bg_rating_childs_bar_item);
    }

    public void setCallback(OnChildSelectListener callback) {
        this.callback = callback;
    }

    /**
     * 设置，子类.
     *
     * @param childs 子类
     */
    public void setChilds(List<CategoryResp.Category> childs) {
        // Views are matched to categories by position; count is the index of the next visible chip
        // and advances only for categories that get one.
        this.childs = childs;
        int count = 0;
        boolean selected;
        if (childs != null && !childs.isEmpty()) {
            LayoutInflater inflater = null;
            for (CategoryResp.Category c : childs) {
                // Entries that are null or have a null id get no chip and do not advance count.
                if (c == null || c.getId() == null) {
                    continue;
                }

                Integer v = c.getIsSelect();
                selected = (v != null && 1 == v);
                if (showOnlySelected && !selected) {
                    continue;
                }

                TextView textView;
                // An existing child at this position is reused, keeping its layout params and any
                // listener set earlier.
                if (getChildCount() > count) {
                    textView = (TextView) getChildAt(count);
                    textView.setVisibility(VISIBLE);
                } else {
                    if (inflater == null) {
                        inflater = LayoutInflater.from(getContext());
                    }
                    textView = (TextView) inflater.
                            inflate(itemLayoutResId, this, false);
                    // Only a newly inflated first chip has its left margin cleared, so the row
                    // starts flush at its left edge.
                    if (count == 0) {
                        MarginLayoutParams lp = (MarginLayoutParams) textView.getLayoutParams();
                        lp.leftMargin = 0;
                    }
                    addView(textView);
                }

                if (itemClickable) {
                    textView.setOnClickListener(this);
                } else {
                    textView.setClickable(false);
                    textView.setClickable(false);
                }
                // The label is the trimmed name, kept whole when exactly two characters long and
                // otherwise cut to its first character: " Ab " gives "Ab", "Abc" gives "A", and an
                // all-blank name gives "".
                String name = c.getName();
                String text;
                if (name != null) {
                    text = name.trim();
                    if (text.length() > 0) {
                        if (text.length() == 2) {
                            text = text.substring(0, 2);
                        } else {
                            text = text.substring(0, 1);
                        }
                    }
                } else {
                    text = "";
                }
                textView.setText(text);

                if (selected) {
                    textView.setTextColor(getResources().getColor(R.color.rating_childs_bar_item_text_pressed));
                } else {
                    textView.setTextColor(getResources().getColorStateList(R.color.rating_childs_bar_item_text));
                }
                textView.setBackgroundResource(selected ? (R.drawable.bg_rating_childs_bar_item_pressed) : (R.drawable.bg_rating_childs_bar_item));
                // The tag links the chip to its category, for onClick and for the single-select
                // loop.
                textView.setTag(R.id.tag_obj, c);
                count++;
            }
        }

        // Children past count are left over from an earlier, longer bind; they are hidden and
        // untagged rather than removed, so a later bind can reuse them.
        int childCount = getChildCount();
        if (childCount > count) {
            for (; count < childCount; count++) {
                View v = getChildAt(count);
                v.setVisibility(GONE);
                v.setTag(R.id.tag_obj, null);
            }
        }
    }

    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    public void setItemLayoutResId(int itemLayoutResId) {
        this.itemLayoutResId = itemLayoutResId;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setShowOnlySelected(boolean showOnlySelected) {
        this.showOnlySelected = showOnlySelected;
    }

    public interface OnChildSelectListener {
        void onChildSelected(RatingChildsBar parent, List<CategoryResp.Category> childs,
                             CategoryResp.Category selectedChild);
    }
}
