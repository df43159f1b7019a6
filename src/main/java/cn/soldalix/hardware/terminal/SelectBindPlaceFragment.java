/*
 * List picker for a place. The screen either gets a ready place list (`startWithPlaces`) or
 * fetches places for the school and type through `TerminalRequests`. When fetched places arrive
 * and filter ids were given, matching places are removed on a background thread before display.
 * Tapping a place ends the screen with that place under the extra "place_name".
 */
package cn.soldalix.hardware.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@FragmentName("SelectBindPlaceFragment")
public class SelectBindPlaceFragment extends BaseListFragment<PlacesResp.Place> {
    @SimpleAutowire("school_id")
    protected String mSchoolId;
    @SimpleAutowire("title")
    protected String mTitle;
    /**
     * Place ids to hide. They are compared as strings against `String.valueOf(place.id)`.
     */
    @SimpleAutowire("filter_ids")
    private ArrayList<String> mFilterPlaceIds;

    /**
     * When a non-null list is passed in, it is shown as is and no request is made. A fetched reply
     * also replaces this field.
     */
    @SimpleAutowire("place_list")
    private ArrayList<PlacesResp.Place> mPlaces;
    /**
     * Sent with the place request; it stays null when the screen is opened through
     * `startWithFilter`.
     */
    @SimpleAutowire("type")
    private String mType;
    private TerminalRequests placesRequest;

    /**
     * No place list is passed, so the screen always fetches places for `schoolId` and then hides
     * those in `filterIds`.
     */
    public static void startWithFilter(Fragment fragment, String title, String schoolId, ArrayList<String> filterIds, int requestCode) {
        Intent intent = createActivityIntent(fragment.getActivity(), SelectBindPlaceFragment.class);

        intent.putExtra("school_id", schoolId);
        intent.putExtra("title", title);
        intent.putExtra("filter_ids", filterIds);

        fragment.startActivityForResult(intent, requestCode);
    }

    /** The intent of the place picker of a school, without the places of filterIds. */
    public static Intent newIntent(android.content.Context context, String title, String schoolId, ArrayList<String> filterIds) {
        Intent intent = createActivityIntent(context, SelectBindPlaceFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("title", title);
        intent.putExtra("filter_ids", filterIds);
        return intent;
    }

    /**
     * Passing null for `places` makes the screen fetch places by `type` and `schoolId`;
     * `SelectCategoryListFragment` calls it that way.
     */
    public static void startWithPlaces(Fragment fragment, String title, ArrayList<PlacesResp.Place> places, String type, String schoolId, int requestCode) {
        Intent intent = createActivityIntent(fragment.getActivity(), SelectBindPlaceFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("place_list", places);
        intent.putExtra("type", type);
        intent.putExtra("school_id", schoolId);
        fragment.startActivityForResult(intent, requestCode);
    }

    // 过滤掉已排除的地点后显示
    private void loadPlaces() {
        // Filtering runs on the io scheduler and the result is applied on the main thread. The
        // subscription is handed to `addDisposable`.
        addDisposable(Observable.fromIterable(mPlaces).subscribeOn(Schedulers.io()).filter(new Predicate<PlacesResp.Place>() {
            @Override
            public boolean test(PlacesResp.Place place) {
                // For example, with filter ids ["12"] and places with ids 12 and 15, only place 15
                // is kept.
                return !mFilterPlaceIds.contains(String.valueOf(place.id));
            }
        }).collect(new Callable<ArrayList<PlacesResp.Place>>() {
            @Override
            public ArrayList<PlacesResp.Place> call() {
                return new ArrayList<>();
            }
        }, new BiConsumer<ArrayList<PlacesResp.Place>, PlacesResp.Place>() {
            @Override
            public void accept(ArrayList<PlacesResp.Place> list, PlacesResp.Place place) {
                list.add(place);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new BiConsumer<ArrayList<PlacesResp.Place>, Throwable>() {
            @Override
            public void accept(ArrayList<PlacesResp.Place> itemss, Throwable throwable) {
                listAdapter.setNewData(itemss);
            }
        }));
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 16393: {
                // A reply with this id carries a `PlacesResp`. Any other id goes to the base
                // fragment.
                PlacesResp resp = (PlacesResp) response.getData();
                ArrayList<PlacesResp.Place> places = resp.places;
                mPlaces = places;
                // Filtering runs only when there are both filter ids and places; otherwise the
                // fetched list is shown directly.
                if (Utility.isNotEmpty(mFilterPlaceIds) && Utility.isNotEmpty(mPlaces)) {
                    loadPlaces();
                } else {
                    listAdapter.setNewData(places);
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, PlacesResp.Place item) {
        super.convert(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.name));
        holder.setText(R.id.value, StringUtils.nullToEmpty(item.groupName));

    }


    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a missing list triggers the request; a list passed through the intent is shown
        // without applying `mFilterPlaceIds`.
        if (mPlaces == null) {
            initHandler();
            placesRequest = new TerminalRequests(getAppContext());
            placesRequest.getPlaceList(mSchoolId, mType, new WeakRefResponseListener(this));
        } else {
            listAdapter.setNewData(mPlaces);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The position indexes the adapter's current data, which is the filtered list when
        // filtering ran.
        PlacesResp.Place place = listAdapter.getData().get(position);
        Intent data = new Intent();
        // The result carries the whole Place object, not only its name.
        data.putExtra("place_name", place);
        setResultAndFinish(data);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(mTitle);
    }
}
