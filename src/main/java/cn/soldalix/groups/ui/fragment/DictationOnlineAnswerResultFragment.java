/*
 * Shows one student's online dictation results, one numbered row per question, each marked right
 * or wrong. onCreate reads the message id, group, message type and optional contact id from the
 * arguments, and onViewCreated binds the views. onActivityCreated then picks a data source, and
 * handleResponse passes each successful PraxisDetailResp to fillAnswers. fillAnswers switches
 * between the content and empty views and rebuilds the rows, so it relies on the views bound in
 * onViewCreated, which runs before onActivityCreated.
 */
package cn.soldalix.groups.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PraxisDetailResp;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 在线听写的答题情况
 */
@FragmentName("DictationOnlineAnswerResultFragment")
public class DictationOnlineAnswerResultFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * contentView and emptyView are always set to opposite visibilities, by fillAnswers and by the
     * contact branch of onActivityCreated.
     */
    private View contentView;
    private View describeView;
    private TextView keyView;
    private TextView sectionTitle;
    private LinearLayout praxisContent;
    private View emptyView;

    /**
     * msgId is required, and onCreate closes the fragment when it is empty. contactId stays null
     * unless the arguments contain "contact_id", and a non-empty value selects the per-student
     * request path.
     */
    private String msgId;
    private String groupNumber;
    private String messageType;
    private String groupName;
    private String contactId;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dictation_online_answer_result_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Drops responses that arrive after the fragment is detached, because both branches below
        // need the activity and the bound views.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Both request ids carry a PraxisDetailResp and are handled the same way. Code 1
            // counts as success; null data or any other code shows the server error instead.
            case 4355:
            case 4358: {
                PraxisDetailResp resp = (PraxisDetailResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    fillAnswers(resp.getPraxis());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
        }
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.dictation_answer_situation_title);//答题情况

        if (!StringUtils.isEmpty(groupName)) {
            UIAction.setSubTitleText(this, groupName);
        }

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        contentView = view.findViewById(R.id.content_view);

        describeView = view.findViewById(R.id.describe_view);
        UIAction.setBackgroundKeepPadding(describeView, R.drawable.bg_pref_item_divider_none);
        keyView = (TextView) describeView.findViewById(R.id.key);

        praxisContent = (LinearLayout) view.findViewById(R.id.praxis_content);
        sectionTitle = (TextView) view.findViewById(R.id.section_title);

        emptyView = view.findViewById(R.id.empty_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a contact id, the empty view stays up until the server answers, and no cache is
        // read. Without one, a cached report is drawn first if present, then a fresh request
        // always follows, so handleResponse may replace what the cache showed.
        if (!StringUtils.isEmpty(contactId)) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // initHandler runs before each request is sent, as it also does in
            // requestAnswerResult.
            initHandler();
            PraxisManager praxisManager = new PraxisManager(getActivity().getApplicationContext());
            String userId = getUserId2();
            praxisManager.getPraxisInfoByStudent(userId, msgId, contactId, new WeakRefResponseListener(this));
        } else {
            // The cache key is built only from the user id, message type and message id; every
            // other slot is null.
            String reportJsonKey = PraxisManager.buildFileKey(getUserId2(), messageType, null, msgId, null, null, null, null, null, null, null);
            PraxisDetailResp resp = Utility.loadCacheJson(getActivity(), getUserId2(), reportJsonKey, PraxisDetailResp.class);
            // The cached copy is drawn only when its code is 1; otherwise the screen keeps its
            // inflated state until the network response arrives.
            if (resp != null && resp.getCode() == 1) {
                fillAnswers(resp.getPraxis());
            }
            requestAnswerResult();
        }
    }

    private void requestAnswerResult() {
        initHandler();
        PraxisManager praxisManager = new PraxisManager(getActivity().getApplicationContext());
        String userId = getUserId2();
        praxisManager.getPraxisInfo(userId, msgId, messageType, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        groupNumber = bundle.getString("group_number");
        messageType = bundle.getString("message_type");
        groupName = bundle.getString("group_name");
        // contactId is only assigned when the key is present, so a missing key leaves it null
        // rather than overwriting it.
        if (bundle.containsKey("contact_id")) {
            contactId = bundle.getString("contact_id");
        }

        // Without a message id there is nothing to request or look up in the cache, so the
        // fragment closes itself.
        if (StringUtils.isEmpty(msgId)) {
            closeSelf();
        }
    }

    @SuppressLint("InflateParams")
    private void fillAnswers(Praxis praxis) {
        // A null praxis shows the empty view and leaves any previously built rows in praxisContent
        // untouched.
        if (praxis == null) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        keyView.setText(StringUtils.nullToEmpty(praxis.getDescribe()));

        sectionTitle.setText(R.string.home_work_answer_title);//答题
        List<Question> questionList = praxis.getQuestions();
        // An empty or null question list returns before removeAllViews, so rows from an earlier
        // fill stay on screen.
        if (questionList == null || questionList.isEmpty()) {
            return;
        }
        // Clearing first means a cache fill followed by a server fill replaces the rows instead of
        // appending a second set.
        praxisContent.removeAllViews();

        Context context = getActivity();
        // count numbers the visible rows from 1 and also marks the last row. Null questions are
        // skipped without incrementing it. For [q1, null, q3], the rows are numbered 1 and 2,
        // count never equals the size 3, and no row gets the no-divider background.
        int count = 1;
        for (Question question : questionList) {
            if (question == null) {
                continue;
            }

            View rowView = LayoutInflater.from(context).inflate(R.layout.dictation_online_answer_item, praxisContent, false);

            ImageView correctImg = (ImageView) rowView.findViewById(R.id.corrent_img);
            TextView contentText = (TextView) rowView.findViewById(R.id.content);
            TextView answerText = (TextView) rowView.findViewById(R.id.answer);

            // Only the first option of each question is read. A question with no options still
            // gets a row, but its texts and icon keep their layout defaults.
            List<AnswerItem> answerItems = question.getOptions();
            if (answerItems != null && !answerItems.isEmpty()) {
                AnswerItem answerItem = answerItems.get(0);
                if (answerItem != null) {
                    contentText.setText(getString(R.string.dictation_content_count, count, StringUtils.nullToEmpty(answerItem.getAnswerContent())));
                    // A null isCorrent counts as wrong. The wrong branch shows the item's content
                    // in the extra answer line, which is hidden for right answers.
                    if (answerItem.getIsCorrent() != null && answerItem.getIsCorrent().intValue() == Constants.EnableFlag.ENABLED) {
                        correctImg.setImageResource(R.drawable.ico_right);
                        answerText.setVisibility(View.GONE);
                    } else {
                        correctImg.setImageResource(R.drawable.ico_wrong);
                        answerText.setVisibility(View.VISIBLE);
                        answerText.setText(getString(R.string.dictation_online_answer, StringUtils.nullToEmpty(answerItem.getContent())));
                    }
                }
            }

            // Only the row whose number equals the list size gets the no-divider background, so
            // the list does not end with a divider.
            if (count == questionList.size()) {
                UIAction.setBackgroundKeepPadding(rowView, R.drawable.bg_pref_item_divider_none);
            }
            praxisContent.addView(rowView);
            count++;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
