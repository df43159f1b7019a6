/*
 * Shows a QR code for either a person or a group and lets the user share it. onCreate reads the
 * arguments. The fromPersonInfo flag picks the source: a person's code and name passed in, or a
 * group row read from the content provider in onActivityCreated, which also fills the school name
 * and share title. When a share type is given, onActivityCreated asks MessageManager for a share
 * link, and handleResponse stores it. The share button waits until that link arrives. onClick
 * picks the title, text and link, and shareQrCode packs them into ShareLoginManager parameters and
 * starts sharing.
 */
package cn.soldalix.groups.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ShareLoginManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.DrawableBuilderFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 二维码详情
 */
@FragmentName(value = "QRCodeDetailFragment")
public class QRCodeDetailFragment extends TitleBarFragment implements View.OnClickListener{
    // 群号
     private String groupNumber;
     /**
      * When true, qrCode and personName from the arguments are used and no group lookup happens.
      */
     private boolean fromPersonInfo;
     private String qrCode;
     private String personName;

     private String fromUserId;
    // 内容提供者Uri
    private Uri contentUri;
    // 群信息
    private GroupInfo2 groupInfo;

    private ImageView iconView;
    private TextView schoolNameView;
    private TextView nameNumView;
    /**
     * Stays null when no school group is found, and onClick then passes empty text for a group
     * share.
     */
    private String shareTitle;
    /**
     * A non-blank value switches sharing to the server-provided link and triggers the link query.
     */
    private String shareType;
    /**
     * 分享链接
     */
    private String shareUrl;
    /**
     * 分享管理器
     */
    protected ShareLoginManager shareManager;
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (resId == R.id.title_right_btn) {
            String cId = null;
            if(fromPersonInfo){
                cId = qrCode;
            }else {
                cId = groupInfo.getQCode();
            }
            String urlHint = null;
            // With a share type, the link is the user's school prefix joined to shareUrl; until
            // shareUrl is filled the user only sees a loading toast and nothing is shared.
            if(StringUtils.isNotBlank(shareType)) {
                if (StringUtils.isEmpty(shareUrl)) {
                    showLongToastRes(R.string.loading_data);
                    return;
                }
                urlHint = UserInfo.getInstance().getSchool() + shareUrl;
            } else {
                // Without a share type, the link is the resolved QR code file, or a fixed image
                // path when there is no code.
                urlHint = !StringUtils.isEmpty(cId) ?
                        ServerUrls.resolveFileUrl(cId) : ServerUrls.formatUrl("/web/2016-06-27/7xfugeub1rk7etmc3d7qasyu/7xfugeub1rk7etmc3d7qasyu.gif");
            }
            // Person share: title is the person's name, text is the scan-to-evaluate hint. Group
            // share: title is the invite text, text is the share title.
            shareQrCode(fromPersonInfo ? StringUtils.nullToEmpty(personName) : getString(R.string.invite_join_group),
                    fromPersonInfo ? getString(R.string.scan_to_evaluate) : StringUtils.nullToEmpty(shareTitle), urlHint, cId);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.qr_code_detail;
    }

    /**
     * Created lazily on the first share and reused afterwards.
     */
    private ShareLoginManager getShareManager() {
        if(shareManager== null)
            shareManager = new ShareLoginManager(getActivity());
        return shareManager;
    }
    private void shareQrCode(String title, String text, String url, String qrCode){
        ShareLoginManager.ShareParams sp = new ShareLoginManager.ShareParams();
        if (!StringUtils.isEmpty(title)) {
            sp.setTitle(title);
        }

        if (!StringUtils.isEmpty(text)) {
            sp.setText(text);
        }

        // When the link is empty, only the title and text are set, with no URL or image.
        if (!StringUtils.isEmpty(url)) {
            // Only a group share without a share type has its link replaced, by a registration
            // page link whose groupId parameter is the group number.
            url = (fromPersonInfo || StringUtils.isNotBlank(shareType)) ? url : String.format("http://h5.example/#/register?groupId=%s", groupNumber);
            sp.setUrl(url);
            if(fromPersonInfo) {
                sp.setTitleUrl(ServerUrls.resolveFileUrl(qrCode));
            }
            // The image comes from the person's QR code or from the group's SN value.
            sp.setImagePath(fromPersonInfo ? ServerUrls.resolveFileUrl(qrCode) :
                    ServerUrls.resolveFileUrl(groupInfo.getSN()));
            // Receives the raw code, not the resolved file URL.
            sp.setImageUrl(qrCode);
        }
        getShareManager().share(getActivity(), sp, null);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Only id 1066 is handled here: the first message's action becomes shareUrl, while an
            // empty list or a failing code leaves it empty, so sharing keeps showing the loading
            // toast.
            case 1066:
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<Message> messages = resp.getMessages();
                    if (Utility.isNotEmpty(messages)) {
                        shareUrl = messages.get(0).getAction();
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These locals shadow the fields; on the group path they take the group's code and a label
        // formatted from the group name and number.
        String qrCode = null;
        String personName = null;

        if(fromPersonInfo){
            qrCode = this.qrCode;
            personName = this.personName;
        } else {
            if (contentUri == null) {
                contentUri = ProviderUris.Group2.uri;
            }
            // A null result closes the page, because the group path cannot show or share anything
            // without it.
            GroupInfo2 groupInfo = GroupInfo2.updateLsToCanceled(getActivity(), contentUri, groupNumber, getUserId2());
            if (groupInfo == null) {
                closeSelf();
                return;
            }
            this.groupInfo = groupInfo;
            qrCode = groupInfo.getQCode();
            // Optional: without a school group, the school name stays unset and shareTitle stays
            // null.
            GroupInfo2 otherGroupInfo = Utility.getSchoolGroup(getActivity(), getUserId2(), groupNumber);
            if (otherGroupInfo != null) {
                schoolNameView.setText(otherGroupInfo.getName());
                shareTitle = getString(R.string.share_title_fmt, otherGroupInfo.getName(), groupInfo.getName(), UserInfo.getInstance().getIntro());
            }
            personName = getString(R.string.qr_code_group_fmt, groupInfo.getName(), groupNumber);
        }
        nameNumView.setText(StringUtils.nullToEmpty(personName));

        // A null URL is passed on when there is no code.
        String qrCodeUrl = !StringUtils.isEmpty(qrCode) ?
                ServerUrls.resolveFileUrl(qrCode) : null;
        ImageDisplayUtils.displayImage(iconView, qrCodeUrl);

        // The link query is sent only when a share type is present.
        if(StringUtils.isNotBlank(shareType)) {
            initHandler();
            Message message = new Message();
            message.setGroupId(groupNumber);
            message.setType(shareType);
            // The query message is wrapped in a MessageListResp, which is the type getShareUrl
            // takes.
            MessageListResp resp = new MessageListResp();
            resp.setMessage(message);
            MessageManager.getInstance(getActivity().getApplicationContext())
                    .getShareUrl(resp, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        groupNumber = data.getString("group_number");
        contentUri = data.getParcelable("content_uri");
        // Defaults to false, which means the group path.
        fromPersonInfo = data.getBoolean("enter_qrcode_detial_from_person_info", false);
        qrCode = data.getString("extra_qrcode");
        personName = data.getString("extra_person_name");
        fromUserId = data.getString("messaeg_from_user_id");
        shareType = data.getString("share_type");
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.string.share, this);
        UIAction.setFragmentTitleRes(this, R.string.q_code_title);
        iconView = (ImageView) view.findViewById(R.id.icon);
        schoolNameView = (TextView) view.findViewById(R.id.school_name);
        nameNumView = (TextView) view.findViewById(R.id.name_num);
        // Both containers get gradient backgrounds with the same corner radius resource, in
        // different colours.
        DrawableBuilderFactory.newBuilder()
                .attachTo(view.findViewById(R.id.container))
                .gradient()
                .color(R.color.qr_code_bg)
                .cornerRadius(R.dimen.chat_bubble_left_margin_left).apply();
        DrawableBuilderFactory.newBuilder()
                .attachTo(view.findViewById(R.id.qr_code_container))
                .gradient()
                .color(R.color.white)
                .cornerRadius(R.dimen.chat_bubble_left_margin_left).apply();
        // In person mode, the name label shows the scan hint instead.
        if(fromPersonInfo){
            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setText(R.string.scan_to_hint);
        }
    }
}
