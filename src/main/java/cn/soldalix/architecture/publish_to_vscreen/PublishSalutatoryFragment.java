/*
 * Reuses the text-message publishing screen and only swaps its title for the salutatory title
 * string.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishTextMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName(value = "PublishSalutatoryFragment")
public class PublishSalutatoryFragment extends PublishTextMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.salutatory_title;
    }
}
