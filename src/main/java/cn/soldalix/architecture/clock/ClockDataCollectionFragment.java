/*
 * Edits one data-collection question made of a title and a unit, and returns it to the caller as
 * JSON. When a "json" extra is present the screen switches to edit mode: it retitles itself, shows
 * the delete button and fills both fields from the first item of the parsed group. The left-button
 * handler checks that both fields are filled, builds a group of type "10" holding a single item of
 * type "10" with the unit, and finishes with it under "json". The delete button finishes with only
 * an IS_DELETED flag.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ClockDataCollectionFragment")
public class ClockDataCollectionFragment extends BaseFragment2 {
    private EditText titleEdit;
    private EditText unitEdit;
    private Button deleteBtn;
    /**
     * A non-empty value puts the screen in edit mode in onActivityCreated.
     */
    @SimpleAutowire("json")
    String json;

    public static Intent newIntent(final Context context, final String json) {
        return IntentFactory.createWithArg(context, ClockDataCollectionFragment.class, json);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clock_data_cllection_layout;
    }

    @Override
    protected void onLeftButtonClick(View view, int position) {
        super.onLeftButtonClick(view, position);
        // If isEmptyWithTip reports the title empty, nothing is returned and the screen stays
        // open; the unit gets the same check next.
        if (isEmptyWithTip(titleEdit.getText().toString(), 0, R.string.questionnaire_title)){
            return;
        }
        if (isEmptyWithTip(unitEdit.getText().toString(), 0, R.string.questionnaire_unit)){
            return;
        }
        // The list is attached to the group before it is filled; this works because the group
        // keeps the same list reference.
        QuestionInfo.QuestionGroup questionGroup = new QuestionInfo.QuestionGroup();
        List<QuestionInfo.QuestionItem> list = new ArrayList<>();
        questionGroup.setItems(list);

        // The unit is stored as the content of the group's only item, which is where
        // onActivityCreated reads it back.
        QuestionInfo.QuestionItem questionItem = new QuestionInfo.QuestionItem();
        questionItem.setType("10");
        questionItem.setContent(unitEdit.getText().toString());
        list.add(questionItem);

        //问题
        questionGroup.setTitle(titleEdit.getText().toString());
        questionGroup.setType("10");

        finishWithData(questionGroup);
    }

    /** Closes with the group as the result, under "json" as it came in. */
    private void finishWithData(QuestionInfo.QuestionGroup questionGroup) {
        Intent intent = new Intent();
        intent.putExtra("json", GsonUtil.getGson().toJson(questionGroup));
        setResultAndFinish(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the edit fields exist and edit_update replaces the
        // data_collection title set there.
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isNotEmpty(json)){
            setTitleRes(R.string.edit_update);
            ViewUtil.show(deleteBtn);
            QuestionInfo.QuestionGroup questionGroup = QuestionInfo.QuestionGroup.fromJson(json);
            // JSON that cannot be parsed leaves both fields empty, but the edit title and the
            // delete button are already shown.
            if (questionGroup==null){
                return;
            }
            titleEdit.setText(questionGroup.getTitle());
            // Puts the cursor at the end of the restored text.
            titleEdit.setSelection(questionGroup.getTitle().length());
            List<QuestionInfo.QuestionItem> list = questionGroup.getItems();
            // Reads only the first item and expects at least one, which matches the single-item
            // group built on confirm.
            String unit =list.get(0).getContent();
            unitEdit.setText(unit);
            unitEdit.setSelection(unit.length());
        }
    }

    @Override
    public void onClick(View v) {
        // A delete result carries only IS_DELETED and no "json" extra, so the caller has to check
        // the flag first.
        if (v.getId()==R.id.del_btn){
            Intent intent = new Intent();
            intent.putExtra("IS_DELETED", true);
            setResultAndFinish(intent);
            return;
        }
        super.onClick(v);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.data_collection);
        // Both fields come from reusable option rows, and the confirm image button sends clicks to
        // this fragment.
        titleEdit = (EditText) UIAction.initOptionalItemNoListener(view, R.id.data_title, R.string.questionnaire_title,false);
        unitEdit = (EditText) UIAction.initOptionalItemNoListener(view, R.id.data_unit, R.string.questionnaire_unit,false);
        deleteBtn = (Button) view.findViewById(R.id.del_btn);
        deleteBtn.setOnClickListener(this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }
}
