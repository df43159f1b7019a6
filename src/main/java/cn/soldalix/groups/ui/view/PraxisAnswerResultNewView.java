/*
 * Renders answer results for a practice question as a vertical list: an optional summary row, two
 * optional team headers, then one row per answer, with nested rows for the members of group
 * answers (user type "18"). setData is the entry point: it rebuilds every child view, sorts
 * answers into per-team lists kept in answersByGroup and groupByAnswerId, and refreshes the team
 * header figures. Every click lands in onClick, which dispatches on the clicked view's id and
 * reads the model it needs back from tags set while rows were built. The mode setters are read
 * while rows are built, so they must be called before setData to take effect.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.AnswerStat;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PraxisAnswerResultNewView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Answers per team, keyed by the Constants.SyncState values IDLE, ACTIVE and CLOSED. Each
     * constructor seeds all three keys, so later get(...) calls can clear or iterate a list
     * without a null check. Only answers that have a non-null team are added.
     */
    private HashMap<Integer, List<AnswerStat.AnswerItem>> answersByGroup = new HashMap<Integer, List<AnswerStat.AnswerItem>>();
    /**
     * Reverse index from user id to the team key that user was last added under.
     * updateGroupMembership checks it so an answer is never added to a list twice.
     */
    private HashMap<Long, Integer> groupByAnswerId = new HashMap<Long, Integer>();

    /**
     * Last non-empty data passed to setData. updateAnswer rebuilds from it, and the group header
     * click hands it to its listener.
     */
    private AnswerStat answerData;
    /**
     * Top-level answers of answerData. updateAnswer searches it by user id, and the team listener
     * receives it whole.
     */
    private List<AnswerStat.AnswerItem> answerItems;

    private AnswerClickListener answerClickListener;
    private AnswerItemListener answerItemListener;
    EvaluateClickListener evaluateListener;
    OpenGroupPraxisAnswerListener openGroupListener;
    TeamOperateListener operateTeamListener;
    /**
     * Released and dropped by clearSingleViews.
     */
    private ArrayList<PraxisAnswerSingleView> singleViews;
    /**
     * Header for the CLOSED team, built once by addGroupView and reused across setData calls.
     */
    private GroupStatistics correctGroupView;
    /**
     * Header for every other team key passed to addGroupView. In practice this is only ACTIVE.
     * Like the CLOSED header, it is built once and reused.
     */
    private GroupStatistics wrongGroupView;
    /**
     * Passed to the media view of type "8" answers.
     */
    private boolean fromVc;
    /**
     * Set from setData's isPublish flag. updateAnswer passes it back when it rebuilds.
     */
    private boolean groupMode;
    /**
     * When true, setData adds the two team headers and rows show the team selector icon.
     */
    private boolean challengerMode;
    /**
     * Gates the open and evaluate controls on rows, the summary row and the team headers.
     */
    private boolean evaluateEnabled = true;

    /**
     * Each constructor seeds the three team lists before anything else, because setData and
     * updateGroupMembership call get(...) on them without a null check.
     */
    public PraxisAnswerResultNewView(Context context) {
        super(context);
        answersByGroup.put(Constants.SyncState.IDLE, new ArrayList<AnswerStat.AnswerItem>());
        answersByGroup.put(Constants.SyncState.ACTIVE, new ArrayList<AnswerStat.AnswerItem>());
        answersByGroup.put(Constants.SyncState.CLOSED, new ArrayList<AnswerStat.AnswerItem>());
    }

    public PraxisAnswerResultNewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        answersByGroup.put(Constants.SyncState.IDLE, new ArrayList<AnswerStat.AnswerItem>());
        answersByGroup.put(Constants.SyncState.ACTIVE, new ArrayList<AnswerStat.AnswerItem>());
        answersByGroup.put(Constants.SyncState.CLOSED, new ArrayList<AnswerStat.AnswerItem>());
    }

    public PraxisAnswerResultNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        answersByGroup.put(Constants.SyncState.IDLE, new ArrayList<AnswerStat.AnswerItem>());
        answersByGroup.put(Constants.SyncState.ACTIVE, new ArrayList<AnswerStat.AnswerItem>());
        answersByGroup.put(Constants.SyncState.CLOSED, new ArrayList<AnswerStat.AnswerItem>());
    }

    /**
     * Adds the header for a team, creating it only on first use. Headers outlive setData:
     * removeAllViews detaches them and this re-attaches them. As a result, createView's
     * evaluateEnabled check runs only once per header.
     */
    private void addGroupView(int groupType){
        GroupStatistics view = null;
        if(Constants.SyncState.CLOSED == groupType){
            if(correctGroupView == null){
                correctGroupView = new GroupStatistics();
                correctGroupView.createView(groupType, this);
            }
            view = correctGroupView;
        }else {
            if(wrongGroupView == null){
                wrongGroupView = new GroupStatistics();
                wrongGroupView.createView(groupType, this);
            }
            view = wrongGroupView;
        }
        addView(view.getRootView());
    }

    /**
     * Header row for one team. It shows the team's member count and average correct rate, and it
     * holds the toggles that open or evaluate that team's answers. It reads the team's answers
     * from the outer view's answersByGroup.
     */
    public class GroupStatistics{

        public View rootView;
        public ImageView selectIcon;
        public TextView personCountText;
        public TextView timeText;
        public ImageView openGroupIcon;
        public TextView correctRateText;
        public View arrowView;
        public LinearLayout childRoot;
        public int groupType;
        public View evaluateView;
        public boolean expanded = false;

        public View getRootView(){
            return rootView;
        }

        /**
         * Inflates the header and wires its controls. The outer view is the click listener. The
         * arrow carries its child container under R.id.tag so onClick can toggle it. The open icon
         * carries this header object. The evaluate view carries the team key under R.id.tag, which
         * is how onClick tells a team evaluation apart from a single-answer evaluation.
         */
        public View createView(int groupType, OnClickListener clickListener){
            this.groupType = groupType;
            View root = LayoutInflater.from(getContext()).inflate(R.layout.praxis_vc_answer_group_statistics, PraxisAnswerResultNewView.this, false);
            rootView = root;

            selectIcon = (ImageView) root.findViewById(R.id.group_select);
            personCountText = (TextView) root.findViewById(R.id.group_person_count);
            timeText = (TextView) root.findViewById(R.id.time);
            openGroupIcon = (ImageView) root.findViewById(R.id.is_open_group);
            evaluateView = root.findViewById(R.id.evaluate);
            childRoot = (LinearLayout) root.findViewById(R.id.child_root);
            arrowView = root.findViewById(R.id.arrow);
            correctRateText = (TextView) root.findViewById(R.id.correct_rate);

            // ACTIVE gets the red icon and red count text; every other key, in practice CLOSED,
            // gets green.
            if(groupType == Constants.SyncState.ACTIVE){
                selectIcon.setImageResource(R.drawable.ico_vc_lib_group_red);
                personCountText.setTextColor(getResources().getColor(R.color.vc_paint_read_color));
            }else {
                selectIcon.setImageResource(R.drawable.ico_vc_lib_group_greed);
                personCountText.setTextColor(getResources().getColor(R.color.vc_paint_green_color));
            }

            arrowView.setOnClickListener(clickListener);
            arrowView.setTag(R.id.tag, childRoot);

            // This is read only at creation time. Because the header is reused, a later
            // setEvaluateEnabled call does not re-wire or hide these controls.
            if(evaluateEnabled) {
                openGroupIcon.setOnClickListener(clickListener);
                openGroupIcon.setTag(this);
                evaluateView.setOnClickListener(clickListener);
                evaluateView.setTag(R.id.tag, groupType);
            }else {
                openGroupIcon.setVisibility(GONE);
                evaluateView.setVisibility(GONE);

            }

            return root;
        }

        /**
         * Records the state and swaps the icon: expanded shows vc_open, collapsed shows
         * vc_shut_down.
         */
        public void setExpanded(boolean expanded){
            this.expanded = expanded;
            openGroupIcon.setImageResource(expanded ? R.drawable.vc_open:R.drawable.vc_shut_down);
        }

        /**
         * Recomputes the member count and average correct rate from this team's current list. It
         * must run after the list changes: setData calls it at the end, and onClick calls it after
         * a team switch.
         */
        public void refreshStatistics(){
            List<AnswerStat.AnswerItem> answers = answersByGroup.get(groupType);
            int count = 0;

            // A group answer (user type "18") counts as its number of children, and any other
            // answer counts as one. For example, one single user plus a group with three children
            // gives "4人".
            for(AnswerStat.AnswerItem item:answers){
                if (!"18".equals(item.getUserType())) {
                    count ++;
                }else {
                    List<AnswerStat.AnswerItem> options = item.getChildren();
                    if (Utility.isNotEmpty(options)) {
                        count+=options.size();
                    }
                }
            }

            personCountText.setText(count + "人");

            int rightRateSum = 0;
            // The loop stops at the first answer with a blank rightRate, so later answers are not
            // summed. Because the compound assignment truncates to int after each addition, rates
            // of 80.5 and 60 sum to 80 and then 140.
            for(AnswerStat.AnswerItem item:answers){
                if(!StringUtils.isNotBlank(item.rightRate)){
                    break;
                }
                rightRateSum+=Float.valueOf(item.rightRate);
            }

            // Integer division by the member count, not by the number of rates summed. With a sum
            // of 140 over 2 members this gives 70%; a zero count gives 0 rather than dividing by
            // zero.
            int rightRate = count == 0?0:(rightRateSum / count);

            correctRateText.setText(rightRate + "%");

            // An empty team hides its open and evaluate controls. A non-empty team shows them
            // again only if evaluation is enabled, since createView may have hidden them for good.
            if (Utility.isEmpty(answers)) {
                evaluateView.setVisibility(GONE);
                openGroupIcon.setVisibility(GONE);
            }else {
                if (evaluateEnabled) {
                    evaluateView.setVisibility(VISIBLE);
                    openGroupIcon.setVisibility(VISIBLE);
                }
                AnswerStat.AnswerItem firstItem = answers.get(0);
                // For question type "8", taken from the team's first answer, the correct rate is
                // hidden.
                if ("8".equals(firstItem.getQuestionType())) {
                    correctRateText.setVisibility(GONE);

                }else {
                    correctRateText.setVisibility(VISIBLE);
                }
            }
        }

        public int getGroupType(){
            return groupType;
        }

        public boolean isExpanded(){
            return expanded;
        }

    }

    /**
     * Shows the answer's team as an icon: null or IDLE shows the transparent color (no icon),
     * ACTIVE shows the red icon, and any other value shows the green one.
     */
    private void setSelectIcon(ImageView selectIcon, AnswerStat.AnswerItem answerItem){
        Integer challengerTeam = answerItem.getChallengerTeam();
        int iconId = challengerTeam == null
                || Constants.SyncState.IDLE == challengerTeam?R.color.transparent:Constants.SyncState.ACTIVE == challengerTeam?
                R.drawable.ico_vc_lib_group_red:R.drawable.ico_vc_lib_group_greed;
        selectIcon.setImageResource(iconId);
    }

    /**
     * Builds one row for a choice-style answer (question types "8", "6", "7", "14") and appends it
     * to rootView. It then recurses into the answer's children with isChild set to true, placing
     * them in this row's own child_root container. Child rows therefore get no arrow, open icon or
     * expand control.
     */
    private void addSelectItemView(AnswerStat.AnswerItem answerItem, LinearLayout rootView, boolean isPublish, String questionType, boolean isChild){
        View root = LayoutInflater.from(getContext()).inflate(R.layout.praxis_vc_answer_select_view, PraxisAnswerResultNewView.this, false);

        TextView timeText = (TextView) root.findViewById(R.id.time);
        TextView nameText = (TextView) root.findViewById(R.id.name);
        TextView contentText = (TextView) root.findViewById(R.id.content);
        ImageView isCorrentRight = (ImageView) root.findViewById(R.id.is_corrent);
        ImageView openIcon = (ImageView) root.findViewById(R.id.is_open);
        // This early visibility choice is overridden further down, where evaluateEnabled is also
        // taken into account.
        if(!isChild && isPublish) {
            openIcon.setVisibility(VISIBLE);
        }else {
            openIcon.setVisibility(GONE);
        }

        PraxisQuestionAnswerMediaView mediaView = (PraxisQuestionAnswerMediaView) root.findViewById(R.id.medias_view);

        bindItemButtons(root, answerItem, isPublish, isChild);

        nameText.setText(StringUtils.nullToEmpty(answerItem.getUserName()));
        timeText.setText(StringUtils.nullToEmpty(answerItem.getSpendTime()));

        //如果用户类型不是小组（18），则设置相关
        if (!"18".equals(answerItem.getUserType())) {
            List<AnswerItem> options = answerItem.getOptions();
            if(options != null && !options.isEmpty()){
                StringBuilder builder = new StringBuilder();
                // Type "8" shows only the first option in the media view. Types "6", "7" and "14"
                // build a text answer instead. For "14" the options' answer contents are joined
                // with no separator; for "6" and "7" the serial numbers are joined, for example
                // "A" and "C" become "AC".
                if ("8".equals(questionType)) {
                    AnswerItem answer = options.get(0);
                    mediaView.setFromVc(fromVc);
                    mediaView.setDataInfo(answer);
                } else if ("6".equals(questionType) || "7".equals(questionType) || "14".equals(questionType)) {

                    for(AnswerItem item: options){

                        builder.append("14".equals(questionType)? StringUtils.nullToEmpty(item.getAnswerContent())
                                        :StringUtils.nullToEmpty(item.getSerialNumber()));
                    }
                    contentText.setVisibility(VISIBLE);
                    mediaView.setVisibility(GONE);
                    contentText.setText(StringUtils.nullToEmpty(builder.toString()));
                }
            }

            // Right and wrong marks apply only to types "6", "7" and "14". Any value of
            // getIsCorrent other than YesNoFlag.YES shows the wrong mark.
            if("6".equals(questionType) || "7".equals(questionType) || "14".equals(questionType)){
                int correct = Constants.YesNoFlag.YES;
                int isChildCorrect = answerItem.getIsCorrent();
                if(isChildCorrect == correct){
                    isCorrentRight.setImageResource(R.drawable.ico_right);
                    isCorrentRight.setVisibility(View.VISIBLE);
                }else {
                    isCorrentRight.setImageResource(R.drawable.ico_wrong);
                    isCorrentRight.setVisibility(View.VISIBLE);
                }
            }else {
                isCorrentRight.setVisibility(GONE);
            }
        }else {//如果小组
            //设置正确率
            if(StringUtils.isNotBlank(answerItem.rightRate)) {
                contentText.setVisibility(VISIBLE);
                contentText.setText(answerItem.rightRate + "%");
            }
        }
        // An answer already opened (isOpen equal to YES, compared ignoring case) shows
        // vc_shut_down, meaning the next click closes it. Otherwise it shows vc_open.
        if (StringUtils.isSameIgnoreCase(answerItem.getIsOpen(), String.valueOf(Constants.YesNoFlag.YES))) {
            openIcon.setImageResource(R.drawable.vc_shut_down);
        } else {
            openIcon.setImageResource(R.drawable.vc_open);
        }

        // The open toggle is offered only on top-level rows in publish mode with evaluation
        // enabled. Its tag is the answer, which onClick forwards to the item listener.
        if (isPublish && !isChild && evaluateEnabled) {
            openIcon.setVisibility(VISIBLE);
            openIcon.setOnClickListener(this);
            openIcon.setTag(answerItem);
        } else {
            openIcon.setVisibility(GONE);
        }
        rootView.addView(root);

        List<AnswerStat.AnswerItem> options = answerItem.getChildren();
        if (Utility.isNotEmpty(options)) {
            LinearLayout childRoot = (LinearLayout) root.findViewById(R.id.child_root);
            for (AnswerStat.AnswerItem childAnswer:options) {
                addSelectItemView(childAnswer, childRoot, isPublish, questionType, true);
            }
        }
    }


    /**
     * Builds one row for a fill-in answer (types "12" and "9"), with one line per filled value,
     * and recurses into the children the same way addSelectItemView does.
     */
    private void addFillItemView(AnswerStat.AnswerItem answerItem, LinearLayout rootView, boolean isPublish, boolean isChild) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.praxis_answer_fill_new_view, PraxisAnswerResultNewView.this, false);

        LinearLayout valuesLayout = (LinearLayout) root.findViewById(R.id.values);

        TextView nameText = (TextView) root.findViewById(R.id.name);
        TextView timeText = (TextView) root.findViewById(R.id.time);
        ImageView openIcon = (ImageView) root.findViewById(R.id.is_open);

        bindItemButtons(root, answerItem, isPublish, isChild);

        nameText.setText(StringUtils.nullToEmpty(answerItem.getUserName()));
        timeText.setText(StringUtils.nullToEmpty(answerItem.getSpendTime()));

        //如果用户类型不是小组（18），则设置相关
        if (!answerItem.getUserType().equals("18")) {
            List<AnswerItem> options = answerItem.getOptions();

            if (Utility.isNotEmpty(options)) {

                // Each value gets a right or wrong mark and a numbered text starting at 1. For
                // example, two blanks are formatted with index 1 and then 2 through
                // praxis_completion_value_fmt.
                int index = 1;
                for(AnswerItem option :options){

                    LinearLayout horizontal = new LinearLayout(getContext());
                    horizontal.setOrientation(HORIZONTAL);
                    // One LayoutParams instance is shared by the mark and the text of the same
                    // line, so both are centred with wrap-content size.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    ImageView markView = new ImageView(getContext());
                    markView.setLayoutParams(layoutParams);
                    // A null correctness flag counts as wrong.
                    if (option.getIsCorrent() != null && option.getIsCorrent() == Constants.YesNoFlag.YES) {
                        markView.setImageResource(R.drawable.ico_right);
                    } else {
                        markView.setImageResource(R.drawable.ico_wrong);
                    }
                    markView.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.praxis_value_bottom), getResources().getDimensionPixelOffset(R.dimen.praxis_value_bottom));
                    horizontal.addView(markView);

                    TextView optionView = new TextView(getContext());
                    optionView.setLayoutParams(layoutParams);
                    optionView.setTextColor(getResources().getColor(R.color.share_cancel_color));
                    optionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ts_32));
                    horizontal.addView(optionView);

                    valuesLayout.addView(horizontal);

                    // Extra bottom spacing under each value is added only when there is more than
                    // one value.
                    if(options.size() > 1){
                        optionView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.praxis_value_bottom));
                    }

                    //填空内容
                    optionView.setText(getResources().getString(R.string.praxis_completion_value_fmt
                            ,index,StringUtils.nullToEmpty(option.getAnswerContent())));

                    index ++;
                }
            }
        }else {//如果小组
            //设置正确率
            if(StringUtils.isNotBlank(answerItem.rightRate)) {
                TextView accuracyView = (TextView) root.findViewById(R.id.group_accuracy);
                accuracyView.setText(answerItem.rightRate + "%");
            }
        }
        if (StringUtils.isSameIgnoreCase(answerItem.getIsOpen(), String.valueOf(Constants.YesNoFlag.YES))) {
            openIcon.setImageResource(R.drawable.vc_shut_down);
        } else {
            openIcon.setImageResource(R.drawable.vc_open);
        }

        // The same open-toggle rule as for choice rows: top-level rows only, in publish mode, with
        // evaluation enabled.
        if (isPublish && !isChild && evaluateEnabled) {
            openIcon.setVisibility(VISIBLE);
            openIcon.setOnClickListener(this);
            openIcon.setTag(answerItem);
        } else {
            openIcon.setVisibility(GONE);
        }
        rootView.addView(root);

        List<AnswerStat.AnswerItem> options = answerItem.getChildren();
        if (Utility.isNotEmpty(options)) {
            LinearLayout childRoot = (LinearLayout) root.findViewById(R.id.child_root);
            for (AnswerStat.AnswerItem childAnswer:options) {
                addFillItemView(childAnswer, childRoot, isPublish, true);
            }
        }
    }


    /**
     * Adds the summary row shown first in publish mode: total member count, overall spend time,
     * overall correct rate, and an open-all toggle tagged with the whole data set.
     */
    private void addSummaryView(AnswerStat data, boolean isPublish) {

        View root = LayoutInflater.from(getContext()).inflate(R.layout.praxis_vc_answer_select_view, PraxisAnswerResultNewView.this, false);

        TextView timeText = (TextView) root.findViewById(R.id.time);
        TextView nameText = (TextView) root.findViewById(R.id.name);
        TextView correctRateText = (TextView) root.findViewById(R.id.correct_rate);
        ImageView isCorrentRight = (ImageView) root.findViewById(R.id.is_corrent);
        ImageView openAll = (ImageView) root.findViewById(R.id.is_open_all);
        // Starts true and becomes false if any answer has a null isOpenAll or one equal to NO. For
        // example, values YES, null, YES give false, so the icon shows vc_open. A NO ends the scan
        // at once.
        boolean bool = true;//是否全部展开

        openAll.setVisibility(isPublish ? VISIBLE : GONE);

        List<AnswerStat.AnswerItem> answerItems = data.getAnswers();
        if(answerItems != null && !answerItems.isEmpty()){
            for(AnswerStat.AnswerItem item:answerItems){
                if(item.getIsOpenAll() == null){
                    bool = false;
                }
                if(item.getIsOpenAll() != null && item.getIsOpenAll().equals(String.valueOf(Constants.YesNoFlag.NO))) {
                    bool = false;
                    break ;
                }
            }
        }
        if (bool) {
            openAll.setImageResource(R.drawable.vc_shut_down);
        } else {
            openAll.setImageResource(R.drawable.vc_open);
        }

        // The open-all toggle is kept only in publish mode with evaluation enabled; otherwise it
        // is hidden even though it was shown just above.
        if (isPublish && evaluateEnabled) {
            openAll.setTag(data);
            openAll.setOnClickListener(this);
        } else {
            openAll.setVisibility(GONE);
        }

        timeText.setText(StringUtils.nullToEmpty(data.getSpendTime()));
        nameText.setText(getContext().getString(R.string.class_group_member_count_fmt, data.getAnswerTotal()));

        // The question type is taken from the first answer. The correct rate is shown for types
        // "6", "7", "14" and "9", and for type "12" only when a rate is present. If a type
        // qualifies but the rate is empty, the layout's default text stays.
        String type = null;
        if(answerItems != null && !answerItems.isEmpty()
                && answerItems.get(0) != null){
            type = answerItems.get(0).getQuestionType();
        }
        if (!StringUtils.isEmpty(type) && ("6".equals(type) || "7".equals(type) || "14".equals(type) || "9".equals(type)
                || ("12".equals(type) && !StringUtils.isEmpty(data.getCorrentRate())))) {
            correctRateText.setVisibility(VISIBLE);
            isCorrentRight.setVisibility(GONE);
            if (!StringUtils.isEmpty(data.getCorrentRate())) {
                correctRateText.setText(StringUtils.nullToEmpty(data.getCorrentRate()));
            }
        }
        addView(root);
    }

    /**
     * Marks both team headers expanded. Checking one header is enough because setData always
     * creates both together.
     */
    public void expandGroups(){
        if(correctGroupView != null){
            correctGroupView.setExpanded(true);
            wrongGroupView.setExpanded(true);
        }
    }

    /**
     * Wires the per-row controls shared by choice and fill rows, and tags each one with what
     * onClick will read back. The team selector is shown only for non-group answers in challenger
     * mode. The expand arrow appears only on top-level group rows; there the whole row is also
     * clickable and carries its child container and its arrow as tags.
     */
    public void bindItemButtons(View root, AnswerStat.AnswerItem answerItem, boolean isPublish, boolean isChild){

        ImageView groupSelect = (ImageView) root.findViewById(R.id.group_select);
        if(!answerItem.getUserType().equals("18") && challengerMode){
            groupSelect.setVisibility(VISIBLE);
            setSelectIcon(groupSelect, answerItem);
            groupSelect.setTag(answerItem);
        }else {
            groupSelect.setVisibility(GONE);
        }

        // The arrow's plain tag is the answer, and its R.id.tag is the container whose visibility
        // onClick toggles.
        View arrow = root.findViewById(R.id.arrow);
        if (!isChild && answerItem.getUserType().equals("18")) {
            arrow.setVisibility(VISIBLE);
            arrow.setOnClickListener(this);
            arrow.setTag(answerItem);
            arrow.setTag(R.id.tag, root.findViewById(R.id.child_root));
            root.setOnClickListener(this);
            root.setTag(R.id.tag, root.findViewById(R.id.child_root));
            root.setTag(R.id.arrow, arrow);
        }else {
            arrow.setVisibility(GONE);
        }

        View evaluateTextView = root.findViewById(R.id.evaluate);
        // Evaluation is offered only for user types "18", "4" and "3", in publish mode with
        // evaluation enabled. The evaluate view has no R.id.tag here, which is how onClick treats
        // it as a single answer.
        if(isPublish && evaluateEnabled) {
            String userType = answerItem.getUserType();
            if ("18".equals(userType) || "4".equals(userType) || "3".equals(userType)) {
                evaluateTextView.setOnClickListener(this);
                evaluateTextView.setVisibility(VISIBLE);
                evaluateTextView.setTag(answerItem);
            }else {
                evaluateTextView.setVisibility(GONE);
            }
        }else {
            evaluateTextView.setVisibility(GONE);
        }
    }

    /**
     * Applies a team change for the answer whose user id matches, searching only top-level
     * answers, then rebuilds the whole view from answerData. The rebuild clears and refills both
     * team indexes from the items, so the result follows the team written onto the matched item.
     */
    public void updateAnswer(AnswerStat.AnswerItem answerItem){
        if(Utility.isNotEmpty(answerItems) && answerItem != null){
            for(AnswerStat.AnswerItem item : answerItems){
                if(answerItem.getUserId().equals(item.getUserId())){
                    updateGroupMembership(item.challengerTeam, answerItem, false);
                    item.setChallengerTeam(answerItem.getChallengerTeam());
                    updateGroupMembership(answerItem.challengerTeam, answerItem, true);
                    setData("", answerData, groupMode, answerItemListener, answerClickListener, false);
                    break;
                }
            }
        }
    }

    /**
     * Moves one answer in or out of the team indexes, treating a null team as IDLE. Removal drops
     * the user id from the index and the first list entry with that id. Adding appends to the list
     * only if the user id is not already indexed, but it always records the new team. A caller
     * that moves an answer must therefore remove it first, or the list add is skipped.
     */
    public void updateGroupMembership(Integer groupType, AnswerStat.AnswerItem answerItem, boolean isAdd){

        if(!isAdd){
            groupByAnswerId.remove(answerItem.getUserId());
            groupType = groupType == null? Constants.SyncState.IDLE:groupType;
            Iterator iterator = answersByGroup.get(groupType).iterator();
            while (iterator.hasNext()){
                AnswerStat.AnswerItem item = (AnswerStat.AnswerItem) iterator.next();
                if(item.getUserId().equals(answerItem.getUserId())){
                    iterator.remove();
                    break;
                }
            }
        }else {
            groupType = groupType == null? Constants.SyncState.IDLE:groupType;
            List<AnswerStat.AnswerItem> users = answersByGroup.get(groupType);
            Integer grouped = groupByAnswerId.get(answerItem.getUserId());
            if(grouped == null){
                users.add(answerItem);
            }
            groupByAnswerId.put(answerItem.getUserId(), groupType);
        }
    }

    /**
     * Rebuilds the whole view. It drops all child views, hides itself when there is no data or no
     * answers, then adds the summary and team headers in publish mode, one row per answer, and
     * finally refreshes the header figures. The listeners are stored even when the data turns out
     * to be null or empty.
     */
    public void setData(String type, AnswerStat data, boolean isPublish, AnswerItemListener answerItemListener, AnswerClickListener answerClickListener,boolean evaluate) {
        this.answerItemListener = answerItemListener;
        this.answerClickListener = answerClickListener;

        removeAllViews();
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        this.answerData = data;

        setOrientation(VERTICAL);
        this.answerItems = data.getAnswers();

        // The early returns leave the team indexes from the previous data untouched.
        if (answerItems == null || answerItems.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        groupMode = isPublish;
        // Headers are added with ACTIVE first and CLOSED second, which fixes their order on
        // screen.
        if (groupMode) {
            addSummaryView(data, isPublish);
            if(challengerMode) {
                addGroupView(Constants.SyncState.ACTIVE);
                addGroupView(Constants.SyncState.CLOSED);
            }
        }
        // The indexes are cleared after the headers are added. This is harmless because the
        // headers read them only in refreshStatistics at the end.
        answersByGroup.get(Constants.SyncState.ACTIVE).clear();
        answersByGroup.get(Constants.SyncState.CLOSED).clear();
        answersByGroup.get(Constants.SyncState.IDLE).clear();
        groupByAnswerId.clear();

        for (AnswerStat.AnswerItem item : answerItems) {

            // Group answers are indexed through their children and individual answers directly.
            // Answers with a null team stay out of every list, so the IDLE list holds only answers
            // explicitly set to IDLE.
            if ("18".equals(item.getUserType())) {

                List<AnswerStat.AnswerItem> options = item.getChildren();
                if (Utility.isNotEmpty(options)) {
                    for (AnswerStat.AnswerItem childAnswer:options) {
                        Integer challengerTeam = childAnswer.getChallengerTeam();
                        if(challengerTeam != null) {
                            updateGroupMembership(challengerTeam, childAnswer, true);
                        }
                    }
                }
            }else {
                Integer challengerTeam = item.getChallengerTeam();
                if(challengerTeam != null) {
                    updateGroupMembership(challengerTeam, item, true);
                }
            }

            String questionType = item.getQuestionType();
            // Types "12" and "9" use the fill-in row, and "8", "6", "7" and "14" use the choice
            // row. Any other type gets no row but is still indexed by team.
            if ("12".equals(questionType) || "9".equals(questionType)) {
                addFillItemView(item, PraxisAnswerResultNewView.this, isPublish, false);
            } else if("8".equals(questionType) || "6".equals(questionType) || "7".equals(questionType)
                    || "14".equals(questionType)){
                addSelectItemView(item, PraxisAnswerResultNewView.this, isPublish, questionType, false);
            }
        }

        // Both headers exist here because they were created above under the same two conditions.
        if(groupMode && challengerMode){
            correctGroupView.refreshStatistics();
            wrongGroupView.refreshStatistics();
        }
    }

    /**
     * This is read when rows and headers are built, so it takes effect on the next setData. Team
     * headers that already exist keep their current wiring.
     */
    public void setEvaluateEnabled(boolean evaluateEnabled) {
        this.evaluateEnabled = evaluateEnabled;
    }

    /**
     * Releases each cached web view and then drops the list, so a second call does nothing.
     */
    public void clearSingleViews() {
        if (singleViews != null && !singleViews.isEmpty()) {
            for (PraxisAnswerSingleView view:singleViews) {
                view.releaseWebView();
            }
            singleViews.clear();
            singleViews = null;
        }
    }

    /**
     * Routes every click by view id. The model each case needs comes from the view's tags set
     * during building.
     */
    @Override
    public void onClick(View v) {
        boolean expand = false;
        switch (v.getId()) {

            // Forwards the tagged answer to the item listener and marks both team headers
            // expanded. Nothing happens without a listener.
            case R.id.is_open:
            case R.id.btn_open: {//展开、收缩
                AnswerStat.AnswerItem item = (AnswerStat.AnswerItem) v.getTag();
                if (item != null && answerItemListener != null) {
                    answerItemListener.onOpenItem(item);
                    expandGroups();
                }
            }
            break;
            // Forwards the whole data set to the open-all listener and marks both team headers
            // expanded.
            case R.id.is_open_all: {//展开,收缩全部
                AnswerStat answerData = (AnswerStat) v.getTag();
                if (null != answerData && null != answerClickListener) {
                    answerClickListener.onOpenAll(answerData);
                    expandGroups();
                }
            }
            break;
            // Toggles the container stored under R.id.tag and rotates the arrow to 90 degrees when
            // opening or back to 0 when closing. A row click rotates the arrow stored under
            // R.id.arrow; an arrow click rotates the arrow itself.
            case R.id.arrow:
                    case R.id.root: {//展开、

                        LinearLayout childRoot = (LinearLayout) v.getTag(R.id.tag);
                        expand = childRoot.getVisibility() != View.VISIBLE;
                        childRoot.setVisibility(expand ? View.VISIBLE : View.GONE);
                        ViewPropertyAnimator animator;
                        if(v.getId() == R.id.root){
                            View arrow = (View) v.getTag(R.id.arrow);
                            animator = arrow.animate();
                        }else {
                            animator = v.animate();
                        }
                        animator.rotation(expand ? 90 : 0);
                        animator.start();
                    }
                    break;
                    // A team key under R.id.tag means the click came from a team header, and that
                    // team's whole list is passed on. Without it, the view's plain tag is a single
                    // answer.
                    case R.id.evaluate:{

                        Integer groupType = (Integer) v.getTag(R.id.tag);
                        if(groupType == null){
                            if(evaluateListener != null) {
                                evaluateListener.onEvaluateItem((AnswerStat.AnswerItem) v.getTag());
                            }
                        }else {
                            if(evaluateListener != null) {
                                evaluateListener.onEvaluateGroup(answersByGroup.get(groupType), groupType);
                            }
                        }
                    }
                    break;

                    // Cycles the answer's team: null or IDLE becomes ACTIVE, ACTIVE becomes
                    // CLOSED, and CLOSED becomes IDLE. The answer is removed from its current team
                    // before being added, because updateGroupMembership skips the list add for an
                    // already indexed user.
                    case R.id.group_select:{
                        AnswerStat.AnswerItem answerItem = (AnswerStat.AnswerItem) v.getTag();
                        Integer currentTeamType = answerItem.getChallengerTeam();
                        Integer nextTeamType = (currentTeamType == null || currentTeamType == Constants.SyncState.IDLE) ? Constants.SyncState.ACTIVE
                                                : currentTeamType == Constants.SyncState.ACTIVE?Constants.SyncState.CLOSED:Constants.SyncState.IDLE;
                        if(currentTeamType != null) {
                            updateGroupMembership(currentTeamType, answerItem, false);
                        }
                        updateGroupMembership(nextTeamType, answerItem, true);

                        answerItem.setChallengerTeam(nextTeamType);

                        // group statistics only exist once they were added in publish mode
                        if (correctGroupView != null) {
                            correctGroupView.refreshStatistics();
                            wrongGroupView.refreshStatistics();
                        }

                        setSelectIcon((ImageView) v, answerItem);

                        // The listener receives the full top-level answer list together with the
                        // changed answer.
                        if(operateTeamListener != null){
                            operateTeamListener.onTeamOperate(answerItems, answerItem);
                        }
                    }
                    break;
                    // Toggles the header's expanded state and passes the data, that team's list
                    // and the new state to the listener. It then sets expanded to true on one
                    // header: correctGroupView when the ACTIVE header was clicked, and
                    // wrongGroupView when the CLOSED header was clicked. Without a listener the
                    // click does nothing, not even toggling the icon.
                    case R.id.is_open_group: {
                        if(openGroupListener != null){
                            GroupStatistics statistics = (GroupStatistics) v.getTag();
                            boolean checked = !statistics.isExpanded();
                            statistics.setExpanded(checked);
                            int groupType = statistics.getGroupType();
                            openGroupListener.onOpenGroupAnswers(answerData ,answersByGroup.get(groupType), checked);

                            if(groupType == Constants.SyncState.ACTIVE){
                                correctGroupView.setExpanded(true);
                            }else if(groupType == Constants.SyncState.CLOSED) {
                                wrongGroupView.setExpanded(true);
                            }
                        }
                        break;
                    }
                }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }

    public void setEvaluateClickListener(EvaluateClickListener evaluate) {
        this.evaluateListener = evaluate;
    }

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }

    /**
     * Must be set before setData, which decides from it whether to add the team headers and
     * selectors.
     */
    public void setIsChallengerMode(boolean challengerMode) {
        this.challengerMode = challengerMode;
    }

    public void setOpenGroupPraxisAnswerListener(OpenGroupPraxisAnswerListener openGroupListener) {
        this.openGroupListener = openGroupListener;
    }

    public void setOperateTeamListener(TeamOperateListener operateTeamListener) {
        this.operateTeamListener = operateTeamListener;
    }

    /**
     * Receives the whole answer set when the open-all toggle is clicked.
     */
    public interface AnswerClickListener{
        void onOpenAll(AnswerStat data);
    }

    /**
     * Receives a single answer when its open toggle is clicked.
     */
    public interface AnswerItemListener{
        void onOpenItem(AnswerStat.AnswerItem item);
    }

    /**
     * onEvaluateItem receives a single answer from its row; onEvaluateGroup receives a team's
     * current list and its team key from a header.
     */
    public interface EvaluateClickListener{
        void onEvaluateItem(AnswerStat.AnswerItem item);
        void onEvaluateGroup(List<AnswerStat.AnswerItem> items, Integer groupType);
    }

    /**
     * Receives the data set, the clicked team's answers and that header's new expanded state.
     */
    public interface OpenGroupPraxisAnswerListener{

        void onOpenGroupAnswers(AnswerStat answerData, List<AnswerStat.AnswerItem> answerItems, boolean checked);
    }

    /**
     * Called after a team switch, with every top-level answer and the answer whose team changed.
     */
    public interface TeamOperateListener{

        void onTeamOperate(List<AnswerStat.AnswerItem> answerItems, AnswerStat.AnswerItem item);
    }

}
