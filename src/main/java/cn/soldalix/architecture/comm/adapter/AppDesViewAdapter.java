/*
 * Binds group app records into rows of one layout, each showing an avatar, a name, a description
 * line and an optional short date. Both convert and convertItem send the row to bindItem, which
 * first runs the base SimpleAdapter binding and then fills the views. A description that holds an
 * at-mention pattern is rendered once and cached on the record, so later binds reuse it. The
 * adapter also holds a filter string and can take a new backing list.
 */
package cn.soldalix.architecture.comm.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class AppDesViewAdapter extends SimpleAdapter {
    private Context context;
    private String filterText;

    public AppDesViewAdapter(final Context context, @Nullable List<ContentQueries.GroupAppRecord> data) {
        super(R.layout.group_member_list_item, data);
        this.context = context;
    }

    public String getFilterText() {
        return filterText;
    }

    /**
     * Returns the cached parseDes when it is set; otherwise it falls back to the raw des. Only a
     * non-blank des that matches AT_PATTERN_FULL is passed through applyMentionSpans, flattened
     * with toString and stored back in record.parseDes. A record without a match keeps parseDes
     * null, so the pattern check runs again on every bind.
     */
    protected String parseDescription(final Context context, ContentQueries.GroupAppRecord record) {
        String parseDes = record.parseDes;
        if (parseDes == null) {
            parseDes = record.des;
            if (StringUtils.isNotBlank(parseDes) && cn.soldalix.groups.ui.view.AtMentionSpans.AT_PATTERN_FULL.matcher(parseDes).find()) {
                parseDes = cn.soldalix.groups.ui.view.AtMentionSpans.applyMentionSpans(context, parseDes).toString();
                record.parseDes = parseDes;
            }
        }
        return parseDes;
    }

    protected void bindItem(BaseRVHolderWrapper helper, ContentQueries.GroupAppRecord item) {
        super.convertItem(helper, item);

        ImageView avatar = helper.getView(cn.soldalix.ui.R.id.icon);
        ImageLoader.loadAvatar(context, item.getMsgIconNormal(), avatar);

        helper.setGone(cn.soldalix.ui.R.id.checkbox, false);
        String name = item.getName();
        helper.setText(R.id.name, StringUtils.nullToEmpty(name));
        String description = parseDescription(context, item);
        // A blank or null description shows the no_lastest_msg string instead.
        helper.setText(R.id.mobile_num, StringUtils.isNotBlank(description) ? description : context.getString(R.string.no_lastest_msg));

        String time = item.createTime;
        // The date view is visible only when createTime is non-empty; the value is parsed as GMT
        // and then formatted as a short month and day.
        boolean haveTime = !StringUtils.isEmpty(time);
        helper.setGone(R.id.subjects, haveTime);
        if (haveTime) {
            helper.setText(R.id.subjects, DateTimeUtil.formatMonthDayShort(context, DateTimeUtil.parseGmtTime(context, time)));
        }
    }

    @Override
    protected void convertItem(BaseRVHolderWrapper helper, Object item) {
        bindItem(helper, (ContentQueries.GroupAppRecord) item);
    }

    public void setFilterText(String newText) {
        filterText = newText;
    }

    /**
     * Only the list reference is swapped and no notify call is made, so the caller must refresh
     * the list itself.
     */
    public void setData2(List<ContentQueries.GroupAppRecord> filteredGroupModelList) {
        this.mData = filteredGroupModelList;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindItem((BaseRVHolderWrapper) baseViewHolder, (ContentQueries.GroupAppRecord) item);
    }
}
