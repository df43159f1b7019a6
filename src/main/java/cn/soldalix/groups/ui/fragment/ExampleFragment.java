/*
 * Shows a stored question set and lets the user pick one option per question before submitting.
 * onActivityCreated registers a content observer on the category URI and loads the question. The
 * observer's message 1 reaches handler18, which reloads, so the list follows changes in the
 * provider. Picks are kept in selectedAnswers keyed by question id, and the adapter reads them
 * back when it rebinds rows. Submitting asks for confirmation first, then builds one item with one
 * option per pick and sends it. loadQuestion, getCategoryUri and submitQuestion are the points
 * subclasses override.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseCollegeManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.ResourceResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.ExampleView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 查看试题
 */
@FragmentName("ExampleFragment")
public class ExampleFragment extends PlainListFragment implements Handler.Callback, ExampleView.OptionSelectListener, BackPressHandler {

    /**
     * 试题列表适配器
     */
    private class ExampleAdapter extends GenericListAdapter<QuestionInfo.QuestionItem> {
        /**
         * Set once by getQuestionAdapter. It is handed to rows only while the adapter is not
         * read-only.
         */
        private ExampleView.OptionSelectListener questionListener;

        private boolean readOnly;

        /**
         * Colour for the question number prefix and the trailing parenthesised part of each title.
         */
        private int secondTextColor;

        /**
         * 构造函数
         *
         * @param context 上下文
         */
        public ExampleAdapter(Context context) {
            super(context);
            Resources r = context.getResources();
            // The colour is resolved once here rather than on every row bind.
            secondTextColor = r.getColor(R.color.second_text_color);
        }

        /**
         * 设置选项选择监听器
         *
         * @param l 选项选择监听器
         */
        public void setQuestionListener2(ExampleView.OptionSelectListener l) {
            this.questionListener = l;
        }

        /**
         *
         * @param readOnly  试题是否为只读状态
         */
        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            final ExampleViewHolder holder;
            // Views are recycled through the holder stored in the tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ExampleViewHolder();
                convertView = getInflater().inflate(R.layout.example_list_item, parent, false);

                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.exampleView = (ExampleView) convertView.findViewById(R.id.example_view);
                convertView.setTag(holder);
            } else {
                holder = (ExampleViewHolder) convertView.getTag();
            }

            QuestionInfo.QuestionItem item = getItem(position);
            String title = item.getTitle();
            // A null score is shown as 0.
            int score = (item.getScore() == null ? 0 : item.getScore());
            String t = getString(R.string.question_title_fmt, (position + 1), StringUtils.nullToEmpty(title), score);
            SpannableStringBuilder builder = new SpannableStringBuilder(t);
            // The first span covers the 1-based number plus one character. For position 9 the
            // number is "10", so start is 3 and the first three characters get the secondary
            // colour.
            int start = String.valueOf(position + 1).length() + " ".length();
            builder.setSpan(
                    new ForegroundColorSpan(secondTextColor),
                    0,
                    start,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // The second span runs from the last full-width opening parenthesis to the end of the
            // title text.
            start = t.lastIndexOf("（");
            int end = t.length();
            builder.setSpan(new ForegroundColorSpan(secondTextColor), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.titleView.setText(builder);

            if (!readOnly) {
                long itemId = item.getId();
                // A stored pick is pushed into the view only when this question has one.
                if (selectedAnswers != null && selectedAnswers.containsKey(itemId)) {
                    holder.exampleView.setSelectOptionId(selectedAnswers.get(itemId));
                }
                holder.exampleView.setQuestionListener(questionListener);
            } else {
                // In read-only mode the listener is cleared, so taps on a recycled row cannot
                // reach the fragment.
                holder.exampleView.setQuestionListener(null);
            }
            // Binding happens after the selection and listener are set, so the view is drawn with
            // them in place.
            holder.exampleView.bindQuestion(getActivity(), item, readOnly);

            return convertView;
        }

        class ExampleViewHolder {
            TextView titleView;
            ExampleView exampleView;
        }
    }

    private ExampleAdapter adapter;

    /**
     * Uses this fragment as its callback, so content-change messages end up in handleMessage.
     */
    private Handler handler18 = new Handler(this);

    private TextView titleView;
    private TextView scoreView;
    private View headerItemView;

    /**
     * A null value doubles as "not registered yet" for onActivityCreated.
     */
    private ContentChangeObserver contentObserver;

    /**
     * The question currently shown. It stays null until showQuestion loads one, and onClick checks
     * for that.
     */
    private QuestionInfo.Question question;

    /**
     * 消息ID
     */
    private String msgId;

    /**
     * 类别ID
     */
    private String categoryId;

    /**
     * Kept so onDestroyView can dismiss the dialog.
     */
    private CustomDialog submitDialog;

    private String title;

    /**
     * 提交按钮
     */
    private ImageButton submitButton;

    /**
     * 试题是否为只读，只读试题隐藏提交按钮
     */
    private boolean readOnly2;

    private CustomDialog exitDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must not be null. msg_id, title and category_id are read as they are, and
        // missing keys give null.
        msgId = args.getString("msg_id");
        title = args.getString("title");
        categoryId = args.getString("category_id");
    }

    /**
     * Creates the adapter once, with this fragment as its option listener. onViewCreated and
     * showQuestion share it.
     */
    public ExampleAdapter getQuestionAdapter() {
        if (adapter == null) {
            adapter = new ExampleAdapter(getActivity());
            adapter.setQuestionListener2(this);
        }
        return adapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer is unregistered with the view and reset to null, so a recreated view
        // registers a fresh one.
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        }
        contentObserver = null;

        // Any dialog still showing is dismissed so it does not outlive the view.
        if (submitDialog != null) {
            if (submitDialog.isShowing()) {
                submitDialog.dismiss();
            }
            submitDialog = null;
        }

        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));

        // 确定按钮
        submitButton = UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        android.view.LayoutInflater inflater = android.view.LayoutInflater.from(getActivity());

        View header = inflater.inflate(R.layout.example_header_view, listView, false);
        headerItemView = header.findViewById(R.id.item);
        titleView = (TextView) header.findViewById(R.id.title);
        scoreView = (TextView) header.findViewById(R.id.value);
        // The header is not selectable and is added before the adapter is set, as older ListView
        // versions require.
        listView.addHeaderView(header, null, false);
        listView.setAdapter(getQuestionAdapter());
    }

    /**
     * 已选答案（题目ID -> 选项ID）
     */
    private HashMap<Long, Long> selectedAnswers;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // notifyForDescendants is true, so changes under child URIs of the category also trigger a
        // reload.
        if (contentObserver == null) {
            contentObserver = new ContentChangeObserver(handler18, 1);
            getActivity().getContentResolver().registerContentObserver(getCategoryUri(categoryId), true, contentObserver);
            showQuestion(msgId);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after detach are ignored. Returning false leaves the message marked
        // as unhandled.
        if (isAdded()) {
            switch (msg.what) {
                case 1:
                    showQuestion(msgId);
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    private void showQuestion(String msgId) {
        question = loadQuestion(msgId, categoryId);
        if (question == null) {
            // When no stored entry or content is found, the page closes instead of showing an
            // empty list.
            closePage();
            return;
        }

        // The read-only flag drives the submit button, the score header and the adapter's mode.
        readOnly2 = question.isReadOnly();
        if (!readOnly2) {
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.GONE);
        }

        String title = question.getTitle();
        titleView.setText(StringUtils.nullToEmpty(title));
        headerItemView.setVisibility(View.VISIBLE);
        // The header shows a score only when a full score exists. In read-only mode the earned
        // score (0 when null) is appended and coloured from the end of the full-score text to the
        // end of the string.
        if (question.getFullScore() != null) {
            String fullScore = getString(R.string.full_score_fmt, question.getFullScore());
            if (!readOnly2) {
                scoreView.setText(StringUtils.nullToEmpty(fullScore));
            } else {
                String cScore = question.getScore() != null ?
                        getString(R.string.score_fmt, question.getScore()) : getString(R.string.score_fmt, 0);

                StringBuilder s = new StringBuilder();
                s.append(fullScore);
                s.append(cScore);
                CharSequence ss = s.toString();
                SpannableStringBuilder contentSpannable = new SpannableStringBuilder(ss);
                contentSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.encourage_text_color)), fullScore.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                scoreView.setText(contentSpannable);
            }
        }
        List<QuestionInfo.QuestionItem> items = question.getItems();
        ExampleAdapter adapter = getQuestionAdapter();
        // The mode is set before the items so every row binds with the right listener.
        adapter.setReadOnly(readOnly2);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    protected QuestionInfo.Question loadQuestion(String msgId, String categoryId) {
        // Looks up the entry by URI, message id and user. A missing entry or empty content returns
        // null.
        ContentQueries.ArchiveEntry entry = ContentQueries.ArchiveEntry.exists(
                getActivity(),
                getCategoryUri(categoryId),
                msgId,
                getUserId2());
        if (entry != null) {
            String content = entry.getContent();
            if (!StringUtils.isEmpty(content)) {
                return QuestionInfo.Question.parse(content);
            }
        }
        return null;
    }

    protected android.net.Uri getCategoryUri(String categoryId) {
        return CourseCollegeManager.buildUri(categoryId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title bar's right image button is the submit button set up in onViewCreated.
        if (id == R.id.title_right_img_btn) {
            if (question == null) {
                return;
            }
            List<QuestionInfo.QuestionItem> items = question.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }

            int questionSize = items.size();
            // Unanswered questions are counted as the difference. With 10 questions and 7 picks,
            // the tip reports 3.
            int selectSize = (selectedAnswers != null ? selectedAnswers.size() : 0);

            String content = getString(R.string.submit_question);
            if (selectSize != questionSize) {
                content = getString(R.string.submit_question_tip_title, (questionSize - selectSize));
            }
            // A new dialog is built on every tap and replaces the stored one.
            submitDialog = UIAction.createDialog(getActivity());
            submitDialog.setTitle(R.string.tip);
            submitDialog.setMessage(content);
            submitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            submitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress shown here is dismissed at the start of handleResponse.
                    showProgress(R.string.submitting_data, true);
                    submitAnswers();
                }
            });
            submitDialog.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onOptionSelected(long questionId, long optionId) {
        if (selectedAnswers == null) {
            selectedAnswers = new HashMap<>();
        }

        if (selectedAnswers.containsKey(questionId)) {
            selectedAnswers.remove(questionId);
        }
        // Any earlier pick for the question is replaced, so each question keeps exactly one
        // option. The rows are then refreshed to show it.
        selectedAnswers.put(questionId, optionId);
        getQuestionAdapter().notifyDataSetChanged();
    }

    /**
     * 提交答案
     */
    private void submitAnswers() {
        // The submission carries only the id, refId and the answered items. Unanswered questions
        // are left out, and with no picks the item list is empty.
        QuestionInfo.Question submission = new QuestionInfo.Question();
        submission.setId(question.getId());
        submission.setRefId(question.getRefId());

        List<QuestionInfo.QuestionItem> items = new ArrayList<>();
        submission.setItems(items);

        if (selectedAnswers != null && !selectedAnswers.isEmpty()) {
            Set<HashMap.Entry<Long, Long>> sets = selectedAnswers.entrySet();
            for (HashMap.Entry<Long, Long> entry : sets) {
                QuestionInfo.QuestionItem item = new QuestionInfo.QuestionItem();
                items.add(item);
                item.setId(entry.getKey());

                List<QuestionInfo.QuestionOption> options = new ArrayList<>();
                item.setOptions(options);

                QuestionInfo.QuestionOption option = new QuestionInfo.QuestionOption();
                option.setId(entry.getValue());
                options.add(option);
            }
        }

        initHandler();
        submitQuestion(submission, categoryId, getUserId2(), new WeakRefResponseListener(this));
    }

    protected void submitQuestion(QuestionInfo.Question question, String categoryId, String userId,
                                  Response.ResponseListener l) {
        // Uses the application context for the manager.
        new CourseCollegeManager(getActivity().getApplicationContext())
                .submitQuestion(question, categoryId, userId, l);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        // Progress is dismissed for every response before it is dispatched.
        dismissProgress();
        switch (response.getRequestInfo().getRequestId()) {
            case 3077: {
                ResourceResp data = (ResourceResp) response.getData();
                // A failed 3077 answer shows an error. On success nothing more is done here.
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 未保存提示是否退出
     *
     * @return 未保存数据，是否退出页面
     */
    @Override
    public boolean confirmExit() {
        // Returns true, leaving the exit to the dialog, only when the question is editable and at
        // least one pick exists. Otherwise it returns false.
        if (!readOnly2 && selectedAnswers != null && !selectedAnswers.isEmpty()) {
            exitDialog = UIAction.createExitDialog(getActivity(), this);
            exitDialog.show();
            return true;
        }
        return false;
    }
}
