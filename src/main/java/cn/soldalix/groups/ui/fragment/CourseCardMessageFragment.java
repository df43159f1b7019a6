/*
 * Group message screen that switches between the chat message list and a menu of course categories
 * for the same group. onCreate reads the school, group, class and type from the arguments.
 * onViewCreated builds the title bar and the message URI. onActivityCreated loads cached messages,
 * starts the loaders and shows a cached category menu, then requests a fresh one whose reply
 * arrives in handleResponse. Loader 2 feeds unread counts to the title badge, and the column
 * toggle stores the chosen mode per group in preferences. Group type "14" opens on the category
 * menu and does not start loader 1.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseCollegeManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UnreadCountManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.ExtraDataLoader;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.NotifyList;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.ui.view.MGRelativeLayout;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MediaInputView;
import cn.soldalix.groups.utils.InputBarView;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 展示卡片群消息的Fragment
 *
 */
@FragmentName(value = "CourseCardMessageFragment")
public class CourseCardMessageFragment extends CardMessageListFragment {

    private String title;
    private String subTitle;

    /**
     * Category menu list, taken from getListView(); while column mode is on it is shown in place
     * of refreshListView.
     */
    private ListView listView2;
    private CategoryAdapter categoryAdapter;
    private ImageButton notifyButton;
    private NotifyNumberView notifyNumberView3;
    private Uri groupUri;

    /**
     * Kept across restarts of loader 2, so the same loader is reused with updated group IDs
     * instead of being rebuilt.
     */
    private ExtraDataLoader contentLoader;
    /**
     * Holds only groupId when do-not-disturb is on for this group, otherwise stays null; passed to
     * the unread-count loader.
     */
    private ArrayList<String> selectedIds;

    /**
     * 展示菜单表
     *
     * @param categoryList 表
     */
    private void showCategoryMenu(List<Category> categoryList) {
        // Because the adapter is created lazily, items can be set before listView2 is bound to it.
        CategoryAdapter adapter = getCategoryAdapter();
        if (adapter != null) {
            adapter.setItems(categoryList);
            adapter.setShowArrow(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 切换栏目列表与消息列表
     *
     * @param p true 显示栏目列表,false 显示消息列表
     */
    private void animateProgress(boolean p) {
        // Before both views exist the toggle does nothing, and the stored mode is left unchanged.
        if (listView2 == null || avatarImage == null) {
            return;
        }
        if (p) {
            listView2.setVisibility(View.VISIBLE);
            refreshListView.setVisibility(View.GONE);
            avatarImage.setImageResource(R.drawable.ico_dynamic);
            // The mode is stored under groupId, so each group remembers its own setting.
            AppPreferences.setShowColumnModel(getActivity(), groupId, Constants.EnableFlag.ENABLED.intValue());
        } else {
            listView2.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
            avatarImage.setImageResource(R.drawable.ico_outline);
            AppPreferences.setShowColumnModel(getActivity(), groupId, Constants.EnableFlag.DISABLED.intValue());
        }
    }

    private CategoryAdapter getCategoryAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(getActivity());
        }

        return categoryAdapter;
    }

    @Override
    protected void handleResponse(Response r) {
        if (!isAdded()) {
            return;
        }
        switch (r.getRequestInfo().getRequestId()) {
            // Category list reply: a failed reply, or one with an empty list, leaves the menu
            // already shown (for example the cached one) in place.
            case 3073:
                CategoryResp catalogResp = (CategoryResp) r.getData();
                if (catalogResp != null && catalogResp.getCode() == 1) {
                    List<Category> categoryList = catalogResp.getCategorys();
                    if (categoryList != null && !categoryList.isEmpty()) {
                        showCategoryMenu(categoryList);
                    }
                }
                break;
            default:
                super.handleResponse(r);
                break;
        }
    }

    /** Shows the unread count on the title's notify badge (the badge exists once the view is made). */
    private void updateNotifyCount(int count) {
        if (notifyNumberView3 != null) {
            notifyNumberView3.setNumber(count);
        }
    }

    /**
     * Reads this group's count from the result maps; a missing map, or no entry for groupId, shows
     * as 0 on the badge.
     */
    public void updateNotifyCount(UnreadCountManager.UnreadResult result) {
        HashMap<String, Integer> notifyCountMap = result.getNotifyCounts();
        HashMap<String, Integer> otherCountMap = result.getOtherCounts();
        Integer notifyNumber = null;
        if (notifyCountMap != null) {
            notifyNumber = notifyCountMap.get(groupId);
        }
        if (otherCountMap != null) {
            notifyNumber = otherCountMap.get(groupId);
        } else {
            notifyNumber = null;
        }
        updateNotifyCount(notifyNumber != null ? notifyNumber : 0);
    }

    @Override
    protected boolean applyTitleColor(View root, int titleHeight) {
        // A positive titleHeight gives the top padding view that height and the title bar
        // background, tells an MGRelativeLayout root the same height, and returns true; zero or
        // less defers to the parent.
        if (titleHeight > 0) {
            View topView = root.findViewById(R.id.title_bar_padding_top);
            topView.setBackgroundDrawable(root.getResources().getDrawable(R.drawable.bg_title_bar));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight);
            topView.setLayoutParams(lp);
            if (root instanceof MGRelativeLayout) {
                ((MGRelativeLayout) root).setTranslucentStatus(titleHeight);
            }
            return true;
        } else {
            return super.applyTitleColor(root, titleHeight);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.course_card_message;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgress2();
        refreshHeaderViews();
        boolean canSendMessage = true;
        // In type "13" groups only a member whose type is "1" may send; a member not found in the
        // local database cannot.
        if ("13".equals(groupType)) {
            ContentQueries.GroupMember user = ContentQueries.GroupMember.queryMember(getActivity(),
                    groupId, getUserId2(), getUserId2());
            canSendMessage = (user != null) && ("1".equals(user.getType()) || "1".equals(user.getType()));
        }

        // Only when sending is allowed is the new-message badge refreshed and canLoadMore set.
        if (canSendMessage) {
            updateNewMessageBadge();
            canLoadMore = true;
        }

        reloadCachedMessages();

        ensureListView();
        initHandler();
        loadOlderMessages2();

        // The do-not-disturb flag counts as on for "TRUE" in any case. It must be read before
        // loader 2 starts, because onCreateLoader passes selectedIds to that loader.
        String value = ContentQueries.MsgExtRecord.queryObjByCIdMTEx(getActivity(), getUserId2(), "m_disturb_on", getUserId2(), groupId);
        if ("TRUE".equalsIgnoreCase(value)) {
            selectedIds = new ArrayList<String>(1);
            selectedIds.add(groupId);
        }
        // Loader 1 gets the school under "group_id" and the group under "group_number", the same
        // keys onCreate reads.
        final Bundle args = new Bundle(2);
        args.putString("group_id", schoolId);
        args.putString("group_number", groupId);
        if (!"14".equals(groupType)) {
            getLoaderManager().initLoader(1, args, this);
        }
        // Loader 2 builds its own state in onCreateLoader, so no arguments are passed.
        getLoaderManager().initLoader(2, null, this);

        listView2 = getListView();
        if (listView2 != null) {
            listView2.setAdapter(getCategoryAdapter());
            listView2.setVisibility(View.GONE);
            String userId = getUserId2();
            // The cache key joins user, group and the "12" kind, and the same three values go into
            // the request below.
            String catalogFileName = CourseCollegeManager.joinKey(userId, groupId, "12");
            CategoryResp resp = Utility.loadCacheJson(getActivity(), userId,
                    catalogFileName, CategoryResp.class);
            // ts stays 0 when there is no valid cache; otherwise the cached timestamp is sent with
            // the request.
            long ts = 0;
            if (resp != null && resp.getCode() == 1) {
                if (resp.getTs() != null) {
                    ts = resp.getTs();
                }
                showCategoryMenu(resp.getCategorys());
            }
            initHandler();
            // The reply is handled in handleResponse, which ignores it if the fragment is no
            // longer added.
            new CourseCollegeManager(getActivity().getApplicationContext()).getSubjectMergeList(userId, groupId, "12", ts, true, new WeakRefResponseListener(this));
            // The starting mode depends only on group type: "14" opens on the category menu and
            // other types on messages. Either way the stored preference is overwritten.
            animateProgress("14".equals(groupType));
        }
    }

    @Override
    protected Uri getContentUri() {
        return groupUri;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            if (groupId != null) {
                Intent intent = NormalActivity.buildGroupOnlineIntent(getActivity(), schoolId, groupId, classId, groupType, readOnly);
                startActivity(intent);
            }
        } else if (id == R.id.title_right_btn) {
            startActivity(NormalActivity.buildGroupInfoIntent(getActivity(), schoolId, groupId, classId));
        } else if (id == R.id.img_btn_column_wrapper) {
            // A hidden menu means switch to it, and a visible one means switch back to messages.
            boolean p = listView2.getVisibility() == View.GONE;
            animateProgress(p);
        } else if (id == R.id.title_notify) {
            if (groupId != null) {
                Intent intent = NotifyList.createIntent(getActivity(), schoolId, groupId, classId, groupType);
                NotifyList.putShowOnlyNew(intent, true);
                startActivity(intent);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments or a school ID the screen closes before any other field is read.
        if (args == null) {
            closeSelf();
            return;
        }
        schoolId = args.getString("group_id");
        if (StringUtils.isEmpty(schoolId)) {
            closeSelf();
            return;
        }
        groupId = args.getString("group_number");
        classId = args.getString("group_name");
        groupType = args.getString("group_type");
        title = args.getString("title");
        subTitle = args.getString("sub_title");
    }

    @Override
    public Loader onCreateLoader(int id, Bundle data) {
        switch (id) {
            case 2:
                // On restart the existing loader is reused: its group IDs are refreshed and
                // onContentChanged makes it reload.
                if (contentLoader == null) {
                    contentLoader = new ExtraDataLoader(getActivity(), getUserId2(), groupId);
                    contentLoader.setGroupIds(selectedIds);
                } else {
                    contentLoader.setGroupIds(selectedIds);
                    contentLoader.onContentChanged();
                }
                return contentLoader;
        }
        return super.onCreateLoader(id, data);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 2:
                // Loader 2 delivers unread counts, which go to the title badge.
                updateNotifyCount((UnreadCountManager.UnreadResult) data);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        ((TextView) view.findViewById(R.id.title_text_1)).setText(StringUtils.nullToEmpty(title));
        TextView subTitleView = (TextView) view.findViewById(R.id.sub_title_text);
        if (StringUtils.isEmpty(subTitle)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(StringUtils.nullToEmpty(subTitle));
        }
        UIAction.setRightImageButton(view, R.drawable.ic_title_bar_contacts, this);
        // getContentUri returns this URI, so it stays null until this view has been created.
        groupUri = MessageManager.getMessagesUri(groupId);
        notifyButton = (ImageButton) view.findViewById(R.id.title_notify);
        // The notify button starts hidden, and its badge view is kept for updateNotifyCount.
        notifyButton.setVisibility(View.GONE);
        notifyButton.setOnClickListener(this);
        notifyNumberView3 = (NotifyNumberView) view.findViewById(R.id.title_notify_num);
    }

    @Override
    public boolean isReady() {
        // Ready only when the input bar exists and is visible.
        final InputBarView inputBar = getInputBar();
        return inputBar != null && inputBar.getVisibility() == View.VISIBLE;
    }
}
