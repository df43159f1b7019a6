/*
 * Tests BaseResponseFragment's contract through Screen, a minimal subclass added to a plain
 * FragmentActivity before each test. Screen records every request id it handles, keeps id 1 for
 * itself and passes other ids to the base. This lets the tests tell the screen's own handling from
 * the base's failure toast. The reply tests call initHandler first and idle the main looper,
 * because delivery is posted rather than run inline. The remaining tests cover back-key holding,
 * result callbacks, disposal tied to the view, and finishing with a result.
 */
package cn.soldalix.groups.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.soldalix.groups.logic.transport.http.base.HttpErrorCode;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules screens rest on: replies reach handleResponse on the main thread while the screen is
 * added, failed replies the screen leaves to the base are reported, back can be held by the
 * screen, a result started with a callback goes to that callback, and work tied to the view ends
 * with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseResponseFragmentTest {

    /**
     * handled lists the request ids in the order they were delivered. holdBack is what confirmExit
     * returns.
     */
    public static class Screen extends BaseResponseFragment {
        final List<Integer> handled = new ArrayList<>();
        boolean holdBack;

        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare FrameLayout avoids needing any layout resource.
            return new FrameLayout(getActivity());
        }

        @Override
        protected void handleResponse(Response response) {
            int id = response.getRequestInfo().getRequestId();
            handled.add(id);
            // Id 1 stands for a reply the screen handles fully; any other id reaches the base,
            // which reports failures.
            if (id != 1) {
                super.handleResponse(response);
            }
        }

        @Override
        public boolean confirmExit() {
            return holdBack;
        }
    }

    private FragmentActivity activity;
    private Screen screen;

    @Before
    public void setUp() {
        // commitNow adds the fragment synchronously, so its view exists before each test runs.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        screen = new Screen();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
    }

    /**
     * Builds a Response carrying only a request id, code and message, which is all the base reads
     * in these tests.
     */
    private static Response reply(int requestId, int code, String message) {
        Response response = new Response();
        response.setRequestInfo(new Request(requestId));
        response.setCode(code);
        response.setMessage(message);
        return response;
    }

    @Test
    public void replyFromAnotherThreadIsHandledOnTheMainThread() throws Exception {
        screen.initHandler();
        // The listener holds the screen only weakly, and the worker thread calls it as a network
        // thread would.
        final WeakRefResponseListener listener = new WeakRefResponseListener(screen);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(reply(1, HttpErrorCode.SUCCESS, null));
            }
        });
        worker.start();
        // join guarantees onResponse has returned on the worker. An empty list then shows that
        // delivery was posted, not run on that thread.
        worker.join();
        assertTrue(screen.handled.isEmpty());

        // Idling runs the posted delivery on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.handled.size());
        assertEquals(1, (int) screen.handled.get(0));
    }

    @Test
    public void failedReplyLeftToTheBaseIsShown() {
        screen.initHandler();
        // Even a call made on the main thread is posted, so the looper must idle before anything
        // is handled.
        screen.onResponse(reply(2, HttpErrorCode.ACTION_FAILED, "server refused"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, (int) screen.handled.get(0));
        // The base shows the reply's message as a toast.
        assertEquals("server refused", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyAfterTheScreenIsRemovedIsDropped() {
        screen.initHandler();
        // The screen is removed before the reply arrives, so the idle below must deliver nothing.
        activity.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        screen.onResponse(reply(1, HttpErrorCode.SUCCESS, null));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.handled.isEmpty());
    }

    @Test
    public void screenCanHoldTheBackKey() {
        // holdBack starts false, so back is not held by default.
        assertFalse(screen.handleBackPressed());
        screen.holdBack = true;
        assertTrue(screen.handleBackPressed());
    }

    @Test
    public void resultStartedWithCallbackGoesToTheCallbackOnce() {
        final List<Intent> results = new ArrayList<>();
        // Request code 5 ties the result below to this callback.
        screen.startActivityWithCallback(new Intent(activity, FragmentActivity.class), 5,
                new BaseResponseFragment.OnResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        assertEquals(Activity.RESULT_OK, resultCode);
                        results.add(data);
                    }
                });
        Intent data = new Intent().putExtra("text", "picked");
        screen.onActivityResult(5, Activity.RESULT_OK, data);
        // A second result with the same code finds no callback, so the list keeps exactly one
        // entry: the first data object itself.
        screen.onActivityResult(5, Activity.RESULT_OK, new Intent());

        assertEquals(1, results.size());
        assertSame(data, results.get(0));
    }

    @Test
    public void workTiedToTheViewEndsWhenTheViewGoes() {
        // A disposable not yet disposed, to show that removal disposes it.
        Disposable task = Disposables.empty();
        screen.addDisposable(task);
        PublishSubject<String> source = PublishSubject.create();
        TestObserver<String> observer = source
                .compose(screen.<String>bindUntilEvent(RxFragmentLifeCycle.DESTROY_VIEW)).test();
        source.onNext("shown");

        activity.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        // Emitted after removal; the observer must not receive it.
        source.onNext("after");

        assertTrue(task.isDisposed());
        observer.assertValues("shown").assertComplete();
    }

    @Test
    public void setResultAndFinishClosesTheActivityWithTheResult() {
        Intent data = new Intent().putExtra("text", "done");
        // setResultAndFinish sets RESULT_OK with the given intent and finishes the host activity.
        screen.setResultAndFinish(data);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("done", shadowOf(activity).getResultIntent().getStringExtra("text"));
    }
}
