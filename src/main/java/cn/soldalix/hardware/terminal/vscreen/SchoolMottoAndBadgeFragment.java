/*
 * Edits a group's school motto and badge image ahead of a preview step: onActivityCreated loads
 * the group's Visualize record, whose logo and motto fill the image and text field. Tapping the
 * avatar area picks and uploads a new image, and a non-blank uploaded path replaces the record's
 * logo; the next-step button copies the motto into the record and opens
 * SchoolMottoAndBadgePreviewFragment with request code 22. When that screen returns RESULT_OK,
 * this one finishes with an empty result. Both edits change the visualize field only once the load
 * reply has set it.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.VisualResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName(value = "SchoolMottoAndBadgeFragment")
public class SchoolMottoAndBadgeFragment extends TitleBarFragment implements View.OnClickListener, ImagePicker.PathListener, ImagePicker.UploadListener {
    @SimpleAutowire(value = "group_id")
    private String mGroupId;
    protected EditText mottoEdit;
    protected ImageView avatarView;
    protected LinearLayout avatarContainer;
    private ImagePicker imageUploader;
    private VisualResp.Visualize visualize;
    private TerminalRequests logic;

    /**
     * The group id goes under the "group_id" key read by the autowired mGroupId field; the screen
     * is started without a request code, so the caller gets no result from it.
     */
    public static void start(Context context, String groupId) {
        Intent intent = createActivityIntent(context, SchoolMottoAndBadgeFragment.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_school_motto_and_badge;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.smart_terminal_vscreen_school_badge_school_motto);
        UIAction.setRightButton(view, R.string.next_step, this);
        avatarView = (ImageView) findContentView(R.id.avatar);
        avatarContainer = (LinearLayout) findContentView(R.id.user_avatar);
        avatarContainer.setOnClickListener(this);
        mottoEdit = ((EditText) findContentView(R.id.schoolMotoEditText));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // logic is created before loadData, which uses it at once.
        super.onActivityCreated(savedInstanceState);
        logic = new TerminalRequests(getActivity().getApplicationContext());
        initHandler();
        loadData();
    }

    private void loadData() {
        showProgressCancelable(R.string.loading_data);
        logic.getVisualize(mGroupId,new WeakRefResponseListener(this));
    }

    private ImagePicker getImagePicker() {
        // Built lazily on first use and cleared in onDestroyView, so each view gets its own
        // picker; this fragment is passed as all three listener arguments.
        if (imageUploader == null) {
            imageUploader = new ImagePicker(getActivity(), this, this, this);
        }
        return imageUploader;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()){
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // The code check runs before the request id is looked at, so any null or failed reply
        // closes the progress and shows the error, while a successful reply with an unmatched id
        // goes to the superclass.
        BaseResp baseResp = (BaseResp) response.getData();
        if (baseResp != null && baseResp.getCode() == 1){
            switch (requestId){
                case 17164:
                    dismissProgress();
                    visualize = ((VisualResp)baseResp).getVisualize();
                    // visualize is set only here, so the upload and next-step handlers see null
                    // until this reply arrives; the cursor is then placed after the loaded motto.
                    ImageDisplayUtils.displayAvatar(avatarView,visualize.getLogo());
                    mottoEdit.setText(visualize.getMotto());
                    mottoEdit.setSelection(mottoEdit.length());
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
        else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onClick(View view) {
        int i;
        i = view.getId();
        if (i == R.id.title_right_btn) {
            // If the load has not returned, visualize is still null, the typed motto is not stored
            // and null is passed to the preview.
            if (visualize != null) {
                visualize.setMotto(mottoEdit.getText().toString());
            }
            SchoolMottoAndBadgePreviewFragment.start(this, visualize, 22);
        } else if (i == R.id.user_avatar) {
            // The chooser opens only when Utility.checkSdcardAvailable reports storage; otherwise
            // the tap does nothing.
            boolean isSdExist = Utility.checkSdcardAvailable(getActivity());
            if (isSdExist) {
                getImagePicker().showChooser();
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three picker request codes go to the picker first, whatever the result code; other
        // results continue only when resultCode is -1, the value of Activity.RESULT_OK, and only
        // request code 22 from the preview finishes this screen.
        if (requestCode == 7001 || requestCode == 7002 || requestCode == 7003) {
            getImagePicker().onActivityResult(requestCode, resultCode, data);
        } else if (resultCode != -1) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 22:
                    setResultAndFinish(new Intent());
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (imageUploader != null) {
            // Release the picker with the view and clear it so getImagePicker builds a fresh one
            // for a new view.
            imageUploader.release();
            imageUploader = null;
        }
    }

    @Override
    public void onPathSelected(ImagePicker imagePicker, String path) {
        // The outcome of this upload arrives in onUploadFinished.
        imagePicker.upload(path, R.string.uploading_avatar,false);
    }

    @Override
    public void onUploadFinished(ImagePicker imagePicker, String path, Response response) {
        dismissProgress();
        // The progress is closed whatever the outcome; a non-blank path becomes the new logo and
        // is shown, but is dropped if visualize was never loaded, and a blank path shows the
        // response error instead.
        if (StringUtils.isNotBlank(path)){
            if (visualize != null){
                visualize.setLogo(path);
                ImageDisplayUtils.displayAvatar(avatarView,visualize.getLogo());
            }
        }
        else {
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // The grant is forwarded to the picker after the superclass has handled it.
        getImagePicker().onPermissionsGranted(requestCode, perms);
    }
}
