/*
 * Shows a full-screen grid of app entries that opens and closes with a reveal animation from a
 * point the caller gives. loadData builds the list from a cache keyed by user and group. It adds a
 * fixed company-culture section and entry at the top and an about entry at the end, and asks for
 * the home apps. onResponse turns that reply into a titled quick-app section inserted after the
 * top section. The nested adapter draws section headers and app cells and routes taps, either
 * opening pages directly or sending requests whose replies come back to onResponse as a web page,
 * a group picker, a mini program or a group's app.
 */
package cn.soldalix.oem.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.architecture.comm.SessionController;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppGroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.model.ValueModel;
import cn.soldalix.groups.logic.transport.UrlUtils;
import cn.soldalix.groups.logic.ShareDialogHelper;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MiniProgramResp;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.ui.view.ImageLoadHelper;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.DrawableUtils;
import cn.soldalix.ui.util.DensityUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ContentRepository;
import cn.soldalix.oem.AppEntryLauncher;
import cn.soldalix.oem.anim.RevealAnimator;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LyAppListView extends RelativeLayout implements View.OnClickListener, Response.ResponseListener {

	private LyAppListAdapter adapter;
	/**
	 * True when the last loadData found a cached app list for the current cache key; read through
	 * isCached.
	 */
	private boolean cached;
	/**
	 * Reveal origin saved by show and reused by hide, so the view collapses back toward the point
	 * it opened from.
	 */
	private int centerX;
	private int centerY;
	private String userId;
	private String groupNumber;
	/**
	 * Section title plus one item per home app, built in onResponse and kept so later loadData
	 * calls can merge it into fresh data without a new request.
	 */
	private List<ChatContentStore.SearchResultItem> quickItems;
	/**
	 * Set once a home-app reply has been handled, including a null or empty one; it stops loadData
	 * from asking again and makes later replies of that kind return early.
	 */
	private boolean quickLoaded;
	/**
	 * Built from the attendance-group reply and kept so a later tap on that quick app can reshow
	 * it without a request.
	 */
	private ActionMenu groupPicker;

	public LyAppListAdapter getAdapter() {
		return adapter;
	}

	public String getGroupNumber() {
		return groupNumber;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.back_iv || id == R.id.blurView || id == R.id.close) {
			hide();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ViewGroup titleBar = (ViewGroup) findViewById(R.id.title_bar);
		ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
		// The status bar height is added on top of the title bar's layout height.
		layoutParams.height = layoutParams.height + DensityUtils.getStatusBarHeight(getContext());
		RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
		findViewById(R.id.blurView).setOnClickListener(this);
		ImageView close = (ImageView) findViewById(R.id.close);
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		close.setOnClickListener(this);
		backIv.setOnClickListener(this);
		adapter = new LyAppListAdapter(null);
		// App cells (type 1) take one of the grid's five columns; section headers and any other
		// type span the whole row, so a header followed by seven apps renders as a full-width
		// title, a row of five and a row of two.
		adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
			@Override
			public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
				return 1 == adapter.getData().get(position).getItemType() ? 1 : 5;
			}
		});
		rv.setLayoutManager(new GridLayoutManager(getContext(), 5));
		rv.setAdapter(adapter);
		// Disables the shared SessionController once this view is inflated.
		SessionController.getInstance().setEnabled(false);
	}

	@Override
	public void onResponse(Response response) {
		// Dispatches on the request id of the reply; requests from this class pass a
		// WeakRefResponseListener wrapping this view.
		switch (response.getRequestInfo().getRequestId()) {
			case 368: {
				// Only the first home-app reply is used; later ones return here so the quick
				// section is never inserted twice.
				if (quickLoaded) {
					return;
				}
				GroupResp groupResp = (GroupResp) response.getData();
				if (null == groupResp) {
					quickLoaded = true;
					break;
				}
				List<AppInfo> list = groupResp.getApps();
				if (Utility.isEmpty((Collection<?>) list)) {
					quickLoaded = true;
					break;
				}
				ChatContentStore.SearchResultItem title = new ChatContentStore.SearchResultItem();
				title.itemType = 0;
				String title1 = getContext().getString(R.string.choya_apps);
				title.setTitle(title1);
				if (null == quickItems) {
					quickItems = new ArrayList<>();
				}
				// The list is reused but cleared first, so the section holds just this reply's
				// title and apps.
				quickItems.clear();
				quickItems.add(title);
				for (AppInfo appInfo : list) {
					ChatContentStore.SearchResultItem item = new ChatContentStore.SearchResultItem();
					item.setName(appInfo.getName());
					item.setIconUrl(appInfo.getIconUrl());
					item.setThumbnailUrl(appInfo.getIconUrl());
					item.setAppType(appInfo.getAppType());
					// Marks the item so onItemClick routes it by app type instead of opening it
					// through ContentRepository.
					item.setSource("quick");
					quickItems.add(item);
				}
				// Position 2 is right after the company-culture header and entry; loadData sets
				// that data before it sends the home-app request, so those two items are already
				// in place.
				adapter.addData(2, quickItems);
				quickLoaded = true;
				break;
			}
			case 369: {
				GroupResp groupResp = (GroupResp) response.getData();
				// A missing body or any code other than 1 is shown as an error and nothing opens.
				if (null == groupResp || groupResp.getCode() != 1) {
					UIAction.showResponseError(null, getContext(), response, 0);
					break;
				}
				String rawUrl = groupResp.getUrl();
				if (StringUtils.isEmpty(rawUrl)) {
					return;
				}
				// isAuto=1 is added to every URL before it opens in a title-less page; only URLs
				// that contain appType=1342 also get the full-screen flag.
				String url = UrlUtils.appendParam(rawUrl, "isAuto", "1");
				Intent intent = ViewWebPage.createIntent(getContext(), "", url);
				ViewWebPage.setNoTitle(intent, true);
				if (url.contains("appType=1342")) {
					ViewWebPage.setFullScreen(intent, true);
				}
				getContext().startActivity(intent);
				break;
			}
			case 371: {
				GroupResp data = (GroupResp) response.getData();
				if (null == data || data.getCode() != 1) {
					UIAction.showResponseError(null, getContext(), response, 0);
					break;
				}
				// An empty group list ends silently, with neither an error nor a picker.
				List<GroupInfo> list = data.data;
				if (Utility.isEmpty((Collection<?>) list)) {
					return;
				}
				showGroupPicker(list);
				break;
			}
			case 46: {
				MiniProgramResp data = (MiniProgramResp) response.getData();
				if (null == data || data.getCode() != 1) {
					UIAction.showResponseError(null, getContext(), response, 0);
					break;
				}
				MiniProgramResp.MiniProgram miniProgram = data.data;
				// Opens the mini program named by the reply's user name and path.
				ShareDialogHelper.getInstance(getContext().getApplicationContext()).openMiniProgram(getContext().getApplicationContext(), miniProgram.userName, miniProgram.path);
				break;
			}
			case 8465: {
				GroupResp data = (GroupResp) response.getData();
				if (null == data || data.getCode() != 1) {
					UIAction.showResponseError(null, getContext(), response, 0);
					break;
				}
				List<GroupInfo> list = data.data;
				if (Utility.isEmpty((Collection<?>) list)) {
					return;
				}
				// Only the first group of the reply is opened, as an app entry tagged with app
				// type 1237.
				GroupInfo groupInfo = list.get(0);
				Intent intent = AppEntryLauncher.createIntent(getContext(), groupInfo.getGroupId(), groupInfo.getGroupNumber(),
						groupInfo.getName(), groupInfo.getGroupType(), "1237");
				getContext().startActivity(intent);
				break;
			}
		}
	}

	public LyAppListView(Context context) {
		super(context);
	}

	public LyAppListView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public LyAppListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void hide() {
		// Plays the reveal backward toward the point saved by show and sets the view GONE only
		// when the animation ends, so it stays visible while it collapses.
		RevealAnimator.hide(this, centerX, centerY, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				setVisibility(GONE);
			}
		});
	}

	public boolean isCached() {
		return cached;
	}

	public void loadData() {
		// Keeps an already set userId and only falls back to the logged-in user when it is empty.
		if (StringUtils.isEmpty(userId)) {
			userId = UserInfo.getInstance().getUserId();
		}
		groupNumber = ClientInfo.getGroupNumber();
		final Context context = getContext().getApplicationContext();
		ContentRepository contentRepository = ContentRepository.getInstance(context);
		// 如果有缓存的数据，返回上次访问数据
		List<ChatContentStore.SearchResultItem>
				searchResultItems = contentRepository.getCachedApps(context, userId,
				contentRepository.buildCacheKey(context, ClientInfo.getGroupNumber(),
						userId, ClientInfo.getGroupType(), ClientInfo.getUserType()));
		// When the repository has no list, an empty one is created instead, so the fixed entries
		// can still be added.
		cached = null != searchResultItems;
		if (null == searchResultItems) {
			searchResultItems = new ArrayList<>();
		}
		// 公司文化头
		ChatContentStore.SearchResultItem governmentSection = new ChatContentStore.SearchResultItem();
		// Section headers use item type 0, which the span lookup spreads over the full row.
		governmentSection.itemType = 0;
		governmentSection.setTitle(getContext().getString(R.string.company_culture));
		ValueModel model = new ValueModel();
		model.setIconRes(R.drawable.choya_logo);
		model.setName(getResources().getString(R.string.cho_ya_edu));
		model.setAppType("choya_edu");

		// The two inserts at index 0 run in reverse, leaving the header at 0 and the company entry
		// at 1, ahead of any cached apps.
		searchResultItems.add(0, model);
		searchResultItems.add(0, governmentSection);
		// Quick items kept from an earlier reply are merged here, so a reload shows them without a
		// new reply. With more than three items they go in at index 2, between the top section and
		// the cached apps; otherwise they are appended. For example, two cached apps give size 4,
		// so the quick section lands before them; with one cached app (size 3) it lands after it.
		if (Utility.isNotEmpty((Collection<?>) quickItems)) {
			if (searchResultItems.size() > 3) {
				searchResultItems.addAll(2, quickItems);
			} else {
				searchResultItems.addAll(quickItems);
			}
		}
		// The about entry is always added last, after the cached and quick items.
		model = new ValueModel();
		model.setIconRes(R.drawable.ic_teacher_about_app);
		model.setName(getResources().getString(R.string.about));
		model.setAppType("about_app");
		searchResultItems.add(model);
		// Replaces the adapter's whole list, so each loadData call rebuilds the grid from scratch.
		adapter.setNewData(searchResultItems);
		// The home-app request is sent on each load until onResponse has handled a home-app reply.
		if (!quickLoaded) {
			ClockRequestLogic.getInstance(getContext().getApplicationContext()).requestHomeApps(userId, new WeakRefResponseListener(this));
		}
	}

	public void setUserId(String userId) {
	}

	/**
	 * Stores the reveal origin for the later hide before the opening animation starts.
	 */
	public void show(int centerX, int centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
		RevealAnimator.show(this, centerX, centerY);
	}

	private void showGroupPicker(List<GroupInfo> list) {
		// Each call builds a new menu and replaces the stored one, with one item per group that
		// carries that GroupInfo as its data.
		groupPicker = ActionMenu.create(getContext());
		groupPicker.setListener(new ActionMenu.ActionMenuListener() {
			@Override
			public void onItemClick(ActionMenu actionMenu, ActionMenu.ActionMenuItem item) {
				// Items without group data are ignored; otherwise the attendance report for the
				// chosen group opens.
				GroupBaseInfo info = (GroupInfo) item.getData();
				if (info == null) {
					return;
				}
				Context context = LyAppListView.this.getContext();
				context.startActivity(NormalActivity.newAttendanceReportIntent(context, info.getGroupId(), info.getGroupNumber(),
						((GroupInfo) info).getGroupType(), info.getName(), null));

			}
		});
		for (GroupInfo groupInfo : list) {
			groupPicker.addItem(0, groupInfo.getName(), groupInfo);
		}
		groupPicker.show();
	}

	public class LyAppListAdapter extends BaseMultiItemQuickAdapter<ChatContentStore.SearchResultItem,
			BaseRVHolderWrapper> implements BaseQuickAdapter.OnItemClickListener {

		private final ImageLoadHelper imageLoader = ImageLoadHelper.getInstance(LyAppListView.this.getContext());

		public LyAppListAdapter(List<ChatContentStore.SearchResultItem> data) {
			super(data);
			// Type 0 items render with the section layout and type 1 items with the app cell
			// layout.
			addItemType(0, R.layout.ly_app_list_section);
			addItemType(1, R.layout.ly_app_matrix_view_item);
			setOnItemClickListener(this);
		}

		@Override
		protected void convert(@NonNull BaseRVHolderWrapper helper, ChatContentStore.SearchResultItem item) {
			// Section rows only get their title; app cells get a name and an icon.
			if (helper.getItemViewType() != 0) {
				helper.setText(R.id.name, item.getName());
				ImageView iconIv = helper.getView(com.huawei.hms.R.id.icon);
				String iconUrl = item.getIconUrl();
				// Built-in entries (ValueModel) draw from a drawable resource, tinted when a
				// non-zero tint color is set; other items load their icon from its URL.
				if (item instanceof ValueModel) {
					final ValueModel tempItem = (ValueModel) item;
					if (tempItem.getTintColor() != 0) {
						iconIv.setImageDrawable(DrawableUtils.
								tint(mContext, tempItem.getIconRes(), tempItem.getTintColor()));
					} else {
						ImageLoader.loadObjectImage(mContext, Integer.valueOf(tempItem.getIconRes()), iconIv);
					}
				} else {
					String text = item.getIconUrl();
					if (iconIv.isSelected()) {
						imageLoader.displayImage(iconIv, iconUrl, text);
					} else {
						imageLoader.displayImage(iconIv, iconUrl, text);
					}
				}
			} else {
				helper.setText(R.id.section_title, item.getTitle());
			}
		}

		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
			// Checks run in order: the two built-in entries by app type, then quick items by
			// source; anything else opens through ContentRepository.
			ChatContentStore.SearchResultItem item = (ChatContentStore.SearchResultItem) adapter.getItem(position);
			Context context = LyAppListView.this.getContext().getApplicationContext();
			Context ctx = LyAppListView.this.getContext();
			if ("choya_edu".equals(item.getAppType())) {
				LyAppListView.this.getContext().
						startActivity(ViewWebPage.createIntent(ctx, LyAppListView.this.getResources().getString(R
										.string.cho_ya_edu),
								"https://www.edu-portal.example"));
				return;
			}
			if ("about_app".equals(item.getAppType())) {
				// School groups open the group's about page; any other group type opens the app
				// about page.
				if (CommConfig.isSchool(ClientInfo.getGroupType())) {
					ctx.startActivity(NormalActivity.newGroupAboutIntent(ctx, ClientInfo.getGroupId(), ClientInfo.getGroupName()));
				} else {
					ctx.startActivity(NormalActivity.newAppAboutIntent(ctx, ClientInfo.getGroupId(), ClientInfo.getGroupNumber()));
				}
				return;
			}
			if ("quick".equals(item.getSource())) {
				final String type = item.getAppType();
				// Each quick-app tap is logged as an analytics event named by its app type before
				// it is handled.
				MobclickAgent.onEvent(LyAppListView.this.getContext().getApplicationContext(), type);
				switch (type) {
					case "1302":
						new UserManager(context).requestMiniProgram(userId, new WeakRefResponseListener(LyAppListView.this));
						return;
					case "host":
						ctx.startActivity(ViewWebPage.createIntent(ctx, LyAppListView.this.getResources().getString(R
										.string.cho_ya_edu),
								"https://www.edu-portal.example"));
						return;
					case "1325": {
						// A picker from an earlier reply is reshown if it is hidden; with no
						// picker yet, or one that is already showing, the attendance groups are
						// requested again and that reply builds a new picker.
						if (null != groupPicker && !groupPicker.isShowing()) {
							groupPicker.show();
							return;
						}
						ClockRequestLogic clockRequestLogic = new ClockRequestLogic(ctx.getApplicationContext());
						clockRequestLogic.requestAttendanceGroups(new WeakRefResponseListener(LyAppListView.this));
						return;
					}
					case "1237":
						// Requests the group list; nothing opens until its reply is handled in
						// onResponse.
						new AppGroupManager(context).requestGroups(new WeakRefResponseListener(LyAppListView.this));
						return;
					default:
						// Any other quick app asks for its URL by user and app type; what opens
						// depends on the reply handled in onResponse.
						ClockRequestLogic.getInstance(context).requestAppUrl(userId, type, new WeakRefResponseListener(LyAppListView.this));
						break;
				}
				return;
			}
			// The item opens with the current group's number, type, id, names and parent group
			// from ClientInfo and the logged-in user's id.
			ContentRepository.getInstance(LyAppListView.this.getContext().getApplicationContext()).openApp(LyAppListView.this.getContext(),
					item, ClientInfo.getGroupNumber(), ClientInfo.getGroupType(),
					ClientInfo.getGroupId(), ClientInfo.getGroupName(), UserInfo.getInstance().getUserId(),
					false, ClientInfo.getParentGroupName(), ClientInfo.getParentGroupNumber(), null);
		}

	}
}
