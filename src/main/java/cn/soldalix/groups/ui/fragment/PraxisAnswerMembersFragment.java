/*
 * Shows a grid of the users who answered one praxis, for the praxis id and type passed in the
 * fragment arguments. onCreate reads those arguments. onActivityCreated first shows a cached
 * PraxisResp if there is one, then sends a network request whose reply reaches handleResponse as
 * request 4369. Both paths go through showMembers, which gives the list to the lazily built inner
 * adapter, refreshes the grid and writes the member count into the title text. showMembers uses
 * membersGrid, so it relies on onViewCreated having run before onActivityCreated, as the fragment
 * lifecycle orders them.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.PraxisResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName(value = "PraxisAnswerMembersFragment")
public class PraxisAnswerMembersFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * Read from the "praxis_id" argument; used both for the cache key and for the network request.
     */
    private String praxisId;
    private MembersGridView membersGrid;
    private MemberAdapter membersAdapter;
    /**
     * Read from the "type" argument; besides keying the cache and request, "2" and "3" pick the
     * title format in updateResultCount.
     */
    private String type;
    private TextView titleView;

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached, and getActivity or getString would
        // then fail, so late replies are dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // praxis answer members request
            case 4369:
                PraxisResp resp = (PraxisResp) response.getData();
                // Only code 1 is treated as success; a null body or any other code shows the
                // response error instead.
                if (resp != null && resp.getCode() == 1) {
                    showMembers(resp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }

                break;
            default:
                // Request ids other than 4369 are left to the base fragment.
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        membersGrid = (MembersGridView) view.findViewById(R.id.grid);

        UIAction.setFragmentTitleRes(this, R.string.praxis_answer_result_title);

        // The adapter is attached while still empty; showMembers fills it later and calls
        // refreshMembers.
        membersGrid.setMembers(getMembersAdapter());
        // updateResultCount checks this view for null because the layout may lack title_text.
        titleView = (TextView) view.findViewById(R.id.title_text);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_member_grid, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment must be created with arguments; a null bundle would throw here.
        praxisId = args.getString("praxis_id");
        type = args.getString("type");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();
        // The key is built from the user id, the type and praxisId, which is passed in two of the
        // argument slots; all other slots are null.
        String key = PraxisManager.buildFileKey(userId, type, null, null, praxisId, null, null, null, praxisId, null, null);
        Object object = Utility.loadCacheJson(getActivity(), userId, key, PraxisResp.class);
        // A cached reply counts only when its code is 1, so the grid can show old members at once
        // while the fresh request runs; the network reply later replaces them.
        if (object != null && ((PraxisResp) object).getCode() == 1) {
            showMembers((PraxisResp) object);
        }

        initHandler();
        PraxisManager dm = new PraxisManager(getActivity().getApplicationContext());
        dm.getPraxisAnswerMembers(userId, praxisId, type, true, new WeakRefResponseListener(this));
    }

    private void showMembers(PraxisResp resp) {
        List<PraxisResp.PraxisUser> t = resp.getDatas();
        // A null list gives a count of 0; the adapter still receives the null, and its getCount
        // then also returns 0.
        int count = t == null ? 0 : t.size();
        getMembersAdapter().setMembers(t);

        membersGrid.refreshMembers();
        updateResultCount(count);
    }

    /**
     * Only types "2" and "3" change the title, each with its own format string and the count, for
     * example "2" with 5 members; any other type leaves the title unchanged.
     */
    private void updateResultCount(int count) {
        if (titleView != null) {
            if ("2".equals(type)) {
                titleView.setText(getString(R.string.praxis_answer_right_fmt, count));
            } else if ("3".equals(type)) {
                titleView.setText(getString(R.string.praxis_answer_wrong_fmt, count));
            }
        }
    }

    /**
     * Created on first use from either onViewCreated or showMembers, so both always see the same
     * adapter.
     */
    private MemberAdapter getMembersAdapter() {
        if (membersAdapter == null) {
            membersAdapter = new MemberAdapter(getActivity());
        }
        return membersAdapter;
    }


    /**
     * Keeps a reference to the list from setMembers rather than a copy, so the list must not
     * change before refreshMembers redraws the grid.
     */
    public class MemberAdapter extends MemberItemBase {

        private LayoutInflater inflater;
        private List<PraxisResp.PraxisUser> members;

        public MemberAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return members != null ? members.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // A null list yields null, and getView then draws an empty cell; a position past the
            // list end would throw.
            return members == null ? null : members.get(position);
        }

        public void setMembers(List<PraxisResp.PraxisUser> members) {
            this.members = members;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            ImageView userFlag;
        }

        @Override
        public View getView(View view, LayoutInflater inflater, ViewGroup parent, int position) {

            // On inflation the holder is created and stored as the view tag, and recycled views
            // read it back, so each child view is looked up only once per view.
            ViewHolder holder = null;
            if (view == null) {
                view = this.inflater.inflate(R.layout.read_member_grid_item, parent, false);
                holder = new ViewHolder();
                view.setTag(holder);

                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.userFlag = (ImageView) view.findViewById(R.id.user_flag);
                // The flag is hidden only when the view is first built; nothing here shows it
                // again, so recycled views keep it hidden.
                holder.userFlag.setVisibility(View.GONE);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            PraxisResp.PraxisUser member = (PraxisResp.PraxisUser) getItem(position);
            // For a null member the avatar load is cancelled and the default image set, so a
            // recycled view does not keep the previous user's avatar.
            if (member != null) {
                holder.name.setText(StringUtils.nullToEmpty(member.getName()));
                ImageDisplayUtils.displayAvatar(holder.icon, member.getAvatar());
            } else {
                holder.name.setText("");
                ImageDisplayUtils.cancelDisplay(holder.icon);
                holder.icon.setImageResource(R.drawable.ic_avatar_def_2);
            }

            return view;
        }
    }
}
