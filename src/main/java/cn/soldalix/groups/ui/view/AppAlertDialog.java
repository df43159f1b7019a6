/*
 * Adds message and button helpers to MgAlertDialog. Each helper hands its argument straight to the
 * matching MgAlertDialog method: setMessage, setButton or getButton.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * The app's two-button alert dialog ({@link MgAlertDialog}): a message text or string resource, a
 * button per {@link DialogInterface} button id.
 */
public class AppAlertDialog extends MgAlertDialog {

    public AppAlertDialog(Context context) {
        super(context);
    }

    public AppAlertDialog(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    /**
     * Shows the string resource as the dialog's message.
     */
    @Override
    public void setMessageRes(int id) {
        // Context.getText is used rather than getString, so any styling the string resource
        // carries is kept.
        setMessage(getContext().getText(id));
    }

    public void setMessageText(CharSequence text) {
        setMessage(text);
    }

    /**
     * @param whichButton {@link DialogInterface#BUTTON_POSITIVE} or {@link DialogInterface#BUTTON_NEGATIVE}
     */
    public void setDialogButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        // The button id is passed through unchanged to setButton.
        setButton(whichButton, text, listener);
    }

    public Button getDialogButton(int whichButton) {
        return getButton(whichButton);
    }
}
