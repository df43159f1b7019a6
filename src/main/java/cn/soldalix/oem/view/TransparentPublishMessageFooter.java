/*
 * A message footer variant that fills its content with an app-entry panel, today's date, the
 * user's area and a weather line. initContentViews builds the panel, fills day, weekday and year
 * from the current time, and prepares a location helper. A location result sets the area text and
 * requests weather for the city, and the reply lands in onResponse to fill the temperature text.
 * setVisibility drives the locator, starting it while the footer is visible and data is still
 * missing and stopping it otherwise.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.WeatherRequester;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.model.ValueModel;
import cn.soldalix.groups.logic.transport.data.WeatherResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.location.LocationCallback;
import cn.soldalix.groups.logic.location.LocationHelper;
import cn.soldalix.groups.logic.location.LocationInfo;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.PublishMessageFooter;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 用于透背云且 取消原有表示布局以及语音等常用操作
 */
public class TransparentPublishMessageFooter extends PublishMessageFooter implements Response.ResponseListener {

    private StickAppEntryLayout appsEntryPanel;
    private TextView areaText;
    private TextView temperatureText;

    private WeatherRequester weatherRequester;
    private LocationHelper locator;
    /**
     * Last location delivered by the locator; it stays null until the first handled result, which
     * keeps setVisibility restarting location.
     */
    private LocationInfo location;

    public TransparentPublishMessageFooter(Context context) {
        super(context);
    }

    public TransparentPublishMessageFooter(Context context, AttributeSet set) {
        super(context, set);
    }

    public TransparentPublishMessageFooter(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * groupNumber is not used; setupGrid runs before setList on every load so page size and item
     * layout are in place before the data arrives.
     */
    protected void onAppsLoaded(String groupNumber, ArrayList<ChatContentStore.SearchResultItem> searchResultItems) {
        appsEntryPanel.setupGrid();
        appsEntryPanel.setList(searchResultItems);
    }

    @Override
    protected void initContentViews() {
        appsEntryPanel = (StickAppEntryLayout) findViewById(R.id.apps_entry_panel);
        AppsEntryViewPager viewPager = appsEntryPanel.getViewPager();
        viewPager.setValueGetter(new ValueModel.ValueGetter());
        // App entry clicks are delivered to this footer as the listener.
        viewPager.setOnAppClickListener(this);

        TextView dayText = (TextView) findViewById(R.id.day);
        TextView dayOfWeekText = (TextView) findViewById(R.id.day_of_week);
        areaText = (TextView) findViewById(R.id.area);
        temperatureText = (TextView) findViewById(R.id.temperature);
        TextView yearText = (TextView) findViewById(R.id.year);
        // The date is read once here, so the day, weekday and year shown do not change while the
        // view stays alive.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        dayText.setText(String.valueOf(calendar.get(Calendar.DATE)));
        dayOfWeekText.setText(DateUtils.getWeekDayName(calendar.get(Calendar.DAY_OF_WEEK)));
        yearText.setText(DateUtils.formatYear(getContext(),calendar.getTime()));

        // The requester and locator are given the application context rather than the view's own
        // context.
        weatherRequester = new WeatherRequester(getContext().getApplicationContext());

        locator = new LocationHelper(getContext().getApplicationContext(), false, new LocationCallback() {
            @Override
            public void onLocationResult(int action, LocationInfo locationInfo) {
                // Only action 1 is handled; any other action leaves the area text, stored location
                // and weather unchanged.
                switch (action) {
                    case 1:
                        location = locationInfo;
                        // Province and city are joined with no separator.
                        areaText.setText(String.format("%s%s",locationInfo.getProvince(),locationInfo.getCity()));
                        // The footer is wrapped in a WeakRefResponseListener for the weather
                        // request, and the reply comes back through onResponse.
                        weatherRequester.requestWeather(locationInfo.getCity(),new WeakRefResponseListener(TransparentPublishMessageFooter.this));
                        break;
                }
            }
        });
        // prepare only sets up the helper; locating itself is started and stopped from
        // setVisibility.
        locator.prepare();
    }

    @Override
    public void onResponse(Response response) {
        // Responses with any other request id are ignored.
        if(response.getRequestInfo().getRequestId() == 135169){
            WeatherResp resp = (WeatherResp) response.getData();
            // Only a non-null reply with code 1 and a weather block updates the text; otherwise
            // the previous temperature text stays.
            if(resp != null && resp.getCode() == 1){
                WeatherResp.WeatherInfo info = resp.weather;
                if(info == null)return;
                // Shows the weather description, then the low to high range; for example low 3 and
                // high 12 make the text end in 3～12°.
                temperatureText.setText(String.format("%s %s～%s°",info.weather,info.temp_low,info.temp_high));
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The parent's visibility change runs first, then the locator is started or stopped.
        super.setVisibility(visibility);
        // Locate again while shown and no location or weather has been loaded yet
        if(visibility == VISIBLE && (location == null || StringUtils.isEmpty(temperatureText.getText().toString()))){
            locator.startLocation();
        }else {
            // A hidden footer, or one already holding both a location and a temperature, stops the
            // locator.
            locator.stopLocation();
        }
    }
}
