/*
 * Edits a relay's answer type and option list and returns them to the caller. onCreate parses the
 * question JSON and type from the arguments, or else builds two default options and uses type 1.
 * Header checkboxes choose synthesize or select, kept exclusive by onCheckedChanged, and a third
 * box picks multiple choice. A footer row adds a blank option. Each row's EditText writes into its
 * option through a reused OptionTextWatcher. The OK button drops empty options and returns
 * "json_string" and "type", the extras PublishRelayFragment reads for request 20000.
 */
package cn.soldalix.architecture.relay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FragmentName("SelectRelayTypeFragment")
public class SelectRelayTypeFragment extends SimpleListFragment<QuestionInfo.QuestionOption> implements CompoundButton.OnCheckedChangeListener {
    /**
     * Item being edited; its options list is what the adapter shows and what is serialized on
     * return.
     */
    private QuestionInfo.QuestionItem questionInfo;
    /**
     * 类型 1，合成 2，单选 3，多选
     */
    private int type;
    //合成方式
    private CheckBox synthesizeType;
    private CheckBox selectType;
    /**
     * Same option list that questionInfo holds, so pruning it changes the returned JSON.
     */
    List<QuestionInfo.QuestionOption> options ;
    private View headerView;
    private CheckBox optionSelectType;

    public static final Intent createIntent(Context context) {
        return createActivityIntent(context, SelectRelayTypeFragment.class);
    }

    @Override
    protected void onLeftButtonClick(View left, int id) {
        super.onLeftButtonClick(left, id);
        Intent intent = new Intent();
        // Empty options, such as a footer-added row left untouched, are removed before
        // serializing.
        Iterator<QuestionInfo.QuestionOption> iterator = options.iterator();
        while (iterator.hasNext()) {
            if (StringUtils.isEmpty(iterator.next().getContent())) {
                iterator.remove();
            }
        }
        intent.putExtra("json_string", questionInfo.toJson());
        // Stays -1 when neither type box is checked, because onCheckedChanged only unchecks the
        // other box and never forces one on.
        int type = -1;
        if (synthesizeType.isChecked()){
            type = 1;
        } else if (selectType.isChecked()){
            // The multiple box only counts under select type: checked gives 3, unchecked gives 2.
            type = optionSelectType.isChecked() ? 3 : 2;
        }
        intent.putExtra("type",type);
        setResultAndFinish(intent);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, QuestionInfo.QuestionOption item) {
        super.bindItem(holder, item);
        EditText editText = (EditText) holder.getView(R.id.edit);
        editText.setHint(R.string.hint_optional);
        editText.setTextColor(getContext().getColor(R.color.second_text_color));

        // The watcher is cached in the EditText's tag so a recycled row never gets a second
        // listener.
        OptionTextWatcher textWatcher = (OptionTextWatcher) editText.getTag();
        if (textWatcher == null) {
            textWatcher = new OptionTextWatcher();
            editText.addTextChangedListener(textWatcher);
            editText.setTag(textWatcher);
        }
        // The watcher is moved to the new item before the text is set; otherwise the old watcher
        // would copy this text into the option it held before.
        textWatcher.setOption(item);
        editText.setText(StringUtils.nullToEmpty(item.getContent()));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_edit;
    }

    public void initDefaultOptions() {
        questionInfo = new QuestionInfo.QuestionItem();
        options = new ArrayList<QuestionInfo.QuestionOption>();
        questionInfo.setOptions(options);
        // Defaults are two options holding the join and un_join strings.
        options.add(new QuestionInfo.QuestionOption(getString(R.string.join)));
        options.add(new QuestionInfo.QuestionOption(getString(R.string.un_join)));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one type unchecks the other; unchecking leaves both off.
        switch (buttonView.getId()) {
            case R.id.synthesize_type:
                if (isChecked) {
                    selectType.setChecked(false);
                }
                break;
            case R.id.select_type:
                if (isChecked) {
                    synthesizeType.setChecked(false);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String questionJson = bundle.getString("json_string");
        // Falls back to 1 when no type is passed.
        type = bundle.getInt("type", 1);
        if (StringUtils.isNotBlank(questionJson)){
            questionInfo = QuestionInfo.QuestionItem.parse(questionJson);
            options = questionInfo.getOptions();
        }else {
            initDefaultOptions();
        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = addHeader(R.layout.select_relay_type_header);
        synthesizeType = headerView.findViewById(R.id.synthesize_type);
        selectType = headerView.findViewById(R.id.select_type);
        optionSelectType = headerView.findViewById(R.id.option_select_type);
        synthesizeType.setOnCheckedChangeListener(this);
        selectType.setOnCheckedChangeListener(this);
        // A type outside 1–3 leaves all boxes as the header layout sets them.
        switch (type){
            case 1:
                synthesizeType.setChecked(true);
                break;
            case 2:
                selectType.setChecked(true);
                optionSelectType.setChecked(false);
                break;
            case 3:
                selectType.setChecked(true);
                optionSelectType.setChecked(true);
                break;
        }
        View dialogView = addFooter(R.layout.pref_item);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds an option with no content; it is dropped at OK unless text is typed into
                // it.
                adapter.addData(new QuestionInfo.QuestionOption());
            }
        });
        TextView key = dialogView.findViewById(R.id.key);
        key.setText(R.string.new_option);
        UIAction.setRightImageButton(view, R.drawable.ic_ok,this);

        // Must run after onCreate, which guarantees questionInfo is set.
        getAdapter().setNewData(questionInfo.getOptions());
        setTitleRes(R.string.relay_type);
    }
    /**
     * 选择答案对象监控器
     */
    public static class OptionTextWatcher implements TextWatcher {

        /**
         * Option the current row is bound to; null until the first setOption, when edits are
         * ignored.
         */
        QuestionInfo.QuestionOption option;

        public void setOption(QuestionInfo.QuestionOption option) {
            this.option = option;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (option != null) {
                // Each edit copies the full text into the bound option, so the option list always
                // reflects what is on screen.
                option.setContent(s.toString());
            }
        }
    }
}
