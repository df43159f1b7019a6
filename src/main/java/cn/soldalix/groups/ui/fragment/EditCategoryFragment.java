/*
 * Saves the name of a category typed into the inherited single-line editor. returnResult builds a
 * Category from the arguments and the entered text and sends it through CategoryLogic.
 * handleResponse finishes with an empty result Intent when request 1284 returns code 1, and
 * otherwise shows the error.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 编辑类别 (名称)
 */
@FragmentName("EditCategoryFragment")
public class EditCategoryFragment extends EditSingleTextFragment {

    private String groupNumber;
    private String categoryId;
    private String type;
    public static int MAX_LENGTH = 20;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            // The progress dialog is dismissed for every response before the request id is
            // checked, including responses passed on to the superclass.
            dismissProgress();
            Request r = response.getRequestInfo();
            switch (r.getRequestId()) {
                case 1284: {
                    CategoryResp resp = (CategoryResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        setResultAndFinish(new Intent());

                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }

                }
                break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args.containsKey("group_number")) {
            groupNumber = args.getString("group_number");
        }

        // type is read without a presence check and may be null; group_number and category_id are
        // read only when present.
        type = args.getString("type");
        if (args.containsKey("category_id")) {
            categoryId = args.getString("category_id");
        }
    }

    @Override
    protected void returnResult(String text) {
        CategoryResp.Category category = new CategoryResp.Category();
        // With no categoryId the Category carries no id. Otherwise categoryId must be a decimal
        // long, because Long.parseLong throws NumberFormatException on anything else.
        if (!StringUtils.isEmpty(categoryId)) {
            category.setId(Long.parseLong(categoryId));
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            category.setGroupId(groupNumber);
        }
        category.setType(type);
        // Every save carries status "1", along with the type and the entered name.
        category.setStatus("1");
        category.setName(text);

        initHandler();
        showProgress(R.string.submitting_data, true);
        new CategoryLogic(getActivity().getApplicationContext())
                .requestEditCategory(getUserId2(), type, groupNumber, category,
                        new WeakRefResponseListener(this));
    }
}
