/*
 * Holds three tests of the course table app. Two of them log in through openApp as manager of one
 * group that lists app 10020, switch the group screen to its second tab, tap "Course table" and
 * read the table's texts. One does this for a class group (type 2) with the class sheet, the other
 * for a school (type 5) with the school sheet. The third opens the course settings of group
 * 100200, whose synced meta data set two switches, and checks that a tap posts the flipped value.
 */
package cn.soldalix.architecture.course;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.widget.CheckBox;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The course table app (10020) of a class and of a school, opened from the group's apps tab. */
@RunWith(RobolectricTestRunner.class)
public class CourseTablesTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * Both table tests share this reply: one term, whose name must appear on the table screen.
     */
    private static final String PERIODS = "{\"code\":1,\"datas\":[{\"name\":\"Autumn term 2026\","
            + "\"startTime\":\"2026-09-01\",\"endTime\":\"2027-01-20\"}]}";

    @Test
    public void aClassTableShowsTheFirstTermsCourses() throws Exception {
        run.answer("business/coursetable/exchange/periods.json", PERIODS);
        run.answer("business/coursetable/class/sheet.json", "{\"code\":1,\"table\":{\"titles\":[\"Mon\",\"Tue\"],"
                + "\"datas\":[[{\"course\":\"Maths\",\"teacherNames\":\"Demo Teacher\"},{\"course\":\"Music\"}]]}}");
        List<String> shown = openApp("Grade 3 Class 1", "2");
        // A class cell joins course and teacher with a newline. Music has no teacherNames, so it
        // shows as the course alone.
        assertTrue(shown.toString(), shown.contains("Autumn term 2026") && shown.contains("Mon")
                && shown.contains("Maths\nDemo Teacher") && shown.contains("Music"));
    }

    @Test
    public void aSchoolTableShowsItsCoursesByClass() throws Exception {
        run.answer("business/coursetable/exchange/periods.json", PERIODS);
        run.answer("business/coursetable/school/sheet.json", "{\"code\":1,\"table\":{\"titles\":[\"Class\",\"Mon\"],"
                + "\"datas\":[[{\"courseName\":\"Grade 3 Class 1\"},{\"courseName\":\"Science\",\"teacherNames\":\"Ms Chen\"}]]}}");
        List<String> shown = openApp("Maple Hill Demo School", "5");
        // In the school sheet, the first column holds the class name. A cell with a teacher is
        // expected with a trailing newline, unlike the class sheet.
        assertTrue(shown.toString(), shown.contains("Science\nMs Chen\n"));
    }

    /** The class's course settings show the switches its synced settings hold; a switch sends its new value. */
    @Test
    public void courseSettingsShowTheClassesSwitchesAndSendAChange() throws Exception {
        // Meta datum 601 (m_coursetable_exchange_control) has obj 1 and 602
        // (m_substitute_cross_subject) has obj 0, both with extension 100200. These are what the
        // assertion below expects as audit on and cross-subject off.
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1765497600000,\"groups\":["
                + "{\"id\":200,\"groupId\":\"100200\",\"number\":\"100200\",\"name\":\"Grade 3 Class 1\",\"type\":\"2\",\"parentId\":100}],"
                + "\"relations\":[{\"id\":3001,\"groupId\":\"100200\",\"userId\":\"1001\",\"type\":\"1\"}],"
                + "\"metaDatas\":[{\"id\":601,\"userId\":100,\"metaType\":\"m_coursetable_exchange_control\",\"obj\":\"1\",\"extension\":\"100200\",\"status\":\"1\"},"
                + "{\"id\":602,\"userId\":100,\"metaType\":\"m_substitute_cross_subject\",\"obj\":\"0\",\"extension\":\"100200\",\"status\":\"1\"}]}");
        Activity main = run.logIn();
        Activity settings = run.open(CourseSettingFragment.buildIntent(main, "100200"));
        CheckBox audit = (CheckBox) settings.findViewById(R.id.course_change_audit_item).findViewById(R.id.chk_is_work_on);
        CheckBox crossSubject = (CheckBox) settings.findViewById(R.id.stride_course_item).findViewById(R.id.chk_is_work_on);
        assertTrue(audit.isChecked() && !crossSubject.isChecked());
        // Tapping cross-subject flips it from 0 to 1, so the post must carry record id 602 and obj
        // "1".
        crossSubject.performClick();
        String posts = run.awaitPost("m_substitute_cross_subject");
        assertTrue(posts, posts.contains("602") && posts.contains("obj\\\":\\\"1"));
    }

    /** Logs in as the manager of one group holding the course table app; opens that app. */
    private List<String> openApp(String group, String type) throws Exception {
        // The group type is passed in, so one login serves both a class and a school. User 1001
        // holds a relation of type 1, and app 10020 has an app relation with status 1 on the same
        // group.
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1765497600000,\"groups\":["
                + "{\"id\":100,\"groupId\":\"100100\",\"number\":\"100100\",\"name\":\"" + group + "\","
                + "\"type\":\"" + type + "\",\"parentId\":100}],"
                + "\"relations\":[{\"id\":3001,\"groupId\":\"100100\",\"userId\":\"1001\",\"type\":\"1\"}],"
                + "\"apps\":[{\"id\":31,\"name\":\"Course table\",\"type\":\"10020\",\"sort\":1}],"
                + "\"appRelations\":[{\"id\":701,\"groupId\":\"100100\",\"type\":\"10020\",\"name\":\"Course table\","
                + "\"status\":\"1\",\"displayMode\":1,\"sort\":1}]}");
        Activity main = run.logIn();
        // The group is tapped by its visible name on the main screen.
        AppRun.tap(main, group);
        Activity groupScreen = run.next(main);
        ((TabLayout) groupScreen.findViewById(R.id.tab)).getTabAt(1).select();
        AppRun.idle(500);
        AppRun.tap(groupScreen, "Course table");
        Activity table = run.next(groupScreen);
        // The table makes two requests, periods and sheet, so it gets 1.5 seconds of idle before
        // its texts are read.
        AppRun.idle(1500);
        return AppRun.texts(table);
    }
}
