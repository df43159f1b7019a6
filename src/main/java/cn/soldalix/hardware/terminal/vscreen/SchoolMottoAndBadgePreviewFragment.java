/*
 * Shows a school motto and logo in four layout previews (left, right, top and bottom) and lets the
 * user pick a text colour, a font size and one of the four templates. The Visualize passed in
 * through start() supplies the initial state, and each selection writes back into that same
 * object, so the previews and mVisualize stay in step. onViewCreated builds the colour row, binds
 * the preview views and replays the saved colour, size and template. onActivityCreated then fills
 * in the logo, background and motto text. Tapping the confirm button sends mVisualize to the
 * server, and a successful reply finishes the screen with an empty result.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.VisualResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

/**
 * 校训(校标)预览
 */
@FragmentName("SchoolMottoAndBadgePreviewFragment")
public class SchoolMottoAndBadgePreviewFragment extends TitleBarFragment implements View.OnClickListener {

    /**
     * Filled from the "data" extra that start() puts on the intent. Selections change this object
     * in place, and the same object is submitted on confirm. Each dereference is guarded against
     * null.
     */
    @SimpleAutowire("data")
    private VisualResp.Visualize mVisualize;

    /**
     * One entry for each colour item built in onViewCreated, so index i here is the i-th item
     * added to colorsLayout. The saved font colour is matched against formatColorHex of these
     * values.
     */
    private static final int[] colorValues = new int[] {
            0xFF000000,
            0xFFBEFF97,
            0xFFFFF001,
            0xFF2857C1,
            0xFFFFFFFF,
    };

    /**
     * Read by the clicked view's child index inside sizesLayout, so the order of the six size
     * views in the layout must match this array.
     */
    private static final int[] fontSizeValues = new int[] {
        24,
                22,
                20,
                18,
                16,
                14,
    };

    /**
     * Starts at 0, which equals none of colorValues, so the first selectColor call always applies
     * its colour.
     */
    private int selectedColor;

    private int selectedFontSize;

    /**
     * A new sender is created on each confirm tap.
     */
    private TerminalRequests requestSender;

    protected ImageView leftLogoView;
    protected ImageView leftBgView;
    protected TextView leftMottoView;
    protected CheckBox leftCheckBox;
    protected LinearLayout leftItemLayout;

    protected ImageView rightLogoView;
    protected ImageView rightBgView;
    protected TextView rightMottoView;
    protected CheckBox rightCheckBox;
    protected LinearLayout rightItemLayout;

    protected ImageView topLogoView;
    protected ImageView topBgView;
    protected TextView topMottoView;
    protected CheckBox topCheckBox;
    protected LinearLayout topItemLayout;

    protected ImageView bottomLogoView;
    protected ImageView bottomBgView;
    protected TextView bottomMottoView;
    protected CheckBox bottomCheckBox;
    protected LinearLayout bottomItemLayout;

    private LinearLayout colorsLayout;

    private LinearLayout sizesLayout;

    /**
     * Opens this fragment's activity for a result. The visualize extra becomes mVisualize, and
     * respCode reaches the caller when setResultAndFinish runs after a successful save.
     */
    public static void start(Fragment fragment, VisualResp.Visualize visualize, int respCode) {
        Intent intent = createActivityIntent(fragment.getActivity(), SchoolMottoAndBadgePreviewFragment.class);
        intent.putExtra("data", visualize);
        fragment.startActivityForResult(intent, respCode);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because the progress and
        // activity calls below need an attached fragment.
        if (isAdded()) {
                int requestId = response.getRequestInfo().getRequestId();
                BaseResp resp = (BaseResp) response.getData();
            // A missing body or any code other than 1 counts as failure for every request id. This
            // check runs before the switch, so the base class never receives failed replies.
            if(resp == null || resp.getCode() != 1){
                dismissProgress();
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
                switch (requestId) {
                    // The save reply: the screen closes, and the result Intent carries no extras.
                    case 17165:
                        dismissProgress();
                        setResultAndFinish(new Intent());
                        break;
                    // Other request ids go to the base class.
                    default:
                        super.handleResponse(response);
                        break;
                }

        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_vscreen_metto_and_badge_preview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the preview views looked up there are already bound.
        super.onActivityCreated(savedInstanceState);
        if (mVisualize != null) {
            // The same logo is loaded into all four previews, and the same is done below for the
            // background.
            String logo = mVisualize.getLogo();
            ImageLoader.loadAppIcon(getActivity(), logo, leftLogoView);
            ImageLoader.loadAppIcon(getActivity(), logo, rightLogoView);
            ImageLoader.loadAppIcon(getActivity(), logo, topLogoView);
            ImageLoader.loadAppIcon(getActivity(), logo, bottomLogoView);

            String bg = mVisualize.getTemplateBackground();
            ImageLoader.loadImageWithPlaceholder(getContext(), leftBgView, bg, -1);
            ImageLoader.loadImageWithPlaceholder(getContext(), rightBgView, bg, -1);
            ImageLoader.loadImageWithPlaceholder(getContext(), topBgView, bg, -1);
            ImageLoader.loadImageWithPlaceholder(getContext(), bottomBgView, bg, -1);

            // A null motto shows as empty text in all four previews.
            String mMotto = StringUtils.nullToEmpty(mVisualize.getMotto());
            leftMottoView.setText(mMotto);
            rightMottoView.setText(mMotto);
            topMottoView.setText(mMotto);
            bottomMottoView.setText(mMotto);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm button: submits mVisualize with every colour, size and template choice already
        // written into it.
        if (id == R.id.title_right_img_btn) {
            showProgressCancelable(R.string.submitting_data);
            // Replies to saveVisualize come back through handleResponse above, where the progress
            // shown here is dismissed.
            requestSender = new TerminalRequests(getActivity().getApplicationContext());
            initHandler();

            VisualResp visualizeResp = new VisualResp();
            visualizeResp.setVisualize(mVisualize);
            requestSender.saveVisualize(visualizeResp ,new WeakRefResponseListener(this));
        } else if (id == R.id.color || id == R.id.color_item) {
            // Both the colour image and its item container lead here. selectColor reads the colour
            // from the clicked view's tag.
            selectColor(v);
        } else if (id == R.id.s_50 || id == R.id.s_46 || id == R.id.s_40
                || id == R.id.s_36 || id == R.id.s_30 || id == R.id.s_26) {
            // indexOfChild maps the view to the array. For example, the third child of sizesLayout
            // gives fontSizeValues[2] = 20. The clicked view must be a direct child of
            // sizesLayout.
            selectedFontSize = fontSizeValues[sizesLayout.indexOfChild(v)];
            int childCount = sizesLayout.getChildCount();
            // Only the clicked size view keeps the selected state.
            for (int i = 0; i < childCount; i++) {
                View view = sizesLayout.getChildAt(i);
                view.setSelected(view == v);
            }

            // TextView.setTextSize(float) takes scaled pixels, so 20 means 20sp.
            leftMottoView.setTextSize(selectedFontSize);
            rightMottoView.setTextSize(selectedFontSize);
            topMottoView.setTextSize(selectedFontSize);
            bottomMottoView.setTextSize(selectedFontSize);

            if (mVisualize != null) {
                // Stored as a decimal string, for example "20", which is the same form
                // onViewCreated compares against when restoring.
                mVisualize.setFontSize(String.valueOf(selectedFontSize));
            }

        } else if (id == R.id.itemLeftView) {
            // Template codes "1" to "4" stand for left, right, top and bottom. Clearing all boxes
            // first leaves exactly one checked.
            clearTemplateChecks();
            leftCheckBox.setChecked(true);
            if (mVisualize != null) mVisualize.setTemplate("1");
        } else if (id == R.id.itemRightView) {
            clearTemplateChecks();
            rightCheckBox.setChecked(true);
            if (mVisualize != null) mVisualize.setTemplate("2");
        } else if (id == R.id.itemTopView) {
            clearTemplateChecks();
            topCheckBox.setChecked(true);
            if (mVisualize != null) mVisualize.setTemplate("3");
        } else if (id == R.id.itemBottomView) {
            clearTemplateChecks();
            bottomCheckBox.setChecked(true);
            if (mVisualize != null) mVisualize.setTemplate("4");
        } else {
            // Ids not handled here go to the base class.
            super.onClick(v);
        }
    }

    private void selectColor(View v) {
        // The tag is the Integer set on each colour item in onViewCreated. Unboxing needs the
        // clicked view to carry that tag.
        int color = (Integer) v.getTag(R.id.tag_obj);
        // Tapping the colour that is already selected does nothing.
        if (color != selectedColor) {
            selectedColor = color;

            int childCount = colorsLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = colorsLayout.getChildAt(i);
                view.setSelected(view == v);
            }

            leftMottoView.setTextColor(color);
            rightMottoView.setTextColor(color);
            topMottoView.setTextColor(color);
            bottomMottoView.setTextColor(color);

            if (mVisualize != null) {
                // Saved as formatColorHex output, the same form the restore loop in onViewCreated
                // matches against.
                mVisualize.setFontColor(Utility.formatColorHex(selectedColor));
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.smart_terminal_vscreen_school_badge_school_motto);

        // The confirm button routes to the title_right_img_btn branch of onClick.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        // 颜色列表
        colorsLayout = (LinearLayout) view.findViewById(R.id.colors_layout);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Builds one clickable item per colour, with i covering all five entries of colorValues.
        for (int i = 0; i < 5; i++) {
            View item = inflater.inflate(R.layout.vscreen_text_message_select_template_color_item, colorsLayout, false);
            ImageView img = (ImageView) item.findViewById(R.id.color);
            item.setOnClickListener(this);
            // The first four items tint a shared drawable with their colour. mutate() gives each
            // item its own drawable state, so one item's colour filter does not change the others.
            // The fifth item uses a fixed drawable and no tint.
            if (i != 4) {
                Drawable drawable = AppResources.getDrawable(R.drawable.vscreen_text_message_select_template_color_item_color).mutate();
                drawable.setColorFilter(colorValues[i], PorterDuff.Mode.SRC_IN);
                img.setImageDrawable(drawable);
            } else {
                img.setImageResource(R.drawable.vscreen_text_message_template_white_color);
            }
            colorsLayout.addView(item);
            // The colour is stored on the item itself, which is the view registered for clicks.
            item.setTag(R.id.tag_obj, colorValues[i]);
        }

        // 字体大小列表
        sizesLayout = (LinearLayout) view.findViewById(R.id.sizes_layout);
        // Each size view is wired to onClick. Their order inside sizesLayout, not these ids,
        // decides which size each one sets.
        View font_50 = view.findViewById(R.id.s_50);
        font_50.setOnClickListener(this);
        View font_46 = view.findViewById(R.id.s_46);
        font_46.setOnClickListener(this);
        View font_40 = view.findViewById(R.id.s_40);
        font_40.setOnClickListener(this);
        View font_36 = view.findViewById(R.id.s_36);
        font_36.setOnClickListener(this);
        View font_30 = view.findViewById(R.id.s_30);
        font_30.setOnClickListener(this);
        View font_26 = view.findViewById(R.id.s_26);
        font_26.setOnClickListener(this);

        // 模板预览元素
        // 左边
        leftLogoView = (ImageView) findContentView(R.id.leftLogoImageView);
        leftMottoView = (TextView) findContentView(R.id.leftMettoTextView);
        leftBgView = (ImageView) findContentView(R.id.leftBgView);
        leftCheckBox = (CheckBox) findContentView(R.id.leftCheckBox);
        leftItemLayout = (LinearLayout) findContentView(R.id.itemLeftView);
        leftItemLayout.setOnClickListener(this);

        // 右边
        rightMottoView = (TextView) findContentView(R.id.rightMettoTextView);
        rightLogoView = (ImageView) findContentView(R.id.rightLogoImageView);
        rightBgView = (ImageView) findContentView(R.id.rightBgView);
        rightCheckBox = (CheckBox) findContentView(R.id.rightCheckBox);
        rightItemLayout = (LinearLayout) findContentView(R.id.itemRightView);
        rightItemLayout.setOnClickListener(this);

        // 上边
        topLogoView = (ImageView) findContentView(R.id.topLogoImageView);
        topMottoView = (TextView) findContentView(R.id.topMettoTextView);
        topBgView = (ImageView) findContentView(R.id.topBgView);
        topCheckBox = (CheckBox) findContentView(R.id.topCheckBox);
        topItemLayout = (LinearLayout) findContentView(R.id.itemTopView);
        topItemLayout.setOnClickListener(this);

        // 下边
        bottomMottoView = (TextView) findContentView(R.id.bottomMettoTextView);
        bottomLogoView = (ImageView) findContentView(R.id.bottomLogoImageView);
        bottomBgView = (ImageView) findContentView(R.id.bottomBgView);
        bottomCheckBox = (CheckBox) findContentView(R.id.bottomCheckBox);
        bottomItemLayout = (LinearLayout) findContentView(R.id.itemBottomView);
        bottomItemLayout.setOnClickListener(this);


        // 初始化状态
        if (mVisualize != null) {
            String color = mVisualize.getFontColor();
            String fontSize = mVisualize.getFontSize();
            // 设置字体颜色
            int i;
            // Compares formatted hex strings, so an unknown or null colour matches nothing and no
            // colour item is selected. Index i is used as a child index, so this relies on
            // colorsLayout holding only the items added above.
            for(i = 0; i < colorValues.length; i++) {
                if (StringUtils.nullSafeEquals(Utility.formatColorHex(colorValues[i]), color)) {
                    selectColor(colorsLayout.getChildAt(i));
                    break;
                }
            }

            // 设置字体大小
            View[] fontSizes = new View[]{
                    font_50,
                    font_46,
                    font_40,
                    font_36,
                    font_30,
                    font_26,
            };
            // performClick goes through onClick, so the preview text, the selected state and
            // mVisualize's font size update just as for a tap. For example, a saved "18" matches
            // index 3 and clicks font_36.
            for (i = 0; i < fontSizeValues.length; i++) {
                if (StringUtils.nullSafeEquals(String.valueOf(fontSizeValues[i]), fontSize)) {
                    fontSizes[i].performClick();
                    break;
                }
            }

            // 初始化模板选择
            String template = mVisualize.getTemplate();
            // Values other than "1" to "4" leave the check boxes as the layout set them.
            if (StringUtils.isNotBlank(template)) {
                switch (template) {
                    case "1":
                        clearTemplateChecks();
                        leftCheckBox.setChecked(true);
                        break;
                    case "2":
                        clearTemplateChecks();
                        rightCheckBox.setChecked(true);
                        break;
                    case "3":
                        clearTemplateChecks();
                        topCheckBox.setChecked(true);
                        break;
                    case "4":
                        clearTemplateChecks();
                        bottomCheckBox.setChecked(true);
                        break;
                }
            }
        }
    }

    /**
     * Unchecks all four boxes, so the caller can then check exactly one.
     */
    private void clearTemplateChecks() {
        leftCheckBox.setChecked(false);
        rightCheckBox.setChecked(false);
        topCheckBox.setChecked(false);
        bottomCheckBox.setChecked(false);
    }
}
