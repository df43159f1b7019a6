/*
 * Shows a resource chapter list that needs a grade/version pick (mode "2") or a period/subject
 * pick (mode "1") before it loads anything. When the id for the current mode is empty after the
 * activity is created, it opens a selection screen with request code 0x6000. Cancelling that first
 * pick closes the fragment. A new pick stores the ids, builds a subtitle from the returned names
 * and reloads the categories. The title bar's right button reopens the selection. An intent handed
 * to dispatchIntent is returned to the caller as the result rather than being started.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 我的资源列表
 */
@FragmentName("MyResourceListFragment")
public class MyResourceListFragment extends ResourceChapterFragment implements View.OnClickListener {

    /**
     * Read from the "sub_title" argument in onCreate and shown in onViewCreated; a later selection
     * replaces the displayed subtitle but not this field.
     */
    private String subTitle;

    /**
     * The intent is set as this screen's result and the screen closes, so whoever opened this list
     * receives the chosen item.
     */
    @Override
    protected void dispatchIntent(Intent intent) {
        setResultAndFinish(intent);
    }

    @Override
    protected void loadCategories(String versionId, String subjectId) {
        // Skips the load while the id that the current mode depends on is empty. For example, mode
        // "2" with a null versionId returns with no request. Modes other than "1" and "2" always
        // pass through to the superclass.
        if (("2".equals(resourceModel) && StringUtils.isEmpty(versionId)) ||
                ("1".equals(resourceModel) && StringUtils.isEmpty(subjectId))) {
            return;
        }
        super.loadCategories(versionId, subjectId);
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * Opens the selection screen: mode "2" passes "5" with the grade title, mode "1" passes "47"
     * with the period title. The group number is attached in both cases.
     */
    public void registerResourceReceiver() {
        Intent intent = null;
        if ("2".equals(resourceModel)) {
            intent = SelectExampleCourse.createIntent(getActivity(), "5");
            SelectExampleCourse.putTitle(getString(R.string.select_grade_title), intent);
        } else if ("1".equals(resourceModel)) {
            intent = SelectExampleCourse.createIntent(getActivity(), "47");
            SelectExampleCourse.putTitle(getString(R.string.select_period_title), intent);
        }
        SelectExampleCourse.putGroupNumber(intent, groupNumber);
        // 0x6000 is the request code that onActivityResult matches to handle the selection result.
        startActivityForResult(intent, 0x6000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The selection opens automatically only when the arguments did not already supply the id
        // for the current mode; otherwise the list is shown directly.
        if ("2".equals(resourceModel)) {
            if (StringUtils.isEmpty(versionId)) {
                registerResourceReceiver();
            }
        } else if ("1".equals(resourceModel)) {
            if (StringUtils.isEmpty(subjectId)) {
                registerResourceReceiver();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, because closeSelf and
        // the title updates need a host.
        if (!isAdded()) {
            return;
        }

        // A cancelled selection closes the fragment only when the current mode still has no id,
        // which means the first pick was declined. Cancelling a later "change" keeps the current
        // list.
        if (resultCode != Activity.RESULT_OK) {
            switch (requestCode) {
                case 0x6000:
                    if (StringUtils.isEmpty(versionId) && "2".equals(resourceModel)) {
                        closeSelf();
                    }
                    if (StringUtils.isEmpty(subjectId) && "1".equals(resourceModel)) {
                        closeSelf();
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 0x6000:
                    // These locals shadow the fields of the same name; the assignments below use
                    // this. to update the fields.
                    String versionId = data.getStringExtra("version_id");
                    String subjectId = data.getStringExtra("subject_id");
                    // Each comparison applies only in its own mode, so a result with the same id
                    // for the current mode (both null included) is ignored.
                    if (StringUtils.isSameIgnoreCase(versionId, this.versionId) && "2".equals(resourceModel)
                            || StringUtils.isSameIgnoreCase(subjectId, this.subjectId) && "1".equals(resourceModel)) {
                        break;
                    }

                    this.versionId = versionId;
                    String versionName = data.getStringExtra("version_name");
                    String gradeName = data.getStringExtra("grade_name");

                    // Re-reads the same "subject_id" extra, so the field ends up equal to the
                    // local subjectId.
                    this.subjectId = data.getStringExtra("subject_id");
                    String subjectName = data.getStringExtra("subject_name");

                    // Joins the non-empty names with no separator in the order grade, subject,
                    // version. For example, grade "G7", no subject and version "V1" give "G7V1".
                    StringBuilder sb = new StringBuilder();
                    if (!StringUtils.isEmpty(gradeName)) {
                        sb.append(gradeName);
                    }
                    if (!StringUtils.isEmpty(subjectName)) {
                        sb.append(subjectName);
                    }
                    if (!StringUtils.isEmpty(versionName)) {
                        sb.append(versionName);
                    }
                    UIAction.setSubTitleText(this, StringUtils.nullToEmpty(sb.toString()));
                    // Goes through the override above, so an empty id for the current mode still
                    // suppresses the load.
                    loadCategories(versionId, subjectId);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back button defers to the activity's back handling; the right button reopens the
        // selection screen.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            registerResourceReceiver();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires arguments to be set; getArguments() returning null would throw here.
        subTitle = bundle.getString("sub_title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(subTitle));
        // The right button's label depends on the mode, and the title is set only for type "6" or
        // "3"; any other type keeps the default title.
        if ("2".equals(resourceModel)) {
            UIAction.setRightButton(view, R.string.change_course, this);
        } else if ("1".equals(resourceModel)) {
            UIAction.setRightButton(view, R.string.change_language_points, this);
        }
        if ("6".equals(type)) {
            UIAction.setFragmentTitleRes(this, R.string.from_my_resource_title);
        } else if ("3".equals(type)) {
            UIAction.setFragmentTitleRes(this, R.string.from_my_praxis_lib);
        }

    }

}
