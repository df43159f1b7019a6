/*
 * Scans an ISBN barcode and looks up the book for it. The base scan screen hands the decoded text
 * to handleScanText, which stores it, shows a progress dialog and asks BookRequester for the book
 * details. The reply arrives in handleResponse: on success the ISBN is written into the book and
 * the scan-group screen is started with it and the group arguments; on any failure the screen
 * closes. The title depends on the message type.
 */
package cn.soldalix.architecture.scancode;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.architecture.scan.QrCodeScanFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookRequester;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName(value = "ScanIsBnFragment")
public class ScanIsBnFragment extends QrCodeScanFragment {
    /**
     * The last scanned text; handleResponse copies it into the book as its ISBN.
     */
    private String codeText;
    /**
     * Protected so ScanTagCodeFragment, which extends this class, can pass it on.
     */
    protected String groupId;

    @Override
    protected void handleResponse(Response response) {
        if(!isAdded()){
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Every outcome of this reply dismisses the progress dialog shown in handleScanText.
            case 7944:
                dismissProgress();
                BookResp resp = (BookResp) response.getData();
                if(resp != null && resp.getCode() ==1){
                    BookResp.BookInfo bookInfo = resp.getBook();
                    // Code 1 without a book still closes the screen, the same as a failed request.
                    if(bookInfo ==null){
                        closeSelf();
                        break;
                    }
                    // The ISBN comes from the scanned text rather than the server reply, so the
                    // next screen gets exactly what was scanned.
                    bookInfo.setIsbn(codeText);
                    startActivityAndFinish(NormalActivity.buildScanGroupIntent(getContext(), bookInfo.toJson(), groupId, groupNumber, groupName, messageType));
                }else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    closeSelf();
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }
    @Override
    protected void handleScanText(String text) {
        codeText = text;
        showProgress(R.string.loading_data, false);
        initHandler();
        BookRequester bookRequester = new BookRequester(getActivity().getApplicationContext());
        bookRequester.fetchBookDetail(text, new WeakRefResponseListener(this));
    }

    @Override
    protected int getTitleResId() {
        // A message type of "115006" picks the warehousing title; any other value, including null,
        // picks the book title.
        return "115006".equals(messageType) ? R.string.warehousing_title : R.string.alms_book_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.scan_isbn_code;
    }

    @Override
    protected String getScanText() {
        return "";
    }

    @Override
    protected String getScanTipText() {
        return "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
    }
}
