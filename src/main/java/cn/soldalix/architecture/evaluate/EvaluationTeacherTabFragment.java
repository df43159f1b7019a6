/*
 * Shows an evaluation summary with two tabs, a web chart page and a detail table, switched by a
 * radio group. onViewCreated reads the arguments, sends the evaluation chart request with
 * whichever of start time, end time and time type are set, and prepares the views with the tabs
 * disabled. When the reply with a report user arrives, handleResponse builds both child fragments,
 * shows the web page, hides the progress bar and only then lets onCheckedChanged swap the tabs.
 */
package cn.soldalix.architecture.evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.EvaluationMultiTabFragment;
import cn.soldalix.groups.ui.fragment.WebPageFragment;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;

/**
 * 评价教师tab
 */
@FragmentName(value = "EvaluationTeacherTabFragment")
public class EvaluationTeacherTabFragment extends BaseResponseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private FragmentManager fragmentManager;
    /**
     * Child fragments by tab index: 0 is the web chart page and 1 is the detail list; filled by
     * setupFragments and cleared in onDestroyView.
     */
    private SparseArrayCompat<Fragment> fragments;
    private WebPageFragment webPageFragment;
    private EvaluationMultiTabFragment listFragment;
    /**
     * Starts as the web page, which handleResponse adds to content_frame first.
     */
    private Fragment currentFragment = null;
    private RadioGroup tabGroup;
    private TextView nameText;
    private TextView dateText;
    private TextView messageNameText;
    private String userId;
    private String groupNumber;
    private String title;
    private String contactName;
    private String startTime;
    private String endTime;
    private String timeType;
    private ProgressBar progressBar;
    /**
     * Set only once both child fragments exist; onCheckedChanged ignores changes before then.
     */
    private boolean tabsReady;
    private int tabIndex;// 当前标签index

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evaluation_teacer_tab_layout,container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (fragments != null && fragments.size() != 0)
                fragments.clear();
    }


    /**
     * Uses the child fragment manager, which onViewCreated must have set.
     */
    public void addFragment(Fragment fragment) {
        fragmentManager.beginTransaction().add(R.id.content_frame, fragment).commit();
    }


    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since the steps below
        // need the activity.
        if (!isAdded())
            return;
        switch (response.getRequestInfo().getRequestId()) {
            case 10502:
                // A null report user leaves the progress bar showing and the tabs disabled.
                ReportData.ReportUser user = (ReportData.ReportUser) response.getData();
                if (user != null) {
                    Intent intent = new Intent();
                    intent.putExtra("page_title", user.remark);
                    intent.putExtra("page_url", ServerUrls.buildUrl(user.url));

                    // The detail list is built from the hosting activity's own intent.
                    Intent newIntent = getActivity().getIntent();
                    setupFragments(intent, newIntent);

                    addFragment(webPageFragment);
                    webPageFragment.statusBarVisible = false;
                    listFragment.teacherTabEnabled = false;

                    progressBar.setVisibility(View.GONE);

                    tabsReady = true;

                    tabGroup.setClickable(true);
                    tabGroup.setOnCheckedChangeListener(this);
                }

                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (!tabsReady)
            return;

        // Any other id keeps the previous index, and choosing the tab already shown does nothing.
        if (checkedId == R.id.chart) {
            tabIndex = 0;
        } else if (checkedId == R.id.table){
            tabIndex = 1;
        }

         Fragment fragment = fragments.get(tabIndex);
        if (fragment != currentFragment) {
            Utility.switchFragment(currentFragment, fragment, fragmentManager);
            currentFragment = fragment;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }
    /**
     * Builds both tabs: the web page from the page intent's extras, and the list from the activity
     * intent with title removed and noTempletReport set to "1" when a group type is given. These
     * changes are made on the activity's intent itself.
     */
    private void setupFragments(Intent pageIntent, Intent docIntent) {

        // 数据曲线
        webPageFragment = FragmentFactory.newInstance(WebPageFragment.class, pageIntent.getExtras());
        currentFragment = webPageFragment;

        // 明细表
        docIntent.removeExtra("title");
        if (!StringUtils.isEmpty(docIntent.getStringExtra("group_type"))) {
            docIntent.putExtra("noTempletReport", "1");
        }
        listFragment = FragmentFactory.newInstance(EvaluationMultiTabFragment.class, docIntent.getExtras());
        listFragment.teacherTabEnabled = false;
        listFragment.showHeader = false;

        fragments.put(0, webPageFragment);
        fragments.put(1, listFragment);

    }


    /**
     * Fills the header lines from values readArguments stored, so it must run after readArguments.
     */
    private void initViews(View rootView) {
        ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.title_left_img_btn);
        backBtn.setImageResource(R.drawable.ic_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.group);
        tabGroup.setClickable(false);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.title_text);
        titleTextView.setText(R.string.summary_title);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        nameText = (TextView) rootView.findViewById(R.id.name);
        dateText = (TextView) rootView.findViewById(R.id.date);
        messageNameText = (TextView) rootView.findViewById(R.id.message_name);
        dateText.setText(title);
        nameText.setText(StringUtils.nullToEmpty(contactName));
        messageNameText.setText(R.string.evaluation_student);

    }

    /**
     * Expects the arguments to be present. The title argument is parsed as a compact date and
     * reformatted as a Chinese date for the date line.
     */
    private String readArguments() {
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        String date = bundle.getString("title");
        contactName = bundle.getString("contact_name");
        title = DateTimeUtil.formatChineseDate(DateTimeUtil.parseCompactDate(date));

        startTime = bundle.getString("start_time");
        endTime = bundle.getString("end_time");

        timeType = bundle.getString("timeType");

        userId = bundle.getString("userId");

        return groupNumber;
    }



    /**
     * Sends the chart request before building the fragment array and the views that handleResponse
     * uses. The user id argument falls back to the current user when empty.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String groupNumber = readArguments();
        fragmentManager = getChildFragmentManager();
        HashMap<String, String> params = new HashMap<>();
        if (startTime != null) {
            params.put("startTime", startTime);
        }
        if (endTime != null) {
            params.put("endTime", endTime);
        }
        if (timeType != null) {
            params.put("timeType", timeType);
        }
        initHandler();
        String uid = StringUtils.isEmpty(userId) ? getUserId2() : userId;
        SummaryManager mgr = new SummaryManager(getActivity().getApplicationContext());
        mgr.requestEvaluationChart(groupNumber, uid, params, new WeakRefResponseListener(this));

        fragments = new SparseArrayCompat<>();

        initViews(view);


    }
}
