/*
 * Edits the text of one option, opened with a title and optional existing text, and finishes with
 * either the entered text under "text" or a true "IS_DELETED" flag. onCreate reads both arguments,
 * and onViewCreated then uses them to fill the title and the edit field.
 */
package cn.soldalix.architecture.publishentry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("OptionEditDetailFragment")
public class OptionEditDetailFragment extends TitleBarFragment {

    private EditText editText;
    public String title;
    public String text;

    public static final Intent newIntent(Context context, String title, @Nullable String text) {
        Intent i = createActivityIntent(context, OptionEditDetailFragment.class);
        i.putExtra("title", title);
        i.putExtra("text", text);
        return i;
    }

    @Override
    protected void onLeftButtonClick(View v, int resId) {
        Editable editable = editText.getText();
        String s = editable.toString();
        // Empty input keeps the screen open with a toast instead of returning a result.
        if (StringUtils.isEmpty(s)) {
            showLongToastRes(R.string.please_input_option_name);
        } else {
            Intent i = new Intent();
            i.putExtra("text", s);
            setResultAndFinish(i);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.enter_option_edit_detail_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        setTitle2(title);
        editText = (EditText) view.findViewById(cn.soldalix.groups.R.id.edit);
        editText.setText(StringUtils.nullToEmpty(text));
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        View delView = findContentView(R.id.del);
        // The delete button appears only when the fragment was opened with non-blank text, that
        // is, when it is editing an existing option rather than adding one.
        delView.setVisibility(StringUtils.isNotBlank(text) ? View.VISIBLE : View.GONE);
        delView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.del == v.getId()) {
            Intent i = new Intent();
            // The delete result carries no "text" extra, only this flag.
            i.putExtra("IS_DELETED",true);
            setResultAndFinish(i);
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        text = bundle.getString("text");
    }
}
