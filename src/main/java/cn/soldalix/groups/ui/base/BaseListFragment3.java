package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.logic.transport.http.base.Response;
import android.util.SparseArray;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;

/**
 * A title-bar screen around one list of rows of type T (SimpleListFragment) whose row layout
 * comes from getItemLayoutId(); a row is bound by convert/convertItem, the names its screens use.
 */
public abstract class BaseListFragment3<T> extends SimpleListFragment<T> {

    private final SparseArray<BaseFragment2.ActivityResultCallback> resultCallbacks = new SparseArray<>();

    /** Layout of one row; a key/value preference row unless the screen names its own. */
    protected int getItemLayoutId() {
        return getItemLayoutResId();
    }

    /** The row layout under the other name screens override. */
    protected int getItemLayoutResId() {
        return R.layout.pref_item_a;
    }

    @Override
    protected int getItemLayout() {
        return getItemLayoutId();
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, T item) {
        convert(holder, item);
    }

    /** Binds one row; by default hands it to convertItem. */
    public void convert(BaseRVHolderWrapper holder, T item) {
        convertItem(holder, item);
    }

    /** Binds one row; screens that bind rows override this, convert or bindItem. */
    public void convertItem(BaseRVHolderWrapper holder, T item) {
    }

    /** Replies of this screen's requests, handled on the main thread while it is shown. */
    protected Response.ResponseListener getResponseListener() {
        return createResponseListener();
    }

    protected Response.ResponseListener getRequestCallback() {
        return createResponseListener();
    }

    protected Response.ResponseListener getRequestListener() {
        return createResponseListener();
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onLoadCache();
    }

    /** Shows what an earlier request stored (see readCache) before a new request answers. */
    protected void onLoadCache() {
    }

    /**
     * The reply stored for this user under the key parts (empty parts skipped, joined with "_"
     * after "cache_"), or null.
     */
    protected <E> E readCache(Class<E> clazz, String[] keyParts) {
        StringBuilder key = new StringBuilder("cache");
        if (keyParts != null) {
            for (String part : keyParts) {
                if (!cn.soldalix.groups.utils.StringUtils.isEmpty(part)) {
                    key.append('_').append(part);
                }
            }
        }
        return cn.soldalix.groups.utils.Utility.loadCacheJson(getActivity(), getUserId2(), key.toString(), clazz);
    }

    public void hideLoading() {
        dismissProgress();
    }

    public void dismissLoading() {
        dismissProgress();
    }

    protected void showResponseError(Response response) {
        dismissProgress();
        if (getActivity() != null) {
            UIAction.showResponseError(this, getActivity(), response, R.string.action_failed);
        }
    }

    protected void handleErrorResponse(Response response) {
        showResponseError(response);
    }

    /** Closes the screen with an empty OK result. */
    public void finishWithResult() {
        setResultAndFinish(new Intent());
    }

    protected void closePage() {
        closeSelf();
    }

    protected void setTitle(int resId) {
        setTitleRes(resId);
    }

    /** Starts an activity whose result goes to the callback (once). */
    public void startForResult(Intent intent, int requestCode, BaseFragment2.ActivityResultCallback callback) {
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment2.ActivityResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            resultCallbacks.remove(requestCode);
            callback.onActivityResult(requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Layout of the whole screen; the list's unless the screen names its own. */
    protected int getLayoutResId() {
        return super.getLayoutRes();
    }

    protected int getLayoutId() {
        return getLayoutResId();
    }

    @Override
    protected int getLayoutRes() {
        return getLayoutId();
    }

    /** Replies of the screen's requests, under the name the screens override. */
    @Override
    protected void handleResponse(Response response) {
        onRequestResult(response);
    }

    protected void onRequestResult(Response response) {
        super.handleResponse(response);
    }
}
