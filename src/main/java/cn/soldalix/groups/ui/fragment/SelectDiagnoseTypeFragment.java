/*
 * Reuses the category list screen to pick a leave reason from a symptom template instead of a
 * category list. loadCategories is replaced by a single template request keyed by the school group
 * id, and the reply (request id 1318) is read from its nested category data into the inherited
 * fillCategories. A tap returns right away, except for status "7", which first opens a text editor
 * and returns once the typed text comes back. The add footer is turned off.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("SelectDiagnoseTypeFragment")
public class SelectDiagnoseTypeFragment extends SelectCourseFragment {

    /**
     * The row tapped last; it is kept across the editor round trip so the result can carry its id
     * and status.
     */
    private CategoryResp.Category lastClickedCategory;

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // The items come from the reply's nested category data; an empty list is ignored, and
            // a failure code shows the server error.
            case 1318:
                CategoryResp data = (CategoryResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    List<CategoryResp.Category> items = data.category.getDatas();
                    if ((Utility.isNotEmpty(items))) {
                        fillCategories(items);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void loadCategories(String userId, long time, String groupId) {
        String parentCategoryIdDefaultValue = Utility.getSchoolGroupId(getActivity(), getUserId2(), groupId);
        getTransport().requestSymptomTemplate(parentCategoryIdDefaultValue, (Response.ResponseListener) new WeakRefResponseListener(this));
    }

    @Override
    protected boolean isAddEnabled() {
        return false;
    }

    @Override
    protected int getTitleResId() {
        return R.string.leave_reason;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // A cancelled editor, or one that returns no data, goes to the base class. On success the
        // typed text is combined with the remembered row's id and status.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 12291:
                    if (lastClickedCategory != null) {
                        Intent intent = new Intent();
                        String diagnosisCauseText = data.getStringExtra("text");
                        intent.putExtra("diagnosisCauseId", String.valueOf(lastClickedCategory.getId()));
                        intent.putExtra("diagnosisCauseText", StringUtils.nullToEmpty(diagnosisCauseText));
                        intent.putExtra("status", lastClickedCategory.getStatus());
                        setResultAndFinish(intent);
                    }
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Negative indices (header rows) are ignored, as in the base class.
        int index = (parent instanceof ListView) ? (position - ((ListView) parent).getHeaderViewsCount()) : position;
        if (index >= 0) {
            CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
            if (item == null) {
                return;
            } else {
                lastClickedCategory = item;
                String status = item.getStatus();
                // Status "7" asks for free text; the editor gets the row name as its title and the
                // from_vc flag, and the result is handled in onActivityResult.
                if ("7".equals(status)) {
                    Intent intent = NormalActivity.createFlagIntent(getActivity());
                    EditSingleText.putTextExtras(intent, item.getName(), null, getString(R.string.leave_reason_hint), R.string.leave_reason_hint,
                            null, 3,
                            true, 32);
                    intent.putExtra("from_vc", fromVc);
                    startActivityForResult(intent, 12291);
                } else {
                    Intent intent = new Intent();
                    // Status "6" returns empty id and text but still sends its status.
                    if ("6".equals(status)) {
                        intent.putExtra("diagnosisCauseId", "");
                        intent.putExtra("diagnosisCauseText", "");
                    } else {
                        intent.putExtra("diagnosisCauseId", String.valueOf(item.getId()));
                        intent.putExtra("diagnosisCauseText", StringUtils.nullToEmpty(item.getName()));
                    }
                    intent.putExtra("status", item.getStatus());
                    setResultAndFinish(intent);
                }

            }
        }
    }
}
