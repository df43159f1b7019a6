/*
 * A collapsible card. Its header holds a coloured tag strip, a title, two operation icons that can
 * be toggled and an arrow, and it sits above a content frame that is shown or hidden. The
 * constructor first inflates the layout, then applies the XML attributes to the child views it
 * found. A click on either operation icon flips that icon's selected state and reports the new
 * state to the OperationListener. Any other click that reaches the card toggles expansion and
 * rotates the arrow. Content comes from an attribute or from a later inflateContent call, and each
 * inflation records the content's natural height.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class CardAreaView extends FrameLayout implements View.OnClickListener {

    private View tagView;
    private TextView titleView;
    private ImageView operationIcon;
    private ImageView arrowIcon;
    private FrameLayout contentRoot;

    private boolean selected;
    private boolean expanded;
    private int contentHeight;
    OperationListener listener;
    private ImageView secOperationIcon;
    private boolean secSelected;

    public CardAreaView(@NonNull Context context) {
        this(context, null);
    }

    public CardAreaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardAreaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // initViews must run first, because every attribute setter called by initAttributes writes
        // to a child view that initViews looks up; in the other order those fields would still be
        // null.
        initViews();
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by index: 0 title, 1 tag colour (black by default), 2 operation
        // icon, 3 content layout, 4 operation icon shown, 5 secondary icon, 6 secondary icon
        // shown.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CardAreaView);
        setTitleText(typedArray.getString(0));
        setTagColor(typedArray.getColor(1, Color.BLACK));
        // -1 marks an absent resource attribute, so the icon from the layout is replaced only when
        // the XML names one.
        int operationIconOverrideRes = typedArray.getResourceId(2, -1);
        if (operationIconOverrideRes != -1) {
            setOperationIconRes(operationIconOverrideRes);
        }
        int contentLayoutRes = typedArray.getResourceId(3, -1);
        if (contentLayoutRes != -1) {
            inflateContent(contentLayoutRes);
        }
        setShowOperationIcon(typedArray.getBoolean(4, false));
        setSecOperationIconVisible(typedArray.getBoolean(6, false));
        // No -1 check is needed here, because setSecOperationIcon ignores -1 itself.
        setSecOperationIcon(typedArray.getResourceId(5, -1));
        typedArray.recycle();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_in_class_card_area, this, true);
        tagView = findViewById(R.id.tag);
        titleView = (TextView) findViewById(R.id.title);
        operationIcon = (ImageView) findViewById(R.id.operation_icon);
        arrowIcon = (ImageView) findViewById(R.id.arrow);
        contentRoot = (FrameLayout) findViewById(R.id.content);
        secOperationIcon = (ImageView) findViewById(R.id.sec_operation_icon);
        // The content frame is tagged with the card's id as it stands during construction.
        contentRoot.setTag(getId());
        operationIcon.setOnClickListener(this);
        secOperationIcon.setOnClickListener(this);
        // The card takes any tap that no child consumes, including taps on a content frame that is
        // not clickable, and onClick turns such taps into an expand or collapse.
        setOnClickListener(this);
    }

    public View inflateContent(@LayoutRes int layoutId) {
        // With attachToRoot true, LayoutInflater returns the root, so callers get contentRoot back
        // and not the root of the inflated layout.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, contentRoot, true);
        measureContentHeight();
        return view;
    }

    /**
     * Both specs are UNSPECIFIED, so contentHeight is the height the content wants with no width
     * or height limit, not the height it gets once laid out in the card.
     */
    public void measureContentHeight() {
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentRoot.measure(widthMeasureSpec, heightMeasureSpec);
        contentHeight = contentRoot.getMeasuredHeight();
    }

    public void setSecOperationIconVisible(boolean visible) {
        secOperationIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The content's visibility changes at once; only the arrow is animated, ending at 180 degrees
     * when expanded and 0 when collapsed, over 200 ms.
     */
    public void setExpanded(boolean isExpand) {
        expanded = isExpand;
        contentRoot.setVisibility(isExpand ? VISIBLE : GONE);
        final float rotationFrom, rotationTo;
        if (isExpand) {
            rotationFrom = 0;
            rotationTo = 180;
        } else {
            rotationFrom = 180;
            rotationTo = 0;
        }
        arrowIcon.animate().rotationBy(rotationFrom).rotation(rotationTo).setDuration(200).start();
    }

    public boolean isOperationSelected() {
        return selected;
    }

    public void toggleExpanded() {
        setExpanded(!expanded);
    }

    public FrameLayout getContentRoot() {
        return contentRoot;
    }

    @Override
    public void onClick(View v) {
        // Only the two icons are matched by id; every other source, in practice the card itself,
        // falls through to toggling expansion.
        int id = v.getId();
        if(R.id.operation_icon == id){
            // The state is flipped before the listener is called, so the listener receives the new
            // state; it is skipped when no listener is set.
            setSelectState(!selected);
            if (listener != null) {
                listener.onOperationClick(this, selected);
            }
        }else if(R.id.sec_operation_icon == id ){
            setSecSelectState(!secSelected);
            if (listener != null) {
                listener.onSecOperationClick(this, secSelected);
            }
        } else {
            toggleExpanded();
        }
    }

    /**
     * Once the content frame has a listener it becomes clickable and consumes its taps, so those
     * taps no longer reach the card to toggle it.
     */
    public void setContentClick(OnClickListener listener) {
        contentRoot.setOnClickListener(listener);
    }

    public void setEventListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setOperationIconRes(@DrawableRes int res) {
        operationIcon.setImageResource(res);
    }

    public void setSecOperationIcon(@DrawableRes int res) {
        if(res != -1) {
            secOperationIcon.setImageResource(res);
        }
    }

    /**
     * Unlike a click, setting a state directly does not notify the listener.
     */
    public void setSecSelectState(boolean select) {
        secSelected = select;
        secOperationIcon.setSelected(select);
    }

    public void setSelectState(boolean select) {
        selected = select;
        operationIcon.setSelected(selected);
    }

    /**
     * INVISIBLE keeps the icon's space in the header, whereas the secondary icon uses GONE and
     * frees its space.
     */
    public void setShowOperationIcon(boolean visibility) {
        operationIcon.setVisibility(visibility ? VISIBLE : INVISIBLE);
    }

    public void setTagColor(int color) {
        tagView.setBackgroundColor(color);
    }

    public void setTitleText(@StringRes int textRes) {
        titleView.setText(textRes);
    }

    /**
     * A null text is ignored, so a missing title attribute leaves the layout's own text in place.
     */
    public void setTitleText(String text) {
        if (text != null) {
            titleView.setText(text);
        }
    }


    /**
     * Both callbacks receive the card and the icon's selected state after the toggle.
     */
    public interface OperationListener {
        void onOperationClick(View area, boolean isSelected);
        void onSecOperationClick(View area, boolean isSelected);
    }


}
