/*
 * Provides a base screen for creating a group from a name and an optional cover image. Subclasses
 * do the actual creation in createGroup and supply the title and hint through getTitle and
 * getNameHint. Tapping the camera or the cover opens an ImagePicker, which is created lazily and
 * released with the view. The picked file is uploaded at once, and onUploadFinished stores the
 * returned server path in coverUrl and shows the cover. The confirm button trims the name and
 * passes it with coverUrl to createGroup; activity and permission results are routed to the picker
 * so its flow can finish.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public abstract class CreateGroupFragment extends BaseResponseFragment
		implements View.OnClickListener, ImagePicker.PathListener, ImagePicker.UploadListener {

	private ImageView coverView;

	private EditText nameEdit;

	private ImagePicker picker;

	private DisplayImageOptions coverOptions;

	/**
	 * Server path from the last successful cover upload. It stays null until an upload succeeds,
	 * and createGroup then receives null as the icon.
	 */
	private String coverUrl;

	/**
	 * Hook that subclasses override to send the creation request; the base does nothing. icon is
	 * coverUrl and may be null.
	 */
	protected void createGroup(String name, String icon) {

	}

	/**
	 * Creates the picker on first use, with this fragment as its host and as both path and upload
	 * listener. A picker released in onDestroyView is rebuilt here the next time it is needed.
	 */
	private ImagePicker getPicker() {
		if (picker == null) {
			picker = new ImagePicker(getActivity(), this, this, this);
			picker.setOutputSize(64, 45);
		}
		return picker;
	}

	@Override
	public void onPermissionsResult(int permissionCode, List<String> perms) {
		super.onPermissionsResult(permissionCode, perms);
		// Every permission result is passed on to the picker whatever its code, so the picker can
		// act on the requests it made.
		getPicker().onPermissionsGranted(permissionCode, perms);
	}

	protected CharSequence getTitle() {
		return null;
	}

	protected CharSequence getNameHint() {
		return null;
	}

	/**
	 * Builds the empty-name message by formatting the hint into a string resource. With no hint it
	 * returns null, and submit then lets an empty name through.
	 */
	protected CharSequence getEmptyNameError() {
		CharSequence txt = getNameHint();
		return txt != null ? getString(R.string.create_group_err_name_empty_fmt, txt) : null;
	}

	private synchronized void submit() {
		String name = nameEdit.getText().toString().trim();
		// An empty name is rejected only when a message exists. For example, a subclass with the
		// hint "Group name" gets the formatted toast and no request, while one with a null hint
		// calls createGroup with an empty string.
		if (name.length() < 1) {
			CharSequence s = getEmptyNameError();
			if (s != null) {
				showShortToast(s);
				return;
			}
		}

		createGroup(name, coverUrl);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.create_group, container, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive after the fragment is detached are dropped, so neither the picker
		// nor the base class sees them.
		if (isAdded()) {
			switch (requestCode) {
				// request codes of the image picker
				case 7001:
				case 7002:
				case 7003:
					getPicker().onActivityResult(requestCode, resultCode, data);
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
		// Releasing and nulling the picker ties its lifetime to the view; getPicker makes a fresh
		// one for the next view.
		if (picker != null) {
			picker.release();
			picker = null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();

		} else if (id == R.id.title_right_img_btn) {
			submit();

		} else if (id == R.id.name_wrapper) {
			// A tap anywhere in the wrapper focuses the name field and opens the keyboard for it.
			if (!nameEdit.isFocused()) {
				nameEdit.requestFocus();
			}

			KeyboardUtils.showSoftInput(getActivity(), nameEdit);

		} else if ((id == R.id.camera) || (id == R.id.cover_page)) {
			// The chooser opens only when Utility reports the storage card available; otherwise
			// the tap has no effect here.
			if (Utility.checkSdcardAvailable(getActivity())) {
				getPicker().showChooser();
			}
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
		UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

		coverView = (ImageView) view.findViewById(R.id.cover_page);
		coverView.setOnClickListener(this);
		coverView.setImageResource(R.drawable.bg_create_group_cover_page);

		nameEdit = (EditText) view.findViewById(R.id.name);

		view.findViewById(R.id.camera).setOnClickListener(this);
		view.findViewById(R.id.name_wrapper).setOnClickListener(this);

		CharSequence title = getTitle();
		if (title != null) {
			UIAction.setFragmentTitle(this, title);
		}

		CharSequence contentTxt = getNameHint();
		if (contentTxt != null) {
			nameEdit.setHint(contentTxt);
		}

		// Replaces any filters on the field with the app's CharLengthFilter built with the limit
		// 16.
		nameEdit.setFilters(new InputFilter[]{new Utility.CharLengthFilter(getActivity(),
				16)});
	}

	@Override
	public void onPathSelected(ImagePicker picker, String path) {
		// The selected image is uploaded straight away with an uploading-cover message; the
		// outcome comes back in onUploadFinished.
		picker.upload(path, R.string.uploading_cover_page, false);
	}

	@Override
	public void onUploadFinished(ImagePicker picker, String path, Response res) {
		// The upload progress is dismissed for both success and failure.
		dismissProgress();

		// A non-empty path means success, and it becomes coverUrl for createGroup. For display,
		// the local file from the request parameters is used if it still exists; otherwise the
		// uploaded path is resolved into a server URL.
		if (!StringUtils.isEmpty(path)) {
			coverUrl = path;
			String filePath = ((FileManager.UploadParams) res.getRequestInfo().getData()).getFilePath();
			// Display options are built once and reused. The default cover drawable stands in
			// while loading, for an empty URI and on failure.
			if (coverOptions == null) {
				coverOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
						.cacheInMemory(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.showImageOnLoading(R.drawable.bg_create_group_cover_page)
						.showImageForEmptyUri(R.drawable.bg_create_group_cover_page)
						.showImageOnFail(R.drawable.bg_create_group_cover_page)
						.build();
			}

			if (FileUtil.fileExists(filePath)) {
				ImageDisplayUtils.displayWithOptions(coverView, filePath, coverOptions, null, R.drawable.bg_create_group_cover_page);
			} else {
				ImageDisplayUtils.displayWithOptions(coverView, ServerUrls.resolveFileUrl(coverUrl), coverOptions, null, R.drawable.bg_create_group_cover_page);
			}

		} else {
			// An empty path is treated as failure: the response error is shown and coverUrl keeps
			// its earlier value.
			UIAction.showResponseError(this, getActivity(), res, 0);
		}
	}
}
