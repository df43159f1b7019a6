/*
 * Renders the editable options of a question, each row being an OptionMediaView with an answer
 * field, an image button and a file button. Every bind wires the view's click, delete and content
 * callbacks back to this adapter. The adapter forwards clicks and deletes to the listeners set on
 * it, and writes typed content straight into the option object stored on the view's tag, then
 * sends message 1 to an optional Handler. focusIndex tracks which answer field the user last
 * touched, so a list refresh restores focus to that row and clears it from the rest.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionMediaView;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

public class OptionMediaAdapter extends GenericListAdapter<QuestionInfo.QuestionOption> implements OptionMediaView.OnContentChangeListener, OptionMediaView.OnDelViewClickListener, OptionMediaView.OnOptionClickListener {

    private final Resources resources;

    private ContentChangeListener contentChangeListener;
    private OptionClickListener optionClickListener;

    public interface ContentChangeListener {

        void onContentChanged(OptionMediaView view, String content);
    }

    public interface OptionClickListener {

        void onOptionClick(OptionMediaView view, int index, Object data);
    }

    private Handler handler;

    /**
     * 答案焦点位置
     */
    private Integer focusIndex = 0;

    /**
     * Handed only to OptionMediaViews inflated after setFragment2 is called.
     */
    private BaseResponseFragment fragment;

    /**
     *  构造方法
     *  @param context 信息上下文
     */
    public OptionMediaAdapter(Context context) {
        super(context);
        resources = context.getResources();
    }

    @Override
    public View createItemView(final int position, View convertView, ViewGroup parent) {
        OptionHolder holder;
        if (convertView == null) {
            holder = new OptionHolder();
            convertView = getInflater().inflate(R.layout.question_option_media, parent, false);
            OptionMediaView item = (OptionMediaView) convertView;
            if (fragment != null) {
                item.setFragment(fragment);
            }
            holder.mediaView = item;
            holder.takeImage = (ImageView) item.findViewById(R.id.take_image);
            holder.fileView = (ImageView) item.findViewById(R.id.file);
            holder.answerText = (EditText) item.findViewById(R.id.answer_text);
            convertView.setTag(holder);
        } else {
            holder = (OptionHolder) convertView.getTag();
        }

        QuestionInfo.QuestionOption option = getItem(position);
        holder.mediaView.setOnOptionClickCallBack(this);
        holder.mediaView.setOnDelViewClickCallBack(this);
        holder.mediaView.setOnContentChangeCallBack(this);
        // The option is stored on the view under the layout id so onContentChanged can find which
        // option to update.
        holder.mediaView.setTag(R.layout.question_option_media, option);
        // Each button carries its parent view under its own id and the row position in the default
        // tag; these are two separate tag slots.
        holder.takeImage.setTag(R.id.take_image, holder.mediaView);
        holder.takeImage.setTag(position);
        holder.fileView.setTag(R.id.file, holder.mediaView);
        holder.fileView.setTag(position);
        holder.mediaView.setImageData(option.getImageData());
        holder.mediaView.setFileData(option.getFileData());
        // The touch listener reads the position tag set a few lines below when the touch happens,
        // so it gets this row's current position even on a recycled view.
        holder.answerText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                OptionMediaAdapter.this.focusIndex = (Integer) v.getTag();
                return false;
            }
        });
        if (!StringUtils.isEmpty(option.getContent())) {
            holder.answerText.setText(option.getContent());
            // Putting the cursor after the text keeps typing appended at the end.
            holder.answerText.setSelection(option.getContent().length());
        } else {
            holder.answerText.setText("");
        }
        // Hints are numbered from 1, so position 0 shows the format filled with 1.
        holder.answerText.setHint(resources.getString(R.string.answer_options_hint_fmt, position + 1));
        holder.answerText.setTag(position);
        // Only the last-touched row requests focus; recycled rows that held focus before are
        // cleared.
        if(focusIndex != null){
            if(focusIndex == position){
                holder.answerText.requestFocus();
                holder.answerText.setSelection(holder.answerText.getText().length());
            }else{
                holder.answerText.clearFocus();
            }
        }

        UIAction.setBackgroundKeepPadding(holder.mediaView, getDividerRes(position));
        return convertView;
    }

    class OptionHolder{
        OptionMediaView mediaView;
        ImageView takeImage;
        ImageView fileView;
        EditText answerText;
    }

    @Override
    public void onOptionClick(OptionMediaView view, int index, Object  data) {
        if (optionClickListener != null) {
            optionClickListener.onOptionClick(view,index,data);
        }
    }

    @Override
    public void onDelViewClick(OptionMediaView view,final String type) {
        // A delete click is reported through the content listener, passing the deleted type as the
        // content string.
        if (contentChangeListener != null) {
            contentChangeListener.onContentChanged(view,type);
        }
    }

    @Override
    public void onContentChanged(OptionMediaView view,final String content) {
        // Looks up the option stored in createItemView; a view without that tag is ignored.
        QuestionInfo.QuestionOption option = (QuestionInfo.QuestionOption)view.getTag(R.layout.question_option_media);
        if(option != null){
            option.setContent(content);
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setContentChangeListener(ContentChangeListener listener) {
        contentChangeListener = listener;
    }

    public void setOptionClickListener(OptionClickListener optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    public void setFragment2( BaseResponseFragment fragment) {
        this.fragment = fragment;
    }
}
