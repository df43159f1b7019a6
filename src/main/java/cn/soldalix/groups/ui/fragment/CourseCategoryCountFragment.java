/*
 * Lists the chapter categories of a group or course and, when one is tapped, starts the child
 * screen that fits messageType3. onCreate copies the arguments into fields. onActivityCreated
 * picks the id to load: the cached course version for most groups, or courseNumber (falling back
 * to groupNumber5) when the group or course type is "23". loadCategories maps the message type to
 * a category type, shows any cached list at once, then asks for a fresh one. Taps go from
 * onItemClick to openCategory, child results come back through onActivityResult, and the right
 * title button opens a course picker whose answer resets the version or subject and reloads.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.MyCourseList;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ResourceLibMessage;
import cn.soldalix.groups.ui.SelectPraxisList;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("CourseCategoryCountFragment")
public class CourseCategoryCountFragment extends ChapterTabFragment implements View.OnClickListener{

    /**
     * Group number from the "group_number" argument; it is the last fallback id to load for type
     * "23" and is passed on to most child screens.
     */
    protected String groupNumber5;
    private String courseName;
    private String vcType;
    private String mediaType;
    private boolean fromVc;
    /**
     * When true, loadCategories forces type "15" whatever the message type is, and onViewCreated
     * replaces the title with the PPT title.
     */
    private boolean isSelectPpt = false;//是否是选择PPT
    private String resourceModel;
    /**
     * When non-empty, a tap returns the category as JSON instead of opening a child screen.
     */
    private String courseUpdataTag;
    private String courseNumber;
    public String groupName;
    private String groupType;
    private String groupId;
    private String versionName;
    private String subjectName;
    private String gradeId;
    private String gradeName;
    private String subjectId2;
    /**
     * Starts empty instead of null; onCreate replaces it only when a "course_type" argument is
     * present.
     */
    private String courseType="";
    /**
     * Ids handed in by the caller and passed on unchanged to the child screens.
     */
    private ArrayList<String> selectedIds2;
    private ArrayList<String> praxisCountIds;

    private boolean isEditClass = false;
    private String msgId;
    /**
     * Boxed so that null can mean no "position" argument; in that case the extra is left out of
     * child intents.
     */
    private Integer position;
    /**
     * Set once the course picker returns a new choice; only then does dispatchIntent add the
     * version, subject and grade extras.
     */
    private boolean selectionMade;

    /**
     * Message type argument; it picks the category type in loadCategories, the target screen in
     * openCategory and the title in onViewCreated.
     */
    public String messageType3;

    /**
     * Starts a child activity for the tapped category and does nothing when the category or its id
     * is null. The branches are checked in order, so the order decides which screen opens.
     */
    private void openCategory(CategoryResp.Category category, String chapterListType,
                              boolean isSelected, String pId, String pType) {
        if ((category != null) && (category.getId() != null)) {
            // The "1047" branch is taken only when the category has a flag. A "1047" category
            // without one matches none of the later type checks and falls through to the praxis
            // list at the end.
            if (!StringUtils.isEmpty(category.getFlag()) && "1047".equals(messageType3)) {
                Intent in = NormalActivity.buildChapterCourseIntent(getActivity(), groupId, groupNumber5, groupName, groupType,
                        courseType, courseNumber, courseName, String.valueOf(category.getId()),
                        category.getName(), messageType3);
                if (!StringUtils.isEmpty(groupNumber5)) {
                    ResourceLibMessage.setGroupNumber(in, groupNumber5);
                }
                if (!StringUtils.isEmpty(courseNumber)) {
                    ResourceLibMessage.setCourseNumber(in, courseNumber);
                }
                if (selectedIds2 != null && !selectedIds2.isEmpty()) {
                    in.putExtra("selected_ids_in", selectedIds2);
                }
                if (praxisCountIds != null && !praxisCountIds.isEmpty()) {
                    in.putExtra("praxis_count_from_comprehensive", praxisCountIds);
                }
                // "is_selected" is always true in this branch, whatever the isSelected argument
                // is.
                in.putExtra("is_selected",true);
                // Request code 40961 makes onActivityResult finish this screen with whatever data
                // the child returns.
                startActivityForResult(in, 40961);
            } else if ("1073".equals(messageType3)) {
                Intent intent = NormalActivity.createCourseCategoryIntent(getActivity(), groupId, groupNumber5, groupName, groupType
                        , messageType3, courseType, courseNumber, courseName, String.valueOf(category.getId()), category.getName());
                startActivityForResult(intent, 40961);
            } else if ("1072".equals(messageType3)) {
                // The resource library screen receives chapterListType, the caller's current
                // category type.
                Intent intent = ResourceLibMessage.buildIntent(getActivity(), String.valueOf(category.getId()),
                        category.getName(), chapterListType);
                ResourceLibMessage.setGroupType(intent,groupType);
                if (!StringUtils.isEmpty(groupNumber5)) {
                    ResourceLibMessage.setGroupNumber(intent, groupNumber5);
                }
                if (!StringUtils.isEmpty(vcType)) {
                    ResourceLibMessage.setVcType(intent, vcType);
                }
                if (mediaType != null) {
                    intent.putExtra("media_type", mediaType);
                }
                // Always sent, even when false.
                intent.putExtra("is_selcet_ppt", isSelectPpt);
                // Edit-class extras are added only in edit mode; position and msgId are skipped
                // when they were not given.
                if (isEditClass) {
                    intent.putExtra("is_edit_class",isEditClass);
                    if (position != null) {
                        intent.putExtra("position",position);
                    }
                    if (!StringUtils.isEmpty(msgId)) {
                        intent.putExtra("msg_id",msgId);
                    }
                }
                // In selection mode the child is started with 45056 and gets no parent. In browse
                // mode it uses 40961, and the parent is attached only when both pId and pType are
                // non-empty. onActivityResult handles both codes the same way.
                if (isSelected) {
                    ResourceLibMessage.setSelected(intent, true);
                    startActivityForResult(intent, 45056);
                } else {
                    if (!StringUtils.isEmpty(pId) && !StringUtils.isEmpty(pType)) {
                        ResourceLibMessage.setParent(intent, pId, pType);
                    }
                    startActivityForResult(intent, 40961);
                }
            } else if ("1151".equals(messageType3) || "1043".equals(messageType3) || "1156".equals(messageType3)
                    || "1074".equals(messageType3) || "1002".equals(messageType3)
                    || "1069".equals(messageType3) || "1181".equals(messageType3)
                    || "1186".equals(messageType3)|| "1208".equals(messageType3)) {
                // These message types share the course chapter screen. Unlike the "1072" branch,
                // isSelected only marks the intent here and the request code stays 40961.
                Intent intent = NormalActivity.buildCourseChapterIntent(getActivity(), groupId, groupNumber5, groupName, groupType, courseType
                        ,courseNumber,courseName, String.valueOf(category.getId()), category.getName(), messageType3);
                if (!StringUtils.isEmpty(groupNumber5)) {
                    ResourceLibMessage.setGroupNumber(intent, groupNumber5);
                }
                if (!StringUtils.isEmpty(courseNumber)) {
                    ResourceLibMessage.setCourseNumber(intent, courseNumber);
                }
                if (!StringUtils.isEmpty(vcType)) {
                    ResourceLibMessage.setVcType(intent, vcType);
                }
                if (isSelected) {
                    ResourceLibMessage.setSelected(intent, true);
                }
                if (isEditClass) {
                    intent.putExtra("is_edit_class",isEditClass);
                    if (position != null) {
                        intent.putExtra("position",position);
                    }
                    if (!StringUtils.isEmpty(msgId)) {
                        intent.putExtra("msg_id",msgId);
                    }
                }
                startActivityForResult(intent, 40961);
            } else {
                // Fallback for every other message type: a praxis selection list that carries
                // selectedIds2, the course number and the from_vc flag.
                Intent intent = SelectPraxisList.createIntent(getActivity(), String.valueOf(category.getId()), category.getName(), groupNumber5,selectedIds2);
                intent.putExtra("course_number",courseNumber);
                intent.putExtra("from_vc",fromVc);
                if (isEditClass) {
                    intent.putExtra("is_edit_class",isEditClass);
                    if (position != null) {
                        intent.putExtra("position",position);
                    }
                    if (!StringUtils.isEmpty(msgId)) {
                        intent.putExtra("msg_id",msgId);
                    }
                }
                // chapterListType is passed on as the list's type.
                SelectPraxisList.putType(intent, chapterListType);
                startActivityForResult(intent,40961);
            }
        }
    }

    /**
     * 更新数据，刷新界面
     *
     * @param versionId   版本id
     * @param resourceModel 1：科目 ，2：版本id，传过来的模式名
     */

    private void applySelection(String versionId, String subjectId2,String resourceModel) {
        // The fields are updated even when the fragment is detached; only the reload is skipped
        // then. subjectId2 becomes the second (pType) argument of loadCategories. For example,
        // after a subject pick versionId is "" and the call is loadCategories("", subjectId).
        this.resourceModel = resourceModel;
        this.versionId = versionId;
        this.subjectId2 = subjectId2;
        if (isAdded()) {
            loadCategories(this.versionId,this.subjectId2);
        }
    }

    //资源模式选择
    private void registerResourceReceiver() {
        // Opens the course picker with request code 24576; its answer is handled in
        // onActivityResult. The "2" and "" arguments are passed as they stand.
        startActivityForResult(MyCourseList.createIntent(getActivity(), groupNumber5, groupName, getUserId2(), "2", ""), 24576);
    }

    @Override
    public void dispatchIntent(Intent intent) {
        // The extras are attached only after a picker choice; a null intent is replaced by a new
        // one so they have somewhere to go.
        if (selectionMade) {
            if (intent == null) {
                intent = new Intent();
            }
            intent.putExtra("version_id", versionId);
            intent.putExtra("version_name", versionName);
            intent.putExtra("subject_id", subjectId2);
            intent.putExtra("subject_name", subjectName);
            intent.putExtra("grade_id", gradeId);
            intent.putExtra("grade_name", gradeName);
        }

        setResultAndFinish(intent);
    }

    @Override
    protected void loadCategories(String pId, String pType) {
        // There are two mappings. For group type "23" the message type counts only when isSelected
        // is true; otherwise type is "11". For other groups the message type counts whatever
        // isSelected is, and type keeps its previous value if no code matches. Example: "1072"
        // with isSelected false gives "11" in a "23" group and "9" elsewhere.
        if ("23".equals(groupType)) {
            if (isSelectPpt) {
                type = "15";//老师选择ppt文件
            } else {
                type = "11";
                if (isSelected) {
                    if ("1047".equals(messageType3)) {//上传试题
                        type = "8";
                    } else if ("1072".equals(messageType3)) {//老师资源
                        type = "9";
                    } else if ("1073".equals(messageType3)) {//课件资源
                        type = "13";
                    } else if ("1074".equals(messageType3)) {//点播课
                        type = "12";
                    } else if ("1151".equals(messageType3)) {
                        type = "14";//朗读课件
                    } else if ("1156".equals(messageType3)) {
                        type = "16";//视频批注
                    } else if ("1043".equals(messageType3)) {
                        type = "17";//三式二案
                    } else if ("1002".equals(messageType3)) {
                        type = "19";//作业
                    } else if ("1069".equals(messageType3)) {
                        type = "18";//课前预习
                    } else if ("1181".equals(messageType3)) {
                        type = "20";//朗读文章
                    } else if ("1186".equals(messageType3)) {
                        type = "21";//朗读
                    } else if ("1208".equals(messageType3)) {
                        type = "22";//听写文章
                    }
                }
            }
        } else {
            if (isSelectPpt) {
                type = "15";//老师选择ppt文件
            } else if ("1047".equals(messageType3)) {//上传试题
                type = "8";
            } else if ("1072".equals(messageType3)) {//老师资源
                type = "9";
            } else if ("1073".equals(messageType3)) {//课件资源
                type = "13";
            } else if ("1074".equals(messageType3)) {//点播课
                type = "12";
            } else if ("1151".equals(messageType3)) {
                type = "14";//朗读课件
            } else if ("1156".equals(messageType3)) {
                type = "16";//视频批注
            } else if ("1043".equals(messageType3)) {
                type = "17";//三式二案
            } else if ("1002".equals(messageType3)) {
                type = "19";//作业
            } else if ("1069".equals(messageType3)) {
                type = "18";//课前预习
            } else if ("1181".equals(messageType3)) {
                type = "20";//朗读文章
            } else if ("1186".equals(messageType3)) {
                type = "21";//朗读
            } else if ("1208".equals(messageType3)) {
                type = "22";//听写文章
            }
        }

        // Only group types "20" and "23", or course type "23", load the list here; every other
        // case is left to the superclass.
        if ("20".equals(groupType)||"23".equals(groupType)|| "23".equals(courseType) ) {
            // The cache file name is built from the user, pId (twice), type and message type, so
            // each combination is cached separately.
            String s = CategoryLogic.buildCategoryFileName(getUserId2(),
                    pId, pId,"", type, "", "",messageType3);
            CategoryResp resp = Utility.loadCacheJson(getActivity(), getUserId2(), s,
                    CategoryResp.class);
            // A cached list is shown only when its code is 1. Null categories clear the list, and
            // the cast picks the List overload for the null.
            if (resp != null && resp.getCode() == 1) {
                ArrayList<CategoryResp.Category> cr = resp.getCategorys();
                if (cr != null) {
                    showCategories(cr);
                } else {
                    showCategories((List<CategoryResp.Category>) null);
                }
            }

            // The network request goes out only for a non-empty pId. The cache above is shown
            // first, so a list appears before the reply. initHandler is called before the request,
            // and the listener delivers the reply to this fragment.
            if (!StringUtils.isEmpty(pId)) {
                initHandler();
                long uptimeMillis = SystemClock.uptimeMillis();
                new CategoryLogic(getActivity().getApplicationContext()).requestChapterList(
                        getUserId2(), pId, uptimeMillis, pId, isCacheable(), type, true,messageType3,fromVc,
                        new WeakRefResponseListener(this));
            }
        } else {
            super.loadCategories(pId, pType);
        }



    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected boolean isCacheable() {
        // Passed as the cacheable flag of requestChapterList.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For ordinary groups a load happens here only when a cached course item exists and no
        // versionId came from the arguments; otherwise the list stays unloaded until a picker
        // choice. For type "23" the list loads by courseNumber, or by groupNumber5 when that is
        // empty.
        if(!"23".equals(groupType) && (StringUtils.isEmpty(courseType) || !"23".equals(courseType))) {
            ResourceCourseResp.CourseItem item = UserSettings.getCachedResourceCourseInfo(getActivity(), getUserId2(),groupNumber5);
            if (item != null&&versionId==null) {
                versionId = String.valueOf(item.getId());
                loadCategories(versionId, "");
            }
        }else {
            if(!StringUtils.isEmpty(courseNumber)){
                loadCategories(courseNumber, "");
            } else {
                loadCategories(groupNumber5,"");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded())
            return;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The picker returns a course item as JSON under "text". Choosing the item that is
                // already the current version or subject breaks out and changes nothing. A type
                // "28" item switches to subject mode ("1") and clears the version; any other item
                // switches to version mode ("2") and clears the subject.
                case 24576: {
                    if (data != null && data.hasExtra("text")) {
                        String result = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(result)) {
                            ResourceCourseResp.CourseItem item = ResourceCourseResp.CourseItem.fromJson(result);
                            if (item != null) {
                                String type = item.getType();
                                String pid = item.getId() == null ? "" : String.valueOf(item.getId());
                                if (StringUtils.isSameIgnoreCase(pid, versionId) || StringUtils.isSameIgnoreCase(pid, subjectId2)) {
                                    break;
                                } else {
                                    if ("28".equals(type)) {
                                        versionId = "";
                                        versionName = "";
                                        resourceModel = "1";
                                        subjectId2 = item.getId() == null ? "" : String.valueOf(item.getId());
                                        subjectName = item.getName();

                                    } else {
                                        versionId = item.getId() == null ? "" : String.valueOf(item.getId());
                                        versionName = item.getName();
                                        resourceModel = "2";
                                        subjectId2 = "";
                                        subjectName = "";
                                    }
                                }

                                // Only a new choice reaches here.
                                selectionMade = true;
                                // Builds the subtitle as grade, subject and version joined with no
                                // separator, skipping empty parts. For example, an empty grade,
                                // subject "Math" and an empty version give "Math".
                                StringBuilder sb = new StringBuilder();
                                if (!StringUtils.isEmpty(gradeName)) {
                                    sb.append(gradeName);
                                }
                                if (!StringUtils.isEmpty(subjectName)) {
                                    sb.append(subjectName);
                                }
                                if (!StringUtils.isEmpty(versionName)) {
                                    sb.append(versionName);
                                }
                                UIAction.setSubTitleText(this, StringUtils.nullToEmpty(sb.toString()));
                                applySelection(versionId, subjectId2,resourceModel);
                            }
                        }
                    }
                }
                break;
                // Both child request codes finish this screen with the returned data; a result
                // with no data leaves the screen open.
                case 40961:
                    if (data != null) {
                        setResultAndFinish(data);
                    }
                    break;
                case 45056: {
                    if (data != null) {
                        setResultAndFinish(data);
                    }
                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            // The picker was cancelled. The screen closes if the current mode has no id: mode "2"
            // with no version, mode "1" with no subject, or neither id set. Example: mode "2" with
            // versionId "" closes, while mode "2" with versionId "5" stays open.
            if (requestCode == 24576) {
                if (StringUtils.isEmpty(versionId) &&("2".equals(resourceModel))) {
                    closeSelf();
                } else if (StringUtils.isEmpty(subjectId2) && ("1".equals(resourceModel))){
                    closeSelf();
                } else if (StringUtils.isEmpty(versionId)&&StringUtils.isEmpty(subjectId2)) {
                    closeSelf();
                }
            }
            // The superclass also sees every result that is not OK.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
            }
            break;
            case R.id.title_right_btn:
            case R.id.title_right_img_btn: {
                // Outside course type "23" the button opens the course picker; for "23" it closes
                // the screen. onViewCreated adds the right image button only when the group type
                // is not "23".
                if (StringUtils.isEmpty(courseType) || !("23".equals(courseType))) {
                    registerResourceReceiver();
                } else {
                    closeSelf();
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Each field is set only when its key is present, so the defaults (empty courseType, false
        // flags, null position) survive when an argument is missing.
        if (args.containsKey("message_type")) {
            messageType3 = args.getString("message_type");
        }
        if (args.containsKey("resource_model")) {
            resourceModel = args.getString("resource_model");
        }
        if (args.containsKey("group_number")) {
            groupNumber5 = args.getString("group_number");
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
        if (args.containsKey("version_id")) {
            versionId = args.getString("version_id");
        }

        if (args.containsKey("subject_id")) {
            subjectId2 = args.getString("subject_id");
        }

        if (args.containsKey("selected_ids_in")) {
            selectedIds2 = args.getStringArrayList("selected_ids_in");
        }

        if (args.containsKey("praxis_count_from_comprehensive")) {
            praxisCountIds = args.getStringArrayList("praxis_count_from_comprehensive");
        }

        if (args.containsKey("course_updata_tag")) {
            courseUpdataTag = args.getString("course_updata_tag");
        }

        if (args.containsKey("course_updata_tag")) {
            courseUpdataTag = args.getString("course_updata_tag");
        }

        if (args.containsKey("course_type")) {
            courseType = args.getString("course_type");
        }

        if (args.containsKey("course_number")) {
            courseNumber = args.getString("course_number");
        }

        if (args.containsKey("course_name")) {
            courseName = args.getString("course_name");
        }

        // Read without a presence check, so these are null when absent.
        vcType = args.getString("vc_type");
        mediaType = args.getString("media_type");

        if (args.containsKey("from_vc")) {
            fromVc = args.getBoolean("from_vc",false);
        }

        if (args.containsKey("is_selcet_ppt")) {
            isSelectPpt = args.getBoolean("is_selcet_ppt",false);
        }


        if (args.containsKey("is_edit_class")) {
            isEditClass = args.getBoolean("is_edit_class",false);
        }

        if (args.containsKey("msg_id")) {
            msgId = args.getString("msg_id");
        }

        if (args.containsKey("position")) {
            // The int is boxed into position; it stays null when the key is missing.
            position = args.getInt("position");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent instanceof ListView) {
            // Taps on header rows are ignored: the position minus the header count is negative for
            // them.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);

        if ((category != null) && (category.getId() != null)) {
            // In update-tag mode the picked category goes back as JSON under "text". Otherwise
            // openCategory runs with the current type, selection flag and parent.
            if (!StringUtils.isEmpty(courseUpdataTag)) {
                setResultAndFinish(new Intent().putExtra("text", category.toJson()));
            } else {
                openCategory(category, type, isSelected, parentId, parentType);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The title follows the message type; when nothing matches, the default title is kept.
        if ("1047".equals(messageType3)) {
            UIAction.setFragmentTitleRes(this, R.string.praxis_tab_title);
        } else if ("1072".equals(messageType3)) {
            UIAction.setFragmentTitleRes(this, R.string.resource_tab_title);
        } else if ("1074".equals(messageType3)) {
            UIAction.setFragmentTitleRes(this, R.string.recorded_class_title);
        } else if ("1073".equals(messageType3)) {
            UIAction.setFragmentTitleRes(this, R.string.vc_lib_title);
        } else if ("1151".equals(messageType3)) {
            UIAction.setFragmentTitleRes(this, R.string.reading_course_ware_title);
        } else if ("1156".equals(messageType3)) {
            UIAction.setFragmentTitleRes(this, R.string.file_video);
        } else if ("1043".equals(messageType3)) {
            UIAction.setFragmentTitleRes(this, R.string.course_teach_design_simple);
        } else if ("1002".equals(messageType3)) {
            UIAction.setFragmentTitleRes(this, R.string.home_work_tittle);
        } else if ("1069".equals(messageType3)) {
            UIAction.setFragmentTitleRes(this, R.string.course_reading_assignment);
        } else if ("1181".equals(messageType3)) {
            UIAction.setFragmentTitleRes(this, R.string.message_type_model_essay);
        } else if ("1186".equals(messageType3)) {
            UIAction.setFragmentTitleRes(this, R.string.recitation_title);
        } else if ("1208".equals(messageType3)) {
            UIAction.setFragmentTitleRes(this, R.string.message_type_dictation);
        }

        // The subtitle shows courseName when present, otherwise groupName.
        UIAction.setSubTitleText(this, StringUtils.isEmpty(courseName) ? StringUtils.nullToEmpty(groupName) : StringUtils.nullToEmpty(courseName));

        // Set after the message-type title, so the PPT title wins.
        if(isSelectPpt){
            UIAction.setFragmentTitleRes(this, R.string.add_ppt_file);
        }

        // The change-course button is not added for group type "23".
        if (!"23".equals(groupType)) {
            UIAction.setRightImageButton(view,R.drawable.bg_change_course,this);
        }
    }
}
