/*
 * Shows a category message list where tapping a "1073" message opens it through
 * NormalActivity.buildVcMessageIntent with request code 3. When that screen returns OK with data,
 * this list finishes with an empty result intent. Other clicks and results fall through to
 * CategoryMessageFragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 我的资源（录播课列表View）
 */
@FragmentName("MyVcResourceMessageListFragment")
public class MyVcResourceMessageListFragment extends CategoryMessageFragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after detachment are ignored, since finishing needs a host.
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 3:
                    // An OK result without a data intent leaves the list open. The returned data
                    // itself is not forwarded; a new empty Intent is used as the result.
                    if (data != null) {
                        setResultAndFinish(new Intent());
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_item) {
            // The message comes from the view's tag. A missing tag or a type other than "1073"
            // does nothing, and such clicks are not passed to the superclass.
            Message2 msg = (Message2) v.getTag();
            if (msg != null && "1073".equals(msg.getType())) {
                startActivityForResult(NormalActivity.buildVcMessageIntent(
                        getActivity(),
                        groupNumber,
                        courseNumber,
                        msg.getMsgId(),
                        msg.getParentId(),
                        msg.getRefId(),
                        true,
                        msg.getFromUserName(),
                        msg.getFromUserAvatar(),
                        msg.getCategoryName(),
                        -1),
                        3);
            }
        } else {
            super.onClick(v);
        }
    }
}
