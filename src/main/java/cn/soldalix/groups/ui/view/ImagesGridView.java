/*
 * Grid of attachment thumbnails: setImages picks the column count and hands the list to an inner
 * adapter, which draws each position with one of four layouts. The layout depends on preview mode,
 * the grid's type string and the attachment's own type. Select mode raises the visible cap from 9
 * cells to 1000, and preview mode turns the ninth cell into a "more" tile. The mode flags are kept
 * on both the grid and the adapter, so values set before the first setImages call reach the
 * adapter when it is created.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.ExtendGridView;

import java.io.File;
import java.util.ArrayList;

public class ImagesGridView extends ExtendGridView {

    /**
     * Created lazily by the first setImages call.
     */
    private ImageAdapter adapter;
    /**
     * The same list reference is stored here and passed to the adapter.
     */
    private ArrayList<ContentQueries.AttachmentRecord> images;
    private boolean selectMode;
    private boolean previewMode;
    /**
     * Compared with "1071" in getItemViewType; set by setType.
     */
    private String type;

    public ImagesGridView(Context context) {
        super(context);
    }

    public ImagesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagesGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImagesGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    void setSelectMode(boolean selectMode, boolean notify) {
        // Stored even while the adapter is null so setImages can apply it later. The adapter is
        // told only when the value really changes, and refreshed only if notify is true, so a
        // caller can leave the refresh to a following setImages call.
        this.selectMode = selectMode;
        if (adapter != null && adapter.isSelectMode() != selectMode) {
            adapter.setSelectMode(selectMode);
            if (notify) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    void setPreviewMode(boolean previewMode, boolean notify) {
        // Same pattern as setSelectMode: stored first, and the adapter is refreshed only on a real
        // change with notify true.
        this.previewMode = previewMode;
        if (adapter != null && adapter.isPreviewMode() != previewMode) {
            adapter.setPreviewMode(previewMode);
            if (notify) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setImages(ArrayList<ContentQueries.AttachmentRecord> images) {
        this.images = images;
        // Exactly 4 images lay out as a 2x2 grid; any other count, including a null list, uses 3
        // columns.
        if (images != null && images.size() == 4) {
            setNumColumns(2);
        } else {
            setNumColumns(3);
        }
        // The first call builds the adapter with the stored modes; later calls swap in the list
        // and refresh.
        if (adapter == null) {
            adapter = new ImageAdapter(getContext());
            adapter.setSelectMode(selectMode);
            adapter.setPreviewMode(previewMode);
            adapter.setImages2(images);
            setAdapter(adapter);
        } else {
            adapter.setImages2(images);
            adapter.notifyDataSetChanged();
        }
    }

    private class ImageAdapter extends BaseAdapter {
        private ArrayList<ContentQueries.AttachmentRecord> images;
        private LayoutInflater inflater;
        private Context context;
        private boolean selectMode;
        private boolean previewMode;

        public ImageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public ContentQueries.AttachmentRecord getImageAt(int position) {
            // Returns null for a null or empty list; otherwise position must fall inside the list.
            return (images == null || images.isEmpty()) ? null : images.get(position);
        }

        public void setImages2(ArrayList<ContentQueries.AttachmentRecord> images) {
            this.images = images;
        }

        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
        }

        public boolean isSelectMode() {
            return selectMode;
        }

        public void setPreviewMode(boolean previewMode) {
            this.previewMode = previewMode;
        }

        public boolean isPreviewMode() {
            return previewMode;
        }

        @Override
        public int getCount() {
            // Example: 12 images show 9 cells normally and all 12 in select mode; a null list
            // shows none.
            int count = (images == null || images.isEmpty()) ? 0 : images.size();
            return Math.min(count, (selectMode) ? 1000 : 9);
        }

        @Override
        public Object getItem(int i) {
            return getImageAt(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Reports 5 types while getItemViewType returns only 0 to 3; the count just has to
            // cover every returned value so recycled views match their type.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the "more" tile at position 8 in preview mode outside select mode, unless
            // the list holds exactly 9. Type 3 covers every item when the grid's type is "1071",
            // and type 2 covers attachments typed "category". A null record gets 0. Example: with
            // 14 images in preview mode, positions 0 to 7 are typed by content and position 8 is
            // the tile.
            int type = 0;
            ContentQueries.AttachmentRecord resp = getImageAt(position);
            if (resp != null) {
                if (!selectMode && previewMode && position == 8 && images.size() != 9) {
                    type = 1;
                } else {
                    if ("1071".equals(ImagesGridView.this.type)) {
                        type = 3;
                    } else {
                        if ("category".equals(resp.getType())) {
                            type = 2;
                        }
                    }
                }
            }
            return type;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            if (type == 1) {
                // The tile shows how many images lie past the first 8; with 14 images the format
                // string is filled with 6. Its tag is stored under a key, apart from the untyped
                // ViewHolder tags.
                if (view == null) {
                    view = inflater.inflate(R.layout.images_grid_more_item, viewGroup, false);
                    view.setTag(R.id.tag_item_view_type, 1);
                }
                ((TextView) view.findViewById(R.id.text)).setText(context.getString(R.string.more_count_fmt, images.size() - 8));
            } else if (type == 2) {
                // The category layout has no holder; bindCategoryItem looks up its views on each
                // bind, and nothing is bound when the record or its Category payload is null.
                if (view == null) {
                    view = inflater.inflate(R.layout.encourage_image, viewGroup, false);
                }
                ContentQueries.AttachmentRecord resp = getImageAt(i);
                if (resp != null) {
                    CategoryResp.Category category = (CategoryResp.Category) resp.getPayload();
                    if (category != null) {
                        bindCategoryItem(view, category);
                    }
                }
            } else if (type == 3) {
                // Birthday layout: a square image (height scale 1) over a name line that is hidden
                // when the description is null.
                ViewHolder viewHolder;
                if (view == null) {
                    viewHolder = new ViewHolder();
                    view = inflater.inflate(R.layout.image_grid_birthday_item, viewGroup, false);
                    viewHolder.image = (AdapterOptimizedImageView) view.findViewById(R.id.image);
                    viewHolder.image.setHeightScale(1);
                    viewHolder.name = (TextView) view.findViewById(R.id.name);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                ContentQueries.AttachmentRecord resp = getImageAt(i);
                // Reads the record without a null check, since getItemViewType returns 3 only for
                // a non-null record.
                String imagePath = resp.getLUri();
                String imageUrl = resp.getRUri();
                // A local path wins when it is set and the file exists; otherwise the thumbnail
                // form of the remote URL is used, and with no URL either the path is empty.
                if (StringUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
                    if (!StringUtils.isEmpty(imageUrl)) {
                        imagePath = ServerUrls.toThumbUrl(imageUrl);
                    } else {
                        imagePath = "";
                    }
                }
                viewHolder.image.setImageUri(imagePath);
                viewHolder.name.setVisibility(resp.getDesc() != null ? View.VISIBLE : View.GONE);
                viewHolder.name.setText(resp.getDesc());
            } else {
                ViewHolder viewHolder;
                if (view == null) {
                    view = inflater.inflate(R.layout.images_grid_item, viewGroup, false);
                    viewHolder = new ViewHolder();
                    view.setTag(viewHolder);
                    viewHolder.image = (AdapterOptimizedImageView) view.findViewById(R.id.image);
                    viewHolder.image.setHeightScale(1);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                ContentQueries.AttachmentRecord resp = getImageAt(i);
                if (resp != null) {
                    String qrString = resp.getType();
                    // The "position" and "qrCode" markers in getType reuse getPayload as a route
                    // array or a drawable id, and return before any file lookup.
                    if ("position".equals(qrString)) {
                        ImageDisplayUtils.displayRoute(viewHolder.image, (double[][]) resp.getPayload(), null);
                        return view;
                    } else if ("qrCode".equals(qrString)) {
                        // A qrCode record with a null payload falls through to the normal path
                        // lookup below.
                        if (resp.getPayload() != null) {
                            viewHolder.image.setImageResource((Integer) resp.getPayload());
                            return view;
                        }
                    }
                    String imagePath = resp.getLUri();
                    String imageUrl = resp.getRUri();
                    if (StringUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
                        if (!StringUtils.isEmpty(imageUrl)) {
                            imagePath = ServerUrls.toThumbUrl(imageUrl);
                        } else {
                            imagePath = "";
                        }
                    }
                    viewHolder.image.setImageUri(imagePath);
                }
            }
            return view;
        }

        class ViewHolder {
            /**
             * name is filled only for the birthday layout.
             */
            public AdapterOptimizedImageView image;
            public TextView name;
        }

    }

    /**
     * Fills the category layout: the name, the logo and a signed value whose colour and background
     * depend on a leading "+".
     */
    private void bindCategoryItem(View view, CategoryResp.Category category) {
        ((TextView) view.findViewById(R.id.parent_name)).setText(StringUtils.nullToEmpty(category.getName()));
        ImageDisplayUtils.displayEvaluation((ImageView) view.findViewById(R.id.icon_encourage), category.getLogo());
        TextView tv = (TextView) view.findViewById(R.id.show_value);
        String s = category.getValue();

        // 去掉末尾字符后显示
        if (s != null && s.length() > 1) {
            // Example: "+5x" is shown as "+5"; a value of one character or less is shown whole.
            tv.setText(s.substring(0, s.length() - 1));
        } else {
            tv.setText(StringUtils.nullToEmpty(s));
        }
        // 正负的背景不同
        View valueBg = view.findViewById(R.id.bg_value);
        // A null or empty value, or any value without a leading "+", gets the warning colour and
        // the down background.
        if (StringUtils.isEmpty(s) || !s.startsWith("+")) {
            tv.setTextColor(getResources().getColor(R.color.text_warn));
            UIAction.setBackgroundKeepPadding(valueBg, R.drawable.bg_encourage_down_item_square);
        } else {
            int primaryColor = getContext().getResources().getColor(R.color.link_text);
            UserInfo user = UserInfo.getInstance();
            int tvColor;
            // With a theme colour set on the user, the user's link text colour replaces the
            // resource default.
            if (user != null && !StringUtils.isEmpty(user.getThemeColor())) {
                tvColor = user.getLinkTextColor(getContext());
            } else {
                tvColor = primaryColor;
            }

            tv.setTextColor(tvColor);
            UIAction.setBackgroundKeepPadding(valueBg, R.drawable.bg_encourage_up_item_square);
        }
    }

    public void setType(String type) {
        // Read only when cells are bound, so a change shows after the next refresh.
        this.type = type;
    }
}
