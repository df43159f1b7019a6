/*
 * Shows one sub report of a summary list, filtered by the user, group, category, query type and
 * message type passed in the arguments. loadData asks the summary manager for the report, with
 * each non-empty filter as a parameter. handleResponse shows the inherited spreadSheet only when
 * the reply to request 10496 has rows. openUrlRow turns a tapped row into a grade report screen;
 * values from the row's params replace the page's filters for that navigation only, and the fields
 * keep their own values.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.ReportData.ReportSheet;
import cn.soldalix.groups.logic.transport.data.ReportData.ReportSheet.ReportSheetRow;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

/** 
 * 校内评比总结 */
@FragmentName("CustomInnerSummaryFragment")
public class CustomInnerSummaryFragment extends SummaryFragment {

	private String title;
	private String userId;
	private String groupId;
	private String categoryId;
	private String messageType;
	private String queryType;

	/**
	 * Empty override, so this screen ignores text input.
	 */
	protected void onInputText(String text) {}

	/**
	 * The right title button and the hint view are hidden. The screen is shown as a sub report of
	 * the parent summary list, without the group's app entries (hasApp off, isSubReport on).
	 */
	private void initViews(View view) {
		UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
		ViewUtil.hide(view.findViewById(R.id.title_right_btn));
		ViewUtil.hide(emptyView);
		hasApp = false;
		isSubReport = true;
	}

	@Override
	protected boolean openUrlRow(ReportSheetRow item) {
		if (item == null) {
			return false;
		}
		// The first column is taken as the student name; with no columns it stays null.
		List<String> columns = item.getColumns();
		String studentName = null;
		if (columns != null && !columns.isEmpty()) {
			studentName = columns.get(0);
		}
		JsonObject params = item.getParams();
		if (params == null) {
			return false;
		}
		// Group and user start from the page's fields and the other values start as null; each is
		// replaced only when the row's params hold that key.
		String mGroupId = groupId;
		String startDate = null;
		if (params.has("startDate")) {
			startDate = params.get("startDate").getAsString();
		}
		String endDate = null;
		if (params.has("endDate")) {
			endDate = params.get("endDate").getAsString();
		}

		String queryType = null;
		if (params.has("queryType")) {
			queryType = params.get("queryType").getAsString();
		}

		String categoryId = null;
		if (params.has("categoryId")) {
			categoryId = params.get("categoryId").getAsString();
		}

		if (params.has("groupId")) {
			mGroupId = params.get("groupId").getAsString();
		}

		// The row's userId overrides the page's user only for this navigation. The field keeps
		// its own value.
		String mUserId = userId;
		if (params.has("userId")) {
			mUserId = params.get("userId").getAsString();
		}
		startActivity(NormalActivity.createGradeReportIntent(getActivity(), studentName, mUserId, gradeName, messageType, mGroupId, startDate, endDate,
				queryType, categoryId));
		return true;
	}

	@Override
	protected void loadData() {
		requestSummary();
	}

	private void requestSummary() {
		// Empty or null filters are left out of the map rather than sent as empty values;
		// startTime and endTime come from SummaryFragment.
		HashMap<String, String> params = new HashMap<String, String>();
		if (!StringUtils.isEmpty(startTime)) {
			params.put("startDate", startTime);
		}
		if (!StringUtils.isEmpty(endTime)) {
			params.put("endDate", endTime);
		}

		if (!StringUtils.isEmpty(categoryId)) {
			params.put("categoryId", categoryId);
		}
		if (!StringUtils.isEmpty(queryType)) {
			params.put("queryType", queryType);
		}
		if (!StringUtils.isEmpty(messageType)) {
			// The message type is sent under the key "type" and again as its own argument to
			// requestNewSummaryReport; groupId is also sent both ways.
			params.put("type", messageType);
		}
		if (!StringUtils.isEmpty(groupId)) {
			params.put("groupId", groupId);
		}
		if (!StringUtils.isEmpty(userId)) {
			params.put("userId", userId);
		}
		initHandler();
		getSummaryManager().requestNewSummaryReport(getUserId2(), groupId, messageType, params, new WeakRefResponseListener(this));
	}

	@Override
	protected void handleResponse(Response response) {
		if (!isAdded()) {
			return;
		}
		switch (response.getRequestInfo().getRequestId()) {
		case 10496:
			ReportData data = (ReportData) response.getData();
			// A missing reply or any code other than 1 shows the error and hides the sheet when it
			// exists.
			if (data == null || data.getCode() != 1) {
				UIAction.showResponseError(this, getActivity(), response, 0);
				if (spreadSheet != null) {
					spreadSheet.setVisibility(View.GONE);
				}
			} else {
				ReportSheet table = data.getTable();
				List<ReportSheetRow> gsons = null;
				if (table != null && table.getDatas() != null) {
					gsons = table.getDatas();
				}
				// The sheet is shown only when the table has at least one row; a null table or
				// null row list counts as empty.
				if (gsons == null || gsons.isEmpty()) {
					spreadSheet.setVisibility(View.GONE);
				} else {
					spreadSheet.setVisibility(View.VISIBLE);
				}
			}
		// Case 10496 has no break, so after it runs, the same reply also goes to
		// super.handleResponse.
		default:
			super.handleResponse(response);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		// Argument keys differ in style: group_number for the group, and categoryId and queryType
		// in camel case.
		title = b.getString("title");
		userId = b.getString("userId");
		gradeName = b.getString("grade_name");
		messageType = b.getString("message_type");
		groupId = b.getString("group_number");
		categoryId = b.getString("categoryId");
		queryType = b.getString("queryType");
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}
}
