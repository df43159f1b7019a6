/*
 * Runs a remote inspection of one screen over a live channel and closes the page when it fails or
 * takes too long. onActivityCreated arms a 30-second timeout message on its own handler and, if
 * the network is up, sends the inspect request under a cancellable progress dialog. A failed reply
 * to that request, a stopped live session or a status message for this screen closes the page. An
 * inspection result for this screen dismisses the progress and cancels the timeout. Back press
 * leaves the live channel.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.live.CallEngine;
import cn.soldalix.groups.logic.VScreenService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 云屏巡检
 */
@FragmentName("VScreenInspectionFragment")
public class ScreenInspectionFragment extends ChannelFragment implements BackPressHandler {

    /**
     * Created on the main thread in onActivityCreated; live callbacks post through it, and it
     * carries the timeout message 0.
     */
    private Handler handler;
    /**
     * Id of the inspected screen from the vscreen_id argument, 0 when absent; live callbacks
     * compare their ids with its int cast.
     */
    private long vscreenId;

    @Override
    protected void onProgressCancelled() {
        super.onProgressCancelled();
        closeSelf();
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.vscreen_inspection, viewGroup, false);
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        if (!isAdded()) {
            return;
        }
        Object o = response.getData();
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Reply to the inspect request; only a failure acts here, showing the error and
            // closing, while success waits for the live result.
            case 5633:
                BaseResp resp = (BaseResp) o;
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    closeSelf();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLiveError(String target, int targetType, int event) {

    }

    @Override
    public void onLiveStopped() {
        super.onLiveStopped();
        // The close is posted to the handler so it runs on the main thread, and isAdded is checked
        // again because the fragment may detach before the post runs.
        if (isAdded())
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        showShortToastRes(R.string.vscreen_inspection_connection_lost);
                        closeSelf();
                    }
                }
            });
    }

    @Override
    public void onLiveMessage(int id, int status) {
        super.onLiveMessage(id, status);
        if (isAdded() && id == (int) vscreenId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        showShortToastRes(R.string.vscreen_inspection_connection_lost);
                        closeSelf();
                    }
                }
            });
        }
    }

    @Override
    public void onLiveMessage(int uid, int inspectId, int result, int msg) {
        // A result for this screen ends the waiting: the progress goes away and the pending
        // timeout message 0 is removed so the page stays open.
        if (uid == (int) vscreenId) {
            dismissProgress();
            handler.removeMessages(0);
        }
        super.onLiveMessage(uid, inspectId, result, msg);
    }

    @Override
    protected CharSequence getLiveTitle() {
        return getString(R.string.vscreen_inspection_in_live);
    }

    @Override
    public boolean handleBackPressed() {
        CallEngine dataCache = ((MGApp) getActivity().getApplication()).getDataCache();
        if (dataCache != null) {
            dataCache.leaveChannel();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The handler is set before super.onActivityCreated so it already exists when the
        // superclass setup runs.
        handler = new Handler(new InspectionHandlerCallback());
        // 超时未完成则关闭页面
        handler.sendEmptyMessageDelayed(0, 30 * 1000L);
        super.onActivityCreated(savedInstanceState);
        if (!Utility.isNetworkConnected(getActivity())) {
            showShortToastRes(R.string.network_broken);
            // The close is posted rather than called directly so it runs after onActivityCreated
            // returns; isAdded guards the case where the page is already gone.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        closeSelf();
                    }
                }
            });
        } else {
            // true makes the progress cancellable, which routes through onProgressCancelled and
            // closes the page.
            showProgress(R.string.please_wait, true);
            initHandler();
            new VScreenService(getActivity().getApplicationContext()).inspecte(getGroupNumber(),
                    getMsgId(), vscreenId, "1", new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            vscreenId = bundle.getLong("vscreen_id", 0);
        }
    }

    /**
     * Handles only message 0, the timeout, by closing the page; other messages are reported as
     * unhandled.
     */
    private class InspectionHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) {
                return false;
            }
            boolean handled = true;
            switch (msg.what) {
                case 0:
                    closeSelf();
                    break;
                default:
                    handled = false;
            }
            return handled;
        }
    }

}
