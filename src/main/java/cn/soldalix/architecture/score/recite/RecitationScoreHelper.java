/*
 * Fills the footer text of a message card with a recitation score line. showScore works out from
 * the message's remark JSON whether it is marked for appraisal, reads the last homework score type
 * from preferences, and hands both to bindScoreText. When the item has an extension type, type "2"
 * hides the plan entry view and leaves the text empty, while other types format the extension type
 * into the recite-score string. With no extension type, a marked item shows the record-score label
 * and an unmarked one hides the footer.
 */
package cn.soldalix.architecture.score.recite;

import android.content.Context;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.view.MessageCardViewHolder;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 背诵的分数展示
 */
public class RecitationScoreHelper {

    /**
     * 显示评分
     */
    public static void showScore(Context context,
                                 MessageCardViewHolder holder,
                                 Message2 item,
                                 String fromWhere,
                                 boolean isDetail) {
        boolean isMarked = isScoreMarked(item.getRemark());

        String scoreType = AppPreferences.getHomeWorkLastScoreType(context);
        bindScoreText(context, holder, item, isMarked, scoreType);
    }

    public static void bindScoreText(Context context,
                                     MessageCardViewHolder holder,
                                     Message2 item,
                                     boolean isMarked,
                                     String scoreType) {

        View planEntryView = holder.getPlanEntryView(true);
        holder.footerText.setVisibility(View.VISIBLE);

        String t = "";
        String extensionType = item.getExtensionType();
        if (isNotEmpty(extensionType)) {
            // equals is called on scoreType, so it must be non-null whenever the item has a
            // non-blank extension type.
            if (scoreType.equals("2")){
                t = "";
                planEntryView.setVisibility(View.GONE);
            }else {
                if ("1".equals(scoreType)){
                    extensionType = item.getExtensionType();
                }
                String reciteScore = context.getResources().getString(R.string.recitation_recite_score);
                // The extension type is substituted into the recite-score resource string as the
                // score shown.
                t = String.format(reciteScore, extensionType);
            }
        } else {
            if (isMarked) {
                t = context.getResources().getString(R.string.action_record_score);
            } else {
                t = "";
                // The footer is hidden only on this branch. It is made visible at the start of
                // each bind, so other branches show it again on a recycled holder.
                holder.footerText.setVisibility(View.GONE);
            }
        }

        holder.footerText.setText(t);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotBlank(s);
    }

    /**
     * An empty remark counts as unmarked. Otherwise the remark is parsed as appraisal JSON, and
     * the result is true only when its appraisable flag is 1; a missing flag is treated as 0,
     * giving false.
     */
    public static boolean isScoreMarked(String remark) {
        boolean result = false;
        Integer scoreMark = 0;
        if (StringUtils.isEmpty(remark)) {
            scoreMark = 0;
        } else {
            Message.AppraiseInfo appraiseInfo = Message.AppraiseInfo.fromJsonString(remark);
            Integer mark = appraiseInfo.getIsAppraiseable();
            scoreMark = mark == null ? 0 : mark;
        }
        // scoreMark is unboxed for the comparison, so any Integer holding 1 matches.
        if (scoreMark != null && scoreMark == 1) {
            result = true;
        }

        return result;
    }
}
