/*
 * Shows a vertical list of attachment rows. Each row has a type icon, a title, either a done mark
 * or a size, and an upload progress area. setItems moves the current rows into viewCaches, then
 * binds one row per attachment, reusing cached rows before inflating new ones. setValueGetter must
 * come before the first non-empty setItems. Each row keeps its AttachmentHolder as its plain tag
 * and its attachment under R.id.tag_obj, and onClick hands that attachment, with host, to the
 * click listener.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "unchecked"})
public class AttachmentsView<T> extends LinearLayout implements View.OnClickListener {

    // Views of one row, looked up once when the row is inflated and then carried with the row
    // through the cache.
    public class AttachmentHolder {
        public ImageView icon;
        public TextView title;
        public TextView size;
        public ImageView okIcon;
        public View progressView;
        public IMProgressTextView progressText;
        public IMProgressBar progressBar;
    }

    public interface AttachmentValueGetter<T> {
        String getUrl(T attachment);

        String getFileName(T attachment);

        String getTitle(T attachment);

        long getFileSize(T attachment);

        boolean isDone(T attachment);

        int getStatus(T attachment);

        long getProgress(T attachment);
    }

    public interface OnAttachmentClickListener<T> {
        void onAttachmentClick(AttachmentsView parent, View v, Object host, T attachment);
    }

    private OnAttachmentClickListener clickListener;
    private AttachmentValueGetter<T> valueGetter;
    private LayoutInflater inflater;
    // Pool of detached rows. The list passed to setViewCaches is stored itself, so views given the
    // same list draw from and fill one pool.
    private ArrayList<View> viewCaches;
    // Passed back unchanged with every click, as set by the last setItems.
    private Object host;
    private int itemMargin;

    public AttachmentsView(Context context) {
        super(context);
        init();
    }

    public AttachmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttachmentsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AttachmentsView(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
        init();
    }

    private void init() {
        inflater = LayoutInflater.from(getContext());
        setOrientation(LinearLayout.VERTICAL);
        itemMargin = getResources().getDimensionPixelSize(R.dimen.card_attachments_item_margin_v);
    }

    // Detaches the child at index 0 until none remain and appends each one to the pool, so rows go
    // back in their display order.
    public void recycleChildren() {
        while (getChildCount() > 0) {
            View view = getChildAt(0);
            removeViewAt(0);
            if (viewCaches == null) {
                viewCaches = new ArrayList<View>();
            }
            viewCaches.add(view);
        }
    }

    // Always recycles the old rows first, so a null or empty list leaves the view empty with all
    // rows pooled. host is replaced in every case.
    public void setItems(Object host, List<T> list, boolean showProgress) {
        this.host = host;
        recycleChildren();
        if (list != null && !list.isEmpty()) {
            AttachmentValueGetter<T> getter = valueGetter;
            View view;
            AttachmentHolder holder;
            int index = 0;
            for (T attachment : list) {
                if (viewCaches != null && !viewCaches.isEmpty()) {
                    // Cached rows are taken from the front and already carry their holder.
                    view = viewCaches.remove(0);
                    holder = (AttachmentHolder) view.getTag();
                } else {
                    view = inflater.inflate(R.layout.card_attachment_item, this, false);
                    holder = new AttachmentHolder();
                    holder.icon = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.title);
                    holder.size = (TextView) view.findViewById(R.id.size);
                    holder.okIcon = (ImageView) view.findViewById(R.id.ok);
                    holder.progressView = view.findViewById(R.id.file_progress_view);
                    holder.progressText = (IMProgressTextView) view.findViewById(R.id.progress_text);
                    holder.progressBar = (IMProgressBar) view.findViewById(R.id.send_progress);
                    view.setTag(holder);
                }

                String url = getter.getUrl(attachment);
                // The literal url "url" marks a link; link rows hide okIcon and size.
                if ("url".equals(url)) {
                    holder.icon.setImageResource(R.drawable.ic_link_square);
                    holder.okIcon.setVisibility(View.GONE);
                    holder.size.setVisibility(View.GONE);
                } else {
                    // Other rows take their icon from the file name's extension. A done attachment
                    // shows the ok icon and hides the size; an unfinished one shows its formatted
                    // size instead.
                    holder.icon.setImageResource(Utility.getFileIconResByExt2(getter.getFileName(attachment)));
                    if (getter.isDone(attachment)) {
                        holder.okIcon.setVisibility(View.VISIBLE);
                        holder.size.setVisibility(View.GONE);
                    } else {
                        holder.okIcon.setVisibility(View.GONE);
                        holder.size.setVisibility(View.VISIBLE);
                        holder.size.setText(Utility.formatFileSize(getter.getFileSize(attachment)));
                    }
                }
                holder.title.setText(StringUtils.nullToEmpty(getter.getTitle(attachment)));

                // The attachment goes under its own tag key, so the holder in the plain tag stays
                // in place.
                view.setTag(R.id.tag_obj, attachment);
                view.setOnClickListener(this);
                // The params come from inflating with this view as parent, so they are
                // LinearLayout params, and a recycled row keeps its last margin. The first row
                // gets a top margin of 0 and every later row itemMargin. The params are only
                // passed again when the margin has to change.
                LinearLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
                if (index == 0 && lp.topMargin != 0) {
                    lp.topMargin = 0;
                    addView(view, lp);
                } else if (index > 0 && lp.topMargin != itemMargin) {
                    lp.topMargin = itemMargin;
                    addView(view, lp);
                } else {
                    addView(view);
                }

                int status = getter.getStatus(attachment);
                // Progress shows only when showProgress is set and the status is 1 or 2. The text
                // and the bar both get the progress and file size, then register is called on
                // each. Any other case hides the whole progress area, which also clears what a
                // recycled row showed before.
                if (showProgress) {
                    if (status == 2 || status == 1) {
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressText.setTaskText(getter.getProgress(attachment), getter.getFileSize(attachment), R.string.message_file_upload_progress_fmt);
                        holder.progressText.setTextColor(getResources().getColor(R.color.white));
                        holder.progressText.register();
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setTaskProgress(getter.getProgress(attachment), getter.getFileSize(attachment));
                        holder.progressBar.register();
                    } else {
                        holder.progressView.setVisibility(View.GONE);
                    }
                } else {
                    holder.progressView.setVisibility(View.GONE);
                }

                index++;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // The cast is unchecked; the tag holds whatever setItems stored for this row.
            T attachment = (T) view.getTag(R.id.tag_obj);
            clickListener.onAttachmentClick(this, view, host, attachment);
        }
    }

    // Overloads View.setOnClickListener with a different parameter type. Passing an
    // OnAttachmentClickListener sets the row listener here and leaves this view's own click
    // handling alone.
    public void setOnClickListener(OnAttachmentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setValueGetter(AttachmentValueGetter<T> valueGetter) {
        this.valueGetter = valueGetter;
    }

    public void setViewCaches(ArrayList<View> viewCaches) {
        this.viewCaches = viewCaches;
    }

    /**
     * Reads what the attachment rows show from the screen's attachment objects.
     */
    public interface Callback {
        String getAttachmentName(Object attachment);

        String getAttachmentDisplayName(Object attachment);

        String getAttachmentFileType(Object attachment);

        String getAttachmentMediaType(Object attachment);

        long getAttachmentSize(Object attachment);

        long getAttachmentLength(Object attachment);

        long getAttachmentDuration(Object attachment);

        int getAttachmentState(Object attachment);

        boolean isAttachmentLocked(Object attachment);
    }
}
