/*
 * Uses the content-list publisher as it is and only answers hasTipHeader with false, so no tip row
 * is placed above the records.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.utils.FragmentName;

/**
 * A publisher of a list of records on the content-list publisher (which sends type 1143 as
 * 114301), for screens that may put a tip row above the records and say so through
 * hasTipHeader.
 */
@FragmentName("PublishListFragment")
public class PublishListFragment extends BaseContentListFragment {

    /** Whether the screen adds a tip row above the records; none here. */
    public boolean hasTipHeader() {
        return false;
    }
}
