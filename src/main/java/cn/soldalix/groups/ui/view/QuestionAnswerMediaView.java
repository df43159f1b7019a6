/*
 * Edits one question's answer as a text field, an image grid and a row of audio bubbles, filled by
 * bindQuestion from the first AnswerItem stored under the question id in the map given through
 * setOptionsHasMap. onFinishInflate must run before any bind or setter, because it looks up every
 * child view and wires the text watcher, the audio click and delete listeners and the button
 * clicks. Changes leave through the Callback: text edits, image deletions, taps on the take-image
 * and take-audio buttons, and the list position the user touched. Playback state is shared across
 * the class: one AudioPlayCtrl, the playing path and the animated bubble, all reset together by
 * stopPlayback.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionAnswerMediaView extends RelativeLayout
        implements View.OnClickListener,
        AudioBubbleView.AudioPlayCtrl.PlayCallback, MessageAudiosView.OnAudioClickListener, MessageAudiosView.OnAudioDeleteListener {

    /**
     * Lets MessageAudiosView read each Audio's duration for its bubbles; onFinishInflate installs
     * it.
     */
    private class DurationValueGetter implements MessageAudiosView.AudioValueGetter<Audio> {
        @Override
        public long getDuration(Audio object) {
            return object.getDuration();
        }
    }

    private EditText answerText; // 答案
    private MessageAudiosView audiosView; // 语音
    private ImageView takeImageButton; // 拍照按钮
    private ImageView takeAudioButton; // 录音按钮
    private MemberGridExtGridView imageGrid; // 照片列表

    private Callback callback;
    private Question question;
    private String questionId;

    /**
     * The same list object audiosView is bound to, so onDelete removing from it keeps the view's
     * data in step; setAudios never leaves it null.
     */
    private ArrayList<Audio> audios;
    /**
     * Answers keyed by question id. When it is null or lacks the bound id, bindQuestion clears the
     * text, images and audio.
     */
    private HashMap<String, List<AnswerItem>> optionsMap;

    private ImageAdapter imageAdapter;

    /**
     * Path now playing, or null. onAudioClick compares against it, so a second tap on the playing
     * bubble stops playback instead of restarting it.
     */
    private String playingAudioPath;
    private AudioBubbleView.AudioPlayCtrl audioPlayer;
    private AudioBubbleView currentAudioBubble;

    /**
     * This view's index in its list; selectedPosition is the index that owns the text focus, with
     * -1 meaning none.
     */
    private int position;

    private int selectedPosition = -1;

    /**
     * Read only in bindQuestion, so setShowAudioView takes effect on the next bind.
     */
    private boolean showAudioView = true;

    public QuestionAnswerMediaView(Context context) {
        super(context);
    }

    public QuestionAnswerMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionAnswerMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuestionAnswerMediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Releases the player, returns the animated bubble to its idle state and clears both fields,
     * so the next onAudioClick starts from nothing. It runs before every new play, so at most one
     * bubble animates. It shares this view's monitor with setAudios and setImages.
     */
    protected synchronized void stopPlayback() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        playingAudioPath = null;
        if (currentAudioBubble != null) {
            currentAudioBubble.reset();
        }
        currentAudioBubble = null;
    }

    /**
     * 根据数据绑定界面, 有数据时处理, 无数据时清空
     * @param question 问题
     * @param id 问题id
     * @param callback 回调
     * @param index 位置
     * @param currentPosition 当前位置
     */
    public void bindQuestion(Question question, String id, List<AnswerItem> optionsList, Callback callback, int index, int currentPosition) {
        this.question = question;
        questionId = id;
        this.callback = callback;
        position = index;
        selectedPosition = currentPosition;
        // Visibility is set on every bind because the same view may be bound again after the flag
        // changes.
        if (showAudioView) {
            takeAudioButton.setVisibility(VISIBLE);
        } else {
            takeAudioButton.setVisibility(GONE);
        }

        AnswerItem answer = null;

        // Only the first AnswerItem stored under the question id is shown; later entries in the
        // list are ignored.
        if (null != optionsMap && !optionsMap.isEmpty() && optionsMap.containsKey(id)) {
            List<AnswerItem> options = optionsMap.get(id);
            if (null != options && !options.isEmpty()) {
                answer = options.get(0);
            }
        }

        if (null != answer) {
            answerText.setText(StringUtils.nullToEmpty(answer.getContent()));
            answerText.setVisibility(VISIBLE);

            List<Media> medias = answer.getMedias();
            ArrayList<Image> images = new ArrayList<Image>();
            ArrayList<Audio> audios = new ArrayList<Audio>();
            if (medias != null && !medias.isEmpty()) {
                for (Media m : medias) {
                    // Only "photo" and "audio" media are kept, each with its file id as the local
                    // uri; media of any other type is dropped.
                    if ("photo".equals(m.getType())) {
                        Image image = new Image();
                        image.setLocalUri(m.getFileId());
                        images.add(image);
                    } else if ("audio".equals(m.getType())) {
                        Audio audio = new Audio();
                        audio.setLocalUri(m.getFileId());
                        // An audio's size string is read as its duration. An empty string leaves
                        // the Audio's own default, and a non-numeric string makes Long.parseLong
                        // throw NumberFormatException.
                        if (!StringUtils.isEmpty(m.getSize())) {
                            audio.setDuration(Long.parseLong(m.getSize()));
                        }
                        audios.add(audio);
                    }

                }
            }
            // Empty lists are passed on too, so an answer with only text clears the images and
            // audio the view showed from an earlier bind.
            setImages(images);
            setAudios(audios);
        } else {
            answerText.setText("");
            setImages(null);
            // setAudios treats null as an empty list, so audio bubbles left from a previous bind
            // are cleared.
            setAudios(null);
        }

        // The listener is replaced on every bind and reads position from the outer fields, so
        // after a rebind it reports the new index. Only ACTION_UP reports, once per tap, and
        // returning false lets the EditText still handle focus and the cursor.
        answerText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    selectedPosition = QuestionAnswerMediaView.this.position;
                    if (null != QuestionAnswerMediaView.this.callback) {
                        QuestionAnswerMediaView.this.callback.onPositionSelected(selectedPosition);
                    }
                }
                return false;
            }
        });
        // Focus is cleared first so a reused view drops focus left from another row. Example: with
        // selectedPosition 3, the view bound at index 3 takes focus with the cursor at the end,
        // and the view at index 4 stays unfocused.
        answerText.clearFocus();
        if (selectedPosition != -1 && position == selectedPosition) {
            answerText.requestFocus();
            answerText.setSelection(answerText.getText().length());
        }

    }

    @Override
    public void onPlaybackStopped(AudioBubbleView.AudioPlayCtrl playCtrl, String audioPath) {
        stopPlayback();
    }

    @Override
    public void onPlaybackPaused(AudioBubbleView.AudioPlayCtrl playCtrl, String audioPath, String recordDateTime) {

    }

    @Override
    public void onPlaybackUpdated(AudioBubbleView.AudioPlayCtrl playCtrl, String audioPath, String currentTime, String totalTime) {
        //Nothing to do
    }

    @Override
    public void onAudioClick(MessageAudiosView parent, View view, View realView, Object data) {
        // A tap toggles playback. Null data, an empty path, a missing file or the path already
        // playing only stop playback; anything else stops the current audio and starts the tapped
        // one.
        Audio audio = (Audio) data;
        if (audio == null) {
            stopPlayback();
            return;
        }
        String path = audio.getLocalUri();
        if (StringUtils.isEmpty(path) || path.equals(playingAudioPath) || !FileUtil.fileExists(path)) {
            stopPlayback();
            return;
        }

        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayCtrl(getContext(), this);
        }
        // stopPlayback releases the same player that plays next, and it nulls playingAudioPath, so
        // the path must be recorded after this call.
        stopPlayback();
        audioPlayer.play(path, null, null, null);
        playingAudioPath = path;
        // The clicked view must be an AudioBubbleView, or this cast throws ClassCastException.
        currentAudioBubble = (AudioBubbleView) realView;
        currentAudioBubble.start();
    }

    @Override
    public void onDelete(MessageAudiosView parent, View view, Object data) {
        if (data == null) {
            return;
        }
        Audio audio = (Audio) data;
        // Deleting the audio that is playing stops it first, so no bubble is left animating for a
        // removed item.
        if (playingAudioPath != null && playingAudioPath.equals(audio.getLocalUri())) {
            stopPlayback();
        }
        if (audios != null) {
            // ArrayList.remove(Object) matches by equals and removes only the first match.
            audios.remove(audio);
        }
        audiosView.recycleView(view);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPlaybackFinished(AudioBubbleView.AudioPlayCtrl playCtrl, String audioPath) {
        // Stops only when the finished path is the one recorded, so a finish from an earlier track
        // does not reset a bubble started since.
        if (StringUtils.nullSafeEquals(audioPath, playingAudioPath)) {
            stopPlayback();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // take_image and take_audio are passed to the callback, and take_audio also needs a bound
        // question. A click that is not a delete and was not stopped by a missing callback ends by
        // focusing the answer field and showing the keyboard.
        final int id = v.getId();
        if (id == R.id.take_image) {
            if (callback == null) {
                return;
            }
            callback.onTakeImage(this, questionId);
        } else  if (id == R.id.take_audio) {
            if (callback == null) {
                return;
            }
            if (null != question) {
                callback.onTakeAudio(this, question, questionId);
            }
        }

        if (id == R.id.del) {
            // The tag holds the image's local uri, stored by ImageAdapter.getView.
            String imagePath = (String) v.getTag();
            ArrayList<Image> images = imageAdapter.getImages();
            for (Image image : images) {
                if (StringUtils.isSameOrEqual(image.getLocalUri(), imagePath)) {
                    images.remove(image);
                    // The loop breaks right after removing, because continuing a for-each over a
                    // list just changed would throw ConcurrentModificationException.
                    break;
                }
            }
            setImages(images);
            if (callback != null) {
                callback.onImageDeleted(questionId, imagePath);
            }
            return;
        }

        UIAction.focusAndShowKeyboard(answerText);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setOnClickListener(null) still marks the layout clickable, so taps on its empty area are
        // consumed here with no action.
        setOnClickListener(null);

        answerText = (EditText) findViewById(R.id.answer_text);
        // The callback is set in bindQuestion before setText, so it also receives the text loaded
        // there; before the first bind it is null and changes are not reported.
        answerText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null != callback) {
                    callback.onAnswerTextChanged(questionId, s == null ? "" : s.toString());
                }
            }
        });

        audiosView = (MessageAudiosView) findViewById(R.id.audios);
        audiosView.setValueGetter(new DurationValueGetter());
        audiosView.setDeleteListener(this);
        audiosView.setClickListener(this);

        imageGrid = (MemberGridExtGridView) findViewById(R.id.image_grid);
        imageGrid.setInScrollContainer(true);

        takeImageButton = (ImageView) findViewById(R.id.take_image);
        takeAudioButton = (ImageView) findViewById(R.id.take_audio);
        takeImageButton.setOnClickListener(this);
        takeAudioButton.setOnClickListener(this);

        // The player is created once here; onAudioClick creates one only if this has not run.
        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayCtrl(getContext(), this);
        }
    }

    /**
     * 设置语音
     *
     * @param audios 语音
     */
    public synchronized void setAudios(ArrayList<Audio> audios) {
        // Null becomes a new empty list. A non-null list is kept by reference, so onDelete removes
        // from the caller's own list.
        this.audios = audios != null ? audios : new ArrayList<Audio>();
        audiosView.bindItems(this.audios, false, false);
    }

    /**
     * 设置照片
     *
     * @param images 照片
     */
    public synchronized void setImages(ArrayList<Image> images) {
        // The first call creates the adapter and attaches it to the grid; later calls swap its
        // list and refresh. A null list gives a count of 0.
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter(getContext(), this);
            imageAdapter.setImages(images);
            imageGrid.setMembers(imageAdapter);
        } else {
            imageAdapter.setImages(images);
            imageGrid.refresh();
        }
    }

    /**
     * Grid cells that show an image by its local uri, with a delete button tagged with that uri
     * whose click goes to the outer view's onClick.
     */
    private class ImageAdapter extends MemberItemBase {
        private LayoutInflater inflater;

        /** 删除按钮点击事件监听器 */
        private OnClickListener deleteClickListener;

        private ArrayList<Image> images;

        /**
         * 构造函数
         *
         * @param context         上下文
         */
        public ImageAdapter(Context context, OnClickListener deleteClickListener) {
            inflater = LayoutInflater.from(context);
            this.deleteClickListener = deleteClickListener;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(View convertView,
                            LayoutInflater inflater, final ViewGroup parent,
                            final int groupPosition) {
            ImageViewHolder holder;
            // A cell is inflated once and its lookups are cached in its tag; a reused cell is only
            // rebound to the new image.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.publish_message_images_grid_image_item, parent, false);
                holder = new ImageViewHolder();
                convertView.setTag(holder);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.del);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            final Image image = (Image) getItem(groupPosition);
            ImageDisplayUtils.displayImage(holder.imageView, image.getLocalUri());
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setTag(image.getLocalUri());
            holder.deleteButton.setOnClickListener(deleteClickListener);
            return convertView;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(int groupPosition) {
            return images.get(groupPosition);
        }

        public ArrayList<Image> getImages() {
            return images;
        }

        public void setImages(ArrayList<Image> images) {
            this.images = images;
        }

        class ImageViewHolder {
            public ImageView imageView;
            public ImageView deleteButton;
        }
    }

    /**
     * Must be set before bindQuestion to have any effect; the map is kept by reference.
     */
    public void setOptionsHasMap(HashMap<String, List<AnswerItem>> optionsMap) {
        this.optionsMap = optionsMap;
    }

    /**
     * Lets the host act on this view's edits; every method is skipped while no callback is bound.
     */
    public interface Callback {
        void onPositionSelected(int position);

        void onTakeImage(QuestionAnswerMediaView view, String questionId);

        void onTakeAudio(QuestionAnswerMediaView view, Question ques, String questionId);

        void onAnswerTextChanged(String questionId, String content);

        void onImageDeleted(String questionId, String path);
    }

    public void setShowAudioView(boolean showAudioView) {
        this.showAudioView = showAudioView;
    }
}
