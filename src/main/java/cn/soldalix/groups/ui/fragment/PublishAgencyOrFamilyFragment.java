/*
 * Opens the generic PublishMessageFragment unchanged, except that getTitleRes supplies the
 * agency-or-family title string.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a agency or family message (PublishMessage opens it for type 1048): the generic publisher under
 * its own title.
 */
@FragmentName("PublishAgencyOrFamilyFragment")
public class PublishAgencyOrFamilyFragment extends PublishMessageFragment {

    @Override
    protected int getTitleRes() {
        return R.string.publish_agency_or_family_title;
    }
}
