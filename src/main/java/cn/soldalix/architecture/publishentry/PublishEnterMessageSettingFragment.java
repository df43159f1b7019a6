/*
 * Edits one entry's settings: its title text, whether it is required, and its input type. An
 * existing entry arrives as MetaData JSON under extension_json and is parsed in onCreate, with the
 * option settings read from the entry's extension JSON; without it, a new, empty entry is edited.
 * The input type is picked on EditSelectTypeFragment and comes back through onActivityResult.
 * Saving or deleting returns the whole entry as JSON under the same extension_json key and closes
 * the screen.
 */
package cn.soldalix.architecture.publishentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.EnterOptionData;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

/**
 * 发布通知类消息--发布入口信息--设置 填写/选择类型
 */
@FragmentName(value = "PublishEnterMessageSettingFragment")
public class PublishEnterMessageSettingFragment extends TitleBarFragment implements CompoundButton.OnCheckedChangeListener {
    @SimpleAutowire(value = "extension_json")
    String mMessageJson;

    private EditText titleEdit;
    private CheckBox shouldCheckBox;
    private TextView selectTypeView;

    private Button deleteButton;

    /**
     * True when an entry was passed in; it switches the title, fills the text box and shows the
     * delete button.
     */
    private boolean edited = false;

    private MetaData metaData;
    private EnterOptionData optionData;

    public static Intent buildIntent(Context context, MetaData metaData) {
        Intent intent = createActivityIntent(context, PublishEnterMessageSettingFragment.class);
        if (metaData != null) {
            intent.putExtra("extension_json", metaData.toJsonString());
        }
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_enter_message_setting;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already run by now, so titleEdit and deleteButton exist. The delete
        // button gets its listener only for an existing entry, so metaData is set whenever delete
        // is clicked.
        if (edited) {
            titleEdit.setText(metaData.getKey());
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Request code 200 is the one used when opening the type picker in onClick.
                    case 200:
                        EnterOptionData optionData = data.getParcelableExtra("data");
                        setOption(optionData);
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The tag holds the id set on the checkbox in onViewCreated; only the required box is
        // handled, setting required to "1" or "0".
        int id = (Integer) compoundButton.getTag();
        switch (id) {
            case R.id.message_hint_should:
                optionData.required = b ? "1" : "0";
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.del_btn) {
            // Returns the entry to the caller, marked for deletion.
            markDeletedAndFinish();
        } else if (id == R.id.title_right_img_btn) {
            saveMessage();
        } else if (id == R.id.message_select_type) {
            Intent intent = EditSelectTypeFragment.newIntent(getActivity(), optionData);
            startActivityForResult(intent, 200);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without JSON, or with a blank extension, optionData falls back to a new EnterOptionData
        // so the rest of the screen has one to work on.
        if (StringUtils.isNotBlank(mMessageJson)) {
            edited = true;
            metaData = MetaData.fromJsonString(mMessageJson);
            String extension = metaData.getExtension();
            if (StringUtils.isNotBlank(extension)) {
                optionData = EnterOptionData.fromJson(extension);
            }
        }
        if (optionData == null) {
            optionData = new EnterOptionData();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, edited ? metaData.getKey() : getString(R.string.add_message_title));
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        titleEdit = (EditText) findContentView(cn.soldalix.ui.R.id.title);
        titleEdit.setMaxLines(10);
        titleEdit.setHint(R.string.hint_should);
        View shouldPanel = findContentView(R.id.message_hint_should);
        TextView textView = (TextView) shouldPanel.findViewById(R.id.key);
        textView.setText(R.string.hint_should);
        shouldCheckBox = (CheckBox) shouldPanel.findViewById(R.id.chk_is_work_on);
        shouldCheckBox.setTag(R.id.message_hint_should);
        shouldCheckBox.setOnCheckedChangeListener(this);
        // Unless the stored value is "0", this checks the box, which fires onCheckedChanged so
        // optionData.required becomes "1". setOption then sets the box from the stored value.
        shouldCheckBox.setChecked(!"0".equals(optionData.required));
        selectTypeView = UIAction.initOptionalItem(view, R.id.message_select_type, R.string.input_format, this, false);

        deleteButton = (Button) findContentView(R.id.del_btn);
        setOption(optionData);
    }

    /**
     * 保存编辑的公告消息
     */
    private void saveMessage() {
        // A new entry gets its MetaData only when saved.
        if (metaData == null) {
            metaData = new MetaData();
        }
        String name;

        String content = titleEdit.getText().toString().trim();
        // The title is trimmed first, so text of only spaces counts as empty and the screen stays
        // open with a toast.
        if (StringUtils.isEmpty(content)) {
            showLongToastRes(R.string.principal_mail_box_content_empty);
            return;
        } else {
            name = content;
        }
        // The required flag is taken from the checkbox at save time, and optionData, with the
        // chosen type, is stored as JSON in the entry's extension.
        String required = shouldCheckBox.isChecked() ? "1" : "0";
        metaData.setKey(name);
        optionData.required = required;
        metaData.setExtension(optionData.toJson());
        finishWithResult();

    }

    private void markDeletedAndFinish() {
        // The entry is still returned, with its status set to "d".
        metaData.setStatus("d");
        finishWithResult();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // Both save and delete return the entry under the same key this screen was opened with.
        intent.putExtra("extension_json", metaData.toJsonString());
        setResultAndFinish(intent);
    }

    /**
     * A required value of "1" checks the box and anything else clears it. The type label is
     * updated only when a type is set, so a blank type keeps the label as it was.
     */
    public void setOption(EnterOptionData optionData) {
        this.optionData = optionData;
        if (StringUtils.isNotBlank(optionData.type)) {
            selectTypeView.setText(EnterOptionData.getOptionLabel(getActivity(), optionData.type));
        }
        shouldCheckBox.setChecked("1".equals(optionData.required));
    }
}
