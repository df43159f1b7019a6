/*
 * Shows a sectioned list of one kind of smart terminal device for a group, and lets the user add
 * devices or open their details. The category comes from the injected entity's messageType and
 * picks the request, the row binding, the add action and the click target. On activity creation
 * the school id is read from the group's provider row, the request helper is made and the fitting
 * list request is sent. handleResponse turns each reply into a flat list of header and item
 * wrappers that is both the adapter data and the field `sections`. Successful returns with request
 * codes 390 or 391 reload the list.
 */
package cn.soldalix.hardware.terminal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.crm.GroupListFragment;
import cn.soldalix.architecture.vvision.VisionIntents;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupListResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.PosBoxResp;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxsResp;
import cn.soldalix.groups.logic.transport.data.VPadSpaceResp;
import cn.soldalix.groups.logic.transport.data.VRoadGateResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hardware.terminal.vcard.VCardsDetailFragment;
import cn.soldalix.hardware.terminal.vlocker.VLockerDetailsFragment;
import cn.soldalix.hardware.terminal.vpad.BindVpadFragment;
import cn.soldalix.hardware.terminal.vroadgate.AddVRoadGateFragment;
import cn.soldalix.hardware.terminal.vroadgate.VRoadGateDetailsFragment;
import cn.soldalix.hardware.terminal.vscreen.VSreenCategorySettingFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 智能终端列表
 */
@FragmentName(value = "TerminalGroupListFragment")
public class TerminalGroupListFragment extends GroupListFragment {

    /**
     * Annotated for injection under the name "text"; buildIntent puts the entity into the intent
     * through IntentAutowire, and onViewCreated reads it without a null check, so the entity must
     * be present.
     */
    @SimpleAutowire(value = "text")
    private ParameterEntity mEntity;
    /**
     * The add button, found and shown only when a school id exists and the category is neither
     * 1131 nor 1243.
     */
    private View newMsgButton;
    /**
     * Parent id of the group's provider row, set in onActivityCreated; the requests and several
     * detail screens take it, some after Long.valueOf.
     */
    protected String schoolId;
    /**
     * Flat list of header and item wrappers from the latest reply; onItemClick indexes it by
     * adapter position, which holds because the same list is passed to setNewData.
     */
    protected List<SectionWrapper> sections;
    /**
     * Created in onActivityCreated just before the first load, and used by initHeaderViews for
     * most categories.
     */
    private TerminalRequests logic;
    /**
     * Filled only from a non-empty place list reply, so an empty reply keeps the ids from the
     * previous load; passed to the vision intents.
     */
    private ArrayList<String> placeIds; // 场所id
    private int pageNo = 1;

    /**
     * Builds an activity intent that hosts this fragment and injects the entity, which
     * onViewCreated later reads back as mEntity.
     */
    public static Intent buildIntent(Context context, ParameterEntity entity) {
        Intent intent = createActivityIntent(context, TerminalGroupListFragment.class);
        return IntentAutowire.injectIntent(intent, TerminalGroupListFragment.class, entity);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected boolean isSearchEnabledOrNot() {
        return false;
    }

    /**
     * The literal is the receiver of equals, so a null messageType gives false for every category
     * instead of throwing.
     */
    private boolean isCategory(String category) {
        return category.equals(messageType);
    }

    private boolean isCategory1227() {
        return isCategory("1227");
    }

    private boolean isCategory1226() {
        return isCategory("1226");
    }

    private boolean isCategory1131() {
        return isCategory("1131");
    }

    private boolean isCategory1204() {
        return isCategory("1204");
    }

    private boolean isCategory1246() {
        return isCategory("1246");
    }

    private boolean isCategory1243() {
        return isCategory("1243");
    }

    private boolean isCategory1221() {
        return isCategory("1221");
    }

    private boolean isCategory1279() {
        return isCategory("1279");
    }

    private boolean isCategory1282() {
        return isCategory("1282");
    }

    @Override
    protected int getSectionLayout() {
        // Only the screen (1246) and road gate (1282) lists use the section layout with an arrow;
        // their headers are what onItemClick or bindHeader treats as settings entries.
        return isCategory1246() || isCategory1282() ? R.layout.list_section_item_arrow : super.getSectionLayout();
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are ignored, so the adapter and
        // progress dialog are not touched.
        if (isAdded()) {
            Request r = response.getRequestInfo();
            BaseResp d = (BaseResp) response.getData();
            switch (r.getRequestId()) {
                // Each type group becomes a header row, then one row per device; the header wraps
                // an empty TerminalInfo, so its payload is never null.
                case 16388:// 查询智能终端列表类型下的设备列表
                    dismissProgress();
                    PosBoxResp resp = (PosBoxResp) d;
                    sections = new ArrayList<>();
                    if (Utility.isNotEmpty(resp.typeVBoxes)) {
                        for (PosBoxResp.TypeVBox typeVBox : resp.typeVBoxes) {
                            SectionWrapper<TerminalResp.TerminalInfo> wrapper = new SectionWrapper<>(new TerminalResp.TerminalInfo());
                            wrapper.isHeader = true;
                            // The type name and its count are joined into one string, which fills
                            // the single argument of the format string.
                            wrapper.header = AppResources.getFormattedString(R.string.smart_terminal_device_num, typeVBox.typeName + typeVBox.count);
                            sections.add(wrapper);

                            if (Utility.isNotEmpty(typeVBox.vBoxes)) {
                                for (TerminalResp.TerminalInfo vBox : typeVBox.vBoxes) {
                                    sections.add(new SectionWrapper(vBox));
                                }
                            }
                        }
                    }
                    adapter.setNewData(sections);
                    break;
                case 16392: // 按类型分组的终端设备列表
                    dismissProgress();
                    // Same layout as the branch above, but grouped by position categories and
                    // reading their vPos lists.
                    PosBoxResp dCardResp = (PosBoxResp) d;
                    sections = new ArrayList<>();
                    if (Utility.isNotEmpty(dCardResp.posCategories)) {
                        for (PosBoxResp.PosCategory posCategory : dCardResp.posCategories) {
                            SectionWrapper<TerminalResp.TerminalInfo> wrapper = new SectionWrapper<>(new TerminalResp.TerminalInfo());
                            wrapper.isHeader = true;
                            wrapper.header = AppResources.getFormattedString(R.string.smart_terminal_device_num, posCategory.categoryName + posCategory.count);
                            sections.add(wrapper);

                            if (Utility.isNotEmpty(posCategory.vPos)) {
                                for (TerminalResp.TerminalInfo vBox : posCategory.vPos) {
                                    sections.add(new SectionWrapper(vBox));
                                }
                            }
                        }
                    }
                    adapter.setNewData(sections);
                    break;
                case 17415: // 电子储物柜设备列表
                    dismissProgress();
                    VLockerBoxsResp lockerBoxsResp = (VLockerBoxsResp) d;
                    // Unlike the terminal branches, the header wraps the storage category itself
                    // rather than an empty placeholder.
                    List<VLockerBoxsResp.StorageBoxCategory> boxes = lockerBoxsResp.storageBoxCategories;
                    // As in the other branches, `sections` and the adapter are replaced on every
                    // reply, so an empty one clears the previous rows.
                    sections = new ArrayList();
                    if (Utility.isNotEmpty(boxes)) {
                        for (VLockerBoxsResp.StorageBoxCategory storageBox : boxes) {
                            SectionWrapper<VLockerBoxsResp.StorageBoxCategory> wrapper = new SectionWrapper(storageBox);
                            wrapper.isHeader = true;
                            wrapper.header = storageBox.name;
                            sections.add(wrapper);
                            if (Utility.isNotEmpty(storageBox.storageBoxes)) {
                                for (VLockerBoxsResp.Box box : storageBox.storageBoxes) {
                                    // Each box gets its category name copied in, because the
                                    // detail screen opened from onItemClick receives box.typeName.
                                    box.typeName = storageBox.name;
                                    sections.add(new SectionWrapper(box));
                                }
                            }
                        }
                    }
                    adapter.setNewData(sections);
                    break;
                case 16398: // 查询 v-pad 列表
                    dismissProgress();
                    // V-pads form a plain list with no headers; null entries are skipped.
                    VPadSpaceResp resp6 = (VPadSpaceResp) d;
                    sections = new ArrayList<>();
                    List<VPadSpaceResp.Vpad> vpads = resp6.vpads;
                    if (Utility.isNotEmpty(vpads)) {
                        for (VPadSpaceResp.Vpad vpad : vpads) {
                            if (vpad != null) {
                                sections.add(new SectionWrapper(vpad));
                            }
                        }
                    }
                    adapter.setNewData(sections);
                    break;

                case 16640:
                    dismissProgress();
                    // Every group item becomes a row; no headers are made here except the spacer
                    // below.
                    GroupListResp resp7 = (GroupListResp) d;
                    sections = new ArrayList();
                    List<GroupListResp.GroupItem> items = resp7.getGroups();
                    if (Utility.isNotEmpty(items)) {
                        for (GroupListResp.GroupItem item : items) {
                            sections.add(new SectionWrapper(item));

                            // For category 1131, items of type "5" are renamed to the evaluation
                            // label and followed by an empty header row as a spacer.
                            if (isCategory1131() && "5".equals(item.getType())) {
                                item.setName(AppResources.getString(R.string.smart_terminal_v_card_evaluation));
                                SectionWrapper wrapper = new SectionWrapper("");
                                wrapper.isHeader = true;
                                wrapper.header = "";
                                sections.add(wrapper);
                            }
                        }
                    }
                    adapter.setNewData(sections);
                    break;
                case 17152:
                    dismissProgress();
                    // Null categories are dropped with all their screens.
                    VScreenSpacesResp resp1 = (VScreenSpacesResp) d;
                    sections = new ArrayList<>();
                    List<VScreenSpacesResp.ScreenCategoryGroup> groups = resp1.getCategoryGroups();
                    if (Utility.isNotEmpty(groups)) {
                        for (VScreenSpacesResp.ScreenCategoryGroup group : groups) {
                            VScreenSpacesResp.Category category = group.getCategory();
                            if (category != null) {
                                SectionWrapper<VScreenSpacesResp.Category> wrapper = new SectionWrapper<>(category);
                                wrapper.isHeader = true;
                                List<VScreenSpacesResp.Screen> screens = group.getScreens();
                                boolean isNotEmpty = Utility.isNotEmpty(screens);
                                // The count comes from the screen list size, or 0 when it is null
                                // or empty.
                                wrapper.header = AppResources.getFormattedString(R.string.smart_terminal_device_num, category.getName() + (isNotEmpty ? screens.size() : 0));
                                sections.add(wrapper);
                                if (isNotEmpty) {
                                    for (VScreenSpacesResp.Screen screen : screens) {
                                        sections.add(new SectionWrapper(screen));
                                    }
                                }
                            }
                        }
                    }
                    adapter.setNewData(sections);
                    break;
                case 18177:
                    dismissProgress();
                    // The header wraps the road gate category, which bindHeader detects to add the
                    // right-hand setting label.
                    VRoadGateResp resp2 = (VRoadGateResp) d;
                    sections = new ArrayList<>();
                    List<VRoadGateResp.RoadGateCategory> vRoadGateCategoryList = resp2.vRoadGateCategoryList;
                    if (Utility.isNotEmpty(vRoadGateCategoryList)) {
                        for (VRoadGateResp.RoadGateCategory vRoadGateCategory : vRoadGateCategoryList) {
                            if (vRoadGateCategory != null) {
                                SectionWrapper<VRoadGateResp.RoadGateCategory> wrapper = new SectionWrapper<>(vRoadGateCategory);
                                wrapper.isHeader = true;
                                wrapper.header = AppResources.getFormattedString(R.string.smart_terminal_device_num, vRoadGateCategory.categoryName + vRoadGateCategory.count);
                                sections.add(wrapper);

                                if (Utility.isNotEmpty(vRoadGateCategory.vRoadGates)) {
                                    for (VRoadGateResp.VRoadGateEntry vRoadGate : vRoadGateCategory.vRoadGates) {
                                        sections.add(new SectionWrapper(vRoadGate));
                                    }
                                }
                            }
                        }
                    }
                    adapter.setNewData(sections);
                    break;
                // Places form a plain list with no headers, and their ids are collected in the
                // same order for the vision screens.
                case 65538: // 场所列表
                    dismissProgress();
                    VVisionResp resp3 = (VVisionResp) d;
                    List<VVisionResp.VisionPlace> visionPlaces = resp3.visionPlaces;
                    sections = new ArrayList<>();
                    if (Utility.isNotEmpty(visionPlaces)) {
                        placeIds = new ArrayList<>();
                        for (VVisionResp.VisionPlace place : visionPlaces) {
                            if (place != null) {
                                sections.add(new SectionWrapper(place));
                                // Place ids are stored as strings, since the vision intents take a
                                // list of strings.
                                placeIds.add(String.valueOf(place.placeId));
                            }
                        }
                    }
                    adapter.setNewData(sections);
                    break;
                default:
                    // Request ids not handled here go to the base class.
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Header text is always the wrapper's header; only road gate category headers also get the
     * right-hand setting label.
     */
    @Override
    public void bindHeader(BaseRVHolderWrapper holder, SectionWrapper section) {
        super.bindHeader(holder, section);
        holder.setText(R.id.section_title, section.header);
        if (section.t instanceof VRoadGateResp.RoadGateCategory) {
            holder.setText(R.id.section_right, R.string.setting);
        }
    }

    /**
     * Each branch casts item.t to the type the matching reply branch stored, so the category must
     * not change between loading and binding; item rows only, so header payloads are not cast
     * here.
     */
    @Override
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper item) {
        if (isCategory1227() || isCategory1226()) {
            final TerminalResp.TerminalInfo terminalInfo = (TerminalResp.TerminalInfo) item.t;
            holder.setText(R.id.key, terminalInfo.name);
            // Category 1227 shows the serial number and 1226 the code; the value turns to the
            // warning colour unless isOnline is exactly "1".
            holder.setText(R.id.value, isCategory1227() ? terminalInfo.serialNumber : terminalInfo.code)
                    .setTextColor(R.id.value, "1".equals(terminalInfo.isOnline) ? AppResources.getColor(R.color.pref_item_value_normal) : AppResources.getColor(R.color.text_warn));
        } else if (isCategory1246()) {
            VScreenSpacesResp.Screen screen = (VScreenSpacesResp.Screen) item.t;
            holder.setText(R.id.key, screen.getPlaceName());
            // A screen counts as online only when its extension is "1".
            holder.setText(R.id.value, screen.getSerialNumber()).setTextColor(R.id.value, "1".equals(screen.getExtension()) ? AppResources.getColor(R.color.pref_item_value_normal) : AppResources.getColor(R.color.text_warn));
        } else if (isCategory1131() || isCategory1243()) {
            GroupListResp.GroupItem dCardItem = (GroupListResp.GroupItem) item.t;
            holder.setText(R.id.key, dCardItem.getName());
        } else if (isCategory1204()) {
            VPadSpaceResp.Vpad vpad = (VPadSpaceResp.Vpad) item.t;
            holder.setText(R.id.key, vpad.getCode());
        } else if (isCategory1279()) {
            VVisionResp.VisionPlace place = (VVisionResp.VisionPlace) item.t;
            holder.setText(R.id.key, place.name);
        } else if (isCategory1282()) {
            VRoadGateResp.VRoadGateEntry vRoadGate = (VRoadGateResp.VRoadGateEntry) item.t;
            holder.setText(R.id.key, vRoadGate.name);
            // With 3 normal and 0 faulty gates the normal text shows in the normal colour; 0
            // normal and 2 faulty shows the error text; 3 and 1 shows the combined text. Both
            // counts 0 takes the first case.
            if (vRoadGate.errCount == 0) {
                holder.setText(R.id.value, AppResources.getFormattedString(R.string.vroad_gate_normal_devices, vRoadGate.getNormalCount()))
                        .setTextColor(R.id.value, AppResources.getColor(R.color.pref_item_value_normal));
            } else if (vRoadGate.getNormalCount() == 0) {
                holder.setText(R.id.value, AppResources.getFormattedString(R.string.vroad_gate_erro_devices, vRoadGate.errCount))
                        .setTextColor(R.id.value, AppResources.getColor(R.color.text_warn));

            } else {
                holder.setText(R.id.value, AppResources.getFormattedString(R.string.vroad_gate_normal_and_erro_devices, vRoadGate.getNormalCount(), vRoadGate.errCount))
                        .setTextColor(R.id.value, AppResources.getColor(R.color.text_warn));
            }
        } else if (isCategory1221()) {
            VLockerBoxsResp.Box box = (VLockerBoxsResp.Box) item.t;
            holder.setText(R.id.key, box.getName());
            // A box whose normal value is "0" shows the normal label and colour; any other value,
            // null included, shows the exception label in the warning colour.
            holder.setText(R.id.value, "0".equals(box.getNormal()) ? getString(R.string.normal_name) : getString(R.string.exception_name));
            holder.setTextColor(R.id.value,
                    "0".equals(box.getNormal()) ? AppResources.getColor(R.color.pref_item_value_normal) : AppResources.getColor(R.color.text_warn));
        }
    }

    /**
     * Search is turned on for the layout, but clearing or typing does not filter the list.
     */
    @Override
    public void onSearchCleared(SearchBar searchBar) {

    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String searchText) {

    }

    /**
     * Shows a progress dialog, then sends the one request that fits the category; each reply
     * branch in handleResponse dismisses it. A category that matches none sends nothing and leaves
     * the dialog showing.
     */
    protected void initHeaderViews() {
        showProgress(R.string.loading_data, true);

        // Set up before the request is sent, since the reply comes back through this fragment.
        initHandler();
        if (isCategory1227()) {
            logic.getVBoxList(schoolId, new WeakRefResponseListener(this));
        } else if (isCategory1226()) {
            logic.getVPadInternetWhiteList(schoolId, new WeakRefResponseListener(this));
        } else if (isCategory1246()) {
            logic.getVScreenSpaces(schoolId, new WeakRefResponseListener(this));
        } else if (isCategory1131()) {
            // Both card categories are queried by group number, not by school id.
            logic.getVCards(groupNumber, new WeakRefResponseListener(this));
        } else if (isCategory1204()) { // vpad列表
            logic.getVPadList(schoolId, new WeakRefResponseListener(this));
        } else if (isCategory1243()) {
            logic.getVCards(groupNumber, new WeakRefResponseListener(this));
        } else if (isCategory1221()) { // 电子储物柜设备列表
            logic.queryVLocker(schoolId, new WeakRefResponseListener(this));
        } else if (isCategory1279()) {
            // Places and road gates use helpers built here from the app context, not the shared
            // logic field.
            new VisionManager(getAppContext()).getVisionPlaceList(schoolId, new WeakRefResponseListener(this));
        } else if (isCategory1282()) {
            new TerminalRequests(getAppContext()).getVRoadGateList(schoolId, new WeakRefResponseListener(this));
        }
    }

    /**
     * Loads nothing unless the group's provider row exists and has a non-empty parent id.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lookup uses the group number and user id to fetch the group's row, whose parent id
        // serves as the school id.
        ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri,
                groupNumber, getUserId2());
        if (groupInfo2 != null) {
            schoolId = groupInfo2.getPId();
            if (!StringUtils.isEmpty(schoolId)) {
                // Card categories 1131 and 1243 have no add button.
                boolean isShow = !isCategory1131() && !isCategory1243();

                if (isShow) {
                    newMsgButton = findContentView(R.id.new_msg);
                    newMsgButton.setOnClickListener(this);
                    ViewUtil.show(newMsgButton);
                }

                // Must be set before initHeaderViews, which calls through it.
                logic = new TerminalRequests(getActivity().getApplicationContext());
                initHeaderViews();
            }
        }
    }

    /**
     * Only successful returns from add screens (390) or detail screens (391) reload the list;
     * other results go to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 390:
            case 391:
                initHeaderViews();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The add button starts a flow that fits the category, each with request code 390 so a
     * successful return reloads the list.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.new_msg) {
            // Terminal boxes, white list pads, screens and lockers share one add screen, which
            // receives the category as messageType.
            if (isCategory1227() || isCategory1226() || isCategory1246() || isCategory1221()) {
                AddTerminalFragment.start(this, groupNumber, messageType, schoolId, 390);
            } else if (isCategory1204()) {
                // Requires a numeric school id, as Long.valueOf throws otherwise.
                startActivityForResult(BindVpadFragment.newIntent(getActivity(), Long.valueOf(schoolId), groupName), 390);
            } else if (isCategory1279()) {
                // The current place ids go along with the add intent.
                startActivityForResult(VisionIntents.createIntent(getActivity(), groupNumber, placeIds), 390);

            } else if (isCategory1282()) {
                AddVRoadGateFragment.start(this, schoolId, groupNumber, 390);
            }
        } else {
            super.onClick(view);
        }
    }

    /**
     * Header rows are skipped where a category has only device details; screen headers open
     * category settings instead.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter position indexes straight into sections, since the adapter holds that same
        // list.
        SectionWrapper item = sections.get(position);
        if (isCategory1227() || isCategory1226()) {
            if (!item.isHeader) {
                TerminalResp.TerminalInfo basicInfo = (TerminalResp.TerminalInfo) item.t;
                TerminalDetailsFragment.start(this, schoolId, groupNumber, basicInfo, messageType, 391);
            }
        } else if (isCategory1246()) {
            if (item.isHeader) {
                VScreenSpacesResp.Category category = (VScreenSpacesResp.Category) item.t;
                // Group number and school id are written onto the category before it is handed to
                // the settings screen.
                category.setGroupId(groupNumber);
                category.setSchoolId(Long.valueOf(schoolId));
                VSreenCategorySettingFragment.start(this, category);
            } else {
                VScreenSpacesResp.Screen screen = (VScreenSpacesResp.Screen) item.t;
                // The screen's fields are copied into a TerminalInfo so the shared terminal
                // details screen can show it.
                TerminalResp.TerminalInfo vCardBaseInfo = new TerminalResp.TerminalInfo();
                vCardBaseInfo.id = screen.getId();
                vCardBaseInfo.serialNumber = screen.getSerialNumber();
                vCardBaseInfo.categoryId = screen.getCategoryId();
                vCardBaseInfo.categoryName = screen.getCategoryName();
                vCardBaseInfo.name = screen.getPlaceName();
                vCardBaseInfo.placeId = screen.getPlaceId();
                vCardBaseInfo.schoolId = Long.valueOf(schoolId);
                TerminalDetailsFragment.start(this, schoolId, groupNumber, vCardBaseInfo, messageType, 391);
            }

        } else if (isCategory1131() || isCategory1243()) {
            // the spacer header after an evaluation item holds no group item
            if (item.t instanceof GroupListResp.GroupItem) {
                GroupListResp.GroupItem dCardItem = (GroupListResp.GroupItem) item.t;
                // Only type "5" items in category 1131 open as face cards.
                boolean isFaceCard = isCategory1131() && "5".equals(dCardItem.getType());
                VCardsDetailFragment.start(getActivity(), messageType, dCardItem.getParentId(), dCardItem.getGroupId(), dCardItem.getName(), isFaceCard);
            }
        } else if (isCategory1204()) {

            // Reopens the bind screen with the tapped v-pad for editing; request code 391 reloads
            // on success.
            startActivityForResult(BindVpadFragment.newIntentWithVpad(getActivity(), Long.valueOf(schoolId), groupName, (VPadSpaceResp.Vpad) item.t), 391);
        } else if (isCategory1279()) {

            VVisionResp.VisionPlace place = (VVisionResp.VisionPlace) item.t;
            // Passes the tapped place id along with all current place ids.
            startActivityForResult(VisionIntents.createIntent(getActivity(), groupNumber, String.valueOf(place.placeId), placeIds), 391);
        } else if (isCategory1282()) {
            if (!item.isHeader) {
                VRoadGateResp.VRoadGateEntry entry = (VRoadGateResp.VRoadGateEntry) item.t;
                VRoadGateDetailsFragment.start(this, schoolId, groupNumber, entry, 391);
            }
        } else if (isCategory1221()) {
            // Header rows wrap storage categories, so only boxes open the locker detail screen.
            if (item.t instanceof VLockerBoxsResp.Box) {
                VLockerBoxsResp.Box box = (VLockerBoxsResp.Box) item.t;
                VLockerDetailsFragment.start(this, schoolId, groupNumber, "1221", box.getId(), box.typeName, box.boxType, 391);
            }
        }
    }

    /**
     * Base fields are set from the injected entity before the base view setup runs, so that call
     * already sees this screen's entity and category.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.mEntity = mEntity;
        super.messageType = mEntity.messageType;
        super.onViewCreated(view, savedInstanceState);
        setTitle2(title);
    }
}
