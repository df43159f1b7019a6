/*
 * Edits a list of text options passed in through the "datas" extra, under a title from the "title"
 * extra, and returns the edited list under "datas". Adding and editing both open
 * OptionEditDetailFragment with request code 200. editIndex records which of the two is pending:
 * -1 for a new option, otherwise the position of the row being edited.
 */
package cn.soldalix.architecture.publishentry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

@FragmentName("SeletTypeEditOptionsFragment")
public class SelectTypeOptionsFragment extends SimpleListFragment<String> {

    //输入的选项
    private ArrayList<String> options;

    /**
     * Read when the result of request 200 arrives to decide between append, replace and remove.
     */
    private int editIndex;

    private String title;

    public static final Intent createIntent(Context context, ArrayList<String> optional,String title) {
        Intent intent = createActivityIntent(context, SelectTypeOptionsFragment.class);
        intent.putExtra("datas", optional);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onLeftButtonClick(View view, int position) {//add
        editIndex = -1;
        startActivityForResult(OptionEditDetailFragment.newIntent(getActivity(), title,null), 200);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, String item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key,item);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }

    @Override
    protected void onBackClick(View view, int position) {//完成
        // The adapter's current list already holds every add, edit and removal made so far.
        options = (ArrayList<String>) adapter.getData();

        Intent intent = new Intent();
        intent.putExtra("datas",options);
        setResultAndFinish(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // options comes from the arguments in onCreate; a missing extra leaves it null.
        adapter.setNewData(options);
        setTitle2(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 200:
                if (data != null) {
                    String option = data.getStringExtra("text");
                    // The result code is not checked, so any returned data counts. A new option is
                    // appended; for an edit, IS_DELETED removes the row, and otherwise the
                    // returned text replaces it.
                    if (editIndex == -1) {
                        adapter.addData(option);
                    } else {
                        boolean isDel = data.getBooleanExtra("IS_DELETED",false);
                        if(isDel) {
                            adapter.remove(editIndex);
                        }else {
                            adapter.setData(editIndex, option);
                        }
                    }

                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        options = bundle.getStringArrayList("datas");
        title = bundle.getString("title");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Set before the editor opens so its result is applied to this row.
        editIndex = position;

        startActivityForResult(OptionEditDetailFragment.newIntent(getActivity(), title,this.adapter.getItem(position)), 200);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_add, this);
    }
}
