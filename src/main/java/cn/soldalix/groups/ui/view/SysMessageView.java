/*
 * Lists active system notices as vertical rows, loaded through a support LoaderManager loader with
 * id 4097. load stores the target and message type, restarts the loader and clears the rows.
 * onLoadFinished moves existing rows into a reuse pool and rebuilds one sys_msg_item row per
 * MessageRecord, hiding the whole view when the result is empty. Row, text and delete taps pass
 * the record stored in the view's tag to an OnSysMessageActionListener. Delete-button visibility
 * comes from a ShortcutItem parsed from each record's action JSON and cached per message id.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.ActiveMessageLoader;
import cn.soldalix.groups.logic.model.ShortcutItem;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SysMessageView extends LinearLayout
        implements LoaderManager.LoaderCallbacks, View.OnClickListener,
        AtMentionSpans.AtClickableSpan.AtClickListener {
    private String groupId;
    private String targetId;
    private LayoutInflater inflater;
    /**
     * Detached rows kept for reuse; rows are taken from the front, and any surplus stays here
     * until a later rebuild.
     */
    private ArrayList<View> recycledViews;
    private OnSysMessageActionListener listener;
    private String msgType;
    private DisplayImageOptions iconOptions;
    /**
     * Maps message id to the first ShortcutItem parsed from its action JSON, so each id is parsed
     * once per view; entries are never removed.
     */
    private HashMap<String, ShortcutItem> expandStates;

    public SysMessageView(Context context) {
        super(context);
        initView();
    }

    public SysMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SysMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SysMessageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView();
    }

    private void initView() {
        expandStates = new HashMap<String, ShortcutItem>();
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(getContext());
    }

    /**
     * Moves every child into recycledViews. The count is read first and index 0 removed on each
     * pass, so the loop stops after exactly that many removals while the child list shrinks.
     */
    public void recycleChildViews() {
        int cnt = getChildCount();
        while (cnt > 0) {
            View view = getChildAt(0);
            removeViewAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(view);
            cnt--;
        }
    }

    public void load(Fragment f, String groupId, String targetId, String type, OnSysMessageActionListener listener) {
        setOrientation(LinearLayout.VERTICAL);
        // Notice icons use ico_notice while loading, for an empty uri and on failure, and are
        // cached in memory and on disk.
        iconOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ico_notice)
                .showImageForEmptyUri(R.drawable.ico_notice)
                .showImageOnFail(R.drawable.ico_notice)
                .build();
        this.groupId = groupId;
        this.targetId = targetId;
        this.msgType = type;
        this.listener = listener;
        // Destroying and then initialising loader 4097 discards any existing loader for that id,
        // so a new ActiveMessageLoader is built with the current type and target rather than an
        // old one being reused.
        f.getLoaderManager().destroyLoader(4097);
        f.getLoaderManager().initLoader(4097, null, this);
        recycleChildViews();
    }

    @Override
    public void onAtReplyClick(String uid, String userName, ReplyListView view) {

    }

    @Override
    public void onAtReplyWithTagClick(String tag, String name, String id) {
    }

    @Override
    public void onAtClick(String uid, String userName) {
        // An @mention tap opens the mentioned user's contact profile, passing this view's
        // targetId.
        getContext().startActivity(NormalActivity.buildContactProfileIntent(getContext(), uid, targetId, userName, false));
    }

    @Override
    public void onClick(View v) {
        // The listener is read once into a local; when it is null every tap is a no-op.
        OnSysMessageActionListener listener = this.listener;
        if (listener == null) {
            return;
        }

        int id = v.getId();
        // Row and text taps both open the record; the record is the view tag set in
        // onLoadFinished.
        if (id == R.id.item || id == R.id.content) {
            ContentQueries.MessageRecord mr = (ContentQueries.MessageRecord) v.getTag();
            if (mr != null) {
                listener.onItemClick(mr);
            }
        } else if (id == R.id.delete) {
            ContentQueries.MessageRecord mr = (ContentQueries.MessageRecord) v.getTag();
            if (mr != null) {
                listener.onItemDelete(mr);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Any id other than 4097 yields a null loader.
        Loader loader = null;
        switch (id) {
            case 4097:
                loader = new ActiveMessageLoader(getContext(), msgType, targetId);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 4097:
                List list = (List) data;
                // Rows from the previous result return to the pool before rebuilding, so old rows
                // never stay attached.
                recycleChildViews();

                if (list == null || list.isEmpty()) {
                    setVisibility(View.GONE);
                    return;
                }
                setVisibility(View.VISIBLE);
                // 在各条消息之间沿用
                ShortcutItem expandStatus = null;
                final Type shortcutType = new TypeToken<List<ShortcutItem>>() {
                }.getType();
                for (Object o : list) {
                    ContentQueries.MessageRecord m = (ContentQueries.MessageRecord) o;
                    View v;
                    // Reuses a pooled row when there is one and inflates a new one otherwise;
                    // attachToRoot is false so addView below adds it exactly once.
                    if (recycledViews == null || recycledViews.isEmpty()) {
                        v = inflater.inflate(R.layout.sys_msg_item, this, false);
                    } else {
                        v = recycledViews.remove(0);
                    }

                    TextView content = (TextView) v.findViewById(R.id.content);
                    // content carries two tags: this keyed tag holds this view as the @mention
                    // listener, and the plain tag set further down holds the record.
                    content.setTag(R.id.tag_on_at_click_listener, this);
                    ImageView icon = (ImageView) v.findViewById(R.id.icon);

                    View item = v.findViewById(R.id.item);
                    item.setTag(m);
                    item.setOnClickListener(this);

                    ImageView delete = (ImageView) v.findViewById(R.id.delete);
                    delete.setTag(m);
                    delete.setOnClickListener(this);

                    // The action JSON decides the delete button. With no JSON it is shown;
                    // otherwise the cached or newly parsed first ShortcutItem decides, and the
                    // button shows only when that item is closeable.
                    String cTime = m.getIAction();
                    if (!StringUtils.isEmpty(cTime)) {

                        if (this.expandStates != null && this.expandStates.containsKey(m.getMsgId())) {
                            expandStatus = this.expandStates.get(m.getMsgId());
                        } else {
                            // Gson throws JsonSyntaxException when the text is not a valid JSON
                            // list of ShortcutItem.
                            List<ShortcutItem> list1 = GsonUtil.getGson().fromJson(cTime, shortcutType);
                            if ((list1 != null) && !list1.isEmpty()) {
                                expandStatus = list1.get(0);
                                this.expandStates.put(m.getMsgId(), expandStatus);
                            } else {
                                // When the JSON yields no items, expandStatus still holds the
                                // previous record's value, so the check just below replaces this
                                // with that item's closeable flag, or GONE when there was no
                                // earlier item.
                                delete.setVisibility(View.VISIBLE);
                            }
                        }

                        if (expandStatus != null && expandStatus.isCloseAble()) {
                            delete.setVisibility(View.VISIBLE);
                        } else {
                            delete.setVisibility(View.GONE);
                        }

                    } else {
                        delete.setVisibility(View.VISIBLE);
                    }

                    String cardTitle = m.getContent();
                    if (!StringUtils.isEmpty(cardTitle)) {
                        content.setText(SpanFactory.getInstance(getContext()).parse(cardTitle, 0, 0));
                    } else {
                        content.setText("");
                    }
                    content.setMovementMethod(LinkMovementMethod.getInstance());
                    content.setTag(m);
                    content.setOnClickListener(this);
                    String iconUrl = ServerUrls.resolveFileUrl("def_notice_1");
                    ImageDisplayUtils.displayImage(icon, iconUrl, iconOptions);
                    icon.setVisibility(GONE);//不显示图片

                    addView(v);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * onItemClick fires for taps on a row or its text, onItemDelete for the delete button; both
     * get that row's MessageRecord.
     */
    public interface OnSysMessageActionListener {
        void onItemClick(ContentQueries.MessageRecord mr);

        void onItemDelete(ContentQueries.MessageRecord mr);
    }
}
