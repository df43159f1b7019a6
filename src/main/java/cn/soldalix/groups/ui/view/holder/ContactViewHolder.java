/*
 * Holds the views of one contact row; bindViews finds the icon, name, subjects, mobile number,
 * checkbox and head-teacher text by id in the row view.
 */
package cn.soldalix.groups.ui.view.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class ContactViewHolder {
    public ImageView iconView;
    public TextView nameText;
    public TextView subjectsText;
    public TextView mobileText;
    public CheckBox checkBox;
    public TextView headTeacherText;

    /**
     * Any id missing from the row layout leaves its field null; call this once per inflated row.
     */
    public void bindViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.icon);
        nameText = (TextView) view.findViewById(R.id.name);
        subjectsText = (TextView) view.findViewById(R.id.subjects);
        mobileText = (TextView) view.findViewById(R.id.mobile_num);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        headTeacherText = (TextView) view.findViewById(R.id.head_teacher);
    }
}
