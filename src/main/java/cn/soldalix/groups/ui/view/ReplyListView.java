/*
 * Shows the replies of one source object as a vertical stack of rows, each a text, audio or photo
 * layout picked by the reply's first attachment. setItems parks old rows in viewCaches by type,
 * then for each item reuses or inflates a row, sets its text from appendReplySpans and tags it
 * with the item. It needs its ValueGetter, and for replies with attachments its
 * AttachmentValueGetter, set beforehand. onClick and onLongClick route taps by view id and tag to
 * the listeners, and the expand button found after inflation is kept out of the caches. Callback
 * and UserCallback adapt simpler reply and user methods to these interfaces.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 一个轻量的用于添加小的视图的类，主要用于定制简单的项的列表
 */
public class ReplyListView<T> extends LinearLayout implements View.OnClickListener,
        View.OnLongClickListener {
    /**
     * 获取值
     */
    public static interface ValueGetter<T> {
        /**
         * 获取发送者姓名
         *
         * @param v     值对象
         */
        String getSenderName(T v);

        /**
         * The item's attachment list: setItems types the row by its first element and shows its
         * size on photo rows.
         */
        List getReplies(T v);

        /**
         * 获取被答复者姓名
         *
         * @param v     值对象
         */
        String getReplyToName(T v);

        /**
         * 获取内容
         *
         * @param v     值对象
         */
        String getContent(T v);
    }

    /**
     * setItems uses getAttachmentUrl's result as the row type key, where "audio" and "photo" pick
     * their own layouts and anything else a text row; getAttachmentId feeds the audio duration.
     */
    public static interface AttachmentValueGetter<T> {
        String getAttachmentUrl(T v);

        long getAttachmentId(T v);
    }

    /**
     * 给视图绑定值(用于一些自定义操作)
     */
    public static interface ValueBinder {
        /**
         * Called last for each row, after it is filled and added, with its type key, so it can
         * override what setItems set.
         */
        void bindValue(ReplyListView v, View itemView, String viewType, Object source, Object value);
    }

    /**
     * 声音点击监听器
     */
    public static interface OnAudioClickListener<T> {
        /**
         * 声音点击
         *
         * @param container     容器 {@link ReplyListView}
         * @param item          项的视图
         * @param audioItem     声音的项的视图
         * @param source        项的数据源
         * @param value         项的值
         */
        void onAudioClick(ReplyListView container, View item, View audioItem, Object source, T value);
    }

    /**
     * 回复点击监听器
     */
    public static interface OnReplyClickListener<T> {

        /**
         * ColoredClickSpan calls this with the third argument false for the sender's name and true
         * for the reply-to name.
         */
        void onReplyTextClick(Object source, T value, boolean fullName);

        /**
         * 项点击监听器
         *
         * @param container     {@link ReplyListView}
         * @param item          项的视图
         * @param source        项的数据源
         * @param value         项的值
         */
        void onItemClick3(ReplyListView container, View item, Object source, T value);
    }

    /**
     * 项长按监听器
     */
    public static interface OnItemLongClickListener<T> {
        /**
         * 项长按监听器
         *
         * @param container     {@link ReplyListView}
         * @param item          项的视图, 数据项保存在 {@link R.id#tag_obj} 中
         * @param source        项的数据源
         * @param value         项的值
         */
        boolean onItemLongClick2(ReplyListView container, View item, Object source, T value);
    }

    /**
     * 展开按钮点击监听器接口定义
     */
    public static interface OnExpandClickListener<T> {
        /**
         * 展开按钮点击
         *
         * @param gridView {@link ReplyListView}
         * @param item     展开按钮
         */
        void onExpandClick(ReplyListView gridView, View item, Object source);
    }

    /**
     * Spans the whole reply text when appendReplySpans gets replyClick true; tapping it reports an
     * item click with no container.
     */
    private static class ClickSpan extends ClickableSpan {
        private OnReplyClickListener listener;

        private Object item;

        private Object source;

        public ClickSpan() {
        }

        public void setListener(OnReplyClickListener listener) {
            this.listener = listener;
        }

        public void setItem(Object item) {
            this.item = item;
        }

        public void setSource(Object source) {
            this.source = source;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onItemClick3(null, widget, source, item);
            }
        }

        /**
         * Left empty so the text keeps its own colour and gets no underline, unlike the
         * ClickableSpan default.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

    /**
     * Spans a sender or reply-to name; a colour of 0 keeps the paint's colour, and no underline is
     * drawn since the default is not called.
     */
    private static class ColoredClickSpan extends ClickableSpan {
        private int color;

        private OnReplyClickListener listener;

        private Object item;

        private Object source;

        private boolean replyClick;

        public ColoredClickSpan(int color) {
            this.color = color;
        }

        public void setListener(OnReplyClickListener listener) {
            this.listener = listener;
        }

        public void setItem(Object item) {
            this.item = item;
        }

        public void setReplyClick(boolean replyClick) {
            this.replyClick = replyClick;
        }

        public void setSource(Object source) {
            this.source = source;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onReplyTextClick(source, item, replyClick);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (color != 0) {
                ds.setColor(color);
            }
        }
    }

    /**
     * Detached rows by type key ("audio", "photo" or "" for text), read from tag_item_view_type;
     * setViewCaches can swap in another map.
     */
    private HashMap<String, ArrayList<View>> viewCaches;

    /**
     * 项点击监听器实例
     */
    private OnReplyClickListener clickListener;

    private OnItemLongClickListener itemLongClickListener;

    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener;

    /**
     * View 值获取器
     */
    private ValueGetter<T> valueGetter;

    private AttachmentValueGetter attachmentValueGetter;

    private ArrayList<String> dontLoadImageUris;

    /**
     * 布局加载器
     */
    private LayoutInflater inflater;

    /**
     * setItems stops after this many rows but always adds at least one: with 0, the first row
     * makes i 1, which is already >= 0, and the loop breaks.
     */
    private int maxRows = Integer.MAX_VALUE;

    /**
     * 展开按钮
     */
    private TextView expandButton;

    /**
     * 展开按钮点击监听器实例
     */
    private OnExpandClickListener expandClickListener;

    private ValueBinder valueBinder;

    /**
     * Last source passed to setItems; it goes to every listener and decides whether
     * appendReplySpans adds a date.
     */
    private Object source;

    /**
     * Built once and passed to every addView, so all rows share one LayoutParams object.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    private boolean clickableName;

    /**
     * Set to the screen width on a setItems call while below 1, and passed to SpanFactory when
     * building text.
     */
    private int itemWidth;

    /**
     * Only whether it is set is checked here: if so, each row's text view is tagged with this
     * list.
     */
    private AtMentionSpans.AtClickableSpan.AtClickListener atClickListener;

    private OnAudioClickListener clickAudioListener;

    public ReplyListView(Context context) {
        super(context);
        initView();
    }

    public ReplyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ReplyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ReplyListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        inflater = LayoutInflater.from(getContext());
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 创建一个回复文本
     */
    public SpannableStringBuilder buildReplyText(Context context, Object source, Object item,
                                                 ValueGetter valueGetter, OnReplyClickListener l, boolean who) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // replyClick is false here, so this path never adds the whole-text ClickSpan.
        appendReplySpans(context, sb, source, item, valueGetter, false, l, who);
        return sb;
    }

    /**
     * 添加回复(评论)文本
     */
    private void appendReplySpans(Context context, SpannableStringBuilder sb, Object source, Object item,
                                  ValueGetter valueGetter, boolean replyClick, OnReplyClickListener l,
                                  boolean who) {
        int senderStartIndex = sb.length();
        String senderName = valueGetter.getSenderName(item);
        // Example layout: sender "Ann", no reply-to, content "hi" gives "Ann：hi", with the sender
        // span over 0..3.
        int senderNameLen = null == senderName ? 0 : senderName.length();
        String replyToName = valueGetter.getReplyToName(item);
        String content = valueGetter.getContent(item);
        int nameLen = 0;
        int replyToStartIndex = 0;
        if (senderName != null) {
            sb.append(senderName);
        }
        if (replyToName != null) {
            nameLen = replyToName.length();
            if (nameLen > 0) {
                sb.append(context.getString(R.string.reply_list_reply_who));
                replyToStartIndex = sb.length();
                sb.append(replyToName);
            }
        }
        sb.append("：");
        if (content != null) {
            sb.append(content);
        }
        // Points at the full-width colon: for "Ann：hi" it is 6 - 2 - 1 = 3, so the parsing below
        // is given the index of the colon, past the names.
        int contentStartIndex = sb.length() - (content == null ? 0 : content.length()) - 1;
        sb = SpanFactory.getInstance(context).parse(sb, contentStartIndex, itemWidth);
        // 添加表情
        sb = SpanFactory.getInstance(context).parse(sb, contentStartIndex, 0);
        // 添加@标记
        sb = (SpannableStringBuilder) AtMentionSpans.applyMentionSpans(context, sb);

        // Link colour comes from the link_text resource unless the current user has a theme
        // colour, in which case the user's link colour is used.
        int color = context.getResources().getColor(R.color.link_text);
        UserInfo userCurrentGroup = UserInfo.getInstance();
        if (userCurrentGroup != null && !StringUtils.isEmpty(userCurrentGroup.getThemeColor())) {
            color = userCurrentGroup.getLinkTextColor(getContext());
        }

        if (l != null) {
            ColoredClickSpan clickSpan = new ColoredClickSpan(color);
            clickSpan.setListener(l);
            clickSpan.setSource(source);
            clickSpan.setItem(item);
            // A null sender gives length 0 and so a zero-length span at the start.
            sb.setSpan(clickSpan, senderStartIndex, senderStartIndex + senderNameLen,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The reply-to span exists only for a non-empty reply-to name and is flagged so the
        // listener can tell it from the sender.
        if (nameLen > 0 && l != null) {
            ColoredClickSpan clickSpan = new ColoredClickSpan(color);
            clickSpan.setListener(l);
            clickSpan.setSource(source);
            clickSpan.setItem(item);
            clickSpan.setReplyClick(true);
            sb.setSpan(clickSpan, replyToStartIndex, replyToStartIndex + nameLen,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The whole-text span is only added with replyClick, which buildReplyText never passes.
        if (replyClick) {
            if (l != null) {
                ClickSpan clickSpan = new ClickSpan();
                clickSpan.setItem(item);
                clickSpan.setSource(source);
                clickSpan.setListener(l);
                sb.setSpan(clickSpan, senderStartIndex, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // A date suffix is added only for a Message2 source of a platform type and a Reply2 with a
        // createTime; the time is read as epoch milliseconds, and a non-numeric value makes
        // Long.parseLong throw.
        if (this.source != null && this.source instanceof Message2 && item instanceof Message2.Reply2) {
            Message2 message2 = (Message2) this.source;
            Message2.Reply2 reply2 = (Message2.Reply2) item;
            if (Utility.isPlatformCode(message2.getType()) && !StringUtils.isEmpty(reply2.createTime)) {
                String month = DateTimeUtil.formatMonthDayNullable(new Date(Long.parseLong(reply2.createTime)));
                sb.append(getContext().getString(R.string.two_space));
                int start = sb.length();
                sb.append(month);
                int end = sb.length();
                // The date is drawn at 12dp in the secondary text colour.
                sb.setSpan(new AbsoluteSizeSpan(12, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.second_text_color)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Detaches every child; the expand button is skipped so it never enters the caches and must be
     * re-added by setExpandVisible, while rows are filed under their type tag.
     */
    public void recycleChildren() {
        while (getChildCount() > 0) {
            View v = getChildAt(0);
            removeViewAt(0);
            if (v == expandButton) {
                continue;
            }
            if (viewCaches == null) {
                viewCaches = new HashMap<String, ArrayList<View>>();
            }
            String viewType = (String) v.getTag(R.id.tag_item_view_type);
            ArrayList<View> cachedViews = viewCaches.get(viewType);
            if (cachedViews == null) {
                cachedViews = new ArrayList<View>();
                viewCaches.put(viewType, cachedViews);
            }
            cachedViews.add(v);
        }
    }

    /**
     * 设置数据集
     */
    public void setItems(Object source, List<T> items) {
        // The source is stored even when items are empty, so the expand button still reports it.
        this.source = source;
        if (itemWidth < 1) {
            itemWidth = SpanFactory.getScreenWidth(getContext());
        }
        recycleChildren();
        // With no items the list stays empty, and the expand button is gone as well until
        // setExpandVisible(true) re-adds it.
        if (items == null || items.isEmpty()) {
            return;
        }

        final Context context = getContext();
        final OnReplyClickListener l = clickListener;
        final ValueGetter vg = valueGetter;
        int i = 0;
        for (T item : items) {
            View itemView = null;
            String itemViewType = null;
            AudioBubbleView audioBubbleView = null;
            // Row type: a first attachment of type "audio" gives the audio layout; no attachments
            // or a null type give "", the text layout.
            List replyList = vg.getReplies(item);
            Object firstReplyObject = null;
            if (replyList != null && !replyList.isEmpty()) {
                firstReplyObject = replyList.get(0);
                if (firstReplyObject != null) {
                    // Runs whenever a reply has attachments, so attachmentValueGetter must be set
                    // by then.
                    itemViewType = attachmentValueGetter.getAttachmentUrl(firstReplyObject);
                }
            }
            if (itemViewType == null) {
                itemViewType = "";
            }
            if (viewCaches != null && !viewCaches.isEmpty()) {
                // A cached row of the same type keeps the listeners and tags from its first setup,
                // so only per-item values are set below.
                ArrayList<View> cachedViews = viewCaches.get(itemViewType);
                if (cachedViews != null && !cachedViews.isEmpty()) {
                    // 尝试找一个缓存视图
                    itemView = cachedViews.remove(0);
                }
            }
            if (itemView == null) {
                // 如果没有缓存视图则创建一个视图
                if ("audio".equals(itemViewType)) {
                    itemView = inflater.inflate(R.layout.reply_list_audio_item, this, false);
                    audioBubbleView = (AudioBubbleView) itemView.findViewById(R.id.bubble);
                    audioBubbleView.init(false);
                    AnimationDrawable ad = (AnimationDrawable) getResources()
                            .getDrawable(R.drawable.ic_message_audio);
                    audioBubbleView.setAnimationDrawable(ad);
                    audioBubbleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    audioBubbleView.setOnClickListener(this);
                    // The bubble carries its row as tag, which onClick uses to find the item.
                    audioBubbleView.setTag(itemView);
                } else if ("photo".equals(itemViewType)) {
                    itemView = inflater.inflate(R.layout.reply_list_image_item, this, false);
                    TextView image =  (TextView) itemView.findViewById(R.id.image);
                    // The image count is set here and again on every bind below.
                    image.setText(String.format(getResources().getString(R.string.image_count), replyList == null ? 0 : replyList.size()));
                    image.setOnClickListener(this);
                    image.setTag(itemView);
                } else {
                    itemView = inflater.inflate(R.layout.reply_list_text_item, this, false);
                }
                // Written only at inflation, since a row never changes type; recycleChildren files
                // it by this key.
                itemView.setTag(R.id.tag_item_view_type, itemViewType);
            }

            TextView textView = (TextView) itemView.findViewById(R.id.text);
            if (textView != null) {
                // LinkMovementMethod is installed once, when a reply listener exists, so the name
                // spans respond to taps.
                if (l != null && textView.getMovementMethod() == null) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                if (atClickListener != null) {
                    textView.setTag(R.id.tag_on_reply_list_view, this);
                }

                textView.setText(buildReplyText(context, source, item, valueGetter, l, clickableName));
            }
            // onClick and onLongClick read the item back from this tag.
            itemView.setTag(R.id.tag_obj, item);

            if (l != null) {
                itemView.setOnClickListener(this);
            } else {
                itemView.setClickable(false);
            }
            if (itemLongClickListener != null) {
                itemView.setOnLongClickListener(this);
            } else {
                itemView.setOnLongClickListener(null);
            }

            if ("audio".equals(itemViewType)) {
                // "audio" can only come from a non-null first attachment, so firstReplyObject is
                // set here.
                long attachmentId = attachmentValueGetter.getAttachmentId(firstReplyObject);

                int duration = Utility.getDurationSeconds(attachmentId, 0);
                TextView durationView = (TextView) itemView.findViewById(R.id.duration);
                durationView.setText(Utility.formatDurationMmSs(duration));
                if (audioBubbleView == null) {
                    audioBubbleView = (AudioBubbleView) itemView.findViewById(R.id.bubble);
                }
                audioBubbleView.setOnClickListener(this);
                // The bubble's length is capped at 60: a 95-second clip keeps 95 for the duration
                // text while the bubble gets 60.
                audioBubbleView.setDuration(duration > 60 ?
                        60 : duration);
                audioBubbleView.reset();
            } else if ("photo".equals(itemViewType)) {
               // TODO 图片
                TextView imageCount = (TextView) itemView.findViewById(R.id.image);
                // The count is the size of the item's attachment list, refreshed on every bind
                // since cached rows are reused.
                imageCount.setText(String.format(getResources().getString(R.string.image_count), replyList == null ? 0 : replyList.size()));
                imageCount.setOnClickListener(this);
            }

            if (itemLayoutParams == null) {
                itemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            addView(itemView, itemLayoutParams);
            if (audioBubbleView != null) {
                audioBubbleView.reset();
            }
            if (valueBinder != null) {
                valueBinder.bindValue(this, itemView, itemViewType, source, item);
            }

            i++;
            // i counts rows added; see maxRows.
            if (i >= maxRows) {
                break;
            }
        }
    }

    /**
     * 项点击
     */
    @Override
    public void onClick(View v) {
        // Dispatch by id: the expand button, then audio bubbles and photo counts, whose tag is
        // their row, then rows themselves, whose tag_obj is the item.
        final int id = v.getId();
        if (id == R.id.expand_replies) {
            if (expandClickListener != null) {
                expandClickListener.onExpandClick(this, v, source);
            }
        } else if (id == R.id.bubble || id == R.id.image) {
            // Audio bubbles and photo counts both go to clickAudioListener, and only when the row
            // still has an item.
            if (clickAudioListener != null) {
                View container = (View) v.getTag();
                Object item = container.getTag(R.id.tag_obj);
                if (item != null) {
                    clickAudioListener.onAudioClick(this, container, v, source, item);
                }
            }
        } else {
            if (clickListener != null) {
                Object v1 = v.getTag(R.id.tag_obj);
                if (v1 != null) {
                    clickListener.onItemClick3(this, v, source, v1);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The expand button comes from the XML children; if none is there the field stays null and
        // the expand setters do nothing.
        expandButton = (TextView) findViewById(R.id.expand_replies);
        if (expandButton != null) {
            expandButton.setOnClickListener(this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns the listener's answer; with none, false lets the long press fall through.
        if (itemLongClickListener != null) {
            Object item = v.getTag(R.id.tag_obj);
            return itemLongClickListener.onItemLongClick2(this, v, source, item);
        }
        return false;
    }

    /**
     * At 标记点击监听器
     */
    public void setAtClickListener(AtMentionSpans.AtClickableSpan.AtClickListener l) {
        this.atClickListener = l;
    }

    /**
     * 设置值获取器
     */
    public void setValueGetter(ValueGetter<T> vg) {
        this.valueGetter = vg;
    }

    /**
     * 设置值获取器
     */
    public void setAttachmentValueGetter(AttachmentValueGetter vg) {
        this.attachmentValueGetter = vg;
    }

    /**
     * 设置声音点击监听器
     */
    public void setClickAudioListener(OnAudioClickListener clickAudioListener) {
        this.clickAudioListener = clickAudioListener;
    }

    /**
     * 设置不加载的图片地址
     */
    public void setDontLoadImageUris(ArrayList<String> dontLoadImageUris) {
        this.dontLoadImageUris = dontLoadImageUris;
    }

    /**
     * 设置展开按钮文本
     */
    public void setExpandText(int resId) {
        if (expandButton != null) {
            expandButton.setText(resId);
        }
    }

    /**
     * 设置展开按钮是否可见
     */
    public void setExpandVisible(boolean visible) {
        if (expandButton != null) {
            if (visible) {
                // The button is re-added at the end only when detached, as after recycleChildren;
                // the parent check keeps it from being added twice.
                if (expandButton.getParent() == null) {
                    addView(expandButton);
                }
                expandButton.setVisibility(View.VISIBLE);
            } else {
                expandButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置图片加载监听器
     */
    public void setImageLoadingListener(com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        this.imageLoadingListener = listener;
    }

    /**
     * 设置最大显示项数
     */
    public void setMaxRows(int maxRows) {
        // Takes effect on the next setItems.
        this.maxRows = maxRows;
    }

    /**
     * 设置点击监听器
     *
     * @param l 要设置的点击监听器
     */
    public void setOnClickListener(OnReplyClickListener l) {
        // Overloads View.setOnClickListener: it only stores the reply listener and registers
        // nothing on this view.
        this.clickListener = l;
    }

    /**
     * 设置展开按钮的点击监听器
     */
    public void setOnExpandClickListener(OnExpandClickListener expandClickListener) {
        this.expandClickListener = expandClickListener;
    }

    /**
     * 设置长按事件
     */
    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * 设置值绑定器
     */
    public void setValueBinder(ValueBinder binder) {
        valueBinder = binder;
    }

    /**
     * 直接设置缓存
     */
    public void setViewCaches(HashMap<String, ArrayList<View>> viewCaches) {
        // Replaces the cache map, so rows detached here go into the given map and rows in it can
        // be reused.
        this.viewCaches = viewCaches;
    }

    /** Receives a long press on a reply; returns whether it was handled. */
    /**
     * A long press on a reply; it also serves as the list's {@link OnItemLongClickListener}.
     */
    public interface OnReplyLongClickListener extends OnItemLongClickListener<Object> {
        boolean onReplyLongClick(ReplyListView adapterView, View v, Object object, Object msg);

        @Override
        default boolean onItemLongClick2(ReplyListView container, View item, Object source, Object value) {
            // Forwards all four arguments unchanged to onReplyLongClick.
            return onReplyLongClick(container, item, source, value);
        }
    }

    /**
     * Reads a reply row from the screen's reply objects and the first attachment of a reply; it
     * serves as the list's {@link ValueGetter} and {@link AttachmentValueGetter} (whose "url" is
     * the attachment's media type, "audio" or "photo", that picks the row layout, and whose "id"
     * is the audio's duration).
     */
    public interface Callback extends ValueGetter<Object>, AttachmentValueGetter<Object> {
        String getReplyUserName(Object reply);

        String getReplyToUserName(Object reply);

        String getReplyContent(Object reply);

        List getReplyAttachmentList(Object reply);

        String getAttachmentMediaType(Object attachment);

        long getAttachmentDuration(Object attachment);

        /**
         * The media type serves as the row type key.
         */
        @Override
        default String getAttachmentUrl(Object attachment) {
            return getAttachmentMediaType(attachment);
        }

        @Override
        default long getAttachmentId(Object attachment) {
            return getAttachmentDuration(attachment);
        }

        @Override
        default String getSenderName(Object reply) {
            return getReplyUserName(reply);
        }

        @Override
        default List getReplies(Object reply) {
            // The reply's attachment list, whose first element picks the row layout.
            return getReplyAttachmentList(reply);
        }

        @Override
        default String getReplyToName(Object reply) {
            return getReplyToUserName(reply);
        }

        @Override
        default String getContent(Object reply) {
            return getReplyContent(reply);
        }
    }

    /**
     * Taps on the people named in a reply list: senders, repliers and @-mentioned people. It
     * serves as the lists' {@link AtMentionSpans.AtClickableSpan.AtClickListener}.
     */
    public interface UserCallback extends AtMentionSpans.AtClickableSpan.AtClickListener {
        /** Opens the profile of the sender. */
        void showUserInfo(String userId, String userName);

        /** The name of a replier was tapped in {@code replyList}. */
        void onReplyNameClick(String userId, String userName, ReplyListView replyList);

        @Override
        default void onAtReplyClick(String name, String userId, ReplyListView rlv) {
            // Argument order changes here: the user id comes first in onReplyNameClick.
            onReplyNameClick(userId, name, rlv);
        }

        @Override
        default void onAtReplyWithTagClick(String name, String userId, String mentionTag) {
            // The mention tag is not passed on; both kinds of @ tap open the profile.
            showUserInfo(userId, name);
        }

        @Override
        default void onAtClick(String name, String userId) {
            showUserInfo(userId, name);
        }
    }
}
