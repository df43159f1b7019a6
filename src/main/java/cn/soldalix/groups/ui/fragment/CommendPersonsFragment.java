/*
 * Lists the people who commended an item, parsed from a JSON string passed in the arguments. The
 * "data_type" argument picks the element type: 1 means Message2.Approval, anything else means
 * Praise. The fragment is also its own label provider, so getName and getAvatar cast each row
 * using the same dataType that chose the parser. Missing arguments or empty JSON close the screen.
 * A click on an avatar opens a contact profile only when that person's group equals the
 * "group_number" argument.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐人员列表
 *
 */
@FragmentName("CommendPersonsFragment")
public class CommendPersonsFragment extends BasePersonsFragment
        implements BasePersonsFragment.MemberLabelProvider {

    /**
     * Stays null when the arguments lack "group_number", and is compared against each clicked
     * person's group.
     */
    private String groupNumber;
    /**
     * Set before bindMembers runs, so the label callbacks cast rows to the type they were parsed
     * as.
     */
    private int dataType;

    /**
     * Assumes every row has the type chosen by dataType; a mismatch would fail the cast.
     */
    @Override
    public String getName(Object obj) {
        if (dataType ==1) {
            Message2.Approval  praise = (Message2.Approval) obj;
            return praise.getPersonName();
        }else {
            Praise  praise = (Praise) obj;
            return praise.getName();
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.commend_persons_title);
    }

    @Override
    public String getAvatar(Object obj) {
        if (dataType ==1) {
            Message2.Approval  praise = (Message2.Approval) obj;
            return praise.getPersonAvatar();
        }else {
            Praise  praise = (Praise) obj;
            return praise.getAvatar();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle == null) {
            closeSelf();
            return;
        }
        if (bundle.containsKey("group_number")) {
            groupNumber = bundle.getString("group_number");
        }

        String json = bundle.getString("json_string");
        if (StringUtils.isEmpty(json)) {
            closeSelf();
            return;
        }

        // Defaults to 0, so a missing "data_type" parses the JSON as Praise.
        dataType = bundle.getInt("data_type", 0);

        if (dataType == 1){
            List<Message2.Approval> datas = null;
            // A parse failure is only logged; the list stays null, nothing is bound, and the
            // screen stays open.
            try{
                datas = GsonUtil.getGson().fromJson(json,
                        new TypeToken<ArrayList<Message2.Approval>>(){}.getType());
            } catch (Exception e) {
                FileLogger.logError("CommendPersonsFragment", "fromJson error", e);
            }
            if (datas != null && !datas.isEmpty()) {
                setItemClickable(true);
                bindMembers(datas, this);
            }
        }else{
            List<Praise> datas = null;
            try{
                datas = GsonUtil.getGson().fromJson(json,
                        new TypeToken<ArrayList<Praise>>(){}.getType());
            } catch (Exception e) {
                FileLogger.logError("CommendPersonsFragment", "fromJson error", e);
            }
            if (datas != null && !datas.isEmpty()) {
                setItemClickable(true);
                bindMembers(datas, this);
            }
        }
    }

    /**
     * Avatar clicks decide the row type with instanceof rather than dataType. A Praise user id is
     * numeric and is turned into a string for the profile intent. Clicks on any other view go to
     * the superclass.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.icon) {
            Object tag = v.getTag();
            if (tag != null) {
                if (tag instanceof Message2.Approval) {
                    Message2.Approval praise = (Message2.Approval) tag;
                    if (StringUtils.nullSafeEquals(praise.getGroupNumber(), groupNumber)) {
                        startActivity(NormalActivity.buildContactProfileIntent(getActivity(),
                                praise.getPersonId(), groupNumber,
                                praise.getPersonName(), false));
                    }
                }else if (tag instanceof Praise) {
                    Praise praise = (Praise) tag;
                    if (StringUtils.nullSafeEquals(praise.getGroupId(), groupNumber)) {
                        startActivity(NormalActivity.buildContactProfileIntent(getActivity(),
                                String.valueOf(praise.getUserId()), groupNumber,
                                praise.getName(), false));
                    }
                }
            }
        } else {
            super.onClick(v);
        }
    }
}
