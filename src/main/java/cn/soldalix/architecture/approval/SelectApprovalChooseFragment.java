/*
 * Lists the options of one approval field, passed in as JSON, and returns the tapped option to the
 * caller. The field's name becomes the screen title. Each row shows an option's content on up to
 * two lines, with the arrow and value views hidden.
 */
package cn.soldalix.architecture.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.IntentAutowire;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 选择审批 -> 选择选项
 *
 */
@FragmentName("SelectApprovalChooseFragment")
public class SelectApprovalChooseFragment extends BaseListFragment<CategoryResp.Category> {

    /**
     * Filled from the "json" extra that createIntent writes.
     */
    @SimpleAutowire("json")
    String json;

    public static Intent createIntent(Context context, String json) {
        Intent intent = createActivityIntent(context, SelectApprovalChooseFragment.class);
        return IntentAutowire.injectIntent(intent, SelectApprovalChooseFragment.class, json);
    }


    @Override
    public void bindItem(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.bindItem(holder, item);
        holder.setGone(R.id.arrow, false);
        holder.setGone(R.id.value, false);

        holder.setText(R.id.key, item.content);
        ((TextView) holder.getView(R.id.key)).setMaxLines(2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If parsing yields null, the list stays empty and the title is left unchanged.
        CategoryResp.Category c = CategoryResp.Category.fromJson(json);
        if (c != null) {
            List<CategoryResp.Category> datas = c.options;
            adapter.setNewData(datas);
            setTitle2(c.getName());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The base click handling runs first, then the option at the tapped position is returned.
        returnResult((CategoryResp.Category) adapter.getItem(position));
    }

    /** Returns the picked option to the caller as JSON in the "text" extra. */
    private void returnResult(CategoryResp.Category option) {
        Intent intent = new Intent();
        intent.putExtra("text", GsonUtil.getGson().toJson(option));
        setResultAndFinish(intent);
    }
}
