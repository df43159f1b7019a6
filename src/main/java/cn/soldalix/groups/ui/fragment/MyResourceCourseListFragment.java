/*
 * Shows the categories of the user's own resources and switches between two modes, kept in the
 * inherited type and in messageType4. setupView sets the title for the type and, when the app for
 * the other mode is present, a right button. Pressing that button flips type between "3" and "6",
 * sets the matching message type, rebuilds the action bar and reloads the categories. A category
 * tap is routed by messageType4 to a resource list, a praxis picker whose selection is forwarded
 * to PublishMessage, or a chapter screen. Loading and the list itself come from
 * ResourceChapterFragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ResourceLibMessage;
import cn.soldalix.groups.ui.SelectPraxisList;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 我的课程
 */
@FragmentName("MyResourceCourseListFragment")
public class MyResourceCourseListFragment extends ResourceChapterFragment implements View.OnClickListener {

    private String subTitle;
    private String messageType4;

    @Override
    protected void dispatchIntent(Intent intent) {
        setResultAndFinish(intent);
    }

    /**
     * 设置ActionBar相关信息
     *
     * @param view parent view
     */
    protected void setupView(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(subTitle));
        // Types other than "6", "3" and "7" keep only the back button and subtitle. Only "6" and
        // "3" can show the switch button, and only when ContentQueries reports the app type of the
        // mode it switches to.
        if ("6".equals(type)) {
            UIAction.setFragmentTitleRes(this, R.string.from_my_resource_title);
            if (ContentQueries.GroupAppRecord.hasAppOfType(getActivity(), "1047", getUserId2())) {
                UIAction.setRightButton(getView(), R.string.praxis_tab_title, this);
            }
        } else if ("3".equals(type)) {
            UIAction.setFragmentTitleRes(this, R.string.from_my_praxis_lib);
            if (ContentQueries.GroupAppRecord.hasAppOfType(getActivity(), "1072", getUserId2())) {
                UIAction.setRightButton(getView(), R.string.resource_tab_title, this);
            }
        } else if ("7".equals(type)) {
            UIAction.setFragmentTitleRes(this, R.string.my_vc_title);
        }
    }

    @Override
    protected void loadCategories(String groupName, String groupId) {
        // Skips the load when the mode needs the first argument ("2") or the second ("1") and that
        // argument is empty. Other modes always load.
        if ("2".equals(resourceModel) && StringUtils.isEmpty(groupName)) {
            return;
        }

        if ("1".equals(resourceModel) && StringUtils.isEmpty(groupId)) {
            return;
        }
        super.loadCategories(groupName, groupId);
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // The praxis picker opened in onItemClick returns its selection under
            // "selected_ids_out". That selection is handed to a new PublishMessage screen as
            // "selected_ids_in". A null Intent does nothing.
            case 0xa001:
                if (data != null) {
                    ArrayList<String> selectedIds = data.getStringArrayListExtra("selected_ids_out");
                    Intent intent = PublishMessage.buildIntentWithType(getActivity(), "", "", "", "", "1047");
                    intent.putExtra("selected_ids_in", selectedIds);
                    startActivity(intent);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                // Example: from type "3" the button switches to type "6" with message type "1072",
                // matching the "1072" app check that showed it. From "6" it goes to "3" with
                // "1047". setupView and loadCategories then both run with the new values.
                if ("3".equals(type)) {
                    messageType4 = "1072";
                    type = "6";
                } else if ("6".equals(type)) {
                    messageType4 = "1047";
                    type = "3";
                }
                setupView(getView());
                loadCategories(versionId, subjectId);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        subTitle = bundle.getString("sub_title");
        messageType4 = bundle.getString("message_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null || category.getId() == null) {
            return;
        }

        // Only "1072", "1047" and "1073" lead anywhere; any other message type ignores the tap.
        // Only the "1047" path waits for a result.
        if ("1072".equals(messageType4)) {
            Intent intent = ResourceLibMessage.buildIntent(getActivity(), String.valueOf(category.getId()),
                    category.getName(), type);
            if (!StringUtils.isEmpty(groupNumber)) {
                ResourceLibMessage.setGroupNumber(intent, groupNumber);
            }
            startActivity(intent);
        } else if ("1047".equals(messageType4)) {
            Intent intent = SelectPraxisList.createIntent(getActivity(),
                    String.valueOf(category.getId()), category.getName(), groupNumber, null);
            SelectPraxisList.putType(intent,type);
            startActivityForResult(intent, 0xa001);
        } else if ("1073".equals(messageType4)) {
            Intent intent = NormalActivity.createChapterIntent(getActivity(), String.valueOf(category.getId()),
                    category.getName(), type);
            // The chapter intent always carries a group number, which is empty when none is set.
            if(!StringUtils.isEmpty(groupNumber)){
                NormalActivity.putGroupNumber(intent, groupNumber);
            }else{
                NormalActivity.putGroupNumber(intent, "");
            }
            startActivity(intent);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
    }
}
