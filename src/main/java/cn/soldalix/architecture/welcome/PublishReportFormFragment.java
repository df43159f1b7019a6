/*
 * Shows the report-form publishing screen with its title and a confirm image button. The class
 * itself collects no input and builds no result.
 */
package cn.soldalix.architecture.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 发布报备表
 */
@FragmentName("PublishReportFormFragment")
public class PublishReportFormFragment extends BaseFragment2 {

    /**
     * Confirm handling is left entirely to BaseFragment2, so nothing is validated or returned
     * here.
     */
    @Override
    protected void onLeftButtonClick(View view, int resultCode) {
        super.onLeftButtonClick(view, resultCode);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.report_form_publish_title);
        LinearLayout rootView = (LinearLayout) view.findViewById(R.id.root_view);


        // The confirm button calls onLeftButtonClick, which only passes the click to the superclass.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    protected int getLayoutId() {
        // root_view in this layout must be a LinearLayout, because onViewCreated casts it to one.
        return R.layout.publish_report_from;
    }
}
