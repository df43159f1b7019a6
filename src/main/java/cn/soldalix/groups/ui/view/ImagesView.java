/*
 * Shows a message's image attachments either as one resizable image, or as a route map for
 * "position" records, or as an ImagesGridView with an expand button for long lists. setImageData
 * picks the layout from the count and the message type, and the static bindSingleImage can bind
 * any image and map pair. toggleExpanded adds or removes currentKey in the key list from
 * setExpandKeys and flips the grid's select mode, which raises the 9-cell cap; setImageData
 * instead reads the key list passed to it. Clicks on the single image, the map or grid cells go to
 * one OnImageClickListener, while the expand button is handled here.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.JsonHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;

public class ImagesView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * onImageItemClick receives grid cell clicks with their position; onImageClick receives clicks
     * on the single image or the map.
     */
    public static interface OnImageClickListener {
        void onImageItemClick(ImagesView imagesView, AdapterView<?> parent, View view, int position);

        void onImageClick(ImagesView imagesView, View view);
    }

    private ImagesGridView gridView;
    private SingleImageView mapView;
    private ResizingImageView singleImage;
    private TextView expandButton;

    /**
     * Set by setImageData only when the expand button is shown and left as it is by other calls;
     * toggleExpanded does nothing while it is null.
     */
    private String currentKey;
    /**
     * Set by setExpandKeys, or created on the first expand when none was given.
     */
    private ArrayList<String> expandKeys;
    private OnImageClickListener listener;

    public ImagesView(Context context) {
        super(context);
    }

    public ImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImagesView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    private synchronized void toggleExpanded() {
        if (currentKey == null) {
            return;
        }
        // Each tap flips whether currentKey is in the list, swaps the button label and refreshes
        // the grid at once through notify true.
        if (expandKeys != null && expandKeys.contains(currentKey)) {
            expandKeys.remove(currentKey);
            expandButton.setText(R.string.expand_more);
            gridView.setSelectMode(false, true);
        } else {
            if (expandKeys == null) {
                expandKeys = new ArrayList<String>();
            }
            expandKeys.add(currentKey);
            expandButton.setText(R.string.collapse);
            gridView.setSelectMode(true, true);
        }
    }

    public static void bindSingleImage(ResizingImageView imageView, SingleImageView mapView, ContentQueries.AttachmentRecord resp,
                                       ArrayList<String> expandKeys,
                                       com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener) {
        // A "position" record shows the map with the route payload and hides the image view.
        if ("position".equals(resp.getType())) {
            imageView.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            ImageDisplayUtils.displayRoute(mapView, (double[][]) resp.getPayload(), null);
            return;
        } else {
            imageView.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);

        }
        String filePath = resp.getLUri();
        String imageUrl = resp.getRUri();

        String showPath = null;
        // Clears any fixed size left from an earlier bind before a new one is chosen.
        imageView.setFixedSize(0, 0);
        String qrUrl = resp.getType();
        // A qrCode record with a drawable payload shows that drawable; a null payload falls
        // through to the path lookup.
        if ("qrCode".equals(qrUrl)) {
            if (resp.getPayload() != null) {
                imageView.setImageResource((Integer) resp.getPayload());
                return;
            }
        }

        // With no usable local file, the thumbnail URL is shown and sized from the thumb
        // dimensions; a local file uses the original dimensions. Both branches cast the payload to
        // FileImages, so records reaching here must carry that type or null.
        if (StringUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            if (!StringUtils.isEmpty(imageUrl)) {
                showPath = ServerUrls.toThumbUrl(imageUrl);

                FileResp.FileInfo.FileImages fileImages = (FileResp.FileInfo.FileImages) resp.getPayload();
                if (fileImages != null) {
                    FileResp.FileInfo.FileImages.ImageSize imageSize =
                            fileImages.getThumb();
                    if (imageSize != null) {
                        imageView.setFixedSize(imageSize.getWidth(), imageSize.getHeight());
                    }
                }
                // Here the list is checked against the thumbnail URL rather than a message key; a
                // match cancels loading and shows the failure drawable.
                if (expandKeys != null && expandKeys.contains(showPath)) {
                    ImageDisplayUtils.cancelDisplay(imageView);
                    imageView.setImageResource(R.drawable.ic_image_down_fail);
                    return;
                }
            } else {
                // With neither a local file nor a URL the image view is hidden, and displayImage
                // still runs with the empty path.
                showPath = "";
                imageView.setVisibility(GONE);
            }
        } else {
            showPath = filePath;
            FileResp.FileInfo.FileImages fileImages = (FileResp.FileInfo.FileImages) resp.getPayload();
            if (fileImages != null) {
                FileResp.FileInfo.FileImages.ImageSize imageSize =
                        fileImages.getOriginal();
                if (imageSize != null) {
                    imageView.setFixedSize(imageSize.getWidth(), imageSize.getHeight());
                }
            }
        }

        ImageDisplayUtils.displayImage(imageView, showPath, imageListener);
    }

    public void setImageData(ArrayList<ContentQueries.AttachmentRecord> images,
                             com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener,
                             ArrayList<String> expandKeys, String currentKey, Message2 message2) {
        // A null or empty list hides every child and leaves the mode state unchanged.
        if (images == null || images.isEmpty() ) {
            singleImage.setVisibility(GONE);
            mapView.setVisibility(GONE);
            gridView.setVisibility(GONE);
            expandButton.setVisibility(GONE);
            return;
        }
        // Type "120901" shows only the single image view and binds the first attachment into it.
        if(message2 != null && "120901".equals(message2.getType())){
            gridView.setVisibility(GONE);
            expandButton.setVisibility(GONE);
            singleImage.setVisibility(View.VISIBLE);
            ContentQueries.AttachmentRecord resp = images.get(0);
            bindSingleImage(singleImage, mapView, resp, expandKeys, imageListener);
            return;
        }
        // One image goes to the single view; bindSingleImage sets the image and map visibility.
        if (images.size() == 1) {
            gridView.setVisibility(GONE);
            expandButton.setVisibility(GONE);

            ContentQueries.AttachmentRecord resp = images.get(0);
            bindSingleImage(singleImage, mapView,resp,expandKeys, imageListener);

        } else {
            singleImage.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
            // With a message the grid never expands: select mode is off, and preview mode, which
            // turns the ninth cell into a "more" tile, is on only for more than 9 images.
            if(message2 != null){
                expandButton.setVisibility(GONE);
                gridView.setSelectMode(false, false);
                gridView.setPreviewMode(images.size() > 9, false);
                // "1071" cells use the birthday layout, and descriptions holding "{" are reduced
                // in place to their JSON name field, so the records passed in are changed.
                if("1071".equals(message2.getType())){
                    gridView.setType(message2.getType());
                    if(Utility.isNotEmpty(images)){
                        for (ContentQueries.AttachmentRecord resp : images) {
                            String title = resp.getDesc();
                            // Titles holding "{" are parsed as JSON, and the "name" field is
                            // stored through setDesc.
                            if (title != null && title.contains("{")) {
                                JsonElement jsonElement = JsonHelper.parse2(title);
                                jsonElement = JsonHelper.getElement(jsonElement.getAsJsonObject(), "name");
                                String name = jsonElement.getAsString();
                                resp.setDesc(name);
                            }
                        }
                    }
                }
            }else{
                // Without a message, the expand button shows only for more than 9 images and a
                // non-null key, and its label and select mode follow whether the given list holds
                // currentKey.
                gridView.setPreviewMode(false, false);
                if (images.size() > 9 && currentKey != null) {
                    expandButton.setVisibility(View.VISIBLE);
                    if (expandKeys != null && expandKeys.contains(currentKey)) {
                        expandButton.setText(R.string.collapse);
                        gridView.setSelectMode(true, false);
                    } else {
                        expandButton.setText(R.string.expand_more);
                        gridView.setSelectMode(false, false);
                    }
                    this.currentKey = currentKey;
                } else {
                    expandButton.setVisibility(GONE);
                }
            }


            // The modes above were set with notify false, so this call does the single refresh.
            gridView.setImages(images);
            gridView.setVisibility(View.VISIBLE);
        }

    }

    public void setOnClickListener(OnImageClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(View view) {
        // The expand button toggles here; every other registered view, the single image or the
        // map, goes to the listener.
        if (view.getId() == R.id.expand) {
            toggleExpanded();
        } else {
            OnImageClickListener l = listener;
            if (l != null) {
                l.onImageClick(this, view);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // Views are looked up once inflation from XML ends. The map, single image and grid are
        // checked for null, but the expand button is used without a check.
        super.onFinishInflate();
        mapView = (SingleImageView) findViewById(R.id.map_view);
        if(mapView != null){
            mapView.setOnClickListener(this);
        }
        singleImage = (ResizingImageView) findViewById(R.id.single);
        if (singleImage != null) {
            singleImage.setOnClickListener(this);
        }
        gridView = (ImagesGridView) findViewById(R.id.grid);
        if (gridView != null) {
            gridView.setInScrollContainer(true);
            gridView.setOnItemClickListener(this);
        }
        expandButton = (TextView) findViewById(R.id.expand);
        expandButton.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OnImageClickListener l = listener;

        // The listener is copied into a local first, and nothing is forwarded while none is set.
        if (l != null) {
            l.onImageItemClick(this, parent, view, position);
        }
    }

    public void setExpandKeys(ArrayList<String> keys) {
        // This list is the one toggleExpanded edits; setImageData reads the list passed to it
        // instead.
        this.expandKeys = keys;
    }

    public void setGridHorizontalSpacing(int horizontalSpacing) {
        // Needs the grid to be present in the inflated layout.
        gridView.setHorizontalSpacing(horizontalSpacing);
    }

    public void setGridVerticalSpacing(int verticalSpacing) {
        gridView.setVerticalSpacing(verticalSpacing);
    }
}
