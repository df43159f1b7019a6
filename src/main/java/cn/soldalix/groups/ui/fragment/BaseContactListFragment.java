/*
 * Fills BaseItemListFragment's title and subtitle for each row from a chain of hooks, taking the
 * first hook that returns non-null. Every hook returns null here, so a subclass must override at
 * least one of them. The row layout and screen layout come from getItemLayout and getLayoutResId,
 * which subclasses may replace.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;

/**
 * A list screen of contacts (groups, members, clients ...) with a title and a subtitle per row:
 * BaseItemListFragment with several hooks for the row texts. The first of a row's title hooks
 * that gives a text is shown as its title, and the same for its subtitle.
 */
public abstract class BaseContactListFragment<T> extends BaseItemListFragment<T> {

    /** The row layout (getItemLayout). */
    @Override
    protected int getItemLayoutId() {
        return getItemLayout();
    }

    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }

    /** The screen's layout (getLayoutResId; it holds the list R.id.list). */
    @Override
    protected int getFragmentLayoutResId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return R.layout.pref_list_view;
    }

    @Override
    protected String getItemTitle(T item) {
        // Only null falls through, so a hook returning "" shows an empty title. For example, if
        // getTitle gives null and getTitleText gives "Sales", the title is "Sales"; if every hook
        // gives null, the title is null.
        String text = getTitle(item);
        if (text == null) {
            text = getItemTitleOf(item);
        }
        if (text == null) {
            text = getTitleText(item);
        }
        if (text == null) {
            text = toItemTitle(item);
        }
        if (text == null) {
            text = getItemValue(item);
        }
        return text;
    }

    @Override
    protected String getItemSubtitle(T item) {
        // Same rule with six hooks: getItemKey is reached only when getItemName, getItemLabel and
        // all earlier hooks give null.
        String text = getSubtitle(item);
        if (text == null) {
            text = getItemSubtitleOf(item);
        }
        if (text == null) {
            text = getSubtitleText(item);
        }
        if (text == null) {
            text = getItemName(item);
        }
        if (text == null) {
            text = getItemLabel(item);
        }
        if (text == null) {
            text = getItemKey(item);
        }
        return text;
    }

    // The row title hooks; null means "not given here".

    protected String getTitle(T item) {
        return null;
    }

    protected String getItemTitleOf(Object item) {
        return null;
    }

    protected String getTitleText(Object item) {
        return null;
    }

    protected String toItemTitle(Object item) {
        return null;
    }

    protected String getItemValue(Object item) {
        return null;
    }

    // The row subtitle hooks; null means "not given here".

    protected String getSubtitle(T item) {
        return null;
    }

    protected String getItemSubtitleOf(Object item) {
        return null;
    }

    protected String getSubtitleText(Object item) {
        return null;
    }

    protected String getItemName(Object item) {
        return null;
    }

    protected String getItemLabel(Object item) {
        return null;
    }

    protected String getItemKey(Object item) {
        return null;
    }
}
