/*
 * Wraps GroupMembers.createIntent and its two option setters, so a caller configures the picker in
 * one call and gets back an intent ready to start.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.GroupMembers;

import java.util.ArrayList;

/**
 * Builds the group member picker (GroupMembers in selection mode) with its options in one call;
 * the picked members come back as JSON under "text".
 */
public final class MemberPickerUtils {

    private MemberPickerUtils() {
    }

    /**
     * @param multi         several members can be picked
     * @param showSelectAll the picker offers "select all"
     * @param defaultShow   the list the picker opens on
     * @param selectedIds   members shown as already picked (may be null)
     * @param filterIds     members left out of the list (may be null)
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String title,
                                   boolean multi, boolean showSelectAll, int defaultShow,
                                   ArrayList<String> selectedIds, ArrayList<String> filterIds) {
        // The selection and filter lists are handed to GroupMembers as given, so a null passes
        // through to its own handling.
        Intent intent = GroupMembers.createIntent(context, groupId, groupNumber, title, multi, selectedIds, filterIds);
        // The two options go onto the intent after it is built, so they land in the same extras.
        GroupMembers.putShowSelectAll(intent, showSelectAll);
        GroupMembers.putDefaultShow(intent, defaultShow);
        return intent;
    }
}
