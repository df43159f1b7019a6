/*
 * Lists the device's contact groups, with an "all contacts" entry first, once the contacts
 * permissions have been granted. Picking a group opens the local-contacts screen for it with
 * request code 0, and the result that comes back is passed up through setResultAndFinish. When the
 * device has no groups, the list is skipped and the all-contacts screen opens straight away. In a
 * dual panel that has a target fragment, this picker closes itself and the target fragment
 * launches the screen, so the result reaches the target instead.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 请选择联系人
 */
@FragmentName(value = "SelectLocalContactsGroupFragment")
public class SelectLocalContactsGroupFragment extends ListPickerFragment2<LocalContactsManager.GroupSummary> {

    /**
     * These come from the arguments and are only forwarded, unchanged, into every
     * openLocalContactsGroup call.
     */
    private String groupNumber;
    private String groupName;
    private String groupType;

    @Override
    protected int getItemLayoutResId() {
        return R.layout.pref_item_a;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected CharSequence getItemLabel(LocalContactsManager.GroupSummary object) {
        return object.getTitle();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // This runs once the permissions requested in onActivityCreated are granted, so reading
        // the contact groups can only start from here.
        super.onPermissionsGranted(requestCode, perms);
        LocalContactsManager localContactsManager = new LocalContactsManager(getActivity());
        final List<LocalContactsManager.GroupSummary> groupsList = localContactsManager.getAllGroups();
        // A null or empty group list makes the picker pointless, so the all-contacts screen opens
        // directly with group id -1.
        if (groupsList == null || groupsList.isEmpty()) {
            if (isInDualPanel()) {
                Fragment f = getTargetFragment();
                if (f != null) {
                    // The launch is posted to run later rather than done inside the permission
                    // callback. It closes this picker and starts the screen from the target
                    // fragment with the target's own request code, so the result goes to the
                    // target and not here.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The posted task runs later, so this fragment, and the target below,
                            // may already have been removed by then.
                            if (!isAdded()) {
                                return;
                            }
                            closeSelf();
                            if (f.isAdded()) {
                                f.startActivityForResult(NormalActivity.
                                        openLocalContactsGroup(getActivity(), groupNumber, groupName,
                                                groupType, getString(R.string.import_from_local_contacts_title), -1L),
                                        getTargetRequestCode());
                            }
                        }
                    });
                    return;
                }
            }
            // Request code 0 is caught by onActivityResult, which finishes this picker with the
            // returned data.
            startActivityForResult(NormalActivity.openLocalContactsGroup(getActivity(), groupNumber, groupName, groupType,
                    getString(R.string.import_from_local_contacts_title), -1L), 0);
            return;
        }

        // The synthetic "all contacts" entry uses id -1, the same id the empty-list path passes
        // for the whole contact list.
        LocalContactsManager.GroupSummary item = new LocalContactsManager.GroupSummary();
        item.setTitle(getString(R.string.all_contacts));
        item.setId(-1L);
        groupsList.add(0, item);

        KeyValueAdapter<LocalContactsManager.GroupSummary> adapter = getOrCreateAdapter();
        adapter.setItems(groupsList);
        // The adapter is set here, after onViewCreated has already added the spacer header.
        listView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.select_local_contacts_group_title);
        if (groupName != null) {
           UIAction.setSubTitleText(this, groupName);
        }
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        // A blank view of page_padding_top height adds top spacing. As a header, it also shifts
        // every item position by one.
        View v = new View(getActivity());
        v.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.page_padding_top));
        listView.addHeaderView(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results are handed to the base class and do not close this picker.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Both the empty-list launch and the row-click launch use request code 0, so either
            // one ends by passing its data up as this picker's result.
            case 0:
                setResultAndFinish(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] permissions = {Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_CONTACTS};
        // Nothing is listed until onPermissionsGranted is called for both permissions.
        PermissionHelper.getInstance().setFinishOnCancel(true)
                .requestPermissionsFromFragment(this, permissions);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the three fields stay null and are forwarded as null.
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            groupType = bundle.getString("group_type");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!(parent instanceof ListView)) {
            return;
        }
        final ListView listView = (ListView) parent;
        final int headerViewsCount = listView.getHeaderViewsCount();
        // With the one spacer header, position 0 gives -1 and is ignored, and position 1 is the
        // "all contacts" entry.
        if (position - headerViewsCount < 0) {
            return;
        }
        final LocalContactsManager.GroupSummary model = (LocalContactsManager.GroupSummary) parent.getItemAtPosition(position);
        if (model != null) {
            // The screen title is formatted with the group's title, and the group id (-1 for all
            // contacts) selects which contacts to show.
            startActivityForResult(NormalActivity.
                    openLocalContactsGroup(getActivity(), groupNumber, groupName, groupType,
                            getString(R.string.import_from_local_groups_contacts_fmt_title, model.getTitle()),
                    model.getId()), 0);
        }
    }
}
