/*
 * Loads one questionnaire for a message id, shows its title and explanation in a list header and
 * its questions as typed rows, collects the user's answers, and submits them once every question
 * has one. onCreate reads the arguments, onViewCreated builds the list, header and adapter, and
 * onActivityCreated starts the detail request whose response handleResponse passes to showDetail.
 * The row views report input through the listener callbacks, and each callback rewrites that
 * question's entry in answerMap, a map the adapter shares by reference. Location rows instead open
 * a search screen and store the result in onActivityResult, and the right title button builds and
 * sends the answers.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.QuestionScoreGridView;
import cn.soldalix.groups.ui.view.QuestionStaticInputView;
import cn.soldalix.groups.ui.view.QuestionnaireEssayInputView;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.ui.view.QuestionnaireOptionSelectView;
import cn.soldalix.groups.ui.view.holder.EssayInputHolder;
import cn.soldalix.groups.ui.view.holder.LinearItemHolder;
import cn.soldalix.groups.ui.view.holder.MediaViewHolder;
import cn.soldalix.groups.ui.view.holder.OptionSelectHolder;
import cn.soldalix.groups.ui.view.holder.ScoreGridHolder;
import cn.soldalix.groups.ui.view.holder.StaticInputHolder;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the listener of every input view and the dialog and back-press callbacks, so all
 * answer input runs through this one fragment and its single answerMap.
 */
@FragmentName("QuestionnaireAnswerFragment")
public class ContentFragment extends BaseResponseFragment implements View.OnClickListener, DialogInterface.OnClickListener,
        QuestionScoreGridView.ScoreSelectListener, QuestionStaticInputView.InputListener, QuestionnaireEssayInputView.EssayInputListener, QuestionnaireOptionSelectView.OnOptionSelectListener, BackPressHandler {

    /**
     * Filled from the fragment arguments in onCreate; groupNumber, groupName and msgId are passed
     * on to the result screen after a successful submit.
     */
    private String groupNumber;
    private String groupName;
    /**
     * Required: onActivityCreated closes the fragment at once when this is empty.
     */
    private String msgId;
    /**
     * When non-blank, used as the screen title and forwarded to the result screen; otherwise a
     * default title string is shown.
     */
    private String title;

    private ListView listView;
    /**
     * Created lazily by ensureAdapter, because an input callback may arrive before or after
     * onViewCreated.
     */
    private AnswerAdapter adapter;

    /**
     * Question id to the chosen options, with at most one entry per question; a question counts as
     * answered only while it has an entry, and submitAnswers compares the entry count with the
     * question count.
     */
    private HashMap<Long, ArrayList<QuestionInfo.QuestionOption>> answerMap = new HashMap<>();
    private TextView titleView;
    private TextView contentView;

    /**
     * The last questionnaire loaded; it stays null until the detail response arrives, and
     * submitAnswers does nothing while it is null.
     */
    private QuestionInfo.Question detail;
    /**
     * Adapter position of the location row last tapped, set in onClick and read back in
     * onActivityResult to find the question to fill.
     */
    private int clickedPosition;
    /**
     * Kept so the dialog callback can tell this dialog apart from any other, and so onDestroyView
     * can dismiss it.
     */
    private CustomDialog confirmDialog;

    /**
     * A null questionnaire is ignored; an empty title or explanation hides its header view rather
     * than showing a blank line, and the question list replaces the adapter's items.
     */
    private void showDetail(QuestionInfo.Question detail) {
        if (detail != null) {
            this.detail = detail;
            String itemTitle = detail.getTitle();
            String itemContent = this.detail.getExplain();
            if (StringUtils.isEmpty(itemTitle)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(itemTitle);
            }

            if (StringUtils.isEmpty(itemContent)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(itemContent);
            }

            List<QuestionInfo.QuestionItem> list = this.detail.getQuestions();
            // The local variable refers to the same object as the field, because ensureAdapter
            // both stores and returns it.
            AnswerAdapter adapter = ensureAdapter();
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The first call creates the adapter, gives it the shared answerMap and registers this
     * fragment as all four row listeners; later calls return that same instance unchanged.
     */
    private AnswerAdapter ensureAdapter() {
        if (adapter == null) {
            adapter = new AnswerAdapter(getActivity());
            adapter.setAnswerMap(answerMap);
            adapter.setStaticsListener(this);
            adapter.setEssayListener(this);
            adapter.setOptionListener(this);
            adapter.setScoreListener(this);
        }
        return adapter;
    }

    /**
     * Removing an id that has no entry leaves the map unchanged.
     */
    private void removeAnswer(Long id) {
        if (answerMap.containsKey(id)) {
            answerMap.remove(id);
        }
    }

    /**
     * Inflates the header with the list as parent for layout params but does not attach it;
     * onViewCreated calls this before setAdapter, the order ListView requires before API 19.
     */
    private void addDetailHeader() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.questionnaire_detail_header_view, listView, false);
        titleView = (TextView)headerView.findViewById(R.id.title);
        contentView = (TextView)headerView.findViewById(R.id.content);
        // The header is passed as not selectable, and the spacing between rows is set from the
        // page top padding dimension.
        listView.addHeaderView(headerView, listView, false);
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.page_padding_top));
    }

    /**
     * Does nothing until a questionnaire with at least one question has loaded. For example, with
     * 5 questions and 3 entries in answerMap, it shows the submit tip formatted with 2 and sends
     * nothing.
     */
    private void submitAnswers() {
        if (detail == null) {
            return;
        }
        List<QuestionInfo.QuestionItem> questions = detail.getQuestions();
        if (questions == null || questions.isEmpty()) {
            return;
        }

        int count = questions.size();
        // A null or empty map counts as zero answers.
        int answersCount = answerMap == null || answerMap.isEmpty() ? 0 : answerMap.size();
        if (count != answersCount) {
            showShortToast(getString(R.string.questionnaire_submit_tip, count - answersCount));
        } else {
            // Builds a new QuestionInfo that carries only the questionnaire id and one item per
            // answered question, holding that question's id and options; the order follows HashMap
            // iteration and is not the display order.
            QuestionInfo questionnaireAnswer = new QuestionInfo();
            QuestionInfo.Question answer = new QuestionInfo.Question();
            answer.setId(detail.getId());
            List<QuestionInfo.QuestionItem> questionItems = new ArrayList<>();

            for (Map.Entry<Long, ArrayList<QuestionInfo.QuestionOption>> entry : answerMap.entrySet()) {
                QuestionInfo.QuestionItem item = new QuestionInfo.QuestionItem();
                item.setId(entry.getKey());
                item.setOptions(entry.getValue());
                questionItems.add(item);
            }

            answer.setQuestions(questionItems);
            questionnaireAnswer.setQuestionnaire(answer);
            // The progress dialog is shown as non-cancelable and is dismissed in the submit branch
            // of handleResponse.
            showProgress(R.string.submitting_data, false);
            initHandler();
            MessageManager.getInstance(getActivity().getApplicationContext()).submitQuestionnaire(getUserId(), questionnaireAnswer,
                    new WeakRefResponseListener(this));
        }
    }

    private void ensureAnswerMap() {
        if (answerMap == null) {
            answerMap = new HashMap<>();
        }
    }

    private boolean hasAnswers() {
        return answerMap != null && !answerMap.isEmpty();
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_input_list_view, parent, false);
    }

    /**
     * Stores the value as the adapter's maxLength; the value reaches essay and range inputs only
     * when their rows are next bound, since nothing here refreshes the list.
     */
    @Override
    public void onPositionSelected(int position) {
        ensureAdapter().setMaxLength(position);
    }
    
    @Override
    protected void handleResponse(Response response) {
        // Dispatches on the request id of the response; ids not handled here go to the base
        // fragment.
        switch (response.getRequestInfo().getRequestId()) {
            // Submit result: success needs non-null data with code 1. On success the fragment
            // sends a local broadcast, opens the result screen with the group and message ids plus
            // the title when it is non-blank, and then closes itself.
            case 1060: {
                dismissProgress();
                BaseResp data = (BaseResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.PRAXIS_SUBMIT_SUCCESS");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    Intent i = NormalActivity.getQuestionnaireResultIntent(getActivity(), groupNumber, groupName, msgId);
                    if (StringUtils.isNotBlank(title)) {
                        i.putExtra("title", title);
                    }
                    startActivity(i);
                    closeSelf();
                }
                break;
            }
            // The detail response carries a QuestionInfo whose questionnaire is shown; null data
            // shows the response error instead.
            case 1077: {
                QuestionInfo data = (QuestionInfo) response.getData();
                if (data == null) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    showDetail(data.getQuestionnaire());
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * This callback only removes the stored answer for the question and adds nothing back, and it
     * is skipped entirely if the map is null.
     */
    @Override
    public void onOptionSelected(Long id) {
        if (answerMap != null) {
            removeAnswer(id);
            ensureAdapter().setAnswerMap(answerMap);
        }
    }

    /**
     * Replaces any earlier answer with a single option whose id is the given option id and whose
     * content is the number as decimal text; for example, i = 42 stores content "42".
     */
    @Override
    public void onValueChanged(Long id, Long invalidOptionId, int i) {
        ensureAnswerMap();
        removeAnswer(id);
        QuestionInfo.QuestionOption option = new QuestionInfo.QuestionOption();
        option.setOptionId(invalidOptionId);
        option.setContent(String.valueOf(i));
        ArrayList<QuestionInfo.QuestionOption> options = new ArrayList<>();
        options.add(option);
        answerMap.put(id, options);
        // Hands the adapter the same map reference again; no notifyDataSetChanged follows, so
        // visible rows are not rebound.
        ensureAdapter().setAnswerMap(answerMap);
    }

    @Override
    public void onAnswerChanged(Long id, Long invalidOptionId, String value) {
        ensureAnswerMap();
        removeAnswer(id);
        QuestionInfo.QuestionOption option = new QuestionInfo.QuestionOption();
        option.setOptionId(invalidOptionId);
        option.setContent(value);
        ArrayList<QuestionInfo.QuestionOption> options = new ArrayList<>();
        options.add(option);
        answerMap.put(id, options);
        ensureAdapter().setAnswerMap(answerMap);
    }

    @Override
    public void onSelectionChanged(Long id, ArrayList<Long> selectionOptions) {
        ensureAnswerMap();
        removeAnswer(id);
        if (selectionOptions != null && !selectionOptions.isEmpty()) {
            ArrayList<QuestionInfo.QuestionOption> options = new ArrayList<>();
            for (Long selection : selectionOptions) {
                QuestionInfo.QuestionOption option = new QuestionInfo.QuestionOption();
                option.setOptionId(selection);
                options.add(option);
            }

            answerMap.put(id, options);
            ensureAdapter().setAnswerMap(answerMap);
        }
    }

    @Override
    public void onAnswerCleared(Long id) {
        if (answerMap != null) {
            removeAnswer(id);
            ensureAdapter().setAnswerMap(answerMap);
        }
    }

    @Override
    public void onValueCleared(Long questionId) {
        if (answerMap != null) {
            removeAnswer(questionId);
            ensureAdapter().setAnswerMap(answerMap);
        }
    }

    @Override
    public void onScoreSelected(Long id, Long invalidOptionId, int selection) {
        ensureAnswerMap();
        removeAnswer(id);
        QuestionInfo.QuestionOption option = new QuestionInfo.QuestionOption();
        option.setOptionId(invalidOptionId);
        option.setContent(String.valueOf(selection));
        ArrayList<QuestionInfo.QuestionOption> options = new ArrayList<>();
        options.add(option);
        answerMap.put(id, options);
        ensureAdapter().setAnswerMap(answerMap);
    }

    @Override
    public void onValueOutOfRange() {
        showLongToastRes(R.string.questionnaire_statics_input_tip);
    }

    /**
     * 处理后退按钮事件
     *
     * @return 事件已经被处理返回true
     */
    @Override
    public boolean handleBackPressed() {
        // The back press is consumed, and the confirm dialog shown, only while at least one answer
        // is stored; with none, false lets the activity handle the back press normally.
        boolean handled = false;
        if (hasAnswers()) {
            handled = true;
            confirmDialog = UIAction.createConfirmDialog(getActivity(), this);
            confirmDialog.show();
        }
        return handled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(msgId)) {
            closeSelf();
        } else {
            initHandler();
            MessageManager.getInstance(getActivity()).getQuestionnaireDetail(getUserId(), msgId, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            if (resultCode != Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        // Missing coordinates default to 0. The "address" extra becomes the map
                        // title and the "name" extra becomes the address line, which
                        // createItemView then prints as title above address.
                        String address = data.getStringExtra("address");
                        double lat = data.getDoubleExtra("latitude", 0);
                        double lng = data.getDoubleExtra("longitude", 0);
                        String detail = data.getStringExtra("name");

                        QuestionInfo.MapInfo mapInfo = new QuestionInfo.MapInfo();
                        mapInfo.address = detail;
                        mapInfo.title = address;
                        mapInfo.point = new QuestionInfo.MapPointInfo();
                        mapInfo.point.lat = lat;
                        mapInfo.point.lng = lng;

                        // The question's own option list is cleared and refilled in place, and
                        // that same list is stored in answerMap, so the row and the answer share
                        // one list; the cast needs the item's list to be an ArrayList.
                        QuestionInfo.QuestionItem item = adapter.getItem(clickedPosition);
                        ArrayList<QuestionInfo.QuestionOption> options = (ArrayList<QuestionInfo.QuestionOption>) item.getOptions();
                        if (options == null) {
                            options = new ArrayList<>(1);
                            item.setOptions(options);
                        }
                        options.clear();

                        // The single option has no option id, and its content is the location
                        // serialized by MapInfo.toJson.
                        QuestionInfo.QuestionOption option = new QuestionInfo.QuestionOption();
                        option.setContent(mapInfo.toJson());

                        options.add(option);
                        answerMap.put(item.getId(), options);
                        // Rebinds the rows so the location row shows the chosen place instead of
                        // the placeholder.
                        adapter.notifyDataSetChanged();

                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitAnswers();
        } else if (id == R.id.item) {
            clickedPosition = (Integer) v.getTag();
            Intent intent = BaseSearchLocation.newIntent(getActivity());
            // Request code 100 is the value onActivityResult checks to route the picked location
            // back to the tapped row.
            intent.putExtra("extra_support_search", true);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        msgId = args.getString("msg_id");
        title = args.getString("title");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.isNotBlank(title) ? title : getString(R.string.questionnaire_detail_title));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setSubTitleText(this, groupName);

        listView = (ListView) view.findViewById(R.id.list);
        addDetailHeader();
        listView.setAdapter(ensureAdapter());
    }

    /**
     * An inner class, so it can use the fragment's strings and resources and register the fragment
     * as the click listener for location rows. Every row binds its media view with a 1-based
     * question number, then a type-specific input view that gets the shared answerMap as its cache
     * plus the matching listener.
     */
    public class AnswerAdapter extends GenericListAdapter<QuestionInfo.QuestionItem> {

        /**
         * -1 until onPositionSelected sets a value; it is passed to the essay and range inputs on
         * each bind.
         */
        private int maxLength = -1;

        private QuestionStaticInputView.InputListener staticsListener;

        public void setStaticsListener(QuestionStaticInputView.InputListener staticsListener) {
            this.staticsListener = staticsListener;
        }

        private QuestionnaireEssayInputView.EssayInputListener essayListener;

        public void setEssayListener(QuestionnaireEssayInputView.EssayInputListener essayListener) {
            this.essayListener = essayListener;
        }

        /**
         * The same map instance the fragment holds, so input views read the answers the fragment's
         * callbacks write.
         */
        private HashMap<Long, ArrayList<QuestionInfo.QuestionOption>> answerMap;

        public void setAnswerMap(HashMap<Long, ArrayList<QuestionInfo.QuestionOption>> answerMap) {
            this.answerMap = answerMap;
        }

        private QuestionnaireOptionSelectView.OnOptionSelectListener optionListener;

        public void setOptionListener(QuestionnaireOptionSelectView.OnOptionSelectListener optionListener) {
            this.optionListener = optionListener;
        }

        private QuestionScoreGridView.ScoreSelectListener scoreListener;
        public void setScoreListener(QuestionScoreGridView.ScoreSelectListener scoreListener) {
            this.scoreListener = scoreListener;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public AnswerAdapter(Context context) {
            super(context);
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            QuestionInfo.QuestionItem data = getItem(position);
            String type = data.getType();
            if ("1".equals(type) || "2".equals(type)) {
                return 0;
            } else if ("3".equals(type)) {
                return 1;
            } else if ("4".equals(type)) {
                return 2;
            } else if ("5".equals(type)) {
                return 3;
            } else if ("19".equals(type)) {
                return 4;
            } else {
                return 0;
            }
        }

        /**
         * Takes any holder that has a media view, so every row type can share it; pos is the
         * 1-based question number.
         */
        private void bindItem(QuestionInfo.QuestionItem item, MediaViewHolder holder, int pos) {
            holder.mediaView.bindQuestion(item, pos);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            QuestionInfo.QuestionItem data = getItem(position);
            int type = getItemViewType(position);
            switch (type) {
                case 0: {
                    OptionSelectHolder holder;
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.questionnaire_answer_single_item, parent, false);
                        holder = new OptionSelectHolder();
                        holder.mediaView = (QuestionnaireMediaView)convertView.findViewById(R.id.questionnaire_media_view);
                        holder.optionSelectView = (QuestionnaireOptionSelectView)convertView.findViewById(R.id.option_select_view);
                        convertView.setTag(holder);
                    } else {
                        holder = (OptionSelectHolder)convertView.getTag();
                    }
                    bindItem(data, holder, position + 1);
                    holder.optionSelectView.setCacheData(answerMap);
                    holder.optionSelectView.setListener(optionListener);
                    holder.optionSelectView.setQuestionInfo(data);
                    return convertView;
                }

                case 1: {
                    EssayInputHolder holder;
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.questionnaire_answer_essay_item, parent, false);
                        holder = new EssayInputHolder();
                        holder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        holder.essayInputView = (QuestionnaireEssayInputView) convertView.findViewById(R.id.essay_input_view);
                        convertView.setTag(holder);
                    } else {
                        holder = (EssayInputHolder) convertView.getTag();
                    }
                    bindItem(data, holder, position + 1);
                    holder.essayInputView.setListener(essayListener);
                    holder.essayInputView.setCacheData(answerMap);
                    holder.essayInputView.bindQuestion(data, position + 1, maxLength);
                    return convertView;
                }

                case 2: {
                    StaticInputHolder holder;
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.questionnaire_answer_statics_item, parent, false);
                        holder = new StaticInputHolder();
                        holder.mediaView = (QuestionnaireMediaView)convertView.findViewById(R.id.questionnaire_media_view);
                        holder.staticInputView = (QuestionStaticInputView) convertView.findViewById(R.id.statics_input_view);
                        convertView.setTag(holder);
                    } else {
                        holder = (StaticInputHolder) convertView.getTag();
                    }
                    bindItem(data, holder, position + 1);
                    holder.staticInputView.setCacheData(answerMap);
                    holder.staticInputView.setInputListener(staticsListener);

                    // The first option holds the range for the input; a question with no options
                    // hides the range input.
                    final List<QuestionInfo.QuestionOption> options = data.getOptions();
                    if (options != null && !options.isEmpty()) {
                        QuestionInfo.QuestionOption range = options.get(0);
                        holder.staticInputView.setVisibility(View.VISIBLE);
                        holder.staticInputView.bindRangeInput(range, position + 1, maxLength);
                    } else {
                        holder.staticInputView.setVisibility(View.GONE);
                    }
                    return convertView;
                }

                case 3: {
                    ScoreGridHolder holder;
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.questionnaire_answer_score_item, parent, false);
                        holder = new ScoreGridHolder();
                        holder.mediaView = (QuestionnaireMediaView)convertView.findViewById(R.id.questionnaire_media_view);
                        holder.scoreGridView = (QuestionScoreGridView) convertView.findViewById(R.id.grid);
                        convertView.setTag(holder);
                    } else {
                        holder = (ScoreGridHolder) convertView.getTag();
                    }
                    bindItem(data,  holder, position + 1);
                    holder.scoreGridView.setCacheData(answerMap);
                    holder.scoreGridView.setListener(scoreListener);
                    holder.scoreGridView.setQuestionInfo(data);
                    return convertView;
                }

                case 4: {
                    LinearItemHolder holder;
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.questionnaire_answer_map_item, parent, false);
                        holder = new LinearItemHolder();
                        holder.mediaView = (QuestionnaireMediaView)convertView.findViewById(R.id.questionnaire_media_view);
                        holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.item);
                        holder.contentLayout.setOnClickListener(ContentFragment.this);
                        holder.keyText = (TextView) convertView.findViewById(R.id.key);
                        convertView.setTag(holder);
                    } else {
                        holder = (LinearItemHolder) convertView.getTag();
                    }
                    // Set on every bind, because a recycled row may now stand at a different
                    // position.
                    holder.contentLayout.setTag(position);
                    bindItem(data, holder, position + 1);
                    List<QuestionInfo.QuestionOption> options = data.getOptions();
                    // Shows the placeholder text in link color until the question's first option
                    // has non-blank JSON content, then shows title and address on two lines in the
                    // normal text color; this reads the item's options, which onActivityResult
                    // fills.
                    String content = getString(R.string.location_map);
                    int color = getResources().getColor(R.color.link_text);
                    if (Utility.isNotEmpty(options)) {
                        String mapJson = options.get(0).getContent();
                        if (StringUtils.isNotBlank(mapJson)) {
                            QuestionInfo.MapInfo mapInfo = QuestionInfo.MapInfo.fromJson(mapJson);
                            content = new StringBuilder().append(StringUtils.nullToEmpty(mapInfo.title))
                                    .append("\n").append(StringUtils.nullToEmpty(mapInfo.address)).toString();

                            color = getResources().getColor(R.color.first_text_color);
                        }
                    }
                    holder.keyText.setText(content);
                    holder.keyText.setTextColor(color);
                    return convertView;
                }
            }
            // Reached only if getItemViewType returned a value outside 0 to 4, in which case the
            // view is returned without being bound.
            return convertView;
        }
    }
    

    /** The "leave without saving" confirmation: yes closes the screen. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Callbacks from any other dialog are ignored; for the confirm dialog, which is not
        // checked, so every button callback it reports closes the screen.
        if (dialog == confirmDialog) {
            closeSelf();
        }
    }
}
