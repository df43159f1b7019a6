/*
 * Shows an image that one finger drags and two fingers scale through the image matrix, and that
 * becomes a drag-and-drop source after a long press. The touch listener set in init updates the
 * matrices and schedules message 1 on a Handler bound to this view. handleMessage treats that
 * message as the long press: it vibrates and passes a snapshot taken at touch-down to the
 * DragListener. After that, moves are forwarded as drag positions until the release reports the
 * drop, while a quick release reports a tap with the position from bindPosition.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

public class ScaleImageView extends ImageView implements Handler.Callback {
   /**
    * currentMatrix is what is shown, savedMatrix holds the matrix at the start of a gesture, and
    * tempMatrix builds each move from savedMatrix before it is copied into currentMatrix.
    */
   private Matrix currentMatrix =new Matrix();
   private Matrix savedMatrix =new Matrix();
   private Matrix tempMatrix =new Matrix();
   private float scaleFactor=0.5f;

   /**
    * 0 means no gesture, 1 a one-finger drag, and 2 a two-finger scale.
    */
   private int touchMode = 0;

   private float startRotation = 0f;
   private PointF startPoint = new PointF();
   private PointF midPoint = new PointF();
   /**
    * Finger spacing at the start of a two-finger gesture; the scale factor is the current spacing
    * divided by this.
    */
   private float startDistance = 1f;

   private Bitmap snapshot;

   /**
    * Uses this view as its callback, so message 1 (long press) and message 2 (drag finished)
    * arrive in handleMessage.
    */
   private Handler handler = new Handler(this);

   private DragListener gestureListener;

   /**
    * Set by the long-press message and cleared on release; while it is set, moves are reported as
    * drag positions instead of changing the matrix.
    */
   private boolean longPressed;

   /**
    * Screen coordinates at touch-down, used for the move threshold and passed with the long press.
    */
   private int downRawX;
   private int downRawY;
   private int rawX;
   private int rawY;
   private Vibrator vibrator;

   private int position;
   private SwapListener swapListener;

   private boolean drawSelected = false;

   private long downTime = 0;

   private ViewTreeObserver.OnPreDrawListener preDrawListener;

   public ScaleImageView(Context context) {
        super(context);
        init();
    }
    public ScaleImageView(Context context,AttributeSet set) {
        super(context, set);
        init();
    }

    /*求多点触摸触碰点的中点*/
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    /*
    * 计算两点位置移动的相距距离
    */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    /**
     * Angle of the line from the second pointer to the first, in degrees between -180 and 180,
     * taken from atan2.
     */
    public float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Both constructors run this.
     */
    public void init(){
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        setScaleType(ScaleType.MATRIX); //required
        setImageMatrix(currentMatrix);
        this.setBackgroundResource(R.drawable.white);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_DOWN:
                    /*设置初始点位置*/
                    savedMatrix.set(currentMatrix);
                    startPoint.set(event.getX(), event.getY());

                    touchMode = 1;
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();
                    // Captures the view's current look as the snapshot that onLongPress receives
                    // later; the drawing cache is destroyed right after.
                    setDrawingCacheEnabled(true);
                    snapshot= Bitmap.createBitmap(getDrawingCache());
                    destroyDrawingCache();
                    // The long press fires 1500 ms after touch-down unless a move, release or
                    // cancel removes the message first.
                    handler.sendEmptyMessageDelayed(1, 1500);

                    downTime = SystemClock.uptimeMillis();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    /*两个手指接触*/
                    startDistance = spacing(event);
                    // A spacing of 10 pixels or less leaves the mode unchanged, so the one-finger
                    // drag carries on.
                    if(spacing(event)> 10f){
                        savedMatrix.set(currentMatrix);
                        startRotation = rotation(event);
                        computeMidPoint(midPoint, event);
                        touchMode = 2;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one of two fingers ends the gesture and saves the current matrix,
                    // and the remaining finger moves nothing until the next touch-down.
                    touchMode = 0;
                    savedMatrix.set(currentMatrix);
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                    if (longPressed && gestureListener != null) {
                        gestureListener.onDragMove(rawX, rawY);
                    } else if (touchMode == 1) {
                        // The translation is built from the matrix saved at touch-down plus the
                        // total finger offset, not from the previous move.
                        tempMatrix.set(savedMatrix);
                        tempMatrix.postTranslate(event.getX()-startPoint.x, event.getY()-startPoint.y);
                        // Once the finger is more than 20 pixels from where it landed on screen,
                        // each further move pushes the long press back to 2500 ms after that move.
                        if (Math.abs(downRawX - rawX) > 20 || Math.abs(downRawY - rawY) > 20){
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 2500);
                        }
                        currentMatrix.set(tempMatrix);
                        invalidate();
                    }else if (touchMode == 2){
                          /*两个手指滑动*/
                        float newDistance = spacing(event);
                        if (newDistance > 10f) {
                          /*放大缩小*/
                            tempMatrix.set(savedMatrix);
                            // Example: fingers 100 pixels apart at the start and 150 now give
                            // scale 1.5 around the starting midpoint.
                            float tScale = (newDistance / startDistance);
                            float newRot = rotation(event) - startRotation;
                            tempMatrix.postScale(tScale, tScale, midPoint.x, midPoint.y);
                          /*旋转*/
                            currentMatrix.postRotate(newRot, midPoint.x, midPoint.y);
                            currentMatrix.set(tempMatrix);
                            invalidate();
                        }
                        // Any two-finger move also pushes the long press back to 2500 ms later.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 2500);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    long spaceTime = SystemClock.uptimeMillis() - downTime;
                    // Uptime is measured here, so a release before the platform long-press
                    // timeout, with no long press under way, counts as a tap.
                    if (!longPressed && spaceTime < ViewConfiguration.getLongPressTimeout()) {
                        if (swapListener != null) {
                            swapListener.onTap(position);
                        }
                        handler.removeMessages(1);
                        break;
                    }

                    // A release after a long press resets the drag, then reports the drop at the
                    // release point in screen coordinates; message 2 clears the long-press state
                    // again through the handler.
                    if (longPressed) {
                        if (gestureListener != null) {
                            gestureListener.onDragReset();
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            gestureListener.onDrop(x, y);
                        }
                        handler.sendEmptyMessage(2);
                    }
                    // The pending long press is dropped whatever the outcome.
                    handler.removeMessages(1);
                    longPressed = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel drops the pending long press but leaves longPressed and the matrices
                    // as they are.
                    handler.removeMessages(1);
                    break;
                }
                // The matrix is applied after every event, and the listener consumes all events.
                setImageMatrix(currentMatrix);
                return true;
            }
        });
    }

    /**
     * Stores the position reported by onTap and onLocated, and the drag listener; with a null
     * listener no pre-draw listener is registered, so no location is reported.
     */
    public void bindPosition(final int position, DragListener listener) {
        gestureListener = listener;
        this.position = position;
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
        if (gestureListener != null) {
            // The pre-draw listener from an earlier call is replaced, so the location is
            // reported for the current binding only.
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Reports the window location and measured size before each draw; returning
                    // true lets the draw go ahead.
                    int[] location = new int[2];
                    getLocationInWindow(location);
                    if (gestureListener != null) {
                        gestureListener.onLocated(position, location, getMeasuredWidth(), getMeasuredHeight());
                    }
                    return true;
                }
            };
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 1:
                if (gestureListener != null) {
                    longPressed = true;
                    vibrator.vibrate(50);
                    gestureListener.onLongPress(snapshot, downRawX, downRawY);
                }
                break;
            case 2:
                longPressed = false;
                if (gestureListener != null) {
                    handler.removeMessages(1);
                }
                break;
        }

        return false;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A dashed 10-pixel outline is drawn over the image in the link colour, or in the user's
        // link colour when a theme colour is set; when the view is not selected the outline is
        // transparent.
        Paint paint = new Paint();
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        PathEffect effect = new DashPathEffect(new float[]{5,4}, 0);
        paint.setPathEffect(effect);
        if (drawSelected) {
            int color = getContext().getResources().getColor(R.color.link_text);
            UserInfo userInfo = UserInfo.getInstance();
            if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                color = userInfo.getLinkTextColor(getContext());
            }
            paint.setColor(color);
        } else {
            paint.setColor(Color.TRANSPARENT);
        }
        RectF oval3 = new RectF(getPaddingLeft(), getPaddingTop(),getWidth() + getPaddingLeft(), getHeight() + getPaddingTop());
        canvas.drawRect(oval3, paint);
    }

    public void setSwapListener(SwapListener swapListener) {
        this.swapListener = swapListener;
    }

    /**
     * Redraws at once so the outline appears or disappears.
     */
    public void setdrawSelected(boolean s) {
        this.drawSelected = s;
        invalidate();
    }

    /**
     * Callbacks for the long-press drag: location updates while bound, the start with a snapshot,
     * moves and the drop in screen coordinates, and a reset sent just before the drop.
     */
    public interface DragListener {
        void onDragMove(int x, int y);
        void onLocated(int position, int[] location, int width, int height);

        void onLongPress(Bitmap bitmap, int x, int y);


        void onDrop(int x, int y);

        void onDragReset();
    }

    public interface SwapListener {
        void onTap(int position);
    }
}
