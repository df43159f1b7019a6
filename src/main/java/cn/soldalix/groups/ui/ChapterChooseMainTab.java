/*
 * Tabbed chooser for chapters and language points. onCreate copies the launch extras into fields
 * and titles the screen by the "type" extra. It builds two tab fragments from the same extras. If
 * no "version_id" was supplied, it immediately opens the SelectExampleCourse picker under request
 * code 24576. A picker result carrying a new version updates the subtitle and both tab fragments.
 * Cancelling while no version exists closes the screen. Results under 40961, from
 * SelectPraxisList, are returned to the caller through finishWithResult, with the chosen version
 * details added.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChapterTabFragment;
import cn.soldalix.groups.ui.fragment.LanguagePointTabFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * 内容作为tab显示的界面
 */
public class ChapterChooseMainTab extends MGBaseFragmentActivity implements View.OnClickListener,
        OptionsDialog.OnItemSelectListener {

    /**
     * The value set here picks the title in onCreate: "1" through "6" map to specific titles, and
     * anything else falls back to the generic questions title.
     */
    public static void putType(Intent intent, String type) {
        intent.putExtra("type", type);
    }

    /**
     * Writes the five group-related extras that onCreate copies into fields. Only groupNumber is
     * then passed on to the pickers.
     */
    public static void putGroupExtras(Intent intent, String groupId, String groupNumber,
                                      String groupName, String groupType, String message_type) {
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", message_type);
    }

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ArrayList<String> selectedIds;
    private String groupNumber;
    private String groupId;
    private String groupName;
    private String groupType;
    private String messageType;
    private String praxisType;
    private boolean inDualPanel;
    /**
     * The tab titles, loaded from resources. The count also sets the width of each tab.
     */
    private String[] chapterArray;


    private TabPagerAdapter tabAdapter;
    private ChapterTabFragment chapterTabFragment;
    private LanguagePointTabFragment greetingFragment;

    /**
     * Both tab fragments are built from the same extras bundle and passed to the adapter in a
     * fixed order, together with chapterArray. The strip is attached only after the pager has its
     * adapter.
     */
    private void initFragments(Bundle data) {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        chapterTabFragment = FragmentFactory.newInstance(ChapterTabFragment.class, data);
        fragmentList.add(chapterTabFragment);

        greetingFragment = FragmentFactory.newInstance(LanguagePointTabFragment.class, data);
        fragmentList.add(greetingFragment);
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentList, chapterArray);
        viewPager.setAdapter(tabAdapter);

        tabStrip.setViewPager(viewPager);
    }

    /**
     * Must run after chapterArray is loaded, since the tab width is the display width divided by
     * the number of titles. For example, 1080 px with 2 titles gives tabs 540 px wide. An empty
     * array would divide by zero.
     */
    private void initTabStrip() {
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(false);
        tabStrip.setDrawLine(false);
        Resources resources = getResources();
        tabStrip.setIndicatorColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(resources.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setTabTextSelectColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(resources.getColor(R.color.second_text_color));
        tabStrip.setTextSize(resources.getDimensionPixelSize(R.dimen.ts_30));


        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth() / chapterArray.length;
        tabStrip.setTabWidth(width);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_sub_tab);
        Intent intent = getIntent();
        // The intent is expected to carry extras. Every lookup below goes through this bundle.
        Bundle data = intent.getExtras();

        if (data.containsKey("selected_ids_in")) {
            selectedIds = data.getStringArrayList("selected_ids_in");
        }

        // These two keys are read without a presence check, so a missing key leaves the field
        // null. A null or empty versionId later triggers the version picker at startup.
        versionId = data.getString("version_id");
        subTitle = data.getString("sub_title");

        if (data.containsKey("in_dual_panel")) {
            inDualPanel = data.getBoolean("in_dual_panel");
        }
        if (data.containsKey("group_number")) {
            groupNumber = data.getString("group_number");
        }
        if (data.containsKey("group_id")) {
            groupId = data.getString("group_id");
        }
        if (data.containsKey("group_name")) {
            groupName = data.getString("group_name");
        }
        if (data.containsKey("group_type")) {
            groupType = data.getString("group_type");
        }
        if (data.containsKey("message_type")) {
            messageType = data.getString("message_type");
        }
        if (data.containsKey("type")) {
            praxisType = data.getString("type");
        }


        View v = findViewById(R.id.title_left_img_btn);
        UIAction.setLeftImageButton(v, R.drawable.ic_back, this);
        TextView tv = (TextView) findViewById(R.id.title_text);
        // The title is chosen from the type string. A null praxisType, meaning the extra was not
        // given, falls to the final default.
        if ("1".equals(praxisType)) {
            tv.setText(R.string.from_public_praxis_lib);
        } else if ("2".equals(praxisType)) {
            tv.setText(R.string.from_school_praxis_lib);
        } else if ("3".equals(praxisType)) {
            tv.setText(R.string.from_my_praxis_lib);
        } else if ("4".equals(praxisType)) {
            tv.setText(R.string.from_common_resource_title);
        } else if ("5".equals(praxisType)) {
            tv.setText(R.string.from_school_resource_title);
        } else if ("6".equals(praxisType)) {
            tv.setText(R.string.from_my_resource_title);
        } else {
            tv.setText(R.string.questions_title);
        }


        // The right title button opens the same version picker as the startup path, under the same
        // request code, so both results go through the same branch in onActivityResult.
        rightButton = (Button) findViewById(R.id.title_right_btn);
        rightButton.setOnClickListener(this);
        rightButton.setText(R.string.change_chapter);
        rightButton.setVisibility(View.VISIBLE);
        subTitleText = (TextView) findViewById(R.id.sub_title_text);
        subTitleText.setText(StringUtils.nullToEmpty(subTitle));


        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        Resources resources = getResources();
        // The titles have to be loaded before initTabStrip, which divides by their count.
        chapterArray = resources.getStringArray(R.array.chapter_array);
        initTabStrip();
        initFragments(data);

        // The immersive status bar is used only when the config flag is on and Utility reports it
        // is needed. The title bar is padded with the user's theme color when one is set, and with
        // the default color string otherwise. Immersive mode turns on only if the status bar
        // height is positive and applyTitleBarPadding returns true.
        boolean immersive = false;
        if (AppConfig.IMMERSIVE_STATUS_BAR) {
            immersive = Utility.isImmersiveFlagNeeded();
        }
        if (immersive) {
            int statusBarHeight = KeyboardUtils.getStatusBarHeight((Context) this);
            String colorString = "#2DBE60";
            View window = findViewById(R.id.window);
            UserInfo userInfo = UserInfo.getInstance();
            if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                colorString = userInfo.getThemeColor();
            }
            if (statusBarHeight > 0 && UIAction.applyTitleBarPadding(window, statusBarHeight, colorString)) {
                UIAction.setImmersiveMode(this, true);
            }
        }


        // Without a version nothing can be shown for a course, so the picker opens right away. If
        // it is cancelled, onActivityResult closes this screen.
        if (StringUtils.isEmpty(versionId)) {
            Intent intent2 = SelectExampleCourse.createIntent(this, "5");
            String title = getString(R.string.select_grade_title);
            SelectExampleCourse.putTitle(title, intent2);
            SelectExampleCourse.putGroupNumber(intent2, groupNumber);
            startActivityForResult(intent2, 24576);
        }
    }


    private Button rightButton;
    private OptionsDialog popupMenu;
    private CategoryResp.Category category;
    private String versionId;
    private String subjectId;
    private String gradeId;
    private String gradeName;
    private String versionName;
    /**
     * Becomes true only after the picker returns a version that differs from the current one. From
     * then on, finishWithResult adds the six version extras.
     */
    private boolean hasVersion;
    private TextView subTitleText;
    private String subjectName;

    private String subTitle;

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.title_left_img_btn) {
            finish();
        } else if (resId == R.id.title_right_btn) {
            Intent intent2 = SelectExampleCourse.createIntent(this, "5");
            String title = getString(R.string.select_grade_title);
            SelectExampleCourse.putTitle(title, intent2);
            SelectExampleCourse.putGroupNumber(intent2, groupNumber);
            startActivityForResult(intent2, 24576);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a non-OK result, the screen closes only when it came from the version picker and no
        // version has ever been set. A cancel after a version exists keeps that version.
        if (resultCode != RESULT_OK) {
            if (requestCode == 24576
                    && StringUtils.isEmpty(versionId)) {
                finish();
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 24576: {
                String id = data.getStringExtra("version_id");
                // Fields and tabs are refreshed only when the returned id differs. Picking the
                // same version again changes nothing, and hasVersion keeps its earlier value.
                if (!StringUtils.nullSafeEquals(id, versionId)) {
                    versionId = id;
                    gradeId = data.getStringExtra("grade_id");
                    gradeName = data.getStringExtra("grade_name");
                    subjectId = data.getStringExtra("subject_id");
                    subjectName = data.getStringExtra("subject_name");
                    versionName = data.getStringExtra("version_name");
                    hasVersion = true;
                    // The subtitle joins grade, subject and version names with no separator and
                    // skips empty parts. For example, grade "G", no subject and version "V" give
                    // "GV".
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
                    subTitleText.setText(StringUtils.nullToEmpty(builder.toString()));
                    // Both tab fragments are told about the new version and subject so their
                    // content follows the selection.
                    if (chapterTabFragment != null) {
                        chapterTabFragment.updateVersion(versionId, subjectId);
                    }
                    if (greetingFragment != null) {
                        greetingFragment.updateVersion(versionId, subjectId);
                    }
                }
                break;
            }
            // A result from the praxis list ends this screen too, and the caller receives the
            // list's data plus the version details.
            case 40961:
                finishWithResult(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Writes into the given intent rather than a copy. The version, subject and grade extras are
     * added only when hasVersion is true, and the result is always RESULT_OK.
     */
    public void finishWithResult(Intent intent) {
        if (hasVersion) {
            intent.putExtra("version_id", versionId);
            intent.putExtra("version_name", versionName);
            intent.putExtra("subject_id", subjectId);
            intent.putExtra("subject_name", subjectName);
            intent.putExtra("grade_id", gradeId);
            intent.putExtra("grade_name", gradeName);
        }
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Reacts only when the event comes from popupMenu and a category is set. Item 0 opens the
     * praxis list as is, item 1 opens it with putIsMySelf set to true, and any other id does
     * nothing. Both cases use request code 40961, so the list's result is passed on through
     * finishWithResult.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == popupMenu && category != null) {
            Intent intent = SelectPraxisList.createIntent(this, String.valueOf(category.getId()),
                    category.getName(), groupNumber, selectedIds);
            switch (item.getId()) {
                case 0: {
                    startActivityForResult(intent, 40961);
                    break;
                }
                case 1: {
                    SelectPraxisList.putIsMySelf(intent, true);
                    startActivityForResult(intent, 40961);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
