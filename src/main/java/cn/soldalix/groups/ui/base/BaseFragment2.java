/*
 * Adapts TitleBarFragment to another set of method names. Each helper here only forwards: the
 * layout, handler, view lookup, toast, error and result calls all reach the base class. When the
 * content is ready, cached data is loaded. Activity results can go to an ActivityResultCallback
 * whose onActivityResult hands them to onResult by default.
 */
package cn.soldalix.groups.ui.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * A title-bar screen whose fields marked {@code @SimpleAutowire} are filled from its arguments,
 * with a layout from {@link #getLayoutId()} (or {@link #getLayoutResId()}), replies through
 * {@link #getResponseListener()}, and activity results through
 * {@link #startForResult(Intent, int, ActivityResultCallback)}.
 */
public abstract class BaseFragment2 extends TitleBarFragment {

    /** Receives the result of an activity started with {@link #startForResult}. */
    public interface ActivityResultCallback {
        /**
         * Passes every result on to onResult, so a callback can implement just onResult.
         */
        default void onActivityResult(int requestCode, int resultCode, Intent data) {
            onResult(requestCode, resultCode, data);
        }

        /** The result; {@link #onActivityResult} hands it here unless a callback overrides that. */
        default void onResult(int requestCode, int resultCode, Intent data) {
        }
    }

    /** The intent of a screen showing the fragment. */
    public static Intent buildIntent(Context context, Class<? extends Fragment> clazz) {
        return createActivityIntent(context, clazz);
    }

    public static Intent newIntent(Context context, Class<? extends Fragment> clazz) {
        return createActivityIntent(context, clazz);
    }

    /**
     * The base asks getLayoutRes, which returns getLayoutId, which returns getLayoutResId. A
     * subclass may override either of the last two; with neither overridden the layout is 0.
     */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected int getLayoutRes() {
        return getLayoutId();
    }

    protected void initRequestHandler() {
        initHandler();
    }

    /** Puts the cursor at the end of the input and opens the keyboard for it. */
    protected void focusEditText(android.widget.EditText editText) {
        editText.requestFocus();
        // The selection is placed after the last character, so typing continues at the end of the
        // existing text.
        editText.setSelection(editText.getText().length());
        cn.soldalix.groups.utils.UIAction.showKeyboardDelayed(this, editText);
    }

    protected View findView(int id) {
        return findContentView(id);
    }

    protected void showToastRes(int resId) {
        showShortToastRes(resId);
    }

    /**
     * True, with a hint naming the field, when the text is empty; a non-zero hintRes is the
     * whole hint instead.
     */
    protected boolean isEmptyWithTip(String text, int hintRes, int fieldRes) {
        if (StringUtils.isEmpty(text)) {
            // With hintRes 0 and the field's resource as fieldRes, the toast is hint_input_what
            // formatted with that field; a non-zero hintRes is shown as it is.
            showShortToast(hintRes != 0 ? getString(hintRes) : getFormattedString(R.string.hint_input_what, fieldRes));
            return true;
        }
        return false;
    }

    protected Intent getResultIntent() {
        // An empty intent by default; finishWithResult returns whatever a subclass puts here.
        return new Intent();
    }

    protected void showError(Response response) {
        showResponseError(response);
    }

    public void finishWithResult() {
        setResultAndFinish(getResultIntent());
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // Cached data loads right after the base has prepared the content, before any fresh data
        // arrives.
        loadCachedData();
    }
}
