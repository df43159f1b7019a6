/*
 * Builds a photo collage from images picked earlier, lets the user rearrange it, captures it and
 * posts it to a group. onCreate reads the paths and a template index from the arguments.
 * onViewCreated inflates the matching layout, and onActivityCreated loads one path into each slot.
 * ScaleImageView callbacks then handle taps (replace a photo through the image picker) and drags
 * (swap two photos), hit-testing against slot rectangles collected in onLocated. The OK button
 * snapshots the root view to a PNG and uploads it. The upload reply in handleResponse then
 * triggers sendPhotoMessage, whose reply closes the fragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.ScaleImageView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the title-bar clicks, the fragment receives tap, long-press, drag, drop and location
 * callbacks from each slot view, plus selections from the replace menu.
 */
@FragmentName("PublishPhotoFragment")
public class PublishPhotoFragment extends BaseResponseFragment implements View.OnClickListener, ScaleImageView.DragListener, ScaleImageView.SwapListener, OptionsDialog.OnItemSelectListener {

    /**
     * Slot views in template order; index i here always pairs with index i in selectedPaths and
     * imageBounds.
     */
    private ArrayList<ScaleImageView> imageViews;
    private View rootView;

    private FileManager groupService;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView floatingImage;
    private OptionsDialog menu;
    /**
     * Image paths in slot order, read from the arguments; onDrop and onActivityResult reorder or
     * replace entries in place, so the list size never changes after onCreate.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Rectangle of each slot, indexed by slot position and filled by onLocated; stays null until
     * the first location report, which disables drag hit-testing.
     */
    private ArrayList<ImageBounds> imageBounds;
    /**
     * Template index from the arguments (default 0), choosing which ViewStub onViewCreated
     * inflates.
     */
    private int position;
    /**
     * Slot currently tapped or being dragged, or -1 when none; shared by the menu, picker result
     * and drop handling.
     */
    private int selectedIndex = -1;
    private String groupId;
    private String groupNumber;
    /**
     * Read from the same argument key as groupNumber; this copy is the one used as the target
     * group of the outgoing message.
     */
    private String groupNumberForSend;
    private String messageType;


    /**
     * Rectangle of one slot, with left and top in the coordinates passed to onLocated; the drag
     * handlers compare pointer coordinates against it with edges included.
     */
    public class ImageBounds{
        private int left;

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        private int top;
        private int width;
        private int height;
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Activity activity = getActivity();
        UIAction.setFragmentTitleRes(this, R.string.publish_temple_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // This view is what captureView snapshots on OK, so everything inside it ends up in the
        // posted image.
        rootView = view.findViewById(R.id.root_view);
        imageViews = new ArrayList<>();
        FrameLayout floatingLayout = null;
        // Each template adds its slots in id order: positions 0, 7 and 9 give one slot, 1 gives
        // two, 2 and 8 give three, 3 to 5 give four and 6 gives eight. Any other value inflates
        // nothing, leaving imageViews empty so onActivityCreated closes the fragment.
        if (position == 0) {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.photo_templet_one);
            View inflateOne = viewStub.inflate();
            imageViews.add((ScaleImageView) inflateOne.findViewById(R.id.temple_1));
            floatingLayout = (FrameLayout)inflateOne.findViewById(R.id.floating_layout);
        } else if (position == 1) {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.photo_templet_two);
            View inflateTwo = viewStub.inflate();
            imageViews.add((ScaleImageView) inflateTwo.findViewById(R.id.temple_1));
            imageViews.add((ScaleImageView) inflateTwo.findViewById(R.id.temple_2));
            floatingLayout = (FrameLayout)inflateTwo.findViewById(R.id.floating_layout);
        } else if (position == 2) {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.photo_templet_three);
            View inflateThree = viewStub.inflate();
            imageViews.add((ScaleImageView) inflateThree.findViewById(R.id.temple_1));
            imageViews.add((ScaleImageView) inflateThree.findViewById(R.id.temple_2));
            imageViews.add((ScaleImageView) inflateThree.findViewById(R.id.temple_3));
            floatingLayout = (FrameLayout)inflateThree.findViewById(R.id.floating_layout);
        } else if (position == 3) {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.photo_templet_four);
            View inflateFour = viewStub.inflate();
            imageViews.add((ScaleImageView) inflateFour.findViewById(R.id.temple_1));
            imageViews.add((ScaleImageView) inflateFour.findViewById(R.id.temple_2));
            imageViews.add((ScaleImageView) inflateFour.findViewById(R.id.temple_3));
            imageViews.add((ScaleImageView) inflateFour.findViewById(R.id.temple_4));
            floatingLayout = (FrameLayout)inflateFour.findViewById(R.id.floating_layout);
        } else if (position == 4) {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.photo_templet_five);
            View inflateFive = viewStub.inflate();
            imageViews.add((ScaleImageView) inflateFive.findViewById(R.id.temple_1));
            imageViews.add((ScaleImageView) inflateFive.findViewById(R.id.temple_2));
            imageViews.add((ScaleImageView) inflateFive.findViewById(R.id.temple_3));
            imageViews.add((ScaleImageView) inflateFive.findViewById(R.id.temple_4));
            floatingLayout = (FrameLayout)inflateFive.findViewById(R.id.floating_layout);
        } else if (position == 5) {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.photo_templet_six);
            View inflateSix = viewStub.inflate();
            imageViews.add((ScaleImageView) inflateSix.findViewById(R.id.temple_1));
            imageViews.add((ScaleImageView) inflateSix.findViewById(R.id.temple_2));
            imageViews.add((ScaleImageView) inflateSix.findViewById(R.id.temple_3));
            imageViews.add((ScaleImageView) inflateSix.findViewById(R.id.temple_4));
            floatingLayout = (FrameLayout)inflateSix.findViewById(R.id.floating_layout);
        } else if (position == 6) {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.photo_templet_seven);
            View inflateSeven = viewStub.inflate();
            imageViews.add((ScaleImageView) inflateSeven.findViewById(R.id.temple_1));
            imageViews.add((ScaleImageView) inflateSeven.findViewById(R.id.temple_2));
            imageViews.add((ScaleImageView) inflateSeven.findViewById(R.id.temple_3));
            imageViews.add((ScaleImageView) inflateSeven.findViewById(R.id.temple_4));
            imageViews.add((ScaleImageView) inflateSeven.findViewById(R.id.temple_5));
            imageViews.add((ScaleImageView) inflateSeven.findViewById(R.id.temple_6));
            imageViews.add((ScaleImageView) inflateSeven.findViewById(R.id.temple_7));
            imageViews.add((ScaleImageView) inflateSeven.findViewById(R.id.temple_8));
            floatingLayout = (FrameLayout)inflateSeven.findViewById(R.id.floating_layout);
        } else if (position == 7) {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.photo_templet_eight);
            View inflateEight = viewStub.inflate();
            imageViews.add((ScaleImageView) inflateEight.findViewById(R.id.temple_1));
            floatingLayout = (FrameLayout)inflateEight.findViewById(R.id.floating_layout);
        } else if (position == 8) {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.photo_templet_nine);
            View inflateNine = viewStub.inflate();
            imageViews.add((ScaleImageView) inflateNine.findViewById(R.id.temple_1));
            imageViews.add((ScaleImageView) inflateNine.findViewById(R.id.temple_2));
            imageViews.add((ScaleImageView) inflateNine.findViewById(R.id.temple_3));
            floatingLayout = (FrameLayout)inflateNine.findViewById(R.id.floating_layout);
        } else if (position == 9) {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.photo_templet_ten);
            View inflateTen = viewStub.inflate();
            imageViews.add((ScaleImageView) inflateTen.findViewById(R.id.temple_1));
            floatingLayout = (FrameLayout)inflateTen.findViewById(R.id.floating_layout);
        }else if (position == 10) {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.photo_templet_one);
            View inflateOne = viewStub.inflate();
            imageViews.add((ScaleImageView) inflateOne.findViewById(R.id.temple_1));
            floatingLayout = (FrameLayout)inflateOne.findViewById(R.id.floating_layout);
            floatingLayout.setVisibility(View.GONE);
        }

        // Guards the case where no branch matched; otherwise the overlay is made non-clickable so
        // it does not claim clicks meant for the slots.
        if (floatingLayout != null) {
            floatingLayout.setClickable(false);
        }
        // Needed later to add, move and remove the translucent drag preview window.
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Closes immediately when there is nothing to show; otherwise extra paths beyond the slot
        // count are skipped by the size check below, and slots without a path stay empty.
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            closeSelf();
        } else {
            if (imageViews == null || imageViews.isEmpty()) {
                closeSelf();
            } else {
                int i  = 0;
                for (String imagePath: selectedPaths) {
                    if (imageViews.size() > i ) {
                        final ScaleImageView imageView = imageViews.get(i);
                        if (imageView != null) {
                            ImageDisplayUtils.displayImage(imageView, imagePath);
                            imageView.setSwapListener(this);
                            // Single-slot templates skip bindPosition, so only multi-slot
                            // templates are bound with their index and this fragment.
                            if (imageViews.size() != 1) {
                                imageView.bindPosition(i, this);
                            }
                        }
                    }
                    i++;
                }
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Results can arrive after the fragment is detached; ignoring them avoids touching views
        // that no longer exist.
        if (!isAdded()) {
            return;
        }

        // Cancelled or empty results go to the superclass; only request code 1, started from the
        // replace menu, is handled here.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1: {
                // The picker was limited to one image, so only the first returned path is used.
                final String[] docFilePaths = data.getStringArrayExtra("selected_paths");
                if (docFilePaths != null && docFilePaths.length > 0) {
                    String docPath = docFilePaths[0];
                    if (!StringUtils.isEmpty(docPath) && selectedIndex != -1) {
                        // Remove then insert at the same index replaces the path without changing
                        // the list size, keeping paths aligned with slots.
                        selectedPaths.remove(selectedIndex);
                        selectedPaths.add(selectedIndex, docPath);
                        final ScaleImageView imageView = imageViews.get(selectedIndex);
                        ImageDisplayUtils.displayImage(imageView, docPath);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Captures the collage exactly as drawn on screen, including any user scaling and
            // swaps.
            Bitmap bmp = captureView(getActivity(), rootView);
            if (bmp != null) {
                String imagePath = MGApp.getImageDir().getAbsolutePath();
                // The file name is the current time in milliseconds, so two saves in the same
                // millisecond would share a name.
                String filePath = imagePath + "/" + System.currentTimeMillis() + ".png";
                File captureFile = new File(filePath);
                // mkdirs() also creates the parent folders; the empty folder named like the file is removed next
                if (!captureFile.exists()) {
                    captureFile.mkdirs();
                }
                if (captureFile.exists()) {
                    captureFile.delete();
                }
                try {
                    FileOutputStream out = new FileOutputStream(captureFile);
                    // PNG is lossless, so Android ignores the quality value 40 for this format.
                    bmp.compress(Bitmap.CompressFormat.PNG, 40, out);
                    out.flush();
                    out.close();
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // Reached only after the file was written; either exception returns early, so no
                // upload starts for a failed write.
                submitPhoto(captureFile.getPath());
            }
        }
    }

    @Override
    public void onTap(int index) {
        // The index is stored before the range checks, so the menu opens only for an index inside
        // the slot list.
        selectedIndex = index;
        if (selectedIndex == -1) {
            return;
        } else {
            if (selectedIndex >= imageViews.size()) {
                return;
            }
        }
        showReplaceMenu();
    }

    private void showReplaceMenu() {
        // Does nothing while the dialog is already showing, so repeated taps do not stack dialogs.
        if (selectedIndex != -1 && (menu == null || !menu.isShowing())) {
            if (menu == null) {
                menu = new OptionsDialog(getActivity());
                menu.setItemListener(this);
                // Item 1 starts the picker in onItemSelected; item 2 has no case there, so
                // choosing it starts nothing.
                menu.addResItem(1, R.string.photo_replace_menu);
                menu.addResItem(2, R.string.cancel);
            }
            menu.show();
        }
    }

    @Override
    public void onDrop(int x, int y) {
        // Drops are ignored until slot rectangles exist and a source slot was picked by
        // onLongPress.
        if (imageBounds == null || imageBounds.isEmpty()) {
            return;
        }
        if (selectedIndex == -1) {
            return;
        }
        int newIndex = -1;
        int i = 0;
        for (ImageBounds bounds: imageBounds) {
            final int left = bounds.getLeft();
            final int top = bounds.getTop();
            final int width = bounds.getWidth();
            final int height = bounds.getHeight();
            // Edges are inclusive, so a point on an edge shared by two slots matches the lower
            // index first. For example, with slot 0 at left 0 and width 100 and slot 1 at left
            // 100, x = 100 resolves to slot 0.
            if (x >= left && x <= (left + width)
                    && y >= top && y <= (top + height)) {
                newIndex = i;
                break;
            }
            i++;
        }

        // Highlights are cleared before the early return, so a drop outside every slot or on the
        // source slot still removes them.
        if (imageViews != null && !imageViews.isEmpty()) {
            for (final ScaleImageView imageView : imageViews) {
                imageView.setdrawSelected(false);
            }
        }
        if (newIndex == -1 || newIndex == selectedIndex) {
            return;
        }

        // Swaps the two paths in place. With paths [a, b, c], selectedIndex 0 and newIndex 2:
        // oldPath a and newPath c give [c, b, c] after the first pair of steps, then [c, b, a]
        // after the second.
        String oldPath = selectedPaths.get(selectedIndex);
        String newPath = selectedPaths.get(newIndex);
        selectedPaths.remove(selectedIndex);
        selectedPaths.add(selectedIndex, newPath);
        selectedPaths.remove(newIndex);
        selectedPaths.add(newIndex, oldPath);

        final ScaleImageView targetImage = imageViews.get(selectedIndex);
        ImageDisplayUtils.displayImage(targetImage, selectedPaths.get(selectedIndex));
        ImageDisplayUtils.displayImage(imageViews.get(newIndex), selectedPaths.get(newIndex));
    }

    @Override
    public void onDragMove(int x, int y) {
        // Moves the preview window created in onLongPress to the pointer, so onLongPress must run
        // before the first move.
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(floatingImage, layoutParams);
        int i = 0;
        int newIndex = -1;
        for (ImageBounds bounds: imageBounds) {
            final int left = bounds.getLeft();
            final int top = bounds.getTop();
            final int width = bounds.getWidth();
            final int height = bounds.getHeight();
            if (x >= left && x <= (left + width)
                    && y >= top && y <= (top + height)) {
                imageViews.get(i).setdrawSelected(true);
                newIndex = i;
                break;
            }
            i++;
        }

        // Only the source slot and the slot under the pointer stay highlighted; every other slot
        // is cleared on each move.
        if (newIndex != -1 && imageViews != null && !imageViews.isEmpty()) {
            int j = 0;
            for (final ScaleImageView imageView : imageViews) {
                if (newIndex == j || j == selectedIndex) {
                    imageView.setdrawSelected(true);
                } else {
                    imageView.setdrawSelected(false);
                }
                j++;
            }
        }
    }

    /**
     * The drawing cache is copied into a new bitmap before the cache is destroyed, so the returned
     * bitmap outlives destroyDrawingCache.
     */
    public static Bitmap captureView(Activity activity, View targetView) {
        targetView.setDrawingCacheEnabled(true); // 允许当前窗口保存缓存信息，这样getDrawingCache()方法才会返回一个bitmap

        targetView.buildDrawingCache(); // 创建缓存

        Bitmap viewBmp = targetView.getDrawingCache();// 获取缓存中的位图
        Bitmap bmp = Bitmap.createBitmap(viewBmp, 0, 0, viewBmp.getWidth(), viewBmp.getHeight());
        targetView.destroyDrawingCache();// 清理缓存

        return bmp;
    }

    private void submitPhoto(String ImagePath) {
        // The progress dialog cannot be cancelled and stays up through both the upload and the
        // message publish; each path through handleResponse for these requests dismisses it.
        showProgress(R.string.submitting_data, false);
        initHandler();
        // Reports back through a listener that wraps this fragment, so a reply arriving later does
        // not hold the fragment itself.
        getGroupService().uploadFileWithProgress(ImagePath,
                null, null,
                null, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            // Upload reply: on code 1 with a non-empty file id it goes on to publish. Progress is
            // left showing in that branch because the publish reply dismisses it.
            case 768: {
                FileResp resp = (FileResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    FileResp.FileInfo fileInfo = resp.getFile();
                    if (fileInfo != null && !StringUtils.isEmpty(fileInfo.getId())) {
                        FileManager.UploadParams uploadParams = (FileManager.UploadParams) request.getData();
                        // The local path comes from the original request, not the reply, so the
                        // name and size in the message describe the captured file.
                        sendPhotoMessage(uploadParams.getFilePath(),fileInfo.getId());
                    } else {
                        showLongToastRes(R.string.action_failed);
                        dismissProgress();
                    }
                } else {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            // Publish replies: progress is dismissed first, and the fragment closes only on code
            // 1, so on failure the user can retry with OK.
            case 1026:
            case 1027:  {
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onLongPress(Bitmap bitmap, int x, int y) {
        // A fresh parameter set for each long press, positioned from the top-left corner at the
        // press point.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.alpha = 0.55f;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The preview window takes neither focus nor touches, so the gesture keeps reaching the
        // slot view that started it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // The ImageView is reused across drags. onDragReset removes it from the window and sets
        // it to null, so each drag adds it to the window exactly once.
        if (floatingImage == null) {
            floatingImage = new ImageView(getActivity());
        }
        floatingImage.setImageBitmap(bitmap);
        // The preview is added before the bounds check, so it shows even when no slot rectangles
        // are known yet.
        windowManager.addView(floatingImage, layoutParams);
        if (imageBounds == null || imageBounds.isEmpty()) {
            return;
        }
        int i = 0;
        for (ImageBounds bounds: imageBounds) {
            final int left = bounds.getLeft();
            final int top = bounds.getTop();
            final int width = bounds.getWidth();
            final int height = bounds.getHeight();
            if (x >= left && x <= (left + width)
                    && y >= top && y <= (top + height)) {
                selectedIndex = i;
                break;
            }
            i++;
        }
    }

    @Override
    public void onLocated(int position, int[] location, int width, int height) {
        // location holds left then top, as two ints.
        final int left = location[0];
        final int top = location[1];
        ImageBounds imageBound = new ImageBounds();
        imageBound.setLeft(left);
        imageBound.setTop(top);
        imageBound.setWidth(width);
        imageBound.setHeight(height);
        if (imageBounds == null) {
            imageBounds = new ArrayList<>();
        }
        // Replaces the slot's earlier rectangle so repeated reports do not grow the list.
        // Inserting at position requires the list to already hold at least position entries.
        if (imageBounds.size() > position) {
            imageBounds.remove(position);
        }
        imageBounds.add(position, imageBound);
    }

    /**
     * Fetches the file manager on first use and keeps it for later uploads.
     */
    protected FileManager getGroupService() {
        if (groupService == null) {
            groupService = FileManager.getInstance(getActivity());
        }
        return groupService;
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Reacts only to the replace menu; item 1 opens the single-image picker with the camera
        // enabled, and its result returns as request code 1.
        if (dialog == menu) {
            switch (item.getId()) {
                case 1: {
                    Intent intent = SelectImages.createIntent(getActivity());
                    SelectImages.putCaptureEnabled(intent, true);
                    SelectImages.putMaxCount(intent, 1);
                    startActivityForResult(intent, 1);
                }
                break;
            }
        }
    }

    @Override
    public void onDragReset() {
        // Removes the preview window and drops the reference, so the next long press builds a new
        // ImageView.
        if (floatingImage != null) {
            windowManager.removeView(floatingImage);
            floatingImage = null;
        }
        if (imageViews != null && !imageViews.isEmpty()) {
            for (ScaleImageView imageView : imageViews) {
                imageView.setdrawSelected(false);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is used without a null check, so the fragment must be created with an
        // arguments bundle.
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupNumberForSend = bundle.getString("group_number");
        selectedPaths = bundle.getStringArrayList("selected_paths");
        position = bundle.getInt("position", 0);
        messageType = bundle.getString("message_type");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to the old view's activity; it is hidden and dropped so a later view
        // builds a new one.
        if (menu != null) {
            menu.hide();
            menu = null;
        }
    }

    private void sendPhotoMessage(String path, String id) {
        Message response = new Message();
        response.setMsgId(MessageManager.newUuid());
        Utility.fillMessageSender(response);
        response.setGroupId(groupNumberForSend);
        Utility.fillMessageMember(getActivity(), response, groupNumberForSend, getUserId2());
        // Only when messageType is exactly the string 1173 is the message type set to 1132;
        // otherwise it keeps whatever fillMessageSender or fillMessageMember set.
        if ("1173".equals(messageType)) {
            response.setType("1132");
        }

        List<Media> mediaList = new ArrayList<>();
        Media media = new Media();
        media.setFileId(id);
        File docFile = new File(path);
        String name = docFile.getName();
        media.setName(name);
        media.setType("photo");
        // File.length gives the byte count as a string, or 0 if the file is missing.
        media.setSize(String.valueOf(docFile.length()));
        ((BaseData) media).setStatus("1");
        mediaList.add(media);
        response.setMedias(mediaList);
        // Publishes through the application context with the same weak listener used for the
        // upload, so the reply also comes back through handleResponse.
        MessageManager.getInstance(getActivity().getApplicationContext()).publishMessage(response, getUserId2(), new WeakRefResponseListener(this));
    }
}
