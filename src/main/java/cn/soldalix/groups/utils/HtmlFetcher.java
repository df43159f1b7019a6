/*
 * Wraps a blocking Jsoup fetch of a page in a cold Observable that runs on the io scheduler.
 */
package cn.soldalix.groups.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads a web page and parses it as HTML, off the main thread.
 */
public class HtmlFetcher {

    /** The page at url, parsed; fetched on the io scheduler when subscribed to. */
    public static Observable<Document> fetch(final String url) {
        return Observable.fromCallable(new Callable<Document>() {
            @Override
            public Document call() throws Exception {
                // Runs again for each subscription. Network or parse failures reach the
                // subscriber's onError, and results are not moved to the main thread here.
                return Jsoup.connect(url).get();
            }
        }).subscribeOn(Schedulers.io());
    }
}
