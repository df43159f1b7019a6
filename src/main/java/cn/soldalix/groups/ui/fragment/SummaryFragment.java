/*
 * Shows a report table for one group and message type, either top-level or as a sub report whose
 * request parameters arrive as a JSON string. onCreate reads arguments, onViewCreated finds views,
 * and onActivityCreated checks membership, prepares setting rows and sends requests; replies
 * return through handleResponse, keyed by request id. After the sheet's first layout, history
 * items are requested into a footer that slides away on scroll and grows on drag. Row taps
 * dispatch on the row's forward value to sub reports, searches, details, web pages, tab pagers or
 * photos; some handlers overwrite shared fields such as groupId and msgId.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.approval.ApprovalDefaultHandlerFragment;
import cn.soldalix.architecture.approval.ApprovalItemFragment;
import cn.soldalix.architecture.approval2.TeacherLeaveApproveListFragment;
import cn.soldalix.architecture.examreport.ExamReportTabFragment;
import cn.soldalix.architecture.homework.HomeWorkAppSettingFragment;
import cn.soldalix.architecture.homework.HomeWorkSummaryPageFragment;
import cn.soldalix.architecture.publishentry.PublishEnterSelectFragment;
import cn.soldalix.architecture.recitation.ReciteAppSettingFragment;
import cn.soldalix.architecture.vclib.VcLibSettingFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.H5UrlBuilder;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries.BaseRecord;
import cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentQueries.GroupMember;
import cn.soldalix.groups.logic.content.ContentQueries.MsgExtRecord;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageQuery2;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.ReportData.ApproveRecord;
import cn.soldalix.groups.logic.transport.data.ReportData.ReportSheet;
import cn.soldalix.groups.logic.transport.data.ReportData.ReportSheet.ReportSheetRow;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.logic.transport.data.ReportPage.ReportTable;
import cn.soldalix.groups.logic.transport.data.ReportPage.ReportTable.ReportItem;
import cn.soldalix.groups.logic.transport.data.ReportPage.ReportTable.ReportItem.ReportItemParams;
import cn.soldalix.groups.logic.transport.data.SelectableParam;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.SummarySwitchAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment.SearchOptions;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.JsonHelper;
import cn.soldalix.groups.utils.StatusBarUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FragmentName("SummaryFragment")
public class SummaryFragment extends BaseResponseFragment implements View.OnClickListener, SpreadSheet.TableLayoutCallback, SpreadSheet.ItemClickCallback,
        SpreadSheet.ScrollCallback, CompoundButton.OnCheckedChangeListener, View.OnTouchListener, SummarySwitchAdapter.OnSwitchSelectListener {

    /**
     * Defaults to true from the summmary_show_push_set argument; openReportItem puts false into
     * the intent for message types that have a push setting, so those child screens skip the push
     * row.
     */
    protected boolean showPushSet;
    protected SummaryManager summaryManager;
    protected SpreadSheet spreadSheet;
    /**
     * Set by openDetailItem just before a message is queried by id, and read back when that reply
     * arrives to open the message.
     */
    protected String msgId;
    protected ProgressBar progressBar;
    protected LinearLayout appManagerItem;
    /**
     * Last report reply with code 1; row handlers read its table params, and onItemClick7 does
     * nothing until it is set.
     */
    protected ReportData reportData;
    /**
     * Inflated without a parent in onViewCreated. A short sheet takes it as an inline footer;
     * otherwise resetFooter adds it to the root view and sets its R.id.tag to true, and only then
     * do show, hide and drag act on it.
     */
    protected View sheetFooter;
    protected LinearLayout footerList;
    protected LinearLayout emptyView;
    protected TextView dateText;
    /** The remark line of the selected report tab (tab screens fill it). */
    protected TextView remarkView;
    /** A tip shown by tab screens while the table has rows; hidden at first. */
    protected View tipView;
    protected String gradeName;
    protected String startTime;
    protected String endTime;
    protected String groupNumber;
    protected String title;
    /**
     * Parameters of a sub report; when non-empty, onCreate takes the group number, approval flag
     * and missing dates from it, and openTableRow copies its timeType and templetId into child
     * requests.
     */
    protected String jsonString;
    protected String groupType;
    /**
     * True when the sheet is shorter than the default height; the footer then lives inside the
     * sheet, and handleReportPage repositions it only once the empty state has been shown.
     */
    protected boolean smallHeight;
    protected String messageType;
    protected String groupId;
    protected MessageManager messageManager;
    protected View switchRootView;
    protected RecyclerView switchList;
    protected SummarySwitchAdapter switchAdapter;

    /**
     * Set when an empty report triggers the history request, which makes resetFooter measure the
     * footer to fill the screen; cleared when the view is destroyed.
     */
    protected boolean emptyShown;
    protected boolean hasHistory;
    protected LinearLayout appManagerPrincipal;
    /**
     * Result of checkUserIsMember, false when no group number is known; it gates the work-order,
     * principal, push, approval and app-manager rows.
     */
    protected boolean normalType;
    private TextView keyText;
    private TextView valueText;
    private LinearLayout workManageItem;
    private CheckBox workCheckBox;
    /**
     * Id of the locally stored work-order record, sent back as the record id when the checkbox
     * changes; null when no record exists.
     */
    private String manHaurValue;
    private boolean manHaurPending;
    /**
     * Collapsed footer height in pixels; dragging the footer doubles it and the next touch on the
     * sheet restores it.
     */
    private int summaryMarginBottom;
    /**
     * Root-view layout params of the footer, built in onLayoutFinished for tall sheets or in
     * measureFooter; onTouch changes their height in place.
     */
    private RelativeLayout.LayoutParams footerParams;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    private SheetTouchListener sheetTouchListener;
    private View pushSetView;
    protected boolean isSubReport = false;
    protected boolean hasApp = false;

    private Resources resources;
    /**
     * Makes onLayoutFinished act only on the first layout pass.
     */
    private boolean layoutDone;
    protected View settingRoot;
    private View titleBar;
    private View rootView;
    private GroupManager groupManager;
    private Uri contentUri;

    /**
     * True while a show or hide animation runs; neither showFooter nor hideFooter starts another
     * one meanwhile.
     */
    private boolean animating = false;

    private String reportId;
    private OptionsDialog optionsDialog;
    /**
     * Once true, the title's right button opens the approval record list instead of the approval
     * menu.
     */
    private boolean hasApproveRecord;

    private String needApprove;
    //时间描述
    private String timeDesc;


    /**
     * Returns the given intent unchanged. openTabDetail ignores the return value, so an override
     * has to modify the intent it receives rather than return a new one.
     */
    public Intent decorateIntent(Intent value) {
        return value;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.summary_work_order, container, false);
    }

    @Override
    public void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, boolean isUp) {
        // Scrolling up hides the history footer and scrolling down brings it back.
        if (isUp) {
            hideFooter();
        } else {
            showFooter();
        }
    }

    @Override
    public void onSwitchSelected(View view, int position, List<SelectableParam> selectableParams) {
    }

    /**
     * Does nothing when the list view is missing or the params are null or empty. The adapter is
     * built from the first non-empty list; later calls reattach that same adapter and listener and
     * show the switch row.
     */
    protected void bindSwitchList(List<SelectableParam> selectableParams) {
        if (switchList != null && selectableParams != null && !selectableParams.isEmpty()) {
            if (switchAdapter == null) {
                switchAdapter = new SummarySwitchAdapter(selectableParams, getActivity());
            }
            switchList.setAdapter(switchAdapter);
            switchAdapter.setListener(this);
            switchRootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installed on the sheet while the footer is expanded. The first touch that finds the footer
     * taller than its collapsed height shrinks it back, removes this listener and consumes the
     * event; any other touch passes through.
     */
    class SheetTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isAdded() && getView() != null) {
                Boolean tag = (Boolean) sheetFooter.getTag(R.id.tag);
                if (tag != null && tag) {

                    ViewGroup.LayoutParams lp = sheetFooter.getLayoutParams();
                    if (lp.height != summaryMarginBottom) {
                        lp.height = summaryMarginBottom;
                        sheetFooter.setLayoutParams(lp);
                        spreadSheet.setOntouchListener(null);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Skipped for sub reports. The group record comes from GroupInfo2.updateLsToCanceled, and a
     * request is sent only when one is found and a message type is set; group type "5" sends an
     * empty content value, others the group number. The reply is handled under request id 309.
     */
    protected void loadSummaryData(String userId) {
        if (!isSubReport) {
            GroupInfo2 groupInfo = GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, userId);
            if (groupInfo != null && !StringUtils.isEmpty(messageType)) {
                String content;
                if ("5".equals(groupInfo.getType())) {
                    content = "";
                } else {
                    content = groupInfo.getNumber();
                }
                getGroupManager().getIsAppManager(userId, groupInfo.getPId(), content,
                        messageType, userId, new WeakRefResponseListener(this));
            }
        }
    }

    protected void loadData() {
        // A sub report posts its JSON parameters; a top-level report asks by user, message type
        // and group number with the flag set to true.
        if (isSubReport) {
            requestSummaryReport(jsonString);
        } else {
            requestSummaryWithFlag(getUserId2(), messageType, groupNumber, true);
        }
    }

    public void requestSummaryWithFlag(String userId, String type, String number, boolean flag) {
        getSummaryManager().requestSummaryWithFlag(userId, type, number, flag, new WeakRefResponseListener(this));
    }

    protected void requestSummaryReport(String json) {
        getSummaryManager().requestSummaryReport(messageType, json, new WeakRefResponseListener(this));
    }

    /**
     * Returns the value under keyName as a string, or null for empty input, a non-object document
     * or a missing key. For example, {"groupId":"42"} with keyName groupId gives "42". Malformed
     * JSON makes the parser throw.
     */
    private String jsonValue(String jsonString, String keyName) {
        if (StringUtils.isEmpty(jsonString)) {
            return null;
        }
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(jsonString);
        if (jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject.has(keyName)) {
                Set<Map.Entry<String, JsonElement>> entrys = jsonObject.entrySet();
                for (Map.Entry<String, JsonElement> entry : entrys) {
                    if (keyName.equals(entry.getKey())) {
                        return entry.getValue().getAsString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * On the first layout only: a sheet shorter than the default height takes the footer inline,
     * while a taller one gets footer params as wide as the sheet and as tall as the collapsed
     * height, pinned to the bottom center. The history list is then requested unless this screen
     * came from history or is a sub report.
     */
    @Override
    public void onLayoutFinished(int w, int h) {
        if (!layoutDone) {
            if (h < resources.getDimensionPixelSize(R.dimen.spread_sheet_default_height)) {
                smallHeight = true;
                spreadSheet.addFooter(sheetFooter);
            } else {
                summaryMarginBottom = getResources().getDimensionPixelSize(R.dimen.summary_report_margin_bottom);
                footerParams = new RelativeLayout.LayoutParams(spreadSheet.getWidth(), summaryMarginBottom);
                footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                footerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                setupFooter();
            }
            if (!hasHistory && !isSubReport) {
                requestSummaryHistory(messageType, groupNumber);
            }
            layoutDone = true;
        }
    }

    public void requestSummaryHistory(String type, String number) {
        getSummaryManager().requestSummaryHistory(type, number, new WeakRefResponseListener(this));
    }

    /**
     * Widest column count over all sheets; sheets with 3, 5 and 4 columns give 5, and an empty
     * list gives 0.
     */
    private int maxColumnCount(List<ReportSheet> sheets) {
        int count = 0;
        for (ReportSheet sheet : sheets) {
            int columnCount = sheet.getColumns().size();
            if (columnCount > count) {
                count = columnCount;
            }
        }
        return count;
    }

    /**
     * The row is shown to normal members whatever flag is passed in, and only when it was bound,
     * which onViewCreated does only when the screen has no history flag.
     */
    protected void updateAppManagerVisibility(int isManager) {
        if (normalType && appManagerItem != null) {
            appManagerItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created once from the application context and reused for every group request made here.
     */
    protected GroupManager getGroupManager() {
        if (groupManager == null) {
            groupManager = new GroupManager(getActivity().getApplicationContext());
        }
        return groupManager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        activity.getWindow().setBackgroundDrawableResource(R.color.bg_item_normal);

        // Needs sheetFooter, so it has to follow onViewCreated.
        setupFooterAnimations();

        String userId = getUserId2();
        summaryManager = new SummaryManager(activity.getApplicationContext());
        // Membership has to be known before the blocks below, which test normalType.
        checkUserIsMember(userId);

        // workManageItem and workCheckBox are only bound in onViewCreated for types "1039" and
        // "1001"; this block needs "1039", a normal member and a group type other than "5".
        if (normalType && "1039".equals(messageType) && !"5".equals(groupType)) {
            workManageItem.setVisibility(View.VISIBLE);
            String gNo = MsgExtRecord.queryObjByMTEx(activity, userId, "m_workorder_man_haur", groupNumber);
            ArrayList<MsgExtRecord> localMetaDatas = MsgExtRecord.queryEntities(activity, groupNumber, new String[]{"m_workorder_man_haur"}, userId);
            if (localMetaDatas != null && !localMetaDatas.isEmpty()) {
                // The stored record's id is kept so a later checkbox change updates that same
                // record.
                manHaurValue = String.valueOf(localMetaDatas.get(0).getMId());
            }
            if (manHaurValue == null) {
                manHaurPending = true;
            }
            String allowValue = String.valueOf(Constants.EnableFlag.ENABLED);
            // The checkbox is checked only when the stored value equals the enabled flag; with no
            // stored value it keeps its layout default.
            if (gNo != null) {
                if (allowValue.equals(gNo)) {
                    workCheckBox.setChecked(true);
                } else {
                    workCheckBox.setChecked(false);
                }
                manHaurPending = false;
            }
            // Attached only after the initial setChecked, so restoring the stored state does not
            // send an update to the server.
            workCheckBox.setOnCheckedChangeListener(this);
        }

        initHandler();
        // Runs after checkUserIsMember because the push row depends on normalType.
        refreshPushSet();


        loadSummaryData(userId);

        if ("1039".equals(messageType) && normalType && !"5".equals(groupType)) {
            appManagerPrincipal.setVisibility(View.VISIBLE);
            appManagerPrincipal.setOnClickListener(this);
        }
        // The report itself is requested last, after the side requests and row setup.
        loadData();


    }

    /**
     * Sends one meta record wrapped in a list: the stored id when known, the work-order key, the
     * enabled or disabled flag as a string, and the group number as extension. The progress dialog
     * stays up until the reply, handled under request id 10498, dismisses it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ArrayList<MetaData> metaDatas = new ArrayList<MetaData>();
        MetaData allMetaData = new MetaData();
        MetaData mData = new MetaData();
        if (!StringUtils.isEmpty(manHaurValue)) {
            mData.setId(Long.valueOf(manHaurValue));
        }
        mData.setMetaType("m_workorder_man_haur");
        mData.setObj(isChecked ? String.valueOf(Constants.EnableFlag.ENABLED) :
                String.valueOf(Constants.EnableFlag.DISABLED));
        mData.setExtension(groupNumber);
        metaDatas.add(mData);
        allMetaData.setMetaDatas(metaDatas);
        showProgress(R.string.submitting_data, true);
        new GroupManager(getActivity().getApplicationContext()).setManHaur(getUserId2(),
                allMetaData, new WeakRefResponseListener(this));
    }

    protected int getTitleResId() {
        return R.string.summary_title;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.push_set) {
            // The push row only acts for a set message type: "1123" opens the exam grade setting;
            // "1069", "1181" and "1186" open the school push setting in group type "5" or the push
            // setting in group type "2"; any other combination opens nothing.
            if (!StringUtils.isEmpty(messageType)) {
                if ("1123".equals(messageType)) {
                    startActivity(NormalActivity.createExamGradeSettingIntent(getActivity(), groupNumber, messageType));
                } else {
                    if ("1069".equals(messageType) || "1181".equals(messageType)|| "1186".equals(messageType)) {
                        Intent intent = null;
                        if ("5".equals(groupType)) {
                            intent = NormalActivity.createSchoolPushSettingIntent(getActivity(), groupId, groupNumber, gradeName, groupType, messageType);
                        } else if ("2".equals(groupType)) {
                            intent = NormalActivity.createPushSettingIntent(getActivity(), groupId, groupNumber, gradeName, groupType, messageType, true);
                            intent.putExtra("app_name", getString(R.string.recitation_title));
                        }
                        if (intent != null) {
                            intent.putExtra("app_name", StringUtils.nullToEmpty(title));
                            startActivity(intent);
                        }
                    }
                }
            }
        } else if (id == R.id.app_manager_principal) {
            startActivity(NormalActivity.createPrincipalIntent(getActivity(), groupId, groupNumber, gradeName, groupType, messageType));
        } else if (id == R.id.app_manager_item) {
            startActivity(NormalActivity.createAppManagerIntent(getActivity(), groupId, groupNumber, gradeName, groupType, title, messageType));
        } else if (id == 305414945) {
            // history item rows in the sheet footer
            ReportItem report = (ReportItem) v.getTag();
            if (report != null) {
                openReportItem(report, title, groupType, gradeName, messageType, groupNumber, true);
            }
        } else if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            if ("1212".equals(messageType)) {
                SearchOptions p = new SearchOptions(groupId, groupNumber, groupType, gradeName);
                p.setMode(2);
                p.setMessageType("121201");
                p.setQueryKey("type");
                p.setMsgId(msgId);
                p.setTitle(StringUtils.nullToEmpty(title));
                startActivity(NormalActivity.createTypeSearchIntent(getActivity(), p));
            } else if ("1046".equals(messageType)) {
                Intent intent = NormalActivity.createStatisticsIntent(getActivity(), groupId, groupNumber, gradeName, groupType);
                startActivity(intent);

            } else if("1005".equals(messageType)  && !StringUtils.isEmpty(reportId) && normalType){
                if (!hasApproveRecord) {
                    showApproveMenu();
                } else {
                    Intent intent = NormalActivity.createApproveRecordIntent(getActivity(), reportId);
                    startActivity(intent);
                }
            }
            else if("1058".equals(messageType)){
                SearchOptions p = new SearchOptions(groupId, groupNumber, groupType, gradeName);
                p.setMode(2);
                p.setMessageType("1058");
                p.setQueryKey("type");
                p.setMsgId(msgId);
                p.setTitle(StringUtils.nullToEmpty(title));
                startActivity(SearchMessage.createIntentWithOptions(getActivity(), p));
            } else {
                SearchOptions p = new SearchOptions(groupId, groupNumber, groupType, gradeName);
                // Special service codes search in mode 12 with the screen title; all others use
                // mode 2.
                if (Utility.isSpecialServiceCode(messageType)) {
                    p.setMode(12);
                    p.setTitle(title);
                } else {
                    p.setMode(2);
                }
                p.setMessageType(messageType);
                startActivity(SearchMessage.createIntentWithOptions(getActivity(), p));
            }
        } else if (id == R.id.app_setting) {
            // "1055" and "1186" have their own setting screens; for other types, group type "5"
            // picks a setting screen by message type, "1235" opens the leave approval list, and
            // the rest open the default approval handler setting with the group id and name.
            if ("1055".equals(messageType)) {
                Intent intent = PublishEnterSelectFragment.createIntent(getActivity(), groupNumber, true, null);
                startActivity(intent);
            } else if("1186".equals(messageType) ){
                Intent intent;
                if ("5".equals(groupType)) {
                    intent = ReciteAppSettingFragment.createIntent(getActivity(), groupNumber,groupId,gradeName,groupType,messageType);
                } else {
                    intent = NormalActivity.createPushSettingIntent(getActivity(), groupId, groupNumber, gradeName, groupType, messageType, true);
                }
                startActivity(intent);
            } else {
                if ("5".equals(groupType)) {
                    Intent intent;
                    if ("1073".equals(messageType)) {
                        intent = VcLibSettingFragment.createIntent(getActivity(), groupId, groupNumber, gradeName, groupType);
                    } else if ("1002".equals(messageType)) {
                        intent = HomeWorkAppSettingFragment.newIntent(getActivity(), groupNumber, groupId, gradeName, groupType, messageType);
                    } else {
                        intent = NormalActivity.createAppSettingIntent(getActivity(), groupType, groupNumber, ApprovalItemFragment.class);
                    }
                    startActivity(intent);
                } else if("1235".equals(messageType)) {
                    TeacherLeaveApproveListFragment.start(getActivity(), getString(R.string.group_switch_title), gradeName, groupNumber, groupId, 0);
                }else {
                    Intent intent = NormalActivity.createAppSettingIntent(getActivity(), groupType, groupNumber, ApprovalDefaultHandlerFragment.class);
                    intent.putExtra("group_id",groupId);
                    intent.putExtra("group_name",gradeName);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 检查用户是否是群组成员
     */
    protected void checkUserIsMember(String userId) {
        // Without a group number the user is never treated as a normal member.
        if (StringUtils.isEmpty(groupNumber)) {
            normalType = false;
        } else {
            normalType = GroupMember.isNormalType(getActivity(), groupNumber, userId, userId);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments every field keeps its default and the screen has no group or type to
        // load.
        if (bundle != null) {
            title = bundle.getString("title");
            gradeName = bundle.getString("grade_name");
            messageType = bundle.getString("message_type");
            groupNumber = bundle.getString("group_number");
            groupId = bundle.getString("group_id");
            isSubReport = bundle.getBoolean("is_sub_report");
            jsonString = bundle.getString("json_string");
            // A non-empty jsonString overrides the group_number argument with its groupId, which
            // is null when the JSON lacks that key.
            if (!StringUtils.isEmpty(jsonString)) {
                groupNumber = jsonValue(jsonString, "groupId");
                needApprove = jsonValue(jsonString,"isNeedApprove");
                 //判断是否需要审批
            }
            startTime = bundle.getString("start_time");
            endTime = bundle.getString("end_time");
            // Dates from the arguments win; the JSON dates are used only when both arguments are
            // empty. If only end_time is given, startTime stays empty and nothing is read from the
            // JSON.
            if (StringUtils.isEmpty(startTime) && StringUtils.isEmpty(endTime) && !StringUtils.isEmpty(jsonString)) {
                startTime = jsonValue(jsonString, "startDate");
                endTime = jsonValue(jsonString, "endDate");
            }
            hasHistory = bundle.getBoolean("has_history");
            groupType = bundle.getString("group_type");
            // Defaults to true when the caller did not pass the key.
            showPushSet = bundle.getBoolean("summmary_show_push_set", true);
            timeDesc = bundle.getString("time_desc");
        }
    }



    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a recreated view starts without the empty-state footer sizing.
        emptyShown = false;
    }

    protected void initTitleBar(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        TextView titleText = ((TextView) view.findViewById(R.id.title_text));
        titleText.setText(title);
        // hasApp is looked up only for group types "5", "1", "23" and "2" with a known message
        // type; otherwise it stays false.
        if ("5".equals(groupType) ||
                "1".equals(groupType) ||
                "23".equals(groupType) ||
                "2".equals(groupType)) {
            if (messageType != null) {
                hasApp = GroupAppRecord.hasAppForGroupDm(getActivity(),
                        groupNumber, messageType, getUserId2(), "1");
            }
        }
        if (messageType == null || "1058".equals(messageType) || !hasApp || !isSubReport
                || !"1212".equals(messageType)) {
        }
    }

    /**
     * Merges table params and then row params into one object, so a row value replaces a table
     * value under the same key. The result is passed through MessageQuery2 and back, which keeps
     * only the keys that class maps, and a parentId or userId of 0 is then dropped. For example,
     * table groupId 7 and row groupId 9 give groupId 9, and a row userId of 0 disappears.
     */
    protected JsonObject mergeParams(ReportSheetRow sheetRow, JsonObject tableParam) {
        JsonObject jsonObject = new JsonObject();
        if (tableParam != null) {
            Set<Map.Entry<String, JsonElement>> tableEntries = tableParam.entrySet();
            if (tableEntries != null) {
                for (Map.Entry<String, JsonElement> e : tableEntries) {
                    jsonObject.add(e.getKey(), e.getValue());
                }
            }
        }
        if (sheetRow != null && sheetRow.getParams() != null) {
            Set<Map.Entry<String, JsonElement>> rowEntries = sheetRow.getParams().entrySet();
            if (rowEntries != null) {
                for (Map.Entry<String, JsonElement> e : rowEntries) {
                    jsonObject.add(e.getKey(), e.getValue());
                }
            }
        }

        if (jsonObject.has("excels")) {
            jsonObject.remove("excels");
        }
        // 规范历史消息的数据参数
        MessageQuery2 params = GsonUtil.getGson().fromJson(jsonObject.toString(), MessageQuery2.class);
        String fixedParams = GsonUtil.getGson().toJson(params);
        JsonParser parser = new JsonParser();
        JsonElement resultElement = parser.parse(fixedParams);
        JsonObject resultObject;
        if (resultElement.isJsonObject()) {
            resultObject = resultElement.getAsJsonObject();
            // A parentId or userId of 0 is treated as absent and removed from the result.
            if (resultObject.has("parentId")) {
                long parentId = resultObject.get("parentId").getAsLong();
                if (parentId == 0) {
                    resultObject.remove("parentId");
                }
            }
            if (resultObject.has("userId")) {
                long userId = resultObject.get("userId").getAsLong();
                if (userId == 0) {
                    resultObject.remove("userId");
                }
            }
        } else {
            resultObject = new JsonObject();
        }

        return resultObject;
    }

    /**
     * Makes the footer focusable and clickable and routes touches on it and its container to
     * onTouch. For a top-level report without a date range it also appends a blank view as tall as
     * the collapsed footer to the end of the sheet, leaving room for the footer pinned over the
     * bottom.
     */
    private void setupFooter() {
        summaryMarginBottom = getResources().getDimensionPixelSize(R.dimen.summary_report_margin_bottom);
        sheetFooter.setFocusableInTouchMode(true);
        sheetFooter.setClickable(true);
        sheetFooter.setFocusable(true);
        sheetFooter.setOnTouchListener(this);
        sheetFooter.findViewById(R.id.footer_container).setOnTouchListener(this);
        //按月查询的不要添加这个
        if (!isSubReport && StringUtils.isEmpty(startTime) && StringUtils.isEmpty(endTime)) {
            View blankView = new View(getActivity());
            blankView.setClickable(false);
            blankView.setFocusable(false);
            blankView.setMinimumHeight(summaryMarginBottom);
            spreadSheet.setFooterView(blankView);
        }
    }

    @Override
    public void onItemClick7(int firstRow, Object item) {
        // Rows arrive as ReportSheetRow objects; nothing happens before the first successful
        // report reply.
        ReportSheetRow clickRow = (ReportSheetRow) item;
        if (clickRow == null || reportData == null) {
            return;
        }
        String forward = clickRow.getForward();
        String action = clickRow.customAction;

        // An unknown forward value falls back to openTableRow, while a custom row with an unknown
        // action does nothing.
        if ("table".equals(forward)) {
            openTableRow(clickRow);
        } else if ("list".equals(forward)) {//跳转到历史消息
            openListPage(clickRow);
        } else if ("detail".equals(forward)) {
            openDetailItem(clickRow);
        } else if ("url".equals(forward)) {
            openUrlPage(clickRow);
        } else if ("custom".equals(forward)) {
            if ("assess_report".equals(action)) {
                openAssessReport(clickRow);
            } else if ("wipedList".equals(action)) {
                openWipedList(clickRow);
            } else if ("url".equals(action)) {
                openUrlPage(clickRow);
            }
        } else if ("tab".equals(forward)) {
            openTabDetail(clickRow);
        } else if ("photo".equals(forward)) {
            showPhoto(clickRow);
        } else {
            openTableRow(clickRow);
        }

    }

    /**
     * For these types a top-level screen shows no table and goes straight to the empty state, and
     * report items opened from such a screen are flagged as sub reports.
     */
    private boolean isSubReportType() {
        return "1040".equals(messageType) || "1046".equals(messageType) || "1001".equals(messageType) || "1109".equals(messageType)
                || "1050".equals(messageType);
    }

    private boolean isSpecialType() {
        return "1142".equals(messageType) || "1005".equals(messageType);
    }

    /**
     * For these types a failed report reply leads to showEmptyState, which on a top-level screen
     * requests the history list.
     */
    protected boolean isReportType() {
        return "1181".equals(messageType) || "1152".equals(messageType) || "1196".equals(messageType)
                || "1005".equals(messageType) || "1093".equals(messageType) || "1192".equals(messageType)
                || "1186".equals(messageType) || "1002".equals(messageType) || "1123".equals(messageType)
                || "1049".equals(messageType) || "1212".equals(messageType) || "1058".equals(messageType)
                || "1040".equals(messageType)
                || "1142".equals(messageType) || "1003".equals(messageType) || "1046".equals(messageType) || "1001".equals(messageType)
                || "1109".equals(messageType) || "10000".equals(messageType) || "1050".equals(messageType);
    }

    /**
     * Opens a child summary screen as a sub report with the merged params as its JSON, unless the
     * row has a URL. Later steps overwrite earlier ones: the screen's dates replace the row's when
     * either is set, and a timeType from the parent jsonString replaces one copied from the table
     * params.
     */
    protected void openTableRow(ReportSheetRow clickRow) {
        if (clickRow != null) {
            JsonObject tableParams = null;
            if (reportData.getTable() != null) {
                tableParams = reportData.getTable().getParams();
            }
            JsonObject paramsToPass = mergeParams(clickRow, tableParams);
            if (paramsToPass.has("appName")) {
                paramsToPass.remove("appName");
            }
            // If only one of the two dates is set, the other is written as a JSON null.
            if (!StringUtils.isEmpty(startTime) || !StringUtils.isEmpty(endTime)) {
                paramsToPass.addProperty("startDate", startTime);
                paramsToPass.addProperty("endDate", endTime);
            }

            // For type "1005" in group type "5", a row with params also carries the table's
            // timeType and isNeedApprove "1" to the child.
            if ("1005".equals(messageType) && "5".equals(groupType)) {
                if (clickRow.getParams() != null) {
                    if (tableParams != null && tableParams.has("timeType")) {
                        JsonElement timeType = tableParams.get("timeType");
                        paramsToPass.add("timeType", timeType);
                    }
                    paramsToPass.add("isNeedApprove", new JsonPrimitive("1"));
                }
            }

            // Rows with a URL open a web page instead of a sub report.
            if (openUrlRow(clickRow)) return;

            if (jsonString != null) {
                // jsonString has to parse to a JSON object here; level and userId come from the
                // tapped row, not from the parent JSON.
                JsonObject tempObj = JsonHelper.parse2(jsonString).getAsJsonObject();
                if (JsonHelper.hasKey(tempObj, "timeType")) {
                    paramsToPass.addProperty("timeType", JsonHelper.getElement(tempObj, "timeType").getAsString());
                }
                if (JsonHelper.hasKey(tempObj, "templetId")) {
                    paramsToPass.addProperty("templetId", JsonHelper.getElement(tempObj, "templetId").getAsString());
                }
                JsonObject oneLevel = clickRow.getParams();
                if (JsonHelper.hasKey(oneLevel, "level")) {
                    paramsToPass.addProperty("level", JsonHelper.getElement(oneLevel, "level").getAsString());
                }
                if (JsonHelper.hasKey(oneLevel, "userId")) {
                    paramsToPass.addProperty("userId", JsonHelper.getElement(oneLevel, "userId").getAsString());
                }

            }


            if ("1196".equals(messageType)) {
                paramsToPass.addProperty("noTempletReport", "1");
                paramsToPass.addProperty("fromUserId", getUserId2());
            }
            String json = paramsToPass.toString();
            openSubReport(title, gradeName, messageType, groupNumber, json, true);

        }
    }

    /**
     * Returns true after starting a web page when the row has a URL, using its first column as the
     * page title. A URL that does not start with http is treated as relative and completed by
     * ServerUrls.buildUrl.
     */
    protected boolean openUrlRow(ReportSheetRow clickRow) {
        if (clickRow.getUrl() != null) {
            List<String> firstLevelColumns = clickRow.getColumns();
            String urlTitle = null;
            if (firstLevelColumns != null && !firstLevelColumns.isEmpty()) {
                urlTitle = firstLevelColumns.get(0);
            }
            String url = clickRow.getUrl();
            if (!url.startsWith("http") && !url.startsWith("https")) {
                url = ServerUrls.buildUrl(url);
            }
            Intent intent = ViewWebPage.createIntent(getActivity(), StringUtils.nullToEmpty(urlTitle), url);
            ViewWebPage.setFromReport(intent);
            ViewWebPage.putGroupNumber(intent, groupNumber);
            ViewWebPage.putGroupInfo(intent, groupId, groupNumber, gradeName, groupType, messageType);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Unlike openUrlRow, the URL is used exactly as given, and an empty URL opens nothing.
     */
    protected void openUrlPage(ReportSheetRow clickRow) {
        if (clickRow == null) {
            return;
        }
        List<String> firstLevelColumns = clickRow.getColumns();
        String urlTitle = null;
        if (firstLevelColumns != null && !firstLevelColumns.isEmpty()) {
            urlTitle = firstLevelColumns.get(0);
        }
        String url = clickRow.getUrl();
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Intent intent = ViewWebPage.createIntent(getActivity(), StringUtils.nullToEmpty(urlTitle), url);
        ViewWebPage.setFromReport(intent);
        ViewWebPage.putGroupNumber(intent, groupNumber);
        ViewWebPage.putGroupInfo(intent, groupId, groupNumber, gradeName, groupType, messageType);
        startActivity(intent);
    }

    /**
     * Needs a msgId in the merged params. Types "1181" and "1186" open a detail page; others also
     * need a groupId and open the message from the local store when it is there, or else save
     * groupId and msgId into the fragment's fields and query the server, whose reply opens it.
     */
    private void openDetailItem(ReportSheetRow clickRow) {
        if (clickRow != null) {
            JsonObject tableParams = null;
            if (reportData.getTable() != null) {
                tableParams = reportData.getTable().getParams();
            }
            JsonObject tvJson = mergeParams(clickRow, tableParams);
            JsonElement msgIdElement = tvJson.get("msgId");
            if (msgIdElement == null) return;

            if ("1181".equals(messageType) || "1186".equals(messageType)) {
                openDetailPage(clickRow, msgIdElement.getAsString(), messageType);
                return;
            }

            JsonElement groupElement = tvJson.get("groupId");
            if (groupElement == null) return;
            tvJson.remove("appName");
            if (contentUri == null) {
                contentUri = MessageManager.getMessagesUri(groupNumber);
            }
            boolean messageExists = BaseRecord.exists(getActivity(), contentUri, msgIdElement.getAsString(), getUserId2());
            if (messageExists) {
                openMessageView(groupElement.getAsString(), msgIdElement.getAsString());
            } else {
                // These fields are overwritten, so later screens opened from this fragment use the
                // groupId of this row.
                groupId = groupElement.getAsString();
                msgId = msgIdElement.getAsString();
                initHandler();
                queryMessageById(msgId);
            }
        }
    }

    private void openTabDetail(ReportSheetRow clickRow) {
        Intent intent = null;
        // Reads only the row's own params, not the table params.
        JsonObject tableParams = clickRow.getParams();
        if (tableParams == null) {
            return;
        }
        String startDate = null;
        if (tableParams.has("startDate")) {
            startDate = tableParams.get("startDate").getAsString();
        }
        String endDate = null;
        if (tableParams.has("endDate")) {
            endDate = tableParams.get("endDate").getAsString();
        }

        String tiGroupId = null;
        if (tableParams.has("groupId")) {
            tiGroupId = tableParams.get("groupId").getAsString();
        }

        String tiMsgId = null;
        if (tableParams.has("msgId")) {
            tiMsgId = tableParams.get("msgId").getAsString();
        }

        String userId = null;
        if (tableParams.has("userId")) {
            userId = tableParams.get("userId").getAsString();
        }

        String qid = null;
        if (tableParams.has("id")) {
            qid = tableParams.get("id").getAsString();
        }

        String level = null;
        if (tableParams.has("level")) {
            level = tableParams.get("level").getAsString();
        }

        String tiGroup = tiGroupId;
        // Rows without a groupId fall back to this screen's group number.
        if (StringUtils.isEmpty(tiGroup)) {
            tiGroup = groupNumber;
        }

        //考试报告
        String parentId = null;

        if (tableParams.has("parentId")) {
            parentId = tableParams.get("parentId").getAsString();
        }


        // Only these three type groups build an intent; for any other type the tap does nothing.
        // parent_id is added only for "1123".
        if ("1002".equals(messageType) || "1003".equals(messageType)) {
            intent = NormalActivity.buildTabPagerIntent(getActivity(), tiGroup, StringUtils.nullToEmpty(startDate),
                    StringUtils.nullToEmpty(endDate), messageType,
                    "", "", HomeWorkSummaryPageFragment.class);
        } else if ("1186".equals(messageType)) {
            intent = NormalActivity.buildTabPagerIntent(getActivity(), tiGroup, StringUtils.nullToEmpty(startDate),
                    StringUtils.nullToEmpty(endDate), messageType,
                    "", "", EvaluationViewPageFragment.class);
        } else if ("1123".equals(messageType)) {
            intent = NormalActivity.buildTabPagerIntent(getActivity(), tiGroup, StringUtils.nullToEmpty(startDate),
                    StringUtils.nullToEmpty(endDate), messageType,
                    "", "", ExamReportTabFragment.class);
            intent.putExtra("parent_id", parentId);
        }

        if (intent != null) {
            decorateIntent(intent);
            // Group type, grade name, history flag and title are always passed; the message id,
            // user id, id and level only when they have a value.
            if (!StringUtils.isEmpty(tiMsgId)) {
                intent.putExtra("msg_id", tiMsgId);
            }
            if (!StringUtils.isEmpty(userId)) {
                intent.putExtra("userId", userId);
            }
            if (!StringUtils.isEmpty(qid)) {
                intent.putExtra("id", qid);
            }
            if (StringUtils.isNotBlank(level)) {
                intent.putExtra("level", level);
            }
            intent.putExtra("group_type", groupType);
            intent.putExtra("grade_name",gradeName);
            intent.putExtra("has_history", hasHistory);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    /**
     * Opens a message search in mode 16 built from the merged params, with a few types routed to
     * other screens.
     */
    private void openListPage(ReportSheetRow clickRow) {
        JsonObject tableJson = null;
        if (reportData.getTable() != null) {
            tableJson = reportData.getTable().getParams();
        }
        JsonObject tvJson = mergeParams(clickRow, tableJson);
        //groupId直接取
        String newGroup = gradeName;
        // This local groupId shadows the field; the row's group name is used only when the row
        // also carries a groupId.
        String groupId = null;
        if (tvJson.has("groupId")) {
            groupId = tvJson.get("groupId").getAsString();
            if (tvJson.has("groupName")) {
                newGroup = tvJson.get("groupName").getAsString();
            }
        }
        String type = null;
        if (tvJson.has("type")) {
            type = tvJson.get("type").getAsString();
            // Type "1143" is rewritten to "114301" inside the params, while the local type keeps
            // "1143" for the checks below.
            if ("1143".equals(type)) {
                tvJson.addProperty("type", "114301");
            }
        }
        String msgId = null;
        if (tvJson.has("msgId")) {
            msgId = tvJson.get("msgId").getAsString();
        }
        // Without a groupId in the params the screen's own group id is used.
        String theGroup = groupId == null ? this.groupId : groupId;
        if (tvJson.has("appName")) {
            tvJson.remove("appName");
        }
        // Group type "5" with type "1002" searches as group type "2"; every other case keeps the
        // screen's group type.
        String gg = "5".equals(groupType) && "1002".equals(type) ? "2" : groupType;
        SearchOptions p = new SearchOptions(theGroup, groupNumber, gg,gradeName);
        p.setMode(16);
        // For "1192", or "1002" outside group type "23", only category, user and date values are
        // copied and empty ones are skipped; "1212" opens a type search and returns; any other
        // type passes the whole params object.
        if ("1192".equals(type) || ("1002".equals(type) && !"23".equals(groupType))) {
            if (tvJson != null && tvJson.has("categoryId")) {
                String categoryId = tvJson.get("categoryId").getAsString();
                if (!StringUtils.isEmpty(categoryId)) {
                    p.setCategoryId(categoryId);
                }
            }
            if (tvJson != null && tvJson.has("userId")) {
                String userId = tvJson.get("userId").getAsString();
                if (!StringUtils.isEmpty(userId)) {
                    p.setUserId(userId);
                }
            }
            if (tvJson != null && tvJson.has("startDate")) {
                String userId = tvJson.get("startDate").getAsString();
                if (!StringUtils.isEmpty(userId)) {
                    p.setStartDate(userId);
                }
            }

            if (tvJson != null && tvJson.has("endDate")) {
                String userId = tvJson.get("endDate").getAsString();
                if (!StringUtils.isEmpty(userId)) {
                    p.setEndDate(userId);
                }
            }
        } else if ("1212".equals(type)) {
            p.setMode(2);
            p.setMessageType("121201");
            p.setQueryKey("type");
            p.setMsgId(msgId);
            p.setTitle(title);
            Intent i = NormalActivity.createTypeSearchIntent(getActivity(), p);
            startActivity(i);
            return;
        } else {
            p.setParams(tvJson);
        }
        p.setTitle(title);
        p.setGroupName(newGroup);
        p.setMessageType(messageType);
        // Only "1170" screens forward msgJson, read from the row params, so such rows need params.
        if("1170".equals(messageType)){
            JsonElement msgJson = clickRow.getParams().get("msgJson");
            if(msgJson != null){
                p.setMsgJson(msgJson.getAsString());
            }
        }
        // "1203" opens a task list, "1234" a search related to the row's message id, and every
        // other type a search whose type code is set from the message type.
        if ("1203".equals(type)) {
            Intent intent = NormalActivity.createTaskListIntent(getActivity(), p);
            intent.putExtra("from_where", "1203");
            startActivity(intent);
        } else if ("1234".equals(type)) {
            p.setRelatedMsgId(msgId);
            p.setMessageType(messageType);
            p.setTitle(StringUtils.nullToEmpty(title));
            startActivity(SearchMessage.createIntentWithOptions(getActivity(), p));
        } else {
            Utility.setSearchTypeCode(p, messageType);
            Intent i = SearchMessage.createIntentWithOptions(getActivity(), p);
            i.putExtra("from_where", "SummaryFragment");
            startActivity(i);
        }
    }

    /**
     * Without a grade name, the first column of the first table row is taken and kept in
     * gradeName. extensionType "2" opens a time filter with the row's user and time type; anything
     * else opens the assessment history, which requires userId and timeType in the row params.
     */
    private void openAssessReport(ReportSheetRow tvRow) {
        JsonObject tableParams = tvRow.getParams();
        if (tableParams == null) {
            return;
        }
        String customChoiceType = null;
        if (JsonHelper.hasKey(tableParams, "extensionType").booleanValue()) {
            customChoiceType = JsonHelper.getElement(tableParams, "extensionType").getAsString();
        }
        String extension = null;
        if (JsonHelper.hasKey(tableParams, "extension")) {
            extension = JsonHelper.getElement(tableParams, "extension").getAsString();
        }

        if (gradeName == null) {
            ReportSheet sheet = reportData.getTable();
            if (sheet == null) {
                return;
            }
            List<ReportSheetRow> rows = sheet.getDatas();
            if (rows == null || rows.isEmpty()) {
                return;
            }
            // The first row needs at least one column for this.
            ReportSheetRow row = rows.get(0);
            gradeName = row.getColumns().get(0);
        }

        if ("2".equals(customChoiceType)) {
            String queryType = null;
            if (JsonHelper.hasKey(tableParams, "queryType").booleanValue()) {
                queryType = tableParams.get("queryType").getAsString();
            }
            Intent intent = NormalActivity.buildTimeFilterIntent(getActivity(), startTime, gradeName, messageType, groupNumber, groupType, hasHistory,
                    null, startTime, endTime, extension, queryType);
            if (JsonHelper.hasKey(tableParams, "userId")) {
                intent.putExtra("userId", JsonHelper.getElement(tableParams, "userId").getAsString());
            }
            if (JsonHelper.hasKey(tableParams, "timeType")) {
                intent.putExtra("timeType", JsonHelper.getElement(tableParams, "timeType").getAsString());
            }
            intent.putExtra("has_history", true);
            startActivity(intent);
        } else {
            SearchOptions p = new SearchOptions(groupId, groupNumber, groupType,gradeName);
            p.setMode(2);
            p.setQueryKey("history");
            p.setMessageType("1005");
            p.setExtension(extension);
            p.setMsgId(tableParams.get("userId").getAsString());
            p.setStartTime(startTime);
            p.setEndTime(endTime);
            p.setGroupType(groupType);
            p.setTimeType(tableParams.get("timeType").getAsString());
            Intent intent = NormalActivity.createAssessHistoryIntent(getActivity(), p);
            startActivity(intent);
        }
    }

    /**
     * Overwrites the screen's startTime and endTime with the table's dates, so later taps use them
     * too. The first cell of the row becomes the search extension, so the row needs at least one
     * cell.
     */
    private void openWipedList(ReportSheetRow clickRow) {
        JsonObject jsonObject = clickRow.getParams();
        String tiUserId = null;

        if (jsonObject != null && jsonObject.has("userId")) {
            tiUserId = jsonObject.get("userId").getAsString();
        }

        ReportSheet sheet = reportData.getTable();
        JsonObject theParams;
        if (sheet != null) {
            theParams = sheet.getParams();
            if (theParams != null && theParams.has("startDate")) {
                startTime = theParams.get("startDate").getAsString();
            }
            if (theParams != null && theParams.has("endDate")) {
                endTime = theParams.get("endDate").getAsString();
            }
        }
        List<String> cells = clickRow.getCells();
        String meta = cells.get(0);

        SearchOptions p = new SearchOptions(groupId, groupNumber, groupType,gradeName);
        p.setStartTime(startTime);
        p.setEndTime(endTime);
        p.setMode(2);
        p.setMessageType("1111");
        p.setUserId(StringUtils.nullToEmpty(tiUserId));
        p.setExtension(meta);
        p.setTitle(getString(R.string.expenditure));
        Intent intent = NormalActivity.openOptionsContact(getActivity(), p, false, tiUserId, 1, null);
        startActivity(intent);
    }

    /**
     * Opens the message read-only.
     */
    private void openMessageView(String gId, String mId) {
        Intent intent = ViewMessage.createIntent(getActivity(), gId, groupNumber,
                null, gradeName, mId);
        ViewMessage.setEditable(intent, false);
        startActivity(intent);
    }

    /**
     * The manager is fetched once and reused; this fragment itself is passed as the listener.
     */
    protected void queryMessageById(String msgId) {
        if (messageManager == null) {
            messageManager = MessageManager.getInstance(getActivity().getApplicationContext());
        }
        messageManager.queryMessageById(msgId, groupNumber, getUserId2(), this);
    }

    /**
     * Merges every sheet into the first one's row list and binds it as one table. For each extra
     * sheet a second-header marker row, a non-clickable row with its column titles and its data
     * rows are appended, and its title is keyed by the marker's index. A first sheet with 3 rows
     * and a second with 2 put the marker at 3, the titles row at 4 and data at 5 and 6; the array
     * maps -1 to the top title and 3 to the second.
     */
    protected void showSheets(List<ReportSheet> sheets) {

        if (sheets == null || sheets.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            showEmptyState();
            return;
        }

        ReportSheet topSheet = sheets.get(0);
        // This is the first sheet's own list, so the merge also changes the sheet held in
        // reportData.
        List<ReportSheetRow> mergedRows = topSheet.getDatas();

        int columnCount = maxColumnCount(sheets);

        // Pads each sheet up to the widest sheet's column count, adding empty cells to its rows.
        padRows(sheets, columnCount);

        SparseArray<String> array = new SparseArray<String>();
        array.put(-1, topSheet.getTitle());

        for (int i = 1; i < sheets.size(); i++) {
            ReportSheet sheet = sheets.get(i);

            List<ReportSheetRow> secondHeaderList = new ArrayList<ReportSheetRow>(1);
            ReportSheetRow sheetHeader = new ReportSheetRow();
            sheetHeader.setSecondHead(true);
            secondHeaderList.add(sheetHeader);

            ReportSheetRow summaryRow = new ReportSheetRow();
            summaryRow.setClickAble(false);
            summaryRow.setSummary(false);
            summaryRow.setColumns(sheet.getColumns());

            List<ReportSheetRow> rows = sheet.getDatas();

            mergedRows.addAll(secondHeaderList);
            array.put(mergedRows.indexOf(secondHeaderList.get(0)), sheet.getTitle());
            mergedRows.add(summaryRow);
            mergedRows.addAll(rows);
            spreadSheet.setSecondTitle(array);
            // Runs inside the loop, so the whole merged table is rebound once per extra sheet.
            // With only one sheet the loop body never runs, so it is bound after the loop.
            bindSheet(topSheet);
        }
        if (sheets.size() == 1) {
            bindSheet(topSheet);
        }

    }

    //填充每一行,使其和最大列数一致
    private void padRows(List<ReportSheet> sheetList, int columnCount) {
        // Appends empty strings to the header and to every row until the header reaches
        // columnCount; a sheet with 3 columns and columnCount 5 gets two empty cells in the header
        // and in each row.
        for (ReportSheet sheet : sheetList) {
            List<String> columns = sheet.getColumns();
            while (columns.size() < columnCount) {
                columns.add("");
                for (ReportSheetRow row : sheet.getDatas()) {
                    row.getColumns().add("");
                }
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 309:
                GroupResp mani = (GroupResp) response.getData();
                if (mani == null || mani.getCode() != 1) {
                    return;
                }
                // Any non-empty manager list maps to the enabled flag, otherwise the disabled
                // flag; a failed reply changes nothing.
                int m = mani.getAppManrs() != null && !mani.getAppManrs().isEmpty() ? Constants.EnableFlag.ENABLED : Constants.EnableFlag.DISABLED;
                updateAppManagerVisibility(m);
                break;
            case 1034:
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if (messageListResp != null && messageListResp.getCode() == 1) {
                    Message message = messageListResp.getCurrentMessage();
                    if (message != null) {
                        String state = message.getStatus();
                        Long id = message.getId();
                        // A message that has an id and is not in state "d" is opened when the
                        // saved groupId and msgId are set, and this break leaves the switch; the
                        // deleted-message toast below is shown only when these checks fail.
                        if (!"d".equals(state) && id != null) {
                            if (!StringUtils.isEmpty(groupId) && !StringUtils.isEmpty(msgId)) {
                                openMessageView(groupId, msgId);
                            }
                            break;
                        }
                    }
                    showShortToastRes(R.string.notify_list_parent_msg_deleted);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 10496:
            case 10507:
                ReportData data = (ReportData) response.getData();
                if (data != null && data.getCode() == 1) {
                    this.reportData = data;
                    //  isSubReport为false代表 没有查询周月子报告单
                    if (!isSubReport && isSubReportType()) {
                        // Top-level screens of these types skip the table and go to the empty
                        // state.
                        showSheets(null);
                    } else {
                        // A single table is bound directly; without one, the list of tables is
                        // merged by showSheets.
                        if (reportData.getTable() == null) {
                            showSheets(reportData.getTables());
                        } else {
                            bindSheet(reportData.getTable());
                        }
                    }
                } else {
                    // On failure, report types go through showEmptyState, and others only swap the
                    // spinner for the empty view.
                    if (isReportType()) {
                        showEmptyState();
                    } else {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case 10497:
                handleReportPage(response);
                break;
            case 10498:
                dismissProgress();
                // Reply to the work-order checkbox update; on success nothing else changes.
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 10504:
                dismissProgress();
                // Reply to an approval sent from the approval menu; a null body shows the error
                // and leaves the button as it was.
                ApproveRecord record = (ApproveRecord) response.getData();
                if (record == null) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                hasApproveRecord = true;
                UIAction.setRightButton(getView(), R.string.evaluation_approve_record, this);
                break;
            case 10505:
                // Without a record hasApproveRecord stays false, so a tap on the right button
                // shows the approval menu; with one the button opens the record list.
                ApproveRecord approveResult = (ApproveRecord) response.getData();
                if (approveResult.record == null) {
                    UIAction.setRightButton(getView(), R.string.evaluation_approve_title, this);
                } else {
                    hasApproveRecord = true;
                    UIAction.setRightButton(getView(), R.string.evaluation_approve_record, this);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * An empty or missing sheet shows the empty state instead. The date line is set only when the
     * sheet has a title, and then shows timeDesc in its place when timeDesc is not blank.
     */
    protected void bindSheet(ReportSheet sheet) {
        if (sheet == null || sheet.getDatas() == null || sheet.getDatas().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            showEmptyState();
            return;
        }
        emptyView.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(sheet.getTitle())) {
            if(StringUtils.isNotBlank(timeDesc)){
                dateText.setText(StringUtils.nullToEmpty(timeDesc));
            } else {
                dateText.setText(StringUtils.nullToEmpty(sheet.getTitle()));
            }

        }
        spreadSheet.setTitleView(dateText);
        List<ReportSheetRow> dataSet = sheet.getDatas();
        List<String> columnList = sheet.getColumns();
        TableData tableData = new TableData();
        tableData.setHeaders(columnList);
        tableData.setRows(dataSet);
        renderSheet(tableData);
        // Row clicks are enabled only after the data is bound.
        spreadSheet.setOnItemClickListener(this);
        progressBar.setVisibility(View.GONE);
    }


    /**
     * The title binder receives the header list and the cell binder a row, reading cell col from
     * its columns; summary rows get the table header background and other rows white.
     */
    private void renderSheet(TableData tableData) {
        spreadSheet.setOnScrollListener(this);
        spreadSheet.bind(tableData, new SpreadSheet.TitleBinder() {
            @Override
            public void bindTitle(TextView titleView, Object data, int col) {
                @SuppressWarnings("unchecked")
                List<String> titles = (List<String>) data;
                String s = titles.get(col);
                titleView.setText(s);
            }
        }, new SpreadSheet.CellBinder() {
            @Override
            public void bindCell(TextView cellView, Object data, int row, int col) {
                ReportSheetRow sheetRow = (ReportSheetRow) data;
                String cellText = sheetRow.getColumns().get(col);
                cellView.setText(cellText);
                if (sheetRow.isSummary()) {
                    cellView.setBackgroundColor(getResources().getColor(R.color.bg_table_header));
                } else {
                    cellView.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    /**
     * Shows the push row in two cases: group type "2" with type "1069" or "1181" for members whose
     * person id is "2" or normal members, and group type "5" for normal members with "1069",
     * "1181" or "1123". showPushSet false hides it in both; for "1181" the label includes the
     * screen title.
     */
    private void refreshPushSet() {
        if (pushSetView == null || StringUtils.isEmpty(groupType)) {
            return;
        }
        if (showPushSet && !StringUtils.isEmpty(messageType)
                && ("1069".equals(messageType) || "1181".equals(messageType)) && "2".equals(groupType)) {
            ArrayList<GroupMember> members = GroupMember.queryByGroupAndUser(getActivity(), groupNumber, getUserId2());
            String memberType = null;
            if (members != null && !members.isEmpty()) {
                GroupMember member = members.get(0);
                if (member != null && !StringUtils.isEmpty(member.getPersonId())) {
                    memberType = member.getPersonId();
                }
            }
            if ((!StringUtils.isEmpty(memberType) && "2".equals(memberType)) || normalType) {
                keyText.setText("1181".equals(messageType) ? getString(R.string.model_messay_automatic_push, title) :
                        getString(R.string.course_reading_automatic_push));
                pushSetView.setVisibility(View.VISIBLE);
                UIAction.setBackgroundKeepPadding(pushSetView, R.drawable.bg_pref_item_divider_none);
                pushSetView.setOnClickListener(this);
            }
        } else if (showPushSet && !StringUtils.isEmpty(messageType) && normalType && "5".equals(groupType)) {
            if ("1069".equals(messageType) || "1181".equals(messageType)) {
                keyText.setText(("1181".equals(messageType) || "1186".equals(messageType)) ? getString(R.string.model_messay_automatic_push, title) :
                        getString(R.string.course_reading_automatic_push));
                pushSetView.setVisibility(View.VISIBLE);
                UIAction.setBackgroundKeepPadding(pushSetView, R.drawable.bg_pref_item_divider_none);
                pushSetView.setOnClickListener(this);
            } else if ("1123".equals(messageType)) {
                pushSetView.setVisibility(View.VISIBLE);
                keyText.setText(R.string.exam_score_grade_set);
                UIAction.setBackgroundKeepPadding(pushSetView, R.drawable.bg_pref_item_divider_none);
                pushSetView.setOnClickListener(this);
            }
        }
    }

    /**
     * Types whose child screens are told to hide their push row.
     */
    private boolean hasPushSetting(String messageType) {
        return "1181".equals(messageType) ||
                "1069".equals(messageType) ||
                "1186".equals(messageType) ||
                "1002".equals(messageType) ||
                "1123".equals(messageType);
    }

    protected boolean hasSettingButton() {
        if ("1073".equals(messageType) && "5".equals(groupType)) {
        }
        return false;
    }

    /**
     * onActivityCreated assigns the field directly; this lazy path covers calls made before it or
     * without it.
     */
    protected SummaryManager getSummaryManager() {
        if (summaryManager == null) {
            summaryManager = new SummaryManager(getActivity().getApplicationContext());
        }
        return summaryManager;
    }

    /**
     * Opens another summary screen; group_type is forwarded only for "1005", while time_desc is
     * always forwarded.
     */
    protected void openSubReport(String gNo, String mKey, String mTyp, String mCon, String jStr, boolean isSub) {
        Intent intent = NormalActivity.createSummaryIntent(getActivity(), gNo, mKey, mTyp, mCon, jStr, isSub);
        if ("1005".equals(mTyp)) {
            intent.putExtra("group_type", groupType);
        }
        intent.putExtra("time_desc",timeDesc);
        startActivity(intent);
    }

    /**
     * Starts from a ReportHistoryFragment sub-report intent and replaces or extends it by message
     * type and the item's forward value. "1058", "1005" in group type "2", tab items and "1046"
     * return early with their own handling; the rest share the flags added at the end.
     * isSpecialType and isSubReportType test this screen's message type, not itemMessageType.
     */
    protected void openReportItem(ReportItem item, String itemTitle, String itemGroupType, String itemGradeName,
                                  String itemMessageType, String itemGroupNumber, boolean history) {
        ReportItemParams params = item.getParams();
        // Items without params open nothing.
        if (params == null) {
            return;
        }
        Intent intent = NormalActivity.createSubReportIntent(getActivity(), itemTitle, itemGroupType, itemGradeName,
                itemMessageType, itemGroupNumber, params.getStartDate(), params.getEndDate(), history,
                ReportHistoryFragment.class);
        if ("1196".equals(itemMessageType)) {
            intent = NormalActivity.createSubReportIntent(getActivity(), itemTitle, itemGroupType, itemGradeName,
                    itemMessageType, itemGroupNumber, params.getStartDate(), params.getEndDate(), history,
                    NoTemplateReportFragment.class);
            intent.putExtra("msg_id", params.getMsgId());
        } else {
            if ("1058".equals(itemMessageType)) {
                startActivity(NormalActivity.buildGradeIntent(getActivity(), itemTitle, itemGradeName,
                        itemMessageType, itemGroupNumber, params.getStartDate(), params.getEndDate(), history));
                return;
            }
            if ("1005".equals(itemMessageType)) {
                if ("2".equals(groupType)) {
                    startActivity(NormalActivity.buildTimeFilterIntent(getActivity(), params.getStartDate(),
                            itemGradeName, itemMessageType, groupNumber, itemGroupType, history, params.timeType,
                            params.getStartDate(), params.getEndDate(), UserInfo.getInstance().getUserId(), null));
                    return;
                }
                // Outside group type "2", type "1005" opens a web page whose URL is built from the
                // group number, type and params.
                String url = H5UrlBuilder.getInstance().appendParams(groupNumber, itemMessageType, params);
                intent = ViewWebPage.createIntent(getActivity(), "", url);
            } else if ("history".equals(StringUtils.nullToEmpty(item.getForward()))) {
                intent = NormalActivity.createHistoryIntent(getActivity(), StringUtils.nullToEmpty(item.getName()),
                        itemGroupType, itemGradeName, itemMessageType, itemGroupNumber, params.getStartDate(),
                        params.getEndDate());
                intent.putExtra("has_history", history);
            } else {
                if ("tab".equals(StringUtils.nullToEmpty(item.getForward()))) {
                    // Only non-empty values go into the params, which are then opened through
                    // openTabDetail as if a table row had been tapped.
                    JsonObject tabParams = new JsonObject();
                    if (!StringUtils.isEmpty(params.getStartDate())) {
                        tabParams.addProperty("startDate", params.getStartDate());
                    }
                    if (!StringUtils.isEmpty(params.getEndDate())) {
                        tabParams.addProperty("endDate", params.getEndDate());
                    }
                    if (!StringUtils.isEmpty(params.getGroupId())) {
                        tabParams.addProperty("groupId", params.getGroupId());
                    }
                    if (!StringUtils.isEmpty(params.getMsgId())) {
                        tabParams.addProperty("msgId", params.getMsgId());
                    }
                    if (!StringUtils.isEmpty(params.getId())) {
                        tabParams.addProperty("id", params.getId());
                    }
                    ReportSheetRow tabRow = new ReportSheetRow();
                    tabRow.setParams(tabParams);
                    openTabDetail(tabRow);
                    return;
                }
                if (!"1049".equals(itemMessageType) && !"1109".equals(itemMessageType)) {
                    if (isSpecialType()) {
                        String url = H5UrlBuilder.getInstance().appendParams(groupNumber, itemMessageType, params);
                        intent = ViewWebPage.createIntent(getActivity(), "", url);
                    } else if ("1046".equals(itemMessageType)) {
                        return;
                    }
                } else {
                    // Types "1049" and "1109" keep the history intent and add the time type as
                    // is_edit_class.
                    intent.putExtra("is_edit_class", params.timeType);
                }
            }
        }
        if (hasPushSetting(itemMessageType)) {
            intent.putExtra("summmary_show_push_set", false);
        }
        if (isSubReportType()) {
            intent.putExtra("is_sub_report", true);
        }
        startActivity(intent);
    }

    /**
     * Only top-level screens of report types react: they mark emptyShown and request the history
     * list so the footer can take the table's place.
     */
    protected void showEmptyState() {
        if (!isSubReport) {
            if (isReportType()) {
                emptyShown = true;
                requestSummaryHistory(messageType, groupNumber);
            }
        }
    }


    /**
     * Ignores failed or empty replies. Otherwise the footer list is rebuilt from scratch, section
     * items as plain headers and other items as clickable rows carrying the item as tag, and the
     * footer is repositioned unless it sits inside a short sheet outside the empty state.
     */
    protected void handleReportPage(Response response) {
        ReportPage historyPage = (ReportPage) response.getData();
        if (historyPage == null || historyPage.getCode() != 1) {
            return;
        }
        ReportTable table = historyPage.getTable();
        if (table == null) {
            return;
        }
        final List<ReportItem> items = table.getItems();
        if (items == null || items.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        TextView moreTextView = (TextView) sheetFooter.findViewById(R.id.tv_more_message);
        moreTextView.setVisibility(View.VISIBLE);
        footerList.removeAllViews();

        for (ReportItem it : items) {
            View itemView;
            String type = it.getType();
            if (!StringUtils.isEmpty(type) && StringUtils.isSameIgnoreCase(type, "section")) {
                itemView = inflater.inflate(R.layout.list_section_item, null);
            } else {
                itemView = inflater.inflate(R.layout.item_history_message, null);
                TextView nameText = (TextView) itemView.findViewById(R.id.tv_history_date);
                TextView countText = (TextView) itemView.findViewById(R.id.tv_data_count);
                nameText.setText(StringUtils.nullToEmpty(it.getName()));
                countText.setText(StringUtils.nullToEmpty(it.getValue()));
                itemView.setId(305414945);
                itemView.setTag(it);
                itemView.setOnClickListener(this);
            }
            footerList.addView(itemView);
        }
        if (!smallHeight || emptyShown) {
            resetFooter(emptyShown);
        }
    }

    /**
     * In the empty state the footer is sized to fill the screen; otherwise setupFooter prepares
     * it. It is then removed from the root and added again with footerParams, and the tag set to
     * true enables show, hide and drag.
     */
    protected synchronized void resetFooter(boolean measure) {
        if (measure) {
            measureFooter();
        } else {
            setupFooter();
        }
        if (isAdded() && getView() != null) {
            ViewGroup content = (ViewGroup) getView();
            content.removeView(sheetFooter);
            content.addView(sheetFooter, footerParams);
            sheetFooter.setTag(R.id.tag, true);
        }
    }

    /**
     * Height is the footer's natural measured height minus the setting row, title bar, status bar,
     * the more-text line and one margin; for example 1600 - 200 - 150 - 60 - 50 - 40 = 1100
     * pixels. The footer spans the width below the setting row, pinned to the bottom, and the
     * empty view is hidden so it does not show under the list.
     */
    protected void measureFooter() {
        TextView moreTextView = (TextView) sheetFooter.findViewById(R.id.tv_more_message);
        moreTextView.setText(getTitleResId());
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        int height;
        if (settingRoot != null && titleBar != null) {
            // measure(0, 0) passes unspecified specs, so the measured height is the footer's
            // natural height.
            sheetFooter.measure(0, 0);
            height = sheetFooter.getMeasuredHeight() - settingRoot.getHeight() - titleBar.getHeight()
                    - StatusBarUtils.getStatusBarHeight((Context) getActivity()) - moreTextView.getHeight()
                    - getResources().getDimensionPixelSize(R.dimen.chat_bubble_left_margin_left);
        } else {
            // Without the setting row or title bar, the collapsed height is used.
            height = getResources().getDimensionPixelSize(R.dimen.summary_report_margin_bottom);
        }
        footerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerParams.addRule(RelativeLayout.BELOW, R.id.setting_root_view);
        footerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * Opens the row's photo URL in a single-image viewer; a blank or missing URL does nothing.
     */
    private void showPhoto(ReportSheetRow clickRow) {
        JsonObject params = clickRow.getParams();
        if (params == null) {
            return;
        }
        String imageUrl = JsonHelper.getStringOrNull(params, "photo");
        if (StringUtils.isNotBlank(imageUrl)) {
            ViewImage viewImage = new ViewImage();
            viewImage.setUrl(imageUrl);
            ArrayList<ViewImage> vList = new ArrayList<ViewImage>();
            vList.add(viewImage);
            Intent intent = ViewImages.createImageListIntent(getActivity(), vList, 0);
            ViewImages.setSingleMode(intent, true);
            startActivity(intent);
        }
    }

    @Override
    public void onHeaderSlid(boolean isUp) {
        // The mapping is the reverse of onListScrolled: a header sliding down hides the footer and
        // sliding up shows it.
        if (!isUp) {
            hideFooter();
        } else {
            showFooter();
        }
    }

    /**
     * The animations depend on the footer's height, so they are built on its first global layout
     * and the listener removes itself to run only once. Until then showAnimation and hideAnimation
     * are null and showing or hiding does nothing.
     */
    private void setupFooterAnimations() {
        sheetFooter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                sheetFooter.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Hiding slides the footer down by its own height over 300 ms and then marks it
                // GONE; showing slides it up from the same offset and marks it VISIBLE at the end.
                hideAnimation = new TranslateAnimation(0, 0, 0, sheetFooter.getHeight());
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        if (sheetFooter != null) {
                            sheetFooter.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                hideAnimation.setDuration(300L);
                showAnimation = new TranslateAnimation(0, 0, sheetFooter.getHeight(), 0);
                showAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        if (sheetFooter != null) {
                            sheetFooter.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                showAnimation.setDuration(300L);
            }
        });
    }

    private void showFooter() {
        if (isAdded() && getView() != null) {
            Boolean tag = (Boolean) sheetFooter.getTag(R.id.tag);
            // Acts only on a footer attached by resetFooter that is currently hidden and not
            // already animating.
            if (sheetFooter.getVisibility() == View.GONE && tag != null && tag) {
                if (showAnimation != null && !animating) {
                    sheetFooter.startAnimation(showAnimation);
                }
            }
        }
    }

    private void hideFooter() {
        if (isAdded() && getView() != null) {
            Boolean tag = (Boolean) sheetFooter.getTag(R.id.tag);
            if (sheetFooter.getVisibility() == View.VISIBLE && tag != null && tag) {
                if (hideAnimation != null && !animating) {
                    sheetFooter.startAnimation(hideAnimation);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A drag inside the footer expands it once to twice the collapsed height, for example from
        // 120 to 240 pixels, and installs SheetTouchListener so the next touch on the sheet
        // collapses it again. The move is consumed only when it expands the footer.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (getView() == null) {
                return false;
            }
            if (footerParams.height != summaryMarginBottom * 2) {
                Boolean tag = (Boolean) sheetFooter.getTag(R.id.tag);
                if (tag != null && tag) {
                    footerParams.height = summaryMarginBottom * 2;
                    sheetFooter.setLayoutParams(footerParams);
                    if (sheetTouchListener == null) {
                        sheetTouchListener = new SheetTouchListener();
                    }
                    spreadSheet.setOntouchListener(sheetTouchListener);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        resources = getResources();
        titleBar = view.findViewById(R.id.title_bar);
        // Inside a view pager the title bar is hidden and initTitleBar is skipped.
        if (isFromViewPager()) {
            titleBar.setVisibility(View.GONE);
        } else {
            initTitleBar(view);
        }
        settingRoot = view.findViewById(R.id.setting_root_view);
        dateText = (TextView) view.findViewById(R.id.tv_date);
        remarkView = (TextView) view.findViewById(R.id.summary_remark);
        tipView = view.findViewById(R.id.tip_view);
        spreadSheet = (SpreadSheet) view.findViewById(R.id.summary_spread_sheet);
        spreadSheet.setOnTableFinishLayoutCallBack(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        sheetFooter = View.inflate(getActivity(), R.layout.summary_sheet_footer, null);
        footerList = (LinearLayout) sheetFooter.findViewById(R.id.sheet_footer);
        // The spinner stays until a sheet is bound or the empty view replaces it.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // appManagerItem is bound only when the screen was not opened from history, so it stays
        // null otherwise.
        if (!hasHistory) {
            appManagerItem = (LinearLayout) view.findViewById(R.id.app_manager_item);
            appManagerItem.setOnClickListener(this);
        }
        // The work-order and principal rows are bound only for types "1039" and "1001".
        if ("1039".equals(messageType) || "1001".equals(messageType)) {
            appManagerPrincipal = (LinearLayout) view.findViewById(R.id.app_manager_principal);
            workManageItem = (LinearLayout) view.findViewById(R.id.work_manage_item);
            workCheckBox = (CheckBox) view.findViewById(R.id.chk_is_work_on);
        }
        if (hasSettingButton()) {
            View settingItem = view.findViewById(R.id.app_setting);
            settingItem.setOnClickListener(this);
            UIAction.setKeyTextRes(settingItem, R.string.group_switch_title);
            settingItem.setVisibility(View.VISIBLE);
        }

        pushSetView = view.findViewById(R.id.push_set);
        keyText = (TextView) view.findViewById(R.id.key);
        valueText = (TextView) view.findViewById(R.id.value);
        switchRootView = view.findViewById(R.id.switch_root_view);
        switchList = (RecyclerView) view.findViewById(R.id.switch_list);
        switchList.setHorizontalScrollBarEnabled(false);
        // Switch entries scroll horizontally in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        switchList.setLayoutManager(layoutManager);
    }

    /**
     * The dialog is built once and reused. Items 1 and 2 submit an approval for the current
     * reportId whose approveResult is the item id, 1 for pass and 2 for not passed, under a
     * progress dialog the reply dismisses; item 3 opens the approval record list.
     */
    private void showApproveMenu() {
        if (optionsDialog == null) {
            optionsDialog = new OptionsDialog(getActivity());
            optionsDialog.addResItem(1, R.string.evaluation_approve_pass);
            optionsDialog.addResItem(2, R.string.evaluation_approve_no);
            optionsDialog.addResItem(3, R.string.evaluation_approve_record);
            optionsDialog.setItemListener(new OptionsDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    int i = item.getId();
                    switch (i) {
                        case 1:// 通过
                        case 2: // 未通过
                            ApproveRecord record = new ApproveRecord();
                            record.reportId = reportId;
                            record.approveResult = i;
                            ApproveRecord value = new ApproveRecord();
                            value.record = record;
                            initHandler();
                            showProgress(R.string.submitting_data, false);
                            getSummaryManager().approveTable(groupNumber, value, new WeakRefResponseListener(SummaryFragment.this));
                            break;
                        case 3:// 历史记录
                            Intent intent = NormalActivity.createApproveRecordIntent(getActivity(), reportId);
                            startActivity(intent);
                            break;
                    }
                }
            });
        }
        optionsDialog.show();

    }

    /**
     * Group type "2" is used for "1186"; other types keep the screen's group type. Only "1181" and
     * "1186" build an intent, so any other type opens nothing.
     */
    private void openDetailPage(ReportSheetRow clickRow, String msgId, String messageType) {
        SearchOptions p = new SearchOptions(groupId, groupNumber, "1186".equals(messageType) ? "2" : groupType, gradeName);
        p.setMsgId(msgId);
        p.setMode(7);
        p.setMessageType(messageType);
        p.setGradeName(StringUtils.nullToEmpty(gradeName));
        Intent intent = null;
        if ("1181".equals(messageType)) {
            p.setTitle(getString(R.string.default_model_essay_detial_tittle));
            intent = NormalActivity.createModelEssayDetailIntent(getActivity(), p);
        }else if ("1186".equals(messageType)) {
            p.setTitle(getString(R.string.recitation_detial_title));
            intent = NormalActivity.createRecitationDetailIntent(getActivity(), p);
            intent.putExtra("remark", true);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
