/*
 * A TextView that renders HTML. Images load asynchronously through Glide into placeholder
 * drawables, each side capped at a size set in dp. For img tags the tag handler adds a click span
 * that opens an image viewer. A touch listener dispatches taps on clickable spans itself and
 * reports every other tap to ClickOtherAreaListener.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.utils.KeyboardUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.XMLReader;

public class VcHtmlTextView extends TextView {

    /**
     * The caps are converted from dp to pixels once, at construction; they are public, and each
     * image reads them when its load finishes.
     */
    public int maxImageHeight = KeyboardUtils.dpToPx(getContext(), 120.0F);
    public int maxImageWidth = KeyboardUtils.dpToPx(getContext(), 180.0F);
    ClickOtherAreaListener clickOtherAreaListener;

    public VcHtmlTextView(Context context) {
        this(context, null);
    }

    public VcHtmlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcHtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setTextColor(getContext().getResources().getColor(R.color.vc_lib_praxis_text_color));
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean valid = false;
                int action = event.getAction();
                TextView tv = (TextView) v;
                CharSequence text = tv.getText();
                // Only an ACTION_UP on SpannableString text is handled; every other touch falls
                // through with false.
                if (text instanceof SpannableString && (action == MotionEvent.ACTION_UP)) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // The touch point is turned into layout coordinates by subtracting padding and
                    // adding scroll; for example x 50 with 16 px of padding and no scroll gives
                    // 34.
                    x -= tv.getTotalPaddingLeft();
                    y -= tv.getTotalPaddingTop();
                    x += tv.getScrollX();
                    y += tv.getScrollY();
                    Layout layout = tv.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    // Looks up the spans covering the character under the touch, and the first one
                    // found handles the tap.
                    ClickableSpan[] spans = ((SpannableString) text).getSpans(off, off, ClickableSpan.class);
                    if (spans.length != 0) {
                        spans[0].onClick(tv);
                        valid = true;
                    } else {
                        if (clickOtherAreaListener != null) {
                            clickOtherAreaListener.onClickOtherArea();
                        }
                    }
                }
                // Returns true only when a span took the tap, so for all other events TextView's
                // own touch handling still runs.
                return valid;
            }
        });
    }

    public void setClickOtherAreaListener(ClickOtherAreaListener listener) {
        this.clickOtherAreaListener = listener;
    }

    public void setHtmlText(String html) {
        setText(Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // Html.fromHtml needs a drawable at once, so an empty placeholder is returned and
                // the bitmap is supplied to it later.
                final DelegatingDrawable drawable = new DelegatingDrawable();
                Glide.with(getContext()).load(source).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable placeholder) {
                        super.onLoadFailed(placeholder);
                    }

                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        // Only BitmapDrawable results are shown; any other kind of drawable leaves
                        // the placeholder empty.
                        if (resource instanceof BitmapDrawable) {
                            final BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                            // Each side is capped on its own and the bitmap is drawn into these
                            // bounds, so the aspect ratio can change; with caps of 360x240 px, a
                            // 400x300 bitmap gets bounds of 360x240.
                            bitmapDrawable.setBounds(0, 0, Math.min(bitmapDrawable.getBitmap().getWidth(), maxImageWidth),
                                    Math.min(bitmapDrawable.getBitmap().getHeight(), maxImageHeight));
                            drawable.setDelegate(bitmapDrawable);
                            // The placeholder gets the same bounds because the image span sizes
                            // its line from the placeholder, not from the delegate.
                            drawable.setBounds(0, 0, Math.min(bitmapDrawable.getBitmap().getWidth(), maxImageWidth),
                                    Math.min(bitmapDrawable.getBitmap().getHeight(), maxImageHeight));
                            VcHtmlTextView.this.invalidate();
                            // Setting the same text again makes the layout measure the image lines
                            // with their new bounds.
                            VcHtmlTextView.this.setText(VcHtmlTextView.this.getText());
                        }
                    }
                });
                return drawable;
            }

        }, new ImageTagHandler(getContext())));
    }

    /**
     * Draws nothing until a delegate is set, then draws the delegate in its place.
     */
    public class DelegatingDrawable extends BitmapDrawable {

        Drawable delegate;

        public void setDelegate(Drawable delegate) {
            this.delegate = delegate;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (delegate != null) {
                delegate.draw(canvas);
            }
        }
    }

    public class ImageTagHandler implements Html.TagHandler {
        private Context context;

        public ImageTagHandler(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // The tag name is compared case-insensitively; the span is read from the output's last
            // character and covered by an ImageClickSpan with the same source.
            if (tag.toLowerCase(Locale.getDefault()).equals("img")) {
                int len = output.length();
                ImageSpan[] images = output.getSpans(len - 1, len, ImageSpan.class);
                String source = images[0].getSource();
                output.setSpan(new ImageClickSpan(context, source), len - 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The movement method is set only once, so later tags do not replace one the
                // caller has set.
                if (getMovementMethod() == null) {
                    setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }

        private class ImageClickSpan extends ClickableSpan {
            private Context context;
            private String source;

            public ImageClickSpan(Context context, String source) {
                this.context = context;
                this.source = source;
            }

            /**
             * Opens the image viewer on a one-item list at index 0 and marks the intent with
             * from_vc.
             */
            @Override
            public void onClick(View widget) {
                ArrayList<ViewImage> images = new ArrayList<>(1);
                ViewImage image = new ViewImage();
                image.setRemoteUri(this.source);
                images.add(image);
                Intent intent = ViewImages.createImageListIntent(getContext(), images, 0);
                intent.putExtra("from_vc", true);
                getContext().startActivity(intent);
            }
        }
    }

    public interface ClickOtherAreaListener {
        void onClickOtherArea();
    }


}
