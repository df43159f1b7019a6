/*
 * Collects a deployment report for a chosen client and project and posts it as a group message.
 * Client and project come back from list screens through onActivityResult. Each of thirteen
 * deployment rows holds a category object in its TextView tag: setCategory first fills every row
 * with a default, and the user can then change rows one at a time through the shared OptionsDialog
 * picker. Categories load from a cached JSON file first and are then requested from the network,
 * with replies arriving in handleResponse. publish checks the selections, copies them into a
 * UsageStatistics, serializes it into a Message, and finishes the screen when the reply reports
 * code 1.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.logic.transport.data.UsageStatistics;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 部署过程上报
 */
@FragmentName("PublishDeployProcessFragment")
public class PublishDeployProcessFragment extends BaseResponseFragment implements View.OnClickListener,
        OptionsDialog.OnItemSelectListener, BackPressHandler {


    /**
     * Read from the fragment arguments in onCreate; groupNumber and groupName feed the message,
     * the subtitle and the list intents, and messageType becomes the message type in publish.
     */
    private String groupType;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String messageType;

    /**
     * Confirmation shown by onBackPressed while there are unsaved selections; kept here so
     * onDestroyView can dismiss it.
     */
    private CustomDialog exitDialog;

    /**
     * Value labels for the rows; the thirteen deployment labels, from deployAccountValue on, also
     * store their selected category as the view tag, which fillPublishParams reads back.
     */
    private TextView clientValue;
    private TextView projectValue;
    private TextView deployAccountValue;
    private TextView evaluateValue;
    private TextView classEvaluateValue;
    private TextView webSiteValue;
    private TextView bookColumnValue;
    private TextView vsLineValue;
    private TextView vsInstallValue;
    private TextView vsPrintValue;
    private TextView teachResourceValue;
    private TextView teachExercisesValue;
    private TextView readingResourceValue;
    private TextView classificationReadingValue;
    private TextView teacherTrainingValue;



    /**
     * Null until picked on the client list screen; choosing a different client clears project.
     */
    private CrmClientInfoResp.ClientInfo client;
    private ProjectResp.ProjectInfo project;
    /**
     * Options shared by every deployment row; stays null until a non-empty list arrives, and the
     * picker won't open while it is null or empty.
     */
    private List<CategoryResp.Category> categories;
    /**
     * Category last applied to all rows by setCategory, compared by reference to skip repeated
     * updates.
     */
    private CategoryResp.Category selectedCategory;


    /**
     * One dialog reused for all rows; pendingField records which row opened it, so onItemSelected
     * knows where to write the choice.
     */
    private OptionsDialog picker;
    private TextView pendingField;
    /**
     * Set only by a pick in the dialog, so defaults filled by setCategory alone don't count as
     * changes in hasChanges.
     */
    private boolean categoryChosen = false;


    /**
     * Binds a row's click to its own value label, so every deployment row can share
     * showCategoryPicker.
     */
    private class FieldClickListener implements View.OnClickListener {
        private TextView target;

        public FieldClickListener(TextView field) {
            this.target = field;
        }

        @Override
        public void onClick(View view) {
            PublishDeployProcessFragment.this.showCategoryPicker(this.target);
        }
    }


    /**
     * Requires a client and then a project, showing a toast that names the first one missing; only
     * then are the deployment rows checked.
     */
    private void publish() {
        if (client == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
            return;
        }
        if (project == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_project));
            return;
        }

        UsageStatistics statistics = new UsageStatistics();
        statistics.setProjectId(project.getId());
        statistics.setProjectName(project.getName());
        statistics.setClientId(client.getId());
        statistics.setClientName(client.getName());

        // False when any deployment row has no category tag; publish then stops without sending
        // anything.
        boolean data=fillPublishParams(statistics);
        if(!data){
            return;
        }
        Message message = new Message();
        message.setGroupNumber(groupNumber);
        // The message is addressed to the group by groupNumber and carries the current user as
        // member and sender.
        Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId());
        Utility.fillMessageSender(message);

        message.setUuid(MessageManager.newUuid());
        message.setMessageType(messageType);
        // The whole report travels as the serialized statistics in the message data.
        message.setData(statistics.serialize());

        // Called before each request here, as in onActivityCreated. The progress dialog can't be
        // cancelled; handleResponse dismisses it for request id 1026.
        initHandler();
        showProgress(R.string.submitting_data, false);
        MessageManager.getInstance(getActivity().getApplicationContext()).
                publishMessage(message, getUserId(), new WeakRefResponseListener(this));

    }



    /**
     * Copies the id of each row's tagged category into the statistics, in row order from account
     * to teacher training. It returns false at the first row without a tag, leaving the earlier
     * ids already set; publish then drops the object. Tags only come from setCategory or
     * onItemSelected, so once a non-empty category list has been applied, every row has one.
     */
    private boolean fillPublishParams(UsageStatistics is ) {

        // The cast holds because only CategoryResp.Category objects are ever stored as these tags.
        CategoryResp.Category category = (CategoryResp.Category) deployAccountValue.getTag();
        if(category==null){
            return false;
        }else{
            is.setAccountId(category.getId());
        }
        category = (CategoryResp.Category) evaluateValue.getTag();
        if(category==null){
            return false;
        }else{
            is.setEvaluateId(category.getId());
        }
         category = (CategoryResp.Category) classEvaluateValue.getTag();
        if(category==null){
            return false;
        }else{
            is.setClassEvaluateId(category.getId());
        }
         category = (CategoryResp.Category) webSiteValue.getTag();
        if(category==null){
            return false;
        }else{
            is.setWebSiteId(category.getId());
        }
          category = (CategoryResp.Category) bookColumnValue.getTag();
        if(category==null){
            return false;
        }else{
            is.setBookColumnId(category.getId());
        }
          category = (CategoryResp.Category) vsLineValue.getTag();
        if(category==null){
            return false;
        }else{
            is.setVsLineId(category.getId());
        }
         category = (CategoryResp.Category) vsInstallValue.getTag();
        if(category==null){
            return false;
        }else{
            is.setVsInstallId(category.getId());
        }
        category = (CategoryResp.Category) vsPrintValue.getTag();
        if(category==null){
            return false;
        }else{
            is.setVsPrintId(category.getId());
        }
          category = (CategoryResp.Category) teachResourceValue.getTag();
        if(category==null){
            return false;
        }else{
            is.setTeachResourceId(category.getId());
        }
         category = (CategoryResp.Category) teachExercisesValue.getTag();
        if(category==null){
            return false;
        }else{
            is.setTeachExercisesId(category.getId());
        }
          category = (CategoryResp.Category) readingResourceValue.getTag();
        if(category==null){
            return false;
        }else{
            is.setReadingResourceId(category.getId());
        }
        category = (CategoryResp.Category) classificationReadingValue.getTag();
        if(category==null){
            return false;
        }else{
            is.setClassificationReadingId(category.getId());
        }
          category = (CategoryResp.Category) teacherTrainingValue.getTag();
        if(category==null){
            return false;
        }else{
            is.setTeacherTrainingId(category.getId());
        }
        return true;
    }


    /**
     * True once a client or project is chosen or any row has been changed in the picker; defaults
     * alone leave it false.
     */
    private boolean hasChanges() {
        return client != null || project != null || categoryChosen;
    }

    /**
     * Returning true consumes the back press and shows the exit confirmation instead; false leaves
     * the press to the host.
     */
    @Override
    public boolean onBackPressed() {
        if (hasChanges()) {
            exitDialog = UIAction.createExitDialog(getActivity(), this);
            exitDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Runs after onViewCreated, so the row labels already exist when cached categories are
     * applied.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();

        // 先读缓存
        String fileName = CategoryLogic.buildCategoryFileName(userId, null, null,
                "60", null, null, null, null);
        // The cache file name is built from the user id and the same "60" type argument that the
        // request below passes.
        CategoryResp cached = Utility.loadCacheJson(getActivity(),
                userId, fileName, CategoryResp.class);
        // Stays 0 when there is no cache, when its code isn't 1, or when its timestamp isn't
        // positive; otherwise the cached timestamp is passed to the request.
        long lastUpdated = 0;
        if (cached != null && cached.getCode() == 1) {
            if (cached.getLastUpdated() > 0) {
                lastUpdated = cached.getLastUpdated();
            }
            applyCategories(cached);
        }

        // 再去网络请求最新的
        initHandler();
        CategoryLogic logic = new CategoryLogic(
                getActivity().getApplicationContext());
        // handleResponse applies a CategoryResp with code 1 the same way as the cache, through
        // applyCategories.
        logic.requestCategoryList(userId, lastUpdated,
                "60",
                new WeakRefResponseListener(this));

    }

    /**
     * A missing or empty list is ignored, keeping any earlier list and selections. Otherwise the
     * default is the first category whose extension equals the ENABLED flag as a string, or else
     * the first in the list. For example, if the second and third categories match, the second is
     * chosen; if none match, the first is.
     */
    private void applyCategories(CategoryResp resp) {
        if (resp.getCategories() == null || resp.getCategories().isEmpty()) {
            return;
        }
        categories = resp.getCategories();
        // 设置默认值
        CategoryResp.Category def = null;
        for (CategoryResp.Category cat : categories) {
            if (String.valueOf(Constants.EnableFlag.ENABLED).equals(cat.getExtension())) {
                def = cat;
                break;
            }
        }
        if (def == null) {
            def = categories.get(0);
        }
        setCategory(def);
    }

    /**
     * Writes one category to all thirteen rows, as the tag and as the name text, with a null name
     * shown as empty. The reference check skips a repeat of the same object. A different object,
     * such as one from a later response, rewrites every row, including rows already changed in the
     * picker.
     */
    private void setCategory(CategoryResp.Category category) {
        if (category != selectedCategory) {
            selectedCategory = category;
            deployAccountValue.setTag(selectedCategory);
            deployAccountValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));

            evaluateValue.setTag(selectedCategory);
            evaluateValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));

            classEvaluateValue.setTag(selectedCategory);
            classEvaluateValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));

            webSiteValue.setTag(selectedCategory);
            webSiteValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));

            bookColumnValue.setTag(selectedCategory);
            bookColumnValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));

            vsLineValue.setTag(selectedCategory);
            vsLineValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));

            vsInstallValue.setTag(selectedCategory);
            vsInstallValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));

            vsPrintValue.setTag(selectedCategory);
            vsPrintValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));

            teachResourceValue.setTag(selectedCategory);
            teachResourceValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));

            teachExercisesValue.setTag(selectedCategory);
            teachExercisesValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));

            readingResourceValue.setTag(selectedCategory);
            readingResourceValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));

            classificationReadingValue.setTag(selectedCategory);
            classificationReadingValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));

            teacherTrainingValue.setTag(selectedCategory);
            teacherTrainingValue.setText(StringUtils.nullToEmpty(selectedCategory.getName()));
        }
    }

    /**
     * 分类选择器
     */
    private void showCategoryPicker(TextView field) {
        // Opens only when a non-empty list is loaded and the picker isn't already showing, so
        // repeated taps don't open it twice.
        if (categories != null &&
                !categories.isEmpty() &&
                (picker == null || !picker.isShowing())) {

            // The row's current category, used to leave it out of the choices.
            CategoryResp.Category current;
            if (field.getTag() != null) {
                current = (CategoryResp.Category) field.getTag();
            } else {
                current = null;
            }

            // Remembered before showing, so onItemSelected writes to the row that opened the
            // dialog.
            pendingField = field;

            // Created lazily, and again after onDestroyView has nulled it, so it is built with the
            // current activity.
            if (picker == null) {
                picker = new OptionsDialog(getActivity());
                picker.setItemListener(this);
            }

            picker.clear();
            // Item ids are 1-based positions in the full list and the row's current category is
            // skipped, so ids can have a gap: with categories A, B, C and B current, the items are
            // A as 1, C as 3, then cancel as 101.
            int index = 0;
            for (CategoryResp.Category cat : categories) {
                index++;
                if (current == null) {
                    picker.addItemWithData(index, cat.getName(), cat);
                } else {
                    // Matching is by id; a current category with a null id excludes nothing.
                    if (current.getId() != null && current.getId().equals(cat.getId())) {
                        continue;
                    }
                    picker.addItemWithData(index, cat.getName(), cat);
                }
            }

            // Id 101 marks the cancel entry, which onItemSelected ignores.
            picker.addResItem(101, R.string.cancel);
            picker.show();
        }
    }


    /**
     * Handles only the category picker. A non-cancel item with a category replaces the tag and
     * text of pendingField and marks the form as changed.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == picker) {
            if (item.getId() != 101) {
                CategoryResp.Category category = (CategoryResp.Category) item.getData();
                if (category != null) {
                    TextView field = pendingField;
                    categoryChosen = true;
                    field.setTag(category);
                    field.setText(category.getName());
                }
            }
        }
    }



    /**
     * Skipped once the fragment is detached, when its views and activity can't be used.
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // Dismisses the progress shown by publish, then either reports the error or
                // finishes with an empty result intent.
                case 1026: {
                    dismissProgress();
                    MessageListResp resp = (MessageListResp) response.getData();
                    // A missing body or any code other than 1 counts as failure, leaving the form
                    // open for another try.
                    if (resp == null || resp.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    } else {
                        setResultAndFinish(new Intent());
                    }
                    break;
                }

                // Only a CategoryResp with code 1 is applied; other replies leave the current
                // categories as they are.
                case 1280: {
                    CategoryResp resp = (CategoryResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        applyCategories(resp);
                    }
                    break;
                }
                default: {
                    super.handleResponse(response);
                }
            }
        }
    }
    /**
     * Results other than RESULT_OK, and unknown request codes, are passed to the base class
     * unchanged.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Request codes 1 and 2 match those started from onClick for the client and project lists;
        // each result carries a "text" extra that is parsed here.
        switch (requestCode) {
            /*客户*/
            case 1: {
                if (data != null) {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        CrmClientInfoResp.ClientInfo temp = CrmClientInfoResp.ClientInfo.fromJson5(text);
                        if (temp != null) {

                            // A new client is taken only if none is set or its id differs, and the
                            // project is then cleared because the project list is opened for one
                            // client's id. Picking the same client again keeps the project.
                            if (client == null || !(client.getId().equals(temp.getId()))) {
                                client = temp;
                                clientValue.setText(client.getName());
                                project = null;
                                projectValue.setText("");
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                if (data != null) {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        ProjectResp.ProjectInfo temp = ProjectResp.ProjectInfo.parse(text);
                        if (temp != null) {
                            // The project always replaces the previous one, even when it is the
                            // same.
                            project = temp;
                            projectValue.setText(StringUtils.nullToEmpty(project.getName()));
                        }
                    }
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.publish_deploy_process, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button goes through the activity's own back handling rather than closing the
        // fragment directly.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            publish();
        } else if (id == R.id.crm_client_item) {
            Intent intent = NormalActivity.createClientListIntent(getActivity(), groupNumber, groupName);
            startActivityForResult(intent, 1);
        } else if (id == R.id.crm_project_item) {
            // The project list intent needs the chosen client's id and name, so a client must be
            // picked first.
            if (client == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
            } else {
                Intent intent = NormalActivity.createProjectListIntent(getActivity(), String.valueOf(client.getId()), client.getName(), groupNumber, Integer.valueOf(1));
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Arguments must be set before creation; a null bundle from getArguments would fail on the
     * first read.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupType = bundle.getString("group_type");
        groupName = bundle.getString("group_name");
        messageType = bundle.getString("message_type");
    }

    /**
     * Dismisses the exit dialog so it isn't left showing for a destroyed view, and drops the
     * picker so the next showCategoryPicker builds a fresh one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
        if (picker != null) {
            picker.clear();
            picker = null;
        }
    }

    /**
     * Each deployment row's item view opens the picker for its own value label through
     * FieldClickListener, while the client and project rows and both title buttons route to
     * onClick.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.publish_crm_deploy_title);
        UIAction.setSubTitleText(this, groupName);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        clientValue = (TextView) view.findViewById(R.id.crm_client_value);
        view.findViewById(R.id.crm_client_item).setOnClickListener(this);
        projectValue = (TextView) view.findViewById(R.id.crm_project_value);
        view.findViewById(R.id.crm_project_item).setOnClickListener(this);

        deployAccountValue = (TextView) view.findViewById(R.id.crm_deploy_account_value);
        view.findViewById(R.id.crm_deploy_account_item).setOnClickListener(new FieldClickListener(deployAccountValue));
        evaluateValue = (TextView) view.findViewById(R.id.crm_deploy_evaluate_value);
        view.findViewById(R.id.crm_deploy_evaluate_item).setOnClickListener(new FieldClickListener(evaluateValue));
        /*课堂评价*/
        classEvaluateValue = (TextView) view.findViewById(R.id.crm_deploy_class_evaluate_value);
        view.findViewById(R.id.crm_deploy_class_evaluate_item).setOnClickListener(new FieldClickListener(classEvaluateValue));
        webSiteValue = (TextView) view.findViewById(R.id.crm_deploy_web_site_value);
        view.findViewById(R.id.crm_deploy_web_site_item).setOnClickListener(new FieldClickListener(webSiteValue));
        /*书柜创建*/
        bookColumnValue = (TextView) view.findViewById(R.id.crm_deploy_book_column_value);
        view.findViewById(R.id.crm_deploy_book_column_item).setOnClickListener(new FieldClickListener(bookColumnValue));
        /*VS线上开通*/
        vsLineValue = (TextView) view.findViewById(R.id.crm_deploy_vs_line_value);
        view.findViewById(R.id.crm_deploy_vs_line_item).setOnClickListener(new FieldClickListener(vsLineValue));
        /*VS软件开通*/
        vsInstallValue = (TextView) view.findViewById(R.id.crm_deploy_vs_install_value);
        view.findViewById(R.id.crm_deploy_vs_install_item).setOnClickListener(new FieldClickListener(vsInstallValue));
        /*打印资料线上拓展*/
        vsPrintValue = (TextView) view.findViewById(R.id.crm_deploy_vs_print_value);
        view.findViewById(R.id.crm_deploy_vs_print_item).setOnClickListener(new FieldClickListener(vsPrintValue));
        /*辅教资源*/
        teachResourceValue = (TextView) view.findViewById(R.id.crm_deploy_teach_resource_value);
        view.findViewById(R.id.crm_deploy_teach_resource_item).setOnClickListener(new FieldClickListener(teachResourceValue));
        /*辅教习题*/
        teachExercisesValue = (TextView) view.findViewById(R.id.crm_deploy_teach_exercises_value);
        view.findViewById(R.id.crm_deploy_teach_exercises_item).setOnClickListener(new FieldClickListener(teachExercisesValue));
        readingResourceValue = (TextView) view.findViewById(R.id.crm_deploy_reading_resource_value);
        view.findViewById(R.id.crm_deploy_reading_resource_item).setOnClickListener(new FieldClickListener(readingResourceValue));
        /*分级阅读开通*/
        classificationReadingValue = (TextView) view.findViewById(R.id.crm_deploy_classification_reading_value);
        view.findViewById(R.id.crm_deploy_classification_reading_item).setOnClickListener(new FieldClickListener(classificationReadingValue));
        /*教师培训*/
        teacherTrainingValue = (TextView) view.findViewById(R.id.crm_deploy_teacher_training_value);
        view.findViewById(R.id.crm_deploy_teacher_training_item).setOnClickListener(new FieldClickListener(teacherTrainingValue));

    }

}
