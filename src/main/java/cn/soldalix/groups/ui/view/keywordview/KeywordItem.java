/*
 * Holds one keyword's text, selection flag, view and index.
 */
package cn.soldalix.groups.ui.view.keywordview;

import android.widget.TextView;

public class KeywordItem {
    public String text;
    public boolean selected;
    public TextView textView;
    public int index;
}
