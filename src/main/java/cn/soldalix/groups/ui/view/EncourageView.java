/*
 * Shows a vertical list of category cards, one per CategoryResp.Category, each with a name, icon,
 * parent name and value. setCategorys moves existing cards into a recycle list and then refills
 * the layout, and addCategoryView takes views from that list before inflating new ones. Each
 * card's text size and colours follow its text: longer texts get the smaller size, and values
 * starting with "-" get warning colours. Tapping a card opens the category dialog for the category
 * in its tag.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.fragment.MessageCardEventUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EncourageView extends LinearLayout {

    /**
     * Cards removed from the layout and kept for reuse; the list is created on first use and can
     * keep leftovers between calls.
     */
    private ArrayList<View> recycledViews;

    public EncourageView(Context context) {
        super(context);
    }

    public EncourageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EncourageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EncourageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void recycleChildViews() {
        // Always removes index 0, so the children shift down until none remain and keep their
        // order in recycledViews.
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(child);
        }
    }

    // 添加一个分类条目，优先复用回收的View
    private void addCategoryView(CategoryResp.Category category, int index) {
        View view;
        if (recycledViews == null || recycledViews.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.encourage_item, this, false);
        } else {
            // Takes from the front, so cards are reused in their previous order.
            view = recycledViews.remove(0);
        }

        // LayoutParams here resolves to LinearLayout.LayoutParams; inflating with this as parent
        // gives new views such params, and recycled views still carry them.
        LayoutParams flp = (LayoutParams) view.getLayoutParams();
        // Every card but the first gets card_message_margin_top; the margin is set both ways
        // because a reused view may have held a different position.
        if (index > 0) {
            flp.topMargin = getResources().getDimensionPixelOffset(R.dimen.card_message_margin_top);
        } else {
            flp.topMargin = 0;
        }
        view.setLayoutParams(flp);

        View bg = view.findViewById(R.id.bg);
        TextView nameTv = (TextView) view.findViewById(R.id.name);
        ImageView valueView = (ImageView) view.findViewById(R.id.icon_encourage);
        TextView parentNameTv = (TextView) view.findViewById(R.id.parent_name);
        TextView valueTv = (TextView) view.findViewById(R.id.value);

         final String logo = category.getLogo();

        nameTv.setText(StringUtils.nullToEmpty(category.getName()));
        ImageDisplayUtils.displayEvaluation(valueView, logo);
        String parentName = StringUtils.nullToEmpty(category.getParentName());
        parentNameTv.setText(parentName);
        valueTv.setText(StringUtils.nullToEmpty(category.getValue()));

        Resources res = getResources();

        // 这里是在设置ts_28 和 ts_26
        float size28 = res.getDimension(R.dimen.ts_28);
        float size26 = res.getDimension(R.dimen.ts_26);
        // A parent name of 4 characters uses ts_28, and one of 8 characters uses ts_26.
        if (parentName.length() <= 6) {
            parentNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size28);
        } else {
            parentNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size26);
        }

        // An empty or null value takes the ts_26 branch, the same as a value longer than 6
        // characters.
        if (!StringUtils.isEmpty(category.getValue()) && category.getValue().length() <= 6) {
            valueTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size28);
        } else {
            valueTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size26);
        }

        // A value with a leading "-" is treated as negative and gets the red background and
        // warning colour; every other value gets the normal background.
        if (!StringUtils.isEmpty(category.getValue()) && category.getValue().startsWith("-")) {
            bg.setBackgroundResource(R.drawable.bg_red_radius);
            valueTv.setTextColor(getResources().getColor(R.color.text_warn));
        } else {
            bg.setBackgroundResource(R.drawable.bg_radius);
            // link_text is the default colour, replaced by the user's link colour when a theme
            // colour is set.
            int linkTextColor = getContext().getResources().getColor(R.color.link_text);
            UserInfo userInfo = UserInfo.getInstance();
            if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                linkTextColor = userInfo.getLinkTextColor(getContext());
            }
            valueTv.setTextColor(linkTextColor);
        }

        addView(view);
        // The tag is read at click time, so a reused card always opens the category it currently
        // shows.
        view.setTag(category);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryResp.Category category = (CategoryResp.Category) v.getTag();
                MessageCardEventUtil.showCategoryDialog(category,getContext());
            }
        });
    }

    public void setCategorys(List<CategoryResp.Category> categorys) {
        if (categorys != null && !categorys.isEmpty()) {
            setVisibility(View.VISIBLE);
            setOrientation(LinearLayout.VERTICAL);
            recycleChildViews();
            int index = 0;
            for (CategoryResp.Category category : categorys) {
                addCategoryView(category, index++);
            }
        } else {
            // A null or empty list hides the view but leaves its current children in place.
            setVisibility(View.GONE);
        }
    }

}
