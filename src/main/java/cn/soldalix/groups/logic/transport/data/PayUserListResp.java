/*
 * Response body for payers and payment orders: a list of PayUser entries plus a balance, an order
 * ID and an unpaid count. PayUser implements Selectable by remapping its fields: the label returns
 * the avatar, the description the name, the icon URL the group name, and the code a localized paid
 * or unpaid text. Selection is not kept, because isChecked always returns false and setChecked
 * ignores its argument.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.DateTimeUtil;

import java.util.List;

/**
 * 支付人列表和缴费单列表
 */
public class PayUserListResp extends BaseResp {

    private List<PayUser> appPayUsers;
    private String balance;
    public String orderId;
    public Integer unPaidNum;


    public List<PayUser> getAppPayUsers() {
        return appPayUsers;
    }

    public static class PayUser implements Selectable {
        public Long userId;
        public String groupId;
        public String groupName;
        public Integer status;//状态为1时代表未交费，为2时代表已经交费
        public Integer state;
        public String createTime;
        public String name;
        public String avatar;


        @Override
        public String getLabel() {
            return avatar;
        }

        @Override
        public String getDescription() {
            return name;
        }

        @Override
        public String getIconUrl() {
            return groupName;
        }

        @Override
        public String getCode() {
            // When status equals Constants.Flag.ENABLED, the plain unpaid string is returned. Any
            // other status, including null, gives the paid string formatted with createTime after
            // DateTimeUtil normalizes it.
            return Constants.Flag.ENABLED.equals(status) ? AppResources.getString(R.string.payment_pay_state_not) : AppResources.getFormattedString(R.string.payment_pay_state_already, DateTimeUtil.normalizeDateString(createTime));
        }

        public Integer getStatus() {
            return status;
        }

        public Long getUserId() {
            return userId;
        }

        @Override
        public boolean isChecked() {
            return false;
        }

        @Override
        public void setChecked(boolean checked) {
        }
    }

    /**
     * Links a card ID to a payer reference given by group, message and user IDs.
     */
    public static class PayUserCard {
        public PayUserRef appPayUser;
        public String cardId;

        public static class PayUserRef {
            public String groupId;
            public String msgId;
            public String userId;
        }
    }
}
