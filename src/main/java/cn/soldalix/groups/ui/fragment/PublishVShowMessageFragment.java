/*
 * A publish form that extends the base publish fragment with a chosen student, a category, an
 * optional map position and a duration picked from eight steps. onCreate reads the category from
 * the "json" argument and the user type. onViewCreated binds the views and draws the default
 * duration. onActivityCreated restores the cached category and person and may query members.
 * Picker results return to onActivityResult under request codes 305, 306 and 32769, and
 * buildMessage checks these fields and copies them into the Message.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries.AppRecord;
import cn.soldalix.groups.logic.content.ContentQueries.GroupMember;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布 VShow 消息
 */
@FragmentName(value = "PublishVShowMessageFragment")
public class PublishVShowMessageFragment extends BasePublishFragment {

    /**
     * Chosen category. It is set from the "json" argument, replaced by the cached category in
     * onActivityCreated, or set by the 306 picker result. While it is null, saving is blocked and
     * the person cache is keyed by "".
     */
    private CategoryResp.Category category;
    private TextView categoryValue;
    private ImageView categoryImage;
    private TextView studentValue;
    /**
     * Chosen member. A member query response swaps it for the matching full record, or sets it to
     * the first member when it is still null.
     */
    private GroupRelationInfo student;

    private View positionItem;
    private TextView positionValue;
    /**
     * Created on the first location result and reused after that; null means no position is sent.
     */
    private Position position;

    /**
     * Eight dots, one per duration, in the same order as timeMinutes.
     */
    private ArrayList<ImageView> timeImages;
    private ArrayList<TextView> timeTexts;
    /**
     * Only seven connectors are added in onViewCreated, one fewer than the duration items.
     */
    private ArrayList<ImageView> timeLines;

    /**
     * Index into timeMinutes and timeValues, from 0 to 7; the default 0 means 15 minutes.
     */
    private int selectedIndex;
    /**
     * User type from the local member table. "4" skips member queries and the member picker, and
     * "3" uses the manager query with select type 4.
     */
    private String publishType;

    /**
     * Set when a location result arrives and cleared in the next onResume.
     */
    private boolean hasLocation;
    /**
     * Labels from R.array.show_time_values. They need an entry for every index that can be
     * selected, because only the selected one is shown.
     */
    private String[] timeValues;
    /**
     * Minutes sent as the message score, indexed by selectedIndex; for example, index 4 sends 90.
     */
    private int[] timeMinutes = new int[]{15, 30, 45, 60, 90, 120, 150, 180};
    /**
     * Filled only when getTitle falls back to the AppRecord name, and then passed to the category
     * picker as its title; it stays null if a category was already set.
     */
    private String title;

    /**
     * 请求成员列表
     */
    private void requestMembers() {
        // "4" users never query, because onActivityCreated already uses their own membership as
        // the student.
        if (!"4".equals(publishType)) {//不是学生
            // Set up before either request is issued, since both reply through a
            // WeakRefResponseListener to handleResponse.
            initHandler();
            if ("3".equals(publishType)) {
                // "3" users list group managers with the "group_child" option.
                new GroupManager(getActivity())
                        .getGroupManagers(getUserId2(), groupNumber, "group_child", false, 0L, new WeakRefResponseListener(this));
            } else {
                // Everyone else queries class members of type "4" in this group.
                SchoolClassLogic logic = new SchoolClassLogic(getActivity().getApplicationContext());
                logic.queryClassMembersByType(groupNumber, "4", groupId, 0L, getUserId2(), new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * 刷新时长选择状态
     */
    private void refreshTimeSelection() {

        // Only the selected step shows its label; all others are blanked.
        int index = 0;
        for (TextView tv : timeTexts) {
            if (index == selectedIndex) {
                tv.setText(timeValues[index]);
            } else {
                tv.setText("");
            }
            index++;
        }

        index = 0;
        // Dots up to and including the selected one light up, so selectedIndex 2 lights dots 0, 1
        // and 2.
        for (ImageView imageView : timeImages) {
            if (index <= selectedIndex) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
            }
            index++;
        }
        index = 0;
        for (ImageView lineView : timeLines) {
            // Connector i lights when i < selectedIndex, so selectedIndex 2 lights connectors 0
            // and 1, and index 0 lights none.
            if (index <= (selectedIndex - 1)) {
                lineView.setSelected(true);
            } else {
                lineView.setSelected(false);
            }
            index++;
        }
    }

    @Override
    protected Message buildMessage(boolean save) {
        // Student and category are required only when saving; otherwise the message is built
        // without them. A missing field shows a toast and returns null.
        if (save) {
            if (student == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.v_show_student));
                return null;
            }
            if (category == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.v_show_item));
                return null;
            }
        }
        // A null result means the base fragment rejected the message, so nothing below is applied.
        Message m = super.buildMessage(save);
        if (m != null) {
            // The single position is wrapped in a one-element list.
            if (position != null) {
                List<Position> positions = new ArrayList<Position>();
                positions.add(position);
                m.setPositions(positions);
            }
            // The score is always set, even with no selection, because selectedIndex defaults to 0
            // (15 minutes).
            m.setScore(Integer.valueOf(timeMinutes[selectedIndex]));

            if (student != null) {
                // The message JSON carries only the student's user id, in a DataRecord.
                DataRecord dr = new DataRecord();
                dr.setUserId(student.getUserId());
                m.setMsgJson(dr.toJson32());
            }

            if (category != null) {
                // Tags the message with the category id and name.
                m.setTagging(category.getId());
                m.setCategoryName(category.getName());
            }
        }
        return m;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; in that case they are dropped,
        // because the code below touches views and getActivity().
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // Both member queries started by requestMembers end up here: one for "3" users and the
                // class member query for everyone else.
                case 283:
                case 2054:
                    GroupResp groupResp = (GroupResp) response.getData();
                    // Only a response with code 1 is used; any other code leaves the student and
                    // the label unchanged.
                    if (groupResp != null && groupResp.getCode() == 1) {
                        List<GroupRelationInfo> members = groupResp.getRelations();
                        if (members != null && !members.isEmpty()) {
                            // A student that is already set, for example from the cache, is
                            // replaced by the record in the list with the same user id. If no
                            // record matches, the old object stays.
                            if (student != null) {
                                for (GroupRelationInfo r : members) {
                                    String userId = r.getUserId();
                                    if (student.getUserId().equals(userId)) {
                                        student = r;
                                        break;
                                    }
                                }
                            } else {
                                // With nothing chosen yet, the first member returned becomes the
                                // default student.
                                student = members.get(0);
                            }

                            if (student != null) {
                                String memberName = student.getName();
                                studentValue.setText(StringUtils.nullToEmpty(memberName));

                                // Caches the resolved student under "to" with the category id as
                                // key, or "" with no category, so the next onActivityCreated can
                                // restore it.
                                GroupSelection selection = new GroupSelection();
                                List<GroupRelationInfo> infos = new ArrayList<GroupRelationInfo>();
                                infos.add(student);
                                selection.setInfos(infos);
                                UserSettings.setPersonCache(getActivity(), getUserId2(), getGroupNumber(), getMessageType()
                                        , "to", category == null || category.getId() == null ? "" : String.valueOf
                                                (category.getId()), selection);
                            }
                        }
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    protected int getHintRes() {
        return R.string.v_show_tip;
    }

    @Override
    protected void fillSignature(Message m) {
        if (m == null) {
            return;
        }
        // When both are chosen, the sender name becomes the student's name and the avatar becomes
        // the category value, the same value displayed in categoryImage. Otherwise the base
        // signature is used.
        if (student != null && category != null) {
            m.setFromUserName(student.getName());
            m.setFromUserAvatar(category.getValue());
        } else {
            super.fillSignature(m);
        }
    }

    @Override
    protected boolean isContentRequired() {
        // The text body may be empty, since the form carries its data in the fields.
        return false;
    }

    @Override
    protected boolean hasContent() {
        // The form counts as non-empty when any of the three selections is set, even with no text.
        return category != null || student != null || position != null || super.hasContent();
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected String getTitle() {
        // The category name goes into the title format when a category is set. Otherwise the
        // AppRecord for this user and message type supplies the name, and the base title is the
        // last fallback.
        if (category != null) {
            return getString(R.string.v_show_title_fmt, category.getName());
        } else {
            AppRecord record = AppRecord.findByUserAndType(getActivity(), getUserId2(), getMessageType());
            if (record != null) {
                title = record.getName();
                return getString(R.string.v_show_title_fmt, record.getName());
            }
        }
        return super.getTitle();
    }

    @Override
    protected int getEmptyErrorRes() {
        // Uses the same string as the hint.
        return R.string.v_show_tip;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_v_show_message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // Only a cached category triggers the restore below. Without one, the argument category is
        // kept, and no person restore or member query runs here.
        CategoryResp.Category cat = UserSettings.getCategory(getActivity(), userId, getGroupNumber(), getMessageType());
        if (cat != null) {
            category = cat;
            String value = category.getValue();
            ImageDisplayUtils.displayPlain(categoryImage, value);
            categoryValue.setText(StringUtils.nullToEmpty(category.getName()));

            // The person cache is keyed by the category id under "to", matching what the pickers
            // and handleResponse write.
            GroupSelection selection = UserSettings.getCachedPerson(getActivity(), userId, groupNumber,
                    getMessageType(), "to", String.valueOf(cat.getId()));
            if (selection == null) {
                // For "4" users the student is the user's own member row. If that row is missing,
                // the fragment closes; otherwise the row becomes the cached selection.
                if ("4".equals(publishType)) {
                    GroupMember groupMember = GroupMember.queryMember(getActivity(), groupNumber, userId, userId);
                    if (groupMember == null) {
                        closeSelf();
                        return;
                    } else {
                        selection = new GroupSelection();
                        GroupRelationInfo info = new GroupRelationInfo();
                        info.setUserId(groupMember.getPersonId());
                        info.setName(groupMember.getName());
                        info.setAvatar(groupMember.getAvatar());
                        info.setUserType(groupMember.getUserType());

                        List<GroupRelationInfo> infos = new ArrayList<GroupRelationInfo>();
                        infos.add(info);
                        selection.setInfos(infos);
                        UserSettings.setPersonCache(getActivity(), userId, groupNumber, getMessageType()
                                , "to", String.valueOf(cat.getId()), selection);
                    }
                } else {
                    // Other users with nothing cached fetch members so that handleResponse can
                    // pick a default.
                    requestMembers();
                }
            }

            // A cached or freshly built selection gives the first entry as the student and fills
            // the label.
            if (selection != null) {
                List<GroupRelationInfo> members = selection.getInfos();
                if (members != null && !members.isEmpty()) {
                    student = members.get(0);
                    String memberName = student.getName();
                    studentValue.setText(StringUtils.nullToEmpty(memberName));
                }
            }
            // This runs again even when requestMembers already ran above, so non-student users may send
            // two member queries.
            requestMembers();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive after detach; they are then ignored, because views and getActivity()
        // are used.
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go to the base class unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // The category picker returns the category as JSON under "text". A parse failure
            // leaves the current category as it is.
            case 306:
                if (data != null) {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                        if (category != null) {
                            String value = category.getValue();
                            ImageDisplayUtils.displayPlain(categoryImage, value);
                            categoryValue.setText(StringUtils.nullToEmpty(category.getName()));

                            this.category = category;

                            // Persists the new category so that onActivityCreated restores it next
                            // time; the person cache is not re-keyed here.
                            UserSettings.setCategory(getActivity(), getUserId2(), getGroupNumber(), getMessageType()
                                    , category);
                        }
                    }
                }
                break;
            case 305:
                if (data != null) {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        // A null parse result clears the label, and an empty selection is still
                        // cached below.
                        student = GroupRelationInfo.parseInfo(text);
                        if (student == null) {
                            studentValue.setText("");
                        } else {
                            String memberName = student.getName();
                            studentValue.setText(StringUtils.nullToEmpty(memberName));
                        }

                        List<GroupRelationInfo> infos = new ArrayList<GroupRelationInfo>();
                        if (student != null) {
                            infos.add(student);
                        }
                        GroupSelection selection = new GroupSelection();
                        selection.setInfos(infos);
                        // Uses the same key rule as handleResponse: the category id, or "" when
                        // there is no category or no id.
                        UserSettings.setPersonCache(getActivity(), getUserId2(), groupNumber, getMessageType(), "to",
                                category == null || category.getId() == null ? "" : String.valueOf
                                        (category.getId()), selection);
                    }
                }
                break;
            case 32769: {
                // The flag is set even when data is null, though then no position is stored.
                hasLocation = true;
                if (data != null) {
                    // Missing coordinates default to 0. They are kept as strings in Position.
                    double longitude = data.getDoubleExtra("longitude", 0);
                    double latitude = data.getDoubleExtra("latitude", 0);
                    String address = data.getStringExtra("address");
                    positionValue.setText(StringUtils.nullToEmpty(address));
                    if (position == null) {
                        position = new Position();
                    }
                    position.setLongitude(String.valueOf(longitude));
                    position.setLatitude(String.valueOf(latitude));
                    position.setAddress(address);
                    // Reveals the position row, which onViewCreated hid until a location came
                    // back.
                    positionItem.setVisibility(View.VISIBLE);
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.student_item) {
            // The current student's id is passed to the picker; tempIds stays null when no student
            // is chosen.
            ArrayList<String> tempIds = null;
            if (student != null) {
                tempIds = new ArrayList<String>();
                tempIds.add(String.valueOf(student.getUserId()));
            }
            Intent mIntent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(),
                    getGroupName(), false, null, tempIds);
            // "3" users pick with select type 4 and all others with 13, matching the two member
            // queries in requestMembers.
            if ("3".equals(publishType)) {
                GroupMembers.putSelectType(mIntent, 4);
            } else {
                GroupMembers.putSelectType(mIntent, 13);
            }
            startActivityForResult(mIntent, 305);
        } else if (id == R.id.category_type_view) {
            // Opens the category picker with "78" and the cached title. The result returns as 306.
            startActivityForResult(NormalActivity.createCategoryIntent(getActivity(), groupNumber, getMessageType(), "78"
                    , title), 306);
        } else if (id == R.id.position_item || id == R.id.location) {
            // Both the position row and the location button open the location search, whose result
            // returns as 32769.
            Intent intent = BaseSearchLocation.newIntent(getActivity());
            intent.putExtra("title", getString(R.string.v_show_position));
            startActivityForResult(intent, 32769);
        } else if (id == R.id.min_15_item) {
            // Each duration item sets its index in timeMinutes order, from 0 for 15 minutes up to
            // 7 for 180, and then redraws.
            selectedIndex = 0;
            refreshTimeSelection();
        } else if (id == R.id.min_30_item) {
            selectedIndex = 1;
            refreshTimeSelection();
        } else if (id == R.id.min_45_item) {
            selectedIndex = 2;
            refreshTimeSelection();
        } else if (id == R.id.min_1h_item) {
            selectedIndex = 3;
            refreshTimeSelection();
        } else if (id == R.id.min_90_item) {
            selectedIndex = 4;
            refreshTimeSelection();
        } else if (id == R.id.min_2h_item) {
            selectedIndex = 5;
            refreshTimeSelection();
        } else if (id == R.id.min_150_item) {
            selectedIndex = 6;
            refreshTimeSelection();
        } else if (id == R.id.min_3h_item) {
            selectedIndex = 7;
            refreshTimeSelection();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() is dereferenced without a check, so the fragment must always be given
        // arguments.
        if (bundle.containsKey("json")) {
            String json = bundle.getString("json");
            // An empty "json" value is skipped, but a non-empty one that fails to parse closes the
            // fragment.
            if (!StringUtils.isEmpty(json)) {
                CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                if (category == null) {
                    closeSelf();
                    return;
                }
                this.category = category;
            }
        }
        String uId = getUserId2();
        // Looked up here, before onViewCreated and requestMembers, because both branch on
        // publishType.
        publishType = GroupMember.queryUserType(getActivity(), groupNumber, uId, uId);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasLocation) {
            hasLocation = false;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // "4" users get no click listener and the arrow is hidden, so their student cannot be
        // changed.
        if (!"4".equals(publishType)) {//不是学生
            view.findViewById(R.id.student_item).setOnClickListener(this);
        } else {
            View studentItem = view.findViewById(R.id.student_item);
            View rightView = studentItem.findViewById(R.id.arrow);
            rightView.setVisibility(View.GONE);
        }
        studentValue = (TextView) view.findViewById(R.id.show_student_value);

        view.findViewById(R.id.category_type_view).setOnClickListener(this);
        categoryImage = (ImageView) view.findViewById(R.id.category_img);

        positionItem = view.findViewById(R.id.position_item);
        positionItem.setOnClickListener(this);
        // Hidden until a location result makes it visible.
        positionItem.setVisibility(View.GONE);
        positionValue = (TextView) view.findViewById(R.id.position_value);

        categoryValue = (TextView) view.findViewById(R.id.category_value);

        timeTexts = new ArrayList<TextView>();
        timeImages = new ArrayList<ImageView>();
        timeLines = new ArrayList<ImageView>();

        timeTexts.add((TextView) view.findViewById(R.id.min_15_text));
        timeTexts.add((TextView) view.findViewById(R.id.min_30_text));
        timeTexts.add((TextView) view.findViewById(R.id.min_45_text));
        timeTexts.add((TextView) view.findViewById(R.id.min_1h_text));
        timeTexts.add((TextView) view.findViewById(R.id.min_90_text));
        timeTexts.add((TextView) view.findViewById(R.id.min_2h_text));
        timeTexts.add((TextView) view.findViewById(R.id.min_150_text));
        timeTexts.add((TextView) view.findViewById(R.id.min_3h_text));

        timeImages.add((ImageView) view.findViewById(R.id.min_15_img));
        timeImages.add((ImageView) view.findViewById(R.id.min_30_img));
        timeImages.add((ImageView) view.findViewById(R.id.min_45_img));
        timeImages.add((ImageView) view.findViewById(R.id.min_1h_img));
        timeImages.add((ImageView) view.findViewById(R.id.min_90_img));
        timeImages.add((ImageView) view.findViewById(R.id.min_2h_img));
        timeImages.add((ImageView) view.findViewById(R.id.min_150_img));
        timeImages.add((ImageView) view.findViewById(R.id.min_3h_img));

        timeLines.add((ImageView) view.findViewById(R.id.min_15_line));
        timeLines.add((ImageView) view.findViewById(R.id.min_30_line));
        timeLines.add((ImageView) view.findViewById(R.id.min_45_line));
        timeLines.add((ImageView) view.findViewById(R.id.min_1h_line));
        timeLines.add((ImageView) view.findViewById(R.id.min_90_line));
        timeLines.add((ImageView) view.findViewById(R.id.min_2h_line));
        timeLines.add((ImageView) view.findViewById(R.id.min_150_line));

        // The item ids map to indexes in onClick, in the order of timeMinutes.
        view.findViewById(R.id.min_15_item).setOnClickListener(this);
        view.findViewById(R.id.min_30_item).setOnClickListener(this);
        view.findViewById(R.id.min_45_item).setOnClickListener(this);
        view.findViewById(R.id.min_1h_item).setOnClickListener(this);
        view.findViewById(R.id.min_90_item).setOnClickListener(this);
        view.findViewById(R.id.min_2h_item).setOnClickListener(this);
        view.findViewById(R.id.min_150_item).setOnClickListener(this);
        view.findViewById(R.id.min_3h_item).setOnClickListener(this);

        // The location button is shown and wired to the same location search as the position row.
        view.findViewById(R.id.location).setVisibility(View.VISIBLE);
        view.findViewById(R.id.location).setOnClickListener(this);

        // Hides the at, visual range and record views for this form.
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        timeValues = getResources().getStringArray(R.array.show_time_values);
        // Draws the default 15-minute selection. This must come after timeValues is loaded,
        // because refreshTimeSelection reads it.
        refreshTimeSelection();
    }
}
