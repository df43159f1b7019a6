/*
 * Place-reservation variant of the message search list: showDismissDialog returns false, and the
 * type-support, normal-type, reply-input and footer checks all return true.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.utils.FragmentName;

@FragmentName(value = "SearchPlaceReserveFragment")
public class SearchPlaceReserveFragment extends SearchMessageFragment {

    protected boolean showDismissDialog(String message) {
        return false;
    }

    @Override
    protected boolean isSupportedType() {
        return true;
    }

    @Override
    protected boolean isNormalType() {
        return true;
    }

    @Override
    protected boolean supportsReplyInput() {
        return true;
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }
}
