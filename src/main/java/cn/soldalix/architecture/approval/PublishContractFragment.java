/*
 * Shows the parent class's document publishing form unchanged and overrides only the title
 * resource used for the screen.
 */
package cn.soldalix.architecture.approval;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a document for approval (1248): the document form (title, number, category,
 * approvers in order, readers), under its own title.
 */
@FragmentName("PublishContractFragment")
public class PublishContractFragment extends PublishDocumentFragment {

    @Override
    protected int getTitleRes() {
        return R.string.publish_contract_title;
    }
}
