/*
 * Search screen that combines a typed keyword with up to three levels of course category filters
 * (types "5", "7" and "8"), then opens a screen chosen from the first search result. Tapping a tag
 * calls addCategory, which records the choice per type, hides and clears the deeper levels, shows
 * cached child categories and asks the server for fresh ones. Those replies reach handleResponse
 * and are drawn by showCategories into one reusable row per type. The title's search button runs
 * searchByKeyword: buildFilterText first turns the selections into the typeId/typeName fields,
 * which are then sent with the keyword. Every screen opened from a result uses request code 0, and
 * an OK result from it finishes this screen with that data.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.flowlayout.FlowLayout;
import cn.soldalix.ui.comm_view.flowlayout.TagAdapter;
import cn.soldalix.ui.comm_view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 课程分类-搜索
 */
@FragmentName("AddGroupSearchNewFragment")
public class AddGroupSearchNewFragment extends BaseResponseFragment
        implements View.OnClickListener, TagFlowLayout.OnTagClickListener {
    /**
     * Id and name of the chosen category at each level. buildFilterText rebuilds them from
     * selectedCategories and searchByKeyword sends them; null means no filter at that level.
     */
    private String typeId5 = null;
    private String typeId7 = null;
    private String typeId8 = null;
    private String type5Name = null;
    private String type7Name = null;
    private String type8Name = null;

    private EditText searchEdit;

    // 存放分类得子分类集合
    private List<CategoryResp.Category> categories;

    /**
     * Shown while a keyword search runs and dismissed when the search reply arrives; cancelling it
     * also cancels the network call.
     */
    private ProgressDialog progressDialog;
    private String searchKeyword;
    /**
     * Local membership record of the found group, looked up only to choose which screen to open.
     */
    private ContentQueries.GroupMember contentRecord;

    /**
     * Read from the arguments; when true it changes the title, adds the school number to the
     * search and changes how non-course results are handled.
     */
    private boolean isSchoolAdd;
    private String schoolNumber;
    private String schoolId;
    private String messageType;

    /**
     * Container that receives the category rows, appended in the order they are first created.
     */
    private LinearLayout rootView;
    /**
     * Cached rows for types 5, 7 and 8, so a later reply refills the same row instead of adding
     * another one.
     */
    private View view5;
    private View view7;
    private View view8;

    /**
     *   记录用户选择的分类
     */
    private LinkedHashMap<String, CategoryResp.Category> selectedCategories;

    /**
     * Points to the tag layout of the row that addCategoryRow filled most recently.
     */
    protected TagFlowLayout tagLayout;
    /**
     * Created lazily by getGroupRequest.
     */
    private cn.soldalix.groups.logic.CourseManager groupRequest;

    /**
     * Groups the categories by type, keeping the order in which each type first appears, and fills
     * one row per group. For types 5, 5, 7 it fills a type 5 row with two tags and a type 7 row
     * with one. A null or empty list leaves the rows as they are.
     */
    private void showCategories(CategoryResp response) {
        List<CategoryResp.Category> list = response.getCategorys();
        if (list == null || list.isEmpty()) {
            return;
        }
        LinkedHashMap<String, ArrayList<CategoryResp.Category>> cts
                = new LinkedHashMap<String, ArrayList<CategoryResp.Category>>();
        for (CategoryResp.Category category : list) {
            String type = category.getType();
            if (!cts.containsKey(type)) {
                cts.put(type, new ArrayList<CategoryResp.Category>());
            }

            ArrayList<CategoryResp.Category> clist = cts.get(type);
            clist = (clist == null) ? new ArrayList<CategoryResp.Category>() : clist;
            clist.add(category);
            cts.put(type, clist);
        }
        if (cts.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Map.Entry<String, ArrayList<CategoryResp.Category>> ct : cts.entrySet()) {
            addCategoryRow(ct.getKey(), ct.getValue(), inflater);
        }
    }

    /**
     * 选择分类
     */
    private void selectCategory(String type, CategoryResp.Category category) {
        //如果选择的是5，则隐藏7,8
        if ("5".equals(type)) {
            if (view7 != null) {
                view7.setVisibility(View.GONE);
            }
            if (view8 != null) {
                view8.setVisibility(View.GONE);
            }
            // Choices below the new level belonged to the old parent, so they are removed from the
            // map as well as hidden, and buildFilterText stops sending them.
            if (selectedCategories != null) {
                if (selectedCategories.containsKey("7")) {
                    selectedCategories.remove("7");
                }
                if (selectedCategories.containsKey("8")) {
                    selectedCategories.remove("8");
                }
            }
        } else if ("7".equals(type)) {
            if (view8 != null) {
                view8.setVisibility(View.GONE);
            }
            // No null check is needed because selectCategory is only called from addCategory,
            // which creates the map first.
            if (selectedCategories.containsKey("8")) {
                selectedCategories.remove("8");
            }
        }

        // 获得选中项的子项
        if (category.getId() == null || category.getId() == 0) {
            // A null or zero id has no children to load, so the rows are left as they are.
            return;
        }

        String userId = getUserId();
        String parentId = String.valueOf(category.getId());

        // The cache name is built from the user id, the "course_rang" tag and the chosen id as
        // parent, so each parent has its own cached child list.
        String cacheName = CourseManager.buildCourseFileName(userId, "course_rang", null, parentId);

        CategoryResp response = Utility.loadCacheJson(getActivity(), userId, cacheName, CategoryResp.class);
        if (response != null) {
            // 当缓存数据不为空时，展示数据
            if (response.getCode() == 1) {
                // Cached children are shown at once, but only when their code is 1; the request
                // below may then refill the same row.
                showCategories(response);
            }
        }

        // 只要选择项的根节点向服务器请求数据
        if (!"8".equals(type)) {
            // Type 8 is the last level and has no children to fetch, so every other type sends a
            // request for the chosen parent's children.
            initHandler();
            getGroupRequest().getCourseSubscriberRange(userId, parentId,
                    "course_rang", true, new WeakRefResponseListener(this));
        }

    }

    /**
     * 批量添加各个分类下得子项
     */
    private void addCategoryRow(String type, ArrayList<CategoryResp.Category> categoryList,
                                LayoutInflater inflater) {

        if (categoryList == null || categoryList.isEmpty()) {
            return;
        }

        // Picks the cached row for the type. A type other than 5, 7 or 8 has no cached row, so a
        // new one is inflated and appended every time.
        View view = null;
        if ("5".equals(type)) {
            view = view5;
        } else if ("7".equals(type)) {
            view = view7;
        } else if ("8".equals(type)) {
            view = view8;
        }
        if (view == null) {
            // Inflated without attaching, so it can be stored in its field before addView appends
            // it to the end of rootView.
            view = inflater.inflate(R.layout.course_discovery_item, rootView, false);

            if ("5".equals(type)) {
                view5 = view;
            } else if ("7".equals(type)) {
                view7 = view;
            } else if ("8".equals(type)) {
                view8 = view;
            }
            rootView.addView(view);
        }
        // categories ends up holding the list of the last row filled.
        categories = categoryList;
        // Makes the row visible again if selectCategory had hidden it.
        view.setVisibility(View.VISIBLE);

        // The row title comes from the remark of the first category, so all categories of one type
        // are expected to share it.
        CategoryResp.Category category = categoryList.get(0);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        nameView.setText(StringUtils.nullToEmpty(StringUtils.nullToEmpty(category.getRemark())));

        // tagLayout now points to this row, which is the layout on which the adapter below
        // registers the click listener.
        tagLayout = (TagFlowLayout) view.findViewById(R.id.grid);

        CategoryTagAdapter tagAdapter = new CategoryTagAdapter(getActivity(), categoryList);
        tagLayout.setAdapter(tagAdapter);
    }

    /**
     * Draws each category as a text tag and stores the category object as the view tag, which
     * onTagClick reads back.
     */
    private final class CategoryTagAdapter extends TagAdapter<CategoryResp.Category> {
        private final LayoutInflater inflater;

        public CategoryTagAdapter(Context context, List<CategoryResp.Category> data) {
            super(data);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View createTagView(FlowLayout parent, int position, CategoryResp.Category category) {
            TextView textView = (TextView) inflater.inflate(R.layout.course_discovery_tag,
                    parent, false);
            textView.setText(StringUtils.nullToEmpty(category.getName()));
            textView.setTag(category);
            // Registers this fragment as the tag click listener on whichever layout tagLayout
            // points to when the tag view is created.
            if (tagLayout != null) {
                tagLayout.setOnTagClickListener(AddGroupSearchNewFragment.this);
            }
            return textView;
        }


    }

    /**
     * Creates one CourseManager on first use, built on the application context rather than the
     * activity.
     */
    private CourseManager getGroupRequest() {
        if (groupRequest == null) {
            groupRequest = new CourseManager(getActivity().getApplicationContext());
        }
        return groupRequest;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present, because they are read without a null check.
        Bundle arguments = getArguments();
        // Each school field keeps its default when its key is absent.
        if (arguments.containsKey("is_school_add_course")) {
            isSchoolAdd = arguments.getBoolean("is_school_add_course", false);
        }
        if (arguments.containsKey("school_number")) {
            schoolNumber = arguments.getString("school_number");
        }
        if (arguments.containsKey("school_id")) {
            schoolId = arguments.getString("school_id");
        }
        // Read without a key check, so messageType is null when it is not passed.
        messageType = arguments.getString("message_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title depends on whether this is a school course add; both title buttons are routed
        // to onClick.
        UIAction.setFragmentTitleRes(this, isSchoolAdd ? R.string.search_course : R.string.search);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_search_now_wite, this);

        // addCategoryRow later adds the category rows to this container.
        rootView = (LinearLayout) view.findViewById(R.id.root_view);

        // 搜索关键字
        View join = view.findViewById(R.id.join);
        searchEdit = (EditText) join.findViewById(R.id.text);
        searchEdit.setHint(R.string.search_id);
        UIAction.setBackgroundKeepPadding(join, R.drawable.bg_input_line_divider_none);
        // The input's own button is hidden, so a search starts only from the title's right button.
        join.findViewById(R.id.img_btn).setVisibility(View.GONE);

        // Keeps the keyboard closed when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    @Nullable
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_search, container, false);
    }

    /**
     * Records the tapped category under its type, replacing any earlier choice of that type, then
     * updates the rows and rebuilds the filter fields. A category without a type is ignored.
     * Choosing a 5, then a 7, then another 5 leaves only the new 5, because selectCategory removes
     * the 7 and 8 choices.
     */
    public void addCategory(CategoryResp.Category category) {
        String type = category.getType();
        if (StringUtils.isEmpty(type)) {
            return;
        }
        // 构造数据
        if (selectedCategories == null) {
            selectedCategories = new LinkedHashMap<String, CategoryResp.Category>();
        }
        selectedCategories.put(type, category);

        // 对选择进行处理
        selectCategory(type, category);
        buildFilterText();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment has been detached are ignored.
        if (!isAdded()) return;
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Child category list: code 1 adds or refills rows; anything else shows the error.
            case 2833:
                CategoryResp rangResp = (CategoryResp) response.getData();
                if (rangResp != null && rangResp.getCode() == 1) {
                    showCategories(rangResp);
                } else {
                    UIAction.showResponseError(this,
                            getActivity(), response, 0);
                }
                break;
            // Search result from searchByKeyword; only the first group in the list is used.
            case 2834: {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                GroupResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    List<GroupInfo> s = data.getGroups();
                    if (s != null && !s.isEmpty()) {
                        GroupInfo groupInfo = s.get(0);
                        if (groupInfo != null) {
                            // 课程
                            if ("23".equals(groupInfo.getType())) {
                                Intent intent = NormalActivity.createSearchTagIntent(
                                        getActivity(), searchKeyword, type5Name, type7Name, type8Name,
                                        typeId5, typeId7, typeId8);
                                NormalActivity.putSchoolExtras(intent, isSchoolAdd, schoolId, schoolNumber, messageType);
                                startActivityForResult(intent, 0);
                                return;
                            } else if (isSchoolAdd) {
                                showLongToastRes(R.string.search_no_response_from_push_add);
                            } else {
                                // Looks up whether the current user is already a member of the
                                // found group.
                                contentRecord = ContentQueries.GroupMember.queryMember(
                                        getActivity(), groupInfo.getGroupId(), getUserId(), getUserId());
                                // Types 2 and 20 open the group info screen when the user is not a
                                // member. Every other case opens the group search screen with the
                                // group's number and JSON.
                                if (("2".equals(groupInfo.getType()) || "20".equals(groupInfo.getType())) && contentRecord == null) {
                                    startActivityForResult(
                                            NormalActivity.openSchoolGroupInfo(getActivity(), groupInfo), 0);
                                } else {
                                    String groupNumber = GroupManager.getGroupNumber(groupInfo);
                                    Intent intent = NormalActivity.createGroupSearchIntent(
                                            getActivity(), groupNumber, groupInfo.toJson(), "");
                                    startActivityForResult(intent, 0);
                                }
                            }
                        }
                        // Any non-empty list ends here, even when its first entry is null. Only a
                        // null reply, a code other than 1 or an empty list reaches the error
                        // below.
                        break;
                    }
                }
                UIAction.showResponseError(this, getActivity(), response, 0);
                break;
            }
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        // CategoryTagAdapter stored the category as the view's tag.
        CategoryResp.Category category = (CategoryResp.Category) view.getTag();

        addCategory(category);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A group was joined or added from the opened search/info screen: the result goes on to this
     * screen's caller and this screen closes.
     */
    private void handleResultData(Intent data) {
        setResultAndFinish(data != null ? data : new Intent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // -1 is Activity.RESULT_OK; cancelled and other results go to the superclass.
        if (resultCode != -1) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code 0 is the code used by every screen this fragment opens from a search
            // result.
            case 0:
                handleResultData(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The left button leaves through the activity's back handling; the right button starts the
        // keyword search.
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                searchByKeyword();
                break;
            default:
                break;
        }
    }

    /**
     * 获取搜索相关信息
     */
    private void searchByKeyword() {
        if (searchEdit != null) {
            // The trimmed keyword is kept so that it can be passed to the course search screen
            // opened from the result.
            String info = searchEdit.getText().toString().trim();
            searchKeyword = info;
            // Must run before the request, because it refreshes typeId5, typeId7 and typeId8 from
            // the current selections.
            buildFilterText();

            KeyboardUtils.hideSoftInput(getActivity(), getView());
            // 请求获取查询结果
            initHandler();
            final String uid = getUserId();
            // A new CourseManager is created here instead of reusing the lazily cached one.
            final CourseManager manager = new CourseManager(getActivity().getApplicationContext());
            // The school number is sent only for a school add; otherwise an empty string is sent.
            Call call = manager.searchCourses(uid, "", info, messageType, typeId5, typeId7, typeId8, isSchoolAdd ? schoolNumber : "",
                    "course_search", false, isSchoolAdd, null, new WeakRefResponseListener(this));

            progressDialog = UIAction.newProgressDialog((Context) getActivity());
            progressDialog.setMessage(getString(R.string.add_group_entry_searching));
            // Cancelling the dialog also cancels the network call.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    call.cancel();
                }
            });
            progressDialog.show();
        }
    }

    /**
     * 生成搜索条件文案
     */
    private String buildFilterText() {
        // Turns the selections into UserSubscribe entries, rebuilds the typeId/typeName fields
        // from them and returns the names joined by spaces. When nothing is selected it returns an
        // empty string and leaves the fields untouched.
        if (selectedCategories == null || selectedCategories.isEmpty()) {
            return "";
        }

        Iterator it = selectedCategories.entrySet().iterator();
        List<CourseDetailResp.UserSubscribe> userSubscribes = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<String, CategoryResp.Category> entry = (Map.Entry<String, CategoryResp.Category>) it.next();
            CourseDetailResp.UserSubscribe userSubscribe = new CourseDetailResp.UserSubscribe();
            CategoryResp.Category category = entry.getValue();
            // A null or zero id leaves the subscribe id unset.
            if (category.getId() != null && category.getId() != 0) {
                userSubscribe.setSubscribeId(category.getId());
            }
            userSubscribe.setType(entry.getKey());
            userSubscribe.setName(category.getName());
            userSubscribes.add(userSubscribe);
        }
        if (userSubscribes.isEmpty()) {
            return "";
        }
        CourseDetailResp detailResp = new CourseDetailResp();
        detailResp.setUserSubscribes(userSubscribes);
        String json = detailResp.toJson();
        if (StringUtils.isEmpty(json)) {
            return "";
        }
        CourseDetailResp detailResp2 = CourseDetailResp.parse(json);
        if (detailResp2 == null) {
            return "";
        }
        userSubscribes = detailResp.getUserSubscribes();
        if (userSubscribes == null || userSubscribes.isEmpty()) {
            return "";
        }
        // All three levels are cleared first, so a level that is no longer selected stops
        // filtering the search.
        if (!StringUtils.isEmpty(typeId5)) {
            typeId5 = null;
            type5Name = null;
        }
        if (!StringUtils.isEmpty(typeId7)) {
            typeId7 = null;
            type7Name = null;
        }
        if (!StringUtils.isEmpty(typeId8)) {
            typeId8 = null;
            type8Name = null;
        }


        for (CourseDetailResp.UserSubscribe userSubscribe : userSubscribes) {
            String type = userSubscribe.getType();
            // A name that contains the R.string.praxis_un_limit text leaves its level cleared.
            if (userSubscribe.getName().contains(getString(R.string.praxis_un_limit))) {

            } else if ("5".equals(type)) {
                type5Name = userSubscribe.getName();
                typeId5 = String.valueOf(userSubscribe.getSubscribeId());
            } else if ("7".equals(type)) {
                type7Name = userSubscribe.getName();
                typeId7 = String.valueOf(userSubscribe.getSubscribeId());
            } else if ("8".equals(type)) {
                type8Name = userSubscribe.getName();
                typeId8 = String.valueOf(userSubscribe.getSubscribeId());
            }
        }
        // Example: names A (type 5) and B (type 7) with no type 8 choice give "A B"; with no type
        // 5 name the result starts with a space.
        StringBuilder mCategory = new StringBuilder();

        if (!StringUtils.isEmpty(type5Name)) {
            mCategory.append(type5Name);
        }
        if (!StringUtils.isEmpty(type7Name)) {
            mCategory.append(" ").append(type7Name);
        }
        if (!StringUtils.isEmpty(type8Name)) {
            mCategory.append(" ").append(type8Name);
        }
        return mCategory.toString();
    }

}
