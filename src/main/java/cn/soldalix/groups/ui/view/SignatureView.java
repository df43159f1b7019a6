/*
 * Shows a group name and a formatted date as two lines in one text view, and hides the whole
 * layout when the scan payload carries no signature.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.logic.transport.data.SignatureData;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

public class SignatureView extends LinearLayout {

    private TextView signatureView;

    public SignatureView(Context context) {
        super(context);
    }

    public SignatureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SignatureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(VERTICAL);
        // The text view is looked up only after inflation, so setSignature must not be called
        // before the children are inflated, or signatureView is still null.
        signatureView = (TextView) findViewById(R.id.signature_tv);
    }

    public void setSignature(ScanPayload scanData) {
        SignatureData signatureData = scanData.getSignatureData();
        // The view is made visible first so that a view hidden by an earlier payload shows again;
        // the else branch hides it again when there is nothing to show.
        this.setVisibility(VISIBLE);
        if (signatureData != null && signatureData.signature != null) {
            SignatureData.SignatureInfo signature = signatureData.signature;
            StringUtils.Builder sb = StringUtils.newBuilder();
            sb.append(signature.groupName);
            sb.append("\n");
            sb.append(DateUtils.formatDate(scanData.getDate()));
            String signatureViewText = sb.build();
            signatureView.setText(signatureViewText);
        } else {
            this.setVisibility(GONE);
        }
    }
}
