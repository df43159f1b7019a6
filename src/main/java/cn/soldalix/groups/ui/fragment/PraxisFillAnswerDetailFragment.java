/*
 * Shows the answers given to one fill-in-the-blank question, split into groups flagged right or
 * wrong. onCreate reads the question, option, position and type from the arguments, and
 * onViewCreated sets the title and binds the views. onActivityCreated first shows any cached reply
 * stored under a key built from the user, type, question and option, then asks for fresh data,
 * whose reply reaches handleResponse. showPraxisDetail routes each group by its type flag: right
 * groups fill a grid of users through FillAnswerMembersAdapter, and wrong groups become a list of
 * name-and-answer rows.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.PraxisGroupListResp;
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
 *  显示填空题答案，答案有可能存在多组的情况；当type为18时显示答题结果标题，否则显示填空题标题
 */
@FragmentName(value = "PraxisFillAnswerDetailFragment")
public class PraxisFillAnswerDetailFragment extends BaseResponseFragment implements View.OnClickListener {

	private String praxisId;
	private String optionId;
	private int position;
	/**
	 * parentId and groupNumber are read only when this is true; otherwise they stay null.
	 */
	private boolean fromVc;//是否是从vc进入
	private String parentId;
	private String groupNumber;
	/**
	 * Used in both the cache key and the request; the value "18" also switches the screen title.
	 */
	private String type;//类型

	private View emptyView;

	private View errorView;			// 答案错误页面
	private LinearLayout errorRoot;	// 答案错误的根布局

	private TextView sectionTitle;		// 错误答案标题
	private View rightView;				// 正确答案面板
	private TextView section;
	private MembersGridView membersGrid;
	private FillAnswerMembersAdapter membersAdapter;

	/**
	 * Inflates one row into errorRoot and formats the user's name and answer with
	 * praxis_fill_content_fmt. The last row gets the background without a divider, so the list
	 * does not end with a line.
	 */
	private void addAnswerItem(LayoutInflater inflater, PraxisGroupListResp.PraxisUser item, boolean isLastItem) {
		View v = inflater.inflate(R.layout.pref_item, errorRoot, false);
		errorRoot.addView(v);
		TextView key = (TextView) v.findViewById(R.id.key);
		View divider = v.findViewById(R.id.item);
		if (isLastItem) {
			UIAction.setBackgroundKeepPadding(divider, R.drawable.bg_pref_item_divider_none);
		} else {
			UIAction.setBackgroundKeepPadding(divider, R.drawable.bg_pref_item_divider);
		}
		key.setText(getString(R.string.praxis_fill_content_fmt,
				StringUtils.nullToEmpty(item.getName()), StringUtils.nullToEmpty(item.getData())));
	}

	/**
	 * Shows the right-answer panel, hiding its heading when the group has no name, and gives the
	 * grid the group's users. The adapter is set again and refresh is called so the grid redraws
	 * with the new list.
	 */
	private void showRightAnswer(PraxisGroupListResp.PraxisGroup item) {
		String t = item.getName();
		rightView.setVisibility(View.VISIBLE);
		if (StringUtils.isEmpty(t)) {
			section.setVisibility(View.GONE);
		} else {
			section.setText(t);
			section.setVisibility(View.VISIBLE);
		}
		//设置adapter
		membersAdapter.setMembers(item.getDatas());
		membersGrid.setMembers(membersAdapter);
		//刷新
		membersGrid.refresh();
	}

	/**
	 * Each group's type is compared with the string form of the enabled and disabled flags, and
	 * groups of any other type are skipped. Each match overwrites the panel it targets, so if two
	 * groups carry the same flag only the last one stays on screen. A panel whose flag never
	 * appears is hidden afterwards; a reply with only a disabled group shows the wrong answers and
	 * hides the right panel.
	 */
	private void showPraxisDetail(PraxisGroupListResp resp) {
		List<PraxisGroupListResp.PraxisGroup> list = resp.getDatas();
		if (list == null || list.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			rightView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			boolean hasRight = false;
			boolean hasError = false;
			for (PraxisGroupListResp.PraxisGroup praxisGroup : list) {
				String type = praxisGroup.getType();
				if (String.valueOf(Constants.EnableFlag.ENABLED).equals(type)) {
					hasRight = true;
					showRightAnswer(praxisGroup);
				} else if (String.valueOf(Constants.EnableFlag.DISABLED).equals(type)) {
					hasError = true;
					showOptionSection(praxisGroup);
				}
			}
			if (!hasError) {
				errorView.setVisibility(View.GONE);
			}
			if (!hasRight) {
				rightView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Old rows are removed before new ones are added, so showing the cached reply and then the
	 * network reply does not duplicate rows. A group with no users leaves the section visible with
	 * only its title.
	 */
	private void showOptionSection(PraxisGroupListResp.PraxisGroup praxisGroup) {
		String t = praxisGroup.getName();
		errorView.setVisibility(View.VISIBLE);
		if (StringUtils.isEmpty(t)) {
			sectionTitle.setVisibility(View.GONE);
		} else {
			sectionTitle.setText(t);
			sectionTitle.setVisibility(View.VISIBLE);
		}
		errorRoot.removeAllViews();
		List<PraxisGroupListResp.PraxisUser> options = praxisGroup.getDatas();
		if (options == null || options.isEmpty()) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		int index = 0;
		for (PraxisGroupListResp.PraxisUser option : options) {
			index++;
			// index counts from 1, so index == size marks the final row; with 3 users, only the
			// third gets the background without a divider.
			addAnswerItem(inflater, option, index == options.size());
		}
	}

	@Nullable
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fill_answer_detail, container, false);
	}

	@Override
	protected void handleResponse(Response response) {
		// Replies that arrive after the fragment is detached are ignored.
		if (!isAdded()) {
			return;
		}
		switch (response.getRequestInfo().getRequestId()) {
			case 4364: {
				PraxisGroupListResp resp = (PraxisGroupListResp) response.getData();
				// Code 1 marks success. Anything else, or no body, shows the response error and
				// leaves whatever the cache already displayed.
				if (resp != null && resp.getCode() == 1) {
					showPraxisDetail(resp);
				} else {
					UIAction.showResponseError(this, getActivity(), response, 0);
				}
			}
				break;
			default:
				super.handleResponse(response);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String userId = getUserId();
		// The cache key uses the same user, type, question and option as the request, so an
		// earlier reply can be shown at once. It is used only when its code is 1, and the fresh
		// request is sent either way.
		String key = PraxisManager.buildFileKey(userId, type, null, null, null, null, null, null,
				praxisId, optionId, null);
		PraxisGroupListResp resp = Utility.loadCacheJson(getActivity(), userId, key, PraxisGroupListResp.class);
		if (resp != null && resp.getCode() == 1) {
			showPraxisDetail(resp);
		}
		initHandler();
		PraxisManager manager = new PraxisManager(getActivity().getApplicationContext());
		manager.getFillPraxisAnswerDetail(userId, praxisId, optionId,
				type, true, new WeakRefResponseListener(this));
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
		// Expects arguments to be present, since getArguments is used without a null check.
		Bundle bundle = getArguments();
		praxisId = bundle.getString("praxis_id");
		optionId = bundle.getString("option_id");
		fromVc = bundle.getBoolean("from_vc", false);
		// position is used only in the fill-in title format.
		position = bundle.getInt("position");
		type = bundle.getString("type");//类型
		if (fromVc) {
			parentId = bundle.getString("parent_id");
			groupNumber = bundle.getString("group_number");
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//当type为18时显示答题结果标题，否则显示填空题标题
		UIAction.setFragmentTitle(this, "18".equals(type) ? getString(R.string.praxis_answer_result_title) : getString(R.string.praxis_fill_title_fmt, position));
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

		emptyView = view.findViewById(R.id.empty_view);
		errorView = view.findViewById(R.id.error);
		errorRoot = (LinearLayout) view.findViewById(R.id.error_root);
		sectionTitle = (TextView) view.findViewById(R.id.section_title);
		rightView = view.findViewById(R.id.right_view);
		section = (TextView) view.findViewById(R.id.section);
		membersGrid = (MembersGridView) view.findViewById(R.id.grid);
		membersGrid.setInScrollContainer(true);
		// Created once per fragment instance and kept when the view is recreated; showRightAnswer
		// gives it to the grid again whenever data arrives.
		if (membersAdapter == null) {
			membersAdapter = new FillAnswerMembersAdapter(getActivity());
			membersGrid.setMembers(membersAdapter);
		}
	}

	public class FillAnswerMembersAdapter extends MemberItemBase {

		/**
		 * Taken from the constructor's context; getView uses this inflater, not the one it is
		 * passed.
		 */
		private LayoutInflater inflater;

		private View.OnClickListener clickListener;

		private List<PraxisGroupListResp.PraxisUser> members;

		public FillAnswerMembersAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Grid cells reuse the members_grid_item_del layout with its delete icon hidden. A null
		 * item, which getItem returns when no list is set, shows an empty name and the default
		 * avatar after cancelDisplay is called on the avatar view.
		 */
		@Override
		public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
			IconTitleHolder holder;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.members_grid_item_del, parent, false);
				holder = new IconTitleHolder();
				convertView.setTag(holder);

				holder.avatarView = (ImageView) convertView.findViewById(R.id.icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);

				holder.iconView = (ImageView) convertView.findViewById(R.id.delete);
				if (holder.iconView != null) {
					holder.iconView.setVisibility(View.GONE);
				}
			} else {
				holder = (IconTitleHolder) convertView.getTag();
			}
			PraxisGroupListResp.PraxisUser pUse = (PraxisGroupListResp.PraxisUser) getItem(position);

			if (pUse != null) {
				holder.nameText.setText(StringUtils.nullToEmpty(pUse.getName()));
				ImageDisplayUtils.displayAvatar(holder.avatarView, pUse.getAvatar());
				// The user is stored on the icon's tag only when a click listener is set.
				if (holder.iconView != null && clickListener != null) { // 可删除成员
					holder.iconView.setTag(pUse);
				}
			} else {
				holder.nameText.setText("");
				ImageDisplayUtils.cancelDisplay(holder.avatarView);
				holder.avatarView.setImageResource(R.drawable.ic_avatar_def_2);
				if (holder.iconView != null) {
					holder.iconView.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object getItem(int position) {
			// Returns null when no list has been set; an index past the end of the list is not
			// checked.
			return members == null ? null : members.get(position);
		}

		/**
		 * 设置成员
		 *
		 * @param members 要设置的成员
		 */
		public void setMembers(List<PraxisGroupListResp.PraxisUser> members) {
			this.members = members;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getCount() {
			return members == null ? 0 : members.size();
		}
	}
}
