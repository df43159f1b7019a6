/*
 * Gives the app's fragment screens their shared plumbing. Replies reach onResponse and are posted
 * to the main thread once initHandler has made responseHandler; they reach handleFailure or
 * handleResponse only while the fragment is added and handling is enabled. A BehaviorSubject
 * carries each lifecycle event so bindUntilEvent can end streams, and onDestroyView clears the
 * subscriptions given to addDisposable. One lazily made ProgressDialog serves all the show and
 * dismiss helpers. resultListeners maps the request codes of started activities to callbacks that
 * onActivityResult uses once.
 */
package cn.soldalix.groups.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.HttpErrorCode;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.NormalActivityIntents;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.rxutil.RxSchedulers;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;

import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens (fragments shown in NormalActivity and its kin). It takes the
 * replies of requests (a screen calls {@link #initHandler()} and passes
 * {@code new WeakRefResponseListener(this)}) and hands each one to {@link #handleResponse(Response)}
 * on the main thread while the screen is added; it holds the progress dialog and toasts, closes
 * its activity with or without a result, starts activities with a result callback, and forwards
 * permission results.
 */
public abstract class BaseResponseFragment extends Fragment implements Response.ResponseListener,
        TextPresenter, View.OnClickListener, PermissionHelper.PermissionListener {

    /**
     * Receives the result of an activity started with
     * {@link #startActivityWithCallback(Intent, int, OnResultListener)}.
     */
    public interface OnResultListener {
        /**
         * Called at most once per start, because the listener is removed before it runs.
         */
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Null until initHandler runs; while null, onResponse handles replies on whichever thread
     * delivers them.
     */
    private Handler responseHandler;
    /**
     * Made by the first showProgress or setProgressMessage and reused afterwards; onDestroyView
     * closes it but keeps the object.
     */
    private ProgressDialog progressDialog;
    /**
     * Keyed by request code; starting twice with the same code replaces the earlier listener.
     */
    private final SparseArray<OnResultListener> resultListeners = new SparseArray<>();
    /**
     * Cleared in onDestroyView rather than disposed, so it can take new subscriptions if the view
     * is made again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A BehaviorSubject keeps the latest lifecycle event and hands it to every new subscriber.
     */
    private final BehaviorSubject<RxFragmentLifeCycle> lifecycleSubject = BehaviorSubject.create();

    public static Intent createActivityIntent(Context context, Class<? extends Fragment> clazz) {
        return NormalActivityIntents.createIntent(context, clazz);
    }

    // ---- content view ----

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view comes through a chain of overridable steps, createContentView,
        // onCreateContentView, createView and inflateContentView. The last step returns null, so a
        // screen that overrides none of them has no view.
        return createContentView(inflater, container, savedInstanceState);
    }

    /**
     * The screen's view; by default the one {@link #onCreateContentView} makes.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, savedInstanceState);
    }

    protected View inflateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Colours the title bar of the view for a status bar of the given height; true when done.
     */
    protected boolean applyTitleColor(View view, int statusBarHeight) {
        return false;
    }

    /** The view of the given id in this screen's view, as the type the caller stores it in. */
    @SuppressWarnings("unchecked")
    public <T extends View> T findContentView(int id) {
        View view = getView();
        // Null before the view exists, after onDestroyView, or when the id is not found. The
        // unchecked cast fails at the caller's assignment if the stored type is wrong.
        return view == null ? null : (T) view.findViewById(id);
    }

    /** True for a screen that runs without the main screen behind it. */
    protected boolean isStandalone() {
        return false;
    }

    /** True for a screen that is not one of the main screen's tabs. */
    protected boolean isNotInMainHost() {
        return false;
    }

    /** True for a screen shown as a page of another screen's pager (it then has no title bar). */
    public boolean isFromViewPager() {
        return false;
    }

    /**
     * Asked by the activity before it goes back; true when the screen has handled the back key
     * itself.
     */
    public boolean handleBackPressed() {
        // Stops at the first hook that returns true, in this order. Every hook returns false by
        // default, so the result is false unless a screen overrides one.
        return onBackPressed() || handleBack() || confirmExit() || confirmDiscard();
    }

    /** True when the screen has taken the back key (e.g. to confirm leaving). */
    public boolean onBackPressed() {
        return false;
    }

    public boolean handleBack() {
        return false;
    }

    public boolean confirmExit() {
        return false;
    }

    public boolean confirmDiscard() {
        return false;
    }

    public boolean isInDualPanel() {
        Activity activity = getActivity();
        // False when detached or when the intent lacks the "in_dual_panel" extra.
        return activity != null && activity.getIntent().getBooleanExtra("in_dual_panel", false);
    }

    // ---- requests and responses ----

    /**
     * Makes the main-thread handler that replies are posted to; called before a request is sent.
     */
    public void initHandler() {
        // Only the first call makes the handler, and it is bound to the main looper whichever
        // thread makes the call.
        if (responseHandler == null) {
            responseHandler = new Handler(Looper.getMainLooper());
        }
    }

    protected Response.ResponseListener createResponseListener() {
        // initHandler comes first so that replies to this listener are posted to the main thread.
        // Every call builds a new listener.
        initHandler();
        return new WeakRefResponseListener(this);
    }

    /** The listener a screen passes to its requests (replies reach handleResponse). */
    protected Response.ResponseListener getResponseListener() {
        return createResponseListener();
    }

    protected Response.ResponseListener getRequestCallback() {
        // This method and getRequestListener are other names for getResponseListener, so
        // overriding that one method changes all three.
        return getResponseListener();
    }

    protected Response.ResponseListener getRequestListener() {
        return getResponseListener();
    }

    /** Closes the progress dialog and shows the error of a failed reply. */
    protected void showResponseError(Response response) {
        // The dialog is closed first. The error display needs an activity, so while detached only
        // the dialog is closed.
        dismissProgress();
        if (getActivity() != null) {
            UIAction.showResponseError(this, getActivity(), response, R.string.action_failed);
        }
    }

    protected void handleErrorResponse(Response response) {
        // Both error hooks lead to showResponseError.
        showResponseError(response);
    }

    protected void handleResponseError(Response response) {
        showResponseError(response);
    }

    /**
     * When false, replies are dropped instead of handled.
     */
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onResponse(final Response response) {
        // Runs directly when there is no handler or the call already is on the main looper;
        // otherwise it posts. Example: a reply delivered on a network thread after initHandler is
        // handled later on the main thread.
        if (responseHandler == null || Looper.myLooper() == responseHandler.getLooper()) {
            dispatchResponse(response);
        } else {
            responseHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchResponse(response);
                }
            });
        }
    }

    private void dispatchResponse(Response response) {
        // Checked when the reply is handled, not when it arrives, so a reply posted while the
        // fragment was added and run after it was removed is dropped.
        if (isAdded() && isResponseHandlingEnabled()) {
            // Any code other than HttpErrorCode.SUCCESS takes the failure path, which by default
            // ends in handleResponse anyway.
            if (response.getCode() != HttpErrorCode.SUCCESS) {
                handleFailure(response);
            } else {
                handleResponse(response);
            }
        }
    }

    /**
     * A request that failed in transport; by default handled like any reply.
     */
    protected void handleFailure(Response response) {
        handleResponse(response);
    }

    /**
     * Handles a reply; screens handle their own request ids and pass the rest here, which closes
     * the progress dialog and shows the error of a failed request.
     */
    protected void handleResponse(Response response) {
        dismissProgress();
        // A successful reply passed here only closes the dialog; a failed one also shows its error
        // if an activity is present.
        if (response.getCode() != HttpErrorCode.SUCCESS && getActivity() != null) {
            UIAction.showResponseError(this, getActivity(), response, R.string.action_failed);
        }
    }

    // ---- user ----

    protected String getUserId() {
        // This method, getUserId2 and getCurrentUserId all return the same UserInfo user id.
        return UserInfo.getInstance().getUserId();
    }

    public String getUserId2() {
        return UserInfo.getInstance().getUserId();
    }

    protected String getCurrentUserId() {
        return UserInfo.getInstance().getUserId();
    }

    /** The student a student's screen is for: the signed-in user. */
    protected String getStudentId() {
        return getUserId();
    }

    /** The group the screen was opened for (argument "group_id"). */
    protected String getGroupId() {
        Bundle args = getArguments();
        // Null when the fragment has no arguments or the key is absent.
        return args == null ? null : args.getString("group_id");
    }

    /** The reply cached for the user under the keys (Utility.loadCacheByKeys), or null. */
    protected <T> T loadUtility(Class<T> clazz, String... keys) {
        // Passes getAppContext(), so it still has a context while detached; readCache passes
        // getActivity() instead.
        return Utility.loadCacheByKeys(getAppContext(), getUserId(), clazz, keys);
    }

    /**
     * The reply a request stored for this user under the key parts, or null; empty parts are left
     * out, as ServiceRequestBase leaves them out of the keys it stores under.
     */
    protected <E> E readCache(Class<E> clazz, String... keyParts) {
        List<String> parts = new ArrayList<String>();
        // A null array gives an empty key list.
        if (keyParts != null) {
            for (String part : keyParts) {
                // Example: the parts ("list", "", "7") become the keys ["list", "7"], so an empty
                // part does not change the key.
                if (!StringUtils.isEmpty(part)) {
                    parts.add(part);
                }
            }
        }
        return Utility.loadCacheByKeys(getActivity(), getUserId2(), clazz, parts.toArray(new String[parts.size()]));
    }

    // ---- content ready / RxJava ----

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the hosting activity is created, which is after onViewCreated, so
        // onContentReady can use the screen's views.
        onContentReady();
    }

    /** The screen's views are made: shows what was stored of its data before its requests answer. */
    protected void onContentReady() {
    }

    /** Shows what was stored of the screen's data; list and form bases call it from onContentReady. */
    protected void loadCachedData() {
    }

    /** A subscription that ends with the screen's view. */
    protected void addDisposable(Disposable disposable) {
        // Subscriptions added here are cleared in onDestroyView, after DESTROY_VIEW has been sent.
        disposables.add(disposable);
    }

    /** Lets a stream run until the screen reaches the event. */
    public <T> ObservableTransformer<T, T> bindUntilEvent(RxFragmentLifeCycle event) {
        return RxSchedulers.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Events on the way up are sent after super returns, once the fragment has reached that
        // state.
        lifecycleSubject.onNext(RxFragmentLifeCycle.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(RxFragmentLifeCycle.CREATE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(RxFragmentLifeCycle.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(RxFragmentLifeCycle.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(RxFragmentLifeCycle.RESUME);
    }

    @Override
    public void onPause() {
        // Events on the way down are sent before super, so streams that end at PAUSE, STOP,
        // DESTROY or DETACH stop while the fragment is still in its earlier state.
        lifecycleSubject.onNext(RxFragmentLifeCycle.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(RxFragmentLifeCycle.STOP);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(RxFragmentLifeCycle.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(RxFragmentLifeCycle.DETACH);
        super.onDetach();
    }

    public Context getAppContext() {
        Activity activity = getActivity();
        // Falls back to MGApp.getInstance() while no activity is attached.
        return activity != null ? activity.getApplicationContext() : MGApp.getInstance();
    }

    // ---- progress ----

    public void showProgress(int resId) {
        // The dialog is cancelable unless the two-argument form is used.
        showProgress(resId, true);
    }

    public void showProgress(int resId, boolean cancelable) {
        showProgress(getString(resId), cancelable);
    }

    public void showProgress(CharSequence text, boolean cancelable) {
        Activity activity = getActivity();
        // Nothing is shown for a detached or finishing activity, because a dialog needs a live
        // window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The cancel listener is set only here, so a dialog first made by setProgressMessage does
        // not call onProgressCancelled when cancelled.
        if (progressDialog == null) {
            progressDialog = UIAction.newProgressDialog(activity);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onProgressCancelled();
                }
            });
        }
        progressDialog.setMessage(text);
        progressDialog.setCancelable(cancelable);
        // Touching outside never closes it; only the back key cancels it, and only when it is
        // cancelable.
        progressDialog.setCanceledOnTouchOutside(false);
        // A dialog that is already showing keeps showing with the new text and settings.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** Sets the text of the progress dialog, shown now or at the next showProgressDialog. */
    public void setProgressMessage(int resId) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Makes the dialog without showing it; showProgressDialog shows it later with this text.
        if (progressDialog == null) {
            progressDialog = UIAction.newProgressDialog(activity);
        }
        progressDialog.setMessage(getString(resId));
    }

    public void showProgressCancelable(int resId) {
        showProgress(resId, true);
    }

    public void showProgressDialog() {
        Activity activity = getActivity();
        // An existing dialog is reused with its current text. Example: setProgressMessage(x)
        // followed by showProgressDialog() shows x, not please_wait.
        if (progressDialog != null && activity != null && !activity.isFinishing()) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            return;
        }
        // Reached also when the activity is finishing, and showProgress then returns without
        // showing anything.
        showProgress(R.string.please_wait, true);
    }

    public void showProgressDialog(int resId) {
        showProgress(resId, true);
    }

    public void showLoading() {
        showProgress(R.string.loading_data, true);
    }

    /** Shows the loading dialog, or closes it when show is false. */
    public void showLoading(boolean show) {
        if (show) {
            showLoading();
        } else {
            dismissProgress();
        }
    }

    public void showProgress() {
        // showProgress() and showSubmitDialog() are other names for showProgressDialog().
        showProgressDialog();
    }

    public void showSubmitDialog() {
        showProgressDialog();
    }

    public void showLoading(int resId) {
        showProgress(resId, true);
    }

    /** Called when the user cancels the progress dialog. */
    protected void onProgressCancelled() {
    }

    public void dismissProgress() {
        // Does nothing when no dialog was made or it is hidden; the field is kept so later calls
        // reuse the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window is already gone
            }
        }
    }

    public void hideProgress() {
        dismissProgress();
    }

    public void hideLoading() {
        dismissProgress();
    }

    // ---- texts ----

    @Override
    public void showText(CharSequence text) {
        // TextPresenter text is shown as a long toast.
        showLongToast(text);
    }

    public void showLongToast(CharSequence text) {
        Context context = getActivity();
        if (context != null) {
            // The toast is dropped while detached.
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public void showLongToastRes(int resId) {
        // Checked before getString, which throws IllegalStateException when the fragment is not
        // attached.
        if (getActivity() != null) {
            showLongToast(getString(resId));
        }
    }

    protected void showMessage(CharSequence text) {
        showShortToast(text);
    }

    public void showShortToast(CharSequence text) {
        Context context = getActivity();
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showShortToastRes(int resId) {
        if (getActivity() != null) {
            showShortToast(getString(resId));
        }
    }

    /**
     * A format string filled with the arguments; an Integer argument is a string resource id.
     */
    public String getFormattedString(int resId, Object... args) {
        // Every Integer is read as a string resource id, even one meant as a number. Example: the
        // arguments (R.string.x, "a") become (the text of x, "a").
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof Integer ? getString((Integer) args[i]) : args[i];
        }
        return getString(resId, values);
    }

    /**
     * True, with a hint naming the field, when the value is missing or empty (blank text, empty
     * list); kind 1 is a field to select, otherwise a field to fill in.
     */
    protected boolean promptIfEmpty(Object value, int kind, int fieldRes) {
        // Text is trimmed, so "  " counts as empty. Values that are neither text nor collections
        // count as empty only when null.
        if (value == null || (value instanceof CharSequence && ((CharSequence) value).toString().trim().isEmpty())
                || (value instanceof java.util.Collection && ((java.util.Collection<?>) value).isEmpty())) {
            // fieldRes is boxed to an Integer, so getFormattedString replaces it with the field's
            // text.
            showShortToast(getFormattedString(kind == 1 ? R.string.please_select_fmt_toast : R.string.hint_input_what, fieldRes));
            return true;
        }
        return false;
    }

    protected void hideSoftInput() {
        Activity activity = getActivity();
        View view = getView();
        if (activity != null && view != null) {
            // Hides the keyboard for the window of this screen's view; nothing happens while the
            // view or the activity is missing.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    // ---- closing and starting ----

    protected void closeFragment() {
        // closeFragment, closeSelf and closePage all finish the hosting activity and do nothing
        // while detached.
        closeSelf();
    }

    public void closeSelf() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    protected void closePage() {
        closeSelf();
    }

    public void setResultAndFinish(Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            // The result code is always RESULT_OK, whatever the data holds.
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /** Closes the screen with text (the picked value, as JSON) in the "text" extra of its result. */
    public void finishWithJson(String text) {
        Intent data = new Intent();
        data.putExtra("text", text);
        setResultAndFinish(data);
    }

    /** Goes back as the back key does. */
    protected void goBack() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void launchIntent(Intent intent) {
        startActivity(intent);
    }

    public void startActivityAndFinish(Intent intent) {
        startActivity(intent);
        // The new activity is started before this one finishes.
        closeSelf();
    }

    /**
     * Starts an activity for a result that goes to the listener instead of
     * {@link #onActivityResult(int, int, Intent)}.
     */
    public void startActivityWithCallback(Intent intent, int requestCode, OnResultListener listener) {
        // The listener is stored before the start, so it is in place when the result returns under
        // the same request code.
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    public void startForResult(Intent intent, int requestCode, final BaseFragment2.ActivityResultCallback callback) {
        startActivityWithCallback(intent, requestCode, new OnResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // Wraps BaseFragment2.ActivityResultCallback, so both callback kinds share one
                // request-code map.
                callback.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        OnResultListener listener = resultListeners.get(requestCode);
        // The listener is removed before it runs, so it can start again with the same code and
        // register afresh. Codes with no listener go to super.
        if (listener != null) {
            resultListeners.remove(requestCode);
            listener.onResult(requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog, sends DESTROY_VIEW so bound streams end, then clears the remaining
        // subscriptions, all before super.
        dismissProgress();
        lifecycleSubject.onNext(RxFragmentLifeCycle.DESTROY_VIEW);
        disposables.clear();
        super.onDestroyView();
    }

    // ---- permissions ----

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is handed to PermissionHelper together with its shared instance.
        PermissionHelper.handleRequestPermissionsResult(requestCode, permissions, grantResults, PermissionHelper.getInstance());
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant passes through onPermissionsResult to onPermissionGranted, which does nothing by
        // default; denials are ignored.
        onPermissionsResult(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /** Called with the permissions granted for a request made through PermissionHelper. */
    public void onPermissionsResult(int requestCode, List<String> perms) {
        onPermissionGranted(requestCode, perms);
    }

    public void onPermissionGranted(int requestCode, List<String> perms) {
    }
}
