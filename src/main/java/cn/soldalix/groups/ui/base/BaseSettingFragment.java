/*
 * Settings screen of an app or of the user, opened through createIntent with the message type,
 * mode and owner id in its arguments. onCreate copies the arguments into fields. onViewCreated
 * sets the title and finds the info row, which stays as the layout has it until the user's info
 * arrives. refreshUserInfo sends a request whose answer comes back through handleResponse, and
 * only a successful answer with id 11 reaches onUserBaseInfo; every other answer goes to the base
 * class. Subclasses change the page through getPageLayoutResId and isRemindVisible, and they add
 * the rows that setupSettingItems returns.
 */
package cn.soldalix.groups.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The settings page of an app (message type) or of the user: its layout
 * ({@link #getPageLayoutResId()}), the user's own info row filled from the server
 * ({@link #refreshUserInfo()}), and the shared setting rows ({@link #setupSettingItems()}), of
 * which the remind row shows where {@link #isRemindVisible()}.
 */
public class BaseSettingFragment extends BaseFragment2 {

    protected String messageType;
    protected String groupNumber;
    protected String ownerId;
    protected String mode;

    /** The user's info row; shown once the user's info is loaded. */
    protected View infoView;

    /**
     * createIntent puts no "group_number", so groupNumber stays null for screens opened this way;
     * the keys here must match those read in onCreate.
     */
    public static Intent createIntent(Context context, String messageType, String mode, String ownerId) {
        Intent intent = createActivityIntent(context, BaseSettingFragment.class);
        intent.putExtra("message_type", messageType);
        intent.putExtra("mode", mode);
        intent.putExtra("owner_id", ownerId);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every field stays null.
        if (args != null) {
            messageType = args.getString("message_type");
            groupNumber = args.getString("group_number");
            ownerId = args.getString("owner_id");
            mode = args.getString("mode");
        }
    }

    protected int getPageLayoutResId() {
        return R.layout.base_setting;
    }

    @Override
    protected int getLayoutRes() {
        // Routed through getPageLayoutResId so a subclass can swap the page layout without
        // touching the base class's hook.
        return getPageLayoutResId();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.setting);
        // Null when the page layout has no info_view; onUserBaseInfo then ignores every answer.
        infoView = view.findViewById(R.id.info_view);
    }

    /** Whether the shared rows include the remind row. */
    public boolean isRemindVisible() {
        return false;
    }

    /** The shared setting rows, to be added to the page. */
    protected View setupSettingItems() {
        // Inflated without a parent, so the root's layout params are not applied and the caller
        // must add the view itself. The layout must hold remind_item, because it is looked up with
        // no null check.
        View items = LayoutInflater.from(getActivity()).inflate(R.layout.setting_items, null);
        items.findViewById(R.id.remind_item).setVisibility(isRemindVisible() ? View.VISIBLE : View.GONE);
        return items;
    }

    /** Loads the user's own info from the server (request 11). */
    protected void refreshUserInfo() {
        // initHandler runs before the request, as it does before the other requests of these
        // screens.
        initHandler();
        new UserManager(getAppContext()).loadMyselfInfo(getUserId2(), new WeakRefResponseListener(this));
    }

    /** Shows the user's name and mobile in the info row. */
    protected void onUserBaseInfo(UserBaseInfoResp.UserBaseData baseInfo) {
        // An answer that arrives for a page without the row, or that carries no user, is dropped.
        if (infoView == null || baseInfo == null) {
            return;
        }
        infoView.setVisibility(View.VISIBLE);
        TextView name = (TextView) infoView.findViewById(R.id.info_name);
        if (name != null) {
            name.setText(StringUtils.nullToEmpty(baseInfo.getName()));
        }
        TextView mobile = (TextView) infoView.findViewById(R.id.info_mobile);
        if (mobile != null) {
            mobile.setText(StringUtils.nullToEmpty(baseInfo.getMobile()));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Only id 11 with code 1 is handled here. A failed answer (null data or another code)
        // falls through to super.handleResponse like any other request.
        if (response.getRequestInfo().getRequestId() == 11) {
            UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                onUserBaseInfo(resp.getUser());
                return;
            }
        }
        super.handleResponse(response);
    }
}
