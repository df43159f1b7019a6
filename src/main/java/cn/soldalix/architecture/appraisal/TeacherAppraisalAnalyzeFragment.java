/*
 * Lists every question of an appraisal message with its results and opens a per-question report on
 * request. createIntent and onCreate carry the message, sender, subtitle and group values through
 * the fragment arguments. onViewCreated installs a ResultAdapter and asks TeacherRequests for the
 * sender's appraisal data. A reply with request id 11015 and code 1 fills the adapter with the
 * project's questions, and the adapter picks a row layout from each question's numeric type. Taps
 * on an option (custom_id) or on an essay row's arrow open the QuestionOption screen with the same
 * message, sender and group; the arrow passes no option id.
 */
package cn.soldalix.architecture.appraisal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.transport.data.EvaluationResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.fragment.PlainListFragment;
import cn.soldalix.groups.ui.view.QuestionOptionResultView;
import cn.soldalix.groups.ui.view.QuestionnaireEssayResultView;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

@FragmentName(value = "TeacherAppraisalAnalyzeFragment")
public class TeacherAppraisalAnalyzeFragment extends PlainListFragment implements QuestionnaireEssayResultView.ResultArrowListener {

    private String msgId;
    private String fromUserId;
    private String subTitle;
    private ResultAdapter adapter;
    private String groupNumber;

    /**
     * The extra keys must match those onCreate reads; title is stored under sub_title and shown as
     * the subtitle.
     */
    public static Intent createIntent(Context context, String msgId, String fromUserId, String title, String groupNumber) {
        return NormalActivity.createFragmentIntent(context, TeacherAppraisalAnalyzeFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("sub_title", title)
                .putExtra("messaeg_from_user_id", fromUserId)
                .putExtra("group_number", groupNumber);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected int getTitleResId() {
        return R.string.teacher_appraisal_title_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // subTitle was read in onCreate, which runs before onViewCreated, so it is already set
        // here.
        UIAction.setSubTitleText(this, subTitle);
        // The adapter must exist before the request goes out, because handleResponse writes into
        // it.
        adapter = new ResultAdapter(getActivity());
        adapter.setListener(this);
        getListView().setAdapter(adapter);

        initHandler();
        TeacherRequests service = new TeacherRequests(getActivity().getApplicationContext());
        // Only the sender and message ids select the data; the group number is kept for the
        // screens opened later.
        service.loadTargetByUserId(fromUserId, msgId, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.custom_id: { // 查看详情
                // The clicked view carries its option as its tag; its question id and its own id
                // are passed on, e.g. option 7 of question 3 opens with question 3 and option 7.
                QuestionInfo.QuestionOption tag = (QuestionInfo.QuestionOption) v.getTag();
                startActivity(NormalActivity.openQuestionOption(getActivity(), tag.getQuestionId(), tag.getId(), msgId, fromUserId, groupNumber));
            }
                break;
            default:
                // Other ids go to the base class.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // Without arguments all four fields stay null and are passed on as null.
        if(arg != null) {
            fromUserId = arg.getString("messaeg_from_user_id");
            subTitle = arg.getString("sub_title");
            msgId = arg.getString("msg_id");
            groupNumber =  arg.getString("group_number");
        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 11015:
                EvaluationResp evaluationData = (EvaluationResp) response.getData();
                // A null reply or any code other than 1 shows the error and leaves the list
                // unchanged.
                if (evaluationData == null || evaluationData.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                QuestionInfo.Question project = evaluationData.getProject();
                // A reply without a project also leaves the list as it was.
                if (project != null) {
                    List<QuestionInfo.QuestionItem> items = project.getQuestions();
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                super.handleResponse(response);
                break;

        }
    }

    @Override
    public void onItemClick(Long itemId, int score) {

    }

    @Override
    public void onArrowClick(View view) {
        // The arrow view carries its question item as its tag; a missing tag does nothing.
        QuestionInfo.QuestionItem tag = (QuestionInfo.QuestionItem) view.getTag();
        if (tag != null) {
            // The option id is null here, unlike the custom_id path, which passes the tapped
            // option.
            startActivity(NormalActivity.openQuestionOption(getActivity(), tag.getId() ,null, msgId, String.valueOf(fromUserId), groupNumber));
        }
    }

    /**
     * Builds one row per question; the row layout and the holder depend on the view type taken
     * from the question's type.
     */
    private class ResultAdapter extends GenericListAdapter<QuestionInfo.QuestionItem> {

        /**
         * Set to the fragment in onViewCreated and handed to each essay result view when its row
         * is bound.
         */
        private QuestionnaireEssayResultView.ResultClickListener listener;

        public ResultAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            QuestionInfo.QuestionItem item = getItem(position);
            // ListView recycles rows per view type, so a convertView for a type always came from a
            // row built in the same case, and its tag holds the matching holder class.
            switch (getItemViewType(position)) {
                case 1:
                case 4:
                    OptionHolder holder;
                    if (convertView == null) {
                        holder = new OptionHolder();
                        convertView = getInflater().inflate(R.layout.questionnaire_result_single_item, parent, false);

                        holder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        holder.resultView = (QuestionOptionResultView) convertView.findViewById(R.id.option_result_view);
                        convertView.setTag(holder);
                    } else {
                        holder = (OptionHolder) convertView.getTag();
                    }
                    // The type-four score text is set on every bind, before the question is bound
                    // into the media view.
                    holder.mediaView.setTypeFourStrResId(R.string.questionnaire_single_score);
                    // position + 1 gives the 1-based question number, e.g. the first row is
                    // numbered 1.
                    bindHolder(item, holder, position + 1);
                    holder.resultView.setOtherPercentage(true);
                    holder.resultView.setClickLisenter(TeacherAppraisalAnalyzeFragment.this);
                    holder.resultView.bindQuestion(item, true);
                    break;
                // Type 3 shows an essay result, bound by bindMode with the same 1-based number.
                case 3:
                    EssayHolder essayHolder;
                    if (convertView == null) {
                        essayHolder = new EssayHolder();
                        convertView = getInflater().inflate(R.layout.questionnaire_result_essay_item, parent, false);

                        essayHolder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        essayHolder.essayView = (QuestionnaireEssayResultView) convertView.findViewById(R.id.result_view);
                        convertView.setTag(essayHolder);
                    } else {
                        essayHolder = (EssayHolder) convertView.getTag();
                    }
                    bindHolder(item, essayHolder, position + 1);
                    essayHolder.essayView.setListener(listener);
                    essayHolder.essayView.bindMode(item, true, position + 1);
                    break;
                // Type 5 reuses the essay layout and holder but binds with bindResult, after
                // configuring the score from the first option.
                case 5:
                    EssayHolder speechHolder;
                    if (convertView == null) {
                        speechHolder = new EssayHolder();
                        convertView = getInflater().inflate(R.layout.questionnaire_result_essay_item, parent, false);

                        speechHolder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        speechHolder.essayView = (QuestionnaireEssayResultView) convertView.findViewById(R.id.result_view);
                        convertView.setTag(speechHolder);
                    } else {
                        speechHolder = (EssayHolder) convertView.getTag();
                    }

                    List<QuestionInfo.QuestionOption> options = item.getOptions();
                    if (options != null && !options.isEmpty()) {
                        QuestionInfo.QuestionOption option = options.get(0);
                        if (option != null) {
                            // The first option's score drives the media view, e.g. a score of 10
                            // calls setScoreConfig(true, 10); with no options, or a null first
                            // option, no score is set.
                            Integer score = option.getScore();
                            speechHolder.mediaView.setScoreConfig(true, score.intValue());
                        }
                    }
                    bindHolder(item, speechHolder, position + 1);
                    speechHolder.essayView.setListener(listener);
                    speechHolder.essayView.bindResult(item, position + 1);
                    break;
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Works on either holder through BaseHolder, since both keep the media view there.
         */
        private void bindHolder(QuestionInfo.QuestionItem item, BaseHolder holder, int position) {
            holder.mediaView.bindQuestion(item, position);
        }

        public void setListener(QuestionnaireEssayResultView.ResultClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            // the question type string is used directly as the view type
            return Integer.parseInt(getItem(position).getType());
        }

        @Override
        public int getViewTypeCount() {
            // ListView expects each getItemViewType result to lie between 0 and this count minus
            // one, so question types must be 0 to 5.
            return 6;
        }

        /**
         * A shared base, so bindHolder can fill the media view of any row kind.
         */
        public class BaseHolder {
            QuestionnaireMediaView mediaView;
        }

        /**
         * Holder for types 1 and 4.
         */
        public class OptionHolder extends BaseHolder {
            QuestionOptionResultView resultView;
        }

        /**
         * Holder for types 3 and 5, which share one layout.
         */
        public class EssayHolder extends BaseHolder {
            QuestionnaireEssayResultView essayView;
        }
    }

}
