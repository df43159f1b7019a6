/*
 * Lists campuses and their classes from a JSON GroupResp as a sectioned list and returns the
 * tapped class as JSON. newIntent passes the text through IntentAutowire, which fills the
 * @SimpleAutowire field text. onActivityCreated flattens campuses, grades and classes into one
 * GroupInfo list, and buildSections turns the untyped entries into headers. onItemClick puts the
 * chosen class under "text" and finishes, which is the key InputStuNameAndClassFragment reads in
 * its onActivityResult.
 */
package cn.soldalix.architecture.login_forget_psw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithSectionFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectClassFragment")
public class SelectClassFragment extends WithSectionFragment<SectionWrapper> {

    /**
     * The "info" extra and the text are added to the activity intent for this fragment; the
     * autowire step ties the text to the field annotated "text".
     */
    public static Intent newIntent(Context context, String text){
        return IntentAutowire.injectIntent(
                createActivityIntent(context, SelectClassFragment.class)
                        .putExtra("info", true), SelectClassFragment.class, text);
    }

    @SimpleAutowire("text")
    String text;

    /**
     * A null or empty list returns without touching the adapter, so any earlier rows stay.
     */
    private void buildSections(List<GroupInfo> groups){
        if (Utility.isNotEmpty(groups)){
            List<SectionWrapper> group =  new ArrayList<>();
            for (GroupInfo g : groups){
                // entries without a type are campus headers
                if (g.getType() == null){
                    // Any GroupInfo with a null type becomes a header, including a class entry
                    // that lacks a type.
                    group.add(new SectionWrapper(true, g.getName()));
                }else {
                    group.add(new SectionWrapper(g));
                }
            }
            adapter.setNewData(group);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper item) {
        super.bindItem(holder, item);
        // Only non-header rows reach here, so item.t is the GroupInfo that was wrapped in
        // buildSections.
        holder.setText(R.id.key, ((GroupInfo)item.t).getName());
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item;
    }

    @Override
    public void bindHeader(BaseRVHolderWrapper holder, SectionWrapper item) {
        super.bindHeader(holder, item);
        holder.setText(R.id.section_title, item.header);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitle(this, getString(R.string.select_class_title));
        GroupResp groupResp = GsonUtil.getGson().fromJson(text, GroupResp.class);
        // A text that parses to null closes the screen before any list is built.
        if (groupResp == null){
            closeSelf();
            return;
        }

        List<GroupResp> campuses = groupResp.campuses;
        if (!Utility.isEmpty(campuses)){
            List<GroupInfo> infos = new ArrayList<>();
            for (GroupResp g : campuses){
                List<GroupResp> grades = g.grades;
                // A campus with no grades is dropped entirely, while one whose grades hold no
                // classes still adds a lone header. For example, campus A with grade G holding
                // classes c1 and c2 yields the rows A (header), c1, c2, with no row for G.
                if (!Utility.isEmpty(grades)){
                    GroupInfo groupInfo = new GroupInfo();
                    groupInfo.setName(g.name);
                    infos.add(groupInfo);
                    for (GroupResp c : grades){
                        List<GroupInfo> classes = c.classes;
                        if(!Utility.isEmpty(classes)){
                            infos.addAll(classes);
                        }
                    }
                }
            }
            buildSections(infos);
        }

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        // Header rows also land here and carry no GroupInfo, so only typed class
        // rows return a result.
        GroupInfo groupInfo = (GroupInfo) ((SectionWrapper)adapter.getItem(position)).t;

        if (groupInfo != null && groupInfo.getType() != null){
            Intent intent = new Intent();
            intent.putExtra("text", GsonUtil.getGson().toJson(groupInfo));
            setResultAndFinish(intent);
        }
    }
}
