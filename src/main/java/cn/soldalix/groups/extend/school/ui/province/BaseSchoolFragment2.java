/*
 * Shows a group's details from a JSON GroupInfo passed as the "text" argument, with a join button
 * that opens the join application screen using the group's number, name and type. Type "2" keeps
 * every row with class labels. Type "1" uses group labels and any other type uses course labels,
 * and both of these hide the campus and date rows. Views are bound in onViewCreated and filled in
 * onActivityCreated, and an OK result from the join screen is passed straight back to this
 * screen's caller.
 */
package cn.soldalix.groups.extend.school.ui.province;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.ui.ApplyJoinClass;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("ClassInfoFragment")
public class BaseSchoolFragment2 extends BaseResponseFragment implements View.OnClickListener {
    private TextView titleText;
    private TextView classNameKey;
    private TextView classNameText;
    private TextView classNumberKey;
    private TextView classNumberText;
    private TextView classDescText;
    private View schoolNameLayout;
    private View campusLayout;
    private TextView campusNameText;
    private View eduDateLayout;
    private TextView groupEduDateText;
    private TextView schoolNameText;
    private Button joinButton;

    /**
     * Stays null when the argument is missing or cannot be parsed, and the join button then does
     * nothing.
     */
    private GroupInfo groupInfo;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    /**
     * Subclasses can swap the layout and, through getJoinTextRes, the button text.
     */
    protected int getLayoutRes() {
        return R.layout.class_info;
    }

    protected int getJoinTextRes() {
        return R.string.class_info_apply_join;
    }

    /**
     * A null info is ignored. The join screen is started with request code 4103.
     */
    protected void startJoin(GroupInfo info) {
        if (info != null) {
            startActivityForResult(ApplyJoinClass.createApplyIntent(getActivity(),
                    info.getGroupNumber(), info.getGroupName(), info.getType()), 4103);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without a "text" argument, or when fromJson4 returns null, every view keeps its layout
        // default.
        if (args.containsKey("text")) {
            String data = args.getString("text");
            if (!StringUtils.isEmpty(data)) {
                groupInfo = GroupInfo.fromJson4(data);
                if (groupInfo != null) {
                    String name = groupInfo.getGroupName();
                    titleText.setText(StringUtils.nullToEmpty(name));
                    classNameText.setText(StringUtils.nullToEmpty(groupInfo.getGroupName()));
                    classNumberText.setText(StringUtils.nullToEmpty(groupInfo.getGroupNumber()));
                    classDescText.setText(StringUtils.nullToEmpty(groupInfo.getDescription()));
                    // School and campus are joined by a space, and a missing part becomes empty;
                    // school "S" with no campus gives "S ".
                    campusNameText.setText(String.format("%s %s", StringUtils.nullToEmpty(groupInfo.getSchoolName()),
                            StringUtils.nullToEmpty(groupInfo.getCampus())));
                    groupEduDateText.setText(StringUtils.nullToEmpty(groupInfo.getYear()));
                    schoolNameText.setText(StringUtils.nullToEmpty(groupInfo.getSchoolName()));
                    String type = groupInfo.getType();
                    if ("2".equals(type)) {
                        classNameKey.setText(R.string.class_info_class_name);
                        classNumberKey.setText(R.string.class_info_class_number);
                    }else if("1".equals(type)){
                        classNameKey.setText(R.string.info_group_name);
                        classNumberKey.setText(R.string.info_group_number);
                        campusLayout.setVisibility(View.GONE);
                        eduDateLayout.setVisibility(View.GONE);
                    }else{
                        classNameKey.setText(R.string.course_info_name);
                        classNumberKey.setText(R.string.course_info_number);
                        campusLayout.setVisibility(View.GONE);
                        eduDateLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result with data is forwarded whatever its request code, so a successful join
        // closes this screen too.
        if (resultCode == Activity.RESULT_OK && data != null) {
            setResultAndFinish(data);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            Activity a = getActivity();
            a.onBackPressed();
        }else if(id == R.id.join){
            startJoin(groupInfo);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        classNameKey = (TextView) view.findViewById(R.id.class_name_key);
        classNameText = (TextView) view.findViewById(R.id.class_name);
        classNumberKey = (TextView) view.findViewById(R.id.class_number_key);
        classNumberText = (TextView) view.findViewById(R.id.class_number);
        classDescText = (TextView) view.findViewById(R.id.class_desc);
        schoolNameLayout  =view.findViewById(R.id.school_name_layout);
        campusLayout = view.findViewById(R.id.campus_layout);
        campusNameText = (TextView) view.findViewById(R.id.campus_name);
        eduDateLayout = view.findViewById(R.id.edu_date_layout);
        groupEduDateText = (TextView) view.findViewById(R.id.group_edu_date);
        schoolNameText = (TextView) view.findViewById(R.id.school_name);
        joinButton = (Button) view.findViewById(R.id.join);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        titleText = (TextView) view.findViewById(R.id.title_text);
        // The join button is always shown, and its label comes from getJoinTextRes.
        joinButton.setVisibility(View.VISIBLE);
        joinButton.setOnClickListener(this);
        joinButton.setText(getJoinTextRes());
        initHandler();
    }
}
