/*
 * Adds or edits one VVision place. An empty placeId means a new place: the title says add, the
 * place row opens a picker that leaves out the places already set up, and the screen starts with
 * an empty VisionPlace. A given id instead loads the detail (request 65537's sibling, 65539) and
 * fills the form, and the place row then does nothing. The device row opens a device list, and the
 * device it returns is added to the local devices list. The tick copies the form into the place
 * and sends it wrapped in a VVisionResp, with the reply arriving as request 65537.
 */
package cn.soldalix.architecture.vvision;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.terminal.SelectBindPlaceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One VVision place: which place of the school it is, its server addresses and its cameras.
 * A new place is picked among the places not set up yet; an existing one is loaded first.
 * Saving sends the place and closes the screen with an OK result.
 */
@FragmentName("VVisionPlaceFragment")
public class VVisionPlaceFragment extends TitleBarFragment {

    private String groupNumber;
    /**
     * Null or empty for a new place. It is fixed for the screen's whole life, so an existing place
     * can't be switched to another one.
     */
    private String placeId;
    /**
     * The ids of places already set up. They are passed to the picker so those places can't be
     * chosen a second time.
     */
    private ArrayList<String> placeIds;
    /**
     * Taken from the cached group in onActivityCreated; it stays null when the group is not found.
     */
    private String schoolId;

    /**
     * The place being edited. It is null until onActivityCreated, and for an existing place it
     * stays null until the detail reply arrives.
     */
    private VVisionResp.VisionPlace place;
    /**
     * The devices shown and saved. collectPlace hands this same list to the place, and the detail
     * reply replaces it with a copy of the loaded devices.
     */
    private ArrayList<VVisionResp.Device> devices = new ArrayList<>();

    private TextView placeView;
    private TextView devicesView;
    private EditText centralControlEdit;
    private EditText recordingServerEdit;
    private EditText streamingServerEdit;
    private EditText screenEdit;
    private EditText fileServerEdit;
    private VisionManager visionManager;

    @Override
    protected int getLayoutRes() {
        return R.layout.vvision_place_fragment;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires arguments. VisionIntents always puts all three keys, and place_id may be null.
        groupNumber = args.getString("group_number");
        placeId = args.getString("place_id");
        placeIds = args.getStringArrayList("place_ids");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(StringUtils.isEmpty(placeId) ? R.string.vvision_place_add : R.string.vvision_place_edit);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        placeView = (TextView) view.findViewById(R.id.place_value);
        devicesView = (TextView) view.findViewById(R.id.devices_value);
        centralControlEdit = (EditText) view.findViewById(R.id.central_control_address);
        recordingServerEdit = (EditText) view.findViewById(R.id.recording_server_address);
        streamingServerEdit = (EditText) view.findViewById(R.id.streaming_server_address);
        screenEdit = (EditText) view.findViewById(R.id.screen_address);
        fileServerEdit = (EditText) view.findViewById(R.id.file_server_address);
        // Both rows and the title's tick button are handled in onClick.
        view.findViewById(R.id.place_item).setOnClickListener(this);
        view.findViewById(R.id.devices_item).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The school id is the tags of the group, as for the other terminals.
        ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri,
                groupNumber, getUserId2());
        if (groupInfo2 != null) {
            schoolId = groupInfo2.getPId();
        }
        visionManager = new VisionManager(getAppContext());
        initHandler();
        // For an existing place, place stays null until the reply arrives, and collectPlace
        // refuses to save until then.
        if (!StringUtils.isEmpty(placeId)) {
            showProgressCancelable(R.string.loading_data);
            visionManager.getVisionPlaceDetail(placeId, new WeakRefResponseListener(this));
        } else {
            place = new VVisionResp.VisionPlace();
        }
    }

    /**
     * Refreshes the whole form from place. It is called only from the detail reply, so for a new
     * place the boxes start with whatever the layout holds.
     */
    private void showPlace() {
        placeView.setText(StringUtils.nullToEmpty(place.name));
        centralControlEdit.setText(StringUtils.nullToEmpty(place.centralControlAddress));
        recordingServerEdit.setText(StringUtils.nullToEmpty(place.recordingServerAddress));
        streamingServerEdit.setText(StringUtils.nullToEmpty(place.streamingServerAddress));
        screenEdit.setText(StringUtils.nullToEmpty(place.screenAddress));
        fileServerEdit.setText(StringUtils.nullToEmpty(place.fileServerAddress));
        showDevices();
    }

    private void showDevices() {
        // Shows the number of devices rather than their names; for example, two devices show "2".
        devicesView.setText(String.valueOf(devices.size()));
    }

    /** Fills the place from the form; null (with a toast) when no place was chosen. */
    VVisionResp.VisionPlace collectPlace() {
        // A new place needs a pick from the picker, and a loaded place needs a placeId from the
        // server. Because this check also covers a null place, it blocks a save made while the
        // detail is still loading.
        if (place == null || place.placeId == null) {
            showLongToastRes(R.string.vvision_place_select_toast);
            return null;
        }
        // Writes into the same place object, so after a failed save the form values are already in
        // it for the next try.
        place.schoolId = schoolId;
        place.centralControlAddress = UIAction.getTrimmedTextOrNull(centralControlEdit);
        place.recordingServerAddress = UIAction.getTrimmedTextOrNull(recordingServerEdit);
        place.streamingServerAddress = UIAction.getTrimmedTextOrNull(streamingServerEdit);
        place.screenAddress = UIAction.getTrimmedTextOrNull(screenEdit);
        place.fileServerAddress = UIAction.getTrimmedTextOrNull(fileServerEdit);
        // Assigns the list itself rather than a copy, so devices added later also appear in
        // place.devices.
        place.devices = devices;
        return place;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.place_item) {
            // For an existing place the row does nothing, because its place can't be changed.
            if (StringUtils.isEmpty(placeId)) {
                // Uses request code 1; the picked place comes back in onActivityResult under
                // "place_name".
                SelectBindPlaceFragment.startWithFilter(this, getString(R.string.vvision_place_add), schoolId, placeIds, 1);
            }
        } else if (id == R.id.devices_item) {
            // Uses request code 2. The current devices are passed along, and one device is
            // expected back under "data".
            startActivityForResult(VVisionDeviceListFragment.newIntent(getActivity(), devices, schoolId, null, groupNumber), 2);
        } else if (id == R.id.title_right_img_btn) {
            VVisionResp.VisionPlace p = collectPlace();
            if (p != null) {
                VVisionResp resp = new VVisionResp();
                resp.visionPlaces = new ArrayList<>();
                resp.visionPlaces.add(p);
                showProgressCancelable(R.string.submitting_data);
                // Sent as a visionPlaces list with one element; the reply arrives as request
                // 65537.
                visionManager.addVisionPlace(resp, new WeakRefResponseListener(this));
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or data-less results are passed to the base class unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == 1) {
            PlacesResp.Place picked = (PlacesResp.Place) data.getSerializableExtra("place_name");
            if (picked != null) {
                // Assumes place is set. For a new place it is created in onActivityCreated, and
                // only a new place can open the picker.
                place.placeId = picked.id;
                place.name = picked.name;
                placeView.setText(StringUtils.nullToEmpty(picked.name));
            }
        } else if (requestCode == 2) {
            VVisionResp.Device device = data.getParcelableExtra("data");
            // contains relies on Device's equals, so picking an equal device twice adds it only
            // once.
            if (device != null && !devices.contains(device)) {
                devices.add(device);
                showDevices();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 65539: {
                dismissProgress();
                VVisionResp resp = (VVisionResp) response.getData();
                List<VVisionResp.VisionPlace> places = resp != null ? resp.visionPlaces : null;
                if (Utility.isNotEmpty(places)) {
                    place = places.get(0);
                    // A loaded place without devices keeps the current list instead of clearing
                    // it.
                    if (place.devices != null) {
                        devices = new ArrayList<>(place.devices);
                    }
                } else {
                    // An empty reply leaves a blank place with no placeId, so saving stays blocked
                    // until a place is picked.
                    place = new VVisionResp.VisionPlace();
                }
                showPlace();
                break;
            }
            case 65537: {
                dismissProgress();
                VVisionResp resp = (VVisionResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // Closes with an OK result and an empty intent; no place data is returned to
                    // the caller.
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }
}
