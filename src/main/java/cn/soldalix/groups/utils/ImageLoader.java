package cn.soldalix.groups.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ServerUrls;

import com.bumptech.glide.e.d;

public class ImageLoader {

    protected static d baseOptions = new d().b(false).b(com.bumptech.glide.load.engine.h.d);

    protected static d cropOptions = new d().b(false).b(com.bumptech.glide.load.engine.h.d);

    protected static d roundedOptions = new d().b(false).b(com.bumptech.glide.load.engine.h.d);

    protected static d plainOptions = new d().b(false).b(com.bumptech.glide.load.engine.h.d);

    protected static d skipCacheOptions = new d().b(true).b(com.bumptech.glide.load.engine.h.b);

    /**
     * Only sharpness 1 asks for the thumbnail URL; every other value resolves the full file URL.
     * Empty input gives "".
     */
    public static String resolveUrl(String sUrl, int sharpness) {
        if (StringUtils.isEmpty(sUrl)) {
            return "";
        }
        switch (sharpness) {
            case 1: return ServerUrls.toThumbUrl(sUrl);
        }
        return ServerUrls.resolveFileUrl(sUrl);
    }

    public static void loadImage(Context context, ImageView v, String sUrl) {
        loadImageWithPlaceholder(context, v, sUrl, R.color.picker_divider);
    }

    public static void loadImageWithPlaceholder(Context context, ImageView v, String sUrl,
            @DrawableRes int place) {
        d options = baseOptions.n().e(-1).f(place).d(100);
        com.bumptech.glide.e_2.b(context)
                .b(resolveUrl(sUrl, 0))
                .b(options)
                .a(v);
    }
    /**
     * The object is passed straight to the loader without URL resolution, so it can be any model
     * the loader accepts.
     */
    public static void loadObjectImage(Context context,Object sUrl,ImageView imageView){
        com.bumptech.glide.e_2.b(context)
                .b(sUrl)
                .b(baseOptions.k().f(R.drawable.ic_app_default).e(R.drawable.ic_app_default))
                .a(imageView);
    }

    public static void loadAvatar(Context context, String sUrl, ImageView v) {
        com.bumptech.glide.e_2.b(context)
                .b(resolveUrl(sUrl, 1))
                .b(baseOptions.k().i().f(R.drawable.ic_avatar_def_2).e(R.drawable.ic_avatar_def_2))
                .a(v);
    }

    public static void loadRoundedImage(Context context, String sUrl, ImageView v,
            int placeId) {
        com.bumptech.glide.e_2.b(context)
                .b(resolveUrl(sUrl, 0))
                .b(roundedOptions.f(placeId).e(placeId).d(20))
                .a(v);
    }

    /**
     * Same options as loadAvatar but the URL is used as given, without thumbnail resolution.
     */
    public static void loadAvatarRaw(Context context, String sUrl, ImageView v) {
        com.bumptech.glide.e_2.b(context)
                .b(sUrl)
                .b(baseOptions.k().i().f(R.drawable.ic_avatar_def_2).e(R.drawable.ic_avatar_def_2))
                .a(v);
    }

    public static void loadCroppedImage(Context context, String sUrl, ImageView v,
            int placeId) {
        com.bumptech.glide.e_2.b(context)
                .b(resolveUrl(sUrl, 0))
                .b(cropOptions.k().f(placeId).e(placeId))
                .a(v);
    }

    public static void loadAppIcon(Context context, String sUrl, ImageView v) {
        com.bumptech.glide.e_2.b(context)
                .b(resolveUrl(sUrl, 1))
                .b(baseOptions.k()
                        .f(R.drawable.ic_app_default).e(R.drawable.ic_app_default))
                .a(v);
    }

    public static void loadEvaluationImage(Context context, String sUrl, ImageView v) {
        com.bumptech.glide.e_2.b(context)
                .b(resolveUrl(sUrl, 0))
                .b(baseOptions.f(R.drawable.ic_evaluation_def).e(R.drawable.ic_evaluation_def))
                .a(v);
    }

    public static void loadColumnIcon(Context context, String sUrl, ImageView v) {
        com.bumptech.glide.e_2.b(context)
                .b(resolveUrl(sUrl, 1))
                .b(roundedOptions.f(R.drawable.ico_column_default).e(R.drawable.ico_column_default).d(20))
                .a(v);
    }
}
