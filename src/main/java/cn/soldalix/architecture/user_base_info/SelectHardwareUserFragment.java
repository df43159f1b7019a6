/*
 * Lists schools, each labelled with the name, avatar and id of the related user it belongs to, and
 * acts on a tap according to the message type the screen was opened with. onActivityCreated
 * requests the users for that type. The 12037 response both fills the list and records, per school
 * object, the cards of its user in schoolCards. For type 1213 only schools matched by one of the
 * user's cards are listed, and a tap goes through onSchoolClick, which looks those cards up again;
 * types 1150 and 1240 open book or consumption screens from the school's user name and id.
 */
package cn.soldalix.architecture.user_base_info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.architecture.book.BookCatalogFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.HardwareRequest;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

@FragmentName("SelectHardwareUserFragment")
public class SelectHardwareUserFragment extends SimpleListFragment<GroupRelationInfo.School> {

    /**
     * Message type that selects both the list filter and the tap action; onItemClick switches on
     * it, so a null value would throw there.
     */
    @SimpleAutowire("message_type")
    String type;

    @SimpleAutowire("title")
    String mTitle;
    private List<BandRequest.BindResult> cards;
    /**
     * Keyed by identity, so a lookup only succeeds with the exact School instance stored in the
     * 12037 branch, the same objects given to the adapter; an equal copy would not match.
     */
    private final Map<GroupRelationInfo.School, List<BandRequest.BindResult>> schoolCards = new IdentityHashMap<>();

    public static Intent newIntent(Context context, String title, String messageType) {
        Intent intent = createActivityIntent(context, SelectHardwareUserFragment.class);
        return IntentAutowire.injectIntent(intent, SelectHardwareUserFragment.class, title, messageType);
    }

    private void onSchoolClick(GroupRelationInfo.School school) {
        // With no cards for the school's user, a click does nothing at all, not even the hint
        // toast.
        final List<BandRequest.BindResult> cards = schoolCards.get(school);
        if (!Utility.isEmpty(cards)) {
            boolean flag = false;
            // once a band card of this school is found the flag stays set
            for (BandRequest.BindResult bindResult : cards) {
                // Reads as (same school and type 9) or flag, so cards of types 3 and 9 for this
                // school leave it true after the second one.
                flag = school.id.equals(bindResult.schoolId) && "9".equals(bindResult.cardType) || flag;
            }
            if (!flag) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.bind_band));
                return;
            }
            // Opens sport data for the school's user with point and isArrow both "0"; userId 7 at
            // school 3 gives /html5/pages/1218/vbracelet/7?schoolId=3&point=0&isArrow=0.
            final Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.sport_data),
                    ServerUrls.formatUrl("/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s",
                            school.userId, school.id, "0", "0"));
            startActivity(intent);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Builds the list from every user's schools, stamping each with the user's name (kept
            // in extension), avatar URL and id, which bindItem, onItemClick and onSchoolClick read
            // later. An empty users list leaves the list as it was.
            case 12037:
                final UserBaseInfoResp data = (UserBaseInfoResp) response.getData();
                final List<GroupRelationInfo> users = data.users;
                if (!Utility.isEmpty(users)) {
                    List<GroupRelationInfo.School> schools = new ArrayList<>();
                    List<GroupRelationInfo.School> schoolTemp;
                    for (GroupRelationInfo temp : users) {
                        // Overwritten for every user, so after the loop cards holds only the last
                        // user's cards. onSchoolClick checks the cards stored per school.
                        cards = temp.cards;
                        schoolTemp = temp.schools;
                        if (!Utility.isEmpty(schoolTemp)) {
                            for (GroupRelationInfo.School school : schoolTemp) {
                                school.extension = temp.name;
                                school.avatar = temp.getAvatarUrl();
                                school.userId = temp.id;
                                // Every school gets an entry here, including schools the 1213
                                // filter leaves out of the list.
                                schoolCards.put(school, temp.cards);

                                if ("1213".equals(type)) {
                                    // For 1213 a school is added for each of the current user's
                                    // cards whose schoolId equals the school's id; cards still
                                    // holds this user's cards because it was assigned at the top
                                    // of this iteration.
                                    if (Utility.isNotEmpty(cards)) {
                                        for (BandRequest.BindResult bindResult : cards) {
                                            if (bindResult.schoolId.equals(school.id)) {
                                                schools.add(school);
                                            }
                                        }
                                    }
                                }
                            }
                            // For other types every user's schools are added.
                            if (!"1213".equals(type)) {
                                schools.addAll(schoolTemp);
                            }
                        }
                    }
                    showEmptyView();
                    adapter.setNewData(schools);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, GroupRelationInfo.School item) {
        super.bindItem(helper, item);

        // extension holds the user's name from the 12037 branch and is shown as the main text,
        // while the school's own name goes into the mobile_num field; the checkbox is hidden.
        helper.setText(R.id.name, StringUtils.nullToEmpty(item.extension));
        ImageView icon = helper.getView(cn.soldalix.ui.R.id.icon);
        helper.setGone(cn.soldalix.ui.R.id.checkbox, false);
        helper.setText(R.id.mobile_num, StringUtils.nullToEmpty(item.name));
        ImageLoader.loadAvatar(getActivity(), item.avatar, icon);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.group_member_list_item;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitle(this, mTitle);
        initHandler();
        HardwareRequest request = new HardwareRequest(getActivity().getApplicationContext());
        // Asks for the current user's related users filtered by type; the reply is handled in the
        // 12037 branch of handleResponse.
        request.getUsersByType(getUserId2(), type, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        final GroupRelationInfo.School item = (GroupRelationInfo.School) adapter.getItem(position);
        // 1250 and unknown types ignore the tap; 1150 and 1240 pass the user's name from
        // extension, and 1240 also passes the user id.
        switch (type) {
            case "1150": //图书
                startActivity(BookCatalogFragment.newIntent(getActivity(), item.extension));
                break;
            case "1250":
                break;
            case "1213"://查看运动数据
                onSchoolClick(item);
                break;
            case "1240": //查看消费记录
                startActivity(ConsumptionRecordFragment.newIntent(getActivity(), item.extension, item.userId));
                break;
            default:
                break;
        }
    }
}
