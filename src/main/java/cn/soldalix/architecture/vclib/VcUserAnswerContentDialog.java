/*
 * Shows one user's answer to a question in a dialog: a title with the user's name and time spent,
 * the answer text colored by correctness, and, for question type "8", a horizontal strip of
 * images. initView finds the views and builds the image adapter, and bindAnswer must come after it
 * because it writes into those views before calling show. Tapping an image opens an image viewer
 * over all images in the strip at the tapped position, and tapping the root view closes the
 * dialog.
 */
package cn.soldalix.architecture.vclib;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.AnswerStat;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.view.vclib.ScreenRatioDialog;
import cn.soldalix.groups.ui.view.vclib.VcHtmlTextView;
import cn.soldalix.groups.utils.DividerItemDecoration;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VcUserAnswerContentDialog extends ScreenRatioDialog {
    private VcHtmlTextView contentView;
    private RecyclerView imagesView;
    private TextView titleView;

    public VcUserAnswerContentDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_vc_user_answer;
    }

    /**
     * Picks the right-answer color for true and the error color for false.
     */
    public int getAnswerColor(boolean isCorrect) {
        return isCorrect ? getContext().getResources().getColor(R.color.vc_liv_praxis_right_color) : getContext().getResources().getColor(R.color.vc_liv_praxis_error_color);
    }


    public void bindAnswer(AnswerStat.AnswerItem item){

        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        List<AnswerItem> answerItems = item.getOptions();
        String questionType = item.getQuestionType();
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder();
        // The title is the name, a comma, then the answer_speed_time string formatted with the
        // time spent; null parts become empty.
        titleBuilder.append(StringUtils.nullToEmpty(item.getUserName())).append(",").
                append(getContext().getResources().getString(R.string.answer_speed_time, StringUtils.nullToEmpty(item.getSpendTime())));
        titleView.setText(StringUtils.nullToEmpty(titleBuilder.toString()));
        if (Utility.isNotEmpty(answerItems)) {

            // Counts only the items that are appended, so it drives both the fill-in number and
            // whether a separator follows.
            int i = 0;
            for (AnswerItem answerItem : answerItems) {
                String text = null;
                String regex = ",";
                // Three states: null when the item has no correctness flag, otherwise true only
                // when the flag equals ENABLED.
                Boolean isCorrect = answerItem.getIsCorrent() == null ? null : Constants.EnableFlag.ENABLED.equals(answerItem.getIsCorrent());
                // Types "6", "7" and "14" show the serial number followed by a comma; "9" and "12"
                // show numbered fill-in lines; every other type shows plain uncolored content.
                switch (questionType) {
                    case "6":
                    case "7":
                    case "14": {
                        if (!StringUtils.isEmpty(answerItem.getSerialNumber())) {
                            text = answerItem.getSerialNumber();
                            regex = ",";
                        }
                    }
                    break;
                    case "9":
                    case "12": {
                        if (!StringUtils.isEmpty(answerItem.getAnswerContent())) {
                            // For example, the second appended item (i = 1) gets the label
                            // formatted with 2, a colon, then its content.
                            text = getContext().getResources().getString(R.string.praxis_filling_serial_number, (i + 1)) + ":" + answerItem.getAnswerContent();
                            regex = "\n";
                        }
                    }
                    break;
                    default:
                        if (!StringUtils.isEmpty(answerItem.getAnswerContent())) {
                            isCorrect = null;
                            text = answerItem.getAnswerContent();
                            regex = "\n";
                        }
                        break;
                }
                // An item with nothing to show is skipped without advancing i.
                if (text==null){
                    continue;
                }
                // With three items that all have text, the first two end with the separator and
                // the last does not.
                if (i + 1 < answerItems.size()) {
                    text += regex;
                }

                contentBuilder.append(text);

                if (isCorrect != null) {

                    // The span covers only the text just appended, separator included: with 4
                    // characters already present and text "B,", it runs from 4 to 6.
                    contentBuilder.setSpan(new ForegroundColorSpan(getAnswerColor(isCorrect)), contentBuilder.length() - text.length(), contentBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                i += 1;
            }
            contentView.setText(contentBuilder);

            // Images are taken from the first option's media list only.
            if ("8".equals(questionType)) {
                List<Media> medias = answerItems.get(0).getMedias();
                imageAdapter.setNewData(medias);
            }


        }

        // The dialog is shown even when the answer has no options, leaving just the title.
        show();

    }


    @Override
    protected void initView() {
        // The title id comes from a different R class than the other views.
        titleView = (TextView) findViewById(cn.soldalix.ui.R.id.title);
        contentView = (VcHtmlTextView) findViewById(R.id.content);
        imagesView = (RecyclerView) findViewById(R.id.images);
        imagesView.addItemDecoration(new DividerItemDecoration(getContext(), 0));
        imagesView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ImageAdapter();
        imagesView.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Each image's file id becomes a remote URI, so the viewer gets every image in the
                // strip, not only the tapped one.
                ArrayList<ViewImage> remoteUris = new ArrayList<>();
                List<Media> medias = imageAdapter.getData();
                for (Media media : medias) {
                    ViewImage viewImage = new ViewImage();
                    viewImage.setRemoteUri(media.getFileId());
                    remoteUris.add(viewImage);
                }

                Intent intent = ViewImages.createImageListIntent(getContext(), remoteUris, position);
                // Marks the viewer as opened from this classroom dialog.
                intent.putExtra("from_vc", true);
                getContext().startActivity(intent);
            }
        });

        // Tapping anywhere on the root view closes the dialog.
        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    private ImageAdapter imageAdapter;

    /**
     * Binds one Media per item using the vc_praxis_answer_photo layout.
     */
    public class ImageAdapter extends BaseQuickAdapter<Media, BaseViewHolder> {

        public ImageAdapter() {
            super(R.layout.vc_praxis_answer_photo);
        }

        @Override
        protected void convert(BaseViewHolder helper, Media item) {
            loadImage(helper, item);
        }

        protected void loadImage(BaseViewHolder helper, Media item) {
            ImageView imageView = (ImageView) helper.getView(R.id.img);
            // The file id is turned into a full URL before loading, and animation is turned off
            // for the image.
            Glide.with(getContext()).load(ServerUrls.resolveFileUrl(item.getFileId())).apply(new RequestOptions().dontAnimate()).into(imageView);
        }
    }
}
