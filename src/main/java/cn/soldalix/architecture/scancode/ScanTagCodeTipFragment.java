/*
 * Lets the user pick a target from a list and then publishes the scanned book as a message to a
 * group. onCreate reads the scanned book JSON and group arguments, and tapping the value row opens
 * a picker whose result sets selectedValue and the label. The OK button fills a Message with the
 * book, the local group's parent id and the chosen value, then publishes it with a progress
 * dialog. Request id 1026 carries the reply, and a successful reply closes the screen.
 */
package cn.soldalix.architecture.scancode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName(value = "ScanTagCodeTipFragment")
public class ScanTagCodeTipFragment extends TitleBarFragment implements View.OnClickListener{
    private String scanText;
    private String groupId;
    private String groupNumber;
    private String messageType;
    private TextView valueView;
    /**
     * The id from the picker, or null when nothing was picked; it is written into the book as its
     * vscreen id when publishing.
     */
    private String selectedValue;

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1026:
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                // The screen closes on code 1 and also when the reply has no data; any other code
                // only drops the progress dialog and keeps the screen.
                if(resp ==null || resp.getCode() ==1){
                    closeSelf();
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void handleFailure(Response response) {
        super.handleFailure(response);
        dismissProgress();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.scan_tag_code_tip;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                if(!StringUtils.isEmpty(scanText)){
                    // The message gets a fresh UUID as its ref id, so each tap publishes a
                    // separate message.
                    Message message = new Message();
                    message.setType(messageType);
                    // The message's group id is taken from the group number argument, while the
                    // local lookup below uses the group id.
                    message.setGroupId(groupNumber);
                    message.setRefId(MessageManager.newUuid());
                    Utility.fillMessageSender(message);
                    // The sender avatar and name are taken from UserInfo's title and intro,
                    // overwriting what fillMessageSender set.
                    message.setFromUserAvatar(UserInfo.getInstance().getTitle());
                    message.setFromUserName(UserInfo.getInstance().getIntro());
                    BookResp.BookInfo bookInfo = BookResp.BookInfo.parse(scanText);
                    if(bookInfo != null) {
                        ContentQueries.GroupInfo2 groupInfo =
                                ContentQueries.GroupInfo2.exists(getActivity(), ProviderUris.Group2.uri, groupId, getUserId());

                        // Without a local group row or a parent id the tap does nothing; the break
                        // leaves the switch without publishing.
                        if (groupInfo ==null || StringUtils.isEmpty(groupInfo.getPId()))
                            break;
                        String tags = groupInfo.getPId();
                        // The parent id is parsed as a long for the school id; a non-numeric value
                        // throws NumberFormatException.
                        bookInfo.setSchoolId(Long.valueOf(Long.parseLong(tags)));
                        bookInfo.setVscreenId(selectedValue);
                        // The book id is cleared so the published copy carries no id from the
                        // scanned JSON.
                        bookInfo.setId(null);
                        // For type "115006" the body is a one-element list with source type "2",
                        // like [{...}]; other types send the single object {...} with source type
                        // "3".
                        if ("115006".equals(messageType)) {
                            bookInfo.setSourceType("2");
                            List<BookResp.BookInfo> bookInfoList = CollectionFactory.newArrayList(1);
                            bookInfoList.add(bookInfo);
                            message.setMsgJson(GsonUtil.getGson().toJson(bookInfoList));
                        } else {
                            bookInfo.setSourceType("3");
                            message.setMsgJson(bookInfo.toJson());
                        }
                        showProgress(R.string.submitting_data, false);
                        // The handler is set up just before publishing, and the reply comes back
                        // through createResponseListener to handleResponse.
                        initHandler();
                        MessageManager.getInstance(getActivity().getApplicationContext())
                                .publishMessage(message, getUserId(), false, createResponseListener());
                    }
                }
                break;

            case R.id.value:
                // The picker is opened for this group number, and its result is handled by the
                // callback below.
                startActivityWithCallback(NormalActivity.buildGroupOnlyIntent(getActivity(), groupNumber), 0, new BaseResponseFragment.OnResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // A cancelled pick may deliver null data; it changes nothing.
                        if (data == null) {
                            return;
                        }
                        String text = data.getStringExtra("text");
                        if(StringUtils.isNotBlank(text)) {
                            // The picker returns one VscreenItem as JSON; its id is kept for
                            // publishing and its name is shown in the value row.
                            BookResp.VscreenItem item = GsonUtil.getGson().fromJson(text, BookResp.VscreenItem.class);
                            if(item != null) {
                                selectedValue = item.getVscreenId();
                                valueView.setText(item.getName());
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        scanText = bundle.getString("text");
        if(StringUtils.isEmpty(scanText)){
            closeSelf();
        }else {
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
            messageType = bundle.getString("message_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setFragmentTitleRes(this,"115006".equals(messageType) ? R.string.warehousing_title : R.string.alms_book_title );
        valueView = (TextView) view.findViewById(R.id.value);
        valueView.setOnClickListener(this);

    }
}
