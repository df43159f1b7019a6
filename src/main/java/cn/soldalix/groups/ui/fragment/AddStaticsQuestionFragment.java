/*
 * Edits a number-range question. QuestionMediaView holds the question's content, and three text
 * fields hold the start number, the end number and an optional unit. A question JSON may arrive in
 * the arguments under "text". It is parsed in onCreate and copied into the views in
 * onActivityCreated. Submitting requires both numbers and an end no lower than the start. It
 * rebuilds the question as type "4" with one option holding start, end and unit, and returns its
 * JSON as "text". Back navigation shows a discard confirmation when any field or the media view
 * has content.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.QuestionMediaView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

@FragmentName("AddStaticsQuestionFragment")
public class AddStaticsQuestionFragment extends BaseResponseFragment implements View.OnClickListener, DialogInterface.OnClickListener, BackPressHandler {

    /**
     * Found in onViewCreated. getQuestion supplies the question that submit fills in and returns.
     */
    public QuestionMediaView mediaView;
    /**
     * Stays null unless the arguments carry a non-empty "text".
     */
    private QuestionInfo.QuestionItem question;
    private EditText start_number;
    private EditText end_number;
    private EditText unit;
    /**
     * Kept so the dialog click handler can match it and onDestroyView can dismiss it.
     */
    private CustomDialog progressDialog22;

    private void submit() {
        QuestionInfo.QuestionItem q = mediaView.getQuestion();
        if (q != null) {
            // The type is set on the question object before the checks below run.
            q.setType("4");

            String startNumberText = start_number.getText().toString().trim();
            // The checks run in order: start, then end, then the range. Only the first failure is
            // reported.
            if (StringUtils.isEmpty(startNumberText)) {
                showLongToastRes(R.string.questionnaire_start_number_empty);//起始数不能为空
                return;
            }
            String endNumberText = end_number.getText().toString().trim();
            if (StringUtils.isEmpty(endNumberText)) {
                showLongToastRes(R.string.questionnaire_end_number_empty);//结束数不能为空
                return;
            }
            int start_n = Integer.valueOf(startNumberText);
            int end_n = Integer.valueOf(endNumberText);
            // Equal values pass. Start 3 and end 3 is accepted, while start 5 and end 2 gives the
            // toast.
            if (end_n < start_n) {
                showLongToastRes(R.string.questionnaire_end_low_start_number);//结束数要大于等于起始数
                return;
            }
            List<QuestionInfo.QuestionOption> options = new ArrayList<QuestionInfo.QuestionOption>();
            QuestionInfo.QuestionOption option = new QuestionInfo.QuestionOption();
            option.setValue(Integer.valueOf(start_n));
            option.setEndValue(Integer.valueOf(end_n));

            String unitText = unit.getText().toString().trim();
            // A blank unit field leaves the option's unit unset and does not store an empty
            // string.
            if (!StringUtils.isEmpty(unitText)) {
                option.setUnit(unitText);
            }
            options.add(option);
            // Any existing options are replaced by this single range option.
            q.setOptions(options);

            String newQuestion = q.toJson();
            Intent data = new Intent();
            data.putExtra("text", newQuestion);
            // The result is set first, and the keyboard is hidden afterwards.
            setResultAndFinish(data);
            KeyboardUtils.hideSoftInput(getActivity(), getView());
        }
    }

    /**
     * 是否已填写内容
     */
    private boolean hasInput() {
        // Any one of the media content, start, end or unit fields is enough to ask before
        // discarding.
        return mediaView.hasContent() || !StringUtils.isEmpty(start_number.getText().toString().trim()) ||
                !StringUtils.isEmpty(end_number.getText().toString().trim()) || !StringUtils.isEmpty(unit.getText().toString().trim());
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_statics_question, container, false);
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
            progressDialog22 = UIAction.createConfirmDialog(getActivity(), this);
            progressDialog22.show();
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mediaView.bindQuestion(this, question);
        if (question != null) {
            List<QuestionInfo.QuestionOption> options = question.getOptions();
            // A question without options leaves all three fields empty.
            if (options == null || options.isEmpty()) {
                return;
            }
            QuestionInfo.QuestionOption option = options.get(0);
            if (option != null) {
                // Only the first option is read, which matches the single option that submit
                // writes.
                start_number.setText(String.valueOf(option.getValue()));
                end_number.setText(String.valueOf(option.getEndValue()));
                // A missing unit shows as an empty field.
                unit.setText(StringUtils.nullToEmpty(option.getUnit()));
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
            // Results for request codes 257 and 258 go to the media view.
            case 257:
            case 258: {
                mediaView.onActivityResult(requestCode, resultCode, data);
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
                submit();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments or an empty "text" leave question null, and a blank question is
        // edited.
        if (args != null && args.containsKey("text")) {
            String text = args.getString("text");
            if (!StringUtils.isEmpty(text)) {
                question = QuestionInfo.QuestionItem.parse(text);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The discard dialog is dismissed and dropped with the view. confirmDiscard creates a new
        // one when needed.
        if (progressDialog22 != null) {
            if (progressDialog22.isShowing()) {
                progressDialog22.dismiss();
            }
            progressDialog22 = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.questionnaire_statics);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        mediaView = (QuestionMediaView) view.findViewById(R.id.medias_view);
        UIAction.setBackgroundKeepPadding(mediaView, R.drawable.bg_pref_item_divider);
        start_number = (EditText) view.findViewById(R.id.start_number);
        end_number = (EditText) view.findViewById(R.id.end_number);
        // All three fields must be found before onActivityCreated fills them from the loaded
        // option.
        unit = (EditText) view.findViewById(R.id.unit_text);
    }


    /** The "leave without saving" confirmation: yes closes the screen. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only clicks from the stored discard dialog close the screen, and which button was
        // pressed is not checked.
        if (dialog == progressDialog22) {
            closeSelf();
        }
    }
}
