/*
 * Shows one shopping-cart record in an inflated row: an icon, the goods name, a price or status
 * line, the count and the joined style names. onFinishInflate looks up the child views once, and
 * setCartInfo fills them. setCartInfo may therefore only be called after inflation has finished.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ShoppingCartData;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * 包含一条购物车信息的View
 *
 */
public class ShopCartInfoView extends RelativeLayout {

    private ImageView iconView;
    private TextView nameView;
    private TextView priceView;
    private TextView typeView;
    private TextView numberView;

    public ShopCartInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShopCartInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ShopCartInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopCartInfoView(Context context) {
        super(context);
    }


	@Override
	protected void onFinishInflate() {
	    super.onFinishInflate();
        iconView = (ImageView)findViewById(R.id.icon);
        nameView = (TextView)findViewById(R.id.name);
        priceView = (TextView)findViewById(R.id.price);
        typeView = (TextView) findViewById(R.id.type);
        numberView = (TextView) findViewById(R.id.number);
	}

    /**
     * record must not be null. A null name, count, price or style list is shown as empty text or
     * zero instead.
     */
    public void setCartInfo(ShoppingCartData.CartRecord record){

        ImageDisplayUtils.displayGoodsSmall(iconView,record.getGoodsLogo());
        nameView.setText(StringUtils.nullToEmpty(record.getGoodsName()));

        String status = record.getGoodsStatus();
        // A null count is treated as 0, which also makes the total 0.
        int number = record.getCount() == null ? 0 : record.getCount();
        // For status "d" a warning-colored status string replaces the price. Any other status,
        // including null, shows the total.
        if("d".equals(status)){
            priceView.setTextColor(getResources().getColor(R.color.text_warn));
            priceView.setText(getContext().getString(R.string.shop_obtained));
        }else {
            priceView.setTextColor(getResources().getColor(R.color.share_cancel_color));
            double price = record.getGoodsPrice() == null ? 0d : record.getGoodsPrice();
            // BigDecimal keeps the product exact before it becomes a double. For example, price
            // 0.1 times count 3 gives 0.3, where plain double multiplication gives
            // 0.30000000000000004.
            BigDecimal count = BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(number));
            priceView.setText(getContext().getString(R.string.shop_money_fmt,String.valueOf(count.doubleValue())));
        }
        // The count is shown for every status.
        numberView.setText(getContext().getString(R.string.shop_number_fmt,number));
        List<ShoppingCartData.CartStyle> styles = record.getStyles();
        if(styles != null && !styles.isEmpty()){
            StringBuilder styleBuilder = new StringBuilder();
            for(ShoppingCartData.CartStyle item : styles){
                styleBuilder.append( item.getStyleName()).append(" ");
            }
            // Drops the trailing space after the last name, so styles A and B read "A B". The list
            // is non-empty here, so the builder holds at least one character.
            styleBuilder.deleteCharAt(styleBuilder.length() - 1);
            typeView.setText(styleBuilder.toString());
        }else {
            // Clears any text set by an earlier call.
            typeView.setText("");
        }

    }



}
