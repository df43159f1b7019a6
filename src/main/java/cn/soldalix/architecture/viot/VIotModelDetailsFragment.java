/*
 * Lists the devices of one VIot mode, each with the on/off state that mode gives it, for viewing
 * only. The mode arrives as a Serializable intent extra. onActivityCreated sets the title from it
 * and requests the mode's detail, and handleResponse puts the relations of the returned detail
 * into the adapter as the rows.
 */
package cn.soldalix.architecture.viot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VIotService;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Details of one VIot mode (style): its devices with the on/off state the mode sets, loaded with
 * VIotService.getStyleById (17674). Opened from the mode list of VIotAppSettingFragment.
 */
@FragmentName("VIotModelDetailsFragment")
public class VIotModelDetailsFragment extends SimpleListFragment<VIotsResp.VIot> {

    /**
     * Set in onActivityCreated from the activity's intent; it stays null until then, or when the
     * extra is missing.
     */
    private VIotsResp.VIotStyle style;

    /**
     * The style goes under the key "style", which onActivityCreated reads back from the activity's
     * intent, so the key must stay the same in both places.
     */
    public static void launch(Fragment fragment, VIotsResp.VIotStyle style, int requestCode) {
        Intent intent = createActivityIntent(fragment.getActivity(), VIotModelDetailsFragment.class);
        intent.putExtra("style", style);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_check;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VIotsResp.VIot data) {
        holder.setText(R.id.key, StringUtils.nullToEmpty(data.getName()));
        CheckBox view = holder.getView(R.id.chk_is_work_on);
        // Only the exact string "1" counts as on, so null or any other value shows unchecked. The
        // box is disabled, so a row shows the state but can't change it.
        view.setChecked("1".equals(data.getIsopen()));
        view.setEnabled(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        style = (VIotsResp.VIotStyle) getActivity().getIntent().getSerializableExtra("style");
        // Without a style or its id, no request is sent, and the list stays empty with no title
        // set.
        if (style == null || style.getId() == null) {
            return;
        }
        setTitle2(StringUtils.nullToEmpty(style.getStyleName()));
        initHandler();
        showProgressCancelable(R.string.loading_data);
        // The id is sent as its decimal text, and the reply reaches handleResponse as request
        // 17674.
        new VIotService(getAppContext()).getStyleById(String.valueOf(style.getId()), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached. Without this check, the progress and
        // adapter calls would run on a fragment that is no longer in an activity.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() == 17674) {
            dismissProgress();
            // Any other payload, including null, goes to the base class's handling, and the list
            // stays as it was.
            if (!(response.getData() instanceof VIotsResp)) {
                super.handleResponse(response);
                return;
            }
            VIotRequestBody.VIotStyle detail = ((VIotsResp) response.getData()).getViotStyle();
            if (detail != null) {
                // Replaces the whole list with the detail's relations; a null detail leaves the
                // current rows unchanged.
                adapter.setNewData(detail.relations);
            }
        } else {
            super.handleResponse(response);
        }
    }
}
