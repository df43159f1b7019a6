/*
 * Lets the user browse external storage or /system and either pick a file or pick a folder to save
 * into, returning the chosen path to the host activity as a "file_path" result extra.
 * loadDirectory fills FileAdapter with an optional return row, then sorted folders, then sorted
 * files. Tapping a folder pushes a PathEntry onto pathStack, and onBackPressed pops it to reload
 * the parent and restore its scroll position. currentFile tracks the folder the user moved to and
 * is what getSelectedPath reports. initViews must run before any loadDirectory call, because
 * loading writes to adapter, listView and backButton.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

@FragmentName("FileChooserFragment")
public class FileChooserFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BackPressHandler {

    private int mode; // 1: 选择文件 2：存本地模式
    private FileAdapter adapter;
    private ListView listView;
    private File currentFile;
    private Stack<PathEntry> pathStack;
    private TextView systemTab;
    private TextView sdcardTab;
    private boolean sdcardSelected;
    private String rootPath;
    private LinearLayout bottomLayout;
    private View emptyView;
    private String fileName;
    private View backButton;
    private Button cancelButton;
    private int filterType;

    /**
     * 静态工厂方法需要一个int型的值来初始化 Fragment 的参数， 然后返回新的 Fragment 到调用者。
     */
    public static FileChooserFragment newInstance(int mode) {
        FileChooserFragment f = new FileChooserFragment();

        Bundle args = new Bundle();
        args.putInt("mode", mode);
        f.setArguments(args);

        return f;
    }

    /**
     * Adds file_filter_type: a value of 1 makes loadDirectory drop the files
     * Utility.isFilteredFile flags, and any other value lists every visible file.
     */
    public static FileChooserFragment newInstanceWithFilter(int mode, int filterType) {
        FileChooserFragment f = new FileChooserFragment();

        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("file_filter_type", filterType);
        f.setArguments(args);

        return f;
    }

    /**
     * A non-null file name switches the fragment to saving that name. File taps are then ignored,
     * the back button stays visible, and the right title button checks the current rows for a
     * clash before finishing.
     */
    public static FileChooserFragment newInstanceWithFile(int mode, String fileName, long fileLength) {
        FileChooserFragment f = FileChooserFragment.newInstance(mode);
        Bundle bundle = f.getArguments();
        bundle.putString("file_name", fileName);
        bundle.putLong("file_length", fileLength);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Reads the mode, file name and filter type from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Defaults are mode 1 and filterType -1, which means no filtering. fileName stays null
        // unless newInstanceWithFile was used.
        mode = bundle.getInt("mode", 1);
        fileName = bundle.getString("file_name");
        filterType = bundle.getInt("file_filter_type", -1);
    }

    /**
     * Create and return our UI.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.file_chooser, container, false);
    }

    /**
     * In mode 1 this is null until a folder has been opened; in mode 2 it starts as the storage
     * root.
     */
    public String getSelectedPath() {
        return currentFile != null ? currentFile.getAbsolutePath() : null;
    }

    /**
     * Returns true only when it moved up a level itself. False lets the host handle back, and the
     * top-level case sets RESULT_CANCELED first. Each entry holds the folder that was opened, so
     * going back loads that folder's parent and restores the scroll state saved when it was
     * opened.
     */
    @Override
    public boolean onBackPressed() {
        if (pathStack.isEmpty()) {
            return false;
        }
        PathEntry pathEntry = pathStack.pop();
        if (pathEntry != null) {
            KeyboardUtils.hideSoftInput(listView);
            currentFile = new File(pathEntry.getPath());
            //Make sure the view can't navigate beyond the top
            if (currentFile.getName().equals(Environment.getExternalStorageDirectory().getName())
                    || currentFile.getName().equals("system")
                    || currentFile.getParentFile() == null) {
                getActivity().setResult(Activity.RESULT_CANCELED);
            } else {
                currentFile = currentFile.getParentFile();
                loadDirectory(currentFile.getPath());
                // Restores the position and pixel offset recorded by onItemClick. This must follow
                // loadDirectory, which scrolls the list back to the top.
                listView.setSelectionFromTop(pathEntry.getTop(), pathEntry.getOffset());
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without mounted external storage, rootPath stays null, nothing is loaded and the empty
        // view shows; the system tab can still load /system.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // In save mode the root is already a valid target, so getSelectedPath returns a path
            // before any navigation.
            if (mode == 2) {
                currentFile = new File(rootPath);
            }
            loadDirectory(rootPath);
        }
    }

    /**
     * Called from onViewCreated, so the adapter and list exist before onActivityCreated triggers
     * the first load. pathStack and emptyView are only created when null, and a kept empty view is
     * reattached if the list no longer has it.
     */
    private void initViews(View root) {
        listView = (ListView) root.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        adapter = new FileAdapter(getActivity());
        listView.setAdapter(adapter);
        bottomLayout = (LinearLayout) root.findViewById(R.id.choose_bottom);
        systemTab = (TextView) root.findViewById(R.id.system);
        systemTab.setOnClickListener(this);
        sdcardTab = (TextView) root.findViewById(R.id.sdcard);
        sdcardTab.setOnClickListener(this);
        // The sdcard tab starts selected, matching the root load in onActivityCreated.
        sdcardSelected = true;
        updateTabSelection();
        if (pathStack == null) {
            pathStack = new Stack<>();
        }

        if (emptyView == null) {
            View content = root.findViewById(R.id.content);
            emptyView = content.findViewById(R.id.empty_view);
            listView.setEmptyView(emptyView);
            TextView emptyTx = (TextView) emptyView.findViewById(R.id.empty_text);
            emptyTx.setVisibility(View.VISIBLE);
            emptyTx.setText(R.string.empty_list);
        } else {
            if (listView.getEmptyView() != emptyView) {
                listView.setEmptyView(emptyView);
            }
        }
    }

    private void loadDirectory(String path) {
        loadDirectory(path, null);
    }

    /**
     * Nothing changes when the path doesn't exist, and a null listFiles result clears the list.
     * Hidden entries are skipped. Folder rows carry the modified time; file rows carry the time, a
     * tab and the formatted size. Folders and files are sorted by name separately, and folders
     * come first.
     */
    private void loadDirectory(String path, FileFilter filter) {
        File target = new File(path);
        if (target.exists()) {
            File[] children;
            if (filter != null) {
                children = target.listFiles(filter);
            } else {
                children = target.listFiles();
            }
            if (children == null) {
                adapter.setItems(null);
                adapter.notifyDataSetChanged();
                return;
            }

            List<FileItem> items = new ArrayList<>();
            List<FileItem> subItems = new ArrayList<>();
            try {
                for (File file : children) {
                    long time = file.lastModified();
                    if (file.isDirectory() && !file.isHidden()) {
                        items.add(new FileItem(DateTimeUtil.formatDateHourMinute(time), file.getName(), file.getAbsolutePath(), FileItem.TYPE_FOLDER));
                    } else if (!file.isDirectory() && !file.isHidden()) {
                        // 过滤类型为 1 时跳过被过滤的文件
                        if (filterType == 1) {
                            if (!Utility.isFilteredFile(file.getPath())) {
                                subItems.add(new FileItem(DateTimeUtil.formatDateHourMinute(time) + "\t" + Utility.formatFileSize(file.length()), file.getName(), file.getAbsolutePath(), FileItem.TYPE_FILE));
                            }
                        } else {
                            subItems.add(new FileItem(DateTimeUtil.formatDateHourMinute(time) + "\t" + Utility.formatFileSize(file.length()), file.getName(), file.getAbsolutePath(), FileItem.TYPE_FILE));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Collections.sort(items);
            Collections.sort(subItems);
            items.addAll(subItems);
            // Add in the ../ folder if this isn't root.
            if (!(target.getName().equalsIgnoreCase(Environment.getExternalStorageDirectory().getName())
                    || target.getName().equalsIgnoreCase("system"))
                    && target.getParentFile() != null) {
                // The return row points at the parent path and is labelled with the current
                // folder's name; onItemClick treats a tap on it as a back press.
                items.add(0, new FileItem("", getString(R.string.file_return, target.getName()), target.getParent(), FileItem.TYPE_RETURN));
            }

            String pathStr = target.getPath();

            // The back button is hidden at the storage root or /system, but any non-null fileName
            // forces it visible again just below.
            if (rootPath != null && rootPath.equals(pathStr) || "/system".equals(pathStr)) {
                backButton.setVisibility(View.GONE);
            } else {
                backButton.setVisibility(View.VISIBLE);
            }
            if (fileName != null) {
                backButton.setVisibility(View.VISIBLE);
            }

            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // 修改后listView会重新定位到最顶部
            listView.setSelectionAfterHeaderView();
        }
    }

    /**
     * Gives the pixel top of the first visible child, or of the second child when the list sits at
     * position 0, and 0 if that child isn't laid out. This pairs with computeListPosition, which
     * raises position 0 to 1, so the offset and the position refer to the same row.
     */
    private int getFirstItemTop(int firstVisiblePosition) {
        View topView;
        if (firstVisiblePosition == 0) {
            topView = listView.getChildAt(1);
        } else {
            topView = listView.getChildAt(0);
        }

        return topView != null ? topView.getTop() : 0;
    }

    /**
     * count is passed as adapter.getCount(), so the first two terms cancel and the result is
     * firstVisiblePosition minus the header count, with 0 raised to 1. Example: with no headers,
     * first visible 0 gives 1 and first visible 7 gives 7; onItemClick adds the header count back.
     */
    private int computeListPosition(int count, int firstVisiblePosition) {
        if (firstVisiblePosition == 0) {
            firstVisiblePosition++;
        }
        int headerCount = listView.getHeaderViewsCount();
        return count - adapter.getCount() + firstVisiblePosition - headerCount;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row type decides the action: a folder descends, a file returns its path, and the
        // return row goes back.
        FileItem item = adapter.getFileItem(position);
        if (item.getType() == FileItem.TYPE_FOLDER) {
            currentFile = new File(item.getPath());

            int headerCount = listView.getHeaderViewsCount();
            int firstVisiblePosition = listView.getFirstVisiblePosition();

            // Position and offset are taken before loadDirectory replaces the rows, so they
            // describe the folder being left, which is the one reloaded on back.
            int listPosition = computeListPosition(adapter.getCount(), firstVisiblePosition);
            PathEntry pathEntry = new PathEntry(headerCount + listPosition, getFirstItemTop(firstVisiblePosition), item.getPath());

            pathStack.push(pathEntry);
            loadDirectory(item.getPath());
        } else if (item.getType() == FileItem.TYPE_FILE) {
            // When saving a named file, tapping a file does nothing; only folders can be chosen.
            if (fileName != null) {
                return;
            }
            File file = new File(item.getPath());
            // 如果文件大小超过30M,提示
            if (file.length() >= 30 * 1024 * 1024) {
                showMaxSizeTip();
                return;
            }
            Intent i = new Intent();
            i.putExtra("file_path", item.getPath());
            setResultAndFinish(i);
        } else {
            // The return row reuses back handling, so the popped PathEntry's scroll position is
            // restored.
            onBackPressed();
        }
    }

    /**
     * Produces the same result shape as a picked file, a "file_path" extra, and is used by the
     * save flow with getSelectedPath.
     */
    private void finishWithPath(String path) {
        Intent i = new Intent();
        i.putExtra("file_path", path);
        setResultAndFinish(i);
    }

    private void updateTabSelection() {
        if (sdcardSelected) {
            systemTab.setSelected(false);
            sdcardTab.setSelected(true);
        } else {
            systemTab.setSelected(true);
            sdcardTab.setSelected(false);
        }
    }

    /**
     * Has a single OK button with no listener, so dismissing it leaves the user in the current
     * folder with nothing returned.
     */
    private void showMaxSizeTip() {
        CustomDialog dialog = UIAction.createMgDialog(getActivity());
        dialog.setTitle(R.string.tip);
        dialog.setMessageRes(R.string.file_max_tip);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), null);
        dialog.show();
    }

    /**
     * Shown when the name to save already appears in the current listing; only OK goes on to
     * return the selected folder path.
     */
    private void showConfirmDialog() {
        CustomDialog dialog = UIAction.createMgDialog(getActivity());
        dialog.setTitle(R.string.tip);
        dialog.setMessageRes(R.string.file_tip);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithPath(getSelectedPath());
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            if (fileName != null) {
                if (adapter.containsName(fileName)) {
                    showConfirmDialog();
                } else {
                    finishWithPath(getSelectedPath());
                }
            } else {
                closeSelf();
            }
        } else if (id == R.id.system) {
            // Switching tabs clears pathStack, because its entries belong to the other tree;
            // tapping the tab already selected does nothing.
            if (sdcardSelected) {
                sdcardSelected = false;
                updateTabSelection();
                pathStack.clear();
                String systemPath = "/system";
                loadDirectory(systemPath);
            }
        } else if (id == R.id.sdcard) {
            if (!sdcardSelected) {
                sdcardSelected = true;
                updateTabSelection();
                pathStack.clear();
                if (rootPath != null) {
                    loadDirectory(rootPath);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.file_choose_title);
        cancelButton = UIAction.setRightButton(view, R.string.cancel, this);
        backButton = UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        initViews(view);
        if (mode == 1) {
            cancelButton.setText(R.string.cancel);
            backButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(R.string.save);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One list row, holding details text, display name, absolute path and one of three row types.
     * Ordering uses the name only, in case-sensitive String order, so "Zip" sorts before "apk"; a
     * null name sorts after the other item.
     */
    private static class FileItem implements Comparable {
        public static final int TYPE_FOLDER = 0;
        public static final int TYPE_RETURN = 1;
        /**
         * These values double as the adapter's view types 0 to 2.
         */
        public static final int TYPE_FILE = 2;

        private String details;
        private String name;
        private String path;
        private int type;

        public FileItem(String details, String name, String path, int type) {
            this.details = details;
            this.name = name;
            this.path = path;
            this.type = type;
        }

        public int compareByName(@NonNull FileItem another) {
            return name != null ? name.compareTo(another.getName()) : 1;
        }

        public String getDetails() {
            return details;
        }

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(@NonNull Object another) {
            return compareByName((FileItem) another);
        }

        public String getPath() {
            return path;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * top is a list position and offset a pixel offset, the two values setSelectionFromTop takes;
     * path is the folder that was opened.
     */
    private static class PathEntry {

        private int top;
        private int offset;
        private String path;

        public PathEntry(int top, int offset, String path) {
            this.top = top;
            this.offset = offset;
            this.path = path;
        }

        public int getTop() {
            return top;
        }

        public int getOffset() {
            return offset;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Back rows need only an icon and a name; folder and file rows add a details line through
     * DetailHolder.
     */
    static class IconNameHolder {
        ImageView iconView;
        TextView nameView;
    }

    static class DetailHolder extends IconNameHolder {
        TextView detailsView;
    }

    /**
     * items is null before the first load or after an unreadable folder, and getCount reports 0 in
     * that case.
     */
    protected static class FileAdapter extends BaseAdapter {

        private List<FileItem> items;
        private LayoutInflater inflater;
        private Context context;

        public FileAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getFileItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Maps the FileItem types onto view types 0 folder, 1 return and 2 file. With
         * getViewTypeCount at 3, recycled views stay within one type, which keeps the holder casts
         * in getView valid.
         */
        @Override
        public int getItemViewType(int position) {
            int type = getFileItem(position).getType();
            if (type == FileItem.TYPE_FOLDER) {
                return 0;
            } else if (type == FileItem.TYPE_RETURN) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            int type = getItemViewType(position);
            // Only new views are inflated; a recycled view already carries the matching holder in
            // its tag.
            if (view == null) {
                if (type == 1) {
                    view = createBackRow(parent);
                } else {
                    view = createDetailRow(parent);
                }
            }
            FileItem row = getFileItem(position);
            switch (type) {
                case 0:
                    bindFolderRow((DetailHolder) view.getTag(), row);
                    break;
                case 1:
                    bindBackRow((IconNameHolder) view.getTag(), row);
                    break;
                case 2:
                    bindFileRow((DetailHolder) view.getTag(), row);
                    break;
            }
            return view;
        }

        public FileItem getFileItem(int position) {
            return items.get(position);
        }

        public void setItems(List<FileItem> items) {
            this.items = items;
        }

        /**
         * Uses an exact, case-sensitive match against every row name, including folders and the
         * return row label.
         */
        public boolean containsName(String name) {
            if (name == null || items == null) {
                return false;
            }
            for (FileItem fileItem : items) {
                if (name.equals(fileItem.getName())) {
                    return true;
                }
            }
            return false;
        }

        private View createBackRow(ViewGroup parent) {
            View view = getInflater().inflate(getBackLayoutId(), parent, false);
            IconNameHolder holder = new IconNameHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            view.setTag(holder);
            return view;
        }

        /**
         * Overridable so a subclass can supply another layout; it must keep the icon and name ids.
         */
        protected int getBackLayoutId() {
            return R.layout.file_back_row;
        }

        protected LayoutInflater getInflater() {
            return inflater;
        }

        private View createDetailRow(ViewGroup parent) {
            View view = getInflater().inflate(getRowLayoutId(), parent, false);
            DetailHolder holder = new DetailHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.detailsView = (TextView) view.findViewById(R.id.details);
            view.setTag(holder);
            return view;
        }

        /**
         * A replacement layout must keep the icon, name and details ids that createDetailRow looks
         * up.
         */
        protected int getRowLayoutId() {
            return R.layout.file_row;
        }

        private static void bindFolderRow(DetailHolder holder, FileItem row) {
                holder.iconView.setImageResource(R.drawable.ic_folder);
            bindDetails(holder, row);
        }

        private static void bindBackRow(IconNameHolder holder, FileItem row) {
            holder.iconView.setImageResource(R.drawable.ic_file_choose_back);
            holder.nameView.setText(row.getName());
        }

        private static void bindFileRow(DetailHolder holder, FileItem row) {
            // The extension is the text after the last dot, lowercased; with no dot, lastIndexOf
            // gives -1, so the whole name is used. Example: "Report.PDF" gives "pdf", and
            // "Makefile" gives "makefile".
            String extend = row.getName().substring(row.getName().lastIndexOf('.') + 1);
            extend = StringUtils.nullToEmpty(extend);
            extend = extend.toLowerCase();
            holder.iconView.setImageResource(Utility.getFileIconResByExt(extend));
            bindDetails(holder, row);
        }

        private static void bindDetails(DetailHolder holder, FileItem row) {
            holder.nameView.setText(row.getName());
            holder.detailsView.setText(row.getDetails());
        }
    }
}
