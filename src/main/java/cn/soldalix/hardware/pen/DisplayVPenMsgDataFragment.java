/*
 * Shows one handwritten page stored as a pen file attached to a message, reusing the single-page
 * screen. onActivityCreated builds a renderer on the parent's drawView. It then decodes a cached
 * file named from the user ID and message ID, or downloads that file, in which case handleResponse
 * starts the decode after a successful download. loadDotsFromFile decodes on the I/O scheduler,
 * replays the dots into the renderer and then calls the parent's initPageView on the main thread.
 * drawsPageAtOnce returns false so that the parent does not draw before the dots exist.
 */
package cn.soldalix.hardware.pen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.PenStrokeRenderer;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hardware.pen.cache.DotCodec;

import com.soldalix.SimpleAutowire;
import com.midera.tqlpencomm.Dot;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okio.Okio;

@FragmentName("DisplayVPenMsgDataFragment")
public class DisplayVPenMsgDataFragment extends
        DisplaySinglePageFragment {

    public static final String FILE_SEPARATOR = File.separator;

    @SimpleAutowire("id")
    private String mId;

    @SimpleAutowire("file_id")
    private String mFileId;

    @SimpleAutowire("userName")
    private String mUserName;

    @SimpleAutowire("userId")
    private String mUserId;

    /**
     * These repeat the parent's number1 and number2 keys in private fields. onViewCreated copies
     * them into the parent's fields, which the parent reads for its page label.
     */
    @SimpleAutowire("number1")
    private Integer mPageId;

    @SimpleAutowire("number2")
    private Integer mTotalPage;


    private String mFilePath;
    private PenStrokeRenderer mPageView;
    private int mLeft;
    private int mTop;
    private int mWidth;
    private int mHeight;


    /**
     * Extras are put directly under the keys the autowired fields read, including the parent's
     * number1 and number2; the status bar stays non-transparent.
     */
    public static void launch(Context context, String id, String userName, String userId,
                              String fileId, Integer pageId, int totalPage) {
        Intent localIntent = createActivityIntent(context, DisplayVPenMsgDataFragment.class);
        localIntent.putExtra("status_bar_not_transparent", false);
        localIntent.putExtra("id", id);
        localIntent.putExtra("userName", userName);
        localIntent.putExtra("userId", userId);
        localIntent.putExtra("file_id", fileId);
        localIntent.putExtra("number1", pageId);
        localIntent.putExtra("number2", totalPage);
        context.startActivity(localIntent);
    }

    public static String getMsgCacheDir() {
        // Cache files live in a TQL/msg folder under the app's external cache directory, and the
        // trailing separator lets a file name be appended directly.
        return MGApp.getInstance().getExternalCacheDir().getAbsolutePath() + "/TQL/msg" + FILE_SEPARATOR;
    }

    private void loadDotsFromFile() {
        addDisposable(io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                // This runs off the main thread. A missing file does nothing, and an IOException
                // is only printed, so in both cases the page is never drawn.
                try {
                    File file = new File(mFilePath);
                    if (file.exists()) {
                        List<Dot> dots = DotCodec.decode(Okio.buffer(Okio.source(file)).readByteArray());
                        if (Utility.isNotEmpty(dots)) {
                            // The first dot's page ID becomes the renderer's page, and every dot
                            // in the file is fed to that same renderer.
                            Dot dot = dots.get(0);
                            mPageView.setPage(dot.PageID);
                        }
                        for (Dot dot : dots) {
                            mPageView.onDot(dot);
                        }
                        // initPageView touches views, so it is scheduled on the main thread after
                        // all dots have been fed in.
                        addDisposable(io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect
                                (new Runnable() {
                                    @Override
                                    public void run() {
                                        initPageView();
                                    }
                                }));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }));
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // For request 769, loading starts only when the result code is 2; the progress is
            // dismissed either way.
            case 769: {
                FileManager.FileResponse res = (FileManager.FileResponse) response;
                int result = res.getResultCode();
                if (2 == result) {
                    loadDotsFromFile();
                }
                dismissProgress();
            }
            break;
            default: {
                super.handleResponse(response);
            }
            break;
        }
    }

    @Override
    protected PenStrokeRenderer getPageView() {
        // Null until onActivityCreated runs with a file ID; the parent's onDestroyView checks for
        // that.
        return mPageView;
    }

    @Override
    protected boolean drawsPageAtOnce() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!StringUtils.isEmpty(mFileId)) {
            // 画板左边距额外偏移 2dp
            mLeft = getActivity().getWindow().findViewById(android.R.id.content).getLeft() + (int) (2 * getActivity().getResources().getDisplayMetrics().density);
            mTop = (int) (AppResources.getResources().getDimension(R.dimen.title_bar_height) + KeyboardUtils.getStatusBarHeight(getActivity()));
            mWidth = KeyboardUtils.getScreenWidth(getActivity());
            mHeight = KeyboardUtils.getScreenHeight(getActivity());
            // drawView was found in the parent's onViewCreated, which runs before
            // onActivityCreated, so the renderer draws into this screen's view.
            mPageView = new PenStrokeRenderer(drawView, mWidth, mHeight, mLeft, mTop);
            // For example, user "u1" and message "m9" give u1_m9.pen in the cache folder, and an
            // existing file skips the download.
            String fileName = mUserId + "_" + mId + ".pen";
            FileManager.FileDownloadInfo downloadInfo = new FileManager.FileDownloadInfo();
            downloadInfo.setUrl(ServerUrls.resolveFileUrl(mFileId));
            File file = new File(getMsgCacheDir() + fileName);
            mFilePath = file.getPath();
            if (file.exists()) {
                loadDotsFromFile();
            } else {
                // The download writes straight to the cache path, so a later visit finds the file
                // and decodes it without downloading.
                downloadInfo.setFilePath(mFilePath);
                initHandler();
                FileManager.getInstance(getActivity()).downloadFile
                        (downloadInfo, null, null,
                                new WeakRefResponseListener(this));
                showProgress(R.string.loading_data, true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must run before super.onViewCreated, which formats the page label from the parent's
        // fields.
        super.mPageId = this.mPageId;
        super.mTotalPage = this.mTotalPage;
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(mUserName));
    }
}
