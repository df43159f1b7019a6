/*
 * Lists the students to be evaluated for one message and marks each one as evaluated or waiting.
 * onActivityCreated sets up a PraxisRankAdapter that calls back into this fragment for each row's
 * title, subtitle and label, then requests the list; the response with id 9993 fills the adapter.
 * Tapping a student opens the evaluation screen. An OK result stores the returned score on the
 * local message record and reloads the list. The back button reports a result to the caller only
 * after a score has come back.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GrowRecordRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries.BaseRecord;
import cn.soldalix.groups.logic.transport.data.EvaluateStudentResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.PraxisRankAdapter;
import cn.soldalix.groups.ui.adapter.PreferenceAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 选择师评的学生
 */
@FragmentName("SelectAssessmentStudentFragment")
public class SelectAssessmentStudentFragment extends PlainListFragment implements
        PraxisRankAdapter.LabelProvider, PreferenceAdapter.TitleProvider, PreferenceAdapter.SubtitleProvider {

    private String msgId;
    private String groupNumber;
    private String messageType;
    private Integer codeType;
    private String gradeId;
    /**
     * Last score text returned from the evaluation screen; while non-null, the back button
     * finishes with a result instead of a plain back press.
     */
    private String selectedScore;

    private GrowRecordRequest requestManager;

    private PraxisRankAdapter studentAdapter;

    /**
     * Casts the adapter item, so the provider methods below assume every item is a StudentInfo.
     */
    private EvaluateStudentResp.StudentInfo getStudentAt(int position)
    {
        return (EvaluateStudentResp.StudentInfo) studentAdapter.getItem(position);
    }

    @Override
    public String getTitle(int position) {
        return StringUtils.nullToEmpty(getStudentAt(position).getName());
    }

    @Override
    public String getSubtitle(int position) {
        // Type "1" shows the evaluated text; any other value, empty or null shows the waiting
        // text.
        String tag =getStudentAt(position).getType();
//        1-已评价
        if (!StringUtils.isEmpty(tag)&&tag.equals("1")){
            return getString(R.string.teacher_appraisal_appraisaled);
        }else {
            return getString(R.string.grow_evaluate_state_wait);
        }
    }

    @Override
    public String getLabel(int position) {
        // Supplies the avatar value as the row label, or an empty string when it is missing.
        return StringUtils.nullToEmpty(getStudentAt(position).getAvatar());
    }

    @Override
    protected int getTitleResId() {
        return R.string.select_evaluate_student_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to the current user's id when no grade_id argument was given. The value is
        // also used to find the local record and is passed on to the evaluation screen.
        if (StringUtils.isEmpty(gradeId)){
            gradeId = getUserId2();
        }
        studentAdapter=new PraxisRankAdapter();
        studentAdapter.setLabelProvider(this);
        studentAdapter.setValueProvider(this);
        studentAdapter.setTitleProvider(this);
        this.listView.setAdapter(studentAdapter);

        requestManager = new GrowRecordRequest(getActivity().getApplicationContext());
        // initHandler runs before each list request, here and again in onActivityResult.
        initHandler();
        requestManager.requestAssessStudentList(msgId, groupNumber,messageType, gradeId, new WeakRefResponseListener(this));
    }

    @Override
    public void onResponse(Response response) {
        // Responses that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 9993:
                EvaluateStudentResp resp = (EvaluateStudentResp) response.getData();
                // Code 1 means success; a null list in a successful response leaves the current
                // rows unchanged.
                if (resp != null && resp.getCode() == 1) {
                    List<EvaluateStudentResp.StudentInfo> studentInfos=resp.getDatas();
                    if (studentInfos!=null){
                        studentAdapter.setItems(studentInfos);
                        studentAdapter.notifyDataSetChanged();
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.onResponse(response);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                    // The score comes back as text and must parse as an integer, or
                    // Integer.parseInt throws.
                    String scoreTxt = data.getStringExtra("text");
                    selectedScore = scoreTxt;
                    if (scoreTxt != null) {
                        BaseRecord record = BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), msgId, gradeId);
                        Integer score = Integer.parseInt(scoreTxt);
                        record.setReaded(score);
                    }
                }
                // Any OK result reloads the list so each student's evaluated state is current,
                // even when no score came back.
                initHandler();
                requestManager.requestAssessStudentList(msgId, groupNumber,messageType, gradeId, new WeakRefResponseListener(this));
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                // selectedScore is cleared after finishing, so a later tap before the screen
                // closes goes to onBackPressed instead.
                if (selectedScore != null) {
                    setResultAndFinish(new Intent());
                    selectedScore = null;
                } else {
                    getActivity().onBackPressed();
                }
                return;
            default:
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        msgId = args.getString("msg_id");
        groupNumber = args.getString("group_number");
        messageType = args.getString("message_type");
        // A missing text argument yields 0, which is passed on to the evaluation screen unchanged.
        codeType = args.getInt("text");
        gradeId = args.getString("grade_id");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EvaluateStudentResp.StudentInfo evaluateStudent = (EvaluateStudentResp.StudentInfo) parent.getItemAtPosition(position);
        if (evaluateStudent != null) {
            Long userId = evaluateStudent.getUserId();
            // Passes whether the student is already evaluated (type "1") and the grade id. Request
            // code 2 leads back to onActivityResult, which handles any OK result without checking
            // the request code.
            Intent intent = NormalActivity.buildFinishedIntent(getActivity(), groupNumber, messageType, msgId, String.valueOf(userId), "1".equals(evaluateStudent.getType()), codeType,evaluateStudent.getName());
            intent.putExtra("grade_id", gradeId);
            startActivityForResult(intent, 2);
        }

    }

}
