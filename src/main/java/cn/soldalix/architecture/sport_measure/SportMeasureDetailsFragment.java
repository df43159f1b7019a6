/*
 * Shows one sport measurement's details as a read-only form of the publishing screen, with
 * scanning and leave notifications switched off. The id passed to start is injected into mId, and
 * onActivityCreated uses it to request the detail. The detail response fills a header (name,
 * duration, ready-person count) and the inherited list with the measurement's users. onViewCreated
 * must build that header first, because it points the inherited keyTextView and
 * personReadyTextView, and the new durationView, at header views. Tapping a user opens that user's
 * sport data in a web page.
 */
package cn.soldalix.architecture.sport_measure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.SportDetermination;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

/**
 * 体测详情
 */
@FragmentName(value = "SportMeasureDetailsFragment")
public class SportMeasureDetailsFragment extends PublishSportMeasureFragment {
    protected TextView durationView;
    @SimpleAutowire(value = "id")
    protected String mId;

    /**
     * Stores the id under the "id" extra, the same key the SimpleAutowire annotation on mId names.
     */
    public static void start(Context context, String id) {
        Intent intent = createActivityIntent(context, SportMeasureDetailsFragment.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment has been detached, so it must stop before it
        // touches any views.
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        BaseResp o = (BaseResp) response.getData();
        SportDetermination determination;
        switch (requestId) {
            // For the detail request, the header is filled only when a determination is present.
            // The list is reset in every case, so a missing determination leaves the list empty.
            case 20482:
                dismissProgress();
                determination = (SportDetermination) o;
                measureDetail = determination.getDetermination();
                if (measureDetail != null) {
                    personReadyTextView.setText(AppResources.getFormattedString(
                            R.string.sport_measure_person_ready_fmt, measureDetail.getPersonCount()));
                    keyTextView.setText(StringUtils.nullToEmpty(measureDetail.getName()));
                    // getDuration() can be null, and then the duration row is left empty.
                    durationView.setText(measureDetail.getDuration() != null
                            ? DateTimeUtil.formatMinuteSecond(measureDetail.getDuration().longValue()) : "");
                }
                adapter.setNewData(measureDetail != null ? measureDetail.getUsers() : null);
                break;

            // Any other request id goes to the publishing fragment's own handling.
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * In the detail view the parent's scan action is turned off.
     */
    @Override
    protected boolean isScanEnabled() {
        return false;
    }

    /**
     * Leave notifications from the parent screen are also turned off here.
     */
    @Override
    protected boolean isLeaveNotifyEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Long.valueOf throws NumberFormatException when the id extra is missing or not numeric,
        // so a valid numeric id must be in the intent.
        measureLogic.requestDetail(Long.valueOf(mId), new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Reads from this.adapter, the fragment's own list adapter, rather than the callback
        // parameter. The stored sportUrl goes through ServerUrls.buildUrl before the page opens
        // under the sport data title.
        String sportUrl = this.adapter.getData().get(position).getSportUrl();
        String url = ServerUrls.buildUrl(sportUrl);
        startActivity(ViewWebPage.createIntent(getActivity(),
                getString(R.string.sport_data), url));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_sport_measure_a;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.sport_measure_result);

        // Inflated with attachToRoot false so it gets the list's layout params; addHeaderView at
        // the end of this method adds it to the list.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_sport_measure_details, recyclerView, false);
        // Repoints the inherited keyTextView at the header's name row, so the detail response
        // writes the measurement name there.
        keyTextView = (TextView) headerView.findViewById(R.id.item).findViewById(R.id.key);

        // The duration row reuses the key/value/arrow row layout. Its arrow is hidden, its key
        // gets the duration label, and its value view is kept in durationView for the response.
        View view3 = headerView.findViewById(R.id.item_duration);
        View arrowView = view3.findViewById(R.id.arrow);
        ViewUtil.hide(arrowView);
        ((TextView) view3.findViewById(R.id.key)).setText(R.string.sport_measure_duration);

        durationView = (TextView) view3.findViewById(R.id.value);

        // Repoints the inherited person-count view at the header's section title.
        personReadyTextView = (TextView) headerView.findViewById(R.id.section_title);

        adapter.addHeaderView(headerView);
    }


}
