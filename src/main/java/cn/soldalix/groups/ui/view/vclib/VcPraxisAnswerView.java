/*
 * Renders one student's or one team's answer row for a practice question, filling the views
 * inflated from view_vc_lib_praxis_answer. bindAnswer chooses between two layouts. A team row
 * shows only a colored group icon and a correct-ratio line. An individual row shows the name with
 * an optional icon, the joined answer text colored by correctness, and the time spent. The mode
 * string passed with each call decides whether options are shown by serial number or by content,
 * and whether color and the ratio text are applied. The open and evaluate buttons are shown or
 * removed together.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.AnswerStat;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 名称:      (VcPraxisAnswerView)<br>
 * 描述:      (作业答案)
 */
public class VcPraxisAnswerView extends FrameLayout {

    /**
     * Row views are looked up once in initViews and then overwritten on every bindAnswer call.
     */
    private TextView nameView;

    private TextView answerTimeView;

    private VcHtmlTextView answerTextView;

    private ImageView openButton;

    private ImageView evaluateButton;

    /**
     * Mode from the latest bindAnswer call; "8" gets a neutral text color, and modes "6", "7" and
     * "14" show option serial numbers instead of answer content.
     */
    private String mode;
    public VcPraxisAnswerView(@NonNull Context context) {
        this(context, null);
    }

    public VcPraxisAnswerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcPraxisAnswerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with attachToRoot true makes this FrameLayout the parent, so the findViewById
        // calls below search the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_vc_lib_praxis_answer, this, true);
        nameView = (TextView) findViewById(R.id.name);
        answerTimeView = (TextView) findViewById(R.id.answer_time);
        answerTextView = (VcHtmlTextView) findViewById(R.id.answer_text);
        openButton = (ImageView) findViewById(R.id.open_btn);
        evaluateButton = (ImageView) findViewById(R.id.evaluate_btn);
    }

    /**
     * Returns the right-answer color for true and the error color for false; bindAnswer passes
     * whether isCorrent equals EnableFlag.ENABLED.
     */
    public int getAnswerColor(boolean isCorrect) {
        return isCorrect ? getContext().getResources().getColor(R.color.vc_liv_praxis_right_color) : getContext().getResources().getColor(R.color.vc_liv_praxis_error_color);
    }

    /**
     * 绑定学生答案
     * @param answer 答案
     * @param showMore 是否显示公开和评价按钮
     */
    public void bindAnswer(AnswerStat.AnswerItem answer, boolean showMore, String mode) {
        // The team flag picks the layout: team rows get an icon and ratio only, and individual
        // rows get name, answer and time.
        boolean isTeam = answer.isTeam();
        this.mode = mode;
        Resources res = getContext().getResources();
        if(isTeam) {
            int iconRes ;
            // The red group icon marks a challengerTeam equal to SyncState.ACTIVE; any other
            // value, null included, gets the other icon.
            if (Constants.SyncState.ACTIVE.equals(answer.getChallengerTeam())) {
                iconRes = R.drawable.ico_vc_lib_group_red;
            } else {
                iconRes = R.drawable.ico_vc_lib_group_greed;
            }
            ImageSpan imageSpan = new ImageSpan(getContext(), iconRes);
            // A one-character string gives the ImageSpan something to replace, so the name view
            // shows only the icon.
            SpannableString text = new SpannableString(" ");
            text.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameView.setText(text);
            String rightText = res.getString(R.string.answer_corrent_ratio, answer.getCorrentRatio());
            answerTextView.setText(rightText);
            // In mode "8" the ratio is hidden with INVISIBLE, so the row keeps its height.
            answerTextView.setVisibility("8".equals(mode) ? View.INVISIBLE : View.VISIBLE);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder(answer.getUserName());
            // This uses the challengerTeam field directly and compares its value to IDLE, so a
            // string equal to IDLE gets no icon.
            if (answer.challengerTeam != null && !Constants.SyncState.IDLE.equals(answer.challengerTeam)) {
                int iconRes;
                if (Constants.SyncState.ACTIVE.equals(answer.challengerTeam)) {
                    iconRes = R.drawable.ico_vc_lib_group_red;
                } else {
                    iconRes = R.drawable.ico_vc_lib_group_greed;
                }
                ImageSpan imageSpan = new ImageSpan(getContext(), iconRes);
                ssb.append(" ");
                // The span covers only the appended space. For a four-letter name it runs from 4
                // to 5 and leaves the name as text.
                ssb.setSpan(imageSpan, answer.getUserName().length(), answer.getUserName().length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            nameView.setText(ssb);
            List<AnswerItem> answers = answer.getOptions();
            StringBuilder builder = new StringBuilder();
            if (Utility.isNotEmpty(answers)) {
                for (AnswerItem item : answers) {
                    // A switch on a String throws NullPointerException when mode is null, so
                    // callers must pass a mode whenever the answer has options.
                    switch (mode) {
                        case "6":
                        case "7":
                        case "14":
                            if(!StringUtils.isEmpty(item.getSerialNumber())) {
                                builder.append(item.getSerialNumber() + ",");
                            }
                            break;
                        default:
                            if(!StringUtils.isEmpty(item.getAnswerContent())) {
                                builder.append(item.getAnswerContent() + ",");
                            }
                            break;
                    }
                }
            }
            // Each kept entry ends with a comma, so the last character is dropped. For example,
            // serial numbers "A" and "C" build "A,C," and become "A,C". Entries that are empty are
            // skipped, and no entries gives null.
            String answerContent = builder.length() > 0 ? builder.substring(0, builder.length() -1) : null;
            // nullToEmpty turns a missing answer into an empty argument, so the format string is
            // filled with "" rather than "null".
            answerTextView.setHtmlText(res.getString(R.string.answer_content_fmt, StringUtils.nullToEmpty(answerContent)));
            answerTextView.setVisibility(View.VISIBLE);

            //填空题使用统一颜色，不区分对错
            if("8".equals(mode)){
                answerTextView.setTextColor(getContext().getResources().getColor(R.color.vc_lib_praxis_text_color));
            } else
                answerTextView.setTextColor(getAnswerColor(Constants.EnableFlag.ENABLED.equals(answer.isCorrent)));
            answerTimeView.setText(res.getString(R.string.answer_speed_time, StringUtils.nullToEmpty(answer.getSpendTime())));
        }
        // Team rows hide the time with INVISIBLE rather than GONE, so they line up with individual
        // rows.
        answerTimeView.setVisibility(isTeam ? View.INVISIBLE : View.VISIBLE);
        openButton.setVisibility(showMore ? View.VISIBLE : View.GONE);
        evaluateButton.setVisibility(showMore ? View.VISIBLE : View.GONE);
        // The open button shows the selected state only when isOpen is exactly "1".
        openButton.setSelected("1".equals(answer.getIsOpen()));
    }
}
