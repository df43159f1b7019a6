package cn.soldalix.groups.ui.base;

/**
 * Something that can show a short text to the user (a screen's toast), used by
 * {@link cn.soldalix.groups.utils.UIAction#showResponseError} to report a failed request.
 */
public interface TextPresenter {
    void showText(CharSequence text);
}
