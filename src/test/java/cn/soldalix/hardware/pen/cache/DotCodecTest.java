/*
 * Round-trips pen dots through DotCodec. encode turns each Dot into a fixed 20-byte record, and
 * decode reads back as many whole records as the bytes hold, so a partial record at the end is
 * dropped. The checks cover book and page ids, dot type, timestamp and coordinates.
 */
package cn.soldalix.hardware.pen.cache;

import static org.junit.Assert.assertEquals;

import com.midera.tqlpencomm.Dot;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * A cached pen page is the pen's dots as 20-byte records one after another; reading it back gives
 * the same strokes, and a cut-off record at the end is left out.
 */
public class DotCodecTest {

    @Test
    public void pageFileReadsBackTheDotsWrittenToIt() throws Exception {
        Dot down = new Dot(1, 3, 27, 100, 7, 1700000000123L, 40, 60, 25, 50, 200, 12, Dot.DotType.PEN_DOWN);
        Dot up = new Dot(2, 3, 27, 100, 7, 1700000000456L, 41, 61, 0, 75, 0, 12, Dot.DotType.PEN_UP);
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        page.write(DotCodec.encode(down));
        page.write(DotCodec.encode(up));
        // 20 + 20 + 3 = 43 bytes; only two whole records fit, so the 3 trailing bytes must give no
        // dot.
        page.write(new byte[]{1, 2, 3}); // a record cut off mid-write

        List<Dot> dots = DotCodec.decode(page.toByteArray());

        assertEquals(2, dots.size());
        Dot first = dots.get(0);
        assertEquals(100, first.BookID);
        assertEquals(7, first.PageID);
        assertEquals(Dot.DotType.PEN_DOWN, first.type);
        assertEquals(1700000000123L, first.timelong);
        // The coordinates are floats, so they are compared within 0.001.
        assertEquals(40.25f, first.ab_x, 0.001f);
        assertEquals(60.5f, first.ab_y, 0.001f);
        assertEquals(Dot.DotType.PEN_UP, dots.get(1).type);
        assertEquals(1700000000456L, dots.get(1).timelong);
    }
}
