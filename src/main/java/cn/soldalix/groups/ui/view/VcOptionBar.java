/*
 * Implements the option bar of a video meeting. After inflation, every button is routed to one
 * onClick that forwards actions to an OptionClickListener. The bar also runs two sub-panels
 * itself, a range-select view and a pen panel of colours and pen sizes, keeping at most one of
 * them open. showAnswer and hideAnswer swap the normal bar for an answer row that shows a name.
 * The view fields are assigned only in onFinishInflate, so the other methods need inflation to
 * have finished first.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 视频会议选项条
 */
public class VcOptionBar extends RelativeLayout
        implements View.OnClickListener {

    public VcOptionBar(Context context) {
        super(context);
    }

    public VcOptionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VcOptionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VcOptionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * onPenSizeChanged receives a pixel dimension read from resources, and onColorChanged receives
     * a resolved colour int.
     */
    public interface OptionClickListener {

        void onStop();

        void onPauseOrResume(boolean isPlaying);

        void onPerson();

        void onScreen();

        void onPrev();

        void onNext();

        void onClean();

        void onAnswerEnd();

        void onPenSizeChanged(float size);

        void onColorChanged(int color);
    }

    private OptionClickListener listener;

    /**
     * Range-select panel, toggled by action_rang_select.
     */
    private View selectView;

    private View answerView;

    /**
     * Only one of barView and answerView is visible at a time.
     */
    private View barView;

    private TextView answerNameView;

    /**
     * 上一页
     */
    private ImageView prevButton;

    /**
     * 下一页
     */
    private ImageView nextButton;

    /**
     * 上一页，下一页图标
     */
    private View prevNextView;

    private LinearLayout colorLayout;

    private LinearLayout penLayout;

    private View morePanel;

    /**
     * Id of the chosen colour view; it starts at 0, so the first pick always applies and notifies.
     */
    private int selectedColor;

    private int selectedPen;

    /**
     * Loaded from resources on the first pen selection; a value below 1 counts as not loaded yet.
     */
    private float penTranslationY;

    /**
     * 是否处于播放状态 默认为开始状态
     */
    private boolean isPause = true;

    /**
     * 设置事件监听器
     *
     * @param listener 事件监听器
     */
    public void setOnOptionClick(OptionClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置暂停/继续图标可见性
     */
    public void setPauseVisibility(int visibility) {
        findViewById(R.id.pause_or_resume).setVisibility(visibility);
    }

    /**
     * 设置清除图标可见性
     */
    public void setCleanVisibility(int visibility) {
        findViewById(R.id.action_clean).setVisibility(visibility);
    }

    /**
     * 设置屏图标可见性
     */
    public void setScreenVisibility(int visibility) {
        findViewById(R.id.action_screen).setVisibility(visibility);
    }

    /**
     * 设置前后页图标可见性
     */
    public void setPrevNextVisibility(int visibility) {
        findViewById(R.id.prev_or_next).setVisibility(visibility);
    }

    /**
     * 设置画笔图标可见性
     */
    public void setPenVisibility(int visibility) {
        findViewById(R.id.action_pen).setVisibility(visibility);
    }

    /**
     * Closes both sub-panels without notifying the listener.
     */
    public void hideSubPanels() {
        if (selectView.getVisibility() == View.VISIBLE) {
            selectView.setVisibility(View.GONE);
        }
        if (morePanel.getVisibility() == View.VISIBLE) {
            morePanel.setVisibility(View.GONE);
        }
    }

    public void showAnswer(String who) {
        barView.setVisibility(GONE);
        answerView.setVisibility(VISIBLE);
        // A null name is shown as empty text in the format string.
        answerNameView.setText(getResources().getString(R.string.vc_answer_person_fmt, StringUtils.nullToEmpty(who)));
    }

    public void hideAnswer() {
        barView.setVisibility(VISIBLE);
        answerView.setVisibility(GONE);
    }

    /** Opens the pen panel (colours and pen sizes), as a tap on the pen button does. */
    public void showPaintPanel() {
        // Closes the range panel first, so the pen panel is the only one open.
        hideSubPanels();
        morePanel.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Other buttons close both panels first; the pen and range buttons toggle their own panel,
        // and colour or pen-size taps leave the pen panel open.
        if (id != R.id.action_pen && id != R.id.action_rang_select
                && v.getParent() != colorLayout && v.getParent() != penLayout) {
            hideSubPanels();
        }
        if (id == R.id.action_pen) {
            // The pen button closes the range panel and toggles its own panel.
            if (selectView.getVisibility() == View.VISIBLE) {
                selectView.setVisibility(View.GONE);
            }
            if (morePanel.getVisibility() == View.VISIBLE) {
                morePanel.setVisibility(View.GONE);
            } else {
                morePanel.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.red || id == R.id.yellow || id == R.id.blue || id == R.id.green) {
            selectColor(id);
        } else if (id == R.id.pen_1 || id == R.id.pen_2 || id == R.id.pen_3) {
            selectPen(id, true);
        } else if (id == R.id.action_rang_select) {
            // The range button toggles its own panel and closes the pen panel.
            if (selectView.getVisibility() == View.VISIBLE) {
                selectView.setVisibility(View.GONE);
            } else {
                selectView.setVisibility(View.VISIBLE);
            }
            if (morePanel.getVisibility() == View.VISIBLE) {
                morePanel.setVisibility(View.GONE);
            }
        } else if (id == R.id.stop) {
            if (listener != null) {
                listener.onStop();
            }
        } else if (id == R.id.pause_or_resume) {
            if (listener != null) {
                // The flag flips only when a listener is set, and the listener gets the new value.
                // Starting from true, the first tap passes false and shows the play icon.
                isPause = !isPause;
                listener.onPauseOrResume(isPause);
                if (isPause) {
                    findViewById(R.id.pause_or_resume).setBackgroundResource(R.drawable.ic_class_recorder_pause);
                } else {
                    findViewById(R.id.pause_or_resume).setBackgroundResource(R.drawable.ico_vc_play);
                }
            }
        } else if (id == R.id.action_person) {
            if (listener != null) {
                listener.onPerson();
            }
        } else if (id == R.id.action_screen) {
            if (listener != null) {
                listener.onScreen();
            }
        } else if (id == R.id.prev) {
            if (listener != null) {
                listener.onPrev();
            }
        } else if (id == R.id.next) {
            if (listener != null) {
                listener.onNext();
            }
        } else if (id == R.id.action_clean) {
            if (listener != null) {
                listener.onClean();
            }
        } else if (id == R.id.answer_end) {
            if (listener != null) {
                listener.onAnswerEnd();
            }
        }
    }

    private void selectColor(int id) {
        // Tapping the colour already chosen does nothing and sends no callback.
        if (selectedColor == id) {
            return;
        }
        selectedColor = id;
        int childCount = colorLayout.getChildCount();
        View v = null;
        // Marks only the tapped colour view selected and clears the others.
        for (int i = 0; i < childCount; i++) {
            v = colorLayout.getChildAt(i);
            if (v.getId() == id) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
        Resources resources = getContext().getResources();
        int resId;
        if (id == R.id.red) {
            resId = R.color.vc_paint_read_color;
        } else if (id == R.id.yellow) {
            resId = R.color.vc_paint_yellow_color;
        } else if (id == R.id.blue) {
            resId = R.color.vc_paint_blue_color;
        } else {
            resId = R.color.vc_paint_green_color;
        }
        int color = resources.getColor(resId);
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    private void selectPen(int id, boolean userSelect) {
        if (selectedPen == id) {
            return;
        }
        selectedPen = id;
        if (penTranslationY < 1) {
            penTranslationY = getResources().getDimension(R.dimen.class_recorder_pen_translation_y);
        }
        int childCount = penLayout.getChildCount();
        View v = null;
        // The chosen pen sits at translationY 0 and every other pen is shifted down by
        // penTranslationY; a view is only written when its value differs.
        for (int i = 0; i < childCount; i++) {
            v = penLayout.getChildAt(i);
            float value = ViewCompat.getTranslationY(v);
            if (v.getId() != id) {
                if (value != penTranslationY) {
                    ViewCompat.setTranslationY(v, penTranslationY);
                }
            } else {
                if (value != 0) {
                    ViewCompat.setTranslationY(v, 0);
                }
            }
        }
        float size;
        // pen_1 maps to the small size, pen_2 to the normal size and any other id to the large
        // size.
        if (id == R.id.pen_1) {
            size = getResources().getDimension(R.dimen.vc_paint_small_size);
        } else if (id == R.id.pen_2) {
            size = getResources().getDimension(R.dimen.vc_paint_size);
        } else {
            size = getResources().getDimension(R.dimen.vc_paint_large_size);
        }
        if (listener != null) {
            listener.onPenSizeChanged(size);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onClick keeps the pen panel open for colour and pen taps by checking the tapped view's
        // parent, so those buttons must be direct children of colorLayout and penLayout.
        findViewById(R.id.stop).setOnClickListener(this);
        findViewById(R.id.pause_or_resume).setOnClickListener(this);
        findViewById(R.id.action_rang_select).setOnClickListener(this);
        findViewById(R.id.action_person).setOnClickListener(this);
        findViewById(R.id.action_pen).setOnClickListener(this);

        morePanel = findViewById(R.id.more_panel);
        colorLayout = (LinearLayout) findViewById(R.id.colors);
        findViewById(R.id.red).setOnClickListener(this);
        findViewById(R.id.yellow).setOnClickListener(this);
        findViewById(R.id.green).setOnClickListener(this);
        findViewById(R.id.blue).setOnClickListener(this);

        penLayout = (LinearLayout) findViewById(R.id.pen_layout);
        findViewById(R.id.pen_1).setOnClickListener(this);
        findViewById(R.id.pen_2).setOnClickListener(this);
        findViewById(R.id.pen_3).setOnClickListener(this);

        findViewById(R.id.action_screen).setOnClickListener(this);
        findViewById(R.id.action_clean).setOnClickListener(this);

        selectView = findViewById(R.id.select_view);

        prevButton = (ImageView) findViewById(R.id.prev);
        prevButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        prevNextView = findViewById(R.id.prev_or_next);

        barView = findViewById(R.id.bar_view);
        answerView = findViewById(R.id.answer_view);
        // Starts in bar mode, with the answer row hidden.
        answerView.setVisibility(View.GONE);
        answerNameView = (TextView) findViewById(R.id.answer_name);
        findViewById(R.id.answer_end).setOnClickListener(this);
    }
}
