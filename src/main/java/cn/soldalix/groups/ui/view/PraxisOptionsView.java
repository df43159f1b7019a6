/*
 * Renders a question's answer options as rows in this vertical layout and, depending on the mode
 * fields, marks the user's picks, colors right and wrong answers, or shows each option's
 * percentage. setOptions clears the children and then calls addOptionView for each option, which
 * adds a row only when the option's id is non-null and reuses any row already cached under that
 * id. Text without HTML tags goes into a TextView, and text with tags goes into a web view filled
 * by loadWebOption. The mode fields and the listeners are read while rows are built, so they must
 * be set before setOptions. A tap either toggles the option in the shared selection map, restyles
 * the rows through refreshSelection and notifies optionSelectListener, or reports the row's
 * position to answerDetailListener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 答案选项与统计显示控件
 */
public class PraxisOptionsView extends LinearLayout implements View.OnClickListener {

    /**
     * Created lazily on the first addOptionView call.
     */
    private LayoutInflater inflater;

    /**
     * When set, each row shows a tappable selector and the selection map marks the choices;
     * onClick calls it only when answerDetailListener is null.
     */
    private OptionSelectListener optionSelectListener;
    /**
     * Maps a question id, as a string, to the options picked for that question. The caller
     * supplies it, and onClick edits it in place, so the caller sees every change.
     * refreshSelection and the toggle path in onClick read it directly, so it must be set before
     * selection taps arrive.
     */
    private HashMap<String, List<AnswerItem>> optionSelectMap;
    /**
     * Question type code; for "6" and "14" a tap replaces the earlier pick instead of adding to
     * it.
     */
    private String type;
    /**
     * The list last passed to setOptions; refreshSelection walks it alongside the child views.
     */
    private List<AnswerItem> options;
    private boolean joinFlag; // 参加回答标记
    private boolean isTeacher; // 是否是老师
    /**
     * Row views keyed by option id. They survive setOptions calls, so an option gets back the same
     * row, until release() drops them.
     */
    private HashMap<Long, View> optionViewCache;
    /**
     * Set by setOptions; gives the warning color for teacher statistics.
     */
    private Resources resources;
    /**
     * When set, a tap only reports the position and the option id and leaves the selection map
     * alone; it takes precedence over optionSelectListener.
     */
    private AnswerDetailListener answerDetailListener;
    /**
     * Switches the rows to the *_vc background drawables. In teacher mode it also moves the
     * percentage to the left-hand text view.
     */
    private boolean fromVc;

    public PraxisOptionsView(Context context) {
        super(context);
    }

    public PraxisOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraxisOptionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 文字颜色
     *
     * @param type 2正确答案颜色，1答错颜色，其他为默认颜色
     */
    private void setTextColors(TextView titleView, TextView tView, int type) {
        // Any code other than 1 or 2 falls through to the default color; callers pass 3 for that
        // case.
        int color;
        if (type == 2) {
            color = R.color.link_text;
        } else if (type == 1) {
            color = R.color.text_warn;
        } else {
            color = R.color.bg_praxis_item_color;
        }
        titleView.setTextColor(getResources().getColor(color));
        tView.setTextColor(getResources().getColor(color));
    }

    /**
     * Detaches children from index 0 until none are left. The row views stay in optionViewCache,
     * so setOptions can add them again.
     */
    private void removeAllOptionViews() {
        while (getChildCount() > 0) {
            getChildAt(0);
            removeViewAt(0);
        }
    }

    /**
     * Adds one option's row and sets its content, click target, background and colors. An option
     * with a null id adds nothing. position is the 1-based count that onClick passes to the detail
     * listener.
     */
    private void addOptionView(AnswerItem o, int position, boolean full) {
        if (o.getId() != null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(getContext());
            }

            View group = null;
            // A cached row comes back with whatever an earlier pass left on it, so every setting
            // below is applied again on each call.
            if (optionViewCache != null && optionViewCache.containsKey(o.getId())) {
                group = optionViewCache.get(o.getId());
            }
            if (null == group) {
                if (optionViewCache == null) {
                    optionViewCache = new HashMap<>();
                }
                // Inflated with attachToRoot false, so the addView below attaches it exactly once.
                group = inflater.inflate(R.layout.praxis_option_item, PraxisOptionsView.this, false);
                optionViewCache.put(o.getId(), group);
            }

            // A cached row must be detached first, which setOptions does through
            // removeAllOptionViews; Android throws IllegalStateException when addView gets a view
            // that still has a parent.
            addView(group);

            View point = group.findViewById(R.id.proportion_view);
            TextView tv = (TextView) group.findViewById(R.id.proportion);
            TextView tv_left = (TextView) group.findViewById(R.id.proportion_left);
            ViewStub stub = (ViewStub) group.findViewById(R.id.web_view_stub);
            TextView title = (TextView) group.findViewById(R.id.praxis_option_value);
            String pOptionValue = o.getValue();

            // A value without tags goes to the plain title. A non-empty value still passes through
            // Html.fromHtml, so character entities are decoded.
            if (!Utility.containsHtmlTag(pOptionValue)) {
                if (!StringUtils.isEmpty(pOptionValue)) {
                    title.setText(Html.fromHtml(pOptionValue));
                } else {
                    title.setText(pOptionValue);
                }
                title.setVisibility(View.VISIBLE);
                if (stub != null)
                    stub.setVisibility(GONE);
            } else {
                if (stub != null) {
                    // A ViewStub can be inflated only once. After that it is removed from the row,
                    // so a cached row finds the stub null here and reloads the web view it
                    // inflated earlier.
                    View stubView = stub.inflate();
                    MGWebView webView = (MGWebView) stubView.findViewById(R.id.webview);
                    // In VC mode the web view is transparent, so the row's VC background shows
                    // through it.
                    if (fromVc) {
                        stubView.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                    loadWebOption(webView, o);
                    stub.setVisibility(View.VISIBLE);
                } else {
                    MGWebView webView = (MGWebView) group.findViewById(R.id.webview);
                    if (webView != null) {
                        loadWebOption(webView, o);
                    }
                }
                // A web option hides the plain title and the proportion marker.
                title.setVisibility(View.GONE);
                point.setVisibility(View.GONE);
            }

            View select = group.findViewById(R.id.option_item_selected);
            // With neither listener set the selector is hidden. Otherwise it carries the option
            // and its position as tags for onClick.
            if (optionSelectListener == null && answerDetailListener == null) {
                select.setVisibility(GONE);
            } else {
                select.setTag(o);
                select.setTag(R.id.tag_id, position);
                select.setOnClickListener(this);
                select.setVisibility(View.VISIBLE);
            }

            View webViewLayout = group.findViewById(R.id.option_webview_item);
            if (fromVc) {
                webViewLayout.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
            }

            TextView titleView = (TextView) group.findViewById(R.id.title);
            titleView.setTextColor(getResources().getColor(R.color.bg_praxis_item_color));
            // INVISIBLE rather than GONE keeps the title's space in the layout when there is no
            // title.
            if (!StringUtils.isEmpty(o.getTitle())) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(o.getTitle());
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }

            // Ids are compared as strings; a picked item whose id is null becomes "null" and
            // matches no real option.
            String questionId = String.valueOf(o.getQuestionId());
            String answerId = String.valueOf(o.getId());
            // The marker starts hidden and is shown again only in teacher mode outside VC.
            point.setVisibility(GONE);

            // Selection mode highlights this row when the map's list for its question holds an
            // item with the same id. Example: with {"12": [id 3]}, option 3 of question 12 is
            // highlighted and the other rows of that question are cleared.
            if (optionSelectListener != null) {
                // 自己是否选中该答案
                boolean selected = false;
                if (optionSelectMap != null && optionSelectMap.containsKey(questionId)) {
                    List<AnswerItem> l = optionSelectMap.get(questionId);
                    Iterator<AnswerItem> ite = l.iterator();
                    while (ite.hasNext()) {
                        AnswerItem item = ite.next();
                        if (StringUtils.nullSafeEquals(String.valueOf(item.getId()), answerId)) {
                            selected = true;
                            break;
                        }
                    }
                    if (selected) {
                        if (fromVc)
                            webViewLayout.setBackgroundResource(R.drawable.pref_vc_praxis_full_diver);
                        else
                            webViewLayout.setBackgroundResource(R.drawable.pref_praxis_full_diver);

                        webViewLayout.setSelected(true);
                    } else {
                        if (fromVc)
                            webViewLayout.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                        else
                            webViewLayout.setBackgroundResource(R.drawable.bg_pref_item_none_divider);

                        webViewLayout.setSelected(false);
                    }

                } else {
                    if (fromVc)
                        webViewLayout.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                    else
                        webViewLayout.setBackgroundResource(R.drawable.bg_pref_item_none_divider);
                    webViewLayout.setSelected(false);
                }
            }
            // Answered mode runs after the selection block and overrides its background. The
            // user's own pick is highlighted. The correct option takes the link color whether or
            // not it was picked, a picked wrong option takes the warning color, and every other
            // option keeps the default.
            if (joinFlag) {
                if (o.isSelected()) { // 当前选的是对应的答案
                    if (fromVc)
                        webViewLayout.setBackgroundResource(R.drawable.pref_vc_praxis_full_diver);
                    else
                        webViewLayout.setBackgroundResource(R.drawable.pref_praxis_full_diver);

                    webViewLayout.setSelected(true);
                    if (o.getRightFlag() != null && Constants.AnswerFlag.RIGHT == o.getRightFlag()) {
                        setTextColors(titleView, title, 2);
                    } else {
                        // 答错颜色
                        setTextColors(titleView, title, 1);
                    }

                } else {
                    if (fromVc)
                        webViewLayout.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                    else
                        webViewLayout.setBackgroundResource(R.drawable.bg_pref_item_none_divider);
                    webViewLayout.setSelected(false);
                    if (o.getRightFlag() != null && Constants.AnswerFlag.RIGHT == o.getRightFlag()) {
                        // 是否是答案
                        setTextColors(titleView, title, 2);
                    } else {
                        // 不是答案
                        setTextColors(titleView, title, 3);
                    }
                }

                tv.setVisibility(GONE);
                point.setVisibility(GONE);

            }
            // Teacher mode shows each option's share of answers, in the link color for the correct
            // option and the warning color for the others; a null percent shows as 0%.
            if (isTeacher) {
                int critical = getContext().getResources().getColor(R.color.link_text);
                UserInfo userInfo = UserInfo.getInstance();
                // A user theme color, when present, replaces the default link color.
                if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                    critical = userInfo.getLinkTextColor(getContext());
                }
                int ratio = (o.getPercent() == null) ? 0 : o.getPercent();
                if (fromVc) {
                    // 选项统计
                    point.setVisibility(View.GONE);
                    tv.setVisibility(View.GONE);
                    tv_left.setVisibility(View.VISIBLE);
                    tv_left.setText(ratio + "%");
                    if (o.getRightFlag() != null && Constants.AnswerFlag.RIGHT == o.getRightFlag()) {
                        tv_left.setTextColor(critical);
                    } else {
                        tv_left.setTextColor(resources.getColor(R.color.text_warn));
                    }
                } else {
                    // Outside VC the marker and the right-hand text view carry the percentage.
                    point.setVisibility(GONE);
                    point.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(ratio + "%");
                    if (o.getRightFlag() != null && Constants.AnswerFlag.RIGHT == o.getRightFlag()) {
                        tv.setTextColor(critical);
                    } else {
                        tv.setTextColor(resources.getColor(R.color.text_warn));
                    }
                }
            }
        }
    }

    /**
     * Loads the option's HTML into the web view. In answered mode the HTML is first wrapped with a
     * color: one color for the correct option, a second for a picked wrong option and a third for
     * any other option. This matches the coloring setTextColors gives plain rows.
     */
    private void loadWebOption(MGWebView webView, AnswerItem o) {
        String text = o.getValue();

        // 对答案进行答案颜色标记(回答/未回答)
        if (joinFlag) {
            int critical;
            if (o.isSelected()) { // 当前选的是对应的答案
                if (o.getRightFlag() != null && Constants.AnswerFlag.RIGHT == o.getRightFlag()) {
                    critical = 2;
                    text = Utility.buildStyledHtml(text, critical == 2 ? "#2DBE60" : "#EA3C00");
                } else {
                    critical = 1;
                    text = Utility.buildStyledHtml(text, critical == 2 ? "#2DBE60" : "#EA3C00");
                }

            } else {
                if (o.getRightFlag() != null && Constants.AnswerFlag.RIGHT == o.getRightFlag()) {
                    critical = 2;
                    text = Utility.buildStyledHtml(text, critical == 2 ? "#2DBE60" : "#222222");

                } else {
                    critical = 3;
                    text = Utility.buildStyledHtml(text, critical == 2 ? "#2DBE60" : "#222222");

                }
            }
        }
        // Runs on every load, including reloads of a cached row's web view.
        Utility.configureWebView(webView, webView.getContext());
        Utility.loadHtmlWithStyle(webView, text, Constants.PRAXIS_CLASS_PATH);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Restyles the attached rows in place after a tap, without rebuilding them. Options are paired
     * with children by the index i, so the pairing holds only while each option in the list
     * produced a row in the same order.
     */
    private void refreshSelection() {

        int i = 0;
        for (AnswerItem option : options) {
            if (option == null) {
                continue;
            }
            View optionView = getChildAt(i);
            if (optionView == null) {
                continue;
            }
            if (i == options.size() - 1) {
            }
            View selectView = optionView.findViewById(R.id.option_webview_item);
            if (selectView == null) {
                continue;
            }

            if (fromVc)
                selectView.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);

            String answerId = String.valueOf(option.getId());
            String questionId = String.valueOf(option.getQuestionId());

            // A question missing from the map clears the row's highlight.
            if (!optionSelectMap.containsKey(questionId)) {
                if (fromVc)
                    selectView.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                else
                    selectView.setBackgroundResource(R.drawable.bg_pref_item_none_divider);

                selectView.setSelected(false);
                continue;
            }

            // Uses the same id match as addOptionView; a null list also clears the highlight.
            List<AnswerItem> l = optionSelectMap.get(questionId);
            if (l != null) {
                Iterator<AnswerItem> ite = l.iterator();
                // 自己是否选中答案
                boolean selected = false;
                while (ite.hasNext()) {
                    AnswerItem item = ite.next();
                    if (StringUtils.nullSafeEquals(String.valueOf(item.getId()), answerId)) {
                        selected = true;
                        break;
                    }
                }
                if (selected) {
                    if (fromVc)
                        selectView.setBackgroundResource(R.drawable.pref_vc_praxis_full_diver);
                    else
                        selectView.setBackgroundResource(R.drawable.pref_praxis_full_diver);

                    selectView.setSelected(true);
                } else {
                    if (fromVc)
                        selectView.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                    else
                        selectView.setBackgroundResource(R.drawable.bg_pref_item_none_divider);

                    selectView.setSelected(false);
                }
            } else {
                if (fromVc)
                    selectView.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                else
                    selectView.setBackgroundResource(R.drawable.bg_pref_item_none_divider);

                selectView.setSelected(false);
            }
            i++;
        }
    }

    /**
     * 析构方法
     */
    public void release() {
        // Drops the cached rows, so the next setOptions inflates new ones; rows that are attached
        // now stay on screen.
        if (optionViewCache != null) {
            optionViewCache.clear();
        }
        optionViewCache = null;
    }

    /**
     * Rebuilds the whole list. type and resources are stored before any row is built because
     * addOptionView and onClick read them. A null or empty list hides this view. The position
     * count skips null entries and starts at 1, so [A, null, B] gives positions 1 and 2.
     */
    public void setOptions(List<AnswerItem> params, String type) {
        resources = getContext().getResources();
        this.type = type;
        this.options = params;
        removeAllOptionViews(); // 移除所有子视图

        if (params == null || params.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);

        int index = 0;
        for (AnswerItem param : params) {
            if (param == null) {
                continue;
            }
            index++;
            addOptionView(param, index, index == params.size());
        }
    }

    /**
     * Handles a tap on a row's selector. Without a detail listener it toggles the option's id in
     * the map's list for its question, restyles the rows and hands the list to
     * optionSelectListener. With a detail listener it only reports the position and the id.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() != R.id.option_item_selected)
            return;

        if (optionSelectListener == null && answerDetailListener == null) {
            return;
        }
        AnswerItem option = (AnswerItem) v.getTag();
        if (null != option) {
            String questionId = String.valueOf(option.getQuestionId());
            String answerId = String.valueOf(option.getId());

            if (null == answerDetailListener) {

                // A question's list is created on its first tap and stays in the shared map, even
                // after it becomes empty.
                if (!optionSelectMap.containsKey(questionId)) {
                    List<AnswerItem> list = new ArrayList<AnswerItem>();
                    optionSelectMap.put(questionId, list);
                }
                List<AnswerItem> list = optionSelectMap.get(questionId);
                // The clear runs before the search, so tapping the chosen option in these types
                // keeps it chosen. Trace: the list is [3]; tapping 3 clears it, the search finds
                // nothing, and 3 is added back.
                if ("6".equals(type) || "14".equals(type)) {// 单选 - 清除原有
                    list.clear();
                }

                boolean selected = false;
                AnswerItem item = null;
                Iterator<AnswerItem> ite = list.iterator();
                while (ite.hasNext()) { // 遍历，如果包含该项，则退出循环
                    item = ite.next();
                    if (StringUtils.nullSafeEquals(String.valueOf(item.getId()), answerId)) {
                        selected = true;
                        break;
                    }
                }
                // Multiple choice toggles. Trace: [3] plus a tap on 5 gives [3, 5], and a second
                // tap on 3 gives [5].
                if (selected) { // 已经选择，则删除该项
                    list.remove(item);
                } else { // 未选择，添加该项
                    // The new item carries only the id, which is all the matching code compares;
                    // the id goes through its string form and back to a long.
                    AnswerItem obj = new AnswerItem();
                    obj.setId(Long.parseLong(answerId));
                    list.add(obj);
                }

                // Rows are restyled before the listener sees the list.
                refreshSelection();

                optionSelectListener.onOptionsChanged(questionId, list);

            } else {
                // The 1-based position tagged in addOptionView.
                int position = (Integer) v.getTag(R.id.tag_id);
                answerDetailListener.onAnswerDetail(position, answerId);
            }
        }

    }

    /**
     * 设置参加回答标记
     */
    public void setJoinFlag(boolean value) {
        joinFlag = value;
    }

    /**
     * 设置是否是老师端标记
     */
    public void setIsTeacher(boolean teacher) {
        isTeacher = teacher;
    }

    /**
     * 设置选项选中事件监听
     */
    public void setOptionSelectListener(OptionSelectListener l) {
        optionSelectListener = l;
    }

    /**
     * 设置选项选中Map
     */
    public void setOptionSelectMap(HashMap<String, List<AnswerItem>> map) {
        optionSelectMap = map;
    }

    /**
     * A non-null listener turns taps into detail requests instead of selection toggles.
     */
    public void setAnserDetailListener(AnswerDetailListener listener) {
        answerDetailListener = listener;
    }

    /**
     * Read while rows are built, so it must be set before setOptions.
     */
    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }


    /**
     * 选项选中事件监听接口
     */
    public interface OptionSelectListener {

        /**
         * Receives the live list from the selection map, not a copy.
         */
        void onOptionsChanged(String questionId, List<AnswerItem> list);

        void onOptionSelected(String num, int id);
    }

    // 选项点击时回传位置与选项id
    public interface AnswerDetailListener {

        /**
         * position counts only non-null options and starts at 1.
         */
        void onAnswerDetail(int position, String optionId);
    }
}
