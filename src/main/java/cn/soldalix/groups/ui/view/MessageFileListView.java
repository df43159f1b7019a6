/*
 * A list of chosen files, each row showing a type icon, display name, formatted size and an
 * optional delete button. setDataList keeps the caller's list and binds it through one lazily
 * created FileAdapter. A delete tap removes that item from the same list, tells the
 * OnFileDeleteListener and rebinds the adapter. Whether rows can be deleted is fixed when the
 * adapter is first created. setDeletedEnable therefore only has an effect before the first
 * setDataList.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaStoreHelper;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ExtendListView;

import java.util.ArrayList;

/**
 * 发送文件/图片界面中的文件列表view
 */
public class MessageFileListView extends ExtendListView implements View.OnClickListener{

    /**
     * Read only at the moment the adapter is created; later changes do not affect it.
     */
    private boolean deletable=true;
    private FileAdapter fileAdapter;
    private ArrayList<MediaStoreHelper.MediaItem> dataList;
    private Context context;
    OnFileDeleteListener fileDeleteListener;

    public MessageFileListView(Context context) {
        super(context);
        this.context = context;
    }

    public MessageFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MessageFileListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Created once: deletable rows get this view as their delete click handler, and non-deletable
     * rows get null, which hides the button.
     */
    private FileAdapter getFileAdapter() {
        if (null == fileAdapter) {
            if (deletable) {
                fileAdapter = new FileAdapter(context, this);
            }else {
                fileAdapter = new FileAdapter(context, null);
            }

        }
        return fileAdapter;
    }

    private class FileAdapter extends GenericListAdapter<MediaStoreHelper.MediaItem>{
        private OnClickListener deleteClickListener;

        public FileAdapter(Context context, OnClickListener onClickListener) {
            super(context);
            this.deleteClickListener = onClickListener;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.publish_message_file_item, parent, false);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.size = (TextView) convertView.findViewById(R.id.size);
                viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.del);
                // The delete handler is wired only when a row is first inflated. Reused rows keep
                // the state they were given then.
                if (null != deleteClickListener) {
                    viewHolder.deleteIcon.setOnClickListener(deleteClickListener);
                }else {
                    viewHolder.deleteIcon.setVisibility(GONE);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MediaStoreHelper.MediaItem mediaItem = getItem(position);
            String exetension = Utility.getFileExtension(mediaItem.getDisplayName());
            viewHolder.icon.setImageResource(Utility.getFileIconResByExt2(exetension));
            viewHolder.title.setText(mediaItem.getDisplayName());
            String sizeAsString = null;
            // A non-empty size must be a decimal byte count, since Long.parseLong throws on any
            // other text. An empty size leaves sizeAsString null, and the size label is hidden.
            if (!StringUtils.isEmpty(mediaItem.getSize())){
                long size  = Long.parseLong(mediaItem.getSize());
                sizeAsString = Utility.formatFileSize(size);
            }
            if (StringUtils.isEmpty(sizeAsString)) {
                viewHolder.size.setVisibility(GONE);
            } else {
                viewHolder.size.setText(StringUtils.nullToEmpty(sizeAsString));
                viewHolder.size.setVisibility(VISIBLE);
            }
            // Set on every bind so that a reused row's delete button points at the item it now
            // shows.
            viewHolder.deleteIcon.setTag(mediaItem);
            return convertView;
        }

        public class ViewHolder {
            ImageView icon;
            TextView title;
            TextView size;
            ImageView deleteIcon;
        }

    }

    /**
     * Delete taps carry the row's MediaItem as the button's tag.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.del) {//删除已选择文件
            MediaStoreHelper.MediaItem mediaItem = (MediaStoreHelper.MediaItem) v.getTag();
            if (null != mediaItem && null != dataList) {
                // Removes the item from the list the caller passed to setDataList, by equals,
                // before notifying the listener.
                dataList.remove(mediaItem);
                if (null != fileDeleteListener) {
                    fileDeleteListener.onFileDelete(mediaItem);
                }

                FileAdapter fileAdapter = getFileAdapter();
                // Rebinds the now shorter list and redraws the rows.
                fileAdapter.setItems(dataList);
                fileAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Stores the caller's list by reference and sets the adapter on each call, creating it on the
     * first call.
     */
    public void setDataList(ArrayList<MediaStoreHelper.MediaItem> dataList) {
        this.dataList = dataList;
        this.setAdapter(getFileAdapter());
        FileAdapter fileAdapter = getFileAdapter();
        fileAdapter.setItems(this.dataList);
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Must come before the first setDataList, because the adapter reads this flag only when it is
     * created.
     */
    public void setDeletedEnable(boolean enable) {
        this.deletable = enable;

    }

    public void setFileDeleteEvent(OnFileDeleteListener listener){
        this.fileDeleteListener = listener;
    }

    public interface OnFileDeleteListener {
        void onFileDelete(MediaStoreHelper.MediaItem mediaItem);
    }
}
