/*
 * Synopsis screen for the child reading course. onSynopsisLoaded renders the app description as
 * HTML and stores the app's open status, and that status decides whether the free-read button
 * shows and how the subscribe button is labelled. A subscribe click builds search options of type
 * 7 with source "1241" and opens the ChildDotReadRegistFragment message list.
 */
package cn.soldalix.architecture.childdotread;

import android.content.Intent;
import android.view.View;

import cn.soldalix.architecture.comm_curriculum.BaseCurriculumSynopsisFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AppDetailResp;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

@FragmentName("ChildDotReadFragment")
public class ChildDotReadFragment extends BaseCurriculumSynopsisFragment{

    /**
     * Set only in onSynopsisLoaded and unboxed when compared with 0, so onSubscribeClick expects
     * the synopsis to have loaded first.
     */
    private Integer status;
    @Override
    protected void onSubscribeClick(View view){
        super.onSubscribeClick(view);
        if(status == 0){
            SearchMessageFragment.SearchOptions p = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            p.setType(7);
            p.setFromWhere("1241");
            p.setMsgId(msgId);
            p.setTitle(title);
            p.setGroupName(groupName);
            Intent intent = ChildDotReadRegistFragment.createIntent(getActivity(),p);
            // The source "1241" is also put as a separate "from_where" extra, besides the copy
            // inside the serialized options.
            intent.putExtra("from_where", "1241");
            startActivity(intent);

        }else {
            SearchMessageFragment.SearchOptions p = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            p.setType(7);
            p.setFromWhere("1241");
            p.setMsgId(msgId);
            p.setTitle(title);
            p.setGroupName(groupName);
            Intent intent = ChildDotReadRegistFragment.createIntent(getActivity(),p);
            intent.putExtra("from_where", "1241");
            startActivity(intent);
        }

    }

    @Override
    protected void onSynopsisLoaded(AppDetailResp resp){
        AppDetailResp.AppDetail app = resp.getApp();
        // Without an app in the response nothing changes: the index view and subscribe button keep
        // their previous visibility.
        if(app!=null){
            String str = app.getDescription();
            Utility.loadHtmlContent(webView, str);
            status = app.getIsOpen();
            // Status 0 reveals the free-read button and keeps the default subscribe label; any
            // other value relabels the button to enter the course.
            if(status == 0){
                freeReadButton.setVisibility(View.VISIBLE);
            }else{
                subscribeButton.setText(R.string.enter_course);
            }
            indexView.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.VISIBLE);

        }

    }
}
