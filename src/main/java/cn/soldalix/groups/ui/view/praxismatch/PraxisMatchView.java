/*
 * Shows a matching exercise as two columns of option rows with a DrawLineView between them, and
 * turns taps into lines and saved answer pairs. bindData splits the question's options by type
 * into the left and right columns, numbering left points 0, 2, 4… and right points 1, 3, 5…. It
 * then calls updateLayout, which sizes the line area and posts a delayed redraw. A tap on one row
 * of each side calls connectPoints, which draws the line and calls recordPair; recordPair writes
 * the flattened pairs into the caller's optionsMap under praxisId and reports them to the
 * MatchListener. The redraws run on the handler 300 ms later: redrawSavedLines replays saved
 * pairs, while redrawLines draws answer lines in analysis or auto mode, and both reuse
 * leftSelected and rightSelected as scratch.
 */
package cn.soldalix.groups.ui.view.praxismatch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needs left_view, right_view and line_view children from its layout XML. onFinishInflate looks
 * them up, and bindData and the row builders use them without null checks.
 */
public class PraxisMatchView extends LinearLayout implements View.OnClickListener {

    private LinearLayout leftView;
    private LinearLayout rightView;
    private DrawLineView lineView;
    /**
     * Options of the bound question in data order; each row's tag is an index into this list.
     */
    List<AnswerItem> praxisItems;
    private LayoutInflater inflater;
    private MatchListener listener;
    /**
     * These counters and the point maps are reset on every bind, so point numbers follow the row
     * order of the options currently bound.
     */
    private Integer nextLeftPoint = 0;
    /**
     * Left points are even and right points odd, so no number names a point on both sides.
     * selectedPointPairs relies on this, since it keys both sides in one map.
     */
    private Integer nextRightPoint = 1;
    private View lastSelectedView; // 记录最近选中的View
    /**
     * Maps a left option's data index to its point number; rightPointIds does the same for the
     * right column. Only indices that got a row have an entry, so looking up the other side's
     * index returns null.
     */
    private HashMap<Integer, Integer> leftPointIds;
    private HashMap<Integer, Integer> rightPointIds;
    private String praxisId;
    /**
     * Caller-owned map from exercise id to its flattened saved pairs. recordPair writes to it
     * without a null check, so it must be set before the first connection.
     */
    private HashMap<String, List<AnswerItem>> optionsMap; // 回调
    /**
     * Maps a left option id string to the two-item pair saved for it. A new line from the same
     * left option replaces that entry.
     */
    private HashMap<String, List<AnswerItem>> pairedOptions; // 连线已回答题结果
    private Integer leftSelected, rightSelected; // 左右选中点
    /**
     * Maps a point number to the data index of the row that first produced it; recordPair uses it
     * to turn two point numbers back into options.
     */
    private HashMap<Integer, Integer> selectedPointPairs; // 已选pair
    private boolean analysis; // 控制布局分析
    private ArrayList<View> recycledViews; // 复用空间
    private boolean showLineAuto; // 自动连线, 展示答案使用
    private boolean teacher;
    // 每选项都有唯一点
    private HashMap<String, Integer> pointIdMap;

    public interface MatchListener {
        void onOptionsChanged(String key, List<AnswerItem> items); // 连线结果回调
    }

    public void setPraxisMatchListener(MatchListener listener) {
        this.listener = listener;
    }

    public void setOptionsMap(HashMap<String, List<AnswerItem>> optionsMap) {
        this.optionsMap = optionsMap;
    }

    public void setAnalysis(boolean analysis) {
        this.analysis = analysis;
    }

    public PraxisMatchView(Context context) {
        super(context);
    }

    public PraxisMatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraxisMatchView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PraxisMatchView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Message 101 replays answer lines and 102 replays saved lines. Built with the no-argument
     * constructor, it runs on the looper of the thread that creates the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                redrawLines();
            } else if (msg.what == 102) {
                redrawSavedLines();
            }
        }
    };


    /**
     * Rebuilds both columns for one exercise. pairedOptions is reloaded from the saved items,
     * grouped by parentId, because recordPair rewrites the whole saved list and must keep pairs
     * made before this bind.
     */
    public void bindData(Question question, String praxisId) {
        // 复用
        recycleViews();
        // 已连线结果只取本题已保存的
        if (pairedOptions != null) pairedOptions.clear();
        if (optionsMap != null && optionsMap.get(praxisId) != null) {
            if (pairedOptions == null) pairedOptions = new HashMap<String, List<AnswerItem>>();
            for (AnswerItem saved : optionsMap.get(praxisId)) {
                if (saved == null) continue;
                List<AnswerItem> pair = pairedOptions.get(saved.getParentId());
                if (pair == null) pairedOptions.put(saved.getParentId(), pair = new ArrayList<AnswerItem>());
                pair.add(saved);
            }
        }
        this.praxisId = praxisId;
        // A null question leaves the praxisItems of the previous bind in place.
        if (question != null)
            this.praxisItems = question.getOptions();

        if (this.praxisItems == null || this.praxisItems.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        inflater = LayoutInflater.from(getContext());
        lineView.setPointText(praxisItems);
        // The index is the option's position in praxisItems, and it is shared by both columns.
        // onClick and redrawLines read praxisItems by this same number.
        int index = 0;
        if (pointIdMap == null) pointIdMap = new HashMap<>();
        else pointIdMap.clear();
        if (leftPointIds != null) leftPointIds.clear();
        if (rightPointIds != null) rightPointIds.clear();
        nextLeftPoint = 0;
        nextRightPoint = 1;
        if (selectedPointPairs != null) selectedPointPairs.clear();
        leftSelected = null;
        rightSelected = null;

        // Example: options [A type 1, B type 1, C type 2, D type 2] give A point 0, B point 2, C
        // point 1 and D point 3, with data indices 0 to 3.
        for (AnswerItem item : praxisItems) {
            // 左右画点
            String value = item.getContent();
            Long praxisItemId = item.getId();
            if (item.getType() != null) {
                if (item.getType() == 1) {
                    addLeftItem(praxisItemId, value, index);
                    index++;

                } else {
                    // Any non-null type other than 1 is placed in the right column.
                    addRightItem(praxisItemId, value, index);
                    index++;

                }

            } else {
                // An option with a null type gets no row or point but still advances index, so
                // later tags keep matching praxisItems positions.
                index++;
            }
        }
        updateLayout();
    }

    // 复用view
    private void recycleViews() {
        // Rows are detached from both columns into one pool. The add methods take from its head
        // before inflating, so a row may move to the other column.
        while (leftView.getChildCount() > 0) {
            View view = leftView.getChildAt(0);
            if (recycledViews == null) recycledViews = new ArrayList<View>();
            recycledViews.add(view);
            leftView.removeView(view);
        }
        while (rightView.getChildCount() > 0) {
            View view = rightView.getChildAt(0);
            if (recycledViews == null) recycledViews = new ArrayList<View>();
            recycledViews.add(view);
            rightView.removeView(view);
        }
    }

    /**
     * Takes point numbers, not data indices: the line goes to the view and the pair to the saved
     * answer.
     */
    private void connectPoints(int left, int right) {
        lineView.drawLine(left, right);
        // 记录连线结果
        recordPair(left, right);
    }

    /**
     * Both columns inflate praxis_match_left_view, so onClick tells the sides apart by the
     * option's type, not by the column that was tapped.
     */
    private void addRightItem(Long praxisItemId, String keyString, Integer dataIndex) {
        View view;
        if (recycledViews != null && !recycledViews.isEmpty()) {
            view = recycledViews.remove(0);
        } else {
            view = inflater.inflate(R.layout.praxis_match_left_view, this,
                    false);
        }
        if (rightPointIds == null) {
            rightPointIds = new HashMap<Integer, Integer>();
        }

        TextView textView = (TextView) view.findViewById(R.id.leftkey);
        View rootView = view.findViewById(R.id.left_root);
        rootView.setTag(dataIndex);
        rootView.setOnClickListener(this);
        textView.setText(keyString);
        rightView.addView(view);
        // 记录点对应序号
        if (!rightPointIds.containsKey(dataIndex)) {
            // Each data index is added once per bind, so the counter steps by two for each new
            // row.
            rightPointIds.put(dataIndex, nextRightPoint);
            nextRightPoint += 2;
        }
        // 记录选项ID对应的点
        if (praxisItemId != null)
            if (!pointIdMap.containsKey(String.valueOf(praxisItemId)))
                pointIdMap.put(String.valueOf(praxisItemId), rightPointIds.get(dataIndex));
    }

    /**
     * Mirror of addRightItem for type-1 options, taking even point numbers from nextLeftPoint.
     */
    private void addLeftItem(Long praxisItemId, String keyString, Integer dataIndex) {
        View view;
        if (recycledViews != null && !recycledViews.isEmpty()) {
            view = recycledViews.remove(0);
        } else {
            view = inflater.inflate(R.layout.praxis_match_left_view, this,
                    false);
        }
        if (leftPointIds == null) {
            leftPointIds = new HashMap<Integer, Integer>();
        }

        TextView textView = (TextView) view.findViewById(R.id.leftkey);
        View rootView = view.findViewById(R.id.left_root);
        rootView.setTag(dataIndex);
        rootView.setOnClickListener(this);
        textView.setText(keyString);
        leftView.addView(view);
        // 记录点对应序号
        if (!leftPointIds.containsKey(dataIndex)) {
            leftPointIds.put(dataIndex, nextLeftPoint);
            nextLeftPoint += 2;
        }
        // 记录选项ID对应的点
        if (praxisItemId != null)
            if (!pointIdMap.containsKey(String.valueOf(praxisItemId)))
                pointIdMap.put(String.valueOf(praxisItemId), leftPointIds.get(dataIndex));
    }

    /**
     * 记录链接点ID, 保存连线顺序,
     */
    private void recordPair(int left, int right) {
        if (praxisItems == null || praxisItems.isEmpty()) return;
        // Tracing the taps A then D: left is 0 and right is 3, and selectedPointPairs maps 0→0 and
        // 3→3. So leftItem is A and rightItem is D, and the saved pair is {A, type 1} and {D, type
        // 2}, both with A's id as parentId.
        int leftIndex = 0, rightIndex = 0;
        // 寻找左右连接点在数据源中的位置
        if (selectedPointPairs != null && !selectedPointPairs.isEmpty()) {
            // Both point numbers must be in selectedPointPairs, which onClick fills before
            // connectPoints. With an empty map, both indices stay 0.
            leftIndex = selectedPointPairs.get(left);
            rightIndex = selectedPointPairs.get(right);
        }
        //关联选项ID,取左侧选项的ID
        AnswerItem leftItem = praxisItems.get(leftIndex);
        AnswerItem rightItem = praxisItems.get(rightIndex);
        Long key;
        // leftItem comes from a left point, which only type-1 options get, so the pair is filed
        // under its left option's id.
        if (leftItem.getType() == 1) {
            key = leftItem.getId();
        } else {
            key = rightItem.getId();
        }

        // 左右都有值
        List<AnswerItem> paired = new ArrayList<AnswerItem>();
        // add首
        AnswerItem first = new AnswerItem();
        first.setId(leftItem.getId());
        first.setType(leftItem.getType());
        first.setParentId(String.valueOf(key));
        paired.add(first);
        // add尾
        AnswerItem last = new AnswerItem();
        last.setId(rightItem.getId());
        last.setType(rightItem.getType());
        last.setParentId(String.valueOf(key));
        paired.add(last);
        if (pairedOptions == null)
            pairedOptions = new HashMap<String, List<AnswerItem>>();
        pairedOptions.put(String.valueOf(key), paired);
        List<AnswerItem> backItems = new ArrayList<AnswerItem>();
        // Flattens every stored pair, including those restored in bindData, into one list that
        // replaces the saved answer for praxisId. HashMap iteration gives the pairs in no fixed
        // order.
        for (Map.Entry<String, List<AnswerItem>> entry : pairedOptions
                .entrySet()) {
            List<AnswerItem> value = entry.getValue();
            if (value != null && !value.isEmpty()) {
                if (backItems != null)
                    backItems.addAll(value);
            }
        }
        // 回调给外部
        optionsMap.put(praxisId, backItems);

        List<AnswerItem> items = optionsMap.get(praxisId);
        // onClick has already returned early when listener is null, so the callback is reached
        // only with a listener set.
        listener.onOptionsChanged(praxisId, items);

    }

    /**
     * 设定背景颜色, 处理成功后背景消失.
     *
     * @param view 点击view
     */
    private void setBackGround(View view) {
        // 两点都已选中时恢复默认背景
        if (leftSelected != null && rightSelected != null) {
            // 设置默认背景
            lastSelectedView.setBackgroundResource(R.drawable.bg_praxis_match_option);
            // Together with the line above, this clears the green mark from both ends of the new
            // line; lastSelectedView was set by the first tap of the pair.
            view.setBackgroundResource(R.drawable.bg_praxis_match_option);
            return;
        }
        // 记录最近选中过的View
        lastSelectedView = view;
    }

    /**
     * Handles taps on any option row. A tap sets leftSelected or rightSelected by the option's
     * type, and a later tap on the same side replaces it. Once both are set, the line is drawn and
     * saved and both are cleared.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        int index = 0;
        if (viewId == R.id.left_root) {
            if (listener == null) return;
            // 设定点击效果
            index = (Integer) v.getTag();
            int praxisType = 0;
            if (praxisItems != null && !praxisItems.isEmpty()) {
                AnswerItem item = praxisItems.get(index);
                if (item != null) {
                    // 1-左, 2-右
                    Integer type = item.getType();
                    if (type != null) {
                        praxisType = type;
                        if (praxisType == 1) {
                            // 是否点击过
                            if (leftPointIds != null && !leftPointIds.isEmpty())
                                leftSelected = leftPointIds.get(index);
                        } else {
                            if (rightPointIds != null && !rightPointIds.isEmpty())
                                rightSelected = rightPointIds.get(index);
                        }
                    }
                }
            }
            // 选项为空
            if (selectedPointPairs == null)
                selectedPointPairs = new HashMap<Integer, Integer>();
            // Remembers which data index each point came from. Only the first index seen is kept,
            // which is the same index anyway, because point numbers are unique within one bind.
            if (leftSelected != null && !selectedPointPairs.containsKey(leftSelected)) {
                selectedPointPairs.put(leftSelected, index);
            }
            if (rightSelected != null && !selectedPointPairs.containsKey(rightSelected)) {
                selectedPointPairs.put(rightSelected, index);
            }

            // Marks the tapped row until the pair completes.
            v.setBackgroundResource(R.drawable.color_green_corner);
            // 寻找左右拐点, 开始连线
            if (leftSelected != null && rightSelected != null) {
                // 连线
                connectPoints(leftSelected, rightSelected);
                // 清除背景颜色
                setBackGround(v);
                // 清空左右值
                leftSelected = null;
                rightSelected = null;

            } else {
                // 设定背景颜色
                setBackGround(v);
            }
        }
    }

    /**
     * 恢复连线
     */
    private void redrawLines() {
        // Draws answer lines from the options' own data. In analysis mode, each option is joined
        // in the cancel colour to every other option sharing its parentId. Otherwise, a type-1
        // option with matchIds is joined to the first right option whose id is in that list.
        if (praxisItems == null) return;
        // 根据每个Item的id
        for (int i = 0; i < praxisItems.size(); i++) {
            AnswerItem item = praxisItems.get(i);

            if (item == null) continue;
            Long praxisItemId = item.getId();
            if (praxisItemId == null) continue;
            String parentId = item.getParentId();

            if (item != null) {
                // Without analysis, an option with empty matchIds has nothing to draw and reaches
                // the continue below.
                if (StringUtils.isEmpty(praxisItems.get(i).getMatchIds()) || analysis) {
                    if (analysis) {
                        if (item.getType() != null && item.getType() == 1) {
                            if (leftPointIds != null)
                                leftSelected = leftPointIds.get(i);
                        } else if (item.getType() != null && item.getType() == 2) {
                            if (rightPointIds != null)
                                rightSelected = rightPointIds.get(i);
                        }
                        // 设定颜色
                        lineView.getLinePaint().setColor(getContext().getResources().getColor(R.color.share_cancel_color));

                        // Example: A (left 0) and D (right 3), both with parentId p. At A's turn
                        // the scan finds D and draws 0–3; at D's turn the same line is drawn again
                        // from the right end.
                        for (int k = 0; k < praxisItems.size(); k++) {
                            AnswerItem answerItem = praxisItems.get(k);
                            if (answerItem == null) continue;
                            if (StringUtils.nullSafeEquals(parentId, answerItem.getParentId())
                                    && !praxisItemId.equals(answerItem.getId())) {
                                // The null checks keep the endpoint already set from item i, so
                                // the scan only fills in the other side.
                                if (answerItem.getType() != null && answerItem.getType() == 1 && leftSelected == null) {
                                    if (leftPointIds != null)
                                        leftSelected = leftPointIds.get(k);
                                } else if (answerItem.getType() != null && answerItem.getType() == 2 && rightSelected == null) {
                                    if (rightPointIds != null)
                                        rightSelected = rightPointIds.get(k);
                                }
                                if (leftSelected != null && rightSelected != null) {
                                    // 设定连线
                                    lineView.drawLine(leftSelected, rightSelected);
                                    leftSelected = null;
                                    rightSelected = null;
                                }
                            }
                        }
                    }
                    continue;
                }
                // 关联item的id
                String matchParentId = praxisItems.get(i).getMatchIds();
                if (item.getType() == 1) if (leftPointIds != null)
                    leftSelected = leftPointIds.get(i);
                for (int j = 0; j < praxisItems.size(); j++) {
                    AnswerItem subItem = praxisItems.get(j);
                    // Matches whole id tokens in matchIds, never a digit substring.
                    if (subItem != null && containsId(matchParentId, subItem.getId())) {
                        // 关联选项id不能等于当前选项id
                        if (!praxisItemId.equals(subItem.getId()))
                            if (rightPointIds != null) {
                                rightSelected = rightPointIds.get(j);

                                // 设定颜色
                                // 正确为绿色
                                if (!StringUtils.nullSafeEquals(parentId, subItem.getParentId())) {
                                    lineView.getLinePaint().setColor(getContext().getResources().getColor(R.color.send_fail_color));
                                } else {
                                    lineView.getLinePaint().setColor(getContext().getResources().getColor(R.color.vc_paint_green_color));
                                }

                                // leftSelected is cleared after the first line, so later matches
                                // for the same option find no left point and draw nothing.
                                if (leftSelected != null && rightSelected != null) {
                                    // 设定连线
                                    lineView.drawLine(leftSelected, rightSelected);
                                    leftSelected = null;
                                    rightSelected = null;
                                }
                            }
                    }
                }
            }
        }
    }

    // 匹配完整的选项ID
    private static boolean containsId(String ids, Long id) {
        if (id == null) return false;
        String target = String.valueOf(id);
        // Splits on runs of non-digits and compares whole tokens: for "10,21", id 21 matches but
        // id 1 does not. The only caller passes matchIds after its StringUtils.isEmpty check.
        for (String part : ids.split("[^0-9]+")) {
            if (part.equals(target)) return true;
        }
        return false;
    }

    /**
     * 恢复选择项链接.
     */
    private void redrawSavedLines() {
        // 没值 返回
        if (optionsMap == null || !optionsMap.containsKey(praxisId)) return;
        List<AnswerItem> options = optionsMap.get(praxisId);
        if (options == null || options.isEmpty()) return;
        // 父ID-子ID, 左右一一对应
        for (AnswerItem item : options) {
            // Only type-2 entries are used. Each one names its right option by id and its left
            // option by parentId, the key recordPair gave it. Type-1 entries carry their own id as
            // parentId and fail the self-link test.
            if (item == null || item.getType() == null) continue;
            // 右连接
            if (item.getType() != 2) continue;
            // Example: the saved entry {21, type 2, parent "10"} looks up pointIdMap "10" → 0 and
            // "21" → 3 and draws 0–3. Ids missing from pointIdMap draw nothing.
            Long praxisItemId = item.getId();
            if (praxisItemId == null) continue;
            // 父ID
            String matchParentId = item.getParentId();
            // 有父ID-排除自关联
            if (!StringUtils.isEmpty(matchParentId) && !StringUtils.nullSafeEquals(String.valueOf(praxisItemId), matchParentId)) {
                // 防止空指针
                if (pointIdMap == null) continue;
                // 左
                leftSelected = pointIdMap.get(matchParentId);
                // 右
                rightSelected = pointIdMap.get(String.valueOf(praxisItemId));
                // 连点
                if (leftSelected != null && rightSelected != null) {
                    // 全部使用左右序号
                    lineView.drawLine(leftSelected, rightSelected);
                    leftSelected = null;
                    rightSelected = null;
                }
            }
        }
    }

    /**
     * 动态适配连线区域尺寸.
     */
    private void updateLayout() {
        //计算高度
        if (lineView != null && leftView != null && rightView != null) {
            int leftHeight = 0;
            int leftwidth = 0;
            int rightHeight = 0;
            // UNSPECIFIED specs give each column its natural size before layout. The line area
            // then takes the taller column's height, and the left column's width minus the
            // praxis_value_bottom dimension.
            int widthSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
            int heightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
            leftView.measure(widthSpec, heightSpec);
            rightView.measure(widthSpec, heightSpec);

            leftHeight = leftView.getMeasuredHeight();
            int padding = getResources().getDimensionPixelSize(R.dimen.praxis_value_bottom);
            leftwidth = leftView.getMeasuredWidth() - padding;
            rightHeight = rightView.getMeasuredHeight();

            ViewGroup.LayoutParams layoutParams = lineView.getLayoutParams();
            //取高
            layoutParams.height = leftHeight > rightHeight ? leftHeight : rightHeight;
            layoutParams.width = leftwidth;
            lineView.setLayoutParams(layoutParams);
        }
        // 分析或自动连线时绘制答案连线
        if (praxisItems != null && !praxisItems.isEmpty() && (analysis || showLineAuto)) {

            // A pending request of the same kind is dropped first, so fast rebinding leaves a
            // single redraw that runs against the latest bind's maps. In analysis or auto mode,
            // saved lines are not replayed.
            if (handler.hasMessages(101))
                handler.removeMessages(101);
            handler.sendEmptyMessageDelayed(101, 300);
        } else if (optionsMap != null && optionsMap.containsKey(praxisId)) {
            // 恢复已保存的连线
            List<AnswerItem> tempOptions = optionsMap.get(praxisId);
            if (tempOptions != null && !tempOptions.isEmpty()) {

                if (handler.hasMessages(102))
                    handler.removeMessages(102);
                handler.sendEmptyMessageDelayed(102, 300);
            }
        }
    }

    /**
     * 释放缓存的映射.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Drops the per-bind maps. bindData recreates pointIdMap, the add methods recreate the
        // point maps, and onClick recreates selectedPointPairs.
        super.onDetachedFromWindow();
        if (pairedOptions != null) {
            pairedOptions.clear();
            pairedOptions = null;
        }
        if (rightPointIds != null) {
            rightPointIds.clear();
            rightPointIds = null;
        }
        if (leftPointIds != null) {
            leftPointIds.clear();
            leftPointIds = null;
        }
        if (selectedPointPairs != null) {
            selectedPointPairs.clear();
            selectedPointPairs = null;
        }
        if (pointIdMap != null) {
            pointIdMap.clear();
            pointIdMap = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the XML children exist. The default green paint is shared, so connectPoints
        // and redrawSavedLines draw with whatever colour redrawLines last set.
        leftView = (LinearLayout) findViewById(R.id.left_view);
        rightView = (LinearLayout) findViewById(R.id.right_view);
        lineView = (DrawLineView) findViewById(R.id.line_view);
        lineView.getLinePaint().setColor(getContext().getResources().getColor(R.color.vc_paint_green_color)); // 设定默认画笔颜色
    }

    // 是否自动展示
    public void setShowLineAuto(boolean showLineAuto) {
        // Read by updateLayout on the next bind; when true, answer lines from redrawLines are
        // drawn instead of saved ones.
        this.showLineAuto = showLineAuto;
    }

    public void setTeacher(boolean teacher) {
        this.teacher = teacher;
    }
}
