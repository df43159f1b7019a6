/*
 * Loads a school's VIot places and shows them as a sectioned list, with one header per place group
 * followed by its places. The ParameterEntity injected from the intent supplies the group number
 * for the school lookup and an optional title. onActivityCreated sends the request, handleResponse
 * turns a successful reply into sections, and tapping a place opens its status list.
 */
package cn.soldalix.architecture.viot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VIotService;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithSectionFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * The school's VIot places, one section per place group; a place opens its device status list.
 */
@FragmentName("VIotGroupListFragment")
public class VIotGroupListFragment extends WithSectionFragment<SectionWrapper> {

    /**
     * Filled from the intent's "text" entry by the injection that newIntent sets up. It may be
     * null, and the methods below allow for that.
     */
    @SimpleAutowire("text")
    protected ParameterEntity mEntity;

    public static Intent newIntent(Context context, ParameterEntity entity) {
        Intent intent = createActivityIntent(context, VIotGroupListFragment.class);
        return IntentAutowire.injectIntent(intent, VIotGroupListFragment.class, entity);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    /** The school id is the tags of the group the entry was opened from. */
    protected String getSchoolId() {
        if (mEntity == null) {
            return null;
        }
        // Looks up the group row by group number and user id. A missing row gives a null school
        // id, which is passed to the request as it is.
        ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri,
                mEntity.groupNumber, getUserId2());
        return groupInfo2 != null ? groupInfo2.getPId() : null;
    }

    /** Requests the places; the reply arrives as request 17665. */
    protected void loadPlaces(VIotService service) {
        service.getPlaces(getSchoolId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The progress is cancelable, and handleResponse dismisses it for either reply id.
        showProgressCancelable(R.string.loading_data);
        loadPlaces(new VIotService(getAppContext()));
    }

    @Override
    protected void handleResponse(Response response) {
        int id = response.getRequestInfo().getRequestId();
        // Both request ids are handled alike: the progress is closed, a code of 1 fills the list,
        // and anything else shows the error.
        if (id == 17665 || id == 17666) {
            dismissProgress();
            VIotPlacesResp resp = (VIotPlacesResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                // setNewData replaces the whole list, so a reload never adds to the old rows.
                adapter.setNewData(toSections(resp.getVIotPlaces()));
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    /** Each place group becomes a header row followed by its places. */
    static List<SectionWrapper> toSections(List<VIotPlacesResp.VIotPlaceGroup> groups) {
        List<SectionWrapper> sections = new ArrayList<>();
        // A null or empty group list yields an empty section list, which clears the adapter.
        if (Utility.isNotEmpty(groups)) {
            for (VIotPlacesResp.VIotPlaceGroup group : groups) {
                // A group with no places still gets its header. For example, group A with places
                // p1 and p2 and group B with none give A, p1, p2, B.
                sections.add(new SectionWrapper(true, group.getName()));
                if (Utility.isNotEmpty(group.getPlaceList())) {
                    for (VIotPlacesResp.VIotPlace place : group.getPlaceList()) {
                        sections.add(new SectionWrapper(place));
                    }
                }
            }
        }
        return sections;
    }

    @Override
    public void bindHeader(BaseRVHolderWrapper holder, SectionWrapper item) {
        holder.setText(R.id.section_title, StringUtils.nullToEmpty(item.header));
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper item) {
        VIotPlacesResp.VIotPlace place = (VIotPlacesResp.VIotPlace) item.t;
        holder.setText(R.id.key, StringUtils.nullToEmpty(place.getName()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SectionWrapper item = (SectionWrapper) adapter.getItem(position);
        // Header rows, and rows that hold no place, are ignored.
        if (item != null && !item.isHeader && item.t instanceof VIotPlacesResp.VIotPlace) {
            VIotPlacesResp.VIotPlace place = (VIotPlacesResp.VIotPlace) item.t;
            // The place id is passed as a string, together with the place itself.
            VlotsStatusListFragment.startForPlace(getActivity(), String.valueOf(place.getId()), place);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A title from the entity wins; otherwise the default title resource is shown.
        if (mEntity != null && StringUtils.isNotEmpty(mEntity.mTitle)) {
            setTitle2(mEntity.mTitle);
        } else {
            setTitleRes(R.string.group_switch_title);
        }
    }
}
