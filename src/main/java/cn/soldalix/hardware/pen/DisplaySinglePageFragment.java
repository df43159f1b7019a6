/*
 * Shows one handwritten page in full. onViewCreated finds the views and fills the page label.
 * onActivityCreated then calls initPageView only when drawsPageAtOnce allows it, and onDestroyView
 * pauses the renderer and stops the drawing thread. initPageView sizes the background image to the
 * renderer's view size, starts a redraw of the renderer's page into drawView on a new
 * single-thread executor, and installs a handler that moves the progress bar. Subclasses change
 * where the renderer comes from through getPageView, and they can put off initPageView until their
 * data is ready.
 */
package cn.soldalix.hardware.pen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.DrawView;
import cn.soldalix.groups.ui.view.PenStrokeRenderer;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.ThreadPoolHelper;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@FragmentName("DisplaySinglePageFragment")
public class DisplaySinglePageFragment extends TitleBarFragment {

    @SimpleAutowire("number1")
    protected Integer mPageId;
    @SimpleAutowire("number2")
    protected Integer mTotalPage;

    protected DrawView drawView;

    private ExecutorService executor;

    private ProgressBar progressBar;
    private ImageView bookBgImageView;

    /**
     * pageId and totalPage are handed to IntentAutowire with this class, which fills the autowired
     * fields from them; the status bar is kept non-transparent.
     */
    public static Intent createIntent(Context context, Integer pageId, int totalPage) {
        Intent localIntent = createActivityIntent(context, DisplaySinglePageFragment.class);
        localIntent.putExtra("status_bar_not_transparent", false);
        return IntentAutowire.injectIntent(localIntent, DisplaySinglePageFragment.class, pageId, totalPage);
    }

    /**
     * The base page view is the renderer that the list screen stores in MGApp.penStrokeRenderer before
     * starting this screen; subclasses override this to supply their own.
     */
    protected PenStrokeRenderer getPageView() {
        return MGApp.getInstance().penStrokeRenderer;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.display_single_page;
    }

    /**
     * When this returns false, onActivityCreated skips initPageView, and the subclass must call it
     * itself once getPageView returns a renderer that holds its page.
     */
    protected boolean drawsPageAtOnce() {
        return true;
    }

    /**
     * Needs bookBgImageView and drawView from onViewCreated and a non-null getPageView(). Each
     * call creates a new executor, and only the last one is kept for the shutdown in
     * onDestroyView.
     */
    protected void initPageView() {
        ViewGroup.LayoutParams params = bookBgImageView.getLayoutParams();
        params.width = (int) getPageView().getViewWidth();
        params.height = (int) getPageView().getViewHeight();
        bookBgImageView.setLayoutParams(params);
        // 设置允许回调
        getPageView().setPaused(false);
        executor = Executors.newSingleThreadExecutor();
        // 绘图
        getPageView().submitRedraw(drawView, executor, getPageView().getPage(), 15);
        // 设置回调handler
        getPageView().setHandler(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only messages with what 124 are acted on: arg1 goes to the progress bar unless
                // it is above 100. Returning false leaves the message to the Handler's own
                // handleMessage.
                if (msg.what == 124) {
                    int progress = msg.arg1;
                    if (progress <= 100) {
                        progressBar.setProgress(progress);
                    }
                }
                return false;
            }
        }));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (drawsPageAtOnce()) {
            initPageView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A subclass may return null here when it never built a renderer, so the pause is guarded.
        if (getPageView() != null) {
            getPageView().setPaused(true);
        }
        if (executor != null) {
            ThreadPoolHelper.shutdownGracefully(executor, 0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back_pressed, this);
        drawView = (DrawView) view.findViewById(R.id.draw_view);

        // mPageId is zero-based, so page 0 of 5 reads as 1 of 5.
        TextView pageTextView = (TextView) findContentView(R.id.page_indication_text_view);
        pageTextView.setText(AppResources.getFormattedString(R.string.text_page_indication_string,
                mPageId + 1, mTotalPage));

        progressBar=(ProgressBar)findContentView(R.id.progress_bar);

        bookBgImageView = (ImageView) findContentView(R.id.bookBgImageView);

    }


}
