/*
 * Shows the dorm bed assigned for one publish id and lets the user confirm it. onViewCreated binds
 * the header, the two key/value rows, the hidden footer and the confirm button; onActivityCreated
 * fills the tip and requests the dorm info. handleResponse writes that info into the views and
 * keeps it in dormInfo, which the right-button callback needs before it can build and send the
 * confirm request. A successful confirm closes the fragment.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormConfirmRequest;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormBedResp;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormListData;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormListData.DormInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

/**
 * 宿舍确认
 */
@FragmentName("DormConfirmFragment")
public class DormConfirmFragment extends BaseFragment2 {

    /**
     * When non-empty, the dorm is loaded for this student and mName is shown instead of the
     * current user's name.
     */
    @SimpleAutowire(value = "userId")
    private String mStudentId;

    /**
     * Sent as the teacher id when non-empty; otherwise the current user's id is used, and either
     * must parse as a long.
     */
    @SimpleAutowire(value = "teacherId")
    private String mTeacherId;

    /**
     * Parsed with Long.parseLong on confirm, so it must be numeric.
     */
    @SimpleAutowire(value = "publishId")
    private String mPublishId;

    @SimpleAutowire(value = "name")
    private String mName;

    private TextView totalView;
    private View footerView;
    private View headerView;
    private ImageView avatarView;
    private TextView tipView;
    private Button confirmButton;
    /**
     * Set only after a successful load; while null, the confirm callback does nothing.
     */
    private DormInfo dormInfo;
    private TextView bedKeyView;
    private TextView bedValueView;
    private TextView floorKeyView;
    private TextView floorValueView;

    @Override
    protected void handleResponse(Response response) {
        // One id carries the confirm's CommonResp, the other the DormListData; missing data or a
        // code other than 1 goes to the error handler. Only other ids reach the base handler.
        switch (response.getRequestInfo().getRequestId()) {
            case 143367: {
                CommonResp data = (CommonResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    handleErrorResponse(response);
                    return;
                }
                closeFragment();
                break;
            }
            case 143368: {
                DormListData data = (DormListData) response.getData();
                if (data == null || data.getCode() != 1) {
                    handleErrorResponse(response);
                    return;
                }
                // This local shadows the field; a null result leaves both the views and the field
                // unchanged.
                DormInfo dormInfo = data.getDormInfo();
                if (dormInfo == null)
                    return;
                bedKeyView.setText(StringUtils.nullToEmpty(dormInfo.getDormName()));
                bedValueView.setText(getString(R.string.bed_no_fmt, dormInfo.getBedNo()));
                floorKeyView.setText(StringUtils.nullToEmpty(dormInfo.getBuildingName()));
                floorValueView.setText(StringUtils.nullToEmpty(dormInfo.getFloorName()));
                // The footer stays hidden from onViewCreated until data arrives.
                footerView.setVisibility(View.VISIBLE);
                // A null price shows as 0.0; a price of 120 prints as "120.0", since it is
                // formatted as a float.
                totalView.setText(getString(R.string.clothing_total_price_fmt,
                        String.valueOf(dormInfo.getPrice() == null ? 0.0F : dormInfo.getPrice().floatValue())));
                // Stored only after the views are filled, which is what enables confirm.
                this.dormInfo = dormInfo;
                // 已确认过的宿舍不再显示确认按钮
                if ("6".equals(dormInfo.getStatus())) {
                    confirmButton.setVisibility(View.GONE);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void onRightButtonClick(View view, int userIndex) {
        super.onRightButtonClick(view, userIndex);
        // The progress dialog is shown only after the null check, once dorm info has loaded.
        if (dormInfo == null)
            return;
        showProgress(R.string.submitting_data, false);

        // Copies the ids of the shown bed from dormInfo and sets status "6", which hides the
        // confirm button on the next load.
        DormBedResp selectBed = new DormBedResp();
        selectBed.setPublishId(Long.parseLong(mPublishId));
        selectBed.setDormId(dormInfo.getDormId());
        selectBed.setBedId(dormInfo.getBedId());
        selectBed.setBuildingId(dormInfo.getBuildingId());
        selectBed.setFloorId(dormInfo.getFloorId());
        // Teacher id falls back to the current user when empty; a non-numeric value throws
        // NumberFormatException.
        selectBed.setTeacherId(Long.parseLong(StringUtils.isEmpty(mTeacherId) ? getUserId() : mTeacherId));
        selectBed.setRoomId(dormInfo.getRoomId());
        selectBed.setSchoolId(dormInfo.getSchoolId());
        selectBed.setStatus("6");

        DormConfirmRequest request = new DormConfirmRequest(getAppContext());
        request.confirmDorm(selectBed, getResponseListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tip name follows the same switch as the load target: the passed name for a student,
        // otherwise the user's own.
        String name = UserInfo.getInstance().getName();
        if (!StringUtils.isEmpty(mStudentId)) {
            name =  mName;
        }

        // A null name becomes empty, so the tip then shows only the title text.
        tipView.setText(StringUtils.nullToEmpty(name) + getString(R.string.dormitory_list_title));

        String targetId = getUserId();
        if (!StringUtils.isEmpty(mStudentId)) {
            targetId = mStudentId;
        }

        DormConfirmRequest request = new DormConfirmRequest(getAppContext());
        request.loadDormInfo(mPublishId, targetId, getResponseListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.dormitory_select_title);

        footerView = view.findViewById(R.id.footer_view);
        // Hidden until a dorm info response fills it.
        footerView.setVisibility(View.GONE);
        totalView = (TextView) footerView.findViewById(R.id.total);
        TextView price = (TextView) footerView.findViewById(R.id.price);

        headerView = view.findViewById(R.id.header_view);
        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        tipView = (TextView) headerView.findViewById(R.id.tip);

        View item = view.findViewById(R.id.dorm_item);
        bedKeyView = (TextView) item.findViewById(R.id.key);
        bedValueView = (TextView) item.findViewById(R.id.value);
        // Values align right, opposite their keys.
        bedValueView.setGravity(Gravity.RIGHT);

        View item2 = view.findViewById(R.id.floor_item);
        floorKeyView = (TextView) item2.findViewById(R.id.key);
        floorValueView = (TextView) item2.findViewById(R.id.value);
        floorValueView.setGravity(Gravity.RIGHT);

        // The header avatar is not used on this screen.
        avatarView.setVisibility(View.GONE);
        // The returned button is kept so a dorm already at status "6" can hide it.
        confirmButton = UIAction.setRightButton(view, R.string.dorm_confirm_title, this);
    }

    /**
     * The extras are matched by position to the keys of DormConfirmFragment$Autowire, so they are
     * passed as publish id, student id, teacher id and name.
     */
    public static Intent newIntent(Context context, String name, String stuId, String publishId, String teacherId) {
        // name comes first among the parameters but last among the extras.
        Intent intent = BaseFragment2.createActivityIntent(context, DormConfirmFragment.class);
        IntentExtras.put(intent, DormConfirmFragment.class, publishId, stuId, teacherId, name);
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.student_dorm_confirm;
    }
}
