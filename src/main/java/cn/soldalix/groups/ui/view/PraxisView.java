/*
 * Renders one question as a composite view: findViews looks up the child views once the layout is
 * inflated, then bindItem (top-level questions) or bindSubItem (children of a type "15" question)
 * picks the sections to show from the question's type string and hides sections that belong to
 * other types. Most sections come from ViewStubs that are inflated the first time they are needed
 * and reused after that. The question title is loaded into a web view that is cached per question
 * id. The setters only store flags, listeners and the shared answer map that the bind methods
 * read, so they have to be called before binding. onClick sends taps to the item listener or
 * toggles the question's id in a selection list shared with the caller, and clear destroys the
 * cached web views.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.ui.adapter.PraxisSortAdapter;
import cn.soldalix.groups.ui.view.praxismatch.PraxisMatchView;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.NoDispatchSetPressedRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 题目的view
 */
public class PraxisView extends NoDispatchSetPressedRelativeLayout implements View.OnClickListener {
    /**
     * Filled by bindCompreItems with one child PraxisView per sub-question of a type "15"
     * question. bindItem hides it for every other type.
     */
    private LinearLayout noScrollList; //综合题子题列表
    /**
     * Passed to the sort adapter as its drag mode and copied into each child view of a type "15"
     * question.
     */
    private boolean showDragView; //是否显示可拖动的view

    // 文字排序内容
    private ViewStub textSortViewStub;
    /**
     * Receives the starting order and the order after each drag. The drag helper is attached only
     * when this listener is set, so without it the sort list can be shown but not reordered.
     */
    private TextSortListener textSortListener;
    /**
     * RecyclerView inflated from textSortViewStub the first time a type "17" question is bound. It
     * stays null until then, which is why the non-17 branches check it before hiding it.
     */
    private RecyclerView textSortView;
    /**
     * Forwarded to the match view and to child views of a type "15" question.
     */
    private boolean showLineAuto;

    /**
     * One web view per question id, so binding the same question again reuses a page that is
     * already loaded instead of creating and loading a new one. findViews creates the map, and
     * clear destroys its entries and sets it to null.
     */
    private HashMap<Long,MGWebView> webViewCache;
    /**
     * When set, the code uses the alternate background drawables and loads the title with
     * loadHtmlContent instead of the styled loader.
     */
    private boolean fromVc;

    /**
     * Handed to the match view for type "16" questions and copied into each child view.
     */
    private PraxisMatchView.MatchListener matchListener;
    // 是否教师
    private boolean isTeacher;

    /**
     * Together with isTeacher, decides whether types "8", "9" and "12" show an input view or a
     * value view.
     */
    private boolean joinFlag;

    private ViewStub correctStub;
    /**
     * Inflated from correctStub the first time a question of type "8", "9", "13", "16" or "17" is
     * bound while correctListener is set.
     */
    private PraxisCorrectView correctView;
    /**
     * Forwarded to the match view before each bind.
     */
    private boolean analysis;

    /**
     * If non-null, the correct view is shown for types "8", "9", "13", "16" and "17". If null, the
     * correct view is hidden.
     */
    private PraxisCorrectView.OnItemClickListener correctListener;

    private ViewStub completionInputStub;
    /**
     * For type "8", a non-null callback, together with the stub being present, enables the answer
     * input view.
     */
    private QuestionAnswerMediaView.Callback answerListener;
    /**
     * Passed to the options view and the fill value view. For type "12" it also lets a teacher see
     * the filled values.
     */
    private PraxisOptionsView.AnswerDetailListener anserDetailListener;

    /**
     * Holds only the web view of the question currently bound. Each bind removes all children
     * before adding that view.
     */
    private LinearLayout webViewContainer;
    /**
     * Replaced on every bind. When non-null, the selectable row is shown, and taps on it or on the
     * error count view toggle the question's selection.
     */
    private PraxisView.SelectionListener selectListener;

    private ViewStub matchViewStub;
    private PraxisMatchView matchView;
    /**
     * Inflated as the fill input view for type "12" when the user has not joined, is not a teacher
     * and an option select listener is set.
     */
    private ViewStub fillInputStub; //填空题-输入框样式

    /**
     * Inflated as the fill value view for type "12" when the user has joined as a student, or is a
     * teacher with an answer detail listener.
     */
    private ViewStub fillValueStub; //填空题-填写值样式

    private PraxisFillInputView fillInputView; //输入试样式

    private PraxisFillValueView fillValueView; // 输出样式

    private ViewStub scoreValueStub;
    /**
     * Inflated together with the answer value view for types "8" and "9" when the user has joined
     * and is not a teacher. It shows the first option item.
     */
    private PraxisScoreBar scoreBar;

    private ViewStub questionAnswerStub;
    private QuestionAnswerMediaView questionAnswerView;

    private ViewStub questionAnswerValueStub;
    /**
     * Shows the first option item for type "8" once the user has joined as a non-teacher. For type
     * "9" it is inflated but hidden again right away.
     */
    private QuestionAnswerMediaValueView questionAnswerValueView;

    /**
     * Turns on sorting by content in the sort list and lets the type "9" value view show the
     * uncorrected marker.
     */
    private boolean displayUncorrect; // 是否显示错题标识
    /**
     * Answers keyed by the question id as a string, held by reference and handed to every subview
     * and child view. For type "9", the first item under the question's key pre-fills the
     * completion input.
     */
    private HashMap<String, java.util.List<AnswerItem>> optionSelectMap;
    private CompletionInputView.CompletionListener completionInputListener;
    /**
     * Reset to GONE at the start of each bind. Only the type "9" value branch can show it again.
     */
    private View unCorrectItem;
    private CompletionInputView completionInputView;

    private ViewStub completionValueStub;
    private CompletionInputValueView completionValueView;

    /**
     * The web view currently placed in the container. Each bind replaces it with the cached or a
     * new view, and clear destroys it.
     */
    private  MGWebView webView;
    private  ImageView deleteView;

    //图片
    private PraxisSingleImageView.ImageClickListener singleImageListener;
    private PraxisSingleImageView singleImageView;
    private ViewStub singleImageStub;

    private View praxisItemView;
    private String praxisKey;
    /**
     * Defaults to -1 until setPraxisKey is called. It is passed with praxisKey to the fill input
     * and completion input views.
     */
    private int questionIndex = -1;
    private PraxisOptionsView.OptionSelectListener optionSelectListener;
    /**
     * Rebuilt only when a different list object is bound, so the adapter always shows the same
     * list that the drag callback swaps.
     */
    private PraxisSortAdapter sortAdapter;
    /**
     * The list the current adapter was built from. It is compared by identity, not by contents.
     */
    private java.util.List<AnswerItem> sortSource;
    /**
     * Kept so the next bind can detach it before a new helper is attached. This keeps a single
     * helper, and a single callback list, on the RecyclerView.
     */
    private ItemTouchHelper sortTouchHelper;

    private TextView joinCountView; // 答题数量
    /**
     * Defaults to true. Only bindItem forwards it to the answer input view.
     */
    private boolean showAudioView = true; // 是否显示语音view

    /**
     * The constructors only call the superclass. Child views are looked up in onFinishInflate, so
     * a PraxisView created in code without inflating its layout has null child references.
     */
    public PraxisView(Context context) {
        super(context);
    }

    public PraxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraxisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PraxisView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    // 正误判断显示排列顺序
    class SortOrderComparator implements java.util.Comparator {
        /**
         * Orders items by the natural string order of their answer content, for example "A" before
         * "B". If either content is empty according to StringUtils.isEmpty, the pair counts as
         * equal and 0 is returned.
         */
        public  int compareByOrder(AnswerItem a, AnswerItem b) {

            if (StringUtils.isEmpty(a.getAnswerContent()) || StringUtils.isEmpty(b.getAnswerContent())) {
                return 0;
            } else {
                return a.getAnswerContent().compareTo(b.getAnswerContent());
            }
        }

        /**
         * This is the raw Comparator entry point. It casts both arguments to AnswerItem, so it can
         * only be used on lists of AnswerItem.
         */
        public int compare(Object arg0, Object arg1)
        {
            return compareByOrder((AnswerItem) arg0, (AnswerItem) arg1);
        }
    }

    /**
     * Shows the options of a type "17" question as a vertical list, and when a sort listener is
     * set, reports the starting order and then the order after each drag. Sorting and drag swaps
     * change the list returned by getOptions in place, and that same list backs the adapter.
     */
    private void bindSortList(Question data, String qId) {
        if (textSortView != null && data != null) {
            final java.util.List<AnswerItem> source = data.getOptions();
            // With no options the list is hidden and the adapter, the helper and the listener are
            // all left untouched.
            if (source == null || source.isEmpty()) {
                textSortView.setVisibility(GONE);
            } else {
                textSortView.setVisibility(VISIBLE);
                // A new layout manager is set on every bind.
                textSortView.setLayoutManager(new LinearLayoutManager(getContext()));

                // In result mode the items are put in content order before display, so the order
                // the user dragged is not what is shown.
                if (displayUncorrect) {
                    Collections.sort(source, new SortOrderComparator());
                }

                // The adapter is rebuilt whenever a different list is bound, so it shows the
                // same source that the drag callback below swaps.
                if (sortAdapter == null || sortSource != source) {
                    sortAdapter = new PraxisSortAdapter(source);
                    sortSource = source;
                }
                // The flags are set on every bind, including on a reused adapter, so changing
                // setShowDragView or setDisplayUncorrect takes effect at the next bind.
                sortAdapter.setDragMode(showDragView);
                sortAdapter.setShowResult(displayUncorrect);

                textSortView.setAdapter(sortAdapter);
                // Detaching the previous helper first keeps an earlier callback, bound to an
                // earlier source list, from handling drags on the new list.
                if (sortTouchHelper != null) {
                    sortTouchHelper.attachToRecyclerView(null);
                    sortTouchHelper = null;
                }

                if (textSortListener != null) {
                    // Starting order: a fresh AnswerItem carrying only the id and a 1-based sort
                    // number is made for each option that is non-null and has a non-null id.
                    // Skipped entries do not use up a number, so options [a, no id, c] report a as
                    // 1 and c as 2.
                    java.util.List<AnswerItem> items = null;
                    int i = 1;
                    for (AnswerItem item : source) {
                        if (items == null) {
                            items = new java.util.ArrayList<>();
                        }
                        if(item !=null && item.getId() != null){
                            AnswerItem newItem = new AnswerItem();
                            newItem.setId(item.getId());
                            newItem.setSort(i);
                            items.add(newItem);
                            i ++;
                        }
                    }
                    // 初始状态
                    textSortListener.onSortChanged(qId, items);

                    // 拖动排序监听
                    sortTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                        @Override
                        public boolean isLongPressDragEnabled() {
                            return true;// 长按启动拖动
                        }

                        @Override
                        public boolean isItemViewSwipeEnabled() {
                            return false;// 侧滑删除锁定
                        }

                        // Drag is allowed up and down only, and the swipe flags are 0, so items
                        // can be reordered but not swiped away.
                        @Override
                        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;// 上下拖动
                            return makeMovementFlags(dragFlags, 0);
                        }

                        // Each move swaps the dragged item with its neighbour in the source list
                        // and in the adapter. A drag over several rows therefore arrives as a
                        // series of adjacent swaps.
                        @Override
                        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                            Collections.swap(source, srcHolder.getAdapterPosition(), targetHolder.getAdapterPosition());// 改变数据源
                            sortAdapter.notifyItemMoved(srcHolder.getAdapterPosition(), targetHolder.getAdapterPosition());
                            return false;
                        }

                        @Override
                        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                            source.remove(viewHolder.getAdapterPosition());
                            sortAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                        }
                        // Called when the drag gesture ends. The items are numbered 1..n in their
                        // current order and the source list itself is sent, not copies. For
                        // example, dragging the third of [a, b, c] to the top sends [c, a, b] with
                        // sort numbers 1, 2, 3. Nothing is sent when qId is empty.
                        @Override
                        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                            if (textSortListener != null && !StringUtils.isEmpty(qId)) {
                                int i = 1;
                                for (AnswerItem item : source ) {
                                    item.setId(item.getId());
                                    item.setSort(i);
                                    i++;
                                }
                                textSortListener.onSortChanged(qId, source);
                            }
                        }
                    });
                    sortTouchHelper.attachToRecyclerView(textSortView);
                }
            }
        }
    }

    /**
     * Called with the whole shared list of selected question ids after each toggle in onClick.
     */
    public interface SelectionListener {
        void onSelectionChanged(java.util.ArrayList<String> selectionList);
    }

    // 文字排序回调
    public interface TextSortListener {
        void onSortChanged(String qId, java.util.List<AnswerItem> list);
    }

    /**
     * Receives delete taps and taps on the analysis entry from onClick.
     */
    public interface ItemActionListener {
        void onItemDelete(Question question);
        /**
         * onClick calls this method, and by default it passes the call on to onItemClick, so an
         * implementer can override either one.
         */
        default void onItemClick8(Question question, int index) {
            onItemClick(question, index);
        }

        /** The question tapped and its index. */
        default void onItemClick(Question question, int index) {
        }
    }

    /**
     * Set by each bind call and read when a click arrives.
     */
    private ItemActionListener itemListener;

    /**
     * Adds one child PraxisView per sub-question of a type "15" question. Earlier child views are
     * removed first, so binding again replaces the set.
     */
    private void bindCompreItems(String qType, int position, Question data, boolean showEntry, boolean showErrorCount, boolean delete, ItemActionListener itemListener, PraxisView.SelectionListener selectionListener, java.util.ArrayList<String> selectedIds, int publishNum) {
        // Does nothing unless the list view exists, the type is "15" and data is non-null. For
        // other types, bindItem hides the list itself.
        if (noScrollList != null && "15".equals(qType) && data != null) {
            noScrollList.setVisibility(VISIBLE);
            // Previous child views are removed so that binding again replaces the set instead of
            // adding to it.
            noScrollList.removeAllViews();
            java.util.List<Question> list = data.getQuestions();
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    Question item = list.get(i);
                    if (item != null) {
                        // Inflated with this view as the parent for layout params but not
                        // attached. The view is added to noScrollList after it has been bound.
                        View v = LayoutInflater.from(getContext()).inflate(R.layout.praxis_new_view, this, false);
                        // The same compre padding is applied on all four sides.
                        v.setPadding(getResources().getDimensionPixelOffset(R.dimen.praxis_compre_padding), getResources().getDimensionPixelOffset(R.dimen.praxis_compre_padding), getResources().getDimensionPixelOffset(R.dimen.praxis_compre_padding), getResources().getDimensionPixelOffset(R.dimen.praxis_compre_padding));
                        // The child's own onFinishInflate has already run findViews during
                        // inflation, so it can be configured and bound right away.
                        PraxisView praxisView = (PraxisView) v.findViewById(R.id.praxis_view);
                        // Every setting and listener of the parent is copied into the child before
                        // bindSubItem, because the bind reads them. The answer map is the same
                        // object, so children record answers into the parent's map.
                        praxisView.setShowDragView(showDragView);
                        praxisView.setOptionSelectListener(optionSelectListener);
                        praxisView.setAnserDetailListener(anserDetailListener);
                        praxisView.setAnswerListener(answerListener);
                        praxisView.setSingleImageListener(singleImageListener);
                        praxisView.setOptionSelectMap(optionSelectMap);
                        praxisView.setJoinFlag(joinFlag);
                        praxisView.setIsTeacher(isTeacher);

                        praxisView.setCorrectListener(correctListener);
                        praxisView.setCompletionInputListener(completionInputListener);
                        praxisView.setDisplayUncorrect(displayUncorrect);

                        // 选填类
                        praxisView.setPraxisMatchListener(matchListener);
                        praxisView.setPraxisTextSorttListener(textSortListener);
                        praxisView.setShowLineAuto(showLineAuto);

                        // Children share the parent's question index and key, not indices of their
                        // own.
                        praxisView.setPraxisKey(questionIndex, praxisKey);
                        // Binds as a compre child with sub index i, so the title reads, for
                        // example, "3.1" for parent position 2 and the first child. Error count
                        // and delete are forced off, and the selection listener is null, so child
                        // rows cannot be selected. The item listener passed is the one bindItem
                        // stored just before calling this method.
                        praxisView.bindSubItem(true,position, i, item, showEntry, false, false, this.itemListener, null, selectedIds, publishNum);

                        noScrollList.addView(v);
                    }
                }
            }
        }
    }

    /**
     * 查询控件
     */
    private void findViews() {
        // Created here because both bind methods read and write the cache without a null check.
        webViewCache = new HashMap<>();
        noScrollList = (LinearLayout) findViewById(R.id.no_scroll_list);
        titleView = (TextView) findViewById(R.id.title);
        webViewContainer = (LinearLayout) findViewById(R.id.praxis_webview);
        optionsView = (PraxisOptionsView) findViewById(R.id.options_view);

        analysisErrorCountView = findViewById(R.id.analysis_error_count_view);
        analysisItem = findViewById(R.id.analysis_item);
        errorCountView = findViewById(R.id.error_count_view);
        // The error count row doubles as a selection toggle in onClick.
        errorCountView.setOnClickListener(this);
        errorCountDesc = (TextView) findViewById(R.id.error_count_desc);
        deleteView = (ImageView) findViewById(R.id.delete);
        praxisItemView = findViewById(R.id.praxis_item_view);

        // Only stub references are kept here. Each stub is inflated the first time a question type
        // needs it, and the inflated view is kept in its own field.
        questionAnswerStub = (ViewStub) findViewById(R.id.question_answer_stub);
        questionAnswerValueStub = (ViewStub) findViewById(R.id.question_answer_value_stub);

        scoreValueStub = (ViewStub) findViewById(R.id.score_value_stub);

        correctStub = (ViewStub) findViewById(R.id.correct_stub);

        completionInputStub = (ViewStub) findViewById(R.id.completion_input_stub);
        completionValueStub = (ViewStub) findViewById(R.id.completion_value_stub);

        fillInputStub = (ViewStub) findViewById(R.id.praxis_fill_input_stub);
        fillValueStub = (ViewStub) findViewById(R.id.praxis_fill_value_stub);

        // 选项匹配
        matchViewStub = (ViewStub) findViewById(R.id.match_view_stub);

        // 排序
        textSortViewStub = (ViewStub) findViewById(R.id.text_sort_view_stub);

        // The selectable row is optional in the layout, so every use of it is null-checked.
        if (praxisItemView != null) {
            praxisItemView.setOnClickListener(this);
        }

        unCorrectItem = findViewById(R.id.un_correct_item);

        // singleImage
        singleImageStub = (ViewStub) findViewById(R.id.single_image_stub);

        joinCountView = (TextView) findViewById(R.id.join_count_view);

    }

    private TextView titleView;
    private PraxisOptionsView optionsView;
    private View analysisItem;
    private View analysisErrorCountView;
    private View errorCountView;
    private TextView errorCountDesc;

    /**
     * 题目和答案选项清除
     */
    public void clear() {
        // Hides and destroys every cached web view, then drops the cache. Both bind methods read
        // the cache without a null check, so this view is not meant to be bound again after clear.
        if(webViewCache != null){
            for(Map.Entry<Long, MGWebView> entry: webViewCache.entrySet()){
                MGWebView v = entry.getValue();
                if(v != null){
                    v.setVisibility(View.GONE);
                    v.destroy();
                }
            }
            webViewCache.clear();
        }

        webViewCache = null;
        if (optionsView != null) {
            optionsView.release();
        }

        // The current web view is handled on its own, as it is the one still attached to the
        // container.
        if(webView != null){
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }

    /**
     * 绑定题目
     *
     * @param gPosition 题目在列表中的position
     * @param data 题目对象
     * @param showEntry 是否显示查看答案
     * @param showErrorCount 是否显示错题统计
     * @param delete 是不是错题本中的错题
     * @param selectionListener 题目选择监听
     */

    public void bindItem(int gPosition, Question data, boolean showEntry, boolean showErrorCount, boolean delete, ItemActionListener listener, SelectionListener selectionListener, java.util.ArrayList<String> selectedList, int publishNum) {
        // The title shows the 1-based position, so position 0 shows "1". A negative position
        // clears it.
        if(gPosition >= 0){
            titleView.setText(String.valueOf(gPosition+1));
        }else{
            titleView.setText("");
        }

        // Stored for onClick. The selected list is kept by reference, so toggles in onClick change
        // the caller's list.
        itemListener = listener;
        selectedIds = selectedList;
        Long id = data.getId();
        webView = null;
        // The cache is keyed by the Long id, so questions with equal ids share one web view.
        if(webViewCache.containsKey(id)){
            webView = webViewCache.get(id);
        }
        // A new web view is configured, cached and loaded only when none is cached for this id. A
        // reused view keeps the title it loaded earlier even if the question's title has since
        // changed.
        if(webView == null){
            webView = new MGWebView(getContext());

            cn.soldalix.groups.utils.Utility.configureWebView(webView, getContext());

            webView.setOnClickListener(this);
            webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The container is cleared first so it holds only this question's web view.
            webViewContainer.removeAllViews();
            webViewContainer.addView(webView);
            if (fromVc) {
                webViewContainer.setBackgroundResource(cn.soldalix.groups.R.drawable.bg_vc_pref_item_none_divider);
                // A background color of 0 is fully transparent, so the container's drawable shows
                // through the page.
                webView.setBackgroundColor(0);
            }

            // Keeps the web view out of focus traversal. Its clicks still come to this view's
            // onClick.
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);

            webViewCache.put(id,webView);

            if(fromVc){
                cn.soldalix.groups.utils.Utility.loadHtmlContent(webView, data.getTitle());
            }else{
                cn.soldalix.groups.utils.Utility.loadHtmlWithStyle(webView, data.getTitle(), Constants.PRAXIS_CLASS_PATH);
            }
        }else {
            webViewContainer.removeAllViews();
            webViewContainer.addView(webView);
        }

        // Cleared before any section runs, so a marker from an earlier type "9" bind does not stay
        // visible.
        unCorrectItem.setVisibility(GONE);

        // The row background depends on whether selection is enabled and on fromVc: four possible
        // drawables in all.
        selectListener = selectionListener;
        if (praxisItemView != null) {
            if (selectListener != null) {
                praxisItemView.setVisibility(VISIBLE);
                praxisItemView.setTag(data);

                if (fromVc) {
                    setBackgroundResource(R.drawable.pref_vc_praxis_view_full_diver);
                } else {
                    setBackgroundResource(R.drawable.pref_praxis_full_diver);
                }
            } else {
                praxisItemView.setVisibility(GONE);
                if (fromVc) {
                    setBackgroundResource(R.drawable.bg_vc_pref_praxis_item_none_divider);
                } else {
                    setBackgroundResource(R.drawable.bg_pref_item_divider_none);
                }
            }
        }

        // Each section below checks the type and hides its own view for other types, so a
        // PraxisView bound again with a different type hides the sections of the earlier type.
        String type = data.getType();
        // Types "6", "7" and "14" get their options with the current listeners and flags. Every
        // other type passes null options, which clears the options view.
        if ("6".equals(type) || "7".equals(type) || "14".equals(type)) {
            optionsView.setOptionSelectListener(optionSelectListener);
            optionsView.setOptionSelectMap(optionSelectMap);
            optionsView.setAnserDetailListener(anserDetailListener);
            optionsView.setJoinFlag(joinFlag);
            optionsView.setIsTeacher(isTeacher);
            optionsView.setFromVc(fromVc);
            optionsView.setOptions(data.getOptions(), data.getType());
        } else {
            optionsView.setOptions(null, data.getType());
        }

        // The answer input for type "8" needs a callback and the stub, and is skipped once the
        // user has joined. The stub is inflated once and the media view is found inside the
        // inflated layout.
        if ("8".equals(type) && answerListener != null && questionAnswerStub != null && !joinFlag) {
            if (questionAnswerView == null) {
                questionAnswerView = (QuestionAnswerMediaView) questionAnswerStub.inflate().findViewById(R.id.question_answer_media);
                if (fromVc) {
                    questionAnswerView.setBackgroundResource(cn.soldalix.groups.R.drawable.bg_vc_pref_item_none_divider);
                }
            }

            questionAnswerView.setOptionsHasMap(optionSelectMap);
            questionAnswerView.setShowAudioView(showAudioView);
            questionAnswerView.bindQuestion(data, String.valueOf(data.getId()), data.getOptions(), answerListener, gPosition, publishNum);
            questionAnswerView.setVisibility(VISIBLE);
        } else {
            if (questionAnswerView != null) {
                questionAnswerView.setVisibility(GONE);
            }
        }

        // Value display for types "8" and "9" when the user has joined and is not a teacher. The
        // value view and the score bar are each inflated once, and both show only the first option
        // item.
        if (("8".equals(type) || "9".equals(type))
                && (joinFlag && !isTeacher)) {
            if (questionAnswerValueView == null) {
                questionAnswerValueView = (QuestionAnswerMediaValueView)
                        questionAnswerValueStub.inflate().findViewById(R.id.question_answer_media);

                if(fromVc && questionAnswerValueView != null){
                    questionAnswerValueView.setBackgroundResource(cn.soldalix.groups.R.drawable.bg_vc_pref_item_none_divider);
                }
            }

            if (scoreBar == null) {
                scoreBar = (PraxisScoreBar) scoreValueStub.inflate().findViewById(R.id.praxis_score_bar);
                scoreBar.setFromVc(fromVc);
            }

            java.util.List<AnswerItem> items = data.getOptions();
            // With no options, both the value view and the score bar are hidden.
            if (items != null && !items.isEmpty()) {
                AnswerItem item = items.get(0);
                questionAnswerValueView.setVisibility(VISIBLE);

                questionAnswerValueView.setFromVc(fromVc);
                questionAnswerValueView.setDataInfo(item);

                unCorrectItem.setVisibility(GONE);

                scoreBar.setVisibility(VISIBLE);
                scoreBar.setDataInfo(item);

            } else {
                questionAnswerValueView.setVisibility(GONE);
                scoreBar.setVisibility(GONE);
            }

            // For type "9" only the score bar stays visible, because its answer is shown by the
            // completion views further down.
            if ("9".equals(type) && questionAnswerValueView != null) {
                questionAnswerValueView.setVisibility(GONE);
            }

        } else {
            if (questionAnswerValueView != null) {
                questionAnswerValueView.setVisibility(GONE);
            }

            if (scoreBar != null) {
                scoreBar.setVisibility(GONE);
            }
        }

        // 填空
        if ("12".equals(type) && ((joinFlag && !isTeacher) || (isTeacher && anserDetailListener != null))) {
            if (fillInputView != null) {
                fillInputView.setVisibility(GONE);
            }

            java.util.List<AnswerItem> items = data.getOptions();
            if (items != null && !items.isEmpty()) {
                if (fillValueView == null) {
                    // This stub's inflated root is the fill value view itself, so it is cast
                    // directly instead of being looked up by id.
                    fillValueView = (PraxisFillValueView) fillValueStub.inflate();
                    fillValueView.setFromVc(fromVc);
                }

                fillValueView.setIsTeacher(isTeacher);
                fillValueView.setAnserDetailListener(anserDetailListener);
                fillValueView.setOptionValue(items);

                fillValueView.setVisibility(VISIBLE);
            } else {
                if (fillValueView != null) {
                    fillValueView.setVisibility(GONE);
                }
            }

        } else if ("12".equals(type) && !isTeacher && optionSelectListener != null) {
            if (fillValueView != null) {
                fillValueView.setVisibility(GONE);
            }

            java.util.List<AnswerItem> items = data.getOptions();

            if (items != null && !items.isEmpty()) {
                if (fillInputView == null) {
                    fillInputView = (PraxisFillInputView) fillInputStub.inflate();
                }

                fillInputView.setOptionSelectListener(optionSelectListener);
                fillInputView.setOptionSelectMap(optionSelectMap);

                // The question index and key come from setPraxisKey, so they are -1 and null if
                // that method was not called first.
                fillInputView.setAnswers(items, questionIndex, praxisKey);

                fillInputView.setVisibility(VISIBLE);
            } else {
                if (fillInputView != null) {
                    fillInputView.setVisibility(GONE);
                }
            }

        } else {
            if (fillValueView != null) {
                fillValueView.setVisibility(GONE);
            }

            if (fillInputView != null) {
                fillInputView.setVisibility(GONE);
            }
        }

        // completion
        if ("9".equals(type)) {
            if (completionInputListener != null) {
                if (completionValueView != null) {
                    completionValueView.setVisibility(GONE);
                }

                if ((this.completionInputStub != null) && (completionInputView == null)) {
                    completionInputView = (CompletionInputView) this.completionInputStub.inflate();
                }

                if (completionInputView != null) {
                    AnswerItem item = null;

                    // Pre-fills the input from the answer map under the question id as a string,
                    // for example "42" for id 42. An entry found under that key must hold at least
                    // one item, because get(0) is taken.
                    if (optionSelectMap != null && (optionSelectMap.containsKey(String.valueOf(data.getId())))) {
                        item = optionSelectMap.get(String.valueOf(data.getId())).get(0);
                    }

                    completionInputView.setVisibility(VISIBLE);
                    completionInputView.setCompletionInputListener(completionInputListener);
                    completionInputView.setOptionSelectListener(optionSelectListener);

                    // A null space count is passed as 0.
                    completionInputView.setData(item, String.valueOf(data.getId()), data.getSpaceCount() == null? 0: data.getSpaceCount(), questionIndex, praxisKey);
                }

            } else {
                if ((completionInputView != null)) {
                    completionInputView.setVisibility(GONE);
                }

                if (completionValueView == null && completionValueStub != null) {
                    completionValueView = (CompletionInputValueView) completionValueStub.inflate();
                }

                if (completionValueView != null) {
                    java.util.List<AnswerItem> items = data.getOptions();
                    if (items != null && !items.isEmpty()) {
                        completionValueView.setVisibility(VISIBLE);
                        completionValueView.setDataInfo(items.get(0));

                        // The uncorrected marker shows only in display-uncorrect mode when the
                        // first item's isCorrecting string differs from the string form of
                        // Constants.YesNoFlag.ENABLED.
                        if (displayUncorrect && !String.valueOf(Constants.YesNoFlag.ENABLED).equals(items.get(0).getIsCorrecting())) {
                            unCorrectItem.setVisibility(VISIBLE);
                        } else {
                            unCorrectItem.setVisibility(GONE);
                        }

                    } else {
                        completionValueView.setVisibility(GONE);
                    }
                }
            }
        } else {
            if (completionValueView != null) {
                completionValueView.setVisibility(GONE);
            }

            if (completionInputView != null) {
                completionInputView.setVisibility(GONE);
            }
        }

        // single_image
        if ("13".equals(type)) {
            // Inflated once. The image view receives the listener and both role flags on each
            // bind.
            if (singleImageView == null && singleImageStub != null) {
                singleImageView = (PraxisSingleImageView) singleImageStub.inflate();
            }

            if (singleImageView != null) {
                singleImageView.setImageData(data, singleImageListener, isTeacher, joinFlag);
            }

        } else {
            if (singleImageView != null) {
                singleImageView.setVisibility(GONE);
            }
        }

        if ("16".equals(type)) {
            // The match view is found inside its inflated stub by id, made visible, and given the
            // analysis flag, line flag, listener and answer map before its data.
            if (matchView == null && matchViewStub != null) {
                matchView = (PraxisMatchView) matchViewStub.inflate().findViewById(R.id.match_view);
            }

            if (matchView != null) {
                matchView.setVisibility(VISIBLE);
                matchView.setAnalysis(analysis);
                matchView.setShowLineAuto(showLineAuto);
                matchView.setPraxisMatchListener(matchListener);
                matchView.setOptionsMap(optionSelectMap);

                matchView.bindData(data, String.valueOf(data.getId()));
            }
        } else {
            if (matchView != null) {
                matchView.setVisibility(GONE);
            }
        }

        if ("17".equals(type)) {
            // The sort list is inflated once, and bindSortList then runs on every type "17" bind.
            if (textSortView == null && textSortViewStub != null) {
                textSortView = (RecyclerView) textSortViewStub.inflate().findViewById(R.id.text_sort_view);
            }

            if (textSortView != null) {
                bindSortList(data, String.valueOf(data.getId()));
            }
        } else {
            if (textSortView != null) {
                textSortView.setVisibility(GONE);
            }
        }

        // A type "15" question hides its own analysis and error row and builds a child view for
        // each sub-question. For any other type the child list is hidden and the row is shown,
        // though the last check below may hide it again.
        if ("15".equals(type)) {
            ViewUtil.hide(analysisErrorCountView);
            bindCompreItems(type, gPosition, data, showEntry, showErrorCount, delete, listener, selectionListener, selectedList, publishNum);
        } else {
            if (noScrollList != null) {
                noScrollList.setVisibility(GONE);
            }
            ViewUtil.show(analysisErrorCountView);
        }

        // 正误判断
        if (("8".equals(type) ||
                "13".equals(type) ||
                "17".equals(type) ||
                "16".equals(type) ||
                "9".equals(type)) &&
                correctListener != null) {

            // The correct view is shown for types "8", "9", "13", "16" and "17", and only when a
            // correct listener is set.
            if (correctView == null && correctStub != null) {
                correctView = (PraxisCorrectView) correctStub.inflate();
                correctView.setFromVc(fromVc);
            }

            if (correctView != null) {
                correctView.setVisibility(VISIBLE);
                correctView.bind(String.valueOf(data.getId()), data,  data.getDatas(),  correctListener);
            }

        } else {
            if (correctView != null) {
                correctView.setVisibility(GONE);
            }
        }

        // The data tag is set even when the entry is hidden. The click listener and the position
        // tag are set only in the branch below.
        analysisItem.setTag(data);
        // onClick reads two tags: the default tag holds the Question and tag_question_position
        // holds the Integer position. Both are set here, on both clickable views. Type "15" never
        // shows this entry.
        if (showEntry && !"15".equals(type)) {
            if (analysisErrorCountView != null) {
                analysisErrorCountView.setTag(data);
                analysisErrorCountView.setTag(R.id.tag_question_position, gPosition);
                analysisErrorCountView.setOnClickListener(this);

                if (fromVc) {
                    // The background is swapped without losing padding. The drawable depends on
                    // fromVc.
                    UIAction.setBackgroundKeepPadding(analysisErrorCountView, R.drawable.bg_vc_pref_item_none_divider);
                } else {
                    UIAction.setBackgroundKeepPadding(analysisErrorCountView, R.drawable.bg_pref_item_divider_none);
                }
            }

            analysisItem.setTag(R.id.tag_question_position, gPosition);
            analysisItem.setVisibility(VISIBLE);
            analysisItem.setOnClickListener(this);

        } else {
            analysisItem.setVisibility(GONE);
        }
        // The error text is built from the use count, the right rate as a string and the category
        // name, with a null name turned into an empty string. The delete button is tagged with the
        // data and made clickable only when delete is true.
        if (showErrorCount) {
            deleteView.setTag(data);
            errorCountView.setTag(data);
            errorCountView.setVisibility(VISIBLE);
            errorCountDesc.setText(getContext().getString(R.string.praxis_error_count, data.getUseCount(), String.valueOf(data.getRightRate()), StringUtils.nullToEmpty(data.getCategoryName())));
            if (delete) {
                deleteView.setOnClickListener(this);
                deleteView.setVisibility(VISIBLE);
            } else {
                deleteView.setVisibility(GONE);
            }
        } else {
            errorCountView.setVisibility(GONE);
        }

        // With neither the entry nor the error count requested, the combined row is hidden even
        // though the type branch above showed it.
        if (!showErrorCount && !showEntry && analysisErrorCountView != null) {
            analysisErrorCountView.setVisibility(GONE);
        }

    }

    /**
     * Must be called before binding for the fill input and completion input views to receive these
     * values. bindCompreItems copies them into each child.
     */
    public void setPraxisKey(int questionIndex, String key) {
        this.questionIndex = questionIndex;
        praxisKey = key;
    }

    /**
     * Works like bindItem for a child of a type "15" question. Differences include: the title
     * takes a two-part form, the type "8" answer input is not blocked by joinFlag, the media views
     * get sPosition as their index, and the error row is shown only outside compre mode.
     */
    public void bindSubItem(boolean isCompre, int gPosition, int sPosition, Question data, boolean showEntry, boolean showErrorCount, boolean delete, ItemActionListener listener, SelectionListener selectionListener, java.util.ArrayList<String> selectedList, int nums) {
        // With both positions non-negative, the title is "gPosition+1.sPosition+1", for example
        // "3.1" for 2 and 0. A negative gPosition with a non-negative sPosition leaves the title
        // unchanged, and a negative sPosition clears it.
        if (sPosition >= 0) {
            if(gPosition >= 0){
                titleView.setText(String.valueOf(gPosition+ 1) + "." + String.valueOf(sPosition + 1));
            }
        } else {
            titleView.setText("");
        }
        //WebView
        Long id = data.getId();
        // Same cache lookup as bindItem: a web view is created, cached and loaded only for an id
        // not yet seen, and the container always ends up holding just this one view.
        webView = null;
        if (webViewCache.containsKey(id)) {
            webView = webViewCache.get(id);
        }
        if (webView == null) {
            webView = new MGWebView(getContext());

            cn.soldalix.groups.utils.Utility.configureWebView(webView, getContext());

            webView.setOnClickListener(this);
            webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            webViewContainer.removeAllViews();
            webViewContainer.addView(webView);
            if (fromVc) {
                webViewContainer.setBackgroundResource(cn.soldalix.groups.R.drawable.bg_vc_pref_item_none_divider);
                webView.setBackgroundColor(0);
            }

            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);

            webViewCache.put(id,webView);

            if(fromVc){
                cn.soldalix.groups.utils.Utility.loadHtmlContent(webView, data.getTitle());
            }else{
                cn.soldalix.groups.utils.Utility.loadHtmlWithStyle(webView, data.getTitle(), Constants.PRAXIS_CLASS_PATH);
            }
        } else {
            webViewContainer.removeAllViews();
            webViewContainer.addView(webView);
        }

        // Cleared first so that only the type "9" value branch can show the marker again.
        unCorrectItem.setVisibility(GONE);

        selectListener = selectionListener;
        if (praxisItemView != null) {
            if (selectListener != null) {
                praxisItemView.setVisibility(VISIBLE);
                praxisItemView.setTag(data);

                if (fromVc) {
                    setBackgroundResource(R.drawable.pref_vc_praxis_view_full_diver);
                } else {
                    setBackgroundResource(R.drawable.pref_praxis_full_diver);
                }
            } else {
                praxisItemView.setVisibility(GONE);
                if (fromVc) {
                    setBackgroundResource(R.drawable.bg_vc_pref_praxis_item_none_divider);
                } else {
                    setBackgroundResource(R.drawable.bg_pref_item_divider_none);
                }
            }
        }

        String type = data.getType();

        if ("16".equals(type)) {
            if (matchView == null && matchViewStub != null) {
                matchView = (PraxisMatchView) matchViewStub.inflate().findViewById(R.id.match_view);
            }

            if (matchView != null) {
                matchView.setAnalysis(analysis);
                matchView.setShowLineAuto(showLineAuto);
                matchView.setPraxisMatchListener(matchListener);
                matchView.setOptionsMap(optionSelectMap);

                matchView.bindData(data, String.valueOf(data.getId()));
            }

        } else {
            if (matchView != null) {
                matchView.setVisibility(GONE);
            }
        }

        if ("17".equals(type)) {
            if (textSortView == null && textSortViewStub != null) {
                textSortView = (RecyclerView) textSortViewStub.inflate().findViewById(R.id.text_sort_view);
                bindSortList(data, String.valueOf(data.getId()));
            }

        } else {
            if (textSortView != null) {
                textSortView.setVisibility(GONE);
            }
        }

        // Here fromVc is set on the options view whatever the type, while bindItem sets it only
        // for types "6", "7" and "14".
        optionsView.setFromVc(fromVc);

        if ("6".equals(type) || "7".equals(type) || "14".equals(type)) {
            optionsView.setOptionSelectListener(optionSelectListener);
            optionsView.setOptionSelectMap(optionSelectMap);
            optionsView.setAnserDetailListener(anserDetailListener);
            optionsView.setJoinFlag(joinFlag);
            optionsView.setIsTeacher(isTeacher);

            optionsView.setOptions(data.getOptions(), data.getType());

        } else {
            optionsView.setOptions(null, data.getType());
        }

        // Unlike bindItem, this check does not test joinFlag, and the index passed to bindQuestion
        // is the sub position.
        if ("8".equals(type) && answerListener != null && questionAnswerStub != null) {
            if (questionAnswerView == null) {
                questionAnswerView = (QuestionAnswerMediaView) questionAnswerStub.inflate().findViewById(R.id.question_answer_media);
                if(fromVc){
                    questionAnswerView.setBackgroundResource(cn.soldalix.groups.R.drawable.bg_vc_pref_item_none_divider);
                }
            }

            questionAnswerView.setOptionsHasMap(optionSelectMap);
            questionAnswerView.bindQuestion(data, String.valueOf(data.getId()), data.getOptions(), answerListener, sPosition, nums);
            questionAnswerView.setVisibility(VISIBLE);
        } else {
            if (questionAnswerView != null) {
                questionAnswerView.setVisibility(GONE);
            }
        }

        // Same value display as bindItem for types "8" and "9": first option item only, with the
        // answer value view hidden again for type "9".
        if (("8".equals(type) || "9".equals(type))
                && (joinFlag && !isTeacher)) {
            if (questionAnswerValueView == null) {
                questionAnswerValueView = (QuestionAnswerMediaValueView)
                        questionAnswerValueStub.inflate().findViewById(R.id.question_answer_media);

                if(fromVc){
                    questionAnswerValueView.setBackgroundResource(cn.soldalix.groups.R.drawable.bg_vc_pref_item_none_divider);
                }
            }

            if (scoreBar == null) {
                scoreBar = (PraxisScoreBar) scoreValueStub.inflate().findViewById(R.id.praxis_score_bar);
                scoreBar.setFromVc(fromVc);
            }

            java.util.List<AnswerItem> items = data.getOptions();
            if (items != null && !items.isEmpty()) {
                AnswerItem item = items.get(0);
                questionAnswerValueView.setVisibility(VISIBLE);
                questionAnswerValueView.setFromVc(fromVc);
                questionAnswerValueView.setDataInfo(item);

                unCorrectItem.setVisibility(GONE);

                scoreBar.setVisibility(VISIBLE);
                scoreBar.setDataInfo(item);

            } else {
                questionAnswerValueView.setVisibility(GONE);
                scoreBar.setVisibility(GONE);
            }

            if ("9".equals(type) && questionAnswerValueView != null) {
                questionAnswerValueView.setVisibility(GONE);
            }

        } else {
            if (questionAnswerValueView != null) {
                questionAnswerValueView.setVisibility(GONE);
            }

            if (scoreBar != null) {
                scoreBar.setVisibility(GONE);
            }
        }

        // 正误判断
        if (("8".equals(type) ||
                "13".equals(type) ||
                "17".equals(type) ||
                "16".equals(type) ||
                "9".equals(type)) &&
                correctListener != null) {

            if (correctView == null && correctStub != null) {
                correctView = (PraxisCorrectView) correctStub.inflate();
                correctView.setFromVc(fromVc);
            }

            if (correctView != null) {
                correctView.setVisibility(VISIBLE);
                correctView.bind(String.valueOf(data.getId()),  data, data.getDatas(),  correctListener);
            }

        } else {
            if (correctView != null) {
                correctView.setVisibility(GONE);
            }
        }

        // 填空
        if ("12".equals(type) && ((joinFlag && !isTeacher) || (isTeacher && anserDetailListener != null))) {
            if (fillInputView != null) {
                fillInputView.setVisibility(GONE);
            }

            java.util.List<AnswerItem> items = data.getOptions();
            if (items != null && !items.isEmpty()) {
                if (fillValueView == null) {
                    fillValueView = (PraxisFillValueView) fillValueStub.inflate();
                }

                fillValueView.setIsTeacher(isTeacher);
                fillValueView.setAnserDetailListener(anserDetailListener);
                fillValueView.setOptionValue(items);

                fillValueView.setVisibility(VISIBLE);
            } else {
                if (fillValueView != null) {
                    fillValueView.setVisibility(GONE);
                }

            }
        } else if ("12".equals(type) && !isTeacher && optionSelectListener != null) {
            if (fillValueView != null) {
                fillValueView.setVisibility(GONE);
            }

            java.util.List<AnswerItem> items = data.getOptions();

            if (items != null && !items.isEmpty()) {
                if (fillInputView == null) {
                    fillInputView = (PraxisFillInputView) fillInputStub.inflate();
                }

                fillInputView.setOptionSelectListener(optionSelectListener);
                fillInputView.setOptionSelectMap(optionSelectMap);

                fillInputView.setAnswers(items, questionIndex, praxisKey);

                fillInputView.setVisibility(VISIBLE);
            } else {
                if (fillInputView != null) {
                    fillInputView.setVisibility(GONE);
                }
            }

        } else {
            if (fillValueView != null) {
                fillValueView.setVisibility(GONE);
            }

            if (fillInputView != null) {
                fillInputView.setVisibility(GONE);
            }
        }

        // completion
        if ("9".equals(type)) {
            if (completionInputListener != null) {
                if (completionValueView != null) {
                    completionValueView.setVisibility(GONE);
                }

                if ((this.completionInputStub != null) && (completionInputView == null)) {
                    completionInputView = (CompletionInputView) this.completionInputStub.inflate();
                }

                if (completionInputView != null) {
                    AnswerItem item = null;

                    if (optionSelectMap != null && (optionSelectMap.containsKey(String.valueOf(data.getId())))) {
                        item = optionSelectMap.get(String.valueOf(data.getId())).get(0);
                    }

                    completionInputView.setVisibility(VISIBLE);
                    completionInputView.setCompletionInputListener(completionInputListener);
                    completionInputView.setOptionSelectListener(optionSelectListener);

                    completionInputView.setData(item, String.valueOf(data.getId()), data.getSpaceCount() == null? 0: data.getSpaceCount(), questionIndex, praxisKey);
                }

            } else {
                if ((completionInputView != null)) {
                    completionInputView.setVisibility(GONE);
                }

                if (completionValueView == null && completionValueStub != null) {
                    completionValueView = (CompletionInputValueView) completionValueStub.inflate();
                    completionValueView.setFromVc(fromVc);
                }

                if (completionValueView != null) {
                    java.util.List<AnswerItem> items = data.getOptions();
                    if (items != null && !items.isEmpty()) {
                        completionValueView.setVisibility(VISIBLE);
                        completionValueView.setDataInfo(items.get(0));

                        if (displayUncorrect && !String.valueOf(Constants.YesNoFlag.ENABLED).equals(items.get(0).getIsCorrecting())) {
                            unCorrectItem.setVisibility(VISIBLE);
                        } else {
                            unCorrectItem.setVisibility(GONE);
                        }

                    } else {
                        completionValueView.setVisibility(GONE);
                    }
                }
            }
        } else {
            if (completionValueView != null) {
                completionValueView.setVisibility(GONE);
            }

            if (completionInputView != null) {
                completionInputView.setVisibility(GONE);
            }
        }

        // single_image
        if ("13".equals(type)) {
            if (singleImageView == null && singleImageStub != null) {
                singleImageView = (PraxisSingleImageView) singleImageStub.inflate();
            }

            if (singleImageView != null) {
                singleImageView.setImageData(data, singleImageListener, isTeacher, joinFlag);
            }

        } else {
            if (singleImageView != null) {
                singleImageView.setVisibility(GONE);
            }

        }

        // These are stored near the end of the bind. onClick reads them only on a later tap, so
        // where in the bind they are assigned makes no difference.
        itemListener = listener;
        selectedIds = selectedList;
        analysisItem.setTag(data);

        // The position tag holds the sub position, so the item listener gets the child's index
        // within the compre question.
        if (showEntry) {
            analysisItem.setTag(R.id.tag_question_position,sPosition);
            analysisItem.setVisibility(VISIBLE);
            analysisItem.setOnClickListener(this);
        } else {
            analysisItem.setVisibility(GONE);
        }
        // The error row is shown only outside compre mode. Here the delete button is always
        // hidden, and the background is fixed to the non-Vc drawable.
        if (showErrorCount && !isCompre) {
            deleteView.setTag(data);
            errorCountView.setTag(data);
            errorCountView.setVisibility(VISIBLE);
            errorCountDesc.setText(getContext().getString(R.string.praxis_error_count, data.getUseCount(), String.valueOf(data.getRightRate()), StringUtils.nullToEmpty(data.getCategoryName())));
            deleteView.setVisibility(GONE);
            UIAction.setBackgroundKeepPadding(errorCountView, R.drawable.bg_pref_item_divider_none);
        } else {
            errorCountView.setVisibility(GONE);
        }

    }

    /**
     * The selection list passed to the last bind, held by reference. onClick creates it if it is
     * null and adds or removes question ids in it.
     */
    private ArrayList<String> selectedIds;

    /**
     * Like the other setters below, this only stores the value. It takes effect at the next bind.
     */
    public void setAnalysis(boolean analysis) {
        this.analysis = analysis;
    }

    public void setAnserDetailListener(PraxisOptionsView.AnswerDetailListener anserDetailListener) {
        this.anserDetailListener = anserDetailListener;
    }

    public void setAnswerListener(QuestionAnswerMediaView.Callback answerListener) {
        this.answerListener = answerListener;
    }

    public void setCompletionInputListener(CompletionInputView.CompletionListener completionInputListener) {
        this.completionInputListener = completionInputListener;
    }

    public void setCorrectListener(PraxisCorrectView.OnItemClickListener correctListener) {
        this.correctListener = correctListener;
    }

    public void setDisplayUncorrect(boolean displayUncorrect) {
        this.displayUncorrect = displayUncorrect;
    }

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    /**
     * Independent of binding: it shows the answer count row. A null join count is shown as 0.
     */
    public void setJoinCount(Question data) {
        ViewUtil.show(joinCountView);
        int count = data.getJoinCount() == null ? 0 : data.getJoinCount();
        joinCountView.setText(getContext().getString(R.string.praxis_answer_fmt, count));
    }

    public void setJoinFlag(boolean joinFlag) {
        this.joinFlag = joinFlag;
    }

    public void setOptionSelectListener(PraxisOptionsView.OptionSelectListener optionSelectListener) {
        this.optionSelectListener = optionSelectListener;
    }

    /**
     * Stored by reference and handed to every subview and child view, so answers recorded anywhere
     * end up in this one map.
     */
    public void setOptionSelectMap(HashMap<String, java.util.List<AnswerItem>> optionSelectMap) {

        this.optionSelectMap = optionSelectMap;
    }

    public void setPraxisMatchListener(PraxisMatchView.MatchListener matchListener) {
        this.matchListener = matchListener;
    }

    public void setPraxisTextSorttListener(TextSortListener textSortListener) {
        this.textSortListener = textSortListener;
    }

    // 图片回调
    public void setSingleImageListener(PraxisSingleImageView.ImageClickListener singleImageListener) {
        this.singleImageListener = singleImageListener;
    }

    public void setShowLineAuto(boolean showLineAuto) {
        this.showLineAuto = showLineAuto;
    }

    public void setShowAudioView(boolean showAudioView){
        this.showAudioView = showAudioView;
    }

    /**
     * Read by bindSortList as the adapter's drag mode.
     */
    public void setShowDragView(boolean showDragView) {
        this.showDragView = showDragView;
    }

    /**
     * Taps are sent on by view id, using the Question stored in the tapped view's tag. A tap with
     * no listener set, or with no data tag, is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both analysis views carry the Question and its position as tags, both set by the
            // bind branch that also registers this click handler. The call goes through
            // onItemClick8.
            case R.id.analysis_item:
            case R.id.analysis_error_count_view:
                if (itemListener != null) {
                    Question data = (Question) v.getTag();
                    int position;
                    if(data != null){
                        position = (Integer) v.getTag(R.id.tag_question_position);
                        itemListener.onItemClick8(data, position);
                    }
                }
                break;
            // The delete button carries the Question set in the error count branch of bindItem.
            case R.id.delete:
                if (itemListener != null) {
                    Question data = (Question) v.getTag();
                    if (data != null) {
                        itemListener.onItemDelete(data);
                    }
                }
                break;
            // Toggles the question's id as a string. If "42" is not in the list it is added and
            // this view is marked selected, and a second tap removes it and clears the selection.
            // The whole shared list is then passed to the selection listener.
            case R.id.praxis_item_view:
            case R.id.error_count_view:
                if (selectListener != null) {
                    Question data = (Question) v.getTag();
                    if (data != null) {
                        String id = String.valueOf(data.getId());
                        if (selectedIds == null) {
                            selectedIds = new ArrayList<>();
                        }
                        if (selectedIds.contains(id)) {
                            selectedIds.remove(id);
                            setSelected(false);
                        } else {
                            selectedIds.add(id);
                            setSelected(true);
                        }
                        selectListener.onSelectionChanged(selectedIds);
                    }
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }
}
