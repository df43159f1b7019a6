/*
 * Lets a teacher or parent fill in one weekly review: pick one option per assessment item, write
 * their own comment, then return the whole profile as JSON. The profile comes either from the json
 * argument or from a getWeeklyReview request, by msgId when there is one and otherwise by school
 * and date range. buildItemList flattens its sections and their children into the adapter list.
 * The user's role, read once in onActivityCreated, decides which option flags and which comment
 * this screen writes. The comment rows open an editor for a result, and submission checks
 * completeness unless this role's comment existed at start.
 */
package cn.soldalix.architecture.weekly_review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.WeeklyReviewResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseSelectFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.WeeklyReviewOptionView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 周评--输入老师点评或者家长点评
 */
@FragmentName("InputEvaluationFragment")
public class InputEvaluationFragment extends BaseSelectFragment<WeeklyReviewResp.Item>
        implements WeeklyReviewOptionView.OnOptionClickListener<WeeklyReviewResp.Option> {

    @SimpleAutowire("msg_id")
    String msgId;

    @SimpleAutowire("userId")
    Long userId;

    @SimpleAutowire("userName")
    String userName;

    /**
     * Shown as the value of the period row in the list header.
     */
    @SimpleAutowire("category_name")
    String terminalName;

    /**
     * Serialized Profile; when present, no request is sent and its comments replace those taken
     * from the arguments.
     */
    @SimpleAutowire("json")
    String json;

    /**
     * Used for the request only when both json and msgId are empty, together with endDate and the
     * school id.
     */
    @SimpleAutowire("startDate")
    String startDate;

    @SimpleAutowire("endDate")
    String endDate;
    /**
     * 考核内容 + 当前选择
     */
    private WeeklyReviewResp.Profile profile;

    /**
     * Starts from the arguments in onCreate, is replaced by the profile's review when json is
     * given, and is updated by editor results; only the current role's comment is written back
     * into profile on submit.
     */
    private String teacherComment;

    private String parentComment;

    private TextView teacherCommentView;

    private TextView parentCommentView;

    /**
     * Set from the stored member type of the current user in this school; it chooses which flags
     * onOptionClick touches and which comment is required.
     */
    private boolean isTeacher;

    /**
     * 已选择的考核项
     */
    private Map<Long, WeeklyReviewResp.Item> selectedOptions;


    /**
     * Number of child items across all sections, counted in buildItemList; the submit check
     * compares selectedOptions.size() against it.
     */
    private int childCount;

    /**
     * Computed once in onActivityCreated from this role's comment; later edits do not change it.
     */
    private boolean commentFilled;

    @Override
    protected int getItemLayoutId() {
        return R.layout.weekly_review_item;
    }

    @Override
    protected boolean isSectionEnabled() {
        return true;
    }

    @Override
    protected void onLeftButtonClick(View v, int position) {
        super.onLeftButtonClick(v, position);
        // Nothing to submit until a profile has arrived from json or from the request.
        if (profile == null){
            return;
        }
        // Counts distinct items answered. Example: 6 children with 4 answered gives a toast asking
        // for 2 more, unless this role's comment existed when the screen opened.
        if (selectedOptions.size() != childCount && !commentFilled){
            showShortToast(getString(R.string.weekly_review_submit_hint, childCount - selectedOptions.size()));
            return;
        }
        // This role's own comment is required; stop when promptIfEmpty reports it.
        if (promptIfEmpty(isTeacher ? teacherComment : parentComment, 0,
                isTeacher ? R.string.student_assess_edit_teacher_comment : R.string.weekly_review_parent_comment)){
            return;
        }
        // Only this role's review is overwritten; the other one goes back as it came in profile.
        if (isTeacher){
            profile.teacherReview = teacherComment;
        }else {
            profile.parentReview = parentComment;
        }
        String json = GsonHolder.getGson().toJson(profile);
        finishWithJson(json);
    }

    /**
     * Each section gets itemType 1 and is followed by its children in one flat list; childCount
     * restarts at zero for each build. A null or empty items list leaves the adapter and
     * childCount unchanged. Example: section A with 2 children and section B with 3 give A, a1,
     * a2, B, b1, b2, b3 and a childCount of 5.
     */
    private void buildItemList(){
        List<WeeklyReviewResp.Item> sections = profile.items;
        if (Utility.isEmpty(sections)){
            return;
        }
        childCount = 0;
        List<WeeklyReviewResp.Item> tmp = new ArrayList<>();
        for (WeeklyReviewResp.Item section: sections){
            section.itemType = 1;
            tmp.add(section);
            if (Utility.isNotEmpty(section.children)){
                tmp.addAll(section.children);
                childCount += section.children.size();
            }
        }
        mAdapter.setNewData(tmp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        isTeacher = CommConfig.isTeacher(ChatContentStore.GroupMemberEntity.queryUserType(getActivity(), ClientInfo.getSchoolId(), getUserId(), getUserId()));

        if (StringUtils.isNotEmpty(json)){
            profile = GsonHolder.getGson().fromJson(json, WeeklyReviewResp.Profile.class);
            buildItemList();
            teacherComment = profile.teacherReview;
            parentComment = profile.parentReview;
        }else {
            // Without json, the profile is fetched; the result arrives in onResponse, which calls
            // buildItemList.
            CategoryLogic request = new CategoryLogic(getAppContext());
            if (StringUtils.isNotEmpty(msgId)){
                request.getWeeklyReview(userId, msgId, null, null, null, getResponseListener());
            }else {
                request.getWeeklyReview(userId, null, ClientInfo.getSchoolId(), startDate, endDate, getResponseListener());
            }
        }
        // Starts empty on every onActivityCreated, so selections already inside a json profile are
        // not counted; only options clicked on this screen fill it.
        selectedOptions = new HashMap<>(10);
        // Both comment views exist by now, because Android calls onViewCreated before
        // onActivityCreated.
        setCommentStatus(teacherCommentView, teacherComment);
        setCommentStatus(parentCommentView, parentComment);
        commentFilled = StringUtils.isNotEmpty(isTeacher ? teacherComment : parentComment);
    }

    @Override
    public void onResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId){
            // The fetched profile replaces the current one, but its teacherReview and parentReview
            // are not copied into the comment fields, which keep their argument values. A null
            // profile leaves the list empty and blocks submission.
            case 1339:{
                hideProgress();
                WeeklyReviewResp data = (WeeklyReviewResp) response.getData();
                this.profile = data.profile;
                if (profile == null){
                    return;
                }
                buildItemList();
            }
            return;
        }

        super.onResponse(response);
    }

    @Override
    public void bindSection(BaseRVHolderWrapper holder, WeeklyReviewResp.Item bean) {
        super.bindSection(holder, bean);
        holder.setText(R.id.section_title, StringUtils.nullToEmpty(bean.name));
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, WeeklyReviewResp.Item bean) {
        super.bindItem(holder, bean);
        holder.setText(R.id.desc, bean.name);
        ImageLoader.loadImageWithPlaceholder(getActivity(), (ImageView) holder.getView(R.id.cover), bean.logo, R.drawable.white);
        WeeklyReviewOptionView optionContainer = (WeeklyReviewOptionView) holder.getView(R.id.option_container);
        optionContainer.setOptionClickListener(this);
        // The item is stored as the option view's tag so onOptionClick can tell which item a
        // clicked option belongs to.
        optionContainer.setTag(bean);
        optionContainer.setOptions(bean.options);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.weekly_review_title);

        setSubTitleText(StringUtils.nullToEmpty(userName));

        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        View termName = addHeader(R.layout.pref_item);
        UIAction.initItemView(termName, R.id.item, R.string.smart_terminal_vscreen_periods).setText(terminalName);

        View decorator = addFooter(R.layout.list_section_item);
        // Spacer row between the list and the comment rows, its height taken from the dp_10
        // dimension.
        decorator.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dp_10);
        View teacherAppraisal = addFooter(R.layout.pref_item_a);
        teacherAppraisal.setOnClickListener(this);
        teacherCommentView = UIAction.initItemView(teacherAppraisal, R.id.item, R.string.student_assess_edit_teacher_comment);
        teacherCommentView.setText(R.string.grow_evaluate_state_wait);
        // Gives the teacher row the id that onClick checks; the parent row keeps its layout's own
        // id, and onClick routes it by R.id.item.
        teacherAppraisal.setId(R.id.custom_id);
        View parentAppraisal = addFooter(R.layout.pref_item_a);
        parentAppraisal.setOnClickListener(this);
        parentCommentView = UIAction.initItemView(parentAppraisal, R.id.item, R.string.weekly_review_parent_comment);
        parentCommentView.setText(R.string.grow_evaluate_state_wait);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The two comments are read from the argument keys "category_type" and "area_name";
        // onActivityCreated overrides them when json is given.
        teacherComment = args.getString("category_type");
        parentComment = args.getString("area_name");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.custom_id == id){
            // The last argument is !isTeacher for the teacher row and isTeacher for the parent
            // row, so for the same user the two rows get opposite values.
            Intent intent = NormalActivity.openHint(getActivity(),
                    getString(R.string.student_assess_edit_teacher_comment),
                    getFormattedString(R.string.hint_input_what, R.string.student_assess_edit_teacher_comment),
                    teacherComment, R.string.grow_evaluate_comment_toast, !isTeacher);
            // The callback takes the returned text whatever the result code and then refreshes the
            // row's status.
            startForResult(intent, 36866, new BaseFragment2.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    teacherComment = Utility.getResultText(data);
                    setCommentStatus(teacherCommentView, teacherComment);
                }
            });
        }else if (R.id.item == id) {
            String hint = getFormattedString(R.string.hint_input_what, R.string.weekly_review_parent_comment);
            Intent intent = NormalActivity.openHint(getActivity(), getString(R.string.weekly_review_parent_comment),
                    hint, parentComment, R.string.grow_evaluate_comment_toast, isTeacher);
            startForResult(intent, 4108, new BaseFragment2.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    parentComment = Utility.getResultText(data);
                    setCommentStatus(parentCommentView, parentComment);
                }
            });
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onOptionClick(View v, View view, List<WeeklyReviewResp.Option> options, WeeklyReviewResp.Option selected) {
        for (WeeklyReviewResp.Option option: options){
            if (isTeacher){
                option.teacherSelected = false;
            }else {
                option.parentSelected = false;
            }
        }

        if (isTeacher){
            selected.teacherSelected = !selected.teacherSelected;
        }else {
            selected.parentSelected = !selected.parentSelected;
        }

        WeeklyReviewResp.Item data = (WeeklyReviewResp.Item) v.getTag();
        if (data == null){
            mAdapter.notifyDataSetChanged();
            return;
        }
        if (!selectedOptions.containsKey(data.id)){
            selectedOptions.put(data.id, data);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the appraised text for a non-empty comment and the waiting text for null or empty.
     */
    private void setCommentStatus(TextView tv, String content){
        tv.setText(StringUtils.isNotEmpty(content) ? R.string.teacher_appraisal_appraisaled : R.string.grow_evaluate_state_wait);
    }

    /**
     * Puts userId, msgId, json, both dates, the term name and the user name into the intent as
     * extras, in that order.
     */
    public static Intent createIntent(Context context, Long userId, String msgId,
                                      String json, String startDate, String endDate, String termName,String userName) {
        Intent intent = IntentFactory.create(context, InputEvaluationFragment.class);
        IntentExtras.put(intent, InputEvaluationFragment.class,
                userId, msgId, json, startDate, endDate, termName,userName);
        return intent;
    }
}
