/*
 * A dialog that collects a URL and passes any non-blank input to the registered listener. The
 * constructor makes the window fullscreen, sets the layout, sizes the window and wires the
 * buttons. show resets the text to the default each time the dialog opens.
 */
package cn.soldalix.hardware.terminal.vpad;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;

public class InputUrlDialog extends Dialog implements View.OnClickListener {

    OnUrlInputListener listener;

    private EditText urlInput;

    public InputUrlDialog(@NonNull Context context){
        super(context, R.style.vcDialog);
        setFullScreen();
        setContentView(getLayoutId());
        // 设置要弹出对话框的窗体大小,（注意要放在setContentView后面）
        Window window = getWindow();
        // These params must be set after setContentView. The width is 80% of the screen, e.g. 1080
        // px gives 864; the height wraps the content.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int)(
                getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        initViews();
    }

    private void setFullScreen() {
        // The fullscreen flag is applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setListener(OnUrlInputListener listener) {
        this.listener = listener;
    }

    /**
     * This is called from the constructor, so an override takes effect before initViews looks up
     * its views.
     */
    public int getLayoutId() {
        return R.layout.dialog_input_url;
    }


    protected void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        urlInput = (EditText) findViewById(R.id.edit_content);
        fillDefaultUrl();
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            dismiss();
        } else if (i == R.id.ok) {
            submitUrl();
        }
    }

    private void submitUrl() {
        String url = urlInput.getText().toString();
        // Blank input keeps the dialog open and shows a toast. Non-blank input dismisses the
        // dialog even when no listener is set.
        if(StringUtils.isNotBlank(url)){
            if(listener != null){
                listener.onUrlEntered(url);
            }
            dismiss();
        }else{
            ToastUtils.showToast(getContext(), AppResources.getString(R.string.please_input_url));
        }
    }

    public interface OnUrlInputListener{
        void onUrlEntered(String url);
    }

    @Override
    public void show() {
        super.show();
        // The default text is refilled after super.show, so text typed in an earlier opening is
        // replaced.
        fillDefaultUrl();
    }

    private void fillDefaultUrl(){
        urlInput.setText("http://www..com");
        // Offset 11 must not exceed the length of the prefilled text, or setSelection throws.
        urlInput.setSelection(11);
    }
}
