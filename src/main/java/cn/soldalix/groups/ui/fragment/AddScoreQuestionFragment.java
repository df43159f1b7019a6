/*
 * Edits a score-type question. QuestionMediaView holds the question's content, and the score is
 * picked from a dialog listing the values 2 to 10. A question JSON may arrive in the arguments
 * under "text". It is parsed in onCreate, then bound to the media view and the score text in
 * onActivityCreated. The OK button rebuilds the question as type "5" with one option holding the
 * chosen score, and returns its JSON as "text" in the result intent. Back navigation goes through
 * confirmDiscard, which shows a confirmation when anything was entered, and a click on that dialog
 * closes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.QuestionMediaView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

@FragmentName("AddScoreQuestionFragment")
public class AddScoreQuestionFragment extends BaseResponseFragment implements View.OnClickListener, DialogInterface.OnClickListener,
        OptionsDialog.OnItemSelectListener, BackPressHandler {

    /**
     * {min,max}
     */
    private static final Pair<Integer, Integer> SCORE_DATA = new Pair<Integer, Integer>(2, 10);
    /**
     * Found in onViewCreated. getQuestion supplies the question that returnScoreQuestion fills in
     * and returns.
     */
    private QuestionMediaView mMediaView;
    /**
     * Stays null when the arguments carry no non-empty "text". bindQuestion still receives it.
     */
    private QuestionInfo.QuestionItem mQuestion;
    /**
     * Created on first use and released in onDestroyView, so a new view builds a new one.
     */
    private OptionsDialog scorePicker;
    /**
     * Serves as both the display and the only store of the chosen score. Empty text means no score
     * yet.
     */
    private TextView score_text;
    /**
     * Kept so onClick(DialogInterface, int) can tell this dialog apart, and so onDestroyView can
     * dismiss it.
     */
    private CustomDialog progressDialog21;

    private void showScorePicker() {
        // A tap while the picker is open is ignored, so no second dialog opens.
        if (scorePicker != null && scorePicker.isShowing()) {
            return;
        }

        if (scorePicker == null) {
            scorePicker = new OptionsDialog(getActivity());
            scorePicker.setItemListener(this);
        }
        // Items are cleared by recycleItems and added again on every showing.
        scorePicker.recycleItems();

        int minScore = SCORE_DATA.first;
        int maxScore = SCORE_DATA.second;
        // With the pair (2, 10) this adds nine items, "2" through "10". Each carries its Integer
        // as data, and onItemSelected reads that data back.
        for (int i = minScore; i <= maxScore; i++) {
            scorePicker.addItemWithData(i, String.valueOf(i), Integer.valueOf(i));
        }
        scorePicker.show();
    }

    /**
     * 校验所选分数并返回题目
     */
    private void returnScoreQuestion() {
        // Without a question from the media view nothing happens, not even a toast.
        QuestionInfo.QuestionItem q = mMediaView.getQuestion();
        if (q != null) {
            String temp = score_text.getText().toString().trim();
            // A blank score blocks the return, and the toast asks the user to pick one.
            if (StringUtils.isEmpty(temp)) {
                int spId = R.string.questionnaire_max_score_tip;
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, spId));
            } else {
                List<QuestionInfo.QuestionOption> options = new ArrayList<QuestionInfo.QuestionOption>();
                QuestionInfo.QuestionOption option = new QuestionInfo.QuestionOption();
                // The text comes either from the picker or from a loaded option, and is turned
                // back into an Integer here.
                option.setValue(Integer.valueOf(temp));
                options.add(option);
                q.setType("5");
                // Any existing options are replaced by exactly this one score option.
                q.setOptions(options);

                String newQuestion = q.toJson();
                Intent data = new Intent();
                data.putExtra("text", newQuestion);
                // The keyboard is hidden before the screen finishes.
                KeyboardUtils.hideSoftInput(getActivity(), getView());

                setResultAndFinish(data);
            }
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_score_question, container, false);
    }

    @Override
    public void onItemSelected(OptionsDialog picker, OptionsDialog.OptionItem item) {
        // Only this fragment's own score picker updates the score text.
        if (picker == scorePicker) {
            Integer scoreData = (Integer) item.getData();
            if (scoreData != null) {
                score_text.setText(String.valueOf(scoreData));
            }
        }
    }

    /**
     * 如果有修改, 但是没有保存, 则返回用户确认
     */
    @Override
    public boolean confirmDiscard() {
        boolean result;
        // Returns true only when the confirmation is shown. With no input it returns false and
        // shows nothing.
        if (result = hasInput()) {
            // A new dialog is made on each call and replaces the stored reference.
            progressDialog21 = UIAction.createConfirmDialog(getActivity(), this);
            progressDialog21.show();
        }
        return result;
    }

    private boolean hasInput() {
        // Media content or a non-blank score both count as input.
        if (mMediaView.hasContent() || !StringUtils.isEmpty(score_text.getText().toString().trim())) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound before the options are read, whether or not a question was parsed.
        mMediaView.bindQuestion(this, mQuestion);

        if (mQuestion != null) {
            List<QuestionInfo.QuestionOption> options = mQuestion.getOptions();
            // A question without options leaves the score text empty.
            if (options == null || options.isEmpty()) {
                return;
            }
            QuestionInfo.QuestionOption option = options.get(0);
            if (option != null) {
                // Only the first option's value is shown, which matches the single option that
                // returnScoreQuestion writes.
                score_text.setText(String.valueOf(option.getValue()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Results for request codes 257 and 258 go to the media view, which handles them for
            // the question's content.
            case 257:
            case 258: {
                mMediaView.onActivityResult(requestCode, resultCode, data);
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                returnScoreQuestion();
                break;
            case R.id.score_item:
                // Tapping the score row opens the picker.
                showScorePicker();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments or an empty "text" leave mQuestion null, and a blank question is
        // edited.
        if (args != null && args.containsKey("text")) {
            String text = args.getString("text");
            if (!StringUtils.isEmpty(text)) {
                mQuestion = QuestionInfo.QuestionItem.parse(text);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both dialogs are released with the view. Later calls create them again from scratch.
        if (progressDialog21 != null) {
            if (progressDialog21.isShowing()) {
                progressDialog21.dismiss();
            }
            progressDialog21 = null;
        }
        if (scorePicker != null) {
            scorePicker.clear();
            scorePicker = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.questionnaire_score);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // Found here and used in onActivityCreated, which runs after this method.
        mMediaView = (QuestionMediaView) view.findViewById(R.id.medias_view);
        UIAction.setBackgroundKeepPadding(mMediaView, R.drawable.bg_pref_item_divider);
        View score_item = view.findViewById(R.id.score_item);
        // Clicks on the score row go to onClick, which opens the picker.
        score_item.setOnClickListener(this);
        score_text = (TextView) view.findViewById(R.id.score_text);
    }


    /** The "leave without saving" confirmation: yes closes the screen. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only clicks from the stored discard dialog close the screen, and which button was
        // pressed is not checked.
        if (dialog == progressDialog21) {
            closeSelf();
        }
    }
}
