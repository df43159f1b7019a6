/*
 * Lets the user pick reserve articles from a list and returns their ids. In onActivityCreated it
 * looks up a school group id, closes the screen if there is none, and otherwise starts loading the
 * reserve articles. It then restores earlier selections from mJsonInfo, which is
 * ArticlePublishInfo JSON. The response with the matching request id fills the adapter, and row
 * taps toggle ids in selectedIds. onLeftButtonClick returns those ids as ArticlePublishInfo JSON
 * under the "text" extra.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ArticleConfirmRequest;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.vc.dailyarticle.ArticleListData;
import cn.soldalix.groups.logic.transport.data.vc.articles.ArticlePublishInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishSelectArticlesReserveListFragment")
public class PublishSelectArticlesReserveListFragment extends BaseListFragment<ArticleListData.ArticleItem>  {

	@SimpleAutowire("text")
	private String mJsonInfo;

	/**
	 * Ids of the checked articles, kept in the order they were tapped. Null until a prefill or the
	 * first valid tap.
	 */
	private List<Long> selectedIds;

	public static Intent createIntent(Context context, String data) {
		Intent intent = BaseFragment2.newIntent(context, PublishSelectArticlesReserveListFragment.class);
		IntentExtras.put(intent, PublishSelectArticlesReserveListFragment.class, data);
		return intent;
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.pref_item_with_check;
	}


	@Override
	public void bindItem(BaseRVHolderWrapper helper, ArticleListData.ArticleItem item) {

		super.bindItem(helper,item);
		CheckBox boxView = helper.getView(R.id.checkbox);
		// The checkbox is disabled, so only a row tap in onItemClick changes the selection. Each
		// bind sets the box from selectedIds.
		boxView.setEnabled(false);
		boxView.setChecked(selectedIds != null && selectedIds.contains(item.getId()));
		helper.setText(R.id.key,StringUtils.nullToEmpty(item.getName()));
		// The price goes through a format string, with an empty value when the price is null.
		helper.setText(R.id.value,getString(R.string.clothing_price_fmt,StringUtils.emptyIfNull(item.getPrice())));
	}

	@Override
	public void onResponse(Response response) {
		// Responses with other request ids go to the base class. This one fills the list only when
		// the code is 1 and otherwise shows the response error.
		if (response.getRequestInfo().getRequestId() != 147457) {
			super.onResponse(response);
		} else {
			ArticleListData responseData = (ArticleListData) response.getData();
			if (responseData == null || responseData.getCode() != 1) {
				showResponseError(response);
			} else {
				listAdapter.setNewData(responseData.getItems());
			}
		}

	}

	@Override
	protected void onLeftButtonClick(View v, int position) {
		super.onLeftButtonClick(v, position);
		// At least one article must be selected before the result is returned.
		if (selectedIds == null || selectedIds.isEmpty()) {
			showShortToast(getString(R.string.please_select_fmt, getString(R.string.daily_article_title)));
			return;
		}
		ArticlePublishInfo request = new ArticlePublishInfo();
		request.setIds(selectedIds);
		Intent intent = new Intent();
		intent.putExtra("text", Utility.toJson(request));
		setResultAndFinish(intent);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a school group id nothing can be loaded, so the screen closes at once.
		String clientData = Utility.getSchoolGroupId(getActivity(), getUserId(), ClientInfo.getGroupNumber());
		if (StringUtils.isEmpty(clientData)) {
			closeSelf();
			return;
		}
		ArticleConfirmRequest request = new ArticleConfirmRequest(getAppContext());
		request.loadReserveArticles(clientData, getResponseListener());

		if (StringUtils.isEmpty(mJsonInfo)) {
			return;
		}
		// Restores earlier selections. Unparseable or empty JSON leaves selectedIds null.
		ArticlePublishInfo data = Utility.fromJson(mJsonInfo, ArticlePublishInfo.class);
		if (data == null) {
			return;
		}
		selectedIds = data.getIds();
	}


	@Override
	public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		super.onItemClick(adapter, view, position);
		ArticleListData.ArticleItem item = (ArticleListData.ArticleItem) adapter.getItem(position);
		// Rows with a null or zero id cannot be selected.
		if (item == null || item.getId() == null || item.getId() == 0) {
			return;
		}
		if (selectedIds == null) {
			selectedIds = new ArrayList<>();
		}
		Long id = item.getId();
		// Because id is a Long, remove takes the object, not a position. For example, with ids [5,
		// 9], tapping 9 leaves [5] and tapping 9 again gives [5, 9].
		if (selectedIds.contains(id)) {
			selectedIds.remove(id);
		} else {
			selectedIds.add(id);
		}

		// Rebinds every row so that every checkbox shows the current selection.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitleRes(R.string.publish_articles_reserve_list);
		UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

	}
}
