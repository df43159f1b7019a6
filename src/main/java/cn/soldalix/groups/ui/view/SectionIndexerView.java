/*
 * Side index strip that maps a vertical touch position onto one of the characters held in its tag.
 * It reports that character to a KeyEventListener and scrolls a bound ListView to the matching
 * section. bind must be called with the list and its SectionIndexer, and a char array such as
 * sectionChars or specialChars must be set as the tag before touches arrive.
 * SectionOverlayListener is a ready-made listener that shows the touched character, or a label for
 * marker characters, in a TextView and hides it when the finger lifts. The strip also keeps its
 * frame from shrinking below the tallest bottom seen, and reports real changes in its visibility.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * A IndexerView will bring up a section toast, when user touches to the letters stack indexer.
 */
public class SectionIndexerView extends ImageView implements KeyboardCallbacks {

    /**
     * Default key set, read top to bottom. '@' is special-cased on touch to jump to the top, and
     * the overlay shows text resources instead of the raw '@' and '*'.
     */
    public static final char[] sectionChars = new char[]{'@', '*', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'};

    public static final char[] specialChars = new char[]{'!', '~'};

    private int maxHeight;
    private SectionIndexer sectionIndexer;
    private Object[] sections;
    private ListView sectionList;
    private KeyEventListener indexerListener;
    private KeySelectionListener visibilityListener;


    public SectionIndexerView(final Context context) {
        super(context);
    }

    public SectionIndexerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionIndexerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Walks the indexer's sections and stops at the first whose string form occurs in the touched
     * letter. It then selects that section's position, shifted past the list's header views. The
     * section argument is not read; matching is done by text. A negative position from the indexer
     * leaves the list where it is.
     */
    private void scrollToSection(int section, String letter) {
        if (sections == null || sections.length < 1) {
            return;
        }

        int i = 0;
        for (Object s : sections) {
            if (letter.contains(String.valueOf(s))) {
                int position = sectionIndexer.getPositionForSection(i);
                if (position >= 0) {
                    sectionList.setSelection(position + sectionList.getHeaderViewsCount());
                }
                break;
            }

            i++;
        }
    }
    
    private void handleTouch(MotionEvent event, final char[] sections) {
        if (indexerListener == null) {
            return;
        }
        // Divides the height into equal integer slots, one per character. For example, a height of
        // 580 with the 29 default keys gives 20-pixel slots, so y = 45 gives index 2, which is
        // 'A'. Touches dragged above or below the strip give an index out of range and are dropped
        // below.
        int index = (int) (event.getY() / (getHeight() / sections.length));
        if (index >= sections.length || index < 0) {
            return;
        }
        char c = sections[index];
        // The listener hears about every slot touched, before any scrolling, even when no matching
        // section exists.
        indexerListener.onKeyInput(this, index, c);
        switch (c) {
            // '@' jumps to position 0, but only when the list has at least one header view;
            // otherwise nothing scrolls.
            case '@': {
                if (sectionList != null && sectionList.getCount() > 0) {
                    if (sectionList.getHeaderViewsCount() > 0) {
                        sectionList.setSelection(0);
                    }
                }
            }
            break;
            default:
                scrollToSection(index, String.valueOf(c));
                break;
        }
    }

    private void setSectionList(final ListView sectionList) {
        this.sectionList = sectionList;
    }

    public void bind(final SectionIndexer sectionIndexer, final ListView sectionList) {
        setSectionList(sectionList);
        setSectionIndexer(sectionIndexer);
    }

    public KeyEventListener getIndexerListener() {
        return indexerListener;
    }

    /**
     * Down and move both report a key, so dragging along the strip keeps updating. Up and cancel
     * both end the gesture with onKeyClick, which SectionOverlayListener uses to hide its overlay.
     * All four actions are consumed.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                handleTouch(event, (char[]) getTag());
                return true;
            case MotionEvent.ACTION_MOVE:
                handleTouch(event, (char[]) getTag());
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (indexerListener != null) {
                    indexerListener.onKeyClick(this);
                }
                setPressed(false);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returning false without calling super keeps the old frame. For example, after a frame with
     * bottom 900, a later layout with bottom 600 is ignored, while one with bottom 950 is applied
     * and raises the limit.
     */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        if (bottom < maxHeight) {
            // ignore frames shorter than the tallest one seen so far
            return false;
        }
        maxHeight = bottom;
        return super.setFrame(left, top, right, bottom);
    }

    public void setIndexerListener(KeyEventListener indexerListener) {
        this.indexerListener = indexerListener;
    }

    public void setOnVisibilityChangeListener(KeySelectionListener listener) {
        this.visibilityListener = listener;
    }

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
        this.sections = sectionIndexer.getSections();
    }

    @Override
    public void setVisibility(int visibility) {
        // Compared before super changes it, so the listener fires only on a real change and
        // receives the new visibility value.
        boolean visibilityChanged = visibility != getVisibility();
        super.setVisibility(visibility);

        if (visibilityChanged && visibilityListener != null) {
            visibilityListener.onKeySelected(this, visibility);
        }
    }

    /**
     * Overlay listener driven by the strip's touch gesture. Each key input cancels any pending
     * hide, shows the view and sets its text. The end of the gesture hides it after
     * hideDelayMillis, or at once when that value is zero or less.
     */
    public static class SectionOverlayListener implements KeyEventListener {

        private TextView overlayView;

        private int hideDelayMillis;

        private Runnable hideRunnable;

        public SectionOverlayListener(final TextView v, int hideDelayMillis) {
            this.overlayView = v;
            this.hideDelayMillis = hideDelayMillis;
            // The hide runnable is built only for a positive delay, and it is posted or removed
            // only under the same check.
            if (hideDelayMillis > 0) {
                hideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        hideOverlay();
                    }
                };
            }
        }

        private void hideOverlay() {
            overlayView.setVisibility(GONE);
        }

        @Override
        public void onKeyClick(View view) {
            if (overlayView == null) {
                return;
            }

            if (hideDelayMillis > 0) {
                overlayView.postDelayed(hideRunnable, hideDelayMillis);
            } else {
                hideOverlay();
            }
        }

        @Override
        public void onKeyInput(View view, int position, char letter) {

            if (overlayView == null) {
                return;
            }

            if (hideDelayMillis > 0) {
                overlayView.removeCallbacks(hideRunnable);
            }

            if (overlayView.getVisibility() != VISIBLE) {
                overlayView.setVisibility(VISIBLE);
            }


            // '@', '*', '!' and '~' are shown as string resources instead of the raw character;
            // every other character is shown as itself.
            switch (letter) {
                case '@':
                    overlayView.setText(R.string.list_section_search);
                    break;
                case '*':
                case '!':
                    overlayView.setText(R.string.list_section_teacher_tip);
                    break;
                case '~':
                    overlayView.setText(R.string.student_char);
                    break;
                default:
                    overlayView.setText(String.valueOf(letter));
                    break;
            }
        }
    }
}
