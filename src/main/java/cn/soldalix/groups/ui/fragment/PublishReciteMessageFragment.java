/*
 * Configures a recite-message publishing screen by returning recite-specific title, content hint,
 * empty-content error and layout resources from the base class hooks. onMessageBuilt adds nothing,
 * leaving the message as the base class built it.
 */
package cn.soldalix.groups.ui.fragment;

import android.support.annotation.NonNull;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName(value = "PublishReciteMessageFragment")
public class PublishReciteMessageFragment extends BaseFragment {

    @Override
    protected void onMessageBuilt(@NonNull Message message) {
    }

    @Override
    protected int getTitleRes() {
        return R.string.new_recite_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.new_recite_content_hint;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.new_recite_content;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_recite_message;
    }
}
