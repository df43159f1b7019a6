/*
 * Shows a ranked list loaded by one report request and lets the user toggle a like on each row.
 * Arguments arrive in the autowired fields. onActivityCreated attaches the adapter and calls
 * loadReport, and the report response (10496) fills the list and keeps the report's start and end
 * dates. Tapping a row's like view stores that row, its view and its position in shared fields,
 * then sends a praise request. The praise response (10513) flips that row's flag and count and
 * redraws the row, so those fields must be set by onClick before the response arrives.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.PraiseResp;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.ui.view.LikeAnimationPopup;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.JsonHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.List;
import java.util.Map;

/**
 * 通用排行榜
 */
@FragmentName(value = "CommRankFragment")
public class CommRankFragment extends BaseRecyclerViewFragment {

    /**
     * Each autowired field is filled from the argument key named in its annotation, and
     * newInstance writes values under these same six keys.
     */
    @SimpleAutowire(value = "message_type")
    String mMessageType;

    @SimpleAutowire(value = "group_number")
    String mGroupNumber;

    //是否有标题
    @SimpleAutowire(value = "is_new")
    Boolean isNeedTitle;

    @SimpleAutowire(value = "text")
    String mText;

    @SimpleAutowire(value = "template_id")
    String mTemplateId;

    @SimpleAutowire(value = "title")
    String mTitle;

    /**
     * The report and praise requests use separate requesters, each created lazily when first
     * needed.
     */
    private SummaryManager reportRequester;
    private SummaryManager praiseRequester;

    /**
     * Read from the report sheet's params in the 10496 response and sent back with every praise
     * request. Both stay null until a report with these keys arrives.
     */
    private String startDate;
    private String endDate;
    /**
     * The like view, row and adapter position of the last tap are kept here. onClick sets them and
     * the 10513 response reads them, so only one pending praise is tracked at a time.
     */
    private View currentView;
    private ReportData.ReportSheet.ReportSheetRow currentItem;
    private Integer currentPosition;

    private LikeAnimationPopup praiseAnimation;

    /**
     * Set only when a report table arrives. After that, loadReport returns early, so a successful
     * load is not repeated.
     */
    public boolean loaded;

    /**
     * Builds an intent for an activity that hosts this fragment, and IntentAutowire puts the given
     * values into it.
     */
    public static Intent buildIntent(Context context, String messageType, String groupNumber, String text, Boolean isNeedTitle, String templateId, String title) {

        return IntentAutowire.injectIntent(createActivityIntent(context, CommRankFragment.class),
                CommRankFragment.class, messageType, groupNumber, text, isNeedTitle, templateId, title);
    }

    /**
     * Factory used when another screen embeds this list directly, passing the values through the
     * fragment's arguments rather than an intent.
     */
    public static CommRankFragment newInstance(String messageType, String groupNumber, String text, Boolean isNeedTitle, String templateId, String title) {

        CommRankFragment fragment = new CommRankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message_type", messageType);
        bundle.putString("group_number", groupNumber);
        bundle.putString("text", text);
        bundle.putBoolean("is_new", isNeedTitle);
        bundle.putString("template_id", templateId);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleResponse(Response response) {
        // The request id tells which of this fragment's two requests answered. Other ids go to the
        // base class.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 10496:
                ReportData rd = (ReportData) response.getData();
                ReportData.ReportSheet rs = rd.getTable();
                // A response without a table changes nothing and leaves loaded false, so a later
                // loadReport call can still fetch the report.
                if (rs != null) {
                    JsonObject params = rs.getParams();
                    startDate = JsonHelper.getString2(params, "startDate", null);
                    endDate = JsonHelper.getString2(params, "endDate", null);

                    List<ReportData.ReportSheet.ReportSheetRow> datas = rs.getDatas();
                    adapter.setData(datas);
                    loaded = true;
                }
                break;

            case 10513:
                dismissProgress();
                // The local flag is flipped: 0 becomes 1, and any other value becomes 0.
                Integer praiseStatus = currentItem.isPraise;

                currentItem.isPraise = praiseStatus.equals(0) ? 1 : 0;
                adapter.notifyItemChanged(currentPosition);

                // Trace: a row that is not liked and has count 5 becomes liked with count 6 and
                // plays the animation. Liked again, it becomes unliked with count 5. The count
                // goes up only when the view from the tap is still known.
                if (currentItem.isPraise == 1 && currentView != null) {
                    currentItem.praiseCount++;
                    currentView.setSelected(true);
                    // The popup is created on the first like and reused for later ones.
                    if (praiseAnimation == null) {
                        praiseAnimation = new LikeAnimationPopup(getActivity());
                    }
                    praiseAnimation.show(getView(), currentView);

                } else {
                    // The count is lowered by one but never goes below zero, so unliking a row
                    // with count 0 leaves 0.
                    currentItem.praiseCount = currentItem.praiseCount != 0 ? --currentItem.praiseCount : 0;
                    if (currentView != null) {
                        currentView.setSelected(false);
                    }
                }
                break;

            default:
                super.handleResponse(response);
                break;

        }
    }

    /**
     * The text is a JSON object whose entries become the request parameters, with the template id
     * and the current user added. Nothing is sent for empty text or once a report is loaded.
     */
    public void loadReport(String text) {
        if (StringUtils.isEmpty(text) || loaded) {
            return;
        }
        //解析text
        Map<String, String> params = Utility.parseJsonToMap(text);
        params.put("templetId", mTemplateId);
        //发送请求
        params.put("fromUserId", getUserId2());
        // onActivityCreated also creates this requester before its own call to this method. This
        // check covers other callers.
        if (reportRequester == null) {
            reportRequester = new SummaryManager(getActivity().getApplicationContext());
        }
        reportRequester.requestReportData(getUserId2(), mGroupNumber, mMessageType, params, new WeakRefResponseListener(this));
    }

    /**
     * A rank_item row adapter that starts with no data. The 10496 response supplies the rows
     * through setData.
     */
    private SimpleAdapter<ReportData.ReportSheet.ReportSheetRow> adapter = new SimpleAdapter(R.layout.rank_item, null) {

        // Columns are read by position: 0 is the rank, 1 goes to the avatar loader, and 2 and 3
        // fill the key and value texts. Each row therefore needs at least four columns.
        protected void bindRankItem(BaseRVHolderWrapper holder, ReportData.ReportSheet.ReportSheetRow item) {
            List<String> columns = item.getColumns();
            String column0 = columns.get(0);
            ImageView rankView = (ImageView) holder.getView(R.id.rank);
            TextView numberView = (TextView) holder.getView(R.id.number);
            // Ranks "1" to "3" show an image and hide the number text. Any other rank, for example
            // "4", shows as text, and an empty rank shows two spaces.
            if ("1".equals(column0)) {
                rankView.setImageResource(R.drawable.num_one);
                numberView.setVisibility(View.GONE);
                rankView.setVisibility(View.VISIBLE);

            } else if ("2".equals(column0)) {
                rankView.setImageResource(R.drawable.num_two);
                numberView.setVisibility(View.GONE);
                rankView.setVisibility(View.VISIBLE);

            } else if ("3".equals(column0)) {
                rankView.setImageResource(R.drawable.num_three);
                numberView.setVisibility(View.GONE);
                rankView.setVisibility(View.VISIBLE);

            } else {
                rankView.setVisibility(View.GONE);
                numberView.setVisibility(View.VISIBLE);
                holder.setText(R.id.number, StringUtils.isEmpty(column0) ? "  " : column0);
            }

            holder.setText(R.id.key, columns.get(2));
            holder.setText(R.id.value, columns.get(3));
            ImageLoader.loadAvatar(CommRankFragment.this.getActivity(), columns.get(1), (ImageView) holder.getView(cn.soldalix.ui.R.id.icon));

            //点赞
            View likeView = holder.getView(R.id.like);
            JsonObject params = item.getParams();
            // The row and its adapter position travel on the like view as tags, so onClick can
            // find which row was tapped.
            likeView.setTag(item);
            likeView.setTag(R.id.custom_id, holder.getAdapterPosition());
            //点赞标识，0未点赞，1已点赞
            int praiseStatus = JsonHelper.hasKey(params, "ispraise") ? JsonHelper.getElement(params, "ispraise").getAsInt() : 0;

            if (item.isPraise == null) {
                item.isPraise = praiseStatus;
            }
            likeView.setSelected(item.isPraise == 1);

            //所点赞数量
            int praiseCount = JsonHelper.hasKey(params, "praiseCount") ? JsonHelper.getElement(params, "praiseCount").getAsInt() : 0;

            // Same seeding for the count: the praiseCount from params is used only while the local
            // count is null, so local changes after a like are kept.
            if (item.praiseCount == null) {
                item.praiseCount = praiseCount;
            }
            holder.setText(R.id.count, String.valueOf(item.praiseCount));
            // Clicks go to the fragment's onClick, which tells like taps apart by view id.
            likeView.setOnClickListener(CommRankFragment.this);
        }

        @Override
        protected void convertItem(BaseRVHolderWrapper holder, Object item) {
            ReportData.ReportSheet.ReportSheetRow row = (ReportData.ReportSheet.ReportSheetRow) item;
            bindRankItem(holder, row);
        }

        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            // Both bind hooks lead to bindRankItem. This path needs the holder to be a
            // BaseRVHolderWrapper.
            bindRankItem((BaseRVHolderWrapper) holder, (ReportData.ReportSheet.ReportSheetRow) item);
        }
    };

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the title flag is off, the title bar is hidden. The container screen creates this
        // fragment with the flag set to false.
        if (!isNeedTitle) {
            Utility.hideTitleBar(getView(), getActivity());
        } else {
            UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(mTitle));
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The requester and handler are set up before loadReport sends the first request.
        reportRequester = new SummaryManager(getActivity().getApplicationContext());
        initHandler();
        loadReport(mText);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.like) {
            //点赞
            currentView = v;
            currentItem = (ReportData.ReportSheet.ReportSheetRow) v.getTag();
            // A like view without a row tag sends nothing, but currentView has already been
            // replaced.
            if (currentItem == null) {
                return;
            }
            currentPosition = (Integer) v.getTag(R.id.custom_id);

            JsonObject params = currentItem.getParams();
            PraiseResp req = new PraiseResp();
            PraiseResp.PraiseInfo info = new PraiseResp.PraiseInfo();
            req.reportPraise = info;
            // The school id comes from the row params. If it is missing, the parent id of the
            // group record for this group number and user is used. If no record exists, it stays
            // null.
            info.schoolId = JsonHelper.getLong(params, "schoolId", null);
            if (info.schoolId == null) {
                ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity()
                        , ProviderUris.Group2.uri, mGroupNumber, getUserId2());
                if (groupInfo2 != null) {
                    info.schoolId = Long.parseLong(groupInfo2.getPId());
                }
            }
            info.userId = JsonHelper.getLong(params, "userId", null);
            info.groupId = JsonHelper.getString2(params, "groupId", null);
            // The row's groupId is used when present, and the fragment's group number otherwise.
            if (info.groupId == null) {
                info.groupId = this.mGroupNumber;
            }

            // The requested state is the opposite of the current one: liked (1) asks for 0, and
            // anything else asks for 1.
            info.ispraise = currentItem.isPraise.equals(1) ? 0 : 1;
            info.startDate = startDate;
            info.endDate = endDate;
            info.templetId = mTemplateId;

            if (praiseRequester == null) {
                praiseRequester = new SummaryManager(getActivity().getApplicationContext());
            }

            initHandler();
            // This progress dialog is dismissed in the 10513 branch of handleResponse.
            showProgress(R.string.please_wait, false);

            praiseRequester.requestRankPraise(req, new WeakRefResponseListener(this));
        } else {
            super.onClick(v);
        }
    }
}
