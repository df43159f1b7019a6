/*
 * Builds the Intent for a group app screen, putting the message type, group type and group number
 * under the keys those screens read from their arguments.
 */
package cn.soldalix.groups.ui.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.utils.IntentFactory;

/**
 * Intents for screens opened for an app (message type) of a group.
 */
public class FragmentIntents {

    /** The screen with the app's message type and the group's type and number. */
    public static Intent newIntent(Context context, Class<? extends Fragment> clazz, String messageType,
                                   String groupType, String groupNumber) {
        Intent intent = IntentFactory.create(context, clazz);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }
}
