/*
 * Makes a progress bar that only spins and shows no fixed progress.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning indicator of the loading dialog: an indeterminate progress bar.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        super(context);
        // Setting it after super overrides an indeterminate value given in XML.
        setIndeterminate(true);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
