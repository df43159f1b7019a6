/*
 * Shows a group member's profile card header and wires up its edit actions. After inflation,
 * onFinishInflate binds the child rows and hides most of them; init then reads the viewed person's
 * and the current user's membership rows from the local content provider, picks which rows are
 * visible and which accept taps, and asks the server for relation info. Server replies come into
 * onResponse and are posted to a Handler, so handleResponse runs on the handler's thread.
 * Content-provider changes go through the same Handler and rerun refreshView. Edits go out through
 * SchoolClassLogic.modifyUserInfos, and release must be called to unregister the observer and the
 * local broadcast receiver.
 */
package cn.soldalix.groups.ui.view;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.UserState;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.UserData;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.MyCourseList;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.AddParentFragment;
import cn.soldalix.groups.ui.fragment.EditGroupNickNameFragment;
import cn.soldalix.groups.ui.fragment.EditStudentNumberFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.fragment.SelectPostionCategoryFragment;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.architecture.comm.AppConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The view is its own listener for clicks, picker events, the phone menu, the image picker and
 * server responses. It keeps two sets of rows: the read-only info rows under infoItemView and the
 * "my" rows under myItemView. refreshView shows one set or the other depending on who is viewed
 * and what the current user may edit.
 */
public class PersonCardHeaderView extends DetectKeyboardRelativeLayout implements Handler.Callback,
        View.OnClickListener, Response.ResponseListener,
        ParentView.ParentSelectListener, PickerBase.PickerEventListener, ActionMenu.ActionMenuListener, ImagePicker.PathListener, ImagePicker.UploadListener {

    /**
     * Created in every constructor with this view as its callback. Message 1 triggers a refresh;
     * any other message carries a Response for handleResponse.
     */
    private Handler handler;
    private Context context;

    private View rootView;
    private View infoItemView;
    private PrefItemView avatarItemView;
    private ImageView avatarView;
    private View mobileLayout, teacherCourseLayout, birthdayRowLayout, studentNoLayout;
    private TextView mobileView, teacherCourseView, birthdayRowView, studentNoView;
    private PrefItemView nickNameLayout;
    private LinearLayout childLayout;
    private ParentView parentView; // 家长布局(教师、学生、学生家长、领导看到的是全是一样的)

    private TextView nickNameKeyView;
    private TextView nickNameView;
    private View myMobileLayout;
    private TextView myMobileView;
    private View birthdayLayout;
    private TextView birthdayView;
    private View myTeacherCourseLayout;
    private TextView myTeacherCourseValueView;
    private LinearLayout myChildLayout;
    private View studentNumberLayout;
    private TextView studentNumberView;
    private ParentView myParentView; // 我的家长布局(学生自己看到的界面)
    private View growRecordLayout;
    private View recordLayout;
    private View spaceLayout;
    private View medalLayout;
    private View honorLayout;
    private View physicalDevelopLayout;
    private View studentGrowRecordLayout;
    private View studentRecordLayout;
    private View studentSpaceLayout;
    private View studentMedalLayout;
    private View studentHonorLayout;
    private View studentPhysicalDevelopLayout;
    private ImageView positionArrowView;
    private ImageView myPositionArrow;
    private View positionViewLayout;
    private TextView positionView, myPositionView;
    private View myPositionLayout;
    private LinearLayout addParentLayout;
    private View qrCodeView;

    /**
     * Container for the editable "my info" rows. refreshMyInfoView makes it visible even when
     * another person is viewed, as long as the current user may edit.
     */
    private View myItemView;
    /**
     * Set in init. Most click and response paths call into it, so init must run before the user
     * can interact with the view.
     */
    private BaseResponseFragment host;

    /**
     * The identifiers below are assigned in init and used as the query keys for every provider
     * lookup and server request.
     */
    private String currentUserId;
    private String personId;
    private String groupId;
    private String qrCodeText,personName;
    private String sourceType;
    private ArrayList<String> selectedIds;
    /**
     * Reassigned from viewedRelation.getUserType() inside refreshView. refreshDutyInfo runs before
     * that assignment, so it sees the value left by the previous refresh, which is null on the
     * first one.
     */
    private String roleType;
    /**
     * Supplied through setDatePicker. While it is null, the birthday rows ignore taps and
     * onConfirm does nothing.
     */
    protected DatePickerBase datePicker;
    /**
     * Records of meta type "m_user_duty" loaded by refreshDutyInfo. getSelectId uses their keys to
     * seed the position picker.
     */
    private ArrayList<ContentQueries.MsgExtRecord> dutyList;
    /**
     * Records of meta type "m_teach_course". They are only reloaded when roleType is "2", so
     * otherwise they keep whatever an earlier refresh stored.
     */
    private ArrayList<ContentQueries.MsgExtRecord> teacherCourses;
    /**
     * Rebuilt only when roleType is "3" and the child query returns rows; otherwise it keeps its
     * previous contents.
     */
    private ArrayList<ContentQueries.GroupMember> childRelations;
    /**
     * Records of meta type "m_show_mobile". The last element is treated as the current setting,
     * both for the checkbox state and when the toggle is saved.
     */
    private ArrayList<ContentQueries.MsgExtRecord> showMobileRelations;
    /**
     * Membership row of personId in groupId as seen by the current user. When it is null,
     * refreshView hides rootView, and most click handlers do nothing.
     */
    private ContentQueries.GroupMember viewedRelation;
    /**
     * The member whose birthday row opened the date picker. onConfirm sends the new date for this
     * member.
     */
    private ContentQueries.GroupMember birthdayRelation;
    private ContentQueries.GroupMember currentUserRelation;
    private LinearLayout positionLayout;
    private View studentNoArrow,classInfoArrow;
    private CheckBox mobileOnCheckBox;
    private View mobileOnLayout;
    private TextView mobileOnKeyView;
    private boolean canEdit;
    private String avatarUrl;
    private StatusListener statusListener;
    private ActionMenu actionMenu;
    /**
     * The number last passed to showPhoneMenu. The call, SMS, copy and timetable actions all read
     * it.
     */
    private String phoneNumber;
    private ImagePicker changeAvatarUtil;
    /**
     * Set by release. From then on handleResponse drops every reply that arrives.
     */
    private boolean detached;
    private ContentChangeObserver contentObserver;
    private RelationInfoCallback relationCallback;
    private MembersReceiver membersReceiver;
    private TextView positionValueView;
    /**
     * Recomputed on each refreshView from the current user's row and the group's flag.
     */
    private boolean nickNameEditable = false;
    private View positionArrow;
    /**
     * Holds getIsStay() of the current user's row as a string, or the logged-in user's email when
     * that row is missing. It is compared with "1" and "2" for the nickname and record
     * permissions.
     */
    private String relationType;
    /**
     * Once the picker has returned a result, this stays true, so getSelectId stops re-adding keys
     * from dutyList and the user's last selection is kept.
     */
    private boolean positionChanged;

    /**
     * All four constructors store the context and create the handler. The handler must exist
     * before init gives it to the content observer.
     */
    public PersonCardHeaderView(Context context) {
        super(context);
        this.context = context;
        handler = new Handler(this);
    }

    public PersonCardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        handler = new Handler(this);
    }

    public PersonCardHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        handler = new Handler(this);
    }

    public PersonCardHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        handler = new Handler(this);
    }

    //填充个人信息中孩子信息的布局
    private void fillChildViews(LinearLayout parent, ArrayList<ContentQueries.GroupMember> relationInfoItems) {
        // Clearing first keeps repeated refreshes from stacking duplicate rows; a null or empty
        // list leaves the container empty.
        parent.removeAllViews();
        if (relationInfoItems == null || relationInfoItems.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);

        for (ContentQueries.GroupMember info : relationInfoItems) {
            // Inflated with attachToRoot false and then added explicitly with addView.
            View itemView = inflater.inflate(R.layout.pref_item_a, parent, false);
            View item = itemView.findViewById(R.id.item);
            // The member travels as the tag, and the id is replaced with R.id.student_name. That
            // makes onClick route taps on these rows to the child-profile branch instead of the
            // R.id.item birthday branch.
            item.setTag(info);
            item.setId(R.id.student_name);
            item.setOnClickListener(this);
            TextView keyView = (TextView) itemView.findViewById(R.id.key);
            TextView valueView = (TextView) itemView.findViewById(R.id.value);

            parent.addView(itemView);
            keyView.setText(context.getString(R.string.identity_student));
            valueView.setText(StringUtils.nullToEmpty(info.getName()));
        }
    }

    /**
     * Walks the metadata of a server relation. Every "m_student_no" entry shows both
     * student-number rows, hides their arrows and writes its value into both text views, so the
     * last such entry wins.
     */
    private void applyRelationInfo(GroupRelationInfo relationInfo) {

        List<MetaData> mList = relationInfo.getMetaDatas();
        if (Utility.isNotEmpty(mList)){
            for(MetaData metaData : mList){
                if ("m_student_no".equals(metaData.getMetaType())) {
                    studentNoLayout.setVisibility(View.VISIBLE);
                    studentNumberLayout.setVisibility(View.VISIBLE);
                    hideStudentNumberViews();
                    setStudentNumber(metaData.getObj());
                }
            }
        }
    }

    /**
     * 判断电话号码
     */
    private static boolean matchesPattern(String text, String pattern) {
        // Pattern.matches must match the whole string, not a substring; a null text returns false
        // without running the regex.
        return text != null && Pattern.matches(pattern, text);
    }

    /**
     * Stores the number for the menu callbacks. The menu is created once and its items are
     * recycled on later calls, so items are not added twice.
     */
    private void showPhoneMenu(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        if (actionMenu == null) {
            actionMenu = new ActionMenu(context);
            actionMenu.setListener(this);
        } else {
            actionMenu.recycleItems();
        }
        // Item ids 0, 1, 2 and 4 must stay in step with the switch in onItemSelected.
        actionMenu.addItem(0, R.string.number_option_call);
        actionMenu.addItem(1, R.string.number_option_sms);
        actionMenu.addItem(2, R.string.number_option_copy);


        // The timetable item appears only in the TO_B build, and only when the viewer has canEdit
        // or is the viewed member's parent (the current user id equals
        // viewedRelation.getParentId()).
        if ((canEdit || (viewedRelation != null && StringUtils.isSameOrEqual(currentUserId, viewedRelation.getParentId())))
                && cn.soldalix.groups.AppConfig.version == Versions.TO_B) {
            actionMenu.addItem(4, R.string.group_time_table_edit);
        }
        actionMenu.show();
    }

    //刷新职务信息的布局
    private void refreshDutyInfo() {
        // School groups return here, so the position row stays hidden as onFinishInflate left it.
        if (cn.soldalix.architecture.comm.AppConfig.isSchoolGroup(sourceType)) {
            return;
        }
        boolean edit = false;
        if (viewedRelation != null) {
            // Role type two lets the person edit themselves, and also lets the current user edit
            // when they are the viewed row's parent id. Role type four allows self-edit only.
            if (cn.soldalix.architecture.comm.AppConfig.isTypeTwo(roleType)) {
                String mType = viewedRelation.getParentId();
                if (StringUtils.nullSafeEquals(currentUserId, personId) || currentUserId.equals(mType)) {
                    edit = true;
                }
            } else if (cn.soldalix.architecture.comm.AppConfig.isTypeFour(roleType)) {
                if (StringUtils.nullSafeEquals(personId, currentUserId)) {
                    edit = true;
                }
            }
        }

        //家长角色不显示职务
        if (cn.soldalix.architecture.comm.AppConfig.isTypeThree(roleType)){
            positionLayout.setVisibility(View.GONE);
        }
        // The arrow and the click listener are only ever switched on here, never off, so once a
        // refresh enables editing it stays enabled.
        if (edit || canEdit) {
            positionArrow.setVisibility(View.VISIBLE);
            positionLayout.setOnClickListener(this);
        }
        dutyList = ContentQueries.MsgExtRecord.queryByCIdMTEx(getContext(), currentUserId, "m_user_duty", personId, groupId);

        // Joins the duty texts with the comma resource and then drops the last character. For
        // example, "A" and "B" become "A,B," and then "A,B"; this relies on the separator being a
        // single character.
        if (dutyList != null && !dutyList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (ContentQueries.MsgExtRecord record : dutyList) {
                sb.append(record.getObj());
                sb.append(getContext().getString(R.string.comma_format_string));
            }
            if (sb.length() > 1) {
                sb = sb.deleteCharAt(sb.length() - 1);
            }
            positionValueView.setText(sb.toString());
        } else {
            positionValueView.setText("");
        }
    }

    /**
     * Order of work: toggle the row sets, load both membership rows, derive relationType, refresh
     * the duties, set the nickname permission, then fill the rows for the viewed role.
     */
    private void refreshView() {
        // 我的信息
        if (StringUtils.nullSafeEquals(personId, currentUserId)) {
            myItemView.setVisibility(View.VISIBLE);
            infoItemView.setVisibility(View.GONE);
        } else {
            myItemView.setVisibility(View.GONE);
            infoItemView.setVisibility(View.VISIBLE);
        }
        viewedRelation = ContentQueries.GroupMember.queryMember(getContext(), groupId, personId, currentUserId);
         currentUserRelation = ContentQueries.GroupMember.queryMember(getContext(), groupId, currentUserId, currentUserId);
        // The GroupInfo2 row returned here supplies getIsMN, which is the group-wide flag that
        // allows nickname edits.
        ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(getContext(), ProviderUris.Group2.uri, groupId, currentUserId);
        if (currentUserRelation != null) {
            relationType = String.valueOf(currentUserRelation.getIsStay());
        }else {
            relationType = UserInfo.getInstance().getEmail();
        }
        refreshDutyInfo();
        // true 有权限编辑昵称
        boolean modifyNickName = ((currentUserRelation != null && ("1".equals(relationType))) || (groupInfo != null && Constants.EnableFlag.ENABLED.intValue() == groupInfo.getIsMN()));
        nickNameEditable = modifyNickName;
        // The listener is set or cleared on every refresh, so a change in permission takes effect
        // immediately.
        if (nickNameEditable) {
            nickNameLayout.setOnClickListener(this);
        } else {
            nickNameLayout.setOnClickListener(null);
        }
        if (viewedRelation != null) {
            // 头像
            ImageDisplayUtils.displayAvatar(avatarView, viewedRelation.getType());
            //角色
           roleType = viewedRelation.getUserType();

           Resources res = getResources();
            // For role "2", if the name already contains the teacher section text it is shown as
            // is. Otherwise it is wrapped with user_info_teacher_fmt, which keeps the suffix from
            // being added twice.
            if ("2".equals(roleType)) {
                //老师类型会有可能已经在教师后缀
                String nickName= viewedRelation.getName();
                if(StringUtils.isNotBlank(nickName) && nickName.contains(res.getString(R.string.list_section_teacher))){
                    nickNameView.setText(nickName);
                }else{
                    nickNameView.setText(res.getString(R.string.user_info_teacher_fmt, StringUtils.nullToEmpty(nickName)));
                }
            } else if ("3".equals(roleType)) {
                nickNameView.setText(StringUtils.nullToEmpty(viewedRelation.getName()));
            } else {
                nickNameView.setText(StringUtils.nullToEmpty(viewedRelation.getName()));
            }
             // The record id doubles as the QR code text. Once the QR entry has been made visible,
             // nothing in this class hides it again.
             qrCodeText = viewedRelation.getRecordId();
             personName = viewedRelation.getName();
            if(!StringUtils.isEmpty(qrCodeText)){
                qrCodeView.setVisibility(View.VISIBLE);
            }
            rootView.setVisibility(View.VISIBLE);
            if ("2".equals(roleType)) {
                teacherCourses = ContentQueries.MsgExtRecord.queryByCIdMTEx(context, currentUserId, "m_teach_course", personId, groupId);
            } else if ("3".equals(roleType)) {
                // Copies the children into a fresh list when the query returns any; an empty
                // result leaves childRelations unchanged.
                final ArrayList<ContentQueries.GroupMember> relations = getChildsRelations();
                if (relations != null && !relations.isEmpty()) {
                    childRelations = new ArrayList<>();
                    for (ContentQueries.GroupMember relation : relations) {
                        childRelations.add(relation);
                    }
                }
            }
            // The add-parent row appears when a role "4" member is viewed by themselves or by an
            // editor.
            if ((StringUtils.nullSafeEquals(personId, currentUserId) || canEdit) && "4".equals(roleType)) {
                addParentLayout.setVisibility(View.VISIBLE);
            }

            // 有编辑资格时填充我的信息
            if (StringUtils.nullSafeEquals(personId, currentUserId)
                    || canEdit
                    || (currentUserRelation != null && StringUtils.nullSafeEquals(personId, currentUserRelation.getParentId()))
                    || StringUtils.nullSafeEquals(currentUserId, viewedRelation.getParentId())) {

                // Avatar changes can only be started from here, so onUploadFinished can rely on
                // viewedRelation being non-null.
                avatarItemView.setOnClickListener(this);
                avatarItemView.setArrowVisible(true);
                showMobileRelations = ContentQueries.MsgExtRecord.queryByCIdMTEx(context, currentUserId, "m_show_mobile", personId, groupId);
                // 家长、学生
                if (("3".equals(roleType)) || ("4".equals(roleType))) {
                    // setOnClickListener earlier in this method made the row clickable, so this
                    // later setClickable(false) is what actually blocks nickname edits. It applies
                    // to role "3"/"4" rows without nickname permission, and to role "4" rows when
                    // the viewer lacks canEdit.
                    if (!nickNameEditable || (!canEdit && "4".equals(roleType))) {
                        nickNameLayout.setArrowVisible(false);
                        nickNameLayout.setClickable(false);
                    }
                    fillChildViews(childLayout, childRelations);
                } else { // 其它角色按昵称编辑权限显示箭头
                    nickNameLayout.setArrowVisible(nickNameEditable);
                }
                refreshMyInfoView();
            } else {
                // In read-only mode the value from getBirth() fills the mobile row, and an empty
                // value hides that row.
                String mobile = viewedRelation.getBirth();
                if (StringUtils.isEmpty(mobile)) {
                    mobileLayout.setVisibility(View.GONE);
                } else {
                    mobileLayout.setVisibility(View.VISIBLE);
                    mobileView.setText(StringUtils.nullToEmpty(mobile));
                }

                nickNameLayout.setArrowVisible(false);
                nickNameLayout.setClickable(false);
                birthdayRowLayout.setVisibility(View.GONE);
                studentNoLayout.setVisibility(View.GONE);
                // 老师
                if ("2".equals(roleType)) {

                    childLayout.setVisibility(View.GONE);
                    if (teacherCourses == null || teacherCourses.isEmpty()) {
                        teacherCourseLayout.setVisibility(View.GONE);
                    } else {
                        // Same join as the duty list, but with a literal comma. For example,
                        // "Math" and "Art" give "Math,Art"; a result of one character or less
                        // hides the course row.
                        StringBuilder sb = new StringBuilder();
                        for (ContentQueries.MsgExtRecord record : teacherCourses) {
                            sb.append(record.getObj());
                            sb.append(",");
                        }
                        if (sb.length() > 1) {
                            sb = sb.deleteCharAt(sb.length() - 1);
                        }
                        if (sb.length() > 1) {
                            teacherCourseView.setText(sb.toString());
                        } else {
                            teacherCourseLayout.setVisibility(View.GONE);
                        }
                    }
                } else if ("3".equals(roleType)) { // 家长
                    teacherCourseLayout.setVisibility(View.GONE);
                    childLayout.setVisibility(View.VISIBLE);
                    if (childRelations == null || childRelations.isEmpty()) {
                        childLayout.setVisibility(View.GONE);
                    } else {
                        fillChildViews(childLayout, childRelations);
                    }
                } else if ("1".equals(roleType)) { // 领导
                    teacherCourseLayout.setVisibility(View.GONE);
                    childLayout.setVisibility(View.GONE);
                    positionView.setText(StringUtils.nullToEmpty(viewedRelation.getJob()));
                } else if ("4".equals(roleType)) {
                    teacherCourseLayout.setVisibility(View.GONE);
                    String studentNo = viewedRelation.getStudentNo();
                    if (!StringUtils.isEmpty(studentNo)) {
                        studentNoLayout.setVisibility(View.VISIBLE);
                        studentNoView.setText(StringUtils.nullToEmpty(studentNo));
                    }
                    // getClassJson() is parsed as a GMT time and reformatted as a day date; if
                    // parsing fails, the raw string is shown.
                    if (StringUtils.isEmpty(viewedRelation.getClassJson())) {
                        childLayout.setVisibility(View.GONE);
                    }
                    else {
                        birthdayRowLayout.setVisibility(View.GONE);
                        String str = viewedRelation.getClassJson();
                        Date d = DateTimeUtil.parseGmtTime(context, str);
                        if (d != null) {
                            str = DateTimeUtil.formatDayDate(context, d);
                        }
                        birthdayRowView.setText(str);
                    }
                    // 设置学生家长
                    parentView.loadParents(personId, groupId, currentUserId, this);
                    ContentQueries.GroupMember relation = ContentQueries.GroupMember.queryMember(getContext(), groupId, currentUserId, currentUserId);

                    // 当前用户角色为"2"时显示成长档案和成绩单入口
                    if (relation != null && "2".equals(relation.getUserType())) {
                        growRecordLayout.setVisibility(View.VISIBLE);
                        recordLayout.setVisibility(View.VISIBLE);
                        physicalDevelopLayout.setVisibility(View.GONE);
                        honorLayout.setVisibility(View.GONE);
                        medalLayout.setVisibility(View.GONE);
                    } else {
                        growRecordLayout.setVisibility(View.GONE);
                        recordLayout.setVisibility(View.GONE);
                        spaceLayout.setVisibility(View.GONE);
                        physicalDevelopLayout.setVisibility(View.GONE);
                        honorLayout.setVisibility(View.GONE);
                        medalLayout.setVisibility(View.GONE);
                    }

                }
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    private void hideStudentNumberViews() {
        studentNoArrow.setVisibility(View.GONE);
        classInfoArrow.setVisibility(View.GONE);
    }

    // 填充我的信息
    private void refreshMyInfoView() {
        // Forces the "my" set on even when another person is viewed, because the caller has
        // already decided editing is allowed.
        infoItemView.setVisibility(View.GONE);
        myItemView.setVisibility(View.VISIBLE);

        // mobile
        if (canEdit && !StringUtils.nullSafeEquals(personId, currentUserId) && !StringUtils.nullSafeEquals(currentUserId, viewedRelation.getParentId())) {
            if (canEdit) {
                mobileOnLayout.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(viewedRelation.getBirth())) {
                    myMobileLayout.setVisibility(View.VISIBLE);
                    myMobileView.setText(StringUtils.nullToEmpty(viewedRelation.getBirth()));
                } else {
                    myMobileLayout.setVisibility(View.GONE);
                }
            } else {
                mobileOnLayout.setVisibility(View.GONE);
                myMobileLayout.setVisibility(View.GONE);
            }
        } else {
            myMobileLayout.setVisibility(View.GONE);
            mobileOnLayout.setVisibility(View.VISIBLE);
            ContentQueries.MsgExtRecord record = null;
            if (showMobileRelations != null && !showMobileRelations.isEmpty()) {
                // Only the most recent "m_show_mobile" record decides the checkbox.
                record = showMobileRelations.get(showMobileRelations.size() - 1);
            }
            if (record != null) {
                String str = record.getObj();
                // The check is case-insensitive: "true" or "True" checks the box, while any other
                // value, including null, leaves it unchecked.
                boolean b = "TRUE".equalsIgnoreCase(str) ? true : false;
                mobileOnCheckBox.setChecked(b);
            } else {
                mobileOnCheckBox.setChecked(false);
            }
        }

        // 老师
        if ("2".equals(roleType)) {
            myTeacherCourseLayout.setVisibility(View.VISIBLE);
            myChildLayout.setVisibility(View.GONE);
            // With no courses the value is cleared. A joined result of one character or less
            // leaves the previous text in place.
            if (teacherCourses == null || teacherCourses.isEmpty()) {
                myTeacherCourseValueView.setText("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (ContentQueries.MsgExtRecord record : teacherCourses) {
                    sb.append(record.getObj());
                    sb.append(",");
                }
                if (sb.length() > 1) {
                    sb = sb.deleteCharAt(sb.length() - 1);
                }
                if (sb.length() > 1) {
                    myTeacherCourseValueView.setText(sb.toString());
                }
            }
        } else if ("3".equals(roleType)) { // 家长
            myTeacherCourseLayout.setVisibility(View.GONE);
            myChildLayout.setVisibility(View.VISIBLE);
            fillChildViews(myChildLayout, childRelations);
        } else if ("4".equals(roleType)) { // 学生
            myTeacherCourseLayout.setVisibility(View.GONE);
            myChildLayout.setVisibility(View.VISIBLE);
            String studentNo = viewedRelation.getStudentNo();
            if (!StringUtils.isEmpty(studentNo)) {
                studentNumberLayout.setVisibility(View.VISIBLE);
                studentNumberView.setText(studentNo);
            }
            // The birthday row is hidden, but its text and tag are still set. The tag lets the
            // birthday branch in onClick find the member if the row is shown.
            birthdayLayout.setVisibility(View.GONE);
            String str = viewedRelation.getClassJson();

            // 生日转换为日期格式显示
            Date date = DateTimeUtil.parseGmtTime(context, str);
            if (date != null) {
                str = DateTimeUtil.formatDayDate(context, date);
            }
            birthdayView.setText(StringUtils.nullToEmpty(str));
            birthdayLayout.setTag(viewedRelation);

            studentGrowRecordLayout.setVisibility(View.VISIBLE);
            studentRecordLayout.setVisibility(View.VISIBLE);
            studentMedalLayout.setVisibility(View.GONE);
            studentHonorLayout.setVisibility(View.GONE);
            studentPhysicalDevelopLayout.setVisibility(View.GONE);

            // This view receives parent taps here too, through onParentSelected.
            myParentView.loadParents(personId, groupId, currentUserId, this);
        } else if ("1".equals(roleType)) {
            myTeacherCourseLayout.setVisibility(View.GONE);
            myChildLayout.setVisibility(View.GONE);

            myPositionLayout.setVisibility(View.VISIBLE);
            myPositionView.setText(StringUtils.nullToEmpty(viewedRelation.getJob()));
            myPositionArrow.setVisibility(View.VISIBLE);
            myPositionLayout.setOnClickListener(this);
        }
        // Source type "13" turns on the course-score entry. Nothing in this class turns it off
        // again for other source types.
        if("13".equals(sourceType)) {
            findViewById(R.id.course_score_layout).setOnClickListener(this);
            findViewById(R.id.course_score_layout).setVisibility(View.VISIBLE);
        }
    }

    private ArrayList<ContentQueries.GroupMember> getChildsRelations() {
        // Asks the provider for type "4" members under the current user as parent, filtered by
        // personId.
        return ContentQueries.GroupMember.queryByParentAndType(context, groupId, currentUserId, "4", personId);
    }

    /**
     * 判断是否有权限修改数据
     */
    private boolean getHasPermsionToChangData() {
        // True when the viewer has canEdit, is the person, has relationType "2", or when personId
        // appears among the child rows returned for the current user.
        boolean isChild = false;
        List<ContentQueries.GroupMember> members = getChildsRelations();
        if (Utility.isNotEmpty(members)) {
            for (ContentQueries.GroupMember member : members) {
                if (member.getUserId().equals(personId)) {
                    isChild = true;
                    break;
                }
            }
        }
        return canEdit || StringUtils.isSameOrEqual(personId, currentUserId) || "2".equals(relationType) || isChild;
    }

    // 设置我的已有岗位
    private void getSelectId() {
        // Adds to selectedIds without clearing it. Before the first picker result, each position
        // tap appends the dutyList keys again; after that the list comes only from the picker
        // result.
        if (!positionChanged && Utility.isNotEmpty(dutyList)) {
            for (ContentQueries.MsgExtRecord item : dutyList) {
                selectedIds.add(item.getKey());
            }
        }
    }

    /**
     * Each view is null-checked, and a null number is shown as empty text.
     */
    private void setStudentNumber(String studentNumber) {
        if (studentNumberView != null) {
            studentNumberView.setText(StringUtils.nullToEmpty(studentNumber));
        }
        if (studentNoView != null) {
            studentNoView.setText(StringUtils.nullToEmpty(studentNumber));
        }
    }

    @Override
    public void onConfirm() {
        // The picker is hidden first. A date after the current moment produces a toast and no
        // request; for example, choosing tomorrow is rejected.
        if (datePicker != null) {
            datePicker.hide();

            Date date = datePicker.getDate();

            Date mDate = new Date();
            if(mDate.before(date)){
                host.showShortToast(context.getString(R.string.please_select_date_toast));
                return;
            }
            // Nothing is sent unless both the viewed row and the row that opened the picker are
            // known.
            if (viewedRelation != null && birthdayRelation != null) {
                UserData.UserInfo userInfo = new UserData.UserInfo();
                userInfo.setUserId(personId);
                userInfo.setGroupId(groupId);
                userInfo.setId(viewedRelation.getRecordId());
                userInfo.setUserType(roleType);
                // Role "4" stores the GMT-formatted date on the user record itself. Other roles
                // send it on a UserRelation built from birthdayRelation's record id with status
                // "1".
                if ("4".equals(roleType)) {
                    String format = DateTimeUtil.formatGmtDate(context, date);
                    userInfo.setBirthDay(format);
                } else {
                    UserData.UserInfo.UserRelation userRelation = new UserData.UserInfo.UserRelation();
                    userRelation.setId(birthdayRelation.getRecordId());
                    String format = DateTimeUtil.formatGmtDate(context, date);
                    userRelation.setBirthDay(format);
                    userRelation.setStatus("1");
                    ArrayList<UserData.UserInfo.UserRelation> mList = new ArrayList<UserData.UserInfo.UserRelation>();
                    mList.add(userRelation);
                    userInfo.setUserRelations(mList);
                }
                final ArrayList<UserData.UserInfo> mList = new ArrayList<UserData.UserInfo>();
                mList.add(userInfo);
                // The reply comes back through onResponse and the handler into handleResponse.
                new SchoolClassLogic(context).modifyUserInfos(mList, sourceType, currentUserId, new WeakRefResponseListener(this));
            }
        }

    }

    /**
     * detached is set first so replies already queued are ignored. Each resource is nulled after
     * it is released, so a second call does nothing.
     */
    public void release() {
        detached = true;
        if (membersReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(membersReceiver);
            membersReceiver = null;
        }
        if (null != contentObserver) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        if (actionMenu != null) {
            actionMenu.clear();
            actionMenu = null;
        }
        if (changeAvatarUtil != null) {
            changeAvatarUtil.release();
            changeAvatarUtil = null;
        }
    }

    /**
     * Forwards activity results to the image picker, creating the picker if needed, so it can
     * continue after the chooser returns.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        getChangeAvatarUtil().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replies are dropped once the host fragment is gone or release has run.
     */
    protected void handleResponse(Response response) {
        if (host == null || !host.isAdded() || detached) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Only the first relation in the list is used. When no statusListener is set, the
            // relation info is not applied and the callback is not invoked either.
            case 2056:
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> list = resp.getRelations();
                    if (list != null && !list.isEmpty() && statusListener != null) {
                        GroupRelationInfo item = list.get(0);
                        if (item == null) {
                            statusListener.onStatusText("");
                        } else {
                            applyRelationInfo(item);
                            if (relationCallback != null) {
                                relationCallback.onRelationInfo(item);
                            }
                            UserState state = item.getUserState();
                            if (state == null) {
                                statusListener.onStatusText("");
                            } else {
                                String userType = item.getUserType();
                                // User types "4" and "3" always get an empty status text; other
                                // types show the server state.
                                if (!StringUtils.isEmpty(userType) && ("4".equals(userType) || "3".equals(userType))) {
                                    statusListener.onStatusText("");
                                } else {
                                    statusListener.onStatusText(state.getState());
                                }
                            }
                        }
                    }
                } else {
                    // A null body shows the generic response error. Code 14 shows the server
                    // message, or a fallback string when that message is empty. Other failure
                    // codes show nothing.
                    if (resp == null) {
                        UIAction.showResponseError(host, context, response, 0);
                    } else {
                        int code = resp.getCode();
                        String errorInfo = resp.getMessage();
                        if (14 == code) {
                            //人员不存在
                            if (StringUtils.isEmpty(errorInfo)) {
                                errorInfo = context.getString(R.string.person_info_un_existed);
                            }
                            host.showShortToast(errorInfo);
                            return;
                        }
                    }
                }
                break;
            case 2055:
                // The progress dialog is dismissed for every reply to this request, and the error
                // is shown only when the body is null or its code is not 1.
                host.dismissProgress();
                resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(host, context, response, 0);
                }
                break;
        }
    }

    @Override
    public void onItemSelected(ActionMenu menu, ActionMenu.ActionMenuItem item) {
        // Events from any other menu instance are ignored.
        if (actionMenu == menu) {
            switch (item.getId()) {
                case 0: {//呼叫
                    IntentUtils.dial(context, phoneNumber);
                }
                break;
                case 1: {//短信
                    IntentUtils.sendSms(context, phoneNumber, null);
                }
                break;
                case 2: //复制
                    Utility.copyToClipboard(context, phoneNumber);
                    break;
                // Opens the timetable editor for personId and passes the selected number along.
                case 4: //编辑课表
                    host.startActivity(NormalActivity.openTimeTableEdit(context, personId, phoneNumber));
                    break;
            }
        }
    }

    //开始上传头像
    @Override
    public void onPathSelected(ImagePicker util, String path) {
        // Starts uploading the chosen image; the result arrives in onUploadFinished.
        util.upload(path, R.string.uploading_avatar, false);
    }

    @Override
    public void onUploadFinished(ImagePicker util, String info, Response response) {
        // A non-empty info is the uploaded avatar URL. It is displayed at once and then saved on
        // the member record; an empty info dismisses the progress dialog and shows the response
        // error.
        if (!StringUtils.isEmpty(info)) {
            avatarUrl = info;
            //修改ImageView的显示头像
            ImageDisplayUtils.displayAvatar(avatarView, avatarUrl);

            UserData.UserInfo userInfo = new UserData.UserInfo();
            userInfo.setId(viewedRelation.getRecordId());
            userInfo.setGroupId(groupId);
            userInfo.setUserId(personId);
            userInfo.setUserType(roleType);
            userInfo.setAvatar(avatarUrl);

            final ArrayList<UserData.UserInfo> mList = new ArrayList<>();
            mList.add(userInfo);
            new SchoolClassLogic(getContext()).modifyUserInfos(mList, sourceType, currentUserId, new WeakRefResponseListener(this));
        } else {
            host.dismissProgress();
            UIAction.showResponseError(host, getContext(), response, 0);
        }
    }

    @Override
    public void onParentSelected(String parentId) {
        // Opens the chosen parent's profile and finishes the current screen.
        if(host!=null){
            host.startActivityAndFinish(NormalActivity.createPersonInfoIntent(getContext(), parentId, groupId, null, false));
        }
    }

    /**
     * @param personId 要查看的人的id，包括家长、学生、老师等
     * @param currentUserId 登录用户的id
     * @param groupId 群组id
     * @param sourceType 查看人的信息的来源
     * @param host 宿主fragment
     * @param canEdit 查看人的信息时的编辑权限
     */
    public void init(String personId, String currentUserId, String groupId, String sourceType, BaseResponseFragment host, boolean canEdit) {
        // Call once after inflation. The content observer is registered before the first
        // refreshView so later provider changes trigger refreshes.
        this.canEdit = canEdit;
        // 监听数据库变化
        contentObserver = new ContentChangeObserver(handler, 1);
        ContentResolver resolver = context.getContentResolver();
        // notifyForDescendants is false, so only changes reported on these exact URIs are
        // observed.
        resolver.registerContentObserver(ProviderUris.GroupRecord.uri, false, contentObserver);
        resolver.registerContentObserver(ProviderUris.MessageDetail.uri, false, contentObserver);
        resolver.registerContentObserver(ProviderUris.Group2.uri, false, contentObserver);

        this.personId = personId;
        this.currentUserId = currentUserId;
        this.groupId = groupId;
        this.sourceType = sourceType;
        this.host = host;
        // refreshView reads local data synchronously, and loadRelations then fetches fresh
        // relation info from the server.
        refreshView();

        loadRelations();

        // Both broadcast actions reload relations. The student-number action also updates the text
        // immediately from the broadcast extra.
        membersReceiver = new MembersReceiver();
        IntentFilter filter = new IntentFilter("cn.soldalix.yjl.ly.action.MODIFY_MOBILE");
        filter.addAction("action_modify_student_number");
        LocalBroadcastManager.getInstance(context).registerReceiver(membersReceiver, filter);
    }

    /**
     * 加载群成员关系数据
     */
    protected void loadRelations() {
        // The reply is routed through onResponse to the relation-info branch of handleResponse.
        new SchoolClassLogic(context).queryUserInfo(currentUserId, groupId, personId, new WeakRefResponseListener(this));
    }

    public ImagePicker getChangeAvatarUtil() {
        if (changeAvatarUtil == null) {
            // Created lazily because it needs host, which is only set in init. release clears it,
            // so the next call builds a new picker.
            changeAvatarUtil = new ImagePicker(host.getActivity(), host, this, this);
            changeAvatarUtil.setOutputSize(1, 1);
            changeAvatarUtil.setMaxSize(640);
        }
        return changeAvatarUtil;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false without touching any view once the host fragment is no longer added.
        if (!host.isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 1: // 内容改变，更新数据
                refreshView();
                break;
            // Every message other than 1 is assumed to carry a Response, as posted by onResponse.
            default: {
                Response response = (Response) msg.obj;
                handleResponse(response);
            }
        }
        return true;
    }


    @Override
    public void onCancel2() {
        // Cancelling only hides the picker, and birthdayRelation keeps its value until the next
        // birthday tap.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        // Several rows share one branch, for example the grow-record row in both the info set and
        // the "my" set.
        int id = v.getId();
        if (id == R.id.user_avatar) {
            // The avatar chooser opens only when external storage is available.
            if (Utility.checkSdcardAvailable(getContext())) {
                getChangeAvatarUtil().showChooser();
            }
        } else if (id == R.id.avatar) {
            // Shows the avatar full screen, using the default drawable when the row has no
            // getType() value.
            ViewImage viewImage = new ViewImage();
            if (viewedRelation == null || StringUtils.isEmpty(viewedRelation.getType())) {
                viewImage.setDrawableResId(R.drawable.ic_avatar_def_2);
            } else {
                viewImage.setRemoteUri(viewedRelation.getType());
            }
            ArrayList<ViewImage> viewImages = new ArrayList<ViewImage>();
            viewImages.add(viewImage);
            Intent intent = ViewImages.createImageListIntent(getContext(), viewImages, 0);
            ViewImages.putSaveEnabled(intent, true);
            host.startActivity(intent);
        } else if (id == R.id.nick_name_layout) { // 昵称
            // Branches that leave this view hide the date picker first so it does not stay open.
            if (datePicker != null) {
                datePicker.hide();
            }
            if (viewedRelation != null) {
                String relationId = viewedRelation.getRecordId();
                Intent intent = NormalActivity.createMemberEditIntent(context, relationId, groupId, personId, viewedRelation.getName(), roleType, sourceType, EditGroupNickNameFragment.class);
                EditSingleText.putTextExtras(intent, this.nickNameKeyView.getText().toString(), viewedRelation.getName(), context.getString(R.string.set_my_info_in_group_hint_name), R.string.set_my_info_in_group_hint_name, context.getString(R.string.set_my_info_in_group_hint_name), 1, true, 20);
                host.startActivity(intent);
            }
        } else if (id == R.id.my_position_view) {
            if (datePicker != null) {
                datePicker.hide();
            }
            if (viewedRelation != null) {
                String relationId = viewedRelation.getRecordId();
                Intent intent = NormalActivity.createPositionIntent(context,relationId, groupId, personId, viewedRelation.getName(), roleType, sourceType);
                EditSingleText.putTextExtras(intent, getContext().getString(R.string.position_title), viewedRelation.getJob(), context.getString(R.string.position_hint), R.string.position_hint_toast, context.getString(R.string.position_hint_toast), 1, true, 20);
                host.startActivity(intent);
            }
        } else if (id == R.id.my_teacher_course_layout) {
            if (datePicker != null) {
                datePicker.hide();
            }
            if (viewedRelation != null) {
                // Passes the current course keys so the editor starts from them; courseIds is null
                // when there are none.
                ArrayList<String> courseIds = null;
                if (teacherCourses != null && !teacherCourses.isEmpty()) {
                    courseIds = new ArrayList<String>();
                    for (ContentQueries.MsgExtRecord record : teacherCourses) {
                        courseIds.add(record.getKey());
                    }
                }
                Intent intent = NormalActivity.createTeacherCourseIntent(context, courseIds, groupId, context.getString(R.string.class_info_teacher_course), viewedRelation.getRecordId(), personId, roleType, sourceType);
                host.startActivity(intent);
            }
        } else if (id == R.id.mobile_on) { // 是否显示手机号开关
            if (datePicker != null) {
                datePicker.hide();
            }
            // The CheckBox has already toggled before the click listener runs, so isChecked is the
            // new value the user chose.
            boolean isChecked = mobileOnCheckBox.isChecked();
            String checkedStr = isChecked ? "true" : "false";
            if (viewedRelation != null) {
                UserData.UserInfo userInfo = new UserData.UserInfo();
                userInfo.setId(viewedRelation.getRecordId());
                userInfo.setUserId(personId);
                userInfo.setGroupId(groupId);
                userInfo.setUserType(roleType);

                ContentQueries.MsgExtRecord record = null;
                if (showMobileRelations != null && !showMobileRelations.isEmpty()) {
                    record = showMobileRelations.get(showMobileRelations.size() - 1);
                }
                UserData.UserInfo.MetaData metaData = new UserData.UserInfo.MetaData();
                // An existing record's id is reused so the server updates that record; without
                // one, a new "m_show_mobile" entry is sent.
                if (record != null) {
                    metaData.setId(record.getMId());
                    metaData.setMetaType("m_show_mobile");
                    metaData.setUserId(personId);
                } else {
                    metaData.setMetaType("m_show_mobile");
                    metaData.setUserId(personId);
                }
                metaData.setObj(checkedStr);
                ArrayList<UserData.UserInfo.MetaData> mList = new ArrayList<UserData.UserInfo.MetaData>();
                mList.add(metaData);
                userInfo.setMetaDatas(mList);
                final ArrayList<UserData.UserInfo> userInfos = new ArrayList<UserData.UserInfo>();
                userInfos.add(userInfo);
                new SchoolClassLogic(context).modifyUserInfos(userInfos, sourceType, currentUserId, new WeakRefResponseListener(this));
            }
        } else if (id == R.id.item || id == R.id.birthday_layout) {
            // Needs a date picker and a GroupMember tag. The birthday_layout tag is set in
            // refreshMyInfoView.
            if (datePicker != null) {
                ContentQueries.GroupMember relationInfoItem = (ContentQueries.GroupMember) v.getTag();
                birthdayRelation = relationInfoItem;
                if (birthdayRelation != null) {
                    String str = birthdayRelation.getClassJson();
                    datePicker.setSelectFutureEnabled(false);
                    Date date = new Date();
                    if (!StringUtils.isEmpty(str)) {
                        date = DateTimeUtil.parseGmtTime(context, str);
                    }
                    // An empty or unparsable stored date falls back to the current date.
                    date = date == null ? new Date() : date;
                    datePicker.setDate(date);
                    datePicker.showAfterHidingKeyboard();
                }
            }
        } else if (id == R.id.student_name) {
            // Child rows built by fillChildViews land here and open the child's profile, finishing
            // the current screen.
            ContentQueries.GroupMember tag = (ContentQueries.GroupMember) v.getTag();
            if (tag != null && viewedRelation != null) {
                host.startActivityAndFinish(NormalActivity.createPersonInfoIntent(context, tag.getPersonId(), groupId, tag.getName(), false));
            }
        } else if (id == R.id.mobile_layout || id == R.id.my_mobile_layout) {
            String mobile;
            if (viewedRelation == null) {
                mobile = null;
            } else {
                mobile = viewedRelation.getBirth();
            }
            // The number must start with "+" and at least two digits, or with at least two digits
            // in brackets. It must continue with at least five digits, or with two or more groups
            // of at least three digits, each optionally preceded by "-". For example, "(010)12345"
            // opens the menu, while "123" does not.
            if (!StringUtils.isEmpty(mobile) && matchesPattern(mobile, "(\\+?\\d{2,}|\\(\\d{2,}\\))(\\d{5,}|(-?\\d{3,}){2,})")) {
                showPhoneMenu(mobile);
            }
        } else if(id == R.id.course_score_layout) { //成绩单
            if (!StringUtils.isEmpty(groupId)) {
                host.startActivity(NormalActivity.openCourseScore(context, groupId, context.getString(R.string.college_course_score_title), "/rest/subjectmerge/query/user/score/%1$s.json?ts=%2$d"));

            }
        } else if (id == R.id.student_record_layout || id == R.id.record_layout) {
            if (!StringUtils.isEmpty(groupId)) {
                // The permission flag is passed as the string form of ENABLED or DISABLED.
                boolean hasPermision = getHasPermsionToChangData();
                host.startActivity(NormalActivity.openPermissionEdit(getContext(), personId, nickNameView.getText().toString(), "",
                        hasPermision ? String.valueOf(Constants.EnableFlag.ENABLED) : String.valueOf(Constants.EnableFlag.DISABLED)));
            }
        }else if (id == R.id.medal_layout || id == R.id.student_medal_layout) {
            host.startActivity(NormalActivity.createContactIntent(getContext(), personId, nickNameView.getText().toString(), groupId));
        } else if (id == R.id.honor_layout || id == R.id.student_honor_layout) { //荣誉记录
            // Uses the same provider lookup as refreshView to get the group's id, number, type and
            // name. It searches messages of type "1048" with the nickname as the keyword.
            ContentQueries.GroupInfo2  groupInfo= ContentQueries.GroupInfo2.updateLsToCanceled(getContext(), ProviderUris.Group2.uri, groupId, currentUserId);
            if (groupInfo != null) {
                SearchMessageFragment.SearchOptions searchOptions = new SearchMessageFragment.SearchOptions(groupInfo.getGId(), groupInfo.getNumber(), groupInfo.getType(), groupInfo.getName(), personId );
                searchOptions.setSearchType(2);
                searchOptions.setMsgType("1048");
                searchOptions.setKeyword(nickNameView.getText().toString());
                searchOptions.setTitleText(getContext().getString(R.string.student_info_honour_record));
                host.startActivity(SearchMessage.createIntentWithOptions(getContext(), searchOptions));
            }
        } else if (id == R.id.space_layout || id == R.id.student_space_layout) { //个人空间
            Intent i = MyCourseList.createIntent(getContext(), groupId, "", personId, "4", nickNameView.getText().toString());
            MyCourseList.setFromMe(i, true);
            host.startActivity(i);
        } else if (id == R.id.grow_record_layout || id == R.id.student_grow_record_layout) { // 成长档案
            // Adds a studentId query parameter only when personId is non-empty.
            String url = ServerUrls.buildUrl("/business/yearbook/query");
            StringBuilder urlStringBuilder = new StringBuilder();
            urlStringBuilder.append(url);
            if (!StringUtils.isEmpty(personId)) {
                urlStringBuilder.append("?studentId=").append(personId);
            }
            Intent viewHtm = ViewWebPage.createIntent(getContext(), nickNameView.getText().toString(), urlStringBuilder.toString());
            ViewWebPage.putContactId(viewHtm, personId);
            ViewWebPage.putYearBook(viewHtm, true);
            host.startActivity(viewHtm);
        } else if (id == R.id.qr_code_view) {
            // The QR screen gets the record id as the code, and also the person's user id when
            // that id is present.
            if(host != null && !StringUtils.isEmpty(groupId) && viewedRelation != null) {
                final Intent intent = NormalActivity.openShare(host.getActivity(), groupId, (Uri) null);
                intent.putExtra("enter_qrcode_detial_from_person_info", true);
                intent.putExtra("extra_qrcode", qrCodeText);
                if (viewedRelation != null && !StringUtils.isEmpty(viewedRelation.getUserId())) {
                    intent.putExtra("messaeg_from_user_id", viewedRelation.getUserId());
                }
                intent.putExtra("extra_person_name",personName);
                host.startActivity(intent);
            }
        } else if (id == R.id.student_number_layout || id == R.id.student_no_layout) {
            if (datePicker != null) {
                datePicker.hide();
            }
            if (viewedRelation != null) {
                String studentNumber;
                // The current number is read from whichever of the two rows was tapped.
                if (id == R.id.student_number_layout) {
                    studentNumber = studentNumberView.getText().toString().trim();
                }else {
                    studentNumber = studentNoView.getText().toString().trim();
                }
                String relationId = viewedRelation.getRecordId();
                Intent intent = NormalActivity.createMemberEditIntent(context, relationId, groupId, personId, studentNumber, roleType, sourceType, EditStudentNumberFragment.class);
                host.startActivity(intent);
            }
        } else if (R.id.add_parent_layout== id){ // 添加家长
            host.startActivity(AddParentFragment.newIntent(getContext()));
        }else if (R.id.position_layout == id) {
            if (viewedRelation != null) {
                // selectedIds is created on first use and then seeded by getSelectId. The type
                // code is "92" for role types two and three, and "106" otherwise.
                if (selectedIds == null) {
                    selectedIds = new ArrayList<>();
                }
                getSelectId();
                String typeCode;
                if (AppConfig.isTypeTwo(roleType) || AppConfig.isTypeThree(roleType)) {
                    typeCode = "92";
                } else {
                    typeCode = "106";
                }
                Intent intent = SelectPostionCategoryFragment.buildIntent(getContext(),selectedIds, groupId,
                        getContext().getString(R.string.crm_client_contact_info_job), viewedRelation.getRecordId(),
                        personId, roleType, sourceType, typeCode);
                host.startActivityWithCallback(intent, 222, new BaseResponseFragment.OnResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {

                        // The result is a JSON list of MetaData. Entries with status "d" are
                        // dropped, and the rest rebuild both selectedIds and the displayed text;
                        // for example, "A" with status "d" plus "B" shows "B".
                        String json = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(json)) {
                            List<MetaData> list = Utility.parseJsonList(json, MetaData.class);
                            if (!Utility.isEmpty(list)) {
                                selectedIds.clear();
                                StringBuilder sb = new StringBuilder();
                                for (MetaData item : list) {
                                    if (!"d".equals(item.getStatus())) {
                                        selectedIds.add(item.getKey());
                                        sb.append(item.getObj());
                                        sb.append(getContext().getString(R.string.comma_format_string));
                                    }
                                }
                                if (sb.length() > 1) {
                                    sb = sb.deleteCharAt(sb.length() - 1);
                                }
                                positionChanged = true;
                                positionValueView.setText(sb.toString());
                            }
                        }

                    }
                });
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // Binds every row and sets the hidden defaults. refreshView depends on these fields, so
        // this must complete before init.
        super.onFinishInflate();
        rootView = findViewById(R.id.root_view);
        infoItemView = findViewById(R.id.info_item);

        //显示用户头像
        avatarItemView = (PrefItemView) findViewById(R.id.user_avatar);
        avatarView = (ImageView) findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        avatarItemView.setValueView(avatarView);
        avatarItemView.setArrowVisible(false);


        mobileLayout = findViewById(R.id.mobile_layout);
        mobileLayout.setOnClickListener(this);
        mobileView = (TextView) findViewById(R.id.mobile);
        teacherCourseLayout = findViewById(R.id.teacher_course_view);
        teacherCourseView = (TextView) findViewById(R.id.teacher_course);

        birthdayRowLayout = findViewById(R.id.student_birthday_layout);
        birthdayRowLayout.setVisibility(View.GONE);
        birthdayRowView = (TextView) findViewById(R.id.student_birthday);

        studentNoLayout = findViewById(R.id.student_no_layout);
        studentNoLayout.setVisibility(View.GONE);
        // The arrows are looked up inside their own rows because a plain "arrow" id also appears
        // in other rows, such as the position row.
        studentNoArrow = studentNoLayout.findViewById(R.id.arrow);
        studentNoView = (TextView) findViewById(R.id.student_no);

        childLayout = (LinearLayout) findViewById(R.id.child_view);
        parentView = (ParentView) findViewById(R.id.parent_view);

        // 我的信息
        myItemView = findViewById(R.id.my_item_view);
        nickNameKeyView = (TextView) findViewById(R.id.nick_name_key);
        nickNameView = (TextView) findViewById(R.id.nick_name);
        nickNameLayout = (PrefItemView) findViewById(R.id.nick_name_layout);
        nickNameLayout.setValueView(nickNameView);

        mobileOnLayout = findViewById(R.id.mobile_on_layout);
        mobileOnKeyView = (TextView) findViewById(R.id.mobile_on_key);
        mobileOnCheckBox = (CheckBox) findViewById(R.id.mobile_on);
        mobileOnCheckBox.setOnClickListener(this);
        myMobileLayout = findViewById(R.id.my_mobile_layout);
        myMobileLayout.setOnClickListener(this);
        myMobileView = (TextView) findViewById(R.id.my_mobile);

        myTeacherCourseLayout = findViewById(R.id.my_teacher_course_layout);
        findViewById(R.id.my_teacher_course_layout).setOnClickListener(this);

        studentNumberLayout = findViewById(R.id.student_number_layout);
        studentNumberView = (TextView) findViewById(R.id.student_number);
        classInfoArrow = studentNumberLayout.findViewById(R.id.class_info_arrow);
        studentNumberLayout.setVisibility(View.GONE);

        birthdayLayout = findViewById(R.id.birthday_layout);
        birthdayLayout.setOnClickListener(this);
        birthdayLayout.setVisibility(View.GONE);
        birthdayView = (TextView) findViewById(R.id.birthday);
        myTeacherCourseValueView = (TextView) findViewById(R.id.my_teacher_course_value);
        myChildLayout = (LinearLayout) findViewById(R.id.my_child_view);

        myParentView = (ParentView) findViewById(R.id.my_parent_view);

        growRecordLayout = findViewById(R.id.grow_record_layout);
        growRecordLayout.setOnClickListener(this);

        recordLayout = findViewById(R.id.record_layout);
        recordLayout.setOnClickListener(this);
        recordLayout.setVisibility(View.GONE);

        spaceLayout = findViewById(R.id.space_layout);
        spaceLayout.setOnClickListener(this);
        spaceLayout.setVisibility(View.GONE);


        medalLayout = findViewById(R.id.medal_layout);
        medalLayout.setOnClickListener(this);
        medalLayout.setVisibility(View.GONE);

        honorLayout = findViewById(R.id.honor_layout);
        honorLayout.setOnClickListener(this);
        honorLayout.setVisibility(View.GONE);

        physicalDevelopLayout = findViewById(R.id.physical_develop_layout);
        physicalDevelopLayout.setOnClickListener(this);
        physicalDevelopLayout.setVisibility(View.GONE);

        //我的
        studentGrowRecordLayout = findViewById(R.id.student_grow_record_layout);
        studentGrowRecordLayout.setOnClickListener(this);
        studentGrowRecordLayout.setVisibility(View.GONE);

        studentRecordLayout = findViewById(R.id.student_record_layout);
        studentRecordLayout.setOnClickListener(this);
        studentRecordLayout.setVisibility(View.GONE);

        studentSpaceLayout = findViewById(R.id.student_space_layout);
        studentSpaceLayout.setOnClickListener(this);
        studentSpaceLayout.setVisibility(View.GONE);

        studentMedalLayout = findViewById(R.id.student_medal_layout);
        studentMedalLayout.setOnClickListener(this);
        studentMedalLayout.setVisibility(View.GONE);

        studentHonorLayout = findViewById(R.id.student_honor_layout);
        studentHonorLayout.setOnClickListener(this);
        studentHonorLayout.setVisibility(View.GONE);

        studentPhysicalDevelopLayout = findViewById(R.id.student_physical_develop_layout);
        studentPhysicalDevelopLayout.setOnClickListener(this);
        studentPhysicalDevelopLayout.setVisibility(View.GONE);

        positionViewLayout = findViewById(R.id.position_view);
        positionView = (TextView) findViewById(R.id.position);
        myPositionLayout = findViewById(R.id.my_position_view);
        myPositionView = (TextView) findViewById(R.id.my_position);
        positionArrowView = (ImageView) findViewById(R.id.position_arrow);
        myPositionArrow = (ImageView) findViewById(R.id.my_position_arrow);
        positionViewLayout.setVisibility(View.GONE);
        myPositionLayout.setVisibility(View.GONE);
        positionArrowView.setVisibility(View.GONE);
        myPositionLayout.setVisibility(View.GONE);
        addParentLayout = (LinearLayout) findViewById(R.id.add_parent_layout);
        addParentLayout.setOnClickListener(this);
        addParentLayout.setVisibility(View.GONE);

        qrCodeView = findViewById(R.id.qr_code_view);
        qrCodeView.setOnClickListener(this);
        qrCodeView.setVisibility(View.GONE);


        positionLayout = (LinearLayout) findViewById(R.id.position_layout);
        positionArrow = positionLayout.findViewById(R.id.arrow);
        // The position row and its arrow stay hidden until refreshDutyInfo decides otherwise.
        ViewUtil.hide(positionArrow);
        ViewUtil.hide(positionLayout);
        UIAction.setKeyTextRes(positionLayout,R.string.teacher_style_role_title);
        // The value view used by refreshDutyInfo and by the picker result is the one returned
        // here.
        positionValueView = UIAction.setValueHint((View)positionLayout, (CharSequence) "");
    }

    // 交给handler在主线程处理
    @Override
    public void onResponse(Response response) {
        // Posted as message 0, so the default branch of handleMessage passes the Response to
        // handleResponse.
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    public void setCallBack(RelationInfoCallback callBack) {
        relationCallback = callBack;
    }

    public void setDatePicker(DatePickerBase datePicker) {
        // Registers this view so confirm and cancel reach onConfirm and onCancel2.
        this.datePicker = datePicker;
        datePicker.setPickerEventListener(this);
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Receives the first relation from each successful relation-info reply, after
     * applyRelationInfo has run.
     */
    public static interface RelationInfoCallback {
        void onRelationInfo(GroupRelationInfo info);
    }

    /**
     * Receives the status text for the viewed person; roles "3" and "4", or a missing state,
     * produce an empty string.
     */
    public static interface StatusListener {
        public void onStatusText(String statusText);
    }

    /**
     * Registered in init for the mobile-change and student-number-change actions, and unregistered
     * in release.
     */
    public class MembersReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver returns early only when a host exists and is no longer added; before
            // init has run it still reloads.
            if (host != null && !host.isAdded()) {
                return;
            }
            if ("action_modify_student_number".equals(intent.getAction())){
                String studentNumber = intent.getStringExtra("text");
                setStudentNumber(studentNumber);
            }
            loadRelations();
        }
    }
}
