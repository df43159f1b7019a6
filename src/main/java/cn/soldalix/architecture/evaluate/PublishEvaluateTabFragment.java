/*
 * Lets the user pick evaluation medals (categories) for one or more recipients and publishes them
 * as a message. onCreate reads recipients and mode flags from the fragment arguments.
 * onActivityCreated renders the recipients as a line of mentions, shows any cached categories,
 * then requests fresh ones; the response fills the medal grids. Medal taps toggle the shared
 * selectedCategories map and selectedMemberIds list, within a cap. buildMessage turns that map,
 * the mention text and the recipient lists into a Message with Praise recipients. In video-call
 * mode (from_vc), a single tap builds the message and returns it as JSON to the caller instead of
 * submitting it.
 */
package cn.soldalix.architecture.evaluate;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.EvaluateGridAdapter;
import cn.soldalix.groups.ui.fragment.EvaluateCategoryFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.DeployableGridView;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 用于发布评价 tab UI部分
 */
@FragmentName(value = "PublishEvaluateTabFragment")
public class PublishEvaluateTabFragment extends PublishMessageFragment implements
	DialogInterface.OnClickListener, View.OnClickListener, MemberGrid.OnGridItemClickListener, BackPressHandler {

    protected String groupId;
    // 群编号
    protected String groupNumber;
    /**
     * Copied from the message_type argument into Message.setType by buildMessage.
     */
    private String messageType;
    protected String groupName;
    /**
     * Recipients parsed from the json_string argument; they are mentioned by userId and sent as
     * Praise recipients by getUserIdNumber.
     */
    protected List<GroupRelationInfo> groupRelations;
    /**
     * Contact numbers from selected_ids_in; buildSelectedSummary resolves them to selectedContacts
     * through the Group2 content provider.
     */
    private ArrayList<String> selectedIds;

    // 用于保存目前选中的评价分类  Key: 分类 id  Value: 评价分类
    protected HashMap<String, CategoryResp.Category> selectedCategories;
    /**
     * Shows the recipient mention line built by buildSelectedSummary.
     */
    protected TextView usersView;
    /**
     * Ids collected while building the mention line; buildMessage sends them as the notify list
     * when non-empty.
     */
    protected ArrayList<String> mentionIds;
    /**
     * Raw mention markup, placed before the typed content in buildMessage.
     */
    protected String mentionText;
    private FaceEditText contentEdit;
    // 勋章分组容器
    private LinearLayout medalsContainer;

    /**
     * Ids of tapped medals, kept in step with selectedCategories and handed to the grid adapter so
     * it can highlight the selection.
     */
    private ArrayList<String> selectedMemberIds;
    //音视频用户列表
    private ArrayList<String> vcOnlineUserIds;
    /**
     * User from the data argument; used only in video-call or QR mode.
     */
    private User singleUser;

    private List<GroupRelationInfo> extraGroupRelations; // 额外的群组参数
    private boolean fromVc;

    /**
     * Clicks on this dialog lead to goBack in onClick(DialogInterface); it is dismissed and
     * dropped in onDestroyView.
     */
    private CustomDialog loadingDialog2;

    /**
     * Contacts resolved from selectedIds; null until buildSelectedSummary finds ids to resolve.
     */
    private ArrayList<GroupInfo2> selectedContacts;
    private View emptyView;
    // 以 18 类型打开详情的 id
    private LinkedList<String> mentionedIds;
    /**
     * Value of the from_where argument; when present it overrides the message's msgType.
     */
    private String fromWhere;

    @Override
    protected int getMaxImages() {
	return 9;
    }

    /**
     * Appends mention markup for every recipient source in a fixed order: resolved contacts, extra
     * relations, plain relations, then (video-call or QR mode only) singleUser and usersList.
     * Entries without an id or a display name are skipped. Only contacts and extra relations go
     * into mentionedIds, which NameClickListener uses to open their details as type 18.
     */
    protected void buildSelectedSummary() {
	StringBuilder sb = new StringBuilder();
	// 已选联系人
	if (selectedIds != null && !selectedIds.isEmpty()) {
	    selectedContacts = GroupInfo2.queryByNumbers(getActivity(), ProviderUris.Group2.uri,
		    getUserId(), selectedIds);
	}
	// Created lazily because every source below, and appendUserSpan, adds to it.
	if (mentionIds == null) {
	    mentionIds = new ArrayList<String>();
	}
	{
	    if (selectedContacts != null) {
		if (mentionedIds == null) {
		    mentionedIds = new LinkedList<String>();
		}
		for (GroupInfo2 contact : selectedContacts) {
		    // GroupInfo2's getGId() holds the id and getName() the display name, matching how
		    // buildMessage reads them for the recipient list.
		    String name = contact.getGId();
		    String showName = contact.getName();
		    if (StringUtils.isEmpty(name) || StringUtils.isEmpty(showName)) {
			continue;
		    }
		    sb.append(AtMentionSpans.buildMentionMarkup(showName, name, true));
		    mentionIds.add(contact.getGId());
		    mentionedIds.add(contact.getGId());
		}
	    }

	    if (Utility.isNotEmpty(extraGroupRelations)) {
		if (mentionedIds == null) {
		    mentionedIds = new LinkedList<String>();
		}
		for (GroupRelationInfo contact : extraGroupRelations) {
		    if (contact == null) {
			continue;
		    }
		    String name = String.valueOf(contact.getRelationId());
		    String showName = contact.getName();
		    if (StringUtils.isEmpty(name) || StringUtils.isEmpty(showName)) {
			continue;
		    }
		    sb.append(AtMentionSpans.buildMentionMarkup(showName, name, true));
		    mentionIds.add(name);
		    mentionedIds.add(name);
		}
	    }
	    if (groupRelations != null && !groupRelations.isEmpty()) {
		for (GroupRelationInfo contact : groupRelations) {
		    if (contact == null) {
			continue;
		    }
		    String name = contact.getUserId();
		    String showName = contact.getName();
		    if (StringUtils.isEmpty(name) || StringUtils.isEmpty(showName)) {
			continue;
		    }
		    sb.append(AtMentionSpans.buildMentionMarkup(showName, name, true));
		    // Plain relations are not added to mentionedIds, so tapping their names opens details
		    // as type 2.
		    mentionIds.add(name);
		}
	    }
	    if (fromVc || extraQrcode) {
		if (singleUser != null) {
		    appendUserSpan(singleUser, sb);
		}
		if (Utility.isNotEmpty(usersList)) {
		    for (User user : usersList) {
			appendUserSpan(user, sb);
		    }
		}
	    }
	    // Only a non-empty summary updates mentionText and usersView; with no recipients both keep
	    // their previous state.
	    if (sb.length() > 0) {
		mentionText = sb.toString();
		// A NameClickListener is stored under custom_id before the markup is rendered as spans,
		// and the movement method is set so the spans can receive taps.
		usersView.setTag(R.id.custom_id, new NameClickListener());
		usersView.setText(AtMentionSpans.applyMentionSpans(getActivity(), sb.toString()));
		usersView.setMovementMethod(LinkMovementMethod.getInstance());
	    }
	}
    }

    /**
     * From the team_type argument, defaulting to -1; returned with the video-call result.
     */
    private Integer teamType;

    /**
     * A type 18 user is mentioned by getId, any other type by getUserId. A user with an empty type
     * is skipped entirely, adding neither markup nor an id.
     */
    private void appendUserSpan(User singleUser, StringBuilder sb) {
	if (!StringUtils.isEmpty(singleUser.getType())) {
	    if ("18".equals(singleUser.getType())) {
		// 18 类型取 id
		mentionIds.add(String.valueOf(singleUser.getId()));
		sb.append(AtMentionSpans.buildMentionMarkup(singleUser.getName(), String.valueOf(singleUser.getId()), true));

	    } else {
		// 其他类型取 userId
		mentionIds.add(singleUser.getUserId());
		sb.append(AtMentionSpans.buildMentionMarkup(singleUser.getName(), singleUser.getUserId(), true));
	    }
	}
    }

    /**
     * Builds a Praise with status 1 using the same id rule as appendUserSpan. With an empty type
     * no user id is set, but the Praise is still added. Long.valueOf throws NumberFormatException
     * if a non-18 userId is not numeric.
     */
    private void addUserRecipient(User singleUser, List<Praise> praiseList) {
	Praise data = new Praise();
	if (!StringUtils.isEmpty(singleUser.getType())) {
	    if ("18".equals(singleUser.getType())) {
		data.setUserId(singleUser.getId());
	    } else {
		data.setUserId(Long.valueOf(singleUser.getUserId()));
	    }
	}
	data.setName(singleUser.getName());
	data.setStatus("1");
	data.setAvatar(singleUser.getAvatar());
	if (!StringUtils.isEmpty(singleUser.getType())) {
	    data.setUserType(singleUser.getType());
	}
	praiseList.add(data);
    }

    /**
     * Users from the datas argument; used only in video-call or QR mode.
     */
    private ArrayList<User> usersList;
    private boolean extraQrcode;

    /**
     * Always false here, so the OK button stays visible and onMedalClick never submits directly.
     */
    private boolean isReadOnly() {
	return false;
    }

    /**
     * 显示评价分类信息
     *
     * @param cs 从缓存或网络获取的分类对象
     */
    protected synchronized void showMedalGroups(List<Category> cs) {
	// An empty or null list returns before clearing, so the current grids stay on screen.
	if (cs == null || cs.isEmpty()) {
	    return;
	}
	medalsContainer.removeAllViews();
	// Keyed by parent name in insertion order, so groups appear in input order. Parents without
	// children are dropped. Two parents with the same name keep only the later child list, in the
	// earlier position.
	LinkedHashMap<String, List<Category>> map = new LinkedHashMap<String, List<Category>>();
	for (Category category : cs) {
	    if (category.getChilds() == null || category.getChilds().isEmpty()) {
		continue;
	    }
	    map.put(category.getName(), category.getChilds());
	}

	// If no parent had children, the container was already cleared above and stays empty.
	if (map.isEmpty()) {
	    return;
	}

	// Zero-based group index passed to each section, e.g. three parents get 0, 1 and 2.
	int count = 0;
	Iterator<Map.Entry<String, List<Category>>> iterator = map.entrySet().iterator();
	LayoutInflater inflater = LayoutInflater.from(getActivity());
	while (iterator.hasNext()) {
	    Map.Entry<String, List<Category>> entry = iterator.next();
	    addMedalGroup(inflater, entry.getKey(), entry.getValue(), count);
	    count++;
	}
	map.clear();
    }

    /**
     * 添加一个勋章组
     *
     * @param inflater {@link android.view.LayoutInflater}
     * @param title    组的名称
     * @param data     组的数据
     * @return 生成的视图指针
     */
    protected View addMedalGroup(LayoutInflater inflater, String title, List<Category> data, int groupIndex) {
	// Inflated without attaching, then added explicitly below. Each grid reports taps to its own
	// MemberItemListener, which forwards to onMedalClick.
	DeployableGridView dgv = (DeployableGridView) inflater.inflate(R.layout.deployable_gridview,
		medalsContainer, false);
	dgv.bindSection(new MemberItemListener(), data, title, groupIndex);
	medalsContainer.addView(dgv);
	return dgv;
    }

    /**
     * Returns null, after showing a toast, when no medal is selected or the recipient list is
     * empty; it also returns null when super.buildMessage does. Example: with mentionText M and
     * typed text "Good job", the content becomes M, a newline, then "Good job"; with no typed text
     * it is just M.
     */
    @Override
    protected Message buildMessage(boolean showWarning) {
	String content = null;
	if (contentEdit != null) {
	    content = contentEdit.getText().toString().trim();
	    // isEditingExisting returns true in this class, so this empty-content check only applies
	    // in subclasses that override it.
	    if (!isEditingExisting() &&
		    StringUtils.isEmpty(content) &&
		    (getSelectedImages() == null || getSelectedImages().isEmpty()) &&
		    showWarning) {
		showLongToastRes(R.string.publish_evaluate_err_empty_content);

		return null;
	    }

	    if (!StringUtils.isEmpty(content)) {
		content = mentionText + "\n" + content;
	    } else {
		content = mentionText;
	    }
	}

	// Checked before super.buildMessage, so the base validation does not run when no medal is
	// chosen and a warning is wanted.
	if ((selectedCategories == null || selectedCategories.isEmpty()) && showWarning) {
	    showLongToastRes(R.string.publish_evaluate_err_empty_selected_medal);

	    return null;
	}

	Message data = super.buildMessage(showWarning);
	if (data == null) {
	    return data;
	}

	Utility.fillMessageSender(data);
	if (mentionIds != null && !mentionIds.isEmpty()) {
	    data.setNotify(mentionIds);
	}
	data.setType(messageType);
	// The group id field carries groupNumber, not groupId.
	data.setGroupId(groupNumber);
	data.setContent(content);

	if (!StringUtils.isEmpty(getMessageTypeOverride())) {
	    data.setMsgType(getMessageTypeOverride());
	}

	Category selectedCategory = null;

	CategoryResp.Category selected = new CategoryResp.Category();
	List<CategoryResp.Category> selectedDatas = new ArrayList<CategoryResp.Category>();

	{
	    int count = 0;
	    // HashMap order is unspecified, so the first category is whichever the map yields first,
	    // not necessarily the first one tapped. Every selected category still goes into datas.
	    Iterator<Map.Entry<String, CategoryResp.Category>> iterator = selectedCategories.entrySet().iterator();
	    while (iterator.hasNext()) {
		Map.Entry<String, Category> entry = iterator.next();
		if (count == 0) {
		    selectedCategory = entry.getValue();
		}
		selectedDatas.add(entry.getValue());
		count++;
	    }

	}

        /*
	    只取选中列表的第一个
         */
	if (selectedCategory == null) {
	    // Reached when showWarning is false and nothing is selected; it still shows a toast and
	    // returns null.
	    showLongToastRes(R.string.publish_evaluate_err_empty_selected_medal);
	    return null;

	} else {
	    //赋予id,名称,logo信息
	    selected.setId(selectedCategory.getId());
	    selected.setName(selectedCategory.getName());
	    selected.setLogo(selectedCategory.getLogo());
	    selected.setParentName(selectedCategory.getParentName());
	    selected.setExtension(selectedCategory.getExtension());
	    selected.setValue(selectedCategory.getValue());
	}

	selected.setDatas(selectedDatas);
	// The first category, carrying all selections in datas, is serialized as JSON into
	// extensionType.
	data.setExtensionType(selected.toJson());

	// Recipients are added in order: resolved contacts, extra relations, plain relations, then
	// users in video-call or QR mode.
	List<Praise> praiseList = new ArrayList<Praise>();

	// 已选联系人
	if (selectedContacts != null && !selectedContacts.isEmpty()) {
	    for (GroupInfo2 groupInfo : selectedContacts) {
		Praise praiseData = new Praise();
		// Long.parseLong throws NumberFormatException on a non-numeric gid.
		praiseData.setUserId(Long.parseLong(groupInfo.getGId()));
		praiseData.setName(groupInfo.getName());
		praiseData.setStatus("1");
		praiseData.setAvatar(groupInfo.getType());
		if (!StringUtils.isEmpty(groupInfo.getSN())) {
		    praiseData.setUserType(groupInfo.getSN());
		}
		praiseList.add(praiseData);
	    }
	}

	if (extraGroupRelations != null && !extraGroupRelations.isEmpty()) {
	    for (GroupRelationInfo groupInfo : extraGroupRelations) {
		Praise praiseData = new Praise();
		praiseData.setUserId(groupInfo.getRelationId());
		praiseData.setName(groupInfo.getName());
		praiseData.setStatus("1");
		praiseData.setAvatar(groupInfo.getAvatar());
		if (!StringUtils.isEmpty(groupInfo.getRelationType())) {
		    praiseData.setUserType(groupInfo.getRelationType());
		}
		praiseList.add(praiseData);
	    }
	}

	//普通评价中传递过来的参数
	if (groupRelations != null && !groupRelations.isEmpty()) {
	    for (GroupRelationInfo groupInfo : groupRelations) {
		Praise praiseData = new Praise();
		praiseData.setUserId(groupInfo.getUserIdNumber());
		praiseData.setName(groupInfo.getName());
		praiseData.setStatus("1");
		praiseData.setAvatar(groupInfo.getAvatar());
		if (!StringUtils.isEmpty(groupInfo.getUserType())) {
		    praiseData.setUserType(groupInfo.getUserType());
		}
		praiseList.add(praiseData);
	    }
	}
	//视频中传递过来的已经在线用户
	if (fromVc && vcOnlineUserIds != null && !vcOnlineUserIds.isEmpty()) {
	    data.setUserIds(vcOnlineUserIds);
	}
	if (fromVc || extraQrcode) {
	    if (singleUser != null) {
		addUserRecipient(singleUser, praiseList);
	    }
	    if (Utility.isNotEmpty(usersList)) {
		for (User user : usersList) {
		    addUserRecipient(user, praiseList);
		}
	    }
	}

	// Set before the emptiness check; an empty list makes the whole build fail with a toast.
	data.setToUsers(praiseList);
	// 发布评价，接收人不能为空
	if (praiseList.isEmpty()) {
	    showLongToastRes(R.string.please_select_encourage_person_tip);
	    return null;
	}
	// A new uuid is generated on every successful build.
	data.setUuid(MessageManager.newUuid());

	return data;
    }

    @Override
    public void onResponse(Response response) {
	if (!isAdded()) {
	    return;
	}
	switch (response.getRequestInfo().getRequestId()) {
	    case 1026: {
		hideProgress();
		MessageListResp data = (MessageListResp) response.getData();
		if (data != null && data.getCode() == 1) {
		    finishAfterSave();
		    break;
		}
		UIAction.showResponseError(this, getActivity(), response, 0);
		onSubmitFailed(response);
		break;
	    }
	    case 1280:
	    case 1320:
	    case 1322: {
		CategoryResp data = (CategoryResp) response.getData();
		if (data != null && data.getCode() == 1) {
		    if (Utility.isNotEmpty(data.getCategories())) {
			showMedalGroups(data.getCategories());
			refreshViews();
		    }
		    // A zero remainder leaves remainScoreView as it was; a non-zero value shows it with
		    // the formatted amount.
		    Double remain = NumberUtils.unboxDouble(data.remainScore);
		    if (remain.doubleValue() != 0.0 && ViewUtil.isNotNull(remainScoreView)) {
			remainScoreView.setVisibility(View.VISIBLE);
			remainScoreView.setText(getString(R.string.remain_score_fmt, remain));
		    }
		    break;
		}
		UIAction.showResponseError(this, getActivity(), response, 0);
		break;
	    }
	    default:
		super.onResponse(response);
		break;
	}
    }

    /**
     * Ignores items that are not categories or have a null id. canSelect only limits ids not yet
     * selected, so a selected medal can always be deselected. The id list and the category map are
     * toggled with the same key so they stay in step.
     */
    public void onMedalClick(MemberGrid grid, Object item) {
	if (!(item instanceof CategoryResp.Category)) {
	    return;
	}
	CategoryResp.Category category = (CategoryResp.Category) item;
	Long id = category.getId();
	if (id == null) {
	    return;
	}
	String key = String.valueOf(id);
	if (!canSelect(key)) {
	    return;
	}
	if (selectedMemberIds == null) {
	    selectedMemberIds = new ArrayList<String>();
	}
	toggleId(selectedMemberIds, key, category);
	toggleCategory(key, category, null);
	((EvaluateGridAdapter) grid.getMembers()).setSelectedIds(selectedMemberIds);
	((MemberGridExtGridView) grid).refresh();
	// In video-call mode canSelect caps the selection at one medal, so each accepted tap builds a
	// message with that medal. If buildMessage returns null, for example with no recipients, the
	// selection stays and the screen stays open.
	if (fromVc) {
	    // 视频中直接返回评价内容
	    Message message = buildMessage(true);
	    if (message != null) {
		MessageWrapper wrapper = new MessageWrapper();
		wrapper.setMessage(message);
		String json = wrapper.toJson();
		if (!StringUtils.isEmpty(json)) {
		    Intent intent = new Intent();
		    intent.putExtra("text", json);
		    intent.putExtra("team_type", teamType);
		    setResultAndFinish(intent);
		}
	    }
	} else if (isReadOnly()) {
	    submitMessage();
	}
    }

    /**
     * Adds the category under id if absent, otherwise removes it, so a second tap on the same
     * medal deselects it.
     */
    public void toggleCategory(String id, CategoryResp.Category category, EvaluateCategoryFragment fragment) {
	if (selectedCategories == null) {
	    selectedCategories = new HashMap<String, CategoryResp.Category>();
	}
	if (!selectedCategories.containsKey(id)) {
	    selectedCategories.put(id, category);
	} else {
	    selectedCategories.remove(id);
	}
    }

    /**
     * The id is a String, so remove(Object) drops the first equal entry rather than an index.
     */
    protected void toggleId(ArrayList<String> ids, String id, CategoryResp.Category category) {
	if (ids.contains(id)) {
	    ids.remove(id);
	} else {
	    ids.add(id);
	}
    }

    /**
     * 检查是否还能选中该分类, 超出上限时提示
     */
    public boolean canSelect(String id) {
	// Example: outside video-call mode with 99 medals selected, tapping a 100th shows the tip with
	// 99 and returns false. In video-call mode the limit is 1.
	boolean result = true;
	if (selectedCategories == null) {
	    selectedCategories = new HashMap<String, CategoryResp.Category>();
	}
	if (!selectedCategories.containsKey(id)) {
	    if (fromVc && selectedCategories.size() >= 1) {
		showShortToast(getString(R.string.publish_evaluate_max_count_tip, Integer.valueOf(1)));
		result = false;
	    } else if (selectedCategories.size() >= 99) {
		showShortToast(getString(R.string.publish_evaluate_max_count_tip, Integer.valueOf(99)));
		result = false;
	    }
	}
	return result;
    }

    /**
     * Called after a failed submit response; does nothing here, so subclasses can override it.
     */
    protected void onSubmitFailed(Response response) {
    }

    /**
     * 是否是编辑修改
     *
     * @return 是: 则返回true 否则为false
     */
    @Override
    protected boolean isEditingExisting() {
	return true;
    }

    @Override
    protected boolean isNotInMainHost() {
	if (fromVc) {
	    return false;
	}
	return super.isNotInMainHost();
    }

    @Override
    protected void hideKeyboard() {
	KeyboardUtils.hideSoftInput(getActivity(), getView());
    }

    /**
     * True here, so onViewCreated shows the footer again even after the text wrapper branch hid
     * it.
     */
    protected boolean isFooterVisible() {
	return true;
    }

    /**
     * False here, so onViewCreated hides the input area and disables the content editor.
     */
    protected boolean isTextWrapperVisible() {
	return false;
    }

    /**
     * 获取评价分类列表
     */
    protected void loadCategoriesRemote() {
	// Uses the application context; the result comes back through onResponse.
	new CategoryLogic(getActivity().getApplicationContext())
		.requestEvaluationCategory(getUserId(), getCategoryType(), groupNumber, new WeakRefResponseListener(this));
    }

    private TextView remainScoreView;

    /**
     * 获取评价分类类型
     *
     * @return 分类类型
     */
    public String getCategoryType() {
	//评价
	return "4";
    }

    /**
     * 通知关闭页面并返回
     */
    protected void finishAfterSave() {
	// Sends the close action locally, then finishes with an empty result intent.
	LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(
		"cn.soldalix.yjl.ly.action.CLOSE_FRAGMENT"));
	setResultAndFinish(new Intent());
    }


    /*
        返回键触发
     */
    @Override
    public boolean onBackPressed() {
	goBack();
	return true;
    }

    @Override
    protected int getHintRes() {
	if (isEditingExisting()) {
	    //可选
	    return R.string.publish_evaluate_hint_content_optional;

	} else {
	    //必填
	    return R.string.publish_evaluate_hint_content_should;
	}
    }

    @Override
    protected boolean isDraftEnabled() {
	return false;
    }

    @Override
    protected boolean isExitConfirmEnabled() {
	return true;
    }

    @Override
    protected boolean hasContent() {
	return groupRelations != null && !groupRelations.isEmpty()
		|| selectedCategories != null && !selectedCategories.isEmpty()
		|| selectedIds != null && !selectedIds.isEmpty()
		|| Utility.isNotEmpty(extraGroupRelations)
		|| !StringUtils.isEmpty(contentEdit.getText().toString());
    }

    @Override
    protected int getLayoutRes() {
	return R.layout.publish_evaluate;
    }

    /**
     * 读取缓存的评价分类
     */
    protected CategoryResp loadCachedCategories() {
	// The cache key uses the user, the group number and the category type, with the remaining
	// parts null.
	String key = CategoryLogic.buildCategoryFileName(getUserId(), groupNumber, null, getCategoryType(), null, null, null, null);
	return Utility.loadCacheJson(getActivity(), getUserId(), key, CategoryResp.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	buildSelectedSummary();
	refreshViews();
	loadCategories();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	if (dialog == loadingDialog2) {
	    goBack();
	}
    }

    @Override
    public void onClick(View view) {
	if (view.getId() == R.id.title_left_img_btn) {
	    goBack();
	} else {
	    super.onClick(view);
	}
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
	// getArguments must be non-null. Most values are read only when their key is present, so
	// fields keep their defaults otherwise. teamType defaults to -1 and usersList is null when
	// absent.
	super.onCreate(savedInstanceState);
	Bundle arguments = getArguments();
	if (arguments.containsKey("group_id")) {
	    groupId = arguments.getString("group_id");
	}
	if (arguments.containsKey("group_number")) {
	    groupNumber = arguments.getString("group_number");
	}
	if (arguments.containsKey("group_name")) {
	    groupName = arguments.getString("group_name");
	}
	if (arguments.containsKey("message_type")) {
	    messageType = arguments.getString("message_type");
	}
	if (arguments.containsKey("extra_groups")) {
	    String json = arguments.getString("extra_groups");
	    if (!StringUtils.isEmpty(json)) {
		extraGroupRelations = Utility.parseJsonList(json, GroupRelationInfo.class);
	    }
	}
	if (arguments.containsKey("json_string")) {
	    String json = arguments.getString("json_string");
	    if (!StringUtils.isEmpty(json)) {
		groupRelations = Utility.parseJsonList(json, GroupRelationInfo.class);
	    }
	}
	if (arguments.containsKey("selected_ids_in")) {
	    selectedIds = arguments.getStringArrayList("selected_ids_in");
	}
	if (arguments.containsKey("from_vc")) {
	    fromVc = arguments.getBoolean("from_vc", false);
	}
	if (arguments.containsKey("vc_online_users")) {
	    vcOnlineUserIds = arguments.getStringArrayList("vc_online_users");
	}
	if (arguments.containsKey("data")) {
	    singleUser = (User) arguments.getSerializable("data");
	}
	teamType = arguments.getInt("team_type", -1);
	usersList = (ArrayList<User>) arguments.getSerializable("datas");
	extraQrcode = arguments.getBoolean("extra_qrcode", false);
	fromWhere = arguments.getString("from_where");
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	if (loadingDialog2 != null) {
	    if (loadingDialog2.isShowing()) {
		loadingDialog2.dismiss();
	    }
	    loadingDialog2 = null;
	}
    }

    @Override
    public void onResume() {
	// Video-call mode forces landscape and hides the system UI on every resume.
	super.onResume();
	if (fromVc) {
	    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    KeyboardUtils.hideSystemUi(getActivity().getWindow());
	}
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	UIAction.setFragmentTitleRes(this, R.string.publish_evaluate_title);
	UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
	UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
	ImageButton okButton = UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
	if (isReadOnly()) {
	    okButton.setVisibility(View.GONE);
	}
	usersView = (TextView) view.findViewById(R.id.users);
	contentEdit = (FaceEditText) getContentEditText();
	contentEdit.setMaxLines(5);
	view.findViewById(R.id.at).setVisibility(View.GONE);
	view.findViewById(R.id.tag).setVisibility(View.GONE);
	view.findViewById(R.id.record).setVisibility(View.GONE);
	view.findViewById(R.id.file).setVisibility(View.GONE);
	view.findViewById(R.id.visual_range).setVisibility(View.GONE);
	medalsContainer = (LinearLayout) view.findViewById(R.id.medals);
	if (extraView != null) {
	    extraView.setVisibility(View.GONE);
	}
	emptyView = view.findViewById(R.id.empty_view);
	if (!isTextWrapperVisible()) {
	    view.findViewById(R.id.text_wrapper).setVisibility(View.GONE);
	    view.findViewById(R.id.image_grid).setVisibility(View.GONE);
	    view.findViewById(R.id.footer).setVisibility(View.GONE);
	    // 隐藏输入区时把输入框的上边距移给联系人视图
	    ViewGroup.MarginLayoutParams usersParams = (ViewGroup.MarginLayoutParams) usersView.getLayoutParams();
	    ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) contentEdit.getLayoutParams();
	    usersParams.bottomMargin = contentParams.topMargin;
	    contentParams.topMargin = 0;
	    getContentEditText().setEnabled(false);
	} else {
	    view.findViewById(R.id.text_wrapper).setVisibility(View.VISIBLE);
	    view.findViewById(R.id.image_grid).setVisibility(View.VISIBLE);
	    view.findViewById(R.id.footer).setVisibility(View.VISIBLE);
	}
	// Runs after the branch above, so the footer is shown with image picking hidden and the visual
	// range visible, even when the text wrapper was hidden.
	if (isFooterVisible()) {
	    ViewGroup footer = (ViewGroup) view.findViewById(R.id.footer);
	    footer.setVisibility(View.VISIBLE);
	    footer.findViewById(R.id.pick_image).setVisibility(View.GONE);
	    footer.findViewById(R.id.visual_range).setVisibility(View.VISIBLE);
	}
	remainScoreView = (TextView) view.findViewById(R.id.remainScore);
    }

    /** Shows the empty view while no medal group is listed. */
    private void refreshViews() {
	boolean empty = medalsContainer == null || medalsContainer.getChildCount() == 0;
	if (emptyView != null) {
	    emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}
    }

    /** A tap on a medal of a member grid bound with this screen as its listener. */
    @Override
    public boolean onGridItemClick(MemberGrid grid, int position, int itemViewType, View view, Object item) {
	onMedalClick(grid, item);
	return false;
    }

    /**
     * 先显示缓存的分类, 再请求网络
     */
    protected void loadCategories() {
	CategoryResp resp = loadCachedCategories();
	if (resp != null) {
	    showMedalGroups(resp.getCategories());
	}
	refreshViews();
	loadCategoriesRemote();
    }

    protected String getMessageTypeOverride() {
	return fromWhere != null ? fromWhere : null;
    }

    /**
     * Builds only the base message, without this class's medal and recipient checks.
     */
    public Message buildBaseMessage() {
	return super.buildMessage(true);
    }

    /**
     * Opens the tapped user's details, with type 18 for ids in mentionedIds and type 2 for the
     * rest.
     */
    public class NameClickListener {
	public void onNameClick(View view, String id) {
	    boolean isMentioned = mentionedIds != null && mentionedIds.contains(id);
	    Intent intent = NormalActivity.createUserDetailIntent(getActivity(), id, null, groupNumber);
	    NormalActivity.setUserType(intent, isMentioned ? "18" : "2");
	    startActivity(intent);
	}
    }

    /**
     * Attached to each medal section and forwards taps to onMedalClick; returning false leaves
     * further handling to the grid.
     */
    private class MemberItemListener implements MemberGrid.OnGridItemClickListener {
	@Override
	public boolean onGridItemClick(MemberGrid grid, int position, int section, View view, Object item) {
	    onMedalClick(grid, item);
	    return false;
	}
    }

}
