/*
 * Tests the classroom patrol (1286). The place list for a class is fetched by its school's id. A
 * tapped room starts the live view with that school id and a title made of the room's name and
 * description. A patrol result shows its teacher, course and place through the app's format
 * strings.
 */
package cn.soldalix.architecture.patrol_class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The patrol of a school's classrooms (1286) and the result of a patrol message. */
@RunWith(RobolectricTestRunner.class)
public class PatrolJobsTest {

    @Rule
    public AppRun run = new AppRun();

    /** The class's publish panel lists the rooms of its school (the class's parent, 100). */
    @Test
    public void thePatrolListsTheSchoolsClassroomsAndOpensOne() throws Exception {
        run.answer("business/tourclassroom/group/100.json", "{\"code\":1,\"groups\":[{\"name\":\"Room A\","
                + "\"description\":\"Teacher Zhao\",\"groupId\":\"100200\"},{\"name\":\"Room B\",\"groupId\":\"100300\"}]}");
        // An empty place list, so the room screen opened below has no places to load.
        run.answer("terminal/vision/place/detail.json", "{\"code\":1,\"visionPlaces\":[]}");
        Activity main = run.logIn();
        Activity places = run.open(PatrolSelectPlaceFragment.createIntent(main, "100100"));
        assertTrue(AppRun.texts(places).containsAll(Arrays.asList("Room A", "Room B")));
        AppRun.tap(places, "Room A");
        Intent live = run.nextIntent(places);
        assertEquals("100", live.getStringExtra("school_id"));
        Activity room = run.open(live);
        // The room's name and description are joined with no separator.
        assertEquals("Room ATeacher Zhao", ((TextView) room.findViewById(R.id.title)).getText().toString());
    }

    /**
     * A patrol result by id 6001 with no recordings; its teacher, course and place come from the
     * reply's tc object.
     */
    @Test
    public void aPatrolResultShowsItsRecordingsTeacherCourseAndPlace() throws Exception {
        run.answer("business/tourclassroom/detail/6001.json", "{\"code\":1,\"tc\":{\"teacherName\":\"Teacher Zhao\","
                + "\"courseName\":\"Maths\",\"groupName\":\"Room A\"},\"datas\":[]}");
        Activity main = run.logIn();
        List<String> shown = AppRun.texts(run.open(PatrolClassResultFragment.createIntent(main, "6001")));
        // The expected lines are built from the same format strings the screen uses, so they
        // follow the strings' wording.
        android.content.Context c = RuntimeEnvironment.getApplication();
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(c.getString(R.string.patrol_item_teacher_fmt, "Teacher Zhao"),
                c.getString(R.string.patrol_item_course_fmt, "Maths"), c.getString(R.string.patrol_item_place_fmt, "Room A"))));
    }
}
