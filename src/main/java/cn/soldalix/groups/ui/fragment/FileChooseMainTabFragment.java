/*
 * Lets the user pick files from three tabbed child lists and returns the picks to the calling
 * activity as MediaItemList JSON under the "text" extra. Child fragments report picks through
 * addFile and removeFile. Those methods keep selectedFiles and, in multi mode, refresh the confirm
 * button and push the selected keys back to the children. In single mode the first pick submits at
 * once. On submit, on API 21 and below, large videos are compressed with ffmpeg one at a time on
 * worker threads, and each completion posts to compressHandler, which starts the next video or
 * finishes once pendingFiles is empty. Tabs and pages are built only after the first layout pass,
 * so the child fragment fields are null before then.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaStoreHelper.MediaItem;
import cn.soldalix.groups.logic.loader.MediaStoreHelper.MediaItemList;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@FragmentName("FileChooseMainTabFragment")
public class FileChooseMainTabFragment extends BaseResponseFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter adapter;
    /**
     * Loaded from R.array.file_choose_array in onViewCreated; its entries label the pages and its
     * length sets the tab width.
     */
    private String[] tabTitles;
    private String title;
    /**
     * Read from the "single" argument; when true, no confirm button is looked up and confirmButton
     * stays null.
     */
    private boolean singleMode;
    /**
     * Items in pick order, possibly preloaded from the "text" argument; addFile does not check for
     * duplicates.
     */
    private ArrayList<MediaItem> selectedFiles;
    /**
     * Scratch list of the selected items' keys, rebuilt on each updateConfirmButton call and
     * handed to every child fragment.
     */
    private ArrayList<String> selectedIds;
    private Button confirmButton;
    private FileChooseVideoFragment documentFragment;
    private FileChooseDocumentFragment localFragment;
    private FileChooseMusicFragment recentFragment;
    /**
     * Videos still waiting for compression, keyed by item key so each video is queued once; the
     * worker thread's callback removes an entry when its compression succeeds.
     */
    private HashMap<String, MediaItem> pendingFiles;

    /**
     * Passed to each child through setPptOnly, from the "is_selcet_ppt" argument.
     */
    private boolean selectPpt = false;

    /**
     * Created with the looper of the thread that constructs the fragment, so results from the
     * worker thread are handled there; message 1 means a failure and message 2 means one video
     * finished.
     */
    private Handler compressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismissProgress();
                    showLongToastRes(R.string.compress_fail);
                    break;
                case 2:
                    // An empty queue means every video is done, so the selection is returned;
                    // otherwise the next entry is compressed while the progress dialog stays up.
                    if (pendingFiles == null || pendingFiles.isEmpty()) {
                        dismissProgress();
                        showLongToastRes(R.string.compress_success);
                        MediaItemList itemList = new MediaItemList();
                        itemList.setItems(selectedFiles);
                        Intent reviewIntent = new Intent();
                        reviewIntent.putExtra("text", itemList.toJson());
                        setResultAndFinish(reviewIntent);
                    } else {
                        // HashMap iteration order is unspecified, so videos are not necessarily
                        // compressed in selection order.
                        Iterator<Map.Entry<String, MediaItem>> it = pendingFiles.entrySet().iterator();
                        if (it.hasNext()) {
                            Map.Entry<String, MediaItem> entry = it.next();
                            final MediaItem item = entry.getValue();
                            compressVideo(item);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Receives the root view's laid-out width and splits it evenly across the titles.
     */
    private void setupTabs(int width) {
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(false);
        tabStrip.setDrawLine(false);

        Resources resources = getResources();
        tabStrip.setIndicatorColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(resources.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setTabTextSelectColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(resources.getColor(R.color.second_text_color));
        tabStrip.setTextSize(resources.getDimensionPixelSize(R.dimen.ts_30));

        int count = tabTitles.length;
        // For example, a 1080-pixel-wide view with three titles gives 360-pixel tabs.
        int tabWidth = width / count;
        tabStrip.setTabWidth(tabWidth);
    }

    private void initPages() {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        // Page order is FileChooseVideoFragment, then FileChooseDocumentFragment, then
        // FileChooseMusicFragment; each child gets this fragment as its listener for picks and
        // clicks.
        documentFragment = new FileChooseVideoFragment();
        documentFragment.setPptOnly(selectPpt);
        documentFragment.setListener(this);
        fragments.add(documentFragment);

        localFragment = new FileChooseDocumentFragment();
        localFragment.setPptOnly(selectPpt);
        localFragment.setListener(this);
        fragments.add(localFragment);

        recentFragment = new FileChooseMusicFragment();
        recentFragment.setPptOnly(selectPpt);
        recentFragment.setListener(this);
        fragments.add(recentFragment);

        adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);

        // Opens on the second page, the FileChooseDocumentFragment.
        viewPager.setCurrentItem(1);
        // Called again here because the child fields have only just been assigned, so the selected
        // keys can now reach them.
        updateConfirmButton();
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_main_tab, container, false);
    }

    /**
     * Called by a child when an item is picked; in single mode it submits immediately instead of
     * updating the button.
     */
    public void addFile(MediaItem item) {
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<MediaItem>();
        }
        selectedFiles.add(item);
        if (singleMode) {
            submitSelection();
        } else {
            updateConfirmButton();
        }
    }
    /**
     * Matches by key rather than by object, so an item with an equal key from another instance is
     * still found; only the first match is removed.
     */
    public void removeFile(MediaItem item) {
        if(selectedFiles != null && item != null) {
            String key =item.getKey();
            MediaItem dialItem = null;
            for(MediaItem mediaItem:selectedFiles) {
                if(StringUtils.nullSafeEquals(key,mediaItem.getKey())) {
                    dialItem = mediaItem;
                    break;
                }
            }
            if(dialItem != null) {
                selectedFiles.remove(dialItem);
            }

            // Single mode has no confirm button, so the refresh is skipped there.
            if (!singleMode) {
                updateConfirmButton();
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // confirmButton is only assigned in onViewCreated for multi mode; updateConfirmButton
        // dereferences it whenever singleMode is false.
        if (!singleMode) {
            updateConfirmButton();
        }
    }

    @Override
    public void onClick(View v) {
        // The left image button goes back without returning a result; the right button submits the
        // current selection.
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                Activity activity = getActivity();
                activity.onBackPressed();
                break;
            case R.id.title_right_btn:
                submitSelection();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null, because "title" and "single" are read without a check.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        singleMode = bundle.getBoolean("single");

        // A non-empty "text" argument preloads earlier picks, the same key and MediaItemList form
        // that submitSelection returns; a null parse result leaves selectedFiles null.
        if(bundle.containsKey("text")){
            String text = bundle.getString("text");
            if(!StringUtils.isEmpty(text)){

                MediaItemList item =  MediaItemList.parse(text);
                if(item != null){
                    selectedFiles = item.getItems();
                }
            }

        }

        if (bundle.containsKey("is_selcet_ppt")) {
            selectPpt = bundle.getBoolean("is_selcet_ppt", false);
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setText(StringUtils.nullToEmpty(title));
        if (!singleMode) {
            // Looked up only in multi mode; updateConfirmButton relies on this field being set
            // whenever singleMode is false.
            confirmButton = (Button) view.findViewById(R.id.title_right_btn);
            confirmButton.setOnClickListener(this);
        }

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabTitles = getResources().getStringArray(R.array.file_choose_array);

        // The tab width needs the laid-out width, which is 0 before layout; the listener removes
        // itself first, so pages are built only once even though global layout fires repeatedly.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = view.getWidth();
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                setupTabs(width);
                initPages();
            }
        });
    }

    /**
     * Runs the ffmpeg job on a new thread and reports back only through compressHandler, since the
     * callback may not run on the main thread. An exception here is printed and reported as a
     * failure, so the progress dialog is dismissed.
     */
    private void compressVideo(final MediaItem item) {

        new Thread() {

            private void runCompress() {
                // The compressed copy is written to the app video directory under the item's
                // display name.
                String mediaName = item.getDisplayName();
                File fromFile = new File(item.getPath());
                String targetPath = MGApp.getVideoDir() + "/" + mediaName;
                final File outFile = new File(targetPath);
                try {
                    // getActivity() is read on the worker thread; if the fragment has been
                    // detached by then this throws, and the catch below reports it as a failure.
                    File dir = new File(getActivity().getApplicationInfo().dataDir);
                    org.ffmpeg.android.FfmpegController ffmpeg = new org.ffmpeg.android.FfmpegController(getActivity(), dir);
                    ffmpeg.compressVideo(fromFile.getCanonicalPath(), outFile.getCanonicalPath()
                            , 0, 0
                            , new org.ffmpeg.android.ShellCallback() {
                                @Override
                                public void processComplete(int state) {
                                    // A zero state alone is not enough: the output file must also
                                    // exist before the item is repointed to it.
                                    if (state == 0) {
                                        if (outFile.exists()) {
                                            item.setPath(outFile.getPath());
                                            item.setSize(String.valueOf(outFile.length()));
                                            item.setDisplayName(outFile.getName());
                                            // The key is removed before message 2 is sent, so the
                                            // handler sees a shorter queue and either starts the
                                            // next video or finishes.
                                            if (pendingFiles != null) {
                                                if (pendingFiles.containsKey(item.getKey())) {
                                                    pendingFiles.remove(item.getKey());
                                                }
                                            }
                                            compressHandler.sendEmptyMessage(2);
                                        } else {
                                            compressHandler.sendEmptyMessage(1);

                                        }
                                    } else {
                                        // Partial output is deleted. Otherwise submitSelection,
                                        // which treats an existing target file as a finished copy,
                                        // would reuse it.
                                        if (outFile.exists()) {
                                            outFile.delete();
                                        }
                                        compressHandler.sendEmptyMessage(1);
                                    }
                                }

                                @Override
                                public void shellOut(String progress) {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure leaves the remaining pendingFiles entries in place; a later submit
                    // does not queue them twice because of the containsKey check.
                    compressHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void run() {
                runCompress();
            }
        }.start();
    }

    /**
     * Shared by the confirm button and single-mode addFile; an empty selection only shows a toast
     * and returns nothing.
     */
    private void submitSelection() {
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            showLongToastRes(R.string.select_file_title_empty_toast);
            return;
        } else {
            for (MediaItem item : selectedFiles) {
                // type 1: video
                if (1 == item.getType()) {
                    File videoFile = new File(item.getPath());

                    // on API 21 and below, videos of 5 MB or more are compressed first
                    if (Build.VERSION.SDK_INT <= 21) {
                        if (videoFile.exists()) {
                            // The threshold is 5 * 1024 * 1024 = 5,242,880 bytes, so a 6 MB video
                            // on API 19 is queued, while a 4 MB one, or any video on API 22 or
                            // above, is passed through unchanged.
                            if (videoFile.length() >= 5 * 1024 * 1024) {
                                String targetPath = MGApp.getVideoDir() + "/" + videoFile.getName();
                                File targetFile = new File(targetPath);
                                // A copy already in the video directory is reused: the item is
                                // repointed to it and not queued.
                                if (targetFile.exists()) {
                                    item.setPath(targetFile.getPath());
                                    item.setSize(String.valueOf(targetFile.length()));
                                    item.setDisplayName(targetFile.getName());
                                    continue;
                                }
                                if (pendingFiles == null) {
                                    pendingFiles = new HashMap<String, MediaItem>();
                                }

                                if (!pendingFiles.containsKey(item.getKey())) {
                                    pendingFiles.put(item.getKey(), item);
                                }
                            }
                        }
                    }
                }
            }

            // compress video
            if (pendingFiles != null && !pendingFiles.isEmpty()) {
                // Only the first entry is started here; later ones are chained from
                // compressHandler as each one finishes.
                Iterator<Map.Entry<String, MediaItem>> it = pendingFiles.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<String, MediaItem> entry = it.next();
                    final MediaItem item = entry.getValue();

                    // start compress video;
                    showProgress(R.string.compress_loading, false);
                    compressVideo(item);
                }
            } else {
                // With nothing to compress, the selection is returned at once.
                MediaItemList itemList = new MediaItemList();
                itemList.setItems(selectedFiles);
                Intent reviewIntent = new Intent();
                reviewIntent.putExtra("text", itemList.toJson());
                setResultAndFinish(reviewIntent);
            }
        }
    }

    /**
     * In multi mode this dereferences confirmButton, so it must not run before onViewCreated has
     * assigned it.
     */
    private void updateConfirmButton() {
        if (!singleMode) {
            confirmButton.setVisibility(View.VISIBLE);
            if (selectedFiles == null || selectedFiles.isEmpty()) {
                confirmButton.setText(R.string.ok);
            } else {
                if (selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }
                selectedIds.clear();
                long totalSize = 0;
                for (MediaItem item : selectedFiles) {
                    selectedIds.add(item.getKey());
                    // Sizes are decimal byte strings; an empty size counts as 0 and a non-numeric
                    // one makes Long.parseLong throw NumberFormatException. For example, sizes
                    // "2097152", "" and "1048576" total 3145728.
                    totalSize += StringUtils.isEmpty(item.getSize()) ? 0 : Long.parseLong(item.getSize());
                }
                // If every size is empty or zero, the label shows only the ok text and the
                // children are not updated.
                if (totalSize <= 0) {
                    confirmButton.setText(R.string.ok);
                } else {

                    // The total goes through Utility.formatFileSize and is placed beside the ok
                    // text by the file_size_time_fmt format.
                    confirmButton.setText(getString(R.string.file_size_time_fmt, getString(R.string.ok), Utility.formatFileSize(totalSize)));

                    // The same selectedIds list object is passed to all three children and is
                    // refilled in place on each call.
                    if (recentFragment != null) {
                        recentFragment.setSelectedPaths(selectedIds);
                    }
                    if (documentFragment != null) {
                        documentFragment.setSelectedPaths(selectedIds);
                    }
                    if (localFragment != null) {
                        localFragment.setSelectedPaths(selectedIds);
                    }
                }
            }
        }
    }
}
