/*
 * Lets the user type a keyword, fetches place suggestions for it within the city found by a device
 * location fix, and returns the picked place to the caller. onCreate starts the location client,
 * whose callback fills city, and searchAddress needs that city before it sends a suggestion
 * request. Suggestion lists arrive on the search listener and pass through handler6 to
 * SuggestionHandler, which fills the list. Tapping a row reverse-geocodes its point.
 * handleReverseGeoCodeResult then finishes with the address, location and place name in the result
 * intent, or drops the progress dialog when the lookup gives no full answer.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.List;

@FragmentName("SearchAddressFragment")
public class SearchAddressFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Hint for the keyword box, read from the "title" argument; null keeps the layout's own hint.
     */
    private String title;

    /**
     * Filled by the location callback, so it stays null until a location arrives; searchAddress
     * refuses to search while it is empty.
     */
    private String city;

    private EditText keywordEdit ;

    private ListView listView;

    private SuggestionSearch suggestionSearch;

    private GeoCoder geoCoder;

    private LocationClient locationClient;

    private BDAbstractLocationListener locationListener;

    private AddressAdapter adapter;
    /**
     * Built on the first search and reused after that. It carries suggestion lists to
     * SuggestionHandler and is also what getHandler returns, so it is null until a search has been
     * sent.
     */
    private Handler handler6;
    /**
     * Row picked last in onItemClick; its key becomes the "place" extra once reverse geocoding
     * answers.
     */
    private SuggestionResult.SuggestionInfo selectedSuggestion;

    /**
     * Lets searchAddress tell a fix that is still pending (quiet return) from one that has already
     * reported (error toast).
     */
    private boolean cityLocated = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is set up before any LocationClient, SuggestionSearch or GeoCoder is made
        // from it.
        MGApp.initBaiduMap(getActivity());
        locationClient = new LocationClient(getActivity().getApplicationContext());
        locationListener = new BDAbstractLocationListener() {
            @Override

            public void onReceiveLocation(BDLocation bdLocation) {
                FileLogger.logDebug("SearchAddressFragment", String.valueOf(bdLocation));
                // Set before the null check, so a null location still marks the fix as done, and
                // later searches then toast instead of returning quietly.
                cityLocated = true;
                if (bdLocation != null) {
                    city = bdLocation.getAddress().city;
                } else {
                    showLongToastRes(R.string.get_local_error);
                }
            }
        };
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        // Asks for address data in each fix, which is what the callback reads the city from.
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        // The listener stays registered until onDestroy unregisters it and stops the client.
        locationClient.start();

        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("title");
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_address, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.string.search, this);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        UIAction.addBottomSpacerList(listView);

        keywordEdit = (EditText) view.findViewById(R.id.text);
        if (null != title){
            keywordEdit.setHint(title);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            KeyboardUtils.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            searchAddress();
        }
    }

    /**
     * Sends a suggestion request for the trimmed keyword within the located city. The city check
     * comes first: with no city it shows a toast only if the location callback has already run,
     * and otherwise returns quietly so the user can press again once the fix arrives. An empty
     * keyword returns with neither a request nor a toast. The Handler and the SuggestionSearch are
     * made on first use and reused for later searches.
     */
    private synchronized void searchAddress() {
        final String keyword = keywordEdit.getText().toString().trim();
        if(StringUtils.isEmpty(city)){
            if(cityLocated) {
                showLongToastRes(R.string.search_error);
            }
            return;
        }
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        KeyboardUtils.hideSoftInput(getActivity(), keywordEdit);
        if (handler6 == null) {
            // Made here in the click path on the UI thread, so lists posted to it from the search
            // callback update the ListView on that thread.
            handler6 = new Handler(new SuggestionHandler());
        }
        if (suggestionSearch == null) {
            suggestionSearch = SuggestionSearch.newInstance();
            suggestionSearch.setOnGetSuggestionResultListener(new SuggestionResultListener());
        }
        // Each press sends a new request; the answer comes back through SuggestionResultListener.
        suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(keyword).city(city));
        FileLogger.logInfo("SearchAddressFragment", "requestSuggestion " + keyword);
    }

    @Override
    public void onDestroy() {
        // Removing the listener before stopping means no further fix reaches this fragment.
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search objects live as long as the view. They are destroyed and nulled here, so the
        // lazy checks in searchAddress and onItemClick build new ones if the view is created
        // again.
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
            suggestionSearch = null;
        }
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from AddressAdapter's suggestion list; the null check skips any position that
        // maps to no suggestion.
        SuggestionResult.SuggestionInfo info = (SuggestionResult.SuggestionInfo) parent.getItemAtPosition(position);
        if (info != null) {
            // Progress stays up until handleReverseGeoCodeResult either finishes the fragment or
            // posts a dismiss.
            showProgress(R.string.please_wait, true);
            if (geoCoder == null) {
                geoCoder = GeoCoder.newInstance();
                geoCoder.setOnGetGeoCodeResultListener(new GeoCodeListener());
            }
            FileLogger.logInfo("SearchAddressFragment", "reverseGeoCode " + info.uid);
            // Stored before the request so the result handler can add this row's key as the place
            // name.
            this.selectedSuggestion = info;
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(info.pt));

        }
    }

    /**
     * Called from the geocoder callback and does nothing once the fragment is detached. It counts
     * as success only when the address detail, the formatted address and the location are all
     * non-null. The intent then carries "address_parcel", "address", "location" and, when a row
     * was stored, "place", and setResultAndFinish closes the screen. A null result or any missing
     * piece keeps the screen open and posts a progress dismissal instead.
     */
    protected void handleReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (isAdded()) {
            boolean restored = false;
            if (reverseGeoCodeResult != null) {
                ReverseGeoCodeResult.AddressComponent component = reverseGeoCodeResult.getAddressDetail();
                String address = reverseGeoCodeResult.getAddress();
                LatLng location = reverseGeoCodeResult.getLocation();
                if (component != null && address != null && location != null) {
                    restored = true;

                    Intent intent = new Intent();
                    intent.putExtra("address_parcel", component);
                    intent.putExtra("address", address);
                    intent.putExtra("location", location);
                    if(selectedSuggestion != null) {
                        intent.putExtra("place", selectedSuggestion.key);
                    }
                    setResultAndFinish(intent);
                }
            }
            if (!restored) {
                // getHandler returns handler6, which is set here because list rows only exist
                // after searchAddress made it. The runnable checks isAdded again, since the
                // fragment can detach before it runs.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            dismissProgress();
                        }
                    }
                });
            }

        }
    }

    protected final Handler getHandler() {
        return handler6;
    }

    /**
     * Handles each suggestion list posted to handler6 and uses the list as sent. The first list
     * creates the adapter and attaches it to the ListView; later lists replace the items and
     * refresh. When the fragment is detached it returns false and leaves the message unhandled.
     */
    private class SuggestionHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) {
                return false;
            }
            List<SuggestionResult.SuggestionInfo> info = (List<SuggestionResult.SuggestionInfo>) msg.obj;
            if (adapter == null) {
                adapter =  new AddressAdapter(getActivity());
                adapter.setItems(info);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(info);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    }

    private class AddressAdapter extends GenericListAdapter<SuggestionResult.SuggestionInfo> {
        public AddressAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder pattern: a new row inflates and caches its two TextViews in its tag, and a
            // recycled row takes them back from the tag.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.search_address_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SuggestionResult.SuggestionInfo info = getItem(position);
            if (info != null) {
                holder.titleView.setText(StringUtils.nullToEmpty(info.key));
                // Missing parts print as empty text. For example, city "Alpha" with no district
                // shows "Alpha " with a trailing space.
                holder.contentView.setText(String.format("%s %s", StringUtils.nullToEmpty(info.city),StringUtils.nullToEmpty(info.district)));
            } else {
                holder.titleView.setText("");
                holder.contentView.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView contentView;
        }
    }

    /**
     * Only reverse lookups are sent, so the forward callback stays empty and all work goes through
     * onGetReverseGeoCodeResult.
     */
    private class GeoCodeListener implements OnGetGeoCoderResultListener {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            FileLogger.logInfo("SearchAddressFragment",
                    String.format("onGetReverseGeoCodeResult res!=null:%s, address:%s",
                            reverseGeoCodeResult != null,
                            reverseGeoCodeResult != null ? reverseGeoCodeResult.getAddress() : null));
            handleReverseGeoCodeResult(reverseGeoCodeResult);
        }

    }

    private class SuggestionResultListener implements OnGetSuggestionResultListener {
        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
            // Logs the suggestion count, which is 0 when the result or its list is null.
            FileLogger.logInfo("SearchAddressFragment",
                    String.format("onGetSuggestionResult res!=null:%s, getAllSuggestions:%d",
                            suggestionResult != null,
                            suggestionResult != null && suggestionResult.getAllSuggestions() != null
                                    ? suggestionResult.getAllSuggestions().size() : 0));
            if(!isAdded()) return;
            // A null result is dropped and the list keeps its old rows; otherwise the list goes to
            // handler6 as message 0.
            if (suggestionResult != null) {
                List<SuggestionResult.SuggestionInfo> info = suggestionResult.getAllSuggestions();
                handler6.obtainMessage(0, info).sendToTarget();
            }

        }

    }
}
