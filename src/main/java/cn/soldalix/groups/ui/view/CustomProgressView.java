/*
 * Draws a circular progress ring around a white disc, with a numeric title, a unit beside it and a
 * caption below. Constructors read the layout attributes before building the paints, because the
 * paints take their text sizes, stroke width and progress colour from those attributes.
 * onSizeChanged derives the centre, ring bounds and text baselines from the view size, and onDraw
 * only reads them. setValue caps the value, makes it the title and animates fraction from its
 * current value, invalidating on each frame so the ring follows.
 */
package cn.soldalix.groups.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;

public class CustomProgressView extends View {
    private Point center; // 控件中心点

    private Paint circlePaint; // 圆画笔
    private Paint progressPaint; // 进度画笔
    private Paint trackPaint; // 轨迹画笔
    private TextPaint titlePaint;
    private TextPaint unitPaint;
    private TextPaint corrPaint;

    private Paint guidePaint;
    private RectF arcBounds; // 圓弧边界
    private Rect textBounds = new Rect();

    private float startAngle; // 起始角度
    private float sweepAngle; // 圆弧总角度

    private float circleRadius; // 圆半径

    private String title; // 大标题
    private float titleBaseline;
    private float titleSize;

    private CharSequence unit = "%"; // 大标题单位
    private float unitTextSize;
    private float unitBaseline;

    private String corrText; // 下方文字
    private float corrBaseline;
    private float corrTextSize;

    private float fraction; // 进度读数转换结果[0,1]
    private int primaryColor; // 主题颜色
    private ValueAnimator progressAnimator; // 动画器

    private float baseSize; // 一些默认的值
    private int progressColor;

    private int paddingX;
    private int paddingY;

    private int maxValue; // 进度最大值

    private int tagMargin;
    private int lineWidth;

    /**
     * 获取文字从中心到baseline之间的差距，单位：px
     * @param paint
     * @return 返回正数
     */
    private float getTextCenterOffset(Paint paint){
        // Example: ascent -20 and descent 5 give (20 - 5) / 2 = 7.5, so a baseline 7.5 px below a
        // point centres the glyphs vertically on it.
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (Math.abs(fm.ascent) - fm.descent) / 2;
    }

    private float progressValue;

    public CustomProgressView(Context context) {
        this(context, null);
    }

    public CustomProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        // Must follow readAttributes: initPaints reads titleSize, unitTextSize, corrTextSize,
        // lineWidth and progressColor, which are still 0 until the attributes are read.
        initPaints();
    }

    public CustomProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        initPaints();
    }

    private void initPaints() {
        primaryColor = Color.parseColor("#FF0069FF");
        // maxValue is the scale for setValue and progressValue: a value equal to maxValue fills
        // the whole ring.
        maxValue = 100;
        sweepAngle = 360F; // 圆弧总角度
        // Android measures arc angles clockwise from 3 o'clock, so rotating the canvas by 270 puts
        // angle 0 at the top of the ring.
        startAngle = 270; // 起始角度
        paddingX = 20;
        paddingY = 20;
        int corrColor = getResources().getColor(R.color.second_text_color);
        int builtinFontColor = getResources().getColor(R.color.first_text_color);

        center = new Point();

        arcBounds = new RectF();

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(builtinFontColor);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth(2);

        titlePaint = new TextPaint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleSize);
        titlePaint.setColor(builtinFontColor);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        unitPaint = new TextPaint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(unitTextSize);
        unitPaint.setColor(builtinFontColor);
        unitPaint.setTextAlign(Paint.Align.CENTER);

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setStrokeWidth(1);
        guidePaint.setColor(Color.GRAY);

        corrPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        corrPaint.setAntiAlias(true);
        corrPaint.setTextSize(corrTextSize);
        corrPaint.setColor(corrColor);
        corrPaint.setTextAlign(Paint.Align.CENTER);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(lineWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.parseColor("#f2f4f9"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(lineWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void animateTo(final float startValue, final float endValue, long duration) {
        // Each call builds a new animator; fraction is the ring's filled share and progressValue
        // is that share scaled to maxValue, e.g. 0.42 gives 42.
        progressAnimator = ValueAnimator.ofFloat(startValue, endValue);
        progressAnimator.setDuration(duration);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                progressValue = maxValue * fraction;
                invalidate();
            }
        });
        progressAnimator.start();
    }

    /**
     * 读取属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Indexes 0 to 7 are positions in the CustomProgressView styleable array; each getter's
        // second argument applies when the layout omits the attribute, and progressColor falls
        // back to 0, a fully transparent colour.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressView);
        baseSize = ta.getDimension(0, 20F);
        circleRadius = ta.getDimension(1, 10F);
        title = ta.getString(2);

        corrText = ta.getString(3);
        titleSize = ta.getDimension(4, 20F);
        corrTextSize = ta.getDimension(5, 20F);
        unitTextSize = ta.getDimension(6, 10F);
        progressColor = ta.getColor(7, 0);
        tagMargin = context.getResources().getDimensionPixelOffset(R.dimen.model_essay_tag_margin);
        lineWidth = context.getResources().getDimensionPixelOffset(R.dimen.begin_line_width);
        ta.recycle();
    }

    private void drawArcs(Canvas canvas) {
        canvas.save();
        // Example: fraction 0.25 gives a 90 degree progress arc from 2 to 92 degrees, while the
        // track runs from 90 for 272 degrees to 362; the arcs overlap by 2 degrees where the
        // progress ends and meet where it starts.
        float progressSweepAngle = sweepAngle * fraction;
        // Rotation is about the view centre so the ring stays in place; restore keeps the rotation
        // from reaching the labels.
        canvas.rotate(startAngle, center.x, center.y);
        canvas.drawArc(arcBounds, progressSweepAngle, sweepAngle-progressSweepAngle+2, false, trackPaint);
        canvas.drawArc(arcBounds, 2, progressSweepAngle, false, progressPaint);
        canvas.restore();
    }

    private void drawLabels(Canvas canvas) {
        int y = getHeight() / 2;
        int x = getWidth() / 2;
        //绘制圆形区域
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);
        // The ring's centre line has radius circleRadius + 10 (half the fixed 20 px padding), so
        // the disc fills the area inside it.
        canvas.drawCircle(x, y, circleRadius, circlePaint);


        // title comes from the layout attribute and is replaced by each setValue; a null title
        // becomes empty so measureText and drawText never get null.
        title = title == null ? "" : title;
        float titleWidth = titlePaint.measureText(title);
        // draw top text
        canvas.drawText(title, center.x, titleBaseline, titlePaint);

        // draw unit text
        Paint.FontMetrics titleFm = titlePaint.getFontMetrics();
        if (unit != null) {
            // The unit sits right of the centred title: x is centre plus half the title width plus
            // tagMargin plus 5, e.g. a 60 px title with tagMargin 4 gives centre + 39; its
            // baseline is shifted by the title's descent minus tagMargin.
            canvas.drawText(unit.toString(),  center.x + titleWidth/2 + tagMargin + 5, unitBaseline + titleFm.descent - tagMargin, unitPaint);
        }
        corrText = corrText == null ? "" : corrText;
        // A null caption is drawn as an empty string.
        canvas.drawText(corrText, center.x, corrBaseline, corrPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArcs(canvas); // 绘制进度条
        drawLabels(canvas); // 绘制刻度标签
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With both fixed paddings at 20 this is 20, and paddingForCircle / 2 is the integer 10.
        // Example: a 200 x 200 view with circleRadius 10 gives arcBounds from 80 to 120 on both
        // axes.
        int paddingForCircle = Math.max(paddingX, paddingY);
        center.x = w / 2;
        center.y = h / 2;
        // 弧形外圆
        arcBounds.left = center.x - circleRadius - paddingForCircle /2;
        arcBounds.top = center.y - circleRadius - paddingForCircle /2;
        arcBounds.right = center.x + circleRadius + paddingForCircle /2;
        arcBounds.bottom = center.y + circleRadius + paddingForCircle /2;
        center.x = w / 2;
        center.y = h / 2;

        // 以控件中心点为baseline的top draw 起点，后面有补偿
        titleBaseline = center.y + getTextCenterOffset(titlePaint);
        unitBaseline = center.y + getTextCenterOffset(unitPaint);
        // 刻度标签y轴baseline起点
        float bottomTextHeight;// 用来构造 y
        Paint.FontMetrics titleFm = titlePaint.getFontMetrics();
        Paint.FontMetrics corrFm = corrPaint.getFontMetrics();
        // The caption baseline is the centre line plus the title's descent, the caption's full
        // ascent and descent, and a 20 px gap; e.g. centre 100, title descent 5, caption ascent
        // -15 and descent 4 give 144.
        bottomTextHeight = titleFm.descent + center.y + Math.abs(corrFm.ascent) + corrFm.descent + 20;
        corrBaseline = bottomTextHeight;
    }

    public void setCorrText(String word) {
        // Takes effect on the next draw; nothing here invalidates the view.
        this.corrText = word;
    }

    /**
     * Values above maxValue are capped and the (capped) value becomes the title, e.g. 150 shows
     * "100.0" and 42 shows "42.0".
     */
    public void setValue(float value) {
        if (value > maxValue) {
            value = maxValue;
        }
        title = String.valueOf(value);
        // The animation starts from the current fraction, so going from 20 to 42 runs from 0.2 to
        // 0.42 over 500 ms rather than from zero.
        animateTo(fraction, value / maxValue, 500);
    }
}
