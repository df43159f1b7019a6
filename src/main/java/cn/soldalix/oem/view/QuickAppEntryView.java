/*
 * A RecyclerView for app entries whose adapter shows each AppInfo's name and icon. getAdapter
 * returns the adapter typed as IndexAppAdapter, or null when another adapter type is set.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.huawei.hms.R;

public class QuickAppEntryView extends RecyclerView {

    public QuickAppEntryView (@NonNull Context context) {
        super(context);
    }

    public QuickAppEntryView (@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickAppEntryView (@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private IndexAppAdapter indexAdapter;

    public class IndexAppAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {
        @Override
        protected void convert (BaseViewHolder helper, AppInfo item) {
            // A null name shows as empty text.
            helper.setText(R.id.text, StringUtils.nullToEmpty(item.getName()));
            ImageView iv = helper.getView(R.id.icon);
            // Entries of type host use a local image chosen by localFileId; all others load their
            // icon from its URL.
            if(item.getType().equals("host")) {
                ImageLoader.loadLocal(iv.getContext(), item.localFileId.intValue(), iv);
            }else {
                ImageDisplayUtils.displayImage(iv, item.getIconUrl());
            }
        }

        protected IndexAppAdapter () {
            super(0);
        }
    }

    @Nullable
    @Override
    public IndexAppAdapter getAdapter () {
        Adapter adapter = super.getAdapter();
        // The result is also kept in indexAdapter and is overwritten on every call.
        indexAdapter = adapter instanceof IndexAppAdapter ? (IndexAppAdapter) adapter : null;
        return indexAdapter;
    }
}
