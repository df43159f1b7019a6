/*
 * Shows a seat grid in a SeatView and lets users assign or clear seats. A click or long click
 * stores the seat's adapter index, row and column. selectSeat then either seats the current user
 * directly or opens a member picker whose result flows through onActivityResult into saveSeat.
 * saveSeat submits a one-seat table through GroupManager, and handleResponse, on request 347,
 * moves the chosen member on the grid using the same stored fields. setPosition must run before
 * setDatas or view creation, because both pass the grid size to the SeatView.
 */
package cn.soldalix.groups.ui.userselect.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.SeatTableData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.userselect.fragment.UserSelectFragment;
import cn.soldalix.groups.ui.userselect.fragment2.SelectSeatUserListFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.ui.view.seat.SeatView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "StudentSeatTableSelectFragment")
public class StudentSeatTableSelectFragment extends UserSelectFragment implements SeatView.SeatStateListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {
    /**
     * Members that can be seated; selectSeat looks up the current user here.
     */
    private List<GroupRelationInfo> datas;
    /**
     * Grid size, sent both to the SeatView and in the submitted seat table.
     */
    private int rowIndex;
    private int columnIndex;

    private SeatView seatView;

    private View emptyView;

    private GroupRelationInfo selectedInfo;

    /**
     * Adapter index plus row and column of the seat being edited, set in selectSeat and reused
     * when the reply arrives.
     */
    private int position;
    private int horizontal;
    private int vertical;
    private View editHintView;

    @Override
    protected int getLayoutRes() {
        return R.layout.seat_view;
    }

    @Override
    public void refreshAll() {
        seatView.refresh();
    }

    @Override
    protected void handleResponse(Response response) {
        Request requestInfo = response.getRequestInfo();
        switch (requestInfo.getRequestId()) {
            case 347:
                hideProgress();
                BaseResp r = (BaseResp) response.getData();
                // Only code 1 counts as success; otherwise the error is shown and the grid stays
                // as it was.
                if (r != null && r.getCode() == 1) {
                    // The member's old seat is cleared first so it never shows twice; for a "d"
                    // request a blank GroupRelationInfo then takes the edited seat, emptying it.
                    seatView.resetSeat(selectedInfo);
                    String status = (String) requestInfo.getData();
                    if ("d".equals(status)) {
                        selectedInfo = new GroupRelationInfo();
                    }
                    selectedInfo.setRow(horizontal);
                    selectedInfo.setColumn(vertical);
                    seatView.updateSeat(position, selectedInfo);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Picker result: "json" holds the chosen member, parsed by
            // GroupRelationInfo.parseInfo, and isEmpty asks to clear the seat; with no data
            // nothing happens.
            case 100: {
                if (data != null) {
                    String userId = data.getStringExtra("json");
                    boolean isEmpty = data.getBooleanExtra("isEmpty", false);
                    saveSeat(StringUtils.isNotBlank(userId) ? GroupRelationInfo.parseInfo(userId) : null, isEmpty);
                }
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GroupRelationInfo user = (GroupRelationInfo) adapter.getItem(position);
        //座位编辑
        if (getOption().titleEnabled && GroupRelationInfo.isIncomplete(user)) {
            selectSeat(user, position);
            return;
        }
        if (getCallback() != null && !GroupRelationInfo.isIncomplete(user)) {
            getCallback().onItemSelected(user, this, position);
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        //权限判定
        String role = getOption().title;
        //获取长按的用户
        GroupRelationInfo user = (GroupRelationInfo) adapter.getItem(position);
        this.position = position;
        // Empty seats are always editable here; an occupied seat may be reassigned only when the
        // option title is "2", and others get a toast. Long click is registered only when
        // titleEnabled is set.
        if (GroupRelationInfo.isIncomplete(user)) {
            selectSeat(user, position);
        } else {
            if ("2".equals(role)) {//老师
                selectSeat(user, position);
            } else {
                showLongToastRes(R.string.not_power_change_seat);
            }
        }
        return true;
    }

    /**
     * Sends one seat entry at the stored row and column: status "1" places the given user, and "d"
     * removes the current occupant.
     */
    private void saveSeat(GroupRelationInfo user, boolean isEmpty) {
        showProgress(R.string.submitting_data);
        SeatTableData data = new SeatTableData();
        data.seatTable = new SeatTableData.SeatTable();
        final UserSelectOption option = getOption();
        SeatTableData.SeatTable seatTable = data.seatTable;
        seatTable.groupId = option.groupNumber;
        seatTable.columnIndex = columnIndex;
        seatTable.rowIndex = rowIndex;
        seatTable.seatings = new ArrayList<>();
        SeatTableData.SeatInfo info = new SeatTableData.SeatInfo();
        if (user != null) {
            selectedInfo = user;
            info.status = "1";
        } else {
            if (isEmpty) {
                selectedInfo = seatView.getSeat(position);
                // Clearing an already empty seat needs no request, so progress is dismissed and
                // nothing is sent.
                if (GroupRelationInfo.isIncomplete(selectedInfo)) {
                    hideProgress();
                    return;
                }
                info.status = "d";
            }
        }
        info.userId = selectedInfo.getUserId();
        info.vertical = vertical;
        info.horizontal = horizontal;
        seatTable.seatings.add(info);
        // handleResponse reads the status back from the request data to tell removal from
        // placement.
        initHandler();
        new GroupManager(getAppContext()).operateSeat(data, info.status, this);
    }

    public void setPosition(int rowIndex, int columnIndex) {
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }

    @Override
    public void refreshItem(GroupRelationInfo user) {
        seatView.removeSeat(user);
    }

    public void selectSeat(GroupRelationInfo user, int position) {
        this.position = position;
        horizontal = user.getRow();
        vertical = user.getColumn();
        UserSelectOption option = getOption();
        List<GroupRelationInfo> ss = seatView.getDatas();
        // For option title "4" no picker is shown: the current user is seated directly, unless the
        // grid already holds them. The probe carries only the user id, so contains depends on
        // GroupRelationInfo equality.
        if ("4".equals(option.title)) {
            boolean userSeat = false;
            if (!Utility.isEmpty(ss)) {
                GroupRelationInfo r = new GroupRelationInfo();
                r.setUserId(getCurrentUserId());
                userSeat = ss.contains(r);
            }
            if (!userSeat) {
                for (GroupRelationInfo s : datas) {
                    if (s.getUserId().equals(getCurrentUserId())) {
                        saveSeat(s, false);
                        break;
                    }
                }
            }
        } else {
            ArrayList<String> userIds;
            // Other titles open the picker with the ids already on the grid and the seat label;
            // its result returns as request code 100.
            userIds = GroupRelationInfo.extractUserIds(ss);
            startActivityForResult(SelectSeatUserListFragment.newIntent(getActivity(), option.groupNumber,
                    getString(R.string.seat_info, horizontal, vertical), user.getUserId(), getOption().title, userIds), 100);
        }
    }

    public void setDatas(List<GroupRelationInfo> datas) {
        this.datas = datas;
        // Before onViewCreated the SeatView is null, so the list is stored here and applied there
        // instead.
        if (seatView != null) {
            seatView.setSeats(rowIndex, columnIndex, datas);
        }
    }

    @Override
    public void onSeatStateChanged(boolean hasVisible) {
        emptyView.setVisibility(hasVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seatView = (SeatView) findContentView(R.id.seat_view);
        emptyView = findContentView(R.id.empty_item);
        editHintView = findContentView(R.id.edit_hint_content);
        seatView.setOnItemClick(this);
        UserSelectOption option = getOption();
        // Long-click editing and the edit hint appear only when the option allows editing.
        if (option.titleEnabled) {
            seatView.setOnItemLongClick(this);
            editHintView.setVisibility(View.VISIBLE);
        }
        seatView.setSeatInfoListener(this);
        if (datas != null) {
            seatView.setSeats(rowIndex, columnIndex, datas);
        }
    }
}
