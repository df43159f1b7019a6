/*
 * Shows a spoken-answer message along with the text that was read and its stored evaluation. After
 * the superclass binds the message card, the text is read from the local record of the parent
 * message named by the parent_id argument. When the viewed message carries evaluation JSON, its
 * score appears in titleView and flagged words are colored red in the text.
 */
package cn.soldalix.groups.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.BaseResult;
import cn.soldalix.groups.logic.transport.data.SentenceScore;
import cn.soldalix.groups.logic.transport.data.SentenceScore2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 口语测评详细信息界面
 *
 */
@FragmentName(value = "VoiceMessageDetailFragment")
public class ParentMessageFragment extends ViewMessageFragment {

    private TextView contentView;
    private String parentId;
    private View resultView;
    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.voice_detail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names the message whose content is displayed as the text that was read.
        parentId = getArguments().getString("parent_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = (TextView) view.findViewById(R.id.voice_content);
        resultView = view.findViewById(R.id.result_view);
        resultView.setVisibility(View.GONE);
        titleView = (TextView) view.findViewById(R.id.voice_title);
    }

    @Override
    protected void bindMessageCard(Message2 message) {
        super.bindMessageCard(message);
        // groupNumber comes from the superclass; without a local record nothing is shown and the
        // result view stays hidden.
        ContentQueries.BaseRecord record = ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), parentId, getUserId2());
        if (record != null) {
            contentView.setText(StringUtils.nullToEmpty(record.getContent()));
            String msgResult = message.getMsgJson();
            // Messages without evaluation JSON show only the text.
            if(!StringUtils.isEmpty(msgResult)) {
                BaseResult result = BaseResult.fromJson(msgResult);
                if(result != null) {
                    resultView.setVisibility(View.VISIBLE);
                    float scored = result.getScore();
                    // At most two decimals: 87.456 shows as "87.46" and 90.0 as "90".
                    DecimalFormat format = new DecimalFormat("#.##");
                    String score = format.format(scored);
                    titleView.setText(getString(R.string.voice_result_fmt, score));
                    highlightKeywords(result);
                }
            }
        }
    }

    /**
     * Flags each word whose status is not 0 or whose score is below 3.0, searching the lowercased
     * text from the end of that word's previous match; for "cat" at 4 in a 12-character text the
     * red span runs from 4 to 8.
     */
    private void highlightKeywords(BaseResult result) {
        if (result != null) {
            List<SentenceScore> list = result.getSentences();
            if (list != null && !list.isEmpty()) {
                String contentText = contentView.getText().toString();
                if (!StringUtils.isEmpty(contentText)) {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(contentText);
                    contentText = contentText.toLowerCase();
                    int max = -1, no = 0;
                    Map<String, Integer> highLightedMaps = new HashMap<String, Integer>();
                    for (SentenceScore score : list) {
                        List<SentenceScore2> s2 = score.getWords();
                        if (s2 == null || s2.isEmpty()) {
                            continue;
                        }
                        for (SentenceScore2 score2 : s2) {
                            if (score2.getStatus() != 0 || score2.getScore() < 3.0F) {
                                String keyword = score2.getWord();
                                if (!StringUtils.isEmpty(keyword)) {
                                    if (!highLightedMaps.containsKey(keyword)) {
                                        highLightedMaps.put(keyword, 0);
                                    }
                                    max = contentText.indexOf(keyword, highLightedMaps.get(keyword).intValue());
                                    if (max >= 0) {
                                        no = max + keyword.length();
                                        // Keeps the span end inside the text when the match
                                        // reaches its last character.
                                        if (no >= contentText.length()) {
                                            no = contentText.length() - 1;
                                        }
                                        highLightedMaps.put(keyword, no);
                                        stringBuilder.setSpan(
                                                new ForegroundColorSpan(Color.RED),
                                                max, no + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            }
                        }
                    }

                    contentView.setText(stringBuilder);
                }
            }
        }
    }

}
