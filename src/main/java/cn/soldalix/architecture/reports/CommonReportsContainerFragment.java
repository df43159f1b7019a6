/*
 * Holds one tab per report template on a view pager. onActivityCreated parses the JSON text into
 * reportParams, requests the tab list and registers a receiver that closes the screen on the
 * broadcast action "action_to_next_comm_table". The tab response (10511) takes the templets of the
 * first tab group, sets the tab titles and builds one child fragment per templet according to its
 * reportType. reportParams must be parsed before that response arrives, because buildArguments
 * reads it for most child fragments. A date label in the title shows the time description, and
 * tapping it opens time selection when a time type is known.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.evaluate.EvaluateRadarFragment;
import cn.soldalix.architecture.evaluate.EvaluateStudentMedalFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.data.TemplateTabs;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.FragmentListPagerAdapter;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.ReportChartFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.NoScrollViewPager;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 三级标题viewpager
 */
@FragmentName(value = "CommonReportsContainerFragment")
public class CommonReportsContainerFragment extends AbstractMutilTabVpFragment {

    @SimpleAutowire(value = "message_type")
    String mMessageType;

    @SimpleAutowire(value = "group_number")
    String mGroupNumber;

    @SimpleAutowire(value = "text")
    String mText;

    @SimpleAutowire(value = "group_type")
    String mGroupType;

    @SimpleAutowire(value = "app_name")
    String mAppName;

    @SimpleAutowire(value = "group_id")
    String mGroupId;

    @SimpleAutowire(value = "group_name")
    String mGroupName;

    /**
     * Filled from the "push_set_grade_name" key. It is shown as the date label and handed to table
     * tabs as "time_desc".
     */
    @SimpleAutowire(value = "push_set_grade_name")
    String mTimeDesc;

    /**
     * Stays null when the text argument is empty. Otherwise it holds the parsed text entries that
     * feed the tab request and child arguments.
     */
    private Map<String, String> reportParams;
    private SummaryManager tabRequester;

    /**
     * Taken from the "timeType" entry. It controls whether the date label is hidden and tappable,
     * and is passed to children as "time".
     */
    private String timeType;

    /**
     * Read from the "show_time" argument in onCreate. When true, hideDateIfNotShown hides the date
     * label.
     */
    private boolean showTime;
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView.
     */
    private MGReceiver receiver;

    /**
     * Builds an intent for an activity that hosts this container, and IntentAutowire puts the
     * given values into it.
     */
    public static Intent buildIntent(Context context, String messageType, String groupNumber, String text, String groupType, String groupId, String groupName, String appName, String timeDesc) {

        return IntentAutowire.injectIntent(createActivityIntent(context, CommonReportsContainerFragment.class),
                CommonReportsContainerFragment.class, messageType, groupNumber, text, groupType, groupId, appName, groupName, timeDesc);
    }

    /**
     * Only message type "1150" adds a queryType, taken from the templet's templetType. It is used
     * for stats tabs.
     */
    private void putQueryType(TemplateTabs.TabGroup.Templet templet, Bundle args) {
        //1150增加queryType字段
        if ("1150".equals(mMessageType)) {
            args.putString("queryType", templet.templetType);
        }
    }

    /**
     * 更改groupNumber
     */
    private void updateGroupNumber(Map<String, String> params) {
        // For message type "1150", a groupId entry replaces mGroupNumber. It runs after
        // requestAllTabs, so the tab request uses the original number and fragments built later
        // use the replaced one.
        if ("1150".equals(mMessageType) && params.containsKey("groupId")) {
            mGroupNumber = params.get("groupId");
        }

    }

    /**
     * 显示标题日期
     *
     * @param timeDesc 描述
     */
    private void showTimeText(String timeDesc) {
        // An empty description leaves the label's current text unchanged.
        if (!StringUtils.isEmpty(timeDesc)) {
            titleDate.setText(timeDesc);
        }
    }


    /**
     * 动态加载tabs
     */
    private void loadTabs(List<TemplateTabs.TabGroup.Templet> templets) {
        createTemplateFragments(templets);
    }

    /**
     * 加载fragment
     *
     * @param templets 三级目录
     */
    private void createTemplateFragments(List<TemplateTabs.TabGroup.Templet> templets) {
        // reportType chooses the child: 1 rank list, 2 table, 3 stats, 5 radar, 6 chart, and 4 a
        // medal view only when templetType is "1005_4_1". Other types, and type 4 with any other
        // templetType, get no fragment and are left out of the list.
        List<Fragment> fragments = new ArrayList<>();
        for (TemplateTabs.TabGroup.Templet templet : templets) {
            BaseResponseFragment fragment = null;
            String type = templet.reportType;
            if ("1".equals(type)) {
                // The rank list is embedded without its own title, and the templet id serves as
                // its template id.
                fragment = CommRankFragment.newInstance(mMessageType, mGroupNumber, mText, false, templet.id, null);
            } else if ("2".equals(type)) {
                // For message type "1150", a groupId in the parsed params is used as the table's
                // group number. Otherwise mGroupNumber is used.
                String groupNumber = null;
                if ("1150".equals(mMessageType) && reportParams.containsKey("groupId") && reportParams != null) {
                    groupNumber = reportParams.get("groupId");
                }
                fragment = CommonTableFragment.newInstance(mMessageType, groupNumber == null ? mGroupNumber : groupNumber, mText, false, templet.id, mGroupType, mGroupId, templet.name, mGroupName, mAppName);
                // The bundle from newInstance is extended in place, so these extra keys reach the
                // table fragment.
                Bundle args = fragment.getArguments();
                if (args != null) {
                    args.putString("time_desc", mTimeDesc);
                    args.putString("sub_title", mAppName);
                }
            } else if ("4".equals(type)) {
                //EvaluateStudentMedalFragment
                if ("1005_4_1".equals(templet.templetType)) {
                    fragment = new EvaluateStudentMedalFragment();
                    fragment.setArguments(buildArguments(templet.id));
                }
            } else if ("5".equals(type)) {
                fragment = new EvaluateRadarFragment();
                fragment.setArguments(buildArguments(templet.id));
            } else if ("6".equals(type)) {
                fragment = new ReportChartFragment();
                fragment.setArguments(buildArguments(templet.id));
            } else if ("3".equals(type)) {
                fragment = new ReportStatsFragment();
                Bundle args = buildArguments(templet.id);

                putQueryType(templet, args);
                fragment.setArguments(args);
            }

            if (fragment != null) {
                fragments.add(fragment);
            }
        }

        // The collected fragments go to the pager in templet order.
        setFragments(fragments);

    }

    /**
     * 是否显示日期text
     */
    private void hideDateIfNotShown() {
        // The label is hidden when there is no timeType, unless the message type is "1288", or
        // when show_time was set. For example, an empty timeType with type "1288" and show_time
        // false keeps it visible.
        if ((StringUtils.isEmpty(timeType) && !"1288".equals(mMessageType)) || (showTime)) {
            titleDate.setVisibility(View.GONE);
        }
    }

    /**
     * Shared arguments for the stats, medal, radar and chart tabs. Date and user entries come from
     * reportParams, so it needs a non-empty text argument. The keys are used exactly as written.
     */
    public Bundle buildArguments(String templetId) {
        Bundle arguments = new Bundle();
        arguments.putString("group_number", this.mGroupNumber);
        arguments.putString("group_type", this.mGroupType);
        arguments.putString("group_name", this.mGroupName);
        arguments.putString("start_time", reportParams.get("startDate"));
        arguments.putString("end_time", reportParams.get("endDate"));
        arguments.putString("messaeg_from_user_id", reportParams.get("userId"));
        arguments.putString("messaeg_from_user_name", reportParams.get("userName"));

        arguments.putString("time", this.timeType);
        arguments.putString("message_type", mMessageType);
        arguments.putString("template_id", templetId);
        return arguments;
    }

    @Override
    protected List<Fragment> createTabFragments(NoScrollViewPager viewPager, FragmentListPagerAdapter adapter) {
        return super.createTabFragments(viewPager, adapter);
    }

    /**
     * After the base title setup, the date label shows the time description.
     */
    @Override
    protected void setupTitleView(TextView textView) {
        super.setupTitleView(textView);
        showTimeText(mTimeDesc);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 10511:
                TemplateTabs data = (TemplateTabs) response.getData();
                // Code 1 means success. A null body or any other code shows the response error.
                // Only the first tab group is used, and an empty templet list leaves the tabs as
                // they were.
                if (data != null && data.getCode() == 1) {
                    List<TemplateTabs.TabGroup> tabs = data.tabs;
                    if (!Utility.isEmpty(tabs)) {
                        TemplateTabs.TabGroup tabGroup = tabs.get(0);
                        if (tabGroup != null) {
                            List<TemplateTabs.TabGroup.Templet> templets = tabGroup.templets;
                            if (!Utility.isEmpty(templets)) {
                                // Tab titles are set before the matching fragments are created.
                                setTabItems(templets);
                                loadTabs(templets);
                            }
                        }
                    }

                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void initViews() {
        //使用appName做标题
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(mAppName));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The handler is initialized before the tab request is sent.
        initHandler();
        tabRequester = new SummaryManager(getActivity().getApplicationContext());
        if (!StringUtils.isEmpty(mText)) {
            //解析text
            reportParams = Utility.parseJsonToMap(mText);
            timeType = reportParams.get("timeType");

            tabRequester.requestAllTabs(getUserId2(), mMessageType, mGroupNumber, reportParams,
                    new WeakRefResponseListener(this));
            updateGroupNumber(reportParams);
        }

        hideDateIfNotShown();

        // Any broadcast with this action closes the container, but only while it is still
        // attached.
        receiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int resultCode) {
                if (CommonReportsContainerFragment.this.isAdded()) {
                    closeSelf();
                }
            }
        }, "action_to_next_comm_table");

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_date) {
            //日历选择
            if (StringUtils.isNotBlank(timeType)) {
                startActivity(SelecltTimesFragment.newTimesIntent(getActivity(), mGroupId, mGroupName, mGroupNumber, mGroupType, mMessageType, mText, mAppName, mTimeDesc));
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so the flag is ready before onActivityCreated calls
        // hideDateIfNotShown.
        showTime = getArguments().getBoolean("show_time", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // receiver is null if the view is destroyed before onActivityCreated ran.
        if (receiver != null) {
            receiver.unregister();
        }
    }
}
