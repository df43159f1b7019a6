/*
 * A bottom panel that shows a four-column grid of eight fixed doodle emoticons and reports which
 * one the user taps. Each image carries its drawable resource ID as its tag. One click handler
 * serves both the images and the panel itself: tapping an image reports its ID and then hides the
 * panel, and tapping elsewhere on the panel only hides it. Each time the panel is hidden, the
 * listener also gets onDismiss.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.ViewUtil;

public class DoodleEmoticonFooterView extends FrameLayout implements View.OnClickListener {

    private RecyclerView list;
    /**
     * Can be null; every callback is skipped until setOnSelectDoodleEmoticonListener is called.
     */
    private OnDoodleEmoticonSelectListener listener;
    /**
     * Pixel inset applied on all four sides of each grid cell.
     */
    private int itemPadding;

    public DoodleEmoticonFooterView(@NonNull Context context) {
        super(context);
    }

    public DoodleEmoticonFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DoodleEmoticonFooterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isPanelShown() {
        return ViewUtil.isVisible(this);
    }

    /**
     * Also runs after each emoticon selection, so onDismiss follows onEmoticonSelected.
     */
    public void hidePanel() {
        ViewUtil.hide(this);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.emoticon_img) {
            // The tag is the Integer drawable ID set in onBindViewHolder, so it unboxes to a
            // resource ID such as R.drawable.ic_doodle_emoticon_3.
            int img = (int) v.getTag();
            if (listener != null) {
                listener.onEmoticonSelected(img);
            }
        }
        // Runs for any click, including taps on the panel background that hit no image.
        hidePanel();
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        // The panel itself is clickable, so a tap on it is handled here instead of reaching views
        // underneath.
        setOnClickListener(this);

        list =  (RecyclerView) findViewById(R.id.emoticon_list_view);

        itemPadding = getResources().getDimensionPixelOffset(R.dimen.dp_8);
        // Four columns hold the eight emoticons in two rows.
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adjacent cells each add itemPadding, so the gap between two images is twice
                // itemPadding and the outer edge gets one.
                outRect.set(itemPadding, itemPadding, itemPadding, itemPadding);
            }
        });

        EmoticonAdapter adapter = new EmoticonAdapter(getContext(), this);
        list.setAdapter(adapter);
    }

    public void setOnSelectDoodleEmoticonListener(OnDoodleEmoticonSelectListener listener) {
        this.listener = listener;
    }

    public interface OnDoodleEmoticonSelectListener {
        void onEmoticonSelected(int emoticon);

        void onDismiss();
    }

    /**
     * An inner class, not static, so it could reach the panel's fields; the click listener is
     * passed in as the panel itself.
     */
    public class EmoticonAdapter extends RecyclerView.Adapter<EmoticonAdapter.EmoticonViewHolder> {
        private LayoutInflater inflater;
        private View.OnClickListener clickListener;

        /**
         * Order sets the grid position: index 0 is top left, index 4 starts the second row.
         */
        private final int emoticonIds[] = {
                R.drawable.ic_doodle_emoticon_1,
                R.drawable.ic_doodle_emoticon_2,
                R.drawable.ic_doodle_emoticon_3,
                R.drawable.ic_doodle_emoticon_4,
                R.drawable.ic_doodle_emoticon_5,
                R.drawable.ic_doodle_emoticon_6,
                R.drawable.ic_doodle_emoticon_7,
                R.drawable.ic_doodle_emoticon_8,
        };

        public EmoticonAdapter(Context context, View.OnClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.clickListener = listener;
        }

        @NonNull
        @Override
        public EmoticonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.list_doodle_emoticon_item, parent, false);
            return new EmoticonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EmoticonViewHolder holder, int position) {
            int id = emoticonIds[position];
            holder.emoticonImage.setImageResource(id);
            // The tag is what onClick reads back to know which emoticon was chosen.
            holder.emoticonImage.setTag(id);
        }

        @Override public int getItemCount() {
            return emoticonIds.length;
        }

        class EmoticonViewHolder extends RecyclerView.ViewHolder {
            ImageView emoticonImage;
            public EmoticonViewHolder(@NonNull View itemView) {
                super(itemView);
                emoticonImage = (ImageView) itemView.findViewById(R.id.emoticon_img);
                // The listener is set once per holder; recycled holders keep it and only their
                // image and tag change on rebind.
                emoticonImage.setOnClickListener(clickListener);
            }
        }
    }
}
