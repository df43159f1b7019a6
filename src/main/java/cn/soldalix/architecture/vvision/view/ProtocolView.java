/*
 * Edit form for one protocol account: a section title plus account and password fields, or a
 * single default-protocol row when the protocol's type is "1". setData binds a
 * VVisionResp.ProtocolAccount. The text watchers then write every edit straight back into that
 * same object, so callers read the edited values from the object rather than from the view.
 */
package cn.soldalix.architecture.vvision.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

public class ProtocolView extends LinearLayout {
    private View defaultItem;
    private View accountItem;
    private View passwordItem;
    private EditText accountInput;
    private EditText passwordInput;
    private VVisionResp.ProtocolAccount protocol;

    public ProtocolView(Context context) {
        this(context, null);
    }

    public ProtocolView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so the layout is inflated however the view is created.
     */
    public ProtocolView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // Inflates into this layout, so the ids below are found among this view's own children.
        LayoutInflater.from(getContext()).inflate(R.layout.vvision_protocol_view,this);
        defaultItem = findViewById(R.id.default_item);
        UIAction.initValueItemNoListener(this, R.id.default_item, R.string.default_protocol);
        accountItem = findViewById(R.id.account);
        passwordItem = findViewById(R.id.password);

        accountInput = findInput(R.id.account, R.string.input_account);
        passwordInput = findInput(R.id.password, R.string.input_password);

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before setData is called, or after setData(null), change only the
                // field's text.
                if (protocol != null) {
                    protocol.account = s.toString();
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (protocol != null) {
                    protocol.password = s.toString();
                }
            }
        });
    }

    public EditText findInput(int item, @StringRes int hint) {
        View itemView = findViewById(item);
        // Each item layout must contain a child with id edit; the hint is set on that child.
        EditText editText = (EditText) itemView.findViewById(R.id.edit);
        editText.setHint(hint);
        return editText;
    }

    public void setData(VVisionResp.ProtocolAccount protocol) {
        // protocol is assigned before setText, so the watchers fire on the new object; as a
        // result, a null account or password becomes an empty string in it.
        this.protocol = protocol;
        // A null protocol stops the write-back but leaves the previous texts and visibility on
        // screen.
        if (protocol != null) {
            UIAction.setItemSectionTitle(this, R.id.section, StringUtils.nullToEmpty(protocol.name));
            accountInput.setText(StringUtils.nullToEmpty(protocol.account));
            passwordInput.setText(StringUtils.nullToEmpty(protocol.password));

            // Only a type of exactly "1" counts as default; any other value, null included, shows
            // the account and password fields.
            boolean isDefault = "1".equals(protocol.protocolType);
            accountItem.setVisibility(isDefault ? GONE : VISIBLE);
            passwordItem.setVisibility(isDefault ? GONE : VISIBLE);
            defaultItem.setVisibility(isDefault ? VISIBLE : GONE);
        }
    }

}
