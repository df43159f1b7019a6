/*
 * A single forwarding entry point to the recitation publish screen.
 */
package cn.soldalix.architecture.recitation;

import android.content.Context;
import android.content.Intent;

/**
 * Intents into the recitation app.
 */
public class RecitationIntents {

    /**
     * Publishing a recitation of the given message type.
     */
    public static Intent createIntent(Context context, String schoolId, String groupId, String classId,
                                      String groupType, String messageType) {
        // groupId and classId go in as the groupNumber and groupName arguments of newIntent.
        return PublishRecitationFragment.newIntent(context, schoolId, groupId, classId, groupType, messageType);
    }
}
