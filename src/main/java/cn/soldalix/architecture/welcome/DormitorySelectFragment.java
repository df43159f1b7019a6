/*
 * The list holds one level at a time. Building, dorm and bed rows share a single adapter typed as
 * Object, and convert and onItemClick tell them apart by class. The building and dorm fields
 * record the path down, and onBackClick uses them to reload the level above. All four request ids
 * share one reply path: a failed code goes to handleErrorResponse, a list reply replaces the rows,
 * and the confirm reply closes the screen.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormConfirmRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormBedResp;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormBuildingData;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormFloorData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A student picks a bed of a welcome publication: the publication's buildings, then a building's
 * dorms, then a dorm's beds; a free bed is saved as the student's pick (status "1") and the
 * screen closes with the saved bed as JSON under "text". The title's back button goes up a level.
 */
@FragmentName("DormitorySelectFragment")
public class DormitorySelectFragment extends BaseListFragment3<Object> {

    /**
     * Every building and dorm request needs this id, and it is parsed as a long when a bed is
     * saved.
     */
    private String mPublishId;

    /** The building and dorm chosen so far; null above their level. */
    private DormBuildingData.DormBuilding building;
    private DormFloorData.DormFloor dorm;

    /** The bed being saved. */
    private DormBedResp selectBed;

    public static Intent newIntent(Context context, String publishId, String msgId) {
        Intent intent = BaseFragment2.buildIntent(context, DormitorySelectFragment.class);
        intent.putExtra("publishId", publishId);
        intent.putExtra("msgId", msgId);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires arguments that contain "publishId"; newIntent always puts it.
        mPublishId = args.getString("publishId");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.dormitory_select_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadBuildings();
    }

    private void loadBuildings() {
        // Clearing both fields marks the top level, so pressing back from here leaves the screen.
        building = null;
        dorm = null;
        showLoading(R.string.please_wait);
        new DormConfirmRequest(getAppContext()).loadBuildings(mPublishId, getResponseListener());
    }

    private void loadDorms() {
        // Clearing dorm while keeping building marks the dorm level.
        dorm = null;
        showLoading(R.string.please_wait);
        // Uses the building's id, so building must be set; both callers either set it or keep it
        // before this call.
        new DormConfirmRequest(getAppContext()).loadFloors(mPublishId, String.valueOf(building.getId()),
                getResponseListener());
    }

    @Override
    protected void onBackClick(View v, int id) {
        // From the beds (dorm set), back returns to the building's dorms. From the dorms (only
        // building set), it returns to the buildings. At the top level, it closes the screen as
        // usual.
        if (dorm != null) {
            loadDorms();
        } else if (building != null) {
            loadBuildings();
        } else {
            super.onBackClick(v, id);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Replies to any other request go to the base class without touching the loading state.
        if (requestId != DormConfirmRequest.REQUEST_BUILDINGS && requestId != DormConfirmRequest.REQUEST_FLOOR_DORMS
                && requestId != DormConfirmRequest.REQUEST_BEDS && requestId != DormConfirmRequest.REQUEST_CONFIRM) {
            super.handleResponse(response);
            return;
        }
        hideLoading();
        BaseResp resp = (BaseResp) response.getData();
        // Any code other than 1, or a missing payload, shows the error and keeps the current rows.
        if (resp == null || resp.getCode() != 1) {
            handleErrorResponse(response);
            return;
        }
        List<?> rows;
        switch (requestId) {
            case DormConfirmRequest.REQUEST_BUILDINGS:
                // Each payload is cast according to its request id, so each id and its payload
                // class must match.
                rows = ((DormBuildingData) resp).getBuildings();
                break;
            case DormConfirmRequest.REQUEST_FLOOR_DORMS:
                rows = ((DormFloorData) resp).getFloors();
                break;
            case DormConfirmRequest.REQUEST_BEDS:
                rows = ((DormBedResp) resp).getBeds();
                break;
            // The only id left here is REQUEST_CONFIRM. The saved bed is sent back as JSON and the
            // screen closes.
            default:
                Intent data = new Intent();
                data.putExtra("text", Utility.toJson(selectBed));
                setResultAndFinish(data);
                return;
        }
        // The rows are copied into a new list of Object, and a null list shows as empty.
        setData3(rows == null ? new ArrayList<Object>() : new ArrayList<Object>(rows));
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, Object item) {
        if (item instanceof DormBuildingData.DormBuilding) {
            DormBuildingData.DormBuilding b = (DormBuildingData.DormBuilding) item;
            holder.setText(R.id.key, StringUtils.nullToEmpty(b.getName()));
            // Shown as used over total; for example, 12 used beds of 40 show "12/40".
            holder.setText(R.id.value, b.getUsedCount() + "/" + b.getTotalCount());
        } else if (item instanceof DormFloorData.DormFloor) {
            DormFloorData.DormFloor f = (DormFloorData.DormFloor) item;
            holder.setText(R.id.key, StringUtils.nullToEmpty(f.getName()));
            holder.setText(R.id.value, f.getUsedCount() + "/" + f.getTotalCount());
        } else {
            // Any row that is neither a building nor a dorm is treated as a bed; a row of any
            // other type would fail this cast.
            DormBedResp.DormBed bed = (DormBedResp.DormBed) item;
            holder.setText(R.id.key, getString(R.string.bed_no_fmt, bed.getBedNo()));
            // A taken bed shows its occupant's name, and a free bed shows its price.
            holder.setText(R.id.value, bed.getPersonId() != null ? StringUtils.nullToEmpty(bed.getPersonName())
                    : getString(R.string.bed_price_fmt, String.valueOf(bed.getPrice())));
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (item instanceof DormBuildingData.DormBuilding) {
            // Set before loading, so that the dorm reply, the back button and a later bed save all
            // know the building.
            building = (DormBuildingData.DormBuilding) item;
            loadDorms();
        } else if (item instanceof DormFloorData.DormFloor) {
            dorm = (DormFloorData.DormFloor) item;
            showLoading(R.string.please_wait);
            // Beds are looked up by the dorm's id alone.
            new DormConfirmRequest(getAppContext()).loadBeds(String.valueOf(dorm.getId()), getResponseListener());
        } else if (item instanceof DormBedResp.DormBed) {
            DormBedResp.DormBed bed = (DormBedResp.DormBed) item;
            // A taken bed can't be picked.
            if (bed.getPersonId() != null) {
                return;
            }
            // Built from the chosen path; when bed rows are shown, building and dorm are both set.
            selectBed = new DormBedResp();
            // mPublishId must be decimal text; for example, "1024" parses to 1024L, and
            // non-numeric text throws.
            selectBed.setPublishId(Long.parseLong(mPublishId));
            selectBed.setBuildingId(building.getId());
            selectBed.setDormId(dorm.getId());
            selectBed.setBedId(bed.getId());
            selectBed.setStatus("1");
            showLoading(R.string.submitting_data);
            new DormConfirmRequest(getAppContext()).confirmDorm(selectBed, getResponseListener());
        }
    }
}
