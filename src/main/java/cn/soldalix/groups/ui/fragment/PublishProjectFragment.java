/*
 * Runs the text message composer unchanged under its own fragment name. newIntent is its only
 * addition.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The text composer of one patrol project item: the group, message type, item, message and hint
 * come from {@link PublishTextFragment.SearchParams}.
 */
@FragmentName(value = "PublishProjectFragment")
public class PublishProjectFragment extends PublishTextMessageFragment {

    /**
     * The SearchParams fields are written as extras onto the intent that hosts this fragment in
     * NormalActivity.
     */
    public static Intent newIntent(Context context, PublishTextFragment.SearchParams params) {
        return params.putExtras(NormalActivity.createFragmentIntent(context, PublishProjectFragment.class));
    }
}
