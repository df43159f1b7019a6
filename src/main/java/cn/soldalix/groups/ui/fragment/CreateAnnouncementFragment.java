/*
 * Shows a read-only title and text passed in as arguments. onCreate copies them into fields, and
 * onViewCreated puts them on screen, showing null as empty.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The announcement of a call message (message 116401 with msg type "2"): the message's title in
 * the title bar and the announcement text handed in as "text".
 */
@FragmentName("CreateAnnouncementFragment")
public class CreateAnnouncementFragment extends TitleBarFragment {

    private String title;
    private String text;

    @Override
    protected int getLayoutRes() {
        return R.layout.create_announcement;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both fields stay null, and the screen shows an empty title and an
        // empty text.
        if (args != null) {
            title = args.getString("title");
            text = args.getString("text");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set only after the base class has built its view. nullToEmpty keeps a
        // missing title from reaching the title bar as null.
        setTitle2(StringUtils.nullToEmpty(title));
        ((TextView) view.findViewById(R.id.announcement_text)).setText(StringUtils.nullToEmpty(text));
    }
}
