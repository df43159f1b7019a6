/*
 * Shows stage participants in a grid of caller-sized cells. Each cell has an avatar, a mic
 * visualizer, an optional notify layout with agree and refuse buttons, and either live video or a
 * whiteboard snapshot. New lists arrive through setNewDiffData, which diffs them against the
 * current data, sends header-adjusted range updates, then snapshots each participant's UI status.
 * convert moves the participant's TXCloudVideoView from the RoomController's TrtcHelper into the
 * cell and reports the local user's camera state to the StageCallback. The controller, listener
 * and callback come from setters, and each is null-checked before use.
 */
package cn.soldalix.architecture.cloud_classroom.adpter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soldalix.architecture.cloud_classroom.CcrDoodleViewBlock;
import cn.soldalix.architecture.cloud_classroom.stage.StageController;
import cn.soldalix.groups.R;
import cn.soldalix.groups.room.RoomController;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.trtc_live.util.TrtcHelper;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ParcelUtils;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.diff.BaseQuickDiffCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class StageListAdapter extends SimpleAdapter<VideoMeetingInfo.Participant> {

    /**
     * Read on each bind: a cell shows its notify layout only when this is true and
     * isStageWaiting() holds.
     */
    public boolean showNotify;
    private String logId;
    private RoomController controller;
    private StageController.StageListener stageListener;
    private StageController.StageCallback stageCallback;
    /**
     * This cell size is applied to the content container on every bind. itemWidth starts at -1,
     * which Android layout params read as MATCH_PARENT, and itemHeight starts at 0.
     */
    private int itemHeight;
    private int itemWidth = -1;

    public StageListAdapter() {
        super(R.layout.item_stage_online_member_gird);
    }

    @Override public void setNewDiffData(@NonNull BaseQuickDiffCallback callback) {
        // Any of three cases gets a full reset instead of a diff: the empty view is showing, the
        // adapter holds nothing, or the new list is empty.
        if (getEmptyViewCount() ==1 || getData().isEmpty() || callback.getNewList().isEmpty()){
            setNewData(callback.getNewList());
            restoreOldStatus(callback);
            return;
        }
        // The old items are copied because getData() is cleared and refilled below while the
        // callback still needs the old list during dispatch. detectMoves is false, so a moved item
        // is reported as a removal plus an insertion.
        callback.setOldList(new ArrayList<>(getData()));
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback, false);
        if (!getData().isEmpty()) {
            getData().clear();
        }
        getData().addAll(callback.getNewList());
        //支持局部刷新
        result.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override public void onInserted(int position, int count) {
                // DiffUtil positions index the data list, while adapter positions count header
                // views first. With one header, an insert at data index 0 is notified at position
                // 1.
                notifyItemRangeInserted(position + getHeaderLayoutCount(), count);
            }

            @Override public void onChanged(int position, int count, Object payload) {
                notifyItemRangeChanged(position + getHeaderLayoutCount(), count, payload);
            }

            @Override public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position + getHeaderLayoutCount(), count);
            }

            @Override public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition + getHeaderLayoutCount(), toPosition + getHeaderLayoutCount());
            }
        });
        // Asks for another layout pass only if the RecyclerView reports that it is computing
        // layout at this moment.
        if (getRecyclerView() != null && getRecyclerView().isComputingLayout()) {
            getRecyclerView().requestLayout();
        }
        restoreOldStatus(callback);
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setItemHeight(int itemHeight) {
        // A size change while items are present clears the data and redraws an empty list. The
        // caller must supply the list again for cells to be built at the new size; setItemWidth
        // follows the same rule.
        if (this.itemHeight != itemHeight && !getData().isEmpty()) {
            getData().clear();
            notifyDataSetChanged();
        }
        this.itemHeight = itemHeight;
    }

    public void setItemWidth(int itemWidth) {
        if (this.itemWidth != itemWidth && !getData().isEmpty()) {
            getData().clear();
            notifyDataSetChanged();
        }
        this.itemWidth = itemWidth;
    }

    private void updateVisualizer(BaseRVHolderWrapper holder, VideoMeetingInfo.Participant item) {
        ImageView imageView = holder.getView(R.id.visualizer_view);
        // Mic on picks the taller visualizer image and mic off picks the normal one. The view is
        // made visible either way, which undoes the hiding done in convert's early-return
        // branches.
        imageView.setImageResource(item.isMicOn() ? R.drawable.ic_ccr_visualizer_height : R.drawable.ic_ccr_visualizer_normal);
        ViewUtil.setVisibleState(imageView, true);
    }

    public void setController(RoomController controller) {
        this.controller = controller;
    }

    public void setStageListener(StageController.StageListener stageListener) {
        this.stageListener = stageListener;
    }

    public void setStageCallback(StageController.StageCallback stageCallback) {
        this.stageCallback = stageCallback;
    }

    @Override protected void convert(BaseRVHolderWrapper holder, VideoMeetingInfo.Participant item) {
        super.convert(holder, item);
        logDebug("Item刷新：" + "convert id:" + logId + " name:" + item.userName + " clientId: "+item.clientId);
        View contentParent = holder.getView(R.id.item_content_container);
        ViewGroup.LayoutParams contentParams = contentParent.getLayoutParams();
        // A width of -1 means MATCH_PARENT here, and the initial height of 0 collapses the
        // container until setItemHeight is called.
        contentParams.width = itemWidth;
        contentParams.height = itemHeight;
        contentParent.setLayoutParams(contentParams);

        ImageView bgView = holder.getView(R.id.user_avatar);//默认设置用户头像
        ImageLoader.loadImageWithPlaceholder(holder.itemView.getContext(), bgView, item.avatar, R.drawable.white);

        holder.setVisible(R.id.land_stage_notify_layout,showNotify && item.isStageWaiting());
        // Clicks on agree and refuse go to the adapter's item-child click listener; they are not
        // handled here.
        holder.addOnClickListener(R.id.land_agree_stage_img);
        holder.addOnClickListener(R.id.land_refuse_stage_img);

        RelativeLayout videoView = holder.getView(R.id.video_view_container);
        // A null stageListener counts as video visible. Only an explicit false hides the
        // visualizer and loading view and returns, leaving the video container as it was.
        if (stageListener != null && !stageListener.isVideoVisible()) {
            ViewUtil.setVisibleState(holder.getView(R.id.visualizer_view), false);
            holder.setVisible(R.id.video_loading_parent, false);
            return;
        }
        // A trick default item must be a TrickParticipant, since it is cast below. Its cell shows
        // a copy of the doodle view instead of video.
        if (item.isTrickDefault()) {
            ViewUtil.setVisibleState(holder.getView(R.id.visualizer_view), false);
            videoView.removeAllViews();
            ImageView backGroundSignal = new ImageView(holder.itemView.getContext());
            backGroundSignal.setScaleType(ImageView.ScaleType.CENTER_CROP);
            VideoMeetingInfo.TrickParticipant trickParticipant = (VideoMeetingInfo.TrickParticipant) item;
            WeakReference<CcrDoodleViewBlock> mCcrDoodleViewBlock = trickParticipant.mCcrDoodleViewBlock;
            // If the weak reference is missing or cleared, the added ImageView stays empty, with
            // no color and no bitmap.
            if (mCcrDoodleViewBlock != null) {
                CcrDoodleViewBlock doodleBlock = mCcrDoodleViewBlock.get();
                if (doodleBlock != null) {
                    backGroundSignal.setBackgroundColor(Color.parseColor(doodleBlock.getBackground()));
                    // The snapshot is taken 30ms later on the doodle view's queue and scaled to
                    // the cell size. It is skipped while either size is not positive, such as the
                    // initial width of -1, or when the bitmap is null or recycled.
                    doodleBlock.getDoodleView().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (itemWidth > 0 && itemHeight > 0) {
                                Bitmap src = doodleBlock.getDoodleView().getBitmap();
                                if (src != null && !src.isRecycled() ) {
                                    Bitmap bitmap = Bitmap.createScaledBitmap(src, itemWidth, itemHeight, false);
                                    if (bitmap != null) {
                                        backGroundSignal.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        }
                    }, 30L);
                }
            }
            videoView.addView(backGroundSignal, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            holder.setVisible(R.id.video_loading_parent, false);
            return;
        }
        updateVisualizer(holder, item);
        // Drops ImageView children before video is attached, such as a doodle snapshot left in
        // this recycled holder by an earlier trick bind.
        for (int i = 0; i < videoView.getChildCount(); i++) {
            if (videoView.getChildAt(i) instanceof ImageView) {
                videoView.removeViewAt(i);
            }
        }
        // Nothing below runs until the controller exists and reports ready; until then the loading
        // view keeps whatever state an earlier bind gave it.
        if (controller != null && controller.isReady()) {
            TrtcHelper trtcHelper = controller.getTrtcHelper();
            boolean isSelf = StringUtils.nullSafeEquals(item.clientId,MGApp.getClientId(MGApp.getInstance()));
            if (item.mMateUiStatus.camera) {
                holder.setVisible(R.id.video_loading_parent, true);
                // The video view is looked up by clientId in TrtcHelper's map. When none exists
                // yet, the loading view shown above stays visible.
                TXCloudVideoView view = trtcHelper.getVideoViews().get(item.clientId);
                if (view != null) {
                    if(isSelf){
                        controller.getVideoManager().setRenderMode(1);
                    }
                    view.getUserId();
                    ViewParent parent = view.getParent();
                    // A view can have only one parent. A view still attached to another container
                    // is detached and then added here, while one already in this container is only
                    // invalidated.
                    final boolean flag = parent != videoView;
                    if (flag && parent instanceof ViewGroup) {
                        ((ViewGroup)parent).removeView(view);
                        logDebug("Item刷新：" + "convert"+": removeView  id:" + logId + " name:" + item.userName);
                        parent = null;
                    }
                    if (parent==null) {
                        videoView.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        logDebug("Item刷新：" + (" addView id:" + logId + " name:" + item.userName));
                    }else if(parent instanceof ViewGroup){
                        ((ViewGroup)parent).invalidate();
                        logDebug("Item刷新："+(" invalidate"+" id:" + logId + " name:" + item.userName));
                    }
                    holder.setVisible(R.id.video_loading_parent,false);
                    if(isSelf){
                        // The camera-on callback is posted to run after this bind, while the
                        // camera-off callback below fires at once.
                        holder.itemView.post(new Runnable() {
                            @Override public void run() {
                                if (stageCallback != null) {
                                    stageCallback.onLocalVideoStateChanged(true);
                                }
                            }
                        });
                    }
                }
            } else {
                holder.setVisible(R.id.video_loading_parent, false);
                if(isSelf && stageCallback!=null){
                    stageCallback.onLocalVideoStateChanged(false);
                }
            }
        }

    }

    @Override protected void convertPayloads(@NonNull BaseRVHolderWrapper holder, VideoMeetingInfo.Participant item, @NonNull List<Object> payloads) {
        super.convertPayloads(holder, item, payloads);
        for (Object payload : payloads) {
            // Each payload must be an Integer, since it is cast to int. A value of 1 refreshes
            // only the visualizer, and any other value does nothing beyond the superclass
            // handling.
            int payloadID = (int) payload;
            logDebug("局部刷新：" + " convertPayloads id:" + logId + " name:" + item.userName+ " payload:" + payloadID);
            if (payloadID == 1) {
                updateVisualizer(holder, item);
            }
        }
    }

    private void restoreOldStatus(@NonNull BaseQuickDiffCallback<VideoMeetingInfo.Participant> callback) {
        ListIterator<VideoMeetingInfo.Participant> listIterator = callback.getNewList().listIterator();
        while (listIterator.hasNext()) {
            VideoMeetingInfo.Participant next = listIterator.next();
            // For each item of the new list, a copy of its current status made with the status
            // CREATOR is stored as mOldMateUiStatus, after the new list is in place.
            next.mOldMateUiStatus = ParcelUtils.copy(next.mMateUiStatus, VideoMeetingInfo.MateUiStatus.CREATOR);
        }
    }

    public void logDebug(String value){
        FileLogger.logDebug("MLIVE_ListAdapter",value);
    }
}
