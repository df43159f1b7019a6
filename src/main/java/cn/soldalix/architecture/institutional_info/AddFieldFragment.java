/*
 * Saves one project name to the server and closes on success. onCreate reads the school id and,
 * when json is given, decodes the project so its id can be kept. returnResult wraps the typed text
 * in a one-project InsituInfo and commits it through CategoryLogic. handleResponse waits for
 * request 1329, then finishes or shows the error.
 */
package cn.soldalix.architecture.institutional_info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.InsituInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * Adds a project (a named group of fields) to a school's institutional info, or renames the
 * project given as json. The name is typed in the single-text editor; the screen closes with an
 * empty result once the server has saved it.
 */
@FragmentName("AddFieldFragment")
public class AddFieldFragment extends EditSingleTextFragment {

    /**
     * Only its id is used later. Any other field of the decoded project is never sent.
     */
    private InsituInfo.InsituProject project;
    private String schoolId;

    /**
     * @param json     the project to rename (an InsituProject as json), or null to add one
     * @param schoolId the school the project belongs to
     */
    public static Intent buildIntent(Context context, String json, String schoolId) {
        Intent intent = IntentFactory.create(context, AddFieldFragment.class);
        intent.putExtra("json", json);
        intent.putExtra("school_id", schoolId);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            schoolId = args.getString("school_id");
            String json = args.getString("json");
            // An empty or missing json leaves project null, so the submitted item carries no id.
            if (StringUtils.isNotEmpty(json)) {
                project = GsonUtil.getGson().fromJson(json, InsituInfo.InsituProject.class);
            }
        }
    }

    @Override
    protected void returnResult(String text) {
        // The submitted item is built fresh with only id and name. For example, renaming project 7
        // sends id 7 with the new text and nothing else from the decoded project.
        InsituInfo.InsituProject item = new InsituInfo.InsituProject();
        if (project != null) {
            item.id = project.id;
        }
        item.name = text;
        InsituInfo info = new InsituInfo();
        info.projects = new ArrayList<>(1);
        info.projects.add(item);
        // The progress stays up until the 1329 reply dismisses it.
        showProgress(R.string.submitting_data, false);
        initHandler();
        new CategoryLogic(getActivity().getApplicationContext())
                .commitProject(schoolId, info, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Only the commit reply, request 1329, is handled here. Every other reply goes to the
        // parent.
        if (response.getRequestInfo().getRequestId() == 1329) {
            dismissProgress();
            InsituInfo resp = (InsituInfo) response.getData();
            // Only code 1 counts as success. A null body or any other code shows the error and
            // leaves the screen open with its text.
            if (resp != null && resp.getCode() == 1) {
                // The result Intent is empty, so the caller learns only that the save succeeded.
                setResultAndFinish(new Intent());
            } else {
                UIAction.showResponseError(this, getActivity().getApplicationContext(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }
}
