/*
 * Lets callers pass file server ids or paths to the image loader: toImageUri turns them into full
 * URIs before each load or display call. The downloader subclass adds a User-Agent header to each
 * connection it creates, and the name generator keys cached files by the url without its query.
 */
package cn.soldalix.groups.logic.transport.http;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cn.soldalix.groups.logic.transport.ServerUrls;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Image loading from the file server: ids and relative paths become file server urls, requests
 * carry the app's User-Agent, and cached files are named by the url without its query.
 */
public class FileServerDownloadUtil {

    static String toImageUri(String url) {
        // Null and empty values pass through unchanged, so the loader, not this method, decides
        // what an empty source shows.
        if (url == null || url.length() == 0) {
            return url;
        }
        if (url.contains("://")) {
            return url;
        }
        return ServerUrls.resolveFileUrl(url);
    }

    public static void loadImage(ImageLoader imageLoader, String url, DisplayImageOptions options,
                                 ImageLoadingListener listener, int placeHolder) {
        imageLoader.loadImage(toImageUri(url), options, listener);
    }

    public static void displayImage(ImageLoader imageLoader, String url, ImageView view,
                                    DisplayImageOptions options, int placeHolder,
                                    ImageLoadingListener listener) {
        // The placeholder is set only when the url is missing and the resource is nonzero, since 0
        // names no resource. The display call still runs after it.
        if ((url == null || url.length() == 0) && placeHolder != 0) {
            view.setImageResource(placeHolder);
        }
        imageLoader.displayImage(toImageUri(url), view, options, listener);
    }

    /**
     * The loader's downloader: sends the app's User-Agent with every image request.
     */
    public static class FileServerImageDownloader extends BaseImageDownloader {

        private final String userAgent;

        public FileServerImageDownloader(Context context, String userAgent, int connectTimeout, int readTimeout) {
            super(context, connectTimeout, readTimeout);
            this.userAgent = userAgent;
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            // The header must be set before the connection connects, which is why it is added
            // here, before the connection is returned.
            HttpURLConnection connection = super.createConnection(url, extra);
            // A null agent leaves the connection's default header in place.
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            return connection;
        }
    }

    /**
     * Names a cached image by the hash of its url without the query, so one file cached under
     * changing tokens is stored once.
     */
    public static class FileServerImageNameGenerator implements FileNameGenerator {

        @Override
        public String generate(String imageUri) {
            String key = imageUri == null ? "" : imageUri;
            // For example, a/b.png?t=1 and a/b.png?t=2 both cut to a/b.png and share one cache
            // name. The hash can be negative, which gives a name starting with a minus sign.
            int q = key.indexOf('?');
            if (q >= 0) {
                key = key.substring(0, q);
            }
            return String.valueOf(key.hashCode());
        }
    }
}
