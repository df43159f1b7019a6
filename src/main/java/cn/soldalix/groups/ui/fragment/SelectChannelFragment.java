/*
 * Lets the user pick one entry from a searchable list that shows service objects, a client's
 * schools or channels, depending on the "type" argument. onCreate reads the arguments.
 * onActivityCreated first fills the list from a cached JSON response and then asks the server
 * through loadChannels, and handleResponse refills the rows when the reply arrives. A tap either
 * returns the item as JSON under "text" or, when a submit group number was passed, sends it as a
 * MetaData record and finishes only once request 3843 succeeds. The add button opens another
 * screen with request code 1, and a successful return reloads the list.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FragmentName("SelectChannelFragment")
public class SelectChannelFragment extends SearchFragment {
    /**
     * Created on first use by getService from the application context, then reused for every
     * request of this fragment.
     */
    private CRMManager contentService;
    private String groupNumber;
    private String submitGroupNumber;
    /**
     * Last list set by fillChannels; the search filter and getSourceList both read it, and it
     * stays null until the cache or a 3852 reply supplies data.
     */
    private List<SchoolListResp.SchoolItem> channels;
    /**
     * Record built by the last tap in submit mode; handleResponse puts it into the result only
     * after request 3843 succeeds.
     */
    private MetaData metaData;
    // 1 = service objects, 3 = schools of a client, anything else = channels
    private int type;

    private CRMManager getService() {
        if (contentService == null) {
            contentService = new CRMManager(getActivity().getApplicationContext());
        }
        return contentService;
    }

    private boolean isSchoolType() {
        return type == 3;
    }

    @Override
    protected String getItemTitle(Object item) {
        // Rows show the item's extension as title and its name as subtitle, with null turned into
        // an empty string.
        return formatItemTitle((SchoolListResp.SchoolItem) item);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    protected String formatItemTitle(SchoolListResp.SchoolItem channelItem) {
        return StringUtils.nullToEmpty(channelItem.getExtension());
    }

    protected String formatItemSubtitle(SchoolListResp.SchoolItem channelItem) {
        return StringUtils.nullToEmpty(channelItem.getName());
    }

    @Override
    protected String getItemSubtitle(Object o) {
        return formatItemSubtitle((SchoolListResp.SchoolItem) o);
    }

    @Override
    protected List<SchoolListResp.SchoolItem> filterList(SearchBar searchBar, String query) {
        // Works on a copy of channels and removes each item whose upper-cased name does not
        // contain the upper-cased query. For example, query "ab" keeps an item named "Lab One" and
        // drops one with a null name. Returns null rather than an empty list when there are no
        // channels, and the query must not be null because toUpperCase is called on it.
        List<SchoolListResp.SchoolItem> ret = null;
        if (channels != null && !channels.isEmpty()) {
            ret = new ArrayList<SchoolListResp.SchoolItem>();
            ret.addAll(channels);
            Iterator<SchoolListResp.SchoolItem> iterator = ret.iterator();
            query = query.toUpperCase();
            while (iterator.hasNext()) {
                SchoolListResp.SchoolItem next = iterator.next();
                String name = next.getName();
                // An empty branch keeps the match; only the else branch removes.
                if (name != null && name.toUpperCase().contains(query)) {

                } else {
                    iterator.remove();
                }
            }
        }
        return ret;
    }

    @Override
    protected int getTitleResId() {
        // Type 1 gets the service-object title, type 3 the client-related-school title, and every
        // other value the channel-select title.
        return type == 1 ? R.string.server_object_title : isSchoolType() ? R.string.crm_client_related_school  : R.string.crm_channel_select_title;
    }

    protected boolean canAddChannel() {
        // Only plain channel lists offer the add button; onViewCreated asks this before placing
        // it.
        return type != 1 && !isSchoolType();
    }

    @Override
    public List<SchoolListResp.SchoolItem> getSourceList() {
        return channels;
    }

    protected void onChannelSelected(final SchoolListResp.SchoolItem channelItem) {
        // The caller receives the tapped item serialised to JSON under the "text" extra.
        Intent intent = new Intent();
        intent.putExtra("text", channelItem.toJson());
        setResultAndFinish(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is set up before any cache load or request below.
        initHandler();
        SchoolListResp list = null;
        String userId = getUserId2();

        // Type 1 reads the cache under a key with no "channel" segment, and all other types under
        // the "channel" key. A cached list is shown only when its code is 1, and loadChannels
        // always runs afterwards, so the cache only covers the wait for the server.
        if (type == 1) {
            String fileName = CRMManager.buildCrmFileKey(userId, groupNumber, null, null, null, null, null);
            list = Utility.loadCacheJson(getActivity(), userId, fileName, SchoolListResp.class);
        } else {
            String key = CRMManager.buildCrmFileKey(userId, groupNumber, "channel", null, null, null, null);
            list  = Utility.loadCacheJson(getActivity(), userId, key, SchoolListResp.class);
        }

        if (list != null && list.getCode() == 1) {
            fillChannels(list);
        }
        loadChannels();
    }

    private void fillChannels(SchoolListResp list) {
        KeyValueAdapter2<SchoolListResp.SchoolItem> adapter = getOrCreateAdapter();
        // Type 3 takes the response's schools, and every other type takes its datas; either may be
        // null, and then channels and the adapter become null-backed.
        channels = isSchoolType() ? list.getSchools(): list.getDatas();
        adapter.setItems(channels);
        adapter.notifyDataSetChanged();
    }

    private void loadChannels() {
        String userId = getUserId2();

        // Channels of the group for plain CRM lists, the school search otherwise
        if (type != 1 && !isSchoolType()) {
            // Plain channel lists ask for the group's channels; types 1 and 3 use the school
            // search with a zero starting value.
            getService().getCrmChannelListByGroupNumber(userId, groupNumber, "channel", true, new WeakRefResponseListener(SelectChannelFragment.this));
        } else {
            getService().getSearchSchoolList(groupNumber, userId, 0L, new WeakRefResponseListener(SelectChannelFragment.this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1:
                if (isAdded()) {
                    // back from the screen opened by the add button
                    loadChannels();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_right_img_btn) {
            if (!StringUtils.isEmpty(groupNumber)) {
                // Looks up the group for groupNumber through updateLsToCanceled; the CRM screen
                // opens with request code 1 only when that lookup returns info.
                ContentQueries.GroupInfo2 info =
                        ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri,
                                groupNumber, getUserId2());
                if (info != null) {
                    startActivityForResult(NormalActivity.createCrmIntent2(getActivity(), info.getGId(), groupNumber, info.getName(), info.getType()), 1);
                }
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // A successful reply goes through fillChannels, so both the rows and the list used for
            // searching are replaced.
            case 3852: {
                SchoolListResp list = (SchoolListResp) response.getData();
                if (list != null && list.getCode() == 1) {
                    fillChannels(list);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // Schools are put on the adapter directly without changing channels. A null or empty
            // school list leaves the current rows, and the base class also sees a successful
            // response.
            case 3849: {
                SchoolListResp schoolListResp = (SchoolListResp) response.getData();
                if (schoolListResp != null && schoolListResp.getCode() == 1) {
                    List<SchoolListResp.SchoolItem> schools = schoolListResp.getSchools();
                    if (schools != null && !schools.isEmpty()) {
                        getOrCreateAdapter().setItems(schools);
                        getOrCreateAdapter().notifyDataSetChanged();
                    }
                    super.handleResponse(response);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // Reply to the metadata update sent by onItemClick. On success the submitted record
            // goes back as JSON; on failure the progress shown at submit is dismissed before the
            // error.
            case 3843: {
                GroupClientsResp clientsResp = (GroupClientsResp) response.getData();
                if (clientsResp != null && clientsResp.getCode() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("text", metaData.toJsonString());
                    setResultAndFinish(intent);
                } else {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be present. A missing "type" defaults to 2, which means the plain channel
        // list with its add button.
        groupNumber = args.getString("group_number");
        submitGroupNumber = args.getString("submit_group_number");
        type = args.getInt("type", 2);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent != null && parent instanceof ListView) {
            // Taps on header rows are ignored: position minus header count is negative for them.
            if (position - ((ListView)parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        SchoolListResp.SchoolItem channelItem = (SchoolListResp.SchoolItem) parent.getItemAtPosition(position);
        // Items without an id are ignored. Without a submit group number the item is simply
        // returned to the caller.
        if (channelItem != null && channelItem.getId() != null) {
            if (!StringUtils.isEmpty(submitGroupNumber)) {
                boolean b = isSchoolType();
                metaData = new MetaData();
                // Schools are stored as "m_client_school" keyed by the item id. Everything else is
                // "m_client_agent", with the submit group number as extension and the item id as
                // user id. Both carry the item name as obj.
                metaData.setMetaType(b ? "m_client_school" : "m_client_agent");
                if (b) {
                    metaData.setKey(String.valueOf(channelItem.getId()));
                } else {
                    metaData.setExtension(submitGroupNumber);
                    metaData.setUserId(channelItem.getId());
                }
                metaData.setObj(channelItem.getName());

                ArrayList<MetaData> msg = new ArrayList<MetaData>(1);
                msg.add(metaData);
                initHandler();
                showProgress(R.string.submitting_data, false);
                getService().updateMetaDatas(msg, submitGroupNumber, getUserId2(), new WeakRefResponseListener(SelectChannelFragment.this));
            } else {
                onChannelSelected(channelItem);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The add button appears only when canAddChannel allows it; its clicks reach onClick with
        // the title_right_img_btn id.
        if (canAddChannel()) {
            UIAction.setRightImageButton(view, R.drawable.ic_add, this);
        }
    }

}
