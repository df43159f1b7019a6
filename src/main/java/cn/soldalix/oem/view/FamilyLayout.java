/*
 * Shows a horizontal strip of a student's family relations with a trailing add item, and reloads
 * the relations whenever a pushed screen returns. bind stores the host fragment and ids, requests
 * the relations and sends a second request through DisturbSender, with this view as the response
 * listener for both. onResponse handles one request id, drops flagged entries and hands the rest
 * to the adapter. Tapping a member opens its contact profile, tapping the add item opens
 * FamilyAddFragment, and both reload the relations on return.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.extension.network.request.DisturbSender;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.FamilyAddFragment;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Iterator;
import java.util.List;

public class FamilyLayout extends LinearLayout implements View.OnClickListener, Response.ResponseListener {

    /**
     * Set by bind from the host's activity and used to build the request helpers.
     */
    private Context context;
    private BaseFragment2 host;
    private String groupId;
    private String studentId;
    private String familyType;

    private RecyclerView recyclerView;
    private FamilyAdapter adapter;

    /**
     * Both requesters are created on first use and reused; they need context, so bind must run
     * before any reload.
     */
    private ClockRequestLogic relationRequester;

    private DisturbSender groupRequester;

    public FamilyLayout(Context context) {
        this(context, null);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.item) {
            // Request code 4103 is shared with the profile screen; the callback reloads regardless
            // of the result code.
            host.startForResult(FamilyAddFragment.newIntent(getContext(), studentId, familyType, true), 4103, new BaseFragment2.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    loadRelations(groupId, studentId);
                }
            });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.rv);
        int spacing = getResources().getDimensionPixelSize(R.dimen.dp_27);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view,  parent, state);
                // Only adapter position 0 gets no left gap: with two relations, positions 0, 1 and
                // the footer at 2 get 0, dp_27 and dp_27, while with no relations the footer sits
                // at 0 and gets none.
                int positon = parent.getChildAdapterPosition(view);
                int left = positon == 0 ? 0 : spacing;
                outRect.set(left, 0, 0, 0);
            }
        });
        adapter = new FamilyAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.family_add_item, recyclerView, false);
        footer.findViewById(R.id.item).setOnClickListener(this);
        // The add button lives in the adapter footer, so it always follows the relations and stays
        // in place across setNewData.
        adapter.addFooterView(footer);
    }


    @Override
    public void onResponse(Response response) {
        // Replies with any other request id are ignored, as are a missing body or a code other
        // than 1; the shown list then stays unchanged.
        if (response.getRequestInfo().getRequestId() == 261) {
            GroupResp data = (GroupResp) response.getData();
            if (data == null || data.getCode() != 1) {
                return;
            }
            List<GroupRelationInfo> result = data.getRelations();
            if (result != null) {
                // Removal through the iterator edits the response's own list in place before it
                // reaches the adapter.
                Iterator<GroupRelationInfo> iterator = result.iterator();
                // drop relations flagged in either field
                while (iterator.hasNext()) {
                    GroupRelationInfo relation = iterator.next();
                    if (CommConfig.isFlagged(relation.getState()) || CommConfig.isFlagged(relation.getFlag())) {
                        iterator.remove();
                    }
                }
                // Replaces all items, so a reload shows only entries from the newest reply.
                this.adapter.setNewData(result);
            }

        }
    }

    public FamilyLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamilyLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Vertical so the inflated children stack; the RecyclerView itself is found in
        // onFinishInflate.
        setOrientation(VERTICAL);


    }

    public void bind(BaseFragment2 host, String groupId, String studentId, String familyType) {
        this.context = host.getActivity();
        this.host = host;
        this.groupId = groupId;
        this.studentId = studentId;
        this.familyType = familyType;
        // Relations are requested before the second request; replies to both arrive through
        // onResponse.
        loadRelations(groupId, studentId);

        // The DisturbSender is created once per view and reused by later bind calls.
        if (groupRequester == null) {
            groupRequester = new DisturbSender(context);
        }
        groupRequester.sendRequest(UserInfo.getInstance().getUserId(), studentId, familyType,
                new WeakRefResponseListener<Response.ResponseListener>(this));
    }

    private void loadRelations(String groupId, String studentId) {
        if (relationRequester == null) {
            relationRequester = new ClockRequestLogic(context);
        }
        // Each call sends a new request for the current user; the reply reaches onResponse.
        relationRequester.requestRelations(UserInfo.getInstance().getUserId(), groupId,
                studentId, "customer", "3_4", true, 0L, new WeakRefResponseListener<Response.ResponseListener>(this));
    }

    private class FamilyAdapter extends SimpleAdapter<GroupRelationInfo> implements BaseQuickAdapter.OnItemClickListener {
        public FamilyAdapter() {
            super(R.layout.family_item);
            // The adapter is its own item-click listener, so taps reach onItemClick with the data
            // position.
            setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            GroupRelationInfo info = (GroupRelationInfo) adapter.getItem(position);
            if (info != null) {
                Intent intent = NormalActivity.buildContactProfileIntent(mContext, info.getUserId(), studentId, info.getName(), false);
                intent.putExtra("from_ly_baby", true);
                host.startForResult(intent, 4103, new BaseFragment2.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        loadRelations(groupId, studentId);
                    }
                });
            }
        }

        @Override
        protected void convert(@NonNull BaseRVHolderWrapper holder, GroupRelationInfo info) {
            super.convert(holder, info);
            // The current user's own entry shows a fixed profile title; others show their tag when
            // non-empty, otherwise their name.
            holder.setText(R.id.name, UserInfo.getInstance().getUserId().equals(info.getUserId())
                    ? FamilyLayout.this.getContext().getString(R.string.user_base_info_title)
                    : StringUtils.isEmpty(info.tag) ? info.getName() : info.tag);
            ImageView avatarView = (ImageView) holder.getView(R.id.avatar);
            ImageLoader.loadAvatar(avatarView.getContext(), info.avatar, avatarView);
        }
    }
}
