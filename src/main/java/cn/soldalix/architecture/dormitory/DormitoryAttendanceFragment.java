/*
 * Shows one room's members with their sign-in status, in a list that is only read. onContentReady
 * shows cached data. onActivityCreated sets the title from floorName and name and asks for the
 * room's members as request 36867. Both paths end in showMembers, which replaces all of the
 * adapter data. Only request 36867 is handled here; everything else falls to the base class.
 */
package cn.soldalix.architecture.dormitory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormitoryManager;
import cn.soldalix.groups.logic.transport.data.DormitoryList;
import cn.soldalix.groups.logic.transport.http.base.HttpErrorCode;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

/**
 * 宿舍签到: the members of one dormitory room with each one's sign-in status.
 */
@FragmentName(value = "DormitoryAttendanceFragment")
public class DormitoryAttendanceFragment extends SimpleListFragment<DormitoryList.DormitoryRelation> {

    @SimpleAutowire(value = "appCategoryId")
    Integer cid;

    @SimpleAutowire(value = "school_id")
    Integer schoolId;

    @SimpleAutowire(value = "placeId")
    Integer dormitoryId;

    @SimpleAutowire(value = "place_name")
    String floorName;

    @SimpleAutowire(value = "area_name")
    String name;

    private DormitoryManager dataService;

    /**
     * Arguments in the order of DormitoryAttendanceFragment$Autowire's keys.
     */
    public static Intent newIntent(Context context, Integer categoryId, Integer schoolId, Integer dormitoryId, String floorName, String name) {
        Intent i = createActivityIntent(context, DormitoryAttendanceFragment.class);
        // The values are passed in parameter order, so reordering either the parameters or the
        // keys shifts values onto the wrong fields.
        return IntentAutowire.injectIntent(i, DormitoryAttendanceFragment.class, categoryId, schoolId, dormitoryId, floorName, name);
    }

    @Override
    protected void handleResponse(Response response) {
        Response r = response;
        switch (r.getRequestInfo().getRequestId()) {
            case 36867://查询宿舍成员及签到状态
                dismissProgress();
                // A success with no body is reported by the base class like any other failure.
                if (r.getCode() == HttpErrorCode.SUCCESS && r.getData() != null) {
                    showMembers((DormitoryList) r.getData());
                } else {
                    super.handleResponse(response);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, DormitoryList.DormitoryRelation item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.name);
        holder.setText(R.id.content, item.groupName);
        // The server's status text for the member; an empty one means no sign-in yet.
        holder.setText(R.id.value, TextUtils.isEmpty(item.status)
                ? getString(R.string.dorm_attendance_unsigned_h24) : item.status);
        ImageLoader.loadAvatar(getActivity(), item.avatar, (ImageView) holder.getView(R.id.icon));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.dorm_attendance_item_h24;
    }

    private void showMembers(DormitoryList list) {
        // Only the reply's top-level relations are shown, as sent, without de-duplication or
        // filtering.
        adapter.setNewData(list.dormitoryUserRelations);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // floorName and name fill the title format in that order, before any data has loaded.
        UIAction.setFragmentTitle(this, getString(R.string.dorm_attendance_title_fmt_h24, floorName, name));
        initHandler();
        dataService = DormitoryManager.create(getActivity());
        // Without a room id no request is sent, so only cached data can appear.
        if (dormitoryId != null) {
            showProgressCancelable(R.string.please_wait);
            // The request carries the current user's id and the room id.
            dataService.getUsersInDormitory(getUserId2(), dormitoryId, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // Cached members of this room (same cache key as PersonsInDormitoryFragment) are shown
        // until the request returns.
        DormitoryList list = loadUtility(DormitoryList.class, String.valueOf(36867), String.valueOf(dormitoryId));
        // Null when nothing is cached; the list then stays empty until the reply arrives.
        if (list != null) {
            showMembers(list);
        }
    }
}
