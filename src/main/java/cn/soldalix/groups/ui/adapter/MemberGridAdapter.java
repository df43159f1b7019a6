/*
 * Supplies grid cells for a list of users, each showing the user's avatar and name. getView
 * inflates a cell only for a new view and keeps its views in a StatusIconHolder on the tag;
 * getCount, getItem and getUser all read the same list set through setUsers.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.ui.view.holder.StatusIconHolder;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class MemberGridAdapter extends MemberItemBase {

    private LayoutInflater inflater;

    /**
     * Held by reference as given; a null list gives zero cells.
     */
    private List<User> users;

    public MemberGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater,
            ViewGroup parent, int position) {

        final StatusIconHolder holder;
        if (convertView == null) {
            // Uses the inflater made in the constructor, not the one passed in.
            convertView = this.inflater.inflate(R.layout.grid_item, parent, false);
            holder = new StatusIconHolder();
            convertView.setTag(holder);
            holder.firstIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.secondIcon = (ImageView) convertView.findViewById(R.id.icon_mask);
            holder.statusText = (TextView) convertView.findViewById(R.id.name);
        } else {
            holder = (StatusIconHolder) convertView.getTag();
        }

        User user = getUser(position);
        // A null name shows as empty text; name and avatar are set on every bind, so a recycled
        // cell shows the right user.
        holder.statusText.setText(StringUtils.nullToEmpty(user.getName()));
        ImageDisplayUtils.displayAvatar(holder.firstIcon, user.getAvatar());
        
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Returns the User at the position, the same object getView binds.
        return getUser(position);
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }
    
    public User getUser(int position) {
        return users.get(position);
    }
}
