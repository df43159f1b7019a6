/*
 * Shows a fixed message screen with a back button and a title taken from the arguments. The
 * layout's empty view is made visible and its text is set to the please_login_pc_web_user string.
 * The back button returns through the activity's own back handling.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("SchoolSmsUnableFragment")
public class SmsUnableFragment extends BaseResponseFragment implements View.OnClickListener {

    private String title;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sms_unable, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Title from the arguments; whoever creates the fragment must supply them, since the
        // Bundle is read without a null check.
        title = b.getString("title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitle(this, title);

        View emptyText = view.findViewById(R.id.empty_view);
        // Made visible here because it carries the only text this screen shows.
        emptyText.setVisibility(View.VISIBLE);
        TextView textView = (TextView) view.findViewById(R.id.empty_text);
        textView.setText(getString(R.string.please_login_pc_web_user));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title bar's left button is handled; it goes through onBackPressed, so the
        // activity decides how to close.
        if (id == R.id.title_left_img_btn) {
           getActivity().onBackPressed();
        } 
    }
}
