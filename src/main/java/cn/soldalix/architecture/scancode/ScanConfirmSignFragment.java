/*
 * Shows a confirmation screen for a scanned file and posts the user's confirmation back to the
 * server. onCreate reads the file id, onViewCreated finds the views, and onActivityCreated first
 * shows any cached SurfaceData for this user and file, then requests fresh data. Both the cached
 * data and the server reply go through showConfirmInfo, which fills the title, tip, button and
 * user info and stores the data in surfaceData. The confirm button then sends that stored
 * surfaceData, and a successful reply closes the screen.
 */
package cn.soldalix.architecture.scancode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ScanManager;
import cn.soldalix.groups.logic.api.ScanServer;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.SurfaceData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;

@FragmentName(value = "ScanConfirmSignFragment")
public class ScanConfirmSignFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * Read from the "file_id" argument; it is used both in the cache key and in the scan-info
     * request, and an empty value closes the screen in onCreate.
     */
    private String fileId;
    private String filePath ;
    private ImageView iconView;
    private TextView nameView;
    private TextView tipView;
    private Button confirmButton;
    /**
     * Set by showConfirmInfo before its surface null check, so it holds the last data shown even
     * when that data has no surface; onClick sends it as the confirm body.
     */
    private SurfaceData surfaceData;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_confirm_sign, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment has been detached; returning here keeps it away
        // from getActivity() and the views.
        if(!isAdded()){
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {

            case 10753:
                SurfaceData data = (SurfaceData) response.getData();
                // Only a reply with code 1 replaces what is on screen; any other code, or no data,
                // shows the error and leaves the cached view in place.
                if(data != null && data.getCode() == 1){
                    showConfirmInfo(data);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // 10754 is the request id the confirm call in onClick is enqueued under.
            case 10754:
                BaseResp resp = (BaseResp) response.getData();
                // The error helper runs before the code check, so it is called for successful
                // replies too; the screen closes only when the code is 1.
                UIAction.showResponseError(this, getActivity(), response, 0);
                if(resp != null && resp.getCode() == 1){
                    closeSelf();
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    private void showConfirmInfo(SurfaceData data) {
        // The shown surface is what the confirm button posts back.
        surfaceData = data;
        SurfaceData.Surface2 surface = data.getSurface();
        // getView() is checked because a late server reply could reach here when no view exists;
        // the fields below are assigned in onViewCreated.
        if(surface == null || getView() == null)
            return;
        UIAction.setFragmentTitle(this,StringUtils.nullToEmpty(surface.getTitle()));
        // An empty content string hides the tip view entirely instead of showing a blank line; the
        // confirm button below follows the same rule, so an empty button text means the user
        // cannot confirm.
        if(StringUtils.isEmpty(surface.getContent())){
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(StringUtils.nullToEmpty(surface.getContent()));
        }
        if(StringUtils.isEmpty(surface.getButtonText())){
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(StringUtils.nullToEmpty(surface.getButtonText()));
        }
        // Avatar and name are left untouched when the surface carries no user info, so a refresh
        // without it keeps whatever the cache showed.
        GroupRelationInfo userInfo = surface.getUserInfo();
        if(userInfo != null){
            ImageDisplayUtils.displayAvatar(iconView, userInfo.getAvatarUrl());
            nameView.setText(StringUtils.nullToEmpty(userInfo.getName()));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();
        // show the cached info first, then refresh it from the server
        String key = ScanManager.buildScanFileKey(userId, fileId);
        SurfaceData cacheData = Utility.loadCacheJson(getActivity(), userId, key, SurfaceData.class);
        // A cached entry counts only with code 1; anything else is ignored and the screen waits
        // for the server.
        if(cacheData != null && cacheData.getCode() == 1){
            showConfirmInfo(cacheData);
        }
        initHandler();
        // A new ScanManager is built from the application context for each request, so it holds no
        // reference to this activity.
        ScanManager scanManager = new ScanManager(getActivity().getApplicationContext());
        // The listener is a WeakRefResponseListener on this fragment, so the pending request does
        // not keep the fragment alive.
        scanManager.requestScanInfo(fileId, userId, true, new WeakRefResponseListener(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.confirm:
                ScanManager scanManager = new ScanManager(getActivity().getApplicationContext());
                // Sends the stored surfaceData through the ScanServer confirm call under request
                // id 10754 and routes the reply to handleResponse.
                scanManager.enqueueCall(scanManager.createServer(ScanServer.class).confirm(surfaceData), 10754, null, new WeakRefResponseListener(this));
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        fileId = bundle.getString("file_id");
        // Without a file id there is nothing to look up, so the screen closes right away.
        if(StringUtils.isEmpty(fileId)){
            closeSelf();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(!StringUtils.isEmpty(filePath)){
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The icon id comes from the cn.soldalix.ui resources, not this module's R.
        iconView = (ImageView) view.findViewById(cn.soldalix.ui.R.id.icon);
        nameView = (TextView) view.findViewById(R.id.name);
        tipView = (TextView) view.findViewById(R.id.tip);
        confirmButton = (Button) view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
    }
}
