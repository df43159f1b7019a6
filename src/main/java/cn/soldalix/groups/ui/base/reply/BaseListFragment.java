/*
 * Abstract paged list of replies. loadData is called with the current page once the activity is
 * created, and again each time the list asks for more; only subclasses advance the page, through
 * setPage. Each row shows the reply's title, author, avatar, date, content, like state, like count
 * and an image grid. Tapping the like button calls onLikeClick with the row position, and tapping
 * an image opens a viewer over that grid's images. onViewCreated adds 15 dp of space above each
 * row, turns on load-more regardless of isPagingEnabled, and enables the adapter's load animation.
 */
package cn.soldalix.groups.ui.base.reply;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.ninegrid.NineGridLayout;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment<T extends Reply> extends SimpleListFragment<T> implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Starts at 0 and is never changed here; unless a subclass advances it with setPage, each
     * load-more asks for the same page again.
     */
    public int page = 0;
    public NineGridLayout.OnItemClickListener imageClickListener = new NineGridLayout.OnItemClickListener() {
        @Override
        public void onItemClick(final int position, final ArrayList<ViewImage> images) {
            // The viewer opens at the tapped image and is given the whole grid's image list.
            final Intent intent = ViewImages.createImageListIntent(getActivity(), images, position);

            // Lets the viewer offer saving the images.
            ViewImages.putSaveEnabled(intent, true);
            startActivity(intent);
        }
    };

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    /**
     * Called with getPage() for both the first load and every load-more.
     */
    public abstract void loadData(int page);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData(getPage());
    }

    // === 以下控制触摸行为. ===

    public abstract void onLikeClick(final int position);

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the like button is handled here; taps on other child views go to the inherited
        // handler, which does nothing.
        if (view.getId() == R.id.like) {
            onLikeClick(position);
        } else {
            super.onItemChildClick(adapter, view, position);
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.ai_english_article_notes_item;
    }

    // === 控制行为结束. ===

    @Override
    public final void onLoadMoreRequested() {
        // Final, so every load-more goes through loadData with the stored page.
        loadData(getPage());
    }

    @Override
    public void bindItem(BaseRVHolderWrapper baseRVHolderWrapper, T item) {
        // The subclass's convertItem runs first, so anything it sets on the views below is
        // overwritten.
        super.bindItem(baseRVHolderWrapper, item);
        String title = item.getTitle();
        baseRVHolderWrapper.setGone(R.id.title, StringUtils.isNotBlank(title));
        baseRVHolderWrapper.setText(R.id.title, StringUtils.nullToEmpty(title));
        baseRVHolderWrapper.setText(R.id.user_name, item.getUserName());
        baseRVHolderWrapper.setText(R.id.date, DateTimeUtil.formatSmartDateTime(getActivity(), DateTimeUtil.parseGmtTime(getActivity(), item.getCreateTime()).getTime()));
        // A null like count shows as 0.
        baseRVHolderWrapper.setText(R.id.like_count, String.valueOf(item.getLikeCount() == null ? 0 : item.getLikeCount()));

        baseRVHolderWrapper.setText(R.id.content, StringUtils.nullToEmpty(item.getContent()));
        baseRVHolderWrapper.setGone(R.id.content, StringUtils.isNotBlank(item.getContent()));

        // The like button's selected state and the count's colour both follow likeFlag. Any value
        // other than ENABLED, null included, shows as not liked.
        ImageDisplayUtils.displayAvatar((ImageView)baseRVHolderWrapper.getView(R.id.user_avatar), item.getAvatar());

        ((ImageButton) baseRVHolderWrapper.getView(R.id.like)).setSelected(Constants.EnableFlag.ENABLED.equals(item.getLikeFlag()));

        Resources resources = getContext().getResources();
        baseRVHolderWrapper.setTextColor(R.id.like_count, Constants.EnableFlag.ENABLED.equals(item.getLikeFlag()) ? resources.getColor(R.color.model_essay_tag_select_color) : resources.getColor(R.color.bg_praxis_item_color));

        // Routes taps on the like button to onItemChildClick.
        baseRVHolderWrapper.addOnClickListener(R.id.like);

        NineGridLayout images = baseRVHolderWrapper.getView(R.id.images);
        final List<Media> mediaList = item.getMediaList();
        // The grid's visibility follows whether the reply has media. The listener is set before
        // the media so each image uses it.
        baseRVHolderWrapper.setGone(R.id.images, Utility.isNotEmpty(mediaList));
        images.setItemClickListener(imageClickListener);
        images.setMediaList(mediaList);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Converted to pixels once, when the decoration is made.
            int spacing = KeyboardUtils.dpToPx(getContext(), 15.0F);

            @Override
            public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
                // A top offset on every item, the first included, so the list also starts 15 dp
                // down.
                outRect.set(0, spacing, 0, 0);
            }
        });

        // Set even when isPagingEnabled is false, since this class always pages.
        getAdapter().setOnLoadMoreListener(this, recyclerView);
        getAdapter().openLoadAnimation();
    }
}
