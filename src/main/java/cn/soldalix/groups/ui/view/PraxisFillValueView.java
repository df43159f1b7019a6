/*
 * Shows the blanks of a fill-in question read-only, with one freshly inflated row per answer.
 * setOptionValue clears the layout and adds the rows, numbered from 1, or hides the layout when
 * there are none. In teacher mode a row shows the item's content with its right rate as a
 * percentage. Otherwise it shows the student's answer with a right or wrong icon and a background
 * that depends on whether the item is selected. Values containing HTML tags are rendered in a web
 * view inflated from a stub instead of the text view, and tapping a row passes its position and
 * answer id to the answer detail listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class PraxisFillValueView extends LinearLayout implements View.OnClickListener {

    private PraxisOptionsView.AnswerDetailListener answerDetailListener;// 查看每题详情(学生答的答案)
    private boolean isTeacher;                          // 是否是老师端进入
    private PraxisOptionsView.OptionSelectListener optionSelectListener;
    private Resources resources;
    private LayoutInflater inflater;

    public PraxisFillValueView(Context context) {
        super(context);
        // Vertical orientation makes the rows stack.
        setOrientation(VERTICAL);
    }

    public PraxisFillValueView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public PraxisFillValueView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public PraxisFillValueView(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(VERTICAL);
    }

    /**
     * Uses the inflater, which only setOptionValue sets, so this cannot run before that call.
     */
    public void addOptionItem(AnswerItem item, int position, boolean last) {
        View view = inflater.inflate(R.layout.praxis_option_item, this, false);
        addView(view);
        final ImageView selectedView = (ImageView) view.findViewById(R.id.selected);
        final View proportionView = view.findViewById(R.id.proportion_view);
        final TextView proportionText = (TextView) view.findViewById(R.id.proportion);
        ViewStub webViewStub = (ViewStub) view.findViewById(R.id.web_view_stub);
        TextView textView = (TextView) view.findViewById(R.id.praxis_option_value);

        String value = item.getContent();
        // Teachers see the item's content; everyone else sees the answer content.
        if (!isTeacher) {
            value = item.getAnswerContent();
        }

        // HTML values go to a web view inflated from the stub, and the text view is hidden; the
        // teacher branch below shows the proportion view again.
        if (Utility.containsHtmlTag(value)) {
            if (webViewStub != null) {
                View webViewInflate = webViewStub.inflate();
                MGWebView webPraxisView = (MGWebView) webViewInflate.findViewById(R.id.webview);
                Utility.loadHtmlWithStyle(webPraxisView, value, Constants.PRAXIS_CLASS_PATH);
                Utility.configureWebView(webPraxisView, webPraxisView.getContext());
                webPraxisView.setVisibility(VISIBLE);
                webViewStub.setVisibility(VISIBLE);
            }
            textView.setVisibility(GONE);
            proportionView.setVisibility(GONE);
        } else {
            if (!StringUtils.isEmpty(value)) {
                // Plain values still pass through Html.fromHtml, so entities and simple markup are
                // rendered.
                textView.setText(Html.fromHtml(value));
            } else {
                textView.setText("");
            }
            textView.setVisibility(VISIBLE);
            if (webViewStub != null) {
                webViewStub.setVisibility(GONE);
            }
        }

        View optionItemSelected = view.findViewById(R.id.option_item_selected);
        // The tap target is shown whenever either listener is set, but onClick acts only when an
        // answer detail listener is present.
        if (optionSelectListener != null || answerDetailListener != null) {
            optionItemSelected.setTag(item);
            // The 1-based position goes under R.id.tag_id and the item under the default tag;
            // onClick reads both.
            optionItemSelected.setTag(R.id.tag_id, position);
            optionItemSelected.setOnClickListener(this);
            optionItemSelected.setVisibility(VISIBLE);
        } else {
            optionItemSelected.setVisibility(GONE);
        }

        View optionWebItem = view.findViewById(R.id.option_webview_item);
        // setFromVc must be called before setOptionValue for this to take effect.
        if (fromVc) {
            optionWebItem.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
        }

        TextView desc = (TextView) view.findViewById(R.id.title);
        Context context = getContext();
        desc.setText(context.getString(R.string.praxis_completion_fmt, position));

        if (isTeacher) {
            selectedView.setVisibility(GONE);
            proportionView.setVisibility(VISIBLE);
            proportionText.setVisibility(VISIBLE);
            // A null rate shows as 0.0%; a rate of 75 becomes 75.0f and prints as 75.0%.
            proportionText.setText((item.getRightRate() == null ? 0f : item.getRightRate().floatValue()) + "%");
            int linkBtnColor = context.getResources().getColor(R.color.link_text);
            UserInfo userInfo = UserInfo.getInstance();
            if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                linkBtnColor = userInfo.getLinkTextColor(context);
            }
            proportionText.setTextColor(linkBtnColor);
        } else if (item.isSelected()) {
            if (fromVc) {
                optionWebItem.setBackgroundResource(R.drawable.pref_vc_praxis_full_diver);
            } else {
                optionWebItem.setBackgroundResource(R.drawable.pref_praxis_full_diver);
            }
            optionWebItem.setSelected(true);
            // The right icon needs the flag to equal ENABLED; a null flag shows the wrong icon.
            if (item.getIsCorrent() != null && item.getIsCorrent() == Constants.YesNoFlag.ENABLED) {
                selectedView.setImageResource(R.drawable.ico_right);
                selectedView.setVisibility(VISIBLE);
            } else {
                selectedView.setImageResource(R.drawable.ico_wrong);
                selectedView.setVisibility(VISIBLE);
            }
            proportionText.setVisibility(GONE);
            proportionView.setVisibility(GONE);
        } else {
            // Unselected rows get the plain background but the same right or wrong icon.
            if (fromVc) {
                optionWebItem.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
            } else {
                optionWebItem.setBackgroundResource(R.drawable.bg_pref_item_none_divider);
            }
            optionWebItem.setSelected(false);
            if (item.getIsCorrent() != null && item.getIsCorrent() == Constants.YesNoFlag.ENABLED) {
                selectedView.setImageResource(R.drawable.ico_right);
                selectedView.setVisibility(VISIBLE);
            } else {
                selectedView.setImageResource(R.drawable.ico_wrong);
                selectedView.setVisibility(VISIBLE);
            }
            proportionText.setVisibility(GONE);
            proportionView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.option_item_selected && answerDetailListener != null) {
            AnswerItem tag = (AnswerItem) v.getTag();
            // A row without a tagged item is ignored.
            if (tag == null) {
                return;
            }
            int position = (Integer) v.getTag(R.id.tag_id);
            String.valueOf(tag.getQuestionId());
            String answerItemId = String.valueOf(tag.getId());
            // Sends the 1-based row position and the answer id as a string.
            answerDetailListener.onAnswerDetail(position, answerItemId);
        }
    }

    public void setAnserDetailListener(PraxisOptionsView.AnswerDetailListener listener) {
        answerDetailListener = listener;
    }

    /**
     * Only affects rows built after it is set.
     */
    private boolean fromVc;

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }

    public void setIsTeacher(boolean flag) {
        isTeacher = flag;
    }

    public void setOptionSelectListener(PraxisOptionsView.OptionSelectListener listener) {
        optionSelectListener = listener;
    }

    public void setOptionValue(List<AnswerItem> items) {
        inflater = LayoutInflater.from(getContext());
        resources = getResources();
        // Rows are rebuilt from scratch on each call, so earlier rows and any web views in them
        // are removed.
        removeAllViews();
        if (items == null || items.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        // Pre-increment numbers the positions from 1, matching the row titles.
        int i = 0;
        for (AnswerItem item : items) {
            ++i;
            addOptionItem(item, i, i == items.size());
        }
    }
}
