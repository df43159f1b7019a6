/*
 * Highlights one target view on a GuideLayout and, half a second later, places the sibling hint
 * image guide_img beside the highlighted area with a drawable chosen by the target's type.
 */
package cn.soldalix.groups.utils;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.guide.GuideHighLight;
import cn.soldalix.groups.ui.view.guide.GuideLayout;
import cn.soldalix.groups.ui.view.guide.HighLight;

import java.util.List;

/**
 * 新手引导
 */
public class GuideUtil {

    /**
     * @param target 聚焦控件
     */
    public static void showGuide(final GuideLayout layout, final View target) {
        List<GuideHighLight> highLights = CollectionFactory.newArrayList();
        final GuideHighLight highLight;
        // ImageView targets get a circle, others a rounded rectangle; the numeric arguments are dp
        // values turned into pixels.
        if (target instanceof ImageView ) {
            highLight = new GuideHighLight(target, HighLight.Shape.CIRCLE, 0,  KeyboardUtils.dpToPx(layout.getContext(), 2));
        } else {
            highLight = new GuideHighLight(target, HighLight.Shape.ROUND_RECTANGLE, KeyboardUtils.dpToPx(layout.getContext(), 25), 0);
        }
        highLights.add(highLight);
        layout.settHighLights(highLights);

        // The delay gives layout time to run before the highlight rect and margins are computed.
        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Requires the guide layout's parent to be a RelativeLayout that holds guide_img.
                ImageView imageView = (ImageView) ((RelativeLayout) layout.getParent()).findViewById(R.id.guide_img);
                RectF rectF = highLight.getRect((View) layout.getParent());//获取聚焦区域Rect
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();

                if (target instanceof ImageView) {
                    // A 100x80 rect gives top margin 3*40 = 120 and right margin 50.
                    params.setMargins(0, (int) (3 * (rectF.height() / 2)), (int) (rectF.width() / 2), 0);
                    imageView.setImageResource(R.drawable.guide_hint_chang_add);
                } else {
                    // A rect with bottom 400 and width 300 gives top margin 400 and right margin
                    // 100.
                    params.setMargins(0, (int) rectF.bottom, (int) (rectF.width() / 3f), 0);
                    imageView.setImageResource(R.drawable.guide_hint_vchang_view);
                }

                imageView.setLayoutParams(params);
                imageView.setVisibility(View.VISIBLE);
            }
        }, 500);

    }
}
