/*
 * Item view factory for header and footer cells that show one icon: a subclass supplies a layout
 * and an image resource per view type, and each new view is inflated, given a holder for its icon
 * and set to that type's image.
 */
package cn.soldalix.groups.ui.view.membergrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soldalix.groups.R;

/**
 * 成员视图的图标类型
 *
 */
public abstract class IconItemViewFactory implements MemberGrid.ItemViewFactory {
    private boolean alternateFirstIcon = false;

    /**
     * 获取布局资源
     * @param type
     * @return
     */
    protected abstract int getLayoutRes(int type);

    @Override
    public View createView(int position, int type, View view,
                           LayoutInflater inflater, ViewGroup parent) {
        if (view == null) {
            // Only a newly inflated view gets its image here; a recycled view keeps the image set
            // when it was created. The layout must contain an ImageView with id icon, or the image
            // call below dereferences null.
            view = inflater.inflate(getLayoutRes(type), parent, false);
            IconViewHolder iconViewHolder = new IconViewHolder();
            ImageView imageView = iconViewHolder.icon = findIconView(view);
            view.setTag(iconViewHolder);
            imageView.setImageResource(getImageRes(type));
        }

        if (type == MemberGrid.TYPE_HEADER && alternateFirstIcon) {
            IconViewHolder iconViewHolder = (IconViewHolder) view.getTag();
            if (position > 0) {
                iconViewHolder.icon.setImageResource(getAlternateImageRes());
            } else {
                iconViewHolder.icon.setImageResource(getImageRes(type));
            }

        }
        return view;
    }

    protected ImageView findIconView(View view) {
        return (ImageView) view.findViewById(R.id.icon);
    }

    protected abstract int getImageRes(int paramInt);

    /**
     * 获取可交替的图片资源
     * @return
     */
    protected int getAlternateImageRes() {
        return 0;
    }

    static class IconViewHolder {
        public ImageView icon;
    }
}
