/*
 * Shows the group ratings for one rating category and lets the user rate by picking child options
 * in a dialog. onCreate reads ratingType and the max and min bounds from the arguments, and
 * onActivityCreated requests the category's rating rule. A 4869 reply stores the category and
 * rule, then loads the group ratings (4866); a successful 4867 reply reloads them.
 * selectedCategory is set only by the 4869 reply: showChildsDialog and getChilds return early
 * without it, while fillSelfRating and onItemSelected dereference it. In "point" mode a local
 * broadcast triggers the same reload through handleMessage, and onDestroyView removes the
 * receiver.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupEvaluateRequester;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.data.RatingSummary;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.RatingChildsBar;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按分类评分打分----群评价（分类评分）
 */
@FragmentName("ClassCategoryRatingFragment")
public class ClassCategoryRatingFragment extends RatingBaseFragment implements Handler.Callback {

    /**
     * Category with its child options, taken from the 4869 reply; stays null until that reply
     * arrives.
     */
    private CategoryResp.Category selectedCategory;
    /**
     * Taken from the first group record in setListItems; not read elsewhere in this class.
     */
    private String remark;
    private GroupEvaluateRequester ratingRequester2;
    /**
     * Registered only in "point" mode and removed in onDestroyView.
     */
    private UIAction.CommonReceiver resultReceiver;

    /**
     * Marks matching categories with isSelect 1, but only in "self" mode with a non-empty id
     * string; other modes leave the copies unmarked.
     */
    private void markSelected(List<CategoryResp.Category> categories, String s) {
        if ("self".equals(ratingType) && !StringUtils.isEmpty(s)) {
            // Example: multi-select "12,15" marks ids 12 and 15; single-select treats "12,15" as
            // one id that never matches.
            String[] selectedIds = multiSelect ? s.split(",") : new String[]{s};

            if (Utility.isNotEmpty(categories)) {
                for (String selectedId : selectedIds) {
                    for (CategoryResp.Category category : categories) {
                        if (selectedId.equals(String.valueOf(category.getId()))) {
                            category.setIsSelect(1);
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Reloads the group ratings for this category (request 4866).
     */
    private void reloadGroupRatings() {
        // categoryId must be a numeric string, or Long.parseLong throws.
        ratingRequester2.getGroupEvaluateByType(Long.parseLong(categoryId), groupNumber, 0, new WeakRefResponseListener(this));
    }

    /**
     * 请求评分分类规则
     */
    private void requestRatingRule() {
        // The rule reply is the one that sets selectedCategory and ratingRule.
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("categoryId", String.valueOf(categoryId));
        ratingRequester2.getRatingCategory(getUserId2(), this.groupNumber, "104901", reqMap, new WeakRefResponseListener(this));
    }


    /**
     * ratingRule comes from the 4869 reply; maxScore and minScore come from the arguments and are
     * forwarded only in onItemSelected.
     */
    private RatingItem ratingRule;
    private Integer maxScore;
    private Integer minScore;

    @Override
    protected void fillSelfRating(RatingSummary summary) {
        // Builds the user's own rating from selectedCategory and the dialog's child selections.
        RatingItem groupRating = new RatingItem();
        summary.groupRating = groupRating;

        // Requires the 4869 reply; with selectedCategory still null the next line throws.
        CategoryResp.Category category = selectedCategory;

        groupRating.setType(category.getName());
        groupRating.setTypeId(category.getId());
        groupRating.setGroupId(ratingItem.group.getGroupId());
        groupRating.userId = getUserId2();
        // The category's parentId must be a numeric string.
        groupRating.parentId = Long.parseLong(category.getParentId());
        groupRating.method = ratingItem.ratingMethod;

        List<CategoryResp.Category> childs = childsBar.getChilds();
        StringBuilder sb = new StringBuilder();
        BigDecimal bigDecimal = new BigDecimal(0);
        // Example: children 3 (extension "2.5") and 7 (extension "1") selected give ratingJson
        // "3,7" and score 3.5; each selected extension must parse as a number.
        for (CategoryResp.Category child : childs) {
            Long id = child.getId();
            if (id != null) {
                Integer isSelect = child.getIsSelect();
                if (isSelect != null && 1 == isSelect.intValue()) {
                    sb.append(id).append(",");
                    // 累加评分
                    bigDecimal = bigDecimal.add(new BigDecimal(Double.parseDouble(child.getExtension())));
                }
            }
        }
        // Nothing selected is sent as a delete, as in RatingBaseFragment.fillSelfRating.
        // Otherwise the trailing comma is removed.
        if (sb.length() < 1) {
            groupRating.isDelete = "1";
        } else {
            groupRating.setScore(bigDecimal.floatValue());
            groupRating.ratingJson = sb.deleteCharAt(sb.length() - 1).toString();
        }
    }


    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Request ids route the rule, the rating list and the send reply; unknown ids go to the
        // superclass.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 4869:
                // The rule reply is checked only for a non-null body, not for a result code.
                RatingItem lastDateRatingRule = (RatingItem) response.getData();
                if (lastDateRatingRule != null) {
                    selectedCategory = lastDateRatingRule.category;
                    ratingRule = lastDateRatingRule.rule;
                    initMaxPoint(ratingRule);
                    // Ratings are loaded only after the rule arrives, so rows can use
                    // selectedCategory and the max score.
                    reloadGroupRatings();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 4866:
                RatingSummary ratingSummary = (RatingSummary) response.getData();
                if (ratingSummary != null && ratingSummary.getCode() == 1) {
                    setListItems(ratingSummary.groupRecords);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 4867:
                BaseResp ratingSend = (BaseResp) response.getData();
                // The progress shown for the send is closed before the result is checked.
                dismissProgress();
                if (ratingSend != null && ratingSend.getCode() == 1) {
                    reloadGroupRatings();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setListItems(List objs) {
        super.setListItems(objs);

        // A null or empty list keeps the previous remark.
        if (objs != null && !objs.isEmpty()) {
            Object obj = objs.get(0);
            if (obj instanceof RatingItem) {
                // 群评价-按分类评分-本人暂用groupId去存储remark
                remark = ((RatingItem) obj).getGroupId();
            }
        }
    }

    @Override
    protected synchronized void showChildsDialog() {
        // Synchronized so overlapping calls cannot both create the dialog; it does nothing without
        // a category or child options.
        if (selectedCategory == null) {
            return;
        }

        List<CategoryResp.Category> childs = selectedCategory.getChilds();
        if (childs == null || childs.isEmpty()) {
            return;
        }
        // The dialog and its title and bar are built once and reused; multiSelect is applied only
        // at that time.
        if (childsDialog == null) {
            childsDialog = new Dialog(getActivity(), R.style.dialog);
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.rating_childs_dialog, null);
            childsTitle = (TextView) v.findViewById(R.id.title);
            childsBar = (RatingChildsBar) v.findViewById(R.id.childs);
            childsBar.setMultiSelect(multiSelect);
            v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childsDialog != null && childsDialog.isShowing()) {
                        childsDialog.dismiss();
                    }
                }
            });
            v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childsDialog != null && childsDialog.isShowing()) {
                        childsDialog.dismiss();
                    }
                    // OK closes the dialog and forwards the click to this fragment's onClick.
                    ClassCategoryRatingFragment.this.onClick(v);
                }
            });
            childsDialog.setContentView(v);
        }

        childsTitle.setText(StringUtils.nullToEmpty(getTitleText(ratingItem)));


        // Copies keep only id, name and extension, so marks made in the dialog do not touch
        // selectedCategory's children.
        List<CategoryResp.Category> newChilds = new ArrayList<CategoryResp.Category>(childs.size());
        String ratingJson = ratingItem.ratingJson;
        for (CategoryResp.Category c : childs) {
            CategoryResp.Category nc = new CategoryResp.Category();
            nc.setId(c.getId());
            nc.setName(c.getName());
            nc.setExtension(c.getExtension());
            newChilds.add(nc);
        }

        // Pre-marks the copies from the current rating's ratingJson before they are shown.
        markSelected(newChilds, ratingJson);

        childsBar.setChilds(newChilds);
        childsDialog.show();
    }

    @Override
    protected void onItemSelected(RatingItem rating) {
        // 群评价-按分类评分-老师打分
        Intent intent = PublishMessage.buildIntentWithType(getActivity(), null, rating.group.getGroupId(), rating.getName(), null, "1107");
        // selectedCategory must be set here; max and min come from the arguments.
        intent.putExtra("category_id", String.valueOf(categoryId));
        intent.putExtra("ratingType", ratingType);
        intent.putExtra("category_name", selectedCategory.getName());
        intent.putExtra("max", maxScore);
        intent.putExtra("min", minScore);
        startActivity(intent);
    }

    @Override
    public String getTitleText(RatingItem rating) {
        // A null group name gives an empty title.
        String name = rating.group.getGroupName();
        return StringUtils.nullToEmpty(name);
    }

    @Override
    protected List<CategoryResp.Category> getChilds(RatingItem rating) {
        // Returns the children named in the rating's ratingJson, in id order, or null when the
        // text, the category or its children are missing.
        List<CategoryResp.Category> displaySelectedItems = null;

        String ratingJson = rating.ratingJson;
        if (StringUtils.isEmpty(ratingJson)) {
            return null;
        }

        String[] selectedCategoryIds = null;
        // Single-select treats the whole text as one id.
        selectedCategoryIds = multiSelect ? ratingJson.split(",") : new String[]{ratingJson};

        if (selectedCategory == null) {
            return null;
        }
        List<CategoryResp.Category> childs = selectedCategory.getChilds();
        displaySelectedItems = new ArrayList<CategoryResp.Category>();
        if (Utility.isNotEmpty(childs)) {
            for (String selectedCategoryId : selectedCategoryIds) {
                for (CategoryResp.Category c : childs) {
                    // Matches are marked on selectedCategory's shared child objects and are never
                    // cleared here; a repeated id adds the same child twice.
                    if (selectedCategoryId.equals(String.valueOf(c.getId()))) {
                        c.setIsSelect(1);
                        displaySelectedItems.add(c);
                    }
                }
            }
        } else {
            return null;
        }
        return displaySelectedItems;
    }

    @Override
    protected Integer getMaxScore() {
        // Defaults to 10 without a rule; the local variable shadows the field, so the argument max
        // is not used here.
        Integer maxScore = 10;
        if (ratingRule != null) {
            maxScore = ratingRule.maxScore;
        }
        return maxScore;
    }

    @Override
    protected void onAddRemark() {
        // 群评价-按分类评分-备注
        Intent intent = PublishMessage.buildIntentWithType(getActivity(), null, null, categoryName, null, "1107");
        // rating_by 2 and the parent group number go with the remark screen.
        intent.putExtra("rating_by", 2);
        intent.putExtra("parent_group_number", groupNumber);
        intent.putExtra("category_id", String.valueOf(categoryId));
        startActivity(intent);
    }

    @Override
    protected void onViewRemarks() {
        // 群评价-按分类评分-查看备注
        Intent intent = NormalActivity.openRating(getActivity(), groupNumber, null, categoryId, categoryName, groupNumber, 2);
        // from_where "1" goes with the remarks list.
        intent.putExtra("from_where", "1");
        startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 comes from the broadcast receiver's handler; reloading is skipped once
        // detached.
        switch (msg.what) {
            case 1:
                if (isAdded()) {
                    // 刷新数据
                    reloadGroupRatings();
                }
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        ratingRequester2 = new GroupEvaluateRequester(getActivity().getApplicationContext());
        // Requests the rule first; the ratings list is fetched only from its reply.
        requestRatingRule();

        // Only "point" mode listens for the save broadcast that triggers a refresh.
        if ("point".equals(ratingType)) {
            resultReceiver = new UIAction.CommonReceiver(this, new Handler(this), 1,
                    "cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultReceiver, intentFilter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        ratingType = args.getString("ratingType");
        // getInt returns 0 for a missing key, so absent bounds become 0, not null.
        maxScore = args.getInt("max");
        minScore = args.getInt("min");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after unregistering so a second call does nothing.
        if (resultReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(categoryName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The subtitle shows today's date, formatted by DateTimeUtil.
        UIAction.setSubTitleText(this, DateTimeUtil.formatDayDate(getActivity(), new Date()));
    }
}
