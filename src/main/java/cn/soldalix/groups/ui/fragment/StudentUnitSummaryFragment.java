/*
 * Shows a contact's unit summary as a list of categories, using the contact id, category id and
 * the two names passed in the fragment arguments. onCreate reads the arguments, and
 * onActivityCreated attaches one shared adapter to the list. It then shows any cached response
 * with code 1 at once and asks PraxisManager for fresh data. The reply is handled in
 * handleResponse, where request 4359 replaces the adapter items. onViewCreated sets the title and
 * subtitle, and tapping a row opens the contact-category screen for that category.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 单元汇总页
 */
@FragmentName(value = "StudentUnitSummaryFragment")
public class StudentUnitSummaryFragment extends PlainListFragment {

    private CategoryAdapter adapter;

    private String contactId;
    private String categoryId;
    private String categoryName;
    private String categoryName2;

    /**
     * Created lazily, so onActivityCreated and showCategories share one adapter whichever of them
     * runs first.
     */
    private CategoryAdapter getCategoryAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
            adapter.setShowArrow(true);
        }
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached; without this check getActivity()
        // could be null in the error path.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 4359:{
                    CategoryResp resp = (CategoryResp) response.getData();
                    // Only a non-null response with code 1 counts as success; anything else shows
                    // the server error.
                    if (resp != null&&resp.getCode()==1) {
                        showCategories(resp.getCategorys());
                    }else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                default:
                    super.handleResponse(response);
            }
        }
    }

    /**
     * Replaces the whole item list, so the network result shown later overwrites the cached list
     * shown first.
     */
    public void showCategories(List<CategoryResp.Category> resp) {
        CategoryAdapter adapter = getCategoryAdapter();
        adapter.setItems(resp);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView lv = listView;
        lv.setAdapter(getCategoryAdapter());
        String userId = getUserId2();
        // The cache key is built from the user id, the "unit_summary" tag, the contact id and the
        // category id, so each contact and category pair reads its own cache entry.
        String fileName = PraxisManager.buildFileKey(userId,"unit_summary",null,null,null,null,contactId,categoryId,null,null,null);
        // show the cached result first, then refresh from the server
        CategoryResp resp = Utility.loadCacheJson(getActivity(),getUserId2(),fileName,CategoryResp.class);
        if (resp!=null && resp.getCode()==1){
            showCategories(resp.getCategorys());
        }
        initHandler();
        PraxisManager manager = new PraxisManager(getActivity().getApplicationContext());
        manager.getStudentUnitSummary(userId,contactId,categoryId,"unit_summary", true,new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // "contact_name" is stored in categoryName (used for the title and passed on when a row is
        // tapped), while "category_name" goes to categoryName2, which becomes the subtitle.
        contactId = bundle.getString("contact_id");
        categoryId = bundle.getString("category_id");
        categoryName2 = bundle.getString("category_name");
        categoryName = bundle.getString("contact_name");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Header rows are counted in position: with one header, a tap at position 0 gives -1
            // and is ignored.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        CategoryResp.Category categorys = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Rows without an id do nothing; the id is turned into a string for the next screen.
        if (categorys!=null && categorys.getId()!=null ) {
            startActivity(NormalActivity.createContactCategoryIntent(getActivity(), contactId, categoryName,String.valueOf(categorys.getId()), categorys.getName()));

        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the contact is the current user (case-insensitive match), the title is the "my
        // course" title; otherwise the contact's name is formatted into the title, with null shown
        // as empty.
        if (StringUtils.isSameIgnoreCase(getUserId2(), contactId)) {
            UIAction.setFragmentTitleRes(this, R.string.my_course_title);
        } else {
            UIAction.setFragmentTitle(this, getString(R.string.my_praxis_title_fmt, StringUtils.nullToEmpty(categoryName)));
        }

        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(categoryName2));

    }
}
