/*
 * Reuses the sign screen's three status choices and its title handling, and changes only the title
 * resource that onViewCreated sets.
 */
package cn.soldalix.architecture.approval;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Replying to a document (1248) from its message card: the same choices as signing it.
 */
@FragmentName("ApprovalReplyFragment")
public class ApprovalReplyFragment extends ApprovalSignFragment {

    @Override
    protected int getTitleRes() {
        return R.string.document_reply_title;
    }
}
