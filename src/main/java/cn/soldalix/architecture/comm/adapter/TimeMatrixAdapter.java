/*
 * Shows report items as tappable grid cells and turns a tap into an Intent whose target depends on
 * the configured message type, the group mode and the tapped item. The mode comes from the
 * constructor. Callers must call setConfig before prepareItems or any click, because addTypeItem,
 * startSettingPage, createAppIntent and openItem all read the context, ids and manager flag stored
 * there. For managers, prepareItems puts fixed entries in front of the data. onItemClick switches
 * on their forward key to reach admin selection, startSettingPage (falling back to
 * createAppIntent), or two web setup pages. Any other item goes to openItem. bindTab styles the
 * leading manager cells apart from the rest.
 */
package cn.soldalix.architecture.comm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.soldalix.architecture.approval.ApprovalDefaultHandlerFragment;
import cn.soldalix.architecture.approval.ApprovalItemFragment;
import cn.soldalix.architecture.approval.SetDocumentGroupDefaultHandlerFragment;
import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.architecture.comm_curriculum.ThirdPartAppSettingFragment;
import cn.soldalix.architecture.course.CourseSettingFragment;
import cn.soldalix.architecture.crm.approval.ProjectListFragment;
import cn.soldalix.architecture.examreport.ExamReportTabFragment;
import cn.soldalix.architecture.homework.HomeWorkAppSettingFragment;
import cn.soldalix.architecture.leave.LeaveSettingFragment;
import cn.soldalix.architecture.leave.SchoolLeaveSettingFragment;
import cn.soldalix.architecture.monitoring.MonitoringAppSettingFragment;
import cn.soldalix.architecture.publishentry.PublishEnterSelectFragment;
import cn.soldalix.architecture.recitation.ReciteAppSettingFragment;
import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.architecture.setting.StudentStyleSettingFragment;
import cn.soldalix.architecture.vclib.VcLibSettingFragment;
import cn.soldalix.architecture.viot.VIotAppSettingFragment;
import cn.soldalix.architecture.vvision.VVisionSettingFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.H5UrlBuilder;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseSettingFragment;
import cn.soldalix.groups.ui.fragment.AppSettingEmptyHintFragment;
import cn.soldalix.groups.ui.fragment.BaseApprovalSignSettingFragment;
import cn.soldalix.groups.ui.fragment.EditAppSelectApprovalFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.fragment.ApprovalLevelFragment;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StateDrawableUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.terminal.vcard.VCardSettingFragment;
import cn.soldalix.hardware.terminal.vlocker.VLockerSettingsFragment;
import cn.soldalix.hardware.terminal.vpad.VpadSettingFragment;
import cn.soldalix.hardware.terminal.vscreen.VSreenAppSettingFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is its own item click listener, registered in initLayout from the constructor.
 */
public class TimeMatrixAdapter extends SimpleAdapter implements BaseQuickAdapter.OnItemClickListener{
    /**
     * Mode string from the constructor. The values "5" and "1", and AppConfig.isGroupType(mode),
     * choose the spans, the fixed entries and the click routing.
     */
    private String mode;
    /**
     * Set only by setConfig. Every Intent and startActivity call here uses it, so it is null until
     * setConfig has run.
     */
    private Context context;
    private String gradeName;
    private String ownerId;
    private String groupId;
    private String messageType;
    private String schoolId;
    private String title;
    // 是否是管理员
    private boolean isManager;

    /**
     * Each cell is inflated from R.layout.table_tab. setConfig must still run before items are
     * prepared or clicked.
     */
    public TimeMatrixAdapter(String mode) {
        super(R.layout.table_tab);
        initLayout(mode);
    }

    /**
     * Does nothing when the item has no params. Message type 1123 builds one of two class report
     * intents and adds the same extras to either. Every other type opens
     * CommonReportsContainerFragment.
     */
    private void openItem(ReportPage.ReportTable.ReportItem item) {
        ReportPage.ReportTable.ReportItem.ReportItemParams params = item.getParams();
        if (params != null) {
            if ("1123".equals(messageType)) {
                //  班级考务报表
                Intent intent;
                // A null forward is read as empty, so it takes the query branch below.
                if ("history".equals(StringUtils.nullToEmpty(item.getForward()))) {
                    intent = NormalActivity.createTimedGroupIntent(context, StringUtils.nullToEmpty(item.getName()),
                            mode, gradeName, messageType, ownerId, params.getStartDate(), params.getEndDate());
                } else {
                    // The query branch targets ExamReportTabFragment and passes the params' time
                    // type and query type along with the dates.
                    intent = NormalActivity.buildClassQueryIntent(context, ownerId, StringUtils.nullToEmpty(params.getStartDate())
                            , StringUtils.nullToEmpty(params.getEndDate()), messageType, params.timeType,
                            params.getQueryType(), ExamReportTabFragment.class);
                }
                // These extras are shared by both branches, so has_history is true even for the
                // query intent.
                intent.putExtra("parent_id",  params.getParentId());
                intent.putExtra("msg_id", params.getMsgId());
                intent.putExtra("id", params.getId());
                intent.putExtra("group_type", mode);
                intent.putExtra("grade_name", gradeName);
                intent.putExtra("has_history", true);
                intent.putExtra("title", title);

                context.startActivity(intent);
            } else {
                String reportType = messageType;
                if ("1162".equals(reportType)) {
                    // Only this report opens with "1163"; the field keeps "1162".
                    reportType = "1163";
                }
                // The params are serialised to JSON with GsonUtil. The adapter's title and the
                // item's fullName travel alongside.
                Intent intent = CommonReportsContainerFragment.buildIntent(context, reportType, ownerId, GsonUtil.getGson().toJson(params),
                        title, mode, gradeName, groupId, item.fullName);
                context.startActivity(intent);
            }
        }
    }


    // 判断每行几个
    private void initLayout(final String mode) {
        // Stores the mode before the span lookup below, which reads the final parameter rather
        // than the field.
        this.mode = mode;
        setOnItemClickListener(this);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                // Sizes cells in the 4-column grid built by createGridView. In group-type mode
                // every cell takes 1 column, so 4 fit in a row. Otherwise positions 0 and 1 take 2
                // columns each and fill the first row, and later positions take 1 each.
                return AppConfig.isGroupType(mode) ? 1 : (i == 0 || i == 1) ? 2 : 1;
            }
        });
    }

    /**
     * Builds a synthetic item whose name is the resource text and whose forward is a key that
     * onItemClick switches on. It reads the context field, so setConfig must have run.
     */
    private void addTypeItem(ArrayList<ReportPage.ReportTable.ReportItem> list, int titleId, String type) {
        ReportPage.ReportTable.ReportItem manager = new ReportPage.ReportTable.ReportItem();
        manager.name = context.getString(titleId);
        manager.forward = type;
        list.add(manager);
    }

    /**
     * Picks at most one settings screen from messageType, sometimes combined with mode, and starts
     * it only when an Intent was built. Branches are tested in order, so a type whose mode
     * condition fails drops to the final else.
     */
    private void startSettingPage(ReportPage.ReportTable.ReportItem item) {
        Intent intent = null;
        if ("1055".equals(messageType)) {
            intent = PublishEnterSelectFragment.createIntent(context, ownerId, true, null);
            intent.putExtra("message_type", messageType);

        } else if ("1186".equals(messageType)) {
            // 新发布
            if ("5".equals(mode)) {
                intent = ReciteAppSettingFragment.createIntent(context, ownerId, groupId, gradeName, mode, messageType);
            } else {
                // 其他家长+老师
                intent = NormalActivity.buildPushIntent(context, groupId, ownerId, gradeName, mode, messageType, true);
            }

        } else if ("1073".equals(messageType) && "5".equals(mode)) {
            // "VC音乐库"
            intent = VcLibSettingFragment.createIntent(context, groupId, ownerId, gradeName, mode);
            intent.putExtra("message_type", messageType);

        } else if ("1002".equals(messageType) && "5".equals(mode)) {
            // 作业设置
            intent = HomeWorkAppSettingFragment.newIntent(context, ownerId, groupId, gradeName, mode, messageType);

        } else if ("1235".equals(messageType) && "1".equals(mode)) {
            intent = LeaveSettingFragment.newIntent(context, ownerId, gradeName, groupId);

        } else if ("1001".equals(messageType)) {
            // 审批
            if (AppConfig.isGroupType(mode)) {
                intent = NormalActivity.openGroupWithType(context, mode, ownerId, ApprovalItemFragment.class);
            } else {
                intent = NormalActivity.openGroupWithType(context, mode, ownerId, ApprovalDefaultHandlerFragment.class);
                // Only the non-group approval path needs the group id and name as extras.
                intent.putExtra("group_id", groupId);
                intent.putExtra("group_name", gradeName);
            }
        } else if ("1105".equals(messageType) && !"5".equals(mode)) {
            // 助手设置(学校审批)
            intent = EditAppSelectApprovalFragment.newIntent(context, new String[]{context.getString(R.string.default_approval_person), context.getString(R.string.default_delivery_person)},
                    messageType, ownerId, gradeName, groupId, new int[]{1, 1});

        } else if ("1104".equals(messageType) && !"5".equals(mode)) {
            //助手设置（合同）
            intent = EditAppSelectApprovalFragment.newIntent(context, new String[]{context.getString(R.string.default_approval_person), context.getString(R.string.default_delivery_person)},
                    messageType, ownerId, gradeName, groupId, new int[]{1, 1});

        } else if ("1211".equals(messageType) && !"5".equals(mode)) {
            // 助手设置(领导日程)
            intent = EditAppSelectApprovalFragment.newIntent(context, new String[]{context.getString(R.string.default_receive_person)},
                    messageType, ownerId, gradeName, groupId, new int[]{1});

        } else if ("1236".equals(messageType) && !"5".equals(mode)) {
            //助手设置（新品发布）
            intent = EditAppSelectApprovalFragment.newIntent(context, new String[]{context.getString(R.string.default_approval_person), context.getString(R.string.default_new_product_delivery_person)},
                    messageType, ownerId, gradeName, groupId, new int[]{1, 1});

        } else if ("1287".equals(messageType) && !"5".equals(mode)) {
            // 设置申请和审批
            intent = ApprovalLevelFragment.newIntent(context, messageType, ownerId, gradeName, groupId);
        } else if ("1248".equals(messageType)) {
            // 智能拍照
            if (AppConfig.isGroupType(mode)) {
                // The literal "1248" equals messageType in this branch.
                intent = BaseApprovalSignSettingFragment.createIntent(context, ownerId, "1248");
            } else {
                intent = SetDocumentGroupDefaultHandlerFragment.createIntent(context, groupId, gradeName, ownerId);
            }

        } else if ("1039".equals(messageType)) {
            // 项目
            intent = ProjectListFragment.createIntent(context, null, null, groupId, ownerId, gradeName, !AppConfig.isGroupType(mode) ? 2 : 1);
        } else if ("1203".equals(messageType)) {
            //  工作台  我发布的、我负责的
            SearchMessageFragment.SearchOptions params = new SearchMessageFragment.
                    SearchOptions(groupId, ownerId, mode, gradeName);
            // The options carry the group ids, the school id, the type and the tapped item's name
            // as the title.
            params.setMessageType(messageType);
            params.setSchoolId(schoolId);
            params.setTitle(item.name);
            // Only the forwards creator (search type 20) and executor (search type 21, filter "4")
            // build an Intent. Any other forward leaves intent null, so nothing starts.
            if ("creator".equals(item.getForward())) {
                // 发布者(我发布的)
                params.setSearchType(20);
                intent = SearchMessage.createIntentNoFlags(context, params);
                // 用于区分 工作台的 我发布的 或者是我负责的
                intent.putExtra("from_where", String.valueOf(3));
            } else if ("executor".equals(item.getForward())) {
                // 执行人(我负责的)
                params.setSearchType(21);
                params.setFilterValue("4");
                intent = SearchMessage.createIntentNoFlags(context, params);
                // Same from_where marker as the creator branch, which lets the search screen tell
                // the two entries apart.
                intent.putExtra("from_where", String.valueOf(3));
            }

        } else {
            // Types not matched above end here. For example, 1002 outside mode "5" reaches
            // createAppIntent's 1002 branch in group-type mode, or the empty-hint screen
            // otherwise.
            if (AppConfig.isGroupType(mode)) {
                intent = createAppIntent(item);
            } else {
                intent = NormalActivity.createFragmentIntent(context, AppSettingEmptyHintFragment.class);
            }
        }

        // intent can be null here, from the 1203 branch with another forward or from
        // createAppIntent.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Called only from startSettingPage in group-type mode. It maps messageType to a device or app
     * settings screen, or to the generic BaseSettingFragment screen when no type matches. It
     * returns null for 1162 when not a manager, and for lookup-based types when the lookup yields
     * nothing.
     */
    private Intent createAppIntent(ReportPage.ReportTable.ReportItem item) {
        Intent intent = null;
        if ("1162".equals(messageType)) {
            // 学生风采
            if (isManager) {
                intent = StudentStyleSettingFragment.createIntent(context, ownerId);
            }
        } else if ("1207".equals(messageType)) {
            // 物联网
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(context, ProviderUris.Group2.uri, ownerId, schoolId);
            if (groupInfo != null) {
                intent = VIotAppSettingFragment.createIntent(context, groupInfo.getPId());
            }
        } else if ("1246".equals(messageType)) {
            // VSreen
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(context, ProviderUris.Group2.uri, ownerId, schoolId);
            if (groupInfo != null) {
                intent = VSreenAppSettingFragment.buildIntent(context, groupInfo.getPId(), ownerId);
            }
        } else if ("1131".equals(messageType)) {
            // VCard 1131
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(context, ProviderUris.Group2.uri, ownerId, schoolId);
            if (groupInfo != null) {
                intent = VCardSettingFragment.createIntent(context, groupInfo.getPId());
            }
        } else if ("1221".equals(messageType)) {
            intent = VLockerSettingsFragment.createIntent(context);
        } else if ("1204".equals(messageType)) {
            // VPad
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(context, ProviderUris.Group2.uri, ownerId, schoolId);
            if (groupInfo != null) {
                intent = VpadSettingFragment.newIntent(context, groupInfo.getPId(), gradeName);
            }

        } else if ("1279".equals(messageType)) {
            intent = VVisionSettingFragment.newIntent(context, ownerId);

        } else if ("1281".equals(messageType)) {
            // 体质检测
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(context, ProviderUris.Group2.uri, ownerId, schoolId);
            if (groupInfo != null) {
                intent = MonitoringAppSettingFragment.newIntent(context, groupInfo.getPId());
            }
        } else if ("1234".equals(messageType)) {
            // 课程表设置
            intent = CourseSettingFragment.buildIntent(context, ownerId);
        } else if ("1002".equals(messageType)) {
            // 作业
            intent = HomeWorkAppSettingFragment.newIntent(context, ownerId, groupId, gradeName, mode, messageType);
        } else if (Utility.isRestrictedCode(messageType) && AppConfig.isGroupType(mode) && "item_type_setting".equals(item.forward)) {
            // 第三方应用
            intent = ThirdPartAppSettingFragment.newIntent(context, ownerId, messageType);
        } else if ("1235".equals(messageType)) {
            //  1235 签到  部门请假
            intent = SchoolLeaveSettingFragment.newIntent(context, ownerId);
        } else {
            // 通用的空界面
            intent = BaseSettingFragment.createIntent(context, messageType, mode, ownerId);
        }
        return intent;
    }

    /**
     * 每行几个,用于切换单列和多列
     */
    public int getSpanCount() {
        // bindTab also uses this count as the number of leading positions it may style as manager
        // cells.
        return AppConfig.isGroupType(mode) ? 4 : 2;
    }


    /**
     * Wraps a new RecyclerView in a white LinearLayout and attaches this adapter to it. The
     * context argument only builds views; the context field from setConfig is still the one clicks
     * use.
     */
    public View createGridView(Context context) {
        LinearLayout ll = new LinearLayout(context);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1, -2);
        ll.setLayoutParams(lp);

        RecyclerView recycle = new RecyclerView(context);
        ll.addView(recycle);
        ll.setBackgroundColor(context.getResources().getColor(R.color.white));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // One dimension resource gives the same margin on all four sides of the list.
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.chat_bubble_left_margin_left);
        params.setMargins(margin, margin, margin , margin);
        recycle.setLayoutParams(params);

        // Always 4 columns, whatever getSpanCount returns; the span lookup from initLayout divides
        // these columns.
        recycle.setLayoutManager(new GridLayoutManager(context, 4));
        recycle.setAdapter(this);
        return ll;
    }

    /**
     * Non-managers get the list unchanged. Managers get the manager and setting entries first,
     * plus table and table-add entries in mode "5". A non-empty list is changed in place, so it
     * must support addAll at index 0. An empty or rejected list is replaced by the fixed entries
     * alone. Example: mode "5" with 3 items gives 7, with the four fixed entries at positions 0 to
     * 3. The returned list is the one handed to setNewData.
     */
    public List<ReportPage.ReportTable.ReportItem> prepareItems(List<ReportPage.ReportTable.ReportItem> items) {
        if (!isManager) {
            setNewData(items);
        } else {
            ArrayList<ReportPage.ReportTable.ReportItem> typeItems = new ArrayList<>();
            addTypeItem(typeItems, R.string.group_managers_title, "item_type_manager");
            addTypeItem(typeItems, R.string.exam_score_grade_set, "item_type_setting");
            if ("5".equals(mode)) {
                addTypeItem(typeItems, R.string.table, "item_type_tab");
                addTypeItem(typeItems, R.string.table_add, "item_type_tab_setting");
            }
            if (Utility.isNotEmpty(items)) {
                items.addAll(0, typeItems);
                setNewData(items);
            } else {
                items = typeItems;
                setNewData(items);
            }

        }
        return items;

    }

    /**
     * Stores what every click handler and addTypeItem read, so it must precede prepareItems.
     * isManager also decides whether fixed entries are added and styled.
     */
    public void setConfig(Context context, String gradeName, String ownerId, String groupId, String messageType, String schoolId, String title, boolean isManager) {
        this.context = context;
        this.gradeName = gradeName;
        this.ownerId = ownerId;
        this.groupId = groupId;
        this.messageType = messageType;
        this.schoolId = schoolId;
        this.title = title;
        this.isManager = isManager;

    }

    /**
     * Tags the cell with its item for onItemClick, then recolours the bubble. The original
     * GradientDrawable is cached on the view the first time. This matters because the background
     * is then replaced by a selector, so a recycled cell's getBackground would no longer return
     * it.
     */
    protected void bindTab(BaseRVHolderWrapper holder, ReportPage.ReportTable.ReportItem item) {
        int position = holder.getAdapterPosition();
        View window = holder.getView(R.id.window);
        window.setTag(R.id.custom_id, item);
        Object background = window.getTag(R.id.window);
        if (!(background instanceof GradientDrawable)) {
            background = window.getBackground();
            window.setTag(R.id.window, background);
        }
        GradientDrawable drawable = (GradientDrawable) background;
        // Manager cells below getSpanCount get the normal tab colour and an icon; all others get
        // the date colour and the description text. With a span count of 2, only positions 0 and 1
        // are styled, with the admin and setting icons. With 4, positions 2 and 3 also get the
        // table and add icons.
        final int colorId = position < getSpanCount() && isManager ? R.color.normal_tab_color : R.color.date_tab_color;
        final int iconId = !(position < getSpanCount()) || !isManager ? 0 : position == 0 ? R.drawable.icon_admin : position == 1 ? R.drawable.icon_setting : position == 2 ? R.drawable.icon_table : position == 3 ? R.drawable.icon_add : 0;
        final boolean showIcon = position < getSpanCount() && isManager;
        // setGone shows a view when the flag is true and hides it otherwise. Styled cells
        // therefore show the icon and hide the count, and other cells the reverse.
        holder.setGone(R.id.app_setting, showIcon);
        holder.setGone(R.id.left_count, !showIcon);
        if (showIcon) {
            holder.setImageResource(R.id.app_setting, iconId);
        }

        drawable.setColor(window.getResources().getColor(colorId));
        // The selector is rebuilt from the cached drawable on every bind, so a recycled cell takes
        // the colour of its new position.
        window.setBackgroundDrawable(StateDrawableUtil.createBubbleSelector(window.getContext(), drawable, colorId));
        // The title id comes from a different R class than the other ids here.
        holder.setText(cn.soldalix.ui.R.id.title, StringUtils.nullToEmpty(item.getName()));
        holder.setText(R.id.left_count, StringUtils.nullToEmpty(item.description));
    }

    @Override
    protected void convertItem(BaseRVHolderWrapper holder, Object item) {
        // Both binding entry points go through bindTab.
        bindTab(holder, (ReportPage.ReportTable.ReportItem) item);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // The holder is cast, so holders created for this adapter must be BaseRVHolderWrapper
        // instances.
        bindTab((BaseRVHolderWrapper) holder, (ReportPage.ReportTable.ReportItem) item);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A cell without the tag set by bindTab has never been bound, so its click is ignored.
        ReportPage.ReportTable.ReportItem selectedItem = (ReportPage.ReportTable.ReportItem) view.getTag(R.id.custom_id);
        if (selectedItem == null) {
            return;
        }
        // The switch reads forward from the item at the position, while the default branch opens
        // the tagged item.
        ReportPage.ReportTable.ReportItem item = (ReportPage.ReportTable.ReportItem) getItem(position);
        // A null or unknown forward, which covers every data item, falls to openItem.
        switch (StringUtils.nullToEmpty(item.forward)) {
            case "item_type_manager": {
                //  管理员
                Intent intent = NormalActivity.createSelectIntent(context, groupId, ownerId,
                        gradeName, mode, gradeName, messageType);
                context.startActivity(intent);
            }
            break;
            case "item_type_setting":
                startSettingPage(item);
                break;
            case "item_type_tab": {
                // 统计设置
                String url1 = H5UrlBuilder.getInstance().buildUrlForApp(context, H5UrlBuilder.getInstance().reportSetupUrl, ownerId, messageType);
                Intent intent = ViewWebPage.createIntent(context, context.getString(R.string.summary_setting), url1);
                ViewWebPage.putGroupInfo(intent, groupId, ownerId, gradeName, mode, messageType);
                context.startActivity(intent);
                break;
            }
            case "item_type_tab_setting": {
                // 统计设置
                String url2 = H5UrlBuilder.getInstance().buildUrlForApp(context, H5UrlBuilder.getInstance().reportSetupListUrl, ownerId, messageType);
                Intent intent = ViewWebPage.createIntent(context, context.getString(R.string.summary_setting), url2);
                ViewWebPage.putGroupInfo(intent, groupId, ownerId, gradeName, mode, messageType);
                context.startActivity(intent);
                break;
            }
            default:
                openItem(selectedItem);
                break;
        }
    }

}
