/*
 * Shows locations passed in the arguments as markers on a map, with an info window showing the
 * address of the selected one. onCreate initialises the map library and copies the "locations"
 * parcelables. onViewCreated configures the map and registers this fragment for the map-loaded and
 * marker-click callbacks. onActivityCreated then adds one marker per location. Once the map
 * reports it is loaded, the camera fits the markers and the first location is selected. Marker
 * taps select the location stored in the marker's extras, and the map view's lifecycle is
 * forwarded from onResume, onPause and onDestroy.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@FragmentName("ViewLocationsFragment")
public class ViewLocationsFragment extends BaseResponseFragment implements View.OnClickListener,
        BaiduMap.OnMapLoadedCallback, BaiduMap.OnMarkerClickListener {

    private MapView mapView;
    private BaiduMap map;

    /**
     * Null when the arguments carry no "locations" array or an empty one; addMarkers then only
     * clears the map.
     */
    private Location[] locations;
    private String messageId;
    private String messageType;
    private String contactName;
    private long time;
    /**
     * Markers added by addMarkers, which zoomToMarkers reads to place the camera; created lazily
     * with the location count as its capacity.
     */
    private List<Overlay> overlays;
    /**
     * One info window per location, filled by createInfoWindow and reused by selectLocation.
     * Lookups depend on how Location implements equals and hashCode.
     */
    private HashMap<Location, InfoWindow> infoWindows;

    /**
     * Last selected location; onMarkerClick ignores a tap on the marker that is already selected.
     */
    private Location selectedLocation;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_locations, container, false);
    }

    /**
     * Uses the cached window for the location, or builds and caches one, then shows it.
     */
    protected void selectLocation(Location l) {
        selectedLocation = l;
        InfoWindow infoWindow = null;
        if (infoWindows != null) {
            infoWindow = infoWindows.get(l);
        }
        if (infoWindow == null) {
            infoWindow = createInfoWindow(l);
        }
        map.showInfoWindow(infoWindow);
    }

    /**
     * Anchors the window at the location's LatLng, which addMarkers stores through setLatLng, so
     * it relies on addMarkers having run first.
     */
    protected InfoWindow createInfoWindow(Location l) {
        Button button = new Button(getActivity());
        button.setBackgroundResource(R.drawable.location_tips);
        button.setText(getAddressText(l));
        // getDimension already returns pixels, so the size is passed as a pixel unit.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ts_30));
        button.setTextColor(getResources().getColor(R.color.white));
        LatLng ll = l.getLatLng();
        InfoWindow infoWindow = new InfoWindow(button, ll, -47);
        if (infoWindows == null) {
            infoWindows = new HashMap<Location, InfoWindow>();
        }
        infoWindows.put(l, infoWindow);
        return infoWindow;
    }

    protected void addMarkers() {
        // Removes any earlier overlays, so each call redraws the markers from scratch.
        map.clear();
        Location[] locations = getLocations();
        if (locations == null || locations.length < 1) {
            return;
        }
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_arrows);
        for (Location location : locations) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude())).icon(icon);
            // Writes the marker position back into the location so its info window later anchors
            // at the same point as the marker.
            location.setLatLng(markerOptions.getPosition());
            Marker marker = (Marker) map.addOverlay(markerOptions);

            if (overlays == null) {
                overlays = new ArrayList<Overlay>(locations.length);
            }
            overlays.add(marker);

            // The location travels in the marker's extras; onMarkerClick reads it back to choose
            // the info window.
            Bundle bundle = new Bundle(1);
            bundle.putParcelable("location", location);
            marker.setExtraInfo(bundle);
        }
    }

    protected CharSequence getAddressText(Location l) {
        // A null address shows as empty text.
        return StringUtils.nullToEmpty(l.getAddress());
    }

    protected Location[] getLocations() {
        return locations;
    }

    protected void zoomToMarkers() {
        if (map == null || overlays == null || overlays.isEmpty()) {
            return;
        }
        // A single marker only re-centres the map and keeps the zoom of 18 set in onViewCreated.
        // Two or more markers fit a bounds built from every marker position.
        if (overlays.size() == 1) {
            Marker marker = (Marker) overlays.get(0);
            map.setMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
        } else if (overlays != null && overlays.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            Iterator<Overlay> iterator = overlays.iterator();
            while (iterator.hasNext()) {
                Overlay overlay = iterator.next();
                if (overlay instanceof Marker) {
                    builder.include(((Marker) overlay).getPosition());
                }
            }
            LatLngBounds bounds = builder.build();
            map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so map is already set when the markers are added.
        addMarkers();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            if (!StringUtils.isEmpty(messageId)) {
                startActivity(NormalActivity.openContactTime(getActivity(),
                        messageId, contactName, time));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before createContentView inflates the map layout.
        MGApp.initBaiduMap(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            Parcelable[] temp = bundle.getParcelableArray("locations");
            if (temp != null && temp.length > 0) {
                locations = new Location[temp.length];
                int i = 0;
                for (Parcelable parcelable : temp) {
                    locations[i++] = (Location) parcelable;
                }
            }
            messageId = bundle.getString("msg_id");
            contactName = bundle.getString("contact_name");
            // Defaults to 0 when absent; passed on when the right button is tapped.
            time = bundle.getLong("time", 0);
            messageType = bundle.getString("message_type");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (map != null) {
            map.clear();
        }
        // The MapView gets onDestroy here, just as onResume and onPause forward to it below.
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (infoWindows != null) {
            infoWindows.clear();
        }
    }

    @Override
    public void onMapLoaded() {
        zoomToMarkers();
        // Selects the first location once the map is ready, so its window is open before any tap.
        if (locations != null && locations.length > 0) {
            selectLocation(locations[0]);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker == null) {
            return false;
        }
        Location target = null;
        Bundle bundle = marker.getExtraInfo();
        // A marker without a "location" extra selects nothing, but the method still returns true.
        if (bundle != null && bundle.containsKey("location")) {
            target = (Location) bundle.getParcelable("location");
        }
        if (target != null && !target.equals(selectedLocation)) {
            selectLocation(target);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.view_locations_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(contactName));

        mapView = (MapView)view.findViewById(R.id.map);
        map = mapView.getMap();
        map.setOnMapLoadedCallback(this);
        map.setOnMarkerClickListener(this);
        // Starting zoom of 18 within the allowed range of 3 to 19; zoomToMarkers replaces it when
        // there are several markers.
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(18f));
        map.setMaxAndMinZoomLevel(19f, 3f);
        map.setBuildingsEnabled(false);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.clear();

        if (!StringUtils.isEmpty(messageId) && "1033".equals(messageType)) {
            UIAction.setRightButton(view, R.string.sign_current_day, this);
        }
    }
}
