/*
 * Builds a screen for entering and sending a score for each member listed for one homework
 * message. Start-up first restores the saved score type and cached categories and members, then
 * requests fresh members, sub-categories and the score-type setting, whose replies all come back
 * through handleResponse. The member list lives in gradeItems, which the adapter shares, and the
 * score type decides how a row is edited: "1" opens an option picker over categories, "0" ignores
 * taps and other types open a star-rating dialog. Tapping the right title button copies gradeItems
 * into a HomeworkSubmit and sends it, but only once category has been set from the score-type
 * reply.
 */
package cn.soldalix.architecture.homework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;

import cn.soldalix.architecture.score.adapter.ScoreEditAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.HomeWorkRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.HomeworkSubmit;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.PlainListFragment;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.utils.ActivityHelper;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.EvaluateUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own ActionMenu listener for the option picker and as the back-press handler;
 * clicks from the title button and from the rating dialog's buttons also arrive in onClick here.
 */
@FragmentName("PublishHomeWorkGradeFragment")
public class PublishHomeWorkGradeFragment extends PlainListFragment implements ActionMenu.ActionMenuListener, BackPressHandler {
    /**
     * Created lazily by getAdapter; applyScoreType and the rating OK branch read this field
     * directly, so getAdapter must already have run.
     */
    protected ScoreEditAdapter adapter;
    /**
     * Read from the "msg_id" argument and passed to Long.parseLong when sending, so it must be
     * numeric.
     */
    protected String msgId;
    /**
     * Resolved through GroupManager.findGroupNumber before score types are requested, but passed
     * unchanged to the submit call.
     */
    protected String groupNumber;
    //班级作业关联的分类
    protected CategoryResp.Category category;
    //用于选择作业分数类型的子分类
    protected List<CategoryResp.Category> categories;
    /**
     * One answer per member, built or extended by mergeRelations; the adapter holds this same
     * list, so edits in place show after notifyDataSetChanged.
     */
    protected List<HomeworkSubmit.HomeworkAnswer> gradeItems;

    /**
     * Row last tapped; both the option picker and the rating dialog write their result into it.
     */
    protected HomeworkSubmit.HomeworkAnswer selectedItem;
    protected ActionMenu picker;
    protected CustomDialog tipDialog;
    protected CustomDialog exitDialog;
    /**
     * From the "from_vc" argument, default false; its negation goes to the publish call, and it
     * selects broadcast-and-finish over closeSelf on success.
     */
    protected boolean fromVc;
    private Dialog evaluateDialog;
    private RatingBar ratingBar;
    /**
     * Null until setScoreType receives a non-empty value, so every "x".equals(getScoreType())
     * check is false before then.
     */
    private String scoreType;
    /**
     * Taken from the matching metadata's obj; becomes the category id and the parentId of the
     * sub-category request.
     */
    private String parentId;
    /**
     * First entry of categories; stays as it was when a later category list is null or empty.
     */
    private CategoryResp.Category defaultCategory;

    private ScoreEditAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ScoreEditAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Only for score type "1": reads the cached type "34" category list for this user and business
     * type, and applies it only when the cached reply has code 1.
     */
    private void loadCategories() {
        if (!StringUtils.isEmpty(scoreType) && scoreType.equals("1")) {
            String fileName = CategoryLogic.buildCategoryFileName(getUserId2(), null, null, "34", null, null, null, getBusinessType());
            CategoryResp categoryResp = Utility.loadCacheJson(getActivity(), getUserId2(), fileName, CategoryResp.class);
            if (categoryResp != null && categoryResp.getCode() == 1) {
                setCategories(categoryResp.getCategorys());
            }
        }
    }

    /**
     * Counts answers whose score is null. With none it sends at once; otherwise it asks first,
     * e.g. 3 of 30 unscored shows a tip with 3, and confirming sends those 3 as "0".
     */
    private void confirmSubmit() {
        if (gradeItems == null || gradeItems.isEmpty()) {
            return;
        }

        int ungradedCount = 0;
        for (HomeworkSubmit.HomeworkAnswer answer : gradeItems) {
            if (answer.getScore() == null) {
                ungradedCount++;
            }
        }

        if (ungradedCount == 0) {
            submit();
        } else {
            showUngradedTip(ungradedCount);
        }
    }

    /**
     * Copies each answer into a new one carrying only user id, a cleared option id and a score,
     * with null scores sent as "0". Returns silently while category is null, and category is only
     * created in the 6659 reply branch.
     */
    private void submit() {
        if (gradeItems == null || gradeItems.isEmpty() || category == null) {
            return;
        }
        List<HomeworkSubmit.HomeworkAnswer> gradeItemsT = new ArrayList<>();
        for (HomeworkSubmit.HomeworkAnswer item : gradeItems) {
            HomeworkSubmit.HomeworkAnswer itemT = new HomeworkSubmit.HomeworkAnswer();
            itemT.setUserId(item.getUserId());
            itemT.setOptionId(null);
            if (item.getScore() != null) {
                itemT.setScore(item.getScore());
            } else {
                itemT.setScore("0");
            }
            gradeItemsT.add(itemT);
        }
        HomeworkSubmit submit = new HomeworkSubmit();
        // onCreate only checks msgId for emptiness, so a non-numeric id throws
        // NumberFormatException here.
        submit.setMsgId(Long.parseLong(msgId));

        submit.setCategoryId(category.getId());

        setGrades(submit, gradeItemsT);

        initHandler();
        showProgress(R.string.submitting_data, false);
        sendSubmit(submit);
    }

    //显示未阅数量提示
    protected void showUngradedTip(int ungradedCount) {
        String text = getString(R.string.grade_confirm_tip, ungradedCount);
        if (tipDialog == null) {
            tipDialog = UIAction.createDialog(getActivity());
        }
        tipDialog.setTitle(R.string.tip);
        tipDialog.setMessage(text);
        tipDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        tipDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Shows a cancelable progress first; submit then shows a non-cancelable
                        // one.
                        showProgress(R.string.submitting_data, true);
                        submit();
                    }
                });
        tipDialog.show();
    }

    /**
     * The reply reaches handleResponse through a WeakRefResponseListener; protected so a subclass
     * can route the send elsewhere.
     */
    protected void sendSubmit(HomeworkSubmit submit) {
        MessageManager.getInstance(getActivity()).publishHomeworkGrade3(getUserId2(),
                groupNumber, !fromVc, submit, new WeakRefResponseListener(this));
    }


    /**
     * Hook for subclasses; by default the copied answers become the data of the submission.
     */
    protected void setGrades(HomeworkSubmit submit, List<HomeworkSubmit.HomeworkAnswer> gradeItemsT) {
        submit.setDatas(gradeItemsT);
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_home_work_grade;
    }

    @Override
    protected int getListMode() {
        return R.string.attendance_empty_value;
    }

    @Override
    protected void handleResponse(final Response response) {
        // Replies can arrive after the fragment is detached, when getActivity and getString could
        // not be used.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // Both ids get the same handling: progress is dismissed, and code 1 counts as success
            // while anything else shows the response error.
            case 1049:
            case 1061:
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    if (fromVc) {
                        LocalBroadcastManager.getInstance(getActivity()).
                                sendBroadcast(new Intent("cn.soldalix.yjl.ly.action.PRAXIS_SUBMIT_SUCCESS"));
                        setResultAndFinish(new Intent());
                    } else {
                        closeSelf();
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            // Member lists from these requests are merged into the grade items; failed or empty
            // replies are ignored without any message.
            case 283:
            case 2054:
            case 2064:
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    List<GroupRelationInfo> relations = groupResp.getRelations();
                    if (relations != null && !relations.isEmpty()) {
                        mergeRelations(relations);
                    }
                }
                break;
            // Each metadata whose type equals getScoreTypeKey sets parentId and the score type,
            // saves that type, and builds category with an id parsed from parentId; with several
            // matches each runs in turn and the last one stays. Long.valueOf throws when obj is
            // not numeric.
            case 6659:
                CategoryResp metaResp = (CategoryResp) response.getData();
                if (metaResp != null && metaResp.getCode() == 1) {
                    List<MetaData> list = metaResp.getMetaDatas();
                    if (Utility.isNotEmpty(list)) {
                        for (MetaData md : list) {
                            if (getScoreTypeKey().equals(md.getMetaType())) {
                                parentId = md.getObj();
                                setScoreType(md.getKey());
                                saveLastScoreType(md.getKey());
                                category = new CategoryResp.Category();
                                category.setId(Long.valueOf(parentId));
                                category.setRemark(scoreType);
                                if ("1".equals(scoreType)) {
                                    loadSubCategories();
                                }
                            }
                        }
                    }
                }
                break;
            // A new option list replaces categories and reapplies the current score type's
            // defaults to every item.
            case 1280:
                CategoryResp categoryListResp = (CategoryResp) response.getData();
                if (categoryListResp != null && categoryListResp.getCode() == 1) {
                    setCategories(categoryListResp.getCategorys());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Copies the chosen option's id, name and value onto the tapped row; the score itself is not
     * set here, since the type "1" send path takes the value as score.
     */
    @Override
    public void onItemSelected(ActionMenu actionMenu, ActionMenu.ActionMenuItem item) {
        if (actionMenu == picker && selectedItem != null) {
            final CategoryResp.Category category = (CategoryResp.Category) item.getData();
            if (category != null) {
                selectedItem.setOptionId(category.getId());
                selectedItem.setOptionValue(category.getName());
                selectedItem.setValue(category.getValue());
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Ignores empty input, then pushes the type into the adapter and reapplies its defaults, which
     * overwrites scores already entered.
     */
    public void setScoreType(String scoreType) {
        if (StringUtils.isEmpty(scoreType)) {
            return;
        }
        this.scoreType = scoreType;
        getAdapter().setScoreType(scoreType);
        applyScoreType(scoreType);
    }

    protected String getScoreType() {
        return scoreType;
    }

    public String getBusinessType() {
        return "1002";
    }

    /**
     * Does nothing while category is null, which is the case during onActivityCreated; the 6659
     * branch calls it again once category exists and the type is "1".
     */
    public void loadSubCategories() {
        if (category != null) {
            HashMap m = new HashMap();
            m.put("type", "34");
            m.put("parentId", "" + parentId);
            m.put("isDefault", "0");
            new CategoryLogic(getActivity().getApplicationContext()).requestNewCategoryListWithParams(m,
                    getUserId2(), 0L, "34", getBusinessType(), true, new WeakRefResponseListener(this));
        }
    }

    /**
     * With an existing list it appends only members whose user id is missing and keeps existing
     * scores; e.g. items 1,2 with relations 2,3 gives 1,2,3. Otherwise it builds a fresh list.
     * Appended members get neither extension nor score-type defaults.
     */
    protected void mergeRelations(List<GroupRelationInfo> relations) {
        if (relations == null || relations.isEmpty()) {
            return;
        }

        if (gradeItems != null && !gradeItems.isEmpty()) {
            for (GroupRelationInfo info : relations) {
                long uidl = info.getUserIdNumber();
                boolean found = false;
                for (HomeworkSubmit.HomeworkAnswer item : gradeItems) {
                    if (uidl == item.getUserId()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    HomeworkSubmit.HomeworkAnswer gradeItem = new HomeworkSubmit.HomeworkAnswer();
                    gradeItem.setUserId(info.getUserIdNumber());
                    gradeItem.setUserName(info.getName());
                    gradeItems.add(gradeItem);
                }
            }
        } else {
            gradeItems = new ArrayList<>();
            for (GroupRelationInfo info : relations) {
                HomeworkSubmit.HomeworkAnswer gradeItem = new HomeworkSubmit.HomeworkAnswer();
                gradeItem.setUserId(info.getUserIdNumber());
                gradeItem.setUserName(info.getName());
                gradeItem.setExtension(info.getExtension());
                gradeItems.add(gradeItem);
            }
        }
        // The adapter receives the same list instance, so later edits to gradeItems show without
        // calling setItems again.
        ScoreEditAdapter adapter = getAdapter();
        adapter.setItems(gradeItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Type "1" waits until setCategories supplies a default and then sets option, score and value
     * from it; "0" and "2" set every score to "100"; any other type changes nothing but still
     * refreshes the list.
     */
    public void applyScoreType(String scoreType) {
        if (StringUtils.isEmpty(scoreType)) {
            return;
        }

        if (scoreType.equals("1") && defaultCategory == null) {
            return;
        }

        if (Utility.isNotEmpty(gradeItems)) {
            for (HomeworkSubmit.HomeworkAnswer item : gradeItems) {
                switch (scoreType) {
                    case "1":
                        item.setOptionId(defaultCategory.getId());
                        item.setOptionValue(defaultCategory.getName());
                        item.setScore(defaultCategory.getValue());
                        item.setValue(defaultCategory.getValue());
                        break;
                    case "0":
                    case "2":
                        item.setScore("100");
                        break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reapplies the score type even when the list is null or empty, so the current defaultCategory
     * is used again.
     */
    public void setCategories(List<CategoryResp.Category> c) {
        this.categories = c;
        if (Utility.isNotEmpty(categories)) {
            defaultCategory = categories.get(0);
        }
        applyScoreType(scoreType);
    }

    //保存选中的分数类型
    protected void saveLastScoreType(String text) {
        AppPreferences.setHomeWorkLastScoreType(getActivity(), text);
    }

    /**
     * The cache is keyed by user and msgId; with no cached reply nothing changes and the list
     * stays as it is.
     */
    public void loadCachedRelations() {
        String fileName = SchoolClassLogic.homeworkStudentKey(getUserId2(), msgId);
        GroupResp groupResp = Utility.loadCacheJson(getActivity(), getUserId2(), fileName, GroupResp.class);
        if (groupResp != null) {
            List<GroupRelationInfo> relations = groupResp.getRelations();
            mergeRelations(relations);
        }
    }

    public void requestGroupRelations() {
        new SchoolClassLogic(getActivity().getApplicationContext()).getHomeWorkStudentList(getUserId2(), msgId, new WeakRefResponseListener(this));
    }

    /**
     * An empty saved value is ignored by setScoreType, leaving the type null until the 6659 reply.
     */
    public void loadLastScoreType() {
        setScoreType(AppPreferences.getHomeWorkLastScoreType(getActivity()));
    }

    /**
     * Only for type "0" with items and a category: if any item has a score it shows the exit
     * dialog and consumes the back press; otherwise it returns false and the default back handling
     * runs.
     */
    @Override
    public boolean handleBackPressed() {
        if (gradeItems != null && !gradeItems.isEmpty() && category != null) {
            if ("0".equals(getScoreType())) {
                for (HomeworkSubmit.HomeworkAnswer item : gradeItems) {
                    if (item.getScore() != null) {
                        exitDialog = UIAction.createExitDialog(getActivity(), this);
                        exitDialog.show();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The fragment itself is passed as listener, so the reply arrives in handleResponse.
     */
    public void requestScoreTypes() {
        String groupNumber = GroupManager.findGroupNumber(getActivity(), this.groupNumber, getUserId2());
        HomeWorkRequest homeWorkRequest = new HomeWorkRequest(getActivity());
        homeWorkRequest.getHomeWorkSetting(groupNumber, getBusinessType(), "1", this);
    }

    public String getScoreTypeKey() {
        return "m_homework_score_type";
    }

    /**
     * Built once and reused; OK and Cancel route to onClick, and the rating is reset to 0 on each
     * show so a previous choice is not carried over.
     */
    public void showEvaluateDialog() {
        if (evaluateDialog == null) {
            evaluateDialog = new Dialog(getActivity(), R.style.dialog);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);
            ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1f);
            view.findViewById(R.id.cancel).setOnClickListener(this);
            view.findViewById(R.id.ok).setOnClickListener(this);
            evaluateDialog.setContentView(view);
        }
        ratingBar.setRating(0);
        evaluateDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The score type must load before loadCategories, which checks it, and the cached members
        // load before the network requests so the list shows at once.
        loadLastScoreType();
        loadCategories();
        loadCachedRelations();
        initHandler();
        requestGroupRelations();
        loadSubCategories();
        requestScoreTypes();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Sending needs items and a category; without them the tap does nothing.
        if (id == R.id.title_right_img_btn) {
            //判断分数设置有效性
            if (gradeItems != null && !gradeItems.isEmpty() && category != null) {

                //根据分数类型判断
                if ("0".equals(getScoreType()) || "2".equals(getScoreType())) {
                    confirmSubmit();
                    return;
                }

                List<HomeworkSubmit.HomeworkAnswer> gradeItemsT = new ArrayList<>();
                for (HomeworkSubmit.HomeworkAnswer item : gradeItems) {
                    HomeworkSubmit.HomeworkAnswer itemT = new HomeworkSubmit.HomeworkAnswer();
                    itemT.setUserId(item.getUserId());
                    itemT.setOptionId(item.getOptionId());
                    // Value comes from the picker or from the default category; a row with neither
                    // sends a null score.
                    itemT.setScore(item.getValue());
                    gradeItemsT.add(itemT);
                }
                HomeworkSubmit submit = new HomeworkSubmit();
                submit.setMsgId(Long.parseLong(msgId));

                submit.setCategoryId(category.getId());

                setGrades(submit, gradeItemsT);

                initHandler();
                showProgress(R.string.submitting_data, false);
                sendSubmit(submit);
            }
        } else if (R.id.ok == id) {
            // The whole stars of the five-star bar become the numeric score through
            // EvaluateUtils.toScore, stored as a string on the tapped row.
            int rating = (int) ratingBar.getRating();
            int score = EvaluateUtils.toScore(ratingBar.getNumStars(), rating);

            selectedItem.setScore(String.valueOf(score));

            adapter.notifyDataSetChanged();
            evaluateDialog.dismiss();
        } else if (R.id.cancel == id) {
            evaluateDialog.dismiss();
        } else {
            super.onClick(v);
        }
    }

    /**
     * getArguments must not be null; an empty msgId triggers a back press, but setup below still
     * runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        msgId = arguments.getString("msg_id");
        groupNumber = arguments.getString("group_number");
        fromVc = arguments.getBoolean("from_vc", false);
        if (StringUtils.isEmpty(msgId)) {
            getActivity().onBackPressed();
        }
        ActivityHelper.setupActivity(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are not edited by tap for type "0".
        if ("0".equals(getScoreType())) {
            return;
        }

        // 点击的是列表头部时忽略
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }

        selectedItem = (HomeworkSubmit.HomeworkAnswer) parent.getItemAtPosition(position);
        if (selectedItem != null) {
            if ("1".equals(getScoreType())) {
                if (categories != null && !categories.isEmpty()) {

                    if (picker != null) {
                        // Old menu items are recycled before a new set is built from the pool.
                        picker.recycleItems();
                    }
                    ArrayList<ActionMenu.ActionMenuItem> items = new ArrayList<>();
                    for (CategoryResp.Category category : categories) {
                        // The option already set on the row is left out, so with only one option
                        // and it already chosen the menu is not shown.
                        if (selectedItem.getOptionId() != null && selectedItem.getOptionId().equals(category.getId())) {
                            continue;
                        }
                        items.add(ActionMenu.obtainItemWithData(picker, 0, category.getName(), category));
                    }

                    if (!items.isEmpty()) {
                        // The picker is created once, so its title is set again below on each tap
                        // for the current row.
                        if (picker == null) {
                            picker = new ActionMenu(getActivity());
                            picker.setShowTitle(true);
                            picker.setTitle(selectedItem.getUserName());
                            picker.setListener(this);
                        }
                        picker.setTitle(selectedItem.getUserName());
                        picker.setItems(items);
                        picker.show();
                    }
                }
            } else {
                showEvaluateDialog();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The right check icon sends its clicks to onClick, where the submission starts.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        listView.setAdapter(getAdapter());
    }
}
