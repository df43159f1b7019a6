/*
 * Shows a group's evaluation summary for one day: a header with the total score and a list of
 * rated categories grouped under parent-name headers. onCreate reads the arguments, onViewCreated
 * sets the title, the date and a hidden header row, and onActivityCreated sends the summary
 * request whose reply (4865) fills the total and the list. A successful save (4867) or, for the
 * "point" rating type, a local save-evaluations broadcast delivered as handler code 1 calls
 * requestRatingSummary again. Selecting a row, adding a remark or viewing remarks each open
 * another screen with the group and category details as extras.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.GroupEvaluateRequester;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.data.RatingSummary;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 班级评价
 */

@FragmentName("ClassRatingFragment")
public class ClassRatingFragment extends RatingBaseFragment implements Handler.Callback {

    /**
     * From the "book_name" argument; getBoolean yields false when the key is absent, so this is
     * never null after onCreate.
     */
    private Boolean bookFlag;
    private String groupName;
    /**
     * The R.id.item child of the list header, hidden until updateTotalScore has a summary to show.
     */
    private View headerView;
    /**
     * From the "data" argument, 0 when absent; value 1 together with the membership check or
     * bookFlag makes rows clickable.
     */
    private Integer mode;
    private String parentGroupNumber;
    private UIAction.CommonReceiver receiver;
    private GroupEvaluateRequester requestService;
    /**
     * Compact date string from the arguments; it drives the subtitle and the summary request and
     * is passed to the rating editor. Empty means today for the subtitle.
     */
    private String time;

    /**
     * Splits records into top-level ones (parentId "0" and no parent name) and groups keyed by
     * parent name, kept in first-seen order by the LinkedHashMap. With no groups the list shows
     * only the top items; otherwise the top items come first, then for each group a Category
     * header carrying just the name followed by that group's records. Example: A top, B "Safety",
     * C "Hygiene", D "Safety" gives [A, Safety, B, D, Hygiene, C].
     */
    private void fillGroupRating(RatingSummary summary) {
        Map<String, List<RatingItem>> titleValues = new LinkedHashMap<String, List<RatingItem>>();
        List<RatingItem> topItems = new ArrayList<RatingItem>();

        List<RatingItem> ratingItems = summary.ratingRecords;
        for (RatingItem item : ratingItems) {
            // Selections are marked on each record's children before grouping.
            markSelectedChildren(item);
            CategoryResp.Category category = item.category;
            String key = category.getParentName();
            String parentId = category.getParentId();
            if (parentId != null && parentId.equals("0") && StringUtils.isEmpty(key)) {
                topItems.add(item);
            } else {
                // A record whose parent id is not "0" but whose parent name is empty still goes
                // into a group, keyed by that empty name.
                List<RatingItem> values = titleValues.get(key);
                if (values == null) {
                    values = new ArrayList<RatingItem>();
                    titleValues.put(key, values);
                }
                values.add(item);
            }
        }

        if (titleValues.isEmpty()) {        //底层的级别(没有父级)
            // With no top items either, setListItems is not called and the previous rows stay.
            if (!topItems.isEmpty()) {           //所有的数据
                setListItems(topItems);
            }
        } else {                                    //高层 是有列表
            List<Object> items = new LinkedList<Object>();
            if (Utility.isNotEmpty((Collection<?>) topItems)) {
                items.addAll(topItems);
            }
            Set<Map.Entry<String, List<RatingItem>>> es = titleValues.entrySet();
            for (Map.Entry<String, List<RatingItem>> item : es) {
                String key = item.getKey();
                CategoryResp.Category category = new CategoryResp.Category();
                category.setName(key);
                items.add(category);
                items.addAll(item.getValue());
            }
            // When sections are shown, the header loses its bottom margin.
            if (headerView != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
                params.bottomMargin = 0;
                headerView.setLayoutParams(params);
            }

            // The list passed here mixes RatingItem rows and Category header objects.
            setListItems(items);
        }
    }

    /**
     * Sums every record's score with BigDecimal and writes it into the header with at most two
     * decimals. new BigDecimal(float) keeps the float's binary error, which the two-decimal format
     * hides. Example: 2.5, 3.25 and 1 give 6.75, shown as "6.75"; 4 and 6 give "10" with no
     * decimals.
     */
    private void updateTotalScore(RatingSummary summary) {
        if (headerView != null) {
            List<RatingItem> ratingRecords = summary.ratingRecords;
            // A null record list leaves the header as it was.
            if (ratingRecords == null) {
                return;
            }
            BigDecimal totalScore = new BigDecimal(0);
            for (RatingItem items : ratingRecords) {
                float score = items.getScoreValue();
                totalScore = totalScore.add(new BigDecimal(score));
            }
            headerView.setVisibility(View.VISIBLE);
            double wanted = totalScore.doubleValue();
            DecimalFormat df = new DecimalFormat("###.##");
            ((TextView) headerView.findViewById(R.id.value)).setText(getString(R.string.supervisor_evaluation_all_score, df.format(wanted)));
        }
    }

    /**
     * Acts only for the "self" type: ratingJson holds the selected child ids, comma-separated when
     * multiSelect is set, otherwise a single id. Each id marks the first child whose id string
     * equals it. Example: "12,15" with multiSelect and children 12, 13, 15 marks 12 and 15;
     * without multiSelect the whole "12,15" is one id and matches none of them.
     */
    private void markSelectedChildren(RatingItem item) {
        if ("self".equals(ratingType)) {
            String ratingJson = item.ratingJson;
            if (StringUtils.isEmpty(ratingJson)) return;
            String[] categoryId;
            if (multiSelect) {
                categoryId = ratingJson.split(",");
            } else {
                categoryId = new String[]{ratingJson};
            }
            CategoryResp.Category category = item.category;
            if (category == null) {
                return;
            }
            List<CategoryResp.Category> childes = category.getChilds();
            if (Utility.isNotEmpty((Collection<?>) childes)) {
                for (String id : categoryId) {
                    for (CategoryResp.Category item1 : childes) {
                        if (id.equals(String.valueOf(item1.getId()))) {
                            item1.setIsSelect(1);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getTitleText(RatingItem item) {
        return item.category.getName();
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive once the fragment is no longer added are ignored.
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 4865: {
                    RatingSummary getResp = (RatingSummary) response.getData();
                    // Progress is hidden whether or not the request succeeded.
                    hideProgress();
                    if (getResp != null && getResp.getCode() == 1) {
                        // The total is updated before the emptiness check, so a result with an
                        // empty record list still shows the header.
                        updateTotalScore(getResp);
                        List<RatingItem> ratingItems = getResp.ratingRecords;
                        if (!Utility.isEmpty((Collection<?>) ratingItems)) {
                            // The first record's rule sets the score bounds for the whole list.
                            initMaxPoint(ratingItems.get(0).rule);
                            fillGroupRating(getResp);
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;

                // A successful save reloads the summary.
                case 4867: {
                    BaseResp saveResp = (BaseResp) response.getData();
                    hideProgress();
                    if (saveResp != null && saveResp.getCode() == 1) {
                        requestRatingSummary();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;

                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    protected void onAddRemark() {
        // Remark for the whole group: message type "1107" with rating_by 1 and the parent group
        // number.
        Intent exitIntent = PublishMessage.buildIntentWithType(getActivity(), null, groupNumber, groupName, null, "1107");
        exitIntent.putExtra("rating_by", 1);
        exitIntent.putExtra("parent_group_number", parentGroupNumber);
        startActivity(exitIntent);
    }

    @Override
    protected void onItemSelected(RatingItem item) {
        // Opens the same message editor for one category, passing its id, name, the rating type,
        // the day and the score bounds; item.rule must be set for every record that can be
        // selected here.
        Intent exitIntent = PublishMessage.buildIntentWithType(getActivity(), null, groupNumber, item.getName(), null, "1107");
        exitIntent.putExtra("category_id", String.valueOf(item.category.getId()));
        exitIntent.putExtra("category_name", item.category.getName());
        exitIntent.putExtra("ratingType", ratingType);
        exitIntent.putExtra("time", time);
        RatingItem ratingItem = item.rule;
        exitIntent.putExtra("max", ratingItem.maxPoint);
        exitIntent.putExtra("min", ratingItem.minPoint);
        startActivity(exitIntent);
    }

    @Override
    protected void onViewRemarks() {
        // Opens the group's remark list, marked with from_where "1".
        Intent exitIntent = NormalActivity.openRating(getActivity(), groupNumber, groupName, null, null, parentGroupNumber, 1);
        exitIntent.putExtra("from_where", "1");
        startActivity(exitIntent);
    }

    private void requestRatingSummary() {
        // Asks for the summary of the groupNumber field on the given day; the listener holds this
        // fragment and the reply is handled in handleResponse.
        requestService.getGroupEvaluateByGroupNumber(groupNumber, 0, time, new WeakRefResponseListener(this));
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Code 1 is the one the save-evaluations receiver was built with, so a save broadcast
            // reloads the summary while the fragment is added.
            case 1:
                if (isAdded()) {
                    requestRatingSummary();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgress();
        requestService = new GroupEvaluateRequester(getActivity().getApplicationContext());
        String userId=getUserId();
        // This membership check on the parent group is one of the two conditions, with bookFlag,
        // that enable row clicks.
        boolean flag=ContentQueries.GroupMember.isNormalType(getActivity(),parentGroupNumber,userId,userId);
        requestRatingSummary();
        if (mode != null && mode == 1&&(flag||bookFlag)) {
            String timeText = AppPreferences.getTimeText(getActivity());
            // Rows are clickable only while the stored time text is empty; otherwise the click
            // listener is cleared.
            listView.setOnItemClickListener(StringUtils.isEmpty(timeText) ? this : null);
        }
        // Only the "point" type registers for save broadcasts, so onDestroyView can find receiver
        // null.
        if ("point".equals(ratingType)) {
            receiver = new UIAction.CommonReceiver(this, new Handler(this),
                    1, "cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with its
        // argument bundle.
        Bundle args = getArguments();
        bookFlag=args.getBoolean("book_name");
        mode = args.getInt("data");
        time = args.getString("time");
        groupName = args.getString("group_name");
        ratingType = args.getString("ratingType");
        parentGroupNumber = args.getString("parent_group_number");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered together with the view, so a later onActivityCreated registers a fresh
        // receiver.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(getView(), R.drawable.ic_back, this);
        // An empty time shows today; otherwise the compact date from the arguments is parsed.
        Date date = StringUtils.isEmpty(time) ? new Date() : DateTimeUtil.parseCompactDate(time);
        UIAction.setSubTitleText(this, DateTimeUtil.formatDayDate(getActivity(), date));
        addRatingHeader();
    }

    /**
     * Adds a header row to the list and keeps its R.id.item child in headerView, hidden until a
     * total score arrives.
     */
    private void addRatingHeader() {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.rating_header_view, listView, false);
        TextView text = ((TextView) view.findViewById(R.id.value));
        text.setGravity(Gravity.CENTER);
        headerView = view.findViewById(R.id.item);
        headerView.setVisibility(View.GONE);
        // Passing false makes the header non-selectable; it still counts as a list position ahead
        // of the rating rows.
        listView.addHeaderView(view, listView, false);
    }
}
