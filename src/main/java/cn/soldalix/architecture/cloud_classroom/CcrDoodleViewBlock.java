/*
 * Drives a VcDoodleView whiteboard: it keeps the local pen style, passes touches to the view,
 * stores received strokes and replays them onto the canvas. Strokes come in through loadPaints,
 * which replaces them, or addPaint, which appends one. replayHistory clears the canvas, walks
 * allItems on the view's reader handler and posts each stroke's drawing back to the UI thread.
 * loadPaints, addPaint and the replay loop all lock on the class object while touching the lists.
 * Replay needs a measured width, so it runs after the first global layout and again from
 * setVisible while nothing has been drawn.
 */
package cn.soldalix.architecture.cloud_classroom;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.soldalix.groups.logic.transport.data.WhiteboardMessage;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.ui.view.PaintPanelView;
import cn.soldalix.groups.ui.view.VcDoodleView;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class CcrDoodleViewBlock implements View.OnTouchListener {

    protected final VcDoodleView doodleView;
    private final View container;
    /**
     * Local pen style pushed to the view on each touch down; its type starts as "".
     */
    private VideoMeetingInfo.PaintStyle paintInfo = new VideoMeetingInfo.PaintStyle();
    private List<VideoMeetingInfo.DrawStroke> zeroTypeItems;
    private List<VideoMeetingInfo.DrawStroke> oneTypeItems;
    /**
     * Every stored stroke in arrival order; this is the list replayHistory draws from.
     */
    private List<VideoMeetingInfo.DrawStroke> allItems;

    /**
     * Holds the sender client and user ids set by setSender.
     */
    private VideoMeetingInfo.DrawStroke currentStroke = new VideoMeetingInfo.DrawStroke();

    /**
     * Set once a replay gets past the width check; loadPaints and reset(true) clear it so the next
     * setVisible(true) replays.
     */
    private boolean drawn;

    private String background;

    /**
     * Drawing permission and a paint density of 3.0 are set on the view, and the layout listener
     * is registered before any stroke can arrive.
     */
    public CcrDoodleViewBlock(VcDoodleView doodleView, View container) {
        this.doodleView = doodleView;
        this.container = container;
        this.doodleView.setOptionPerssion(true);
        this.doodleView.getContext();

        zeroTypeItems = new ArrayList<>();
        oneTypeItems = new ArrayList<>();
        allItems = new ArrayList<>();

        setupSizeListener();

        paintInfo.type = "";

        doodleView.setPaintDensity(3.0F);
    }

    /**
     * Only clears the canvas; the strokes come back only through replayHistory.
     */
    private void redrawDoodle() {
        doodleView.post(new Runnable() {
            @Override
            public void run() {
                doodleView.clearCanvas();
            }
        });
    }

    public String getPaintType() {
        return paintInfo != null ? paintInfo.type : null;
    }

    protected void setupSizeListener() {
        // The listener removes itself on its first call, so when the width is still 0 at that
        // point this path never replays again and replay depends on setVisible or loadPaints.
        doodleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {// 执行回调的方法是在主线程对应的handler中执行的
                doodleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = doodleView.getMeasuredWidth();
                int height = doodleView.getMeasuredHeight();

                if (width <= 0) {
                    return;
                }
                doodleView.setScreenWidth(width);
                doodleView.setScreenHeight(height);
                replayHistory();
            }
        });
    }

    /**
     * Clears the canvas but keeps the lists, then checks the width on the UI thread and walks
     * allItems on the reader thread, posting each stroke to the UI thread. It finishes by drawing
     * an empty point list with the last stroke's color and size; with no strokes the paint stays
     * null and replayPaint does nothing.
     */
    public void replayHistory() {
        reset(false);
        doodleView.post(new Runnable() {
            @Override
            public void run() {
                int width = doodleView.getScreenWidth();
                if (width <= 0) {
                    return;
                }

                drawn = true;

                doodleView.getReaderHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (CcrDoodleViewBlock.class) {
                            int screenW = 0;
                            int screenH = 0;
                            VideoMeetingInfo.PaintStyle paint = null;
                            for (VideoMeetingInfo.DrawStroke item : allItems) {
                                List<WhiteboardMessage.Point> points = item.getPoints();
                                paint = item.getPaint();
                                screenW = item.getScreenW();
                                screenH = item.getScreenH();
                                drawPaint(points, paint, screenW, screenH);
                            }
                            //回放属性
                            replayPaint(paint, screenW, screenH);
                        }
                    }
                });

            }
        });
    }

    /**
     * Masking the action means a down event is recognised whatever pointer bits it carries; every
     * event, not only down, goes to the view, and its result decides whether the touch is
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            doodleView.setPaintColor(paintInfo.getColor());
            doodleView.setPaintSize(paintInfo.getSize(), 1);
            doodleView.applyPaintStyle(paintInfo);
        }

        return doodleView.onTouchEvent(event);
    }

    public void setDoodleEnabled(boolean enabled) {
        doodleView.setDoodleEnabled(enabled);
    }

    /**
     * Showing the board replays stored strokes only while drawn is false, so repeated shows do not
     * redraw.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            ViewUtil.show(doodleView);
            ViewUtil.show(container);
            if (!drawn) {
                // 重绘白板
                replayHistory();
            }
        } else {
            ViewUtil.hide(doodleView);
            ViewUtil.hide(container);
        }
    }

    public VideoMeetingInfo.PaintStyle getPaintInfo() {
        return paintInfo;
    }

    public String getBackground() {
        return background;
    }

    public void setDrawListener(VcDoodleView.DrawListener drawListener) {
        doodleView.setDrawListener(drawListener);
    }

    /**
     * Setting the same type again, null included, changes nothing; otherwise the view gets the new
     * style on the UI thread.
     */
    public void setPaintType(final String paintType) {
        if (StringUtils.nullSafeEquals(paintInfo.type, paintType)) {
            return;
        }
        paintInfo.type = paintType;
        doodleView.post(new Runnable() {
            @Override
            public void run() {
                doodleView.applyPaintStyle(paintInfo);
            }
        });
    }

    /**
     * paintInfo changes only when the posted task runs, so a touch that lands before it uses the
     * old color.
     */
    public void setPenColor(final PenColor penColor) {
        doodleView.post(new Runnable() {
            @Override
            public void run() {
                doodleView.setColor(penColor.getColor());
                paintInfo.setColor(penColor.getColorHex());
            }
        });
    }

    public void setPenSize(final PaintPanelView.Size penSize) {
        doodleView.post(new Runnable() {
            @Override
            public void run() {
                if (penSize != null) {
                    doodleView.setPaintSize(penSize.getSize(), 1);
                    paintInfo.setSize(penSize.getSize());
                }
            }
        });
    }

    /**
     * Empty values are ignored; a string that Color.parseColor cannot read throws
     * IllegalArgumentException before the stored background changes.
     */
    public void setBackground(final String background) {
        if (StringUtils.isEmpty(background)) {
            return;
        }
        FileLogger.logDebug("CcrDoodleViewBlock", "setDoodleBackground:" + background);
        doodleView.setBackgroundColor(Color.parseColor(background));
        container.setBackgroundColor(Color.parseColor(background));
        this.background = background;
    }

    public VcDoodleView getDoodleView() {
        return doodleView;
    }

    /**
     * On the UI thread it empties the lists and clears drawn; null or empty input stops there.
     * Otherwise the reader thread files the strokes, skips any without a paint, and calls
     * replayHistory. Its own reader task queues behind this one, so it takes the lock only after
     * this block releases it.
     */
    public void loadPaints(final List<VideoMeetingInfo.DrawStroke> strokes) {
        doodleView.post(new Runnable() {// 执行回调的方法是在主线程对应的handler中执行的
            @Override
            public void run() {
                // Under the lock that the reader thread holds while it replays the lists.
                synchronized (CcrDoodleViewBlock.class) {
                    zeroTypeItems.clear();
                    oneTypeItems.clear();
                    allItems.clear();
                }
                drawn = false;

                if (strokes == null || strokes.isEmpty()) {
                    return;
                }
                doodleView.getReaderHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (CcrDoodleViewBlock.class) {

                            for (VideoMeetingInfo.DrawStroke stroke : strokes) {
                                if (stroke.paint == null) {
                                    continue;
                                }
                                if ("0".equals(stroke.paint.type)) {
                                    oneTypeItems.add(stroke);
                                } else if ("1".equals(stroke.paint.type)) {
                                    zeroTypeItems.add(stroke);
                                }
                                allItems.add(stroke);
                            }

                            replayHistory();
                        }
                    }
                });

            }
        });
    }

    /**
     * paint must not be null because its type is read directly; with replay true the stroke is
     * drawn at once instead of waiting for a full replay.
     */
    void addPaint(List<WhiteboardMessage.Point> points, VideoMeetingInfo.PaintStyle paint,
                  int screenW, int screenH, boolean replay) {
        VideoMeetingInfo.DrawStroke stroke = new VideoMeetingInfo.DrawStroke(points, paint, screenW, screenH);
        synchronized (CcrDoodleViewBlock.class) {
            if ("0".equals(paint.type)) {
                zeroTypeItems.add(stroke);
            } else if ("1".equals(paint.type)) {
                oneTypeItems.add(stroke);
            }
            allItems.add(stroke);
        }

        if (replay) {
            drawPaint(points, paint, screenW, screenH);
            replayPaint(paint, screenW, screenH);
        }
    }

    /**
     * Posts to the UI thread so the reader thread can call it during replay.
     */
    private void drawPaint(final List<WhiteboardMessage.Point> points,
                           final VideoMeetingInfo.PaintStyle paint,
                           final int screenW,
                           final int screenH) {
        doodleView.post(new Runnable() {
            @Override
            public void run() {
                doodleView.drawPoints(points, paint, screenW, screenH);
            }
        });
    }

    public void replayPaint(final VideoMeetingInfo.PaintStyle paint, final int screenW, final int screenH) {
        if (paint == null) {
            return;
        }

        doodleView.post(new Runnable() {
            @Override
            public void run() {
                WhiteboardMessage.Paint data = new WhiteboardMessage.Paint();
                data.setColor(paint.getColor());
                data.setSize(paint.getSize());

                doodleView.drawPoints(new ArrayList<WhiteboardMessage.Point>(), data, screenW, screenH, 1);
            }
        });
    }

    /**
     * With true, the strokes and drawn are dropped as well; either way the canvas is cleared.
     */
    public void reset(boolean resetList) {
        if (resetList) {
            zeroTypeItems.clear();
            oneTypeItems.clear();
            allItems.clear();
            drawn = false;
        }
        redrawDoodle();
    }

    public void setSender(String clientId, String userId) {
        currentStroke.fromClientId = clientId;
        currentStroke.fromUserId = userId;
    }

    public VideoMeetingInfo.DrawStroke getCurrentStroke() {
        return currentStroke;
    }

    /**
     * Each constant parses its string with Color.parseColor when the enum loads; setPenColor gives
     * the int to the view and stores the string in paintInfo.
     */
    public enum PenColor {
        RED(""),
        BLACK("")
        ;

        private int color;
        private String colorHex;

        PenColor(String color) {
            this.color = Color.parseColor(color);
            this.colorHex = color;
        }

        public int getColor() {
            return color;
        }

        public String getColorHex() {
            return colorHex;
        }
    }
}
