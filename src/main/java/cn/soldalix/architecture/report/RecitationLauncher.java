/*
 * Binds the recitation score text of a message card, using the message remark as a student flag
 * and the last score type saved in the preferences.
 */
package cn.soldalix.architecture.report;

import android.content.Context;

import cn.soldalix.architecture.score.recite.RecitationScoreHelper;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.ui.view.MessageCardViewHolder;

public class RecitationLauncher {
    public static void launchReport(Context context, MessageCardViewHolder holder,
                                    Message2 msgInfo, String courseDetails, boolean isNormal) {
        UserInfo.getInstance().getUserId();
        String options = msgInfo.getRemark();
        // A remark of exactly "1" passes true as isStudent; null or any other text passes false.
        boolean isStudent = isFlagOn(options);

        String lastScoreType = AppPreferences.getReciteLastScoreType(context);
        RecitationScoreHelper.bindScoreText(context, holder, msgInfo, isStudent,
                lastScoreType);
    }

    public static boolean isFlagOn(String value) {
        return "1".equals(value);
    }

    /**
     * The content types of the replies a recitation detail can score.
     */
    public static class MessageTypes {

        /** Every recitation reply can be scored except a shared link. */
        public static boolean isSupported(String contentType) {
            // A null content type counts as supported, since only the exact text url is rejected.
            return !"url".equals(contentType);
        }
    }
}
