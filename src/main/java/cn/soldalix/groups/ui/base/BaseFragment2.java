package cn.soldalix.groups.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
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
        default void onActivityResult(int requestCode, int resultCode, Intent data) {
            onResult(requestCode, resultCode, data);
        }

        /** The result, under the other name callbacks implement. */
        default void onResult(int requestCode, int resultCode, Intent data) {
        }
    }

    private final SparseArray<ActivityResultCallback> resultCallbacks = new SparseArray<>();

    /** The screen of the fragment, under the names callers use. */
    public static Intent buildIntent(Context context, Class<? extends Fragment> clazz) {
        return createActivityIntent(context, clazz);
    }

    public static Intent newIntent(Context context, Class<? extends Fragment> clazz) {
        return createActivityIntent(context, clazz);
    }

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

    protected Response.ResponseListener getRequestCallback() {
        return createResponseListener();
    }

    protected void initRequestHandler() {
        initHandler();
    }

    /** Puts the cursor at the end of the input and opens the keyboard for it. */
    protected void focusEditText(android.widget.EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        cn.soldalix.groups.utils.UIAction.showKeyboardDelayed(this, editText);
    }

    protected View findView(int id) {
        return findContentView(id);
    }

    protected void setTitle(int resId) {
        setTitleRes(resId);
    }

    protected void showMessage(CharSequence text) {
        showShortToast(text);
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
            showShortToast(hintRes != 0 ? getString(hintRes) : getFormattedString(R.string.hint_input_what, fieldRes));
            return true;
        }
        return false;
    }

    protected Intent getResultIntent() {
        return new Intent();
    }

    protected void handleResponseError(Response response) {
        showResponseError(response);
    }

    protected void showError(Response response) {
        showResponseError(response);
    }

    public void showProgress() {
        showProgressDialog();
    }

    public void finishWithResult() {
        setResultAndFinish(new Intent());
    }

    @Override
    protected void onBackClick(View v, int id) {
        handleBack(v, id);
    }

    /** The title bar's back button. */
    protected void handleBack(View v, int id) {
        super.onBackClick(v, id);
    }

    public void hideLoading() {
        dismissProgress();
    }

    protected void closeFragment() {
        closeSelf();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCachedData();
    }

    /** Shows what was stored of the screen's data before its requests answer. */
    protected void loadCachedData() {
    }

    /** The title bar's tick. */
    @Override
    protected void onTitleButtonClick(View v, int id) {
        onSubmit(v, id);
    }

    protected void onSubmit(View v, int id) {
        onRightImageClick(v, id);
    }

    protected void onRightImageClick(View v, int id) {
        onOkClick(v, id);
    }

    protected void onOkClick(View v, int id) {
        onConfirm(v, id);
    }

    protected void onConfirm(View v, int id) {
        onTitleRightClick(v, id);
    }

    protected void onTitleRightClick(View v, int id) {
        onConfirmClick(v, id);
    }

    protected void onConfirmClick(View v, int id) {
        onSubmitClick(v, id);
    }

    protected void onSubmitClick(View v, int id) {
        onSelectClick(v, id);
    }

    protected void onSelectClick(View v, int id) {
        onSelectionClick(v, id);
    }

    protected void onSelectionClick(View v, int id) {
        onTitleRightImageClick(v, id);
    }

    protected void onTitleRightImageClick(View v, int id) {
        onRightImageButtonClick(v, id);
    }

    protected void onRightImageButtonClick(View v, int id) {
        onScanClick(v, id);
    }

    protected void onScanClick(View v, int id) {
        onItemChildClick(v, id);
    }

    protected void onItemChildClick(View v, int id) {
    }

    /** The title bar's right text button, under the names the screens override. */
    @Override
    protected void onRightButtonClick(View v, int id) {
        onRightTextButtonClick(v, id);
    }

    protected void onRightTextButtonClick(View v, int id) {
        onRightTextClick(v, id);
    }

    protected void onRightTextClick(View v, int id) {
        onEditClick(v, id);
    }

    protected void onEditClick(View v, int id) {
        onItemClick(v, id);
    }

    protected void onItemClick(View v, int id) {
    }

    public void startForResult(Intent intent, int requestCode, ActivityResultCallback callback) {
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            resultCallbacks.remove(requestCode);
            callback.onActivityResult(requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
