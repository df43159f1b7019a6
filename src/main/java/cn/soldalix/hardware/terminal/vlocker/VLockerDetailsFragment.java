/*
 * Shows one electronic locker's details and its grid of compartments (allots), and sends the
 * user's edits, clears, equipment choices, unbinds and locker removal. onActivityCreated creates
 * the request service and asks for the allots of mBoxId. handleResponse fills the device fields,
 * volumeCategory and place from that reply, then loads the allot list that mBoxType picks ("1",
 * "2" or "3") into a two-column grid. A tap stores the allot and its index in mSelectedAllot and
 * mSelectedPosition, which later replies, menu choices and activity results read, so those
 * handlers depend on a tap having come first. Successful changes either rebind a cell, refetch the
 * list or finish the screen with a result.
 */
package cn.soldalix.hardware.terminal.vlocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxAllotsResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.ui.view.GridSpacingDecoration;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ScreenUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hardware.terminal.TerminalDetailsFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldalix.SimpleAutowire;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能终端==电子柜==电子柜详情
 */
@FragmentName(value = "VLockerDetailsFragment")
public class VLockerDetailsFragment extends TerminalDetailsFragment implements BaseQuickAdapter.OnItemClickListener, ActionMenu.ActionMenuListener {

    /**
     * Grid adapter over the allot list. Cells are drawn by bindAllot with the current mBoxType,
     * and its data list is what taps index into and what the remove check scans.
     */
    private BaseQuickAdapter<VLockerBoxAllotsResp.Allot, BaseViewHolder> mAllotAdapter;

    /**
     * Filled by SimpleAutowire from the "id" extra that start() writes. Each autowired field below
     * is paired with the extra key that start() writes under the same name.
     */
    @SimpleAutowire(value = "id")
    private Long mBoxId;

    /**
     * Selects the allot list loaded in handleResponse ("1", "2", "3"). It also picks the branch in
     * bindAllot and onItemClick, where "1" and "2" have their own paths and every other value
     * takes the default path.
     */
    @SimpleAutowire(value = "type")
    private String mBoxType;

    @SimpleAutowire(value = "type_name")
    private String mBoxTypeName;

    @SimpleAutowire(value = "group_number")
    private String mGroupNumber;

    @SimpleAutowire(value = "message_type")
    private String mMessageType;

    /**
     * Parsed with Long.valueOf whenever a school id is written into an allot or a box, so it must
     * hold a number when unbinding or saving.
     */
    @SimpleAutowire(value = "school_id")
    private String mSchoolId;

    /**
     * Created in onActivityCreated. Every request from this fragment goes through it, passing this
     * fragment wrapped in a WeakRefResponseListener.
     */
    private TerminalRequests mBoxService;
    /**
     * Set by a successful details reply and null until then. The remove branch of onClick checks
     * it and does nothing while it is null.
     */
    private VLockerBoxsResp.Box mBox;

    /**
     * Built on the first tap of a bound allot on the default path, reused for later taps, and
     * cleared in onDestroyView.
     */
    protected ActionMenu mMenuDialog;

    private RecyclerView mRecycleView;

    /**
     * The last allot tapped, which stays set after a read-only tap is refused. Menu choices and
     * activity results modify this object, and replies rebind mSelectedPosition, so a new tap
     * before a reply arrives redirects the update.
     */
    private VLockerBoxAllotsResp.Allot mSelectedAllot;
    private int mSelectedPosition;

    /**
     * Packs the arguments into extras under the keys the autowired fields read, then starts for a
     * result so the calling fragment's onActivityResult receives reqCode. boxId is stored as a
     * Long extra to match mBoxId.
     */
    public static void start(Fragment fragment, String schoolId, String groupNumber,
                             String messageType, Long boxId, String boxTypeName,String type, int reqCode) {
        Intent intent = createActivityIntent(fragment.getActivity(), VLockerDetailsFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        intent.putExtra("id", boxId);
        intent.putExtra("type_name", boxTypeName);
        intent.putExtra("type",type);
        fragment.startActivityForResult(intent, reqCode);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hands the autowired group number, terminal type and school id to the parent
        // TerminalDetailsFragment's setters.
        setGroupId(mGroupNumber);
        setTerminalType(mMessageType);

        setSchoolId(mSchoolId);

        mRecycleView = (RecyclerView) findContentView(R.id.recycle_view);
        ViewUtil.setupRecycler(mRecycleView);
        // Two columns. The spacing decoration below is built with the same span count of 2, so
        // both numbers must change together.
        mRecycleView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mAllotAdapter = new BaseQuickAdapter<VLockerBoxAllotsResp.Allot, BaseViewHolder>(R.layout.iten_vlocker_cell) {

            @Override
            protected void convert(BaseViewHolder holder, VLockerBoxAllotsResp.Allot allot) {
                // Reads the field mBoxType at bind time, so each rebind uses whatever type the
                // fragment holds then.
                bindAllot(holder, allot,mBoxType);
            }

        };
        // A spacing of 10 dp is converted to pixels for the current screen before it is given to
        // the decoration.
        int spacing = ScreenUtils.dpToPx(getActivity(), 10);
        mRecycleView.addItemDecoration(new GridSpacingDecoration(2, spacing, false));
        mRecycleView.setAdapter(mAllotAdapter);
        mRecycleView.setNestedScrollingEnabled(false);
        mAllotAdapter.setOnItemClickListener(this);
        rebootButton.setVisibility(View.GONE);
    }

    /**
     * Fills one cell according to the box type. Type "1" shows the number and an empty-box tip
     * when boxStatus is "0". Type "2" shows the number, a warning-coloured no-equipment tip when
     * value is "0", and the item name. Other types show gname and the user name on the title-bar
     * colour when gname is non-blank, and otherwise the number and a bind prompt on white.
     */
    public static void bindAllot(BaseViewHolder holder, VLockerBoxAllotsResp.Allot allot, String mBoxType) {
        String gname = allot.getGname();
        // Example: with type "1" and boxStatus "0", the tip shows the empty string resource. With
        // boxStatus "1", the tip is set to "".
        if ("1".equals(mBoxType)){
            holder.setText(R.id.numberTextView, String.valueOf(allot.getBoxnum()))
                    .setTextColor(R.id.numberTextView, AppResources.getColor(R.color.first_text_color));
            holder.setText(R.id.tipsTextView, "0".equals(allot.boxStatus)?AppResources.getString(R.string.empty):"");
        } else if ("2".equals(mBoxType)){
            holder.setText(R.id.numberTextView, String.valueOf(allot.getBoxnum()))
                    .setTextColor(R.id.numberTextView, AppResources.getColor(R.color.first_text_color))
                    .setText(R.id.tipsTextView, "0".equals(allot.value)?AppResources.getString(R.string.nothing_equipment):"")
                    .setTextColor(R.id.tipsTextView, "0".equals(allot.value)?
                            AppResources.getColor(R.color.text_warn):AppResources.getColor(R.color.first_text_color))
                    .setText(R.id.userNameTextView, StringUtils.nullToEmpty(allot.name));
        }else if (StringUtils.isNotBlank(gname)) {
            holder.setText(R.id.numberTextView, gname)
                    .setTextColor(R.id.numberTextView, AppResources.getColor(R.color.white));
            holder.setText(R.id.userNameTextView, allot.getUname())
                    .setTextColor(R.id.userNameTextView, AppResources.getColor(R.color.white));
            holder.setText(R.id.tipsTextView, R.string.crm_client_info_manager)
                    .setTextColor(R.id.tipsTextView, AppResources.getColor(R.color.white));
            holder.itemView.setBackgroundColor(AppResources.getColor(R.color.bg_title_bar));
        } else {
            holder.setText(R.id.numberTextView, String.valueOf(allot.getBoxnum()))
                    .setTextColor(R.id.numberTextView, AppResources.getColor(R.color.first_text_color));
            holder.setText(R.id.userNameTextView, "")
                    .setTextColor(R.id.userNameTextView, AppResources.getColor(R.color.first_text_color));
            holder.setText(R.id.tipsTextView, R.string.band_touch_to_bind)
                    .setTextColor(R.id.tipsTextView, AppResources.getColor(R.color.first_text_color));
            holder.itemView.setBackgroundColor(AppResources.getColor(R.color.white));
        }
        // Checked last so the read-only label replaces whichever tip the type branch set. A null
        // readonly counts as not read-only.
        if (allot.readonly != null && allot.readonly) {
            holder.setText(R.id.tipsTextView, R.string.v_locker_read_only)
                    .setTextColor(R.id.tipsTextView, AppResources.getColor(R.color.first_text_color));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reuses the parent's unbind button as the remove-locker button by relabelling it.
        showUnbindButton();
        unbindButton.setText(R.string.smart_terminal_vlock_remove);

        // Must be created before requestTerminalList, which uses it straight away.
        mBoxService = new TerminalRequests(getAppContext());

        requestTerminalList();

        setTitle2(StringUtils.nullToEmpty(mBoxTypeName));
        ViewUtil.hide(placeTypeItem);
    }

    /**
     * Shows a cancelable progress and asks for the allots of mBoxId. Each case in handleResponse
     * dismisses the progress. The list is also requested again after an OK bind result (294) and
     * after a successful reply with id 17413.
     */
    private void requestTerminalList() {
        showProgressCancelable(R.string.loading_data);
        initHandler();
        mBoxService.getVLockerBoxAllot(mBoxId, new WeakRefResponseListener(this));
    }

    /**
     * Left empty, so nothing is done with a category passed here. volumeCategory is set from the
     * details reply instead.
     */
    @Override
    protected void setVolumeCategory(CategoryResp.Category category, String type) {
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment has been detached are ignored.
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            BaseResp resp = (BaseResp) response.getData();
            // A null body, or a code other than 1, counts as failure for every request id: the
            // progress is dismissed, the error is shown, and none of the cases below run.
            if (resp == null || resp.getCode() != 1) {
                dismissProgress();
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
            switch (requestId) {
                case 17411:
                case 17419:
                    dismissProgress();
                    // Closes the screen and hands an empty result Intent back to the caller.
                    setResultAndFinish(new Intent());
                    break;
                case 17417:
                    dismissProgress();
                    // Toggles the status locally instead of refetching: "0" becomes "1" and any
                    // other value becomes "0". Only the tapped cell is rebound.
                    mSelectedAllot.boxStatus = "0".equals(mSelectedAllot.boxStatus)?"1":"0";
                    mAllotAdapter.notifyItemChanged(mSelectedPosition);
                    break;
                case 17418:
                    dismissProgress();
                    // Only rebinds the selected cell. Fields already changed on mSelectedAllot,
                    // such as the name set in onActivityResult, appear without a refetch.
                    mAllotAdapter.notifyItemChanged(mSelectedPosition);
                    break;
                case 17412:
                    dismissProgress();
                    VLockerBoxAllotsResp boxAllots = (VLockerBoxAllotsResp)resp;
                    mBox = boxAllots.getBox();
                    if (mBox != null) {
                        String name = mBox.getName();
                        String code = mBox.getBoxcode();
                        deviceNameEdit.setText(StringUtils.nullToEmpty(name));
                        serialNumEdit.setText(StringUtils.nullToEmpty(code));

                        macEdit.setText(StringUtils.nullToEmpty(mBox.macAddress));
                        uuidEdit.setText(StringUtils.nullToEmpty(mBox.uuid));
                        placeTypeText.setText(StringUtils.nullToEmpty(mBoxTypeName));
                        // Example: a totalCount of 12 shows the smart_terminal_vlock_type text
                        // formatted with 12 and gives a category value of "12", which the save
                        // branch of onClick parses back with Long.valueOf.
                        if (mBox.getTotalCount() != null) {
                            volumeText.setText(AppResources.getFormattedString(R.string.smart_terminal_vlock_type, mBox.getTotalCount()));

                            volumeCategory = new CategoryResp.Category();
                            volumeCategory.setValue(String.valueOf(mBox.getTotalCount()));
                        }

                        bindPlaceText.setText(StringUtils.nullToEmpty(mBox.placeName));
                        // place is rebuilt from the box's place name and id, so a save without
                        // choosing a new place keeps the current one.
                        place = new PlacesResp.Place();
                        place.name = StringUtils.nullToEmpty(mBox.placeName);
                        place.id = mBox.getPlaceId();
                    }
                    // Each type reads a different list from the reply. Any other type value leaves
                    // the grid's data unchanged.
                    switch (mBoxType){
                        case "1":
                            mAllotAdapter.setNewData(boxAllots.storageDepositAllots);
                            break;
                        case "2":
                            mAllotAdapter.setNewData(boxAllots.storageEquipmentAllots);
                            break;
                        case "3":
                            mAllotAdapter.setNewData(boxAllots.getAllots());
                            break;
                    }
                    break;
                case 17413:
                    dismissProgress();
                    // Refetches the allots so the grid matches the server after this request.
                    requestTerminalList();
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Casts the reply data to PlacesResp and stores its places list as the tag of both
     * bindPlaceItem and schoolDoorItem.
     */
    @Override
    protected void handleErrorResponse(Response response) {
        PlacesResp resp = (PlacesResp) response.getData();
        bindPlaceItem.setTag(resp.places);
        schoolDoorItem.setTag(resp.places);
    }

    @Override
    public void onItemSelected(ActionMenu menu, ActionMenu.ActionMenuItem item) {
        // Only the per-allot menu built in onItemClick is handled here. Choices from other menus
        // go to the interface's default method.
        if (menu == mMenuDialog) {
            int itemId = item.getId();
            switch (itemId) {
                case 0://开锁
                    break;
                case 1://解绑定
                    showProgressCancelable(R.string.submitting_data);
                    VLockerBoxAllotsResp allotsResp = new VLockerBoxAllotsResp();
                    List<VLockerBoxAllotsResp.Allot> list = new ArrayList<>();
                    // Unbinding sends the tapped allot as a one-element allots list through
                    // allotVLocker, stamped with the school id and status "d".
                    mSelectedAllot.setSchoolId(Long.valueOf(mSchoolId));
                    mSelectedAllot.setStatus("d");
                    list.add(mSelectedAllot);
                    allotsResp.setAllots(list);
                    mBoxService.allotVLocker(allotsResp, new WeakRefResponseListener(this));
                    break;
            }
        } else {
            ActionMenu.ActionMenuListener.super.onItemSelected(menu, item);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK, and OK results with other request codes, go to the parent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 294:// 绑定userId
                    // This is the bind flow started from onItemClick through
                    // VLockerSelectClassFragment. A successful bind reloads the allots.
                    requestTerminalList();
                    break;
                case 295:
                    // The equipment picker returns a JSON list under "json_string". Only its first
                    // category is used, and a blank string or an empty list sends nothing.
                    String json = data.getStringExtra("json_string");
                    if (StringUtils.isNotBlank(json)) {
                        UserSettings.setStartUpEveryDaySport(getActivity(), getUserId2());
                        List<CategoryResp.Category> categories = Utility.parseJsonList(json, CategoryResp.Category.class);
                        if (Utility.isNotEmpty(categories)) {
                            CategoryResp.Category category = categories.get(0);
                            // The tapped allot takes the category's id and name locally. The
                            // request carries only the compartment's boxcode, its boxnum and the
                            // category id.
                            mSelectedAllot.id = category.getId();
                            mSelectedAllot.name = category.getName();

                            VLockerBoxAllotsResp allotsResp = new VLockerBoxAllotsResp();
                            allotsResp.storageEquipmentAllot = new VLockerBoxAllotsResp.Allot();
                            allotsResp.storageEquipmentAllot.boxcode = mSelectedAllot.boxcode;
                            allotsResp.storageEquipmentAllot.boxnum = mSelectedAllot.boxnum;
                            allotsResp.storageEquipmentAllot.categoryId = category.getId();
                            showProgressCancelable(R.string.submitting_data);
                            mBoxService.setEquipmentType(allotsResp, new WeakRefResponseListener(this));
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(final View v) {
        int i = v.getId();
        if (i == R.id.unbind_btn) {
            // Nothing happens until a details reply has set mBox.
            if (mBox != null) {
                List<VLockerBoxAllotsResp.Allot> allots = mAllotAdapter.getData();
                // Keeps only the allots that still have a user id.
                Iterable<VLockerBoxAllotsResp.Allot> allotList =
                        Observable.fromIterable(allots).filter(new Predicate<VLockerBoxAllotsResp.Allot>() {
                            @Override
                            public boolean test(VLockerBoxAllotsResp.Allot message) {
                                return message.getUserId() != null;
                            }
                        }).blockingIterable();
                // Example: user ids null, 7 and null leave one element, so hasNext is true and
                // only the tip toast is shown. If every id is null, mBox is marked "d" and sent
                // through addVLockerBox.
                Observable.just(allotList.iterator().hasNext())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean v1) {
                                if (v1) {
                                    ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_vlock_all_remove_tips);
                                } else {
                                    showProgressCancelable(R.string.submitting_data);
                                    mBox.setStatus("d");
                                    mBoxService.addVLockerBox(mBox, new WeakRefResponseListener(VLockerDetailsFragment.this));
                                }
                            }
                        });

            }
        } else if (i == R.id.title_right_img_btn) {// 完成
            // Saves the edited details as a one-element box list. volumeCategory and
            // place are filled only by the details reply, so pressing this before it
            // arrives throws.
            VLockerBoxsResp resp = new VLockerBoxsResp();
            // The id comes from the autowired mBoxId, the name and serial from the trimmed edit
            // fields, and the capacity from volumeCategory's value parsed as a Long.
            ArrayList<VLockerBoxsResp.Box> list = new ArrayList<>(1);
            resp.setBoxs(list);
            VLockerBoxsResp.Box box = new VLockerBoxsResp.Box();
            box.setId(mBoxId);
            box.setName(deviceNameEdit.getText().toString().trim());
            box.setBoxcode(serialNumEdit.getText().toString().trim());
            box.setSchoolId(Long.valueOf(mSchoolId));
            box.setPlaceId(place.id);
            box.setTotalCount(Long.valueOf(volumeCategory.getValue()));
            list.add(box);
            showProgressCancelable(R.string.submitting_data);
            mBoxService.modifyVLocker(resp, new WeakRefResponseListener(this));
        } else if (i == R.id.reboot_btn) {
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The menu exists only if a bound allot was tapped, hence the null check.
        if (mMenuDialog != null) {
            mMenuDialog.clear();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Read-only allots are refused before the selection changes, so mSelectedAllot and
        // mSelectedPosition keep their previous values.
        VLockerBoxAllotsResp.Allot allot = mAllotAdapter.getData().get(i);
        if (allot.readonly != null && allot.readonly) {
            showLongToastRes(R.string.v_locker_read_only);
            return;
        }
        mSelectedAllot = allot;
        mSelectedPosition = i;
        switch (mBoxType) {
            case "1":
                // Type "1" sends a request with only the tapped compartment's boxcode and boxnum
                // in storageDepositAllot.
                VLockerBoxAllotsResp allotsResp = new VLockerBoxAllotsResp();
                allotsResp.storageDepositAllot = new VLockerBoxAllotsResp.Allot();
                allotsResp.storageDepositAllot.setBoxcode(mSelectedAllot.boxcode);
                allotsResp.storageDepositAllot.setBoxnum(mSelectedAllot.boxnum);
                mBoxService.setVLockerEmpty(allotsResp, new WeakRefResponseListener(this));
                showProgressCancelable(R.string.submitting_data);
                break;
            case "2":
                // Type "2" opens the equipment picker, whose result comes back to onActivityResult
                // under code 295.
                startActivityForResult(VLockerSelectStorageEquipmentTypeFragment.createIntent(getActivity(), "220",
                        mGroupNumber, 0, getString(R.string.select_equipment)), 295);
                break;
            default:
                // On the default path, an allot with no user id starts class-then-user selection
                // under code 294. A bound allot opens the action menu, which is built once and
                // shown only if it is not already showing.
                if (mSelectedAllot.getUserId() == null) {
                    VLockerSelectClassFragment.start(this, mSchoolId, mSelectedAllot, 294);
                } else {

                    if (mMenuDialog == null) {
                        mMenuDialog = new ActionMenu(getActivity());
                        mMenuDialog.addItem(0, R.string.smart_terminal_vlock_open_lock);
                        mMenuDialog.addItem(1, R.string.unbind_name);
                        mMenuDialog.setListener(this);
                    }
                    if (!mMenuDialog.isShowing()) {
                        mMenuDialog.show();
                    }
                }
        }

    }
}
