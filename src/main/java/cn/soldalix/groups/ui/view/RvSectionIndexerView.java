/*
 * Acts as a touch strip of index characters beside a RecyclerView. The vertical touch position
 * picks a character from the char array stored as the view's tag, reports it to the key listener,
 * and scrolls the list to the matching section of a SectionIndexer. attach must run before touches
 * can scroll anything, and touches are ignored while no key listener is set. The view also refuses
 * to shrink from the bottom and reports real visibility changes to a listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SectionIndexer;

public class RvSectionIndexerView extends ImageView implements KeyboardCallbacks{

    /**
     * Index characters in strip order; '@' jumps to the top of the list instead of a section
     * lookup.
     */
    public static final char[] LETTERS = new char[]{'@','*','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','#'};
    public static final char[] EXTRA_SYMBOLS =new char[] { '!', '~' } ;

    /**
     * Sections are read once when the indexer is set, so a later change in the indexer's sections
     * is seen only after setSectionIndexer runs again.
     */
    private Object[] sections;
    /**
     * This is the largest frame bottom accepted so far, and it only grows.
     */
    private int lastBottom;

    private RecyclerView recyclerView;
    private SectionIndexer indexer;

    private KeyboardCallbacks.KeyEventListener indexerListener;
    private KeyboardCallbacks.KeySelectionListener visibilityListener;

    public RvSectionIndexerView(Context context) {
        super(context);
    }

    public RvSectionIndexerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RvSectionIndexerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void scrollToSection(int column, String key){

        if (sections == null || sections.length < 1){
            return;
        }

        int i = 0;
        // Finds the first section whose string form occurs in the key and scrolls to that
        // section's first position; a negative position is skipped, and no match means no scroll.
        for(Object object : sections){
            if(key.contains(String.valueOf(object))){
                int position = indexer.getPositionForSection(i);
                if (position >= 0) {
                    recyclerView.scrollToPosition(position);
                }
                break;
            }
            i++;
        }
    }

    private void dispatchTouch(MotionEvent event, char[] container){

        if (indexerListener == null){
            return;
        }

        // The strip height is split into equal integer slots, one per character. Example: height
        // 580 with the 29 LETTERS gives 20-pixel slots, so y = 65 picks slot 3, 'B'. An index
        // outside the array is dropped.
        int width =  (int) (event.getY() / (getHeight() / container.length));
        if (width < container.length && width >= 0) {
            char c = container[width];
            // The listener hears every picked character, including '@', before any scroll happens.
            indexerListener.onKeyInput(this, width,c);
            switch (c) {
                case '@':
                    // Scrolls to the top only when the list has child views.
                    if (recyclerView != null && recyclerView.getChildCount() > 0) {
                        recyclerView.scrollToPosition(0);
                    }
                    break;

                default:
                    scrollToSection(width, String.valueOf(c));
                    break;
            }
        }
    }

    private void setSectionList(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void attach(SectionIndexer indexer, RecyclerView recyclerView){
        setSectionList(recyclerView);
        setSectionIndexer(indexer);
    }

    /**
     * attach must have set the RecyclerView first.
     */
    public RecyclerView.Adapter getAdapter(){
        return recyclerView.getAdapter();
    }

    public KeyboardCallbacks.KeyEventListener getIndexerListener() {
        return indexerListener;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean result;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // The tag must hold a char[]. Down and move both pick a character, so dragging
                // along the strip scrolls as the finger passes each one.
                dispatchTouch(event, (char[]) getTag());
                result = true;
                break;
            // Lifting or cancelling calls onKeyClick when a listener is set, and always clears the
            // pressed state.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(indexerListener != null){
                    indexerListener.onKeyClick(this);
                }
                setPressed(false);
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                dispatchTouch(event, (char[]) getTag());
                result = true;
                break;
            default:
                result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {

        // A frame whose bottom lies above the largest bottom seen is refused and not applied, so
        // the view keeps its earlier extent instead of shrinking from below.
        if (bottom < lastBottom){
            return false;
        }
        lastBottom = bottom;
        return super.setFrame(left, top, right, bottom);
    }

    public void setIndexerListener(KeyboardCallbacks.KeyEventListener indexerListener) {
        this.indexerListener = indexerListener;
    }

    public void setOnVisibilityChangeListener(KeyboardCallbacks.KeySelectionListener listener){
        this.visibilityListener = listener;
    }

    public void setSectionIndexer(SectionIndexer indexer){
        this.indexer = indexer;
        sections = indexer.getSections();
    }

    @Override
    public void setVisibility(int visibility) {

        // The listener fires only when visibility really changes, gets the new value, and is
        // called after the change has been applied.
        boolean changed = visibility != getVisibility();
        super.setVisibility(visibility);

        if (changed && visibilityListener != null){
            visibilityListener.onKeySelected(this, visibility);
        }
    }
}
