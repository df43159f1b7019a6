/*
 * Lists the places rated under one project category and lets the user rate each place, pick child
 * options in a dialog, or open the message publisher. onCreate parses the RatingItem passed as
 * JSON in the "data" argument into parentItem and takes its rule as point limits.
 * onActivityCreated creates the DormRatingManager and loads the places for groupNumber and
 * categoryId. handleResponse feeds three kinds of response into setAdapterData and reloads after
 * saves. Row clicks and rating bars store the touched row's placeId before delegating to
 * RatingBaseFragment, while parentItem stays the project item. For the point rating type, a local
 * broadcast triggers a reload.
 */
package cn.soldalix.architecture.dormrating;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormRatingManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.data.RatingSummary;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.RatingChildsBar;
import cn.soldalix.groups.ui.view.RatingLevelsBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName(value = "PublishDormRatingFromProjectFragment")
public class DormRatingProjectFragment extends RatingBaseFragment implements Handler.Callback {

    private DormRatingManager ratingService;
    /**
     * Rule of the project item, set in onCreate; it supplies the point limits and the maximum
     * score.
     */
    private RatingItem dormRatingItem;
    /**
     * Read from the "max" and "min" arguments with getInt, so they are 0 when absent; they are
     * forwarded to the publisher.
     */
    private Integer maxScore;
    private Integer minScore;

    /**
     * Group id of the first RatingItem row, refreshed on every non-empty setAdapterData.
     */
    private String projectGroupId;
    private UIAction.CommonReceiver receiver;

    public static Intent newIntent(Context context, String categoryId, String categoryName,
                                   String groupNumber, String ratingType, String parentId, RatingItem item) {
        // The item is serialized with toJsonString under "data" and parsed back in onCreate, so it
        // must not be null.
        Intent intent = NormalActivity.createFragmentIntent(context, DormRatingProjectFragment.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("ratingType", ratingType);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("data", item.toJsonString());
        NormalActivity.withBackEnabled(intent);
        return intent;
    }

    /**
     * 标记选中的子栏目
     *
     * @param categories 子栏目
     */
    private void markSelectedChilds(List<Category> categories, String json) {
        // Same matching as for a single item, applied to a given list and only for the "self"
        // type. Example: with multiSelect, "2,5" marks the children with ids 2 and 5; an empty
        // json marks nothing.
        if ("self".equals(ratingType)) {
            String ratingJson = json;
            if (!StringUtils.isEmpty(ratingJson)) {
                String[] ratingJsons;
                if (multiSelect) {
                    ratingJsons = ratingJson.split(",");
                } else {
                    ratingJsons = new String[1];
                    ratingJsons[0] = ratingJson;
                }
                if (Utility.isNotEmpty(categories)) {
                    for (String json2 : ratingJsons) {
                        for (Category childRen : categories) {
                            if (json2.equals(String.valueOf(childRen.getId()))) {
                                childRen.setIsSelect(1);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void loadPlaces() {
        // categoryId must be a decimal number; otherwise Long.parseLong throws
        // NumberFormatException.
        ratingService.getPlacesFromItem(groupNumber, Long.parseLong(categoryId), "", new WeakRefResponseListener(this));
    }

    @Override
    protected synchronized void showChildsDialog(int pos) {
        // Without children on the project item, no dialog is shown.
        List<Category> childTemps = parentItem.getChilds();
        if (childTemps == null || childTemps.isEmpty()) {
            return;
        }
        // The dialog and its views are built once and reused; the title and children are reset on
        // every show.
        if (childsDialog == null) {
            childsDialog = new Dialog(getActivity(), R.style.dialog);
            View childsView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.rating_childs_dialog, null);
            childsTitle = (TextView) childsView
                    .findViewById(cn.soldalix.ui.R.id.title);
            childsBar = (RatingChildsBar) childsView.findViewById(R.id.childs);
            childsBar.setMultiSelect(multiSelect);
            childsView.findViewById(R.id.cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (childsDialog != null && childsDialog.isShowing()) {
                                childsDialog.dismiss();
                            }
                        }
                    });
            childsView.findViewById(R.id.ok).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (childsDialog != null && childsDialog.isShowing()) {
                                childsDialog.dismiss();
                            }
                            // After closing, the OK view is forwarded to this fragment's onClick.
                            DormRatingProjectFragment.this.onClick(v);
                        }
                    });
            childsDialog.setContentView(childsView);
        }
        childsTitle.setText(StringUtils.nullToEmpty(getItemTitle(parentItem)));
        // The stored selection comes from the row at pos; a missing or blank ratingJson becomes
        // "", which marks nothing.
        RatingItem item = (RatingItem) adapter.getItem(pos);
        List<Category> childs = new ArrayList<Category>(childTemps.size());

        String ratingJson = "";
        RatingItem rating = item.dormitoryRating;
        if (rating != null) {
            String temp = rating.ratingJson;
            if (StringUtils.isNotBlank(temp)) {
                ratingJson = temp;
            }
        }
        // 拷贝用来选择的对象
        for (Category c : childTemps) {
            // Only id, name and extension are copied, so selection flags are not copied and
            // marking in the dialog leaves parentItem's own children untouched.
            Category child = new Category();
            child.setId(c.getId());
            child.setName(c.getName());
            child.setExtension(c.getExtension());
            childs.add(child);
        }
        markSelectedChilds(childs, ratingJson);
        childsBar.setChilds(childs);
        childsDialog.show();
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 4866:
                RatingSummary summary = (RatingSummary) response.getData();
                if (summary != null && summary.getCode() == 1) {
                    // Rows here are the group records of the summary.
                    List data = summary.groupRecords;
                    setAdapterData(data);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 4867:
                BaseResp taskResp = (BaseResp) response.getData();
                // Progress is dismissed on both outcomes; after a successful save the places are
                // reloaded.
                dismissProgress();
                if (taskResp != null && taskResp.getCode() == 1) {
                    loadPlaces();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 69635:
                DormRatingData resp = (DormRatingData) response.getData();
                dismissProgress();
                if (resp != null && resp.getCode() == 1) {
                    // Rows here are the per-place statistics of the rating data.
                    List data2 = resp.dormitoryRatingStatistics;
                    setAdapterData(data2);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 69637:
                BaseResp resp1 = (BaseResp) response.getData();
                dismissProgress();
                if (resp1 != null && resp1.getCode() == 1) {
                    loadPlaces();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onRatingChanged2(RatingLevelsBar ratingLevelsBar, int tag, float rating) {
        RatingItem item = (RatingItem) ratingLevelsBar.getTag();
        if (item != null) {
            // parentItem stays the project item, so only the touched row's placeId is recorded
            // before super.
            placeId = item.placeId;
            super.onRatingChanged2(ratingLevelsBar, tag, rating);
        }
    }

    @Override
    protected void setAdapterData(List data) {
        // After the base update, the first row supplies projectGroupId if it is a RatingItem; a
        // null or empty list leaves the old value.
        super.setAdapterData(data);
        if (data != null && !data.isEmpty()) {
            Object obj = data.get(0);
            if (obj instanceof RatingItem) {
                RatingItem rating = (RatingItem) obj;
                projectGroupId = rating.getGroupId();
            }
        }
    }

    @Override
    protected void onPointItemSelected(RatingItem item) {
        // The publisher targets the row's group and name, while the category id and name come from
        // the project, and the limits come from the arguments rather than the rule.
        Intent intent = PublishMessage.buildIntentWithType(getActivity(), null,
                item.getGroupId(), item.getName(), null, "128501");
        intent.putExtra("category_id", String.valueOf(categoryId));
        intent.putExtra("ratingType", ratingType);
        intent.putExtra("category_name", parentItem.getName());
        intent.putExtra("placeId", item.placeId);
        intent.putExtra("max", maxScore);
        intent.putExtra("min", minScore);
        startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (isAdded()) {
                    loadPlaces();
                }
                break;
        }
        return false;
    }

    @Override
    public String getItemTitle(RatingItem itme) {
        // Never returns null, so the dialog title and other callers get an empty string for an
        // unnamed item.
        return StringUtils.nullToEmpty(itme.getName());
    }

    // 这里需要根据情况选择 childs
    @Override
    protected List<Category> getSelectedChilds(RatingItem item) {
        // Returns null when the row has no stored rating, the json is empty, or the project item
        // has no children. Otherwise every child whose id equals a stored id is added. Example:
        // multiSelect with "2,5" and children 2, 5, 9 gives [2, 5]. The flags are set on
        // parentItem's own children, so they remain set for later calls.
        List<Category> selectedChilds = null;
        RatingItem rating = item.dormitoryRating;
        if (rating != null) {
            String json = rating.ratingJson;
            if (!StringUtils.isEmpty(json)) {
                String[] ratingJsons;
                if (multiSelect) {
                    ratingJsons = json.split(",");
                } else {
                    ratingJsons = new String[1];
                    ratingJsons[0] = json;
                }
                List<Category> childRens = parentItem.getChilds();
                selectedChilds = new ArrayList<Category>();
                if (Utility.isNotEmpty(childRens)) {
                    for (String json2 : ratingJsons) {
                        for (Category childItem : childRens) {
                            if (json2.equals(String.valueOf(childItem.getId()))) {
                                childItem.setIsSelect(1);
                                selectedChilds.add(childItem);
                            }
                        }
                    }
                } else {
                    selectedChilds = null;
                }
            }
        }
        return selectedChilds;
    }

    @Override
    protected Integer getRuleMaxScore() {
        // Falls back to 10 when no rule was parsed.
        return (dormRatingItem != null) ? dormRatingItem.maxScore : Integer.valueOf(10);
    }

    @Override
    protected void onAddRemark() {
        // Remark for the whole project: no target group, rating_by 2, and the project's group
        // number sent as the parent.
        Intent intent = PublishMessage.buildIntentWithType(getActivity(), null, null, categoryName, null, "128501");
        intent.putExtra("rating_by", 2);
        intent.putExtra("parent_group_number", groupNumber);
        intent.putExtra("category_id", String.valueOf(categoryId));
        intent.putExtra("category_name", categoryName);
        startActivity(intent);
    }

    @Override
    protected void onViewRemarks() {
        // groupNumber is passed both as the group and as the parent group, with mode 2.
        Intent intent = DormRatingRemarkListFragment.newIntent(getActivity(), groupNumber, null,
                categoryId, categoryName, groupNumber, 2);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The manager must exist before loadPlaces, which uses it at once.
        ratingService = new DormRatingManager(getActivity().getApplicationContext());
        loadPlaces();

        // On a SAVE_GROUP_EVALUATES local broadcast, the receiver sends message 1 to
        // handleMessage, which reloads the places.
        if ("point".equals(ratingType)) {
            receiver = new UIAction.CommonReceiver(this, new Handler(this), 1,
                    "cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        ratingType = bundle.getString("ratingType");
        // getInt yields 0 for a missing key, so the limits are never null.
        maxScore = bundle.getInt("max");
        minScore = bundle.getInt("min");
        String json = bundle.getString("data");
        // Only when "data" is present are parentItem, the rule and the point limits set.
        if (StringUtils.isNotBlank(json)) {
            parentItem = RatingItem.parseRating(json);
            dormRatingItem = parentItem.rule;
            initPointLimit(dormRatingItem);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows give negative adjusted positions and are skipped; every other row is cast to
        // RatingItem and its placeId is stored before super.
        if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            RatingItem item = (RatingItem) parent.getItemAtPosition(position);
            placeId = item.placeId;
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only user-driven changes count; values set while binding rows are ignored.
        if (fromUser) {
            RatingItem item = (RatingItem) ratingBar.getTag();
            if (item != null) {
                placeId = item.placeId;
                super.onRatingChanged(ratingBar, rating, fromUser);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(categoryName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The subtitle always shows today's date; no time argument is read here.
        String formattedDate = DateTimeUtil.formatDayDate(getActivity(), new Date());
        UIAction.setSubTitleText(this, formattedDate);
    }

}
