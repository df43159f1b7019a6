/*
 * Shows a fixed grid of eleven photo templates. Tapping one opens the image picker with a photo
 * limit tied to that template. The picked paths then go on, with the group details, to the next
 * screen. The tapped position is kept in selectedPosition between onItemClick and
 * onActivityResult, and request code 1 links those two calls. onViewCreated must run before
 * onActivityCreated, because the latter sets the adapter on the grid that onViewCreated finds.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.ExtendGridView;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectPhotoTempletFragment")
public class SelectPhotoTempletFragment extends BaseResponseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String messageType;
    /**
     * Grid position of the last tapped template, 0 to 10; it is read again when the picker
     * returns.
     */
    private int selectedPosition;
    private ExtendGridView gridView;

    @Nullable
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.select_photo_templet, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Drawables are added in order, so grid position n shows photo_temple_(n+1); the limits in
        // onItemClick depend on that order.
        TempletAdapter adapter = new TempletAdapter(getActivity());
        gridView.setAdapter(adapter);

        List<Integer> items = new ArrayList<Integer>();
        items.add(R.drawable.photo_temple_1);
        items.add(R.drawable.photo_temple_2);
        items.add(R.drawable.photo_temple_3);
        items.add(R.drawable.photo_temple_4);
        items.add(R.drawable.photo_temple_5);
        items.add(R.drawable.photo_temple_6);
        items.add(R.drawable.photo_temple_7);
        items.add(R.drawable.photo_temple_8);
        items.add(R.drawable.photo_temple_9);
        items.add(R.drawable.photo_temple_10);
        items.add(R.drawable.photo_temple_11);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result may come back after the fragment is detached; nothing is done then.
		if (!isAdded()) {
			return;
		}

		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 1:
				String[] paths = data.getStringArrayExtra("selected_paths");
				if (paths == null || paths.length < 0) {
					return;
				}

				// The picked paths are copied into an ArrayList, the form buildPathSelectIntent
				// takes here.
				ArrayList<String> pathList = new ArrayList<String>();
				for (String path : paths) {
					pathList.add(path);
				}

				// Hands on the paths, the stored template position and the group values read in
				// onCreate through startActivityAndFinish.
				startActivityAndFinish(NormalActivity.buildPathSelectIntent(getActivity(),
						groupId, groupNumber, groupType, groupName, pathList, selectedPosition,messageType));
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
			// Results that are not RESULT_OK, or that carry no data, go to the base class
			// unchanged.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
        int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so this fragment must be started with
        // arguments; each value is null when its key is absent.
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        messageType = bundle.getString("message_type");
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.select_photo_temple_title);

        gridView = (ExtendGridView) view.findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        Intent intent = SelectImages.createIntent(getActivity());
        // Maximum photos per template position: 0, 7, 9 and 10 allow 1; 1 allows 2; 2 and 8 allow
        // 3; 3, 4 and 5 allow 4; 6 allows 8. For example, tapping the seventh tile (position 6,
        // photo_temple_7) lets the user pick up to 8 images. All eleven positions are covered.
        if (selectedPosition == 0 || selectedPosition == 9 || selectedPosition == 7 || selectedPosition == 10) {
            SelectImages.putMaxCount(intent, 1);
        } else if (selectedPosition == 1) {
            SelectImages.putMaxCount(intent, 2);
        } else if (selectedPosition == 2 || selectedPosition == 8) {
            SelectImages.putMaxCount(intent, 3);
        } else if (selectedPosition == 3 || selectedPosition == 4 || selectedPosition == 5) {
            SelectImages.putMaxCount(intent, 4);
        } else if (selectedPosition == 6) {
            SelectImages.putMaxCount(intent, 8);
        }
        SelectImages.putCaptureEnabled(intent, true);
        SelectImages.putExtraLimit(intent, true);
        // Request code 1 is the case onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    private class TempletAdapter extends GenericListAdapter<Integer> {

        public TempletAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled: a row is inflated and its ImageView stored in a ViewHolder tag
            // only when convertView is null; otherwise the tagged holder is reused.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.select_temple_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The item is a drawable resource id and is set as the view's background.
            holder.icon.setBackgroundResource(getItem(position));
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
        }
    }
}
