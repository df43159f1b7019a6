/*
 * Lets the user pick course categories by type from tag sections and either returns the picks or
 * submits them for a group. onActivityCreated renders categories from the "text" argument when the
 * fragment is not in manager mode and text is given. Otherwise it renders cached ranges and
 * requests fresh ones. showCategories groups categories by type and hands each group to
 * addSection, which reuses one section view per type "5", "7" and "8". In manager mode, a tag
 * click records the pick per type in selectedCategories, clears dependent picks, and loads the
 * next level. The confirm button turns the picks into subscriptions: they are returned as JSON, or
 * submitted through GroupManager when a course update tag was passed, in which case the joined
 * names are returned.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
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
import java.util.Set;

@FragmentName("CourseDiscoveryFragment")
public class CourseDiscoveryFragment extends BaseResponseFragment implements View.OnClickListener,
        TagFlowLayout.OnTagClickListener {

    private String title;
    /**
     * Holds one chosen category per type key. Each writer removes the key before putting it again,
     * so a type that is chosen again moves to the end and the order follows the latest choice.
     */
    private LinkedHashMap<String, CategoryResp.Category> selectedCategories;

    private LinearLayout rootLayout;
    /**
     * Section views are cached per type so that later responses refill an existing section instead
     * of appending a duplicate to rootLayout.
     */
    private View sectionFiveView;
    private View sectionSevenView;
    private View sectionEightView;
    //订阅设置传递的tag
    private String courseUpdateTag;
    private String groupNumber;
    private String groupId;

    //后台保存 用于拼接课程的显示文字
    private String valueFive;
    /**
     * These names are filled by submitSelection and joined into the result text once the submit
     * response (request id 256) succeeds.
     */
    private String valueSeven;
    private String valueEight;
    /**
     * Holds the flow layout of the section that addSection filled last; in manager mode the tag
     * adapter attaches the click listener to it.
     */
    private TagFlowLayout tagFlowLayout;
    //true 显示对勾
    private boolean isManager;
    private CourseManager requester;
    /**
     * A serialized CategoryResp from the arguments; it is rendered without any network request
     * when the fragment is not in manager mode.
     */
    private String text;

    /**
     * Groups categories by type in first-seen order and renders each group; for example, types 5,
     * 7, 5 give {5:[a,c], 7:[b]}. A null or empty list does nothing, so existing sections keep
     * their content.
     */
    private void showCategories(CategoryResp response) {
        List<CategoryResp.Category> categorys = response.getCategorys();
        if (categorys != null && !categorys.isEmpty()) {
            LinkedHashMap<String, ArrayList<CategoryResp.Category>> categoryMap = new LinkedHashMap<String, ArrayList<CategoryResp.Category>>();
            for (CategoryResp.Category category : categorys) {
                String type = category.getType();
                if (!categoryMap.containsKey(type)) {
                    categoryMap.put(type, new ArrayList<CategoryResp.Category>());
                }
                ArrayList<CategoryResp.Category> typeCategorys = categoryMap.get(type);
                if (typeCategorys == null) {
                    typeCategorys = new ArrayList<CategoryResp.Category>();
                }
                typeCategorys.add(category);
                categoryMap.put(type, typeCategorys);

                // A category flagged as selected becomes the pick for its type, so when two
                // categories in one type are flagged, the later one wins; a null flag counts as
                // not selected.
                if (category.getIsSelect() != null && category.getIsSelect() == Constants.EnableFlag.ENABLED) {
                    if (selectedCategories == null) {
                        selectedCategories = new LinkedHashMap<String, CategoryResp.Category>();
                    }
                    if (selectedCategories.containsKey(type)) {
                        selectedCategories.remove(type);
                    }
                    selectedCategories.put(type, category);
                }
            }

            if (!categoryMap.isEmpty()) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                Set<Map.Entry<String, ArrayList<CategoryResp.Category>>> entrySet = categoryMap.entrySet();
                for (Map.Entry<String, ArrayList<CategoryResp.Category>> entry : entrySet) {
                    String key = entry.getKey();
                    ArrayList<CategoryResp.Category> value = entry.getValue();
                    // Each type's whole list goes to addSection, which shows or hides that type's
                    // section.
                    addSection(key, value, inflater);
                }
            }
        }
    }


    /**
     * Maps each subscription by type: 5 to the grade id, 7 to the subject id, 8 to the version id
     * plus the extension name. Each name is also kept for the result text. Types not matched are
     * ignored.
     */
    private void submitSelection(CourseDetailResp responseData) {

        CourseDetailResp.CourseInfo info = new CourseDetailResp.CourseInfo();

        for (CourseDetailResp.UserSubscribe sub : responseData.getUserSubscribes()) {
            String type = sub.getType();
            if ("5".equals(type)) {
                info.setGradeId(sub.getSubscribeId());
                valueFive = sub.getName();
            } else if ("7".equals(type)) {
                info.setSubjectId(sub.getSubscribeId());
                valueSeven = sub.getName();
            } else if ("8".equals(type)) {
                info.setVersionId(sub.getSubscribeId());
                info.setExtension(sub.getName());
                valueEight = sub.getName();

            }
        }
        // Long.valueOf throws on a null or non-numeric group number, so the caller relies on the
        // argument being numeric; the parent id is set only when a group id was passed.
        info.setGroupId(Long.valueOf(groupNumber));
        if (!StringUtils.isEmpty(groupId)) {
            info.setParentId(Long.valueOf(groupId));
        }
        CourseDetailResp data = new CourseDetailResp();
        data.setCourse(info);
        initHandler();
        // The progress shown here cannot be cancelled and is dismissed in handleResponse when the
        // submit answer arrives.
        showProgress(R.string.submitting_data, false);
        GroupManager mGroupManager = new GroupManager(getActivity().getApplicationContext());
        mGroupManager.addCourseGroup(data, getUserId(), new WeakRefResponseListener(this));

    }

    /**
     * Picking type 5 invalidates types 7 and 8: their sections are hidden and their picks dropped.
     * Picking type 7 invalidates type 8. Sections come back when addSection refills them with a
     * non-empty list.
     */
    private void handleCategoryChange(String type, CategoryResp.Category category) {
        if ("5".equals(type)) {
            if (sectionSevenView != null) {
                sectionSevenView.setVisibility(View.GONE);
            }
            if (sectionEightView != null) {
                sectionEightView.setVisibility(View.GONE);
            }

            if (selectedCategories != null) {
                if (selectedCategories.containsKey("7")) {
                    selectedCategories.remove("7");
                }
                if (selectedCategories.containsKey("8")) {
                    selectedCategories.remove("8");
                }
            }
        } else if ("7".equals(type)) {
            if (sectionEightView != null) {
                sectionEightView.setVisibility(View.GONE);
            }
            if (selectedCategories.containsKey("8")) {
                selectedCategories.remove("8");
            }
        }

        Long id = category.getId();
        // A null or zero id loads nothing further, so only the dependent sections are cleared.
        if (id != null && id != 0) {
            String userId = getUserId();
            String categoryId = String.valueOf(category.getId());
            // Ranges under the chosen category are cached under "course_rang" plus the category id
            // and rendered at once, before the network reply refreshes them.
            String fileName = CourseManager.buildCourseFileName(userId, "course_rang", null, categoryId);
            CategoryResp responseData = Utility.loadCacheJson(getActivity(), userId, fileName, CategoryResp.class);
            if (responseData != null && responseData.getCode() == 1) {
                showCategories(responseData);
            }
            // 如果所有的范围加载完成, 就不请求了
            if (!"8".equals(type)) {
                initHandler();
                getRequester().getCourseSubscriberRange(userId, categoryId, "course_rang", true, new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * Reuses or inflates the section view for the type and fills its title and tags. The title
     * comes from the first category's remark, or is empty when the remark is null. A new tag
     * adapter is built on every call.
     */
    private void addSection(String type, ArrayList<CategoryResp.Category> values, LayoutInflater inflater) {
        View v = null;

        if ("5".equals(type)) {
            v = sectionFiveView;
        } else if ("7".equals(type)) {
            v = sectionSevenView;
        } else if ("8".equals(type)) {
            v = sectionEightView;
        }

        if (v == null) {
            // The view is inflated against rootLayout for its layout params but not attached; it
            // is added explicitly once and then remembered for its type.
            v = inflater.inflate(R.layout.course_discovery_item, rootLayout, false);
            if ("5".equals(type)) {
                sectionFiveView = v;
            } else if ("7".equals(type)) {
                sectionSevenView = v;
            } else if ("8".equals(type)) {
                sectionEightView = v;
            }
            rootLayout.addView(v);
        }

        // An empty group hides the section but keeps the view cached for reuse.
        if (values == null || values.isEmpty()) {
            v.setVisibility(View.GONE);
            return;
        }
        v.setVisibility(View.VISIBLE);
        TextView titleView = (TextView) v.findViewById(R.id.name);
        String nullToEmpty = StringUtils.nullToEmpty(StringUtils.nullToEmpty(values.get(0).getRemark()));
        titleView.setText(nullToEmpty);
        tagFlowLayout = (TagFlowLayout) v.findViewById(R.id.grid);
        CourseTagAdapter adapter = new CourseTagAdapter(getActivity(), values);
        tagFlowLayout.setAdapter(adapter);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_discovery, container, false);
    }


    /**
     * Public entry for a pick, also used by onTagClick. An empty type is ignored; otherwise the
     * pick replaces any earlier one for that type and dependent sections are reset.
     */
    public void selectCategory(CategoryResp.Category category){
        String type = category.getType();
        if (!StringUtils.isEmpty(type)) {
            if (selectedCategories == null) {
                selectedCategories = new LinkedHashMap<>();
            }
            if (selectedCategories.containsKey(type)) {
                selectedCategories.remove(type);
            }
            selectedCategories.put(type, category);
            handleCategoryChange(type, category);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after detachment, when getActivity() would no longer serve for
        // views or errors.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // 获取课程分类和范围返回
            case 2833:
                CategoryResp responseData = (CategoryResp) response.getData();
                if (responseData == null || responseData.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // Range responses are merged into the sections through addSection, so only the
                // types present in this response are refilled.
                showCategories(responseData);
                break;
            // 完成提交
            case 256:
                dismissProgress();
                GroupResp res = (GroupResp) response.getData();
                if (res != null && res.getCode() == 1) {
                    // The result text is built only when the type 5 name is present; for example,
                    // "A", "B" and an empty third name give "A B". If that name is empty, nothing
                    // is returned and the fragment stays open.
                    StringBuilder builder = null;
                    if(!StringUtils.isEmpty(valueFive)){
                        builder = new StringBuilder();
                        if(!StringUtils.isEmpty(valueFive)) {
                            builder.append(valueFive);
                        }
                        if(!StringUtils.isEmpty(valueSeven)) {
                            builder.append(" ").append(valueSeven);
                        }
                        if(!StringUtils.isEmpty(valueEight)) {
                            builder.append(" ").append(valueEight);
                        }
                    }
                    if (builder != null) {
                        setResultAndFinish(new Intent().putExtra("course_updata_tag", builder.toString()));
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 2831:
                dismissProgress();
                CategoryResp res1 = (CategoryResp) response.getData();
                // On code 1 the fragment closes itself; any other answer shows the error and keeps
                // the screen.
                if (res1 != null && res1.getCode() == 1) {
                    closeSelf();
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
     * Created lazily and reused for every range request from this fragment.
     */
    private CourseManager getRequester() {
        if (requester == null) {
            requester = new CourseManager(getActivity().getApplicationContext());
        }
        return requester;
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {

        // Only manager mode stores the category as the view's tag, so in other modes the tag is
        // null and the click does nothing; returning true consumes the click either way.
        CategoryResp.Category category = (CategoryResp.Category)view.getTag();
        if (category!=null){
            selectCategory(category);
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();
        // In manager mode, or when no text argument is given, the top-level ranges are used
        // instead: the cache under an empty category id first, then a network request with the
        // same empty id.
        if (!StringUtils.isEmpty(text) && !isManager) {
            CategoryResp responseData = CategoryResp.fromJson(text);
            if (responseData != null) {
                showCategories(responseData);
            }
        } else {
            String fileName = CourseManager.buildCourseFileName(userId, "course_rang", null, "");
            CategoryResp responseData = Utility.loadCacheJson(getActivity(), userId, fileName, CategoryResp.class);
            if (responseData != null && responseData.getCode() == 1) {
                showCategories(responseData);
            }
            initHandler();
            getRequester().getCourseSubscriberRange(userId, "", "course_rang", true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            if (selectedCategories == null || selectedCategories.isEmpty()) {
                return;
            }
            // Iterates in selection order, building one subscription per type. The subscribe id is
            // set only for a non-zero id, while the type and name are always set.
            Iterator<Map.Entry<String, CategoryResp.Category>> it = selectedCategories.entrySet().iterator();
            List<CourseDetailResp.UserSubscribe> subs = new ArrayList<CourseDetailResp.UserSubscribe>();
            while (it.hasNext()) {

                Map.Entry<String, CategoryResp.Category> entry = it.next();
                CourseDetailResp.UserSubscribe sub = new CourseDetailResp.UserSubscribe();

                CategoryResp.Category category = entry.getValue();
                Long pId = category.getId();
                if (pId != null && pId != 0) {
                    sub.setSubscribeId(category.getId());
                }
                sub.setType(entry.getKey());
                sub.setName(category.getName());

                subs.add(sub);
            }
            if (!subs.isEmpty()) {
                CourseDetailResp data = new CourseDetailResp();
                data.setUserSubscribes(subs);
                String routingRange = data.toJson();
                Intent intent = new Intent();
                // With a course update tag the picks are submitted to the server and the result is
                // sent later from handleResponse; without one, the JSON goes back at once under
                // "text".
                if(!StringUtils.isEmpty(courseUpdateTag)){
                    submitSelection(data);

                }else{
                    intent.putExtra("text", routingRange);
                    setResultAndFinish(intent);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // The arguments are optional. The text and is_manager values are read only when present,
        // so they default to null and false.
        if (arguments != null) {
            title = arguments.getString("title");
            courseUpdateTag = arguments.getString("course_updata_tag");
            groupNumber = arguments.getString("group_number");
            groupId = arguments.getString("group_id");
            if (arguments.containsKey("text")) {
                text = arguments.getString("text");
            }
            if (arguments.containsKey("is_manager")) {
                isManager = arguments.getBoolean("is_manager");
            }
        }
    }

    /**
     * An inner class, because it reads the fragment's isManager and tagFlowLayout and passes the
     * fragment itself as the tag click listener.
     */
    private final class CourseTagAdapter extends TagAdapter<CategoryResp.Category> {

        private final LayoutInflater inflater;

        public CourseTagAdapter(Context context, List<CategoryResp.Category> data) {
            super(data);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(FlowLayout parent, int position, CategoryResp.Category category) {
            TextView v = (TextView) inflater.inflate(R.layout.course_discovery_tag, parent, false);
            v.setText(category.getName());
            // In manager mode each bound view carries its category and the listener is re-attached
            // to the last filled layout. Otherwise preselected tags are highlighted with padding
            // and the parent is made non-clickable.
            if (isManager) {
                v.setTag(category);
                if (tagFlowLayout != null) {
                    tagFlowLayout.setOnTagClickListener(CourseDiscoveryFragment.this);
                }
            } else {
                if (category.getIsSelect() != null && category.getIsSelect() == Constants.EnableFlag.ENABLED) {
                    v.setBackgroundResource(R.drawable.bg_tag_check);
                    v.setTextColor(getResources().getColor(R.color.white));
                    int padding=  getResources().getDimensionPixelOffset(R.dimen.tag_view_pading);
                    v.setPadding(padding,padding,padding,padding);
                }
                parent.setClickable(false);
            }
            return v;
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty or missing title falls back to the default range title resource.
        if (StringUtils.isEmpty(title)) {
            UIAction.setFragmentTitleRes(this, R.string.course_discovery_rang_title);
        } else {
            UIAction.setFragmentTitle(this, title);
        }
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The confirm button exists only in manager mode, so only then can onClick's submit branch
        // be reached.
        if (isManager) {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        }
        // rootLayout has to be bound here, before onActivityCreated's first render calls
        // addSection.
        rootLayout = (LinearLayout) view.findViewById(R.id.root_view);
    }
}
