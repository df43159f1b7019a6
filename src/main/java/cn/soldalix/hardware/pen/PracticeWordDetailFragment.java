/*
 * Shows a character written with the pen inside one practice grid, replays it on demand and rates
 * it against a template. start() parks the dots in the static penDots and launches the screen with
 * the grid's origin and bounds. onViewCreated sizes the renderer to that grid. onActivityCreated
 * then runs prepareStrokes, which feeds every dot through the renderer to collect the cells drawn
 * and a stroke string for recognition. requestGridLattice polls the recognizer off the main thread
 * and requests the template of the first recognized character; handleResponse shows its image and
 * passes its lattice to calculateScore, which sets the rating bar.
 */
package cn.soldalix.hardware.pen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;

import cn.soldalix.architecture.handwriting.HandwritingRecognizer;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VPenService;
import cn.soldalix.groups.logic.transport.data.FontResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.DrawView;
import cn.soldalix.groups.ui.view.PenStrokeRenderer;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldalix.SimpleAutowire;
import com.midera.tqlpencomm.Dot;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.schedulers.Schedulers;

@FragmentName(value = "PracticeWordDetailFragment")
public class PracticeWordDetailFragment extends TitleBarFragment{

    /**
     * Maps pen coordinates into the grid view; prepareStrokes reads its pathX/pathY and
     * downX/downY after each onDot, and onClick uses it to replay the strokes.
     */
    private PenStrokeRenderer gridController;
    private Future playFuture;
    /**
     * Holds one cell coordinate per dot, duplicates kept; calculateScore matches lattice rows
     * against point.x and columns against point.y.
     */
    private List<Point> gridPoints = new LinkedList<>();
    private int contentTop;
    private int contentLeft;
    private int screenWidth;
    private int screenHeight;
    private int pageId;
    @SimpleAutowire(value = "data")
    PointF mGirdPointF;
    @SimpleAutowire(value = "datas")
    RectF mGirdRectF;
    private ImageView modelWordImageView;
    private DrawView drawView;
    private ImageView playImageView;
    private RatingBar ratingBar;
    private HandwritingRecognizer strokeEncoder;
    private VPenService practiceRequester;
    private ExecutorService executor;
    /**
     * Dots travel to the new screen through this static field rather than the Intent. start()
     * copies the caller's list into it, prepareStrokes reads it, and onDestroyView resets it to
     * null so the dots are not held after the screen goes away.
     */
    private static List<Dot> penDots;

    public static void start(Context context, List<Dot> dots, PointF pointF, RectF rectF) {
        penDots = new ArrayList<>(dots);
        final Intent intent = createActivityIntent(context, PracticeWordDetailFragment.class);
        // The extra keys "data" and "datas" match the @SimpleAutowire values on mGirdPointF and
        // mGirdRectF, which onViewCreated reads.
        intent.putExtra("data", pointF);
        intent.putExtra("datas", rectF);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_practice_word_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.view_message_title);
        // Must run before the PenStrokeRenderer is built below, because its constructor takes the
        // screen size and content offsets measured here.
        measureContentArea();
        modelWordImageView = (ImageView) findContentView(R.id.modelWordImageView);
        drawView = (DrawView) findContentView(R.id.draw_view);
        ratingBar = (RatingBar) findContentView(R.id.rating_bar);
        playImageView = (ImageView) findContentView(R.id.playImageView);
        playImageView.setOnClickListener(this);
        gridController = new PenStrokeRenderer(drawView, screenWidth, screenHeight, contentLeft, contentTop);
        final float singleGridSize = AppResources.getDimension(R.dimen.ai_practice_single_grid_size);
        // The scale turns the grid rectangle's size into the on-screen grid size. For example, a
        // 300 px grid and a 60-unit-wide rectangle give scaleX = 5 and an x offset of
        // -mGirdPointF.x - 10. If scaleY is also 5, the stroke width is (int)(2 * 5) = 10.
        final float scaleX = singleGridSize / mGirdRectF.width();
        final float scaleY = singleGridSize / mGirdRectF.height();
        gridController.setOffsetX(-mGirdPointF.x - (int) (2 * scaleX));
        gridController.setOffsetY(-mGirdPointF.y);
        gridController.setScaleX(scaleX);
        gridController.setScaleY(scaleY);
        gridController.setStrokeWidth2((int) (2 * ((scaleX + scaleY) / 2)));
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        strokeEncoder = new HandwritingRecognizer(getAppContext());
        initHandler();
        practiceRequester = new VPenService(getAppContext());
        // Runs here because it needs strokeEncoder and practiceRequester, created just above, and
        // the gridController already set up in onViewCreated.
        prepareStrokes();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.playImageView) {
            // Clear any earlier pause so the replay actually draws.
            gridController.setPaused(false);
            // Each press gets a fresh single-thread executor, so each replay's drawing steps run
            // in order on one background thread.
            executor = Executors.newSingleThreadExecutor();
            // A replay still running is cancelled with interruption, so the old replay is asked to
            // stop before the new one starts.
            if (playFuture != null) {
                playFuture.cancel(true);
            }
            // pageId comes from the first dot in prepareStrokes. The returned Future is kept so
            // the next press can cancel this replay.
            playFuture = gridController.submitRedraw(drawView, executor, pageId, 15);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pausing keeps a replay still running on the executor from drawing into the destroyed
        // view. Clearing penDots releases the static list, and only the most recent executor is
        // shut down.
        gridController.setPaused(true);
        penDots = null;
        if (executor != null && !executor.isShutdown()) executor.shutdown();
    }

    private void requestGridLattice(final String size) {
        addDisposable(Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                // The task runs on RxJava's io scheduler and is tracked through addDisposable; it
                // stops quietly once the fragment is detached or the recognizer is gone.
                if (!isAdded()) return;
                if (strokeEncoder == null) return;
                try {
                    String gridRecognizer = strokeEncoder.recognize();
                    // Each retry schedules a new io task rather than looping here, so the isAdded
                    // check above runs again every 3 seconds. Polling continues with no limit
                    // until a non-empty answer comes back or the fragment is detached.
                    if (StringUtils.isEmpty(gridRecognizer)) {
                        // no result yet, retry after a pause
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        requestGridLattice(size);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(gridRecognizer);
                    String code = jsonObject.getString("code");
                    // Only code "0" leads on; any other code, a blank result or a blank first
                    // character ends the attempt without a retry. A missing key throws
                    // JSONException, which is printed and also ends the attempt.
                    if ("0".equals(code)) {
                        String result = jsonObject.getString("result");
                        if (StringUtils.isNotBlank(result)) {
                            String firstChar = strokeEncoder.decodeFirstChar(result);
                            if (StringUtils.isNotBlank(firstChar)) {
                                // The lattice side is passed as both width and height.
                                // handleResponse casts the request data back to a String and uses
                                // it to size the image and the score grid.
                                practiceRequester.getTemplateWord(firstChar, size, size,
                                        new WeakRefResponseListener(PracticeWordDetailFragment.this));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            Request request = response.getRequestInfo();
            switch (request.getRequestId()) {
                // Responses with id 17926 carry the FontResp for the template character; every
                // other id goes to the base class.
                case 17926:
                    dismissProgress();
                    FontResp font = (FontResp) response.getData();
                    if (font.font != null) {
                        String size = (String) request.getData();
                        String image = font.font.image;
                        if (StringUtils.isNotBlank(image)) {
                            // The image arrives as base64 PNG and is loaded as a data URI, with
                            // disk caching off and the bitmap forced to size × size pixels.
                            // Integer.valueOf throws NumberFormatException if the size string is
                            // not a number.
                            String str = "data:image/png;base64," + image;
                            Integer integer = Integer.valueOf(size);
                            RequestOptions d1 = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).override(integer, integer);
                            Glide.with(this).load(str).apply(d1).into(modelWordImageView);
                            calculateScore(font.font.lattice, integer);
                        }
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    // Compares the written grid cells with the template lattice and rates the result
    private void calculateScore(List<Integer> gridArr, Integer size) {
        // An empty lattice or a non-positive size gives no rating at all. The work runs on the io
        // scheduler; each cell scans all of gridPoints, so the cost is size² times the number of
        // dots, and the elapsed time is logged.
        if (Utility.isEmpty(gridArr) || size <= 0) return;
        addDisposable(Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    long start = SystemClock.elapsedRealtime();
                    int penKeyCount = 0;
                    int realCount = 0;
                    for (int i = 0; i < size; i++) {
                        for (int j = 0; j < size; j++) {
                            boolean isHas = false;
                            // A cell counts as written when any dot has x == i and y == j.
                            for (Point point : gridPoints) {
                                if (point.x == i && point.y == j) {
                                    isHas = true;
                                    break;
                                }
                            }
                            int gridSize = gridArr.size();
                            if (isHas) {
                                boolean hasLine = false;
                                // A written cell is right if the lattice marks any cell in the 3 ×
                                // 3 block around it, which gives one cell of tolerance. For
                                // example, writing at (2,2) with only (1,3) set still counts as
                                // right. Flat indices outside 0..gridSize-1 are skipped.
                                for (int m = i - 1; m <= i + 1; m++) {
                                    for (int n = j - 1; n <= j + 1; n++) {
                                        int index = size * m + n;
                                        if (index >= 0 && index < gridSize && gridArr.get(index) == 1) {
                                            hasLine = true;
                                            break;
                                        }
                                    }
                                    if (hasLine) break;
                                }
                                if (hasLine) {
                                    realCount++;
                                } else {
                                    penKeyCount++;
                                }
                            } else {
                                // An unwritten cell is right when the lattice has 0 there and a
                                // penalty when it has 1, so gaps where the template has ink also
                                // cost points.
                                int index = size * i + j;
                                if (index >= 0 && index < gridSize) {
                                    if (gridArr.get(index) == 0) {
                                        realCount++;
                                    } else {
                                        penKeyCount++;
                                    }
                                }
                            }
                        }
                    }
                    // Each penalty costs 0.2 of a right cell, and the ratio is stretched to 0..5,
                    // then lowered by 1. Size 2 with 4 right cells gives 4/4 × 5 − 1 = 4, while 3
                    // right and 1 penalty give (3 − 0.2)/4 × 5 − 1 = 2.5. An all-penalty grid
                    // gives −2.
                    float score = (float) ((realCount - penKeyCount * 0.2) / (size * size) * 5) - 1;
                    FileLogger.logDebug("PracticeWordDetailFragm", "calculateScore: " + score + " const: " + (SystemClock.elapsedRealtime() - start));
                    // The rating is set through post because this code runs on an io thread, and
                    // views must be touched on the main thread.
                    ratingBar.post(new Runnable() {
                        @Override
                        public void run() {
                            ratingBar.setRating(score);
                        }
                    });
                }
            }
        }));
    }

    private void prepareStrokes() {
        if (Utility.isNotEmpty(penDots)) {
            // The pageId used for replay comes from the first dot only.
            pageId = penDots.get(0).PageID;
            Rect rect = new Rect();
            // The box starts at 0 on every side, so left and top only move below zero, right and
            // bottom only above it, and the box always contains the origin. For example, dots at
            // (3,4) and (7,9) give a 7 × 9 box and a lattice size of "9".
            int x, y, right = 0, bottom = 0, left = 0, top = 0;
            for (Dot dot : penDots) {
                gridController.onDot(dot);
                int pathX = (int) gridController.pathX;
                int pathY = (int) gridController.pathY;
                String strX = String.valueOf(pathX);
                String strY = String.valueOf(pathY);
                // Each dot adds its rendered position as "x,y,". A pen-up dot also adds "-1,0,"
                // after its own position, and "-1,-1" closes the buffer. So two dots ending in a
                // pen-up give "10,20,11,21,-1,0,-1,-1".
                strokeEncoder.strokeBuffer.append(strX).append(",").append(strY).append(",");
                if (dot.type == Dot.DotType.PEN_UP) {
                    strokeEncoder.strokeBuffer.append("-1,0,");
                }
                // downX/downY are read after onDot, so they reflect the renderer's state for this
                // dot; each becomes one grid point for scoring and widens the bounding box.
                x = (int) gridController.downX;
                y = (int) gridController.downY;
                gridPoints.add(new Point(x, y));
                if (x < left)
                    left = x;
                if (y < top)
                    top = y;
                if (x > right)
                    right = x;
                if (y > bottom)
                    bottom = y;
            }
            rect.left = left;
            rect.top = top;
            rect.right = right;
            rect.bottom = bottom;
            strokeEncoder.strokeBuffer.append("-1,-1");
            // The larger side of the box, as a String, becomes the lattice size for both the
            // template request and the scoring.
            requestGridLattice(String.valueOf(Math.max(rect.width(), rect.height())));
        }
    }

    private void measureContentArea(){
        // The content offsets and screen size measured here feed the PenStrokeRenderer constructor
        // in onViewCreated.
        contentLeft = getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getLeft();
        contentLeft +=2;
        contentTop = getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // The top used by the renderer is the title bar height plus the status bar height.
        contentTop = (int) (AppResources.getResources().getDimension(R.dimen.title_bar_height) + KeyboardUtils.getStatusBarHeight(getActivity()));
        screenWidth = KeyboardUtils.getScreenWidth(getActivity());
        screenHeight = KeyboardUtils.getScreenHeight(getActivity());
    }
}
