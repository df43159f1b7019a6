/*
 * Lists the user's face records, then turns a tap into a photo, an upload and a face update, and
 * every reply comes back through handleResponse by request id. onActivityCreated asks for the
 * list, whose reply is 15361. A tap stores the row in selected and opens the camera. The returned
 * bitmap is saved to the cache and uploaded, with reply 768. The upload's file id becomes
 * selected.face and the record is sent back, with reply 15362, after which the list is redrawn.
 * The progress dialog stays up from the upload until the last reply or a failure.
 */
package cn.soldalix.architecture.brushface;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FaceDetectManager;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.transport.data.FaceResp;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageFileUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Face registration: the people of the signed-in user (the user and their children) with whether
 * a face is registered for each. Tapping one takes a photo, uploads it and registers it as that
 * person's face.
 */
@FragmentName("FaceRegister")
public class FaceRegister extends SimpleListFragment<FaceResp.FaceRecord> {

    private FaceDetectManager faceService;
    /**
     * The record being photographed, set on tap and read when the camera and upload replies
     * arrive. It is the very object held in the list, so writing its face also changes the row.
     */
    private FaceResp.FaceRecord selected;
    /**
     * The cache file most recently saved for upload.
     */
    private File photo;

    public static void start(Activity activity) {
        activity.startActivity(createActivityIntent(activity, FaceRegister.class));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.face_register_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The service and the handler are both set up before the list request goes out.
        faceService = new FaceDetectManager(getAppContext());
        initHandler();
        // The user can cancel this dialog while the list loads; the 15361 reply dismisses it
        // whatever the outcome.
        showProgressCancelable(R.string.loading_data);
        faceService.listUserFaces2(new WeakRefResponseListener(this));
    }

    /** A face counts as registered once the record holds a face image. */
    static boolean isRegistered(FaceResp.FaceRecord record) {
        return record != null && StringUtils.isNotBlank(record.face);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, FaceResp.FaceRecord item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.name));
        holder.setText(R.id.value, isRegistered(item) ? R.string.face_registered : R.string.face_unregistered);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Request code 1 ties the camera result back to this row in onActivityResult.
        selected = (FaceResp.FaceRecord) adapter.getItem(position);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, a cancelled capture, a missing intent or no selected row falls
        // through to the base class.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && selected != null) {
            // With no output uri supplied, the camera returns a small bitmap in the "data" extra,
            // and that thumbnail is what gets saved and uploaded.
            Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
            if (bitmap != null) {
                // The name comes from the current time in milliseconds, so repeated captures get
                // distinct files.
                String fileName = System.currentTimeMillis() + ".png";
                photo = ImageFileUtils.saveBitmapToCache(bitmap, fileName);
                // If saving fails, nothing is uploaded and no progress is shown, so the tap has no
                // visible effect.
                if (photo != null && photo.exists()) {
                    showProgress(R.string.submitting_data, true);
                    // The upload reply arrives as request 768.
                    FileManager.getInstance(getAppContext()).uploadFileWithProgress(photo.getPath(), fileName, fileName, null,
                            new WeakRefResponseListener(this));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 15361: {
                // Dismissed first in both branches, because this is the reply the loading dialog
                // waits for.
                dismissProgress();
                FaceResp resp = (FaceResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // A reply without detects shows an empty list rather than keeping the old
                    // rows.
                    adapter.setNewData(resp.detects != null ? resp.detects : new ArrayList<FaceResp.FaceRecord>());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 768: {
                FileResp resp = (FileResp) response.getData();
                // The upload must return a file with a non-empty id. That id becomes the record's
                // face, which isRegistered then reports as registered.
                if (resp != null && resp.getCode() == 1 && resp.getFile() != null
                        && !StringUtils.isEmpty(resp.getFile().getId())) {
                    selected.face = resp.getFile().getId();
                    // The update body wraps just this one record in a new detects list. The
                    // progress dialog stays up until the 15362 reply.
                    FaceResp body = new FaceResp();
                    body.detects = new ArrayList<>(1);
                    body.detects.add(selected);
                    faceService.modifyFace2(body, new WeakRefResponseListener(this));
                } else {
                    // A failed upload and a reply without a file id both end here with a toast,
                    // and selected keeps its old face.
                    dismissProgress();
                    showLongToastRes(R.string.action_failed);
                }
                break;
            }
            case 15362: {
                dismissProgress();
                FaceResp resp = (FaceResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // Nothing is reloaded: the row already holds the new face id, so redrawing
                    // turns its label to registered.
                    adapter.notifyDataSetChanged();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }
}
