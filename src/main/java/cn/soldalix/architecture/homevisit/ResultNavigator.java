/*
 * Shows a map of a school location and the locations answered by participants, with a panel
 * describing the selected one. onCreate initialises the map SDK and reads the arguments.
 * onViewCreated configures the map and registers this fragment for map-loaded and marker-click
 * callbacks, and onActivityCreated requests the data. A reply with request id 4378 rebuilds
 * mapInfos, with the school first and flagged isSchool, then participants. refreshMarkers redraws
 * the markers and fits the view to them. onMapLoaded fits again and shows the first entry, and
 * marker clicks update the panel. Pause, resume and destroy are forwarded to the MapView.
 */
package cn.soldalix.architecture.homevisit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.EvaluationResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentName("LocationsFragment")
public class ResultNavigator extends TitleBarFragment implements View.OnClickListener
        , BaiduMap.OnMapLoadedCallback
        , BaiduMap.OnMarkerClickListener {

    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Markers added by refreshMarkers, created lazily. fitMapToMarkers reads its Marker entries to
     * centre or bound the view.
     */
    private List<Overlay> overlays;
    private ArrayList<QuestionInfo.MapInfo> mapInfos;
    private HashMap<QuestionInfo.MapInfo, InfoWindow> infoWindows;
    /**
     * The entry last shown by showInfo. onMarkerClick compares against it to skip re-showing the
     * same location.
     */
    private QuestionInfo.MapInfo selectedInfo;
    private ImageView avatarView;
    private TextView contentView;

    private LinearLayout userContentArea;
    private String title;
    private String subTitle;
    private String msgId;
    private String userId;
    private String questionId;

    public static final Intent newIntent(Context context, String title, String subTitle, String msgId,String questionId,String userId) {
        Intent intent = createActivityIntent(context, ResultNavigator.class);
        intent.putExtra("title", title);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("userId", userId);
        intent.putExtra("msg_id",msgId);
        intent.putExtra("question_id",questionId);
        return intent;
    }

    /**
     * School entries are ignored, so the selection and panel stay unchanged. Otherwise the panel
     * shows the user name, and when the address is not blank, a new line with title, a space and
     * the address. For example, name "A", title "Home" and address "X Rd" give "A\nHome X Rd". A
     * blank address leaves just the name and drops the title.
     */
    protected void showInfo(QuestionInfo.MapInfo mapInfo) {
        if(mapInfo.isSchool!=null&&mapInfo.isSchool){
            return;
        }
        this.selectedInfo = mapInfo;
        StringBuilder sb = new StringBuilder();
        sb.append(mapInfo.userName);
        String address = mapInfo.address;
        if (StringUtils.isNotBlank(address)) {
            sb.append("\n");
            String title = mapInfo.title;
            sb.append(title).append(" ").append(address);
        }
        contentView.setText(sb.toString());
        // A null avatar is passed as an empty string.
        ImageLoader.loadAvatar(getActivity(), mapInfo.avatar == null ? "" : mapInfo.avatar, avatarView);
        userContentArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 4378: {
                hideProgress();
                EvaluationResp resp = (EvaluationResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                     // Replaces any earlier list, including one preset from the "position"
                     // argument in onCreate.
                     mapInfos = new ArrayList<>();
                    // toMapInfo may return null, in which case no school marker is drawn.
                    QuestionInfo.MapInfo schoolInfo = EvaluationResp.Location2.toMapInfo(resp.extension);
                    if(schoolInfo!=null){
                        // This flag is what gives the school its own icon and makes showInfo skip
                        // it.
                        schoolInfo.isSchool  = true;
                        mapInfos.add(schoolInfo);
                    }

                    List<EvaluationResp.Participant> participants = resp.getParticipants();
                    if (Utility.isNotEmpty(participants)) {
                        for (EvaluationResp.Participant participant : participants) {
                            String content = participant.getContent();//QuestionInfo.MapInfo
                            if (StringUtils.isNotBlank(content)) {
                                // Each participant's content is parsed as one MapInfo. Blank
                                // content or a null parse result skips that participant.
                                QuestionInfo.MapInfo mapInfo = QuestionInfo.MapInfo.fromJson(content);
                                if (mapInfo != null) {
                                    // The participant's name and avatar are stored on the parsed
                                    // entry for showInfo to display.
                                    mapInfo.userName = participant.getUserName();
                                    mapInfo.avatar = participant.avatar;
                                    mapInfos.add(mapInfo);
                                }
                            }
                        }
                    }
                    // 刷新地图标注
                    refreshMarkers();

                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.onResponse(response);
                break;
        }
    }

    /**
     * Every MapInfo must have a non-null point, since its lat and lng are read for each marker.
     */
    protected void refreshMarkers() {
        // Removes all overlays from the map before drawing, so markers from an earlier reply do
        // not remain.
        baiduMap.clear();

        ArrayList<QuestionInfo.MapInfo> mapInfos = this.mapInfos;
        if (mapInfos != null && mapInfos.size() >= 1) {
            BitmapDescriptor noSelectedDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ico_point_small);
            BitmapDescriptor schoolDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_school_locate);
            for (QuestionInfo.MapInfo mapInfo : mapInfos) {
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(mapInfo.point.lat, mapInfo.point.lng))
                        .icon(mapInfo.isSchool!=null&&mapInfo.isSchool?schoolDescriptor: noSelectedDescriptor);
                // Stores the marker's LatLng back on the entry.
                mapInfo.setPosition(markerOptions.getPosition());

                Marker marker = (Marker) baiduMap.addOverlay(markerOptions);
                if (overlays == null) {
                    overlays = new ArrayList<>(mapInfos.size());
                }
                overlays.add(marker);
                Bundle extraInfo = new Bundle(1);
                // The entry is attached under "location", the same key onMarkerClick reads it back
                // from.
                extraInfo.putParcelable("location", mapInfo);
                marker.setExtraInfo(extraInfo);
            }
            // 适应地图到marker

            fitMapToMarkers();
        }
    }

    /**
     * Called both after markers are added and when the map finishes loading. Whichever of those
     * happens last applies the fit.
     */
    protected void fitMapToMarkers() {
        if (baiduMap == null || overlays == null || overlays.isEmpty()) {
            return;
        }

        // One marker centres the map on it. Two or more set the view to the bounds built from
        // every Marker position.
        if (overlays.size() == 1) {
            Overlay overlay = overlays.get(0);
            Marker marker = (Marker) overlay;
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
        } else if (overlays != null && overlays.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay : overlays) {
                if (overlay instanceof Marker) {
                    Marker marker = ((Marker) overlay);
                    builder.include(marker.getPosition());
                }
            }
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_locations;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        showProgress(R.string.loading_data);
        // Sends msgId, questionId and userId from the arguments. The reply comes back to
        // onResponse through the wrapping listener.
        new PraxisManager(getAppContext()).getMapInfo(msgId,questionId,userId,new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled, and it acts as back.
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the map SDK here, because onCreate runs before onViewCreated inflates the
        // MapView.
        MGApp.initBaiduMap(getActivity());
        Bundle bundle = getArguments();
        // With no arguments, every field stays null and the request is sent with null ids.
        if (bundle != null) {
            mapInfos  = bundle.getParcelableArrayList("position");
            title = bundle.getString("title");
            subTitle = bundle.getString("sub_title");
            msgId  = bundle.getString("msg_id");
            questionId = bundle.getString("question_id");
            userId  = bundle.getString("userId");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the map overlays and then destroys the MapView. The null checks cover a destroy
        // that happens before onViewCreated set them.
        if (baiduMap != null) {
            baiduMap.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (infoWindows != null) {
            infoWindows.clear();
        }
    }

    @Override
    public void onMapLoaded() {
        // The first entry is the school when one was returned. In that case showInfo returns early
        // and the panel is not shown.
        fitMapToMarkers();
        if (mapInfos != null && mapInfos.size() > 0)
            showInfo(mapInfos.get(0));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A null marker returns false. Every other click returns true, whether or not a location
        // was found.
        if (marker == null) {
            return false;
        }
        Bundle info = marker.getExtraInfo();
        QuestionInfo.MapInfo mapInfo = null;
        if (info != null && info.containsKey("location")) {
            mapInfo = info.getParcelable("location");
        }
        // Uses MapInfo.equals, so clicking the marker already shown does nothing.
        if (mapInfo != null && !mapInfo.equals(selectedInfo)) {
            showInfo(mapInfo);
        }
        return true;
    }

    @Override
    public void onPause() {
        // The MapView's pause and resume are tied to the fragment's.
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
        UIAction.setFragmentTitle(this, title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(subTitle));
        userContentArea = (LinearLayout)view.findViewById(R.id.user_content_area);
        avatarView = (ImageView) view.findViewById(cn.soldalix.ui.R.id.icon);
        contentView = (TextView) view.findViewById(R.id.content);

        mapView = (MapView) view.findViewById(R.id.map);
        // Listeners are registered here, so map-loaded and marker-click callbacks reach this
        // fragment.
        baiduMap = mapView.getMap();
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMarkerClickListener(this);
        // Starts at zoom 18 and limits zoom to between 3 and 19. Fitting to markers later changes
        // the view within that range.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(18f);
        baiduMap.setMapStatus(mapStatusUpdate);
        baiduMap.setMaxAndMinZoomLevel(19f, 3f);
        baiduMap.setBuildingsEnabled(false);
        baiduMap.getUiSettings().setScrollGesturesEnabled(true);
        baiduMap.clear();
    }

}
