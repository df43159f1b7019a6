/*
 * Shows, in a landscape grid, the users who are online for one message, whose id comes from the
 * "msg_id" argument. onActivityCreated closes the fragment when that id is empty; otherwise it
 * asks MessageManager for the online users and routes the answer to handleResponse. For request id
 * 1058 with result code 1, the title shows the online and total counts, and the user list goes
 * into a MemberGridAdapter. That adapter is created and attached on the first success and only
 * refreshed after that. Grid item clicks are left unconsumed.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.OnlineUsersResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.holder.StatusIconHolder;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

@FragmentName(value = "OnlineUsersFragment")
public class OnlineUsersFragment extends BaseResponseFragment implements View.OnClickListener, MemberGrid.OnGridItemClickListener {
    private String msgId;
    private MembersGridView memberGrid;
    private MemberGridAdapter adapter;

    /**
     * Wraps the current user list for MembersGridView. Its list stays null until handleResponse
     * supplies one, so the grid can be built before any data arrives.
     */
    private class MemberGridAdapter extends MemberItemBase {

        private LayoutInflater inflater;
        private List<OnlineUsersResp.OnlineUser> items;

        public MemberGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list reports zero cells, so an attached grid draws nothing rather than
            // failing before the first response.
            return null == items ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        /**
         * There is no bounds check here; callers must pass a position below getCount().
         */
        public OnlineUsersResp.OnlineUser itemAt(int position) {
            return items.get(position);
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            StatusIconHolder holder;
            if (null == convertView) {
                convertView = this.inflater.inflate(R.layout.grid_item, parent, false);
                holder = new StatusIconHolder();
                convertView.setTag(holder);

                holder.firstIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.statusText = (TextView) convertView.findViewById(R.id.name);
            } else {
                holder = (StatusIconHolder) convertView.getTag();
            }

            OnlineUsersResp.OnlineUser item = itemAt(position);
            // A null entry still resets the cell. The pending avatar load is cancelled and the
            // default image is set, so a recycled cell cannot later show the previous user's
            // avatar.
            if (null != item) {
                holder.statusText.setText(StringUtils.nullToEmpty(item.getName()));
                ImageDisplayUtils.displayAvatar(holder.firstIcon, item.getAvatar());
            } else {
                holder.statusText.setText("");
                ImageDisplayUtils.cancelDisplay(holder.firstIcon);
                holder.firstIcon.setImageResource(R.drawable.ic_avatar_def_2);
            }
            return convertView;
        }

        /**
         * Only swaps the reference. The grid has to be told to redraw afterwards, which
         * handleResponse does through refreshMembers().
         */
        public void setItems(List<OnlineUsersResp.OnlineUser> items) {
            this.items = items;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments msgId stays null, and onActivityCreated then treats it as empty
            // and closes the fragment.
            msgId = bundle.getString("msg_id");
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_member_grid, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        UIAction.setLeftImageButton(v, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.online_person_title);

        memberGrid = (MembersGridView) v.findViewById(R.id.grid);

        memberGrid.setOnGridItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(msgId)) {
            closeSelf();
        } else {
            // The handler is set up before the request is sent, as every request path in these
            // fragments does.
            initHandler();
            MessageManager.getInstance(getActivity().getApplicationContext()).queryVRClassOnlineUsers2(msgId, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Landscape is requested again on every resume, so returning to this fragment restores it.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        KeyboardUtils.hideSoftInput(getActivity().getWindow());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected boolean isNotInMainHost() {
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        // The response can arrive after the fragment is detached, and getString/getActivity would
        // then fail, so anything unattached is dropped.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                //查询课堂在线人数
                case 1058: {
                    OnlineUsersResp entries = (OnlineUsersResp) response.getData();
                    if (entries != null && entries.getCode() == 1) {
                        // The format string receives the online count and then the total, e.g. 12
                        // and 30.
                        UIAction.setFragmentTitle(this, getString(R.string.online_person_fmt_title, entries.getOnlineCount(), entries.getTotalCount()));
                        List<OnlineUsersResp.OnlineUser> items = entries.getToUsers();
                        // On the first success the adapter is created and attached to the grid.
                        // Later responses reuse it, replace its list and refresh the grid.
                        if (adapter == null) {
                            adapter = new MemberGridAdapter(getActivity());
                            adapter.setItems(items);
                            memberGrid.setMembers(adapter);
                        } else {
                            adapter.setItems(items);
                            memberGrid.refreshMembers();
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public boolean onGridItemClick(MemberGrid parent, int input, int position, View v, Object value) {
        // Returning false leaves the click unhandled, so tapping a user does nothing here.
        return false;
    }
}
