/*
 * Creates one CommonServer per instance through the base class and queues each weather query on
 * it, so the listener's reply arrives tagged with REQUEST_WEATHER.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.CommonServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Asks the server for today's weather of an area (CommonServer); the reply, a WeatherResp,
 * carries request id REQUEST_WEATHER.
 */
public class WeatherRequester extends ServiceRequestBase {

    public static final int REQUEST_WEATHER = 135169;

    private final CommonServer server;

    public WeatherRequester(Context context) {
        super(context);
        // Built once here and reused by every requestWeather call.
        server = createServer(CommonServer.class);
    }

    public void requestWeather(String area, Response.ResponseListener listener) {
        // area goes to the server unchecked.
        enqueueCall(server.queryWeatherByArea(area), REQUEST_WEATHER, null, listener);
    }
}
