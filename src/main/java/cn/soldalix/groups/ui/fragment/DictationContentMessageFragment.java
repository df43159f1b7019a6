/*
 * Shows the explanation texts of a dictation exercise as one numbered, read-only text. onCreate
 * reads the group name and Praxis JSON from the arguments, onViewCreated sets up the title bar and
 * the view sections, and onActivityCreated fills the text view by parsing the JSON again in
 * buildContentText.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 听写内容消息展示
 */

@FragmentName("DictationContentMessageFragment")
public class DictationContentMessageFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * Arguments copied in onCreate; praxisList is only used there to check that the exercise has
     * questions.
     */
    private String groupName;
    private String extensionJson;
    private List<Question> praxisList;

    private ExpandTextView contentView;

    /**
     * Builds one formatted line per question that has a non-empty explanation, numbered by its
     * position among the non-null questions. Example: explanations "a", empty, "c" give entries
     * numbered 1 and 3. A newline follows every entry except at the last position, so a last
     * question with no explanation leaves a trailing newline. An empty string is returned when
     * there is nothing to show.
     */
    private String buildContentText(String extendJson) {
        if (!StringUtils.isEmpty(extendJson)) {
            Praxis info = Praxis.fromJson(extendJson);
            if (info == null) {
                return "";
            }

            List<Question> praxisList = info.getQuestions();
            if (praxisList == null || praxisList.isEmpty()) {
                return "";
            }

            StringBuilder sb = null;
            int num = 1;
            for (Question info1 : praxisList) {
                if (info1 != null) {
                    String content = info1.getExplain();
                    if (!StringUtils.isEmpty(content)) {
                        if (sb == null) {
                            sb = new StringBuilder();
                        }
                        sb.append(getString(R.string.dictation_content_count, num, content));
                        if (num != praxisList.size()) {
                            sb.append("\n");
                        }
                    }
                    // The counter also advances for questions without an explanation, so the
                    // numbers match question positions.
                    num++;
                }
            }
            if (sb != null) {
                return sb.toString();
            }
        }
        return "";
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_set_model_esssay_message_detial_view, container, false);
    }

    /**
     * contentView is assigned in onViewCreated, which runs before onActivityCreated, so it is set
     * here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contentView.setText(StringUtils.nullToEmpty(buildContentText(extensionJson)));
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.title_left_img_btn) {
            this.getActivity().onBackPressed();
        }
    }

    /**
     * Missing arguments or an empty JSON string leave the screen open with empty text; the
     * fragment closes only for JSON that fails to parse or that has no questions.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("group_name")) {
            groupName = bundle.getString("group_name");
        }
        if (bundle.containsKey("extension_json")) {
            extensionJson = bundle.getString("extension_json");
        }
        if (!StringUtils.isEmpty(extensionJson)) {
            Praxis contentInfo = Praxis.fromJson(extensionJson);
            if (contentInfo != null) {
                praxisList = contentInfo.getQuestions();
                if (praxisList == null || praxisList.isEmpty()) {
                    closeSelf();
                }
            } else {
                closeSelf();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.dictation_detail_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The shared layout also holds a progress view and a web view; only the root and the text
        // section stay visible.
        view.findViewById(R.id.root_view).setVisibility(View.VISIBLE);
        view.findViewById(R.id.progress).setVisibility(View.GONE);
        view.findViewById(R.id.webview).setVisibility(View.GONE);

        View actionView = view.findViewById(R.id.section_view);
        actionView.setVisibility(View.VISIBLE);
        TextView titleView = (TextView) actionView.findViewById(R.id.section_title);
        titleView.setText(R.string.dictation_content);

        contentView = (ExpandTextView) view.findViewById(R.id.content_text);
        contentView.setVisibility(View.VISIBLE);
    }

}
