/*
 * Builds the query map for a ranking request from the time range and query type it inherits, sends
 * the request, and routes row taps to other screens by each row's forward value. onActivityCreated
 * builds the map once; buildParams writes the selected switch entry's query type into that same
 * map, and buildRankList supplies two switch entries only when approval is needed. Row handlers
 * read both the tapped row's params and the tables object of the current rank data.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.SelectableParam;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.RankRecyclerAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排名
 */
@FragmentName("EvaluationRankFragment")
public class ScoreFragment extends AbstractRankFragment implements View.OnClickListener {
    /**
     * One map shared by the first request and every later buildParams call; keys are only added or
     * overwritten, never removed.
     */
    private Map<String, String> queryParams;
    private ArrayList<SelectableParam> rankItems;

    /**
     * The key must be present: a missing key makes get return null and the following call then
     * fails.
     */
    private String getJsonString(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        return element.getAsString();
    }

    @Override
    protected Map<String, String> buildParams(SelectableParam item) {
        // An empty queryType leaves the previous value in place, so the map keeps the last
        // non-empty type.
        if (!StringUtils.isEmpty(item.queryType)) {
            queryParams.put("queryType", item.queryType);
        }
        return queryParams;

    }

    @Override
    protected List<SelectableParam> buildRankList() {
        // Without approval there are no switch entries, so null is returned.
        if (!needApprove) {
            return null;
        }
        // Built once and cached, so the selection flags set on these objects survive later calls.
        if (rankItems == null) {
            String[] rows = new String[]{getString(R.string.publish_group_evaluate_remark_class), getString(R.string.group_members_teacher)};

            rankItems = new ArrayList<SelectableParam>();
            int pos = 0;
            for (String item : rows) {
                SelectableParam select = new SelectableParam();
                // The first entry, the class remark label, starts selected with queryType "2"; the
                // second, the teacher label, gets "1" and postion 1.
                if (pos == 0) {
                    select.isSelect = true;
                    select.queryType = "2";
                } else {
                    select.queryType = "1";
                }
                select.data = item;
                select.postion = pos;
                pos++;
                rankItems.add(select);
            }
        }
        return rankItems;
    }

    @Override
    public void onItemClick(RankRecyclerAdapter.ItemHolder holder, int position) {
        ReportData.ReportSheet.ReportSheetRow rankRow = rankAdapter.items.get(position);
        if (rankRow != null) {

            String forward = rankRow.getForward();
            // Any non-empty gradeId forces the education branch, whatever forward value the row
            // carries.
            if (!StringUtils.isEmpty(gradeId)) {
                forward = "education";
            }
            JsonObject jsonParams = rankRow.getParams();
            JsonObject tables = rankData.getTables();
            Intent intent;
            /**
             * 班级内排名
             *
             */
            if ("rank".equals(forward)) {
                // Reopens this same rank screen for one group: the group and query type come from
                // the row's params, while dates, type and time type come from the rank data's
                // tables object; isNeedApprove false is passed to the new screen.
                intent = NormalActivity.buildClassQueryIntent(getActivity(),
                        getJsonString(jsonParams, "groupId"),
                        getJsonString(tables, "startDate"),
                        getJsonString(tables, "endDate"),
                        getJsonString(tables, "type"),
                        getJsonString(tables, "timeType"),
                        getJsonString(jsonParams, "queryType"),
                        ScoreFragment.class);
                intent.putExtra("isNeedApprove", false);
                /**
                 * 进行班级评价
                 * */
            } else if ("education".equals(forward)) {
                // Unlike the rank branch, the dates and time type come from the row's own params;
                // the type is fixed to "1005" and the query type to "2".
                intent = NormalActivity.buildClassQueryIntent(getActivity(),
                        getJsonString(jsonParams, "groupId"),
                        getJsonString(jsonParams, "startDate"),
                        getJsonString(jsonParams, "endDate"),
                        "1005",
                        getJsonString(jsonParams, "timeType"),
                        "2",
                        EvaluationViewPageFragment.class);
                intent.putExtra("group_type", "5");
                // Takes the third column as the group name, so rows reaching this branch need at
                // least three columns.
                intent.putExtra("group_name", rankRow.getColumns().get(2));
                intent.putExtra("has_history", false);
            } else {
                // extensionType 2 时需要跳转点评
                if ("2".equals(jsonParams.get("extensionType").getAsString())) {
                    // 点评 时间筛选
                    String timeType = jsonParams.get("timeType").getAsString();
                    // Every key read from the row in this branch (extensionType, timeType,
                    // extension, userId) must be present; the time filter also gets this screen's
                    // start and end times, message type and group number.
                    Intent commentIntent = NormalActivity.buildTimeFilterIntent(getActivity(),
                            startTime,
                            null,
                            messageType,
                            groupNumber,
                            "5",
                            true,
                            timeType,
                            startTime,
                            endTime,
                            getJsonString(jsonParams, "extension"),
                            null);
                    commentIntent.putExtra("messaeg_from_user_id", jsonParams.get("userId").getAsString());
                    startActivity(commentIntent);
                } else {
                    // Other extension types open a history search with type 2, message type
                    // "1005", group type "5", and the row's extension, user id and time type.
                    SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(null, groupNumber, null, null);
                    options.setType(2);
                    options.setSource("history");
                    options.setMsgType("1005");
                    options.setExtension(getJsonString(jsonParams, "extension"));
                    options.setUserId(jsonParams.get("userId").getAsString());
                    options.setStartTime(startTime);
                    options.setEndTime(endTime);

                    options.setGroupType("5");
                    options.setTimeType(jsonParams.get("timeType").getAsString());
                    startActivity(NormalActivity.createSearchIntent(getActivity(), options));
                }
                // Both extension branches start their own activity and return, so the
                // startActivity below only runs for the rank and education branches.
                return;
            }
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.summary_title);
        UIAction.setLeftImageButton(getView(), R.drawable.ic_back, this);

        queryParams = new HashMap<String, String>();
        // The report type is always set to "1"; the other keys are added only when the inherited
        // fields are non-empty. With queryType "2", a time type and no dates, the map holds
        // reportType, queryType and timeType only.
        if (!StringUtils.isEmpty("1")) {
            queryParams.put("reportType", "1");
        }
        if (!StringUtils.isEmpty(queryType)) {
            queryParams.put("queryType", queryType);
        }
        if (!StringUtils.isEmpty(startTime)) {
            queryParams.put("startDate", startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            queryParams.put("endDate", endTime);
        }
        if (!StringUtils.isEmpty(timeType)) {
            queryParams.put("timeType", timeType);
        }
        initHandler();
        requestRank(queryParams);
    }
}
