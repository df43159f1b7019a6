/*
 * Shows the settings entry page for one app inside a group and sends each row tap to a matching
 * screen. When the activity is created it looks up the group record to check admin rights and read
 * the app id, then asks for the remind settings, and that response fills the remind row. Every row
 * tap handled here except the description needs admin rights. The rules row calls
 * startSettingByType, which picks an intent from the message type and group type strings, hands
 * the group-type cases to buildSettingIntent, and falls back to an empty-hint page when nothing
 * matches. The context field is set in onViewCreated, so the click paths depend on the view having
 * been created first.
 */
package cn.soldalix.architecture.setting;

import cn.soldalix.groups.logic.content.ProviderUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import core.app.feature.schedule.ScheduleSettingFragment;
import core.app.feature.service.ServiceSettingFragment;
import core.app.feature.curriculum.StatisticsSettingFragment;
import core.app.feature.curriculum.CurriculumSettingFragment;
import core.app.feature.device.DeviceSettingFragment;
import core.app.feature.message.MessageSettingFragment;

import cn.soldalix.architecture.approval.ApprovalDefaultHandlerFragment;
import cn.soldalix.architecture.approval.ApprovalItemFragment;
import cn.soldalix.architecture.approval.SetDocumentGroupDefaultHandlerFragment;
import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.architecture.comm_curriculum.ThirdPartAppSettingFragment;
import cn.soldalix.architecture.course.CourseSettingFragment;
import cn.soldalix.architecture.crm.approval.ProjectListFragment;
import cn.soldalix.architecture.crm.ui.scheme.CrmSchemeSettingFragment;
import cn.soldalix.architecture.institutional_info.InsituInfoSettingFragment;
import cn.soldalix.architecture.publishentry.PublishEnterSelectFragment;
import cn.soldalix.architecture.vclib.VcLibSettingFragment;
import cn.soldalix.architecture.viot.VIotAppSettingFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.H5UrlBuilder;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.UrlFormatter;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.RemindData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.FragmentIntents;
import cn.soldalix.groups.ui.base.SetRemindFragment;
import cn.soldalix.groups.ui.fragment.AutoRecordSettingListFragment;
import cn.soldalix.groups.ui.fragment.BaseSearchFragment;
import cn.soldalix.groups.ui.fragment.ApprovalLevelFragment;
import cn.soldalix.groups.ui.fragment.AppSettingEmptyHintFragment;
import cn.soldalix.groups.ui.fragment.BaseApprovalSignSettingFragment;
import cn.soldalix.groups.ui.fragment.EditAppSelectApprovalFragment;
import cn.soldalix.groups.ui.fragment.MonitoringOpenFragment;
import cn.soldalix.groups.ui.fragment.NoticeBoardSettingFragment;
import cn.soldalix.groups.ui.fragment.SelectAutoRecordSettingListFragment;
import cn.soldalix.groups.ui.fragment.TeachingSettingFragment;
import cn.soldalix.groups.ui.fragment.TermSettingFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.terminal.vcard.VCardSettingFragment;
import cn.soldalix.hardware.terminal.vlocker.VLockerSettingsFragment;
import cn.soldalix.hardware.terminal.vpad.VpadSettingFragment;
import cn.soldalix.architecture.leave.SchoolLeaveSettingFragment;
import cn.soldalix.hardware.terminal.vscreen.VSreenAppSettingFragment;

import com.soldalix.SimpleAutowire;

/**
 * 应用设置入口
 */
@FragmentName("SettingEntryFragment")
public class SettingEntryFragment extends BaseFragment2 {

    /**
     * Compared against fixed values: "creator" or "executor" chooses the search source for types
     * 1203 and 1306, and "item_type_setting" opens the third-party settings branch in
     * buildSettingIntent.
     */
    @SimpleAutowire("forward")
    String mForWard;

    /**
     * 组id
     */
    @SimpleAutowire("group_id")
    String mGroupId;

    /**
     * 组名称
     */
    @SimpleAutowire("group_name")
    String mGroupName;

    /**
     * 组号码
     */
    @SimpleAutowire("group_number")
    String mGroupNumber;

    /**
     * 组类型
     */
    @SimpleAutowire("group_type")
    String mGroupType;

    /**
     * 消息类型
     */
    @SimpleAutowire("message_type")
    String mMessageType;

    /**
     * 标题
     */
    @SimpleAutowire("title")
    String mTitle;

    /**
     * App id from the group record. It is set in onActivityCreated only when that record is found,
     * and it keys the remind request and the remind screen. It is also passed on for the 1172 and
     * 1212 settings.
     */
    private String appId;
    /**
     * Copy of getUserId() taken together with appId. buildSettingIntent runs its group queries
     * with this field, so it stays null when onActivityCreated returned early.
     */
    private String userId;
    /**
     * True when the current user is an admin of the group. It is computed once in
     * onActivityCreated and checked before each guarded row tap and before the 1162 setting.
     */
    private boolean hasPermission;
    /**
     * Value view of the remind row, created in onViewCreated. It is filled from the remind
     * response and from the text the remind screen returns.
     */
    private TextView remindText;
    /**
     * Last remind settings received. When present and its id is not null, that id is sent to the
     * remind screen as the "book_id" extra.
     */
    private RemindData.RemindItem remindSet;
    /**
     * Activity captured in onViewCreated and used to build most intents and toasts. It is null
     * until then.
     */
    private Context context;

    /**
     * Content URI built from the activity and the current user id. The group-record queries in
     * this class pass it together with the group number and a user id.
     */
    private Uri buildAppUri() {
        return CommConfig.buildUri(getActivity(), getUserId());
    }

    /**
     * Picks the rules-setting screen by testing the message type first and the group type second,
     * in a fixed order where the earlier branch wins. For example, type "1235" with group type "1"
     * opens the curriculum settings near the top, while "1235" with any other group type falls
     * into the later branches. Any path that leaves intent null ends on the empty-hint page,
     * except the 1246 branch, which returns without opening anything when the group record is
     * missing.
     */
    private void startSettingByType() {
        Intent intent = null;
        if ("1055".equals(mMessageType)) {
            intent = PublishEnterSelectFragment.createIntent(context, mGroupNumber, true, null);
            // The factory arguments here carry no message type, so it is added as an extra.
            intent.putExtra("message_type", mMessageType);
        } else if ("1186".equals(mMessageType)) {
            // Group type "5" gets the schedule settings. Any other group type gets the generic
            // NormalActivity intent with the trailing true flag.
            if ("5".equals(mGroupType)) {
                intent = ScheduleSettingFragment.newIntent(context, mGroupNumber, mGroupId, mGroupName, mGroupType, mMessageType);
            } else {
                intent = NormalActivity.newIntent(context, mGroupId, mGroupNumber, mGroupName, mGroupType, mMessageType, true);

            }
        } else if ("1073".equals(mMessageType) && "5".equals(mGroupType)) {
            intent = VcLibSettingFragment.createIntent(context, mGroupId, mGroupName, mGroupNumber, mGroupType);
            intent.putExtra("message_type", mMessageType);
        } else if ("1002".equals(mMessageType) && "5".equals(mGroupType)) {
            intent = ServiceSettingFragment.newIntent(context, mGroupNumber, mGroupId, mGroupName, mGroupType, mMessageType);
        } else if ("1235".equals(mMessageType) && "1".equals(mGroupType)) {
            intent = CurriculumSettingFragment.newIntent(context, mGroupNumber, mGroupName, mGroupId);
        } else if ("1001".equals(mMessageType)) {
            //审批
            if (CommConfig.isGroupType(mGroupType)) {
                // Group types accepted by CommConfig.isGroupType open the approval item list.
                // Other groups open the default-handler screen, which also receives the group id
                // and name as extras.
                intent = NormalActivity.openGroupWithType(context, mGroupType, mGroupNumber, ApprovalItemFragment.class);
            } else {
                intent = NormalActivity.openGroupWithType(context, mGroupType, mGroupNumber, ApprovalDefaultHandlerFragment.class);
                intent.putExtra("group_id", mGroupId);
                intent.putExtra("group_name", mGroupName);
            }
        } else if ("1105".equals(mMessageType) && !"5".equals(mGroupType)) {
            // The int array holds one entry, always 1, per label in the string array. The 1104 and
            // 1236 branches below differ from this one only in their labels, and 1211 has a single
            // label.
            intent = EditAppSelectApprovalFragment.newIntent(context, new String[]{context.getString(R.string.default_approval_person),
                    context.getString(R.string.default_delivery_person)}, mMessageType, mGroupNumber, mGroupName, mGroupId
                    , new int[]{1, 1});
        } else if ("1104".equals(mMessageType) && !"5".equals(mGroupType)) {
            intent = EditAppSelectApprovalFragment.newIntent(context, new String[]{context.getString(R.string.default_approval_person),
                    context.getString(R.string.default_delivery_person)}, mMessageType, mGroupNumber, mGroupName, mGroupId
                    , new int[]{1, 1});
        } else if ("1211".equals(mMessageType) && !"5".equals(mGroupType)) {
            intent = EditAppSelectApprovalFragment.newIntent(context, new String[]{context.getString(R.string.default_receive_person),
            }, mMessageType, mGroupNumber, mGroupName, mGroupId, new int[]{1});
        } else if ("1236".equals(mMessageType) && !"5".equals(mGroupType)) {
            intent = EditAppSelectApprovalFragment.newIntent(context, new String[]{context.getString(R.string.default_approval_person),
                    context.getString(R.string.default_new_product_delivery_person)}, mMessageType, mGroupNumber, mGroupName, mGroupId
                    , new int[]{1, 1});
        } else if (!"1287".equals(mMessageType) && (!"1291".equals(mMessageType) || "5".equals(mGroupType))) {
            if ("1248".equals(mMessageType)) {
                // For 1248, group types accepted by isGroupType get the sign setting, and other
                // groups get the document default-handler screen.
                if (CommConfig.isGroupType(mGroupType)) {
                    intent = BaseApprovalSignSettingFragment.createIntent(context, mGroupNumber, "1248");
                } else {
                    intent = SetDocumentGroupDefaultHandlerFragment.createIntent(context, mGroupId, mGroupName, mGroupNumber);
                }
            } else if ("1039".equals(mMessageType)) {
                //Crm
                intent = ProjectListFragment.createIntent(context, null, null, mGroupId, mGroupNumber, mGroupName, CommConfig.isGroupType(mGroupType) ? 1 : 2);
            } else if ("1203".equals(mMessageType) ||
                    "1306".equals(mMessageType)) {
                // Both search types share one argument set. The forward value then picks source 20
                // for "creator", or source 21 with status "4" for "executor", and each opens the
                // search with from_where "3". Any other forward value leaves intent null, so the
                // empty-hint page opens.
                BaseSearchFragment.SearchArguments arguments = new BaseSearchFragment.SearchArguments(mGroupId, mGroupNumber, mGroupType, mGroupName);
                arguments.setMessageType(mMessageType);
                arguments.setUserId(getUserId());
                arguments.setTitle(mTitle);
                if ("creator".equals(mForWard)) {
                    //任务创建者
                    arguments.setSource(20);
                    intent = SearchMessage.createIntentWithOptions(context, arguments);
                    intent.putExtra("from_where", String.valueOf(3));

                } else if ("executor".equals(mForWard)) {
                    //任务执行者
                    arguments.setSource(21);
                    arguments.setStatus("4");
                    intent = SearchMessage.createIntentWithOptions(context, arguments);
                    intent.putExtra("from_where", String.valueOf(3));
                }
            } else if ("1246".equals(mMessageType)) {
                // Unlike the other lookups, a missing group record here returns at once, without
                // starting any activity.
                ChatContentStore.GroupEntity query = ChatContentStore.GroupEntity.query(context, buildAppUri(), mGroupNumber, getUserId());
                if (query == null) {
                    return;
                }
                String appId = query.getAppId();
                intent = VSreenAppSettingFragment.buildIntent(context, appId, mGroupNumber);
            } else if ("1142".equals(mMessageType) ||
                    "1184".equals(mMessageType)) {
                // "1142" maps to category "112" and "1184" maps to "138". The category is the only
                // difference between the two types.
                String category = "1142".equals(mMessageType) ? "112" : "138";
                intent = NoticeBoardSettingFragment.newIntent(getActivity(), mGroupName, mGroupNumber, mGroupId, mGroupType, mMessageType, category);
            } else if ("1313".equals(mMessageType) || "1312".equals(mMessageType)) {
                intent = AutoRecordSettingListFragment.createIntent(getActivity(), mGroupNumber, mMessageType);
            } else if ("1322".equals(mMessageType)) {
                intent = SelectAutoRecordSettingListFragment.newIntent(getActivity(), mGroupNumber);
            } else if ("1235".equals(mMessageType) && CommConfig.isCurriculumGroup(mGroupType)) {
                // Reached only for type "1235" with a group type other than "1", because that pair
                // is taken by the curriculum branch near the top.
                intent = SchoolLeaveSettingFragment.newIntent(getActivity(), mGroupNumber);
            } else if ("1344".equals(mMessageType)) {
                intent = CrmSchemeSettingFragment.createIntent(getActivity(), mGroupNumber);
            } else if (CommConfig.isGroupType(mGroupType)) {
                // The remaining types go to buildSettingIntent only for group types accepted by
                // isGroupType. Otherwise intent stays null and the empty-hint page follows.
                intent = buildSettingIntent();
            }
        } else {
            intent = ApprovalLevelFragment.newIntent(context, mMessageType, mGroupNumber, mGroupName, mGroupId);
        }
        // The fallback makes sure a tap always opens a page, whether no branch matched or a group
        // lookup returned nothing.
        if (intent == null) {
            //如果上面没有匹配
            intent = NormalActivity.createFragmentIntent(context, AppSettingEmptyHintFragment.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Maps the remaining message types to their setting screens, testing exact codes in order. It
     * returns null when the type is unknown, when the user lacks admin rights for 1162, or when a
     * type that needs the app id finds no group record. The third-party branch is tried only after
     * the earlier exact codes, and only for a restricted code, an accepted group type and the
     * forward value "item_type_setting".
     */
    private Intent buildSettingIntent() {
        if ("1162".equals(mMessageType)) {
            if (!hasPermission) {
                return null;
            }
            return StudentStyleSettingFragment.createIntent(context, mGroupNumber);
        } else if ("1207".equals(mMessageType)) {
            // These branches read the app id from the group record, queried with the userId field.
            // A missing record returns null, and the caller turns that into the empty-hint page.
            ChatContentStore.GroupEntity entity = ChatContentStore.GroupEntity.query(context, buildAppUri(), mGroupNumber, userId);
            if (entity == null) {
                return null;
            }
            return VIotAppSettingFragment.createIntent(context, entity.getAppId());
        } else if ("1246".equals(mMessageType)) {
            ChatContentStore.GroupEntity query = ChatContentStore.GroupEntity.query(context, buildAppUri(), mGroupNumber, userId);
            if (query == null) {
                return null;
            }
            String appId = query.getAppId();
            return VSreenAppSettingFragment.buildIntent(context, appId, mGroupNumber);
        } else if ("1131".equals(mMessageType)) {
            ChatContentStore.GroupEntity query = ChatContentStore.GroupEntity.query(context, buildAppUri(), mGroupNumber, userId);
            if (query == null) {
                return null;
            }
            String vCardAppId = query.getAppId();
            return VCardSettingFragment.createIntent(context, vCardAppId);
        } else if ("1221".equals(mMessageType)) {
            //VLocker
            return VLockerSettingsFragment.createIntent(context);
        } else if ("1204".equals(mMessageType)) {
            ChatContentStore.GroupEntity query = ChatContentStore.GroupEntity.query(context, buildAppUri(), mGroupNumber, userId);
            if (query == null) {
                return null;
            }
            String appId = query.getAppId();
            return VpadSettingFragment.newIntent(context, appId, mGroupName);
        } else if ("1279".equals(mMessageType)) {
            return DeviceSettingFragment.newIntent(context, mGroupNumber);
        } else if ("1281".equals(mMessageType)) {
            //远程监控
            return MonitoringOpenFragment.newIntent(context, mGroupNumber, mGroupName);
        } else if ("1234".equals(mMessageType)) {
            return CourseSettingFragment.buildIntent(context, mGroupNumber);
        } else if ("1002".equals(mMessageType)) {
            return ServiceSettingFragment.newIntent(context, mGroupNumber, mGroupId, mGroupName, mGroupType, mMessageType);
        } else if (Utility.isRestrictedCode(mMessageType) && CommConfig.isGroupType(mGroupType) &&
                "item_type_setting".equals(mForWard)) {
            //第三方应用设置
            return ThirdPartAppSettingFragment.newIntent(context, mGroupNumber, mMessageType);
        } else if ("1235".equals(mMessageType)) {
            return StatisticsSettingFragment.newIntent(context, mGroupNumber);
        } else if ("10038".equals(mMessageType)) {
            return InsituInfoSettingFragment.buildIntent(context, mGroupNumber);
        } else if ("1237".equals(mMessageType)) {
            return TermSettingFragment.newIntent(context, mMessageType, mGroupType, mGroupNumber);
        } else if ("1301".equals(mMessageType)) {
            return MessageSettingFragment.newIntent(context, mMessageType, mGroupType, mGroupNumber);
        } else if ("1051".equals(mMessageType)) {
            return FragmentIntents.newIntent(context, TeachingSettingFragment.class, mMessageType, mGroupType, mGroupNumber);
        } else if ("1172".equals(mMessageType)) {
            // appId is the field set in onActivityCreated, so it is null when the group lookup
            // there failed. The same holds for the 1212 branch below.
            return YearBookSettingFragment.newIntent(context, mMessageType, appId);
        } else if ("1212".equals(mMessageType)) {
            return ScoreSettingFragment.newIntent(context, mGroupNumber, appId);
        }
        return null;
    }

    @Override
    protected void handleResponse(Response response) {
        // Only responses with request id 351 are read here, as RemindData. All others go to the
        // base class.
        if (response.getRequestInfo().getRequestId() != 351) {
            super.handleResponse(response);
            return;
        }
        RemindData data = (RemindData) response.getData();
        remindSet = data.remindSets;
        // A response without remind settings leaves the row as it was initialised and remindSet
        // null, so the remind screen opens without "book_id".
        if (remindSet == null) {
            return;
        }
        String description = remindSet.description;
        // An empty description keeps the row's current text instead of blanking it.
        if (StringUtils.isNotEmpty(description)) {
            remindText.setText(description);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Admin rights are read once here from the local group-member store. In this class
        // hasPermission is assigned nowhere else, so later changes do not show until the fragment
        // is created again.
        hasPermission = ChatContentStore.GroupMemberEntity.isAdmin(getActivity(), mGroupNumber, getUserId(), getUserId());
        ChatContentStore.GroupEntity entity = ChatContentStore.GroupEntity.query(getActivity(), buildAppUri(), mGroupNumber, getUserId());
        // When the app-group query finds nothing, the user's own group list is checked, and if the
        // group is in neither the page closes. In both cases the method returns before setting
        // appId and userId and before asking for remind settings.
        if (entity == null) {
            ChatContentStore.GroupEntity queryPublic = ChatContentStore.GroupEntity.query(getActivity(), ProviderUris.Group2.myGroupUri, mGroupNumber, getUserId());
            if (queryPublic == null) {
                closePage();
            }
            return;
        }
        appId = entity.getAppId();
        userId = getUserId();

        showLoading();
        // The loading indicator is shown before the asynchronous remind request, and the fragment
        // itself is passed as the callback.
        new ClockRequestLogic(getActivity().getApplicationContext()).getRemindSets(appId, mMessageType, getUserId(), this);

    }

    @Override
    public void onClick(View view) {
        // Dispatches row taps by view id. The description row is open to everyone. Every other row
        // handled here first checks hasPermission and shows a toast instead of opening a screen.
        int id = view.getId();
        if (R.id.app_desc == id) {
            // The description page URL is derived from the message type alone.
            startActivity(ViewWebPage.createIntent(getActivity(), getString(R.string.app_desc_title), UrlFormatter.getAppUrl(mMessageType)));
        } else if (R.id.manager_layout == id) {
            //设置管理人员
            if (!hasPermission) {
                ToastUtils.showShortRes(context, R.string.no_permission_tips);
                return;
            }
            Intent i = NormalActivity.newIntent(context, mGroupId, mGroupNumber, mGroupName, mGroupType, mGroupName, mMessageType);
            startActivity(i);
        } else if (R.id.app_remind_layout == id) {
            //应用提醒设置
            if (!hasPermission) {
                ToastUtils.showShortRes(context, R.string.no_permission_tips);
                return;
            }
            // The remind screen is opened for a result with request code 49152. Its returned
            // "text" extra replaces the row value, and a null text is shown as empty.
            Intent intent = SetRemindFragment.createIntent(view.getContext(), appId, mMessageType);
            if (remindSet != null) {
                Long id1 = remindSet.id;
                if (id1 != null) {
                    intent.putExtra("book_id", id1);
                }
            }
            startForResult(intent, 49152, new BaseFragment2.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    String text = data.getStringExtra("text");
                    remindText.setText(StringUtils.nullToEmpty(text));
                }
            });
        } else if (R.id.app_rule_layout == id) {
            //应用规则设置
            if (!hasPermission) {
                ToastUtils.showShortRes(context, R.string.no_permission_tips);
                return;
            }
            startSettingByType();
        } else if (R.id.report_setting_layout == id) {
            //汇报统计设置
            if (!hasPermission) {
                ToastUtils.showShortRes(context, R.string.no_permission_tips);
                return;
            }
            // Both report rows open a web page whose URL is built from the group number and
            // message type. The two rows differ only in the base URL, and the group fields are
            // attached to the intent in the same way.
            String url = H5UrlBuilder.getInstance().buildUrlForApp(context, H5UrlBuilder.getInstance().reportSetupUrl, mGroupNumber, mMessageType);
            Intent i = ViewWebPage.createIntent(context, context.getString(R.string.summary_setting), url);
            ViewWebPage.putGroupInfo(i, mGroupId, mGroupNumber, mGroupName, mGroupType, mMessageType);
            startActivity(i);
        } else if (R.id.add_report_layout == id) {
            //汇报统计设置 表格
            if (!hasPermission) {
                ToastUtils.showShortRes(context, R.string.no_permission_tips);
                return;
            }
            String url = H5UrlBuilder.getInstance().buildUrlForApp(context, H5UrlBuilder.getInstance().reportSetupListUrl, mGroupNumber, mMessageType);
            Intent i = ViewWebPage.createIntent(context, context.getString(R.string.summary_setting), url);
            ViewWebPage.putGroupInfo(i, mGroupId, mGroupNumber, mGroupName, mGroupType, mMessageType);
            startActivity(i);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before any tap is handled, because the click paths and the intent builders
        // read this context field.
        context = getActivity();
        setTitleRes(R.string.exam_score_grade_set);
        setTitle2(StringUtils.nullToEmpty(mTitle));
        // Each row is bound with this fragment as the click listener, so taps arrive in onClick.
        // The remind row's value view is kept for later updates.
        UIAction.initValueItem(view, R.id.app_desc, R.string.app_desc_title, this);
        UIAction.initValueItem(view, R.id.manager_layout, R.string.group_managers_title, this);
        remindText = UIAction.initOptionalItem(view, R.id.app_remind_layout, R.string.app_remind_fmt, this, true);
        UIAction.setBackgroundKeepPadding(view.findViewById(R.id.app_remind_layout), R.drawable.bg_pref_item_divider_none);
        UIAction.initValueItem(view, R.id.app_rule_layout, R.string.app_rule_title, this);
        UIAction.setBackgroundKeepPadding(view.findViewById(R.id.app_rule_layout), R.drawable.bg_pref_item_divider_none);
        UIAction.setItemSectionTitleRes(view, R.id.report_secion, R.string.app_report_title);
        UIAction.initValueItem(view, R.id.report_setting_layout, R.string.summary_setting, this);
        UIAction.initValueItem(view, R.id.add_report_layout, R.string.table_add, this);
        UIAction.setBackgroundKeepPadding(view.findViewById(R.id.add_report_layout), R.drawable.bg_pref_item_divider_none);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_entry_layout;
    }


    /**
     * Builds the launch intent for this fragment. The values are handed to IntentExtras in
     * parameter order together with the fragment class, with the admin flag last.
     */
    public static Intent newIntent(Context context, String from_where, String groupId, String group_name,
                                   String group_number, String groupType, String messageType, String mTitle, boolean admin) {
        Intent intent = IntentFactory.create(context, SettingEntryFragment.class);
        IntentExtras.put(intent, SettingEntryFragment.class, from_where, groupId, group_name,
                group_number, groupType, messageType, mTitle, admin);
        return intent;
    }
}
