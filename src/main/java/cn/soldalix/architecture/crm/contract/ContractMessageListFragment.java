/*
 * Lists contract-related messages of one category by reusing SearchMessageFragment's list and
 * paging. Both reloadCachedMessages and loadOlderMessages2 ask the server for the next page
 * through queryConvertMessages. When older pages are requested, the name of the last loaded item
 * is passed along with the page index. On activity creation the local content URI is emptied
 * before the first load, and the header refresh is left empty.
 */
package cn.soldalix.architecture.crm.contract;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 合同消息列表
 */
@FragmentName("ContractMessageListFragment")
public class ContractMessageListFragment extends SearchMessageFragment {

    private String categoryName;
    /**
     * Category id from the arguments, sent with every page query.
     */
    private String categoryId3;
    @Override
    protected void refreshHeaderViews() {
    }

    @Override
    protected void loadOlderMessages2() {
        String name;
        List<Message2> dataList = adapter == null ? null : adapter.getItems();
        if (dataList == null || dataList.isEmpty()) {
            name = null;
        } else {
            name = dataList.get(dataList.size() - 1).getName();
        }
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext()).queryConvertMessages(groupId,
                getUserId2(), ++pageIndex, getPageSize(), getContentUri(), categoryId3, new WeakRefResponseListener(this),
                name);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureListView();
        // Deletes every row under this list's content URI, so stale rows from an earlier visit are
        // not shown before the first page arrives.
        getActivity().getContentResolver().delete(getContentUri(), null, null);
        reloadCachedMessages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        schoolId = args.getString("group_id");
        groupId = args.getString("group_number");
        groupType = args.getString("group_type");
        classId = args.getString("group_name");

        categoryId3 = args.getString("category_id");
        categoryName = args.getString("category_name");

        super.onCreate(savedInstanceState);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, categoryName);
    }

    @Override
    protected void reloadCachedMessages() {
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext()).queryConvertMessages(groupId,
                getUserId2(), ++pageIndex, getPageSize(), getContentUri(), categoryId3, new WeakRefResponseListener(this),
                null);
    }
}
