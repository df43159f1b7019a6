/*
 * Runs the generic publisher under the type 1176 title. If no message type was supplied, it
 * publishes type 1176.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a message of type 1176 (PublishMessage opens it for that type) on the generic
 * publisher, under its own title; without a "message_type" argument it sends type 1176.
 */
@FragmentName("PublishType1176Fragment")
public class PublishType1176Fragment extends PublishMessageFragment {

    @Override
    protected String getMessageType() {
        // A type that was supplied is kept as it is; only a null one becomes "1176".
        String type = super.getMessageType();
        return type != null ? type : "1176";
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_type_1176_title;
    }
}
