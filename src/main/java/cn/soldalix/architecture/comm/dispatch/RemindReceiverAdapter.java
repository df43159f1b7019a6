/*
 * A TimeMatrixHeader that listens, through an MGReceiver tied to the host fragment, for broadcasts
 * with the action action_set_remind_data. Each broadcast is bound as a reminder item whose
 * description is the intent's "text" extra. The owner calls attachView to place the header in a
 * view group and unregister to stop listening.
 */
package cn.soldalix.architecture.comm.dispatch;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.architecture.comm.adapter.TimeMatrixHeader;
import cn.soldalix.groups.logic.transport.data.RemindData;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.MGReceiver;

/**
 * 描述：接收设置提醒的广播，并展示提醒内容
 */
public class RemindReceiverAdapter extends TimeMatrixHeader {

    private final MGReceiver receiver;

    public RemindReceiverAdapter(BaseResponseFragment host,Context context,  String Tag, String groupNumber, String fromType) {
        // The ids are set before the receiver is created, so they are in place when the first
        // broadcast arrives.
        setIds(Tag, groupNumber, fromType);
        receiver = new MGReceiver(host, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent data, int resultCode) {
                // A missing "text" extra gives a null description.
                String text = data.getStringExtra("text");
                RemindData.RemindItem item = new RemindData.RemindItem();
                item.description=text;
                bindRemind(item);
            }
        }, "action_set_remind_data");
    }

    public void unregister(){
        if(receiver!=null){
            receiver.unregister();
        }
    }

    /**
     * Places this header into the given view group at the given child index.
     */
    public void attachView(ViewGroup statuslayout, int index) {
        this.attachTo((View) statuslayout,index);
    }
}
