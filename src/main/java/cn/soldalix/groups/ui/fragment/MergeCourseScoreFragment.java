/*
 * Turns the college course score screen into a merged-course score screen by filling in the
 * request path before the parent's onCreate runs. A caller that has already set extra_url keeps
 * its own path, and without arguments nothing is set.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The scores of a merged course (NormalActivity.buildMergeCourseScoreIntent: course id under
 * "category_id", title): the college course score screen on the merged-course score endpoint,
 * which CourseCollegeManager picks when the "extra_url" is that endpoint's path.
 */
@FragmentName("MergeCourseScoreFragment")
public class MergeCourseScoreFragment extends CollegeCourseScoreFragment {

    /** The merged-course score path CourseCollegeManager.getCourseCollegeScoreList recognises. */
    private static final String MERGE_SCORE_PATH = "/rest/subjectmerge/query/user/score/%1$s.json?ts=%2$d";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The arguments are changed before super.onCreate, so the path is in place whenever the
        // parent reads it.
        Bundle args = getArguments();
        if (args != null && args.getString("extra_url") == null) {
            // The stored path keeps its two placeholders, a string and then an integer, for
            // whoever formats it.
            args.putString("extra_url", MERGE_SCORE_PATH);
        }
        super.onCreate(savedInstanceState);
    }
}
