/*
 * Shows a ranking list that is first filled from a cached RankingResp2 and then from a network
 * request answered in handleResponse. onCreate reads the message type, optional category and
 * subtitle from the arguments. The cache key and the request both use the fixed rank type
 * "rank_list". One lazily created RankAdapter is shared by onViewCreated, which attaches it to the
 * list, and by showRankList, which replaces its items.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VShowManager;
import cn.soldalix.groups.logic.transport.data.RankingResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("VShowRankFragment")
public class VShowRankFragment extends PlainListFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.pref_sub_list_view;
	}

	/**
	 * Responses are ignored once detached; request id 9221 carries the ranking, and any code other
	 * than 1 shows an error.
	 */
	@Override
	protected void handleResponse(Response response) {
		if (!isAdded()) {
			return;
		}

		switch (response.getRequestInfo().getRequestId()) {
            case 9221:
                RankingResp2 resp = (RankingResp2) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showRankList(resp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            
		    default:
                super.handleResponse(response);
                break;
		}
	}


	/**
	 * Filled from the arguments in onCreate; categoryId stays null when "category_id" is absent.
	 */
	private String messageType;
	private String categoryId;
	private String subTitle;
    private RankAdapter adapter;
    /**
     * Fixed to "rank_list" in onActivityCreated, before it is used in the cache key and the
     * request.
     */
    private String rankType;

	@Override
	protected int getTitleRes() {
        return R.string.v_show_person;
	}

	/**
	 * Renders one row per rank item, with a medal icon or number, avatar, name, class with score
	 * and a row of medal images.
	 */
	private class RankAdapter extends GenericListAdapter<RankingResp2.RankItem> {

		public RankAdapter(Context context) {
			super(context);
		}

		/**
		 * Every medal except the last gets right padding as spacing; for example three medals give
		 * padding to the first two.
		 */
		private void addMedal(LinearLayout root, String medal, boolean last) {
		    ImageView medalV = new ImageView(getActivity());
		    ImageDisplayUtils.displayPlain(medalV, medal);
		    if (!last) {
                medalV.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.map_view_rounded), 0);
            }
		    root.addView(medalV);
		}

		@Override
		public View createItemView(int position, View convertView, ViewGroup parent) {
			RankViewHolder h;
			if (convertView == null) {
				h = new RankViewHolder();
				convertView = getInflater().inflate(R.layout.v_rank_list_item, parent, false);
				h.title = (TextView) convertView.findViewById(R.id.title);
				h.content = (TextView) convertView.findViewById(R.id.content);
				h.icon = (ImageView) convertView.findViewById(R.id.icon);
				h.medalLayout = (LinearLayout) convertView.findViewById(R.id.medal_item);
				h.rankIcon = (ImageView) convertView.findViewById(R.id.rank_icon);
				h.rankValue = (TextView) convertView.findViewById(R.id.rank_value);
				convertView.setTag(h);
			} else {
				h = (RankViewHolder) convertView.getTag();
			}

			RankingResp2.RankItem rankItem = getItem(position);
			int rank = rankItem.getRank() == null ? 0 : rankItem.getRank ();
			if(rank==1){
				h.rankIcon.setBackgroundResource(R.drawable.ico_one);
				h.rankIcon.setVisibility(View.VISIBLE);
				h.rankValue.setVisibility(View.GONE);
			} else if(rank==2){
				h.rankIcon.setBackgroundResource(R.drawable.ico_two);
				h.rankIcon.setVisibility(View.VISIBLE);
				h.rankValue.setVisibility(View.GONE);
			} else if(rank==3){
				h.rankIcon.setBackgroundResource(R.drawable.ico_three);
				h.rankIcon.setVisibility(View.VISIBLE);
				h.rankValue.setVisibility(View.GONE);
			}else {
				h.rankIcon.setVisibility(View.GONE);
				h.rankValue.setVisibility(View.VISIBLE);
				h.rankValue.setText(String.valueOf(rank));
			}

			String avatarUrl = rankItem.getAvatar();
			ImageDisplayUtils.displayAvatar(h.icon, avatarUrl);

			String title = StringUtils.nullToEmpty(rankItem.getUserName());
			h.title.setText(title);
			// The content line is the class name, a space and the score, with nulls shown as
			// empty, so a null class with score "95" gives " 95".
			StringBuilder tm = new StringBuilder(StringUtils.nullToEmpty(rankItem.getClassName()));
			tm.append(" ").append(StringUtils.nullToEmpty(rankItem.getScore()));
            h.content.setText(tm.toString());

            // Reused rows still hold the previous item's medals, so they are cleared first.
            h.medalLayout.removeAllViews();
            List<String> medalList = rankItem.getMedals();
            if (medalList != null && !medalList.isEmpty()) {
                // The counter starts at 1 so that it equals the list size on the last medal.
                int i = 1;
                for (String medal : medalList) {
                    addMedal(h.medalLayout, medal, i == medalList.size());
                    i++;
                }

                h.medalLayout.setVisibility(View.VISIBLE);
            } else {
                h.medalLayout.setVisibility(View.GONE);
            }
			return convertView;
		}

		public class RankViewHolder {
            ImageView rankIcon;
            TextView rankValue;
			TextView title;
			TextView content;
			ImageView icon;
			LinearLayout medalLayout;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The cached list is shown before the request; the message type is passed in two places of
		// the cache key.
		super.onActivityCreated(savedInstanceState);
        final String userId = getUserId2();
        rankType = "rank_list";
        String fileKey = VShowManager.buildVShowFileKey(messageType, null, userId, messageType, null, categoryId, rankType);
        RankingResp2 resp = Utility.loadCacheJson(getActivity(), userId, fileKey, RankingResp2.class);
        if (resp != null && resp.getCode() == 1) {
            showRankList(resp);
        }
        initHandler();
        VShowManager manager = new VShowManager(getActivity().getApplicationContext());
        manager.getVRankList(messageType, userId, categoryId, rankType, true, new WeakRefResponseListener(this));
	}

	/**
	 * Updates the shared adapter, so the list refreshes whether the data comes from the cache or
	 * the network.
	 */
	private void showRankList(RankingResp2 resp) {
        RankAdapter adapter = getRankAdapter();
        adapter.setItems(resp.getDatas());
        adapter.notifyDataSetChanged();
    }

    /**
     * Lazy creation means onViewCreated and showRankList always work on the same instance.
     */
    private RankAdapter getRankAdapter() {
        if (adapter == null) {
            adapter = new RankAdapter(getActivity());
        }
        return adapter;
    }

	/**
	 * Arguments must be present, since they are read without a null check.
	 */
	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        messageType = args.getString("message_type");
        if (args.containsKey("category_id")) {
            categoryId = args.getString("category_id");
        }
        subTitle = args.getString("sub_title");
    }

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(subTitle));
		// Attaches the shared adapter, which onActivityCreated then fills.
		listView.setAdapter(getRankAdapter());
	}
}
