/*
 * Lets the user pick a course category and either returns it at once or first saves it to the
 * server. When submitEnabled is set, startJoinCourse stores the category and text prefix, then
 * sends the request through ResourceCourseManager, or through CourseManager with grade and subject
 * ids when groupType is "20"; handleResponse then builds the result from those stored fields.
 * Without submitEnabled the same version_id, version_name and text extras are returned
 * immediately. For request code 24576, onActivityResult merges selectedCategory into the returned
 * data and, for some types, saves it as a Praxis in UserSettings. onCreate must fill the fields
 * from the arguments before any of this runs.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.ResourceCourseManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 选择课程集合
 */
@FragmentName("SelectExampleCourseFragment")
public class SelectExampleCourseFragment extends AddCourseFragment {

    /**
     * Key, together with the user id, under which onActivityResult stores the Praxis settings.
     */
    private String groupNumber;

    /**
     * Only the value "20" changes behaviour: it selects the CourseManager submit path and makes
     * onIntentPrepared pass grade and subject extras onward.
     */
    private String groupType;

    private String groupName;

    private String groupId;

    private String messageType;

    /**
     * Kept from startJoinCourse until the server answers, so handleResponse can build the result;
     * while it is null a successful response finishes nothing.
     */
    private CategoryResp.Category category;

    private String textPrefix;

    /**
     * Read from the arguments and sent or forwarded only on the groupType "20" paths; either may
     * stay null.
     */
    private String gradeId;
    private String subjectId;

    /**
     * Passes the submit flag on to the next screen, so a submitting chain keeps submitting at each
     * level.
     */
    @Override
    protected Intent createCourseIntent(Context context, String previousId) {
        Intent intent = SelectExampleCourse.createIntent(context, previousId);
        if (submitEnabled) {
            SelectExampleCourse.putSubmitEnable(intent, true);
        }
        return intent;
    }

    /**
     * When submitting, the result is deferred to handleResponse; otherwise the result is built
     * here from the category, e.g. prefix "Grade 3 " and name "Book A" give text "Grade 3 Book A".
     */
    @Override
    protected void startJoinCourse(Intent intent, String textPrefix, CategoryResp.Category category) {
        if (submitEnabled) {
            this.category = category;
            this.textPrefix = textPrefix;
            if(!StringUtils.isEmpty(groupType) && "20".equals(groupType)){
                submitCourseWithIds(category.getId(),gradeId,subjectId);
            }else{
                submitCourse(category.getId());
            }
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("version_id", String.valueOf(category.getId()));
            resultIntent.putExtra("version_name", category.getName());
            resultIntent.putExtra("text", textPrefix + category.getName());
            setResultAndFinish(resultIntent);
        }
    }


    /**
     * Does nothing unless groupType is "20". Type "7" forwards the id as grade_id; type "8"
     * forwards it as subject_id, plus this fragment's own gradeId when it has one, so the next
     * level holds both ids.
     */
    @Override
    protected void onIntentPrepared(Intent intent, String type, String id) {
        if(!StringUtils.isEmpty(groupType) && "20".equals(groupType)) {
            intent.putExtra("group_type", groupType);
            if ("7".equals(type)) {
                intent.putExtra("grade_id", id);
            }else if("8".equals(type)) {
                intent.putExtra("subject_id", id);
                if(!StringUtils.isEmpty(gradeId)) {
                    intent.putExtra("grade_id", gradeId);
                }
            }
        }
    }

    /**
     * Class id "7" uses the superclass behaviour; every other id only sets the text, which is the
     * name followed directly by the ids string.
     */
    @Override
    protected void fillCourseIntent(Intent intent,String classId,String name,String ids) {

        if("7".equals(classId)) {
            super.fillCourseIntent(intent,classId,name,ids);
        }else {
            SelectExampleCourse.putText(name + ids, intent);
        }
    }

    /**
     * 提交课程
     */
    private void submitCourse(Long versionId) {
        // A null id sends nothing and shows no progress dialog.
        if (versionId != null) {
            showProgress(R.string.submitting_data, false);

            ResourceCourseResp.CourseRequest resourceCourse = new ResourceCourseResp.CourseRequest();
            // Long.parseLong throws NumberFormatException if the user id is empty or not numeric.
            resourceCourse.setUserId(Long.parseLong(getUserId2()));

            // 提交版本id
            resourceCourse.setCourseId(versionId);

            ResourceCourseResp req = new ResourceCourseResp();
            req.setCourseRequest(resourceCourse);
            // initHandler comes before every request these fragments send.
            initHandler();
            new ResourceCourseManager(getActivity().getApplicationContext()).addResourceCourse(getUserId2(), req, new WeakRefResponseListener(this));
        }
    }
    /**
     * 提交课程
     */
    private void submitCourseWithIds(Long courseId,String gregeId,String subjectId) {
        if (courseId != null) {
            showProgress(R.string.submitting_data, false);

            ResourceCourseResp.CourseRequest resourceCourse = new ResourceCourseResp.CourseRequest();
            resourceCourse.setUserId(Long.parseLong(getUserId2()));
            resourceCourse.setCategoryId(courseId);

            if(!StringUtils.isEmpty(gregeId)){
                resourceCourse.setGradeId(Long.parseLong(gregeId));
            }

            if(!StringUtils.isEmpty(subjectId)){
                resourceCourse.setSubjectId(Long.parseLong(subjectId));
            }
            // 提交course id
            resourceCourse.setCategoryId(courseId);

            ResourceCourseResp req = new ResourceCourseResp();
            req.setCourseRequest(resourceCourse);
            initHandler();
            new CourseManager(getActivity().getApplicationContext()).addMyCourse(getUserId2(), req, new WeakRefResponseListener(this));
        }
    }

    /**
     * Responses that arrive after the fragment is detached are ignored. Both handled ids dismiss
     * the progress dialog first, then require data with code 1 before returning the stored
     * category.
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 7170:
                    dismissProgress();
                    {
                        ResourceCourseResp r = (ResourceCourseResp)response.getData();
                        // Null data or any code other than 1 shows the error and leaves the
                        // fragment open, so the user can pick again.
                        if (r == null || r.getCode() != 1) {
                            UIAction.showResponseError(this, getActivity(), response, 0);
                            return;
                        }
                        if (category != null) {
                            Intent intent = new Intent();
                            intent.putExtra("version_id", String.valueOf(category.getId()));
                            intent.putExtra("version_name", category.getName());
                            intent.putExtra("text", textPrefix + category.getName());
                            setResultAndFinish(intent);
                        }
                    }
                    break;
                case 2827:
                    dismissProgress();
                {
                    GroupResp r = (GroupResp)response.getData();
                    if (r == null || r.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        return;
                    }
                    if (category != null) {
                        Intent intent = new Intent();
                        intent.putExtra("version_id", String.valueOf(category.getId()));
                        intent.putExtra("version_name", category.getName());
                        intent.putExtra("text", textPrefix + category.getName());
                        setResultAndFinish(intent);
                        super.handleResponse(response);
                    }
                }
                break;
                // Other request ids go to the superclass.
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Ignored when detached. Only an OK result with data reaches the switch; anything else goes to
     * the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                switch (requestCode) {
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                    // With no selectedCategory the child's data is passed back unchanged;
                    // otherwise getType() decides which extras are added before returning.
                    case 24576:
                        if (selectedCategory == null) {
                            setResultAndFinish(data);
                        } else {

                            // Type "7" adds the selected category as the subject and stores
                            // nothing.
                            if ("7".equals(getType())) {
                                data.putExtra("subject_id", String.valueOf(selectedCategory.getId()));
                                data.putExtra("subject_name", selectedCategory.getName());
                            } else if("5".equals(getType())) {
                                data.putExtra("grade_id", String.valueOf(selectedCategory.getId()));
                                data.putExtra("grade_name", selectedCategory.getName());
                                String gradeId = data.getStringExtra("grade_id");
                                String gradeName = data.getStringExtra("grade_name");
                                String subjectId = data.getStringExtra("subject_id");
                                String subjectName = data.getStringExtra("subject_name");
                                String versionId = data.getStringExtra("version_id");
                                String versionName = data.getStringExtra("version_name");

                                Praxis praxis= new Praxis();
                                if(!StringUtils.isEmpty(gradeId)) {
                                    praxis.setGradeId(Long.valueOf(Long.parseLong(gradeId)));
                                }
                                if(!StringUtils.isEmpty(gradeName)) {
                                    praxis.setGradeName(gradeName);
                                }
                                if(!StringUtils.isEmpty(subjectId)) {
                                    praxis.setSubjectId(Long.valueOf(Long.parseLong(subjectId)));
                                }
                                if(!StringUtils.isEmpty(subjectName)) {
                                    praxis.setSubjectName(subjectName);
                                }
                                if(!StringUtils.isEmpty(versionId)) {
                                    praxis.setVersionId(Long.valueOf(Long.parseLong(versionId)));
                                }
                                if(!StringUtils.isEmpty(versionName)) {
                                    praxis.setVersionName(versionName);
                                }

                                // Saved under the user id and groupNumber; a null groupNumber is
                                // passed as it is.
                                UserSettings.setPraxisInfo(getActivity(), getUserId2(), groupNumber, praxis);
                            } else if("47".equals(getType())) {
                                data.putExtra("grade_id", String.valueOf(selectedCategory.getId()));
                                data.putExtra("grade_name", selectedCategory.getName());
                                String gradeId = data.getStringExtra("grade_id");
                                String gradeName = data.getStringExtra("grade_name");
                                String subjectId = data.getStringExtra("version_id");
                                String subjectName = data.getStringExtra("version_name");

                                data.putExtra("subject_id", subjectId);
                                data.putExtra("subject_name", subjectName);
                                data.removeExtra("version_id");
                                data.removeExtra("version_name");

                                Praxis praxis= new Praxis();
                                if(!StringUtils.isEmpty(gradeId)) {
                                    praxis.setGradeId(Long.valueOf(Long.parseLong(gradeId)));
                                }
                                if(!StringUtils.isEmpty(gradeName)) {
                                    praxis.setGradeName(gradeName);
                                }
                                if(!StringUtils.isEmpty(subjectId)) {
                                    praxis.setSubjectId(Long.valueOf(Long.parseLong(subjectId)));
                                }
                                if(!StringUtils.isEmpty(subjectName)) {
                                    praxis.setSubjectName(subjectName);
                                }

                                // Stored through the detail setter with the fixed argument "1" and
                                // with no version fields.
                                UserSettings.setPraxisInfoDetail(getActivity(), getUserId2(), groupNumber, "1", praxis);
                            }

                            // Every branch, including types that match none of the checks, returns
                            // the possibly extended data.
                            setResultAndFinish(data);
                        }
                        break;
                }

            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * Requires a non-null arguments bundle. A field is assigned only when its key is present, so
     * an absent group_type leaves groupType null and every "20" check false.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args.containsKey("group_number")) {
            groupNumber = args.getString("group_number");
        }
        if (args.containsKey("group_id")) {
            groupId = args.getString("group_id");
        }
        if (args.containsKey("group_name")) {
            groupName = args.getString("group_name");
        }
        if (args.containsKey("group_type")) {
            groupType = args.getString("group_type");
        }
        if (args.containsKey("message_type")) {
            messageType = args.getString("message_type");
        }
        if (args.containsKey("grade_id")) {
            gradeId = args.getString("grade_id");
        }
        if (args.containsKey("subject_id")) {
            subjectId = args.getString("subject_id");
        }
    }
}
