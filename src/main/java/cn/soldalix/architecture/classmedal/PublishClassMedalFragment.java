/*
 * Class medal publishing form built on PublishEvaluateTabFragment, with the user list and footer
 * hidden. Medal categories of type "70" come from a cache file or from requestClassMedals.
 * toggleId keeps at most one medal selected. buildMessage turns that choice into a message of type
 * "114401" aimed at the single class passed in the "group_info" extra.
 */
package cn.soldalix.architecture.classmedal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.architecture.evaluate.PublishEvaluateTabFragment;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布勋章
 */
@FragmentName("PublishClassMedalFragment")
public class PublishClassMedalFragment extends PublishEvaluateTabFragment{

    /**
     * Decoded in onCreate from the "group_info" extra; its group id is written into the message
     * JSON.
     */
    private GroupInfo group;

    /**
     * Set and cleared together with selectedCategory by toggleId. buildMessage refuses to build a
     * message while this is empty.
     */
    private String selectedMedalId;

    private CategoryResp.Category selectedCategory;

    /**
     *
     * @param groupId 父班组的id
     * @param info 子班级
     */
    public static final Intent createIntent(Context context, String groupId, String groupName, String fuId, String msgType,
                                            GroupInfo info) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishClassMedalFragment.class);
        NormalActivity.putGroupExtras(intent, groupId, fuId, groupName, null);
        intent.putExtra("message_type", msgType);
        NormalActivity.withBackEnabled(intent);
        NormalActivity.disableSwipeBack(intent);
        NormalActivity.withSimValue(intent, 2);
        // The class is serialized with toJson10 here and read back with GroupInfo.fromJson4 in
        // onCreate.
        intent.putExtra("group_info", info.toJson10());
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String gi = getArguments().getString("group_info");
        if (StringUtils.isEmpty(gi)) {
            closeSelf();
        }
        group = GroupInfo.fromJson4(gi);
    }

    @Override
    protected Message buildMessage(boolean isDraft) {
        Message msg = null;
        Message parentMessage = buildBaseMessage();
        // No selected medal shows a toast and returns null; a null base message also leads to
        // null.
        if (StringUtils.isEmpty(selectedMedalId)) {
            showLongToastRes(R.string.publish_evaluate_err_empty_selected_medal);
        }else if (parentMessage != null) {
            msg = parentMessage;
            // msgJson is a one-element list pairing the class's group id with the medal id, while
            // the extension type holds a request carrying the full selected category.
            List<CategoryRequest> sendList = new ArrayList<>();
            CategoryRequest child = new CategoryRequest();
            sendList.add(child);
            child.setGroupId(group.getGroupId());
            child.setCategoryId(selectedMedalId);
            Gson gson = GsonUtil.getGson();
            msg.setMsgJson(gson.toJson(sendList));
            CategoryRequest parent = new CategoryRequest();
            parent.addCategory(selectedCategory);
            msg.setExtensionType(gson.toJson(parent));
            msg.setType("114401");
        }
        return msg;
    }

    @Override
    protected void toggleId(ArrayList<String> list, String service, CategoryResp.Category category) {
        // Single-choice toggle. Tapping the selected medal again removes it and clears both
        // fields; tapping any other one empties the list first. For example, with list [a],
        // tapping b gives [b] with b selected, and tapping b again gives [] with nothing selected.
        if (selectedCategory != null && list.contains(service)) {
            list.remove(service);
            selectedMedalId = null;
            selectedCategory = null;
        } else {
            if (Utility.isNotEmpty(list)) {
                list.clear();
            }
            list.add(service);
            selectedMedalId = service;
            selectedCategory = category;
        }
    }

    @Override
    public String getCategoryType() {
        return "70";
    }

    @Override
    protected CategoryResp loadCachedCategories() {
        CategoryResp r = null;
        // The cache file name is built from the user id, the group number and "1144", with the
        // remaining parts null, and is read for the current user.
        String holder = CategoryLogic.buildCategoryFileName(getUserId2(), groupNumber, null, null, null, null, null, "1144");
        r = Utility.loadCacheJson(getActivity(), getUserId2(), holder, CategoryResp.class);
        return r;
    }

    @Override
    protected void loadCategoriesRemote() {
        CategoryLogic categoryLogic = new CategoryLogic(getActivity().getApplicationContext());
        // The reply is delivered back to this fragment through a weak-reference listener.
        categoryLogic.requestClassMedals(groupNumber, getUserId2(), new WeakRefResponseListener(PublishClassMedalFragment.this));
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the user picker and the footer are hidden; the class is already fixed by the extra.
        usersView.setVisibility(View.GONE);
        view.findViewById(R.id.footer).setVisibility(View.GONE);
    }
}
