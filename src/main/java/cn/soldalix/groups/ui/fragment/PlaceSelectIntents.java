/*
 * Builds the intent that opens the place picker fragment in its own activity. The intent carries
 * the group id, the user id and the ids of the places to check at the start as extras.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.ui.base.BaseResponseFragment;

/**
 * Intents of the monitoring place picker ({@link SelectVisionPlacesFragment}), which returns the
 * chosen places as "place_list" (ArrayList of VVisionResp.Place).
 */
public final class PlaceSelectIntents {

    /**
     * Only holds a static intent builder, so it is never instantiated.
     */
    private PlaceSelectIntents() {
    }

    /**
     * The picker of the places of a group's school; placeIds are the places checked at the start.
     */
    public static Intent newIntent(Context context, String groupId, String userId, List<String> placeIds) {
        Intent intent = BaseResponseFragment.createActivityIntent(context, SelectVisionPlacesFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("user_id", userId);
        // A null placeIds list becomes an empty list. Any other list is copied into the ArrayList
        // that putStringArrayListExtra requires, so later changes to the caller's list do not
        // reach the intent.
        intent.putStringArrayListExtra("place_ids", placeIds == null ? new ArrayList<String>() : new ArrayList<String>(placeIds));
        return intent;
    }
}
