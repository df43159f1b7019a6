/*
 * Renders each Question as a PraxisView row. Display flags, mode, key and a set of listeners are
 * stored by the setters and pushed to the PraxisView on each createItemView, then bindItem
 * receives the question with the show-answer, show-analysis and editable flags, the selected ids
 * and the mode. Because these values are read only when a row is built, changes made through the
 * setters reach visible rows only after the list redraws them, e.g. after notifyDataSetChanged.
 * Rows whose question id is in selectedIds are marked selected.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.ui.view.CompletionInputView;
import cn.soldalix.groups.ui.view.PraxisCorrectView;
import cn.soldalix.groups.ui.view.PraxisOptionsView;
import cn.soldalix.groups.ui.view.PraxisSingleImageView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.ui.view.QuestionAnswerMediaView;
import cn.soldalix.groups.ui.view.praxismatch.PraxisMatchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 习题展示的Adapter
 *
 */
public class PraxisAdapter extends GenericListAdapter<Question> {

    /**
     * Passed unchanged to bindItem; -1 until setMode is called.
     */
    private int mode = -1;
    private boolean showAnswer;//是否显示 回答者答案
    private boolean showAnalysis;//是否显示老师解析
    private boolean editable;//是否可以改变 选择答案
    private boolean showDragView;

    /**
     * index and tag are passed together to setPraxisKey; they start as -1 and null.
     */
    private int index = -1;
    private String tag;

    /**
     * When not -1, bindItem gets answerIndex - 1 as its position instead of the row position.
     */
    private int answerIndex = -1;//回答者的 答案下标

    //视图的 监听
    private PraxisView.ItemActionListener itemListener;
    private PraxisOptionsView.OptionSelectListener optionSelectListener;//选择选项的监听,来自 外部
    private PraxisOptionsView.AnswerDetailListener answerDetailListener;//查看答案详情的 监听,来自 外部
    private QuestionAnswerMediaView.Callback answerListener;//来自 外部
    private PraxisSingleImageView.ImageClickListener singleImageListener;//点击 大图的监听,来自 外部
    private PraxisMatchView.MatchListener matchListener;//连连看 类型的 选中 视图修改监听,来自 外部
    private PraxisView.TextSortListener textSortListener;//文字排序视图 改变答案顺序的 监听，来自 外部
    private PraxisCorrectView.OnItemClickListener correctListener;//来自 外部
    private CompletionInputView.CompletionListener completionInputListener;//完形填空输入框 视图发生改变的监听,来自 外部
    private PraxisView.SelectionListener answerSubmitListener;//来自 外部

    private boolean displayUncorrect;//答选择题时答错是否x掉

    /**
     * Question ids as strings; a row is marked selected when its question's id appears here, and
     * the list also goes to bindItem.
     */
    private ArrayList<String> selectedIds;
    private HashMap<String, List<AnswerItem>> optionSelectMap;//记录 选项 选中答案的对象
    private boolean isTeacher;//试卷详情页是 老师



    private boolean joinFlag;
    private boolean showJoinCount;//是否展示作答人数

    /**
     * showAnswer, showAnalysis and editable seed the flags that setShowAnswer, setShowResult and
     * setAnswerable can change later; the two listeners go to every bindItem call.
     */
    public PraxisAdapter(Context context, boolean showAnswer, boolean showAnalysis, boolean editable,
            PraxisView.ItemActionListener itemListener, PraxisView.SelectionListener answerSubmitListener) {
        super(context);
        this.showAnswer = showAnswer;
        this.showAnalysis = showAnalysis;
        this.editable = editable;
        this.itemListener = itemListener;
        this.answerSubmitListener = answerSubmitListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        PraxisViewHolder holder = null;
            // A new row view and holder are made on every call and convertView is not reused, so
            // each PraxisView starts fresh before the setters below run.
            holder = new PraxisViewHolder();
            convertView = getInflater().inflate(R.layout.praxis_view, parent, false);
            holder.praxisView = (PraxisView) convertView.findViewById(R.id.praxis_view);


        Question question = getItem(position);

        //设置 数据
        holder.praxisView.setShowDragView(showDragView);
        holder.praxisView.setOptionSelectListener(optionSelectListener);
        holder.praxisView.setAnserDetailListener(answerDetailListener);
        holder.praxisView.setAnswerListener(answerListener);
        holder.praxisView.setSingleImageListener(singleImageListener);
        holder.praxisView.setOptionSelectMap(optionSelectMap);
        holder.praxisView.setJoinFlag(joinFlag);
        holder.praxisView.setIsTeacher(isTeacher);
        holder.praxisView.setCorrectListener(correctListener);
        holder.praxisView.setCompletionInputListener(completionInputListener);
        holder.praxisView.setDisplayUncorrect(displayUncorrect);
        holder.praxisView.setPraxisMatchListener(matchListener);
        holder.praxisView.setPraxisTextSorttListener(textSortListener);
        // Only the position handed to bindItem changes; e.g. answerIndex 3 gives 2. The question
        // was already read from the real row position.
        if (answerIndex != -1) {
            position = (answerIndex - 1);
        }
        holder.praxisView.setShowLineAuto(showLineAuto);
        holder.praxisView.setPraxisKey(index, tag);
        holder.praxisView.bindItem(position, question, showAnalysis, showAnswer, editable,
                itemListener, answerSubmitListener, selectedIds, mode);

        // Join counts are set only when enabled; otherwise nothing is called.
        if (showJoinCount) {
            holder.praxisView.setJoinCount(question);
        }

        // Set on both branches; a null selectedIds leaves every row unselected.
        if (null != selectedIds && selectedIds.contains(String.valueOf(question.getId()))) {
            holder.praxisView.setSelected(true);
        } else {
            holder.praxisView.setSelected(false);
        }
        return convertView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Whether the viewer may change the chosen answers. */
    public void setAnswerable(boolean answerable) {
        this.editable = answerable;
    }

    /** Whether the answerers' answers show. */
    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    /** Whether the result (the teacher's analysis) shows. */
    public void setShowResult(boolean showResult) {
        this.showAnalysis = showResult;
    }

    public void setIndexAndTag(int index, String tag) {
        this.index = index;
        this.tag = tag;
    }
    /**
     * 完形填空输入框的监听
     * @param listener
     */
    public void setCompletionInputListener(CompletionInputView.CompletionListener listener) {
        this.completionInputListener = listener;
    }
    /**
     * 批改视图的监听
     * @param listener
     */
    public void setCorrectListener(PraxisCorrectView.OnItemClickListener listener) {
        this.correctListener = listener;
    }

    /**
     * 点击 查看详情时候的监听接口
     * @param listener
     */
    public void setAnswerDetailListener(PraxisOptionsView.AnswerDetailListener listener) {
        this.answerDetailListener = listener;
    }

    /**
     * 选择选项的监听接口
     * @param listener
     */
    public void setOptionSelectListener(PraxisOptionsView.OptionSelectListener listener) {
        this.optionSelectListener = listener;
    }

    public void setSingleImageListener(PraxisSingleImageView.ImageClickListener listener) {
        this.singleImageListener = listener;
    }

    public void setTextSortListener(PraxisView.TextSortListener textSortListener) {
        this.textSortListener = textSortListener;
    }


    public void setAnswerListener(QuestionAnswerMediaView.Callback answerListener) {
        this.answerListener = answerListener;
    }

    public void setMatchListener(PraxisMatchView.MatchListener listener) {
        this.matchListener = listener;
    }

    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }


    public void setOptionSelectMap(HashMap<String, List<AnswerItem>> setOptionSelectMap) {
        this.optionSelectMap = setOptionSelectMap;
    }

    /**
     * Passed to setShowLineAuto on each row; false by default.
     */
    private boolean showLineAuto;

    /** Sets the questions shown. */
    public void setQuestions(List<Question> questions) {
        setItems(questions);
    }

    public void setShowDragView(boolean b) {
        this.showDragView = b;
    }

    public void setShowLineAuto(boolean b) {
        this.showLineAuto = b;
    }

    public void setDisplayUncorrect(boolean b) {
        this.displayUncorrect = b;
    }

    public void setTeacher(boolean b) {
        this.isTeacher = b;
    }

    public void setJoinFlag(boolean flag) {
        this.joinFlag = flag;
    }

    public void setShowJoinCount(boolean b) {
        showJoinCount = b;
    }

    /**
     * 视图缓存类
     *
     */
    class PraxisViewHolder {
        PraxisView praxisView;
    }
}
