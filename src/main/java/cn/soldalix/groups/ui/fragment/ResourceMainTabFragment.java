/*
 * Shows a pager of chapter pages for one of two message types and lets the user pick a course
 * filter that is pushed into every page. Arguments read in onCreate fill the group, version and
 * subject fields. onViewCreated loads the tab titles, then waits for the first global layout, when
 * the view width is known, to size the tabs and build the pager. If the current model lacks its
 * required id, onActivityCreated opens the course list right away; a picked course updates the
 * filter fields, the subtitle and each page through updateCourse, and cancelling closes this
 * fragment while that id is still empty. Category picks from pages open one of two activities, and
 * an OK result from either finishes the host activity with the returned data.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;
import cn.soldalix.groups.ui.MyCourseList;
import cn.soldalix.groups.ui.ResourceLibMessage;
import cn.soldalix.groups.ui.SelectPraxisList;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("ResourceMainTabFragment")
public class ResourceMainTabFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * Compared against "1047" and "1072" to choose the title, the tab title array, the page set
     * and how openCategory routes a category.
     */
    public String messageType;

    /**
     * "2" means a version id is required and "1" means a subject id is required; onActivityCreated
     * and the cancel branch of onActivityResult both test these pairs.
     */
    private String resourceModel;
    private String groupNumber;
    private String groupId;
    private String groupName;
    private String groupType;
    private String versionId;
    private String subjectId;
    private String gradeId;
    private String versionName;
    private String subjectName;
    private String gradeName;
    /**
     * Becomes true only after a course is picked in onActivityResult, and putFilterExtras adds the
     * filter extras only when it is set.
     */
    private boolean hasFilter;
    private String subTitle;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter tabAdapter;
    private String[] tabTitles;
    /**
     * Typed references to the pager pages so a course pick can call updateCourse on each one; this
     * stays null until the first layout pass has built the pager.
     */
    private ArrayList<ResourceChapterFragment> tabFragments;

    @Override
    @Nullable
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_tab, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created with a bundle;
        // any key that is absent leaves its field null.
        Bundle args = getArguments();

        if (args.containsKey("message_type")) {
            messageType = args.getString("message_type");
        }
        if (args.containsKey("resource_model")) {
            resourceModel = args.getString("resource_model");
        }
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
        if (args.containsKey("version_id")) {
            versionId = args.getString("version_id");
        }
        if (args.containsKey("subject_id")) {
            subjectId = args.getString("subject_id");
        }
        // These ids are handed to SelectPraxisList in openCategory.
        if (args.containsKey("selected_ids_in")) {
            mSelectedIds = args.getStringArrayList("selected_ids_in");
        }
        if (args.containsKey("sub_title")) {
            subTitle = args.getString("sub_title");
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(subTitle));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        if ("1047".equals(messageType)) {
            UIAction.setFragmentTitleRes(this, R.string.praxis_tab_title);
        } else if ("1072".equals(messageType)) {
            UIAction.setFragmentTitleRes(this, R.string.resource_tab_title);
        }
        // The course switch button is left out when the group type is "20"; onClick still maps
        // both right button ids to openCourseList.
        if (!"20".equals(groupType)) {
            UIAction.setRightImageButton(view, R.drawable.bg_change_course, this);
        }

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Titles must exist before the layout callback runs, because configureTabs divides the
        // width by their count.
        loadTabTitles(getResources());
        // tabTitles stays null when messageType matches neither known value, and in that case the
        // fragment closes itself instead of building tabs.
        if (tabTitles == null || tabTitles.length < 0) {
            closeSelf();
            return;
        }

        ViewTreeObserver vto = view.getViewTreeObserver();
        // Before layout, getWidth returns 0, so tab sizing is deferred to the first global layout.
        // The listener removes itself first, so the pager and adapter are built once and not again
        // on each relayout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = view.getWidth();

                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                configureTabs(width);
                // Every page receives this same arguments bundle, including selected_ids_in and
                // the initial version and subject ids.
                setupViewPager(getArguments());
            }
        });
    }

    private void configureTabs(int width) {
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(false);
        tabStrip.setDrawLine(false);
        Resources res  = getResources();
        tabStrip.setIndicatorColor(res.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(res.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setTabTextSelectColor(res.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(res.getColor(R.color.second_text_color));
        tabStrip.setTextSize(res.getDimensionPixelSize(R.dimen.ts_30));
        // Each tab gets an equal share of the view width in whole pixels. For example, 1080 px
        // over 3 titles gives 360 px per tab, and 1000 px gives 333, dropping the remainder.
        int w = width / tabTitles.length;
        tabStrip.setTabWidth(w);
    }

    private void setupViewPager(Bundle args) {

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        createTabFragments(fragments, args);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        tabAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(tabAdapter);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * The pages share the same args and differ only by tab type: "1" to "3" for type 1047 and "4"
     * to "6" for type 1072. Any other type leaves both lists empty. The list order is the page
     * order given to the adapter together with tabTitles.
     */
    private void createTabFragments(ArrayList<Fragment> fragments, Bundle args) {
        tabFragments = new ArrayList<ResourceChapterFragment>();
        if ("1047".equals(messageType)) {
            ResourceChapterFragment fragment;
            fragment = FragmentFactory.newInstance(ResourceChapterFragment.class, args);
            fragment.setHostFragment(this);
            fragment.setTabType("1");
            fragments.add(fragment);
            tabFragments.add(fragment);

            fragment = FragmentFactory.newInstance(ResourceChapterFragment.class, args);
            fragment.setHostFragment(this);
            fragment.setTabType("2");
            fragments.add(fragment);
            tabFragments.add(fragment);

            fragment = FragmentFactory.newInstance(ResourceChapterFragment.class, args);
            fragment.setHostFragment(this);
            fragment.setTabType("3");
            fragments.add(fragment);
            tabFragments.add(fragment);
        } else if ("1072".equals(messageType)) {
            ResourceChapterFragment fragment;
            fragment = FragmentFactory.newInstance(ResourceChapterFragment.class, args);
            fragment.setHostFragment(this);
            fragment.setTabType("4");
            fragments.add(fragment);
            tabFragments.add(fragment);

            fragment = FragmentFactory.newInstance(ResourceChapterFragment.class, args);
            fragment.setHostFragment(this);
            fragment.setTabType("5");
            fragments.add(fragment);
            tabFragments.add(fragment);

            fragment = FragmentFactory.newInstance(ResourceChapterFragment.class, args);
            fragment.setHostFragment(this);
            fragment.setTabType("6");
            fragments.add(fragment);
            tabFragments.add(fragment);
        }
    }

    /**
     * Finishes with the given intent either way; the version, subject and grade extras are added
     * only after a course pick has set hasFilter.
     */
    public void putFilterExtras(Intent intent) {
        if (hasFilter) {
            intent.putExtra("version_id", versionId);
            intent.putExtra("version_name", versionName);
            intent.putExtra("subject_id", subjectId);
            intent.putExtra("subject_name", subjectName);
            intent.putExtra("grade_id", gradeId);
            intent.putExtra("grade_name", gradeName);
        }
        setResultAndFinish(intent);
    }

    //声明已选择的id,用于界面选中判断
    private ArrayList<String> mSelectedIds;

    /**
     * Leaves tabTitles unchanged, null on the first call, for any other message type.
     */
    protected void loadTabTitles(Resources res) {
        if ("1047".equals(messageType)) {
            tabTitles = res.getStringArray(R.array.praxis_tab_title);
        } else if ("1072".equals(messageType)) {
            tabTitles = res.getStringArray(R.array.resource_tab_title);
        }
    }

    /**
     * Does nothing when the category or its id is null. For type 1072, a selectable category is
     * opened for result 0xb000, and a browse-only one is started plainly with a parent only when
     * both parent id and name are non-empty. Every other type opens the praxis selection for
     * result 0xa001, passing the selected ids.
     */
    public void openCategory(CategoryResp.Category category, String title, boolean canSelect, String categoryId, String categoryName) {
        if (category == null || category.getId() == null) {
            return;
        }
        if ("1072".equals(messageType)) {
            Intent in = ResourceLibMessage.buildIntent(getActivity(), String.valueOf(category.getId()), category.getName(), title);
            if (!StringUtils.isEmpty(groupNumber)) {
                ResourceLibMessage.setGroupNumber(in, groupNumber);
            }
            if (canSelect) {
                ResourceLibMessage.setSelected(in, true);
                startActivityForResult(in, 0xb000);
            } else {
                if (!StringUtils.isEmpty(categoryId) && !StringUtils.isEmpty(categoryName)) {
                    ResourceLibMessage.setParent(in, categoryId, categoryName);
                }
                startActivity(in);
            }
        } else {
            Intent in = SelectPraxisList.createIntent(getActivity(), String.valueOf(category.getId()), category.getName(), groupNumber, mSelectedIds);
            SelectPraxisList.putType(in, title);
            startActivityForResult(in, 0xa001);
        }
    }

    public void openCourseList() {
        Intent in = MyCourseList.createIntent(getActivity(), groupNumber, groupName, getUserId2(), "2", "");
        // Result code 0x6000 is handled in onActivityResult, which applies the picked course.
        startActivityForResult(in, 0x6000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For example, model "2" with an empty versionId, or model "1" with an empty subjectId,
        // sends the user straight to course selection before the tabs are used.
        if ("2".equals(resourceModel) && StringUtils.isEmpty(versionId)) {
            openCourseList();
        } else if ("1".equals(resourceModel) && StringUtils.isEmpty(subjectId))  {
            openCourseList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0xa001:
                // Both category requests finish the host activity and forward the returned data
                // unchanged.
                case 0xb000: {
                    setResultAndFinish(data);
                }
                break;
                case 0x6000: {
                    if (data.hasExtra("text")) {
                        String jsonStr = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(jsonStr)) {
                            ResourceCourseResp.CourseItem item = ResourceCourseResp.CourseItem.fromJson(jsonStr);
                            if (item != null) {
                                String isVersion = item.getType();
                                String id;
                                // A null id becomes an empty string so it can still be compared
                                // below.
                                if (item.getId() == null) {
                                    id = "";
                                } else {
                                    id = String.valueOf(item.getId());
                                }
                                // Picking the course that is already active changes nothing. For
                                // example, with versionId "12", an item whose id is 12 returns
                                // here without updating the pages.
                                if (StringUtils.isSameIgnoreCase(id, versionId) || StringUtils.isSameIgnoreCase(id, subjectId)) {
                                    return;
                                }
                                // Item type "28" switches to model "1", keyed by subject, and
                                // clears the version. Any other type switches to model "2", keyed
                                // by version, and clears the subject.
                                if ("28".equals(isVersion)) {
                                    versionId = "";
                                    versionName = "";
                                    resourceModel = "1";
                                    subjectId = item.getId() == null ? "" : String.valueOf(item.getId());
                                    subjectName = item.getName();
                                } else {
                                    versionId = item.getId() == null ? "" : String.valueOf(item.getId());
                                    versionName = item.getName();
                                    resourceModel = "2";
                                    subjectId = "";
                                    subjectName = "";
                                }
                                hasFilter = true;

                                // Grade, subject and version names are concatenated with no
                                // separator, skipping empty ones. Because one of subject or
                                // version was just cleared, at most one of them appears.
                                StringBuilder builder = new StringBuilder();
                                if (!StringUtils.isEmpty(gradeName)) {
                                    builder.append(gradeName);
                                }
                                if (!StringUtils.isEmpty(subjectName)) {
                                    builder.append(subjectName);
                                }
                                if (!StringUtils.isEmpty(versionName)) {
                                    builder.append(versionName);
                                }
                                UIAction.setSubTitleText(this, StringUtils.nullToEmpty(builder.toString()));
                                // If the result arrives before the pager exists, only the fields
                                // and subtitle change.
                                if (tabFragments == null || tabFragments.isEmpty()) {
                                    return;
                                }
                                for (ResourceChapterFragment fragment : tabFragments) {
                                    fragment.updateCourse(versionId, subjectId, resourceModel);
                                }
                            }
                        }
                    }
                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            // Cancelling the course list closes the fragment only while the id required by the
            // current model is still empty, mirroring the check in onActivityCreated. Unlike the
            // OK path, every non-OK result also reaches super.
            switch (requestCode) {
                case 0x6000: {
                    if (StringUtils.isEmpty(versionId) && "2".equals(resourceModel)) {
                        closeSelf();
                    }
                    if (StringUtils.isEmpty(subjectId) && "1".equals(resourceModel)) {
                        closeSelf();
                    }
                }
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left button goes back, and either right button id reopens course selection.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn || id == R.id.title_right_img_btn) {
            openCourseList();
        }
    }
}
