/*
 * Builds the intent for the inherited recitation detail as a message search. The options fix type
 * 1186, content type 7 and the message id as keyword, and are serialized into the options extra.
 * The extras also carry the group number, the extension as text and a remark flag.
 */
package cn.soldalix.architecture.recite;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.architecture.recitation.RecitationMessageDetailFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The detail of one recitation (1186) message: the children's recitations, which the teacher
 * scores. Opened from the message card; the message id is the search keyword, as the report
 * table opens the same detail.
 */
@FragmentName("ReciteDetailFragment")
public class ReciteDetailFragment extends RecitationMessageDetailFragment {

    public static Intent getIntent(Context context, String msgId, String groupNumber, String extension) {
        // Recitation detail always searches as group type 2.
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(null, groupNumber, "2", null);
        options.setKeyword(msgId);
        options.setContentType(7);
        options.setMessageType("1186");
        // The title is resolved from resources in the caller's context and travels inside the
        // options JSON.
        options.setTitle(context.getString(R.string.recitation_detial_title));
        Intent intent = createActivityIntent(context, ReciteDetailFragment.class);
        intent.putExtra("options", options.toJson());
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("text", extension);
        intent.putExtra("remark", true);
        return intent;
    }
}
