/*
 * Lists grade categories passed in as a JSON array and returns the one the user taps. newIntent
 * stores the JSON in the intent under "text", and the @SimpleAutowire field mJson receives it.
 * onActivityCreated parses that JSON into the list adapter. An item click sends the chosen
 * category back as JSON under the same "text" key, then finishes.
 */
package cn.soldalix.architecture.practise_calligraphy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName(value = "SelectGradeWithJsonFragment")
public class SelectGradeWithJsonFragment extends BaseListFragment<Category> {

    /**
     * Filled from the "text" intent extra that newIntent writes; it holds the JSON array of
     * categories.
     */
    @SimpleAutowire(value = "text")
    private String mJson;

    public static Intent newIntent(Context context, String json) {
        return IntentAutowire.injectIntent(createActivityIntent(context, SelectGradeWithJsonFragment.class), SelectGradeWithJsonFragment.class, json);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, Category item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.getName());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitle(this, getString(R.string.swith_version));
        // When parsing yields null, the adapter keeps its current data and the list shows nothing
        // new.
        List<Category> list = Utility.parseJsonList(mJson, Category.class);
        if (list != null) {

            listAdapter.setNewData(list);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        Category category = (Category) adapter.getItem(position);
        if (category != null) {
            Intent i = new Intent();
            // The caller reads this extra with Category.fromJson, so both sides must use the
            // "text" key and the same JSON form.
            i.putExtra("text", category.toJson());
            setResultAndFinish(i);
        }
    }
}
