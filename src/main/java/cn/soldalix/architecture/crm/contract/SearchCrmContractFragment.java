/*
 * Searches contract statistics in four categories. buildCategories creates the filter entries.
 * loadData sends the first request for category 0 over the current year. onSwitchSelected resends
 * both the template request and the message query when a category is picked. Both paths share
 * currentMessage2 and reset pageIndex to 1, so fields set by earlier calls carry into later
 * queries.
 */
package cn.soldalix.architecture.crm.contract;

import android.view.View;

import cn.soldalix.architecture.crm.fragments.CrmProjectSearchFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.data.SelectableParam;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;

import java.util.Date;
import java.util.List;

/**
 * 合同搜索
 *
 */
@FragmentName("SearchCrmContractFragment")
public class SearchCrmContractFragment extends CrmProjectSearchFragment {

    private final Long defaultQueryType = 1L;
    /**
     * Indexed by the selected category position, so it must keep the order of the labels in
     * buildCategories. Position 2, for example, requests backpayRecord.
     */
    private String[] recordTypes = {"contractReceivableRecord","contractRecord","backpayRecord","invoiceRecord"};


    @Override
    protected void loadData() {
        initHandler();
        clearLoader();
        searchProgress.setVisibility(View.VISIBLE);
        SummaryManager summaryManager = new SummaryManager(getActivity().getApplicationContext());
        // Uses the first record type, which matches category 0 being preselected by
        // buildCategories.
        summaryManager.requestDetailTableWithTemplate(groupId, "1046", "contractReceivableRecord", getUserId2(), searchOptions.getType(), new WeakRefResponseListener(this));

        pageIndex = 1;
        currentMessage2.setCategoryId(defaultQueryType);

        // The range runs from the start to the end of the current year, in compact date form.
        // onSwitchSelected never changes these dates, so later switches keep this range.
        Date startDate = DateTimeUtil.currentYearStart();
        Date endDate = DateTimeUtil.currentYearEnd();
        String startDateStr = DateTimeUtil.formatCompactDate(getActivity(), startDate);
        String endDateStr = DateTimeUtil.formatCompactDate(getActivity(), endDate);
        currentMessage2.setStartDate(startDateStr);
        currentMessage2.setEndDate(endDateStr);

        messageCall = dataManager.loadMessages(currentMessage2, getUserId2(), pageIndex,
                getLoaderId(), getContentUri(), new WeakRefResponseListener(this));
    }

    @Override
    protected void buildCategories() {
        String[] name = new String[]{getString(R.string.crm_contract_state), getString(R.string.crm_contract_title), getString(R.string.crm_back_pay_title), getString(R.string.invoice_tab_title)};

        for (int i = 0; i < name.length; ++i) {
            SelectableParam category = new SelectableParam();
            category.setData(name[i]);
            category.postion = i;
            // queryType is the position as text, from "0" to "3".
            category.queryType = String.valueOf(i);
            filterItems.add(category);
        }
        filterItems.get(0).isSelect = true;
    }

    @Override
    public void onSwitchSelected(View v, int position, List<SelectableParam> commondityCategories) {
        adapter4.setSelectedIndex(position);
        SelectableParam cate = commondityCategories.get(position);
        searchOptions.setType(cate.data);
        currentMessage2.setExtension("type");
        clearLoader();

        searchProgress.setVisibility(View.VISIBLE);
        initHandler();
        // Positions 0 and 1 send the same type, but only position 0 resets the category id to 1.
        // Position 1 keeps whatever category id was set before.
        switch (position) {

            case 0://合同状态统计
                currentMessage2.setMsgType("106501");
                currentMessage2.setType("106501");
                currentMessage2.setCategoryId(defaultQueryType);
                break;
            case 1://合同统计
                currentMessage2.setMsgType("106501");
                currentMessage2.setType("106501");
                break;

            case 2://已回款统计
                currentMessage2.setMsgType("1081");
                currentMessage2.setType("1081");
                break;
            case 3://开票记录统计
                currentMessage2.setMsgType("1102");
                currentMessage2.setType("1102");
                break;
        }

        SummaryManager summaryManager = new SummaryManager(getActivity().getApplicationContext());
        // position must be 0 to 3, or indexing recordTypes throws.
        summaryManager.requestDetailTableWithTemplate(groupId, "1046", recordTypes[position], getUserId2(), searchOptions.getType(), new WeakRefResponseListener(this));
        pageIndex = 1;
        messageCall = dataManager.loadMessages(currentMessage2, getUserId2(), pageIndex,
                getLoaderId(), getContentUri(), new WeakRefResponseListener(this));

    }
}
