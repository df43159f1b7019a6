/*
 * Shows the canvases of the people in personList on a landscape screen, each over the same cover
 * image with a doodle layer, and relays strokes between this device and the others. onCreate reads
 * the arguments into personList, painterInfo, classId and fileId. onActivityCreated measures the
 * screen and builds the views through refreshItems, which either shows the current user's own
 * full-size canvas or arranges everyone in one of the 1-to-4-person grids. It then registers a
 * local broadcast receiver. That receiver filters incoming doodle, clean and exit messages by
 * classId and posts them to the fragment's Handler, whose handleMessage draws, clears or removes
 * canvases. Two maps keyed by user id, itemViews and doodleItemViews, hold the inflated items and
 * are shared by layout, drawing, brush and removal code; the user's own strokes leave through
 * setPoints on the PainterManager task queue.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.WhiteboardMessage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.PaintPanelView;
import cn.soldalix.groups.ui.view.VcClassPaletteView;
import cn.soldalix.groups.ui.view.VcDoodleView;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.GsonUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentName("PushVcScreenFragment")
public class PushVcScreenFragment extends BaseResponseFragment implements Handler.Callback, View.OnClickListener, PaintPanelView.OnPaintChangeListener, VcClassPaletteView.OnPaletteClickListener, VcDoodleView.OnDoodleDrawListener, BackPressHandler {

    /**
     * Message codes that VcActionReceiver posts to the Handler and that handleMessage switches on.
     */
    private static final int HANDLER_REFRESH_DOODLE = 7;
    private static final int HANDLER_CLEAR_DOODLE = 8;
    private static final int HANDLER_ADD_ANSWER = 13;
    private static final int HANDLER_EXIT_ANSWER = 14;

    /**
     * Item views keyed by user id, filled by the grid layout methods and by the own-canvas branch
     * of refreshItems; drawing into these uses the person count as item size.
     */
    private HashMap<Long, View> itemViews;    // 每个用户的画布
    /**
     * One full-size (itemWidth x itemHeight) item per person, created in refreshItems before any
     * layout runs; handleMessage draws into these with item size 1.
     */
    private HashMap<Long, View> doodleItemViews;    // 每个用户画布(涂鸦)
    /**
     * The popup, its inflated view and the PaintPanelView inside it are created once in
     * showPaintPanel and reused on later openings.
     */
    private PaintPanelView morePaintPanel;    // 画板浮窗
    private View morePopupView;
    private PopupWindow morePopup;
    /**
     * Source of the cover image shown under every doodle layer; taken from the "file_id" argument
     * or, when that is empty, resolved from the Media path in extensionJson.
     */
    private String fileId;
    private String classId;
    /**
     * Role "1" shows the delete control on every item and makes onActivityCreated send the answer
     * list.
     */
    private String role;
    /**
     * Size of the largest 16:9 rectangle that fits the landscape screen, set in measureScreen and
     * also sent with every stroke in setPoints.
     */
    private int itemWidth;
    private int itemHeight;
    private int screenWidth;    // 屏幕宽
    private int screenHeight;   // 屏幕高度
    private LinearLayout rootLayout;
    private String extensionJson;

    // 布局参数
    private int slotWidth;  // 每个布局slot宽
    private int slotHeight; // 每个布局slot高
    private int marginSide; // 每个布局两侧的margin
    private int marginTop;  // 垂直方向上的margin
    private int gap;        // 两个slot之间的间距（margin + padding)

    private boolean isStudentPushScreen;    // 是否为学生推屏

    /**
     * Current brush, copied into paintInfo by updatePaintInfo; both must be set before
     * updatePaintInfo runs.
     */
    private PaintPanelView.Color currentColor;
    private PaintPanelView.Size currentSize;

    /**
     * The Handler uses this fragment as its callback and is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler(this);  // 刷屏
    private VcClassPaletteView paletteView;
    /**
     * Parsed from the "painter_info" argument; it supplies classId, and when it is missing
     * onCreate closes the fragment.
     */
    private WhiteboardMessage painterInfo;
    /**
     * Parsed from the "text" argument; its order decides which slot each person gets, and onClick
     * and exit handling remove entries from it.
     */
    private List<WhiteboardMessage.Person> personList;
    /**
     * Color hex and size sent with each outgoing stroke; it stays null until updatePaintInfo first
     * runs, and setPoints drops strokes until then.
     */
    private WhiteboardMessage.Paint paintInfo;
    private PainterManager groupService;
    private VcActionReceiver actionReceiver;
    /**
     * When false, the current user's own item shows the open-doodle control and the self-pushing
     * marker and hides its name bar.
     */
    private boolean isVcCreator;

    /**
     * Detaches a reused item so it can be added to a new row; the cast expects the parent to be
     * rootLayout or a row LinearLayout built by the layout methods.
     */
    private void removeFromParent(View view) {
        if (null != view) {
            LinearLayout group = (LinearLayout) view.getParent();
            if (null != group) {
                group.removeView(view);
            }
        }
    }

    // 将用户名信息显示在画布上方
    private void bindItem(View v, WhiteboardMessage.Person p) {
        // Every item shows the same cover from fileId under its doodle layer.
        ImageView image = (ImageView) v.findViewById(R.id.image);
        ImageDisplayUtils.displayCover(image, fileId, null);

        VcDoodleView doodleView = (VcDoodleView) v.findViewById(R.id.doodle);
        // Only the current user's own doodle layer gets drawing permission and this fragment as
        // draw listener, so only it produces setPoints calls; binding such an item also resets the
        // brush to red and small, replacing any color picked before.
        if (StringUtils.nullSafeEquals(String.valueOf(p.getId()), getUserId2())) {
            currentColor = PaintPanelView.Color.RED;
            currentSize = PaintPanelView.Size.SMALL;
            updatePaintInfo();
            doodleView.setColor(currentColor.getColor());
            doodleView.setStrokeWidth(PaintPanelView.getStrokeWidth(getActivity(), currentSize));
            doodleView.setOptionPerssion(true);
            doodleView.setDrawListener(this);
        }

        View titleBar = v.findViewById(R.id.title_bar);
        View nameRootView = v.findViewById(R.id.name_root_view);
        TextView name = (TextView) v.findViewById(R.id.name);
        name.setText(StringUtils.nullToEmpty(p.getName()));
        ImageView del = (ImageView) v.findViewById(R.id.del);
        View selfPushingView = v.findViewById(R.id.self_pushing_view);

        // paletteView is reassigned on every bind, so it ends up pointing at the palette of the
        // last item bound; onDoodleClick and getUserName act on that palette.
        paletteView = (VcClassPaletteView) v.findViewById(R.id.class_palette_view);
        paletteView.setOnVcClassPaletteViewClick(this);
        if (!isVcCreator) {
            if (StringUtils.nullSafeEquals(String.valueOf(p.getId()), getUserId2())) {
                if (null != paletteView.getOpenDoodleView() && paletteView.getOpenDoodleView().getVisibility() != View.VISIBLE) {
                    paletteView.getOpenDoodleView().setVisibility(View.VISIBLE);
                    selfPushingView.setVisibility(View.VISIBLE);
                }
                nameRootView.setVisibility(View.GONE);
            }
        }

        // Role "1" can remove anyone, other users only themselves; the user id stored as tag on
        // the name bar and delete icon is what onClick reads back.
        if ("1".equals(role) || StringUtils.nullSafeEquals(String.valueOf(p.getId()), getUserId2())) {
            del.setVisibility(View.VISIBLE);
            nameRootView.setTag(p.getId());
            nameRootView.setOnClickListener(this);
        } else {
            del.setVisibility(View.GONE);
        }

        // The delete icon receives its tag and listener even when hidden.
        del.setTag(p.getId());
        del.setOnClickListener(this);

    }

    /**
     * Binds an item like bindItem, except that the palette is wired and paletteView reassigned
     * only when b is false; refreshItems calls it with hasOwner, which is true at that point, so
     * those items leave paletteView unchanged.
     */
    private void bindItemWithFlag(View v, boolean b, WhiteboardMessage.Person p) {
        ImageView image = (ImageView) v.findViewById(R.id.image);
        ImageDisplayUtils.displayCover(image, fileId, null);

        VcDoodleView doodleView = (VcDoodleView) v.findViewById(R.id.doodle);
        if (StringUtils.nullSafeEquals(String.valueOf(p.getId()), getUserId2())) {
            currentColor = PaintPanelView.Color.RED;
            currentSize = PaintPanelView.Size.SMALL;
            updatePaintInfo();
            doodleView.setColor(currentColor.getColor());
            doodleView.setStrokeWidth(PaintPanelView.getStrokeWidth(getActivity(), currentSize));
            doodleView.setOptionPerssion(true);
            doodleView.setDrawListener(this);
        }

        View nameRootView = v.findViewById(R.id.name_root_view);
        TextView name = (TextView) v.findViewById(R.id.name);
        name.setText(StringUtils.nullToEmpty(p.getName()));
        ImageView del = (ImageView) v.findViewById(R.id.del);
        View selfPushingView = v.findViewById(R.id.self_pushing_view);

        if (!b) {
            paletteView = (VcClassPaletteView) v.findViewById(R.id.class_palette_view);
            paletteView.setOnVcClassPaletteViewClick(this);
            if (!isVcCreator) {
                if (StringUtils.nullSafeEquals(String.valueOf(p.getId()), getUserId2())) {
                    if (null != paletteView.getOpenDoodleView() && paletteView.getOpenDoodleView().getVisibility() != View.VISIBLE) {
                        paletteView.getOpenDoodleView().setVisibility(View.VISIBLE);
                        selfPushingView.setVisibility(View.VISIBLE);
                    }
                    nameRootView.setVisibility(View.GONE);
                }
            }
        }

        // Same visibility rule as in bindItem: role "1" or the user's own item exposes the delete
        // icon and a clickable name bar, both tagged with the user id.
        if ("1".equals(role) || StringUtils.nullSafeEquals(String.valueOf(p.getId()), getUserId2())) {
            del.setVisibility(View.VISIBLE);
            del.setTag(p.getId());
            del.setOnClickListener(this);
            nameRootView.setTag(p.getId());
            nameRootView.setOnClickListener(this);
            del.setTag(p.getId());
            del.setOnClickListener(this);
        } else {
            del.setVisibility(View.GONE);
        }

    }

    /**
     * Clears the doodle layer of the userId item in the given map; a null map, absent key or
     * missing view makes it a no-op.
     */
    private void clearDoodle(HashMap<Long, View> itemViews, long userId) {
        try {
            if (null != itemViews && itemViews.containsKey(userId)) {
                View item = itemViews.get(userId);
                if (null != item) {
                    VcDoodleView dv = (VcDoodleView) item.findViewById(R.id.doodle);
                    if (null != dv) {
                        dv.clear();
                    }
                }
            }
        } catch (NumberFormatException e) {
            return;
        }
    }

    /**
     * 画画
     *
     * @param itemViews item
     * @param message   消息
     */
    private void drawDoodle(HashMap<Long, View> itemViews, WhiteboardMessage message, int itemSize) {

        // 注意 必须带有用户ID
        String id = message.getUserId();
        // A message without a user id is ignored, and a non-numeric id is caught and dropped, so
        // strokes reach only the canvas whose key matches the sender.
        if (!StringUtils.isEmpty(id)) {
            try {
                long userId = Long.parseLong(id);
                if (null != itemViews && itemViews.containsKey(userId)) {
                    View item = itemViews.get(userId);
                    if (null != item) {
                        VcDoodleView dv = (VcDoodleView) item.findViewById(R.id.doodle);
                        if (null != dv) {
                            // The message's width and height and itemSize are handed to the doodle
                            // view together with the points; itemSize is the person count for
                            // itemViews and 1 for doodleItemViews.
                            dv.drawPoints(message.getPoints(), message.getPaint(),
                                    message.getWidth(), message.getHeight(), itemSize);
                            dv.drawPoints(new ArrayList<>(),
                                    message.getPaint(), message.getWidth(), message.getHeight(), itemSize);
                        }
                    }
                }
            } catch (NumberFormatException e) {
                return;
            }
        }
    }

    /**
     * Creates paintInfo on first use and refreshes it from currentColor and currentSize; color is
     * stored in the hex form produced by Utility.formatColorHex.
     */
    private void updatePaintInfo() {
        if (null == paintInfo) {
            paintInfo = new WhiteboardMessage.Paint();
        }
        paintInfo.setColor(Utility.formatColorHex(currentColor.getColor()));
        paintInfo.setSize(currentSize.getSize());
    }

    /**
     * Shows the brush popup centered over the anchor's window; a null anchor does nothing. On each
     * opening the panel's own color and size become the current brush, so the outgoing paint info
     * matches what the panel shows.
     */
    private void showPaintPanel(View anchor) {

        if (null != anchor) {
            if (morePopupView == null) {

                morePopupView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.in_class_doodle_panel_new_view, null);
            }
            if (morePopup == null) {
                morePopup = new PopupWindow(morePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            }
            // A background drawable together with outside-touchable lets a tap outside the popup
            // dismiss it.
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            morePopup.setOutsideTouchable(true);
            if (morePaintPanel == null) {
                morePaintPanel = (PaintPanelView) morePopupView.findViewById(R.id.more_panel);
            }
            // The panel reports picks back through onColorChanged and onSizeChanged.
            morePaintPanel.setCallback(this);
            currentColor = morePaintPanel.getColor();
            currentSize = morePaintPanel.getSize();
            updatePaintInfo();
            morePopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app process
     * arrive; the receiver object is created once and reused.
     */
    private void registerReceiver() {
        if (null == actionReceiver) {
            actionReceiver = new VcActionReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.yjl.ly.action.VC_LEAVE");
        filter.addAction("cn.soldalix.yjl.ly.action.VC_DOODLE");
        filter.addAction("cn.soldalix.yjl.ly.action.VC_CLEAN");
        filter.addAction("cn.soldalix.yjl.ly.action.ACTION_EXIT_VC_PUSH_SCREEN");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, filter);
    }

    /**
     * Called from onDestroyView, so no broadcast is handled after the views are gone.
     */
    private void unregisterReceiver() {
        if (null != actionReceiver) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        }
    }
    /**
     * Drops broadcasts while the fragment is not added, parses the "text" extra, ignores messages
     * for another classId and turns each known action into a Handler message carrying the parsed
     * WhiteboardMessage.
     */
    private class VcActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isAdded()) {
                String text = intent.getStringExtra("text");
                WhiteboardMessage m = WhiteboardMessage.parse(text);
                if (m == null) {
                    return;
                }

                // Broadcasts from other classes share the same actions, so the classId check keeps
                // their strokes off this screen.
                if (!StringUtils.nullSafeEquals(classId, m.getClassId())) {
                    return;
                }

                if (null == m) {
                    return;
                }
                // The action picks the message code; the actual view work happens later in
                // handleMessage.
                String action = intent.getAction();
                if ("cn.soldalix.yjl.ly.action.VC_DOODLE".equals(action)) {
                    if(null != handler) {
                        handler.obtainMessage(HANDLER_REFRESH_DOODLE, m).sendToTarget();
                    }

                } else if ("cn.soldalix.yjl.ly.action.VC_CLEAN".equals(action)) {
                    if(null != handler) {
                        handler.obtainMessage(HANDLER_CLEAR_DOODLE, m).sendToTarget();
                    }
                } else if ("cn.soldalix.yjl.ly.action.ACTION_VC_PUSH_SCREEN".equals(action)) {
                    if(null != handler) {
                        handler.obtainMessage(HANDLER_ADD_ANSWER, m).sendToTarget();
                    }
                } else if ("cn.soldalix.yjl.ly.action.ACTION_EXIT_VC_PUSH_SCREEN".equals(action)) {
                    if(null != handler) {
                        handler.obtainMessage(HANDLER_EXIT_ANSWER, m).sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * Fetches the PainterManager once with the application context and caches it in groupService.
     */
    private PainterManager getPainterManager() {
        if (null == groupService) {
            groupService = PainterManager.getInstance(getActivity().getApplicationContext());
        }
        return groupService;
    }

    /**
     * Computes the item and slot sizes used by every layout. For example, on a 1920x1080 screen:
     * itemHeight 1080, itemWidth 1080*16/9 = 1920, which fits; with a page padding of 40 px
     * slotWidth = (1920-80)/2 = 920 and slotHeight = (1080-22*2)/2 = 518.
     */
    private void measureScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 注意这里翻转，认为横屏
        screenWidth = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        screenHeight = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
        itemHeight = screenHeight;
        // 按照手机屏幕16:9的比例
        itemWidth = (int) ((1.0F) * itemHeight * (1.0F * 16 / 9));
        // On a screen narrower than 16:9, such as 1280x1024, the width is capped at 1280 and the
        // height becomes about 720 instead.
        if (itemWidth > screenWidth) {
            itemWidth = screenWidth;
            itemHeight = (int) ((1.0F) * itemWidth / (1.0F * 16 / 9));
            if (itemHeight > screenHeight) {    // 不应该有这种情况
                itemHeight = screenHeight;
            }

        }

        // 计算布局参数
        int pagePadding = getResources().getDimensionPixelOffset(R.dimen.page_padding_left);
        // The vertical padding is the page padding scaled down by 16:9, so each slot keeps roughly
        // the item's shape.
        slotWidth = (itemWidth - pagePadding * 2) / 2;
        slotHeight = (itemHeight - ((int) (pagePadding / (1.0F * 16 / 9))) * 2) / 2;
        // gap is the smaller of a third of the leftover width and height; the margins split what
        // remains so a 2x2 grid is centered. In the 1920x1080 example z = 80/3 = 26, gap =
        // min(44/3 = 14, 26) = 14, marginSide = (80-14)/2 = 33 and marginTop = (44-14)/2 = 15.
        int z = (screenWidth - 2 * slotWidth) / 3;
        gap = Math.min((screenHeight -  2 * slotHeight) / 3, z);
        marginSide = (screenWidth - 2 * slotWidth - gap) / 2;
        marginTop = (screenHeight - 2 * slotHeight - gap) / 2;

    }

    // 人数为一时需采用的布局
    private void layoutSingle() {
        // Called from refreshItems after removeAllViews and after every person has a
        // doodleItemViews entry, so the full-size doodle item is the one added and the itemViews
        // entry is dropped.
        if (personList != null && personList.size() == 1) {
            WhiteboardMessage.Person person = personList.get(0);
            long userId = person.getId();
            View item;
            if (itemViews.containsKey(userId)) {    // 如果之前已经加入布局中了
                item = itemViews.get(userId);
                removeFromParent(item);
            } else {    // 第一次，需要填充布局
                item = LayoutInflater.from(getActivity()).inflate(R.layout.push_vscreen_item, rootLayout, false);
                itemViews.put(userId, item);
                bindItem(item, person);
            }
            if (doodleItemViews.containsKey(userId)) {
                if (itemViews.containsKey(userId)) {
                    itemViews.remove(userId);
                }
                item = doodleItemViews.get(userId);
            }
            item.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            rootLayout.addView(item);
        }
    }

    /**
     * One full-screen horizontal row with two slots: outer margins marginSide and inner margins
     * gap/2 each, so in the 1920 example 33 + 920 + 7 + 7 + 920 + 33 = 1920.
     */
    private void layoutDouble() {
        if (personList != null && personList.size() == 2) {
            LinearLayout group = new LinearLayout(getActivity());
            group.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
            group.setGravity(Gravity.CENTER_VERTICAL);
            group.setOrientation(LinearLayout.HORIZONTAL);
            // 第一人
            WhiteboardMessage.Person person = personList.get(0);
            long userId = person.getId();
            View item;
            // A person seen before keeps their existing view, with its drawing, and is only
            // detached from the old row; a new person gets a freshly inflated and bound item.
            if (itemViews.containsKey(userId)) {
                item = itemViews.get(userId);
                removeFromParent(item);

            } else {    // 第一次，需要填充布局
                item = LayoutInflater.from(getActivity()).inflate(R.layout.push_vscreen_item, rootLayout, false);
                itemViews.put(userId, item);
                bindItem(item, person);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(slotWidth, slotHeight);
            params.leftMargin = marginSide;
            params.rightMargin = gap / 2;
            item.setLayoutParams(params);
            group.addView(item);

            // 第二人
            person = personList.get(1);
            userId = person.getId();
            if (itemViews.containsKey(userId)) {
                item = itemViews.get(userId);
                removeFromParent(item);

            } else {    // 第一次，需要填充布局
                item = LayoutInflater.from(getActivity()).inflate(R.layout.push_vscreen_item, rootLayout, false);
                itemViews.put(userId, item);
                bindItem(item, person);
            }
            params = new LinearLayout.LayoutParams(slotWidth, slotHeight);
            params.leftMargin = gap / 2;
            params.rightMargin = marginSide;
            item.setLayoutParams(params);
            group.addView(item);
            rootLayout.addView(group);
        }
    }

    /**
     * Two rows of half the screen height: the first holds person 0 centered horizontally, the
     * second holds persons 1 and 2 with the same left/right margins as layoutDouble.
     */
    private void layoutTriple() {
        if (personList != null && personList.size() == 3) {
            LinearLayout group = new LinearLayout(getActivity());
            group.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight / 2));
            group.setGravity(Gravity.CENTER_HORIZONTAL);
            // 第一人
            WhiteboardMessage.Person person = personList.get(0);
            long userId = person.getId();
            View item;
            if (itemViews.containsKey(userId)) {
                item = itemViews.get(userId);
                removeFromParent(item);

            } else {    // 第一次，需要填充布局
                item = LayoutInflater.from(getActivity()).inflate(R.layout.push_vscreen_item, rootLayout, false);
                bindItem(item, person);
                itemViews.put(userId, item);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(slotWidth, slotHeight);
            // Top slot sits marginTop below the top edge and gap/2 above the row boundary; the
            // lower slots mirror this, giving 15 + 518 + 7 = 540 per row in the example.
            params.topMargin = marginTop;
            params.bottomMargin = gap / 2;
            item.setLayoutParams(params);
            group.addView(item);
            rootLayout.addView(group);


            // 第二行
            group = new LinearLayout(getActivity());
            group.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight / 2));
            // 第二人
            person = personList.get(1);
            userId = person.getId();
            if (itemViews.containsKey(userId)) {
                item = itemViews.get(userId);
                removeFromParent(item);

            } else {    // 第一次，需要填充布局
                item = LayoutInflater.from(getActivity()).inflate(R.layout.push_vscreen_item, rootLayout, false);
                itemViews.put(userId, item);
                bindItem(item, person);
            }
            params = new LinearLayout.LayoutParams(slotWidth, slotHeight);
            params.leftMargin = marginSide;
            params.rightMargin = gap / 2;
            params.topMargin = gap / 2;
            params.bottomMargin = marginTop;
            item.setLayoutParams(params);
            group.addView(item);

            // 第三人
            person = personList.get(2);
            userId = person.getId();
            if (itemViews.containsKey(userId)) {
                item = itemViews.get(userId);
                removeFromParent(item);

            } else {    // 第一次，需要填充布局
                item = LayoutInflater.from(getActivity()).inflate(R.layout.push_vscreen_item, rootLayout, false);
                itemViews.put(userId, item);
                bindItem(item, person);
            }
            params = new LinearLayout.LayoutParams(slotWidth, slotHeight);
            params.leftMargin = gap / 2;
            params.rightMargin = marginSide;
            params.topMargin = gap / 2;
            params.bottomMargin = marginTop;
            item.setLayoutParams(params);
            group.addView(item);
            rootLayout.addView(group);
        }
    }

    /**
     * Two rows of two slots, each half the screen height; top slots take marginTop above and gap/2
     * below, bottom slots the reverse, and every row uses marginSide outside and gap/2 between.
     */
    private void layoutQuad() {
        if (personList != null && personList.size() == 4) {
            LinearLayout group = new LinearLayout(getActivity());
            group.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight / 2));
            // 第一人
            WhiteboardMessage.Person person = personList.get(0);
            long userId = person.getId();
            View item;
            if (itemViews.containsKey(userId)) {
                item = itemViews.get(userId);
                removeFromParent(item);

            } else {    // 第一次，需要填充布局
                item = LayoutInflater.from(getActivity()).inflate(R.layout.push_vscreen_item, rootLayout, false);
                itemViews.put(userId, item);
                bindItem(item, person);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(slotWidth, slotHeight);
            params.leftMargin = marginSide;
            params.rightMargin = gap / 2;
            params.topMargin = marginTop;
            params.bottomMargin = gap / 2;
            item.setLayoutParams(params);
            group.addView(item);


            // 第二人
            person = personList.get(1);
            userId = person.getId();
            if (itemViews.containsKey(userId)) {
                item = itemViews.get(userId);
                removeFromParent(item);

            } else {    // 第一次，需要填充布局
                item = LayoutInflater.from(getActivity()).inflate(R.layout.push_vscreen_item, rootLayout, false);
                itemViews.put(userId, item);
                bindItem(item, person);
            }
            params = new LinearLayout.LayoutParams(slotWidth, slotHeight);
            params.leftMargin = gap / 2;
            params.rightMargin = marginSide;
            params.topMargin = marginTop;
            params.bottomMargin = gap / 2;
            item.setLayoutParams(params);
            group.addView(item);
            rootLayout.addView(group);


            // 第二行
            group = new LinearLayout(getActivity());
            group.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight / 2));

            // 第三人
            person = personList.get(2);
            userId = person.getId();
            if (itemViews.containsKey(userId)) {
                item = itemViews.get(userId);
                removeFromParent(item);

            } else {    // 第一次，需要填充布局
                item = LayoutInflater.from(getActivity()).inflate(R.layout.push_vscreen_item, rootLayout, false);
                itemViews.put(userId, item);
                bindItem(item, person);
            }
            params = new LinearLayout.LayoutParams(slotWidth, slotHeight);
            params.leftMargin = marginSide;
            params.rightMargin = gap / 2;
            params.topMargin = gap / 2;
            params.bottomMargin = marginTop;
            item.setLayoutParams(params);
            group.addView(item);

            // 第四人
            person = personList.get(3);
            userId = person.getId();
            if (itemViews.containsKey(userId)) {
                item = itemViews.get(userId);
                removeFromParent(item);

            } else {    // 第一次，需要填充布局
                item = LayoutInflater.from(getActivity()).inflate(R.layout.push_vscreen_item, rootLayout, false);
                itemViews.put(userId, item);
                bindItem(item, person);
            }
            params = new LinearLayout.LayoutParams(slotWidth, slotHeight);
            params.leftMargin = gap / 2;
            params.rightMargin = marginSide;
            params.topMargin = gap / 2;
            params.bottomMargin = marginTop;
            item.setLayoutParams(params);
            group.addView(item);
            rootLayout.addView(group);
        }
    }

    /**
     * Rebuilds all content from personList. Clearing rootLayout first lets every reused item be
     * re-added without a second parent. An empty or null list ends the screen with an empty result
     * instead.
     */
    private void refreshItems() {
        // 清理视图
        rootLayout.removeAllViews();

        if (personList != null && !personList.isEmpty()) {
            if (itemViews == null) {
                // 第一次执行
                itemViews = new HashMap<>();
            }
            if (doodleItemViews == null) {
                doodleItemViews = new HashMap<>();
            }

            WhiteboardMessage.Person owner = null;
            View item;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            boolean hasOwner = false;

            // The first pass records whether the current user is in the list and gives every
            // person a full-size doodle item, bound once and reused on later refreshes.
            for (WhiteboardMessage.Person p : personList) {
                // 首先找到本人

                if (StringUtils.nullSafeEquals(String.valueOf(p.getId()), getUserId2())) {
                    owner = p;
                    hasOwner = true;
                }
                if (!doodleItemViews.containsKey(p.getId())) {
                    item = inflater.inflate(R.layout.push_vscreen_item, rootLayout, false);
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                    VcDoodleView doodleView = (VcDoodleView) item.findViewById(R.id.doodle);
                    doodleView.setScreenWidth(itemWidth);
                    doodleView.setScreenHeight(itemHeight);
                    item.setLayoutParams(itemParams);
                    doodleItemViews.put(p.getId(), item);
                    bindItem(item, p);
                }

            }

            // When the current user is present, only their own full-size canvas is added to
            // rootLayout. The other people get itemViews entries that are bound but not added to
            // the layout; handleMessage can still draw into them.
            if (hasOwner) {
                // 需要添加本人的画布
                if (null != owner) {
                    long userId = owner.getId();
                    if (itemViews.containsKey(userId)) {
                        item = itemViews.get(userId);
                        removeFromParent(item);

                    } else {    // 第一次，需要填充布局

                        item = inflater.inflate(R.layout.push_vscreen_item, rootLayout, false);
                        itemViews.put(userId, item);
                        bindItem(item, owner);
                    }
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                    item.setLayoutParams(itemParams);
                    rootLayout.addView(item);
                }

                // 添加其他人装饰层画布
                for (WhiteboardMessage.Person p : personList) {

                    if (!StringUtils.nullSafeEquals(String.valueOf(p.getId()), getUserId2())) {
                        long userId = p.getId();
                        if (!itemViews.containsKey(userId)) {    // 第一次，需要填充布局
                            item = inflater.inflate(R.layout.push_vscreen_item, rootLayout, false);
                            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                            VcDoodleView doodleView = (VcDoodleView) item.findViewById(R.id.doodle);
                            // Doodle layers of those other items are sized to a slot when two or
                            // more people are listed, otherwise to the full item.
                            if (personList.size() >= 2) {
                                doodleView.setScreenWidth(slotWidth);
                                doodleView.setScreenHeight(slotHeight);
                            } else {
                                doodleView.setScreenWidth(itemWidth);
                                doodleView.setScreenHeight(itemHeight);
                            }
                            item.setLayoutParams(itemParams);
                            itemViews.put(userId, item);
                            bindItemWithFlag(item, hasOwner, p);
                        }

                    }
                }

            } else {
                // Without the current user, the count picks the grid; a list longer than four adds
                // no views.
                int len = personList.size();
                if (len == 1) { // 仅有一人，居中
                    layoutSingle();
                } else if (len == 2) {  // 左右两列
                    layoutDouble();
                } else if (len == 3) {  // 2 - 1 行列布局
                    layoutTriple();
                } else if (len == 4) {  // 2 - 2 行列布局
                    layoutQuad();
                }

            }

        } else {
            // Reached when no one is left, for example after the last person is removed in onClick
            // or on exit.
            setResultAndFinish(new Intent());
        }
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    protected boolean isNotInMainHost() {
        return false;
    }

    @Override
    public void onPageReady() {

    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the LinearLayout with id root_view that onViewCreated looks up.
        return inflater.inflate(R.layout.push_vc_screen, container, false);
    }

    @Override
    public void onDoodleClick(int i) {
        if (paletteView.getDoodleBarView().getVisibility() == View.VISIBLE) {
            paletteView.getDoodleBarView().setVisibility(View.INVISIBLE);
            paletteView.getOpenDoodleView().setBackgroundResource(R.drawable.bg_vc_tittle_view);
            dismissPaintPanel();
        } else {
            paletteView.getDoodleBarView().setVisibility(View.VISIBLE);
            paletteView.getOpenDoodleView().setBackgroundResource(R.drawable.bg_vc_paint_view);
        }

    }

    private void dismissPaintPanel() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            setResultAndFinish(new Intent());
        } else if (id == R.id.del || id == R.id.name_root_view) {
            long userId = (long) v.getTag();
            if (null != itemViews && itemViews.containsKey(userId)) {
                itemViews.remove(userId);
            }
            if (null != doodleItemViews && doodleItemViews.containsKey(userId)) {
                doodleItemViews.remove(userId);
            }
            if (personList != null && !personList.isEmpty()) {
                for (WhiteboardMessage.Person person : personList) {
                    // The loop breaks right after removing the entry, so the for-each never
                    // advances over the changed list.
                    if (person.getId().equals(userId)) {
                        personList.remove(person);
                        getPainterManager().submitTask(new Runnable() {
                            @Override
                            public void run() {
                                getPainterManager().sendCode18(classId, role, String.valueOf(person.getId()));
                            }
                        });
                        break;
                    }
                }
            }
            refreshItems();
        }
    }

    @Override
    public void onColorChanged(PaintPanelView view, PaintPanelView.Color color) {
        this.currentColor = color;
        updatePaintInfo();
        try {
            long userId = Long.parseLong(getUserId2());
            if (null != doodleItemViews && doodleItemViews.containsKey(userId)) {
                View item = doodleItemViews.get(userId);
                if (null != item) {
                    VcDoodleView dv = (VcDoodleView) item.findViewById(R.id.doodle);
                    if (null != dv) {
                        dv.setColor(currentColor.getColor());
                    }
                }
            }
            if (null != itemViews && itemViews.containsKey(userId)) {
                View item = itemViews.get(userId);
                if (null != item) {
                    VcDoodleView dv = (VcDoodleView) item.findViewById(R.id.doodle);
                    if (null != dv) {
                        dv.setColor(currentColor.getColor());
                    }
                }
            }

        }  catch (NumberFormatException e) {
            return;
        }
    }

    @Override
    public void onSizeChanged(PaintPanelView view, PaintPanelView.Size size) {
        this.currentSize = size;
        updatePaintInfo();
        try {
            long userId = Long.parseLong(getUserId2());
            if (null != doodleItemViews && doodleItemViews.containsKey(userId)) {
                View item = doodleItemViews.get(userId);
                if (null != item) {
                    VcDoodleView dv = (VcDoodleView) item.findViewById(R.id.doodle);
                    if (null != dv) {
                        dv.setStrokeWidth(PaintPanelView.getStrokeWidth(getActivity(), currentSize));
                    }
                }
            }

            if (null != itemViews && itemViews.containsKey(userId)) {
                View item = itemViews.get(userId);
                if (null != item) {
                    VcDoodleView dv = (VcDoodleView) item.findViewById(R.id.doodle);
                    if (null != dv) {
                        dv.setStrokeWidth(PaintPanelView.getStrokeWidth(getActivity(), currentSize));
                    }
                }
            }

        }  catch (NumberFormatException e) {
            return;
        }
    }

    @Override
    public void getUserName() {
        if (null != morePopup && morePopup.isShowing()) {
            dismissPaintPanel();
        } else {
            showPaintPanel(paletteView.getPaintView());
        }

    }

    @Override
    public void getUserAvatar() {
        try {
            long userId = Long.parseLong(getUserId2());
            if (null != doodleItemViews && doodleItemViews.containsKey(userId)) {
                View item = doodleItemViews.get(userId);
                if (null != item) {
                    VcDoodleView dv = (VcDoodleView) item.findViewById(R.id.doodle);
                    if (null != dv) {
                        dv.clear();
                    }
                }
            }


            if (null != itemViews && itemViews.containsKey(userId)) {
                View item = itemViews.get(userId);
                if (null == item) {
                    return;
                }
                VcDoodleView dv = (VcDoodleView) item.findViewById(R.id.doodle);
                if (null == dv) {
                    return;
                }
                dv.clear();
            }

        }  catch (NumberFormatException e) {
            return;
        }
        getPainterManager().submitTask(new Runnable() {
            @Override
            public void run() {
                getPainterManager().sendCode4Ext(classId, role, getUserId2());
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        WhiteboardMessage message = (WhiteboardMessage) msg.obj;
        switch (msg.what) {
            case HANDLER_REFRESH_DOODLE:	// 画画
                // Each stroke goes to both maps: itemViews with the person count as item size (1
                // while personList is null), doodleItemViews with 1.
                if (personList == null) {
                    drawDoodle(itemViews, message, 1);
                } else {
                    drawDoodle(itemViews, message, personList.size());
                }

                drawDoodle(doodleItemViews, message, 1);
                break;
            case HANDLER_CLEAR_DOODLE:	// 清理画面
                // Clearing applies to the sender's layer in both maps.
                String id = message.getUserId();
                if (!StringUtils.isEmpty(id)) {
                    long userId = Long.parseLong(id);
                    clearDoodle(itemViews, userId);
                    clearDoodle(doodleItemViews, userId);
                }
                break;

            case HANDLER_EXIT_ANSWER:   // 退出
                // Removes the leaving user's views and list entry by matching the string id, then
                // rebuilds; if that empties the list, refreshItems ends the screen.
                id = message.getUserId();
                if (!StringUtils.isEmpty(id)) {
                    if (personList != null && !personList.isEmpty()) {
                        long userId = Long.parseLong(id);
                        if (null != itemViews && itemViews.containsKey(userId)) {
                            itemViews.remove(userId);
                        }
                        if (null != doodleItemViews && doodleItemViews.containsKey(userId)) {
                            doodleItemViews.remove(userId);
                        }
                        for (WhiteboardMessage.Person person : personList) {
                            if (StringUtils.nullSafeEquals(String.valueOf(person.getId()), id)) {
                                personList.remove(person);
                                break;
                            }
                        }
                        refreshItems();
                    }
                }
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public boolean isDoodleEnabled() {
        return true;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle.containsKey("painter_info")) {
            String text = bundle.getString("painter_info");
            painterInfo = WhiteboardMessage.parse(text);
        }
        if (bundle.containsKey("text")) {
            String text = bundle.getString("text");
            if (!StringUtils.isEmpty(text)) {
                // The anonymous TypeToken subclass keeps the generic element type at runtime so
                // Gson builds Person objects instead of maps.
                Type type = new TypeToken<ArrayList<WhiteboardMessage.Person>>() {}.getType();
                ArrayList<WhiteboardMessage.Person> v = null;
                try {
                    v = GsonUtil.getGson().fromJson(text, type);
                } catch (Exception e) {
                    FileLogger.logError("PushVcScreenFragment", "personInfo fromJson error", e);
                }
                personList = v;
            }
        }

        if (bundle.containsKey("file_id")) {
            fileId = bundle.getString("file_id");
        }

        if (bundle.containsKey("extension_json")) {
            extensionJson = bundle.getString("extension_json");
        }

        // Set here; onActivityCreated skips sending the answer list when it is true.
        isStudentPushScreen = bundle.getBoolean("is_student_push_screen", false);

        // 进行一些简单校验
        if (personList == null || personList.isEmpty()) {
            closeSelf();
        } else {
            if (null == painterInfo) {
                closeSelf();
            } else {
                classId = painterInfo.getClassId();
                role = bundle.getString("role");
                isVcCreator = bundle.getBoolean("is_vc_creater", false);
                // Without a "file_id" argument, the cover URL is resolved from the Media path in
                // extensionJson.
                if (StringUtils.isEmpty(fileId)) {
                    if (!StringUtils.isEmpty(extensionJson)) {
                        Media media = GsonUtil.getGson().fromJson(extensionJson, Media.class);
                        if (null != media) {
                            fileId = ServerUrls.resolveFileUrl(media.getPath());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KeyboardUtils.hideSoftInput(getActivity().getWindow());
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        rootLayout = (LinearLayout) view.findViewById(R.id.root_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        measureScreen();
        refreshItems();

        // 向后台推送数据
        if ("1".equals(role) && !isStudentPushScreen) {
            getPainterManager().submitTask(new Runnable() {
                @Override
                public void run() {
                    getPainterManager().sendAnswerList(classId, role, personList, extensionJson);
                }
            });
        }
        registerReceiver();
    }

    @Override
    public void setPoints(final List<WhiteboardMessage.Point> points) {
        if(paintInfo == null || points == null || points.isEmpty()) {
            return;
        }
        getPainterManager().submitTask(new Runnable() {
            @Override
            public void run() {
                getPainterManager().sendDoodleWithExtra(points, paintInfo, classId, role, itemWidth, itemHeight, getUserId2());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
