/*
 * Form for adding members straight into a group. onCreate reads the group number, name and type,
 * plus optional preset contacts and a custom title. onViewCreated sets up the title bar, the
 * keyboard-detecting root and a shared date picker, and hands them to DiectAddpersonGroup;
 * onActivityCreated then passes it the preset contacts. The fragment relays events between the two
 * views: selecting a person opens the picker, confirming stores the date as a birthday, page
 * changes and cancel hide the picker, the OK button submits, and a finished add ends the screen
 * with an empty result intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AddPersonView;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.DiectAddpersonGroup;
import cn.soldalix.groups.ui.view.ViewStateListener;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 直接添加成员
 */
@FragmentName("DirectAddPersonFragment")
public class DirectAddPersonFragment extends BaseResponseFragment implements View.OnClickListener, DiectAddpersonGroup.GroupActionListener, ViewStateListener, PickerBase.PickerEventListener {

    /**
     * groupNumber is required; onCreate finishes the activity when it is empty.
     */
    private String groupNumber;
    private String groupName;
    private String groupType;
    private boolean otherGroup;

    /**
     * contacts is assigned only when the arguments contain "data", so addContacts may receive
     * null.
     */
    private ArrayList<LocalContactsManager.ContactEntity> contacts;
    private String title;

    /**
     * datePicker is passed to addPersonGroup in setup, so both the fragment's callbacks and the
     * group view drive the same picker.
     */
    protected DatePickerBase datePicker;

    private DiectAddpersonGroup addPersonGroup;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.direct_add_person, container, false);
    }

    @Override
    public void onPageChanged(int position) {

        // The hide is posted to the picker's message queue, so it runs after the current
        // page-change handling finishes. It is skipped if the picker is already hidden.
        datePicker.post(new Runnable() {
            @Override
            public void run() {
                //如果日期选择控件显示 ，则隐藏
                if (datePicker != null && datePicker.isShowing())
                    datePicker.hide();
            }
        });
    }

    @Override
    public void onPersonSelected(AddPersonView view, int position) {
        // The picker is shown only after the soft keyboard is dismissed, so the two do not
        // overlap.
        datePicker.showAfterHidingKeyboard();
    }

    @Override
    public void onLayoutChanged(boolean show, int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onGroupAdded() {
        // An empty intent is enough: the caller only learns that the add succeeded.
        setResultAndFinish(new Intent());
    }

    @Override
    public boolean isSelectable(int page) {
        // No page of the add-person group is selectable from this screen.
        return false;
    }

    @Override
    public void onCancel2() {
        datePicker.hide();
    }

    @Override
    public void onConfirm() {
        if (datePicker != null) {
            datePicker.hide();
            // The date is read from the picker after hiding it and stored as the birthday in the
            // group view.
            addPersonGroup.setBirthDay(datePicker.getDate());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addPersonGroup.addContacts(contacts);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled results, or results without data, go to the base class and never reach
        // addPersonGroup.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Both request codes are forwarded unchanged, so the group view can use the code to
            // tell the two results apart.
            case 4101: {
                addPersonGroup.onActivityResult(requestCode, resultCode, data);
                break;
            }

            case 4102: {
                addPersonGroup.onActivityResult(requestCode, resultCode, data);
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // A title passed in the arguments wins; otherwise the default add-member title is used.
        if (!StringUtils.isEmpty(title)) {
            UIAction.setFragmentTitle(this, title);
        } else {
            UIAction.setFragmentTitleRes(this, R.string.direct_add_group_member_title);
        }
        // The subtitle is skipped only when groupName is null; an empty name is still set.
        if (groupName != null) {
            UIAction.setSubTitleText(this, groupName);
        }
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        DetectKeyboardRelativeLayout window = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        // The root reports keyboard layout changes to this fragment, whose onLayoutChanged does
        // nothing.
        window.setCallback(this);

        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        addPersonGroup = (DiectAddpersonGroup) view.findViewById(R.id.diect_add_person_group);
        // The picker is looked up before setup because setup receives it; the group action
        // listener is registered afterwards.
        addPersonGroup.setup(groupNumber, groupType, groupName, otherGroup, datePicker, this);
        addPersonGroup.setGroupActionListener(this);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                addPersonGroup.submit();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments there is no group to add to, so the fragment closes at once.
        if (null == bundle) {
            closeSelf();
        } else {
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            groupType = bundle.getString("group_type");
            if (bundle.containsKey("data")) {
                contacts = bundle.getParcelableArrayList("data");
            }
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
            // otherGroup defaults to false when "EXTR_OTHER_GROUP" is absent.
            otherGroup = bundle.getBoolean("EXTR_OTHER_GROUP", false);
            if (StringUtils.isEmpty(groupNumber)) {
                getActivity().finish();
            }
        }
    }
}
