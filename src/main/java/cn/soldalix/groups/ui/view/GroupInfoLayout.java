/*
 * Shows and edits one group's profile screen (avatar, name, number and QR code, description,
 * campus, education date, course-only rows, join and exit) as a RelativeLayout that listens to its
 * own events. After inflation, onFinishInflate looks up every child view. setFragment must then
 * run to load the user id and context, and bindData fills the fields either from a server
 * GroupInfo or from the local group row found by groupId. Those paths set groupNumber, groupType,
 * isManager and hasJoined, which setGroupType and initCourseViews read to decide which rows show
 * and which respond to taps. Edits launch activities through the host fragment, whose results must
 * be passed to handleActivityResult; network replies return to onResponse keyed by request id, and
 * release and onDetachedFromWindow free the menus, picker and exit receiver.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.architecture.comm.GroupPermissionSwitchFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.UserData;
import cn.soldalix.groups.extend.school.ui.view.EduStartSelector;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout is its own listener for clicks, network replies, the education-date picker, both
 * action menus (told apart by instance in onItemSelected) and the avatar picker's path and upload
 * callbacks.
 */
public class GroupInfoLayout extends RelativeLayout implements View.OnClickListener,
        Response.ResponseListener, PickerBase.PickerEventListener, ActionMenu.ActionMenuListener,ImagePicker.PathListener,
        ImagePicker.UploadListener{

    private ImageView avatarView;
    private PrefItemView avatarItem;
    private View joinView;
    private TextView groupNameLabel;
    private TextView groupNameValue;
    private TextView groupIdValue;
    private ImageView qrCodeView;
    private TextView groupNumberLabel;
    private ImageView groupNumberArrow;
    private TextView campusNameValue;
    private PrefItemView campusItem;
    private TextView groupDescValue;
    private View eduDateLayout;
    private TextView eduDateValue;
    private ImageView eduDateArrow;
    private View sendWordLayout;
    private View groupNumberView;
    private View managersView;
    private View introductionView;//课程简介
    private TextView introductionValue;
    private View teachingPlaceView;//上课地点
    private TextView teachingPlaceValue;
    private View teachingTimeView;//上课时间
    private TextView teachingTimeValue;
    private View groupImageLayout;
    private View courseColumnLayout; //课程栏目
    private View courseRangLayout;//课程标签
    private TextView courseTagValue;
    private View sortView;//课程分类
    private TextView sortValue;
    private View courseOpenLayout;//公开设置
    private TextView courseOpenValue;
    private View courseOpenArrow;
    private ManagerAvatarsBar managerAvatars;
    private TextView exitButton;
    private EduStartSelector eduSelector;
    /**
     * Set by setFragment from getContext() and null before that, so bindData, setGroupType and the
     * click handlers depend on setFragment having run first.
     */
    private Context context;
    /**
     * Current user, read from UserInfo in setFragment; local membership queries pass it both as
     * the member and as the viewer.
     */
    private String userId;
    /**
     * The group number that local queries, edit screens and most requests are keyed by; it can
     * come from setGroupNumber, the server GroupInfo or the local row, and the last one set wins.
     */
    private String groupNumber;
    /**
     * The group id passed to bindData; submitCourseOpenSetting, submitGroupName and
     * onUploadFinished convert it to a long, so it must hold digits by then.
     */
    private String groupId;
    private BaseResponseFragment baseFragment;

    /**
     * Member relations given to bindData; the server-info path is taken only when this list is
     * empty.
     */
    private List<GroupRelationInfo> memberList;
    private GroupInfo groupInfo;
    /**
     * Local group row found in bindData's second path; it is also the fallback source for the
     * withdraw flag and the only source of the course open status.
     */
    private ContentQueries.GroupInfo2 groupEntity;
    /** 群成员信息 */
    private GroupRelationInfo myRelation;
    /**
     * Set when a relation or membership record for the current user is found; bindData can turn it
     * on but never off, and it decides whether exit or join is shown.
     */
    private boolean hasJoined;
    /**
     * Group type code, compared against fixed strings throughout to pick labels, placeholders and
     * visible rows.
     */
    private String groupType;

    /**
     * True when the user's relation type or local role is "1"; gates field editing, the campus and
     * education rows, and the course settings.
     */
    private boolean isManager;
    /**
     * Local membership row for the current user; its record id is the fallback for exiting when no
     * server relation was found.
     */
    private ContentQueries.GroupMember joinInfo;
    /**
     * Broadcast receiver created once in bindData and unregistered when the view is detached.
     */
    private MGReceiver exitReceiver;
    private ActionMenu exitMenu;

    /**
     * File id of the last uploaded avatar, kept until the save reply arrives so onResponse can
     * display and broadcast it.
     */
    private String uploadedAvatarId;
    /**
     * Last value shown by setIconValue; when empty, the image viewer shows a default cover and
     * saving is disabled.
     */
    private String avatarUrl;

    /**
     * Passed to the local row lookup in bindData and to the share screen opened from the number
     * row.
     */
    private Uri qrUri;
    /**
     * Which field the pending 8744 result belongs to: 0 name, 1 description, 2 teaching time, 3
     * teaching place, 4 introduction. The result itself carries only the text.
     */
    private int editTarget;

    /**
     * Created lazily by getChangeAvatarUtil and dropped in release.
     */
    private ImagePicker avatarUtil;

    /**
     * Latest non-empty category list handed to the education-date picker.
     */
    private ArrayList<CategoryResp.Category> categories;

    /**
     * One menu instance serves both the open-status list (ids 0 to 2) and the category list (ids 3
     * and 4).
     */
    private ActionMenu openSetMenu;//公开设置Menu
    /**
     * Parent id from the group data; a non-empty value makes the campus row open the school info
     * screen.
     */
    private String parentId;
    /**
     * Authentication status string. "1" and "3" blank the campus text, and together with that text
     * it decides the campus row's label and tap behaviour.
     */
    private String authStatus;

    /**
     * Passed to bindData; it picks which server lookup refreshes the group, suppresses the join
     * button and is forwarded to the permission switch screen.
     */
    private boolean hasPermission;
    /**
     * Holds the parent name from the group data; it is passed to the school info screen, and when
     * it is empty and there is no auth status, the campus row starts selection.
     */
    private String campusName;
    private PersonInfoEditView personInfoEdit;
    private View settingItem;
    private View chatItem;
    /**
     * JSON of the last tag reply, passed to the tag editor as its starting data.
     */
    private String courseTag;
    /**
     * Course section data from the cache, reply 2828 or the section editor's result; it is sent to
     * the editor only when its category list is non-null.
     */
    private CategoryResp courseSortResp;
    /**
     * School chosen through request 8743; it is replaced only when the returned id differs.
     */
    private SchoolList.SchoolInfo courseInfo;
    /**
     * Course extension JSON read from the local message record in initCourseViews.
     */
    private String extensionJson;

    /**
     * The constructors only forward to RelativeLayout; no views exist until onFinishInflate, and
     * no data until setFragment and bindData run.
     */
    public GroupInfoLayout(Context context) {
        super(context);
    }

    public GroupInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GroupInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Opens the single-text editor for a course field (2 teaching time, 3 teaching place, 4
     * introduction), taking the row's current text as the start value and its label as the title.
     * Only these three values are passed in by onClick; any other would leave the title null. The
     * result comes back through request 8744 and is written to the row that editTarget names.
     */
    private void editCourseField(int field){
        String title = null;
        String value = null;
        if (field == 2){//上课时间
            title = getContext().getString(R.string.create_course_teaching_time);
            value = teachingTimeValue.getText().toString();
        }else if(field==3){//上课地点
            title = getContext().getString(R.string.create_course_teaching_place);
            value = teachingPlaceValue.getText().toString();
        }else if(field==4){//课程简介
            title = getContext().getString(R.string.create_course_introduction);
            value = introductionValue.getText().toString();
        }
        Intent intent = NormalActivity.buildEditGroupInfoFieldIntent(getContext(), field, groupId, groupNumber);
        String hint = getContext().getString(R.string.hint_input_what, title);
        // The introduction is passed 5 and 300 where time and place get 1 and 32, the same pattern
        // onClick uses for the name (1, 32) and the description (3, 100).
        EditSingleText.putTextExtras(intent, title, value, hint, 0, hint, field == 4 ? 5 : 1, true, field==4?300:32);
        // Must be set before launching, because the result carries only the group number and the
        // new text, so editTarget is what tells handleActivityResult which row to update.
        editTarget = field;
        baseFragment.startActivityForResult(intent, 8744);
    }

    /**
     * Decides the exit button from the withdraw flag. The server GroupInfo wins, then the local
     * row, and a missing flag counts as 1. Example: with GroupInfo null and a row flag of 0 the
     * button is GONE; with both absent the flag becomes 1 and the button shows. bindData calls it
     * for type "2" only, after the membership logic, so it overrides that earlier choice.
     */
    private void updateExitVisibility(GroupInfo groupInfo) {
        Integer withdraw = null;
        if(groupInfo != null) {
            withdraw = groupInfo.isWithdraw;
        } else if(groupEntity != null) {
            withdraw = groupEntity.getIsWithdraw();
        }
        if(withdraw == null) {
            withdraw = 1;
        }
        exitButton.setVisibility(1 == withdraw ? VISIBLE : GONE);
    }

    /**
     * Maps the open status to its label: 1 open, 2 school-only, 0 closed; any other value leaves
     * the current text.
     */
    private void setMenuItemText(Long openStuatus){
        if(openStuatus.longValue() == 1){
            courseOpenValue.setText(R.string.course_group_menu_item_open);
        }else if(openStuatus.longValue() == 2){
            courseOpenValue.setText(R.string.course_group_menu_item_school);
        }else if(openStuatus.longValue() == 0){
            courseOpenValue.setText(R.string.course_group_menu_item_close);
        }
    }
    /**
     * With no QR URL the number row loses its QR icon, arrow and click handler; otherwise tapping
     * it opens the share screen with qrUri.
     */
    private void setQrCodeEnabled(String qrUrl) {
        if (StringUtils.isEmpty(qrUrl)) {
            qrCodeView.setVisibility(View.GONE);
            groupNumberArrow.setVisibility(View.GONE);
            groupNumberView.setOnClickListener(null);
        } else {
            qrCodeView.setVisibility(View.VISIBLE);
            groupNumberArrow.setVisibility(View.VISIBLE);
            groupNumberView.setOnClickListener(this);
        }
    }

    /**
     * The owning fragment must forward its onActivityResult here, since every edit screen is
     * started through baseFragment. Codes 7001 to 7003 go to the avatar picker and 1001 to the
     * person info editor; the rest are the codes this class uses for its own launches.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 7001:
            case 7002:
            case 7003:
                getChangeAvatarUtil().onActivityResult(requestCode, resultCode, data);
                break;
            case 1001:
                if (personInfoEdit != null) {
                    personInfoEdit.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 8741:
                if (data != null) {
                    // The tag text comes back under its own key; an empty value keeps the current
                    // tag label before the shared edit handling below.
                    String text = data.getStringExtra("course_updata_tag");
                    if (!StringUtils.isEmpty(text)) {
                        courseTagValue.setText(text);
                    }
                }
                // 继续按编辑群信息的结果处理
            case 8744: {
                if (data != null) {
                    String groupNumber = data.getStringExtra("group_number");
                    String groupName = data.getStringExtra("group_name");
                    // Applied only when the returned number matches this screen's group, so a
                    // result for another group is ignored; the new text arrives under "group_name"
                    // whatever field was edited.
                    if(StringUtils.nullSafeEquals(groupNumber, this.groupNumber)) {
                        switch (editTarget) {
                            case 0:
                                groupNameValue.setText(groupName);
                                break;
                            case 1:
                                groupDescValue.setText(groupName);
                                break;
                            case 2:
                                teachingTimeValue.setText(groupName);
                                break;
                            case 3:
                                teachingPlaceValue.setText(groupName);
                                break;
                            case 4:
                                introductionValue.setText(groupName);
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            }
            case 8742:
                if (data != null) {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        // A result that fails to parse leaves the previous section data in place.
                        CategoryResp categoryResp = CategoryResp.fromJson(text);
                        if (categoryResp != null){
                            courseSortResp = categoryResp;
                        }
                    }
                }
                break;
            case 8743:
                if (data != null) {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        final SchoolList.SchoolInfo newInfo = SchoolList.SchoolInfo.parse(text);
                        if (newInfo != null) {
                            // Only a school with a different id replaces courseInfo, and a missing
                            // current id always accepts the new one. The label joins name and sub
                            // name with two spaces: name "North" with no sub name shows "North  ".
                            if (courseInfo == null || courseInfo.getId() == null || !courseInfo.getId().equals(newInfo.getId())) {
                                courseInfo = newInfo;
                                campusNameValue.setText(courseInfo.getName() + "  " + StringUtils.nullToEmpty(courseInfo.getSubName()));
                            }
                        }
                    }
                }
                break;
            case 8745:
                // After the type selection screen returns, the group is fetched again by number
                // with request 265, whatever the result code.
                new GroupManager(getContext().getApplicationContext()).findGroupByIdWithRequest(265, groupNumber, userId, new WeakRefResponseListener(this));
                break;
            default:
                break;
        }
    }

    /**
     * 设置群信息
     */
    public void setGroupInfo(ContentQueries.GroupInfo2 groupInfo) {
        // Copies the local row into the views; a null row changes nothing. groupType is set before
        // setIconValue so the placeholder matches the type, and the campus text and authStatus are
        // set before setGroupType because it reads both.
        if (groupInfo != null) {
            groupEntity = groupInfo;
            groupNumber = groupEntity.getNumber();
            groupType = groupEntity.getType();
            setIconValue(groupInfo.getAvatar());
            String s = StringUtils.nullToEmpty(groupEntity.getName());
            groupNameValue.setText(s);
            groupDescValue.setText(StringUtils.nullToEmpty(groupEntity.getDescription()));
            authStatus = groupInfo.getAuthStatus();
            // Auth status "1" or "3" clears the campus text so setGroupType can put a status label
            // there. Otherwise the parent and campus names are joined with a space: parent "P" and
            // campus "C" show "P C", and an empty campus shows just "P".
            if ("1".equals(authStatus) || "3".equals(authStatus)) {
                campusNameValue.setText("");
            } else {
                String parentName = groupInfo.getParentName();
                String campusName = groupInfo.getCampusName();
                String campus;
                if (!StringUtils.isEmpty(campusName)) {
                    campus = String.format("%s %s", StringUtils.nullToEmpty(parentName), campusName);
                } else {
                    campus = StringUtils.nullToEmpty(parentName);
                }
                campusNameValue.setText(campus);
            }
            eduDateValue.setText(StringUtils.nullToEmpty(groupInfo.getEduDate()));
            parentId = groupInfo.getParentId();
            // campusName takes the parent name; onClick combines it with authStatus to choose the
            // campus action.
            campusName = groupInfo.getParentName();
            setGroupType(groupInfo.getType());
            // Queries the user's membership row again, replacing joinInfo; onItemSelected falls
            // back to its record id when exiting.
            joinInfo = ContentQueries.GroupMember.queryMember(getContext(), groupNumber, userId, userId);
        }
    }

    /**
     * Applies type-specific labels and row visibility. Types "1" and "19" get group wording with
     * the education row hidden ("19" also hides campus), "2" gets class wording with the education
     * row shown, and "22" and "23" get course wording, with "23" also running initCourseViews;
     * other types change nothing. isManager, authStatus and the campus and education texts must
     * already be set.
     */
    private void setGroupType(String type) {
        groupType = type;

        if ("1".equals(groupType) || "19".equals(groupType)) {
            groupNameLabel.setText(R.string.group_info_group_name);
            groupNumberLabel.setText(R.string.group_number);
            eduDateLayout.setVisibility(View.GONE);
            if ("19".equals(type)) {
                campusItem.setVisibility(View.GONE);
            } else {
                campusItem.setVisibility(View.VISIBLE);
            }
            sendWordLayout.setVisibility(View.GONE);

            // Campus row rules: with campus text the row is tappable with an arrow. With no text,
            // a non-manager sees the auth title (no status) or the waiting title (status "1") and
            // cannot tap, while a manager with no status gets the auth title on a tappable row
            // that starts selection. Other statuses with empty text leave the row untouched.
            if (!StringUtils.isEmpty(campusNameValue.getText().toString()) || !isManager) {
                if (StringUtils.isEmpty(campusNameValue.getText().toString())) {
                    if (StringUtils.isEmpty(authStatus)) {
                        campusNameValue.setText(getResources().getString(R.string.auth_title));
                        campusItem.setClickable(false);
                        campusItem.setArrowVisible(false);
                    } else if ("1".equals(authStatus)) {
                        campusNameValue.setText(getResources().getString(R.string.auth_wait_title));
                        campusItem.setClickable(false);
                        campusItem.setArrowVisible(false);
                    }
                } else {
                    campusItem.setOnClickListener(this);
                    campusItem.setArrowVisible(true);
                }
            } else {
                if (StringUtils.isEmpty(authStatus)) {
                    campusNameValue.setText(getResources().getString(R.string.auth_title));
                    campusItem.setOnClickListener(this);
                    campusItem.setArrowVisible(true);
                } else if ("1".equals(authStatus)) {
                    campusNameValue.setText(getResources().getString(R.string.auth_wait_title));
                    campusItem.setClickable(false);
                    campusItem.setArrowVisible(false);
                }
            }
        } else if ("2".equals(groupType)) {
            groupNameLabel.setText(R.string.class_info_group_name);
            groupNumberLabel.setText(R.string.group_info_group_id);
            eduDateLayout.setVisibility(View.VISIBLE);
            campusItem.setVisibility(View.VISIBLE);
            // Whether the user has joined any group; setting the education date below requires it.
            boolean hasGroup = GroupManager.hasJoinedGroup(context, userId);

            // Same campus rules as in the group branch above.
            if (!StringUtils.isEmpty(campusNameValue.getText().toString()) || !isManager) {
                if (StringUtils.isEmpty(campusNameValue.getText().toString())) {
                    if (StringUtils.isEmpty(authStatus)) {
                        campusNameValue.setText(getResources().getString(R.string.auth_title));
                        campusItem.setClickable(false);
                        campusItem.setArrowVisible(false);
                    } else if ("1".equals(authStatus)) {
                        campusNameValue.setText(getResources().getString(R.string.auth_wait_title));
                        campusItem.setClickable(false);
                        campusItem.setArrowVisible(false);
                    }
                } else {
                    campusItem.setOnClickListener(this);
                    campusItem.setArrowVisible(true);
                }
            } else {
                if (StringUtils.isEmpty(authStatus)) {
                    campusNameValue.setText(getResources().getString(R.string.auth_title));
                    campusItem.setOnClickListener(this);
                    campusItem.setArrowVisible(true);
                } else if ("1".equals(authStatus)) {
                    campusNameValue.setText(getResources().getString(R.string.auth_wait_title));
                    campusItem.setClickable(false);
                    campusItem.setArrowVisible(false);
                }
            }
            // The education date can be set only when it is still empty, the user is a manager and
            // hasGroup is true; if any one of these fails, the row stays inert with no arrow.
            if (!StringUtils.isEmpty(eduDateValue.getText().toString()) || !isManager || !hasGroup) {
                eduDateLayout.setClickable(false);
                eduDateArrow.setVisibility(View.GONE);
            } else {
                eduDateLayout.setOnClickListener(this);
                eduDateArrow.setVisibility(View.VISIBLE);
            }
            //判断是否显示课程栏目
            if (ContentQueries.GroupAppRecord.hasAppForGroup(context, groupNumber, "10022", userId)) {
                // The course column row stays hidden from onFinishInflate unless this group has
                // the app record with this fixed id for the user.
                courseColumnLayout.setVisibility(View.VISIBLE);
            }
        } else if ("22".equals(groupType) || "23".equals(groupType)) {//课程管理
            groupNameLabel.setText(R.string.v_group_info_group_name);
            // Type "22" hides the settings, managers and campus rows and drops the number row's
            // divider; "23" keeps the divider and shows the tag, column and campus rows.
            if ("22".equals(groupType)) {
                settingItem.setVisibility(View.GONE);
                managersView.setVisibility(View.GONE);
                campusItem.setVisibility(View.GONE);
                UIAction.setBackgroundKeepPadding(groupNumberView, R.drawable.bg_pref_item_divider_none);
            } else {
                UIAction.setBackgroundKeepPadding(groupNumberView, R.drawable.bg_pref_item_divider);
                courseRangLayout.setVisibility(View.VISIBLE);
                courseColumnLayout.setVisibility(View.VISIBLE);
                campusItem.setOnClickListener(this);
                campusItem.setArrowVisible(true);
                // initCourseViews reads isManager and groupEntity; on the server GroupInfo path
                // groupEntity is not set there, so the open status and introduction steps are
                // skipped.
                initCourseViews();
            }
            eduDateLayout.setVisibility(View.GONE);
            groupNumberLabel.setText(R.string.group_number);
        }
    }

    /**
     * Sets up the course rows for type "23". Managers get every row shown and tappable; others
     * lose the arrows and see a row only when it has a value. Values come from the course
     * extension JSON stored in the local message record and from groupEntity.
     */
    private void initCourseViews() {
        if (isManager) {
            courseOpenLayout.setOnClickListener(this);
            sortView.setVisibility(View.VISIBLE);
            sortView.setOnClickListener(this);
            teachingTimeView.setVisibility(View.VISIBLE);
            teachingTimeView.setOnClickListener(this);
            teachingPlaceView.setVisibility(View.VISIBLE);
            teachingPlaceView.setOnClickListener(this);
            introductionView.setVisibility(View.VISIBLE);
            introductionView.setOnClickListener(this);
        } else {
            courseOpenArrow.setVisibility(View.GONE);
            sortView.findViewById(R.id.arrow).setVisibility(View.GONE);
            teachingTimeView.findViewById(R.id.arrow).setVisibility(View.GONE);
            teachingPlaceView.findViewById(R.id.arrow).setVisibility(View.GONE);
            introductionView.findViewById(R.id.arrow).setVisibility(View.GONE);
        }
        courseOpenLayout.setVisibility(View.VISIBLE);
        // Course details are stored locally as JSON under this fixed type name for the group; a
        // missing or unparsable record leaves the category, time and place rows as bindData left
        // them.
        extensionJson = ContentQueries.MsgExtRecord.queryObjByMTEx(context, userId, "m_course_apply_extension", groupNumber);
        if (!StringUtils.isEmpty(extensionJson)) {
            CourseDetailResp.CourseInfo courseInfo = CourseDetailResp.CourseInfo.parse(extensionJson);
            if (courseInfo != null){
                //课程分类不为空
                if (!StringUtils.isEmpty(courseInfo.getCategory()) || isManager){
                    sortView.setVisibility(View.VISIBLE);
                    // Category "1" shows the national course label; any other value, including an
                    // empty one shown only because the user manages, shows the school course
                    // label.
                    sortValue.setText(StringUtils.nullSafeEquals("1",courseInfo.getCategory())?R.string.create_national_course_sort:R.string.create_school_course_sort);
                }
                //上课时间不为空
                if (!StringUtils.isEmpty(courseInfo.getTeachingTime()) || isManager){
                    teachingTimeView.setVisibility(View.VISIBLE);
                    teachingTimeValue.setText(StringUtils.nullToEmpty(courseInfo.getTeachingTime()));
                }
                //授课地点不为空
                if (!StringUtils.isEmpty(courseInfo.getTeachingPlace()) || isManager){
                    teachingPlaceView.setVisibility(View.VISIBLE);
                    teachingPlaceValue.setText(StringUtils.nullToEmpty(courseInfo.getTeachingPlace()));
                }
            }
        }

        //设置课程公开状态
        if (groupEntity != null) {
            // The open status comes from the local row only; without groupEntity the open label
            // keeps its layout text.
            Long openStatus = groupEntity.getOpenStatus();
            setMenuItemText(openStatus);
            //课程介绍不为空
            if (!StringUtils.isEmpty(groupEntity.getDescription()) || isManager){
                introductionView.setVisibility(View.VISIBLE);
                introductionValue.setSingleLine(false);
                introductionValue.setText(StringUtils.nullToEmpty(groupEntity.getDescription()));
            }
        }
    }

    /**
     * Picker confirm: hides the picker and, if it returns info and a group number is known,
     * submits the school type and year as a one-entry member list with request 2059. The reply
     * handler hides the progress shown here and, on success, fetches the group again.
     */
    @Override
    public void onConfirm() {
        eduSelector.hide();
        EduStartSelector.EduInfo eduInfo = eduSelector.getEduInfo();
        if (eduInfo != null) {
            if (!StringUtils.isEmpty(groupNumber)) {
                ArrayList<UserData.UserInfo> userInfo2List = new ArrayList<>();
                UserData.UserInfo.GroupInfo newInfo = new UserData.UserInfo.GroupInfo();
                newInfo.setGroupNumber(groupNumber);
                newInfo.setSchoolType(eduInfo.getSchoolType());
                newInfo.setYear(String.valueOf(eduInfo.getYear()));
                UserData.UserInfo userInfo2 = new UserData.UserInfo();
                userInfo2.setGroupInfo(newInfo);
                userInfo2List.add(userInfo2);
                new SchoolClassLogic(getContext().getApplicationContext()).modifyClassMembers(2059, userInfo2List, userId, this);
                baseFragment.showProgress(R.string.submitting_data,false);
            }
        }
    }

    /**
     * Ignores null or empty lists so the picker keeps its previous data; bindData calls it with
     * cached data and onResponse with the 1280 reply.
     */
    protected void setCategories(ArrayList<CategoryResp.Category> categories) {
        if (categories != null && !categories.isEmpty()) {
            this.categories = categories;
            eduSelector.setBaseData(this.categories);
        }
    }

    /**
     * Picker cancel only hides it; nothing is submitted.
     */
    @Override
    public void onCancel2() {
        eduSelector.hide();
    }

    /**
     * Builds the picker on first use with context and baseFragment as they are at that moment, so
     * setFragment or bindData must have run before the first avatar tap or forwarded result. Later
     * calls reuse it until release.
     */
    public ImagePicker getChangeAvatarUtil() {
        if (avatarUtil == null) {
            avatarUtil = new ImagePicker(context, baseFragment, this, this);
            avatarUtil.setOutputSize(64, 45);
        }
        return avatarUtil;
    }

    public String getGroupNumber(){
        return groupNumber;
    }

    /** The number of the group the screen was opened for, used until the group's row gives one. */
    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    /**
     * Widens the value view's right margin and shows the sibling arrow to mark the row editable.
     * The value view must use margin layout params and its parent must contain a view with id
     * arrow, or the cast or the lookup fails.
     */
    private void setValueViewLayoutParams(View valueView) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) valueView.getLayoutParams();
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.pref_item_arrow_value_margin_right);
        valueView.setLayoutParams(lp);
        ((ViewGroup) valueView.getParent()).findViewById(R.id.arrow).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the group avatar and remembers the value in avatarUrl. The placeholder depends on
     * groupType: class cover for "2" and "22", course cover for "23", group cover otherwise, so
     * groupType must be set first. After an upload the value is a file id, and
     * ServerUrls.resolveFileUrl turns it into the address that is loaded.
     */
    private void setIconValue(String iconUrl) {
        avatarUrl = iconUrl;
        int img = R.drawable.ic_group_cover_small;
        if ( "2".equals(groupType) || "22".equals(groupType)) {
            //班级
            img = R.drawable.ic_class_cover_small;
        } else if ( "23".equals(groupType)) {
            //课程
            img = R.drawable.ic_course_cover_small;
        }
        // With no value or no mounted external storage, any pending load is cancelled first so it
        // cannot replace the placeholder when it finishes.
        if (StringUtils.isEmpty(iconUrl) || !FileUtil.isExternalStorageMounted()) {
            ImageDisplayUtils.cancelDisplay(avatarView);
            avatarView.setImageResource(img);
        } else {
            // The network path caches in memory and on disk, crops to a circle, and shows the
            // placeholder while loading, for an empty address and on failure.
            DisplayImageOptions options = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(img)
                    .showImageForEmptyUri(img)
                    .showImageOnFail(img)
                    .postProcessor(new ImageDisplayUtils.CircleProcessor(true))
                    .build();
            String uri = ServerUrls.resolveFileUrl(iconUrl);
            ImageDisplayUtils.displayImage(avatarView, uri, options);
        }
    }

    /**
     * Dispatches by which menu fired. In the exit menu only item 0 acts; item 1 is cancel. In the
     * open-set menu, ids 0 to 2 submit open status 1, 2 or 0, and ids 3 and 4 submit category "1"
     * or "2"; the label changes at once, without waiting for the reply.
     */
    @Override
    public void onItemSelected(ActionMenu actionMenu, ActionMenu.ActionMenuItem item) {
        int id = item.getId();
        if (actionMenu == exitMenu) {
            if (id == 0) {
                // Exit uses the server relation id when bindData found one, otherwise the local
                // membership record id; both send request 260, whose success closes the screen.
                if (myRelation != null) {
                    Long groupRelationId = myRelation.getId();
                    if (groupRelationId != null) {
                        new GroupManager(getContext().getApplicationContext()).exitGroups(new long[]{groupRelationId.longValue()},
                                groupNumber, 260, new WeakRefResponseListener(this));
                        baseFragment.showProgress(R.string.group_info_exiting, false);
                    }
                } else if (joinInfo != null) {
                    String groupId = joinInfo.getRecordId();
                    if (groupId != null) {
                        // A record id that is not a number is dropped here without a message or
                        // progress.
                        try {
                            new GroupManager(getContext().getApplicationContext()).exitGroups(new long[]{Long.parseLong(groupId)}, groupNumber,
                                    260, new WeakRefResponseListener(this));
                            baseFragment.showProgress(R.string.group_info_exiting, false);
                        } catch (Exception e) {
                            // Invalid number
                        }
                    }
                }
            }
        } else if (actionMenu == openSetMenu) {
            if (id == 0) {//公开
                submitCourseOpenSetting(true, "", 1);
                courseOpenValue.setText(R.string.course_group_menu_item_open);
            } else if (id == 1) {//校内公开
                submitCourseOpenSetting(true, "", 2);
                courseOpenValue.setText(R.string.course_group_menu_item_school);
            } else if (id == 2) {//不公开(关闭)
                submitCourseOpenSetting(true, "", 0);
                courseOpenValue.setText(R.string.course_group_menu_item_close);
            } else if (id == 3) {//国家课程
                submitCourseOpenSetting(false, "1", 0);
                sortValue.setText(R.string.create_national_course_sort);
            } else if (id == 4) {//校本课程
                submitCourseOpenSetting(false, "2", 0);
                sortValue.setText(R.string.create_school_course_sort);
            }
        }
    }

    /**
     * 提交课程设置信息
     * @param isOpenSetting true->提交公开设置
     * @param name 课程分类
     * @param openStatus 公开状态
     */
    private void submitCourseOpenSetting(boolean isOpenSetting, String name, int openStatus) {
        // Runs when either the group id or the number is present. Category changes go through
        // submitGroupName; open-status changes send a course record holding only isOpen, the group
        // id and the number.
        if (!(StringUtils.isEmpty(groupId)) || !(StringUtils.isEmpty(groupNumber))) {
            if (!isOpenSetting) {
                submitGroupName(name);
            } else {
                CourseDetailResp.CourseInfo courseInfo = new CourseDetailResp.CourseInfo();
                courseInfo.setIsOpen(Long.valueOf(openStatus));
                courseInfo.setGroupId(Long.valueOf(groupId));
                courseInfo.setGroupNumber(groupNumber);

                CourseDetailResp courseDetailResp = new CourseDetailResp();
                courseDetailResp.setCourseInfo(courseInfo);
                baseFragment.showProgress(R.string.submitting_data, true);
                new GroupManager(getContext().getApplicationContext()).addCourseGroup(courseDetailResp, userId, new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * A second tap while the menu is up is ignored. The one menu is cleared and refilled each
     * time, with ids 0 to 2 for open status and 3 and 4 for category, which is how onItemSelected
     * tells the lists apart.
     */
    private void showOpenSetMenu(boolean isSetCourseOpen) {
        if (openSetMenu != null && openSetMenu.isShowing()) {
            return;
        }
        if (openSetMenu == null) {
            openSetMenu = new ActionMenu(getContext());
            openSetMenu.setListener(this);
        }
        openSetMenu.clear();
        if (isSetCourseOpen) {
            openSetMenu.addItem(0, R.string.course_group_menu_item_open, Integer.valueOf(1));
            openSetMenu.addItem(1, R.string.course_group_menu_item_school, Integer.valueOf(2));
            openSetMenu.addItem(2, R.string.course_group_menu_item_close, Integer.valueOf(0));
        } else {
            openSetMenu.addItem(3, R.string.create_national_course_sort, Integer.valueOf(1));
            openSetMenu.addItem(4, R.string.create_school_course_sort, Integer.valueOf(2));
        }
        openSetMenu.show();
    }

    /**
     * Any tap other than on the education row first hides the picker so it does not stay open over
     * a new screen or menu.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.edu_date_layout) {
            if(eduSelector != null) {
                eduSelector.hide();
            }
        }
        // The name edit uses the row's label as its title, so the group, class or course wording
        // set by setGroupType follows into the editor; the result comes back as 8744 with
        // editTarget 0.
        if (id == R.id.group_name_layout) {
            if (groupNameValue != null) {
                String content = groupNameValue.getText().toString();
                Intent intent = NormalActivity.buildEditGroupInfoFieldIntent(context, 0, groupId, groupNumber);
                String title = groupNameLabel.getText().toString();
                String hint = getResources().getString(R.string.hint_input_what, title);
                EditSingleText.putTextExtras(intent, title, content, hint, 0, hint,
                        1, true, 32);
                editTarget = 0;
                baseFragment.startActivityForResult(intent, 8744);
            }
        } else if (id == R.id.group_desc_layout) {
            if (groupDescValue != null) {
                String content = groupDescValue.getText().toString();
                Intent intent = NormalActivity.buildEditGroupInfoFieldIntent(context, 1, groupId, groupNumber);
                String title = getResources().getString(R.string.group_info_group_desc);
                String hint = getResources().getString(R.string.hint_input_what, title);
                EditSingleText.putTextExtras(intent, title, content, hint, 0, null,
                        3, true, 100);
                editTarget = 1;
                baseFragment.startActivityForResult(intent, 8744);
            }
        } else if (id == R.id.group_setting_layout) {//权限设置
            getContext().startActivity(GroupPermissionSwitchFragment.createIntent(getContext(), hasPermission));
        } else if (id == R.id.setting_item) {
            if (groupId != null && groupNumber != null) {
                baseFragment.startActivity(NormalActivity.buildGroupExtrasIntent(context, groupId, groupNumber, groupNameValue.getText().toString(), groupType));
            }
        } else if (id == R.id.managers_layout) {
            if (groupId != null && groupNumber != null) {
                baseFragment.startActivity(NormalActivity.createMessageContactIntent2(context, groupId, groupNumber, groupNameValue.getText().toString(), groupType));
            }
        } else if (id == R.id.title_left_img_btn) {
            baseFragment.getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn || id == R.id.title_right_btn || id == R.id.exit) {
            showExitMenu();
        } else if (id == R.id.join) {
            if (groupId != null) {
                new GroupManager(context.getApplicationContext()).joinGroupByNumber(userId, groupId, new WeakRefResponseListener(this));
                baseFragment.showProgress(R.string.group_info_joining, false);
            }
        } else if (id == R.id.avatar) {//查看头像
            ViewImage item = new ViewImage();
            boolean editable = false;
            if (StringUtils.isEmpty(avatarUrl)) {
                if ("2".equals(groupType) || "22".equals(groupType)) {
                    item.setResId(R.drawable.bg_default_class_cover_image);
                } else {
                    item.setResId(R.drawable.bg_default_group_cover_image);
                }
            } else {
                item.setUrl(avatarUrl);
                editable = true;
            }
            ArrayList<ViewImage> items = new ArrayList<ViewImage>();
            items.add(item);
            Intent intent = ViewImages.createImageListIntent(context, items, 0);
            ViewImages.putSaveEnabled(intent, editable);
            baseFragment.startActivity(intent);
        } else if (id == R.id.user_avatar) {
            // Changing the avatar does nothing while offline; otherwise the picker reports a path
            // to onPathSelected and then an upload to onUploadFinished.
            if (Utility.isNetworkConnected(context)) {
                getChangeAvatarUtil().showChooser();//修改群组头像
            }
        } else if (id == R.id.edu_date_layout) {
            if (eduSelector != null) {
                eduSelector.showAfterHidingKeyboard();
            }
        } else if (id == R.id.campus_layout) {

            // The campus row acts only once a group number is known. With no auth status and no
            // parent name it opens type selection (type 0 for group type "2", 1 for every other
            // type) and fetches the group again on 8745. With status "2" or a parent id it opens
            // the school info screen; otherwise the tap does nothing.
            if (!StringUtils.isEmpty(groupNumber)) {
                if (StringUtils.isEmpty(authStatus) && StringUtils.isEmpty(campusName)) {
                    int campusType = !"2".equals(groupType) ? 1 : 0;
                    Intent intent = NormalActivity.buildSelectTypeIntent(context, groupId, groupNumber, groupNameValue.getText().toString(), campusType);
                    baseFragment.startActivityForResult(intent, 8745);
                } else if ("2".equals(authStatus) || !StringUtils.isEmpty(parentId)) {
                    Intent detailIntent = NormalActivity.buildSchoolInfoIntent(context, parentId, campusName);
                    baseFragment.startActivity(detailIntent);

                }

            }

        } else if (id == R.id.group_number_view) {//群二维码
            baseFragment.startActivity(NormalActivity.openShare(context, groupNumber, qrUri));
        } else if (id == R.id.send_word_layout) {
            baseFragment.startActivity(NormalActivity.openGroupTextSelect(context, groupId, groupNumber, groupNameValue.getText().toString()));
        } else if (id == R.id.group_image_layout) {//群像册
            if (groupId != null && groupNumber != null) {
                // The album page address is the yearbook path with the group number as groupId and
                // display 1, for example a base followed by
                // /business/yearbook/query?groupId=123&display=1.
                String url = ServerUrls.buildUrl("/business/yearbook/query");
                StringBuilder builder = new StringBuilder();
                builder.append(url);
                builder.append("?groupId=").append(groupNumber);
                builder.append("&display=").append("1");
                Intent intent = ViewWebPage.createIntent(context, groupNameValue.getText().toString(), builder.toString());
                ViewWebPage.putGroupInfo(intent, groupId, groupNumber, groupNameValue.getText().toString(), groupType, "1172");
                ViewWebPage.putYearBook(intent, true);
                ViewWebPage.putDisplayModel(intent, "1");
                baseFragment.startActivity(intent);
            }
        } else if (id == R.id.chat_item) {
            if (groupNumber != null) {
                // Chat opens with type "2" and the trimmed group name as its title.
                baseFragment.startActivity(Chat.newIntent(context, groupNumber, "2", groupNameValue.getText().toString().trim()));
            }
        } else if (id == R.id.course_group_column_layout) {//课程小节设置
            // Non-managers get the course cover screen. Managers get the section editor, with the
            // current sections and group ids attached only when section data has been loaded, and
            // its 8742 result replaces courseSortResp.
            if (!isManager) {
                baseFragment.startActivity(NormalActivity.buildCourseCoverIntent(context, groupId, groupNumber,
                        getResources().getString(R.string.course_group_add_column), "", false));
            } else {
                Intent intent = NormalActivity.buildCourseSectionIntent(context);
                if (courseSortResp != null && courseSortResp.getCategoryList() != null) {
                    intent.putExtra("text", courseSortResp.toJson());
                    intent.putExtra("group_number", groupNumber);
                    intent.putExtra("group_id", groupId);
                    intent.putExtra("course_section_edit", true);
                }
                baseFragment.startActivityForResult(intent, 8742);
            }

        } else if (id == R.id.course_group_rang_layout) {//课程标签设置
            // The tag editor receives the last tag reply JSON and the manager flag, and its title
            // differs for managers; its result returns as 8741.
            Intent intent = NormalActivity.buildCourseTagIntent(context);
            intent.putExtra("title", isManager
                    ? getResources().getString(R.string.course_group_updata_tag)
                    : getResources().getString(R.string.course_group_add_tag));
            intent.putExtra("course_updata_tag", "TURE");
            intent.putExtra("group_number", groupNumber);
            intent.putExtra("group_id", groupId);
            intent.putExtra("text", courseTag);
            intent.putExtra("is_manager", isManager);
            baseFragment.startActivityForResult(intent, 8741);
        } else if (id == R.id.course_onpen_set_layout) {//公开设置
            showOpenSetMenu(true);
        } else if (id == R.id.sort_view) {//课程分类
            showOpenSetMenu(false);
        } else if (id == R.id.teaching_time_view) {//上课时间
            if (teachingTimeValue != null) {
                editCourseField(2);
            }
        } else if (id == R.id.teaching_place_view) {//上课地点
            if (teachingPlaceValue != null) {
                editCourseField(3);
            }
        } else if (id == R.id.course_introduction_view) {//课程简介
            if (introductionValue != null) {
                editCourseField(4);
            }
        }
    }

    /**
     * Builds the exit menu once and clears it on later uses; a tap while it is showing is ignored.
     * Group type "1" gets the group wording, "2" the class wording, and anything else the generic
     * label. Item 0 is exit and item 1 is cancel, matching onItemSelected.
     */
    private void showExitMenu() {
        if (exitMenu == null || !exitMenu.isShowing()) {
            if (exitMenu == null) {
                exitMenu = new ActionMenu(getContext());
                exitMenu.setListener(this);
            } else {
                exitMenu.clear();
            }
            int text = R.string.exit;
            if ("1".equals(groupType)) {
                text = R.string.exit_group;
            } else if ("2".equals(groupType)) {
                text = R.string.exit_class;
            }
            exitMenu.addItem(0, text);
            exitMenu.addItem(1, R.string.cancel);
            exitMenu.show();
        }
    }

    /**
     * Unregisters the exit receiver and clears the field, so the next bindData registers a new
     * one; a local copy holds the receiver for the check and the call.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final MGReceiver exitReceiver = this.exitReceiver;
        if (exitReceiver != null) {
            exitReceiver.unregister();
            this.exitReceiver = null;
        }
    }

    /**
     * Looks up every child once; other methods mostly use these fields directly, so the layout
     * must contain each id. Start state: the course column, send word, settings and chat rows are
     * hidden, the education and campus arrows are hidden, and the avatar arrow stays off until
     * setupValueClicks turns it on.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        joinView = findViewById(R.id.join);
        joinView.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        avatarItem = (PrefItemView) findViewById(R.id.user_avatar);
        avatarItem.setValueView(avatarView);
        avatarItem.setArrowVisible(false);
        avatarItem.setOnClickListener(this);
        groupNameLabel = (TextView) findViewById(R.id.group_name_key);
        groupNameValue = (TextView) findViewById(R.id.group_name);
        groupNumberView = findViewById(R.id.group_number_view);
        groupNumberLabel = (TextView) findViewById(R.id.group_number_key);
        groupIdValue = (TextView) findViewById(R.id.group_id);
        qrCodeView = (ImageView) findViewById(R.id.group_q_code);
        groupNumberArrow = (ImageView) findViewById(R.id.group_number_arrow);
        groupDescValue = (TextView) findViewById(R.id.group_desc);
        campusNameValue = (TextView) findViewById(R.id.campus_name);
        campusItem = (PrefItemView) findViewById(R.id.campus_layout);
        campusItem.setValueView(campusNameValue);
        campusItem.setArrowVisible(false);
        eduDateLayout = findViewById(R.id.edu_date_layout);
        eduDateArrow = (ImageView) findViewById(R.id.edu_date_arrow);
        eduDateArrow.setVisibility(View.GONE);
        eduDateValue = (TextView) findViewById(R.id.group_edu_date);
        sendWordLayout = findViewById(R.id.send_word_layout);
        sendWordLayout.setOnClickListener(this);
        sendWordLayout.setVisibility(View.GONE);
        groupImageLayout = findViewById(R.id.group_image_layout);
        groupImageLayout.setOnClickListener(this);
        //课程设置
        courseColumnLayout = findViewById(R.id.course_group_column_layout);
        UIAction.setKeyTextRes(courseColumnLayout, R.string.course_group_add_column);
        courseColumnLayout.setOnClickListener(this);
        ViewUtil.hide(courseColumnLayout);

        //课程标签
        courseRangLayout = findViewById(R.id.course_group_rang_layout);
        courseRangLayout.setOnClickListener(this);
        // The course rows share one item layout, each with child views whose ids are value and
        // arrow, looked up inside the row.
        courseTagValue = (TextView) courseRangLayout.findViewById(R.id.value);
        UIAction.setKeyTextRes(courseRangLayout, R.string.course_group_add_tag);

        //课程分类
        sortView = findViewById(R.id.sort_view);
        sortValue = (TextView) sortView.findViewById(R.id.value);
        UIAction.setKeyTextRes(sortView, R.string.create_course_sort);

        //公开设置
        courseOpenLayout = findViewById(R.id.course_onpen_set_layout);
        courseOpenValue = (TextView) courseOpenLayout.findViewById(R.id.value);
        courseOpenArrow = courseOpenLayout.findViewById(R.id.arrow);
        UIAction.setKeyTextRes(courseOpenLayout, R.string.course_group_add_open_rang);

        //上课时间
        teachingTimeView = findViewById(R.id.teaching_time_view);
        UIAction.setKeyTextRes(teachingTimeView, R.string.create_course_teaching_time);
        teachingTimeValue = (TextView) teachingTimeView.findViewById(R.id.value);

        //上课地点
        teachingPlaceView = findViewById(R.id.teaching_place_view);
        UIAction.setKeyTextRes(teachingPlaceView, R.string.create_course_teaching_place);
        teachingPlaceValue = (TextView) teachingPlaceView.findViewById(R.id.value);

        //课程简介
        introductionView = findViewById(R.id.course_introduction_view);
        UIAction.setKeyTextRes(introductionView, R.string.create_course_introduction);
        introductionValue = (TextView) introductionView.findViewById(R.id.value);

        managersView = findViewById(R.id.managers_layout);
        managersView.setOnClickListener(this);
        managerAvatars = (ManagerAvatarsBar) findViewById(R.id.manager_avatars);
        UIAction.initValueItem(this, R.id.group_setting_layout, R.string.group_setting_title, this);
        settingItem = findViewById(R.id.setting_item);
        settingItem.setVisibility(GONE);
        settingItem.setOnClickListener(this);
        chatItem = findViewById(R.id.chat_item);
        chatItem.setOnClickListener(this);
        chatItem.setVisibility(GONE);
        exitButton = (TextView) findViewById(R.id.exit);
        exitButton.setOnClickListener(this);
        eduSelector = (EduStartSelector) findViewById(R.id.edu_selector);
        eduSelector.setPickerEventListener(this);
        personInfoEdit = (PersonInfoEditView) findViewById(R.id.person_info_edit);
    }

    /**
     * Must run before bindData, since it loads the user id and context that bindData, setGroupType
     * and the requests read. baseFragment is set here and again by bindData.
     */
    public void setFragment(BaseResponseFragment f) {
        this.userId = UserInfo.getInstance().getUserId();
        this.context = getContext();
        this.baseFragment = f;
    }

    /**
     * Replies arrive through WeakRefResponseListener and are dispatched on the request id the call
     * was sent with; unknown ids are ignored. Failures are reported through showResponseError with
     * the fragment and response.
     */
    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Success needs no view change; this case, like 2055 and 2844, only reports failures.
            case 256: {
                baseFragment.hideProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                } else {
                    UIAction.showResponseError(baseFragment, context, response, 0);
                }
                break;
            }

            case 257: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // On success the screen finishes with the group id as its result.
                    Intent intent = new Intent();
                    intent.putExtra("group_id", groupId);
                    baseFragment.setResultAndFinish(intent);
                } else {
                    baseFragment.hideProgress();
                    UIAction.showResponseError(baseFragment, context, response, 0);
                }
                break;
            }

            case 260: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // A successful exit closes the screen; the progress is left up until then and
                    // hidden only on failure.
                    baseFragment.closeSelf();
                } else {
                    baseFragment.hideProgress();
                    UIAction.showResponseError(baseFragment, context, response, 0);
                }
                break;
            }

            case 263: {
                baseFragment.hideProgress();
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // The saved avatar is shown from uploadedAvatarId, and a broadcast carries the
                    // group number and file id so other screens can update; without groupEntity
                    // the broadcast goes out without those extras.
                    setIconValue(uploadedAvatarId);
                    Intent i = new Intent("cn.soldalix.yjl.ly.action.EDIT_GROUP_AVATAR");
                    if (groupEntity != null) {
                        i.putExtra("group_number", groupEntity.getNumber());
                        i.putExtra("file_id", uploadedAvatarId);
                    }
                    GroupManager.sendBroadcast2(context, i);
                } else {
                    UIAction.showResponseError(baseFragment, getContext(), response, 0);
                }
                break;
            }

            case 1280: {
                CategoryResp resp1 = (CategoryResp) response.getData();
                if (resp1 != null && resp1.getCode() == 1) {
                    // Category list for the education-date picker.
                    ArrayList<CategoryResp.Category> categories = resp1.getCategoryList();
                    if (categories != null && !categories.isEmpty()) {
                        setCategories(categories);
                    }
                }
                break;
            }

            case 2055: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                } else {
                    UIAction.showResponseError(baseFragment, context, response, 0);
                }
                break;
            }

            case 2059: {
                baseFragment.hideProgress();
                GroupResp resp2 = (GroupResp) response.getData();
                if (resp2 != null && resp2.getCode() == 1) {
                    // The class member change succeeded, so the group is fetched again by number
                    // with request 265.
                    new GroupManager(context.getApplicationContext()).findGroupByIdWithRequest(265, groupNumber, userId, new WeakRefResponseListener(this));
                } else {
                    UIAction.showResponseError(baseFragment, context, response, 0);
                }
                break;
            }

            case 2828: {//设置课程小节
                CategoryResp catResp = (CategoryResp) response.getData();
                if (catResp != null && catResp.getCode() == 1) {
                    // Section data kept for the section editor.
                    courseSortResp = catResp;
                } else {
                    UIAction.showResponseError(baseFragment, context, response, 0);
                }
                break;
            }

            case 2836://课程标签
            {
                //获取课程标签数据返回
                CategoryResp rangResp = (CategoryResp) response.getData();
                if (rangResp != null && rangResp.getCode() == 1) {
                    // The whole reply is kept as JSON for the tag editor, then the names of
                    // selected tags are joined with no separator: tags A (selected), B (not) and C
                    // (selected) show "AC". An empty list or no selected tag keeps the current
                    // label.
                    courseTag = rangResp.toJson();
                    ArrayList<CategoryResp.Category> tagList = rangResp.getCategoryList();

                    if (tagList == null || tagList.size() <= 0) {
                        break;
                    }

                    StringBuilder strBulder = new StringBuilder();
                    for (CategoryResp.Category c : tagList) {
                        if (c == null) {
                            return;
                        }
                        if (c.getIsSelect() != null && c.getIsSelect() == Constants.YesNoFlag.YES) {
                            strBulder.append(c.getName());
                        }
                    }

                    if (strBulder.toString().length() > 0) {
                        courseTagValue.setText(strBulder.toString());
                    }

                } else {
                    UIAction.showResponseError(baseFragment, context, response, 0);
                }
                break;
            }

            case 2844: {
                baseFragment.hideProgress();
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {

                } else {
                    UIAction.showResponseError(baseFragment, context, response, 0);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Sends a course record with the group number, the group id and, if non-empty, the category;
     * it carries no name, and the category is the only value set beyond the ids.
     */
    private void submitGroupName(String name) {
        CourseDetailResp.CourseInfo courseInfo = new CourseDetailResp.CourseInfo();
        courseInfo.setGroupNumber(groupNumber);
        courseInfo.setGroupId(Long.valueOf(groupId));
        if (!StringUtils.isEmpty(name)) {
            courseInfo.setCategory(name);
        }
        CourseDetailResp courseDetailResp = new CourseDetailResp();
        courseDetailResp.setCourseInfo(courseInfo);
        baseFragment.showProgress(R.string.submitting_data, false);
        new GroupManager(getContext().getApplicationContext()).addCourseGroup(courseDetailResp, userId, new WeakRefResponseListener(this));
    }

    /**
     * Main entry that fills the screen. With a server GroupInfo and an empty member list it reads
     * the server object; otherwise, given a group id, it reads the local row and requests a server
     * refresh. Both paths then decide join or exit and editability, and for type "2" they also
     * load education categories.
     */
    public void bindData(BaseResponseFragment fragment,
                         GroupInfo groupInfo,
                         List<GroupRelationInfo> memberList,
                         String groupId, Uri qrUri, boolean hasPermission) {

        this.baseFragment = fragment;
        this.qrUri = qrUri;
        this.memberList = memberList;
        this.groupId = groupId;
        this.hasPermission = hasPermission;
        // The receiver is created once; the broadcast's int "text" extra shows the exit button
        // when it is 1, and 1 is assumed when the extra is missing.
        if (exitReceiver == null) {
            exitReceiver = new MGReceiver(fragment, new MGReceiver.ReceiverCallback() {
                @Override
                public void onReceive(Intent it, int receiverCode) {
                    int exit = it.getIntExtra("text", 1);
                    exitButton.setVisibility(1 == exit ? VISIBLE : GONE);
                }
            }, "action_exit_group");

        }
        // Course rows start hidden on each bind; only setGroupType and initCourseViews show them
        // again.
        ViewUtil.hide(courseRangLayout);
        ViewUtil.hide(introductionView);
        ViewUtil.hide(teachingPlaceView);
        ViewUtil.hide(teachingTimeView);
        ViewUtil.hide(sortView);
        ViewUtil.hide(courseOpenLayout);
        if (groupInfo != null && Utility.isEmpty(memberList)) {
            this.groupInfo = groupInfo;
            groupNumber = groupInfo.getNumber();
            groupIdValue.setText(StringUtils.nullToEmpty(groupNumber));
            groupNameValue.setText(StringUtils.nullToEmpty(groupInfo.getName()));
            groupDescValue.setText(StringUtils.nullToEmpty(groupInfo.getDescription()));
            authStatus = groupInfo.getAuthStatus();
            // Campus text is copied only for statuses other than "1" and "3", leaving room for
            // setGroupType's status label.
            if (!"1".equals(authStatus) && !"3".equals(authStatus)) {
                campusNameValue.setText(StringUtils.nullToEmpty(groupInfo.getCampusName()));
            }
            String eduYear = groupInfo.getEduYear();
            if (StringUtils.isNotEmpty(eduYear)) {
                // The year is formatted through the edu_year_fmt string; an empty year leaves the
                // layout text.
                eduDateValue.setText(StringUtils.nullToEmpty(getContext().getString(R.string.edu_year_fmt, eduYear)));
            }
            // A missing parent id becomes "", so onClick's isEmpty check treats it as absent.
            parentId = groupInfo.getParentId() == null ? "" : String.valueOf(groupInfo.getParentId());
            campusName = groupInfo.getParentName();
            setIconValue(groupInfo.getAvatar());
            // With members, the first relation for the current user whose status is not "d"
            // becomes myRelation; without members, the local membership row is queried instead.
            if (memberList != null && !memberList.isEmpty()) {
                for (GroupRelationInfo relationInfo : memberList) {
                    if (relationInfo != null && StringUtils.nullSafeEquals(this.userId, relationInfo.getUserId())) {
                        if (!"d".equals(relationInfo.getStatus())) {
                            myRelation = relationInfo;
                            hasJoined = true;
                            break;
                        }
                    }
                }
            } else {
                joinInfo = ContentQueries.GroupMember.queryMember(context, groupNumber, this.userId, this.userId);
            }
            // isManager is recomputed from the relation type before setGroupType runs, since that
            // method reads it.
            isManager = false;
            if (myRelation != null) {
                String type = myRelation.getType();
                isManager = "1".equals(type);
            }

            setGroupType(groupInfo.getType());
            setQrCodeEnabled(groupInfo.getQrCodeUrl());

            if (personInfoEdit != null) {
                personInfoEdit.bindData(fragment, userId, this.userId, groupInfo.getNumber(), groupInfo.getType());
            }
            chatItem.setVisibility(View.GONE);
        } else if (StringUtils.isNotEmpty(groupId)) {
            String userId = this.userId;
            // The local row is looked up with the QR uri, group id and user; if none exists, the
            // views keep their layout values, but the server refresh below still runs.
            groupEntity = ContentQueries.GroupInfo2.exists(context, qrUri, groupId, userId);
            if (groupEntity != null) {
                groupNumber = groupEntity.getNumber();
                // groupType is first taken from getGId(); setGroupInfo replaces it with the row's
                // type shortly after.
                groupType = groupEntity.getGId();
                groupIdValue.setText(StringUtils.nullToEmpty(groupNumber));
                if (groupNumber != null) {
                    joinInfo = ContentQueries.GroupMember.queryMember(context, groupNumber, userId, userId);
                    if (joinInfo != null) {
                        hasJoined = true;
                    }
                }
                if (joinInfo != null ) {
                    isManager = "1".equals(joinInfo.getRole());
                }
                setGroupInfo(groupEntity);
                // When AppConfig.isClassOrParent accepts the type and sub type, managers get
                // cached and fresh section data and every user gets tag data.
                if (AppConfig.isClassOrParent(groupType, groupEntity.getSubType())) {
                    //管理员加载课程小节数据
                    if (isManager) {
                        loadCourseCategory(userId, groupNumber);
                    }

                    //加载课程标签
                    loadCourseTags(userId, groupNumber);
                }

                //按群类型显示群像册
                if ("1".equals(groupType) || "2".equals(groupType) || "5".equals(groupType)) {
                    // The album row shows only for types "1", "2" and "5".
                    groupImageLayout.setVisibility(View.VISIBLE);
                }

                setQrCodeEnabled(groupEntity.getQrCodeUrl());

            }
            // With permission the group is refreshed by id with request 307; otherwise it is
            // refreshed by number with request 265.
            if (hasPermission){
                new GroupManager(context).findGroupByGroupIdWithRequest(this.userId, groupId, 307, new WeakRefResponseListener(this));
            }else {
                new GroupManager(context.getApplicationContext()).findGroupByIdWithRequest(265, groupNumber, userId, new WeakRefResponseListener(this));
            }
            if (managerAvatars != null) {
                managerAvatars.loadManagers(groupNumber, userId);
            }
            if (personInfoEdit != null) {
                personInfoEdit.bindData(fragment, this.userId, this.userId, groupNumber, groupType);
            }
            chatItem.setVisibility(View.GONE);
        }

        // A final membership check after either path; it can set hasJoined but never clears it.
        if (ContentQueries.GroupMember.queryMember(context, groupNumber, this.userId, this.userId) != null) {
            hasJoined = true;
        }

        // Joined users see the exit button with the generic label, except for type "22"; users
        // with permission only see no exit; everyone else gets the join button. The settings row
        // stays hidden in every case.
        if (hasJoined || hasPermission) {
            if (hasJoined) {
                if (!"22".equals(groupType)) {
                    exitButton.setVisibility(View.VISIBLE);
                    exitButton.setText(R.string.exit);
                }
            } else {
                exitButton.setVisibility(View.GONE);
            }
            settingItem.setVisibility(GONE);
        } else {
            joinView.setVisibility(VISIBLE);
            exitButton.setVisibility(View.GONE);
            settingItem.setVisibility(GONE);
        }

        // Name, description and avatar become editable for managers or when the user info dirty
        // flag is set; otherwise the avatar row stops responding to taps.
        if (isManager || UserInfo.getInstance().dirty) {
            setupValueClicks();
        } else {
            avatarItem.setClickable(false);
        }
        // For type "2" the cached category list is applied at once and a fresh list is requested
        // from the cache's max id: a cached max id of 40 asks from 40, and no cache asks from 0.
        // updateExitVisibility then overrides the exit button from the withdraw flag.
        if ("2".equals(groupType)) {
            String key = CategoryLogic.buildCategoryFileName(this.userId, null, null,
                    "3", null, null, null, null);
            CategoryResp category = Utility.loadCacheJson(context, this.userId, key, CategoryResp.class);
            long maxDesignId = 0;
            if (category != null) {
                setCategories(category.getCategoryList());
                if (category.getMaxId() > 0) {
                    maxDesignId = category.getMaxId();
                }
            }
            new CategoryLogic(context.getApplicationContext()).
                    requestCategoryList(this.userId, maxDesignId,
                            "3",
                            new WeakRefResponseListener(this));
            updateExitVisibility(groupInfo);
        }
    }

    /**
     * Marks the name and description rows as editable and wires their parent rows to onClick, then
     * shows the avatar row's arrow.
     */
    private void setupValueClicks() {
        setValueViewLayoutParams(groupNameValue);
        ((View) groupNameValue.getParent()).setOnClickListener(this);
        setValueViewLayoutParams(groupDescValue);
        ((View) groupDescValue.getParent()).setOnClickListener(this);
        avatarItem.setArrowVisible(true);
    }

    /**
     * Applies cached section data at once when its code is 1, then requests fresh data; the cache
     * key is built from the user, the "course_category" type and the group number.
     */
    private void loadCourseCategory(String userId, String groupNumber) {
        String key = CourseManager.buildCourseFileName(userId, "course_category",
                groupNumber, null);

        CategoryResp categoryResp = Utility.loadCacheJson(context, userId, key, CategoryResp.class);
        if (categoryResp != null) {
            if (categoryResp.getCode() == 1) {
                courseSortResp = categoryResp;
            }
        }

        CourseManager manager = new CourseManager(context.getApplicationContext());
        manager.getCourseGroupCatalog("", userId, groupNumber, "course_category",
                true, false, false, new WeakRefResponseListener(this));
    }

    /**
     * Shows the cached selected tag names at once, joined with no separator, then requests fresh
     * tags under the "course_tag" type.
     */
    private void loadCourseTags(String userId, String groupNumber) {
        String key = CourseManager.buildCourseFileName(userId, "course_tag",
                groupNumber, null);

        CategoryResp course = Utility.loadCacheJson(context, userId, key, CategoryResp.class);
        if (course != null) {
            if (course.getCode() == 1) {
                ArrayList<CategoryResp.Category> tagList = course.getCategoryList();

                if (tagList != null && tagList.size() > 0) {
                    StringBuilder strBulder = new StringBuilder();
                    for (CategoryResp.Category c : tagList) {
                        if (c.getIsSelect() != null && c.getIsSelect() == 1) {
                            strBulder.append(c.getName());
                        }
                    }

                    if (strBulder.toString().length() > 0) {
                        courseTagValue.setText(strBulder.toString());
                    }
                }
            }
        }
        CourseManager manager = new CourseManager(context.getApplicationContext());
        manager.getCourseTagInfos(userId, groupNumber, "course_tag", true, new WeakRefResponseListener(this));
    }

    /**
     * Called by the owner when the screen goes away: it releases the exit menu, destroys the
     * manager avatar bar, releases the avatar picker and dismisses the open-set menu. The menu and
     * picker fields are cleared, so later use recreates them.
     */
    public void release() {
        if (exitMenu != null) {
            exitMenu.release();
            exitMenu = null;
        }

        if (managerAvatars != null) {
            managerAvatars.destroy();
        }
        if (avatarUtil != null) {
            avatarUtil.release();
            avatarUtil = null;
        }
        if (openSetMenu != null) {
            if (openSetMenu.isShowing()) {
                openSetMenu.dismiss();
            }
            openSetMenu = null;
        }
    }

    /**
     * Picker callback after an image is chosen; the image is uploaded at once with the cover
     * upload message, and the result arrives in onUploadFinished.
     */
    @Override
    public void onPathSelected(ImagePicker compressPicUtil, String filePath) {
        compressPicUtil.upload(filePath, R.string.uploading_cover_page, false);
    }

    /**
     * A non-empty file id is kept in uploadedAvatarId and saved on the group, and the save reply
     * shows it. An empty id means the upload failed, so the progress is hidden and the error
     * shown.
     */
    @Override
    public void onUploadFinished(ImagePicker compressPicUtil, String fileId, Response response) {
        if (!StringUtils.isEmpty(fileId)) {
            uploadedAvatarId = fileId;
            new GroupManager(getContext().getApplicationContext()).updateGroupInfo(Long.parseLong(groupId), uploadedAvatarId, userId, new WeakRefResponseListener(this));
        } else {
            baseFragment.hideProgress();
            UIAction.showResponseError(baseFragment, getContext(), response, 0);
        }
    }
}
