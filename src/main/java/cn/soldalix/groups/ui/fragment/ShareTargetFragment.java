/*
 * Handles an ACTION_SEND share and lets the user choose a group and an app in which to publish it.
 * onCreate reads the action and MIME type from the arguments and turns the shared stream or text
 * into a ShareContent. If the share can't be used, the fragment closes itself. onActivityCreated
 * starts a loader when a user id exists. ShareGroupLoader queries the local group provider for
 * groups linked to app types "1006", "1016" or "1068", and reloads when that provider changes.
 * Tapping a group shows an OptionsDialog of that group's apps of the same types. Choosing one
 * opens PublishMessage with the share as JSON. Back and the title-left button lead either to the
 * main screen or away, depending on whether an auto-login account exists.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.ListLoader;
import cn.soldalix.groups.logic.transport.data.ShareContent;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CryptoUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@FragmentName("SelectShareGroupFragment")
public class ShareTargetFragment extends ListPickerFragment2<ContentQueries.GroupInfo2> implements
        LoaderManager.LoaderCallbacks, OptionsDialog.OnItemSelectListener, BackPressHandler {
    /**
     * The argument keys onCreate reads; callers of newInstance must put the intent action and MIME
     * type under them.
     */
    public static String actionKey = "action";
    public static String typeKey = "type";


    public static ShareTargetFragment newInstance(Bundle bundle) {
        ShareTargetFragment fragment = new ShareTargetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Background loader for groups. It keeps rows of the current user whose group number appears
     * in GroupAppRelation for that user with dm "1" and one of the given types, and drops rows
     * whose status is 'd'.
     */
    private static class ShareGroupLoader extends ListLoader {

        /**
         * loadGroups reads these columns by index, so inserting or reordering a column shifts
         * every getString/getInt index there.
         */
        private String[] projection =  {
                "MGroup.gId", // 0
                "MGroup.number", //1
                "MGroup.name",        // 2
                "MGroup.type",//3
                "MGroup.count", //4
                "MGroup.logo",//5
                "MGroup.status",//6
                "MGroup.pId",//7
                "MGroup.oType",//8
                "MGroup.vType", //9
                "MGroup.isTop" //10
        };
        private String userId;

        /**
         * Must be non-null, because buildSelection calls types.size() to size the IN list; its
         * order must match the placeholders.
         */
        private java.util.ArrayList<String> types;

        public ShareGroupLoader(Context context, java.util.ArrayList<String> types, String userId) {
            super(context);
            this.types = types;
            this.userId = userId;
        }

        /**
         * The selection has two plain placeholders and one for dm, then one placeholder per type,
         * so three types need six arguments.
         */
        private String buildSelection() {
            StringBuilder builder = new StringBuilder();
            builder.append("userId=?");
            builder.append(" AND ");
            builder.append("number IN (");
            builder.append(" SELECT DISTINCT gId");
            builder.append("  FROM GroupAppRelation");
            builder.append(" WHERE userId=?");
            builder.append(" AND dm=?");
            builder.append(" AND type IN ");
            ContentQueries.appendPlaceholders(types.size(), builder);
            builder.append(")");

            builder.append(" AND ");
            builder.append("status NOT IN (");
            builder.append("'d'");
            builder.append(")");

            return builder.toString();
        }


        /**
         * Arguments follow the placeholder order: the outer userId, the subquery userId, "1" for
         * dm, then each type. With three types the array is {userId, userId, "1", t1, t2, t3}.
         */
        private String[] buildSelectionArgs() {
            ArrayList<String> lists = new ArrayList<String>();
            lists.add(userId);
            lists.add(userId);
            lists.add("1");
            if(types != null) {
                lists.addAll(types);
            }
            String[] args = new String[lists.size()];

            return lists.toArray(args);
        }


        private Cursor queryGroups() {
            Cursor cursor = getContext().getContentResolver().query(ProviderUris.Group2.uri, projection,
                    buildSelection(), buildSelectionArgs(), getSortOrder());
            return cursor;
        }

        /**
         * Sorts by the sort column first, then by py case-insensitively in ascending order.
         */
        protected String getSortOrder() {
            return "MGroup.sort,LOWER(MGroup.py) ASC";
        }

        @Override
        protected ForceLoadContentObserver createObserver() {
            // Registered with notifyForDescendants true, so a change to Group2.uri or any URI
            // below it makes the loader reload.
            ForceLoadContentObserver localObserver = new ForceLoadContentObserver();
            Context context = getContext();
            context.getContentResolver().registerContentObserver(ProviderUris.Group2.uri, true, localObserver);
            return localObserver;
        }

        @Override
        public Object loadInBackground() {
            return loadGroups();
        }

        public java.util.ArrayList<ContentQueries.GroupInfo2> loadGroups() {
            Cursor cursor = null;
            try {
                cursor = queryGroups();
                // A null or empty cursor yields an empty list, never null, so the adapter always
                // receives a list.
                if (null != cursor && cursor.getCount() > 0) {
                    java.util.ArrayList<ContentQueries.GroupInfo2> groups = new java.util.ArrayList();
                    java.util.ArrayList<String> groupIds = new java.util.ArrayList();
                    while (cursor.moveToNext()) {
                        String gId = cursor.getString(0);
                        String status = cursor.getString(6);
                        // The query can return several rows per gId. Only the first row, in the
                        // sort order, is kept; later rows with a gId already in groupIds are
                        // skipped.
                        if (!groupIds.contains(gId)) {
                            groupIds.add(gId);
                            String type = cursor.getString(3);

                            ContentQueries.GroupInfo2 group = new ContentQueries.GroupInfo2();
                            group.setGId(gId);
                            group.setNumber(cursor.getString(1));
                            group.setName(cursor.getString(2));
                            group.setType(type);
                            group.setCount(cursor.getInt(4));
                            group.setLogo(cursor.getString(5));
                            group.setStatus(status);
                            group.setPId(cursor.getString(7));
                            group.setOType(cursor.getString(8));
                            group.setVType(cursor.getString(9));
                            group.setIsTop(cursor.getInt(10));
                            groups.add(group);
                        }
                    }
                    return groups;
                } else {
                    return new ArrayList<>();
                }
            } finally {
                // The cursor is closed even if reading a column throws.
                if (cursor != null)
                    cursor.close();
            }
        }

    }

    /**
     * Loader id used by both onCreateLoader and onLoadResult; any other id gets no loader and no
     * result handling.
     */
    private static final int GROUP_ID = 1;

    private ShareGroupLoader loader;

    /**
     * Stays null unless the action is ACTION_SEND with a non-empty type. onItemSelected launches
     * nothing while it is null.
     */
    private ShareContent shareContent;

    /**
     * Set when the share dialog is opened for a group. onItemSelected reads it, and so do the back
     * paths through openGroup. It is null until a group is tapped.
     */
    private ContentQueries.GroupInfo2 selectedGroup;

    /**
     * @param uri content uri
     * @return 本地文件路径
     */
    private String getFilePath(Uri uri) {
        String filePath = uri.getPath();
        if (StringUtils.isEmpty(filePath)) {
            return filePath;
        } else {
            if (!uri.toString().startsWith("file://")) {
             // uri是content类型要换成file类型
                String[] projection = {MediaStore.Files.FileColumns.DATA };
                Cursor cursor = null;
                try {
                    // The cursor comes from the activity's managedQuery; a null cursor returns
                    // null at once.
                    cursor = getActivity().managedQuery(uri, projection, null, null,null);
                    if (cursor == null) {
                        return null;
                    }
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                    filePath = cursor.moveToFirst() ? cursor.getString(column_index) : null;
                    // The cursor is released from the activity's management before the finally
                    // block closes it.
                    getActivity().stopManagingCursor(cursor);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    FileLogger.logError("SelectShareGroupFragmen", "getFilePath", e);
                } finally {
                    ContentQueries.closeQuietly(cursor);
                }
            }
            // The resolved path is kept only if the file exists on disk and lies outside this
            // app's data directory; otherwise null is returned.
            if (filePath == null) {
                return null;
            }
            File file = new File(filePath);
            if (! file.exists() || isInPrivateDir(file)) {
                filePath = null;
            }
        }
        return filePath;
    }

    /**
     * Both paths are made canonical first, so ".." parts and symbolic links cannot hide a file
     * inside the data directory. The separator is appended before the prefix test: with dataDir
     * "/data/data/app", "/data/data/app/files/a" counts as inside but "/data/data/app2/x" does
     * not. An IOException counts as inside.
     */
    private boolean isInPrivateDir(File file) {
        try {
            String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private OptionsDialog shareDialog;

    /**
     * If the dialog is already showing, the tap is ignored and selectedGroup stays unchanged. A
     * group with no matching apps shows no dialog, yet still becomes selectedGroup.
     */
    private void showShareDialog(ContentQueries.GroupInfo2 groupInfo2) {
        if (shareDialog == null || !shareDialog.isShowing()) {
            selectedGroup = groupInfo2;
            // The same three types the loader filters on, so listed groups are expected to have
            // apps of these types.
            java.util.ArrayList<String> types = new java.util.ArrayList<String>();
            types.add("1006");
            types.add("1016");
            types.add("1068");
            java.util.ArrayList<ContentQueries.AppRecord> appRecords = ContentQueries.AppRecord.queryAppsByTypes(getActivity(), groupInfo2.getNumber(),
                    getUserId2(), "1", types);
            if (appRecords != null && !appRecords.isEmpty()) {
                if (shareDialog == null) {
                    shareDialog = new OptionsDialog(getActivity());
                    shareDialog.setShowTitle(true);//设置Title显示方式
                    shareDialog.setTitleRes(R.string.select_share_dialog_title);
                    shareDialog.setItemListener(this);
                }
                int index = 0;
                // The dialog is created once and reused; its old items are cleared before one item
                // per app is added. Each item carries its AppRecord, and indexes run from 0.
                shareDialog.recycleItems();
                for (ContentQueries.AppRecord appRecord:appRecords) {
                    shareDialog.addItemWithData(index++, appRecord.getName(), appRecord);
                }
                shareDialog.show();
            }
        }
    }

    @Override
    protected CharSequence getItemLabel(ContentQueries.GroupInfo2 item) {
        return StringUtils.nullToEmpty(item.getName());
    }

    /**
     * Replaces the whole adapter list with the loaded groups; results from other loader ids are
     * ignored.
     */
    public void onLoadResult(Loader<ArrayList<ContentQueries.GroupInfo2>> loader, ArrayList<ContentQueries.GroupInfo2> data) {
        switch (loader.getId()) {
            case GROUP_ID:
                //noinspection unchecked
                KeyValueAdapter<ContentQueries.GroupInfo2> adapter = getOrCreateAdapter();
                adapter.setItems(data);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.select_share_group_title;
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Acts only on this fragment's share dialog and only after a group was selected; the
        // chosen item's AppRecord gives the app type.
        if (dialog == shareDialog && selectedGroup != null) {
            String type = ((ContentQueries.AppRecord) item.getData()).getType();
            if (Utility.checkAppAvailable(getActivity(), type, true, ShareTargetFragment.this)) {
                if (shareContent != null) {
                    // The publish screen is opened for the selected group and app type, with the
                    // share passed as JSON under "share_info".
                    Intent intent = PublishMessage.buildIntentWithType(getActivity(), selectedGroup.getGId(), selectedGroup.getNumber(), selectedGroup.getName(),
                            selectedGroup.getType(), type);
                    intent.putExtra("share_info",shareContent.toJson());
                    startActivity(intent);
                }
            }
        }
    }

    private void openGroup(ContentQueries.GroupInfo2 group) {
        if (group != null) {
            Intent intent = new Intent("cn.soldalix.yjl.ly.action.ADD_GROUP");
            String type = group.getType();
            if(null != type) {
                intent.putExtra("group_type", type);
            }
            intent.putExtra("group_id",String.valueOf(group.getNumber()));
        }

        // Runs whether or not a group was given: the main screen is opened and this screen
        // finishes.
        Intent intent = MGApp.getInstance().buildMainIntent(getActivity(),false);
        startActivityAndFinish(intent);
    }

    @Override
    public boolean handleBack() {
        // 如果是自动登录，返回时回到主页
        if (ContentQueries.LoginAccount.hasAutoLoginAccount(getActivity())) {
            openGroup(selectedGroup);
        } else {
            closeSelf();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With an empty user id no loader starts and the list stays empty.
        if (!StringUtils.isEmpty(getUserId2())) {
            getLoaderManager().initLoader(GROUP_ID, null, this);
        }
    }

    @Override
    public void onClick(View v) {
        // Without an auto-login account this button opens the login screen, unlike handleBack,
        // which only closes.
        if (v.getId() == R.id.title_left_img_btn) {
            // 如果是自动登录，返回时回到主页
            if (ContentQueries.LoginAccount.hasAutoLoginAccount(getActivity())) {
                openGroup(selectedGroup);
            } else {
                startActivityAndFinish(MGApp.getInstance().buildLoginIntent(getActivity(),false));
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be non-null, since both keys are read from them at once.
        Bundle bundle = getArguments();
        String aciton = bundle.getString(actionKey);
        String type = bundle.getString(typeKey);

        // Any action other than ACTION_SEND, or an empty MIME type, closes the screen.
        if (Intent.ACTION_SEND.equals(aciton) && !StringUtils.isEmpty(type)) {
            shareContent = new ShareContent();
            if (type.startsWith("image/")) {
                Uri imageUri = bundle.getParcelable(Intent.EXTRA_STREAM);
                String filePath;
                // An image share with no stream URI leaves shareContent empty without closing.
                if (imageUri != null) {
                    filePath = getFilePath(imageUri);
                    // getFilePath returns null for a failed lookup, a missing file or a file
                    // inside the app's data directory, and each of these closes the screen.
                    if (StringUtils.isEmpty(filePath)) {
                        closeSelf();
                    } else {
                        File file = new File(filePath);
                        if (! file.exists()) {
                            closeSelf();
                        } else {
                            shareContent.setImageUrl(filePath);
                        }
                    }
                }
            } else if (type.startsWith("text") || type.startsWith("application")) {//文本文件
                Uri streamUri = bundle.getParcelable(Intent.EXTRA_STREAM);
                String text = bundle.getString(Intent.EXTRA_TEXT);
                String title = bundle.getString(Intent.EXTRA_SUBJECT);
                // A stream takes precedence over EXTRA_TEXT and EXTRA_SUBJECT, which are then
                // ignored.
                if (streamUri != null) {
                    String fileUri = getFilePath(streamUri);
                    if (StringUtils.isEmpty(fileUri)) {
                        closeSelf();
                    } else {
                        File file = new File(fileUri);
                        if (! file.exists()) {
                            closeSelf();
                        } else {
                            shareContent.setFilePath(fileUri);
                        }
                    }
                } else if (!StringUtils.isEmpty(text)) {
                    // When the text contains a URL, the subject becomes the content and the text,
                    // passed through ensureHttpPrefix, becomes the URL. Otherwise the text itself
                    // is the content.
                    if (CryptoUtils.containsUrl(text)) {
                        String modText = Utility.ensureHttpPrefix(text);
                        shareContent.setContent(title);
                        shareContent.setUrl(modText);
                    } else {
                        shareContent.setContent(text);
                    }
                } else if (!StringUtils.isEmpty(title)) {
                    shareContent.setContent(title);
                } else {
                    closeSelf();
                }
            }
        } else {
            closeSelf();
        }


    }

    @Override
    public Loader<ArrayList<ContentQueries.GroupInfo2>> onCreateLoader(int id, Bundle args) {
        // Only one loader instance is kept. A repeated call for GROUP_ID marks it as changed so it
        // reloads instead of being rebuilt; these types must match the dialog's list.
        Loader loader = null;
        switch (id) {
            case GROUP_ID:
                if (this.loader == null) {
                    ArrayList<String> types = new ArrayList<String>();
                    types.add("1006");
                    types.add("1016");
                    types.add("1068");
                    this.loader = new ShareGroupLoader(getActivity(),types, getUserId2());
                } else {
                    this.loader.onContentChanged();
                }
                loader = this.loader;
                break;
        }
        return loader;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Header rows are skipped: position minus the header count below zero means a header
            // was tapped.
            int n = position - ((ListView) parent).getHeaderViewsCount();
            if (n < 0) {
                return;
            }
        }

        ContentQueries.GroupInfo2 groupInfo2 = (ContentQueries.GroupInfo2)parent.getItemAtPosition(position);
        // Positions with no item are ignored; otherwise the group's app dialog is shown.
        if (groupInfo2 == null) {
            return;
        }
        showShareDialog(groupInfo2);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        //noinspection unchecked
        onLoadResult(loader, (java.util.ArrayList<ContentQueries.GroupInfo2>)data);

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
