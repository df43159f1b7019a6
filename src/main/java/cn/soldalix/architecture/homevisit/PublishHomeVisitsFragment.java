/*
 * Publishes a home-visit message of type 1260 on top of the shared publish screen, which gains
 * three rows: recipients, visit date and an evaluation-item count. Recipients come back from a
 * multi-select user screen through onActivityResult. The date comes from an inline DateHourPicker.
 * The evaluation template is requested once the activity exists and is filtered in handleResponse.
 * buildMessage stops unless a date and recipients are set, puts the formatted date in as the
 * content and, when only some members were picked, attaches them as private cc recipients.
 */
package cn.soldalix.architecture.homevisit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.EvaluationResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.userselect.fragment2.MultipleSelectUserFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 *  家访发布
 */

@FragmentName("PublishHomeVisitsMessage")
public class PublishHomeVisitsFragment extends PublishMessageFragment implements PickerBase.PickerEventListener{
    /**
     * Request code for the member picker started from the target row; onActivityResult matches
     * results on it.
     */
    private static final int REQUEST_TAGET = 300;

    private TextView dateView;
    private TextView targetView;
    private TextView contentView;
    private DateHourPicker datePicker;
    /**
     * Visit date, set only by showDate; it stays null until the picker is confirmed, and while it
     * is null buildMessage returns null.
     */
    private Date date;
    //模板评价项
    private List<QuestionInfo.QuestionItem> questions;
    /**
     * Recipients from the last picker result; null before any pick, so buildMessage stops until a
     * picker result arrives.
     */
    private List<GroupRelationInfo> members;
    /**
     * Starts true but is overwritten by each picker result, where a missing extra reads as false;
     * it decides both the target row text and whether buildMessage attaches explicit recipients.
     */
    private boolean selectAll = true;
    /**
     * Builds the launch intent from the message type extra and the group extras, with back
     * navigation enabled.
     */
    public static Intent newIntent(Context context, String groupNumber, String groupId, String groupName, String groupType, String messageType) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishHomeVisitsFragment.class);
        intent.putExtra("message_type", messageType);
        NormalActivity.putGroupExtras(intent, groupNumber, groupId, groupName, groupType);
        NormalActivity.withBackEnabled(intent);
        return intent;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so any messageType set there is replaced by 1260.
        messageType = "1260";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        targetView = UIAction.initOptionalItem(view, R.id.home_visit_taget, R.string.home_visit_taget, this, false);
        dateView = UIAction.initOptionalItem(view, R.id.home_visit_date, R.string.home_visit_date, this, false);
        contentView = UIAction.initOptionalItem(view, R.id.home_visit_content, R.string.home_visits_question_title, this, false);
        datePicker = view.findViewById(R.id.date_picker);
        // The picker starts at the current time, but the date field stays null until onConfirm
        // runs.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_home_visits;
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_home_visits_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.input_content_please;
    }

    /** The content sent is the visit date: no typed text is asked for. */
    @Override
    protected boolean isContentRequired() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are ignored.
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_TAGET: {
                        if (data != null) {
                            String targetsInfo = data.getStringExtra("json");
                            // Read before updateMembers, which uses it to choose the row text.
                            selectAll = data.getBooleanExtra("select_all", false);
                            // A blank json leaves the previous members in place, although
                            // selectAll has already taken the new value.
                            if (StringUtils.isNotBlank(targetsInfo)) {
                                updateMembers(GroupRelationInfo.parseInfoList(targetsInfo));
                            }
                        }
                        break;
                    }
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 更新推送对象
     *
     * @param relationInfoList 家庭成员信息
     */
    public void updateMembers(List<GroupRelationInfo> relationInfoList) {
        members = relationInfoList;
        // An empty list shows the prompt; otherwise the row reads "all members" or a count, e.g.
        // three picked with selectAll false shows the count format filled with 3.
        if (Utility.isEmpty(relationInfoList)) {
            targetView.setText(R.string.hint_should);
        } else if (selectAll) {
            targetView.setText(R.string.publish_notice_members_all);
        } else {
            targetView.setText(getString(R.string.select_taget_fmt, relationInfoList.size()));
        }
    }

    @Override
    public void onConfirm() {

        // This local date shadows the field; only showDate stores it, and only after the picker is
        // hidden.
        Date date = datePicker.getDate();
        if (date != null) {
            datePicker.hide();
            showDate(date);
        }
    }

    @Override
    public void onCancel2() {

        datePicker.hide();
    }

    public void showDate(Date date) {
        this.date = date;
        dateView.setText(DateTimeUtil.formatDayDate(getActivity(), date));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.home_visit_taget:
                // Opens the multi-select screen for this group with three role filters; the chosen
                // users come back under REQUEST_TAGET.
                UserSelectOption option = UserSelectOption.Builder.create().setGroupInfo(groupNumber, groupId, groupName, groupType, getString(R.string.select_parent_title),
                        groupName).addRole2().addRole18().addRole4().build();
                startActivityForResult(MultipleSelectUserFragment.newIntent(getActivity(), option), REQUEST_TAGET);
                break;
            case R.id.home_visit_date:
                datePicker.showAfterHidingKeyboard();
                break;
            case R.id.home_visit_content:
                // Does nothing until the template reply has left at least one item; the items
                // travel as JSON to the question screen.
                if (!Utility.isEmpty(questions)){
                    String json = GsonUtil.getGson().toJson(questions);
                    Intent newIntent = HomeVisitsQuestionsFragment.newIntent(getActivity(), json, groupName);
                    startActivity(newIntent);
                }
                break;
            default:
                super.onClick(view);
                break;

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        //家访评价指标模板
        String pId = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(),groupNumber);
        new PraxisManager(getAppContext()).getHomeVisitsQuestion(pId,getUserId2(),new WeakRefResponseListener(this));
    }
    @Override
    protected Message buildMessage(boolean showToast) {
        Message message = super.buildMessage(showToast);
        if (message == null) {
            return null;
        }

        // A true result from validateInput ends the build with null; the date is checked before
        // the recipients.
        if (validateInput(date, 1, R.string.home_visit_date)) {
            return null;
        }

        if (validateInput(members, 1, R.string.home_visit_taget)) {
            return null;
        }

        // Overwrites any content the base message carried with the visit date, formatted by
        // formatGmtDate.
        message.setContent(DateTimeUtil.formatGmtDate(getActivity(),date));
        // 非全部发送时填充接收人
        if (!selectAll) {
            // Recipients go in with the cc tag and the message is flagged private; with selectAll
            // the relations stay as the base message set them.
            message.setRelations(Praise.fromRelationInfos(members, "cc"));
            message.setIsPrivate("1");
        }
        return message;
    }

    @Override
    protected void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {

            case 4376: {
                EvaluationResp result = (EvaluationResp) response.getData();
                // Only a reply with code 1 replaces questions; any other reply shows the error and
                // keeps the previous list and count.
                if (result != null && result.getCode() == 1) {
                    int total = 0;
                    questions = result.questions;
                    if (Utility.isNotEmpty(questions)){
                        // Removes items in place through the iterator, keeping an item when select
                        // is true or defaultId is null. E.g. A (select true), B (select false,
                        // defaultId set) and C (select null, defaultId null) leaves A and C, so
                        // the row shows 2.
                        for (Iterator<QuestionInfo.QuestionItem> it = questions.iterator(); it.hasNext();){
                            QuestionInfo.QuestionItem item = it.next();
                            if (item.select != null && item.select){
                                continue;
                            }
                            if (item.defaultId == null){
                                continue;
                            }
                            it.remove();
                        }
                        total = questions.size();
                    }
                    // total stays 0 when the reply has no items.
                    contentView.setText(getString(R.string.term_count_fmt,total));
                }else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
               break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }
}
