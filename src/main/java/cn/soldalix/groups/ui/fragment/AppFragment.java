/*
 * Shows the apps that can publish into one group as a list split into sections by each record's
 * description, and opens the screen that matches the tapped app's lt value. onCreate reads the
 * group and message arguments. onViewCreated attaches the lazily built AppAdapter.
 * onActivityCreated queries the apps for messageType, filters and orders them with
 * groupAppsByInitial, and hands the flat row list to that same adapter. Every screen is started
 * with request code 1, so onActivityResult can pass its OK result straight back to the caller; lt
 * 1103 instead opens a cached options dialog of further apps.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.crm.authorize.PublishAuthorizeFragment;
import cn.soldalix.architecture.crm.delivery.PublishReturnGoodsFragment;
import cn.soldalix.architecture.crm.delivery.PublishScrapOrEnterGoodsFragment;
import cn.soldalix.architecture.crm.exchange.PublishExchangeFragment;
import cn.soldalix.architecture.crm.open_an_account.PublishOpenAnAccountFragment;
import cn.soldalix.architecture.crm.purchase.PublishPurchaseFragment;
import cn.soldalix.architecture.importanttask.PublishImportantTaskFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries.AppRecord;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 选择应用界面
 * 应用列表按分类分组显示
 */
@FragmentName("SelectAppFragment")
public class AppFragment extends PlainListFragment implements OptionsDialog.OnItemSelectListener {

    /**
     * Filled from the fragment arguments in onCreate and forwarded unchanged to whichever publish
     * screen a row opens; messageType also chooses which apps are queried and whether the lt
     * filters apply.
     */
    private String messageType;
    private String groupNumber;
    private String groupName;
    private String groupId;
    private String appName;
    private String groupType;

    /**
     * Created once by getAppAdapter, so onViewCreated and onActivityCreated work on the same
     * instance whichever calls it first.
     */
    private AppFragment.AppAdapter appAdapter;

    /**
     * Built on the first showAppSelector call whose query returns apps, then kept for the
     * fragment's life, so later calls show the same items without querying again.
     */
    private OptionsDialog actionSheet;

    /**
     * Shows an options dialog listing the apps of type lt. Items get ids 0, 1, 2... in query order
     * and carry their AppRecord as data. A cancel item with id 1000 is appended, which
     * onItemSelected treats as a no-op. If the query returns nothing, no dialog is built and the
     * method returns without showing anything, so the next tap queries again.
     */
    private void showAppSelector(String lt) {

        // Skips the call while the cached dialog is already on screen, so a second tap does not
        // show it twice.
        if (actionSheet == null || !actionSheet.isShowing()) {

            if (actionSheet == null) {
                List<AppRecord> appRecords = AppRecord.queryAppsByType(getActivity(), getUserId2(), lt);
                if (appRecords == null || appRecords.isEmpty()) {
                    return;
                }

                actionSheet = new OptionsDialog(getActivity());
                actionSheet.setItemListener(this);
                int index = 0;
                for (AppRecord appRecord : appRecords) {
                    actionSheet.addItemWithData(index, appRecord.getName(), appRecord);

                    index++;
                }
                actionSheet.addResItem(1000, R.string.cancel);
            }

            if (actionSheet != null) {
                actionSheet.show();
            }
        }
    }

    // 去掉其中的某些类型
    private List<AppRecord> removeExcludedTypes(List<AppRecord> appRecords) {
        // The same three lt values that keepOnlyTypes keeps, so for one input the two methods
        // return complementary sets.
        String[] excludedTypes = {"1238", "1224", "1225"};
        // Removing through the iterator edits the caller's list in place without a
        // ConcurrentModificationException; the returned list is the argument itself.
        Iterator<AppRecord> iterator = appRecords.iterator();
        while (iterator.hasNext()) {
            AppRecord record = iterator.next();
            String lt = record.getLt();
            for (String excludedType : excludedTypes) {
                if (lt.equals(excludedType)) {
                    iterator.remove();
                    break;
                }
            }
        }
        return appRecords;
    }

    // 只显示其中的某些类型
    private List<AppRecord> keepOnlyTypes(List<AppRecord> appRecords) {
        // Unlike removeExcludedTypes, this builds a new list and leaves the argument untouched;
        // kept records stay in their original order.
        String[] includedTypes = {"1238", "1224", "1225"};
        List<AppRecord> filteredList = new ArrayList<>();
        for (AppRecord record : appRecords) {
            String lt = record.getLt();
            for (String includedType : includedTypes) {
                if (lt.equals(includedType)) {
                    filteredList.add(record);
                    break;
                }
            }
        }
        return filteredList;
    }


    private AppFragment.AppAdapter getAppAdapter() {
        if (appAdapter == null) {
            appAdapter = new AppFragment.AppAdapter(getActivity());
        }
        return appAdapter;
    }

    /**
     * Turns the queried records into the flat row list the adapter shows. For message type 1046
     * the records are filtered first: group type 5 keeps only lt 1238, 1224 and 1225, and any
     * other group type drops them. The remaining records are bucketed by description, with null
     * counted as empty. Returns null for a null or empty input, and the adapter then shows no
     * rows.
     */
    protected ArrayList<AppRecord> groupAppsByInitial(List<AppRecord> appRecords) {
        ArrayList<AppRecord> allGroups = null;

        if (appRecords != null && !appRecords.isEmpty()) {
            if ("1046".equals(messageType)) {
                if ("5".equals(groupType)) {
                    appRecords = keepOnlyTypes(appRecords);
                } else {
                    appRecords = removeExcludedTypes(appRecords);
                }
            }

            // 将所有应用record根据classifyName进行归类（Map的key为classifyName）
            TreeMap<String, ArrayList<AppRecord>> classifyGroups = new TreeMap<String, ArrayList<AppRecord>>(new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareStrings((String) o1, (String) o2);
                }

                public int compareStrings(String str1, String str2) {
                    return str1.compareTo(str2);
                }
            });

            // Example: descriptions "B", null, "A" give buckets "", "A", "B", each keeping the
            // query order of its records.
            for (AppRecord appRecord : appRecords) {
                String classifyName = StringUtils.nullToEmpty(appRecord.getDesc());
                if (!classifyGroups.containsKey(classifyName)) {
                    classifyGroups.put(classifyName, new ArrayList<AppRecord>());
                }
                classifyGroups.get(classifyName).add(appRecord);
            }

            // 组织排序后的应用record列表
            allGroups = new ArrayList<AppRecord>();
            Iterator<Map.Entry<String, ArrayList<AppRecord>>> iterator = classifyGroups.entrySet().iterator();
            // Orders the apps inside one bucket by ascending getSort value.
            Comparator<AppRecord> comparator = new Comparator<AppRecord>() {
                @Override
                public int compare(AppRecord lhs, AppRecord rhs) {
                    return lhs.getSort() - rhs.getSort();
                }

            };
            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<AppRecord>> entry = iterator.next();
                ArrayList<AppRecord> value = entry.getValue();
                String key = entry.getKey();
                if (value == null || value.isEmpty()) {
                    continue;
                }
                // The first non-empty bucket is appended as it is, with no header row before it
                // and no sorting by getSort. Example: buckets "" and "A" produce the "" apps in
                // query order, then an "A" header, then the "A" apps sorted.
                if (allGroups.isEmpty()) {
                    allGroups.addAll(value);
                    continue;
                }
                // The header is a bare AppRecord carrying only the group name as its name. Its
                // empty lt is what makes the adapter treat it as a section row.
                AppRecord classifyGroup = new AppRecord();
                classifyGroup.setName(key);
                allGroups.add(classifyGroup);
                Collections.sort(value, comparator);
                allGroups.addAll(value);
            }
        }

        return allGroups;
    }

    /**
     * Handles taps in the app selector dialog; taps from any other dialog are ignored.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == actionSheet) {
            switch (item.getId()) {
                case 1000:
                    break;
                default:
                    AppRecord appRecord = (AppRecord) item.getData();
                    // A missing record, or an app that checkAppAvailable rejects, starts nothing.
                    if (appRecord == null || !Utility.checkAppAvailable(getActivity(), appRecord.getLt(), true, this)) {
                        break;
                    }
                    Intent intent = PublishMessage.buildIntentWithType(getActivity(), groupId, groupNumber, groupName,groupType,appRecord.getLt());
                    // Request code 1 routes the publish result through onActivityResult, which
                    // returns it to this fragment's caller.
                    startActivityForResult(intent, 1);
                    break;
            }
        }
    }


    /**
     * Relies on onCreate having read messageType. The adapter is the one already set on the list
     * in onViewCreated, so notifyDataSetChanged is enough to show the rows.
     */
    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        String userId = getUserId2();

        // 根据分类组织应用
        List<AppRecord> dbApps = AppRecord.queryAppsByType(getActivity(),userId,messageType);

        ArrayList<AppRecord> allGroups = groupAppsByInitial(dbApps);

        AppFragment.AppAdapter adapter = getAppAdapter();
        adapter.setItems(allGroups);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                // An OK result from request 1 with data ends this screen and hands that data to
                // the caller. An OK result with null data falls through to the default branch and
                // reaches super.
                if (data != null) {
                    switch (requestCode) {
                        case 1:
                            setResultAndFinish(data);
                            break;
                        default:
                            super.onActivityResult(requestCode, resultCode, data);
                            break;
                    }
                    return;
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here; keys are read without defaults, so any missing one
        // leaves its field null.
        Bundle args = getArguments();
        messageType = args.getString("message_type");
        appName = args.getString("app_name");
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views first, so taps on a header are ignored before
        // getItemAtPosition is used.
        if (parent instanceof ListView) {
            ListView lv = (ListView) parent;
            int headerViewsCount = lv.getHeaderViewsCount();
            if (position - headerViewsCount < 0) {
                return;
            }
        }

        AppRecord record = (AppRecord) parent.getItemAtPosition(position);
        String appUrl = record.getAppId();
        // Rows without an app id open nothing.
        if (appUrl == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        String category = record.getLt();
        Intent intent = null;
        // Dispatches on lt. Most branches build an intent for a dedicated screen. 1103 shows the
        // selector dialog instead and returns. Any unmatched lt goes through checkAppAvailable and
        // then the generic PublishMessage intent.
        if ("1062".equals(category)) {
            intent = CreateGroup.newIntent(activity);
            // groupId must parse as a long here, or Long.parseLong throws NumberFormatException.
            CreateGroup.putParentInfo(intent, Long.parseLong(groupId), groupName);
            CreateGroup.putParentGroupNumber(intent, groupNumber);
        } else if ("1080".equals(category) || "1087".equals(category)) {
            intent = NormalActivity.createGroupNameIntent(activity, groupNumber, groupName, category);

        } else if ("1079".equals(category)) {
            intent = NormalActivity.createCrmIntent2(activity, groupId, groupNumber, groupName, groupType);
        } else if ("1080".equals(category)) {
            intent = NormalActivity.createGroupNameIntent(activity, groupNumber, groupName, messageType);
        } else if ("106501".equals(category)) {
            intent = NormalActivity.createMessageContactIntent(activity, groupId, groupNumber, groupType, groupName);
        } else if ("1093".equals(category)) {
            intent = NormalActivity.createSelectIntent(activity, groupId, groupNumber, groupName, groupType, category);
        } else if ("1102".equals(category)) {
            intent = NormalActivity.createMessageTypeIntent(activity, groupId, groupNumber, groupName, groupType, category);
        } else if ("1211".equals(category)) {
            intent = PublishReturnGoodsFragment.newIntent(activity, groupNumber, groupId, groupName,groupType,category);
        } else if ("1224".equals(category) || "1225".equals(category)) {
            intent = PublishScrapOrEnterGoodsFragment.newIntent(activity, groupNumber, groupId, groupName,groupType,category);
        } else if("1103".equals(category)){

            showAppSelector(category);
            return;

        } else if ("1236".equals(category)) {
            intent = PublishExchangeFragment.newIntent(activity, groupNumber, groupId, groupName,groupType);
        } else  if ("1238".equals(category)) {
            intent = PublishPurchaseFragment.newIntent(activity, groupNumber, groupId, groupName,groupType);
        }
        else if ("1266".equals(category)) {
            intent = PublishAuthorizeFragment.newIntent(activity, groupNumber, groupId, groupName);
        } else if ("1287".equals(category)) {
            intent = PublishOpenAnAccountFragment.newIntent(activity, groupId,groupNumber, groupName,groupType);
        }else if ("1290".equals(category)) {
            intent = PublishImportantTaskFragment.newIntent(activity, groupId,groupNumber, groupName,groupType,category);
        } else {
            if (!Utility.checkAppAvailable(activity, category, true, this)) {
                return;
            }
            intent = PublishMessage.buildIntentWithType(activity, groupId, groupNumber, groupName, groupType, category);
        }

        // Every screen started here uses request code 1, matching the case handled in
        // onActivityResult.
        if (intent != null) {
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is add_option_fmt formatted with appName, with an empty string used when no
        // app name was passed.
        UIAction.setFragmentTitle(this, getString(R.string.add_option_fmt, StringUtils.nullToEmpty(appName)));

        listView.setAdapter(getAppAdapter());
    }

    /**
     * Shows two kinds of row from one flat list: section headers, recognised by an empty lt, and
     * app rows with a name, info text and a divider background.
     */
    public class AppAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<AppRecord> items;

        public AppAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        //私有内部类，buffer类，用来缓存
        private class ViewHolder {
            View itemView;
            TextView keyView;
            TextView valueView;
        }

        /**
         * Drops the divider under the last row and under any row directly followed by a header.
         * Example: rows app, header, app leave both app rows without a divider.
         */
        private int getDividerDrawable(int position) {
            // 如果是最后一个，或者下一项是titleType，则返回无分割线的背景
            return position == getCount() - 1 || getItemViewType(position + 1) == 0 ?
                    R.drawable.bg_pref_item_divider_none : R.drawable.bg_pref_item_divider;
        }

        public void setItems(List<AppRecord> items) {
            this.items = items;
        }

        /**
         * A null list, as groupAppsByInitial returns when there are no apps, counts as zero rows.
         */
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types make ListView pass getView only a convertView built for the same type, so
         * the holder cast in case 1 gets a view that case 1 inflated.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            AppRecord record = (AppRecord) getItem(position);
            // Type 0 is a header row and type 1 an app row; getView and getDividerDrawable both
            // depend on this split.
            return StringUtils.isEmpty(record.getLt()) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int viewType = getItemViewType(position);
            ViewHolder holder;

            switch (viewType) {
                case 0: //分组标题，convertView为空时才inflate
                    if (convertView == null) {

                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                    }
                    break;

                case 1://应用条目，通过ViewHolder复用convertView
                    // findViewById runs once per inflated view; recycled views reuse the cached
                    // ViewHolder.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new ViewHolder();
                        holder.itemView = convertView.findViewById(R.id.item);
                        holder.keyView = (TextView) convertView.findViewById(R.id.key);
                        holder.valueView = (TextView) convertView.findViewById(R.id.value);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    //convertView的标签内容，绑定上position中的数据
                    AppRecord record = (AppRecord) getItem(position);
                    holder.keyView.setText(record.getName());
                    holder.valueView.setText(StringUtils.nullToEmpty(record.getInfo()));
                    // The background is set on every bind because a recycled view may have shown a
                    // row with a different divider.
                    UIAction.setBackgroundKeepPadding(holder.itemView, getDividerDrawable(position));
                    break;
                default:
                    break;
            }
            return convertView;
        }
    }
}
