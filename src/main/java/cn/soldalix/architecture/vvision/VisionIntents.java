/*
 * Builds the intent for VVisionPlaceFragment. A null placeId means adding a new place, and the
 * list of existing place ids lets the picker leave those places out.
 */
package cn.soldalix.architecture.vvision;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Intents into the VVision place screen. The ids of the places already set up go along, so a new
 * place can only be one of the others.
 */
public class VisionIntents {

    /** A new VVision place. */
    public static Intent createIntent(Context context, String groupNumber, ArrayList<String> placeIds) {
        return createIntent(context, groupNumber, null, placeIds);
    }

    /** The VVision place with this id. */
    public static Intent createIntent(Context context, String groupNumber, String placeId, ArrayList<String> placeIds) {
        Intent intent = VVisionPlaceFragment.createActivityIntent(context, VVisionPlaceFragment.class);
        intent.putExtra("group_number", groupNumber);
        // The id is put even when it is null, so the fragment reads null and treats the place as
        // new.
        intent.putExtra("place_id", placeId);
        intent.putStringArrayListExtra("place_ids", placeIds);
        return intent;
    }
}
