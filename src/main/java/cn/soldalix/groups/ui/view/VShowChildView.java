/*
 * Lists group members as tappable preference rows and keeps the list current through a content
 * observer. setup stores the group, class and mode, registers the observer once and builds the
 * rows. A change under the group record URI reaches handleMessage through this view's Handler,
 * which rebuilds the rows while the hosting fragment is added. Tapping a row opens an editor for
 * that member's name in the group, started from the fragment. release unregisters the observer.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.EditGroupNickNameFragment;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

public class VShowChildView extends LinearLayout implements
        Handler.Callback,
        View.OnClickListener {

    private ContentChangeObserver messageObserver;

    private String childName;
    private String classId;
    private String groupId;
    private String mode;
    private BaseResponseFragment fragment;

    public VShowChildView(Context context) {
        super(context);
    }

    public VShowChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VShowChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VShowChildView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The row is inflated without attaching (attachToRoot false) so that it is added exactly once,
     * by addView. The member is stored as the tag on the clickable node so onClick can read it
     * back. Only the last row gets the background without a divider.
     */
    private void addChildItem(LayoutInflater inflater, ContentQueries.GroupMember child, boolean isLast) {
        View item = inflater.inflate(R.layout.pref_item_a, this, false);
        View node = item.findViewById(R.id.item);
        node.setOnClickListener(this);
        node.setTag(child);
        ((TextView) item.findViewById(R.id.key)).setText(getContext().getString(R.string.v_show_child_nick_title, StringUtils.nullToEmpty(child.getClassJson())));
        ((TextView) item.findViewById(R.id.value)).setText(StringUtils.nullToEmpty(child.getName()));
        if (isLast) {
            UIAction.setBackgroundKeepPadding(node, R.drawable.bg_pref_item_divider_none);
        }
        addView(item);
    }

    private void registerObserver() {
        if (messageObserver == null) {
            // new Handler(this) binds to the Looper of the thread calling setup, so refreshes run
            // there. The 1 passed here is the value handleMessage checks for. Registering with
            // true also reports changes to descendant URIs.
            messageObserver = new ContentChangeObserver(new Handler(this), 1);
            getContext().getContentResolver().registerContentObserver(ProviderUris.GroupRecord.uri, true, messageObserver);
        }
    }

    private void unregisterObserver() {
        if (messageObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(messageObserver);
        }
    }

    private void refreshChildren() {
        removeAllViews();
        // Only mode "22" shows the rows. Any other mode, including null, clears and hides the
        // whole view.
        if (!"22".equals(mode)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // classId fills two of the query arguments. A null result leaves the view visible but
            // empty.
            List<ContentQueries.GroupMember> children = ContentQueries.GroupMember.queryMembers(getContext(), groupId, classId, classId);
            if (children != null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                int i = 1;
                for (ContentQueries.GroupMember child : children) {
                    // i counts from 1, so i == size marks the final member. With a single member,
                    // that first row is also the last.
                    addChildItem(inflater, child, i == children.size());
                    ++i;
                }
            }
        }
    }

    public void release() {
        unregisterObserver();
    }

    public void setup(BaseResponseFragment fragment, String childName, String classId, String groupId, String mode) {
        this.childName = childName;
        this.classId = classId;
        this.groupId = groupId;
        this.mode = mode;
        this.fragment = fragment;
        registerObserver();
        refreshChildren();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Changes arriving while the fragment is not added are ignored, so no rows are rebuilt for
        // a detached screen. Returning false leaves the message unconsumed by this callback.
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        switch (message.what) {
            case 1:
                refreshChildren();
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {

            ContentQueries.GroupMember child = (ContentQueries.GroupMember) v.getTag();
            // Without a group id, no editor is opened.
            if (child != null && groupId != null) {
                String gn = child.getRecordId();
                Intent i = NormalActivity.openClassExtras(getContext(), gn, groupId, child.getPersonId(), child.getName(), child.getUserType(), mode, EditGroupNickNameFragment.class);
                // The row's key text, built in addChildItem from the class JSON, becomes the
                // editor's title, and the member's current name is its initial text.
                EditSingleText.putTextExtras(i, ((TextView) v.findViewById(R.id.key)).getText().toString(), child.getName(), getContext().getString(R.string.set_my_info_in_group_hint_name), R.string.set_my_info_in_group_hint_name, getContext().getString(R.string.set_my_info_in_group_hint_name), 1, true, 20);
                fragment.startActivity(i);
            }

        }
    }

}
