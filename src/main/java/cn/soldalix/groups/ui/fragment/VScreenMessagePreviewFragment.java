/*
 * Shows a preview of a message before sending it. The message is parsed from the "json_string"
 * argument in onCreate, and onViewCreated keeps the two view stubs and wires the three buttons.
 * onActivityCreated inflates one stub by template type: for "1" it builds one pager page per media
 * item, and for "2" it builds a single text view styled from the extData record, then writes a
 * scaled text size back into the message. The orientation button rotates the activity in
 * single-panel mode and swaps the preview aspect in dual-panel mode. OK saves the message locally
 * once, then publishes it or queues it, and finishes.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.SendMessageProcess;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.VScreenPicTextMessageTemplateLayout;
import cn.soldalix.groups.ui.view.VScreenTextMessageTemplateLayout;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.FixedAspectRelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

@FragmentName("VScreenMessagePreviewFragment")
public class VScreenMessagePreviewFragment extends BaseResponseFragment implements
        View.OnClickListener {

    /**
     * Stays null when the argument is missing or empty; onActivityCreated then closes the
     * fragment.
     */
    private Message message;
    private ViewStub textStub;
    private ViewStub picTextStub;
    private ImageView orientationButton;
    /**
     * Set only on the template "2" path, so null here means the pager path is in use or nothing
     * was inflated.
     */
    private FixedAspectRelativeLayout aspectLayout;
    /**
     * Becomes true after a successful local save, under the synchronized block in onClick, so
     * repeated OK taps save only once.
     */
    private boolean submitted;
    private ViewPager viewPager;
    private PreviewPagerAdapter pagerAdapter;
    /**
     * Used only in dual-panel mode. It starts true to match the initial 9/16 aspect and flips on
     * each orientation tap.
     */
    private boolean landscape = true;

    @Override
    @Nullable
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vscreen_message_preview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (message == null) {
            closeSelf();
            return;
        }
        // In single-panel mode the activity is forced to landscape and the keyboard hidden; in
        // dual panel the host orientation is left alone.
        if (!isInDualPanel()) {
            UIAction.setLandscapeOrientation(getActivity());
            KeyboardUtils.hideSoftInput(getActivity().getWindow());
        }

        String type = message.getTemplateType();
        // Any type other than "1" or "2" inflates neither stub, so aspectLayout and pagerAdapter
        // both stay null and the orientation tap only swaps its icon.
        if ("1".equals(type)) {
            View root = picTextStub.inflate();
            if (root == null) {
                return;
            }

            viewPager = (ViewPager) root.findViewById(R.id.view_pager);
            ArrayList<View> views = new ArrayList<View>();
            List<Media> medias = message.getMedias();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // All page views are built up front and kept. The media item is stored as a tag so
            // instantiateItem can load its image later.
            for (Media media : medias) {
                View item = inflater.inflate(R.layout.vscreen_pic_text_message_item, viewPager, false);
                item.setTag(R.id.tag_obj, media);
                VScreenPicTextMessageTemplateLayout layout =
                        (VScreenPicTextMessageTemplateLayout) item.findViewById(R.id.template_layout);
                layout.setCheckBothWidthAndHeight(true);
                layout.setCheckExactly(false);
                layout.setAspect(0.5625F);

                ((TextView) item.findViewById(R.id.image_desc)).setText(StringUtils.nullToEmpty(message.getContent()));
                views.add(item);
            }

            pagerAdapter = new PreviewPagerAdapter(views);
            pagerAdapter.setAspect(0.5625F);
            viewPager.setAdapter(pagerAdapter);

        } else if ("2".equals(type)) {
            View root = textStub.inflate();
            if (root == null) {
                return;
            }

            VScreenTextMessageTemplateLayout layout = (VScreenTextMessageTemplateLayout) root.findViewById(R.id.template_layout);
            aspectLayout = layout;
            aspectLayout.setAspect(0.5625F);
            String s = message.getExtData();
            final DataRecord dataRecord;
            // Empty extData, or a parse that returns null, closes the preview because the text
            // template has nothing to style it with.
            if (!StringUtils.isEmpty(s)) {
                dataRecord = DataRecord.parse(s);
            } else {
                dataRecord = null;
            }
            if (dataRecord == null) {
                closeSelf();
                return;
            }

            ImageView bgImage = (ImageView) root.findViewById(R.id.background);
            TextView text = (TextView) root.findViewById(R.id.text);

            String bgUrl = dataRecord.getBackgroundUrl();
            String bgColor = dataRecord.getBackgroundColor();
            String fgColor = dataRecord.getTextColor();
            String fontSize = dataRecord.getTextSize();
            Integer alignment = dataRecord.getTextGravity();

            // A background image URL takes precedence over a colour. Without one, the colour falls
            // back to transparent when it is empty or Color.parseColor throws.
            if (!StringUtils.isEmpty(bgUrl)) {
                ImageDisplayUtils.displayImage(bgImage, ServerUrls.resolveFileUrl(bgUrl), ImageDisplayUtils.transparentOptions);
            } else {
                int bg = Color.TRANSPARENT;
                if (!StringUtils.isEmpty(bgColor)) {
                    try {
                        bg = Color.parseColor(bgColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bgImage.setBackgroundColor(bg);
            }

            // Text is white unless a parsable colour is given.
            int fg = Color.WHITE;
            if (!StringUtils.isEmpty(fgColor)) {
                try {
                    fg = Color.parseColor(fgColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            text.setText(StringUtils.nullToEmpty(message.getContent()));
            text.setTextColor(fg);
            // A missing gravity code is treated as 0 before it is mapped to a gravity flag.
            text.setGravity(UIAction.mapCodeToFlag(alignment != null ? alignment : 0));
            if (!StringUtils.isEmpty(fontSize)) {
                try {
                    layout.setTextSize(Integer.parseInt(fontSize));
                } catch (Exception e) {
                    layout.setTextSize(26);
                }
            } else {
                layout.setTextSize(26);
            }

            // The size is parsed again with the same fallback. Integer.parseInt throws on null or
            // empty input, so those also end at 26.
            int size;
            try {
                size = Integer.parseInt(fontSize);
            } catch (Exception e) {
                size = 26;
            }
            // Scale the font size to a 1920 pixel wide screen.
            int calSize = VScreenTextMessageTemplateLayout.scaleByWidth(size, 1920);
            dataRecord.setScaledTextSize(String.valueOf(calSize));
            // The record is written back into extData so that the message saved on OK carries the
            // scaled size.
            message.setExtData(dataRecord.toJson());
        }
        // These flags reach only the text layout; pager pages set their own flags when they are
        // built.
        if (aspectLayout != null) {
            aspectLayout.setCheckBothWidthAndHeight(true);
            aspectLayout.setCheckExactly(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;

            case R.id.ok:
                synchronized (this) {
                    if (submitted) {
                        return;
                    }
                    MessageManager messageManager = MessageManager.getInstance(getActivity().getApplicationContext());
                    String userId = getUserId2();
                    // A null record leaves submitted false and the screen open, so OK can be
                    // pressed again.
                    ContentQueries.BaseRecord r = messageManager.saveLocalMessage(message, userId);
                    if (r != null) {
                        submitted = true;
                        List<Media> medias = message.getMedias();
                        // Without media the attachment fields are cleared and the message is
                        // published directly; otherwise it is queued by the saved record's message
                        // id and group number.
                        if (medias == null || medias.isEmpty()) {
                            message.setAttachmentPath((String) null);
                            message.setAttachmentName((String) null);
                            messageManager.publishMessage(message, userId, null);
                        } else {
                            SendMessageProcess.getInstance(getActivity()).queueMessage(r.getMsgId(), r.getGNo(), userId);
                        }
                        setResultAndFinish(new Intent());
                    }
                }
                break;
            case R.id.change_orientation:
                if (!isInDualPanel()) {
                    // The icon always shows the orientation the next tap will switch to. The
                    // preview aspect is updated in onConfigurationChanged, not here.
                    if (UIAction.isLandscape(getActivity())) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        orientationButton.setImageResource(R.drawable.ic_vscreen_message_preview_to_landscape);
                    } else {
                        UIAction.setLandscapeOrientation(getActivity());
                        orientationButton.setImageResource(R.drawable.ic_vscreen_message_preview_to_portrait);
                    }
                } else {
                    // For example, on the first tap landscape is true, so the aspect becomes 16/9,
                    // the icon shows the to-landscape drawable, and landscape flips to false.
                    if (!landscape) {
                        if (aspectLayout != null) {
                            aspectLayout.setAspect(0.5625F);
                        } else if (pagerAdapter != null) {
                            pagerAdapter.setAspect(0.5625F);
                        }
                        orientationButton.setImageResource(R.drawable.ic_vscreen_message_preview_to_portrait);
                    } else {
                        if (aspectLayout != null) {
                            aspectLayout.setAspect(1.7777778F);
                        } else if (pagerAdapter != null) {
                            pagerAdapter.setAspect(1.7777778F);
                        }
                        orientationButton.setImageResource(R.drawable.ic_vscreen_message_preview_to_landscape);
                    }
                    // The text layout needs a new layout pass. The pager needs
                    // notifyDataSetChanged, which, because of POSITION_NONE, rebuilds the pages so
                    // instantiateItem applies the new aspect.
                    if (aspectLayout != null) {
                        aspectLayout.requestLayout();
                    } else if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    landscape = !landscape;
                }
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only single-panel mode follows real rotation: a landscape configuration gets 9/16, and
        // any other gets 16/9.
        if (!isInDualPanel()) {
            if (aspectLayout != null) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    aspectLayout.setAspect(0.5625F);
                } else {
                    aspectLayout.setAspect(1.7777778F);
                }
                aspectLayout.requestLayout();
            } else if (pagerAdapter != null) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    pagerAdapter.setAspect(0.5625F);
                } else {
                    pagerAdapter.setAspect(1.7777778F);
                }
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String s = args.getString("json_string");
            if (!StringUtils.isEmpty(s)) {
                message = Message.fromJsonString(s);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.change_orientation).setOnClickListener(this);

        // These are kept for onActivityCreated, which runs after this method and inflates one of
        // the two stubs.
        textStub = (ViewStub) view.findViewById(R.id.text_stub);
        picTextStub = (ViewStub) view.findViewById(R.id.pic_text_stub);
        orientationButton = (ImageView) view.findViewById(R.id.change_orientation);
    }


    /**
     * Serves the page views that were built up front. instantiateItem attaches a page, syncs its
     * aspect and loads its image, while destroyItem detaches the page and releases its image; the
     * views themselves stay in the list for reuse.
     */
    private class PreviewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;
        /**
         * Starts at 0 and is only changed through setAspect. It is set to 9/16 before the
         * adapter is attached, so pages never get a 0 value.
         */
        private float aspect;
        /**
         * Images are cached in memory, decoded as RGB_565, and show a transparent drawable while
         * loading.
         */
        private final DisplayImageOptions displayOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions().
                cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).
                showImageOnLoading(R.drawable.transparent).
                build();

        public PreviewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        public void setAspect(float aspect) {
            this.aspect = aspect;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            container.removeView(v);

            ImageView iv = (ImageView) v.findViewById(R.id.image);
            // The image load is cancelled and the drawable cleared, so a detached page holds no
            // bitmap; instantiateItem loads it again.
            ImageDisplayUtils.cancelDisplay(iv);

            iv.setImageDrawable(null);
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged destroy and recreate every page, which
            // is how a new aspect reaches visible pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // The view is added only when it has no parent, because Android's addView throws for a
            // child that already has one.
            if (view.getParent() == null) {
                container.addView(view);
            }

            VScreenPicTextMessageTemplateLayout t =
                    (VScreenPicTextMessageTemplateLayout) view.findViewById(R.id.template_layout);
            float aspect = t.getAspect();
            // The page's aspect is updated only when it differs from the adapter's current value.
            if (aspect != this.aspect) {
                t.setAspect(this.aspect);
            }

            Media media = (Media) view.getTag(R.id.tag_obj);
            ImageView iv = (ImageView) view.findViewById(R.id.image);
            ImageDisplayUtils.displayImage(iv, media.getPath(), displayOptions);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
