/*
 * Loads a report for one group and message type, shows it as a spreadsheet, and turns taps on its
 * rows into launches of other screens. When lazy loading fires, loadData turns the JSON text
 * argument into a request map, adds the template id, the user id and, for message type 1150, a
 * parent id from the local group record, then asks SummaryManager for the report. For request id
 * 10496, handleResponse keeps the sheet in reportTable and binds it through showTable and
 * bindSheet, which sets loaded so later loadData calls do nothing. onItemClick7 dispatches on each
 * row's forward and customAction values. Its handlers merge the row params with the table params
 * and add the dates and time type captured during loading before starting an activity.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.architecture.homework.HomeWorkSummaryPageFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.LazyLoadFragment;
import cn.soldalix.groups.ui.fragment.EvaluationViewPageFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment.SearchOptions;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.JsonHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.soldalix.SimpleAutowire;

import java.util.List;
import java.util.Map;

/**
 * Implements SpreadSheet.ItemClickCallback so that row taps reach onItemClick7. loadData and
 * handleResponse override LazyLoadFragment hooks.
 */
@FragmentName("CommonTableFragment")
public class CommonTableFragment extends LazyLoadFragment implements SpreadSheet.ItemClickCallback {

    /**
     * Each SimpleAutowire key is also a bundle key that newInstance writes, so both ways of
     * building the fragment use the same names.
     */
    @SimpleAutowire("group_id")
    protected String mGroupId;
    @SimpleAutowire("group_number")
    protected String mGroupNumber;
    @SimpleAutowire("message_type")
    protected String mMessageType;
    @SimpleAutowire("text")
    protected String mText;
    /**
     * Read under the key "is_new". onViewCreated unboxes it to decide whether the title bar is
     * hidden or given mTitle.
     */
    @SimpleAutowire("is_new")
    protected Boolean isNeedTitle;
    @SimpleAutowire("template_id")
    protected String mTemplateId;
    @SimpleAutowire("group_type")
    protected String mGroupType;
    @SimpleAutowire("title")
    protected String mTitle;
    @SimpleAutowire("group_name")
    protected String mGroupName;

    private SummaryManager dataLoader;
    private SpreadSheet spreadSheet;
    private Uri groupUri;
    private TextView dateView;
    /**
     * The last sheet received with a success code. It stays null until then, and the click
     * handlers read its rows and params.
     */
    private ReportData.ReportSheet reportTable;
    private ProgressBar progressBar;

    /**
     * Becomes true only once showTable has bound a non-empty sheet. onActivityCreated resets it to
     * false.
     */
    public volatile boolean loaded;
    /**
     * startDate and endDate are first taken from the request text in loadData. handleWipedList can
     * overwrite them with the table's own params, and later clicks then see the new values.
     */
    private String startDate;
    private String endDate;
    private String timeType;
    /**
     * Read from the "time_desc" argument in onCreate and forwarded as an extra by openMessage and
     * by the 1150 branch of handleTab.
     */
    private String timeDesc;
    /**
     * Cached by getParentId after the first successful lookup.
     */
    private String parentId;
    private String appName;
    /**
     * Holds the id of a message that handleDetail could not find locally and asked the server for.
     */
    private String msgId;

    public CommonTableFragment() {
    }

    /**
     * The argument values go to IntentAutowire.injectIntent together with this class. Unlike
     * newInstance, this builder takes no app name.
     */
    public static Intent buildIntent(Context context, String messageType, String groupNumber, String text,
                                     Boolean isNeedTitle, String templateId, String groupType, String groupId, String title, String groupName) {

        Intent intent = buildFragmentIntent(context, CommonTableFragment.class);
        return IntentAutowire.injectIntent(intent, CommonTableFragment.class, messageType, groupNumber, text, isNeedTitle, templateId, groupType, groupId, title, groupName);
    }

    /**
     * Writes the same keys that the SimpleAutowire fields use, plus "app_name", which onCreate
     * reads. isNeedTitle is unboxed by putBoolean.
     */
    public static CommonTableFragment newInstance(String messageType, String groupNumber, String text
            , Boolean isNeedTitle, String templateId, String groupType, String groupId, String title, String groupName, String appName) {
        CommonTableFragment fragment = new CommonTableFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message_type", messageType);
        bundle.putString("group_number", groupNumber);
        bundle.putString("text", text);
        bundle.putBoolean("is_new", isNeedTitle);
        bundle.putString("template_id", templateId);
        bundle.putString("group_type", groupType);
        bundle.putString("group_id", groupId);
        bundle.putString("title", title);
        bundle.putString("group_name", groupName);
        bundle.putString("app_name", appName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.comm_tables;
    }

    /**
     * prepareLoad runs before loaded is cleared, so a recreated view will request its report
     * again. Bundle.getBoolean gives false when the key is absent, so the visible hint is forced
     * only when "school_has_bind_course" is present and true.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareLoad();
        loaded = false;
        Bundle bundle = getArguments();
        boolean isSchool = bundle.getBoolean("school_has_bind_course");
        if (isSchool) {
            setUserVisibleHint(true);
        }
    }

    @Override
    protected void loadData() {
        loadData(mText);
    }

    /**
     * Does nothing when the text is empty or a sheet is already shown. Example: text
     * {"type":"x","startDate":"a","endDate":"b"} with template id T becomes {startDate:a,
     * endDate:b, templetId:T, fromUserId:<current user>}, and "a" and "b" are also kept in the
     * fields.
     */
    protected void loadData(String textJson) {
        if (!StringUtils.isEmpty(textJson) && !loaded) {
            Map<String, String> jsonObject = Utility.parseJsonToMap(textJson);
            if (!StringUtils.isEmpty(mTemplateId)) {
                jsonObject.put("templetId", mTemplateId);
            }

            // 去除参数里的type
            if (jsonObject.containsKey("type")) {
                // The incoming type is dropped so it is not sent with the report request. The
                // message type travels as its own argument instead.
                jsonObject.remove("type");
            }
            jsonObject.put("fromUserId", getUserId());
            startDate = jsonObject.get("startDate");
            endDate = jsonObject.get("endDate");
            //时间类型, 可能为空
            timeType = jsonObject.get("timeType");

            // Created once, from the application context, and reused by later loads.
            if (dataLoader == null) {
                dataLoader = new SummaryManager(getActivity().getApplicationContext());
            }
            // Only message type 1150 adds a parent id, and only when the lookup gives a non-blank
            // one.
            if ("1150".equals(mMessageType)) {
                getParentId();
                if (StringUtils.isNotBlank(parentId)) {
                    jsonObject.put("parentId", parentId);
                }
            }
            // The user id goes both as its own argument and as fromUserId inside the map. The
            // listener wraps this fragment.
            dataLoader.requestReport(getUserId(), mGroupNumber, mMessageType, jsonObject,
                    new WeakRefResponseListener<CommonTableFragment>(this));


        }
    }

    /**
     * The sheet, date and progress views found here are used by showTable and handleResponse, so
     * those must run after the view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!isNeedTitle) {
            Utility.hideTitleBar(view, getActivity());
        } else {
            UIAction.setFragmentTitle(this, mTitle);
        }
        spreadSheet = (SpreadSheet) view.findViewById(R.id.comm_table);
        dateView = (TextView) view.findViewById(R.id.tv_date);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }

    /**
     * Both values stay null when their argument keys are absent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        timeDesc = bundle.getString("time_desc");
        appName = bundle.getString("app_name");
    }

    /**
     * An empty or missing sheet returns before loaded is set, so another loadData call will
     * request it again. The title only replaces the date text when it is non-empty; otherwise the
     * layout's text stays.
     */
    protected void showTable(ReportData.ReportSheet reportTable) {
        if (reportTable == null || reportTable.getDatas() == null || reportTable.getDatas().isEmpty()) return;
        String title = reportTable.getTitle();

        if (!StringUtils.isEmpty(title)) {
            dateView.setText(StringUtils.nullToEmpty(reportTable.getTitle()));
        }

        spreadSheet.setTitleView(dateView);
        List<ReportData.ReportSheet.ReportSheetRow> datas = reportTable.getDatas();
        List<String> columns = reportTable.getColumns();

        TableData tableData = new TableData();
        tableData.setHeaders(columns);
        tableData.setRows(datas);

        bindSheet(tableData);

        spreadSheet.setOnItemClickListener(this);

        loaded = true;
    }

    /**
     * TitleBinder receives the whole header list as its item and shows the entry at its position.
     * CellBinder receives one row and shows the entry at its column.
     */
    private void bindSheet(TableData tableData) {
        spreadSheet.bind(tableData,
                // bind header TextView
                new SpreadSheet.TitleBinder() {
                    @Override
                    public void bindTitle(TextView view, Object item, int position) {
                        List<String> tableData = (List<String>) item;
                        view.setText(tableData.get(position));
                    }
                },
                new SpreadSheet.CellBinder() {
                    @Override
                    public void bindCell(TextView view, Object txt, int row, int column) {
                        ReportData.ReportSheet.ReportSheetRow rowData = (ReportData.ReportSheet.ReportSheetRow) txt;
                        List<String> columnData = rowData.getColumns();
                        view.setText(columnData.get(column));

                        // For a row whose customAction is "red" or "yellow" (any case), only the
                        // last column gets that color, and it returns before the summary styling
                        // below. Example: a 4-column row with "Red" colors column 3 only, while
                        // columns 0 to 2 fall through to the normal styling.
                        if (StringUtils.isSameIgnoreCase(rowData.customAction, "red")) {
                            if (column == columnData.size() - 1) {
                                view.setTextColor(getResources().getColor(R.color.vc_paint_read_color));
                                return;
                            }
                        } else if (StringUtils.isSameIgnoreCase(rowData.customAction, "yellow")) {
                            if (column == columnData.size() - 1) {
                                view.setTextColor(getResources().getColor(R.color.table_remark_hint_color));
                                return;
                            }
                        }
                        // Summary rows use the header background and the secondary text color.
                        // Other rows are reset to the primary text color on white.
                        if (rowData.isSummary()) {
                            view.setBackgroundColor(getResources().getColor(R.color.bg_table_header));
                            view.setTextColor(getResources().getColor(R.color.second_text_color));
                        } else {
                            view.setTextColor(getResources().getColor(R.color.first_text_color));
                            view.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                    }
                }
        );
    }

    /**
     * Only request id 10496 is handled here; any other id goes to the superclass.
     */
    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 10496:
                progressBar.setVisibility(View.GONE);
                ReportData data = (ReportData) response.getData();
                // A code of 1 with a table shows it. A code of 1 with no table hides the progress
                // bar and shows nothing else. Any other result shows the response error.
                if (data != null && data.getCode() == 1) {
                    reportTable = data.getTable();
                    if (reportTable != null) {
                        showTable(reportTable);
                    }

                } else {
                    UIAction.showResponseError(CommonTableFragment.this, getActivity(), response, 0);
                }
                break;

            default: {
                super.handleResponse(response);
                break;
            }


        }
    }

    /**
     * A missing or unrecognised forward value falls back to handleTable. "custom" rows with an
     * unrecognised customAction do nothing.
     */
    @Override
    public void onItemClick7(int pos, Object item) {
        ReportData.ReportSheet.ReportSheetRow sheetRow = (ReportData.ReportSheet.ReportSheetRow) item;
        // Clicks are ignored until a sheet has been loaded.
        if (sheetRow == null || reportTable == null) return;
        String forward = sheetRow.getForward();
        String customerAction = sheetRow.customAction;
        if ("table".equals(forward)) {
            handleTable(sheetRow);
        } else if ("list".equals(forward)) {
            handleList(sheetRow);
        } else if ("detail".equals(forward)) {
            handleDetail(sheetRow);
        } else if ("url".equals(forward)) {
            openUrl(sheetRow);
        } else if ("custom".equals(forward)) {
            if ("assess_report".equals(customerAction)) {
                handleAssessReport(sheetRow);
            } else if ("wipedList".equals(customerAction)) {
                handleWipedList(sheetRow);
            } else if ("agentEdit".equals(customerAction)) {
                // The edit actions read their ids from the row params with getAsString and start a
                // screen only when the ids are not blank.
                JsonObject params = sheetRow.getParams();
                String msgId = params.get("msgId").getAsString();
                if (StringUtils.isNotBlank(msgId)) {
                    Intent intent = NormalActivity.buildAgentEditIntent(getActivity(), mGroupId, mGroupNumber, mGroupType, mGroupName, msgId);
                    startActivity(intent);
                }
            } else if ("clientEdit".equals(customerAction)) {
                JsonObject params = sheetRow.getParams();
                String id = params.get("id").getAsString();
                String groupId = params.get("groupId").getAsString();
                if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(groupId)) {
                    Intent intent = NormalActivity.buildClientEditIntent(getContext(), id, groupId, mGroupName, mGroupNumber);
                    startActivity(intent);
                }
            } else if ("projectEdit".equals(customerAction)) {
                JsonObject params = sheetRow.getParams();
                String msgId = params.get("msgId").getAsString();
                if (StringUtils.isNotBlank(msgId)) {
                    Intent intent = NormalActivity.buildProjectEditIntent(getContext(), mGroupName, mGroupNumber, msgId, getUserId(), mGroupType);
                    startActivity(intent);
                }
            } else if ("worksheetEdit".equals(customerAction)) {
                JsonObject params = sheetRow.getParams();
                String msgId = params.get("msgId").getAsString();
                if (StringUtils.isNotBlank(msgId)) {
                    // Opens with the fixed type "1203" and this fragment's group id, number and
                    // name.
                    Intent intent = NormalActivity.buildWorksheetEditIntent(getActivity(), msgId, "1203", mGroupId, mGroupNumber, mGroupName);
                    startActivity(intent);
                }
            }
        } else if ("tab".equals(forward)) {
            handleTab(sheetRow);
        } else {
            handleTable(sheetRow);
        }
    }
    /**
     * extensionType is optional, but extension is always read. With no params the tap is ignored.
     */
    private void handleAssessReport(ReportData.ReportSheet.ReportSheetRow sheetRow_) {

        JsonObject params = sheetRow_.getParams();
        if (params == null) {
            return;
        }

        String extensionType = params.has("extensionType") ? params.get("extensionType").getAsString() : null;

        String extension = params.get("extension").getAsString();

        // With no group name, the first cell of the first row is used and kept in mGroupName for
        // later clicks. Without any rows the tap is ignored.
        if (mGroupName == null) {
            if (reportTable == null) {
                return;
            }
            List<ReportData.ReportSheet.ReportSheetRow> datas = reportTable.getDatas();
            if (datas == null || datas.isEmpty()) {
                return;
            }

            List<String> firstDatas = datas.get(0).getColumns();
            if (Utility.isNotEmpty(firstDatas)) {
                mGroupName = firstDatas.get(0);
            }
        }

        // extensionType "2" opens a time filter over the loaded date range, using the row's
        // queryType. Any other value opens history search for message type 1005, keyed by the
        // row's userId and timeType.
        if ("2".equals(extensionType)) {
            String queryType = params.get("queryType").getAsString();
            Intent intent = NormalActivity.buildTimeFilterIntent(getActivity(), startDate, mGroupName, mMessageType, mGroupNumber, mGroupType, false, null, startDate, endDate, extension, queryType);
            startActivity(intent);
        } else {
            SearchOptions options = new SearchOptions(mGroupId, mGroupNumber, mGroupType, mGroupName);
            options.setContentType(2);
            options.setSearchMode("history");
            options.setMessageType("1005");
            options.setExtra(extension);
            options.setKeyword(params.get("userId").getAsString());
            options.setStartDate(startDate);
            options.setEndDate(endDate);
            options.setSourceGroupType(mGroupType);
            options.setTimeType(params.get("timeType").getAsString());
            startActivity(NormalActivity.buildAssessHistoryIntent(getActivity(), options));
        }
    }
    /**
     * 点击标签项处理
     */
    private void handleTab(ReportData.ReportSheet.ReportSheetRow sheetRow) {
        // Each optional param becomes null when absent. With no params at all nothing is opened.
        Intent intent = null;
        JsonObject param = sheetRow.getParams();
        if (param != null) {
            String startTime = param.has("startDate") ? param.get("startDate").getAsString() : null;
            String endTime = param.has("endDate") ? param.get("endDate").getAsString() : null;
            String groupId = param.has("groupId") ? param.get("groupId").getAsString() : null;

            String msgId = param.has("msgId") ? param.get("msgId").getAsString() : null;
            String userId = param.has("userId") ? param.get("userId").getAsString() : null;
            String id = param.has("id") ? param.get("id").getAsString() : null;
            // With no groupId in the params, the group number is used in its place.
            if (StringUtils.isEmpty(groupId)) {
                groupId = mGroupNumber;
            }
            // Message types 1002, 1003 and 1123 open a tab pager of HomeWorkSummaryPageFragment.
            // 1186 opens one of EvaluationViewPageFragment. 1150 opens
            // CommonReportsContainerFragment titled by the row's first cell. Any other type leaves
            // intent null and nothing starts.
            if("1002".equals(mMessageType) ||
                    "1003".equals(mMessageType) ||
                    "1123".equals(mMessageType)) {
                intent = NormalActivity.buildTabPagerIntent(getActivity(), groupId, StringUtils.nullToEmpty(startTime), StringUtils.nullToEmpty(endTime), mMessageType, "", "", HomeWorkSummaryPageFragment.class);
            }else if ("1186".equals(mMessageType)) {
                intent = NormalActivity.buildTabPagerIntent(getActivity(), groupId, StringUtils.nullToEmpty(startTime), StringUtils.nullToEmpty(endTime), mMessageType, "", "", EvaluationViewPageFragment.class);
            } else if ("1150".equals(mMessageType)) {
                // The params sent to the container carry the template id and the time type from
                // the original request.
                param.addProperty("templetId", mTemplateId);
                param.addProperty("timeType", timeType);
                intent = CommonReportsContainerFragment.buildIntent(getActivity(), mMessageType, mGroupNumber, param.toString(),
                        sheetRow.getColumns().get(0), mGroupType,mGroupName, mGroupId, timeDesc);
                intent.putExtra("show_time", true);
            }

            // msg_id, userId and id are added only when present. The group and title extras are
            // always added.
            if (intent != null) {
                if (!StringUtils.isEmpty(msgId)) {
                    intent.putExtra("msg_id", msgId);
                }

                if (!StringUtils.isEmpty(userId)) {
                    intent.putExtra("userId", userId);
                }

                if (!StringUtils.isEmpty(id)) {
                    intent.putExtra("id", id);
                }
                intent.putExtra("group_type", mGroupType);
                intent.putExtra("grade_name", mGroupName);
                intent.putExtra("has_history", true);
                intent.putExtra("title", mTitle);
                startActivity(intent);
            }

        }

    }

    /**
     * Builds the params for a nested report from the row and the table params. A row with a URL
     * opens that page instead.
     */
    protected void handleTable(ReportData.ReportSheet.ReportSheetRow sheetRow) {


        if (sheetRow == null) return;

        JsonObject params = null;
        if (reportTable != null) {
            params = reportTable.getParams();
        }
        JsonObject jsonObject = ReportJsonMapper.build(sheetRow, params);

        // appName is removed from the merged params, as handleDetail and handleList also do.
        if (jsonObject.has("appName")) {
            jsonObject.remove("appName");
        }

        // Both dates are written whenever either is non-empty. Example: startDate "a" with a null
        // endDate gives {"startDate":"a","endDate":null}, because Gson stores a null string as
        // JSON null.
        if (!StringUtils.isEmpty(startDate) || !StringUtils.isEmpty(endDate)) {
            jsonObject.addProperty("startDate", startDate);
            jsonObject.addProperty("endDate", endDate);
        }

        // For type 1005 in group type 5 the table-level timeType is copied and approval is
        // flagged. The table may carry no params, so params is checked for null first.
        if ("1005".equals(mMessageType) && "5".equals(mGroupType) && sheetRow.getParams() != null) {
            JsonObject jsonObjectParam = sheetRow.getParams();
            if(params != null && params.has("timeType")) {
                jsonObject.add("timeType", params.get("timeType"));
            }
            jsonObject.add("isNeedApprove",new JsonPrimitive("1"));
        }

        // openWebUrl returns true when it has started a web page, and then no nested report is
        // opened.
        if (!openWebUrl(sheetRow)) {
            if (!StringUtils.isEmpty(mTemplateId)) {
                jsonObject.addProperty("templetId", mTemplateId);
            }
            List<String> columns = sheetRow.getColumns();
            // A non-empty time type from the original request replaces any timeType added by the
            // 1005 branch above.
            if(!StringUtils.isEmpty(timeType)) {
                        jsonObject.addProperty("timeType", timeType);
            }

            JsonObject jsonObjectParam = sheetRow.getParams();
            // Only level and userId are taken from the row's own params here. The title is the
            // row's first cell.
            if(JsonHelper.hasKey(jsonObjectParam,"level")) {
                jsonObject.addProperty("level",JsonHelper.getElement(jsonObjectParam,"level").getAsString());
            }
            if(JsonHelper.hasKey(jsonObjectParam,"userId")) {
                jsonObject.addProperty("userId",JsonHelper.getElement(jsonObjectParam,"userId").getAsString());
            }
            openMessage(mTitle, columns.get(0), mMessageType, mGroupNumber, jsonObject.toString(), true);
        }
    }

    /**
     * Does nothing unless the merged params hold a msgId. Message types 1186 and 1181 go to their
     * own detail screens.
     */
    private void handleDetail(ReportData.ReportSheet.ReportSheetRow sheetRow) {

        if (sheetRow == null) return;
        JsonObject jsonObject = ReportJsonMapper.build(sheetRow, reportTable.getParams());
        JsonElement element = jsonObject.get("msgId");
        final String messageType = mMessageType;
        if (element != null) {
            if ("1186".equals(messageType) || "1181".equals(messageType)) {
                openDetailOrRecitation(sheetRow, element.getAsString(), messageType);
            } else {
                String groupId = null;
                JsonElement groupIdElement = jsonObject.get("groupId");
                // The row's groupId is used when present; otherwise the fragment's group id.
                if (groupIdElement == null) {
                    groupId = mGroupId;
                } else {
                    groupId = groupIdElement.getAsString();
                }
                jsonObject.remove("appName");
                // The messages URI is resolved once per fragment and reused.
                if (groupUri == null) {
                    groupUri = MessageManager.getMessagesUri(mGroupNumber);
                }
                // A message stored locally for this user opens at once. Otherwise mGroupId is
                // overwritten with this row's group, so later taps use it too, and the message is
                // requested by id.
                if (ContentQueries.BaseRecord.exists(getActivity(), groupUri, element.getAsString(), getUserId())) {
                    openViewMessage(groupId, element.getAsString());
                } else {
                    //本地不存在该消息时请求该消息
                    mGroupId = groupId;
                    msgId = element.getAsString();
                    prepareLoad();
                    requestUpdates(msgId);
                }
            }
        }
    }

    /**
     * Every nested report gets the time description. Message type 1005 also gets the group type.
     */
    protected void openMessage(String title, String groupName, String messageType, String groupNumber, String jsonParam, boolean isNew) {
        Intent intent = NormalActivity.buildReportTableIntent(getActivity(), title, groupName, messageType, groupNumber,
                jsonParam, isNew);
        if("1005".equals(messageType)) {
            intent.putExtra("group_type",mGroupType);
        }
        intent.putExtra("time_desc",timeDesc);
        startActivity(intent);
    }

    /**
     * Nothing happens unless the merged params hold a groupId. The screen title is the app name
     * when not blank, otherwise mTitle.
     */
    private void handleList(ReportData.ReportSheet.ReportSheetRow sheetRow) {
        JsonObject jsonObject = ReportJsonMapper.build(sheetRow, reportTable.getParams());
        String groupName = StringUtils.isNotBlank(appName) ? appName : mTitle;
        String groupNumber = null;
        // searchGroupName becomes the group name in the search options and is overridden by the
        // row's "groupName" only when the row also has a groupId.
        String searchGroupName = mGroupName;
        if (jsonObject.has("groupId")) {
            groupNumber = jsonObject.get("groupId").getAsString();
            if (jsonObject.has("groupName")) {
                searchGroupName = jsonObject.get("groupName").getAsString();
            }
        }
        String msgId = null;

        String type = null;
        // The type value read here stays the original one. For message types 1176 and 1194 only
        // the copy in the params is rewritten, to 1177 and 1195, before the params go out.
        if (jsonObject.has("type")) {
            type = jsonObject.get("type").getAsString();
            if ("1176".equals(mMessageType)) {
                jsonObject.addProperty("type", "1177");
            } else if("1194".equals(mMessageType)) {
                jsonObject.addProperty("type", "1195");
            }
        }

        if (jsonObject.has("msgId")) {
            msgId = jsonObject.get("msgId").getAsString();
        }

        if (groupNumber != null) {
            jsonObject.remove("appName");
            // Both the group id and the group number of the search are the row's groupId. The
            // group type becomes "2" only for type 1002 in group type 5.
            SearchOptions options = new SearchOptions(groupNumber, groupNumber == null ? mGroupNumber : groupNumber, "1002".equals(type) && "5".equals(mGroupType) ? "2" : mGroupType, mGroupName);
            options.setContentType(16);
            // Types 1192, and 1002 outside group type 23, copy just the category, user and date
            // fields, each only when non-empty. Type 1212 opens a type search instead and returns.
            // Every other type passes the whole params.
            if ("1192".equals(type) || ("1002".equals(type) && !"23".equals(mGroupType))) {
                if (jsonObject != null && jsonObject.has("categoryId")) {
                    String categoryId = jsonObject.get("categoryId").getAsString();
                    if (!StringUtils.isEmpty(categoryId)) {
                        options.setCategoryId(categoryId);
                    }
                }

                if (jsonObject != null && jsonObject.has("userId")) {
                    String userId = jsonObject.get("userId").getAsString();
                    if (!StringUtils.isEmpty(userId)) {
                        options.setUserId(userId);
                    }
                }

                if (jsonObject != null && jsonObject.has("startDate")) {
                    String startTime = jsonObject.get("startDate").getAsString();

                    if (!StringUtils.isEmpty(startTime)) {
                        options.setStartTime(startTime);
                    }
                }

                if (jsonObject != null && jsonObject.has("endDate")) {
                    String endTime = jsonObject.get("endDate").getAsString();
                    if (!StringUtils.isEmpty(endTime)) {
                        options.setEndTime(endTime);
                    }
                }


            }else if ("1212".equals(type)) {
                options.setContentType(2);
                options.setMessageType("121201");
                options.setSearchMode("type");
                options.setKeyword(groupName);
                options.setTitle(mTitle);
                Intent intent = NormalActivity.buildSearchResultIntent(getActivity(), options);
                intent.putExtra("from_where", "CommonTableFragment");
                startActivity(intent);
                return;
            }else {
                options.setParams(jsonObject);
            }
            options.setTitle(groupName);
            options.setGroupName(searchGroupName);
            options.setMessageType(mMessageType);


            // For message type 1170, msgJson is read from the row's own params, not the merged
            // ones.
            if ("1170".equals(mMessageType)) {
                JsonElement messageJo = sheetRow.getParams().get("msgJson");
                if (messageJo != null) {
                    options.setMsgJson(messageJo.getAsString());
                }
            }
            // Type 1203 opens the worksheet list. Type 1234 opens search with the msgId. Any other
            // type opens search marked as coming from this fragment.
            if ("1203".equals(type)) {
                startActivity(NormalActivity.buildWorksheetListIntent(getActivity(), options));
            } else if("1234".equals(type)) {
                options.setMsgId(msgId);
                options.setMessageType(mMessageType);
                options.setTitle(StringUtils.nullToEmpty(groupName));
                startActivity(SearchMessage.createIntentWithOptions(getActivity(), options));
            } else {
                Intent intent = SearchMessage.createIntentWithOptions(getActivity(), options);
                intent.putExtra("from_where", "CommonTableFragment");
                startActivity(intent);
            }
        }
    }

    /**
     * A URL not starting with "http" is treated as relative and turned into a full one through
     * ServerUrls.buildUrl. The page title is the first column, or empty.
     */
    protected boolean openWebUrl(ReportData.ReportSheet.ReportSheetRow sheetRow) {
        boolean isOpenUrl = false;
        String webUrl = sheetRow.getUrl();
        if (webUrl != null) {
            List<String> columns = sheetRow.getColumns();
            String title = null;
            if (columns != null && !columns.isEmpty()) {
                title = columns.get(0);
            }

            if (!webUrl.startsWith("http") && !webUrl.startsWith("https")) {
                webUrl = ServerUrls.buildUrl(webUrl);
            }
            Intent intent = ViewWebPage.createIntent(getActivity(), StringUtils.nullToEmpty(title), webUrl);
            ViewWebPage.disableShare(intent);
            ViewWebPage.putGroupNumber(intent, mGroupNumber);
            ViewWebPage.putGroupInfo(intent, mGroupId, mGroupNumber, mGroupName, mGroupType, mMessageType);
            startActivity(intent);
            isOpenUrl = true;
        }
        return isOpenUrl;
    }

    /**
     * The row's userId is optional. The table's startDate and endDate, when present, replace the
     * fields for this and later launches.
     */
    private void handleWipedList(ReportData.ReportSheet.ReportSheetRow sheetRow) {
        JsonObject param = sheetRow.getParams();
        String userId = null;
        if (param.has("userId")) {
            userId = param.get("userId").getAsString();
        }
        if (reportTable != null) {
            JsonObject params = reportTable.getParams();
            JsonElement startDateElement = params.get("startDate");
            if (startDateElement != null) {
                startDate = startDateElement.getAsString();
            }
            JsonElement endDateElement = params.get("endDate");
            if (endDateElement != null) {
                endDate = endDateElement.getAsString();
            }
        }
        // The first cell becomes the search extra. The search is for message type 1111 and titled
        // with the expenditure string.
        String time = sheetRow.getCells().get(0);
        SearchOptions options = new SearchOptions(mGroupId, mGroupNumber, mGroupType, mGroupName);
        options.setStartDate(startDate);
        options.setEndDate(endDate);
        options.setContentType(2);
        options.setMessageType("1111");
        options.setUserId(StringUtils.nullToEmpty(userId));
        options.setExtra(time);
        options.setTitle(getString(R.string.expenditure));
        startActivity(NormalActivity.openOptionsContact(getActivity(), options, false, userId, 1, null));
    }

    /**
     * 1186 forces group type "2" and opens recitation detail with the remark flag. 1181 opens
     * essay detail. Any other type starts nothing.
     */
    private void openDetailOrRecitation(ReportData.ReportSheet.ReportSheetRow sheetRow, String msgId, String messageType) {
        SearchOptions options = new SearchOptions(mGroupId, mGroupNumber, "1186".equals(messageType) ? "2" : mGroupType, mGroupName);
        options.setKeyword(msgId);
        options.setContentType(7);
        options.setMessageType(messageType);
        options.setGradeName(StringUtils.nullToEmpty(mGroupName));

        Intent intent = null;

        if ("1181".equals(messageType)) {
            options.setTitle(getString(R.string.default_model_essay_detial_tittle));
            intent = NormalActivity.buildEssayDetailIntent(getActivity(), options);
        } else if ("1186".equals(messageType)) {
            options.setTitle(getString(R.string.recitation_detial_title));
            intent = NormalActivity.buildRecitationDetailIntent(getActivity(), options);
            intent.putExtra("remark", true);
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    private void openViewMessage(String groupId, String msgId) {
        Intent intent = ViewMessage.createIntent(getActivity(), groupId, mGroupNumber, null, mGroupName, msgId);
        ViewMessage.setShowGroup(intent, false);
        startActivity(intent);
    }

    /**
     * 按 id 请求消息
     */
    protected void requestUpdates(String msgId) {
        // This fragment is passed as the callback for the lookup.
        MessageManager.getInstance(getActivity().getApplicationContext()).queryMessageById(msgId,
                mGroupNumber, getUserId(),
                CommonTableFragment.this);
    }

    /**
     * Unlike openWebUrl, the URL is used as given, and an empty URL ignores the tap.
     */
    protected void openUrl(ReportData.ReportSheet.ReportSheetRow sheetRow) {
        if (sheetRow == null) return;

        List<String> columns = sheetRow.getColumns();
        String title = null;
        if (columns != null && !columns.isEmpty()) {
            title = columns.get(0);
        }
        String url = sheetRow.getUrl();
        if (StringUtils.isEmpty(url)) return;
        Intent intent = ViewWebPage.createIntent(getActivity(), StringUtils.nullToEmpty(title), url);
        ViewWebPage.disableShare(intent);
        ViewWebPage.putGroupNumber(intent,  mGroupNumber);
        ViewWebPage.putGroupInfo(intent, mGroupId, mGroupNumber, mGroupName, mGroupType, mMessageType);
        startActivity(intent);
    }

    /**
     * The lookup repeats on each call until it yields a parent id. It is skipped when there is no
     * group number, and the result is null when no group record is found.
     */
    public String getParentId() {
        if (parentId == null) {
            if (mGroupNumber != null) {
                ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, mGroupNumber, getUserId());
                if (groupInfo2 != null) {
                    parentId = groupInfo2.getPId();
                }
            }
        }
        return parentId;
    }
}
