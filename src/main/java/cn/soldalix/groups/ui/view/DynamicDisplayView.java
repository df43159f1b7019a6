/*
 * A card that shows a cover image and a title for a payload, and passes clicks to the caller's
 * listener. bind picks the cover URL from the payload's content items, sets the title, shows the
 * card and stores the payload as the view's tag so a click handler can get it back from the
 * clicked view.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.Collection;
import java.util.List;

public class DynamicDisplayView extends LinearLayout {

    private ImageView coverView;
    private TextView titleView;

    public DynamicDisplayView(Context context) {
        super(context);
    }

    public DynamicDisplayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicDisplayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called after inflation, since coverView and titleView are found in onFinishInflate.
     */
    public void bind(ScanPayload payload, View.OnClickListener listener) {
        List<ChatContentStore.ContentItem> items = payload.getContentItems();
        // With no content items the cover is not reloaded, so a reused card keeps the image it
        // last showed.
        if (Utility.isNotEmpty((Collection) items)) {
            String url = null;
            // For type "1011", the first item of type "2" gives the cover. If no item has that
            // type, url stays null and ImageLoader gets null with the placeholder.
            if ("1011".equals(payload.getType())) {
                // 取第一个类型为 "2" 的内容作为封面
                for (ChatContentStore.ContentItem item : items) {
                    if ("2".equals(item.getType())) {
                        url = item.getUrl();
                        break;
                    }
                }
            } else {
                // For any other type, the first item's URL is used whatever that item's type is.
                ChatContentStore.ContentItem item = items.get(0);
                if (item != null) {
                    url = item.getUrl();
                }
            }
            ImageLoader.loadImageWithPlaceholder(getContext(), coverView, url, R.drawable.bg_school_dll);
        }

        setOnClickListener(listener);

        titleView.setText(StringUtils.nullToEmpty(payload.getTitle()));

        ViewUtil.show(this);
        // Lets a shared click listener read this card's payload back through getTag().
        setTag(payload);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = (ImageView) findViewById(R.id.cover);
        titleView = (TextView) findViewById(R.id.title);
    }
}
