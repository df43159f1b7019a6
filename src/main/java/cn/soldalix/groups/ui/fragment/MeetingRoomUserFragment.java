/*
 * Lists the entries for one category, each titled by its name and labeled with its start-to-end
 * time range. onCreate reads the category id and the title from the arguments and closes the
 * fragment when the id is empty. onActivityCreated asks MeetingManager for the entries, and
 * handleResponse loads a successful reply into the base class's adapter. toItemTitle and
 * getItemLabel cast each item to DeliveryInfo to build the row text.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MeetingManager;
import cn.soldalix.groups.logic.transport.data.DeliveryInfo;
import cn.soldalix.groups.logic.transport.data.RoomListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;
import java.util.List;

/*
 * 会议室用户列表
 */
@FragmentName("MeetingRoomUserFragment")
public class MeetingRoomUserFragment extends BaseContactListFragment {

    private String categoryId;
    private String title;

    /**
     * 格式化周期间时间
     *
     * @param info 列表项数据
     * @return 周期间时间的格式化字符串
     */
    protected String formatWeekRange(DeliveryInfo info) {
        Context context = getActivity();
        // Both ends are parsed as GMT strings. An end that fails to parse becomes an empty string,
        // so the format string still fills with the other end alone.
        Date startDate = DateTimeUtil.parseGmtTime(context, info.getStartTime());
        Date endDate = DateTimeUtil.parseGmtTime(context, info.getEndTime());
        return context.getString(R.string.week_interval_fmt,
                startDate == null ? "" : DateTimeUtil.formatSmartDateTime(context, startDate.getTime()),
                endDate == null ? "" : DateTimeUtil.formatSmartDateTime(context, endDate.getTime()));
    }

    @Override
    protected String toItemTitle(Object item) {
        return getItemTitle((DeliveryInfo) item);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 4097:
                RoomListResp r = (RoomListResp) response.getData();
                // A missing body or any code other than 1 is reported, and the list is left
                // unchanged.
                if (r == null || r.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    List<DeliveryInfo> infos = r.getAddressDates();
                    // The reply's list replaces the adapter's items, and notifyDataSetChanged
                    // redraws the rows.
                    KeyValueAdapter2<DeliveryInfo> adapter = getOrCreateAdapter();
                    adapter.setItems(infos);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    protected String getItemTitle(DeliveryInfo item) {
        return item.getName();
    }

    @Override
    protected String getItemLabel(Object item) {
        return formatWeekRange((DeliveryInfo) item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handler is initialised before the request, and the manager is given the application
        // context instead of the activity.
        initHandler();
        new MeetingManager(getActivity().getApplicationContext()).loadMeetingUsers(categoryId,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so an arguments bundle is required.
        Bundle bundle = getArguments();
        categoryId = bundle.getString("category_id");
        title = bundle.getString("title");
        if (StringUtils.isEmpty(categoryId)) {
            closeSelf();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, title);
    }
}
