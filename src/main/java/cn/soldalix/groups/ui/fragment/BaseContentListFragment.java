/*
 * Shows one row per group member with an attendance or health status, lets the user change each
 * row and publishes all rows as one message. Arguments are read in onCreate and the views are set
 * up in onViewCreated. onActivityCreated first loads cached categories and members, then requests
 * fresh ones, and handleResponse merges each reply into the shared items list and category map. A
 * row tap opens an options dialog. The choice either updates the row at once or opens a sub-screen
 * whose result onActivityResult writes back, keyed by the selected row's user id. The OK button
 * builds the message from items and publishes it, and a successful reply finishes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.SickRecord;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.CategoryListResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectSymptom;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PublishMessageFooter;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base list screen whose protected hooks let subclasses change the defaults, the category lookup,
 * the extra record fields and the data source without touching the response and dialog flow.
 */
@FragmentName("PublishAttendanceFragment")
public class BaseContentListFragment extends BaseResponseFragment
        implements DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener, OptionsDialog.OnItemSelectListener {
    /**
     * Set from the fragment arguments in onCreate, and passed to the footer and the member
     * selection screen.
     */
    protected String groupId;

    /**
     * Set from the arguments, and used for the member query, the cache key, the symptom screen and
     * the outgoing message.
     */
    protected String groupNumber;

    protected String groupName;

    protected ListView listView;

    /**
     * One record per member, replaced on each group result; the adapter, buildMessage and both
     * result handlers read and change these same objects, and onDestroyView clears the list.
     */
    protected ArrayList<SickRecord> items;

    /**
     * Keyed by statusOf(category) in the order of categories; a later category with an already
     * used status replaces the value but keeps the first one's position, so the options dialog
     * lists them in that order.
     */
    protected LinkedHashMap<String, CategoryResp.Category> categoryMap;

    /**
     * Row last tapped in onItemClick; onItemSelected and onActivityResult find the matching record
     * in items by its user id.
     */
    private SickRecord selectedRecord;

    /**
     * Sent as the message flag; starts as "1" and becomes "2" only when the 8448 response carries
     * flag "2".
     */
    private String attendanceMode = "1";

    /**
     * Message extension for most message types; only a non-empty extension from the group response
     * replaces it.
     */
    protected String extension;

    /**
     * From the arguments; selects the title, the publish type, the extension source and several
     * status branches.
     */
    protected String messageType;

    private String groupType;

    private OptionsDialog optionsDialog;

    private PublishAttendanceAdapter adapter;

    /**
     * Source list for rebuildCategoryMap, set from the cache, the 8448 response or the 1280
     * response.
     */
    private List<CategoryResp.Category> categories;

    /**
     * Category chosen in the options dialog, read again in onActivityResult once the launched
     * screen returns.
     */
    protected CategoryResp.Category selectedCategory;

    /**
     * Symptom categories per member id string; entries from cacheSymptoms hold only ids, while
     * entries from the symptom screen hold the parsed categories, and onItemSelected uses them to
     * preselect symptoms, temperature and remark.
     */
    private HashMap<String, List<CategoryResp.Category>> symptomMap;

    private PublishMessageFooter publishFooter;

    /**
     * Hidden until items holds at least one record; refreshList toggles it.
     */
    private ImageButton okButton;

    private String afterSchoolText;

    /**
     * Ensures the empty-list view is set up at most once per fragment instance.
     */
    private boolean emptyTipShown;

    private CustomDialog exitDialog;
    private CustomDialog classOverDialog;
    /**
     * Set on the first row tap; after that the back button asks for confirmation instead of
     * leaving at once.
     */
    private boolean itemClicked;

    /**
     * Display text per member user id, filled for records whose server type is "1" or "6".
     */
    private HashMap<String, String> remarkMap;

    /**
     * Hook for subclasses; when true the default type becomes "11" with the after-school text, the
     * category type becomes "111", and the options dialog hides the category whose name equals the
     * row's current text.
     */
    public boolean isAfterSchoolMode() {
        return false;
    }

    /**
     * Stores the record's current data, including any "(remark)" suffix, under the member's user
     * id, replacing an older entry for the same id.
     */
    private void cacheRemark(SickRecord item, GroupRelationInfo info) {
        if (remarkMap == null) {
            remarkMap = new HashMap<String, String>();
        }
        String strId = info.getUserId();
        remarkMap.remove(strId);
        remarkMap.put(strId, item.getData());
    }

    /**
     * Attaches the empty-list view with this fragment as its click listener.
     */
    private void showEmptyTip() {
        if (!emptyTipShown) {
            emptyTipShown = true;
            UIAction.setEmptyListView(listView, getActivity(), R.string.attendance_empty_value, this);
        }
    }

    /**
     * The negative button only closes the dialog; the positive one records for this user that the
     * tip is done, which the 8448 branch checks through UserSettings.shouldShowClassOverTip before
     * calling this again.
     */
    private void showClassOverTip() {
        classOverDialog = UIAction.createDialog(getActivity());
        classOverDialog.setMessage(getString(R.string.publish_attendance_class_over_tip));
        classOverDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.all_right), null);
        classOverDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.hide_tip_from_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserSettings.markClassOverTipShown(getActivity(), getCurrentUserId());
            }
        });
        classOverDialog.show();
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_attendance_list, container, false);
    }

    /**
     * Hook run at the end of onViewCreated, after the list is found and its item click listener is
     * set; header rows it may add are ignored in onItemClick.
     */
    protected void initListView(ListView listView) {
    }

    /**
     * Hook run on each record in buildMessage after its fmt value is cleared and before it is
     * turned into JSON.
     */
    protected void fillRecord(SickRecord item) {
    }

    /**
     * Turns member relations into records. A member without health data gets the default type
     * ("1", or "11" in after-school mode) and that type's category name. With health data the
     * server type is kept, and the data depends on it: leave symptoms for "2" under "1004", data
     * with a parenthesised remark for "1" and "6", the raw fields otherwise. Example: type "6",
     * data "A", remark "B" gives "A(B)".
     */
    protected void handleGroupResult(GroupResp resp) {
        List<GroupRelationInfo> infos = resp.getRelations();
        // An empty or missing relation list leaves items as it was and asks refreshList to show
        // the empty tip.
        if (infos == null || infos.isEmpty()) {
            refreshList(true);
            return;
        }

        String type = isAfterSchoolMode() ? "11" : "1";
        String defaultData = isAfterSchoolMode() ? getString(R.string.publish_after_school) : "";
        // Falls back to empty text, or the after-school text, when categories are not loaded or
        // have no entry for this type.
        String data = categoryMap != null && categoryMap.containsKey(type) ? categoryMap.get(type).getName() : defaultData;

        // A new list, so edits made before a later group result (the cached pass, then the network
        // pass) are dropped.
        items = new ArrayList<>();

        for (GroupRelationInfo info : infos) {
            GroupRelationInfo.HealthData healthData = info.getHealthData();
            SickRecord sr = new SickRecord();
            items.add(sr);
            if (healthData == null) {
                sr.setType(type);
                sr.setData(data);
                sr.setFmtValue(null);
            } else {
                String recordType = healthData.getType();
                String recordData = healthData.getData();
                String studentId = info.getUserId();
                sr.setType(recordType);
                if (StringUtils.isNotEmpty(healthData.groupId)) {
                    sr.groupId = healthData.groupId;
                }
                // Leave entries for message type "1004" cache their symptom ids for preselection
                // and show the leave title as the fmt value.
                if ("2".equals(recordType) && StringUtils.nullSafeEquals(messageType, "1004")) {
                    String ids = healthData.getCategoryIds();
                    sr.setData(recordData);
                    cacheSymptoms(studentId, ids);
                    sr.setCategoryIds(ids);
                    sr.setFmtValue(getString(R.string.leave_title));
                } else if ("6".equals(recordType) || "1".equals(recordType)) {
                    String remark = healthData.getRemark();
                    if (StringUtils.isEmpty(remark)) {
                        sr.setData(healthData.getData());

                    } else {
                        sr.setData(StringUtils.concat(recordData, "(", remark, ")"));
                    }
                    cacheRemark(sr, info);
                } else {
                    sr.setData(healthData.getData());
                    sr.setFmtValue(null);
                    sr.setCategoryIds(healthData.getCategoryIds());
                    sr.setDiagnosisCauseId(healthData.diagnosisCauseId);
                    sr.sickData = healthData.sickData;
                    // A null or zero temperature leaves the record's temperature unset.
                    if (healthData.temperature != null && healthData.temperature != 0) {
                        sr.temperature = healthData.temperature;
                    }
                    // Type "5" also keeps its data as the extension, because the adapter shows the
                    // extension for that type.
                    if ("5".equals(recordType)) {
                        sr.setExtension(healthData.getData());
                    }
                }
            }
            sr.setName(info.getName());
            sr.setUserId(info.getId());

            // Redraws after each member is added; the empty tip is never requested from here.
            refreshList(false);
        }
    }

    /**
     * Sends through the message manager with this fragment as listener, so the outcome arrives in
     * handleResponse.
     */
    protected void publishMessage(Message msg) {
        MessageManager.getInstance(getActivity().getApplicationContext()).
                publishMessage(msg, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /**
     * Hook that fills the record serialised as the extension for message types "123701", "1198"
     * and "128401".
     */
    protected void fillDataRecord(DataRecord record) {
    }

    /**
     * Does nothing once the fragment is detached, since the branches need getActivity() and
     * getString(); unknown request ids go to the superclass.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // Member list reply; a missing or failed reply is ignored, so rows loaded from the
            // cache stay on screen.
            case 2054: {
                Object data = response.getData();
                if (data == null || ((GroupResp) data).getCode() != 1) {
                    break;
                }
                GroupResp resp = (GroupResp) data;

                String extension = resp.getExtension();
                if (!StringUtils.isEmpty(extension)) {
                    this.extension = extension;
                }

                handleGroupResult(resp);
                break;
            }
            // Category reply with a mode flag; any flag but "2" is ignored. With "2" the mode
            // switches, the class-over tip may show, the categories are replaced and every record
            // is reset to the first category. Example: first category status "3", name "N" gives
            // each record type "3" and data "N"; an empty list sets both to null.
            case 8448: {
                CategoryListResp2 resp = (CategoryListResp2) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    break;
                }
                String flag = resp.getFlag();
                if (!"2".equals(flag)) {
                    break;
                }
                attendanceMode = flag;
                if (UserSettings.shouldShowClassOverTip(getActivity(), getCurrentUserId())) {
                    showClassOverTip();
                }

                List<CategoryResp.Category> categoryList = resp.getCategorys();
                categories = categoryList;
                rebuildCategoryMap();

                if (items != null && !items.isEmpty()) {
                    CategoryResp.Category category;
                    String categoryType = null;
                    String categoryName = null;
                    if (categoryList != null && !categoryList.isEmpty() && null != (category = categoryList.get(0))) {
                        categoryType = category.getStatus();
                        categoryName = category.getName();
                    }
                    for (SickRecord temp : items) {
                        temp.setType(categoryType);
                        temp.setData(categoryName);
                    }
                }
                refreshList(false);

                break;
            }
            // Category list reply: records whose type matches a category status get that
            // category's name, and types and other records stay as they are. Example: a record of
            // type "1" takes the name of the category with status "1".
            case 1280:
                CategoryResp categoryResp = (CategoryResp) response.getData();
                if (categoryResp != null && categoryResp.getCode() == 1) {
                    ArrayList<CategoryResp.Category> mCategories = categoryResp.getCategorys();
                    if (mCategories == null || mCategories.isEmpty()) {
                        break;
                    }
                    categories = mCategories;
                    rebuildCategoryMap();

                    // An empty map means no record can match, so the list is left alone.
                    if (categoryMap == null || categoryMap.isEmpty()) {
                        break;
                    }
                    if (items == null || items.isEmpty()) {
                        break;
                    }
                    for (SickRecord temp : items) {
                        String tempType = temp.getType();
                        if (categoryMap.containsKey(tempType)) {
                            temp.setData(categoryMap.get(tempType).getName());
                        }
                    }
                    refreshList(false);
                }
                break;
            // Publish reply: the progress shown in onClick is dismissed; success ends the screen
            // with an empty result intent, failure shows the error and keeps the list.
            case 1026:
                dismissProgress();
                MessageListResp listResp = (MessageListResp) response.getData();
                if (listResp != null && listResp.getCode() == 1) {
                    setResultAndFinish(new Intent());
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
     * Three paths: status "5" opens a single-text editor with request 12289; status "2", or value
     * "7" under message types "1004", "1198" and "123701", opens the symptom picker with request
     * 12290; any other status updates the selected record here. The first two finish in
     * onActivityResult.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        CategoryResp.Category category = (CategoryResp.Category) item.getData();
        if (category == null) {
            return;
        }
        selectedCategory = category;
        if ("5".equals(statusOf(category))) {
            // The record's current extension prefills the editor.
            String text = selectedRecord.getExtension();
            Intent intent = NormalActivity.editSingleTextIntent(getActivity());
            EditSingleText.putTextExtras(intent, category.getName(), text,
                    getString(R.string.attendance_remark_hint),
                    R.string.attendance_remark_toast,
                    getString(R.string.attendance_remark_toast), 3, true, 32);
            startActivityForResult(intent, 12289);
        } else if ("2".equals(statusOf(category)) || ("7".equals(category.getValue()) && (StringUtils.nullSafeEquals(messageType, "1004") || StringUtils.nullSafeEquals(messageType, "1198") || StringUtils.nullSafeEquals(messageType, "123701")))) {
            List<CategoryResp.Category> items = null;
            // Earlier picks for this member come from symptomMap; the default temperature text is
            // used unless a status "2" item supplies one, and a status "5" item supplies the
            // remark.
            if (symptomMap != null && symptomMap.containsKey(String.valueOf(selectedRecord.getUserId()))) {
                items = symptomMap.get(String.valueOf(selectedRecord.getUserId()));
            }
            ArrayList<String> selectItems = null;
            String selectTemp = getString(R.string.default_temperature);
            String remark = "";
            if (items != null && !items.isEmpty()) {
                selectItems = new ArrayList<>();
                for (CategoryResp.Category c : items) {
                    // An entry without an id is skipped entirely, including any temperature or
                    // remark it holds.
                    if (c.getId() == null) {
                        continue;
                    }
                    selectItems.add(String.valueOf(c.getId()));
                    if ("2".equals(c.getStatus())) {
                        selectTemp = c.getExtension();
                    }
                    if ("5".equals(c.getStatus())) {
                        remark = c.getExtension();
                    }
                }
            }
            Intent intent = SelectSymptom.createIntent(getActivity(), selectItems, groupNumber, getString(R.string.symptom_title));
            SelectSymptom.setTemperatureEnabled(intent, true);
            SelectSymptom.putData(intent, selectTemp);
            SelectSymptom.putRemark(intent, remark);
            SelectSymptom.setRemarkEnabled(intent, true);
            startActivityForResult(intent, 12290);
        } else {
            // Direct update: the first record with the same user id takes the category's status
            // and name, and its extension is cleared, so moving away from status "5" drops the
            // typed text.
            Long id = selectedRecord.getUserId();
            for (SickRecord sr : items) {
                if (sr.getUserId().equals(id)) {
                    sr.setType(statusOf(category));
                    if ("2".equals(statusOf(category)) && StringUtils.nullSafeEquals(messageType, "1004")) {
                        String strId = sr.getUserId() == null ? "" : String.valueOf(sr.getUserId());
                        if (remarkMap != null && remarkMap.containsKey(strId)) {
                            sr.setData(remarkMap.get(strId));
                        } else {
                            sr.setData(category.getName());
                        }

                    } else {
                        sr.setData(category.getName());
                    }
                    sr.setExtension(null);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Order matters: cached categories come first so the cached member pass can map types to
     * names. Then come the network category request, the cached members and finally loadData for
     * fresh members.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        afterSchoolText = getString(R.string.publish_after_school);

        if (publishFooter != null) {
            publishFooter.bindFragment(this, messageType, groupId, groupNumber, groupName, groupType, isInDualPanel(), getCurrentUserId());
        }

        if (groupName != null) {
            UIAction.setSubTitleText(this, groupName);
        }

        String categoryType = getCategoryType();
        String fileName = CategoryLogic.buildCategoryFileName(getCurrentUserId(), null, null, categoryType, null, null, null, null);
        // Stays 0 when there is no cache or it has no timestamp, so the request asks for the full
        // list.
        long ts = 0;
        CategoryResp responseData = Utility.loadCacheJson(getActivity(), getCurrentUserId(), fileName, CategoryResp.class);

        if (responseData != null) {
            if (responseData.getTs() != null) {
                ts = responseData.getTs();
            }
            categories = responseData.getCategorys();
            rebuildCategoryMap();
        }

        initHandler();
        CategoryLogic logic = new CategoryLogic(getActivity().getApplicationContext());
        logic.requestCategoryList(getCurrentUserId(), ts, categoryType, new WeakRefResponseListener(this));


        // A subclass that returns an empty key skips the cached member pass.
        String groupCacheKey = getGroupCacheKey();
        if (!StringUtils.isEmpty(groupCacheKey)) {
            GroupResp resp = Utility.loadCacheJson(getActivity(), getCurrentUserId(), groupCacheKey, GroupResp.class);
            if (resp != null) {
                handleGroupResult(resp);
            }
        }

        loadData();
    }

    /**
     * Parses a comma-separated id list into id-only categories. Example: "12,,7" gives ids 12 and
     * 7 with the empty piece skipped. Empty input keeps any older entry, while input of only
     * commas removes it and adds nothing. A non-numeric piece makes Long.parseLong throw
     * NumberFormatException.
     */
    protected void cacheSymptoms(String studentId, String ids) {
        if (StringUtils.isEmpty(ids)) {
            return;
        }

        if (symptomMap == null) {
            symptomMap = new HashMap<String, List<CategoryResp.Category>>();
        }
        if (symptomMap.containsKey(studentId)) {
            symptomMap.remove(studentId);
        }

        String[] array = ids.split(",");
        if (array != null && array.length > 0) {
            ArrayList<CategoryResp.Category> list = new ArrayList<>();
            for (String id : array) {
                if (StringUtils.isEmpty(id)) {
                    continue;
                }
                CategoryResp.Category category = new CategoryResp.Category();
                category.setId(Long.parseLong(id));
                list.add(category);
            }
            if (!list.isEmpty()) {
                symptomMap.put(studentId, list);
            }
        }
    }

    /**
     * The OK button shows only when items has records. The adapter is created and attached on the
     * first call and later calls only swap the items. okButton and listView come from
     * onViewCreated, which must have run first.
     */
    protected void refreshList(boolean showEmptyTip) {
        if (items == null || items.isEmpty()) {
            okButton.setVisibility(View.GONE);
            if (showEmptyTip) {
                showEmptyTip();
            }
        } else {
            okButton.setVisibility(View.VISIBLE);
        }
        if (adapter == null) {
            adapter = new PublishAttendanceAdapter(getActivity());
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancelled results, results without data and results after detach return early, which also
     * skips the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded() || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 12290: {
                if (selectedCategory == null) {
                    return;
                }
                // The symptom screen returns its selection as a JSON category list under "text".
                String json = data.getStringExtra("text");
                List<CategoryResp.Category> items = Utility.parseJsonList(json, CategoryResp.Category.class);
                StringBuilder sb = new StringBuilder();
                StringBuilder ids = new StringBuilder();
                StringBuilder diagnosis = new StringBuilder();
                CategoryResp.Category temp;
                // Builds the display text (category name, "：", then items joined by "、"), the
                // comma-separated ids and the "、"-joined diagnosis. Example: category "L" with
                // items "A" (id 3) and "B" (id 4) gives "L：A、B", "3,4" and "A、B".
                sb.append(selectedCategory.getName());
                String sickId = null;
                String fmtDiagnosis = null;//疾病的状态
                String extension = null;
                String sickReason = null;//症状
                String diagnosisString = null;
                if (items != null && !items.isEmpty()) {
                    sb.append("：");
                    for (Object item : items) {
                        temp = (CategoryResp.Category) item;
                        // Status "2" is a temperature entry. Its extension is formatted with the
                        // item name into both the display text and the diagnosis.
                        if ("2".equals(temp.getStatus())) {
                            extension = temp.getExtension();
                            if (StringUtils.isNotEmpty(extension)) {
                                String temperature = getString(R.string.temperature_name_fmt, temp.getName(), extension);
                                sb.append(temperature);
                                diagnosis.append(temperature).append("、");
                            }

                        } else if ("5".equals(statusOf(temp)) || "9".equals(statusOf(temp))) {
                            sb.append(StringUtils.nullToEmpty(temp.getExtension()));
                            sickReason = temp.getExtension();

                        } else {
                            sb.append(StringUtils.nullToEmpty(temp.getName()));
                        }
                        // The diagnosis takes the extension for status "9" and the name otherwise,
                        // so a status "2" item adds its name after the formatted temperature.
                        if ("9".equals(statusOf(temp))) {
                            diagnosis.append(temp.getExtension());
                        } else {
                            diagnosis.append(temp.getName());
                        }
                        diagnosis.append("、");
                        sb.append("、");
                        ids.append(String.valueOf(((CategoryResp.Category) item).getId())).append(",");
                    }
                    // Each builder ends with one separator, since the list is non-empty, and that
                    // last separator is removed.
                    sb.deleteCharAt(sb.length() - 1);
                    ids.deleteCharAt(ids.length() - 1);
                    diagnosis.deleteCharAt(diagnosis.length() - 1);
                    // A diagnosis cause is read only when the screen sent one, and its text is
                    // appended through the diagnosis format.
                    if (data.hasExtra("diagnosisCauseId")) {
                        sickId = data.getStringExtra("diagnosisCauseId");
                        diagnosisString = data.getStringExtra("diagnosisCauseText");
                        fmtDiagnosis = data.getStringExtra("status");
                        if (!StringUtils.isEmpty(diagnosisString)) {
                            sb.append(getString(R.string.leave_diagonse_fmt, StringUtils.nullToEmpty(diagnosisString)));
                        }
                    }
                }
                if (symptomMap == null) {
                    symptomMap = new HashMap<String, List<CategoryResp.Category>>();
                }
                // The whole selection replaces the member's cached symptoms, even when it is null
                // or empty.
                Long id = selectedRecord.getUserId();
                symptomMap.put(String.valueOf(id), items);
                for (SickRecord sr : this.items) {
                    if (sr.getUserId().equals(id)) {
                        sr.setType(statusOf(selectedCategory));
                        sr.setData(sb.toString());
                        sr.setCategoryIds(ids.toString());
                        if (!StringUtils.isEmpty(sickId)) {
                            sr.setDiagnosisCauseId(sickId);
                        }
                        // The cause text is stored only when the status extra is "7", while the
                        // diagnosis field always gets the text or an empty string.
                        if ("7".equals(fmtDiagnosis)) {
                            sr.setDiagnosisCauseText(StringUtils.nullToEmpty(diagnosisString));
                        }
                        sr.diagnosis = StringUtils.nullToEmpty(diagnosisString);
                        if (!StringUtils.isEmpty(sickReason)) {
                            sr.setRemark(sickReason);
                        }
                        if (StringUtils.isNotEmpty(extension)) {
                            // Double.parseDouble throws NumberFormatException if the temperature
                            // extension is not a number.
                            sr.temperature = Double.parseDouble(extension);
                        }
                        sr.sickData = diagnosis.toString();
                        adapter.setItems(this.items);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            }
            // Editor result: the record takes the selected category's status, name and id, and the
            // typed text becomes the extension that the adapter shows for type "5".
            case 12289: {
                String text = data.getStringExtra("text");
                Long id = selectedRecord.getUserId();
                for (SickRecord sr : this.items) {
                    if (sr.getUserId().equals(id)) {
                        sr.setType(statusOf(selectedCategory));
                        sr.setData(selectedCategory.getName());
                        sr.setExtension(text);
                        sr.setCategoryIds(String.valueOf(selectedCategory.getId()));
                        adapter.setItems(this.items);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected boolean shouldSkipCategory(CategoryResp.Category category) {
        return false;
    }

    /**
     * Used both as the category map key and as the type written to records, so overriding it
     * changes both.
     */
    protected String statusOf(CategoryResp.Category category) {
        return category.getStatus();
    }

    /**
     * Asks for the members with type "4", the same type that getGroupCacheKey uses for the cached
     * list.
     */
    protected void loadData() {
        initHandler();
        SchoolClassLogic logic = new SchoolClassLogic(getActivity().getApplicationContext());
        logic.queryClassMembersByType(groupNumber, "4", messageType, 0L, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /**
     * Picks which category list is loaded from the cache and requested in onActivityCreated.
     */
    protected String getCategoryType() {
        return isAfterSchoolMode() ? "111" : "2";
    }

    protected String getGroupCacheKey() {
        return SchoolClassLogic.hyphenKey(getCurrentUserId(), groupNumber, "4");
    }

    /**
     * Returns null after a toast when there are no records. Type "1143" goes out as "114301" and
     * other types unchanged. Each record is turned into JSON after its fmt value is cleared, and
     * under "1128" its category ids too, which changes the records shown on screen.
     */
    protected Message buildMessage() {
        if (items == null || items.isEmpty()) {
            showLongToastRes(R.string.attendance_empty_value);
            return null;
        }

        Message message = new Message();

        if ("1143".equals(messageType)) {
            message.setMessageType("114301");
        } else {
            message.setMessageType(messageType);
        }
        Utility.fillMessageSender(message);

        Message.TableData table = new Message.TableData();
        List<String> datas = new ArrayList<>();
        for (SickRecord item : items) {
            if (StringUtils.nullSafeEquals("1128", messageType)) {
                item.setCategoryIds(null);
            }
            item.setFmtValue(null);
            fillRecord(item);
            datas.add(item.toJson());
        }
        table.setData(datas);
        message.setTable(table);

        message.setGroupNumber(groupNumber);
        message.setUuid(MessageManager.newUuid());
        message.setFlag(attendanceMode);
        // These three types send a DataRecord filled by the hook; all others send the stored
        // extension.
        if ("123701".equals(messageType) || "1198".equals(messageType) || "128401".equals(messageType)) {
            DataRecord dataRecord = new DataRecord();
            fillDataRecord(dataRecord);
            message.setExtension(dataRecord.toJson());
        } else {
            message.setExtension(extension);
        }

        Utility.fillMessageMember(getActivity(), message, groupNumber, getCurrentUserId());

        return message;
    }

    /**
     * Clears and refills from categories; a null or empty list leaves the map empty, and
     * onItemClick then shows nothing.
     */
    protected void rebuildCategoryMap() {
        if (categoryMap == null) {
            categoryMap = new LinkedHashMap<String, CategoryResp.Category>();
        }

        categoryMap.clear();

        if (categories != null && !categories.isEmpty()) {
            for (Object item : categories) {
                categoryMap.put(statusOf((CategoryResp.Category) item), (CategoryResp.Category) item);
            }
        }
    }

    /**
     * Only the exit confirmation closes the fragment; other dialogs that report here are ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == exitDialog) {
            closeSelf();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                // Back asks for confirmation only after a row has been tapped.
                if (itemClicked) {
                    exitDialog = UIAction.createExitDialog(getActivity(), this);
                    exitDialog.show();
                } else {
                    getActivity().onBackPressed();
                }
                break;
            // Progress shows only when a message was built; the publish reply branch dismisses it.
            case R.id.title_right_img_btn: {
                Message msg = buildMessage();
                if (msg != null) {
                    showProgress(R.string.submitting_data, false);
                    publishMessage(msg);
                }
                break;
            }
            // Opens member selection with the current user preselected; in dual-panel mode the
            // fragment closes before starting it, otherwise after.
            case R.id.empty_text: {
                ArrayList<String> ids = new ArrayList<>();
                ids.add(getCurrentUserId());
                if (isInDualPanel()) {
                    closeSelf();
                    startActivity(NormalActivity.buildMemberSelectIntent(getActivity(), groupId, groupNumber, groupName, groupType, ids));
                } else {
                    startActivity(NormalActivity.buildMemberSelectIntent(getActivity(), groupId, groupNumber, groupName, groupType, ids));
                    closeSelf();
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all five values stay null.
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupId = args.getString("group_id");
            groupType = args.getString("group_type");
            messageType = args.getString("message_type");
        }
    }

    /**
     * Releases the dialogs and clears the shared collections. The adapter is dropped, so the next
     * refreshList creates one for the new list view; items is emptied, not nulled, so the OK
     * button would stay hidden.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (optionsDialog != null) {
            optionsDialog.clear();
            optionsDialog = null;
        }

        if (classOverDialog != null) {
            if (classOverDialog.isShowing()) {
                classOverDialog.dismiss();
            }
            classOverDialog = null;
        }

        if (items != null) {
            items.clear();
        }

        if (categoryMap != null) {
            categoryMap.clear();
        }

        if (remarkMap != null) {
            remarkMap.clear();
        }

        adapter = null;
    }

    /**
     * Header rows are ignored. Options come from categoryMap in order, skipping the row's current
     * type unless it is "5", categories with empty names, and in after-school mode the category
     * whose name equals the row text. Example: type "1" with keys "1", "2", "5" offers "2" and
     * "5".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        // Set before the checks below, so a tap that shows no dialog still turns on the exit
        // confirmation.
        itemClicked = true;

        selectedRecord = (SickRecord) parent.getItemAtPosition(position);
        if (selectedRecord == null) {
            return;
        }
        if (categoryMap == null || categoryMap.isEmpty()) {
            return;
        }
        // Items from the previous show are recycled before new ones are obtained from the same
        // dialog.
        if (optionsDialog != null) {
            optionsDialog.recycleItems();
        }
        String selectType = selectedRecord.getType();
        Iterator<Map.Entry<String, CategoryResp.Category>> it = categoryMap.entrySet().iterator();
        ArrayList<OptionsDialog.OptionItem> items = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<String, CategoryResp.Category> entry = it.next();
            String key = entry.getKey();
            if (StringUtils.nullSafeEquals(selectType, key) && !"5".equals(key)) {
                continue;
            }
            CategoryResp.Category category = entry.getValue();
            // A null category value ends the method without showing any options.
            if (category == null) {
                return;
            }
            String title = category.getName();
            if (StringUtils.isEmpty(title)) {
                continue;
            }
            if (isAfterSchoolMode() && selectedRecord.getData().equals(title)) {
                continue;
            }
            if (shouldSkipCategory(category)) {
            }
            items.add(OptionsDialog.obtainItemWithData(optionsDialog, 0, title, category));
        }

        if (items.isEmpty()) {
            return;
        }

        if (optionsDialog == null) {
            optionsDialog = new OptionsDialog(getActivity());
            optionsDialog.setItemListener(this);
        }
        optionsDialog.setTitle(selectedRecord.getName());
        optionsDialog.setItems(items);
        optionsDialog.show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Message type "1128" gets the class attendance title and all others the general one.
        if (StringUtils.nullSafeEquals("1128", messageType)) {
            UIAction.setFragmentTitleRes(this, R.string.publish_class_attendance_title);
        } else {
            UIAction.setFragmentTitleRes(this, R.string.publish_attendance_title);
        }
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        okButton = UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // Starts hidden; refreshList shows it once records exist.
        okButton.setVisibility(View.GONE);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        initListView(listView);
    }

    /**
     * Each row shows the member name, formatted with the group name when one is set, and a value:
     * the extension for type "5", the data otherwise. Types "1", "5" and "11" use the second text
     * color, and every other type, null included, uses the warning color.
     */
    public class PublishAttendanceAdapter extends GenericListAdapter<SickRecord> {

        private Resources resources;

        public PublishAttendanceAdapter(Context context) {
            super(context);
            resources = context.getResources();
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // A new row inflates the layout and stores its holder in the tag; a recycled row
            // reuses the holder.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = getInflater().inflate(R.layout.pref_item_a, parent, false);
                holder.keyText = (TextView) convertView.findViewById(R.id.key);
                holder.valueText = (TextView) convertView.findViewById(R.id.value);
                // Lets long symptom or diagnosis text wrap over several lines.
                holder.valueText.setSingleLine(false);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            SickRecord item = getItem(position);

            if (StringUtils.isEmpty(item.getGroupName())) {
                holder.keyText.setText(StringUtils.nullToEmpty(item.getName()));
            } else {
                String key = getString(R.string.join_course_title_fmt, StringUtils.nullToEmpty(item.getName()), item.getGroupName());
                holder.keyText.setText(key);
            }

            String type = item.getType();
            String defaultData = StringUtils.nullToEmpty(item.getData());
            String valueString = "5".equals(type) ? StringUtils.nullToEmpty(item.getExtension()) : defaultData;
            holder.valueText.setText(valueString);
            if ("1".equals(type) || "5".equals(type) || "11".equals(type)) {
                holder.valueText.setTextColor(resources.getColor(R.color.second_text_color));
            } else {
                holder.valueText.setTextColor(resources.getColor(R.color.text_warn));
            }

            return convertView;
        }
    }

}
