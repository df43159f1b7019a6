/*
 * Shows a return action on an order message and turns taps on it into return or sold callbacks.
 * bind decides from the order's status and the viewing user whether the view is shown and which
 * title it carries. onClick then either opens a menu (status "12") or asks for a return
 * confirmation (status "9"). The child views are looked up in onFinishInflate, so bind needs an
 * inflated view, and the order and listener stored by bind are what the click and menu handlers
 * use later.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class ReturnView extends LinearLayout implements View.OnClickListener, ActionMenu.ActionMenuListener {

    private TextView titleView;
    private View returnView;
    private Message2 order;
    private ActionMenu menu;
    private ReturnActionListener listener;

    public ReturnView(Context context) {
        super(context);
    }

    public ReturnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReturnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReturnView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds the menu on first use and reuses it afterwards; a call while it is already showing
     * does nothing.
     */
    private void showMenu() {

        ActionMenu menu = this.menu;
        if (menu == null || !menu.isShowing()) {

            if (menu == null) {
                menu = this.menu = new ActionMenu(getContext());
                menu.setListener(this);
                // Item ids are the values onItemSelected switches on; item 2 has no case there, so
                // choosing it triggers no callback.
                menu.addItem(0, R.string.menu_return);
                menu.addItem(1, R.string.menu_sold);
                menu.addItem(2, R.string.cancel);
            }
            menu.show();
        }
    }

    public void bind(Message2 order, String fromUserId, ReturnActionListener listener) {
        this.order = order;
        this.listener = listener;

        String status = order.getStatus();

        // Status "12" is shown only to the user who sent the order, compared ignoring case, and is
        // titled as a goods return.
        if ("12".equals(status)) {

            if (StringUtils.isSameIgnoreCase(fromUserId, order.getFromUserId())) {
                setVisibility(VISIBLE);
                returnView.setVisibility(VISIBLE);
                titleView.setText(R.string.goods_return);
            } else {
                setVisibility(GONE);
                returnView.setVisibility(GONE);
            }

        } else if ("9".equals(status)) {
            // Status "9" is shown only to the executor. When the order has no executor id, it is
            // looked up in the member-message records of type "executor" for this message, and the
            // first record's id is stored back on the order so later binds skip the query.
            String userId = order.getExecutorId();

            if (StringUtils.isEmpty(userId)) {
                ArrayList<ContentQueries.MsgMemberRecord> memberRecords = ContentQueries.MsgMemberRecord.queryByMsgAndType(ProviderUris.MemberMessage.uri, getContext(),
                        order.getMsgId(), fromUserId, "executor");
                if (memberRecords != null) {
                    userId = memberRecords.get(0).getMuId();
                } else {
                    userId = null;
                }
                order.setExecutorId(userId);
            }

            // If no executor is found, whether on the order or through the query, the view is
            // hidden.
            if (StringUtils.isEmpty(userId)) {
                setVisibility(GONE);
                returnView.setVisibility(GONE);
            } else {

                if (StringUtils.isSameIgnoreCase(fromUserId, userId)) {
                    setVisibility(VISIBLE);
                    returnView.setVisibility(VISIBLE);
                    titleView.setText(R.string.confirm_return);
                } else {
                    setVisibility(GONE);
                    returnView.setVisibility(GONE);
                }
            }

        } else {
            // Every other status hides both this layout and the return view.
            setVisibility(GONE);
            returnView.setVisibility(GONE);
        }

    }

    @Override
    public void onItemSelected(ActionMenu menu, ActionMenu.ActionMenuItem item) {

        // Only selections from this view's own menu are handled.
        if (this.menu == menu) {

            switch (item.getId()) {
                case 0:
                    // Menu choice 0 requests state "9"; the third argument passed is the order's
                    // type.
                    listener.onReturn(order.getMsgId(), "9", order.getType());
                    break;
                case 1:
                    listener.onSold(order.getMsgId(), order.getType());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Nothing happens before bind has supplied both an order and a listener, so the menu is
        // only opened with a listener in place.
        if (listener == null || order == null) {
            return;
        }

        String status = order.getStatus();
        if ("12".equals(status)) {

            showMenu();

        }else if("9".equals(status)){

            // A tap on a status "9" card requests state "10" directly, without a menu.
            listener.onReturn(order.getMsgId(), "10", order.getType());
        }


    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // bind changes both of these views without checking them, so both lookups must succeed.
        titleView = (TextView)findViewById(R.id.key);
        returnView = findViewById(R.id.return_view);
        returnView.setOnClickListener(this);

    }

    /**
     * Receives the state chosen for an order (the message id and the requested state), and the
     * sold choice.
     */
    public interface ReturnActionListener {
        void onReturn(String msgId, String state, String publisherId);
        void onSold(String msgId, String publisherId);
    }

    /** Receives an operation on a return card (the message and the operation id). */
    public interface OnReturnListener {
        void onCardOperate(String message, String id);
    }

    /**
     * A tap on a person in a return card; {@code returnData} is the group the return concerns.
     */
    public interface Callback {
        void onReturnClick(String userId, String userName, String returnData);
    }
}
