/*
 * Shows the parent SearchMessageFragment's search results with the share entry and footer hidden
 * and the search type set on list requests. For source type 7, a card for the source message sits
 * above the list, filled from the local store or, when absent, after a server lookup whose 1034
 * reply refills it. The card text splits into a seven-line part and an overflow view, with the
 * split size cached per user. The right title button opens a group filter whose result becomes a
 * comma list in searchOptions; cached rows are then deleted and reloaded. A status 1 source
 * message lets the parent's headerView hide and show with scroll direction.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageQueries;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ProviderUris.Attachment;
import cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectNoticeGroup;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SiteShareMessageListFragment")

public class SiteShareMessageListFragment extends SearchMessageFragment {

    /**
     * The source-message card added in showNotifyDialog; it is null until then, so
     * addNotifyEntryHeader returns early before it exists.
     */
    private View headerView8;
    /**
     * Turns on scroll hiding of the parent's headerView; it is set only when the source message
     * has status "1".
     */
    private boolean scrollFadeEnabled = false;
    /**
     * The message shown in the card; the new_msg button does nothing while it is null.
     */
    private Message2 currentMessage4;
    /**
     * Copied from searchOptions in showNotifyDialog and used for both the local query and the
     * server lookup.
     */
    private String sourceId;

    /**
     * Groups from the last filter result; they also become the preselection handed back to the
     * filter screen.
     */
    private List<GroupInfo> groupList;

    /**
     * Group ids sent as the filter; groups of type "3" or "4" are never added.
     */
    private ArrayList<String> selectedGroupIds;
    /**
     * Starts true, so the filter screen first opens with all groups selected and no ids are sent.
     */
    private boolean selectAll = true;

    @Override
    protected void setupShareEntry(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }


    @Override
    protected void prepareOptions(GetMessageListOptions o) {
        super.prepareOptions(o);
        // The search type is copied here and again in fillListOptions, so both option paths carry
        // it.
        o.setSearchType(searchOptions.getSearchType());
    }

    @Override
    protected boolean isNormalType() {
        return false;
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    protected void showNotifyDialog() {
        // Only source type 7 gets the card; other searches keep a plain list.
        if (searchOptions == null || 7 != searchOptions.getSourceType()) {
            return;
        }


        sourceId = searchOptions.getSourceId();

        // 添加头部
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.site_messsage_header_view , getListView(), false);
        // Card and divider go in as non-selectable headers, the card first so the divider sits
        // below it.
        getListView().addHeaderView(view, getListView(), false);
        View divider = new View(getActivity());
        divider.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.card_message_list_divider_height));
        getListView().addHeaderView(divider, null, false);
        headerView8 = view;

        // Fills the card at once from the local store, or hides it and asks the server.
        addNotifyEntryHeader();
    }

    /**
     * Sets the card icon from the message's last image. If currentMessage4 has status "1", it also
     * shows the parent's headerView and turns on scroll hiding.
     */
    private void resendMessage(Message2 message) {
        ImageView iconView = (ImageView) headerView8.findViewById(R.id.style_icon);

        List<AttachmentRecord> imag = message.getImages();
        if (imag != null && !imag.isEmpty()) {
            // The last image in the list is the one shown; a null entry there hides the icon.
            AttachmentRecord img = imag.get(imag.size() - 1);
            if (img == null) {
                iconView.setVisibility(View.GONE);
            } else {
                // The icon address comes from getRUri, and is resolved to a full file URL only
                // when non-empty.
                String url = img.getRUri();
                if (!StringUtils.isEmpty(url)) {
                    url = ServerUrls.resolveFileUrl(url);
                }
                iconView.setVisibility(View.VISIBLE);
                ImageDisplayUtils.displayImage(iconView, url);
                // addNotifyEntryHeader sets currentMessage4 before calling this, so here it is the
                // same message as the argument.
                if(currentMessage4 != null){
                    final String status = currentMessage4.getStatus();
                    if ("1".equals(status)) {
                        headerView.setVisibility(View.VISIBLE);
                        scrollFadeEnabled = true;
                    }
                }
            }
        } else {
            iconView.setVisibility(View.GONE);
        }

    }

    /**
     * Runs from showNotifyDialog and again on a code 1 reply to 1034. If the message is not in the
     * local store, the card hides and a server query is sent; otherwise the card is filled from
     * it.
     */
    private void addNotifyEntryHeader() {
        if (headerView8 == null) {
            return;
        }
        if (searchOptions == null) {
            headerView8.setVisibility(View.GONE);
        } else {
            String msgId = searchOptions.getMsgId();
            Message2 notify = MessageQueries.queryMessageDetail(getActivity(), null, sourceId, msgId, getUserId2());
            if (notify == null) {
                headerView8.setVisibility(View.GONE);
                MessageManager.getInstance(getActivity().getApplicationContext())
                        .queryMessageById(sourceId, groupId, getUserId2(), new WeakRefResponseListener(this));
            } else {
                headerView8.setVisibility(View.VISIBLE);
                // The one message is wrapped in a list and an id array so attachMessageExtras can
                // add its extras before the icon is read from getImages.
                ArrayList<Message2> list = new ArrayList<Message2>();
                list.add(notify);
                String[] ids = new String[1];
                ids[0] = notify.getMsgId();
                MessageQueries.attachMessageExtras(getActivity(), Attachment.uri, ids, getUserId2(), list, null);
                currentMessage4 = notify;
                ((TextView) headerView8.findViewById(R.id.business_name)).setText(
                        StringUtils.nullToEmpty(currentMessage4.getTitle()));

                final TextView content = (TextView) (headerView8.findViewById(R.id.style_content));


                final TextView mulTextView = (TextView) headerView8.findViewById(R.id.multi_text);

                resendMessage(notify);

                if (content != null) {
                    // A saved count above zero means an earlier layout pass measured how much text
                    // fits in seven lines for this user; zero or less sends the text through the
                    // measuring path below.
                    int count = UserSettings.getSiteCharSingleLineCount(getActivity(), getUserId2());

                    if (count > 0) {

                        String text = StringUtils.nullToEmpty(notify.getContent());
                        if (StringUtils.isEmpty(text)) {
                            // Empty content clears the card text and hides the overflow view.
                            content.setText("");
                            mulTextView.setVisibility(View.GONE);
                        } else {

                            // Text shorter than the count fits in the card. Longer text is cut at
                            // count. The rest, everything after the card's part, goes to the extra
                            // text view.
                            if (Utility.getByteLength(text) < count) {
                                // Example: count 40 and text of 30 bytes fits whole in the card,
                                // and the overflow stays hidden.
                                content.setText(text);
                                mulTextView.setVisibility(View.GONE);
                            } else {
                                // Example: count 40 and text of 60 bytes cuts the card part with
                                // truncateByWidth at 40, and the rest goes to multi_text. At
                                // exactly 40 bytes the cut still runs, but 40 < 40 fails and the
                                // overflow stays hidden.
                                String subStr = Utility.truncateByWidth(text, 0, count);
                                content.setText(subStr);


                                if (count < Utility.getByteLength(text)) {
                                    // The remainder is taken by character index from the end of
                                    // the card part, not by byte count.
                                    subStr = text.substring(subStr.length());

                                    if (!StringUtils.isEmpty(subStr)) {
                                        mulTextView.setText(subStr);
                                        mulTextView.setVisibility(View.VISIBLE);
                                    } else {
                                        mulTextView.setVisibility(View.GONE);
                                    }
                                } else {
                                    mulTextView.setVisibility(View.GONE);
                                }
                            }

                        }
                    } else {

                        // The full text is set first so the layout can count its lines.
                        content.setText(StringUtils.nullToEmpty(notify.getContent()));

                        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Text over seven lines is cut. For example, ten lines keep lines
                                // one to seven in the card, and the last three go to multi_text.
                                if (content.getLineCount() > 7) {
                                    // 获取第8行的起始位置

                                    int offset2 = content.getLayout().getLineStart(7);

                                    String text = content.getText().toString();

                                    content.setText(text.substring(0, offset2));

                                    // The byte length of the kept seven lines becomes the user's
                                    // count, so later cards split without waiting for layout.
                                    int count = Utility.getByteLength(content.getText());
                                    UserSettings.setSiteCharSingleLineCount(getActivity(), getUserId2(), count);
                                    if (offset2 < text.length()) {

                                        // The overflow runs to the end of the text.
                                        text = text.substring(offset2, text.length());

                                        if(!StringUtils.isEmpty(text)){
                                            mulTextView.setText(text);
                                            mulTextView.setVisibility(View.VISIBLE);
                                        }else {
                                            mulTextView.setVisibility(View.GONE);
                                        }

                                    } else {
                                        mulTextView.setVisibility(View.GONE);
                                    }

                                } else {
                                    if (mulTextView != null) {
                                        mulTextView.setVisibility(View.GONE);
                                    }
                                }
                                // The listener removes itself after its first call, so the cut
                                // runs once even though the setText above triggers another layout.
                                content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                    }
                }

            }
        }

    }


    @Override
    protected void handleResponse(Response response) {
        // Replies after detach are dropped. A 1034 reply is consumed here and never reaches the
        // parent, and any code other than 1 changes nothing.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1034:
                MessageListResp data = (MessageListResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    addNotifyEntryHeader();
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected void bindFooterView(ArrayList<Message2> m, View footerView) {
        // The parent's footer is always hidden here, whatever the messages.
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void fillListOptions(GetMessageListOptions o) {
        super.fillListOptions(o);
        o.setSearchType(searchOptions.getSearchType());


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // headerView belongs to the parent; it is shown here only if a status "1" source message
        // was already loaded by this point.
        if (headerView != null) {

            if(currentMessage4 != null){
                final String status = currentMessage4.getStatus();
                if ("1".equals(status)) {
                    headerView.setVisibility(View.VISIBLE);
                    scrollFadeEnabled = true;
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // A cancelled result or missing data goes to the parent unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 36865:
                    // Reloads the list after returning from the screen opened by new_msg.
                    loadOlderMessages2();
                    break;
                case 36965:
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }

                    // The chosen groups come back as GroupResp text; empty or unparseable text
                    // returns with no change.
                    GroupResp response = GroupResp.parseResp(text);
                    if (response == null) {
                        return;
                    }
                    groupList = response.getGroups();

                    selectAll = data.getBooleanExtra("select_all", false);

                    // Select all empties the id list, which below leads to an empty filter string.
                    if (selectAll) {
                        if (selectedGroupIds != null) {
                            selectedGroupIds.clear();
                        }
                    } else {
                        if (groupList != null && !groupList.isEmpty()) {
                            if (selectedGroupIds == null) {
                                selectedGroupIds = new ArrayList<>();
                            }
                            selectedGroupIds.clear();
                            for (GroupInfo g : groupList) {
                                final String sourceType = g.getType();
                                // Groups of type "3" and "4" stay in groupList but are left out of
                                // the filter.
                                if (!"3".equals(sourceType) && !"4".equals(sourceType)) {
                                    selectedGroupIds.add(g.getGroupId());
                                }
                            }
                        }
                    }

                    if (selectedGroupIds != null && !selectedGroupIds.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        for (String id : selectedGroupIds) {
                            sb.append(id).append(",");
                        }
                        // Drops the trailing comma: ids 12 and 34 build "12,34," and then "12,34".
                        sb.deleteCharAt(sb.length() - 1);
                        searchOptions.setSelectedGroupIds(sb.toString());
                    } else {
                        searchOptions.setSelectedGroupIds("");
                    }

                    // 删除消息
                    getActivity().getContentResolver().delete(getContentUri(), null, null);
                    // The cached rows at getContentUri are deleted just before this, so the reload
                    // fills the list only with results under the new filter.
                    loadOlderMessages2();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onClick(View v) {

        final int id = v.getId();

        if (id == R.id.new_msg) {

            // The screen is opened with currentMessage4's msgId and answers as 36865, so nothing
            // opens until the card has a message.
            if (currentMessage4 == null) {
                return;
            }

            startActivityForResult(NormalActivity.createGroupParentIntent(getActivity()
                    , schoolId, groupId, classId, groupType, currentMessage4.getMsgId(), "1171")
                    , 36865);

        } else if (id == R.id.title_right_btn) {

            if (searchOptions == null) {
                return;
            }

            // selectedList stays null before any filter result; otherwise it holds each group id
            // once, in groupList order.
            ArrayList<String> selectedList = null;
            // 已经选中的列表
            if (groupList != null) {
                selectedList = new ArrayList<>();
                for (GroupInfo g : groupList) {
                    String gId = g.getGroupId();
                    if (!selectedList.contains(gId)) {
                        selectedList.add(gId);
                    }
                }
            }

            Intent intent = SelectNoticeGroup.createIntent(getActivity(), searchOptions.getMessageType(),
                    searchOptions.getSearchGroupId(), getGroupNumber(), selectedList, selectAll);
            // The filter screen gets a header, title and toast text, and its result comes back as
            // 36965.
            SelectNoticeGroup.putHeaderView(intent, true);
            SelectNoticeGroup.putTitle(intent, getString(R.string.filter_site_rang_title));
            SelectNoticeGroup.putExToast(intent, getString(R.string.please_select_filter_site_rang));

            startActivityForResult(intent, 36965);

        } else {
            super.onClick(v);
        }

    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 1:
                super.onLoadFinished(loader, data);
                // Loader 1's result decides paging: a null, non-list or empty result turns
                // load-more off.
                List<?> messageList = data instanceof List ? (List<?>) data : null;
                refreshListView.setCanLoadMore(messageList != null && !messageList.isEmpty());
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }


    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (scrollFadeEnabled) {
            // A growing first visible row hides headerView, and a shrinking one shows it at full
            // alpha; rows 3 to 5 hide it, and 5 to 4 show it. lastFirstVisibleItem updates only
            // while hiding is on.
            if (firstVisibleItem > lastFirstVisibleItem) {
                if (headerView != null) {
                    headerView.clearAnimation();
                    headerView.setVisibility(View.GONE);
                }

            } else if (firstVisibleItem < lastFirstVisibleItem) {
                if (headerView != null) {
                    headerView.clearAnimation();
                    com.nineoldandroids.view.ViewHelper.setAlpha(headerView, 1.0F);
                    headerView.setVisibility(View.VISIBLE);
                }
            }
            lastFirstVisibleItem = firstVisibleItem;
        }
        // The parent always receives the scroll after this.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The filter text button takes the right side, and the right image button is hidden.
        UIAction.setRightButton(view, R.string.filter_site_title, this);
        ViewUtil.hide(rightImageButton);
    }
}
