/*
 * Saves a CRM client's address picked through the inherited map search. When a reverse-geocode
 * result arrives, handleReverseGeoCodeResult builds an Address from it, wraps it as one
 * "m_client_address" MetaData for the group number from the arguments, and posts the upload to the
 * handler. handleResponse then finishes with no result data when request 3843 succeeds, or hides
 * the progress and shows the error. A null result, or one missing its detail, address text or
 * location, ends in a failure toast instead of an upload.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.Address;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.SearchAddressFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;

/**
 * 客户地址信息编辑界面
 */
@FragmentName("EditCRMClientAddressFragment")
public class EditCrmClientAddressFragment extends SearchAddressFragment {
    /**
     * Taken from the arguments and used both as the metadata extension and as the group the update
     * is sent for.
     */
    private String groupNumber;
    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 3843: {
                GroupClientsResp resp = (GroupClientsResp)response.getData();
                if (resp == null || resp.getCode() != 1) {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                // On success the screen closes without a result intent.
                setResultAndFinish(null);
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * This may run off the main thread, so UI work is posted to the handler and isAdded is
     * checked again there.
     */
    @Override
    protected void handleReverseGeoCodeResult(final ReverseGeoCodeResult result) {
        if (!isAdded()) {
            return;
        }
        // A null geocode result gets the same failure path as an incomplete one, posted to the
        // handler.
        if (result == null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        dismissProgress();
                        showLongToastRes(R.string.action_failed);
                    }
                }
            });
            return;
        }
        ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
        String address = result.getAddress();
        LatLng latLng = result.getLocation();
        // All three parts are needed: the component supplies the region fields, and the location
        // supplies the coordinates.
        if (addressComponent != null && address != null && latLng != null) {
            Address address1 = new Address();
            address1.province = addressComponent.province;
            address1.city = addressComponent.city;
            address1.district = addressComponent.district;
            // Null street parts become empty and are joined with no separator, so "Main St" with
            // number "12" gives "Main St12".
            address1.address = StringUtils.nullToEmpty(addressComponent.street) + StringUtils.nullToEmpty(addressComponent.streetNumber);
            address1.longtitude = latLng.longitude;
            address1.latitude = latLng.latitude;

            MetaData metaData = new MetaData();
            metaData.setMetaType("m_client_address");
            metaData.setExtension(groupNumber);
            metaData.setObj(address1.toJsonString());
            // The list is built before posting and declared final so the Runnable can use it.
            final ArrayList<MetaData> list = new ArrayList<MetaData>(1);
            list.add(metaData);

            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached between the post and the run, so it is
                    // checked again before any UI or network work.
                    if (!isAdded()) {
                        return;
                    }
                    initHandler();
                    // The progress dialog is not cancelable; handleResponse dismisses it on
                    // failure, and on success the screen finishes.
                    showProgress(R.string.submitting_data, false);
                    CRMManager manager =new CRMManager(getActivity().getApplicationContext());
                    manager.updateMetaDatas(list, groupNumber, getUserId2(), new WeakRefResponseListener(EditCrmClientAddressFragment.this));
                }
            });
        } else {

            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        dismissProgress();
                        showLongToastRes(R.string.action_failed);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
        }
    }
}
