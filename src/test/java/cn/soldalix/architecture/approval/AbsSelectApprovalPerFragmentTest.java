package cn.soldalix.architecture.approval;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.utils.Utility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The approver picker's sections, as the base builds them. */
@RunWith(RobolectricTestRunner.class)
public class AbsSelectApprovalPerFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    /** A picker that keeps the base's sections: the numbered approval sections, then the executors. */
    public static class ExecutorSectionsFragment extends AbsSelectApprovalPerFragment {
        @Override
        protected List<GroupRelationInfo> loadItems(String items) {
            initItems(Utility.parseJsonList(items, GroupRelationInfo.class));
            return this.items;
        }

        @Override
        protected void setupAdapter(RVSectionAndContentAdapter<GroupRelationInfo> adapter) {
            adapter.addItemType2(3, R.layout.group_member_header_item);
        }
    }

    /**
     * The document's approver picker (PublishDocumentFragment's approver row) shows its numbered
     * sections by their titles, with the approver chosen before under the first.
     */
    @Test
    public void aDocumentsApproverPickerShowsItsSectionsAndApprovers() throws Exception {
        Activity main = run.logIn();
        Activity picker = run.open(AbsSelectApprovalPerFragment.createIntent(main, school(),
                "[{\"userId\":\"2002\",\"name\":\"Principal Qian\",\"approveOrder\":1}]", SelectDocumentApprovalPerFragment.class));
        List<String> shown = AppRun.texts(picker);
        String first = picker.getString(R.string.document_section_hint, "One");
        assertTrue(shown.toString(), shown.indexOf(first) >= 0 && shown.indexOf("Principal Qian") > shown.indexOf(first));
    }

    /** With no approvers yet, the picker ends with the executors' section, shown by its title. */
    @Test
    public void theExecutorsSectionShowsItsTitle() throws Exception {
        Activity main = run.logIn();
        Activity picker = run.open(AbsSelectApprovalPerFragment.createIntent(main, school(), "[]", ExecutorSectionsFragment.class));
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recycler_view);
        // the executors' header is the last row but one, under the three numbered sections
        list.scrollToPosition(list.getAdapter().getItemCount() - 2);
        AppRun.idle(500);
        List<String> shown = AppRun.texts(picker);
        assertTrue(shown.toString(), !picker.isFinishing() && shown.contains(picker.getString(R.string.approval_executor_title)));
    }

    /** The school's group, as the publish screens pass it to the picker. */
    private static ParameterEntity school() {
        ParameterEntity parameter = new ParameterEntity();
        parameter.groupId = "100";
        parameter.groupNumber = "100100";
        parameter.groupName = "Maple Hill Demo School";
        return parameter;
    }
}
