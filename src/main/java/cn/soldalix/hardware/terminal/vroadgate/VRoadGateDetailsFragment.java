/*
 * Shows and edits an existing virtual road gate: onViewCreated fills the name, place, category,
 * checkbox and per-direction serial, MAC and UUID fields from the passed VRoadGateEntry, and
 * stores each binding on its direction's reboot and unbind buttons as a view tag. Saving reads
 * those fields back, rebuilds the gate with one enter binding and one out binding, and sends it
 * with modifyBindVRoadGate. The reboot, unbind and delete buttons send their own requests through
 * logic, which onActivityCreated creates, so it must exist before any click. Each handled reply
 * closes the progress and either shows the reboot dialog or finishes the screen with an empty
 * result intent.
 */
package cn.soldalix.hardware.terminal.vroadgate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.RoadGateResp;
import cn.soldalix.groups.logic.transport.data.VRoadGateResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

@FragmentName(value = "VRoadGateDetailsFragment")
public class VRoadGateDetailsFragment extends AddVRoadGateFragment {
    @SimpleAutowire(value = "school_id")
    private String mSchoolId;
    @SimpleAutowire(value = "group_number")
    private String mGroupNumber;
    @SimpleAutowire(value = "data")
    private VRoadGateResp.VRoadGateEntry mVRoadGateEntry;

    private CustomDialog unbindDialog;
    /**
     * Read by the unbind dialog's OK listener: true sends deleteVRoadGate for the whole gate,
     * false sends unBindVRoadGate for one binding.
     */
    private boolean mUnbindIsDelete;
    private Long mUnbindId;
    private CustomDialog rebootDialog;
    /**
     * Created in onActivityCreated and null until then; used by onClick and by the unbind dialog's
     * OK listener.
     */
    private TerminalRequests logic;

    protected Button enterRebootBtn;
    protected Button enterUnbindBtn;
    protected Button outRebootBtn;
    protected Button outUnbindBtn;
    protected Button delBtn;

    /**
     * The caller's fragment gets the result in its onActivityResult under reqCode; this screen
     * finishes with an empty intent on three of the replies handled in handleResponse.
     */
    public static void start(Fragment fragment, String schoolId, String groupNumber, VRoadGateResp.VRoadGateEntry entry, int reqCode) {
        Intent intent = createActivityIntent(fragment.getContext(),VRoadGateDetailsFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("data", entry);
        fragment.startActivityForResult(intent,reqCode);
    }

    /**
     * The dialog is built once and reused; isDelete and id are stored on each call so the
     * listener acts on the latest arguments.
     */
    private void showUnbindConfirm(final boolean isDelete, final Long id) {
        mUnbindIsDelete = isDelete;
        mUnbindId = id;
        if (unbindDialog == null) {
            unbindDialog = UIAction.createMgDialog(getActivity());
            unbindDialog.setMessageRes(R.string.smart_terminal_unbind_confirm);
            unbindDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            unbindDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The progress started here is closed in handleResponse when the delete or
                    // unbind reply arrives.
                    showProgress(R.string.smart_terminal_unbinding, true);
                    // For a delete only the gate id is sent as a string; for an unbind a
                    // RoadGateResp is built whose vRoadGateBind carries just the binding id, e.g.
                    // id 42 gives a bind entry with id 42 and no other field set here.
                    if (mUnbindIsDelete){
                        logic.deleteVRoadGate(String.valueOf(mUnbindId),VRoadGateDetailsFragment.this);
                    }
                    else {
                        RoadGateResp roadGateResp = new RoadGateResp();
                        VRoadGateResp.VRoadGateBindEntry vRoadGate = new VRoadGateResp.VRoadGateBindEntry();
                        vRoadGate.id = mUnbindId;
                        roadGateResp.vRoadGateBind = vRoadGate;
                        logic.unBindVRoadGate(roadGateResp, VRoadGateDetailsFragment.this);
                    }
                }
            });
        }
        unbindDialog.show();
    }

    private void showRebootDialog() {
        // Built once and reused on later calls; the cast below requires createMgDialog to return
        // an MgAlertDialog, and hiding the negative button leaves only the positive OK button
        // visible.
        if (rebootDialog == null) {
            rebootDialog = UIAction.createMgDialog(getActivity());
            rebootDialog.setMessageRes(R.string.smart_terminal_is_reboot);
            rebootDialog.setMessageGravity(Gravity.CENTER);
            rebootDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok), null);
            rebootDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), null);
            ((MgAlertDialog) rebootDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        }
        rebootDialog.show();
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        // Checks run in this order, and the first failure shows its toast and returns without
        // sending anything: empty name, no place, empty enter serial, empty out serial.
        String name = nameEdit.getText().toString();
        if (StringUtils.isEmpty(name)){
            ToastUtils.showShortRes(getActivity(), R.string.vroad_gate_name_empty);
            return;
        }
        if (place == null){
            ToastUtils.showShortRes(getActivity(), R.string.please_select_place);
            return;
        }
        //进闸绑定
        String enterText = enterSerialEdit.getText().toString();
        if (StringUtils.isEmpty(enterText)){
            ToastUtils.showShortRes(getActivity(), R.string.vroad_gate_enter_serial_number_empty);
            return;
        }
        //出闸绑定
        String outText = outSerialEdit.getText().toString();
        if (StringUtils.isEmpty(outText)){
            ToastUtils.showShortRes(getActivity(), R.string.vroad_gate_out_serial_number_empty);
            return;
        }
        // The gate id comes from the entry passed to start, so the request carries the existing
        // gate's id; schoolId needs mSchoolId to be a decimal number, since Long.valueOf throws
        // NumberFormatException otherwise.
        showProgressCancelable(R.string.submitting_data);
        RoadGateResp roadGateResp = new RoadGateResp();
        VRoadGateResp.VRoadGateEntry vRoadGate = new VRoadGateResp.VRoadGateEntry();
        vRoadGate.id = mVRoadGateEntry.id;
        vRoadGate.schoolId = Long.valueOf(mSchoolId);
        vRoadGate.name = name;
        vRoadGate.type = category.getValue();
        vRoadGate.placeId = place.id;
        vRoadGate.categoryId = category.getId();
        vRoadGate.categoryName = category.getName();
        vRoadGate.isFaceDetect = UIAction.getCheckedFlag((Checkable) faceDetectCheck);
        vRoadGate.attendanceTakePhoto = UIAction.getCheckedFlag((Checkable) takePhotoCheck);
        roadGateResp.vRoadGate = vRoadGate;
        vRoadGate.vRoadGateBinds = new ArrayList<>();
        //进闸
        VRoadGateResp.VRoadGateBindEntry enterVRoadGateBindEntry = new VRoadGateResp.VRoadGateBindEntry();
        // The enter reboot button's tag is the binding loaded in onViewCreated; copying its id
        // ties the edited serial, MAC and UUID to that binding, and with no tag the id stays
        // unset. Example: a loaded enter binding with id 7 and a new serial "A1" is sent as id 7,
        // code "A1", outOrIn "1".
        VRoadGateResp.VRoadGateBindEntry enterVRoadGateBindEntryTag = (VRoadGateResp.VRoadGateBindEntry) enterRebootBtn.getTag();
        if (enterVRoadGateBindEntryTag != null) {
            enterVRoadGateBindEntry.id = enterVRoadGateBindEntryTag.id;
        }
        enterVRoadGateBindEntry.code = enterText;
        enterVRoadGateBindEntry.macAddress = StringUtils.nullToEmpty(enterMacEdit.getText().toString());
        enterVRoadGateBindEntry.uuid = StringUtils.nullToEmpty(enterUuidEdit.getText().toString());
        enterVRoadGateBindEntry.outOrIn = "1";
        vRoadGate.vRoadGateBinds.add(enterVRoadGateBindEntry);//进闸绑定
        //出闸
        VRoadGateResp.VRoadGateBindEntry outVRoadGateBindEntry = new VRoadGateResp.VRoadGateBindEntry();
        // Same for the out direction, read from the out reboot button's tag and sent with outOrIn
        // "0"; the list therefore holds two entries, enter first.
        VRoadGateResp.VRoadGateBindEntry outVRoadGateBindEntryTag = (VRoadGateResp.VRoadGateBindEntry) outRebootBtn.getTag();
        if (outVRoadGateBindEntryTag != null){
            outVRoadGateBindEntry.id = outVRoadGateBindEntryTag.id;
        }
        outVRoadGateBindEntry.code = outText;
        outVRoadGateBindEntry.macAddress = StringUtils.nullToEmpty(outMacEdit.getText().toString());
        outVRoadGateBindEntry.uuid = StringUtils.nullToEmpty(outUuidEdit.getText().toString());
        outVRoadGateBindEntry.outOrIn = "0";
        vRoadGate.vRoadGateBinds.add(outVRoadGateBindEntry);//出闸绑定

        initHandler();
        // The save uses its own TerminalRequests instance rather than the logic field, with this
        // fragment as listener.
        TerminalRequests requests = new TerminalRequests(getAppContext());
        requests.modifyBindVRoadGate(roadGateResp,this);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.smart_terminal_device_details);
        // The school id and group number are handed to the AddVRoadGateFragment setters before any
        // field is filled.
        setSchoolId(mSchoolId);
        setGroupNumber(mGroupNumber);
        enterRebootBtn = (Button) view.findViewById(R.id.enter_reboot_btn);
        enterUnbindBtn = (Button) view.findViewById(R.id.enter_unbind_btn);
        outRebootBtn = (Button) view.findViewById(R.id.out_reboot_btn);
        outUnbindBtn = (Button) view.findViewById(R.id.out_unbind_btn);
        delBtn = (Button) view.findViewById(R.id.del_btn);
        ViewUtil.setClickListeners(this, enterRebootBtn, enterUnbindBtn, outRebootBtn, outUnbindBtn,delBtn);
        // Without an entry no field is filled and the delete button is not shown by this code.
        if (mVRoadGateEntry != null){
            ViewUtil.show(delBtn);
            nameEdit.setText(StringUtils.nullToEmpty(mVRoadGateEntry.name));
            nameEdit.requestFocus();
            UIAction.setCheckedFromFlag((Checkable) faceDetectCheck, mVRoadGateEntry.isFaceDetect);
            UIAction.setCheckedFromFlag((Checkable) takePhotoCheck, mVRoadGateEntry.attendanceTakePhoto);
            // The place line joins category name and place name with a space; a missing value
            // becomes an empty string, e.g. null category and place "Hall" give " Hall".
            placeText.setText(String.format("%s %s",StringUtils.nullToEmpty(mVRoadGateEntry.categoryName),StringUtils.nullToEmpty(mVRoadGateEntry.placeName)));
            // place and category are rebuilt from the entry so that saving without picking again
            // still passes the place check in onLeftButtonClick and sends the loaded ids and type.
            place = new PlacesResp.Place();
            place.id = mVRoadGateEntry.placeId;
            place.name = mVRoadGateEntry.name;
            category = new CategoryResp.Category();
            category.setId(mVRoadGateEntry.categoryId);
            category.setCategoryName(mVRoadGateEntry.categoryName);
            category.setValue(mVRoadGateEntry.type);
            // Each binding fills its direction: outOrIn "1" goes to the enter fields and buttons,
            // "0" to the out ones, and any other value is skipped. Blank values leave a field as
            // it was, and if two bindings share a direction the later one owns the button tags.
            // The tag is set before the buttons are shown, so each button made visible here
            // carries a binding.
            if (Utility.isNotEmpty(mVRoadGateEntry.vRoadGateBinds)){
                for (VRoadGateResp.VRoadGateBindEntry d: mVRoadGateEntry.vRoadGateBinds){
                    if ("1".equals(d.outOrIn)){//进闸
                        if (StringUtils.isNotBlank(d.code)){
                            enterSerialEdit.setText(StringUtils.nullToEmpty(d.code));
                        }
                        if (StringUtils.isNotBlank(d.macAddress)){
                            enterMacEdit.setText(StringUtils.nullToEmpty(d.macAddress));
                        }
                        if (StringUtils.isNotBlank(d.uuid)){
                            enterUuidEdit.setText(StringUtils.nullToEmpty(d.uuid));
                        }
                        enterRebootBtn.setTag(d);
                        enterUnbindBtn.setTag(d);
                        ViewUtil.showViews(new View[]{enterRebootBtn,enterUnbindBtn});
                    }
                    else if ("0".equals(d.outOrIn)){//出闸
                        if (StringUtils.isNotBlank(d.code)){
                            outSerialEdit.setText(StringUtils.nullToEmpty(d.code));
                        }
                        if (StringUtils.isNotBlank(d.macAddress)){
                            outMacEdit.setText(StringUtils.nullToEmpty(d.macAddress));
                        }
                        if (StringUtils.isNotBlank(d.uuid)){
                            outUuidEdit.setText(StringUtils.nullToEmpty(d.uuid));
                        }
                        outRebootBtn.setTag(d);
                        outUnbindBtn.setTag(d);
                        ViewUtil.showViews(new View[]{outRebootBtn,outUnbindBtn});
                    }
                }
            }
        }

    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since the dialogs,
        // toasts and finishing below need an attached fragment.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Each handled id closes the progress first; the first shows the reboot dialog and keeps
        // the screen open, the other three finish with an empty result intent, only the first of
        // those with a success toast. Unmatched ids go to the superclass.
        switch (requestId) {
            case 16395:
                dismissProgress();
                showRebootDialog();
                break;
            case 18179:
                dismissProgress();
                ToastUtils.showShortRes(getContext(), R.string.action_successful);
                setResultAndFinish(new Intent());
                break;
            case 18180:
                dismissProgress();
                setResultAndFinish(new Intent());
                break;
            case 18181:
                dismissProgress();
                setResultAndFinish(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialogs are dismissed with the view but the fields keep them, so the null checks in
        // showUnbindConfirm and showRebootDialog reuse them if shown again.
        if (unbindDialog != null) {
            unbindDialog.dismiss();
        }
        if (rebootDialog != null){
            rebootDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // Built from the application context; onClick and the unbind dialog rely on it being set
        // here.
        logic = new TerminalRequests(getAppContext());
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Both reboot buttons send publishCmdToVPos with the id of the binding in the button's tag
        // and a WeakRefResponseListener wrapping this fragment.
        if (viewId == R.id.enter_reboot_btn){
            showProgressCancelable(R.string.submitting_data);
            VRoadGateResp.VRoadGateBindEntry entry = (VRoadGateResp.VRoadGateBindEntry) view.getTag();
            logic.publishCmdToVPos(String.valueOf(entry.id), new WeakRefResponseListener(this));
        }
        else if (viewId == R.id.enter_unbind_btn){
            // Both unbind buttons pass false, so the dialog unbinds the tagged binding; only the
            // delete button passes true, with the gate id.
            VRoadGateResp.VRoadGateBindEntry entry = (VRoadGateResp.VRoadGateBindEntry) view.getTag();
            showUnbindConfirm(false, entry.id);
        }
        else if (viewId == R.id.out_reboot_btn){
            showProgressCancelable(R.string.submitting_data);
            VRoadGateResp.VRoadGateBindEntry entry = (VRoadGateResp.VRoadGateBindEntry) view.getTag();
            logic.publishCmdToVPos(String.valueOf(entry.id), new WeakRefResponseListener(this));
        }
        else if (viewId == R.id.out_unbind_btn){
            VRoadGateResp.VRoadGateBindEntry entry = (VRoadGateResp.VRoadGateBindEntry) view.getTag();
            showUnbindConfirm(false, entry.id);
        }
        else if (viewId == R.id.del_btn){
            // Delete needs the passed entry; without it the click does nothing.
            if (mVRoadGateEntry != null){
                showUnbindConfirm(true,mVRoadGateEntry.id);
            }
        }
        else {
            super.onClick(view);
        }
    }
}
