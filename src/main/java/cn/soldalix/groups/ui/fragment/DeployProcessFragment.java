/*
 * Shows a deployment record carried as JSON in the arguments, and lets its owner change each of
 * fifteen category-backed items. onActivityCreated parses the JSON into deployInfo, fills
 * categories from a cached list of type "60" and requests a fresh one. refreshViews then writes
 * each item's category name into its TextView. Tapping an item opens a picker and stores the
 * tapped view in currentTextView; a choice sends an updated message built by submitDeploy, and
 * reply 1027 reparses the returned message and redraws. The client and project rows open detail
 * screens; client info is fetched first when the group is not stored locally.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ProviderUris.Group2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.UsageStatistics;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 部署进度页面
 */
@FragmentName("DeployProcessFragment")
public class DeployProcessFragment extends BaseResponseFragment
        implements View.OnClickListener, OptionsDialog.OnItemSelectListener {

    /**
     * Id of the message holding the record; submitDeploy parses it with Long.valueOf, so it must
     * be numeric.
     */
    private String msgId;
    /**
     * The record JSON from the arguments. It is parsed once in onActivityCreated, and nothing
     * loads when it is empty.
     */
    private String text;
    private String groupNumber;
    private String groupName;
    /**
     * Compared case-insensitively with the current user in onViewCreated; the items are editable
     * only on a match.
     */
    private String contactId;
    /**
     * The parsed record. It stays null until parsing succeeds and is replaced by reply 1027;
     * refreshViews and the click handlers do nothing while it is null.
     */
    private UsageStatistics deployInfo;
    /**
     * Passed unchanged to updateMessage when a choice is submitted.
     */
    private Uri contentUri;

    private TextView clientValue;
    private TextView projectValue;

    /**
     * Once an item is filled, its TextView holds the chosen Category as its tag;
     * showCategoryPicker reads that tag to leave the current choice out of the list.
     */
    private TextView accountValue;
    private TextView evaluateValue;
    private TextView classEvaluateValue;
    private TextView webSiteValue;
    private TextView vsContentValue;
    private TextView bookColumnValue;
    private TextView gradeValue;
    private TextView vsLineValue;
    private TextView vsInstallValue;
    private TextView vsPrintValue;
    private TextView teachResourceValue;
    private TextView teachExercisesValue;
    private TextView readingResourceValue;
    private TextView classificationReadingValue;
    private TextView teacherTrainingValue;

    /**
     * Null until a cached or fetched list with at least one entry arrives; an empty list never
     * replaces it.
     */
    private List<CategoryResp.Category> categories;

    /**
     * Set by showCategoryPicker and read by fillDeployField when the choice comes back, so it ties
     * a picker result to the item that opened it.
     */
    private TextView currentTextView;

    /**
     * Built lazily on first use and dropped in onDestroyView.
     */
    private OptionsDialog categoryPicker;

    /**
     * Linear search that compares ids with equals on the boxed Long; returns null for a null id or
     * no match. Callers must make sure categories is non-null, as refreshViews does.
     */
    private CategoryResp.Category findCategoryById(Long id) {
        CategoryResp.Category category = null;
        if (id != null) {
            for (CategoryResp.Category cat : categories) {
                if (cat.getId().equals(id)) {
                    category = cat;
                    break;
                }
            }
        }
        return category;
    }

    /**
     * Click listener bound to one item's TextView, so the shared picker knows which item it edits.
     */
    private class TextViewClickListener implements View.OnClickListener {

        private TextView mTextView;

        public TextViewClickListener(TextView v) {
            mTextView = v;
        }

        @Override
        public void onClick(View v) {
            showCategoryPicker(mTextView);
        }
    }

    /**
     * For non-owners the arrow is hidden and no listener is set, so the row is read-only; for
     * owners a listener opens the picker for textView.
     */
    private void bindItemClick(View item, boolean isSelf, TextView textView) {
        if (!isSelf) {
            item.findViewById(R.id.arrow).setVisibility(View.GONE);
        } else {
            item.setOnClickListener(new TextViewClickListener(textView));
        }
    }

    /**
     * Does nothing when there are no categories or the picker is already open, so only one choice
     * is pending at a time.
     */
    private void showCategoryPicker(TextView textView) {
        if (categories == null || categories.isEmpty()
                || (categoryPicker != null && categoryPicker.isShowing())) {
            return;
        }
        CategoryResp.Category category = null;
        if (textView.getTag() != null) {
            category = (CategoryResp.Category) textView.getTag();
        }
        currentTextView = textView;
        if (categoryPicker == null) {
            categoryPicker = new OptionsDialog(getActivity());
            categoryPicker.setItemListener(this);
        }
        categoryPicker.clear();
        // Item ids are 1-based positions in categories, and the currently chosen category is
        // skipped by id. A tag category with a null id skips nothing. Example: with three
        // categories and the second one chosen, items 1 and 3 are listed.
        int i = 0;
        for (CategoryResp.Category cat : categories) {
            i++;
            if (category == null) {
                categoryPicker.addItemWithData(i, cat.getName(), cat);
            } else {
                if (category.getId() == null || !category.getId().equals(cat.getId())) {
                    categoryPicker.addItemWithData(i, cat.getName(), cat);
                }
            }
        }
        // Cancel uses id 100, which onItemSelected ignores.
        categoryPicker.addResItem(100, R.string.cancel);
        categoryPicker.show();
    }

    /**
     * A null category clears the text; the tag is left as it was.
     */
    private void setItemCategory(TextView textView, CategoryResp.Category category) {
        if (category != null) {
            textView.setText(StringUtils.nullToEmpty(category.getName()));
            textView.setTag(category);
        } else {
            textView.setText("");
        }
    }

    /**
     * Sends only the changed item: a fresh UsageStatistics carrying the record's id (when it has
     * one) and the single field matched by fillDeployField, not a copy of deployInfo. A null
     * category or category id sends nothing.
     */
    private void submitDeploy(CategoryResp.Category category) {
        if (category == null || category.getId() == null) {
            return;
        }
        UsageStatistics deployInfo = new UsageStatistics();
        if (this.deployInfo.getId() != null) {
            deployInfo.setId(this.deployInfo.getId());
        }
        fillDeployField(category, deployInfo);

        // The update is wrapped as a message of type "1095" with the original message id, a new
        // UUID as refId and the group number, and the record is serialized with toJson21.
        Message m = new Message();
        m.setId(Long.valueOf(msgId));
        m.setType("1095");
        m.setRefId(MessageManager.newUuid());
        m.setGroupId(groupNumber);
        m.setMsgJson(deployInfo.toJson21());
        showProgress(R.string.submitting_data, false);
        MessageManager.getInstance(getActivity().getApplicationContext())
                .updateMessage(m, getUserId2(), 1,
                        new WeakRefResponseListener(this), contentUri);
    }

    /**
     * Matches currentTextView by identity against each item view. Since the views are distinct, at
     * most one setter runs; if currentTextView is none of them, b keeps only its id.
     */
    private void fillDeployField(CategoryResp.Category category, UsageStatistics b) {
        if (currentTextView == accountValue) {//进账账号
            b.setEnteringAccount(category.getId());
        } if (currentTextView == evaluateValue) {//收集学生评价
            b.setCollectStudentReview(category.getId());
        } if (currentTextView == classEvaluateValue) {//收集班级评价
            b.setCollectClassReview(category.getId());
        } if (currentTextView == webSiteValue) {//打开网址
            b.setOpenWebsite(category.getId());
        } if (currentTextView == vsContentValue) {//虚拟屏内容
            b.setCollectVScreen(category.getId());
        } if (currentTextView == bookColumnValue) {//课本专栏
            b.setCollectMaterial(category.getId());
        } if (currentTextView == gradeValue) {//成绩录入
            b.setCollectHistoryScore(category.getId());
        } if (currentTextView == vsLineValue) {//虚拟屏布线
            b.setVscreenWiring(category.getId());
        } if (currentTextView == vsInstallValue) {//虚拟屏安装
            b.setVscreenInstall(category.getId());
        } if (currentTextView == vsPrintValue) {//虚拟名片打印
            b.setVcardPrinting(category.getId());
        } if (currentTextView == teachResourceValue) {//教学资源
            b.setTeachResource(category.getId());
        } if (currentTextView == teachExercisesValue) {//教学习题
            b.setTeachExercises(category.getId());
        } if (currentTextView == readingResourceValue) {//阅读资源
            b.setReadingResource(category.getId());
        } if (currentTextView == classificationReadingValue) {//纸质图书资源
            b.setClassificationReading(category.getId());
        } if (currentTextView == teacherTrainingValue) {//教师培训
            b.setTeacherTraining(category.getId());
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_deploy_process, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1280:
                // Category list reply; on success it goes to onCategoriesLoaded, replacing the
                // cached list shown earlier.
                CategoryResp r = (CategoryResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    onCategoriesLoaded(r);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 1027:
                dismissProgress();
                // Message list reply. Only the first message's JSON is used; an empty list or
                // empty JSON leaves deployInfo as it was.
                MessageListResp data = (MessageListResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    List<Message> messages = data.getMessages();
                    if (messages != null && !messages.isEmpty()) {
                        String json = messages.get(0).getMsgJson();
                        if (!StringUtils.isEmpty(json)) {
                            deployInfo = UsageStatistics.parse(json);
                            refreshViews();
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // 请求获取客户信息
            case 3847:
                dismissProgress();
                // Client info reply. The first group opens the client detail screen; an empty
                // group list only closes the progress.
                GroupClientsResp resp = (GroupClientsResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<GroupInfo> groups = resp.getGroups();
                    if (groups != null && !groups.isEmpty()) {
                        GroupInfo group = groups.get(0);
                        startActivity(NormalActivity.getClientDetailIntent(getActivity(), String.valueOf(group.getId())
                                , group.getGroupId(), group.getName()
                                , groupNumber));
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only choices from this fragment's picker count, and cancel (id 100) just closes it.
        if (dialog == categoryPicker && item.getId() != 100) {
            CategoryResp.Category category = (CategoryResp.Category) item.getData();
            submitDeploy(category);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With empty text, or JSON that UsageStatistics.parse does not turn into a record, nothing
        // loads and no category request is made.
        if (!StringUtils.isEmpty(text)) {
            deployInfo = UsageStatistics.parse(text);
            if (deployInfo != null) {
                String userId = getUserId2();
                // The cache file name is derived from the user id and type "60", the same type
                // requested below.
                String fileName = CategoryLogic.buildCategoryFileName(userId, null, null,
                        "60", null, "60",
                        null, null);
                CategoryResp r = Utility.loadCacheJson(getActivity(), userId, fileName, CategoryResp.class);
                // The cached list's ts is sent with the request, or 0 when there is no usable
                // cache or the cache has no ts. The cached categories are shown right away,
                // without waiting for the reply.
                long ts = 0L;
                if (r != null && r.getCode() == 1) {
                    if (r.getTs() != null) {
                        ts = r.getTs();
                    }
                    onCategoriesLoaded(r);
                }
                initHandler();
                new CategoryLogic(getActivity().getApplicationContext())
                        .requestCategoryList(userId, ts, "60", new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * Null or empty lists are ignored so existing categories stay; otherwise the list is stored
     * and the views are redrawn.
     */
    private void onCategoriesLoaded(CategoryResp response) {
        if (response.getCategorys() != null && !response.getCategorys().isEmpty()) {
            categories = response.getCategorys();
            refreshViews();
        }
    }

    /**
     * Client and project names show as soon as deployInfo exists, but the items need a non-empty
     * category list too. An id with no matching category clears that item's text.
     */
    private void refreshViews() {
        if (deployInfo != null) {
            clientValue.setText(StringUtils.nullToEmpty(deployInfo.getClientName()));
            projectValue.setText(StringUtils.nullToEmpty(deployInfo.getProjectName()));
            if (categories != null && !categories.isEmpty()) {
                CategoryResp.Category category = findCategoryById(deployInfo.getEnteringAccount());
                setItemCategory(accountValue, category);
                category = findCategoryById(deployInfo.getCollectStudentReview());
                setItemCategory(evaluateValue, category);
                category = findCategoryById(deployInfo.getCollectClassReview());
                setItemCategory(classEvaluateValue, category);
                category = findCategoryById(deployInfo.getOpenWebsite());
                setItemCategory(webSiteValue, category);
                // getView is checked because the row containers are looked up from the fragment's
                // view, which may be gone when a reply arrives.
                if (getView() != null) {
                    // The virtual screen content row is shown only when its id is set and
                    // non-zero; otherwise the whole row is hidden and its text left untouched.
                    if (deployInfo.getCollectVScreen() != null && deployInfo.getCollectVScreen() != 0) {
                        category = findCategoryById(deployInfo.getCollectVScreen());
                        setItemCategory(vsContentValue, category);
                        getView().findViewById(R.id.crm_deploy_vs_content_item).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.crm_deploy_vs_content_item).setVisibility(View.GONE);
                    }
                }
                category = findCategoryById(deployInfo.getCollectMaterial());
                setItemCategory(bookColumnValue, category);
                if (getView() != null) {
                    // Same rule as the virtual screen row: the grade row shows only for a set,
                    // non-zero id.
                    if (deployInfo.getCollectHistoryScore() != null && deployInfo.getCollectHistoryScore() != 0) {
                        category = findCategoryById(deployInfo.getCollectHistoryScore());
                        setItemCategory(gradeValue, category);
                        getView().findViewById(R.id.crm_deploy_grade_item).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.crm_deploy_grade_item).setVisibility(View.GONE);
                    }
                }
                category = findCategoryById(deployInfo.getVscreenWiring());
                setItemCategory(vsLineValue, category);
                category = findCategoryById(deployInfo.getVscreenInstall());
                setItemCategory(vsInstallValue, category);
                category = findCategoryById(deployInfo.getVcardPrinting());
                setItemCategory(vsPrintValue, category);
                category = findCategoryById(deployInfo.getTeachResource());
                setItemCategory(teachResourceValue, category);
                category = findCategoryById(deployInfo.getTeachExercises());
                setItemCategory(teachExercisesValue, category);
                category = findCategoryById(deployInfo.getReadingResource());
                setItemCategory(readingResourceValue, category);
                category = findCategoryById(deployInfo.getClassificationReading());
                setItemCategory(classificationReadingValue, category);
                category = findCategoryById(deployInfo.getTeacherTraining());
                setItemCategory(teacherTrainingValue, category);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.crm_client_item) {
            if (deployInfo != null) {
                // A null client id becomes "" and stops here; only a non-empty id goes on.
                String id2 = deployInfo.getClientId() == null ? "" : String.valueOf(deployInfo.getClientId());
                if (!StringUtils.isEmpty(id2)) {
                    // 本地已有该群时直接打开，否则先请求客户信息
                    GroupInfo2 group2 = GroupInfo2.exists(getActivity(), Group2.uri,
                            id2, getUserId2());
                    // A local Group2 match by id and user opens the detail screen with the stored
                    // number and name. A miss shows progress and requests client info, and the
                    // 3847 reply opens the screen.
                    if (group2 != null) {
                        startActivity(NormalActivity.getClientDetailIntent(getActivity(), id2, group2.getNumber(), group2.getName(), groupNumber));
                    } else {
                        showProgress(R.string.loading_data, false);
                        initHandler();
                        new CRMManager(getActivity().getApplication()).getClientInfo(id2, getUserId2(), 0L, new WeakRefResponseListener(this));
                    }
                }
            }
        } else if (id == R.id.crm_project_item) {
            if (deployInfo != null) {
                String id2 = deployInfo.getProjectId() == null ? "" : String.valueOf(deployInfo.getProjectId());
                if (!StringUtils.isEmpty(id2)) {
                    Intent intent = NormalActivity.getProjectDetailIntent(getActivity(), groupNumber, id2);
                    // The project id is also passed as the from_view_id extra.
                    intent.putExtra("from_view_id", id2);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        groupNumber = b.getString("group_number");
        groupName = b.getString("group_name");
        msgId = b.getString("msg_id");
        text = b.getString("text");
        // Read as a Parcelable and later handed to updateMessage.
        contentUri = b.getParcelable("content_uri");
        contactId = b.getString("contact_id");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hiding and dropping the picker makes the next view build a new one for the current
        // activity.
        if (categoryPicker != null) {
            categoryPicker.hide();
            categoryPicker = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.crm_deploy_detail_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setSubTitleText(this, groupName);
        // Decides for every item whether bindItemClick makes it editable.
        boolean isSelf = StringUtils.isSameIgnoreCase(contactId, getUserId2());

        clientValue = (TextView) view.findViewById(R.id.crm_client_value);
        // The client and project rows are always clickable for everyone; onClick tells them apart
        // by id.
        view.findViewById(R.id.crm_client_item).setOnClickListener(this);
        projectValue = (TextView) view.findViewById(R.id.crm_project_value);
        view.findViewById(R.id.crm_project_item).setOnClickListener(this);

        accountValue = (TextView) view.findViewById(R.id.crm_deploy_account_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_account_item), isSelf, accountValue);
        evaluateValue = (TextView) view.findViewById(R.id.crm_deploy_evaluate_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_evaluate_item), isSelf, evaluateValue);
        classEvaluateValue = (TextView) view.findViewById(R.id.crm_deploy_class_evaluate_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_class_evaluate_item), isSelf, classEvaluateValue);
        webSiteValue = (TextView) view.findViewById(R.id.crm_deploy_web_site_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_web_site_item), isSelf, webSiteValue);
        vsContentValue = (TextView) view.findViewById(R.id.crm_deploy_vs_content_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_vs_content_item), isSelf, vsContentValue);
        bookColumnValue = (TextView) view.findViewById(R.id.crm_deploy_book_column_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_book_column_item), isSelf, bookColumnValue);
        gradeValue = (TextView) view.findViewById(R.id.crm_deploy_grade_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_grade_item), isSelf, gradeValue);
        vsLineValue = (TextView) view.findViewById(R.id.crm_deploy_vs_line_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_vs_line_item), isSelf, vsLineValue);
        vsInstallValue = (TextView) view.findViewById(R.id.crm_deploy_vs_install_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_vs_install_item), isSelf, vsInstallValue);
        vsPrintValue = (TextView) view.findViewById(R.id.crm_deploy_vs_print_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_vs_print_item), isSelf, vsPrintValue);
        teachResourceValue = (TextView) view.findViewById(R.id.crm_deploy_teach_resource_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_teach_resource_item), isSelf, teachResourceValue);
        teachExercisesValue = (TextView) view.findViewById(R.id.crm_deploy_teach_exercises_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_teach_exercises_item), isSelf, teachExercisesValue);
        readingResourceValue = (TextView) view.findViewById(R.id.crm_deploy_reading_resource_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_reading_resource_item), isSelf, readingResourceValue);
        classificationReadingValue = (TextView) view.findViewById(R.id.crm_deploy_classification_reading_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_classification_reading_item), isSelf, classificationReadingValue);
        teacherTrainingValue = (TextView) view.findViewById(R.id.crm_deploy_teacher_training_value);
        bindItemClick(view.findViewById(R.id.crm_deploy_teacher_training_item), isSelf, teacherTrainingValue);
    }
}
