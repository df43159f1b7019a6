/*
 * Edits a list of questionnaire questions and returns it to the caller as JSON. onCreate parses
 * any existing list from the "text" argument, and onActivityCreated requests the question
 * categories. When the categories arrive, showCategories adds one footer row per category and
 * attaches the adapter. Tapping a question row opens its editor with request code 2 and remembers
 * editIndex; tapping a category footer opens an empty editor of that type with code 1.
 * onActivityResult parses the returned question and adds it or replaces the edited one, and the
 * confirm button serializes the list back under "text".
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.ui.view.QuestionnaireOptionView;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectQuestionFragment")
public class SelectQuestionFragment extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Null until a list is passed in or the first question is added; the adapter holds this same
     * list, so changes show after notifyDataSetChanged.
     */
    private ArrayList<QuestionInfo.QuestionItem> questions;
    private QuestionAdapter adapter;
    private List<CategoryResp.Category> categories;
    private ListView listView;
    private View emptyView;

    public static Intent createIntent(Context context, String item) {
        Intent intent = NormalActivity.createFragmentIntent(context, SelectQuestionFragment.class);
        // The existing questions as a JSON list, read back in onCreate; a null or blank value
        // starts an empty editor.
        intent.putExtra("text", item);
        return intent;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1280: {
                CategoryResp categoryResp = (CategoryResp) response.getData();
                if (categoryResp != null && categoryResp.getCode() == 1) {
                    categories = categoryResp.getCategorys();
                    // With a null or empty category list, showCategories is not called, so the
                    // adapter stays unattached and no questions are shown.
                    if (categories != null && !categories.isEmpty()) {
                        showCategories(categories);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    private void showCategories(List<CategoryResp.Category> categories) {
        if (Utility.isNotEmpty(categories)) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (CategoryResp.Category c : categories) {
                // Categories are added as footer views, so they follow every question row;
                // onItemClick relies on this to tell a question from a category by position.
                View v = inflater.inflate(R.layout.pref_item_key_a, listView, false);
                // The category is kept in the tag so onItemClick can read its value and name.
                v.setTag(c);
                UIAction.setKeyText(v, c.getName());
                listView.addFooterView(v);
            }
        }

        // The adapter is attached only on the first call, after the footers are in place.
        if (listView.getAdapter() == null) {
            adapter.setCategories(categories);
            adapter.setItems(questions);
            listView.setAdapter(adapter);
        }
    }


    /**
     * Grid item source of count cells labelled 1 to count, used to preview a score question's
     * scale.
     */
    private static class ScoreItem extends MemberItemBase {
        int count;

        public ScoreItem(int count) {
            this.count = count;
        }

        private class ScoreViewHolder {
            TextView scoreText;
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            ScoreViewHolder holder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.score_item, parent, false);
                holder = new ScoreViewHolder();
                holder.scoreText = (TextView) convertView
                        .findViewById(R.id.score_text);
                convertView.setTag(holder);
            } else {
                holder = (ScoreViewHolder) convertView.getTag();
            }
            // Cells are labelled by 1-based position, so with count 5 they read 1 to 5.
            holder.scoreText.setText(String.valueOf(position + 1));
            return convertView;
        }

        @Override
        public Object getItem(int index) {
            // The item is just its index; the label comes from the position in getView.
            return index;
        }

        @Override
        public int getCount() {
            return count;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        CategoryLogic categoryLogic = new CategoryLogic(getActivity());
        // The reply is handled as a CategoryResp under request 1280 in handleResponse.
        categoryLogic.requestCategoryNewListByVersion(getUserId2(), 0L, "173", true, this);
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
            // 1 adds a new question, 2 replaces the one at editIndex
            case 1:
            case 2: {
                if (data != null) {
                    String text = data.getStringExtra("text");
                    // An empty result, or text that QuestionItem.parse turns into null, leaves the
                    // list unchanged.
                    if (!StringUtils.isEmpty(text)) {
                        QuestionInfo.QuestionItem item = QuestionInfo.QuestionItem.parse(text);
                        if (item != null) {
                            // With no initial list, the first added question creates the list and
                            // hands it to the adapter.
                            if (null == questions) {
                                questions = new ArrayList<>();
                                adapter.setItems(questions);
                            }
                            if (1 == requestCode) {
                                questions.add(item);
                            } else {
                                // editIndex is -1 unless onItemClick set it, so a code-2 result
                                // without an edit in progress is dropped. It is reset after use,
                                // so a later result cannot write to the same row again.
                                if (-1 != editIndex) {
                                    questions.set(editIndex, item);
                                    editIndex = -1;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Position of the question being edited, or -1 when none.
     */
    private int editIndex = -1;

    /**
     * Renders each question with a layout chosen by its numeric type.
     */
    public static class QuestionAdapter extends GenericListAdapter<QuestionInfo.QuestionItem> {
        private List<CategoryResp.Category> categories;

        public QuestionAdapter(Context context) {
            super(context);
        }

        public void setCategories(List<CategoryResp.Category> categories) {
            this.categories = categories;
        }

        private void bindMedia(QuestionInfo.QuestionItem qi, MediaHolder holder, int idx) {
            // createItemView passes index + 1, so the first question gets 1.
            holder.mediaView.bindQuestion(qi, idx);
        }

        /**
         * The view type is the question's numeric type. Type "4" uses the same layout as types "3"
         * and "11".
         */
        @Override
        public View createItemView(int index, View convertView, ViewGroup parent) {
            QuestionInfo.QuestionItem item = getItem(index);
            MediaHolder holder;
            // The int view type is turned back into a string so the cases can match question type
            // strings; a type with no case returns convertView as it was given.
            switch ("" + getItemViewType(index)) {
                case "1":
                case "2": {
                    OptionHolder optionHolder;
                    // ListView recycles a view only into a row of the same view type, so the tag
                    // read here is always the holder created in this branch.
                    if (null == convertView) {
                        convertView = getInflater().inflate(R.layout.questionnaire_single_item, parent, false);
                        optionHolder = new OptionHolder();

                        optionHolder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        optionHolder.optionsView = (QuestionnaireOptionView) convertView.findViewById(R.id.options_view);
                        convertView.setTag(optionHolder);
                    } else {
                        optionHolder = (OptionHolder) convertView.getTag();
                    }

                    // Single and multiple choice share one layout that shows the media part and
                    // the option list.
                    bindMedia(item, optionHolder, index + 1);
                    optionHolder.optionsView.setOptionInfos(item.getOptions());
                    break;
                }
                case "3":
                case "4":
                case "11": {
                    if (null == convertView) {
                        convertView = getInflater().inflate(R.layout.questionnaire_essay_item, parent, false);
                        holder = new MediaHolder();
                        holder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        convertView.setTag(holder);
                    } else {
                        holder = (MediaHolder) convertView.getTag();
                    }

                    bindMedia(item, holder, index + 1);

                    break;
                }
                case "5": {
                    GridHolder gridHolder;
                    if (null == convertView) {
                        gridHolder = new GridHolder();
                        // Score questions add a grid of numbered cells below the media part.
                        convertView = getInflater().inflate(R.layout.questionnaire_score_item, parent, false);
                        gridHolder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        gridHolder.gridView = (MemberGridExtGridView) convertView.findViewById(R.id.grid);
                        gridHolder.gridView.setInScrollContainer(true);
                        convertView.setTag(gridHolder);
                    } else {
                        gridHolder = (GridHolder) convertView.getTag();
                    }
                    bindMedia(item, gridHolder, index + 1);

                    List<QuestionInfo.QuestionOption> optionInfos = item.getOptions();
                    if (null != optionInfos && !optionInfos.isEmpty()) {
                        // The grid size comes from the first option's maximum score; with a
                        // maximum score of 5 the grid shows cells 1 to 5.
                        int size = optionInfos.get(0).getMaxScore();
                        ScoreItem scoreItem = new ScoreItem(size);
                        gridHolder.gridView.setMembers(scoreItem);
                        gridHolder.gridView.refresh();
                    } else {
                        gridHolder.gridView.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            return convertView;
        }

        /**
         * Each holder extends MediaHolder, so bindMedia accepts any of them.
         */
        public static class MediaHolder {
            QuestionnaireMediaView mediaView;
        }

        public static class OptionHolder extends MediaHolder {
            QuestionnaireOptionView optionsView;
        }

        public static class GridHolder extends MediaHolder {
            MemberGridExtGridView gridView;
        }

        @Override
        public int getItemViewType(int index) {
            QuestionInfo.QuestionItem item = getItem(index);
            String type = item.getType();
            // The type string must be a decimal number below getViewTypeCount; a non-numeric type
            // throws NumberFormatException.
            return Integer.parseInt(type);
        }

        @Override
        public int getViewTypeCount() {
            // View types are the question type values, the highest handled one being 11, so the
            // count covers every value up to and including 11.
            return 12;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right title button returns the list; the left one closes without a result.
        if (R.id.title_right_img_btn == id) {
            submitResult();
        } else if (R.id.title_left_img_btn == id) {
            closeSelf();
        }
    }

    private void submitResult() {
        String r = null;
        // A null or empty list sends a null "text" extra rather than an empty JSON array.
        if (Utility.isNotEmpty(questions)) {
            r = GsonUtil.getGson().toJson(questions);
        }
        Intent intent = new Intent();
        intent.putExtra("text", r);
        setResultAndFinish(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            String text = args.getString("text");
            if (StringUtils.isNotBlank(text)) {
                // Parsed before the views exist; the adapter receives this list only when the
                // categories arrive.
                questions = (ArrayList<QuestionInfo.QuestionItem>) Utility.parseJsonList(text, QuestionInfo.QuestionItem.class);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        String type = null;
        String text = null;
        String title = null;
        int requestCode = 1;
        // Positions below the question count are question rows and the rest are category footers,
        // because the footers follow every adapter row.
        if (null != questions && position < questions.size()) {
            editIndex = position;
            QuestionInfo.QuestionItem qi = adapter.getItem(position);
            type = qi.getType();
            text = qi.toJson();
            title = qi.getTitle();
            requestCode = 2;
        } else {
            // A footer's tag holds its category, whose value is the question type to create and
            // whose name becomes the editor title.
            CategoryResp.Category category = (CategoryResp.Category) view.getTag();
            type = category.getValue();
            title = category.getName();
        }
        switch (type) {
            case "1": {
                intent = NormalActivity.createChoiceQuestionIntent(getActivity(), "1", text);
                break;
            }
            case "2": {
                intent = NormalActivity.createChoiceQuestionIntent(getActivity(), "2", text);
                break;
            }
            case "3": {
                intent = NormalActivity.createJudgmentQuestionIntent(getActivity(), text);
                break;
            }
            case "11": {
                // Type "11" opens a plain text editor limited to 20, titled with the question's or
                // category's name.
                intent = NormalActivity.openTextWithMaxLength(getActivity(), text, title, 20);
                break;
            }
            case "5": {
                intent = NormalActivity.createScoreQuestionIntent(getActivity(), text);
                break;
            }
            case "4": {
                intent = NormalActivity.createTimeQuestionIntent(getActivity(), text);
                break;
            }
        }
        if (null != intent) {
            startActivityForResult(intent, requestCode);
        } else {
            // A type with no editor, for example a category value with no case above, shows an
            // unsupported notice instead.
            showLongToastRes(R.string.publish_unsupported_temporary);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.publish_enter_question);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        emptyView = view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The adapter is created here but attached only in showCategories, so the list stays blank
        // until the categories load.
        adapter = new QuestionAdapter(getActivity());
    }
}
