/*
 * Wraps a cursor so the value getters read rows in reverse order: before each read the wrapper
 * moves to the mirrored row, reads, then moves back. Position, moves and count stay those of the
 * wrapped cursor; only the six overridden getters see the flipped order.
 */
package cn.soldalix.groups.utils;

import android.database.Cursor;
import android.database.CursorWrapper;

public class ReversedCursor extends CursorWrapper {
    private Cursor cursor;

    public ReversedCursor(Cursor cursor) {
        super(cursor);
        this.cursor = cursor;
    }

    private void flipPosition() {
        int pos = getPosition();
        // With 5 rows, position 1 maps to row 3, while the middle row 2 maps to itself, so no move
        // is made.
        int flippedPos = getCount() - pos - 1;
        if (flippedPos != pos) moveToPosition(flippedPos);
    }

    private void unflipPosition() {
        // The mapping is its own inverse, so a second flip returns to where the read started, for
        // example row 3 back to 1.
        flipPosition(); //reset position
    }

    // Now override each accessor method that needs to take row position into account
    @Override
    public byte[] getBlob(int columnIndex) {
        flipPosition();
        byte[] ret = super.getBlob(columnIndex);
        unflipPosition();
        return ret;
    }

    @Override
    public double getDouble(int columnIndex) {
        flipPosition();
        double ret = super.getDouble(columnIndex);
        unflipPosition();
        return ret;
    }

    @Override
    public int getInt(int columnIndex) {
        flipPosition();
        int ret = super.getInt(columnIndex);
        unflipPosition();
        return ret;
   }

    @Override
    public long getLong(int columnIndex) {
        flipPosition();
        long ret = super.getLong(columnIndex);
        unflipPosition();
        return ret;
    }

    @Override
    public short getShort(int columnIndex) {
        flipPosition();
        short ret = super.getShort(columnIndex);
        unflipPosition();
        return ret;
    }

    @Override
    public String getString(int columnIndex) {
        flipPosition();
        String ret = super.getString(columnIndex);
        unflipPosition();
        return ret;
    }
}
