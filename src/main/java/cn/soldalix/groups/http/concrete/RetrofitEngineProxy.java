/*
 * Builds Retrofit services and runs their calls. createHttpServer derives a client from one shared
 * OkHttp client, adding an interceptor that sets the given headers on every request. enqueue turns
 * each asynchronous outcome into one Response handed to both listeners, while execute runs a call
 * synchronously instead. Failures are classified by toErrorCode, and log writes to logcat and the
 * file log according to the two volatile switches.
 */
package cn.soldalix.groups.http.concrete;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.HttpErrorCode;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.Utility;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Retrofit engine: builds the service interfaces on OkHttp with the app's headers and a
 * Gson converter, and turns each call's outcome into a {@link Response} that goes to the two
 * listeners of {@link #enqueue}, in the order they are passed.
 */
public class RetrofitEngineProxy implements IRetrofitEngineProxy {

    private static final String TAG = "RetrofitEngineProxy";

    /**
     * One Gson, used by the converters of every service built here.
     */
    private static final Gson GSON = new Gson();

    /**
     * Timeouts shared by every service; newBuilder keeps this client's connection pool and
     * dispatcher.
     */
    private final OkHttpClient baseClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Volatile because OkHttp and callback threads read switches that the setters change.
     */
    private volatile boolean debug;

    private volatile boolean writeLogFile;

    @Override
    public <T> T createHttpServer(String baseUrl, final Map<String, String> headMap, Class<T> clz) {
        OkHttpClient client = baseClient.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Request.Builder builder = chain.request().newBuilder();
                // The map is read on every request, not copied, so later changes to it show in
                // later requests; header replaces a same-named header, and null keys or values are
                // skipped.
                if (headMap != null) {
                    for (Map.Entry<String, String> e : headMap.entrySet()) {
                        if (e.getKey() != null && e.getValue() != null) {
                            builder.header(e.getKey(), e.getValue());
                        }
                    }
                }
                okhttp3.Request request = builder.build();
                // Only the method and URL are logged, never the headers.
                if (debug) {
                    Log.d(TAG, request.method() + " " + request.url());
                }
                return chain.proceed(request);
            }
        }).build();
        // Retrofit resolves the services' relative paths against a base that ends with "/".
        String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .build();
        return retrofit.create(clz);
    }

    @Override
    public <T> void enqueue(Call<T> call, final Context context, final Request request,
                            final Response.ResponseListener okListener,
                            final Response.ResponseListener failedListener) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> httpResponse) {
                Response response = new Response();
                response.setRequestInfo(request);
                // Any 2xx reply counts as success even with a null body; the business code is
                // copied only from BaseResp bodies, so callers check both codes.
                if (httpResponse.isSuccessful()) {
                    T body = httpResponse.body();
                    response.setData(body);
                    response.setCode(HttpErrorCode.SUCCESS);
                    if (body instanceof BaseResp) {
                        response.setBusinessCode(((BaseResp) body).getCode());
                    }
                } else {
                    // A non-2xx reply carries no data, only ACTION_FAILED.
                    response.setCode(HttpErrorCode.ACTION_FAILED);
                    log("HTTP " + httpResponse.code() + " " + call.request().url(), null);
                }
                // Both listeners get the same Response on success and failure alike, so okListener
                // must check the code too.
                deliver(response, okListener, failedListener);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Response response = new Response();
                response.setRequestInfo(request);
                // Classifying the failure reads the network state, so it needs the context; a null
                // context skips that check.
                response.setCode(toErrorCode(context, t));
                log("request failed " + request.getRequestId(), t);
                deliver(response, okListener, failedListener);
            }
        });
    }

    /**
     * Maps a call's failure to one of {@link HttpErrorCode}.
     */
    static int toErrorCode(Context context, Throwable t) {
        // Order matters: with no network, every failure reports NO_NETWORK, even a timeout.
        // SocketTimeoutException is itself an InterruptedIOException, so both read as a timeout.
        if (context != null && !Utility.isNetworkConnected(context)) {
            return HttpErrorCode.NO_NETWORK;
        }
        if (t instanceof SocketTimeoutException || t instanceof InterruptedIOException) {
            return HttpErrorCode.NETWORK_TIMEOUT;
        }
        if (t instanceof UnknownHostException || t instanceof ConnectException) {
            return HttpErrorCode.NETWORK_BROKEN;
        }
        if (t instanceof JsonParseException || t instanceof MalformedJsonException
                || t instanceof EOFException || t instanceof IllegalStateException) {
            // the server answered, but not with the body the call expects
            return HttpErrorCode.ACTION_FAILED;
        }
        // Anything not matched above falls through to NETWORK_EXCEPTION.
        return HttpErrorCode.NETWORK_EXCEPTION;
    }

    private static void deliver(Response response, Response.ResponseListener first, Response.ResponseListener second) {
        if (first != null) {
            first.onResponse(response);
        }
        // Passing the same listener twice delivers the response once.
        if (second != null && second != first) {
            second.onResponse(response);
        }
    }

    @Override
    public <T> T execute(Call<T> call) {
        try {
            // Blocks the calling thread, so it must not run on Android's main thread; a non-2xx
            // reply, an empty body or any exception all give null.
            retrofit2.Response<T> response = call.execute();
            return response.isSuccessful() ? response.body() : null;
        } catch (Exception e) {
            log("execute failed " + call.request().url(), e);
            return null;
        }
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void writeLogFileEnable(boolean enable) {
        this.writeLogFile = enable;
    }

    private void log(String message, Throwable t) {
        // The two switches are independent: debug logs to logcat, writeLogFile to the file log,
        // and both may apply.
        if (debug) {
            Log.w(TAG, message, t);
        }
        if (writeLogFile) {
            FileLogger.logWarn(TAG, message, t);
        }
    }
}
