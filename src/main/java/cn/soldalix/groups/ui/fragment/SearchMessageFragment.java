/*
 * Lists one group's messages filtered by keyword, tag, category, parent message, creator and other
 * filters, with SearchOptions.viewType choosing the filter. onCreate reads the options from the
 * arguments, and onViewCreated binds the title bar and search box. onActivityCreated then turns
 * the options into a Message query (currentMessage2) through the fill methods and asks
 * MessageManager for page 0. Replies reach handleResponse by request id, and rows reach the list
 * through the loader built in onCreateLoader over the collect content URI. Each new search
 * advances pageIndex, and replies carrying an older index are dropped.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.RatingBar;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.adapter.TimeMatrixAdapter;
import cn.soldalix.architecture.crm.authorize.PublishAuthorizeFragment;
import cn.soldalix.architecture.broadcast.PublishIpBroadcastFragment;
import cn.soldalix.architecture.payment.PublishPaymentFragment;
import cn.soldalix.architecture.prize.PrizeSelectUserFragment;
import cn.soldalix.architecture.publishentry.PublishEnterFragment;
import cn.soldalix.architecture.recitation.RecitationIntents;
import cn.soldalix.architecture.sport_measure.PublishSportMeasureFragment;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.MessageListLoader3;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.ViewStateListener;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.ClientConfig;
import cn.soldalix.groups.logic.transport.data.CountResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageQueryResp;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.MainTabActivity;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.PublishSujectMesurementActivity;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.MGRelativeLayout;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.TopicSpanHelper;
import cn.soldalix.groups.ui.view.VcActionBar;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.InputBarView;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.RefreshHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 消息搜索
 */
@FragmentName(value = "SearchMessageFragment")
public class SearchMessageFragment extends CardMessageListFragment
        implements TextView.OnEditorActionListener, SearchBar.SearchListener, VcActionBar.ActionListener,
        ViewStateListener {

    /**
     * User id of the sender of the parent message, set by showNotifyDialog for code 1073;
     * onIntentResult and startIntent compare it with the current user before adding the from_vc
     * extras.
     */
    private String vcGroupId;
    /**
     * Id of that parent message; it is sent as parent_id in redirected intents and used by the VC
     * action bar handlers.
     */
    private String vcParentId;
    /**
     * The options' msgCode, copied in onCreate. normalizeAvType may later rewrite a long code to
     * its short form, so it can differ from searchOptions.getMsgCode().
     */
    protected String messageType;

    /**
     * Title-bar image button. onViewCreated hides it, and the fill methods, updateSearchButton and
     * onScroll decide when it shows.
     */
    protected ImageButton rightImageButton;
    /**
     * Spinner shown while a page request is pending. handleResponse hides it when the reply for
     * the current pageIndex arrives. It may be null when the layout has none.
     */
    protected ProgressBar searchProgress;
    /**
     * Main title view (R.id.title_text_1); in expanded mode its alpha follows the list scroll.
     */
    protected TextView titleText;
    /**
     * Subtitle view that refreshTitleText fills or hides.
     */
    protected TextView subTitleText;
    /**
     * The from_where argument. When it is empty, the share entry and the empty-list footer are
     * hidden and showNotifyDialog adds the time matrix header.
     */
    private String fromWhere;
    /**
     * Set by ensureInitialized when the screen closes itself, so that onViewCreated stops before
     * binding its views.
     */
    protected boolean isViewInitialized;

    /** The message requests of this screen; messageCall is the pending page load a new search cancels. */
    protected MessageManager dataManager;
    /**
     * Also cancelled in onDestroyView.
     */
    protected retrofit2.Call<?> messageCall;
    /** The current user's type in this group ("2" teacher), as the detail subclasses query it. */
    protected String userType;
    /** The voice player the detail subclasses create on first use; stopped with the view. */
    protected AudioBubbleView.AudioPlayCtrl audioBubble;

    /**
     * Display text of the tag being searched (view type 1); the 1048 reply writes it into the
     * title together with the message count.
     */
    private String titleTagText;
    /**
     * Group apps of a group of type "20", queried in fillCategoryMessage; a non-empty list adds
     * the add button to the title bar.
     */
    private ArrayList<ContentQueries.GroupAppRecord> resourceList;
    /**
     * Options dialog whose items carry group app records. onItemSelected opens a page by the
     * record's app type, and onDestroyView hides and drops the dialog.
     */
    private OptionsDialog actionMenu2;
    /**
     * The query used for every page of this screen. onActivityCreated builds it, the search box
     * edits its content and extension before each reload, and fillListOptions copies it into the
     * list options.
     */
    protected Message currentMessage2;
    /**
     * First visible row at the previous onScroll call; comparing it with the new value tells a
     * downward scroll from an upward one.
     */
    protected int lastFirstVisibleItem;

    /**
     * Options parsed from the options argument; null when they are absent or fail to parse, in
     * which case the screen closes itself.
     */
    protected SearchOptions searchOptions;

    /** The rows of a screen that fills the list itself (e.g. templates), as handed to the adapter. */
    protected List<Message2> approvalData;
    /** Whether the rows a screen fills itself need approval before use. */
    protected boolean approvalRequired;
    /** "1" when the screen is opened to pick one message. */
    protected String selectMode;

    /**
     * Group app picked in actionMenu2. openResourceTab and openResourcePage read its app type, and
     * the 1228 publish branch reads its manage flag.
     */
    private ContentQueries.GroupAppRecord selectedResourceInfo;
    /**
     * Built once by showCourseMenu from the apps under a code, then reused while the view lives.
     */
    private OptionsDialog courseMenu;
    /**
     * Two-item menu with ids 0 and 1, built by showCreateMenu and dropped in onDestroyView.
     */
    private OptionsDialog createMenu;
    /**
     * Local broadcast receiver for search changes; it is non-null exactly while registered.
     */
    private SearchReceiver searchReceiver;
    /**
     * Set by SearchReceiver. onResume then clears the cached rows, reloads once and resets the
     * flag.
     */
    private boolean needRefreshOnResume = false;
    /**
     * True while the user drags or flings the list; onScroll toggles the add button only in that
     * state.
     */
    private boolean isScrollingFromVc = false;

    /**
     * List header that shows the group members matching the keyword; it exists only for keyword
     * searches that found cached members.
     */
    private LinearLayout memberListContainer;
    /**
     * Cached group members loaded by fillKeywordMessage; submitSearch matches the search text
     * against their pinyin and names.
     */
    private List<GroupRelationInfo> groupMembers;

    /**
     * The is_from_search argument. When set, message details do not open, the category footer is
     * skipped and the adapter drops its header and footer.
     */
    private boolean isFromSearch;
    /** Whether a report search screen lists the entry to its history messages; off when opened from a search. */
    protected boolean showHistoryEntry = true;

    /**
     * Item ids of the create menu's two choices. The constructor sets them to 0 and 1, the same
     * ids that showCreateMenu adds and onItemSelected switches on.
     */
    private final int itemCreateInClass;
    private final int itemSelectFromCourse;

    public SearchMessageFragment() {
        itemCreateInClass = 0;
        itemSelectFromCourse = 1;
    }

    /**
     * Search parameters passed between screens as JSON: toJson writes the fields through Gson and
     * fromJson reads them back. viewType picks the fill method the fragment uses to build its
     * query, and the other fields feed that method.
     */
    public static class SearchOptions {
        /** Extra JSON of the searched message, passed on to detail screens. */
        private String extraJson;
        /** Name of the owner of the searched messages. */
        private String ownerName;
        /** Appraisal JSON of the searched message. */
        private String appraiseJson;
        /** User type of the viewer. */
        private int userType;

        public String getExtraJson() {
            return extraJson;
        }

        public void setExtraJson(String extraJson) {
            this.extraJson = extraJson;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }

        public String getAppraiseJson() {
            return appraiseJson;
        }

        public void setAppraiseJson(String appraiseJson) {
            this.appraiseJson = appraiseJson;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        /**
         * 组编号(ID)
         */
        private String groupId;

        /**
         * 分类Code
         */
        private String categoryId;

        /**
         * 群组類型
         */
        private String groupType;

        /**
         * 班级Id
         */
        private String classId;

        /**
         * 学校Id
         */
        private String schoolId;

        /**
         * 消息类型
         */
        private String msgCode;

        /**
         * 关键字
         */
        private String keyword;

        /**
         * 标签
         */
        private String tag;

        /**
         * 模式
         */
        private int viewType;

        /**
         * 回退Title
         */
        private String fallbackTitle;
        /**
         * 父ID
         */
        private String parentId;

        /**
         * 显示的标题
         */
        private String title;

        /**
         * 源ID
         */
        private String sourceId;
        /**
         * 源Msg Id
         */
        private String parentMsgId;
        /**
         * 显示标题
         */
        private String displayTitle;
        /**
         * 副标题
         */
        private String subtitle;
        /**
         * 开始时间
         */
        private String startTime;
        /**
         * 结束时间
         */
        private String endTime;
        /**
         * msgJson
         */
        private String msgJson;
        /**
         * 客户ID
         */
        private String clientId;

        /**
         * crm合同id
         */
        private String contractId;
        /**
         * hint
         */
        private String hint;

        /**
         * 审批状态
         */
        private String status;

        /**
         * 扩展查询字段
         */
        private String subType;

        /**
         * 查询参数
         */
        private JsonObject jsonParams;

        private String projectName;

        private String startDate;

        private String endDate;

        private String projectId;

        /**
         * Empty options that a screen fills through the setters.
         */
        public SearchOptions() {
        }

        /**
         * Sets the four ids that locate a group; every other field keeps its Java default, null or
         * 0.
         */
        public SearchOptions(String schoolId, String groupId, String groupType, String classId) {
            this.schoolId = schoolId;
            this.groupId = groupId;
            this.groupType = groupType;
            this.classId = classId;
        }

        /**
         * Same as the four-id constructor plus sourceId. onActivityCreated reads sourceId with
         * Long.parseLong, so it must hold a decimal number when set.
         */
        public SearchOptions(String schoolId, String groupId, String groupType, String classId, String sourceId) {
            this.schoolId = schoolId;
            this.groupId = groupId;
            this.groupType = groupType;
            this.classId = classId;
            this.sourceId = sourceId;
        }

        /**
         * Ids plus the title field (not displayTitle) and parentId; title comes before parentId in
         * the argument list.
         */
        public SearchOptions(String schoolId, String groupId, String groupType,
                             String classId, String title, String parentId) {
            this.parentId = parentId;
            this.schoolId = schoolId;
            this.groupId = groupId;
            this.groupType = groupType;
            this.classId = classId;
            this.title = title;
        }

        /**
         * Any exception thrown by Gson is swallowed and null is returned. onCreate then leaves
         * searchOptions null, and ensureInitialized closes the screen.
         */
        public static SearchOptions fromJson(String json) {
            SearchOptions options = null;
            try {
                options = GsonUtil.getGson().fromJson(json, SearchOptions.class);
            } catch (Exception ignored) {
            }
            return options;
        }

        /**
         * Returns the projectName
         *
         * @return the project name
         */
        public String getProjectName() {
            return projectName;
        }

        /**
         * Sets the projectName to projectName
         *
         * @param projectName the projectName to set
         */
        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        /**
         * Returns the tag
         *
         * @return the tag
         */
        public String getTag() {
            return tag;
        }

        /**
         * Sets the tag to tag
         *
         * @param tag the tag to set
         */
        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Returns the startDate
         *
         * @return the start date
         */
        public String getStartDate() {
            return startDate;
        }

        /**
         * Sets the startDate to startDate
         *
         * @param startDate the startDate to set
         */
        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        /**
         * Returns the endDate
         *
         * @return the end date
         */
        public String getEndDate() {
            return endDate;
        }

        /**
         * Sets the endDate to endDate
         *
         * @param endDate the endDate to set
         */
        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        /**
         * Returns the projectId
         *
         * @return the project id
         */
        public String getProjectId() {
            return projectId;
        }

        /**
         * Sets the projectId to projectId
         *
         * @param projectId the projectId to set
         */
        public void setProjectId(String projectId) {
            this.projectId = projectId;
        }

        /**
         * Returns the groupId
         *
         * @return the group id
         */
        public String getGroupId() {
            return groupId;
        }

        /**
         * Sets the groupId to groupId
         *
         * @param groupId the groupId to set
         */
        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        /**
         * Returns the viewType
         *
         * @return the view type
         */
        public int getViewType() {
            return viewType;
        }

        /**
         * Sets the viewType to viewType
         *
         * @param viewType the viewType to set
         */
        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public JsonObject getJsonParams() {
            return jsonParams;
        }

        public void setJsonParams(JsonObject jsonParams) {
            this.jsonParams = jsonParams;
        }

        /**
         * Returns the categoryId
         *
         * @return the category id
         */
        public String getCategoryId() {
            return categoryId;
        }

        /**
         * Sets the categoryId to categoryId
         *
         * @param categoryId the categoryId to set
         */
        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        /**
         * Returns the msgCode
         *
         * @return the msg code
         */
        public String getMsgCode() {
            return msgCode;
        }

        /**
         * Sets the msgCode to msgCode
         *
         * @param msgCode the msgCode to set
         */
        public void setMsgCode(String msgCode) {
            this.msgCode = msgCode;
        }

        /**
         * Returns the keyword
         *
         * @return the keyword
         */
        public String getKeyword() {
            return keyword;
        }

        /**
         * Sets the keyword to keyword
         *
         * @param keyword the keyword to set
         */
        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        /**
         * Returns the classId
         *
         * @return the class id
         */
        public String getClassId() {
            return classId;
        }

        /**
         * Sets the classId to classId
         *
         * @param classId the classId to set
         */
        public void setClassId(String classId) {
            this.classId = classId;
        }

        /**
         * Returns the groupType
         *
         * @return the group type
         */
        public String getGroupType() {
            return groupType;
        }

        /**
         * Sets the groupType to groupType
         *
         * @param groupType the groupType to set
         */
        public void setGroupType(String groupType) {
            this.groupType = groupType;
        }

        /**
         * Returns the json
         *
         * @return the json
         */
        public String toJson() {
            // Uses the shared Gson instance that fromJson also uses, so the result can be read
            // back by fromJson.
            return GsonUtil.getGson().toJson(this);
        }

        /**
         * Returns the schoolId
         *
         * @return the school id
         */
        public String getSchoolId() {
            return schoolId;
        }

        /**
         * Sets the schoolId to schoolId
         *
         * @param schoolId the schoolId to set
         */
        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        /**
         * Returns the fallbackTitle
         *
         * @return the fallback title
         */
        public String getFallbackTitle() {
            return fallbackTitle;
        }

        /**
         * Sets the fallbackTitle to fallbackTitle
         *
         * @param fallbackTitle the fallbackTitle to set
         */
        public void setFallbackTitle(String fallbackTitle) {
            this.fallbackTitle = fallbackTitle;
        }

        /**
         * Returns the title
         *
         * @return the title
         */
        public String getTitle() {
            return title;
        }

        /**
         * Sets the title to title
         *
         * @param title the title to set
         */
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Returns the parentId
         *
         * @return the parent id
         */
        public String getParentId() {
            return parentId;
        }

        /**
         * Sets the parentId to parentId
         *
         * @param parentId the parentId to set
         */
        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        /**
         * Returns the sourceId
         *
         * @return the source id
         */
        public String getSourceId() {
            return sourceId;
        }

        /**
         * Sets the sourceId to sourceId
         *
         * @param sourceId the sourceId to set
         */
        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        /**
         * Returns the parentMsgId
         *
         * @return the parent msg id
         */
        public String getParentMsgId() {
            return parentMsgId;
        }

        /**
         * Sets the parentMsgId to parentMsgId
         *
         * @param parentMsgId the parentMsgId to set
         */
        public void setParentMsgId(String parentMsgId) {
            this.parentMsgId = parentMsgId;
        }

        /**
         * Returns the hint
         *
         * @return the hint
         */
        public String getHint() {
            return hint;
        }

        /**
         * Sets the hint to hint
         *
         * @param hint the hint to set
         */
        public void setHint(String hint) {
            this.hint = hint;
        }

        /**
         * Returns the displayTitle
         *
         * @return the display title
         */
        public String getDisplayTitle() {
            return displayTitle;
        }

        /**
         * Sets the displayTitle to displayTitle
         *
         * @param displayTitle the displayTitle to set
         */
        public void setDisplayTitle(String displayTitle) {
            this.displayTitle = displayTitle;
        }

        /**
         * Returns the startTime
         *
         * @return the start time
         */
        public String getStartTime() {
            return startTime;
        }

        /**
         * Sets the startTime to startTime
         *
         * @param startTime the startTime to set
         */
        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        /**
         * Returns the msgJson
         *
         * @return the msg json
         */
        public String getMsgJson() {
            return msgJson;
        }

        /**
         * Sets the msgJson to msgJson
         *
         * @param msgJson the msgJson to set
         */
        public void setMsgJson(String msgJson) {
            this.msgJson = msgJson;
        }

        /**
         * Returns the clientId
         *
         * @return the client id
         */
        public String getClientId() {
            return clientId;
        }

        /**
         * Sets the clientId to clientId
         *
         * @param clientId the clientId to set
         */
        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        /**
         * Returns the contractId
         *
         * @return the contract id
         */
        public String getContractId() {
            return contractId;
        }

        /**
         * Sets the contractId to contractId
         *
         * @param contractId the contractId to set
         */
        public void setContractId(String contractId) {
            this.contractId = contractId;
        }

        /**
         * Returns the subtitle
         *
         * @return the subtitle
         */
        public String getSubtitle() {
            return subtitle;
        }

        /**
         * Sets the subtitle to subtitle
         *
         * @param subtitle the subtitle to set
         */
        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        /**
         * Returns the endTime
         *
         * @return the end time
         */
        public String getEndTime() {
            return endTime;
        }

        /**
         * Sets the endTime to endTime
         *
         * @param endTime the endTime to set
         */
        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        /**
         * Returns the status
         *
         * @return the status
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the status to status
         *
         * @param status the status to set
         */
        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Returns the subType
         *
         * @return the sub type
         */
        public String getSubType() {
            return subType;
        }

        /**
         * Sets the subType to subType
         *
         * @param subType the subType to set
         */
        public void setSubType(String subType) {
            this.subType = subType;
        }

        // Further search parameters the screens pass along with the options (carried in toJson).
        private String appTitle;
        private String appType;
        private String appTypeName;
        private String businessName;
        private String categoryName;
        private String categoryType;
        private String className;
        private String clazzId;
        private String code;
        private String contactId;
        private String contactName;
        private String content;
        private String count;
        private String creatorId;
        private String displayName;
        private String essayId;
        private String extJson;
        private String extension;
        private String fileCode;
        private String filterColumn;
        private String filterJson;
        private String filterValue;
        private String firstValue;
        private String fromWhere;
        private String gradeName;
        private String groupName;
        private String groupNumber;
        private String highlightKeyword;
        private String itemName;
        private String messageId;
        private String msgId;
        private String msgType;
        private String orgId;
        private String praiseId;
        private String queryKey;
        private String relatedMsgId;
        private String remark;
        private String schoolGroupId;
        private String searchCode;
        private String searchTitle;
        private String secondValue;
        private String source;
        private String sourceGroupType;
        private String subTitle;
        private String subjectName;
        private String summaryType;
        private String targetId;
        private String thirdValue;
        private String time;
        private String timeType;
        private String toName;
        private String topic;
        private String userId;
        private String userName;
        private String category;
        private String mode;
        private String searchMode;
        private String type;
        private int bizType;
        private int contentType;
        private int listType;
        private int searchType;
        private Object useRecord;

        public void setAppTitle(String appTitle) {
            this.appTitle = appTitle;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public void setAppTypeName(String appTypeName) {
            this.appTypeName = appTypeName;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setCategoryType(String categoryType) {
            this.categoryType = categoryType;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public void setClazzId(String clazzId) {
            this.clazzId = clazzId;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setContactId(String contactId) {
            this.contactId = contactId;
        }

        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setEssayId(String essayId) {
            this.essayId = essayId;
        }

        public void setExtJson(String extJson) {
            this.extJson = extJson;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public void setFileCode(String fileCode) {
            this.fileCode = fileCode;
        }

        public void setFilterColumn(String filterColumn) {
            this.filterColumn = filterColumn;
        }

        public void setFilterJson(String filterJson) {
            this.filterJson = filterJson;
        }

        public void setFilterValue(String filterValue) {
            this.filterValue = filterValue;
        }

        public void setFirstValue(String firstValue) {
            this.firstValue = firstValue;
        }

        public void setFromWhere(String fromWhere) {
            this.fromWhere = fromWhere;
        }

        public void setGradeName(String gradeName) {
            this.gradeName = gradeName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setHighlightKeyword(String highlightKeyword) {
            this.highlightKeyword = highlightKeyword;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public void setPraiseId(String praiseId) {
            this.praiseId = praiseId;
        }

        public void setQueryKey(String queryKey) {
            this.queryKey = queryKey;
        }

        public void setRelatedMsgId(String relatedMsgId) {
            this.relatedMsgId = relatedMsgId;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setSchoolGroupId(String schoolGroupId) {
            this.schoolGroupId = schoolGroupId;
        }

        public void setSearchCode(String searchCode) {
            this.searchCode = searchCode;
        }

        public void setSearchTitle(String searchTitle) {
            this.searchTitle = searchTitle;
        }

        public void setSecondValue(String secondValue) {
            this.secondValue = secondValue;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setSourceGroupType(String sourceGroupType) {
            this.sourceGroupType = sourceGroupType;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public void setSummaryType(String summaryType) {
            this.summaryType = summaryType;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public void setThirdValue(String thirdValue) {
            this.thirdValue = thirdValue;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTimeType(String timeType) {
            this.timeType = timeType;
        }

        public void setToName(String toName) {
            this.toName = toName;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserName() {
            return userName;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        /**
         * Stored as text, so 3 becomes "3".
         */
        public void setCategory(int category) {
            this.category = String.valueOf(category);
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        /**
         * Stored as text, as with setCategory(int).
         */
        public void setMode(int mode) {
            this.mode = String.valueOf(mode);
        }

        public void setSearchMode(String searchMode) {
            this.searchMode = searchMode;
        }

        /**
         * Stored as text, as with setCategory(int).
         */
        public void setSearchMode(int searchMode) {
            this.searchMode = String.valueOf(searchMode);
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Stored as text, so getFilterType can read it back as a number: setType(12) gives 12.
         */
        public void setType(int type) {
            this.type = String.valueOf(type);
        }

        public String getType() {
            return type;
        }

        public void setBizType(int bizType) {
            this.bizType = bizType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public void setListType(int listType) {
            this.listType = listType;
        }

        public void setSearchType(int searchType) {
            this.searchType = searchType;
        }

        public void setUseRecord(Object useRecord) {
            this.useRecord = useRecord;
        }

        /** The message type is the msgCode these options search by. */
        public void setMessageType(String messageType) {
            this.msgCode = messageType;
        }

        private String speakTeacherId;
        private String summary;
        private String extra;

        public String getMessageType() {
            return msgCode;
        }

        /** The type set with setType, as a number (0 when none or not numeric). */
        public int getFilterType() {
            // Example: " 12 " is trimmed and gives 12, while "1a" throws NumberFormatException
            // inside parseInt and gives 0.
            if (StringUtils.isEmpty(type)) {
                return 0;
            }
            try {
                return Integer.parseInt(type.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public String getGroupNumber() {
            return groupNumber;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getSpeakTeacherId() {
            return speakTeacherId;
        }

        public void setSpeakTeacherId(String speakTeacherId) {
            this.speakTeacherId = speakTeacherId;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        /** The day searched (a single-day search keeps it as its start time). */
        public String getDate() {
            return startTime;
        }

        public void setDate(String date) {
            this.startTime = date;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        /** The query parameters (see jsonParams). */
        public void setParams(JsonObject params) {
            this.jsonParams = params;
        }

        /** The same JSON as toJson(). */
        public String serialize() {
            return toJson();
        }

        public String getTime() {
            return time;
        }

        public int getSearchType() {
            return searchType;
        }

        public String getEssayId() {
            return essayId;
        }

        /** Where the search was opened from (7: the site share list). */
        private int sourceType;

        public int getSourceType() {
            return sourceType;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        /** Comma separated ids of the groups chosen in the range filter ("" for all). */
        private String selectedGroupIds;

        public String getSelectedGroupIds() {
            return selectedGroupIds;
        }

        public void setSelectedGroupIds(String selectedGroupIds) {
            this.selectedGroupIds = selectedGroupIds;
        }

        /** The group whose sub groups a range filter lists: the school group when set, else the group. */
        public String getSearchGroupId() {
            // Example: with schoolGroupId null and groupId "g1" the result is "g1"; with a school
            // group id set, that id is returned.
            return StringUtils.isEmpty(schoolGroupId) ? groupId : schoolGroupId;
        }

        public String getSchoolGroupId() {
            return schoolGroupId;
        }

        /** The moment a message list is paged from; a fresh search pages from its start time. */
        public String getTimestamp() {
            return startTime;
        }

        /** The title the search screen shows (see getDisplayTitle). */
        public void setTitleText(String titleText) {
            this.displayTitle = titleText;
        }
    }

    /**
     * The title bar is kept; onViewCreated hides it only when this returns true.
     */
    @Override
    protected boolean isNoTitleBar() {
        return false;
    }

    /**
     * Closes the screen when there are no options or no group id. It then sets isViewInitialized
     * so onViewCreated skips binding; onActivityCreated makes the same check and returns early.
     */
    @SuppressWarnings("ConstantConditions")
    protected void ensureInitialized() {
        if (searchOptions == null || StringUtils.isEmpty(groupId)) {
            closeSelf();
            isViewInitialized = true;
        }
    }

    /**
     * Only in expanded mode, when the parent message's sender is the current user and a parent id
     * is known, does this store the VC screen flag as enabled and start the intent with from_vc,
     * parent_id and role. In every other case the intent is not started here.
     */
    @Override
    protected void onIntentResult(Intent intent) {
        if (expandedMode && StringUtils.isSameIgnoreCase(vcGroupId, getUserId2()) && !StringUtils.isEmpty(vcParentId)) {
            AppPreferences.setVcScreen(getActivity(), Constants.EnableFlag.ENABLED.intValue());
            intent.putExtra("from_vc", true);
            intent.putExtra("parent_id", vcParentId);
            intent.putExtra("role", Constants.EnableFlag.ENABLED);
            startActivity(intent);
        }
    }

    /**
     * Sets the empty-list icon and text of view v according to the search mode, then hides v when
     * the screen was opened without from_where.
     */
    @Override
    protected void setupShareEntry(View v) {
        if (searchOptions == null) {
            return;
        }
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        // View type 2 picks an icon per message code, with ico_share as the default. The text is
        // the empty-list text unless the group app has a name, which then fills empty_text_fmt.
        switch (searchOptions.getViewType()) {
            case 2: {
                String msgType = searchOptions.getMsgCode();
                int resId = R.drawable.ico_share;
                String text = getEmptyListText();
                if ("1001".equals(msgType)) {
                    resId = R.drawable.ico_approval;
                } else if ("1006".equals(msgType) || "1016".equals(msgType)) {
                    resId = R.drawable.ico_empty_notice;
                } else if ("1002".equals(msgType)) {
                    resId = R.drawable.ico_work;
                } else if ("1004".equals(msgType)) {
                    resId = R.drawable.ico_attendance;
                } else if ("1005".equals(msgType)) {
                    resId = R.drawable.ico_evaluation;
                } else if ("1039".equals(msgType)) {
                    resId = R.drawable.ico_order;
                } else if ("1040".equals(msgType)) {
                    resId = R.drawable.ico_meeting;
                } else if ("1033".equals(msgType)) {
                    resId = R.drawable.ico_empty_location;
                } else if ("1007".equals(msgType) || "1042".equals(msgType)) {
                    resId = R.drawable.ico_questionnaire;
                } else if ("1020".equals(msgType)) {
                    resId = R.drawable.ico_activity;
                } else if ("1003".equals(msgType)) {
                    resId = R.drawable.ico_achievement;
                } else if ("1021".equals(msgType)) {
                    resId = R.drawable.ico_live;
                } else if ("1034".equals(msgType)) {
                    resId = R.drawable.ico_report;
                } else if ("1018".equals(msgType)
                        || "1047".equals(msgType)
                        || "1013".equals(msgType)) {
                    resId = R.drawable.ico_exercise;
                }
                ContentQueries.GroupAppRecord groupApp = GroupManager.queryGroupAppInfo(getActivity(), groupId, msgType, getUserId2());
                if (groupApp != null && !StringUtils.isEmpty(groupApp.getName())) {
                    text = getString(R.string.empty_text_fmt, groupApp.getName());
                }
                UIAction.setEmptyIcon(v, resId);
                UIAction.setEmptyText(v, text);
                break;
            }
            case 6: {
                UIAction.setEmptyIcon(v, R.drawable.ico_file);
                UIAction.setEmptyTextRes(v, R.string.empty_text_file);
                break;
            }
            // Case 7 has no break. After setting the text for code 1098 it runs the default case
            // too, which replaces that text when the group app has a name.
            case 7: {
                String msgType = searchOptions.getMsgCode();
                if ("1098".equals(msgType)) {
                    UIAction.setEmptyText(v, getString(R.string.empty_text_visi));
                }
            }
            default: {
                String msgType = searchOptions.getMsgCode();
                // Without a code the method returns here, before the from_where check, so v keeps
                // its visibility.
                if (StringUtils.isEmpty(msgType)) {
                    return;
                }

                ContentQueries.GroupAppRecord groupApp = GroupManager.queryGroupAppInfo(getActivity(), groupId, msgType, getUserId2());
                if (groupApp != null && !StringUtils.isEmpty(groupApp.getName())) {
                    String text = getString(R.string.empty_text_fmt, groupApp.getName());
                    UIAction.setEmptyText(v, text);
                }
            }
            break;
        }

        // Reached unless one of the early returns above fired.
        if (StringUtils.isEmpty(fromWhere)) {
            v.setVisibility(View.GONE);
        }
    }


    /**
     * Uses the same redirect condition as onIntentResult, but adds parent_id, from_vc and
     * group_number. Every other case goes to the base startIntent.
     */
    @Override
    protected void startIntent(Intent intent) {
        if (expandedMode && StringUtils.isSameIgnoreCase(vcGroupId, getUserId2()) && !StringUtils.isEmpty(vcParentId)) {
            AppPreferences.setVcScreen(getActivity(), Constants.EnableFlag.ENABLED.intValue());
            intent.putExtra("parent_id", vcParentId);
            intent.putExtra("from_vc", true);
            intent.putExtra("group_number", groupId);
            startActivity(intent);
        } else {
            super.startIntent(intent);
        }
    }

    /**
     * In expanded mode a spacer view with the title background covers the status-bar height. Other
     * modes keep the base behaviour.
     */
    @Override
    protected boolean applyTitleColor(View titleBar, int heightPx) {
        if (expandedMode && titleBar instanceof RelativeLayout) {
            View view = titleBar.findViewById(R.id.status_view);
            // On the first call the spacer is inserted at index 0 and R.id.status is moved below
            // it; later calls only resize it. Without R.id.status nothing is added and false is
            // returned.
            if (view == null) {
                View v2 = titleBar.findViewById(R.id.status);
                if (v2 == null) {
                    return false;
                }
                view = new View(titleBar.getContext());
                view.setId(R.id.status_view);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
                ((RelativeLayout) titleBar).addView(view, 0, lp);
                lp = (RelativeLayout.LayoutParams) v2.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, R.id.status_view);
            } else {
                view.getLayoutParams().height = heightPx;
            }
            view.setBackgroundDrawable(titleBar.getResources().getDrawable(R.drawable.bg_title_bar));

            if (titleBar instanceof MGRelativeLayout) {
                ((MGRelativeLayout) titleBar).setTranslucentStatus(heightPx);
            }
            return true;
        } else {
            return super.applyTitleColor(titleBar, heightPx);
        }
    }

    /**
     * Picks the expanded layout only for view type 7 with code 1073 and sets expandedMode as a
     * side effect, so any code that reads expandedMode relies on this having run. Every other case
     * uses search_message.
     */
    @Override
    protected int getLayoutId() {
        if (searchOptions != null) {
            switch (searchOptions.getViewType()) {
                case 7: {
                    String msgType = searchOptions.getMsgCode();
                    if ("1073".equals(msgType)) {
                        expandedMode = true;
                        return R.layout.expand_search_message;
                    }
                }
                break;
            }
        }

        return R.layout.search_message;
    }

    /**
     * Set only by getLayoutId. It turns on the transparent title that fades in with scrolling and
     * the VC redirects of started intents.
     */
    private boolean expandedMode;

    private volatile View emptyView3;
    /**
     * Top search box of the layout, used by keyword search (view type 0); submitSearch reads its
     * text and onEditorAction listens to its Search key.
     */
    private EditText searchEdit;
    /**
     * Empty-state text; keyword search replaces it with the no-results message.
     */
    private TextView emptyText;

    /**
     * Keyword of the last request. A different keyword resets the list, while the same one only
     * requests the next page.
     */
    private String lastKeyword;

    /**
     * Tip row of the VC header, hidden once the user taps the tip.
     */
    private View vcMessageItemView;
    /**
     * Title bar whose background alpha follows the scroll in expanded mode.
     */
    private View titleBackground;
    /**
     * Edit box of the search bar that showNotifyDialog adds as a list header; its keyboard is
     * hidden when a view type 2 list scrolls.
     */
    private EditText bottomSearchEdit;
    private String summaryText;
    /**
     * Title chosen in fillTagMessage (the group app name, else the fallback title) or in
     * fillCategoryMessage (the options' title for 1106). setupTimeMatrix uses it when there are no
     * options.
     */
    private String titleOverride;
    /**
     * Found in onViewCreated and inflated by showNotifyDialog into vcActionBar when the current
     * user sent the parent message; this fragment receives that bar's button clicks.
     */
    private ViewStub vcActionBarStub;
    private VcActionBar vcActionBar;
    /**
     * The chapter_info_text argument. It is passed to the category footer; for groups of type "23"
     * in view type 5 it also makes the add button hide the publish panel instead of publishing.
     */
    private String chapterInfoText;
    /**
     * Created in setupTimeMatrix; the 10497 reply fills its items.
     */
    private TimeMatrixAdapter timeMatrixAdapter;

    /**
     * Code 1061 with a start time uses the custom header; every other case asks the base class.
     */
    @Override
    protected boolean isCustomHeader() {
        return searchOptions != null &&
                "1061".equals(searchOptions.getMsgCode())
                && !StringUtils.isEmpty(searchOptions.getStartTime())
                ? true : super.isCustomHeader();
    }

    /**
     * Screens opened from a search (is_from_search) do not open message details on tap.
     */
    @Override
    protected void openMessageDetail(View v) {
        if (!isFromSearch) {
            super.openMessageDetail(v);
        }
    }

    /**
     * Refresh is allowed but not supported; onCreateLoader also passes the false from
     * supportsRefresh to setExcludeSubMessages.
     */
    @Override
    protected boolean allowsRefresh() {
        return true;
    }

    @Override
    protected boolean supportsRefresh() {
        return false;
    }

    @Override
    public void onRefreshStart() {

    }

    /**
     * The VC action bar is hidden around the captureWindowEncoded call and set visible after it,
     * even if it was hidden before.
     */
    @Override
    public void onRefreshFinish() {
        if (vcActionBar != null) {
            vcActionBar.setVisibility(View.GONE);
        }
        String nick = Utility.captureWindowEncoded(getActivity());
        if (vcActionBar != null) {
            vcActionBar.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(nick)) {
        }
    }

    /**
     * The base adapter is set up first so that adapter exists; codes 1163 and 1161 then switch to
     * the style_message_item row layout.
     */
    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        if (searchOptions != null) {
            String msgType = searchOptions.getMsgCode();
            if ("1163".equals(msgType) ||
                    "1161".equals(msgType)) {
                adapter.setItemLayout(R.layout.style_message_item);
            }
        }
    }

    /**
     * Adds the list headers in a fixed order: the VC header for code 1073, otherwise the search
     * bar with its summary link. It then refreshes the admin state, normalises messageType and may
     * add the time matrix.
     */
    @Override
    protected void showNotifyDialog() {
        View view = null;
        if (searchOptions != null) {
            switch (searchOptions.getViewType()) {
                // For view type 7 with code 1073, the parent message's record supplies the
                // sender's name and avatar plus vcGroupId and vcParentId for the redirects. Any
                // other code in type 7 breaks out of the switch to the search bar below.
                case 7: {
                    String parentMsg = searchOptions.getParentMsgId();
                    String msgType = searchOptions.getMsgCode();
                    if ("1073".equals(msgType)) {
                        ContentQueries.BaseRecord r = ContentQueries.BaseRecord.
                                queryRecord(getActivity(), MessageManager.getMessagesUri(groupId), parentMsg, getUserId2());
                        if (r != null) {
                            String userId = r.getUserId();
                            String avatar = r.getAvatar();
                            view = LayoutInflater.from(getActivity()).inflate(R.layout.vc_message_header_view, getListView(), false);
                            TextView name = (TextView) view.findViewById(R.id.name);
                            TextView vcName = (TextView) view.findViewById(R.id.vc_name);
                            ImageView icon = (ImageView) view.findViewById(R.id.icon);
                            name.setText(StringUtils.nullToEmpty(r.getName()));
                            ImageDisplayUtils.displayAvatar(icon, avatar);
                            vcGroupId = userId;
                            vcParentId = parentMsg;
                            vcName.setText(StringUtils.nullToEmpty(searchOptions.getDisplayTitle()));
                            getListView().addHeaderView(view, getListView(), false);
                            AppPreferences.setVcScreen(getActivity(), Constants.EnableFlag.DISABLED.intValue());

                            // Only the sender of the parent message gets the action bar and the
                            // one-time tip. When the tip is shown, the break leaves the switch,
                            // and the search bar and time matrix follow. When the tip was already
                            // hidden, the user is not the sender, or no record was found, the
                            // method returns and adds no more headers.
                            if (StringUtils.isSameOrEqual(r.getUserId(), getUserId2())) {
                                if (vcActionBarStub != null) {
                                    vcActionBar = (VcActionBar) vcActionBarStub.inflate().findViewById(R.id.action_bar);
                                    vcActionBar.setActionListener(this);
                                    vcActionBar.setActionPraxis(false);
                                }

                                boolean hasRead = UserSettings.isHideVcMessageTip(getActivity(), getUserId2(), parentMsg);
                                if (!hasRead) {
                                    view = LayoutInflater.from(getActivity()).inflate(R.layout.vc_message_tip, getListView(), false);
                                    vcMessageItemView = view.findViewById(R.id.vc_message_item);
                                    vcMessageItemView.setVisibility(View.VISIBLE);

                                    TextView tipView = (TextView) view.findViewById(R.id.vc_message_tip);
                                    tipView.setTag(parentMsg);
                                    tipView.setOnClickListener(this);
                                    getListView().addHeaderView(view, getListView(), false);

                                    // 添加分割线
                                    view = new View(getActivity());
                                    view.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.card_message_list_divider_height));
                                    getListView().addHeaderView(view, null, false);
                                    break;
                                }
                                return;
                            }
                        }
                        return;
                    }
                }
                break;
                default:
                    break;
            }

            // 搜索条
            view = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_with_summary, getListView(), false);
            // The bar's edit box becomes bottomSearchEdit and its text changes arrive in
            // onSearchTextChanged; onClick handles the summary link.
            SearchBar bar = (SearchBar) view.findViewById(R.id.search_bar);
            bar.setOnSearchListener(this);
            bottomSearchEdit = bar.getEditText();
            getListView().addHeaderView(view);

            view.findViewById(R.id.summary).setOnClickListener(this);
        } else {
            // Without options only a divider header is added.
            view = new View(getActivity());
            view.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.card_message_list_divider_height));
            getListView().addHeaderView(view, null, false);
        }

        refreshAdminState();

        // normalizeAvType runs before the check below. It leaves "123701" unchanged, so that code
        // still gets the time matrix.
        normalizeAvType();
        if (StringUtils.isEmpty(fromWhere) || "123701".equals(messageType)) {
            setupTimeMatrix();
        }

    }

    /**
     * Rewrites a few long codes to their short form, for example "120101" to "1201" and "1163" to
     * "1162". Any other code is left as it is. Only the field changes, not the options.
     */
    private void normalizeAvType() {
        if ("120101".equals(messageType)) {
            messageType = "1201";
        } else if ("120901".equals(messageType)) {
            messageType = "1209";
        } else if ("104901".equals(messageType)) {
            messageType = "1049";
        } else if ("121301".equals(messageType)) {
            messageType = "1213";
        } else if ("1163".equals(messageType)) {
            messageType = "1162";
        } else if ("1161".equals(messageType)) {
            messageType = "1160";
        } else if ("121201".equals(messageType)) {
            messageType = "1212";
        }
    }

    /**
     * 时间选择区域
     */
    private void setupTimeMatrix() {
        // Requests the unfiltered summary history for the code, then builds the grid header. The
        // title passed is the display title, else the fallback title, and without options
        // titleOverride.
        requestHistoryNoFilter(messageType, groupId);
        timeMatrixAdapter = new TimeMatrixAdapter(groupType);
        String title = searchOptions != null ? searchOptions.getDisplayTitle() == null ? searchOptions.getFallbackTitle() : searchOptions.getDisplayTitle() : titleOverride;
        timeMatrixAdapter.setConfig(getActivity(), classId, groupId, schoolId, messageType,
                getUserId2(), title, admin);
        View panel = timeMatrixAdapter.createGridView(getActivity());
        getListView().addHeaderView(panel);
    }

    /**
     * Copies the current query into the list options used when more messages are paged in. The
     * group id comes from searchOptions and the rest from currentMessage2, so onActivityCreated
     * must have set both. A message JSON, when present, replaces the category name and user
     * filters.
     */
    @Override
    protected void fillListOptions(GetMessageListOptions options) {
        options.setGroupId(searchOptions.getGroupId());
        options.setExtension(currentMessage2.getExtension());
        options.setContent(currentMessage2.getContent());
        options.setType(currentMessage2.getType());
        if (StringUtils.isEmpty(currentMessage2.getMsgJson())) {
            options.setCategoryName(currentMessage2.getCategoryName());
            options.setUserId(currentMessage2.getUserId());
        } else {
            options.setMsgJson(currentMessage2.getMsgJson());
        }
        options.setTime(currentMessage2.getTime());
        options.setSourceId(currentMessage2.getSourceId());
        options.setParentId(currentMessage2.getParentId());
        options.setParams(currentMessage2.getParams());
        options.setSchoolId(currentMessage2.getSchoolId());
        options.setStartDate(currentMessage2.getStartDate());
        options.setEndDate(currentMessage2.getEndDate());
    }

    /**
     * Fills the options for newer messages exactly as fillListOptions does, so both paging
     * directions run the same query.
     */
    @Override
    protected void fillNewerListOptions(GetMessageListOptions options) {
        options.setGroupId(searchOptions.getGroupId());
        options.setExtension(currentMessage2.getExtension());
        options.setContent(currentMessage2.getContent());
        options.setType(currentMessage2.getType());
        if (StringUtils.isEmpty(currentMessage2.getMsgJson())) {
            options.setCategoryName(currentMessage2.getCategoryName());
            options.setUserId(currentMessage2.getUserId());
        } else {
            options.setMsgJson(currentMessage2.getMsgJson());
        }
        options.setTime(currentMessage2.getTime());
        options.setSourceId(currentMessage2.getSourceId());
        options.setParentId(currentMessage2.getParentId());
        options.setParams(currentMessage2.getParams());
        options.setSchoolId(currentMessage2.getSchoolId());
        options.setStartDate(currentMessage2.getStartDate());
        options.setEndDate(currentMessage2.getEndDate());
    }

    /**
     * Codes in the list get a fixed title string. For any other code the display title is shown
     * when it is set or the code is empty; it is centred when neither the options nor the subtitle
     * view has a subtitle. Otherwise the title is left as it was.
     */
    protected void setTitleForType(String msgType) {
        int resId = 0;
        if ("1073".equals(msgType)) {
            resId = R.string.vc_lib_message_action_detail;
        } else if ("1075".equals(msgType)) {
            resId = R.string.voice_detail_title;
        } else if ("1033".equals(msgType)) {
            resId = R.string.view_visit_content;
        } else if ("1129".equals(msgType)) {
            resId = R.string.read_task_title;
        } else if ("1169".equals(msgType)) {
            resId = R.string.site_message_list_title;
        } else if ("1186".equals(msgType)) {
            resId = R.string.recitation_detial_title;
        } else if ("1181".equals(msgType)) {
            resId = R.string.default_model_essay_detial_tittle;
        } else if ("1192".equals(msgType)) {
            resId = R.string.summary_evaluation;
        } else if ("1002".equals(msgType)) {
            resId = R.string.recite_detail;
        }

        if (resId != 0) {
            titleText.setText(resId);
        } else if (!StringUtils.isEmpty(searchOptions.getDisplayTitle()) || StringUtils.isEmpty(msgType)) {
            if (StringUtils.isEmpty(searchOptions.getSubtitle()) && StringUtils.isEmpty(subTitleText.getText().toString())) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                titleText.setLayoutParams(layoutParams);
            }
            titleText.setText(StringUtils.nullToEmpty(searchOptions.getDisplayTitle()));
        }
    }

    /**
     * After the base binding, the footer is hidden whenever there are rows; with no rows it shows
     * only when the screen was opened with from_where.
     */
    @Override
    protected void bindFooterView(ArrayList<Message2> items, View footer) {
        super.bindFooterView(items, footer);
        if (footer != null) {
            if (items != null && !items.isEmpty()) {
                footer.setVisibility(View.GONE);
            } else {
                footer.setVisibility(StringUtils.isEmpty(fromWhere) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Clearing the bar reloads the list with no keyword (extension "type") and removes the member
     * matches.
     */
    @Override
    public void onSearchCleared(SearchBar bar) {
        applySearchText(null);
        if (memberListContainer != null) {
            memberListContainer.removeAllViews();
        }
    }

    /**
     * Every text change goes through applySearchText, which reloads only when the text differs
     * from the last keyword.
     */
    @Override
    public void onSearchTextChanged(SearchBar bar, String text) {
        applySearchText(text);
    }

    /**
     * True when the user has an app record for the code, the code is not 121201, 1159, 1093 or
     * 1221, and the group has the app with flag "1". A record whose parent type is set and not "0"
     * is checked under the code that findDisplayTitle resolves for that parent; a null result
     * gives false.
     */
    protected boolean hasActionRecord(String messageType) {
        ContentQueries.AppRecord record = ContentQueries.AppRecord.findByUserAndType(getActivity(),
                getUserId2(), messageType);
        if (record != null) {
            if ("121201".equals(messageType)
                    || "1159".equals(messageType)
                    || "1093".equals(messageType)
                    || "1221".equals(messageType)) {
                return false;
            }
            String appId = record.getParentType();
            if (!StringUtils.isEmpty(appId) && !"0".equals(appId)) {
                messageType = findDisplayTitle(appId);
            }
            return messageType != null && ContentQueries.GroupAppRecord.hasAppForGroupDm(getActivity(), groupId, messageType, getUserId2(), "1");
        }
        return false;
    }

    /**
     * Walks up the parent types. A record whose parent type is set, not "0" and not equal to its
     * own mnIc is replaced by its parent's record. Example: a record with parent "P" leads to P's
     * record, and if P's parent is "0" the result is P's mnIc. A missing record at any step
     * returns null.
     */
    private String findDisplayTitle(String messageType) {
        ContentQueries.AppRecord appRecord = ContentQueries.AppRecord.findByUserAndAppId(getActivity(), getUserId2(), messageType);
        if (appRecord == null) {
            return null;
        }
        if (!StringUtils.isEmpty(appRecord.getParentType()) && !"0".equals(appRecord.getParentType())
                && !StringUtils.isSameOrEqual(appRecord.getMnIc(), appRecord.getParentType())) {
            return findDisplayTitle(appRecord.getParentType());
        }
        return appRecord.getMnIc();
    }

    /**
     * Type 1058 queries count as normal; other types ask the base class. onCreateLoader passes the
     * result to the loader.
     */
    @Override
    protected boolean isNormalType() {
        return currentMessage2 != null && "1058".equals(currentMessage2.getType()) ? true : super.isNormalType();
    }


    /**
     * Types 1161, 1163, 1177 and 1058 turn the footer on; other types ask the base class.
     * onCreateLoader passes the result to the loader.
     */
    @Override
    protected boolean isFooterEnabled() {
        if (currentMessage2 != null) {
            String msgType = currentMessage2.getType();
            if ("1161".equals(msgType) ||
                    "1163".equals(msgType) ||
                    "1177".equals(msgType) ||
                    "1058".equals(msgType)) {
                return true;
            }
        }
        return super.isFooterEnabled();
    }


    /**
     * Subclasses can return false to drop the right button that fillTagMessage adds for a group
     * app.
     */
    protected boolean isSummaryEnabled() {
        return true;
    }

    /**
     * Any host activity other than MainTabActivity counts as outside the main host.
     */
    @Override
    protected boolean isNotInMainHost() {
        return !(getActivity() instanceof MainTabActivity);
    }



    /**
     * Moves focus onto R.id.title_text so the search box loses it; the layout must hold that view.
     */
    @SuppressWarnings("ConstantConditions")
    protected void clearSearchFocus() {
        View v = getView();
        if (v != null) {
            v = v.findViewById(R.id.title_text);
            v.setFocusableInTouchMode(true);
            v.requestFocusFromTouch();
            searchEdit.clearFocus();
        }
    }

    /**
     * 获取搜索选项
     *
     * @return 搜索选项
     */
    protected SearchOptions getSearchOptions() {
        return searchOptions;
    }

    /**
     * 读取搜索参数
     *
     * @return 搜索参数
     */
    protected SearchOptions parseSearchOptions() {
        // Also reads the group number, the chapter text and the is_from_search flag as side
        // effects; the history entry shows only when the screen was not opened from a search. Null
        // is returned when there are no arguments, no options string, or options that fail to
        // parse.
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupId = arguments.getString("group_number");
            if (arguments.containsKey("chapter_info_text")) {
                chapterInfoText = arguments.getString("chapter_info_text");
            }
            isFromSearch = arguments.getBoolean("is_from_search", false);
            showHistoryEntry = !isFromSearch;
            String options = arguments.getString("options");
            if (options != null && options.length() > 0) {
                return SearchOptions.fromJson(options);
            }
        }
        return null;
    }

    /**
     * Opens the VC message of the parent message for its sender. showNotifyDialog set vcParentId
     * and vcGroupId when it inflated the action bar that calls this.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onPersonClick() {
        Utility.openVcMessage(getActivity(), groupId, vcParentId, vcGroupId, getUserId2(), false);
    }

    /** The action bar's screen button: the VC screen of this parent message in full screen. */
    @Override
    public void onScreenClick() {
        Utility.startVcFullScreen(getActivity(), groupId, vcParentId, getUserId2(), getUserId2(), false);
    }

    /** The action bar's praxis button: the praxis (1047) list, as the publish footer opens it. */
    @Override
    public void onPraxisClick() {
        openPraxisOrNormal(getActivity(), "1047");
    }

    /** Subclasses editing an existing message skip the category footer and its scroll hiding. */
    protected boolean isEditingExisting() {
        return false;
    }

    /**
     * The order matters. The options are parsed, their ids are copied into the fragment's fields,
     * and only then does ensureInitialized check the group id. The options' group id replaces the
     * group_number argument, so options without a group id close the screen even when the argument
     * was given.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = MessageManager.getInstance(getActivity().getApplicationContext());
        searchOptions = parseSearchOptions();
        if (searchOptions != null) {
            fromWhere = getArguments().getString("from_where");
            schoolId = searchOptions.getSchoolId();
            groupId = searchOptions.getGroupId();
            groupType = searchOptions.getGroupType();
            classId = searchOptions.getClassId();
            messageType = searchOptions.getMsgCode();
        }
        ensureInitialized();
    }

    /**
     * Builds the query for the chosen view type and requests its first page. The Message starts
     * with the group, direction "down" and the optional start time, source id and message JSON;
     * each fill method then adds its extension and filters. Only view type 0 waits for the user to
     * type before loading.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (searchOptions == null || StringUtils.isEmpty(groupId)) {
            return;
        }
        refreshHelper = new RefreshHelper(new RefreshCallback());
        reloadCachedMessages();

        // The footer follows the client configuration before any fill method runs, so
        // fillCategoryMessage can still hide it for screens opened from a search.
        adapter.setFooterShown(ClientConfig.getInstance().isFooterShown());

        Message message = new Message();
        message.setGroupId(searchOptions.getGroupId());
        message.setDirection("down");

        if (!StringUtils.isEmpty(searchOptions.getStartTime())) {
            message.setTime(searchOptions.getStartTime());
        }
        if (!StringUtils.isEmpty(searchOptions.getSourceId())) {
            // sourceId must be a decimal number when set, since Long.parseLong reads it.
            message.setSourceId(Long.parseLong(searchOptions.getSourceId()));
        }
        if (!StringUtils.isEmpty(searchOptions.getMsgJson())) {
            message.setMsgJson(searchOptions.getMsgJson());
        }

        boolean needLoad;
        switch (searchOptions.getViewType()) {
            // Keyword search fills the box but loads nothing until submitSearch or applySearchText
            // runs.
            case 0: {
                fillKeywordMessage(message);
                needLoad = false;
            }
            break;
            case 1: {
                fillExtraOptions(message);
                needLoad = true;
            }
            break;
            case 2: {
                fillTagMessage(message);
                needLoad = true;
            }
            break;
            case 5: {
                fillCategoryMessage(message);
                needLoad = true;
            }
            break;
            case 6: {
                fillFileMessage(message);
                needLoad = true;
            }
            break;
            case 7: {
                fillParentIdMessage(message);
                needLoad = true;
            }
            break;
            // View type 8 needs a numeric clientId, view type 9 a numeric parentMsgId and view
            // type 11 a numeric contractId, since each is read with Long.parseLong.
            case 8: {
                message.setExtension("clientId");
                message.setClientId(Long.parseLong(searchOptions.getClientId()));
                message.setType(searchOptions.getMsgCode());

                fillTitleFromOptions();
                needLoad = true;
            }
            break;
            case 9: {
                fillTitleFromOptions();

                message.setExtension("agent");
                message.setParentId(Long.parseLong(searchOptions.getParentMsgId()));
                message.setType(searchOptions.getMsgCode());
                needLoad = true;
            }
            break;
            case 10: { // CRM 跟进总结
                fillTitleFromOptions();

                message.setExtension("crm_summary");
                message.setType(searchOptions.getMsgCode());
                needLoad = true;
            }
            break;
            case 11: { // CRM 合同
                message.setExtension("crm_contract");
                message.setRelationId(Long.parseLong(searchOptions.getContractId()));
                message.setType(searchOptions.getMsgCode());

                // Unlike the neighbouring cases, which use fillTitleFromOptions, this case writes
                // the display title straight into title_text_1.
                View v = getView();
                if (!StringUtils.isEmpty(searchOptions.getDisplayTitle())) {
                    TextView title = (TextView) v.findViewById(R.id.title_text_1);
                    title.setText(searchOptions.getDisplayTitle());
                }
                refreshTitleText();
                needLoad = true;
            }
            break;
            case 12: {
                fillVshowMessage(message);
                needLoad = true;
            }
            break;
            case 13: { // 工单总结
                fillTitleFromOptions();

                message.setExtension("workorder_summary");
                message.setType(searchOptions.getMsgCode());
                needLoad = true;
            }
            break;
            case 14: {
                fillApprovalMessage(message);
                needLoad = true;
            }
            break;
            case 15: {
                fillHomeworkSummary(message);
                needLoad = true;
            }
            break;
            case 16: {
                fillTypeMessage(message);
                needLoad = true;
            }
            break;
            case 17: {
                fillPraiseMessage(message);
                needLoad = true;
            }
            break;
            case 18: {
                // 整体
                fillOverallMessage(message);
                needLoad = true;
            }
            break;
            case 20: {
                fillCreatorMessage(message);
                needLoad = true;
            }
            break;

            case 21: {
                fillExecutorMessage(message);
                needLoad = true;
            }
            break;
            // Case 22 has no break. After the group id filter it runs the default, which sets
            // needLoad; any view type not listed loads with the base fields only.
            case 22:
                fillGroupIdMessage(message);
            default:
                needLoad = true;
                break;
            // The project becomes the relation id only when projectId is not blank; it must then
            // be numeric for Long.valueOf.
            case 23: {
                fillTitleFromOptions();
                String projectId = searchOptions.getProjectId();
                if (StringUtils.isNotBlank(projectId)) {
                    message.setRelationId(Long.valueOf(projectId));
                }
                message.setType(searchOptions.getMsgCode());

                message.setExtension("crm_project_visit");
                needLoad = true;
            }
            break;
        }

        // Stored before loading so that fillListOptions and the search box later edit this same
        // query.
        currentMessage2 = message;

        resetQueryState();

        // Before the first page, the cached rows at the content URI are deleted and prepareMessage
        // lets subclasses adjust the query. The request is sent with page index 0.
        if (needLoad) {
            if (searchProgress != null) {
                searchProgress.setVisibility(View.VISIBLE);
            }
            clearLoader();
            prepareMessage(message);
            messageCall = dataManager.
                    loadMessages(message, getUserId2(), 0, getLoaderId(), getContentUri(), new WeakRefResponseListener(this));
        }
    }

    /**
     * Hook for subclasses to change the query just before its first request; it does nothing here.
     */
    protected void prepareMessage(Message message) {

    }

    /**
     * Puts the display title in the title and the subtitle in the subtitle when they are set. It
     * then calls refreshTitleText, which replaces that subtitle with the hint when one is set.
     */
    private void fillTitleFromOptions() {
        View v = getView();
        String title = searchOptions.getDisplayTitle();
        if (!StringUtils.isEmpty(title)) {
            ((TextView) v.findViewById(R.id.title_text_1)).setText(title);
        }
        title = searchOptions.getSubtitle();
        if (!StringUtils.isEmpty(title)) {
            UIAction.setSubTitleText(this, title);
        }
        refreshTitleText();
    }

    /**
     * 搜索按钮区域可见性判断
     *
     * @param messageType 消息类型
     */
    private void updateSearchButton(String messageType) {
        // Acts only when ViewUtil.isVisible reports the button as visible; it then keeps the
        // button when hasActionRecord is true and removes it otherwise.
        if (ViewUtil.isVisible(rightImageButton)) {
            if (hasActionRecord(messageType)) {
                rightImageButton.setVisibility(View.VISIBLE);
            } else {
                rightImageButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Codes 1159 and 1189 get a text button on the right of the title bar; onClick handles it.
     * Other codes add none.
     */
    private void updateTitleByType(String messageType) {
        int res = 0;
        if ("1159".equals(messageType)) {
            res = R.string.search_message_by_praise;
        } else if ("1189".equals(messageType)) {
            res = R.string.crux_summary_title;
        }
        if (res != 0) {
            UIAction.setRightButton(getView(), res, this);
        }
    }

    /**
     * 整体报告..
     */
    private void fillOverallMessage(Message message) {
        // The branch depends on the field messageType (1160 or 1162), while the query type comes
        // from the options' code. Those codes get the display title, centred with the subtitle
        // hidden when there is no subtitle or no class id, and option code 1159 also gets the
        // praise button. Other codes show the display title when the option code is empty and a
        // title is set; otherwise they show the recite detail title.
        message.setExtension("overall");
        String extension = searchOptions.getMsgCode();
        if ("1160".equals(messageType) ||
                "1162".equals(messageType)) {
            message.setType(extension);
            View v = getView();
            TextView tv = (TextView) v.findViewById(R.id.title_text_1);
            tv.setText(StringUtils.nullToEmpty(searchOptions.getDisplayTitle()));
            refreshTitleText();
            if (StringUtils.isEmpty(searchOptions.getSubtitle()) ||
                    StringUtils.isEmpty(classId)) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                tv.setLayoutParams(layoutParams);
                subTitleText.setVisibility(View.GONE);
            }
            if ("1159".equals(extension)) {
                UIAction.setRightButton(getView(), R.string.search_message_by_praise, this);
            }
        } else {
            if (StringUtils.isEmpty(extension)) {
                if (!StringUtils.isEmpty(searchOptions.getDisplayTitle())) {
                    titleText.setText(StringUtils.nullToEmpty(searchOptions.getDisplayTitle()));
                } else {
                    titleText.setText(getString(R.string.recite_detail));
                }
                refreshTitleText();
            } else {
                titleText.setText(getString(R.string.recite_detail));
                refreshTitleText();
            }

        }
    }

    /**
     * 点赞..
     */
    private void fillPraiseMessage(Message message) {
        // The query type is the options' code. For 1159, 1161 and 1163 the display title is shown,
        // centred when there is no subtitle.
        message.setExtension("praise");
        String extension = searchOptions.getMsgCode();
        message.setType(extension);
        if ("1159".equals(extension) ||
                "1161".equals(extension) ||
                "1163".equals(extension)) {
            View v = getView();
            TextView tv = (TextView) v.findViewById(R.id.title_text_1);
            tv.setText(StringUtils.nullToEmpty(searchOptions.getDisplayTitle()));
            if (StringUtils.isEmpty(searchOptions.getSubtitle())) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                tv.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 消息类型查询
     */
    private void fillTypeMessage(Message message) {
        // The JSON params go with the query in every case. Code 1192, and 1002 outside groups of
        // type "23", use their own extension, the options' date range and parentId as the user,
        // which must then be numeric. Other codes take userId, startDate and endDate from the
        // params when present; for example {"userId":"42"} sets target user 42.
        fillTitleFromOptions();
        JsonObject jsonParams = searchOptions.getJsonParams();
        message.setParams(jsonParams);
        message.setExtension("type");
        if ("1192".equals(messageType) ||
                ("1002".equals(messageType) && !"23".equals(groupType))) {
            if ("1002".equals(messageType)) {
                message.setExtension("chapter");
            } else if ("1192".equals(messageType)) {
                message.setExtension("teacherId");
            }
            message.setType(messageType);

            String startDate = searchOptions.getStartDate();
            if (!StringUtils.isEmpty(startDate)) {
                message.setStartDate(startDate);
            }
            String endDate = searchOptions.getEndDate();
            if (!StringUtils.isEmpty(endDate)) {
                message.setEndDate(endDate);
            }
            String userId = searchOptions.getParentId();
            if (!StringUtils.isEmpty(userId)) {
                message.setUserId(Long.valueOf(userId));
            }
        } else if (jsonParams != null) {
            if (jsonParams.has("userId")) {
                String userId = jsonParams.get("userId").getAsString();
                if (!StringUtils.isEmpty(userId)) {
                    message.setTargetUserId(Long.parseLong(userId));
                }
            }
            if (jsonParams.has("startDate")) {
                String date = jsonParams.get("startDate").getAsString();
                if (!StringUtils.isEmpty(date)) {
                    message.setStartDate(date);
                }
            }
            if (jsonParams.has("endDate")) {
                String date = jsonParams.get("endDate").getAsString();
                if (!StringUtils.isEmpty(date)) {
                    message.setEndDate(date);
                }
            }
        }
    }

    /**
     * 家庭作业总结查询
     */
    private void fillHomeworkSummary(Message message) {
        // The start time becomes the start date and the time is cleared, so the paging time
        // onActivityCreated set is not part of this query. A non-numeric parentId is skipped; an
        // empty one clears the user.
        fillTitleFromOptions();
        message.setExtension("homework_summary");
        message.setType(searchOptions.getMsgCode());

        String time = searchOptions.getStartTime();
        if (!StringUtils.isEmpty(time)) {
            message.setStartDate(time);
        }

        String userId = searchOptions.getParentId();
        if (!StringUtils.isEmpty(userId)) {
            try {
                message.setUserId(Long.parseLong(userId));
            } catch (NumberFormatException e) {
                // Ignore
            }
        } else {
            message.setUserId((Long) null);
        }

        message.setTime(null);
    }

    /**
     * 审批搜索查询
     */
    private void fillApprovalMessage(Message message) {
        // Works like fillHomeworkSummary, and adds the status and an end date; the time is cleared
        // here as well.
        fillTitleFromOptions();
        message.setExtension("approvel");
        message.setType(searchOptions.getMsgCode());

        String userId = searchOptions.getParentId();
        if (!StringUtils.isEmpty(userId)) {
            try {
                message.setUserId(Long.parseLong(userId));
            } catch (NumberFormatException e) {
                // Ignore
            }
        } else {
            message.setUserId((Long) null);
        }

        String status = searchOptions.getStatus();
        if (!StringUtils.isEmpty(status)) {
            ((BaseData) message).setStatus(status);
        }

        String time = searchOptions.getStartTime();
        if (!StringUtils.isEmpty(time)) {
            message.setStartDate(time);
        }

        time = searchOptions.getEndTime();
        if (!StringUtils.isEmpty(time)) {
            message.setEndDate(time);
        }
        message.setTime(null);
    }

    /**
     * V展示搜索查询
     */
    private void fillVshowMessage(Message message) {
        // Repeats the type, message JSON and source id filters on the query and sets up the title.
        // It adds a right button by code or source id, and clears or sets the user from parentId
        // in the same way as the summary searches.
        message.setExtension("vshow");

        if (!StringUtils.isEmpty(searchOptions.getMsgCode())) {
            message.setType(searchOptions.getMsgCode());
        }

        if (!StringUtils.isEmpty(searchOptions.getMsgJson())) {
            message.setMsgJson(searchOptions.getMsgJson());
        }

        if (!StringUtils.isEmpty(searchOptions.getSourceId())) {
            message.setSourceId(Long.parseLong(searchOptions.getSourceId()));
        }


        View v = getView();
        if (!StringUtils.isEmpty(searchOptions.getDisplayTitle())) {
            TextView titleText = (TextView) v.findViewById(R.id.title_text_1);
            if (StringUtils.isEmpty(searchOptions.getSubtitle())) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                        .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                titleText.setLayoutParams(layoutParams);
            }
            titleText.setText(searchOptions.getDisplayTitle());
        }
        // With a subtitle but no source id the subtitle view is hidden; with both, the subtitle is
        // shown.
        if (!StringUtils.isEmpty(searchOptions.getSubtitle())) {
            if (StringUtils.isEmpty(searchOptions.getSourceId())) {
                v.findViewById(R.id.sub_title_text).setVisibility(View.GONE);
            } else {
                UIAction.setSubTitleText(this, StringUtils.nullToEmpty(searchOptions.getSubtitle()));
            }
        }


        String userId = searchOptions.getParentId();
        if (!StringUtils.isEmpty(userId)) {
            try {
                message.setUserId(Long.parseLong(userId));
            } catch (NumberFormatException e) {
                // Ignore
            }
        } else {
            message.setUserId((Long) null);
        }

        // A special service code gets the person button; with no code, a source id in a group of
        // type "22" gets the pool button. onClick opens the matching page for each.
        String msgType = searchOptions.getMsgCode();
        if (!StringUtils.isEmpty(msgType)) {
            if (Utility.isSpecialServiceCode(msgType)) {
                UIAction.setRightButton(getView(), R.string.v_show_person, this);
            }
        } else if (!StringUtils.isEmpty(searchOptions.getSourceId())
                && "22".equals(groupType)) {
            UIAction.setRightButton(getView(), R.string.v_show_pool, this);
        }

        String time = searchOptions.getEndTime();
        if (!StringUtils.isEmpty(time)) {
            message.setStartDate(time);
        }
    }

    /**
     * 分类查询
     */
    private void fillCategoryMessage(Message message) {
        // Groups of type "20" get the add image on the title's right when they have group apps
        // with flag "1".
        if ("20".equals(groupType)) {
            resourceList = GroupManager.queryGroupApps(getActivity(), groupId, "1", getUserId2());
            if (resourceList != null && !resourceList.isEmpty()) {
                UIAction.setRightImageButton(getView(), R.drawable.ic_add, this);
            }
        }
        View v = getView();
        String msgType = searchOptions.getMsgCode();
        // The extension depends on the code: 1106 searches by practiceId, 1181 by the default key
        // tag with status "1", 1079 by type, and any other code by category.
        if ("1106".equals(msgType)) {
            message.setIdField("practiceId");
            titleOverride = searchOptions.getTitle();
        } else if ("1181".equals(msgType)) {
            message.setKeyTag(defaultTag());
            ((BaseData) message).setStatus("1");
            message.setExtension("keyTag");
        } else if (!"1079".equals(msgType)) {
            message.setExtension("category");
        } else {
            message.setExtension("type");
        }
        message.setSubType(searchOptions.getSubType());
        message.setType(msgType);
        message.setContent(searchOptions.getKeyword());
        String title = searchOptions.getTitle();
        String msgJson = searchOptions.getMsgJson();
        message.setStartDate(searchOptions.getStartDate());
        message.setEndDate(searchOptions.getEndDate());
        // The category name and user filters apply only when there is no message JSON. A parentId
        // that is empty or "0", or a message JSON, clears the user; a non-numeric parentId is
        // skipped.
        if (!StringUtils.isEmpty(title)
                && StringUtils.isEmpty(msgJson)) {
            message.setCategoryName(title);
        } else {
            message.setCategoryName(null);
        }
        String parentId = searchOptions.getParentId();
        if (!StringUtils.isEmpty(parentId) && StringUtils.isEmpty(msgJson) && !parentId.equals("0")) {
            try {
                message.setUserId(Long.parseLong(parentId));
            } catch (NumberFormatException e) {
                // Ignore
            }
        } else {
            message.setUserId((Long) null);
        }

        TextView titleText = (TextView) v.findViewById(R.id.title_text_1);
        titleText.setText(title == null ? searchOptions.getDisplayTitle() : title);
        refreshTitleText();
        // In groups of type "23" not opened from a search, view type 5 shows the add button, and
        // the publish footer opens in category mode with chapterInfoText and the code's app list.
        if (!isEditingExisting()) {
            if ("23".equals(groupType) && !isFromSearch) {
                if (rightImageButton != null && searchOptions != null
                        && 5 == searchOptions.getViewType()) {
                    rightImageButton.setVisibility(View.VISIBLE);
                }
                publishFooter.setCatagoryInfo(chapterInfoText);
                publishFooter.openCategory(this, "", schoolId, groupId, classId, groupType, getCategoryList(), getUserId2());
            }
        }
        // A screen opened from a search puts the adapter in search mode without header or footer.
        if (isFromSearch) {
            adapter.setSearchMode(isFromSearch);
            adapter.setHeaderShown(false);
            adapter.setFooterShown(false);
        }
    }

    /**
     * 刷新title string
     */
    protected void refreshTitleText() {
        // The subtitle shows the first of hint, subtitle and class id that is set, and is hidden
        // when there is none. The class id is tested only for null.
        if (!StringUtils.isEmpty(searchOptions.getHint())) {
            UIAction.setSubTitleText(this, searchOptions.getHint());
        } else if (!StringUtils.isEmpty(searchOptions.getSubtitle())) {
            UIAction.setSubTitleText(this, searchOptions.getSubtitle());
        } else {
            if (classId != null) {
                UIAction.setSubTitleText(this, classId);
            } else {
                subTitleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 按类型列表查询
     */
    private void fillTagMessage(Message message) {
        // The extension is the options' subType, else "type"; later branches may still replace it.
        message.setExtension(!StringUtils.isEmpty(searchOptions.getSubType()) ? searchOptions.getSubType() : "type");

        String msgType = searchOptions.getMsgCode();
        message.setType(msgType);

        if ("1159".equals(msgType) && adapter != null) {
            adapter.setHeaderClickListener(this);
        }

        // Code 1111 searches by creator within the start and end times and drops the message JSON.
        // Codes 1085, 1081, 1102 and 106501 filter by parentMsgId when one is given.
        if ("1111".equals(msgType)) {
            message.setStartDate(searchOptions.getStartTime());
            message.setEndDate(searchOptions.getEndTime());
            message.setExtension("creator");
            message.setMsgJson(null);
        } else if ("1085".equals(msgType) ||
                "1081".equals(msgType) ||
                "1102".equals(msgType) ||
                "106501".equals(msgType)) {
            if (searchOptions.getParentMsgId() != null) {
                message.setParentId(Long.parseLong(searchOptions.getParentMsgId()));
            }
        } else if ("108501".equals(msgType)) {
            message.setRelationId(message.getClientId());
        }

        // A "history" subtype of code 1005 filters by the parent message as source id, within the
        // time range, in this group.
        if (!StringUtils.isEmpty(searchOptions.getSubType()) && "history".equals(searchOptions.getSubType())) {
            if ("1005".equals(msgType)) {
                message.setSourceId(Long.parseLong(searchOptions.getParentMsgId()));
                message.setGroupId(groupId);
                message.setStartDate(searchOptions.getStartTime());
                message.setEndDate(searchOptions.getEndTime());
            }
        }

        // When the group has an app record for the code, its summary type and name are kept and a
        // right button is added: the person button for special service codes, else a hidden
        // summary button.
        ContentQueries.GroupAppRecord record;
        record = GroupManager.queryGroupAppInfo(getActivity(), groupId, msgType, getUserId2());
        if (record != null) {
            summaryText = record.getSummaryType();
            titleOverride = record.getName();
            if (isSummaryEnabled()) {
                if (Utility.isSpecialServiceCode(msgType)) {
                    UIAction.setRightButton(getView(), R.string.v_show_person, this);
                } else {
                    UIAction.setRightButton(getView(), R.string.search_message_summary, this).setVisibility(View.GONE);
                }
            }
        }

        // The title steps run in this order: refreshTitleText, setTitleForType, updateTitleByType.
        // titleOverride, when not null, is set last and replaces any title setTitleForType chose.
        refreshTitleText();
        setTitleForType(msgType);
        updateTitleByType(msgType);
        if (StringUtils.isEmpty(titleOverride)) {
            titleOverride = searchOptions.getFallbackTitle();
        }
        if (titleOverride != null) {
            titleText.setText(titleOverride);
        }
        updateSearchButton(searchOptions.getMsgCode());
    }

    /**
     * Filters by group, school, code and date range, all taken from the options.
     */
    private void fillGroupIdMessage(Message message) {
        fillTitleFromOptions();
        message.setExtension("groupId");
        message.setGroupId(searchOptions.getGroupId());
        message.setStartDate(searchOptions.getStartDate());
        message.setEndDate(searchOptions.getEndDate());
        message.setSchoolId(searchOptions.getSchoolId());
        message.setType(searchOptions.getMsgCode());
    }

    /**
     * 根据父ID查询
     */
    protected void fillParentIdMessage(Message message) {
        // A parentMsgId that is not a number is skipped and leaves the parent filter unset.
        message.setExtension("parentId");
        if (StringUtils.isNotBlank(searchOptions.getParentMsgId())) {
            try {
                message.setParentId(Long.valueOf(searchOptions.getParentMsgId()));
            } catch (Exception e) {
                // Ignore
            }
        }

        String msgType = searchOptions.getMsgCode();
        // The type is set only for the codes setTypeIfSupported lists. The subtitle follows
        // refreshTitleForCode, then setTitleForType and updateTitleByType set the title and right
        // button.
        setTypeIfSupported(msgType, message);
        refreshTitleForCode(msgType);
        setTitleForType(msgType);
        updateTitleByType(msgType);
        if ("1159".equals(msgType) && adapter != null) {
            adapter.setHeaderClickListener(this);
        }

        // Codes 1090, 125501 and 129001 also filter by source id and set the type here, which
        // 129001 depends on because setTypeIfSupported does not list it. Code 1192 with a
        // parentMsgId queries type 1193, 1135 checks the search button, and 1244 needs a numeric
        // parentId as user and gets a warning image button.
        if ("1090".equals(msgType)
                || "125501".equals(msgType)
                || "129001".equals(msgType)) {
            if (!StringUtils.isEmpty(searchOptions.getSourceId())) {
                message.setSourceId(Long.parseLong(searchOptions.getSourceId()));
            }
            message.setType(msgType);
        } else if ("1192".equals(msgType)) {
            if (!StringUtils.isEmpty(searchOptions.getParentMsgId())) {
                message.setType("1193");
            }
        } else if ("1135".equals(msgType)) {
            updateSearchButton(msgType);
        } else if ("1244".equals(msgType)) {
            message.setUserId(Long.valueOf(searchOptions.getParentId()));
            UIAction.setRightImageButton(getView(), R.drawable.bg_warn_selector, this);
        }
    }

    /**
     * Sets the query type only for the listed codes; any other code gets no type from this method.
     */
    private void setTypeIfSupported(String msgType, Message message) {
        if ("1209".equals(msgType) || "1223".equals(msgType) || "1073".equals(msgType) || "1090".equals(msgType)
                || "1129".equals(msgType) || "1159".equals(msgType) || "1161".equals(msgType)
                || "1163".equals(msgType) || "1206".equals(msgType) || "1132".equals(msgType)
                || "1135".equals(msgType) || "1002".equals(msgType) || "1169".equals(msgType)
                || "1103".equals(msgType) || "1232".equals(msgType) || "1241".equals(msgType)
                || "1242".equals(msgType) || "1233".equals(msgType) || "1244".equals(msgType)
                || "125501".equals(msgType)) {
            message.setType(msgType);
        }
    }

    /**
     * Only codes 1073, 1159, 1161, 1163, 1206 and 1132 put the display title into the subtitle;
     * every other code, and an empty one, goes through refreshTitleText.
     */
    private void refreshTitleForCode(String msgType) {
        if (!"1209".equals(msgType) && !"1223".equals(msgType) && !"1075".equals(msgType) && !"1033".equals(msgType)
                && !"1129".equals(msgType) && !"1186".equals(msgType) && !"1192".equals(msgType)
                && !"1181".equals(msgType) && !"1135".equals(msgType) && !"1002".equals(msgType)
                && !"1103".equals(msgType) && !"125501".equals(msgType) && !StringUtils.isEmpty(msgType)) {
            if (!"1073".equals(msgType) && !"1159".equals(msgType) && !"1161".equals(msgType)
                    && !"1163".equals(msgType) && !"1206".equals(msgType) && !"1132".equals(msgType)) {
                refreshTitleText();
            } else {
                UIAction.setSubTitleText(this, searchOptions.getDisplayTitle());
            }
        } else {
            refreshTitleText();
        }
    }

    /**
     * 文件查询
     */
    private void fillFileMessage(Message message) {
        // File search uses a fixed title, and refreshTitleText sets the subtitle.
        message.setExtension("file");
        titleText.setText(getString(R.string.main_right_menu_filter_file));
        refreshTitleText();
    }

    /**
     * 标签查询
     */
    private void fillExtraOptions(Message message) {
        // Tag search (view type 1). The keyword is the query content, and its text after
        // AtMentionSpans.toDisplayText is both the title and titleTagText. The tag count request
        // is sent here alongside the page load, and the 1048 reply adds the count to this title.
        message.setExtension("tagging");
        message.setContent(searchOptions.getKeyword());

        String title = message.getContent();
        if (!StringUtils.isEmpty(title)) {
            TopicSpanHelper.formatTopic(title, false);
            title = AtMentionSpans.toDisplayText(title);
        }

        titleText.setText(StringUtils.nullToEmpty(title));
        refreshTitleText();

        resetQueryState();
        MessageManager m = MessageManager.getInstance(getActivity());
        m.loadGroupTagCount(getUserId2(), groupId, searchOptions.getKeyword(), new WeakRefResponseListener(this));

        titleTagText = title;
    }

    /**
     * 指定创建人员查询
     */
    private void fillCreatorMessage(Message message) {
        // Needs a numeric sourceId, read with Long.valueOf.
        message.setExtension("creator");
        message.setType(searchOptions.getMsgCode());
        message.setSourceId(Long.valueOf(searchOptions.getSourceId()));
    }

    /**
     * 指定执行人查询
     */
    private void fillExecutorMessage(Message message) {
        // Needs a numeric sourceId like fillCreatorMessage, and also filters by the options'
        // status.
        message.setExtension("executor");

        message.setType(searchOptions.getMsgCode());
        ((BaseData) message).setStatus(searchOptions.getStatus());
        message.setSourceId(Long.valueOf(searchOptions.getSourceId()));
    }

    /**
     * 关键字查询
     */
    private void fillKeywordMessage(Message message) {
        // Prefills the top search box with the keyword and puts the cursor at its end. It shows
        // the box with a Search button and a hint naming the class id, and opens the keyboard.
        message.setExtension("keyword");
        String keyword = searchOptions.getKeyword();
        if (keyword != null) {
            message.setContent(keyword);
            searchEdit.setText(keyword);
            searchEdit.setSelection(searchEdit.length());
        }
        ((View) searchEdit.getParent()).setVisibility(View.VISIBLE);
        UIAction.setRightButton(getView(), R.string.search, this);
        searchEdit.setHint(getString(R.string.search_message_hint, StringUtils.nullToEmpty(searchOptions.getClassId())));
        applySoftInputMode();

        if (emptyText != null) {
            emptyText.setText(R.string.search_message_empty_results);
        }

        //搜索成员
        if ("2".equals(groupType) || "1".equals(groupType)) {
            // Member matching needs cached members of the group. The container header is added
            // only when there are some, and submitSearch fills it.
            String userId = getUserId2();
            String tableName = "5".equals(groupType) ? "school_members" : "group_members";
            String data = GroupManager.getCachedData(userId, tableName, groupId,
                    (String) null);
            if (!StringUtils.isEmpty(data)) {
                GroupResp groupResp = Utility.loadCacheJson(getActivity(), userId, data, GroupResp.class);
                if (groupResp != null) {
                    groupMembers = groupResp.getMembers();
                }
                if (groupMembers != null && !groupMembers.isEmpty()) {
                    memberListContainer = new LinearLayout(getActivity());
                    memberListContainer.setOrientation(LinearLayout.VERTICAL);
                    getListView().addHeaderView(memberListContainer, null, false);
                }
            }
        }
    }

    /**
     * Empty-list text for view type 2 when the group app has no name; subclasses may replace it.
     */
    protected String getEmptyListText() {
        return getString(R.string.empty_list);
    }

    /**
     * Shows the keyboard and resizes the window to make room for it.
     */
    protected void applySoftInputMode() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    /**
     * Code 1244, checked on the field messageType, does not open the reply panel; other codes ask
     * the base class.
     */
    @Override
    protected boolean toggleReplyPanel(String msgType) {
        boolean result;
        if ("1244".equals(messageType)) {
            result = false;
        } else {
            result = super.toggleReplyPanel(msgType);
        }
        return result;
    }

    /**
     * The reply comes back to this fragment through a WeakRefResponseListener.
     */
    public void requestHistoryNoFilter(String msgType, String groupNumber) {
        new SummaryManager(getActivity().getApplicationContext())
                .requestNewSummaryHistoryNoFilter(msgType, groupNumber, new WeakRefResponseListener(this));
    }

    /**
     * Routes taps by view id: the back button, the title's right text button, the summary link,
     * the VC tip, the add buttons, member rows (id 36866), and for anything else the base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            KeyboardUtils.hideSoftInput(getActivity(), searchEdit);

            closeSelf();
        } else if (id == R.id.title_right_btn) {
            // The right text button's action depends on the options' code. The 1001 and 1159
            // branches and an empty code do not return, so they also reach submitSearch below,
            // which does nothing while the search box is empty.
            if (searchOptions != null) {
                String msgType = searchOptions.getMsgCode();
                if ("1047".equals(msgType)
                        || "1072".equals(msgType)) {
                    UserSettings.markAppVisited(getActivity(), getUserId2(), getGroupNumber(), msgType, true);
                    startIntent(NormalActivity.createAppManageIntent(getActivity(), searchOptions.getSchoolId(),
                            searchOptions.getGroupId(), searchOptions.getClassId(), searchOptions.getGroupType(), msgType));
                    return;
                }
                // Code 1039 opens the summary web page with the group's ids attached.
                if ("1039".equals(msgType)) {
                    String url = ServerUrls.buildUrl("/rest/webpage/index?u=94&path=summary-order&name=index");
                    Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.work_summary_title), url);
                    ViewWebPage.putGroupInfo(intent, schoolId, groupId, classId, groupType, msgType);
                    startActivity(intent);
                    return;
                }
                if ("1001".equals(msgType)) {
                    if (searchOptions == null) {
                        return;
                    }
                    UserSettings.markAppVisited(getActivity(), getUserId2(), getGroupNumber(), msgType, true);
                    startActivity(NormalActivity.createApprovalIntent(getActivity(), searchOptions.getSchoolId(),
                            searchOptions.getGroupId(), searchOptions.getClassId(), searchOptions.getGroupType(), msgType));
                } else {
                    if (Utility.isSpecialServiceCode(msgType)) {
                        startActivity(NormalActivity.createVShowPersonIntent(getActivity(), msgType, searchOptions.getParentId(),
                                searchOptions.getDisplayTitle()));
                        return;
                    }
                    if ("22".equals(groupType) && !StringUtils.isEmpty(searchOptions.getSourceId())) {
                        startActivity(NormalActivity.createVShowPoolIntent(getActivity(), schoolId, groupId, classId, groupType,
                                searchOptions.getSourceId(), searchOptions.getDisplayTitle()));
                        return;
                    }
                    if ("1159".equals(msgType)) { // 点赞
                        SearchOptions options = new SearchOptions(schoolId, groupId, groupType, classId);
                        options.setViewType(17);
                        options.setDisplayTitle(getString(R.string.search_message_by_praise));
                        options.setSubtitle(subTitleText.getText().toString());
                        options.setMsgCode(msgType);

                        Utility.hideSoftInput(getActivity());
                        Intent intent = SearchMessage.createIntentWithOptions(getActivity(), options);
                        intent.putExtra("from_where", "1159");
                        startActivity(intent);
                    } else {
                        // Code 1189 opens the summary screen for result 36865; onActivityResult
                        // reloads when it comes back OK with data.
                        if ("1189".equals(msgType)) {
                            startActivityForResult(NormalActivity.createCruxSummaryIntent(getActivity(), schoolId, groupId,
                                    classId, groupType), 36865);
                            return;
                        }
                        // Any other code opens the app's web page when its app record has a URL,
                        // and otherwise requests the summary of the current query's type.
                        if (!StringUtils.isEmpty(msgType)) {
                            if (!StringUtils.isEmpty(msgType)) {
                                String url = ContentQueries.AppRecord.getWebUrl(getActivity(), msgType, getUserId2());
                                if (!StringUtils.isEmpty(url)) {
                                    url = ServerUrls.buildUrl(url);
                                    Intent intent = ViewWebPage.createIntent(getActivity(), "", url);
                                    ViewWebPage.putGroupInfo(intent, schoolId, groupId, classId, groupType, msgType);
                                    startActivity(intent);
                                    return;
                                }
                            }

                            if (currentMessage2 != null) {
                                resetQueryState();
                                MessageManager m = MessageManager.getInstance(getActivity().getApplicationContext());
                                m.loadSummary(groupId, currentMessage2.getType(),
                                        getUserId2(), new WeakRefResponseListener(this));
                            }
                            return;
                        }
                    }
                }
            }
            if (submitSearch()) {
                clearSearchFocus();
                KeyboardUtils.hideSoftInput(getActivity(), searchEdit);
            }
        } else if (id == R.id.column_item) {
            return;
        } else if (id == R.id.summary) {
            if (currentMessage2 != null) {
                resetQueryState();
                MessageManager m = MessageManager.getInstance(getActivity().getApplicationContext());
                m.loadSummary(groupId, currentMessage2.getType(),
                        getUserId2(), new WeakRefResponseListener(this));
            }
        } else if (id == R.id.vc_message_tip) {
            // Hiding the tip is stored per user and parent message, so showNotifyDialog skips it
            // on the next visit.
            String parentId = (String) v.getTag();
            if (!StringUtils.isEmpty(parentId) && vcMessageItemView != null) {
                UserSettings.setHideVcMessageTip(getActivity(), getUserId2(), parentId);

                vcMessageItemView.setVisibility(View.GONE);
            }
        } else if (id == R.id.new_msg || id == R.id.title_right_img_btn) {
            // The add buttons publish for the current query type. Because && binds tighter than
            // ||, a null type alone is enough to hide the publish panel and stop, as is a group of
            // type "23" in view type 5 with chapter text.
            if (currentMessage2 != null) {
                if ("23".equals(groupType) && searchOptions != null && 5 == searchOptions.getViewType()
                        && !StringUtils.isEmpty(chapterInfoText) || currentMessage2.getType() == null) {
                    if (publishFooter != null) {
                        publishFooter.hidePanel();
                    }
                    return;
                }

                String groupType2 = currentMessage2.getType();
                FragmentActivity activity = getActivity();
                // For 1072, 1073, 1181, 1186, 1208 and 1074, groups of type "2" get the create
                // menu; other groups go straight to the publish or list page.
                if ("1047".equals(groupType2)) {
                    openPraxisOrNormal(getActivity(), groupType2);
                } else if ("1072".equals(groupType2)) {
                    if ("2".equals(groupType)) {
                        showCreateMenu();
                    } else {
                        openResourcePage(getActivity(), groupType2);
                    }
                } else if ("1073".equals(groupType2)) {
                    if ("2".equals(groupType)) {
                        showCreateMenu();
                    } else {
                        openGroupPage(getActivity(), groupType2);
                    }
                } else if ("1181".equals(groupType2)) {
                    if ("2".equals(groupType)) {
                        showCreateMenu();
                    } else {
                        startActivity(NormalActivity.createEssayIntent(activity, schoolId, groupId, classId, groupType, groupType2));
                    }
                } else if ("1186".equals(groupType2)) {
                    if ("2".equals(groupType)) {
                        showCreateMenu();
                    } else {
                        startActivity(RecitationIntents.createIntent(activity, schoolId, groupId, classId, groupType, groupType2));
                    }
                } else if ("1208".equals(groupType2)) {
                    if ("2".equals(groupType)) {
                        showCreateMenu();
                    } else {
                        startActivity(NormalActivity.createTestRecordIntent(getActivity(), schoolId, groupId, classId, groupType, groupType2));
                    }
                } else if ("1192".equals(groupType2)) {
                    startActivity(NormalActivity.createTeacherSummaryIntent(activity, schoolId, groupId, classId, groupType, groupType2));
                } else {
                    Intent intent;
                    if ("1080".equals(groupType2) || "1087".equals(groupType2)) {
                        intent = NormalActivity.createGroupActivityIntent(activity, groupId, classId, groupType2);
                    } else if ("1079".equals(groupType2)) {
                        intent = NormalActivity.createMicroClassroomIntent(activity, schoolId, groupId, classId, groupType);
                    } else if ("1069".equals(groupType2) || "1075".equals(groupType2)) {
                        if ("1075".equals(groupType2)) {
                            intent = NormalActivity.createVoiceIntent(activity, groupId, groupType2);
                        } else if ("23".equals(groupType)) {
                            startActivity(NormalActivity.createTitleIntent(getActivity(),
                                    getString(R.string.course_reading_assignment)));
                            intent = null;
                        } else if ("1069".equals(groupType2)) {
                            intent = NormalActivity.createAppListIntent(getActivity(), schoolId, groupId, classId, groupType, groupType2);
                        } else {
                            intent = null;
                        }
                    } else if ("106501".equals(groupType2)) {
                        intent = NormalActivity.createHistoryIntent(activity, schoolId, groupId, groupType, classId);
                    } else if ("1093".equals(groupType2)) {
                        intent = NormalActivity.createClassRecordIntent(activity, schoolId, groupId, classId, groupType, groupType2);
                    } else if ("1135".equals(groupType2)) {
                        intent = NormalActivity.createTypedListIntent(activity, groupId, null, "78", "");
                    } else if ("1141".equals(groupType2)) {
                        intent = PrizeSelectUserFragment.newIntent(activity, groupId, classId);
                    } else if ("1109".equals(groupType2)) {
                        // Code 1109 opens the deportment page for a month chosen by the day of
                        // month: before the 15th it steps back one month, so day 10 gives the
                        // previous month while day 20 keeps the current one.
                        Date today = new Date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(today);
                        if (calendar.get(Calendar.DAY_OF_MONTH) < 15) {
                            calendar.add(Calendar.MONTH, -1);
                        }
                        String date = DateTimeUtil.formatDate(getActivity(), calendar.getTime());
                        startActivity(NormalActivity.createDeportmentIntent(getActivity(), date, groupId));
                        return;
                    } else if ("1074".equals(groupType2)) {
                        // Code 1074 needs API level 18 or higher and shows a toast otherwise.
                        if (Build.VERSION.SDK_INT < 18) {
                            showShortToastRes(R.string.class_recorder_min_os_version_18);
                            return;
                        }
                        if ("2".equals(groupType)) {
                            showCreateMenu();
                            return;
                        }
                        openVisualPage(getActivity(), groupType2);
                        return;
                    } else if ("1126".equals(groupType2)) {
                        intent = NormalActivity.createLiveCourseIntent(activity, schoolId, groupId, classId, groupType, groupType2);
                    } else if ("1120".equals(groupType2)) {
                        intent = NormalActivity.createNewspaperIntent(activity, schoolId, groupId, classId, groupType, groupType2);
                    } else if ("1062".equals(groupType2)) {
                        // Code 1062 creates a sub group under this one; schoolId must be numeric
                        // for Long.parseLong.
                        intent = CreateGroup.newIntent(activity);
                        CreateGroup.putParentInfo(intent, Long.parseLong(schoolId), classId);
                        CreateGroup.putParentGroupNumber(intent, groupId);
                    } else if ("1080".equals(groupType2) || "1087".equals(groupType2)) {
                        intent = NormalActivity.createGroupActivityIntent(activity, groupId, classId, groupType2);
                    } else if ("1079".equals(groupType2)) {
                        intent = NormalActivity.createMicroClassroomIntent(activity, schoolId, groupId, classId, groupType);
                    } else if ("1080".equals(groupType2)) {
                        intent = NormalActivity.createGroupActivityIntent(activity, groupId, classId, groupType2);
                    } else if ("106501".equals(groupType2)) {
                        intent = NormalActivity.createHistoryIntent(activity, schoolId, groupId, groupType, classId);
                    } else if ("1093".equals(groupType2)) {
                        intent = NormalActivity.createClassRecordIntent(activity, schoolId, groupId, classId, groupType, groupType2);
                    } else if ("1102".equals(groupType2)) {
                        intent = NormalActivity.createOnlineIntent(activity, schoolId, groupId, classId, groupType, groupType2);
                    } else if ("1103".equals(groupType2)) {
                        showCourseMenu(groupType2);
                        return;
                    } else if ("1151".equals(groupType2) || "1043".equals(groupType2) || "1156".equals(groupType2)) {
                        if ("2".equals(groupType)) {
                            showCreateMenu();
                            return;
                        }
                        openPublishPage(activity, groupType2);
                        return;
                    } else if ("1266".equals(groupType2)) {
                        intent = PublishAuthorizeFragment.newIntent(activity, groupId, schoolId, classId);
                    } else if ("1055".equals(groupType2)) {
                        intent = PublishEnterFragment.newIntent(activity, schoolId, groupId, classId, groupType, true);
                    } else if ("1265".equals(groupType2)) {
                        intent = PublishPaymentFragment.newIntent(activity, schoolId, groupId, classId, groupType, true);
                    } else if ("1228".equals(groupType2)) {
                        // Code 1228 needs a manager: a normal member, or a picked app whose manage
                        // flag is not enabled, gets a toast. The group must also have a stored
                        // school id and class ids.
                        if (ContentQueries.GroupMember.isNormalMember(activity, groupId, getUserId2(), getUserId2())
                                || selectedResourceInfo != null
                                && Constants.EnableFlag.ENABLED.intValue() != selectedResourceInfo.getManageFlag()) {
                            ToastUtils.showShort(activity, AppResources.getString(R.string.permission_denied_not_manager));
                            return;
                        }
                        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.exists(activity,
                                ProviderUris.Group2.uri, groupId, getUserId2());
                        if (group == null || StringUtils.isEmpty(group.getSchoolId())
                                || StringUtils.isEmpty(group.getClassIds())) {
                            return;
                        }
                        String groupSchoolId = group.getSchoolId();
                        String classIds = group.getClassIds();
                        intent = PublishIpBroadcastFragment.buildIntent(activity, schoolId, classIds, groupId, groupSchoolId);
                    } else if ("1152".equals(groupType2)) {
                        intent = PublishSujectMesurementActivity.buildIntent(activity, classId, 2, groupId);
                    } else if ("1252".equals(groupType2)) {
                        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.exists(getActivity(),
                                ProviderUris.Group2.uri, groupId, getUserId2());
                        if (group != null && !StringUtils.isEmpty(group.getSchoolId())) {
                            PublishSportMeasureFragment.launch(getActivity(), null, groupId);
                        }
                        return;
                    } else {
                        // The long codes 104901 and 123701 are published under their short codes,
                        // and the app availability check uses the short code.
                        if ("104901".equals(groupType2)) {
                            groupType2 = "1049";
                        } else if ("123701".equals(groupType2)) {
                            groupType2 = "1237";
                        }

                        if (!Utility.checkAppAvailable(activity, groupType2, true, this)) {
                            return;
                        }
                        intent = PublishMessage.buildIntentWithType(activity, schoolId, groupId, classId, groupType, groupType2);
                        // Code 1005 opens the evaluation screen instead for members whose type is
                        // "3" or "4".
                        if ("1005".equals(groupType2)) {
                            String role = ContentQueries.GroupMember.queryUserType(activity, groupId, getUserId2(), getUserId2());
                            if ("3".equals(role) || "4".equals(role)) {
                                intent = NormalActivity.createEvaluationIntent(
                                        activity, schoolId, classId, groupId, groupType2);
                            }
                        }
                    }
                    // Publish pages start for result 36865 so that onActivityResult reloads the
                    // list on return.
                    if (intent != null) {
                        startActivityForResult(intent, 36865);
                    }
                }
            }
        } else if (id == 36866) {
            // Rows built by showMemberList carry their GroupRelationInfo as the tag.
            GroupRelationInfo member = (GroupRelationInfo) v.getTag();
            if (member != null) {
                startActivity(NormalActivity.buildContactProfileIntent(getActivity(), member.getUserId(), groupId, member.getName(), false));
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Groups of type "2" open the app list for result; others open a titled page using the praxis
     * tab title.
     */
    private void openPraxisOrNormal(Context context, String msgType) {
        if ("2".equals(groupType)) {
            startActivityForResult(NormalActivity.createAppListIntent(getActivity(), schoolId, groupId, classId, groupType, msgType), 36865);
        } else {
            startActivity(NormalActivity.createTitleIntent(context, getString(R.string.praxis_tab_title)));
        }
    }

    /**
     * Only groups of type "23" and "2" open a page. Type "2" reads selectedResourceInfo, which
     * must be set by then.
     */
    private void openResourcePage(Context context, String msgType) {
        Intent intent = null;
        if ("23".equals(groupType)) {
            intent = NormalActivity.buildPublishResourceIntent(context, schoolId, groupId, classId, groupType, msgType, true);
        } else if ("2".equals(groupType)) {
            intent = NormalActivity.createResourceSelectIntent(context, schoolId, groupId, classId, groupType, msgType,
                    selectedResourceInfo.getAppType());
        }
        if (intent != null) {
            startActivityForResult(intent, 36865);
        }
    }

    /**
     * Groups of type "23" open the class recorder and others the app list, both for result 36865.
     */
    private void openVisualPage(Context context, String msgType) {
        startActivityForResult("23".equals(groupType) ?
                NormalActivity.createClassRecorderIntent(context, schoolId, groupId, classId, groupType, msgType) :
                NormalActivity.createAppListIntent(getActivity(), schoolId, groupId, classId, groupType, msgType), 36865);
    }

    /**
     * Groups of type "23" open the VC library and others the app list, both for result 36865.
     */
    private void openGroupPage(Context context, String msgType) {
        startActivityForResult("23".equals(groupType) ?
                NormalActivity.createVcLibIntent(context, schoolId, groupId, classId, groupType, msgType) :
                NormalActivity.createAppListIntent(getActivity(), schoolId, groupId, classId, groupType, msgType), 36865);
    }

    /**
     * Groups of type "23" open the publish page for the code and others the app list, both for
     * result 36865.
     */
    private void openPublishPage(Context context, String msgType) {
        startActivityForResult("23".equals(groupType) ?
                PublishMessage.buildIntentWithType(context, schoolId, groupId, classId, groupType, msgType) :
                NormalActivity.createAppListIntent(context, schoolId, groupId, classId, groupType, msgType), 36865);
    }

    /**
     * Deletes every cached row at the content URI so the loader starts from an empty list.
     */
    protected void clearLoader() {
        getActivity().getContentResolver().delete(getContentUri(), null, null);
    }

    /**
     * Runs the trimmed search box text: it first filters the members, then loads messages. A
     * keyword that differs from the last one, ignoring case, clears the list and the cache; the
     * same keyword only asks for the next page. Empty text returns false without a request.
     */
    protected boolean submitSearch() {
        String text = searchEdit.getText().toString().trim();
        if (memberListContainer != null && groupMembers != null) {
            if (StringUtils.isEmpty(text)) {
                memberListContainer.removeAllViews();
            } else {
                List<GroupRelationInfo> targets = new ArrayList<GroupRelationInfo>();
                // Matching checks for the text inside the pinyin first and the name second, so
                // each member is added at most once.
                for (GroupRelationInfo m : groupMembers) {
                    if (!StringUtils.isEmpty(m.getPinyin())
                            && m.getPinyin().contains(text)) {
                        targets.add(m);
                    } else if (!StringUtils.isEmpty(m.getName())
                            && m.getName().contains(text)) {
                        targets.add(m);
                    }
                }

                showMemberList(targets);
            }

        }

        if (text.length() < 1) {
            return false;
        }

        // pageIndex is advanced here and again for the request: 3 becomes 4, then 5, and the
        // request carries 5. handleResponse drops replies whose index is not the current
        // pageIndex, so late replies for older keywords are ignored. The same keyword advances
        // only once, 3 to 4.
        if (!text.equalsIgnoreCase(lastKeyword)) {
            pageIndex++;
            if (messageCall != null) {
                messageCall.cancel();
            }

            if (adapter != null) {
                adapter.setItems((List) null);
                adapter.notifyDataSetChanged();
            }

            resetResultState();
            if (searchProgress != null) {
                searchProgress.setVisibility(View.VISIBLE);
            }

            getActivity().getContentResolver().delete(getContentUri(), null, null);
        }
        lastKeyword = text;
        // The keyword becomes the query content; the extension stays as the view type or
        // applySearchText left it.
        currentMessage2.setContent(text);
        messageCall = dataManager.loadMessages(currentMessage2, getUserId2(),
                ++pageIndex, getLoaderId(), getContentUri(), new WeakRefResponseListener(this));

        showLoadingState();
        return true;
    }

    /**
     * Acts only when the text differs from lastKeyword. It cancels the pending call, empties the
     * adapter and the cache, and queries by keyword, or by type when the text is null or empty.
     * The page index advances twice, as in submitSearch. Unchanged text returns false with no
     * request.
     */
    @SuppressWarnings("ConstantConditions")
    protected boolean applySearchText(String text) {
        if (!StringUtils.isSameOrEqual(lastKeyword, text)) {
            pageIndex++;
            if (messageCall != null) {
                messageCall.cancel();
            }

            if (adapter != null) {
                adapter.setItems((List) null);
                adapter.notifyDataSetChanged();
            }
            resetResultState();
            if (searchProgress != null) {
                searchProgress.setVisibility(View.VISIBLE);
            }

            getActivity().getContentResolver().delete(getContentUri(), null, null);

            lastKeyword = text;
            if (!StringUtils.isEmpty(text)) {
                currentMessage2.setContent(text);
                currentMessage2.setExtension("keyword");
            } else {
                currentMessage2.setContent((String) null);
                currentMessage2.setExtension("type");
            }

            messageCall = dataManager.loadMessages(currentMessage2, getUserId2(),
                    ++pageIndex, getLoaderId(), getContentUri(), new WeakRefResponseListener(this));

            showLoadingState();
            return true;
        }

        return false;
    }

    /** Called after a successful reply to the message list request (1024); nothing by default. */
    protected void onRequestSucceeded(Response response) {
    }

    /** Called each time the list adapter has been given the loaded rows; nothing by default. */
    protected void onRowsLoaded() {
    }

    /**
     * The rows are in the adapter once super returns, and then onRowsLoaded runs.
     */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Object> loader, Object data) {
        super.onLoadFinished(loader, data);
        onRowsLoaded();
    }

    /**
     * The rows a new loader starts from (MessageListLoader3.setMessages). None by default, as the
     * base's own loader: every load starts empty.
     */
    protected ArrayList<Message2> getMessages() {
        return null;
    }

    /**
     * Group mode of the loader: true lists the group's messages (gNo), false the user's. True by
     * default, as MessageListLoader3 itself.
     */
    protected boolean getGroupMode() {
        return true;
    }

    /** Page size of a screen's own paged server query. */
    protected int getPageSize() {
        return 20;
    }

    /** Whether a screen offers the report action for its messages; none by default. */
    protected boolean allowReport() {
        return false;
    }

    /**
     * Replies that arrive after the fragment is detached are dropped.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            // Request 1024 is the message page. Any such reply starts loader 1 if it is not
            // running. Beyond that, only a reply whose request index equals pageIndex is handled,
            // so replies to cancelled or older requests change nothing else. A successful empty
            // reply while the refresh list is visible starts a refresh.
            case 1024: {
                LoaderManager loaderManager = getLoaderManager();
                if (loaderManager.getLoader(1) == null) {
                    loaderManager.initLoader(1, null, this);
                }
                if (((MessageManager.LoadRequest) r.getData()).getRequestIndex() == pageIndex) {
                    if (searchProgress != null && searchProgress.getVisibility() == View.VISIBLE) {
                        searchProgress.setVisibility(View.GONE);
                    }
                    MessageListResp resp = (MessageListResp) response.getData();
                    if (resp != null && resp.getCode() == 1 && Utility.isEmpty((Collection) resp.getItems())
                            && ViewUtil.isVisible(refreshListView)) {
                        refreshListView.startRefreshing();
                    }
                    super.handleResponse(response);
                    if (resp != null && resp.getCode() == 1) {
                        onRequestSucceeded(response);
                    }
                }
            }
            break;

            // Request 1045 opens the report page for the returned message id; for codes 1039 and
            // 1002 the group's ids are attached too.
            case 1045: {
                MessageQueryResp response1 = (MessageQueryResp) response.getData();
                if (response1 == null || response1.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    if (response1.getMsgId() != null) {
                        if (currentMessage2 != null) {
                            String msgType = currentMessage2.getType();
                            String url = ServerUrls.formatUrl("/rest/message/report?userId=%1$s&mid=%2$s",
                                    getUserId2(), String.valueOf(response1.getMsgId()));
                            Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.search_message_summary), url);
                            if ("1039".equals(msgType) || "1002".equals(msgType)) {
                                ViewWebPage.putGroupInfo(intent, schoolId, groupId, classId, groupType, msgType);
                            }
                            startActivity(intent);
                        }
                    }
                }
            }
            break;

            // Request 1048 shows the tag count in the title. A count of 5 for tag "x" is formatted
            // with message_tag_count_fmt, while a null or zero count shows only the tag.
            case 1048: {
                CountResp response1 = (CountResp) response.getData();
                if (response1 != null && response1.getCode() == 1) {
                    int messageCount;
                    if (response1.getCount() == null) {
                        messageCount = 0;
                    } else {
                        messageCount = response1.getCount();
                    }
                    TextView title = (TextView) getView().findViewById(R.id.title_text_1);
                    if (title != null) {
                        if (messageCount > 0) {
                            title.setText(getString(R.string.message_tag_count_fmt, StringUtils.nullToEmpty(titleTagText), Integer.valueOf(messageCount)));
                        } else {
                            title.setText(StringUtils.nullToEmpty(titleTagText));
                        }
                    }
                }
            }
            break;

            // Request 10497 fills timeMatrixAdapter, which setupTimeMatrix creates. A section
            // header is added below the grid only when there are items.
            case 10497: {
                ReportPage resp = (ReportPage) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ReportPage.ReportTable table = resp.getTable();
                    if (table != null) {
                        List<ReportPage.ReportTable.ReportItem> items = table.getItems();
                        if (Utility.isEmpty((Collection) items)) {
                            timeMatrixAdapter.prepareItems(items);
                        } else {
                            timeMatrixAdapter.prepareItems(items);
                            View sectionTitle = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, getListView(), false);
                            getListView().addHeaderView(sectionTitle);
                        }
                    }
                }
            }
            break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Handles this screen's three menus and passes any other dialog to the base class.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        Intent intent = null;
        if (dialog == actionMenu2) {
            // Item id 65537 is skipped; showCourseMenu uses the same id for its Cancel item.
            if (item.getId() != 65537) {
                ContentQueries.GroupAppRecord info = (ContentQueries.GroupAppRecord) item.getData();
                if (info != null) {
                    selectedResourceInfo = info;
                    String msgType = selectedResourceInfo.getAppType();
                    if ("1072".equals(msgType)) {
                        openResourceTab("2");
                    } else if ("1073".equals(msgType)) {
                        openGroupPage(getActivity(), msgType);
                    } else if ("1047".equals(msgType)) {
                        openPraxisOrNormal(getActivity(), msgType);
                    }
                }
            }

        } else if (dialog == courseMenu) {
            switch (item.getId()) {
                case 65537:
                    break;
                default: {
                    ContentQueries.AppRecord info = (ContentQueries.AppRecord) item.getData();
                    if (info != null && Utility.checkAppAvailable(getActivity(), info.getMnIc(), true, this)) {
                        startActivityForResult(PublishMessage.
                                buildIntentWithType(getActivity(), schoolId, groupId, classId, groupType, info.getMnIc()), 36865);
                    }
                    break;
                }
            }
        } else if (createMenu == dialog) {
            // Item 0 publishes inside the class and item 1 picks from the course or the app list,
            // both for the field messageType. Code 1186 starts its page directly in item 0, so no
            // intent is left to start after it.
            switch (item.getId()) {
                case 0:
                    if ("1072".equals(messageType)) {
                        intent = NormalActivity.buildPublishResourceIntent(getActivity(), schoolId, groupId, classId, groupType, messageType, true);
                    } else if ("1074".equals(messageType)) {
                        intent = NormalActivity.createClassRecorderIntent(getActivity(), schoolId, groupId, classId, groupType, messageType);
                    } else if ("1151".equals(messageType) ||
                            "1043".equals(messageType) ||
                            "1156".equals(messageType)) {
                        intent = PublishMessage.buildIntentWithType(getActivity(), schoolId, groupId, classId, groupType, messageType);
                    } else if ("1073".equals(messageType)) {
                        intent = NormalActivity.createVcLibIntent(getActivity(), schoolId, groupId, classId, groupType, messageType);
                    } else if ("1181".equals(messageType)) {
                        intent = NormalActivity.createEssayIntent(getActivity(), schoolId, groupId, classId, groupType, messageType);
                    } else if ("1208".equals(messageType)) {
                        intent = NormalActivity.createTestRecordIntent(getActivity(), schoolId, groupId, classId, groupType, messageType);
                    } else if ("1186".equals(messageType)) {
                        startActivity(RecitationIntents.createIntent(getActivity(), schoolId, groupId, classId, groupType, messageType));
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;
                case 1: {
                    Intent intent1;
                    if ("1072".equals(messageType)) {
                        intent1 = NormalActivity.createResourceSelectIntent(getActivity(), schoolId, groupId, classId, groupType, "2", messageType);
                    } else if ("1074".equals(messageType)
                            || "1151".equals(messageType)
                            || "1043".equals(messageType)
                            || "1156".equals(messageType)
                            || "1073".equals(messageType)
                            || "1181".equals(messageType)
                            || "1186".equals(messageType)
                            || "1208".equals(messageType)) {
                        intent1 = NormalActivity.createAppListIntent(getContext(), schoolId, groupId, classId, groupType, messageType);
                    } else {
                        intent1 = null;
                    }
                    if (intent1 != null) {
                        startActivity(intent1);
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            super.onItemSelected(dialog, item);
        }
    }

    /**
     * Tag searches (view type 1) ignore taps. For other view types a tapped Message2 is stored as
     * tappedMessage for the score row and passed to onItemClickHook before the base handling.
     */
    @Override
    public void handleItemClick(String msgType, View view) {
        if (searchOptions.getViewType() != 1) {
            Object tag = view.getTag();
            if (tag instanceof Message2) {
                tappedMessage = (Message2) tag;
                onItemClickHook((Message2) tag);
            }
            super.handleItemClick(msgType, view);
        }
    }

    /** Called with the tapped message before it is opened; subclasses act on the tap here. */
    protected void onItemClickHook(Message2 message) {
    }

    /** The last tapped message: the one the score row (ratingBar) scores. */
    protected Message2 tappedMessage;

    /** The score row's rating bar (R.id.rating_bar), when the layout has one. */
    protected RatingBar ratingBar;

    /** The user rated tappedMessage on the score row with score stars; screens that score send it. */
    protected void submitScore(Message2 message, int score) {
    }

    /** Likes the message, or takes the like back when the user liked it already (request 1031). */
    protected void likeMessage(Message2 message) {
        if (message == null) {
            return;
        }
        // initHandler runs before the request, and the like is applied through the same content
        // URI that the list reads.
        initHandler();
        dataManager.toggleLike(message.getMsgId(), groupId, getUserId2(), 0, getContentUri(),
                new WeakRefResponseListener(this));
    }

    /** The cache tag the tag searches (1181) are kept under. */
    protected String defaultTag() {
        return dataManager.getKeyTag();
    }

    /** The soft keyboard came up (keyboard height) over this screen. */
    @Override
    public void onPageChanged(int keyboardHeight) {
    }

    @Override
    public void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
    }

    /** The soft keyboard went down; false accepts the change. */
    @Override
    public boolean isSelectable(int height) {
        return false;
    }

    /** The parent (sender) filter of the search, or null without options. */
    protected String getParentId() {
        return searchOptions != null ? searchOptions.getParentId() : null;
    }

    /**
     * Null-safe accessors: without options they return null, or 0 for the filter type.
     */
    protected String getCategoryId() {
        return searchOptions != null ? searchOptions.getCategoryId() : null;
    }

    protected String getKeyword() {
        return searchOptions != null ? searchOptions.getKeyword() : null;
    }

    protected int getFilterType() {
        return searchOptions != null ? searchOptions.getFilterType() : 0;
    }


    /**
     * 显示创建方式菜单
     */
    private void showCreateMenu() {
        // The menu is built once with ids 0 and 1 and is shown only when it is not already
        // showing.
        if (createMenu == null || !createMenu.isShowing()) {
            if (createMenu == null) {
                createMenu = new OptionsDialog(getActivity());
                createMenu.setItemListener(this);

                createMenu.addResItem(0, R.string.create_in_class);
                createMenu.addResItem(1, R.string.select_from_course);
            }
            createMenu.show();
        }
    }

    /**
     * The apps (categories) under the searched code, which the publish footer offers in
     * category mode.
     */
    protected ArrayList<ContentQueries.AppRecord> getCategoryList() {
        // The code comes from the options, else from messageType.
        String msgType = searchOptions != null ? searchOptions.getMsgCode() : messageType;
        return ContentQueries.AppRecord.queryAppsByType(getActivity(), getUserId2(), msgType);
    }

    /**
     * 显示栏目可用资源
     */
    private void showCourseMenu(String msgType) {
        // Built on first use from the user's apps under the code, with ids 0, 1, 2 and so on in
        // list order, each record as data, plus a Cancel item 65537. With no apps nothing shows
        // and no menu is kept, so the next tap queries again.
        if (courseMenu == null || !courseMenu.isShowing()) {
            if (courseMenu == null) {
                List<ContentQueries.AppRecord> records =
                        ContentQueries.AppRecord.queryAppsByType(getActivity(), getUserId2(), msgType);
                if (records == null || records.isEmpty()) {
                    return;
                }
                courseMenu = new OptionsDialog(getActivity());
                courseMenu.setItemListener(this);

                int index = 0;
                for (ContentQueries.AppRecord r : records) {
                    courseMenu.addItemWithData(index, r.getName(), r);
                    index++;
                }

                courseMenu.addResItem(65537, R.string.cancel);
            }
            if (courseMenu != null) {
                courseMenu.show();
            }
        }
    }

    /**
     * 打开资源页
     */
    private void openResourceTab(String type) {
        // Builds the resource tab's filter. Groups of type "20" use the group id as teacher id and
        // no other filter. Otherwise the cached course item decides: type "28" switches to type
        // "1" with its id as school id and its name as filter text; any other item switches to
        // type "2" with its id as teacher id and its name as filter text. No item leaves every
        // filter empty and keeps the type argument.
        if (selectedResourceInfo != null) {
            String filterText;
            String schoolId;
            String teacherId;
            if ("20".equals(groupType)) {
                teacherId = groupId;
                String classId = this.classId;
                filterText = "";
                schoolId = "";
            } else {
                ResourceCourseResp.CourseItem item
                        = UserSettings.getCachedResourceCourseInfo(getActivity(), getUserId2(), groupId);
                String classId;
                String fixedClass;
                if (item != null) {
                    if ("28".equals(item.getType())) {
                        schoolId = item.getId() != null ? String.valueOf(item.getId()) : null;
                        fixedClass = item.getName();
                        type = "1";
                        teacherId = "";
                        classId = "";
                    } else {
                        type = "2";
                        teacherId = item.getId() != null ? String.valueOf(item.getId()) : null;
                        classId = item.getName();
                        fixedClass = "";
                        schoolId = "";
                    }
                } else {
                    classId = "";
                    fixedClass = "";
                    schoolId = "";
                    teacherId = "";
                }

                StringBuilder builder = new StringBuilder();
                if (!StringUtils.isEmpty("")) {
                    builder.append("");
                }
                if (!StringUtils.isEmpty(fixedClass)) {
                    builder.append(fixedClass);
                }
                if (!StringUtils.isEmpty(classId)) {
                    builder.append(classId);
                }
                filterText = builder.length() > 0 ? builder.toString() : "";
            }
            // The group info uses the fragment's own school and class ids, not the local filter
            // values above.
            Intent intent
                    = ResourceMainTab.createIntent(getActivity(), type, selectedResourceInfo.getAppType(), groupType);
            ResourceMainTab.putType(intent, type);
            ResourceMainTab.putFilter(intent, teacherId, schoolId, filterText);
            ResourceMainTab.putGroupInfo(intent, this.schoolId, groupId, this.classId, groupType, selectedResourceInfo.getAppType());
            startActivity(intent);
        }
    }

    /**
     * Only the top search box's Search key is handled: it submits and hides the keyboard, and
     * returning true consumes the action.
     */
    @Override
    public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
        if (tv == searchEdit && actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitSearch();
            KeyboardUtils.hideSoftInput(getActivity(), tv);
            return true;
        }
        return false;
    }

    /**
     * Releases what the view held: it cancels the pending request, stops voice playback, hides and
     * drops actionMenu2 and createMenu, unregisters the receiver and hides the keyboard.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (messageCall != null) {
            messageCall.cancel();
        }
        if (audioBubble != null) {
            audioBubble.stop();
        }
        if (actionMenu2 != null) {
            if (actionMenu2.isShowing()) {
                actionMenu2.hide();
            }
            actionMenu2 = null;
        }

        unregisterSearchReceiver();

        if (createMenu != null) {
            if (createMenu.isShowing()) {
                createMenu.hide();
            }
            createMenu = null;
        }

        Utility.hideSoftInput(getActivity());
    }

    /**
     * Ignored when the fragment is detached, and non-OK results go to the base class. An OK result
     * for 36865 with data reloads older messages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 36865: {
                if (data != null) {
                    loadOlderMessages2();
                }
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Loader id of this screen, passed with each page request.
     */
    @Override
    protected int getLoaderId() {
        return 3;
    }

    /**
     * Rows of this screen are cached here; clearLoader, submitSearch, applySearchText and onResume
     * delete from this URI.
     */
    @Override
    protected Uri getContentUri() {
        return ProviderUris.MessageCollect.collectSUri;
    }

    /**
     * Passed to the loader as excluded types, so messages of these codes are not listed here.
     */
    @Override
    protected String[] getExcludedTypes() {
        return new String[]{"1035", "1023", "1024", "1025", "1026", "1027", "1041", "8000", "1091", "1184", "1108",
                "1189", "1187", "121602"};
    }

    /**
     * The empty state is refreshed after each load.
     */
    @Override
    protected void onMessagesLoaded() {
        super.onMessagesLoaded();
        refreshEmptyState();
    }


    /**
     * Ready only while the input bar exists and is visible.
     */
    @Override
    public boolean isReady() {
        InputBarView inputBar = getInputBar();
        return inputBar != null && inputBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds the special group loader over the content URI, with this fragment as result, state
     * and progress listener and messageType as the special group id. View type 17, and view type 2
     * with code 1057, list in last-contact mode; the praise search that onClick opens uses view
     * type 17.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        MessageListLoader3.SpecialGroupMessageLoader loader =
                new MessageListLoader3.SpecialGroupMessageLoader(getActivity(), schoolId, groupId, getUserId2(),
                        isNormalType(), isFooterEnabled(), shouldFetchReadState(), shouldFetchCounts(), getContentUri());
        loader.setExcludeSubMessages(supportsRefresh());
        loader.setResultListener(this);
        loader.setStateListener(this);
        loader.setProgressListener(this);
        loader.setExtraIds(getExtraIds());

        loader.setExcludedTypes(getExcludedTypes());
        loader.setTypes(pendingIds);

        loader.setSpecialGroupId(messageType);
        if (searchOptions != null) {
            int type = searchOptions.getViewType();
            if (type == 2) {
                if ("1057".equals(searchOptions.getMsgCode())) {
                    loader.setLastContactMode(true);
                }
            } else if (type == 17) {
                loader.setLastContactMode(true);
            }
        }
        return loader;
    }

    /**
     * A search-change broadcast received while the screen was away makes the next resume clear the
     * cache and reload once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needRefreshOnResume) {
            getActivity().getContentResolver().delete(getContentUri(), null, null);
            loadOlderMessages2();
            needRefreshOnResume = false;
        }
    }

    /**
     * In expanded mode the title fades in over the first list row. With row 1 at the top, the
     * alpha is -top/height: top -50 and height 200 give 0.25, and 255 × 0.25 gives background
     * alpha 63. Past that row the title is opaque; before it, transparent.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (expandedMode) {
            if (firstVisibleItem == 1) {
                View c = view.getChildAt(0);
                if (c != null) {
                    float mappedAlpha = (float) -c.getTop() / c.getHeight();
                    titleBackground.getBackground().setAlpha((int) (255.0F * mappedAlpha));
                    titleBackground.invalidate();
                    titleText.setAlpha(mappedAlpha);
                    subTitleText.setAlpha(mappedAlpha);
                }
            } else if (firstVisibleItem > 1) {
                titleBackground.getBackground().setAlpha(255);
                titleText.setAlpha(1.0F);
                subTitleText.setAlpha(1.0F);
            } else {
                titleBackground.getBackground().setAlpha(0);
                titleText.setAlpha(0.0F);
                subTitleText.setAlpha(0.0F);
            }
        }
        // In groups of type "23" with view type 5, when not editing and not opened from a search,
        // scrolling down hides the add button and scrolling up shows it, but only while the user
        // drags or flings. For example, first row 4 after 3 hides it.
        if (!isEditingExisting() && "23".equals(groupType) && searchOptions != null && isScrollingFromVc
                && 5 == searchOptions.getViewType() && !isFromSearch) {
            if (firstVisibleItem > lastFirstVisibleItem) {
                if (rightImageButton != null) {
                    rightImageButton.setVisibility(View.GONE);
                }
            } else if (firstVisibleItem < lastFirstVisibleItem) {
                if (rightImageButton != null) {
                    rightImageButton.setVisibility(View.VISIBLE);
                }
            }
            lastFirstVisibleItem = firstVisibleItem;
        }

        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * When the list starts moving, the keyboard of the active search box goes away: the top box
     * for view type 0, the header bar's box for view type 2.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && searchOptions != null &&
                (searchOptions.getViewType() == 0
                        || searchOptions.getViewType() == 2)) {
            if (searchOptions.getViewType() == 0) {
                KeyboardUtils.hideSoftInput(getActivity(), searchEdit);
            } else {
                KeyboardUtils.hideSoftInput(getActivity(), bottomSearchEdit);
            }
        }
        // Dragging and flinging mark the scroll as user driven, and idle ends it; onScroll reads
        // the flag.
        if (!isEditingExisting() && "23".equals(groupType) && searchOptions != null
                && 5 == searchOptions.getViewType() && !isFromSearch) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                isScrollingFromVc = true;
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                isScrollingFromVc = false;
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                isScrollingFromVc = true;
            }
        }

    }

    /**
     * Receives only the search-change action and marks the list stale; onResume does the reload.
     */
    private class SearchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && "cn.soldalix.yjl.ly.action.SEARCH_MESSAGE_CHANGE".equals(intent.getAction())) {
                needRefreshOnResume = true;
            }
        }
    }

    /**
     * Binds the title bar, search box and rating bar. vcActionBarStub is looked up before the base
     * call and everything else after it. When ensureInitialized has closed the screen, binding
     * stops once the refresh helper is made.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        vcActionBarStub = (ViewStub) view.findViewById(R.id.vc_action_bar);
        super.onViewCreated(view, savedInstanceState);
        refreshHelper = new RefreshHelper(new RefreshCallback());

        if (isViewInitialized) {
            return;
        }
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The add button is set up and then hidden; the fill methods and updateSearchButton decide
        // whether it shows.
        UIAction.setRightImageButton(view, R.drawable.btn_footer_add, this);
        rightImageButton = (ImageButton) view.findViewById(R.id.title_right_img_btn);
        ViewUtil.hide(rightImageButton);

        final View searchLayout = view.findViewById(R.id.search_layout);
        searchEdit = (EditText) searchLayout.findViewById(R.id.text);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(this);

        emptyView3 = view.findViewById(R.id.empty_view);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        searchProgress = (ProgressBar) view.findViewById(R.id.search_progress);
        titleBackground = view.findViewById(R.id.title_bar);
        titleText = (TextView) view.findViewById(R.id.title_text_1);
        subTitleText = (TextView) view.findViewById(R.id.sub_title_text);
        // In expanded mode the title starts transparent, and onScroll fades it in.
        if (isNoTitleBar()) {
            titleBackground.setVisibility(View.GONE);
        } else if (expandedMode) {
            titleBackground.getBackground().setAlpha(0);
            titleText.setAlpha(0.0F);
            subTitleText.setAlpha(0.0F);
        }
        registerSearchReceiver();
        if (view instanceof DetectKeyboardRelativeLayout) {
            ((DetectKeyboardRelativeLayout) view).setCallback(this);
        }
        // A rating the user sets is rounded, so 3.5 stars give 4, and sent for tappedMessage;
        // ratings set by code are ignored.
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        if (ratingBar != null) {
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                    if (fromUser && tappedMessage != null) {
                        submitScore(tappedMessage, Math.round(rating));
                    }
                }
            });
        }
        // Custom builds colour the title. For codes 1233 and 1232, users whose type is neither "3"
        // nor "4" start a refresh at once.
        if (AppConfig.Flavor.isCustomBuild()) {
            applyTitleTextColor();
            String role = UserInfo.getInstance().getUserType();
            if (!"4".equals(role)
                    && !"3".equals(role)
                    && ("1233".equals(messageType)
                    || "1232".equals(messageType))) {
                refreshListView.startRefreshing();
            }
        }

    }

    /**
     * White unless the user has a theme colour; the value must be in a form Color.parseColor
     * accepts, such as #RRGGBB.
     */
    private void applyTitleTextColor() {
        UserInfo userInfo = UserInfo.getInstance();
        String color = "#FFFFFF";
        if (userInfo != null) {
            if (StringUtils.isEmpty(userInfo.getThemeColor())) {
                color = "#FFFFFF";
            } else {
                color = userInfo.getThemeColor();
            }
        }
        if (titleText != null) {
            titleText.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * Registers only once, since the field is checked first; onDestroyView unregisters.
     */
    protected void registerSearchReceiver() {
        if (searchReceiver == null) {
            searchReceiver = new SearchReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.SEARCH_MESSAGE_CHANGE");
            LocalBroadcastManager localBroadcastManager
                    = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
            localBroadcastManager.registerReceiver(searchReceiver, filter);
        }
    }

    /**
     * Unregisters and clears the field so that a later view can register again.
     */
    private void unregisterSearchReceiver() {
        if (searchReceiver != null) {
            LocalBroadcastManager localBroadcastManager
                    = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
            localBroadcastManager.unregisterReceiver(searchReceiver);
            searchReceiver = null;
        }
    }

    /**
     * 显示群组成员列表
     *
     * @param list 群组成员列表
     */
    private void showMemberList(List<GroupRelationInfo> list) {
        // Rebuilds the matches as a contacts section title followed by one row per member, each
        // with id 36866 and the member as tag for onClick. A null or empty list leaves the
        // container empty.
        memberListContainer.removeAllViews();
        if (list == null || list.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View sectionTitle = inflater.inflate(R.layout.list_section_item, memberListContainer, false);
        TextView sectionTitleText = (TextView) sectionTitle.findViewById(R.id.section_title);
        sectionTitleText.setText(R.string.app_contact);
        memberListContainer.addView(sectionTitle);

        for (GroupRelationInfo model : list) {
            View view = inflater.inflate(R.layout.group_member_list_item, memberListContainer, false);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            TextView subjectView = (TextView) view.findViewById(R.id.subjects);
            TextView mobileView = (TextView) view.findViewById(R.id.mobile_num);
            TextView headTeacherView = (TextView) view.findViewById(R.id.head_teacher);
            view.findViewById(R.id.checkbox).setVisibility(View.GONE);
            view.setId(36866);
            view.setTag(model);
            view.setOnClickListener(this);

            if (model != null) {
                ImageDisplayUtils.displayAvatar(iconView, model.getAvatarUrl());

                nameView.setText(StringUtils.nullToEmpty(model.getName()));
                mobileView.setText(StringUtils.nullToEmpty(model.getMobile()));

                // Members with user type "1" show their job and others their subject. The head
                // teacher mark shows when the member's value equals the string of
                // Constants.EnableFlag.ENABLED, ignoring case.
                if ("1".equals(model.getUserType())) {
                    subjectView.setText(StringUtils.nullToEmpty(model.getJob()));
                } else {
                    subjectView.setText(StringUtils.nullToEmpty(model.getSubject()));
                }
                if (StringUtils.isSameIgnoreCase(String.valueOf(Constants.EnableFlag.ENABLED), model.getIsHeadteacher())) {
                    headTeacherView.setVisibility(View.VISIBLE);
                } else {
                    headTeacherView.setVisibility(View.GONE);
                }
            } else {
                // A null entry gets the default avatar and blank texts.
                ImageDisplayUtils.cancelDisplay(iconView);
                iconView.setImageResource(R.drawable.ic_avatar_def_2);

                nameView.setText("");
                subjectView.setText("");
                mobileView.setText("");
                headTeacherView.setVisibility(View.GONE);
            }
            memberListContainer.addView(view);
        }

    }
}
