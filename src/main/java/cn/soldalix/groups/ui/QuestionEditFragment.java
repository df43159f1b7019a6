/*
 * Edits the question list of an entry form. The list arrives as JSON in the "text" argument, is
 * shown one title per row, and each row or footer opens the question editor with request code 1.
 * The editor's result is applied at editingPosition, where -1 means a new question. The list and
 * that position are saved across recreation, and the tick returns the whole list as JSON.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of an entry form: each opens in the question editor, where it is changed or
 * deleted; the footer adds a single or multiple choice question. The tick returns the list as
 * JSON under "text" (empty when no question is left).
 */
@FragmentName("QuestionEditFragment")
public class QuestionEditFragment extends SimpleListFragment<QuestionInfo.QuestionItem> {

    /**
     * This list is given to the adapter in onViewCreated; applyEdit changes it and
     * onActivityResult then notifies the adapter.
     */
    private final ArrayList<QuestionInfo.QuestionItem> questions = new ArrayList<>();
    /**
     * The row the open editor belongs to, or -1 when the editor was opened to add a question.
     */
    private int editingPosition = -1;

    public static Intent createIntent(Context context, String questionJson) {
        Intent intent = createActivityIntent(context, QuestionEditFragment.class);
        intent.putExtra("text", questionJson);
        return intent;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so edits made before recreation are not
        // replaced by the original JSON.
        String json = savedInstanceState != null ? savedInstanceState.getString("questions")
                : getArguments() != null ? getArguments().getString("text") : null;
        if (savedInstanceState != null) {
            // Restored because the editor's result can arrive after this fragment was recreated,
            // and it must still land on the same row.
            editingPosition = savedInstanceState.getInt("editingPosition", -1);
        }
        // Blank or unparsable JSON leaves the list empty, and the screen starts with no questions.
        if (StringUtils.isNotBlank(json)) {
            List<QuestionInfo.QuestionItem> list = Utility.parseJsonList(json, QuestionInfo.QuestionItem.class);
            if (list != null) {
                questions.addAll(list);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("questions", GsonUtil.getGson().toJson(questions));
        outState.putInt("editingPosition", editingPosition);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.question_edit_title);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        View single = addFooter(R.layout.pref_item);
        UIAction.setKeyTextRes(single, R.string.questionnaire_single);
        single.setId(R.id.add_single);
        single.setOnClickListener(this);
        View multi = addFooter(R.layout.pref_item);
        UIAction.setKeyTextRes(multi, R.string.questionnaire_multi);
        multi.setId(R.id.add_multi);
        multi.setOnClickListener(this);
        adapter.setNewData(questions);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, QuestionInfo.QuestionItem item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getTitle()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Remembered before leaving, so the result of request 1 replaces this row rather than
        // being appended.
        editingPosition = position;
        QuestionInfo.QuestionItem item = questions.get(position);
        startActivityForResult(NormalActivity.createTypeTextIntent(getActivity(), item.getType(), item.toJson()), 1);
    }

    /** Applies the editor's result: a deleted question leaves the list, another replaces or joins it. */
    void applyEdit(int position, Intent data) {
        // A delete with an out-of-range position, such as -1 from a new question, removes nothing.
        if (data.getBooleanExtra("IS_DELETED", false)) {
            if (position >= 0 && position < questions.size()) {
                questions.remove(position);
            }
            return;
        }
        String json = data.getStringExtra("text");
        // A result without "text", or text that does not parse, leaves the list unchanged.
        if (StringUtils.isEmpty(json)) {
            return;
        }
        QuestionInfo.QuestionItem item = QuestionInfo.QuestionItem.parse(json);
        if (item == null) {
            return;
        }
        // With three questions, position 1 replaces the second one, while position -1 or 3 appends
        // the item as a fourth.
        if (position >= 0 && position < questions.size()) {
            questions.set(position, item);
        } else {
            questions.add(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed editor result with data changes the list; a cancel or any other request
        // goes to the superclass.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            applyEdit(editingPosition, data);
            adapter.notifyDataSetChanged();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_single || id == R.id.add_multi) {
            editingPosition = -1;
            // Type "1" opens the editor for a single choice question and "2" for a multiple choice
            // one; the null text makes it start blank.
            startActivityForResult(NormalActivity.createTypeTextIntent(getActivity(), id == R.id.add_single ? "1" : "2", null), 1);
        } else if (id == R.id.title_right_img_btn) {
            Intent result = new Intent();
            // An empty string rather than "[]" is returned when no question is left.
            result.putExtra("text", questions.isEmpty() ? "" : GsonUtil.getGson().toJson(questions));
            setResultAndFinish(result);
        } else {
            super.onClick(v);
        }
    }
}
