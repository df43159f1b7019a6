/*
 * Composes a share reply under a parent site message, whose id comes from the "parent_id"
 * argument. buildMessage lets the base class build the message, then requires content and at least
 * one media item. It sets the parent id, status "1" and a new reference id on each successful
 * build. hasChapterInfo returns true for this screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

@FragmentName("PublishSiteShareMessageFragment")
public class PublishSiteShareMessageFragment extends BasePublishFragment {

    private String parentId;

    @Override
    protected int getTitleRes() {
        return R.string.publish_site_share_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_site_share_hint;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_site_share_toast;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value must be a numeric string, because buildMessage passes it to Long.parseLong,
        // which throws on null or non-numeric input.
        parentId = getArguments().getString("parent_id");
    }

    @Override
    protected Message buildMessage(boolean save) {
        Message message = super.buildMessage(save);
        if (message != null) {
            List<Media> medias = message.getMedias();
            // Content is checked before media, so an empty message shows the content toast first.
            if(StringUtils.isEmpty(message.getContent())){
                showLongToastRes(getEmptyErrorRes());
                return null;
            }
            if (medias == null || medias.isEmpty()) {
                showLongToastRes(R.string.publish_site_media_empty);
                return null;
            }
            message.setParentId(Long.parseLong(parentId));
            message.setStatus("1");
            // MessageManager.newUuid gives each successful build a new reference id, so two builds
            // of the same draft carry different refIds.
            message.setRefId(MessageManager.newUuid());
            return message;
        }
        return null;
    }
}
