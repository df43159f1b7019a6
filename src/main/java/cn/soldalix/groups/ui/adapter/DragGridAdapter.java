/*
 * Displays answer items in a grid whose cells run vertically or horizontally, as fixed at
 * construction. Each cell shows either the first media image or HTML content, plus a drag icon or
 * a right or wrong mark. setData, setMode and setCheckable set the state that getView reads. Cell
 * sizes come from the screen size and the item count at the moment a cell is first inflated.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

public class DragGridAdapter extends BaseAdapter {
    /**
     * Backing list, held by reference from setData. A null list counts as zero items.
     */
    private List<AnswerItem> data;

    private String mode;
    private boolean vertical;
    private boolean checkable = false;
    private Context context;
    private int screenWidth ;
    private int screenHeight;

    public DragGridAdapter(Context context, boolean vertical) {
        this.context = context;
        this.vertical = vertical;

        // Screen size is read once here, so later cell sizes use the dimensions from construction
        // time.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕宽度
        screenWidth = wm.getDefaultDisplay().getWidth();
        //获取屏幕高度
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    public AnswerItem getItemData(int position) {
        return data.get(position);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setData(List<AnswerItem> data) {
        this.data = data;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemData(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DragGridHolder holder;
        // Layout choice and cell size are settled only on first inflation. A recycled cell keeps
        // the size computed for the item count at that time.
        if(convertView == null) {
            int layoutId;
            if (vertical){
                layoutId = R.layout.drag_ver_grid_item;
                convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            }else {
                layoutId = R.layout.drag_hor_grid_item;
                convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            }

            holder = new DragGridHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.webView = (MGWebView) convertView.findViewById(R.id.webview);
            holder.dragImage = (ImageView) convertView.findViewById(R.id.drag_list_item_image);

            convertView.setTag(holder);

            Resources r = context.getResources();

            if (vertical) {
                // Vertical cells split the screen width evenly: for example, 1080 px over 4 items
                // gives 270 px each. The icon width is overridden only when that result differs
                // from the drop_grid_hor_width dimension.
                int itemWidth = screenWidth/getCount();
                int horWidth = r.getDimensionPixelOffset(R.dimen.drop_grid_hor_width);
                if (itemWidth != horWidth) {
                    LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    holder.icon.setLayoutParams(lp);
                }
            }else {
                // Horizontal cells share the screen height left after the title bar, one grid
                // spacing per item and a further 80 px. For example, a 1920 px height with a 144
                // px title bar, 16 px spacing and 4 items gives (1920-144-64-80)/4 = 408 px. The
                // weighted params go to the icon and, when present, the web view.
                int itemHeight = (screenHeight - r.getDimensionPixelOffset(R.dimen.title_bar_height) - (r.getDimensionPixelOffset(R.dimen.drop_grid_spacing) * getCount()) -80)/getCount();
                int verHeight = r.getDimensionPixelOffset(R.dimen.drop_grid_height);
                if (itemHeight != verHeight) {
                    LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight);
                    lp.weight = 1;
                    holder.icon.setLayoutParams(lp);
                    if(holder.webView != null) {
                        holder.webView.setLayoutParams(lp);
                    }
                }
            }
        }else {
            holder = (DragGridHolder) convertView.getTag();
        }

        AnswerItem item = getItemData(position);

        // Mode "2" hides the web view and shows the first media's image. An empty file id is
        // resolved instead when there is no media or the first entry is null.
        if ("2".equals(mode)) {
            if (holder.webView != null) {
                holder.webView.setVisibility(View.GONE);
            }
            List<Media> medias = item.getMedias();
            if (medias !=null && !medias.isEmpty()){
                Media m = medias.get(0);
                ImageDisplayUtils.displayImage(holder.icon, ServerUrls.resolveFileUrl(m == null ? "" : m.getFileId()));
            }else {
                ImageDisplayUtils.displayImage(holder.icon, ServerUrls.resolveFileUrl(""));
            }
            holder.icon.setVisibility(View.VISIBLE);
        }else {
            // Any other mode hides the icon and loads the content as styled HTML. A layout without
            // a web view then shows no content.
            holder.icon.setVisibility(View.GONE);
            if (holder.webView != null) {
                holder.webView.setVisibility(View.VISIBLE);
                Utility.loadHtmlWithStyle(holder.webView, item.getContent(), Constants.PRAXIS_CLASS_PATH);
            }
        }

        // A non-checkable grid shows the drag icon. A checkable grid shows a right or wrong mark,
        // and a null correctness flag is treated as DISABLED, which gives the wrong mark.
        if (!checkable) {
            holder.dragImage.setImageResource(R.drawable.ic_drag);
        }else {
            Integer isCorrect = item.getIsCorrent();
            if (isCorrect == null) {
                isCorrect = Constants.EnableFlag.DISABLED;
            }

            if (isCorrect.intValue() == Constants.EnableFlag.ENABLED.intValue()) {
                holder.dragImage.setImageResource(R.drawable.ico_right);
            }else {
                holder.dragImage.setImageResource(R.drawable.ico_wrong);
            }
        }

        return convertView;
    }

    class DragGridHolder {
        ImageView icon;
        MGWebView webView;
        ImageView dragImage;
    }
}
