/*
 * Shows a searchable list of categories for one contact and, when an entry is tapped, submits that
 * entry's name as the national value of a user record. The parent SelectCourseFragment loads the
 * list and hands it to onCategoriesLoaded and fillCategories, where the full list is kept and the
 * empty view is toggled. Typing in the search bar header filters that kept list into the adapter,
 * and clearing the search restores it. A tap dispatches on the select_type argument to one of two
 * submit methods. handleResponse closes the screen when request 10 or 11012 returns code 1.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.data.StaffProfile;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择并更改用户的国籍、民族
 */

@FragmentName(value = "SelectEthnicFragment")
public class ContactSelectFragment extends SelectCourseFragment implements SearchBar.SearchListener {
    /**
     * Only assigned in onListViewReady, once the header holding it has been inflated.
     */
    protected SearchBar searchBar;
    private View emptyView;
    /**
     * Full, unfiltered list from the last onCategoriesLoaded; searching builds a subset from it
     * and clearing the search puts it back into the adapter.
     */
    private List<CategoryResp.Category> categories;
    private boolean filtering;

    private String contactId;
    private String contactName;
    /**
     * Type 1 submits through submitUserCategory for contactId, and type 2 through
     * submitGroupCategory for the current user; any other value makes a tap do nothing.
     */
    private int selectType;

    @Override
    protected int getListLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is read without a null check, so the fragment must be created with arguments;
        // contact_id must also be a decimal long when select_type is 1.
        Bundle bundle = getArguments();
        selectType = bundle.getInt("select_type");
        contactId = bundle.getString("contact_id");
        contactName = bundle.getString("contact_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(contactName));
        // emptyView stays null until this point, which is why fillCategories checks it before use.
        emptyView = view.findViewById(R.id.empty_view);
    }

    @Override
    protected void onListViewReady(ListView listView) {
        super.onListViewReady(listView);
        // The header is inflated against listView for layout params but not attached, then added
        // as a non-selectable header, so it takes adapter position 0 and every category is shifted
        // down by one.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar, listView, false);
        searchBar = (SearchBar) header.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        listView.addHeaderView(header, null, false);
        UIAction.hideKeyboardOnScroll(listView, searchBar.getEditText());
        UIAction.hideKeyboardOnTouch(listView, searchBar.getEditText());
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached; getActivity() would then be null for
        // the broadcast and closeSelf.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            case 10:
            case 11012: {
                // The progress dialog is dismissed before the result is checked, so it closes on
                // both success and error.
                dismissProgress();
                BaseResp data = (BaseResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    // Both request ids close the screen on success, but only 11012 also sends the
                    // local refresh_list broadcast.
                    if (r.getRequestId() == 11012) {
                        Intent intent = new Intent();
                        intent.setAction("refresh_list");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击的是搜索栏头部时忽略
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }

        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Entries without an id are not submitted.
        if (category == null || category.getId() == null) {
            return;
        }
        if (selectType == 1) {
            submitUserCategory(category);
        } else if (selectType == 2) {
            submitGroupCategory(category);
        }
    }

    /**
     * 上传用户国籍
     *
     */
    private void submitGroupCategory(CategoryResp.Category category) {
        //创建成员对象
        StaffProfile.StaffMember staffMember = new StaffProfile.StaffMember();
        //实例用户集合对象
        List<StaffProfile.StaffMember> users = new ArrayList<StaffProfile.StaffMember>(1);

        // Uses the logged-in user's id, not contactId; Long.valueOf throws NumberFormatException
        // if getUserId() is not numeric.
        staffMember.setId(Long.valueOf(getUserId()));
        staffMember.setNational(category.getName());

        //将用户对象添加到集合中
        users.add(staffMember);

        // The single member is wrapped in a one-element users list, which is the shape
        // modifyTeacherInfo takes.
        StaffProfile profile = new StaffProfile();
        profile.setUsers(users);
        initHandler();
        showProgress(R.string.submitting_data, false);
        TeacherRequests request = new TeacherRequests(getActivity().getApplicationContext());
        request.modifyTeacherInfo(profile, new WeakRefResponseListener<ContactSelectFragment>(this));
    }


    @Override
    protected void onCategoriesLoaded(List<CategoryResp.Category> categories) {
        super.onCategoriesLoaded(categories);
        // Keeps the same list the parent received, as the source for later filtering.
        this.categories = categories;
    }

    @Override
    protected void fillCategories(List<CategoryResp.Category> categories) {
        super.fillCategories(categories);
        // The empty view shows when the list passed in is null or has no entries.
        if (emptyView != null) {
            if (categories == null || categories.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        filtering = false;
        // Restores the full list. The empty view shows only when nothing was loaded at all.
        if (adapter != null) {
            adapter.setItems(categories);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(categories != null && !categories.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String searchText) {
        // Before any categories arrive, typing is ignored and the list is left unchanged.
        if (categories == null || categories.isEmpty()) {
            return;
        }

        if (adapter != null) {
            filtering = true;
            List<CategoryResp.Category> result = new ArrayList<CategoryResp.Category>();
            if (StringUtils.isEmpty(searchText)) {
                // Empty search text shows the whole kept list, which is the same reference and not
                // a copy.
                result = categories;
            } else {
                for (CategoryResp.Category category : categories) {
                    // Case-sensitive substring match: with names "ab" and "bc", text "b" keeps
                    // both and text "a" keeps only "ab".
                    if (category.getName().contains(searchText)) {
                        result.add(category);
                    }
                }
            }

            adapter.setItems(result);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean isAddEnabled() {
        // Together with isAddEnabled, this makes the parent list selection-only, with no adding or
        // editing.
        return false;
    }

    @Override
    protected boolean isReadOnly() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.student_nation;
    }

    /**
     * 上传用户国籍
     *
     */
    private void submitUserCategory(CategoryResp.Category category) {

        final ModifyMobileRequest.BodyInfo body = new ModifyMobileRequest.BodyInfo();
        // Long.parseLong throws NumberFormatException if contact_id is missing or not a decimal
        // number.
        body.setId(Long.parseLong(contactId));
        body.setNational(category.getName());
        body.setStatus("1");

        ModifyMobileRequest request = new ModifyMobileRequest();
        request.setUser(body);

        initHandler();
        showProgress(R.string.submitting_data, false);
        UserManager manager = new UserManager(getActivity().getApplicationContext());
        // The body targets contactId, while the current user's id is passed separately as the
        // caller.
        manager.updateUserRegistration(request, getUserId(), new WeakRefResponseListener<ContactSelectFragment>(this));
    }
}
