/*
 * Shows and edits the smart-screen settings of one category: a header of setting rows sits above a
 * list of the category's school screen apps. loadSettings sends the load request, and
 * handleResponse stores the reply in categorySets. Every click handler and toggle reads or edits
 * that shared object, so none of them acts before the first reply arrives. The three header
 * toggles and each app row's check box send their change as soon as they flip. A failed 17159
 * change is undone by toggling the box back with a marker tag, which onCheckedChanged treats as a
 * local-only update. The template, sort, brightness, shutdown and per-app screens report back
 * through onActivityResult under request codes 1 to 4.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

/**
 * 智能屏分类设置
 */
@FragmentName("VSreenCategorySettingFragment")
public class VSreenCategorySettingFragment extends BaseListFragment<VScreenCategorySetsResp.SchoolScreenApp>
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * Annotated with the same "data" key that start() puts the category under; when it is null,
     * onActivityCreated loads nothing and the screen stays empty.
     */
    @SimpleAutowire("data")
    private VScreenSpacesResp.Category mCategory;

    /**
     * Created in onActivityCreated only when mCategory is set; loadSettings and onCheckedChanged
     * send their requests through it.
     */
    private TerminalRequests dataManager;

    /**
     * The last loaded settings, null until the 17155 reply, and every click and toggle handler
     * checks it first. Toggles and results from child screens edit it in place.
     */
    private VScreenCategorySetsResp categorySets;

    /**
     * Header rows and check boxes, looked up from the inflated header view in initViews.
     */
    protected LinearLayout schoolTempletLayout;
    protected LinearLayout modelManagerLayout;
    protected LinearLayout brightLayout;
    protected LinearLayout shutDownLayout;
    protected CheckBox voiceBroadcastCheckBox;
    protected LinearLayout voiceBroadcastLayout;
    protected CheckBox attendanceCaptureCheckBox;
    protected LinearLayout attendanceCaptureLayout;
    protected CheckBox faceRecognitionCheckBox;
    protected LinearLayout faceRecognitionLayout;
    protected LinearLayout appSortLayout;

    /**
     * Adapter position of the app row last opened, so the request code 4 result can replace that
     * same entry.
     */
    private int selectedPosition;

    /**
     * Opens this screen in a new activity with the category under "data"; it uses a plain
     * startActivity, so this screen returns no result to the caller.
     */
    public static void start(Fragment fragment, VScreenSpacesResp.Category category) {
        FragmentActivity activity = fragment.getActivity();
        Intent i = createActivityIntent(activity, VSreenCategorySettingFragment.class);
        i.putExtra("data", category);
        activity.startActivity(i);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a category there are no ids to request with, so the title, the request helper
        // and the load are all skipped.
        if (mCategory != null) {
            setTitle2(mCategory.getName());
            dataManager = new TerminalRequests(getActivity().getApplicationContext());
            loadSettings();
        }
    }

    /**
     * Called from onViewCreated with the header view rather than the fragment root, because the
     * rows live in the header added to the list adapter. Each row routes its clicks to onClick;
     * the check box rows react to a click on the whole row and toggle their box in code.
     */
    private void initViews(View v) {
        schoolTempletLayout = (LinearLayout) v.findViewById(R.id.item_school_templet);
        schoolTempletLayout.setOnClickListener(this);

        modelManagerLayout = (LinearLayout) v.findViewById(R.id.item_model_manager);
        modelManagerLayout.setOnClickListener(this);

        brightLayout = (LinearLayout) v.findViewById(R.id.item_bright);
        brightLayout.setOnClickListener(this);

        shutDownLayout = (LinearLayout) v.findViewById(R.id.item_shut_down);
        shutDownLayout.setOnClickListener(this);

        voiceBroadcastLayout = (LinearLayout) v.findViewById(R.id.item_voice_broadcast);
        voiceBroadcastCheckBox = (CheckBox) voiceBroadcastLayout.findViewById(R.id.voice_broadcast_check_box);
        voiceBroadcastLayout.setOnClickListener(this);

        attendanceCaptureLayout = (LinearLayout) v.findViewById(R.id.item_attendance_capture);
        attendanceCaptureCheckBox = (CheckBox) attendanceCaptureLayout.findViewById(R.id.attendance_capture_check_box);
        attendanceCaptureLayout.setOnClickListener(this);

        faceRecognitionLayout = (LinearLayout) v.findViewById(R.id.item_face_recognition);
        faceRecognitionCheckBox = (CheckBox) faceRecognitionLayout.findViewById(R.id.face_recognition_check_box);
        faceRecognitionLayout.setOnClickListener(this);

        appSortLayout = (LinearLayout) v.findViewById(R.id.item_app_sort);
        appSortLayout.setOnClickListener(this);
    }

    /**
     * Dispatches by row id; rows that need loaded settings do nothing until categorySets is set.
     * Template opens with request code 1 and app sort with 2; brightness and shutdown both use 3,
     * so one result branch takes the edited screen settings back.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_school_templet) {
            if (categorySets != null) {
                VSreenCategoryTempetSettingsFragment.start(this, 1, categorySets.getSchoolTemplet());
            }
        } else if (id == R.id.item_bright) {
            if (categorySets != null) {
                VScreenCategorySetsResp.VscreenSets vscreenSets = categorySets.getVscreenSets();
                if (vscreenSets != null) {
                    VScreenBrightSettingsFragment.openSettings(this, categorySets.getDefaultPeriods(), vscreenSets, 3);
                }
            }
        } else if (id == R.id.item_shut_down) {
            if (categorySets != null) {
                VScreenCategorySetsResp.VscreenSets vscreenSets = categorySets.getVscreenSets();
                if (vscreenSets != null) {
                    VScreenShutDownSettingsFragment.startForResult(this, categorySets.getDefaultPeriods(), vscreenSets, 3);
                }
            }
        } else if (id == R.id.item_voice_broadcast) {
            // Toggling fires onCheckedChanged, which sends the change once bindCheckListeners has
            // run.
            toggleCheckBox(voiceBroadcastCheckBox);
        } else if (id == R.id.item_attendance_capture) {
            toggleCheckBox(attendanceCaptureCheckBox);
        } else if (id == R.id.item_face_recognition) {
            toggleCheckBox(faceRecognitionCheckBox);
        } else if (id == R.id.item_app_sort) {
            if (categorySets != null) {
                // 空间下开的应用才显示.
                ArrayList<VScreenCategorySetsResp.SchoolScreenApp> apps = new ArrayList<>();
                ArrayList<VScreenCategorySetsResp.SchoolScreenApp> schoolScreenApps = categorySets.getSchoolScreenApps();
                // Only apps whose status is exactly "1" are kept; for example, apps with statuses
                // "1", "d", "1" give a two-item list.
                if (Utility.isNotEmpty(schoolScreenApps)) {
                    for (VScreenCategorySetsResp.SchoolScreenApp a : schoolScreenApps) {
                        if ("1".equals(a.getStatus())) {
                            apps.add(a);
                        }
                    }
                }
                // An empty list is still passed when no app is on.
                VScreenAppSortFragment.openSort(this, 2, apps);
            }
        } else if (id == R.id.item_model_manager) {
            if (mCategory != null) {
                // Passes the activity, not this fragment, so no result comes back here.
                VSreenModelManagerFragment.start(getActivity(), mCategory);
            }
        } else {
            super.onClick(v);
        }
    }

    private void toggleCheckBox(CheckBox checkBox) {
        checkBox.toggle();
    }

    /**
     * Used both for the first load and for results with request codes 1 and 2. Each call reloads
     * everything, replacing categorySets and the app list.
     */
    private void loadSettings() {
        initHandler();
        showProgressCancelable(R.string.loading_data);
        // The reply comes back to handleResponse with request id 17159's sibling id 17155.
        dataManager.getVScreenCategorySets(mCategory.getSchoolId(), mCategory.getId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies may arrive after the fragment is detached, and touching views or getActivity()
        // at that point would fail, so such replies are dropped.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        BaseResp resp = (BaseResp) response.getData();
        // A missing reply or any code other than 1 counts as a failure.
        if (resp == null || resp.getCode() != 1) {
            dismissProgress();
            if (requestId == 17159) {
                ToastUtils.showShortRes(getActivity(), R.string.text_update_fail);
                // 如果修改不成功,则需要将 checkbox 状态恢复到 最后一次点击状态.
                if (lastToggledBox != null) {
                    // The tag is set before toggle(), because toggle() calls onCheckedChanged
                    // synchronously and that method reads and clears this tag. As a result, the
                    // restored state is written into categorySets instead of being sent again.
                    lastToggledBox.setTag(cn.soldalix.ui.R.id.none, true);
                    lastToggledBox.toggle();
                }
            } else {
                // Failures with any other request id go to UIAction.showResponseError, and no
                // check box state is restored.
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
            return;
        }

        switch (requestId) {
            case 17155: {
                dismissProgress();
                categorySets = (VScreenCategorySetsResp) resp;
                // A category with no screen settings gets an empty one carrying its category and
                // group ids. This keeps the toggles and the brightness and shutdown rows working,
                // since all of them need a non-null VscreenSets.
                if (categorySets.getVscreenSets() == null && mCategory != null) {
                    VScreenCategorySetsResp.VscreenSets vSets = new VScreenCategorySetsResp.VscreenSets();
                    vSets.setCategoryId(mCategory.getId());
                    vSets.setGroupId(mCategory.getGroupId());
                    categorySets.setVscreenSets(vSets);
                }

                // The apps fill the list below the header; showSettings then fills the header from
                // the same reply.
                adapter.setNewData(categorySets.getSchoolScreenApps());
                showSettings(categorySets);
            }
            break;

            // Nothing changes locally here, because onCheckedChanged wrote the new value into
            // categorySets before sending.
            case 17159: {
                dismissProgress();
                ToastUtils.showShortRes(getActivity(), R.string.text_update_success);
            }
            break;
            case 17160: {
                dismissProgress();
                ToastUtils.showShortRes(getActivity(), R.string.text_update_success);
                // The reply's first app replaces the local entry that indexOf finds using the app
                // type's equals. When no match is found, the local list is left as it is.
                ArrayList<VScreenCategorySetsResp.SchoolScreenApp> schoolApps = ((VScreenCategorySetsResp) resp).getSchoolScreenApps();
                // 用返回的应用替换本地列表中的同一应用
                if (categorySets != null && Utility.isNotEmpty(schoolApps)) {
                    if (Utility.isNotEmpty(categorySets.getSchoolScreenApps())) {
                        VScreenCategorySetsResp.SchoolScreenApp updateApp = schoolApps.get(0);
                        int indexOf = categorySets.getSchoolScreenApps().indexOf(updateApp);
                        if (indexOf != -1) {
                            categorySets.getSchoolScreenApps().set(indexOf, updateApp);
                        }
                    }
                }
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    /**
     * Only RESULT_OK results are applied; a cancelled child screen changes nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:// 学校模板
                case 2:// 抽屉应用排序
                    loadSettings();
                    break;
                case 3:// 亮度/关机
                    if (data != null && categorySets != null) {
                        VScreenCategorySetsResp.VscreenSets vscreenSets =
                                (VScreenCategorySetsResp.VscreenSets) data.getSerializableExtra("data");
                        // Replaces the whole VscreenSets with the one the brightness or shutdown
                        // screen returned under "data", so later toggles edit and send that
                        // returned object.
                        categorySets.setVscreenSets(vscreenSets);
                    }
                    break;
                case 4:// 应用开关条件
                    if (data != null && categorySets != null) {
                        VScreenCategorySetsResp.SchoolScreenApp app =
                                (VScreenCategorySetsResp.SchoolScreenApp) data.getSerializableExtra("data");
                        // Replaces the app at the position recorded by onItemClick and redraws the
                        // list.
                        categorySets.getSchoolScreenApps().set(selectedPosition, app);
                        adapter.notifyDataSetChanged();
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

    /**
     * The header is inflated against recyclerView with attachToRoot false, so it takes list layout
     * params while the adapter does the attaching. initViews then binds it, before the request in
     * onActivityCreated is sent.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerView = inflater.inflate(R.layout.frament_vscreen_category_setting_header, recyclerView, false);
        adapter.addHeaderView(headerView);
        initViews(headerView);
    }

    /**
     * Records the position for the request code 4 result and opens the app settings screen.
     * categorySets is read without a check; rows only exist after a load has filled them.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        this.selectedPosition = position;
        Object obj = this.adapter.getData().get(position);
        VScreenAppSettingsFragment.openSettings(this, 4,
                (VScreenCategorySetsResp.SchoolScreenApp) obj, categorySets.getDefaultPeriods());
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_with_check_arrow;
    }

    /**
     * The listener is cleared before setChecked so that binding or rebinding a row never sends a
     * request. The app is stored as the box's plain tag, which is how onCheckedChanged finds which
     * app changed.
     */
    @Override
    public void bindItem(BaseRVHolderWrapper holder, VScreenCategorySetsResp.SchoolScreenApp app) {
        super.bindItem(holder, app);
        CheckBox checkBox = (CheckBox) holder.getView(cn.soldalix.ui.R.id.checkbox);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked("1".equals(app.getStatus()));
        checkBox.setTag(app);

        checkBox.setOnCheckedChangeListener(this);
        holder.setText(R.id.key, app.getAppName());
        Integer frame = app.getFrame();
        // A null or 0 frame shows the play text; any other value, such as 3, is formatted into
        // text_frame.
        boolean fullscreen = frame == null || frame == 0;
        String str = fullscreen ? AppResources.getString(R.string.text_play) :
                AppResources.getFormattedString(R.string.text_frame, frame);
        holder.setText(R.id.value, str);
    }

    /**
     * On the first load the check box listeners are not attached yet, so setting the loaded states
     * sends nothing. Only "1" counts as on; any other value, including null, leaves a box
     * unchecked.
     */
    private void showSettings(VScreenCategorySetsResp settings) {
        if (settings != null) {
            VScreenCategorySetsResp.SchoolTemplet schoolTemplet = settings.getSchoolTemplet();
            if (schoolTemplet != null) {
                TextView templetNameTextView = (TextView) schoolTempletLayout.findViewById(R.id.value);
                templetNameTextView.setText(StringUtils.nullToEmpty(schoolTemplet.getDescription()));
            }

            VScreenCategorySetsResp.VscreenSets vscreenSets = settings.getVscreenSets();
            if (vscreenSets != null) {
                this.voiceBroadcastCheckBox.setChecked("1".equals(vscreenSets.getVoiceBroadcast()));
                this.attendanceCaptureCheckBox.setChecked("1".equals(vscreenSets.getAttendanceTakePhoto()));
                this.faceRecognitionCheckBox.setChecked("1".equals(vscreenSets.getFaceDetectState()));
                bindCheckListeners();
            }
        }
    }

    private void bindCheckListeners() {
        this.faceRecognitionCheckBox.setOnCheckedChangeListener(this);
        this.voiceBroadcastCheckBox.setOnCheckedChangeListener(this);
        this.attendanceCaptureCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Every box that fires onCheckedChanged becomes this, whether it is a header box or an app
     * row; the 17159 failure path toggles it back.
     */
    private CompoundButton lastToggledBox;

    /**
     * Handles every check box change in one of two modes. With the marker tag set, it is a revert
     * and only updates categorySets. Otherwise header boxes edit the shared VscreenSets in place
     * and send it through modifyVScreenCategorySets, while app boxes send a one-app list through
     * modifyVScreenApp.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 记录最后一个修改的checkvox,在修改出错时,用来恢复状态.
        lastToggledBox = buttonView;
        // Only the 17159 failure path sets this tag; clearing it first lets the user's next click
        // send normally.
        Object tag = buttonView.getTag(cn.soldalix.ui.R.id.none);
        if (tag != null) {
            buttonView.setTag(cn.soldalix.ui.R.id.none, null);
            VScreenCategorySetsResp.VscreenSets revertSets = categorySets != null ? categorySets.getVscreenSets() : null;
            if (revertSets != null) {
                // The box already shows its reverted state, so isChecked is the value to restore;
                // for example, an unchecked box writes "0" back.
                String value = isChecked ? "1" : "0";
                int revertId = buttonView.getId();
                if (revertId == R.id.voice_broadcast_check_box) {
                    revertSets.setVoiceBroadcast(value);
                } else if (revertId == R.id.attendance_capture_check_box) {
                    revertSets.setAttendanceTakePhoto(value);
                } else if (revertId == R.id.face_recognition_check_box) {
                    revertSets.setFaceDetectState(value);
                }
            }
        } else if (categorySets != null) {
            showProgressCancelable(R.string.submitting_data);
            // A fresh request object that carries only the part being changed: the VscreenSets for
            // header boxes, or a one-app list for app rows.
            VScreenCategorySetsResp setsResp = new VScreenCategorySetsResp();
            VScreenCategorySetsResp.VscreenSets vscreenSets = categorySets.getVscreenSets();
            int viewId = buttonView.getId();
            if (viewId == R.id.voice_broadcast_check_box) {// 语音播报
                if (vscreenSets != null) {
                    // Written into the shared object before sending, so the value is already in
                    // categorySets when the reply arrives.
                    vscreenSets.setVoiceBroadcast(isChecked ? "1" : "0");
                    setsResp.setVscreenSets(vscreenSets);
                }
            } else if (viewId == R.id.attendance_capture_check_box) {// 打卡拍照
                if (vscreenSets != null) {
                    vscreenSets.setAttendanceTakePhoto(isChecked ? "1" : "0");
                    setsResp.setVscreenSets(vscreenSets);
                }
            } else if (viewId == R.id.face_recognition_check_box) {// 人脸识别
                if (vscreenSets != null) {
                    vscreenSets.setFaceDetectState(isChecked ? "1" : "0");
                    setsResp.setVscreenSets(vscreenSets);
                }
            } else if (viewId == cn.soldalix.ui.R.id.checkbox) {// 收缩应用
                Object obj = buttonView.getTag();
                if (obj != null && obj instanceof VScreenCategorySetsResp.SchoolScreenApp) {
                    VScreenCategorySetsResp.SchoolScreenApp app = (VScreenCategorySetsResp.SchoolScreenApp) obj;
                    // Checked stores "1" and unchecked stores "d"; bindItem and the app-sort
                    // filter treat only "1" as on.
                    app.setStatus(isChecked ? "1" : "d");
                    ArrayList<VScreenCategorySetsResp.SchoolScreenApp> schoolApps = new ArrayList<>();
                    schoolApps.add(app);
                    setsResp.setSchoolScreenApps(schoolApps);
                }
                // 修改应用开关
                dataManager.modifyVScreenApp(setsResp, new WeakRefResponseListener(this));
                return;
            }
            // Sends the header toggle change; handleResponse dismisses the progress dialog.
            dataManager.modifyVScreenCategorySets(setsResp, new WeakRefResponseListener(this));
        }
    }
}
