/*
 * Shows a grid of background templates and lets the user choose text colour, font size and
 * alignment for the message passed in the arguments, previewing the message text over each
 * template. The message is parsed in onCreate, and the fragment closes itself in onActivityCreated
 * if there is none. Templates come first from a cached category list of type "126" and then from a
 * network request answered in handleResponse; both feed showCategories, which creates the adapter
 * on first data. The colour, size and alignment fields are copied into the adapter for the
 * preview. On the next button they are also written into the message's JSON record, and the
 * message screen is started with request code 2; an OK result from it is passed on through
 * setResultAndFinish.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.VScreenTextMessageTemplateLayout;
import cn.soldalix.groups.ui.view.VScreenTextMessageTemplateSelectLayout;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableItemViews;

import java.util.List;

/**
 * 大屏文版信息-选择模版
 *
 */
@FragmentName("VScreenTextMessageSelectTemplateFragment")
public class VScreenTextMessageSelectTemplateFragment extends BaseResponseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Palette in the same order as the children added to colorsLayout; every entry but the last is
     * shown with a tinted drawable, and the last uses its own image.
     */
    private static final int[] colors = new int[]{Color.BLACK, 0xFFBEFF97, 0xFFFFF001, 0xFF2857C1, Color.WHITE};
    /**
     * Font sizes indexed by a button's child position in sizesLayout, so the size buttons must be
     * direct children in this order; for example the third child gives 22.
     */
    private static final int[] sizes = new int[]{26, 24, 22, 20, 18, 16};

    /**
     * Parsed from the "json_string" argument; it stays null when that argument is missing or
     * empty.
     */
    private Message message;
    private GridView gridView;
    private TemplateAdapter adapter;

    private LinearLayout colorsLayout;
    private LinearLayout sizesLayout;

    private RadioGroup alignGroup;

    /**
     * Both are copied into the adapter for the preview and into the DataRecord when the user moves
     * on.
     */
    private int selectedColor;
    private int fontSize;
    // align code: 0 left, 1 center, 2 right, 3 other
    private int align = 1;

    /**
     * The adapter's setGravity calls notifyDataSetChanged itself, so no refresh is needed here.
     */
    private void setAlign(int align) {
        this.align = align;
        if (adapter != null) {
            adapter.setGravity(align);
        }
    }

    /**
     * Reads the colour from the tag set in onViewCreated and ignores a repeat click on the current
     * colour. Otherwise it marks only the clicked child as selected and refreshes the preview.
     */
    @SuppressWarnings("unchecked")
    private void onColorSelected(View v) {
        int color = (Integer) v.getTag(R.id.tag_obj);
        if (color != selectedColor) {
            selectedColor = color;
            int count = colorsLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View cv = colorsLayout.getChildAt(i);
                cv.setSelected(cv == v);
            }

            if (adapter != null) {
                adapter.setTextColor(color);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The adapter is created on the first non-empty list and takes the current colour, size and
     * alignment, so choices made before data arrives still show. Later lists only replace the
     * items. It reads the message content, which is non-null because onActivityCreated returns
     * before any request when there is no message.
     */
    @SuppressWarnings("unchecked")
    private void showCategories(List<CategoryResp.Category> categories) {
        if (adapter == null) {
            adapter = new TemplateAdapter(getActivity(), message.getContent());
            adapter.setTextColor(selectedColor);
            adapter.setTextSize2(fontSize);
            adapter.setGravity(align);

            adapter.setItems(categories);
            gridView.setAdapter(adapter);
        } else {
            adapter.setItems(categories);
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The third argument is false, so the parent only supplies layout parameters and the view
        // is not attached here.
        return inflater.inflate(R.layout.vscreen_text_message_select_template, parent, false);
    }

    /**
     * Responses are ignored once the fragment is detached.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1280:
                CategoryResp resp = (CategoryResp) response.getData();
                // A code of 1 with an empty list keeps the grid as it is, for example with the
                // cached templates; any other code shows an error.
                if (resp != null && resp.getCode() == 1) {
                    List<CategoryResp.Category> categories = resp.getCategorys();
                    if (categories != null && !categories.isEmpty()) {
                        showCategories(categories);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Cached templates are shown before the request, and the cached timestamp is sent with it, or
     * 0 when there is no usable cache.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a message there is nothing to preview or edit.
        if (message == null) {
            closeSelf();
            return;
        }

        final String userId = getUserId2();

        String filePath = CategoryLogic.buildCategoryFileName(userId, null, null, "126", null, null, null, null);
        CategoryResp resp = Utility.loadCacheJson(getActivity(), userId, filePath, CategoryResp.class);
        Long lastUpdate = null;
        if (resp != null && resp.getCode() == 1) {
            lastUpdate = resp.getTs();
            List<CategoryResp.Category> categories = resp.getCategorys();
            if (categories != null && !categories.isEmpty()) {
                showCategories(categories);
            }
        }

        // The first template is preselected only when the cache filled the grid; a list that
        // arrives only from the network starts with no checked item on API 11 and above.
        if (adapter != null && adapter.getCount() > 0) {
            // On API 11 and above the GridView's single-choice state holds the selection; older
            // versions keep it in the adapter and redraw.
            if (Build.VERSION.SDK_INT >= 11) {
                gridView.setItemChecked(0, true);
            } else {
                adapter.setSelectedPosition(0);
                adapter.notifyDataSetChanged();
            }
        }

        // Runs before the request, whose reply comes back through handleResponse.
        initHandler();
        new CategoryLogic(getActivity().getApplicationContext())
                .requestCategoryListByType(userId, lastUpdate != null ? lastUpdate : 0L,
                        "126", true, new WeakRefResponseListener(this));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (!isAdded()) {
            return;
        }

        // Non-OK results, and any other request code, go to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Code 2 matches the startActivityForResult call made by the next button.
            case 2:
                setResultAndFinish(data);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked radio button to the alignment code; for example the centre button gives
        // 1, and any id not listed gives 3.
        setAlign(checkedId == R.id.rb_text_align_left ? 0 :
                (checkedId == R.id.rb_text_align_center ? 1 :
                        (checkedId == R.id.rb_text_align_right ? 2 : 3)));
    }

    /**
     * Handles the back button, the six size buttons, the next buttons and the colour items.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.s_50 || id == R.id.s_46 || id == R.id.s_40 ||
                id == R.id.s_36 || id == R.id.s_30 || id == R.id.s_26) {

            // The size comes from the button's child position, not its id.
            int position = sizesLayout.indexOfChild(v);
            fontSize = sizes[position];

            int count = sizesLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View cv = sizesLayout.getChildAt(i);
                cv.setSelected(cv == v);
            }

            if (adapter != null) {
                adapter.setTextSize2(fontSize);
                adapter.notifyDataSetChanged();
            }
        } else if (id == R.id.title_right_img_btn || id == R.id.title_right_btn) {
            // The checked position comes from the GridView on API 11 and above, and from the
            // adapter otherwise; if the adapter does not exist yet on older versions it stays -1
            // and the toast is shown.
            int position = -1;
            if (Build.VERSION.SDK_INT >= 11) {
                position = gridView.getCheckedItemPosition();
            } else if (adapter != null) {
                position = adapter.getSelectedPosition();
            }

            if (position < 0) {
                showLongToastRes(R.string.vscreen_text_message_select_template_err_empty_select);
                return;
            }

            // A template without an id is treated the same as no selection.
            CategoryResp.Category category = (CategoryResp.Category) gridView.getItemAtPosition(position);
            if (category == null || category.getId() == null) {
                showLongToastRes(R.string.vscreen_text_message_select_template_err_empty_select);
                return;
            }

            // Any record already in the message is reused so that its other fields are kept; an
            // empty JSON string, or a parse that yields null, starts a new record.
            String json = message.getMsgJson();
            DataRecord record = null;
            if (!StringUtils.isEmpty(json)) {
                record = DataRecord.parse(json);
            }
            if (record == null) {
                record = new DataRecord();
            }

            // The template's logo becomes the background image and its value the background
            // colour; the font size is stored as a decimal string, for example 22 becomes "22".
            record.setBackgroundImg(category.getLogo());
            record.setBackgroundColor(category.getValue());
            record.setFontColor(Utility.formatColorHex(selectedColor));
            record.setFontSize(String.valueOf(fontSize));
            record.setTextAlign(align);

            // The JSON is written back before the intent is built, so the next screen receives the
            // updated record.
            message.setMsgJson(record.toJson32());

            Intent intent = NormalActivity.buildMessageIntent(getActivity(), message);
            startActivityForResult(intent, 2);
        } else if (id == R.id.color || id == R.id.color_item) {
            // Both the colour item root and its inner image carry the colour handler.
            onColorSelected(v);
        }
    }

    /**
     * A missing or empty argument leaves message null, which onActivityCreated treats as a reason
     * to close.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String json = args.getString("json_string");
            if (!StringUtils.isEmpty(json)) {
                message = Message.fromJsonString(json);
            }
        }
    }

    /**
     * The adapter is set whenever the grid has items to click. Updating selectedPosition drives
     * the checked mark in createItemView, and it is also the selection the next button reads on
     * versions before API 11.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != adapter.getSelectedPosition()) {
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets up the title bar, the grid, the alignment group, one colour item per palette entry and
     * the size buttons. It then selects the first colour and one size, so selectedColor and
     * fontSize hold values before any adapter exists.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.vscreen_text_message_select_template_title);
        UIAction.setRightButton(view, R.string.next_step, this);

        gridView = (GridView) view.findViewById(R.id.grid);
        // Single-choice mode is only set on API 11 and above, matching the version checks
        // elsewhere.
        if (Build.VERSION.SDK_INT >= 11) {
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        }

        alignGroup = (RadioGroup) view.findViewById(R.id.rg_text_align);
        alignGroup.setOnCheckedChangeListener(this);

        gridView.setOnItemClickListener(this);

        colorsLayout = (LinearLayout) view.findViewById(R.id.colors_layout);
        LayoutInflater li = LayoutInflater.from(getActivity());
        for (int i = 0, len = colors.length; i < len; i++) {
            View colorView = li.inflate(R.layout.vscreen_text_message_select_template_color_item, colorsLayout, false);
            ImageView imageView = (ImageView) colorView.findViewById(R.id.color);
            colorView.setOnClickListener(this);

            if (i != len - 1) {
                Drawable d = getResources().getDrawable(R.drawable.vscreen_text_message_select_template_color_item_color);
                // The drawable is mutated before tinting so that each item's colour filter does
                // not change the shared resource state of the other items.
                d = d.mutate();
                d.setColorFilter(colors[i], PorterDuff.Mode.SRC_IN);

                imageView.setImageDrawable(d);
            } else {
                imageView.setImageResource(R.drawable.vscreen_text_message_template_white_color);
            }

            colorsLayout.addView(colorView);

            // The colour tag read by onColorSelected is set on the item root.
            colorView.setTag(R.id.tag_obj, colors[i]);
        }
        // selectedColor starts at 0 and Color.BLACK is 0xFF000000, so this first call passes the
        // check in onColorSelected and selects black.
        onColorSelected(colorsLayout.getChildAt(0));

        sizesLayout = (LinearLayout) view.findViewById(R.id.sizes_layout);

        view.findViewById(R.id.s_50).setOnClickListener(this);
        view.findViewById(R.id.s_46).setOnClickListener(this);
        view.findViewById(R.id.s_40).setOnClickListener(this);
        view.findViewById(R.id.s_36).setOnClickListener(this);
        view.findViewById(R.id.s_30).setOnClickListener(this);
        view.findViewById(R.id.s_26).setOnClickListener(this);
        // Goes through onClick, which sets fontSize and marks the button as selected.
        view.findViewById(R.id.s_40).performClick();
    }

    /**
     * Holds the display settings shared by every preview cell; each cell shows the same message
     * text over its own template background.
     */
    private class TemplateAdapter extends GenericListAdapter<CategoryResp.Category> {

        private int textColor;
        private int textSize;
        /**
         * Starts at 0; a value of -1 leaves the rows' checked state untouched.
         */
        private int selectedPosition;
        private int gravity;
        private String text;

        public TemplateAdapter(Context context, String text) {
            super(context);
            this.text = text;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View createItemView(int position, View view, ViewGroup parent) {
            TemplateViewHolder holder;
            if (view == null) {
                view = getInflater().inflate(R.layout.vscreen_text_message_select_template_item, parent, false);
                holder = new TemplateViewHolder();
                view.setTag(holder);
                holder.background = (ImageView) view.findViewById(R.id.background);
                holder.text = (TextView) view.findViewById(R.id.text);
                holder.text.setText(text);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.templateLayout = (VScreenTextMessageTemplateLayout) view.findViewById(R.id.template_layout);
                holder.templateLayout.setAspect(56.25f / 100f);
                ((CheckableItemViews.CheckableLayout) view).setCheckableChild((Checkable) view.findViewById(R.id.check));
            } else {
                holder = (TemplateViewHolder) view.getTag();
            }

            CategoryResp.Category item = getItem(position);
            if (item != null) {
                holder.name.setText(StringUtils.nullToEmpty(item.getName()));
                String logo = item.getLogo();
                // With a logo, the background colour is cleared and a thumbnail is loaded. Without
                // one, any pending image load on a reused view is cancelled, and the value is
                // parsed as a colour.
                if (!StringUtils.isEmpty(logo)) {
                    holder.background.setBackgroundDrawable(null);
                    ImageDisplayUtils.displayImage(holder.background, ServerUrls.toThumbUrl(logo), ImageDisplayUtils.transparentOptions);
                } else {
                    ImageDisplayUtils.cancelDisplay(holder.background);
                    String bc = item.getValue();
                    // White is used when the value is empty or cannot be parsed; for example
                    // "#FF0000" gives red.
                    int color = Color.WHITE;
                    if (!StringUtils.isEmpty(bc)) {
                        try {
                            color = Color.parseColor(bc);
                        } catch (Exception e) {
                            // invalid color value, keep white
                        }
                    }
                    holder.background.setImageDrawable(null);
                    holder.background.setBackgroundColor(color);
                }
            }

            // Colour, gravity and size are applied on every bind, so a notifyDataSetChanged after
            // a setter updates every visible cell.
            holder.text.setTextColor(textColor);
            holder.text.setGravity(UIAction.mapCodeToFlag(gravity));
            ((VScreenTextMessageTemplateSelectLayout) view).setTextSize(textSize);

            // On this path every row is explicitly checked or unchecked, so a reused view does not
            // keep a stale mark.
            if (selectedPosition != -1) {
                ((CheckableItemViews.CheckableLayout) view).setChecked(selectedPosition == position);
            }
            return view;
        }

        public class TemplateViewHolder {
            public VScreenTextMessageTemplateLayout templateLayout;
            public ImageView background;

            public TextView text;
            public TextView name;
        }

        public void setTextColor(int color) {
            this.textColor = color;
        }

        public void setTextSize2(int size) {
            this.textSize = size;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        /**
         * Unlike the other setters, this one refreshes the list itself.
         */
        public void setGravity(int gravity) {
            this.gravity = gravity;
            notifyDataSetChanged();
        }
    }
}
