/*
 * Shows a vertical list of audio rows, one per item, each with a bubble, a duration label and an
 * optional delete button. Rows come in two modes (background or not), and each row view remembers
 * its mode as its plain tag. This lets bindItems reuse a cached row only when the mode matches.
 * bindItems first moves all current children into the cache. It then takes each item's length from
 * the AudioValueGetter, which must be set before a non-empty list is bound. The bound item is
 * stored on each row under R.id.tag_obj, and onClick hands it to the click or delete listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频列表
 */
public class MessageAudiosView<T> extends LinearLayout implements View.OnClickListener {

    /**
     * Called for every item in bindItems without a null check.
     */
    private AudioValueGetter<T> valueGetter;

    /**
     * Detached rows waiting for reuse, each tagged with Boolean.TRUE or Boolean.FALSE for its
     * mode. setViewCaches lets several lists share one cache.
     */
    private ArrayList<View> viewCaches;

    private LayoutInflater inflater;

    private OnAudioClickListener clickListener;

    private OnAudioDeleteListener deleteListener;

    /**
     * When set, it gets the last say on each bound bubble; when absent, bindItems resets the
     * bubble itself.
     */
    private OnAudioValueBinder valueBinder;

    /** Gives an audio's length; a getter gives it under one of the two names. */
    public interface AudioValueGetter<T> {
        /**
         * getDuration2 calls getDuration, which returns 0 unless overridden. An implementation can
         * therefore override either method. If it overrides neither, every audio reads as 0.
         */
        default long getDuration2(T t) {
            return getDuration(t);
        }

        default long getDuration(T t) {
            return 0;
        }
    }

    public MessageAudiosView(Context context) {
        super(context);
    }

    public MessageAudiosView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageAudiosView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MessageAudiosView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Always removes index 0 until none are left, so the rows enter the cache in their display
     * order.
     */
    public void recycleChildren() {
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            // 避免创建导致内存频繁抖动，这里可以做一个缓存
            removeViewAt(0);
            if (viewCaches == null) {
                viewCaches = new ArrayList<View>();
            }
            viewCaches.add(child);
        }
    }

    /**
     * A view that is not a child of this list is ignored rather than cached.
     */
    public void recycleView(View view) {
        int index = indexOfChild(view);
        if (index >= 0) {
            // 避免创建导致内存频繁抖动，这里可以做一个缓存
            removeView(view);
            if (viewCaches == null) {
                viewCaches = new ArrayList<View>();
            }
            viewCaches.add(view);
        }
    }

    /**
     * Compares the requested mode, boxed as a Boolean, with each cached row's plain tag and
     * returns the first match or -1.
     */
    private int indexOfCached(boolean background) {
        if (viewCaches != null) {
            for (int i = 0; i < viewCaches.size(); i++) {
                if (Boolean.valueOf(background).equals(viewCaches.get(i).getTag())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 绑定数据
     * @param audios 音频列表
     * @param canDelete 是否可以删除
     * @param background 背景模式
     */
    public void bindItems(List<T> audios, boolean canDelete, boolean background) {
        // 回收子视图。以便重用
        recycleChildren();

        // Null or empty input leaves the list empty, with the old rows already moved to the cache.
        if (audios == null || audios.isEmpty()) {
            return;
        }

        AudioBubbleView bubble;
        TextView duration;
        View delete;

        for (T t : audios) {
            View item;
            bubble = null;
            // 优先从缓存中取
            int cached = indexOfCached(background);
            // A cached row keeps its earlier bubble setup, so only a newly inflated row gets the
            // mode-specific background, animation and gravity below.
            if (cached >= 0) {
                item = viewCaches.remove(cached);
            } else {
                if (inflater == null) {
                    inflater = LayoutInflater.from(getContext());
                }
                item = inflater.inflate(R.layout.message_audio_item, this, false);
                // The mode tag is set once, at inflation, and is what indexOfCached later matches
                // on.
                item.setTag(Boolean.valueOf(background));
                bubble = (AudioBubbleView) item.findViewById(R.id.bubble);
                bubble.init(background);

                if (background) {
                    UIAction.setBackgroundKeepPadding(bubble, R.color.bg_seek_bar_color);
                } else {
                    UIAction.setBackgroundKeepPadding(bubble, R.drawable.bg_message_audio_bubble);
                    bubble.setAnimationDrawable(
                            (AnimationDrawable) getResources().getDrawable(R.drawable.ic_message_audio));
                }
                bubble.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                bubble.reset();
            }

            // Only a cached row reaches this lookup, because a new row set bubble while inflating.
            if (bubble == null) {
                bubble = (AudioBubbleView) item.findViewById(R.id.bubble);
            }

            duration = (TextView) item.findViewById(R.id.duration);
            delete = item.findViewById(R.id.delete);

            // Example with the AudioAdapter below: getDuration2 calls getDuration, which returns
            // getAttachmentDuration for the item.
            long durationMms = valueGetter.getDuration2(t);
            int d = Utility.getDurationSeconds(durationMms, 0);


            // Background rows get a fixed label height and margins from dimension resources on
            // every bind, cached or not. The label's layout params must therefore be
            // RelativeLayout params.
            if(background) {
                duration.setHeight(getResources().getDimensionPixelSize(R.dimen.audio_seekbar_height));
                RelativeLayout.LayoutParams lp  = (RelativeLayout.LayoutParams) duration.getLayoutParams();
                lp.setMargins(getResources().getDimensionPixelSize(R.dimen.audio_seekbar_time_margin_left),
                        getResources().getDimensionPixelSize(R.dimen.audio_seekbar_time_margin_top),0,0);
                duration.setLayoutParams(lp);
            }

            duration.setText(background?Utility.formatDurationMmSs(durationMms):Utility.formatDurationCn(d));
            // The bubble length is capped at 60 seconds while the label still shows the full
            // duration, e.g. 95 s shows "1'35''" but draws as 60.
            bubble.setDuration(d > 60 ? 60 : d);

            // Delete shows only for deletable foreground rows. Cached rows are set again each time
            // because the flag can differ between binds.
            if (canDelete && !background) {
                delete.setOnClickListener(this);
                delete.setVisibility(VISIBLE);
            } else {
                delete.setVisibility(GONE);
            }

            bubble.setOnClickListener(this);
            addView(item);

            // A keyed tag, so the Boolean mode tag that indexOfCached reads stays in place.
            item.setTag(R.id.tag_obj, t);

            if (valueBinder != null) {
                valueBinder.bindValue(this, item, bubble, t);
            } else {
                bubble.reset();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.delete) {
            if (deleteListener == null) {
                return;
            }
            // Takes the row as the button's direct parent, so delete and bubble must sit directly
            // inside the row layout for the item lookup to work.
            View item = (View) v.getParent();
            deleteListener.onDelete(this, item, item.getTag(R.id.tag_obj));
        } else if (id == R.id.bubble) {
            if (clickListener == null) {
                return;
            }
            View item = (View) v.getParent();
            clickListener.onAudioClick(this, item, v, item.getTag(R.id.tag_obj));
        }
    }

    public void setClickListener(OnAudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDeleteListener(OnAudioDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setValueBinder(OnAudioValueBinder valueBinder) {
        this.valueBinder = valueBinder;
    }

    public void setValueGetter(AudioValueGetter<T> valueGetter) {
        this.valueGetter = valueGetter;
    }

    /**
     * Replaces the cache list itself; rows cached before this call are no longer reused by this
     * view.
     */
    public void setViewCaches(ArrayList<View> viewCaches) {
        this.viewCaches = viewCaches;
    }

    /** Binds an audio's values to its row; a binder takes it under one of the two names. */
    public interface OnAudioValueBinder {
        /**
         * Same two-name scheme as AudioValueGetter: bindItems calls bindValue, which by default
         * forwards to onBindValue, which by default does nothing.
         */
        default void bindValue(MessageAudiosView messageView, View item, View bubble, Object obj) {
            onBindValue(messageView, item, bubble, obj);
        }

        default void onBindValue(MessageAudiosView messageView, View item, View bubble, Object obj) {
        }
    }

    public interface OnAudioDeleteListener {
        void onDelete(MessageAudiosView parent, View item, Object obj);
    }

    public interface OnAudioClickListener {
        void onAudioClick(MessageAudiosView parent, View item, View bubble, Object obj);
    }

    /**
     * Reads what the audio rows show from the screen's attachment objects: names, sizes, length,
     * state. Its duration also serves as the {@link AudioValueGetter} duration.
     */
    public interface AudioAdapter extends AudioValueGetter<Object> {
        long getAttachmentDuration(Object attachment);

        String getAttachmentFileType(Object attachment);

        long getAttachmentSize(Object attachment);

        int getAttachmentState(Object attachment);

        String getAttachmentMediaType(Object attachment);

        boolean isAttachmentLocked(Object attachment);

        long getAttachmentLength(Object attachment);

        String getAttachmentName(Object attachment);

        String getAttachmentDisplayName(Object attachment);

        /**
         * Routes the generic duration to getAttachmentDuration, so an AudioAdapter can be passed
         * straight to setValueGetter.
         */
        @Override
        default long getDuration(Object attachment) {
            return getAttachmentDuration(attachment);
        }
    }
}
