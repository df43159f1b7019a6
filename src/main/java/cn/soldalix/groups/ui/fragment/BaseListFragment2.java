/*
 * Lets the user pick a category from a list whose type, title and texts depend on the message_type
 * argument, then acts on the choice according to is_first. When is_first is set, which is the
 * default, a tap opens a category detail or jump screen and closes this one. Otherwise the choice
 * goes back to the caller, under "text" or "category_name". A status 2 class-type category is
 * first routed through symptom selection, and that screen's OK result is returned with the chosen
 * category. The time_desc argument is parsed into the category list used to prefill the symptom
 * screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectSymptom;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FragmentName("SelectApprovalTypeFragment")
public class BaseListFragment2 extends SelectCourseFragment {
    protected String groupName;
    protected String groupId;
    protected String groupNumber9;
    /**
     * Chooses the title, category type and detail screen; it is only compared with literals such
     * as 1001, 1039, 1148 and 1235.
     */
    private String messageType8;
    /**
     * Unboxed from getInt("text"), which yields 0 when the argument is absent; with 0, every
     * non-first selection goes straight back under "text".
     */
    private Integer mode;
    private String timeDesc;
    /**
     * Defaults to true when the is_first argument is missing.
     */
    private boolean isFirst;
    private String appCategoryId;
    /**
     * Parsed from the time_desc JSON; stays null when that argument is empty.
     */
    private List<CategoryResp.Category> categories;
    /**
     * Set on every list tap before any navigation, so onActivityResult can return the category
     * that opened the symptom screen.
     */
    private CategoryResp.Category selectedCategory;

    @Override
    protected int getListLayoutId() {
        return R.layout.pref_sub_list_view;
    }


    @Override
    protected int getTitleResId() {
        // Example: message type 1039 gives the work type title; any value other than 1001, 1039 or
        // 1148, null included, gives the teacher leave title.
        return "1001".equals(messageType8) ? R.string.approval_type_title :
                "1039".equals(messageType8) ? R.string.work_type_title:
                "1148".equals(messageType8) ? R.string.publish_hand_over_post:
                R.string.teacher_leave_type_title;
    }

    @Override
    protected int getAddItemTitleRes() {
        return R.string.add_approval_type_title;
    }

    @Override
    protected String getCategoryType() {
        // Maps 1001 to 6, 1039 to 18 and 1148 to itself; every other message type, null included,
        // uses 36.
        return "1001".equals(messageType8) ? "6" :
                "1039".equals(messageType8) ? "18":
                "1148".equals(messageType8) ? "1148" : "36";
    }

    @Override
    protected String getEditHint() {
        return getString(R.string.edit_approval_category_hint);
    }

    @Override
    protected int getEmptyToastResId() {
        return R.string.edit_approval_category_toast;
    }

    @Override
    protected String getEmptyToast() {
        return getString(R.string.edit_approval_category_toast);
    }

    @Override
    protected String getEditTitle() {
        return getString(R.string.edit_approval_category_title);
    }

    @Override
    protected String getSystemTipText() {
        return getString(R.string.edit_system_category_approval_type_tip);
    }

    @Override
    protected String getPopupTitle() {
        return getString(R.string.edit_approval_category_title);
    }

    @Override
    protected String getDeleteText() {
        return getString(R.string.edit_category_approval_del);
    }

    /**
     * Filters the loaded list in place. In mode 2, or when appCategoryId is a class type, only
     * categories whose flag is "1" remain. Otherwise nothing is removed, and a null or empty list
     * is left as it is.
     */
    @Override
    protected void onCategoriesLoaded(List<CategoryResp.Category> categories) {
        if (!Utility.isEmpty(categories)) {
            Iterator<CategoryResp.Category> it = categories.iterator();
            if (mode == 2 || AppConfig.isClassType(appCategoryId)) {
                while (it.hasNext() ) {
                    CategoryResp.Category category = it.next();
                    if (!"1".equals(category.getFlag())) {
                        it.remove();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads time_desc, stored by onCreate, as a JSON array of categories.
        String json = timeDesc;
        if (!StringUtils.isEmpty(json)) {
            categories = Utility.parseJsonList(json, CategoryResp.Category.class);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                    switch (requestCode) {
                        case 1:
                            // Only request 1 comes from the symptom screen; its data gets the
                            // selected category's JSON under category_name before finishing. super
                            // still runs afterwards for every OK result that has data.
                            if (selectedCategory != null) {
                                data.putExtra("category_name", GsonUtil.getGson().toJson(selectedCategory));
                                setResultAndFinish(data);
                            }
                            break;
                        default:
                            break;
                    }
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
            // Reached for non-OK results and for OK results with null data, which fall through
            // from the case above.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here; any missing string key leaves its field null.
        Bundle args = getArguments();
        isFirst = args.getBoolean("is_first", true);
        messageType8 = args.getString("message_type");
        groupName = args.getString("group_name");
        groupId = args.getString("group_id");
        groupNumber9 = args.getString("group_number");
        appCategoryId = args.getString("appCategoryId");
        mode = args.getInt("text");
        timeDesc = args.getString("time_desc");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on list header views are ignored.
        if (parent instanceof ListView) {
            ListView lv = (ListView) parent;
            int headerViewsCount = lv.getHeaderViewsCount();
            if (position - headerViewsCount < 0) {
                return;
            }
        }
        CategoryResp.Category cate = (CategoryResp.Category) parent.getItemAtPosition(position);
        selectedCategory = cate;
        if (cate != null) {
            // A category without an id does nothing beyond updating selectedCategory.
            Long i = cate.getId();
            if (i != null) {
                String name = cate.getName();
                if (isFirst) {
                    if ("1235".equals(messageType8)) {
                        // String.valueOf turns a null name into the text "null"; both branches
                        // finish this screen after starting the next one.
                        Intent intent = NormalActivity.createCategoryDetailIntent(getActivity(), groupId, groupNumber9, groupName, messageType8, String.valueOf(i), String.valueOf(name));
                        startActivityAndFinish(intent);
                    } else {
                        Intent intent = NormalActivity.createCategoryJumpIntent(getActivity(), groupId, groupNumber9, groupName, messageType8, String.valueOf(i), String.valueOf(name));
                        startActivityAndFinish(intent);
                    }
                } else {
                        // The symptom path needs a non-zero mode, a class-type appCategoryId and a
                        // non-empty status on the tapped category; anything else returns the
                        // category under "text".
                        if (mode != 0 && !StringUtils.isEmpty(appCategoryId) && AppConfig.isClassType(appCategoryId)
                                && !StringUtils.isEmpty(cate.getStatus())) {
                                if ("2".equals(cate.getStatus())) {
                                    ArrayList<String> ids = null;
                                    String symptom = getString(R.string.default_temperature);
                                    String explain = "";
                                    // Collects every category id for the symptom screen. symptom
                                    // and explain take the extension of the last category with
                                    // status 2 and status 5 respectively. symptom keeps
                                    // default_temperature when categories is null or empty or has
                                    // no status 2 entry, and ids then stays null.
                                    if (categories != null && !categories.isEmpty()) {
                                        ids = new ArrayList<>();
                                        for (CategoryResp.Category cs : categories) {
                                            if (cs.getId() != null) {
                                                ids.add(String.valueOf(cs.getId()));
                                                if ("2".equals(cs.getStatus())) {
                                                    symptom = cs.getExtension();
                                                }
                                                if ("5".equals(cs.getStatus())) {
                                                    explain = cs.getExtension();
                                                }
                                            }
                                        }
                                    }
                                    Intent intent = SelectSymptom.createIntent(getActivity(), ids, getGroupNumber(), getString(R.string.symptom_title));
                                    SelectSymptom.putAttendance(intent, true);
                                    SelectSymptom.putData(intent, symptom);
                                    SelectSymptom.putRemark(intent, explain);
                                    SelectSymptom.putExtraLeave(intent, true);
                                    // Request code 1 sends the OK result to onActivityResult,
                                    // which adds selectedCategory and finishes.
                                    startActivityForResult(intent, 1);
                                } else {
                                    Intent intent = new Intent();
                                    // Other statuses return the category under category_name
                                    // instead of text, so callers must read the key that matches
                                    // the path taken.
                                    intent.putExtra("category_name", cate.toJson());
                                    setResultAndFinish(intent);
                                }

                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("text", cate.toJson());
                            setResultAndFinish(intent);
                        }
                    }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
    }
}
