/*
 * Inflates a palette with an open-doodle button, a doodle bar, a paint button and a clear button,
 * and forwards their clicks to one PaletteClickListener. Inflation happens in the constructor, so
 * the views are ready once it returns. The open-doodle click reports the bar's current visibility
 * so the listener can decide whether to show or hide it; this class never changes that visibility.
 * Listeners implementing OnPaletteClickListener get the paint and clear clicks routed to its named
 * defaults and are told when they are attached.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

/**
 * pad在课课堂画板
 */

public class VcClassPaletteView extends LinearLayout implements View.OnClickListener {

    private View doodleBarView;
    private View openDoodleView;
    private View paintView;
    private View clearView;

    private Context context;
    private PaletteClickListener paletteClickListener;


    public VcClassPaletteView(Context context) {
        // Both shorter constructors chain to the three-argument one, so inflation runs exactly
        // once per instance.
        this(context, null, 0);
    }

    public VcClassPaletteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcClassPaletteView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init(context, attrs);

    }

    private void initViews() {
        openDoodleView = findViewById(R.id.open_doodle);
        doodleBarView = findViewById(R.id.doodle_bar);
        paintView = findViewById(R.id.paint);
        clearView = findViewById(R.id.clear);

        openDoodleView.setOnClickListener(this);
        paintView.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflating with this view as root attaches the layout's children, which is what lets
        // initViews find them.
        LayoutInflater.from(this.context).inflate(R.layout.in_class_palette_view, this);
        initViews();
    }

    //涂鸦父面板
    public View getDoodleBarView() {
        return doodleBarView;
    }

    //打开涂鸦面板
    public View getOpenDoodleView() {
        return openDoodleView;
    }

    //画笔view
    public View getPaintView() {
        return paintView;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.open_doodle) {
            // paletteClickListener must be set before any click. The bar's visibility value, such
            // as VISIBLE or GONE, is passed through unchanged.
            paletteClickListener.onDoodleClick(doodleBarView.getVisibility());

        } else if (id == R.id.paint) {
            // The paint button calls getUserName, which OnPaletteClickListener maps to
            // onDoodleButtonClick.
            paletteClickListener.getUserName();

        } else if (id == R.id.clear) {
            // The clear button calls getUserAvatar, which OnPaletteClickListener maps to
            // onClearDoodleClick.
            paletteClickListener.getUserAvatar();

        }
    }


    // 回调接口
    public interface PaletteClickListener {
        void onDoodleClick(int visibility);
        void getUserName();
        void getUserAvatar();
    }

    /**
     * Listener of screens that host the palette on a page: told once the palette is bound
     * (onPageReady); the paint and clear buttons do nothing unless the screen handles them.
     */
    public interface OnPaletteClickListener extends PaletteClickListener {
        /**
         * Called from setOnVcClassPaletteViewClick right after the listener is stored, when the
         * palette views already exist.
         */
        default void onPageReady() {
        }

        default void onPaletteToolClick() {
        }

        /** The paint button: opens the doodle panel at the paint view. */
        default void onDoodleButtonClick() {
        }

        /** The clear button: resets the canvas. */
        default void onClearDoodleClick() {
        }

        @Override
        default void getUserName() {
            onDoodleButtonClick();
        }

        @Override
        default void getUserAvatar() {
            onClearDoodleClick();
        }
    }


    public void setOnVcClassPaletteViewClick(PaletteClickListener paletteClickListener) {
        this.paletteClickListener = paletteClickListener;
        // Only OnPaletteClickListener instances receive onPageReady. A plain PaletteClickListener
        // is stored without notice, and passing null simply clears the field.
        if (paletteClickListener instanceof OnPaletteClickListener) {
            ((OnPaletteClickListener) paletteClickListener).onPageReady();
        }
    }









}
