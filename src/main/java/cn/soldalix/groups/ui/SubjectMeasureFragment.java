/*
 * Builds a screen for rating each student in a group, or for showing a published rating report
 * read-only, depending on the "type" argument. onCreate reads the arguments, onViewCreated adds
 * the list header, and onActivityCreated loads cached data and starts the requests. That order
 * matters because the requests write into header views. Every reply arrives in handleResponse,
 * which switches on the request id to fill the subject, the knowledge point, the option categories
 * or the list rows. Rating bars, the option dialog and card matching mark the screen as changed so
 * that leaving asks for confirmation. submit builds a message from the rated rows; the 1026 reply
 * then stores the chosen subject and closes the screen.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.GrowRecordRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.AppraisalReport;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.BaseItemListFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@FragmentName("PublishSubjectMeasurementFragment")
public class SubjectMeasureFragment extends BaseItemListFragment
        implements DialogInterface.OnClickListener, OptionsDialog.OnItemSelectListener, BackPressHandler {

    /**
     * Defaults to 2 when the argument is absent. In mode 2 the header rows are clickable, an OK
     * button is added and rating bars are editable. In mode 3 the bars are indicators only and the
     * data comes from the detail request for msgId.
     */
    private int type;
    private TextView subjectValueView;
    private TextView knowledgeValueView;
    private TextView headerKeyView;
    private String groupNumber;
    private String groupName;
    private Context context;
    private OptionsDialog popupMenu;
    /**
     * The rows being rated, taken from the report's relations in bindMeasureData. buildMessage
     * reads this list and updateItemValue reorders it in place.
     */
    private List<AppraisalReport.AppraisalItem> items;
    /**
     * Options offered when a row is tapped. They are filled from the cached "121" category file or
     * from a 1280 reply whose first category has type "121".
     */
    private List<CategoryResp.Category> categories;
    private String categoryType;
    /**
     * Kept by onItemClick so that onItemSelected can find the tapped row after the option dialog
     * closes.
     */
    private AdapterView clickedParent;
    /**
     * The raw list position, headers included. getItemAtPosition on the ListView resolves it, so
     * no header offset is subtracted.
     */
    private int clickedPosition;
    private GroupManager subjectHelper;
    private SubjectMeasureAdapter adapter;
    /**
     * The report's year value. It is copied into the message extension and saved as the flag of
     * the stored category.
     */
    private String subjectFlag;
    /**
     * Set from the stored category, a subject picker result, a 1280 reply of type "1", or a 9988
     * reply. Knowledge points are only requested once it is non-empty.
     */
    private String subjectId;
    private String subjectName;
    private List<MetaData> metaDataList;
    private CategoryLogic measureRequester;
    /**
     * Must be non-empty for buildMessage to produce a message. The 1026 branch parses it with
     * Long.valueOf, so it has to be numeric text.
     */
    private String categoryId;
    private String categoryName;
    private String accountId;
    private CustomDialog confirmDialog;
    private String categoryIdKey = "subjectCategoryId";
    /**
     * Set by any user edit. The back key and the left title button read it to decide whether to
     * show the confirm dialog.
     */
    private boolean changed;
    /**
     * The subject text captured just before the subject picker opens. onActivityResult compares
     * against it so that picking the same subject again does not reload knowledge points.
     */
    private String previousName;
    private String msgId;
    private String extension;
    /**
     * Incremented each time a card match moves a row to the top; the row takes the new value as
     * its sort. The 1297 branch copies sort from the current rows before sorting, so these moves
     * survive a refresh.
     */
    private int sortCounter ;


    /**
     * Flattens the report details into display rows: one section row per detail, followed by that
     * detail's children. For example, A with children a1 and a2, then B with none, gives [A, a1,
     * a2, B]. A null report or empty details leaves the list and header texts unchanged.
     */
    private void bindSubjectData(AppraisalReport res) {
        List<AppraisalReport.AppraisalItem> items = null;
        if (res != null) {
            items = res.getDetails();
        }
        if (items != null && !items.isEmpty()) {
            List<AppraisalReport.AppraisalItem> sections = new ArrayList<>();
            for (AppraisalReport.AppraisalItem item : items) {
                // The new row carries only a name. Because it has neither id nor user id,
                // getItemViewType renders it as a section title rather than a rating row.
                AppraisalReport.AppraisalItem subject = new AppraisalReport.AppraisalItem();
                subject.setName(item.getName());
                sections.add(subject);
                List<AppraisalReport.AppraisalItem> details = item.getChilds();
                if (details != null) {
                    sections.addAll(details);
                }
            }
            if (!sections.isEmpty()) {
                headerKeyView.setText(StringUtils.nullToEmpty(res.getCategoryName()));
                knowledgeValueView.setText(StringUtils.nullToEmpty(res.getSumDetail()));
                getAdapter().setItems(sections);
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces items with the report's relations and re-attaches the adapter. A null report keeps
     * the previous rows. Null relations leave items null, and buildMessage then returns null
     * without any toast.
     */
    private void bindMeasureData(AppraisalReport res) {
        if (res != null) {
            items = res.getRelations();
            subjectFlag = res.getYear();
            getAdapter().setItems(items);
            listView.setAdapter(getAdapter());
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Inflates the header that holds the subject and knowledge-point rows. Both rows route clicks
     * through onClick only in mode 2. In mode 3 only the knowledge row shows, without its arrow.
     * It must run before any code writes to subjectValueView or knowledgeValueView.
     */
    private void addHeaderView() {
        View view = LayoutInflater.from(context).
                inflate(R.layout.subject_measure_headview, listView, false);
        headerKeyView = (TextView) view.findViewById(R.id.key);
        if (type == 2) {
            view.findViewById(R.id.subject_item).setOnClickListener(this);
            view.findViewById(R.id.subject_item).setVisibility(View.VISIBLE);
            view.findViewById(R.id.knowledge_item).setOnClickListener(this);

            headerKeyView.setText(getString(R.string.subject_mearsure_knowledge_map));
            view.findViewById(R.id.devider).setVisibility(View.VISIBLE);
        }
        if (type == 3) {
            view.findViewById(R.id.knowledge_arrow).setVisibility(View.GONE);
        }
        view.findViewById(R.id.knowledge_item).setVisibility(View.VISIBLE);
        subjectValueView = (TextView) view.findViewById(R.id.subject_value);
        knowledgeValueView = (TextView) view.findViewById(R.id.knowledge_value);
        // The header is added here, during onViewCreated, before onActivityCreated sets the
        // adapter. Older platform versions of ListView require headers to be added before the
        // adapter.
        listView.addHeaderView(view);
    }

    /**
     * Shows the cached report immediately, then asks the server for fresh rows. Which branch of
     * handleResponse receives that reply depends on the request's id.
     */
    private void requestMeasureData() {
        String name = CategoryLogic.buildCategoryFileName(getCurrentUserId(), groupNumber, null, null, null, null, null, "1152");
        AppraisalReport res = Utility.loadCacheJson(getActivity(), getCurrentUserId(), name, AppraisalReport.class);
        bindMeasureData(res);
        getRequester().requestSubjectEvaluationStudentList(groupNumber, getCurrentUserId(), "1152", new WeakRefResponseListener(this));
    }

    /**
     * Created lazily from the application context, so the requester holds no reference to the
     * activity.
     */
    private CategoryLogic getRequester() {
        if (measureRequester == null) {
            this.measureRequester = new CategoryLogic(getActivity().getApplicationContext());
        }
        return measureRequester;
    }

    /**
     * The type string picks the source. "m_teach_course" requests the subject list. "121" reads
     * the cached option file, fills categories at once, then requests updates by group. "120"
     * requests knowledge points for the current subject. The parameter hides the int field of the
     * same name.
     */
    private void requestCategory(String type) {
        CategoryResp cachedData = null;
        long ts = 0;
        String fileName = null;
        if ("m_teach_course".equals(type)) {
            GrowRecordRequest request = new GrowRecordRequest(getActivity().getApplicationContext());
            request.requestSubjects(getCurrentUserId(), groupNumber, new WeakRefResponseListener(SubjectMeasureFragment.this));
        } else if ("121".equals(type)) {
            fileName = CategoryLogic.buildCategoryFileName(accountId, groupNumber, null, type, null, null, null, null);
        }
        if (fileName != null) {
            cachedData = Utility.loadCacheJson(getActivity(), accountId, fileName, CategoryResp.class);
        }

        if (cachedData != null) {
            List<CategoryResp.Category> cache = cachedData.getCategorys();
            // The cached timestamp is reused only when the cache actually holds categories;
            // otherwise ts stays 0 for the group request.
            if (cachedData.getTs() != null && cache != null && !cache.isEmpty()) {
                ts = cachedData.getTs();
            }
            if ("121".equals(type)) {
                categories = cachedData.getCategorys();
            } else if ("120".equals(type)) {
                List<CategoryResp.Category> kpoints = cachedData.getCategorys().get(0).getChilds();
                if (kpoints != null && !kpoints.isEmpty()) {
                    CategoryResp.Category kpoint = kpoints.get(0);
                    categoryName = kpoint.getName();
                    knowledgeValueView.setText(categoryName);
                    categoryId = kpoint.getId() + "";
                }
            }
        }
        // Without a subject id no knowledge-point request is made. The call is repeated once a
        // subject is chosen, from a 1280 type "1" reply, a 9988 reply, or the subject picker.
        if (StringUtils.isEmpty(subjectId) == false && "120".equals(type)) {
            getRequester().requestCategoryListByRange(accountId, 0, type, groupNumber, subjectId, true, new WeakRefResponseListener(this));
        } else if ("121".equals(type)) {
            getRequester().requestCategoryListByGroup(accountId, ts, type, groupNumber, true, new WeakRefResponseListener(this));
        }
    }

    /**
     * The progress dialog appears only when buildMessage succeeds, because failed validation
     * returns null after showing its own toast. The dialog is dismissed in the 1026 branch of
     * handleResponse.
     */
    private void submit() {
        Message message = buildMessage();
        if (message != null) {
            initHandler();
            showProgress(R.string.submitting_data, true);
            MessageManager.getInstance(getActivity().getApplicationContext())
                    .publishMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
        }
    }

    /**
     * Checks are made in order, and the first to fail decides: no rows (silent null), no row with
     * a value (toast), then no knowledge point (toast). The extension carries subject, knowledge
     * point and year as JSON. msgJson carries one {userId, score} entry per row whose value is not
     * null.
     */
    private Message buildMessage() {
        if (items == null || items.isEmpty()) {
            return null;
        }
        Message message = new Message();
        String value = null;
        boolean hasValue = false;
        for (AppraisalReport.AppraisalItem item : items) {
            if (!StringUtils.isEmpty(item.getValue())) {
                hasValue = true;
            }
        }
        if (!hasValue) {
            showShortToast(getString(R.string.publish_subject_measure_evaluate));
            return null;
        }
        if (StringUtils.isEmpty(categoryId)) {
            showLongToastRes(R.string.subject_mearsure_knowledge_map_empty_toast);
            return null;
        }
        Utility.fillMessageSender(message);
        Utility.fillMessageMember(getActivity(), message, groupNumber, getCurrentUserId());
        message.setContent(subjectName);
        message.setType("1152");
        message.setRefId(MessageManager.newUuid());
        message.setGroupId(groupNumber);
        AppraisalReport.AppraisalItem appraisalItem = new AppraisalReport.AppraisalItem();
        appraisalItem.setSubjectName(subjectName);
        appraisalItem.setSubjectCategoryId(subjectId);
        appraisalItem.setCategoryId(categoryId);
        appraisalItem.setYear(subjectFlag);
        message.setExtension(appraisalItem.toJson());

        String messageJson = null;
        List<AppraisalReport.AppraisalItem> messages = new ArrayList<>();
        // For example, rows u1 "4.0", u2 null and u3 "" give entries for u1 with "4.0" and u3 with
        // "". u2 is left out.
        for (AppraisalReport.AppraisalItem ret : items) {
            AppraisalReport.AppraisalItem abc = new AppraisalReport.AppraisalItem();
            abc.setUserId(ret.getUserId());
            if (ret.getValue() != null) {
                value = StringUtils.nullToEmpty(ret.getValue());
                abc.setScore(value);
                messages.add(abc);
            }
        }
        if (!messages.isEmpty()) {
            // If serialization throws, messageJson stays null and the message is published with a
            // null msgJson.
            try {
                Type type = new TypeToken<ArrayList<AppraisalReport.AppraisalItem>>() {
                }.getType();
                messageJson = GsonUtil.getGson().toJson(messages, type);
            } catch (Exception e) {
            }
            message.setMsgJson(messageJson);
        }
        return message;
    }

    /**
     * Does nothing while the dialog is already up or when there are no categories. A single dialog
     * is reused: its items are cleared and rebuilt from categories each time.
     */
    private void showCategoryDialog() {
        if (popupMenu != null && popupMenu.isShowing()) {
            return;
        }
        if (categories == null || categories.isEmpty()) {
            return;
        }
        if (popupMenu == null) {
            popupMenu = new OptionsDialog(getActivity());
            popupMenu.setItemListener(this);
        }
        popupMenu.recycleItems();

        int i = 0;
        for (CategoryResp.Category category : categories) {
            String value = StringUtils.nullToEmpty(category.getValue());
            String extension = StringUtils.nullToEmpty(category.getExtension());
            // The option id is the category's index, the label is value plus extension, and the
            // category itself is attached as data for onItemSelected.
            popupMenu.addItemWithData(i, value + extension, category);
            i++;
        }
        // The cancel entry uses id -1, which onItemSelected ignores.
        popupMenu.addResItem(-1, R.string.cancel);
        popupMenu.show();
    }

    protected String getItemName(AppraisalReport.AppraisalItem t) {
        return StringUtils.nullToEmpty(t.getName());
    }

    /**
     * The list's title slot shows the rating text and its subtitle slot shows the person's name.
     */
    @Override
    protected String getItemTitle(Object item) {
        return getMeasureText((AppraisalReport.AppraisalItem) item);
    }

    /**
     * Replies that arrive after the fragment is detached are dropped, since getActivity and the
     * views may no longer be usable. Ids not listed here go to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 327:
                GroupResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // A successful report is laid out as sections with their children. Any failure shows
            // the standard error.
            case 1298:
                AppraisalReport res = (AppraisalReport) response.getData();
                if (res != null && res.getCode() == 1) {
                    bindSubjectData(res);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // Merges fresh rows with the rows on screen by user id, copying each matching local
            // value and sort so ratings entered before the refresh are kept. For example,
            // on-screen u1 holding "3.0" with sort 2 plus fresh u1 without a value gives u1 with
            // "3.0" and sort 2. A failed or empty reply leaves the list as it is, and no error is
            // shown.
            case 1297:
                res = (AppraisalReport) response.getData();
                if (res != null && res.getCode() == 1) {
                    List<AppraisalReport.AppraisalItem> items = res.getRelations();
                    if (items != null && !items.isEmpty()) {
                        List<AppraisalReport.AppraisalItem> cacheItems = getAdapter().getItems();
                        if (cacheItems != null) {
                            for (AppraisalReport.AppraisalItem item : items) {
                                for (AppraisalReport.AppraisalItem cacheItem :
                                        cacheItems) {
                                    if (item.getUserId().equals(cacheItem.getUserId())) {
                                        item.sort = cacheItem.sort;
                                        item.setValue(cacheItem.getValue());
                                    }
                                }
                            }
                        }

                        Collections.sort(items);
                        bindMeasureData(res);

                    }

                }
                break;
            // The type of the first category decides what the reply means. "121" supplies the
            // rating options. "1" makes the first subject the default and chains a knowledge-point
            // request. "120" takes the first child of the first category as the knowledge point.
            case 1280:
                CategoryResp data2 = (CategoryResp) response.getData();
                if (data2 != null && data2.getCode() == 1) {
                    List<CategoryResp.Category> categorys = data2.getCategorys();
                    if (categorys != null && !categorys.isEmpty()) {
                        CategoryResp.Category category = categorys.get(0);
                        if (category != null) {
                            String type = category.getType();
                            if ("121".equals(type)) {
                                this.categories = categorys;
                            } else if ("1".equals(type)) {
                                subjectValueView.setText(category.getName());
                                subjectId = category.getId() + "";
                                subjectName = category.getName();
                                categoryType = "120";
                                requestCategory(categoryType);
                            } else if ("120".equals(type)) {
                                CategoryResp.Category kpoint = data2.getCategorys().get(0);
                                if (kpoint != null) {
                                    List<CategoryResp.Category> kpoints = kpoint.getChilds();
                                    if (kpoints != null && !kpoints.isEmpty()) {
                                        CategoryResp.Category category1 = kpoints.get(0);
                                        if (category1 != null) {
                                            categoryName = category1.getName();
                                            knowledgeValueView.setText(categoryName);
                                            categoryId = String.valueOf(category1.getId());
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("120".equals(categoryType)) {
                        categoryId = null;
                        knowledgeValueView.setText("");
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // On success, the submitted subject, knowledge point and year are stored under
            // "subject_measurement", so the next mode 2 opening restores them in onActivityCreated
            // instead of requesting defaults.
            case 1026:
                dismissProgress();
                MessageListResp data3 = (MessageListResp) response.getData();
                if (data3 != null && data3.getCode() == 1) {
                    CategoryResp.Category category = new CategoryResp.Category();
                    category.setId(Long.valueOf(subjectId));
                    category.setName(subjectName);
                    category.setCategoryId(Long.valueOf(categoryId));
                    category.setCategoryName(categoryName);
                    category.setFlag(subjectFlag);
                    UserSettings.setCategory(getActivity(), accountId, groupNumber, "subject_measurement", category);
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // The first entry becomes the default subject and its key becomes subjectId. The whole
            // list is kept so that onClick can pass it to the subject picker.
            case 9988:
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    metaDataList = groupResp.getMetaDataList();
                    if (metaDataList != null && !metaDataList.isEmpty()) {
                        MetaData metaData = metaDataList.get(0);
                        String name = metaData.getObj();
                        subjectValueView.setText(name);
                        subjectId = metaData.getKey();
                        subjectName = name;
                        categoryType = "120";
                        requestCategory(categoryType);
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

    /**
     * Only the option dialog owned by this fragment is handled, and cancel (-1) changes nothing.
     * changed is set before the null checks, so it is set even when no category data is attached.
     */
    @Override
    public void onItemSelected(OptionsDialog menu, OptionsDialog.OptionItem item) {
        if (menu == popupMenu) {
            switch (item.getId()) {
                case -1:
                    break;
                default:
                    changed = true;
                    CategoryResp.Category category = (CategoryResp.Category) item.getData();
                    if (category != null) {
                        if (category.getId() != null) {
                            AppraisalReport.AppraisalItem clicked = (AppraisalReport.AppraisalItem) clickedParent.getItemAtPosition(clickedPosition);
                            // 设置选择值id
                            String value = StringUtils.nullToEmpty(category.getValue());
                            // The row takes the category's value as its rating text, which
                            // createItemView parses as the star count.
                            clicked.setValue(value);
                            clicked.setCategoryId(String.valueOf(category.getId()));
                            getAdapter().notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Its argument is matched against each row's card id in updateItemValue. Nothing happens
     * before the rows have loaded.
     */
    public void onSubjectSelected(String subjectId) {
        if (items != null) {
            if (subjectHelper == null) {
                subjectHelper = new GroupManager(getActivity().getApplicationContext());
            }
            updateItemValue(subjectId);
        }
    }

    /**
     * Gives the matched row the value of the first enabled category and moves that row to the top.
     * For example, rows [a, b, c] with c matching become [c, a, b], and c.sort becomes the next
     * counter value. With no enabled category, the value set is null, which clears the row's
     * rating. An unknown card shows a toast and changes nothing.
     */
    private void updateItemValue(String did) {
        if (StringUtils.isEmpty(did) || categories == null || categories.isEmpty() || items.isEmpty()) {
            return;
        }
        String value = null;
        String flag = String.valueOf(Constants.EnableFlag.ENABLED);
        for (CategoryResp.Category category : categories) {
            if (flag.equals(category.getFlag())) {
                // 开启状态
                value = category.getValue();
                break;
            }
        }

        boolean found = false;
        for (int i = 0, size = items.size(); i < size; i++) {
            AppraisalReport.AppraisalItem item = items.get(i);
            if (did.equals(item.getCardId())) {
                item.setValue(value);
                found = true;
                if (i != 0) {
                    // move the matched item to the top of the list
                    items.remove(i);
                    item.sort = ++sortCounter;
                    items.add(0, item);
                }
                break;
            }
        }
        if (!found) {
            showLongToastRes(R.string.nfc_start_err_unbind_card);
            return;
        }
        // The adapter is re-attached and the list scrolled to the top so the moved row is visible.
        listView.setAdapter(getAdapter());
        getAdapter().notifyDataSetChanged();
        listView.setSelection(0);

        changed = true;
    }

    /**
     * Rows without a value show a waiting label; the others show the value inside a formatted
     * string.
     */
    protected String getMeasureText(AppraisalReport.AppraisalItem t) {
        if (StringUtils.isEmpty(t.getValue())) {
            return getString(R.string.subject_mearsure_waiting_measure);
        }
        return StringUtils.nullToEmpty(getString(R.string.publish_subject_measurement_value, t.getValue()));
    }

    @Override
    protected String getItemSubtitle(Object item) {
        return getItemName((AppraisalReport.AppraisalItem) item);
    }

    @Override
    protected boolean isListDecorated() {
        return false;
    }

    @Override
    protected int getTitleResId() {
        return R.string.subject_mearsure;
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.subject_mearsure;
    }

    /**
     * Created lazily so that the first caller, whether a lifecycle method or a reply handler, gets
     * the same instance.
     */
    public SubjectMeasureAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SubjectMeasureAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * The tag is the row item bound in createItemView. Only user-made changes are recorded,
     * because setRating during binding also notifies with fromUser false and the listener may
     * still be attached to a recycled bar.
     */
    public class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            AppraisalReport.AppraisalItem tag = (AppraisalReport.AppraisalItem )ratingBar.getTag();
            if (fromUser) {
                tag.setValue(String.valueOf(rating));
                changed = true;
            }
        }
    }

    /**
     * Used by both row layouts. Section rows fill only titleView.
     */
    public class ViewHolder {
        TextView titleView;
        RatingBar ratingBar;
        ImageView iconView;
    }

    /**
     * Has two view types, so a recycled view always comes from the same layout as the row being
     * bound. That lets createItemView trust the holder stored in its tag.
     */
    public class SubjectMeasureAdapter extends GenericListAdapter<AppraisalReport.AppraisalItem> {

        final int VIEW_TYPE_RATING = 0;
        final int VIEW_TYPE_SECTION = 1;

        public SubjectMeasureAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            AppraisalReport.AppraisalItem item = getItem(position);
            ViewHolder holder;
            switch (type) {
                case VIEW_TYPE_RATING:
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_rating, parent, false);
                        holder.titleView = (TextView) convertView.findViewById(R.id.key);
                        holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
                        holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                        convertView.setTag(holder);
                    }
                    holder = (ViewHolder) convertView.getTag();
                    holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
                    // The value must be numeric text, either from String.valueOf of a rating or
                    // from a category value. An empty value shows zero stars.
                    holder.ratingBar.setRating(StringUtils.isEmpty(item.getValue()) ? 0 : Float.parseFloat(item.getValue()));
                    holder.ratingBar.setTag(item);
                    // Reads the fragment's mode through the outer instance, because the local
                    // variable named type holds the view type. Outside mode 2 the bar is made
                    // indicator-only.
                    if (SubjectMeasureFragment.this.type == 2) {
                        holder.ratingBar.setOnRatingBarChangeListener(new RatingChangeListener());
                    } else {
                        holder.ratingBar.setIsIndicator(true);
                    }
                    ImageDisplayUtils.displayAvatar(holder.iconView, item.getAvatar());
                    break;
                case VIEW_TYPE_SECTION:
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(context).inflate(R.layout.list_section_item, parent, false);
                        holder.titleView = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(holder);
                    }
                    holder = (ViewHolder) convertView.getTag();
                    holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
                    break;
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Rows with an id or a user id are rating rows. Rows built by bindSubjectData as titles
         * have neither, so they become sections.
         */
        @Override
        public int getItemViewType(int position) {
            AppraisalReport.AppraisalItem oi = getItem(position);
            // section headers carry neither an id nor a user id
            if (oi.getId() != null || oi.getUserId() != null) {
                return VIEW_TYPE_RATING;
            }
            return VIEW_TYPE_SECTION;
        }
    }

    /**
     * Returns changed so the host consumes the back key exactly when the confirm dialog is shown.
     * That dialog's click handler then closes the screen.
     */
    @Override
    public boolean onBackPressed() {
        if (changed) {
            confirmDialog = UIAction.createConfirmDialog(getActivity(), this);
            confirmDialog.show();
        }
        return changed;
    }

    /**
     * In mode 2 this starts the option-category load, then restores the last submitted subject and
     * knowledge point, or asks for defaults if none is stored. In mode 3 the subject name is read
     * from the extension JSON and the report detail is requested by msgId. In both modes the
     * adapter is attached only after the header exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        accountId = getCurrentUserId();
        initHandler();
        if (type == 2) {
            categoryType = "121";
            requestCategory(categoryType);
            CategoryResp.Category cachedCategory = UserSettings.getCategory(context, accountId, groupNumber, "subject_measurement");
            if (cachedCategory != null) {
                subjectFlag = cachedCategory.getFlag();
                subjectId = String.valueOf(cachedCategory.getId());
                subjectName = cachedCategory.getName();
                categoryName = cachedCategory.getCategoryName();
                categoryId = String.valueOf(cachedCategory.getCategoryId());

                subjectValueView.setText(subjectName);
                knowledgeValueView.setText(categoryName);
            } else {
                // categoryType is left at "120" after these calls. The 1280 branch relies on that
                // value to clear the knowledge point when an empty list comes back.
                categoryType = "m_teach_course";
                requestCategory(categoryType);
                categoryType = "120";
                // subjectId is still empty at this point, so this call makes no request. Knowledge
                // points follow once a subject reply arrives.
                requestCategory(categoryType);
            }
            requestMeasureData();
        } else if (type == 3) {
            AppraisalReport.AppraisalItem item = GsonUtil.getGson().fromJson(extension, AppraisalReport.AppraisalItem.class);
            if (item != null) {
                subjectName = item.getSubjectName();
                UIAction.setSubTitleText(this, subjectName);
            }
            getRequester().requestSubjectEvaluationDetail(getActivity(), msgId, new WeakRefResponseListener(SubjectMeasureFragment.this));
        }
        listView.setAdapter(getAdapter());
    }

    /**
     * Request code 1 returns a subject and request code 2 returns a knowledge point, each as JSON
     * under "text". A cancelled pick, missing data or an unparsable result leaves changed
     * untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1:
                // 课程/课程名称
                MetaData metaData = MetaData.fromJsonString(data.getStringExtra("text"));
                if (metaData == null) {
                    return;
                }
                String cueStr = metaData.getObj();
                subjectValueView.setText(cueStr);
                subjectId = metaData.getKey();
                subjectName = cueStr;

                // Only a subject different from the one shown when the picker opened triggers a
                // new knowledge-point request.
                if (!subjectName.equals(previousName)) {
                    categoryType = "120";
                    requestCategory(categoryType);
                }
                break;
            case 2:
                CategoryResp.Category category = CategoryResp.Category.
                        fromJson(data.getStringExtra("text"));
                if (category != null) {
                    categoryName = category.getName();
                    knowledgeValueView.setText(categoryName);
                    categoryId = String.valueOf(category.getId());
                } else {
                    return;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

        getAdapter().notifyDataSetChanged();
        changed = true;
    }

    /**
     * Any button of the confirm dialog closes the fragment, because which is not checked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == confirmDialog) {
            closeSelf();
        }
    }

    /**
     * The subject row captures the current subject text and opens the subject picker. The
     * knowledge row and the right text button open the knowledge-point picker for the current
     * subject. The right image button submits. The left button asks for confirmation when there
     * are unsaved changes.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.subject_item) {
            previousName = subjectValueView.getText().toString().trim();
            Intent result = NormalActivity.openSubject(context, groupNumber, "m_teach_course", null, null);
            // The subject list is passed to the picker only once rows have loaded.
            if (Utility.isNotEmpty(items)) {
                result.putExtra("text", GsonUtil.getGson().toJson(metaDataList));
            }
            startActivityForResult(result, 1);
        } else if (id == R.id.knowledge_item) {
            startActivityForResult(
                    NormalActivity.openSubject(context, groupNumber, "120", subjectId, subjectName), 2);
        } else if (id == R.id.title_right_img_btn) {
            submit();
        } else if (id == R.id.title_left_img_btn) {
            if (changed) {
                confirmDialog = UIAction.createConfirmDialog(getActivity(), this);
                confirmDialog.show();
            } else {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.title_right_btn) {
            startActivityForResult(
                    NormalActivity.openSubject(context, groupNumber, "120", subjectId, subjectName), 2);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Reads the launch arguments, with type defaulting to 2. The extension is read under the key
     * "extention", exactly as written.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        if (data != null) {
            groupName = data.getString("group_name");
            groupNumber = data.getString("group_number");
            type = data.getInt("type", 2);
            msgId = data.getString("msg_id");
            extension = data.getString("extention");
        }
    }

    /**
     * Both dialogs are released with the view so they cannot outlive it. showCategoryDialog then
     * creates a new option dialog when next needed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupMenu != null) {
            popupMenu.hide();
            popupMenu = null;
        }
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    /**
     * Taps on header rows are ignored. Other taps record the raw position and open the option
     * dialog.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            int dataPosition = position - headerCount;
            if (dataPosition < 0) {
                return;
            }
        }
        clickedParent = parent;
        clickedPosition = position;
        showCategoryDialog();
    }

    /**
     * The screen stays awake only while the fragment is resumed; this clears the flag that
     * onResume sets.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * context is assigned here because addHeaderView and the pickers use it. Only mode 2 gets the
     * right image button, whose clicks reach onClick.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        UIAction.setSubTitleText(this, groupName);
        if (type == 2) {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        } else if (type == 3) {
        }
        addHeaderView();
    }


}
