/*
 * Shows the users returned for one option of a praxis question as a grid of avatars and names.
 * onCreate reads the praxis, option and group arguments and the from_vc flag, which later picks
 * the layout in getLayoutRes. onViewCreated binds the back button and title and hands the kept
 * adapter to the grid. onActivityCreated shows a cached TitledUserListResp and then asks
 * PraxisManager for fresh data. The reply with id 4363 goes through showDetail, which may replace
 * the title and refreshes the grid.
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
import cn.soldalix.groups.logic.transport.data.TitledUserListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.holder.IconTitleHolder;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 习题答案详情，以网格列出选择该选项的成员。
 */
@FragmentName("PraxisAnswerDetailFragment")
public class PraxisAnswerDetailFragment extends BaseResponseFragment implements View.OnClickListener {

    private String praxisId;
    private String optionId;
    private String groupNumber;
    private String parentId;
    /**
     * Set in onCreate, before the content view is built, so that getLayoutRes picks the right
     * layout.
     */
    private boolean fromVc;

    private MembersGridView gridView;
    private MemberGridAdapter adapter;
    /**
     * Set in onActivityCreated and used for both the cache key and the request.
     */
    private String action;

    /**
     * The reply's title replaces the default only when it is non-empty. The items are skipped if
     * the adapter does not exist yet; in the normal order, onViewCreated has already made it
     * before onActivityCreated calls here.
     */
    private void showDetail(TitledUserListResp resp) {

        String title = resp.getTitle();
        if (!StringUtils.isEmpty(title)) {
            UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
        }

        List<TitledUserListResp.User2> list = resp.getUsers();

        if (adapter != null) {
            adapter.setItems(list);
            gridView.refresh();
        }
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout depends on fromVc, so onCreate must have run first.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 4363:
                    TitledUserListResp resp = (TitledUserListResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        showDetail(resp);
                    } else {
                        // On failure the method returns before super.handleResponse. The base
                        // class therefore sees only successful 4363 replies and replies with any
                        // other request id.
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        return;
                    }
                    break;
                default:
                    break;
            }
            super.handleResponse(response);
        }
    }

    protected int getLayoutRes() {
        return fromVc ? R.layout.bar_read_member_grid : R.layout.read_member_grid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId2();
        action = "praxis_answer_detail";

        // Besides the user and the action, only praxisId and optionId vary the key.
        String key = PraxisManager.buildFileKey(userId, action, null, null, null, null, null, null, praxisId, optionId, null);
        TitledUserListResp resp = Utility.loadCacheJson(getActivity(), userId, key,
                TitledUserListResp.class);
        // A cached reply is shown only if its code is 1; the network request is made either way.
        if (resp != null && resp.getCode() == 1) {
            showDetail(resp);
        }
        initHandler();
        new PraxisManager(getActivity().getApplicationContext()).
                getPraxisAnswerDetail(userId, praxisId, optionId, action, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        praxisId = args.getString("praxis_id");
        optionId = args.getString("option_id");
        groupNumber = args.getString("group_number");
        fromVc = args.getBoolean("from_vc", false);
        // parent_id is read only in the from_vc case and stays null otherwise.
        if (fromVc) {
            parentId = args.getString("parent_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.praxis_answer_result_title);

        gridView = (MembersGridView) view.findViewById(R.id.grid);

        // The adapter is made once and kept, so a recreated view's grid gets the members shown.
        if (adapter == null) {
            adapter = new MemberGridAdapter(getActivity());
        }
        gridView.setMembers(adapter);
    }

    /**
     * Feeds MembersGridView through MemberItemBase: getCount and getItem read the list passed to
     * setItems, and getView builds each cell.
     */
    public class MemberGridAdapter extends MemberItemBase {
        private List<TitledUserListResp.User2> items;
        private View.OnClickListener listener;
        private LayoutInflater inflater;

        public MemberGridAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            IconTitleHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.members_grid_item_del, parent, false);
                holder = new IconTitleHolder();
                convertView.setTag(holder);
                //noinspection ConstantConditions
                holder.avatarView = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.delete);
                // The delete icon in the item layout is hidden, but only if the layout has one.
                if (holder.iconView != null) {
                    holder.iconView.setVisibility(View.GONE);
                }
            } else {
                holder = (IconTitleHolder) convertView.getTag();
            }

            TitledUserListResp.User2 t = (TitledUserListResp.User2) getItem(position);

            if (null != t) {
                holder.nameText.setText(StringUtils.nullToEmpty(t.getName()));
                ImageDisplayUtils.displayAvatar(holder.avatarView, t.getAvatar());

                if (holder.iconView != null && listener != null) {
                    holder.iconView.setTag(t);
                }
            } else {
                // A null item, which happens when no list has been set, resets a reused cell to an
                // empty name and the default avatar and cancels any avatar load still pending for
                // that cell.
                holder.nameText.setText("");
                ImageDisplayUtils.cancelDisplay(holder.avatarView);
                holder.avatarView.setImageResource(R.drawable.ic_avatar_def_2);
                if (holder.iconView != null) {
                    holder.iconView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // With no list, null is returned for any position; with a list, a position out of
            // range throws.
            return items == null ? null : items.get(position);
        }

        /**
         * The grid must be refreshed after this call, as showDetail does.
         */
        public void setItems(List<TitledUserListResp.User2> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }
    }
}
