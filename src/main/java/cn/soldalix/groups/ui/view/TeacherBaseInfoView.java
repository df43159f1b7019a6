/*
 * A teacher profile block that shows schedule and course rows and opens other screens from them.
 * Once inflation finishes, both rows send their clicks to onClick. bind supplies the host fragment
 * that every launch goes through, and the user id used by the lookups and URLs, so bind must run
 * before any click or option pick. A click opens a web timetable or a course list. An option pick
 * maps item 0 or 1 to a user type and, depending on sourceType, opens a chapter-choosing screen or
 * the message composer.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.ui.ChapterChooseMainTab;
import cn.soldalix.groups.ui.MyCourseList;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 用户基本资料零布局。
 */
public class TeacherBaseInfoView extends LinearLayout implements View.OnClickListener, OptionsDialog.OnItemSelectListener {

    private View scheduleLayout;
    private View courseLayout;
    /**
     * Host fragment set by bind; every startActivity call goes through it, so it stays null until
     * bind runs.
     */
    private BaseResponseFragment activity;
    /**
     * Compared against literal codes in onItemSelected to choose which screen a pick opens; any
     * other value makes a pick do nothing.
     */
    private String sourceType;
    private OptionsDialog optionPicker;

    /**
     * When true, the timetable web page is asked to hide its initial back control.
     */
    private boolean hideWebPageInitialBack;
    private String userId;

    public TeacherBaseInfoView(Context context) {
        super(context);
    }

    public TeacherBaseInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeacherBaseInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TeacherBaseInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Loads the stored practice settings for the user type and turns them into launch extras.
     * Types "2" and "1" use different UserSettings lookups. Any other type, or a null result,
     * leaves every id and name empty, so the title is empty too.
     */
    private void startNormalActivity(String userType) {

        Praxis praxis = null;
        if ("2".equals(userType)) {
            praxis = UserSettings.getPraxisInfo(getContext(), userId, "");
        } else if ("1".equals(userType)) {
            praxis = UserSettings.getPraxisInfoDetail(getContext(), userId, "1", "");
        }

        String gradeName = "";
        String subjectName = "";
        String versionName = "";
        String version = "";
        String subject = "";
        String grade = "";
        if (praxis != null) {
            // An id becomes a string only when present; a null id is passed on as null, not as an
            // empty string.
            grade = praxis.getGradeId() == null ? null : String.valueOf(praxis.getGradeId());
            gradeName = praxis.getGradeName();
            subject = praxis.getSubjectId() == null ? null : String.valueOf(praxis.getSubjectId());
            subjectName = praxis.getSubjectName();
            version = praxis.getVersionId() == null ? null : String.valueOf(praxis.getVersionId());
            versionName = praxis.getVersionName();
        }

        // Names are joined with no separator and empty ones are skipped, e.g. grade "G1", subject
        // "" and version "V" give "G1V".
        StringBuilder titleBuilder = new StringBuilder();
        if (!StringUtils.isEmpty(gradeName)) {
            titleBuilder.append(gradeName);
        }
        if (!StringUtils.isEmpty(subjectName)) {
            titleBuilder.append(subjectName);
        }
        if (!StringUtils.isEmpty(versionName)) {
            titleBuilder.append(versionName);
        }
        String title = titleBuilder.length() > 0 ? titleBuilder.toString() : "";

        Intent i = NormalActivity.createSchoolIntent(getContext(), userType,
                "6", version, subject, title);
        ChapterChooseMainTab.putType(i, "6");
        ChapterChooseMainTab.putGroupExtras(i, "", "", "","", "1072");

        activity.startActivity(i);

    }

    /**
     * Records the host and user id, then hides the whole view when there are no relations. With
     * data, it shows the schedule row without a divider background and hides the course row.
     */
    public void bind(BaseResponseFragment activity, List<GroupRelationInfo> data, String userId) {
        this.activity = activity;
        this.userId = userId;
        if (data == null || data.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);

            // Padding is kept while the background is swapped, so the row keeps the spacing from
            // its layout.
            UIAction.setBackgroundKeepPadding(scheduleLayout, R.drawable.bg_pref_item_divider_none);

            courseLayout.setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {

        // Only picks from this view's own picker are handled; ids other than 0 and 1 are ignored.
        if (dialog == optionPicker) {
            int id = item.getId();
            String type = null;
            switch (id) {
                case 0:
                    type = "1";
                    break;
                case 1:
                    type = "2";
                    break;
                default:
                    return;
            }
            if ("1072".equals(sourceType)) {
                startNormalActivity(type);
            } else if ("1047".equals(sourceType)) {
                startPublishMessage(type);
            }
        }
    }


    public void startPublishMessage(String userType) {

        Intent i = PublishMessage.buildIntentWithType(getContext(),"", "", "", "", "1047");
        i.putExtra("type", userType);
        activity.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_schedule_layout) {
            // The user id fills %1$s, so the timetable page is the bound user's.
            String url = ServerUrls.formatUrl("/rest/coursetable/teacher?userId=%1$s", new Object[]{userId});
            Intent i = ViewWebPage.createIntent(getContext(), getContext().getString(R.string.setting_schedule_title), url);
            ViewWebPage.takeToken(i);
            if (hideWebPageInitialBack) {
                ViewWebPage.putHideInitialBack(i, true);
            }
            // Tags the intent with the id of the row that was clicked.
            i.putExtra("from_view_id", id);
            activity.startActivity(i);
        } else if (id == R.id.my_course_layout) {
            // Course list for the bound user with type "2", flagged through setFromMe.
            Intent i = MyCourseList.createIntent(getContext(), "", "", userId, "2", "");
            MyCourseList.setFromMe(i, true);
            i.putExtra("from_view_id", id);
            activity.startActivity(i);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Rows are looked up here because the children exist only once inflation finishes.
        scheduleLayout = findViewById(R.id.my_schedule_layout);
        scheduleLayout.setOnClickListener(this);

        courseLayout = findViewById(R.id.my_course_layout);
        courseLayout.setOnClickListener(this);
    }

    public void setHideWebPageInitialBack(boolean hideWebPageInitialBack) {
        this.hideWebPageInitialBack = hideWebPageInitialBack;
    }
}
