/*
 * Shows a map centred on a position, either one passed in the arguments or one found by locating
 * the device, and can return that position to the caller. onCreate fills position from the
 * arguments and reads need_locate. onActivityCreated requests the location permissions; when they
 * are answered, initMap sets up the map and calls locateOrShow. A successful location writes into
 * the same position object, and showPosition then moves the map, adds a marker and shows an
 * address bubble; a failed one closes the screen. The confirm button, offered only when locating,
 * returns longitude, latitude and address in the result intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.location.LocationCallbacks;
import cn.soldalix.groups.logic.location.LocationHelper;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

@FragmentName("BaseLocationFragment")
public class LocationFragment extends BaseResponseFragment implements View.OnClickListener,
		LocationCallbacks.LocationListener {

	/**
	 * Title from the arguments; a null or empty value falls back to the default location title in
	 * getTitleText.
	 */
	private String title;

	protected LocationHelper locator;

	/**
	 * Starts true and is overwritten by need_locate from the arguments. When true, the screen
	 * locates the device even if a position was passed in, and offers the confirm button.
	 */
	private boolean needLocate = true;

	protected MapView mapView;

	protected BaiduMap baiduMap;

	/**
	 * Created in onCreate and not replaced here; argument values and located results are written
	 * into it, so getPosition and the confirm button see the latest values. Coordinates are kept
	 * as strings and parsed back to doubles where they are used.
	 */
	protected Position position;

	private View loadingView;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onLocationResult(int status, LocationCallbacks.LocationResult res) {
		// status 1 means the location succeeded
		if (status == 1) {
			// Overwrites the shared position, so the confirm button later returns the located
			// address.
			position.setLatitude(String.valueOf(res.getLatitude()));
			position.setLongitude(String.valueOf(res.getLongitude()));
			position.setAddress(res.getAddress());
			showPosition(position);
		} else {
			// Any other status shows an error and closes the screen.
			showLongToastRes(R.string.location_locate_err);
			closeSelf();
		}
	}

	/**
	 * Both coordinates must be parseable strings, because parseDouble throws on null or
	 * non-numeric text. The loading view is hidden here, which ends the loading state set in
	 * onViewCreated or startLocate.
	 */
	protected void showPosition(Position position) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		double latitude = Double.parseDouble(position.getLatitude());
		double longitude = Double.parseDouble(position.getLongitude());
		LatLng latLng = new LatLng(latitude, longitude);
		// 将地图移动到定位点
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
		baiduMap.setMapStatus(update);

		BitmapDescriptor descriptor = BitmapDescriptorFactory
				.fromResource(R.drawable.location_arrows);
		// 构建MarkerOption用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(latLng).icon(descriptor);
		// 在地图上添加Marker并显示
		baiduMap.addOverlay(option);

		// The address bubble is a plain Button with the tips background, sized in pixels from the
		// ts_30 dimension.
		Button button = new Button(getActivity().getApplicationContext());
		button.setBackgroundResource(R.drawable.location_tips);
		button.setText(position.getAddress());
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ts_30));
		button.setTextColor(getResources().getColor(R.color.white));
		InfoWindow mInfoWindow = new InfoWindow(button, latLng, -47);
		// 在地图上显示信息窗口
		baiduMap.showInfoWindow(mInfoWindow);
	}

	protected int getLayoutId() {
		return R.layout.location_base;
	}

	protected String getTitleText() {
		return StringUtils.isEmpty(title) ? getString(R.string.location_title) : title;
	}

	/**
	 * Needs mapView, so it can run only after onViewCreated; onPermissionsResult calls it. The map
	 * is cleared before locateOrShow, so drawing starts from an empty map.
	 */
	protected void initMap() {
		baiduMap = mapView.getMap();
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.zoomTo(18f);
		//设置缩放比例
		baiduMap.setMapStatus(statusUpdate);
		// Zoom is clamped between 3 and 19, and the starting level of 18 lies inside that range.
		baiduMap.setMaxAndMinZoomLevel(19.0f, 3.0f);
		// 设置是否显示普通地图的楼块效果
		baiduMap.setBuildingsEnabled(false);
		UiSettings settings = baiduMap.getUiSettings();
		settings.setScrollGesturesEnabled(true);
		// 清楚Marker、覆盖物、弹出窗口
		baiduMap.clear();
		locateOrShow(needLocate, position);
	}

	/**
	 * Locates when asked to or when there is no position; otherwise the given position is drawn
	 * directly. The helper is created and prepared once, then reused by startLocate and onResume.
	 */
	protected void locateOrShow(boolean needLocate, Position position) {
		Context ctx = getActivity().getApplicationContext();
		if (needLocate || position == null) {
			if (locator == null) {
				locator = new LocationHelper(ctx, false, this);
				locator.prepare();
			}
			locator.startLocation();
		} else {
			showPosition(position);
		}
	}

	/**
	 * Relocates on demand and shows the loading view again until showPosition hides it.
	 */
	protected void startLocate() {
		if (locator == null) {
			locator = new LocationHelper(getActivity(), false, this);
			locator.prepare();
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		locator.startLocation();
	}

	@Override
	public void onPermissionsResult(int permissionCode, List<String> perms) {
		super.onPermissionsResult(permissionCode, perms);
		// initMap runs for any permission result. The helper was set in onActivityCreated to
		// finish on cancel.
		initMap();
	}

	protected Position getPosition() {
		return position;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PermissionHelper.getInstance()
				.setFinishOnCancel(true)
				.requestPermissionsFromFragment(this, Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_img_btn && position != null) {
			String address = position.getAddress();
			if (!StringUtils.isEmpty(address)) {
				Intent intent = new Intent();
				// Coordinates go back as doubles under the same keys that the arguments use.
				intent.putExtra("longitude", Double.parseDouble(position.getLongitude()));
				intent.putExtra("latitude", Double.parseDouble(position.getLatitude()));
				intent.putExtra("address", address);
				setResultAndFinish(intent);
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MGApp.initBaiduMap(getActivity());

		position = new Position();
		Bundle b = getArguments();
		if (b != null) {
			// Each key is read only when present, so absent keys leave those Position fields
			// untouched. The 0 default of getDouble is not reached because containsKey was checked
			// first.
			if (b.containsKey("longitude")) {
				position.setLongitude(String.valueOf(b.getDouble("longitude", 0)));
			}
			if (b.containsKey("latitude")) {
				position.setLatitude(String.valueOf(b.getDouble("latitude", 0)));
			}
			if (b.containsKey("address")) {
				position.setAddress(b.getString("address"));
			}
			if (b.containsKey("title")) {
				title = b.getString("title");
			}
			// need_locate defaults to true, which matches the field's starting value when there
			// are no arguments.
			needLocate = b.getBoolean("need_locate",true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops locating and destroys the map view together with the view; mapView itself is not
		// nulled.
		if (locator != null) {
			locator.stopLocation();
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwards the pause to MapView, whose lifecycle methods the map SDK expects its host to
		// call.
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
		// With need_locate set, every resume starts a new location, so returning to the screen
		// refreshes the position.
		if (needLocate) {
			if (locator == null) {
				locator = new LocationHelper(getActivity(), false, this);
				locator.prepare();
			}
			locator.startLocation();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
		UIAction.setFragmentTitle(this, getTitleText());

		mapView = (MapView) view.findViewById(R.id.map);
		mapView.showZoomControls(false);

		// The confirm button is set only when locating. A screen that only shows a given position
		// has no right button wired here.
		if (needLocate) {
			UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
		}

		loadingView = view.findViewById(R.id.layout_location_loading);
		// The loading view starts visible and is hidden by showPosition.
		loadingView.setVisibility(View.VISIBLE);
	}
}
