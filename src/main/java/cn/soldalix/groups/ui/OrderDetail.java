/*
 * Order-detail screen: it hosts an OrderDetailFragment created from the launch intent and passes
 * activity results on to it. The fragment is added under the tag "OrderDetail", and
 * onActivityResult uses the same tag to find it again.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.OrderDetailFragment;

/**
 * 订单详情
 */
public class OrderDetail extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(OrderDetailFragment.class, getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lookup uses the same tag that onCreate gives the fragment. If the fragment is
        // missing or not added, the result is dropped.
        OrderDetailFragment f = (OrderDetailFragment) getSupportFragmentManager().findFragmentByTag("OrderDetail");
        if (f != null && f.isAdded()) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The fragment is only added on first creation. After recreation, the restored fragment
        // with the same tag is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, createContentFragment(), "OrderDetail").commit();
        }
    }

    /**
     * The order id is the only extra this screen receives.
     */
    public static Intent createIntent(Context context, String orderId) {
        Intent intent = new Intent(context, OrderDetail.class);
        intent.putExtra("order_id", orderId);
        return intent;
    }
}
