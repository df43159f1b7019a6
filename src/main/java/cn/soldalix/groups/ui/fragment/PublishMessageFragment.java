/*
 * Generic text publisher with three optional arguments. onCreate reads the preset text, the title
 * and the chapter text. getTitle then prefers the title argument over the base title, and
 * onViewCreated fills the editor and the chapter row once the base view exists. Subclasses change
 * only the title resource or the message type.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The generic publisher PublishMessage falls back to for a type without a screen of its own: a
 * text message of the "message_type" argument to the group, its box filled from the "text"
 * argument, its title from the "title" argument, and the "chapter_info_text" argument shown in
 * the chapter row.
 */
@FragmentName("PublishMessageFragment")
public class PublishMessageFragment extends BasePublishFragment {

    private String presetText;
    private String presetTitle;
    private String chapterInfoText;

    /**
     * The arguments are read before any view is built, so getTitle and onViewCreated can already
     * see them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            presetText = args.getString("text");
            presetTitle = args.getString("title");
            chapterInfoText = args.getString("chapter_info_text");
        }
    }

    @Override
    protected String getTitle() {
        // A null or empty title argument falls back to the base class title.
        if (!StringUtils.isEmpty(presetTitle)) {
            return presetTitle;
        }
        return super.getTitle();
    }

    @Override
    protected boolean hasChapterInfo() {
        return !StringUtils.isEmpty(chapterInfoText);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText edit = getContentEditText();
        // The editor is filled only on a fresh start. When savedInstanceState is non-null, the
        // text restored from that state is kept rather than overwritten. The cursor is placed
        // after the preset text.
        if (edit != null && savedInstanceState == null && !StringUtils.isEmpty(presetText)) {
            edit.setText(presetText);
            edit.setSelection(edit.getText().length());
        }
        TextView chapter = (TextView) view.findViewById(R.id.chapter_info);
        // The chapter row is filled only when the chapter text is non-empty, and only if the
        // layout has R.id.chapter_info.
        if (chapter != null && hasChapterInfo()) {
            chapter.setText(chapterInfoText);
        }
    }
}
