/*
 * Fills the commend screen's category list with three sign statuses and sets the screen title once
 * the view exists. addCategories supplies the entries the base class offers, and getTitleRes is
 * the hook that subclasses override to rename the screen.
 */
package cn.soldalix.architecture.approval;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * Signing a document (1248) that reached the user: marked as read ("10"), passed to the next
 * handler ("6") or handled ("8"). Read and handled add the user as an executor, as the approval
 * screen does for these statuses.
 */
@FragmentName("ApprovalSignFragment")
public class ApprovalSignFragment extends ApprovalCommendFragment {

    @Override
    protected void addCategories(List<CategoryResp.Category> items) {
        // Each entry pairs a label resource with its status code.
        items.add(createCategory(R.string.document_sign_read, "10"));
        items.add(createCategory(R.string.approval_next_step_person, "6"));
        items.add(createCategory(R.string.document_handled, "8"));
    }

    protected int getTitleRes() {
        return R.string.document_sign_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title goes through getTitleRes, so a subclass such as the reply screen gets its own
        // title without overriding this method.
        UIAction.setFragmentTitleRes(this, getTitleRes());
    }
}
