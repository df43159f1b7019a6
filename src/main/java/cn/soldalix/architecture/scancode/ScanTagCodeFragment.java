/*
 * Scans a tag code for a book whose JSON arrives in the "text" argument. It reuses the ISBN scan
 * screen but overrides handleScanText, so no book lookup is made: a code of 24 or more characters
 * is stored as the book's target code and the scan-text-group screen is started. The "next step"
 * button starts the same screen without a scanned code. Group id comes from the parent's onCreate,
 * and the other group fields come from the base classes.
 */
package cn.soldalix.architecture.scancode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName(value = "ScanTagCodeFragment")
public class ScanTagCodeFragment extends ScanIsBnFragment {
    /**
     * The book JSON from the arguments; it is parsed again on each use, so every scan starts from
     * an unchanged book.
     */
    private String text;

    @Override
    protected void handleScanText(String text) {
        if(!StringUtils.isEmpty(text)){
            // a tag code shorter than 24 characters is rejected
            if(text.length() < 24) {
                showLongToastRes(R.string.tag_code_error);
                closeSelf();
            }else {
                // Parses the book from the arguments, not from the scan; if that parse fails the
                // scanned code is dropped and the screen stays open.
                BookResp.BookInfo bookInfo = BookResp.BookInfo.parse(this.text);
                if (bookInfo != null) {
                    // Example: a 30-character scan becomes the target code; a 23-character one
                    // never reaches here.
                    bookInfo.setTargetCode(text);
                    startActivityAndFinish(NormalActivity.buildScanTextGroupIntent(getActivity(), bookInfo.toJson(), groupId, groupNumber, groupName, messageType));
                }
            }

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.scan_tag_code;
    }

    @Override
    protected String getScanText() {
        return "";
    }

    @Override
    public void onClick(View v) {
        // The right button skips scanning and sends the book without a target code.
        if(v.getId() == R.id.title_right_btn) {
            BookResp.BookInfo bookInfo = BookResp.BookInfo.parse(text);
            if (bookInfo != null) {
                startActivityAndFinish(NormalActivity.buildScanTextGroupIntent(getActivity(), bookInfo.toJson(), groupId, groupNumber, groupName, messageType));
            }
        }else {
            // Other clicks, such as back, go to the base class handler.
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The parent's onCreate reads "group_id" before the text check here.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        text = bundle.getString("text");
        if (StringUtils.isEmpty(text)) {
            closeSelf();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightButton(view, R.string.next_step, this);
        // The base layout has a right image button, which is hidden so that only the "next step"
        // text button shows.
        View rightImage = view.findViewById(R.id.title_right_img_btn);
        rightImage.setVisibility(View.GONE);
    }
}
