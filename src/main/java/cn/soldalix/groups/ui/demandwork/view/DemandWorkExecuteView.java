/*
 * Row view that shows a label and a numeric field for entering hours against a GroupRelationInfo.
 * setData binds the info object, builds the label from its type name and name, and fills the field
 * from its value. After that, every text change is written straight back into the same object's
 * value field, so getGroupRelationInfo returns the edited object. Clicks are passed to an
 * OnExecuteClickListener when one is set.
 */
package cn.soldalix.groups.ui.demandwork.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.StringUtils;

public class DemandWorkExecuteView extends LinearLayout implements View.OnClickListener, TextWatcher {

    private TextView keyView;
    private EditText valueView;

    /**
     * Package-private, and may stay null; onClick calls it only when it is set.
     */
    OnExecuteClickListener listener;

    /**
     * Set by setData. afterTextChanged writes into it, so setData has to run before any text
     * change reaches this view.
     */
    private GroupRelationInfo relationInfo;

    public interface OnExecuteClickListener {
        void onExecuteClick(DemandWorkExecuteView view);
    }

    public void setEventListener(OnExecuteClickListener listener) {
        this.listener = listener;
    }

    public DemandWorkExecuteView(Context context) {
        this(context, null);
    }

    public DemandWorkExecuteView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DemandWorkExecuteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        this.setOrientation(HORIZONTAL);

        LayoutInflater factory = LayoutInflater.from(getContext());
        // The layout is inflated with this view as its root, so the key and value views are found
        // inside this view.
        final View rootView = factory.inflate(R.layout.pref_item_edit_text, this);
        keyView = (TextView) rootView.findViewById(R.id.key);
        valueView = (EditText) rootView.findViewById(R.id.value);
        valueView.addTextChangedListener(this);
        // Digits plus a decimal point are accepted, for example "7.5", with no sign.
        valueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        valueView.setHint("输入工时");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole text is copied on every edit; a cleared field stores "".
        relationInfo.value = s.toString();
    }

    public GroupRelationInfo getGroupRelationInfo() {
        return relationInfo;
    }

    @Override
    public void onClick(View v) {
        // Every id falls into the default branch, so any click that reaches here notifies the
        // listener with this view.
        switch (v.getId()) {
            default:
                if (listener != null) {
                    listener.onExecuteClick(this);
                }
                break;
        }
    }

    public void setData(GroupRelationInfo info) {
        this.relationInfo = info;

        StringBuilder builder = new StringBuilder();

        // Label example: type "PM" and name "Li" give "PM Li"; with an empty type only the name is
        // shown; a null name becomes "".
        String type = info.getTypeName();
        if (StringUtils.isNotEmpty(type)) {
            builder.append(type).append(" ");
        }
        builder.append(StringUtils.nullToEmpty(info.getName()));

        keyView.setText(builder.toString());
        String value = info.value;
        // setText fires afterTextChanged, which writes the text back into info.value, so a null
        // value becomes "".
        valueView.setText(StringUtils.nullToEmpty(value));
        // Rows of type "PM" hide the hours field and keep only the label.
        if ("PM".equals(info.getTypeName())) {
            valueView.setVisibility(GONE);
        }
    }
}
