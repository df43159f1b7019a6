/*
 * Shows one answer's text, photo grid and audio list, and plays its audios one at a time.
 * setDataInfo splits the answer's media by type and hands photos to setImages and audios to
 * setAudios. Audio taps arrive through onAudioClick and go to startAudio; playBubble records the
 * playing audio in audioId, audioFilePath, audioUrl and currentBubble. stopAudio clears all four,
 * and the player callbacks and detaching from the window lead back to it. Photo taps open an image
 * viewer over the whole photo list, starting at the tapped photo.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuestionAnswerMediaValueView extends RelativeLayout
		implements View.OnClickListener, AdapterView.OnItemClickListener, AudioBubbleView.AudioPlayCtrl.PlayCallback, MessageAudiosView.OnAudioClickListener {
	private TextView answerText;
	private MemberGridExtGridView memberGrid;
	private MessageAudiosView audiosView;
	/**
	 * Created on the first audio start and reused afterwards; this view receives its play
	 * callbacks.
	 */
	private AudioBubbleView.AudioPlayCtrl audioListener;

	private MediaGridAdapter imageAdapter;

    /**
     * The photo list last passed to setImages; onItemClick builds the viewer list from it.
     */
    private List<Media> mediaList;

    /**
     * 正在播放语音的ID   设置为null表示没有播放语音
     */
    private String audioId;
    /**
     * 正在播放的语音文件地址 仅限于本地语音文件地址 用来语音列表点击时刷新
     */
    private String audioFilePath;
    /**
     * 正在播放的url地址
     */
    private String audioUrl;
    /**
     * The bubble of the playing audio, reset when another audio starts or playback stops.
     */
    private AudioBubbleView currentBubble;
    private boolean fromVc;

	public QuestionAnswerMediaValueView(Context context) {
		super(context);
	}

	public QuestionAnswerMediaValueView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuestionAnswerMediaValueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuestionAnswerMediaValueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}

    /**
     * A tap on the audio that is playing stops it. Otherwise playback tries the local file if it
     * exists and is not empty, then a cached download, then streaming from the url. With neither
     * path nor url, or with only a path to no usable file, playback stops. audioPlayId falls back
     * to text when audioId is null, as it is for every call from onAudioClick.
     */
    private synchronized void startAudio(View view, View audioBubble, ContentQueries.AttachmentRecord object, String text, String audioId) {
        String id = object.getAId();
        String filePath = object.getLUri();
        String url = object.getRUri();

        // A match on any one of id, file path or url counts as the same audio. A null field never
        // matches.
        if((id != null && StringUtils.nullSafeEquals(id, this.audioId)) || (filePath != null && StringUtils.nullSafeEquals(filePath, audioFilePath))
                || (url != null && StringUtils.nullSafeEquals(url, audioUrl))) {
            stopAudio();
        } else if (!StringUtils.isEmpty(filePath) || !StringUtils.isEmpty(url)) {
            if(audioListener == null)
                audioListener = new AudioBubbleView.AudioPlayCtrl(getContext(), this);

            String audioPlayId = audioId != null ? audioId : text;
            if(!StringUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if(file.exists() && file.length() > 0) {
                    playBubble(filePath, null, audioPlayId, id, false, audioBubble);

                    return;
                }
            }

            if(!StringUtils.isEmpty(url)) {
                // getDownloadedPath is given the text and checked for a cached local copy, which is tried
                // before streaming.
                String tempAudioUrl = audioListener.getDownloadedPath(text);
                if(!StringUtils.isEmpty(tempAudioUrl)) {
                    File file = new File(tempAudioUrl);
                    if (file.exists() && file.length() > 0) {
                        playBubble(tempAudioUrl, null, audioPlayId, id, false, audioBubble);
                        return;
                    }
                }
                playBubble(null, url, audioPlayId, id, true, audioBubble);
            } else
                stopAudio();
        } else
            stopAudio();
    }

    /**
     * Resets the previous bubble, then records the new audio before asking the player to play, so
     * the callbacks can match against these fields. The record id is stored as the playing id;
     * audioId goes only to the player.
     */
    private void playBubble(String filePath, String url, String audioId, String id, boolean isTransfer, View audioBubbleView) {
        if(currentBubble != null)
            currentBubble.reset();

        this.audioId = id;
        this.audioFilePath = filePath;
        this.audioUrl = url;
        currentBubble = (AudioBubbleView) audioBubbleView;
        audioListener.play(filePath, url, audioId, id);

        // When streaming, the bubble is paused rather than started.
        if (audioBubbleView != null)
        if(isTransfer)
            ((AudioBubbleView)audioBubbleView).pause();
        else
            ((AudioBubbleView)audioBubbleView).start();
    }

    /**
     * Clearing every key means the next tap on any audio starts it instead of stopping it.
     */
    protected synchronized void stopAudio() {
		// 终止播放语音
		if(audioListener != null)
			audioListener.release();

        audioFilePath = null;

        if(currentBubble != null)
            currentBubble.reset();
        currentBubble = null;
        audioId = null;
        audioFilePath = null;
        audioUrl = null;
	}

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl audioPlayCtrl, String filePath) {
        stopAudio();
    }

    @Override
    public void onSendSuccess(AudioBubbleView.AudioPlayCtrl audioPlayCtrl, String id, String filePath) {

    }

    @Override
    public void onSendSuccessWithText(AudioBubbleView.AudioPlayCtrl audioPlayCtrl, String id, String filePath, String audioUrlfile) {
        // Replays from the downloaded file only if the same audio is still current, so a download
        // that finishes after a stop or a switch is not played.
        if(id.equals(audioId)) {
            playBubble(audioUrlfile, null, filePath, id, false, currentBubble);
        }
    }

    @Override
    public void onAudioClick(MessageAudiosView messageAudiosView, View view, View amView, Object object) {
        // A null item stops playback. Otherwise the file id serves as both local path and url, so
        // startAudio plays from disk only when a file exists at that path, and streams it
        // otherwise.
        Media save2CacheObject = (Media) object;
        if(save2CacheObject == null) {
            stopAudio();
        } else {
            // The Media fields are copied into aId, lUri and rUri, which startAudio reads back.
            ContentQueries.AttachmentRecord object1 = new ContentQueries.AttachmentRecord();
            object1.setAId(String.valueOf(save2CacheObject.getId()));
            object1.setLUri(save2CacheObject.getFileId());
            object1.setRUri(save2CacheObject.getFileId());
            startAudio(view, amView, object1, String.valueOf(save2CacheObject.getId()), null);
        }
    }

    public void release() {
        stopAudio();
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl audioPlayCtrl, String filePath) {
        // Stops only when the failing path equals the current local file path, so an error from an
        // earlier, different file does not stop the newer one.
        if (StringUtils.nullSafeEquals(filePath, audioFilePath)) {
            stopAudio();
        }
    }

	/**
	 * Reports an audio's duration from its size text; an empty size gives 0, and any other text is
	 * parsed as an int.
	 */
	private class MediaIdGetter implements MessageAudiosView.AudioValueGetter<Media> {
		@Override
		public long getDuration2(Media item) {
			String size = item.getSize();
			if(StringUtils.isEmpty(size))
				return 0;
			else
				return Integer.parseInt(size);
		}
	}

	@Override
	protected void onFinishInflate() {
		// Finds the child views and wires the audio list to this view; setDataInfo and the setters
		// use them.
		super.onFinishInflate();
		memberGrid = (MemberGridExtGridView) findViewById(R.id.image_grid);
		answerText = (TextView) findViewById(R.id.answer_text);
		audiosView = (MessageAudiosView)findViewById(R.id.audios);
		audiosView.setValueGetter(new MediaIdGetter());
		audiosView.setClickListener(this);
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * This callback method the user selected item,
	 * This time choose pictures
	 *
	 * @param parent
	 *            The AbsListView where the click happened
	 * @param view
	 *            The view within the AbsListView that was clicked
	 * @param position
	 *            The position of the view in the list
	 * @param id
	 *            The row id of the item that was clicked
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is ignored. The tapped position is also the start index in the viewer, which
        // holds every photo of mediaList in the same order.
        Media object = (Media)parent.getItemAtPosition(position);
        if (object == null) {
            return;
        }
        ArrayList<ViewImage> imageList = new ArrayList<ViewImage>();
        for (Media item : mediaList) {
            ViewImage viewImage = new ViewImage();
            imageList.add(viewImage);
            viewImage.setRemoteUri(item.getFileId());
            viewImage.setFileName(item.getFileName());
            viewImage.setThumbLocalUri(ServerUrls.toThumbUrl(item.getFileId()));
        }
        Intent intent = ViewImages.createImageListIntent(getContext(), imageList, position);
        // The from_vc extra is added only when true.
        if (fromVc) {
            intent.putExtra("from_vc", fromVc);
        }
        // 设置显示相册中的所有图片
        getContext().startActivity(intent);
	}

    /**
     * A null or empty list leaves the audio view unchanged.
     */
    public synchronized void setAudios(List<Media> audioList) {
        if(audioList != null && !audioList.isEmpty())
            audiosView.bindItems(audioList, false, false);
    }

    /**
     * dataInfo must not be null. Media of types other than "photo" and "audio" are dropped, and a
     * section with no items is hidden. The local mediaList shadows the field, which changes only
     * through setImages.
     */
    public void setDataInfo(AnswerItem dataInfo) {
        if (StringUtils.isEmpty(dataInfo.getContent())) {
            answerText.setVisibility(View.GONE);
        } else {
            answerText.setVisibility(View.VISIBLE);
            answerText.setText(dataInfo.getContent());
        }
        // 音频
        List<Media> audios = null;
        // 图片
        List<Media> photoList = null;
        List<Media> mediaList = dataInfo.getMedias();
        if (mediaList != null && !mediaList.isEmpty()) {
            photoList = new ArrayList<Media>();
            audios = new ArrayList<Media>();
            for (Media media : mediaList) {
                if ("photo".equals(media.getType())) {
                    photoList.add(media);
                } else if ("audio".equals(media.getType())) {
                    audios.add(media);
                }
            }
        }
        if (audios != null && !audios.isEmpty()) {
            // 音频
            audiosView.setVisibility(VISIBLE);
            setAudios(audios);
        } else {
            audiosView.setVisibility(GONE);
        }
        if (photoList != null && !photoList.isEmpty()) {
            // 图片
            memberGrid.setVisibility(VISIBLE);
            memberGrid.setOnItemClickListener(this);
            setImages(photoList);
        } else {
            memberGrid.setVisibility(GONE);
        }
    }

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }

    /**
     * The first call creates the adapter and attaches it to the grid; later calls swap the list in
     * and refresh the grid.
     */
    public synchronized void setImages(List<Media> photoList) {
        if (imageAdapter == null) {
            imageAdapter = new MediaGridAdapter(getContext());
            imageAdapter.setMediaList(photoList);
            memberGrid.setMembers(imageAdapter);
        } else {
            imageAdapter.setMediaList(photoList);
            memberGrid.refresh();
        }
        this.mediaList = photoList;
    }

    /**
     * Read-only grid adapter: each cell shows the thumbnail url built from the file id and hides
     * the delete button.
     */
    private class MediaGridAdapter extends MemberItemBase {

        private LayoutInflater mInflater;

        private List<Media> mediaList;

        public MediaGridAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater,
                ViewGroup parent, int position) {
            ImageHolder holder;
            // A new cell is inflated and its two image views cached in a holder; a recycled cell
            // reuses that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.publish_message_images_grid_image_item, parent, false);
                holder = new ImageHolder();
                convertView.setTag(holder);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.del);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }
            Media media = (Media) getItem(position);

            ImageDisplayUtils.displayImage(holder.image, ServerUrls.toThumbUrl(media.getFileId()));
            holder.deleteButton.setVisibility(View.GONE);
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
            return mediaList != null ? mediaList.size() : 0;
        }

        class ImageHolder {
            public ImageView image;
            public ImageView deleteButton;
        }
    }

}
