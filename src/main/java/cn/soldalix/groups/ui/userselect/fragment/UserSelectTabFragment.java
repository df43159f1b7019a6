/*
 * Hosts up to three user-selection pages (by name, by number and by seat) in a ViewPager with a
 * matching radio tab bar, and owns the selection they share. Each page gets this fragment as its
 * callback and data source. When every page reports ready, the user list is applied from the cache
 * if present and then requested from the server. applyUserList merges the response's four lists by
 * role, marks the members passed in the option as selected and hands each page its lists. Bulk
 * selection changes from a page update selectedInfos, let the other pages resync their headers,
 * then redraw every page.
 */
package cn.soldalix.groups.ui.userselect.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.userselect.callback.ItemSelectCallback;
import cn.soldalix.groups.ui.userselect.callback.UserSelectCallback;
import cn.soldalix.groups.ui.userselect.tabs.NameSelectFragment;
import cn.soldalix.groups.ui.userselect.tabs.NumberSelectFragment;
import cn.soldalix.groups.ui.userselect.tabs.SeatSelectFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectHelper;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class UserSelectTabFragment extends TitleBarFragment implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, UserSelectCallback, ItemSelectCallback {

    /**
     * Shared by every page; duplicates collapse according to GroupRelationInfo's own equality.
     */
    protected Set<GroupRelationInfo> selectedInfos = new HashSet<>();

    protected UserSelectOption option;

    public ArrayList<UserSelectFragment> fragments;

    private List<GroupRelationInfo> extraInfos, classInfos, groupInfos, departmentInfos;

    @Override
    public void onItemSelected(GroupRelationInfo item, UserSelectFragment from, int headerCount) {

    }

    public void applyUserList(GroupRelationResp resp) {
        // Rebuilt on every call, so applying the cache and then the server reply does not stack
        // entries.
        mergedInfos = new ArrayList<>();
        extraInfos = resp.getStudents();
        classInfos = resp.getGroups();
        groupInfos = resp.getRelations();
        departmentInfos = resp.getParents();

        // Each list joins the merged list only when the list is non-empty and the matching role
        // check on the option's role codes fails. The order is class, group, department, then
        // extra.
        if (!UserSelectHelper.hasRole18(getRoleIds()) && Utility.isNotEmpty((Collection<?>) classInfos)) {
            mergedInfos.addAll(classInfos);
        }
        if (!UserSelectHelper.hasRole2(getRoleIds()) && Utility.isNotEmpty((Collection<?>) groupInfos)) {
            mergedInfos.addAll(groupInfos);
        }
        if (!UserSelectHelper.hasRole3(getRoleIds()) && Utility.isNotEmpty((Collection<?>) departmentInfos)) {
            mergedInfos.addAll(departmentInfos);
        }
        if (!UserSelectHelper.hasRole4(getRoleIds()) && Utility.isNotEmpty((Collection<?>) extraInfos)) {
            mergedInfos.addAll(extraInfos);
        }
        // mark the loaded users that match the members passed in the option
        List<GroupRelationInfo> initInfos = getOption().getMembers();
        if (Utility.isNotEmpty((Collection<?>) initInfos)) {
            // Each option member marks at most one loaded user. getMembers() parses a new list on
            // every call, so removing a matched member affects only this load. A match on either
            // the user id or the related id is enough.
            for (GroupRelationInfo preSelectedInfo : mergedInfos) {
                for (Iterator<GroupRelationInfo> it = initInfos.iterator(); it.hasNext();) {
                    GroupRelationInfo info = it.next();
                    if (preSelectedInfo.getUserId().equals(info.getUserId()) || preSelectedInfo.getRelatedId().equals(info.getRelatedId())) {
                        // The option's member object goes into selectedInfos, while the loaded row
                        // is the one flagged as selected.
                        addSelected(info);
                        preSelectedInfo.setIsSelect(true);
                        it.remove();
                        break;
                    }
                }
            }

        }
        // The number and seat pages receive only extraInfos, under the same role check used by
        // hasRoles, so seatFragment exists whenever showUser is true here.
        if (!UserSelectHelper.hasRole4(getRoleIds()) && Utility.isNotEmpty((Collection<?>) extraInfos)) {
            if (getOption().showUser) {
                seatFragment.setSeatSize(resp.maxRow, resp.maxColumn);
                seatFragment.updateList(extraInfos);
            }
            if (numberFragment != null) {
                numberFragment.updateList(extraInfos);
            }
        }
        // The name page gets all four lists plus the role ids and applies them itself.
        if (nameFragment != null) {
            nameFragment.setGroupInfos(getRoleIds(), classInfos, groupInfos, departmentInfos, extraInfos);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment was detached are dropped.
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 333:
                    GroupRelationResp resp = (GroupRelationResp) response.getData();
                    // Progress is dismissed on success and failure alike; on failure, any cached
                    // list already applied stays shown.
                    if (resp != null && resp.getCode() == 1) {
                        applyUserList(resp);
                        dismissProgress();
                    } else {
                        dismissProgress();
                    }
                    break;
            }
        }
    }

    private List<GroupRelationInfo> mergedInfos;

    public void refreshOthers(UserSelectFragment skip) {
        for (UserSelectFragment fragment : fragments) {
            // A null skip refreshes every page.
            if (skip != null && fragment == skip) {
                continue;
            }
            fragment.refreshAll();
        }
    }

    public void notifyInfoChanged(UserSelectFragment from, GroupRelationInfo info) {
        // from is not used, so the source page is refreshed too.
        for (UserSelectFragment fragment : fragments) {
            fragment.refreshItem(info);
        }
    }

    public void addSelectedAll(List<GroupRelationInfo> infos) {
        selectedInfos.addAll(infos);
    }

    @Override
    public void onUsersSelected(List<GroupRelationInfo> infos, UserSelectFragment fragment) {
        // The order is: set the flags, add to the set, resync the headers on the other pages, then
        // redraw all pages including the source. Each redraw therefore sees the final state.
        UserSelectHelper.setSelectedState(infos, true);
        addSelectedAll(infos);
        for (UserSelectFragment f : fragments) {
            if (f != fragment) {
                f.onOtherSelectionChanged();
            }
        }
        refreshOthers(null);
    }

    @Override
    public void onUsersChanged(List<GroupRelationInfo> infos, boolean changed, UserSelectFragment fragment) {
        // A false flag leaves everything untouched.
        if (changed) {
            UserSelectHelper.setSelectedState(infos, false);
            removeAllSelected(infos);
            for (UserSelectFragment f : fragments) {
                if (f != fragment) {
                    f.onOtherSelectionChanged();
                }
            }
            refreshOthers(null);
        }
    }

    protected void disableNameFragment() {
        // Called right after construction, so the name page starts in single-select mode before
        // its adapter exists.
        nameFragment.setMultiSelect(false);
    }

    public void addSelected(GroupRelationInfo info) {
        selectedInfos.add(info);
    }

    public void removeSelected(GroupRelationInfo info) {
        selectedInfos.remove(info);
    }

    public void removeAllSelected(List<GroupRelationInfo> infos) {
        selectedInfos.removeAll(infos);
    }

    public class UserSelectPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The same list object the outer fragment fills, so page order here matches the tab order.
         */
        private final ArrayList<UserSelectFragment> fragments;

        public UserSelectPagerAdapter(FragmentManager fm, ArrayList<UserSelectFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }


        @Override
        public Fragment getItem(int position) {
            return fragments != null ? fragments.get(position) : null;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.student_select_root;
    }

    private ViewPager viewPager;

    private RadioGroup tabGroup;

    private UserSelectPagerAdapter pagerAdapter;

    private NumberSelectFragment numberFragment;

    private SeatSelectFragment seatFragment;

    private NameSelectFragment nameFragment;

    protected void enableNumberFragment() {
        // Called right after construction, turning on multi-select for the number page before its
        // view exists.
        numberFragment.setMultiSelect(true);
    }

    public ArrayList<String> getRoleIds() {
        // Needs option, which onCreate reads from the "option" argument.
        return option.roleCodes;
    }

    public boolean hasRoles() {
        // False when hasRole4 matches. That hides the number and seat pages and leaves extraInfos
        // out of the merged list.
        return !UserSelectHelper.hasRole4(getRoleIds());
    }

    public boolean isNameSelectAll() {
        // Requires the name page and its select-all header.
        return nameFragment.isAllSelected();
    }

    public UserSelectOption getOption() {
        return option;
    }

    public Set<GroupRelationInfo> getSelectedInfos() {
        return selectedInfos;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // groupType becomes the title and schoolId the subtitle, each only when not blank. The
        // progress shown at the end stays up until handleResponse dismisses it.
        String title = getOption().groupType;
        if (StringUtils.isNotBlank(title)) {
            UIAction.setFragmentTitle(this, title);
        }
        String nav = getOption().schoolId;
        if (StringUtils.isNotBlank(nav)) {
            UIAction.setSubTitleText(this, nav);
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        showProgress(R.string.loading_data, true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than name or number maps to the seat page. The index is that page's
        // position among the pages shown.
        UserSelectFragment target = checkedId == R.id.rb_name ? nameFragment : (checkedId == R.id.rb_number ? numberFragment : seatFragment);
        int pos = fragments.indexOf(target);
        if (pos >= 0 && viewPager.getCurrentItem() != pos) {
            viewPager.setCurrentItem(pos);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            option = bundle.getParcelable("option");
            if (option == null) {
                closeSelf();
            }
        }
    }

    @Override
    public void onPageScrolled(int pos, float off, int offp) {

    }

    @Override
    public void onPageSelected(int pos) {
        UserSelectFragment page = fragments.get(pos);
        // The reverse of onCheckedChanged. Checking the tab fires onCheckedChanged, which finds
        // the pager already on pos and does nothing, so the two listeners do not loop. The index
        // is saved per user and restored in onViewCreated.
        int checkId = page == nameFragment ? R.id.rb_name : page == numberFragment ? R.id.rb_number : R.id.rb_seat;
        tabGroup.check(checkId);
        UserSettings.setUserSelectIndex(getActivity(), getUserId2(), pos);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Gets one entry per page that reported ready; only its size is read.
     */
    public ArrayList<Boolean> loadedFlags;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) findContentView(R.id.vp);
        tabGroup = (RadioGroup) findContentView(R.id.rg);
        tabGroup.setOnCheckedChangeListener(this);
        fragments = new ArrayList<>(3);
        loadedFlags = new ArrayList<>(3);
        // Pages are added in the order name, number, seat, so a page's pager index depends on
        // which pages the option enables. For example, with only the number and seat pages, seat
        // is index 1.
        if (getOption().showGroup) {
            nameFragment = new NameSelectFragment();
            disableNameFragment();
            fragments.add(nameFragment);
            tabGroup.findViewById(R.id.rb_name).setVisibility(View.VISIBLE);
        }
        if (getOption().showOwner && hasRoles()) {
            numberFragment = new NumberSelectFragment();
            enableNumberFragment();
            tabGroup.findViewById(R.id.rb_number).setVisibility(View.VISIBLE);
            fragments.add(numberFragment);
        }
        if (getOption().showUser && hasRoles()) {
            seatFragment = new SeatSelectFragment();
            tabGroup.findViewById(R.id.rb_seat).setVisibility(View.VISIBLE);
            fragments.add(seatFragment);
        }
        // A single page needs no tab bar.
        tabGroup.setVisibility(fragments.size() > 1 ? View.VISIBLE : View.GONE);
        for (UserSelectFragment fragment : fragments) {
            fragment.setCallback(this);
            fragment.setOption(getOption());
            fragment.setDataSource(this);
            fragment.setReadyListener(new UserSelectFragment.OnAllLoadedListener() {

                @Override
                public void onAllLoaded() {
                    loadedFlags.add(true);
                    // load once every page is ready: cached list first, then the server
                    if (loadedFlags.size() == fragments.size()) {
                        // The cache key combines the user id, the fixed name get_user_list and the
                        // group number. A cached reply counts only when its code is 1, the same
                        // test applied to a server reply.
                        String content = GroupManager.buildFileGroupKey(getUserId2(), "get_user_list", getOption().groupNumber, null);
                        GroupRelationResp cachedResp = Utility.loadCacheJson(getActivity(), getUserId2(), content, GroupRelationResp.class);
                        if (cachedResp != null && cachedResp.getCode() == 1) {
                            applyUserList(cachedResp);
                        }
                        // initHandler runs before the request is sent; handleResponse applies
                        // replies with request id 333.
                        initHandler();
                        GroupManager manager = new GroupManager(getActivity());
                        manager.getUserList(getOption().groupNumber, new WeakRefResponseListener(UserSelectTabFragment.this));
                    }
                }
            });
        }
        pagerAdapter = new UserSelectPagerAdapter(getFragmentManager(), fragments);
        viewPager.addOnPageChangeListener(this);
        // With at most three pages, a limit of two keeps every page created whichever one is
        // current. Each page therefore reaches onActivityCreated and reports ready; a page never
        // created would keep the ready count below the page count.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        int tagIndex = UserSettings.getUserSelectIndex(getActivity(), getUserId2());
        // The index saved on an earlier visit; ViewPager clamps it to the pages present.
        viewPager.setCurrentItem(tagIndex);
    }
}
