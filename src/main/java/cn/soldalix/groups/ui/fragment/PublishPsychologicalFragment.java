/*
 * Composes a psychological test message through the base publish flow, with its own title, hint,
 * empty-content error and layout, and chapter info turned on. The only view change is a fixed,
 * right-aligned label on the psy_item row.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 发布心理测试
 */
@FragmentName("PublishPsychologicalFragment")
public class PublishPsychologicalFragment extends BasePublishFragment {

    @Override
    protected Message buildMessage(boolean validate) {
        // Adds nothing to the base message.
        return super.buildMessage(validate);
    }

    @Override
    protected int getTitleRes() {
        return R.string.psy_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.psy_hint;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.psy_title_hint_toast;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.psy_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The row shows static black text from R.string.psy_who and gets no click listener here.
        View v = view.findViewById(R.id.psy_item);
        TextView valueView = (TextView) v.findViewById(R.id.value);
        valueView.setGravity(Gravity.RIGHT);
        valueView.setText(R.string.psy_who);
        valueView.setTextColor(0xFF000000);
        UIAction.setKeyTextRes(v, R.string.psy_to);
    }
}
