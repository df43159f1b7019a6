/*
 * Shows a grid of people inside a fragment that has a back button and an optional title. onCreate
 * reads the title from the "title" argument, and onViewCreated applies it and inflates the grid
 * from a ViewStub. Subclasses then call bindMembers, which needs the grid and so must come after
 * onViewCreated. One lazily built MemberAdapter holds the item list and a MemberLabelProvider that
 * turns each raw item into a display name and an avatar. Its cells can send icon clicks back to
 * the fragment's onClick.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.holder.StatusIconHolder;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 展示人员列表.
 */
public class BasePersonsFragment extends BaseResponseFragment implements View.OnClickListener {

    private String title;
    private MemberAdapter adapter;
    private MembersGridView membersGrid;

    /**
     * Creates the adapter only on the first call, through the overridable createAdapter, and
     * reuses it after that. Each call replaces both the items and the label provider before giving
     * the adapter to the grid, so the two must always be passed together.
     */
    protected void bindMembers(List items, MemberLabelProvider labelProvider) {
        if (adapter == null) {
            adapter = createAdapter();
        }
        adapter.setItems(items);
        adapter.setLabelProvider(labelProvider);
        membersGrid.setMembers(adapter);
    }

    /**
     * getView reads this while binding a cell, so a change affects only cells bound after it.
     */
    private boolean itemClickable = false;

    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    protected String getTitle() {
        return title;
    }

    /**
     * Subclasses may return their own adapter type. The default uses the hosting activity, so the
     * fragment must be attached when this runs.
     */
    protected MemberAdapter createAdapter() {
        return new MemberAdapter(getActivity());
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_members_no_sub_title, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        final String title = getTitle();
        if (title != null) {
            UIAction.setFragmentTitle(this, title);
        }
        final ViewStub viewStub = (ViewStub) view.findViewById(R.id.grid_view_stub);
        membersGrid = (MembersGridView) viewStub.inflate();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the back button is handled here. Member icons wired in getView also call this
        // method, with their item stored in the view's tag.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Separates the item type from how it is shown. getView passes each list element through it,
     * and a null name is shown as an empty string.
     */
    public interface MemberLabelProvider<T> {
        String getName(T item);

        String getAvatar(T item);
    }

    protected class MemberAdapter extends MemberItemBase {

        private LayoutInflater inflater;
        private List items;
        private MemberLabelProvider labelProvider;

        public MemberAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid can be bound before any items arrive.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            StatusIconHolder holder;
            if (convertView == null) {
                // Uses the inflater taken from the constructor's context, not the parameter. The
                // holder is kept in the tag so recycled views skip the findViewById lookups.
                convertView = this.inflater.inflate(R.layout.grid_item, parent, false);
                holder = new StatusIconHolder();
                convertView.setTag(holder);
                holder.firstIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.statusText = (TextView) convertView.findViewById(R.id.name);
            } else {
                holder = (StatusIconHolder) convertView.getTag();
            }

            Object item = getItem(position);

            holder.statusText.setText(StringUtils.nullToEmpty(labelProvider.getName(item)));
            ImageDisplayUtils.displayAvatar(holder.firstIcon, labelProvider.getAvatar(item));
            if (itemClickable) {
                holder.firstIcon.setTag(item);
                holder.firstIcon.setOnClickListener(BasePersonsFragment.this);
            }
            return convertView;
        }

        public void setLabelProvider(MemberLabelProvider labelProvider) {
            this.labelProvider = labelProvider;
        }

        public void setItems(List items) {
            this.items = items;
        }
    }
}
