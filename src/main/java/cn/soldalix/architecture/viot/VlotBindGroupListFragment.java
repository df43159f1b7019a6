/*
 * Reuses the place list of VIotGroupListFragment but loads only the places with bound devices of
 * one school, whose id comes from the "school_id" argument. start sends the school id and a
 * message type along as intent extras.
 */
package cn.soldalix.architecture.viot;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.VIotService;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The places of a group that have devices bound, whatever the group's state; opened from a
 * group whose content names bindable course types. A place opens its device status list.
 */
@FragmentName("VlotBindGroupListFragment")
public class VlotBindGroupListFragment extends VIotGroupListFragment {

    public static void start(Context context, String schoolId, String messageType) {
        Intent intent = createActivityIntent(context, VlotBindGroupListFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("message_type", messageType);
        context.startActivity(intent);
    }

    @Override
    protected String getSchoolId() {
        // Returns null when the fragment has no arguments, and that null id is then passed on to
        // getBindPlaces.
        return getArguments() != null ? getArguments().getString("school_id") : null;
    }

    /** The reply arrives as request 17666. */
    @Override
    protected void loadPlaces(VIotService service) {
        // The school id is read again on each load, so it always reflects the current arguments.
        service.getBindPlaces(getSchoolId(), new WeakRefResponseListener(this));
    }
}
