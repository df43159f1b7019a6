/*
 * Shows the book parsed from a scanned ISBN, lets the user step on to the scan-result screen, and
 * opens a details screen from the cover. onCreate parses the book JSON and the group arguments,
 * onViewCreated builds the title bar and finds the views, and onActivityCreated loads the cover
 * image and the sender's name. The "next step" button serializes the book, now carrying the
 * sender's user id, and starts the next activity while finishing this one.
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
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

@FragmentName(value = "ScanIsBnBookInfoFragment")
public class ScanIsBnBookInfoFragment extends BaseResponseFragment implements View.OnClickListener {
    /**
     * Parsed in onCreate from the "text" argument; the group fields below are only filled when
     * this parse succeeds.
     */
    private BookResp.BookInfo bookInfo;
    private DisplayImageOptions imageOptions;
    private ImageView coverView;
    private TextView titleView;
    private String groupId;
    private String groupNumber;
    private String messageType;
    private String groupName;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_isbn_book_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The default book drawable is used while loading, for an empty URL and on failure, so the
        // cover never shows an empty frame; EXACTLY scales the image to the view size.
        imageOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions().cacheInMemory(true).cacheOnDisk
                (true).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.bg_book_default).showImageForEmptyUri(R.drawable.bg_book_default).
                        showImageOnFail(R.drawable.bg_book_default).build();
        ImageDisplayUtils.displayImage(coverView, bookInfo.getLogo(), imageOptions,
                R.drawable.bg_book_default, null);
        loadBookTitle();

    }

    /**
     * Looks up the local chat info row for the current user, shows its name as the title, and
     * records that user id as the book's sender; with no row it returns early and leaves
     * fromUserId unset. A user id that is not numeric makes Long.parseLong throw
     * NumberFormatException.
     */
    private void loadBookTitle(){
        ContentQueries.ChatInfo userInfo = ContentQueries.ChatInfo.queryByUserId(getActivity(), getUserId());
        if(userInfo == null)
            return;
        String title = userInfo.getName();
        titleView.setText(StringUtils.nullToEmpty(title));
        bookInfo.setFromUserId(Long.valueOf(Long.parseLong(getUserId())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                // The book is serialized at click time, so the fromUserId set by loadBookTitle
                // travels with it to the next screen.
                String value = bookInfo.toJson();
                // Passes the group id, number, name and message type unchanged from the arguments;
                // startActivityAndFinish removes this screen from the back stack.
                startActivityAndFinish(NormalActivity.buildScanResultIntent(getActivity(), value, groupId, groupNumber,groupName, messageType));
                break;
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.icon:
                if(bookInfo != null) {
                    // The cover click opens the book JSON in a plain text screen; the null check
                    // covers a failed parse in onCreate.
                    startActivity(NormalActivity.buildPersonTextIntent(getActivity(), bookInfo.toJson()));
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String bookStr = bundle.getString("text");
        if(!StringUtils.isEmpty(bookStr)){
            // A null parse leaves bookInfo and all group fields null.
            BookResp.BookInfo bookInfo = BookResp.BookInfo.parse(bookStr);
            if(bookInfo != null){
                this.bookInfo = bookInfo;
                groupId = bundle.getString("group_id");
                groupNumber = bundle.getString("group_number");
                messageType = bundle.getString("message_type");
                groupName = bundle.getString("group_name");
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coverView = (ImageView) view.findViewById(cn.soldalix.ui.R.id.icon);
        coverView.setOnClickListener(this);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitle(this, getString(R.string.alms_book_title));
        UIAction.setRightButton(view, R.string.next_step, this);
        View itemView = view.findViewById(R.id.item);
        // The title text view is the "value" child inside the "item" row, not a direct child of
        // the root view.
        titleView = (TextView) itemView.findViewById(R.id.value);

    }
}
