/*
 * Lets the user compose one essay question in a QuestionMediaView and hands it back to the caller
 * as JSON. onCreate reads the arguments: an existing question as JSON under "text", a title, a
 * maximum title length and a type. onViewCreated finds the media view and applies the length
 * limit. onActivityCreated then binds the parsed question into that view, so it depends on
 * onViewCreated having found the view first. The confirm button writes the view's question into
 * the result Intent, and the back path asks for confirmation only when the view holds content.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

@FragmentName("AddEssayQuestionFragment")
public class AddEssayQuestionFragment extends BaseResponseFragment implements View.OnClickListener, BackPressHandler {

    private String title;
    private QuestionMediaView mediaView;
    private QuestionInfo.QuestionItem question;
    private CustomDialog progressDialog13;
    private int maxLength;
    private String type;

    private boolean hasMedia() {
        return mediaView.hasContent();
    }

    /**
     * Does nothing when the media view yields no question, so the screen stays open. Otherwise the
     * item gets the configured type and a one-element option list whose content is empty. Its JSON
     * goes back under the same "text" key that onCreate reads, so a caller can pass the result in
     * again to edit it.
     */
    private void returnQuestion() {
        QuestionInfo.QuestionItem questionItem = mediaView.getQuestion();
        if (questionItem != null) {
            questionItem.setType(type);
            QuestionInfo.QuestionOption options = new QuestionInfo.QuestionOption();
            options.setContent("");
            ArrayList<QuestionInfo.QuestionOption> optionList = new ArrayList<QuestionInfo.QuestionOption>();
            optionList.add(options);
            questionItem.setOptions(optionList);
            String info = questionItem.toJson();
            Intent intent = new Intent();
            intent.putExtra("text", info);
            setResultAndFinish(intent);
            KeyboardUtils.hideSoftInput(getActivity(), getView());
        }
    }

    @Override
    @Nullable
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_essay_question, container, false);
    }

    @Override
    public boolean handleBackPressed() {
        boolean isShowDialog = false;
        if (hasMedia()) {
            progressDialog13 = UIAction.createExitDialog(getActivity(), this);
            progressDialog13.show();
            isShowDialog = true;
        }
        return isShowDialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mediaView.bindQuestion(this, question);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the fragment is not added are ignored.
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Only successful results for request codes 257 and 258 reach the media view. Other
        // successful codes are dropped without calling super.
        switch (requestCode) {
            case 257:
            case 258:
                mediaView.onActivityResult(requestCode, resultCode, data);
                break;

            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            case R.id.title_right_img_btn:
                returnQuestion();
                break;

            default:
                break;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments are replaced by an empty Bundle, so every lookup below falls back to
        // its default. With no arguments, question stays null, title comes from the string
        // resource, maxLength is -1 and type is "3".
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (bundle != null && bundle.containsKey("text")) {
            String info = bundle.getString("text");
            // An empty "text" value leaves question null, so the media view is bound with nothing
            // to prefill.
            if (!StringUtils.isEmpty(info)) {
                question = QuestionInfo.QuestionItem.parse(info);
            }
        }
        title = bundle.getString("title");
        if (StringUtils.isEmpty(title)) {
            title = getString(R.string.questionnaire_essay);
        }
        // -1 means unset; onViewCreated calls setTitleMaxLength only for other values.
        maxLength = bundle.getInt("max_length", -1);
        type=bundle.getString("type");
        if (StringUtils.isEmpty(type)){
            type="3";
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the exit dialog from staying on screen after the fragment's view
        // is gone.
        if (progressDialog13 != null) {
            if (progressDialog13.isShowing()) {
                progressDialog13.dismiss();
            }
            progressDialog13 = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, title);
        UIAction.setLeftImageButton(view,R.drawable.ic_back,this);
        UIAction.setRightImageButton(view,R.drawable.ic_ok,this);
        mediaView = (QuestionMediaView) view.findViewById(R.id.medias_view);
        if (maxLength != -1) {
            mediaView.setTitleMaxLength(maxLength);
        }
    }
}
