/*
 * Shows the person or item decoded from a scanned code. onCreate parses the "text" argument into a
 * ScanResp and keeps its result item, closing the screen when the text, the response or the item
 * is missing. onViewCreated sets the title and finds the views only when a result exists, and
 * onActivityCreated then fills the avatar, name and number.
 */
package cn.soldalix.architecture.scancode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ScanResp;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 扫码结果界面
 */
@FragmentName(value = "ScanResultFragment")
public class ScanResultFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * Null when any parsing step in onCreate failed; onViewCreated and onActivityCreated both
     * check it before use.
     */
    private ScanResp.ResultItem result;
    private ImageView iconView;
    private TextView nameView;
    private TextView numberView;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qr_code_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // result is null when parsing failed, and closeSelf in onCreate may not stop this
        // callback, so there is nothing to show.
        if (result == null) {
            return;
        }
        ImageDisplayUtils.displayAvatar(iconView, result.getAvatar());

        // An empty name hides its view instead of showing a blank line; the number uses the same
        // rule.
        if (!StringUtils.isEmpty(result.getName())) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(StringUtils.nullToEmpty(result.getName()));
        } else {
            nameView.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(result.getNumber())) {
            numberView.setVisibility(View.VISIBLE);
            numberView.setText(StringUtils.nullToEmpty(result.getNumber()));
        } else {
            numberView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Three steps can fail here, empty text, unparsable text and a response with no result
        // item, and each one closes the screen.
        String result = bundle.getString("text");
        if (StringUtils.isEmpty(result)) {
            closeSelf();
        } else {
            ScanResp resp = ScanResp.parse(result);
            if (resp == null) {
                closeSelf();
            } else {
                ScanResp.ResultItem item = resp.getResult();
                if (item == null) {
                    closeSelf();
                } else {
                    this.result = item;
                }

            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The title comes from the result, which is null when onCreate closed the screen.
        if (result == null) {
            return;
        }
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(result.getTitle()));
        // The views are only looked up when a result exists, so the null return in
        // onActivityCreated also keeps it from using unset view fields.
        iconView = (ImageView) view.findViewById(cn.soldalix.ui.R.id.icon);
        nameView = (TextView) view.findViewById(R.id.name);
        numberView = (TextView) view.findViewById(R.id.number);


    }
}
