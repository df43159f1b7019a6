/*
 * WebView that enables JavaScript and registers an image bridge named imageListener. After each
 * page finishes, PageWebViewClient injects a script that gives every image not inside a link a
 * click handler. A click calls the bridge's openImage, which opens the image viewer activity. The
 * client classes route platform callbacks through final overrides, which cast the WebView to
 * MGWebView and call overridable hooks, so they must only be attached to an MGWebView. JsInterface
 * is a separate bridge that parses command JSON from the page and posts it to a Handler.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.CommandData;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * 对 WebView 的封装，点击页面中的图片时打开图片浏览
 *
 */
public class MGWebView extends WebView {

    /**
     * Defaults to true, which makes every measure pass also request a redraw.
     */
    private boolean invalidateOnMeasure = true;

    public MGWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSettings();
    }

    public MGWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    public MGWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public MGWebView(Context context) {
        super(context);
        initSettings();
    }

    public MGWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initSettings();
    }

    /**
     * The script walks from each img element up to five ancestors looking for an A tag. Images
     * inside a link keep the link behaviour; every other image gets an onclick that passes its src
     * to window.imageListener.openImage.
     */
    public static void injectImageClickScript(WebView view) {
        String script = "javascript: (function() {\n" +
                "    var objs = document.getElementsByTagName(\"img\");\n" +
                "    var objNode;\n" +
                "    var node;\n" +
                "    var wrapByA;\n" +
                "    for (var i = 0; i < objs.length; i++) {\n" +
                "        objNode = objs[i];\n" +
                "        node = objNode.parentElement;\n" +
                "        wrapByA = false;\n" +
                "        for (var j = 0; j < 5; j++) {\n" +
                "            if (node.tagName == 'a' || node.tagName == 'A') {\n" +
                "                wrapByA = true;\n" +
                "                break;\n" +
                "            }\n" +
                "            node = node.parentElement;\n" +
                "            if (!node) {\n" +
                "                break;\n" +
                "            }\n" +
                "        }\n" +
                "        if (!wrapByA) {\n" +
                "            objNode.onclick = function() {\n" +
                "                window.imageListener.openImage(this.src);\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "})()";
        // A javascript: URL runs the function inside the page currently loaded in the view.
        view.loadUrl(script);
    }

    @SuppressLint("AddJavascriptInterface")
    protected void initSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The name must match window.imageListener used by the injected script.
        addJavascriptInterface(new ImageJsInterface(getContext()), "imageListener");
    }

    @Override
    public void destroy() {
        try {
            // On API 22 and later the view is detached from its parent and emptied before the
            // platform destroy. Any exception from these steps is caught and printed rather than
            // thrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                ViewParent parent = getParent();
                if (null != parent) {
                    ((ViewGroup)parent).removeView(this);
                }
                removeAllViews();
            }
            super.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (invalidateOnMeasure) {
            invalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setInvalidateOnMeasure(boolean invalidateOnMeasure) {
        this.invalidateOnMeasure = invalidateOnMeasure;
    }

    /**
     * Subclasses override the MGWebView-typed hooks; the final platform callbacks below cast and
     * forward to them.
     */
    public static class PageChromeClient extends WebChromeClient {

        /**
         * 标题被接收
         *
         * @param view  WebView对象
         * @param title 页面标题
         */
        public void onPageTitleReceived(MGWebView view, String title) {
            // Default hook keeps the platform behaviour; override it to react to the page title.
            super.onReceivedTitle(view, title);
        }

        public boolean showFileChooser(MGWebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(view, filePathCallback, fileChooserParams);
        }

        //region internal
        @Override
        public final void onReceivedTitle(WebView view, String title) {
            onPageTitleReceived((MGWebView)view, title);
        }

        @Override
        public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return showFileChooser((MGWebView)webView, filePathCallback, fileChooserParams);
        }

        //endregion
    }

    public static class PageWebViewClient extends WebViewClient {

        /**
         * Subclasses may clear this to keep the image click script out of loaded pages.
         */
        protected boolean injectScripts = true;

        /**
         * 页面载入完毕
         *
         * @param view WebView对象
         * @param url  当前url
         * @see #onPageFinished(WebView, String)
         */
        public void onPageFinishedHook(MGWebView view, String url) {
            // Calls the platform callback first, then injects the image script once the page has
            // finished loading.
            super.onPageFinished(view, url);
            if (injectScripts) {
                MGWebView.injectImageClickScript(view);
            }
        }

        /**
         * 请求的url即将被载入
         *
         * @param view   WebView对象
         * @param url    请求的url
         * @param result 网页图标
         */
        public void onPageStartedHook(MGWebView view, String url, Bitmap result) {
            super.onPageStarted(view, url, result);
        }

        /**
         * 加载页面错误
         *
         * @param view        MGWebView对象
         * @param errCode     错误码
         * @param description 错误描述
         * @param failingUrl  当前错误的url
         * @see #onReceivedError(WebView, int, String, String)
         */
        public void onPageError(MGWebView view, int errCode, String description, String failingUrl) {
            super.onReceivedError(view, errCode, description, failingUrl);
        }

        /**
         * 是否在当前WebView中打开链接
         *
         * @param view WebView对象
         * @param url  请求的url
         * @return true拦截加载，false放行
         * @see #shouldOverrideUrlLoading(WebView, String)
         */
        public boolean shouldOverrideUrl(MGWebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        //region internal
        @Override
        public final void onPageFinished(WebView view, String url) {
            onPageFinishedHook((MGWebView)view, url);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap result) {
            onPageStartedHook((MGWebView)view, url, result);
        }

        @Override
        public final void onReceivedError(WebView view, int errCode, String description, String failingUrl) {
            onPageError((MGWebView) view, errCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrl((MGWebView) view, request.getUrl().toString());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideUrl((MGWebView) view, url);
        }

        //endregion
    }

    public static class ImageWebViewClient extends PageWebViewClient {

        @Override
        public void onPageFinishedHook(MGWebView view, String url) {
            super.onPageFinishedHook(view, url);
            // Turns automatic image loading back on after each finished page, so a page loaded
            // with images blocked gets them once its text is in.
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
        }
    }

    /**
     * Bridge registered as imageListener; openImage receives the src of the clicked image.
     */
    public class ImageJsInterface {

        private Context context;

        public ImageJsInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void openImage(String url) {
            // A null or empty src is ignored. Otherwise a one-item list at index 0 opens the
            // viewer with saving on and the index bar hidden.
            if (!StringUtils.isEmpty(url)) {
                ArrayList<ViewImage> list = new ArrayList<ViewImage>(1);
                ViewImage i = new ViewImage();
                i.setRemoteUri(url);
                list.add(i);
                Intent intent = ViewImages.createImageListIntent(context, list, 0);
                ViewImages.putSaveEnabled(intent, true);
                ViewImages.putShowIndexBar(intent, false);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Not registered by initSettings; callers add it themselves. Each parsed command is posted to
     * the handler with the what code given here.
     */
    public static class JsInterface {
        private int what;
        private Handler handler;

        public JsInterface(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @JavascriptInterface
        public void jsAction(String action) {
            if (!StringUtils.isEmpty(action)) {
                // Strips at most one leading and one trailing double quote before parsing, so
                // "{...}" wrapped in quotes becomes {...}.
                if (action.startsWith("\"")) {
                    action = action.substring(1);
                }
                if (action.endsWith("\"")) {
                    action = action.substring(0, action.length() - 1);
                }
                // When the parse returns null, the action is dropped without any message.
                CommandData commandData = CommandData.fromJson9(action);
                if (commandData != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = what;
                    msg.obj = commandData;
                    handler.sendMessage(msg);
                }
            }
        }

        @JavascriptInterface
        public void postJsAction(String action) {
            if (!StringUtils.isEmpty(action)) {
                if (action.startsWith("\"")) {
                    action = action.substring(1);
                }

                if (action.endsWith("\"")) {
                    action = action.substring(0, action.length() - 1);
                }

                CommandData c = CommandData.fromJson9(action);
                if (c != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = what;
                    msg.obj = c;
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
