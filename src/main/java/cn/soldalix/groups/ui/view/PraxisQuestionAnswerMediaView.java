/*
 * Shows one answer's text and its pictures, hiding each part when it is empty, and opens an image
 * viewer when a picture is tapped. onFinishInflate looks up the text view and the image grid, so
 * this view must be inflated from a layout that contains them before setDataInfo is called. Both
 * setDataInfo overloads pass content and media to showAnswer, which hands the media to setImages.
 * setImages keeps the list that onItemClick later turns into the viewer's list. ImageGridAdapter
 * draws each media item as a thumbnail with its delete button hidden.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.PraxisOption;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PraxisQuestionAnswerMediaView extends LinearLayout implements AdapterView.OnItemClickListener {

    /**
     * Assigned in onFinishInflate; both stay null when the view is built in code.
     */
    private MemberGridExtGridView imageGrid;
    private TextView answerText;
    private ImageGridAdapter imageAdapter;
    /**
     * The list last given to setImages; onItemClick builds the viewer's list from it.
     */
    private List<Media> mediaList;
    /**
     * When true, the viewer intent carries a from_vc extra.
     */
    private boolean fromVc;


    public PraxisQuestionAnswerMediaView(Context context) {
        super(context);
    }

    public PraxisQuestionAnswerMediaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PraxisQuestionAnswerMediaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PraxisQuestionAnswerMediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageGrid = (MemberGridExtGridView) findViewById(R.id.image_grid);
        answerText = (TextView) findViewById(R.id.answer_text);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Media clicked = (Media) parent.getItemAtPosition(position);

        if (clicked != null) {
            // Every picture is passed, not only the tapped one, and position is the starting
            // index. Example: tapping the second of three pictures opens the viewer on index 1
            // with all three available.
            ArrayList<ViewImage> list = new ArrayList<ViewImage>();
            for (Media m : mediaList) {
                ViewImage v = new ViewImage();
                list.add(v);
                v.setRemoteUri(m.getFileId());
                v.setFileName(m.getFileName());
                // Each entry gets the remote file id and a thumbnail URL built from it.
                v.setThumbLocalUri(cn.soldalix.groups.logic.transport.ServerUrls.toThumbUrl(m.getFileId()));
            }
            Intent intent = ViewImages.createImageListIntent(getContext(), list, position);
            ViewImages.putSaveEnabled(intent, true);
            ViewImages.putShowIndexBar(intent, true);
            if (fromVc)
                intent.putExtra("from_vc", fromVc);
            getContext().startActivity(intent);
        }
    }

    public void setDataInfo(PraxisOption data){
        showAnswer(data.getContent(), data.getMedias());
    }

    /** A student's answer: its text and its pictures, as for an option. */
    public void setDataInfo(cn.soldalix.groups.logic.transport.data.AnswerItem data){
        showAnswer(data.getContent(), data.getMedias());
    }

    private void showAnswer(String content, List<Media> medias){
        // Empty text hides the text view. Null or empty media hides the grid without calling
        // setImages, so earlier images stay in the adapter while hidden.
        if(StringUtils.isEmpty(content)){
            answerText.setVisibility(GONE);
        }else{
            answerText.setVisibility(VISIBLE);
            answerText.setText(content);
        }

        if(medias != null && !medias.isEmpty()){
            imageGrid.setVisibility(VISIBLE);
            imageGrid.setOnItemClickListener(this);
            setImages(medias);
        }else{
            imageGrid.setVisibility(GONE);
        }

    }

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }

    /**
     * The first call creates the adapter and binds it to the grid, and later calls swap its list
     * and refresh the grid. The adapter keeps the caller's list itself, not a copy.
     */
    public synchronized void setImages(List<Media> medias) {
        if (imageAdapter == null) {
            imageAdapter = new ImageGridAdapter(getContext());
            imageAdapter.setMediaList(medias);
            imageGrid.setMembers(imageAdapter);
        } else {
            imageAdapter.setMediaList(medias);
            imageGrid.refresh();
        }
        this.mediaList = medias;
    }

    private class ImageGridAdapter extends MemberItemBase {

        private LayoutInflater inflater;
        private List<Media> mediaList;

        public ImageGridAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            ViewHolder h = null;
            // A recycled view brings its holder along. A new view is inflated with the adapter's
            // own inflater, not with the one passed in.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.publish_message_images_grid_image_item, parent, false);
                h = new ViewHolder();
                convertView.setTag(h);
                h.imageView = (ImageView) convertView.findViewById(R.id.image);
                h.deleteView = (ImageView) convertView.findViewById(R.id.del);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            Media media = (Media) getItem(position);

            ImageDisplayUtils.displayImage(h.imageView,
                    cn.soldalix.groups.logic.transport.ServerUrls.toThumbUrl(media.getFileId()));

            // The shared grid item layout has a delete button, which this grid keeps hidden.
            h.deleteView.setVisibility(GONE);
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return mediaList.get(position);
        }

        public void setMediaList(List<Media> mediaList) {
            this.mediaList = mediaList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid can bind before any media are set.
            return null == mediaList ? 0 : mediaList.size();
        }

        class ViewHolder {
            public ImageView imageView;
            public ImageView deleteView;
        }
    }

}
