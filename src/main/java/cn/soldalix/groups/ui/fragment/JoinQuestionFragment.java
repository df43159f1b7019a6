/*
 * Shows the first item of a questionnaire attached to a group message as a tappable option list,
 * lets the user pick up to a configured number of options, and submits them. onCreate reads the
 * group and message identifiers from the arguments, and onActivityCreated finds the stored message
 * record, derives maxSelectCount from its settings JSON and requests the questionnaire detail.
 * handleResponse passes the detail to showQuestion, which fills the lazily created option adapter.
 * onItemClick keeps selectedOptions and each option's selected flag in step, and onClick turns
 * them into a submission whose reply closes this screen and opens the result screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.DisplaySettings;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 作答问卷主界面
 */
@FragmentName("JoinQuestionFragment")
public class JoinQuestionFragment extends PlainListFragment {

    private String groupNumber;
    private String groupName;
    private String msgId;
    private String messageType;
    /**
     * Set by showQuestion; onClick takes the submitted question id from it.
     */
    private QuestionInfo.Question questionInfo;
    private List<QuestionInfo.QuestionOption> options;
    /**
     * First item of the question, the only one displayed and the only one whose id is submitted.
     */
    private QuestionInfo.QuestionItem currentSection;
    /**
     * Created on the first tap in onItemClick, so it stays null until then; onDestroyView clears
     * it and sets it back to null.
     */
    private List<QuestionInfo.QuestionOption> selectedOptions; //选中的选项。

    private AnswerOptionAdapter optionAdapter;  // 单选或者多选适配器。
    /**
     * Given to the adapter as its selectable flag, so it decides whether each row shows its value
     * and percentage line.
     */
    private boolean multiSelect; //题目是否多选。
    /**
     * In single-choice mode, onItemClick clears this option before applying a new tap.
     */
    private QuestionInfo.QuestionOption lastSelected; //上一次被选中的选项。
    private int maxSelectCount;//最多可选择的数量

    private TextView titleView; //题目视图。

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The record is looked up by message id in this group's messages URI; if there is none the
        // screen closes before any request is sent.
        ContentQueries.BaseRecord info = ContentQueries.BaseRecord.findEntity(getActivity(),
                MessageManager.getMessagesUri(groupNumber), msgId, getUserId2());
        if (info == null) {
            closeSelf();
            return;
        }
        String array = info.getMJson();//返回一些特殊配置。
        // Defaults to one selection when there is no settings JSON, it fails to parse, or it has
        // an empty max value; a value of "3" allows three options.
        int count = 1;
        if (!StringUtils.isEmpty(array)) {
            DisplaySettings settings = DisplaySettings.parse(array);
            if (settings != null) {
                settings.getIsDisplay();
                String maxValue = settings.getMaxValue();

                if (!StringUtils.isEmpty(maxValue)) {
                    // Integer.parseInt throws NumberFormatException if the max value is not a
                    // plain integer.
                    count = Integer.parseInt(maxValue);
                }
            }
        }
        maxSelectCount = count;
        // Called before each request here, as onClick also does before submitting.
        initHandler();
        // The reply comes back through handleResponse under the questionnaire detail case.
        MessageManager.getInstance(getActivity().getApplicationContext()).getQuestionnaireDetail(getUserId2(), msgId, new WeakRefResponseListener(this));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry these keys; a missing key leaves its field null.
        Bundle arguments = getArguments();
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        this.msgId = arguments.getString("msg_id");
        messageType = arguments.getString("message_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setSubTitleText(this, groupName);
        // The first header row; its key TextView becomes titleView, which showQuestion fills with
        // the item title.
        View chapterView = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, listView, false);
        titleView = (TextView) chapterView.findViewById(R.id.key);
        listView.addHeaderView(chapterView);

        // A second, non-selectable empty header; together the two headers shift option positions
        // by two, which onItemClick accounts for.
        View headView = new View(getActivity());
        listView.addHeaderView(headView, null, false);

        Resources resources = getResources();
        int size = resources.getDimensionPixelOffset(R.dimen.card_message_list_divider_height);
        listView.setDividerHeight(size);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies are routed by request id; unknown ids go to the parent class.
        int requestCode = response.getRequestInfo().getRequestId();
        switch (requestCode) {
            case 1077://问卷详情
                QuestionInfo info = (QuestionInfo) response.getData();
                // Null data shows an error, while a reply without a question is ignored silently.
                if (info == null) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                QuestionInfo.Question item = info.getQuestion();
                if (item != null) {
                    showQuestion(item);
                }
                break;
            case 1060://提交问题答案
                // Dismisses the non-cancelable progress shown by onClick, before the result is
                // checked.
                dismissProgress();
                BaseResp queryResp = (BaseResp) response.getData();
                // Only code 1 counts as success; any other code, or no body, shows an error and
                // keeps the screen open.
                if (queryResp == null || queryResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // On success the screen closes, a local success broadcast is sent, the same intent
                // is set as the result, and then the answer result screen is opened.
                closeSelf();
                Intent intent = new Intent("cn.soldalix.yjl.ly.action.PRAXIS_SUBMIT_SUCCESS");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                setResultAndFinish(intent);
                Intent intent1 = AnswerResultFragment.newIntent(getActivity(), groupNumber, groupName, msgId, messageType);
                startActivity(intent1);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows are ignored: with two headers, position 1 gives -1 and is skipped,
        // and position 2 is the first option.
        if (!(parent instanceof ListView) || (position - ((ListView) parent).getHeaderViewsCount()) >= 0) {
            // Single-choice mode (maxSelectCount below 2) clears the previous choice first, so a
            // new tap replaces it; tapping the already chosen option clears it here and then
            // reselects it below, so it stays chosen.
            if (lastSelected != null && maxSelectCount < 2 && lastSelected.getSelected()) {
                lastSelected.setSelected(false);
                selectedOptions.remove(lastSelected);
                getOptionAdapter().notifyDataSetChanged();
            }

            QuestionInfo.QuestionOption item = (QuestionInfo.QuestionOption) parent.getItemAtPosition(position);
            if (item == null) {
                return;
            }
            // A null selected flag counts as not selected.
            boolean before = item.getSelected() != null && item.getSelected().equals(true);
            boolean select = !before;

            if (selectedOptions == null) {
                selectedOptions = new ArrayList<>();
            }
            if (select) {
                // At the limit a new selection is ignored: with a limit of 3 and three options
                // chosen, a fourth tap does nothing, while deselecting still works.
                if (selectedOptions.size() >= maxSelectCount) {
                    return;
                }
                selectedOptions.add(item);
            } else {
                selectedOptions.remove(item);
            }
            item.setSelected(select);

            AnswerOptionAdapter adapter = getOptionAdapter();
            adapter.notifyDataSetChanged();
            // Updated on both select and deselect, so it always holds the last tapped option.
            lastSelected = item;

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected int getTitleRes() {
        return R.string.answer_title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_img_btn://提交问卷
                // With nothing chosen a toast is shown and no request is sent.
                if (Utility.isEmpty(selectedOptions)) {
                    showShortToast(getString(R.string.option_not_null));
                    return;
                }
                // Builds a new QuestionInfo carrying only the question id, the current section id
                // and the chosen option ids, instead of sending the displayed objects.
                QuestionInfo infoUpdate = new QuestionInfo();
                QuestionInfo.Question update = new QuestionInfo.Question();
                infoUpdate.setQuestion(update);
                update.setId(questionInfo.getId());

                List<QuestionInfo.QuestionItem> updateItems = new ArrayList<>();
                QuestionInfo.QuestionItem item = new QuestionInfo.QuestionItem();
                update.setItems(updateItems);
                updateItems.add(item);

                item.setId(currentSection.getId());
                List<QuestionInfo.QuestionOption> upDateOption = new ArrayList<>();

                for (QuestionInfo.QuestionOption updateOption : selectedOptions) {

                    QuestionInfo.QuestionOption option = new QuestionInfo.QuestionOption();
                    option.setOptionId(updateOption.getOptionId());
                    upDateOption.add(option);

                }
                item.setOptions(upDateOption);

                // Not cancelable; handleResponse dismisses it when the submit reply arrives.
                showProgress(R.string.submitting_data, false);
                initHandler();
                MessageManager.getInstance(getActivity().getApplicationContext()).submitQuestionnaire
                        (getUserId2(), infoUpdate, new WeakRefResponseListener(this));
                break;
            default:
                super.onClick(v);
                break;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the option and selection lists with the view, so any choices made are lost.
        if (options != null) {
            options.clear();
            options = null;
        }
        if (selectedOptions != null) {
            selectedOptions.clear();
            selectedOptions = null;
        }
    }

    /*
    * 展示题目及选项.
    * */
    private void showQuestion(QuestionInfo.Question info) {
        // The screen closes if the question has no items, its first item is null, or that item has
        // no options.
        this.questionInfo = info;
        List<QuestionInfo.QuestionItem> questionItems = questionInfo.getItems();
        if (questionItems == null || questionItems.isEmpty()) {
            closeSelf();
            return;
        }
        QuestionInfo.QuestionItem currentSection = questionItems.get(0);
        if (currentSection == null) {
            closeSelf();
            return;
        }
        this.currentSection = currentSection;
        List<QuestionInfo.QuestionOption> options = currentSection.getOptions();
        if (options == null || options.isEmpty()) {
            closeSelf();
            return;
        }

        String title = currentSection.getTitle();
        titleView.setText(StringUtils.nullToEmpty(title));
        // Set before getOptionAdapter is first called, so the adapter receives this value when it
        // is created.
        this.multiSelect = questionInfo.isMultiSelect();
        this.options = options;

        AnswerOptionAdapter adapter = getOptionAdapter();
        adapter.setItems(this.options);
        adapter.notifyDataSetChanged();
        // Set after onViewCreated has added the headers, so they stay above the options.
        listView.setAdapter(adapter);

    }

    /**
     * 内容适配器。每行具体答案的适配器。
     */
    private AnswerOptionAdapter getOptionAdapter() {
        // Created once, so the selectable flag is fixed by whatever multiSelect holds at the first
        // call.
        if (optionAdapter == null) {
            optionAdapter = new AnswerOptionAdapter(getActivity(), multiSelect);
        }
        return optionAdapter;
    }

    /**
     * 每行具体答案的适配器。
     */
    private class AnswerOptionAdapter extends GenericListAdapter<QuestionInfo.QuestionOption> {
        /**
         * When true, each row shows the option value with its answer percentage.
         */
        private boolean selectable;

        public AnswerOptionAdapter(Context context, boolean selectable) {
            super(context);
            this.selectable = selectable;
        }

        @Override
        public View createItemView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag instead of looking up the
            // views again.
            if (view == null) {
                holder = new ViewHolder();
                view = getInflater().inflate(R.layout.answer_option_item, parent, false);
                holder.itemView = view.findViewById(R.id.item);
                holder.numberView = (TextView) view.findViewById(R.id.number);
                holder.keyView = (TextView) view.findViewById(R.id.key);
                holder.valueView = (TextView) view.findViewById(R.id.value);
                holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            QuestionInfo.QuestionOption item = this.getItem(position);
            // A missing proportion is shown as 0%.
            Integer percent = item.getProportion();
            if (percent == null) {
                percent = 0;
            }

            Resources resources = JoinQuestionFragment.this.getResources();
            // An empty label falls back to the position: position 0 shows "1、", position 2 shows
            // "3、".
            String perNumber = StringUtils.isEmpty(item.getLabel()) ? (position + 1) + "、" : StringUtils.nullToEmpty(item.getLabel());
            holder.numberView.setText(perNumber);
            // Colours are reset on every bind because a recycled row may still carry the selected
            // colour.
            holder.numberView.setTextColor(resources.getColor(R.color.pref_item_key_normal));
            holder.keyView.setTextColor(resources.getColor(R.color.pref_item_key_normal));
            holder.mediaView.setMedias(item.getMedias());

            boolean isSelect = item.getSelected() == null ? false : item.getSelected();

            // Rows without a key hide the key view entirely rather than showing blank space.
            if (StringUtils.isEmpty(item.getKey())) {
                holder.keyView.setVisibility(View.GONE);
            } else {
                holder.keyView.setVisibility(View.VISIBLE);
            }
            holder.keyView.setText(StringUtils.nullToEmpty(item.getKey()));

            if (selectable) {
                holder.valueView.setVisibility(View.VISIBLE);
                holder.valueView.setTextColor(resources.getColor(R.color.first_text_color));
                holder.valueView.setText(JoinQuestionFragment.this.getString(R.string.answer_join_person_percent_fmt, item.getValue(), percent + "%"));
            } else {
                holder.valueView.setVisibility(View.GONE);
            }

            // A chosen row takes the user's link text colour when UserInfo is available, else the
            // default link colour, and marks its item view selected.
            if (isSelect) {
                int textColor = resources.getColor(R.color.link_text);
                UserInfo userInfo = UserInfo.getInstance();
                if (userInfo != null) {
                    textColor = userInfo.getLinkTextColor(getContext2());
                }
                holder.numberView.setTextColor(textColor);
                holder.itemView.setSelected(true);
            } else {
                holder.numberView.setTextColor(resources.getColor(R.color.pref_item_key_normal));
                holder.itemView.setSelected(false);
            }
            return view;
        }

        class ViewHolder {
            View itemView;
            TextView numberView;
            TextView keyView;
            TextView valueView;
            QuestionnaireMediaView mediaView;
        }
    }


}
