/*
 * Base holder for questionnaire rows, carrying the content view, title and media view that every
 * subclass shares.
 */
package cn.soldalix.groups.ui.view.holder;

import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.ui.view.QuestionnaireMediaView;

/**
 * 问卷 大类型，带 多媒体资源显示的 视图持有者
 */
public class MediaViewHolder {
    public View contentView;
    public TextView titleText;
    public QuestionnaireMediaView mediaView;
}
