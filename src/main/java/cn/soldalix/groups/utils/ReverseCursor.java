/*
 * Mirrors every position through one mapping, count - 1 - position, which is its own inverse and
 * so converts in both directions. Every move method funnels into moveToPosition, which maps the
 * requested reversed index to the wrapped one. getPosition maps the wrapped position back.
 */
package cn.soldalix.groups.utils;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor that presents the rows of another in reverse order (its position 0 is the wrapped
 * cursor's last row), so a list queried newest-first can be shown oldest-first.
 */
public class ReverseCursor extends CursorWrapper {

    public ReverseCursor(Cursor cursor) {
        // With 5 rows, the wrapped cursor sits at 5, which reads back as -1, before the first
        // reversed row.
        super(cursor);
        // Before the first reversed row = after the wrapped cursor's last row.
        super.moveToPosition(getCount());
    }

    private int toWrapped(int position) {
        // With 5 rows, reversed 0 is wrapped 4 and reversed 4 is wrapped 0; -1 and 5 swap the same
        // way.
        return getCount() - 1 - position;
    }

    @Override
    public int getPosition() {
        return toWrapped(super.getPosition());
    }

    @Override
    public boolean moveToPosition(int position) {
        return super.moveToPosition(toWrapped(position));
    }

    @Override
    public boolean move(int offset) {
        // Relative moves go through the reversed getPosition, so moveToNext walks the wrapped
        // cursor backwards.
        return moveToPosition(getPosition() + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(getPosition() + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(getPosition() - 1);
    }

    @Override
    public boolean isFirst() {
        return getCount() > 0 && getPosition() == 0;
    }

    @Override
    public boolean isLast() {
        return getCount() > 0 && getPosition() == getCount() - 1;
    }

    @Override
    public boolean isBeforeFirst() {
        // An empty cursor counts as both before first and after last.
        return getCount() == 0 || getPosition() < 0;
    }

    @Override
    public boolean isAfterLast() {
        return getCount() == 0 || getPosition() >= getCount();
    }
}
