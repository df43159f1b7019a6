/*
 * Shows the result of a questionnaire message as a list of answer options. Each option shows its
 * serial number, content and media, an optional participant count and percentage, and a highlight
 * when selected. onActivityCreated closes the screen when there is no msg_id; otherwise it shows a
 * cached EvaluationResp and then requests the questionnaire detail from PraxisManager. A
 * successful reply reaches showResult through handleResponse. showResult passes the options of the
 * first question item to AnswerOptionAdapter. The adapter is created in onViewCreated, which runs
 * before onActivityCreated can call showResult.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.EvaluationResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StateDrawableUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

@FragmentName("AnswerResultFragment")
public class AnswerResultFragment extends SimpleListFragment<QuestionInfo.QuestionOption>
        implements View.OnClickListener {

    private String groupName;

    private String msgId;

    private AnswerOptionAdapter answerAdapter;

    /**
     * Puts the group number, group name, message id and message type into the intent that
     * createActivityIntent builds for this fragment.
     */
    public static Intent newIntent(Context context, String groupNumber, String name,
                                   String id, String type) {
        Intent intent = createActivityIntent(context, AnswerResultFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", name);
        intent.putExtra("msg_id", id);
        intent.putExtra("message_type", type);
        return intent;
    }

    /**
     * Only the first question item is displayed. A null questionnaire, an empty or null item list,
     * or a null first item leaves the list unchanged. Percentages are shown when either the
     * show-percent flag or the show-result flag is true.
     */
    private void showResult(EvaluationResp result) {
       QuestionInfo.Question questionnaire = result.getQuestionnaire();
       if(questionnaire != null) {
           List<QuestionInfo.QuestionItem> question = questionnaire.getQuestionItems();
           if(question == null || question.isEmpty()) {
               return;
           }
           QuestionInfo.QuestionItem item = question.get(0);
           if(item == null) {
               return;
           }
           // The percent flag is set before setData so the rows bound for the new data already use
           // it.
           answerAdapter.setShowPercent(questionnaire.getShowPercent() || questionnaire.getShowResult());
           answerAdapter.setData(item.getOptions());
       }
    }

    /**
     * Reads the cache rather than the network. The lookup is keyed by user id, msgType and msgId,
     * and a cached entry is shown only when its code is 1.
     */
    private void requestResult(String msgType) {
        EvaluationResp p = Utility.loadCacheByKeys(getActivity(), getUserId2(),
                EvaluationResp.class, getUserId2(), msgType, msgId);
        if (p != null && p.getCode() == 1) {
            showResult(p);
        }
    }

    /**
     * For id 4365, a non-null reply with code 1 is shown; a null reply or any other code shows an
     * error. Other ids go to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 4365: {
                EvaluationResp resp = (EvaluationResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showResult(resp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.answer_option_item_tv_green;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(msgId)) {
            closeSelf();
        } else {
            // The same string is passed to the cache lookup and to the detail request.
            String msgType = "questionnaire_detail";
            requestResult(msgType);
            // The cached result is shown before the request is sent, so the screen has content
            // while the reply is pending.
            initHandler();
            new PraxisManager(getActivity().getApplicationContext()).
                    getQuestionnaireDetail(getUserId2(),  msgId, msgType, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupName = args.getString("group_name");
        msgId = args.getString("msg_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.answer_detail_title);
        UIAction.setSubTitleText(this, groupName);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The adapter starts with no data; showResult fills it later.
        answerAdapter = new AnswerOptionAdapter(getItemLayout(), null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(answerAdapter);
    }

    /**
     * Loads both item backgrounds once, with bounds set to their intrinsic sizes. showPercent
     * controls whether each row shows the participant line. convert and convertItem both route to
     * bindItem, so rows bind the same way whichever hook the base adapter calls.
     */
    private class AnswerOptionAdapter extends SimpleAdapter {

        private Drawable selectedBackground;
        private final Drawable normalBackground;

        private boolean showPercent;

        public AnswerOptionAdapter(int layoutResId, @Nullable List<QuestionInfo.QuestionOption> data) {
            super(layoutResId, data);
            selectedBackground = getActivity().getResources().getDrawable(R.drawable.bg_question);
            selectedBackground.setBounds(0, 0, selectedBackground.getIntrinsicWidth(), selectedBackground.getIntrinsicHeight());
            normalBackground = getActivity().getResources().getDrawable(R.drawable.bg_pref_item_divider_none);
            normalBackground.setBounds(0, 0, normalBackground.getIntrinsicWidth(), normalBackground.getIntrinsicHeight());
        }

        /**
         * Runs the base binding first and then overrides the number, content, media, count line
         * and selection look.
         */
        protected void bindItem(BaseRVHolderWrapper helper, QuestionInfo.QuestionOption item) {
            super.convertItem(helper, item);
            int position = helper.getAdapterPosition();

            // A null percent becomes 0; otherwise the string must parse as a double. For example,
            // "25.5" gives 25.5, which is shown as "25.5%".
            Double percent = item.percent == null ? 0 : Double.parseDouble(item.percent);

            final Resources resources = getResources();

            // When the option has no serial number, its 1-based position is used. For example,
            // position 0 becomes "1、".
            String no = StringUtils.isEmpty(item.getSerialNumber()) ? (position + 1) + "、" : StringUtils.nullToEmpty(item.getSerialNumber());
            TextView number = helper.getView(R.id.number);
            number.setText(StringUtils.nullToEmpty(no));
            number.setTextColor(resources.getColor(R.color.pref_item_key_normal));
            // Wraps the number's current background in a selected-state selector using the link
            // colour, which setSelected below switches on.
            number.setBackgroundDrawable(StateDrawableUtil.createSelectedSelector(getActivity(), number.getBackground(), R.color.link_text));

            TextView value = helper.getView(R.id.value);
            value.setVisibility(StringUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
            value.setText(StringUtils.nullToEmpty(item.getContent()));
            value.setTextColor(resources.getColor(R.color.pref_item_key_normal));

            {
                QuestionnaireMediaView mediaView = helper.getView(R.id.questionnaire_media_view);
                mediaView.setMedias(item.getMedias());
            }

            TextView key = helper.getView(R.id.key);
            key.setVisibility(View.VISIBLE);
            key.setTextColor(resources.getColor(R.color.first_text_color));
            // The count line appears only in percent mode and combines the person count with the
            // percentage text.
            if (showPercent) {
                key.setText(getString(R.string.answer_join_person_percent_fmt, item.getPersonCount(), percent + "%"));
            } else {
                key.setVisibility(View.GONE);
            }

            View itemView = helper.getView(R.id.item);
            // The selection flag chooses the row background, the number's selected state and its
            // text colour (white when selected).
            Boolean selected = item.getSelected();
            itemView.setBackgroundDrawable(selected ? selectedBackground : normalBackground);

            number.setSelected(selected);

            number.setTextColor(selected ? resources.getColor(R.color.white) : resources.getColor(R.color.pref_item_key_normal));
        }

        @Override
        protected void convertItem(BaseRVHolderWrapper helper, Object item) {
            bindItem(helper, (QuestionInfo.QuestionOption) item);
        }

        /**
         * Only stores the flag; rows pick it up the next time they are bound, such as after
         * setData.
         */
        public void setShowPercent(boolean showPercent) {
            this.showPercent = showPercent;
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindItem((BaseRVHolderWrapper) helper, (QuestionInfo.QuestionOption) item);
        }
    }
}
