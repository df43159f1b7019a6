/*
 * Shows one question's image, only for questions of type "13", and passes taps to an
 * ImageClickListener together with the question. setImageData picks the URL and the display style,
 * and relies on onFinishInflate having found the image view.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

public class PraxisSingleImageView extends LinearLayout implements View.OnClickListener {

    private ScaleFixedImageView imageView;
    private ImageClickListener listener;

    public interface ImageClickListener {
        void onImageClick(Question question);
    }

    public PraxisSingleImageView(Context context) {
        super(context);
    }

    public PraxisSingleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraxisSingleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PraxisSingleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The URL is the merge logo, or the thumbnail when that is empty; with fromVc the normal logo
     * is used instead, even when it is empty. Only in pre-correct mode outside fromVc does the
     * style depend on correctness. A question not flagged ENABLED, including one with no flag, is
     * shown with displaySortRounded; all others use displaySortIcon.
     */
    public void setImageData(Question question, ImageClickListener l, boolean fromVc,boolean isPreCorrectMode) {
        if (question != null && "13".equals(question.getType())) {
            setVisibility(VISIBLE);
            String url = question.getMergeLogo();
            // 如果中等尺寸大图为空，取缩略图
            if (StringUtils.isEmpty(url)) {
                url = question.getThumbLogo();
            }

            if (fromVc) {
                url = question.getNormalLogo();
            }

            // A null l leaves any earlier listener and tag in place.
            if (l != null) {
                listener = l;
                imageView.setTag(question);
                imageView.setOnClickListener(this);
            }
            if (!fromVc && isPreCorrectMode) {
                Integer isRight = question.getIsCorrent();
                if (isRight == null) {
                    isRight = Constants.EnableFlag.DISABLED;
                }
                if (isRight.intValue() != Constants.EnableFlag.ENABLED.intValue()) {
                    ImageDisplayUtils.displaySortRounded(imageView, url);
                } else {
                    ImageDisplayUtils.displaySortIcon(imageView, url);
                }
            } else {
                ImageDisplayUtils.displaySortIcon(imageView, url);
            }
        } else {
            setVisibility(GONE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.single_image_view) {
            if (listener != null) {
                // The question is read back from the tag set in setImageData.
                Question question = (Question) v.getTag();
                if (question != null) {
                    listener.onImageClick(question);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ScaleFixedImageView) findViewById(R.id.single_image_view);
        imageView.setHeightScale(0.515625f);
    }
}
