/*
 * Reuses the homework child list as the picker for a meal message. Answer status is hidden and the
 * cookbook title is used. Tapping a child opens CookBookDetailFragment for that child and message.
 */
package cn.soldalix.architecture.cook_book;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.architecture.homework.HomeWorkSelectChildFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName(value = "CookSelectChildFragment")
public class CookSelectChildFragment extends HomeWorkSelectChildFragment {


    public static final Intent newIntent(Context context, Message message, String groupNumber, String groupName, String groupType, String title) {
        Intent intent = NormalActivity.createFragmentIntent(context, CookSelectChildFragment.class);
        // The message travels as JSON, and the group values go through the shared NormalActivity
        // extras.
        intent.putExtra("json_string", message.toJsonString());
        NormalActivity.putGroupExtras(intent, groupNumber, groupName, groupType, title);
        return intent;
    }

    @Override
    public boolean showAnswerStatus() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped entry's id becomes the user id for the ordering screen.
        Praise praise = adapter.getItem(i);
        String userId = String.valueOf(praise.getId());
        String msgId = String.valueOf(message.getId());
        startActivity(CookBookDetailFragment.newIntent(getActivity(), userId, msgId, groupNumber));
    }

    @Override
    protected int getTitleResId() {
        return R.string.cook_book_name;
    }
}
