/*
 * A collapsible section made of a header row and a grid of categories. onFinishInflate runs first:
 * it finds the header, title and grid, adds a coloured bar and an arrow to the header and a
 * separator at child index 1, and stores the arrow and grid as header tags. bindSection then fills
 * the grid and sets the start state. A header click closes every open sibling section in the same
 * parent, then toggles this grid with height and alpha animations, so afterwards only the clicked
 * section can be open.
 */
package cn.soldalix.groups.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.EvaluateGridAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class DeployableGridView extends LinearLayout implements View.OnClickListener {

    private ViewGroup sectionView;
    private TextView titleView;
    private ImageView arrowView;
    private MemberGridExtGridView gridView;

    public DeployableGridView(Context context) {
        super(context);
    }

    public DeployableGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DeployableGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeployableGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void toggleSection(View v) {
        // Each header carries its section's index under custom_id, set by bindSection.
        Integer index = (Integer) v.getTag(R.id.custom_id);
        // The parent must hold only views laid out like this one: child 0 the header and child 2
        // the grid, the latter because onFinishInflate inserts a separator at index 1.
        ViewGroup parentSection = (ViewGroup) getParent();
        for(int i = 0;i<parentSection.getChildCount();i++)
        {
            ViewGroup childView = (ViewGroup) parentSection.getChildAt(i);
            ViewGroup sectionTitle = (ViewGroup) childView.getChildAt(0);
            Integer sectionIndex = (Integer)sectionTitle.getTag(R.id.custom_id);
            if(!sectionIndex.equals(index))
            {
                View sectionGrid = childView.getChildAt(2);
                int visibility = sectionGrid.getVisibility();
                // Only an open section gets its arrow turned back, so closed arrows are not
                // animated from 90 to 0 again; the grid is then hidden at once, without animation.
                if(visibility == VISIBLE)
                {
                    View arrowView = sectionTitle.getChildAt(2);
                    rotateArrowBack(arrowView);
                }
                sectionGrid.setVisibility(GONE);
            }
        }

        // The default tag and the icon_arrow tag were set on the header in onFinishInflate.
        MemberGridExtGridView gridView = (MemberGridExtGridView) v.getTag();
        ImageView arrowView = (ImageView)v.getTag(R.id.icon_arrow);
        gridView.clearAnimation();
        int vis = gridView.getVisibility();
        // Any visibility other than GONE, including INVISIBLE, counts as open and collapses.
        if (vis == GONE) {
            expandSection(gridView);
            rotateArrowDown(arrowView);
        } else {
            collapseSection(gridView);
            rotateArrowBack(arrowView);
        }
    }

    private void rotateArrowBack(View view) {
        // Back rotation runs from 90 to 0 degrees in 200 ms and rotateArrowDown runs the reverse,
        // leaving the arrow at 90 degrees while open and 0 while closed.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", 90, 0).setDuration(200);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.start();
    }

    private void rotateArrowDown(View view) {

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 90).setDuration(200);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.start();
    }

    private void expandSection(View v) {
        // Refreshes the field's grid; v is the grid from the header tag, which onFinishInflate
        // sets to this same grid.
        gridView.refresh();

        // Height runs from 0 to the view's height at the start, alongside a 0 to 1 fade, both over
        // 200 ms; VISIBLE is set only when the animation ends.
        ValueAnimator va = ValueAnimator.ofFloat(0, v
                .getHeight());
        va.setDuration(200);
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(new HeightUpdateListener(v));
        va.addListener(new VisibilityEndListener(v, true));
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f)
                .setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha,va);
        animatorSet.start();
    }

    private void collapseSection(final View v) {
        // Height shrinks from its current value to 0 while alpha fades to 0; GONE is set at the
        // end.
        ValueAnimator va = ValueAnimator.ofFloat(v.getHeight(), 0);
        va.setDuration(200);
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(new HeightUpdateListener(v));
        va.addListener(new VisibilityEndListener(v, false));
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f)
                .setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha,va);
        animatorSet.start();
    }

    public void bindSection(MemberGrid.OnGridItemClickListener listener, List<CategoryResp.Category> category, String sectionTitle,int index) {
        // An empty title hides the whole header row.
        int visibility = StringUtils.isEmpty(sectionTitle) ? View.GONE : View.VISIBLE;

        sectionView.setVisibility(visibility);
        sectionView.setTag(R.id.custom_id,index);

        titleView.setText(StringUtils.nullToEmpty(sectionTitle));
        gridView.setOnGridItemClickListener(listener);
        // A new adapter is built on each call and also kept as the grid's tag.
        EvaluateGridAdapter adapter = new EvaluateGridAdapter(getContext(),null);
        adapter.setData(category);
        gridView.setMembers(adapter);
        // 保存适配器
        gridView.setTag(adapter);
        // Index 0 starts open with its arrow turned; any positive index starts with the grid GONE;
        // a negative index changes neither.
        if (index == 0) {
            rotateArrowDown(arrowView);
        } else if (index > 0) {
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.section) {
            toggleSection(v);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Resources res = getResources();
        int BIG_PADDING_SIZE = res.getDimensionPixelSize(R.dimen.vc_paint_big_size);
        sectionView = (ViewGroup) findViewById(R.id.section);
        sectionView.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
        // LayoutParams here is LinearLayout.LayoutParams, so the header's parent must be a
        // LinearLayout.
        LayoutParams params = (LayoutParams) sectionView.getLayoutParams();
        params.bottomMargin = BIG_PADDING_SIZE;
        sectionView.setLayoutParams(params);
        sectionView.setOnClickListener(this);

        // The bar is margin px wide with the same right margin, and takes the link colour by the
        // same UserInfo rule as CustomLinkTextView.
        int margin = res.getDimensionPixelSize(R.dimen.map_view_rounded);
        View leftView = new View(getContext());
        int color = getContext().getResources().getColor(R.color.link_text);
        UserInfo info = UserInfo.getInstance();
        color = (info == null || StringUtils.isEmpty(info.getThemeColor()))?color:info.getLinkTextColor(getContext());
        leftView.setBackgroundColor(color);
        LayoutParams lp2 = new LayoutParams(margin, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.rightMargin = margin;
        leftView.setLayoutParams(lp2);
        sectionView.addView(leftView,0);

        titleView = (TextView) findViewById(R.id.section_title);

        LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
        // Zero width with weight 1 lets the title take all leftover header width, pushing the
        // arrow appended next to the right end.
        lp.width = 0;
        lp.weight = 1;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,res.getDimension(R.dimen.ts_28));
        titleView.setLayoutParams(lp);
        titleView.setTextColor(res.getColor(R.color.first_text_color));

        int paddingSize = res.getDimensionPixelSize(R.dimen.vc_paint_size);
        arrowView = new ImageView(getContext());
        LayoutParams paramsImg = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsImg.rightMargin = paddingSize;
        arrowView.setLayoutParams(paramsImg);
        arrowView.setImageResource(R.drawable.ic_right_arrow);

        sectionView.addView(arrowView);
        sectionView.setTag(R.id.icon_arrow,arrowView);

        int MIDDLE_PADDING_SIZE = res.getDimensionPixelSize(R.dimen.card_message_list_item_more_margin_top);

        View separatorLeft = new View(getContext());
        separatorLeft.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,MIDDLE_PADDING_SIZE));
        separatorLeft.setBackgroundColor(res.getColor(R.color.white));
        // Inserting at index 1 moves the grid to child 2, the position toggleSection relies on.
        addView(separatorLeft,1);

        gridView = (MemberGridExtGridView) findViewById(R.id.grid);
        // The header's default tag holds the grid, while the grid's own default tag holds the
        // adapter.
        sectionView.setTag(gridView);
        gridView.setInScrollContainer(true);
    }
    /**
     * Each frame writes the animated float, truncated to an int, as the view's layout height; the
     * cast needs the view's parent to be a LinearLayout.
     */
    public static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private View view;

        public HeightUpdateListener(View v) {
            this.view = v;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float value = (Float) animation.getAnimatedValue();
            LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.height = value.intValue();
            view.setLayoutParams(params);
            view.invalidate();
        }

    }

    /**
     * onAnimationEnd also runs after a cancel, so the final visibility is applied either way.
     */
    public static class VisibilityEndListener extends AnimatorListenerAdapter {

        private View v;
        private boolean visibilityAtEnd;

        public VisibilityEndListener(View v, boolean visibilityAtEnd) {
            this.v = v;
            this.visibilityAtEnd = visibilityAtEnd;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            v.setVisibility(visibilityAtEnd ? View.VISIBLE : View.GONE);
        }

    }
}
