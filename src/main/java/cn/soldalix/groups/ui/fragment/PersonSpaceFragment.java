/*
 * Shows one contact's messages inside a group as a card list, with a search bar header that
 * filters by keyword and a title bar that a Handler switches between two backgrounds. onCreate
 * reads the contact and group from the fragment arguments and looks up the member record.
 * onActivityCreated then registers a content observer, picks the content Uri and starts loader 1;
 * onCreateLoader builds one ContentSearchLoader or reconfigures the existing one. The search
 * callbacks write the keyword into both the server request options and that loader. onDestroyView
 * unregisters the observer and destroys the loader.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.MessageListLoader3;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.MessageQueryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.MediaInputView;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("PersonSpaceFragment")
public class PersonSpaceFragment extends CardMessageListFragment implements Handler.Callback, SearchBar.SearchListener {

	/**
	 * Written only by handleMessage: case 2 sets it true and case 3 flips it.
	 */
	private boolean titleTransparent;
	private EditText searchEdit;
	/**
	 * Created with this fragment as callback, so posted messages arrive in handleMessage on the
	 * thread that built the fragment.
	 */
	private Handler handler27 = new Handler(this);
	private View titleBar3;
	private TextView titleText;
	private ContentChangeObserver contentObserver;
	protected DatePickerBase datePicker;
	private ContentQueries.GroupMember contactInfo;
	private String keyword;
	/**
	 * Content Uri passed to the loader and returned by getContentUri; null until onActivityCreated
	 * assigns it.
	 */
	private Uri avatarUri2;
	private String contactId;
	private String title;
	private String avatar;
	/**
	 * The one loader instance; onCreateLoader returns it again instead of building a new one.
	 */
	private MessageListLoader3.ContentSearchLoader loader2;

	@Override
	protected boolean canLoadMore() {
		// Paging is off, so the list shows only what one query returns.
		return false;
	}

	@Override
	protected void prepareOptions(GetMessageListOptions options) {
		options.setGroupNumber(groupId);
		options.setIdField("groupId");
		// Long.parseLong throws on a non-numeric id; onCreate only rejects an empty id.
		options.setUserId(Long.parseLong(contactId));
		// An empty or null keyword is sent as null, so the request carries no text filter.
		if (!StringUtils.isEmpty(keyword)) {
			options.setKeyword(keyword);
		} else {
			options.setKeyword((String) null);
		}
	}

	@Override
	protected void handleResponse(Response response) {
		if (!isAdded())
			return;

		switch (response.getRequestInfo().getRequestId()) {
		// For request 1045 a code of 1 with a non-null ts opens the report page, using ts as the
		// mid; a null ts does nothing, and any other code shows the response error.
		case 1045: {
			MessageQueryResp r = (MessageQueryResp) response.getData();
			if (r != null && r.getCode() == 1) {
				if (r.getTs() != null) {
					String url = ServerUrls.formatUrl("/rest/message/report?userId=%1$s&mid=%2$s", contactId,
							String.valueOf(r.getTs()));
					startActivity(ViewWebPage.createIntent(getActivity(), null, url));
				}
			} else {
				UIAction.showResponseError(this, getActivity(), response, 0);
			}
		}
			break;
		default:
			super.handleResponse(response);
			break;
		}
	}

	@Override
	public void onSearchCleared(SearchBar searchBar) {
		// The keyword is cleared before the reload so the options built for the request carry no
		// filter.
		keyword = null;
		loadOlderMessages2();
		if (loader2 != null) {
			loader2.setContentFilter(keyword);
			// Resetting the cursor and calling onContentChanged makes the local loader query
			// again, now without the filter.
			loader2.setCursor(null, -1L);
			loader2.onContentChanged();
		}
	}

	@Override
	public void onSearchTextChanged(SearchBar searchBar, String text) {
		// Same order as onSearchCleared, but each text change sends a new server request and a new
		// local query.
		keyword = text;
		loadOlderMessages2();
		if (loader2 != null) {
			loader2.setContentFilter(keyword);
			loader2.setCursor(null, -1L);
			loader2.onContentChanged();
		}
	}

	@Override
	public void onAtReplyClick(String userId, String name, ReplyListView replyListView) {
		isLoading = true;
		onAtClick(userId, name);
		scheduleRefresh();
	}

	@Override
	protected void openNormalPage(String pageId, String groupNumber, String groupName, String groupType,
			String contactId, String contactType, String msgId) {
		// Only pageId and contactId are used; the group is always this fragment's groupId. Request
		// code 1 makes onActivityResult close this page on RESULT_OK with data.
		Intent profileIntent = NormalActivity.buildContactProfileIntent(getActivity(), pageId, groupId, contactId,
				true);
		startActivityForResult(profileIntent, 1);
	}

	@Override
	protected void bindFooterView(ArrayList<Message2> data, View footerView) {
		super.bindFooterView(data, footerView);
		if (footerView != null) {
			// The footer holds the empty-list text, so it is visible only when data is null or
			// empty.
			UIAction.setEmptyTextRes(footerView, R.string.empty_list);
			if (data == null || data.isEmpty()) {
				footerView.setVisibility(View.VISIBLE);
			} else {
				footerView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected boolean supportsRefresh() {
		// Also passed to setExcludeSubMessages in onCreateLoader, so sub-messages stay in the
		// result.
		return false;
	}

	@Override
	protected void showNotifyDialog() {

		// Each call adds another header view; a tap on its summary view reaches onClick and
		// fetches by message id.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_with_summary, getListView(), false);
		SearchBar searchBar = (SearchBar) v.findViewById(R.id.search_bar);
		searchBar.setOnSearchListener(this);
		searchEdit = searchBar.getEditText();
		getListView().addHeaderView(v);
		v.findViewById(R.id.summary).setOnClickListener(this);
	}

	@Override
	protected void fillListOptions(GetMessageListOptions options) {
		// Sets the same fields as prepareOptions, so both request paths send identical filters.
		options.setGroupNumber(groupId);
		options.setIdField("groupId");
		options.setUserId(Long.parseLong(contactId));
		if (!StringUtils.isEmpty(keyword)) {
			options.setKeyword(keyword);
		} else {
			options.setKeyword((String) null);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.person_space;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (!isAdded()) {
			return false;
		}
		switch (msg.what) {
		case 1:
			contactInfo = ContentQueries.GroupMember.queryMember(getActivity(), groupId, contactId, getUserId2());
			if (contactInfo != null) {
				if (!StringUtils.isEmpty(contactInfo.getAvatar())) {
					avatar = contactInfo.getAvatar();
				}
				title = contactInfo.getName();
				titleText.setText(StringUtils.nullToEmpty(title));
			}
			break;
		case 2:
			if (!titleTransparent) {
				titleBar3.setBackgroundResource(R.drawable.bg_title_bar);
				titleTransparent = !titleTransparent;
				titleText.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			titleBar3.setBackgroundResource(R.drawable.bg_title_transculent);
			titleText.setVisibility(View.GONE);
			titleTransparent = !titleTransparent;
			break;
		}
		return false;
	}

	@Override
	public void onAtClick(String pageId, String contactId) {
		// Does nothing while groupId is null.
		if (groupId != null) {
			Intent profileIntent = NormalActivity.buildContactProfileIntent(getActivity(), pageId, groupId, contactId,
					true);
			startActivityForResult(profileIntent, 1);
		}
	}

	@Override
	protected void openReplyPanel(View parent) {
		super.openReplyPanel(parent);
		// The date picker is hidden when the reply panel opens.
		if (datePicker != null) {
			datePicker.hide();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing contact id closes the page before any observer or loader is set up.
		if (StringUtils.isEmpty(contactId)) {
			closeSelf();
			return;
		}
		ContentResolver r = getActivity().getContentResolver();
		// The observer is built once and reused; it gets this Handler and the code 1. Registration
		// covers descendant Uris because the flag is true.
		if (contentObserver == null) {
			contentObserver = new ContentChangeObserver(handler27, 1);
		}
		r.registerContentObserver(ProviderUris.GroupRecord.uri, true, contentObserver);
		showProgress2();
		ensureListView();
		// Viewing your own space reads the group's message Uri; another member's space reads the
		// person-space Uri.
		if (StringUtils.nullSafeEquals(contactId, getUserId2())) {
			avatarUri2 = MessageManager.getMessagesUri(groupId);
		} else
			avatarUri2 = ProviderUris.Message2.psUri;
		reloadCachedMessages();
		showProgress2();
		Bundle args = new Bundle(2);
		args.putString("group_id", schoolId);
		args.putString("group_number", groupId);
		// initLoader keeps loader 1 if it already exists; otherwise it calls onCreateLoader with
		// these two group ids.
		getLoaderManager().initLoader(1, args, this);
		getRefreshList().setRefreshing(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}
		// Only requestCode 1 with RESULT_OK and non-null data closes the page; every other result
		// goes to the parent.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 1:
				closeSelf();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_btn || id == R.id.title_right_img_btn) {
			// The right button publishes a new message in your own space and opens a chat in
			// anyone else's.
			if (StringUtils.nullSafeEquals(contactId, getUserId2()))
				startActivity(PublishMessage.buildIntent(getActivity(), schoolId, groupId, classId, groupType));
			else
				// 跳转到聊天界面
				startActivity(Chat.newDetailIntent(getActivity(), contactId, "1", title, avatar, groupId, null, false));
		} else if (id == R.id.summary) {
			if (!StringUtils.isEmpty(contactId)) {
				// Progress is shown until the reply comes back through the weakly held listener
				// into handleResponse.
				showProgress2();
				String clientContenId = contactId;
				MessageManager.getInstance(getActivity().getApplicationContext()).getMessageByMid(groupId, null,
						clientContenId, new WeakRefResponseListener(this));
			}
		} else {
			super.onClick(v);
		}

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		// With no contact id the host activity is finished and the other fields stay null.
		contactId = arg.getString("contact_id");
		if (StringUtils.isEmpty(contactId)) {
			getActivity().finish();
			return;
		} else {
			schoolId = arg.getString("group_id");
			groupId = arg.getString("group_number");
			classId = arg.getString("group_name");
			groupType = arg.getString("group_type");
			avatar = arg.getString("contact_avatar");
			title = arg.getString("title");
			contactInfo = ContentQueries.GroupMember.queryMember(getActivity(), groupId, contactId, getUserId2());
			if (contactInfo != null) {
				title = contactInfo.getName();
				if (!StringUtils.isEmpty(contactInfo.getAvatar())) {
					avatar = contactInfo.getAvatar();
				}
				// Only a member whose type is "1" is treated as admin.
				admin = "1".equals(contactInfo.getType());
			}
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The first call configures every listener and filter. Later calls only update the keyword
		// filter and force a reload.
		if (loader2 == null) {
			loader2 = new MessageListLoader3.ContentSearchLoader(getActivity(), schoolId, groupId, getUserId2(),
					isNormalType(), isFooterEnabled(), isSupportedType(), supportsReplyInput(), contactId, avatarUri2);
			loader2.setExcludeSubMessages(supportsRefresh());
			loader2.setResultListener(this);
			loader2.setStateListener(this);
			loader2.setProgressListener(this);
			loader2.setExtraIds(getExtraIds());
			loader2.setTypes(pendingIds);
			loader2.setExcludedTypes(getExcludedTypes());
			loader2.setContentFilter(keyword);
		} else {
			loader2.setContentFilter(keyword);
			loader2.onContentChanged();
		}
		return loader2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The observer is set to null so a later onActivityCreated creates and registers a new
		// one.
		if (contentObserver != null) {
			ContentResolver r = getActivity().getContentResolver();
			r.unregisterContentObserver(contentObserver);
			contentObserver = null;
		}

		getLoaderManager().destroyLoader(1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Any scroll state change hides the soft keyboard opened from the search field.
		KeyboardUtils.hideSoftInput(getActivity(), searchEdit);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
		super.onViewCreated(view, savedInstanceState);
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
		titleBar3 = view.findViewById(R.id.title_bar);
		titleText = (TextView) view.findViewById(R.id.title_text_1);
		// The title comes from the arguments or from the member record loaded in onCreate.
		titleText.setText(StringUtils.nullToEmpty(title));
		if (classId != null)
			((TextView) view.findViewById(R.id.sub_title_text)).setText(classId);
		if (!StringUtils.nullSafeEquals(contactId, getUserId2())) {
		}
	}

	@Override
	protected boolean isNotInMainHost() {
		return true;
	}

	@Override
	public boolean isReady() {
		// Ready only while the input bar exists and is visible.
		View inputView = getInputBar();
		return inputView != null && inputView.getVisibility() == View.VISIBLE;
	}

	@Override
	protected int getRole() {
		return 2;
	}

	@Override
	protected Uri getContentUri() {
		return avatarUri2;
	}
}
