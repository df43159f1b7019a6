/*
 * Reads and writes pen dots as fixed 20-byte records. `decode` splits a buffer into as many whole
 * records as it holds, reading each field as an unsigned byte and an 8-byte big-endian timestamp.
 * `encode` writes one dot back in the same layout. `ab_x` and `ab_y` are not stored in a record;
 * `decode` recomputes them from `x`/`fx` and `y`/`fy`.
 */
package cn.soldalix.hardware.pen.cache;

import com.midera.tqlpencomm.Dot;

import java.util.ArrayList;
import java.util.List;

/**
 * 点编解码
 */

public class DotCodec {

    /**
     * Twelve one-byte fields (offsets 0 to 11) plus an 8-byte timestamp (offsets 12 to 19) give 20
     * bytes per record.
     */
    private static int RECORD_SIZE = 20;

    /**
     * The index is the enum ordinal that `encode` writes, so it must lie within
     * `DotType.values()`; a larger value throws `ArrayIndexOutOfBoundsException`.
     */
    public static Dot.DotType toDotType(int index) {
        return Dot.DotType.values()[index];
    }

    public static List<Dot> decode(byte[] receive) {
        List<Dot> dots = new ArrayList<>();
        // A null buffer, or one shorter than a single record, gives an empty list rather than an
        // error.
        if (receive == null || receive.length < RECORD_SIZE) {
            return dots;
        }
        //取整数个数量
        int remainder = receive.length % RECORD_SIZE;
        // Trailing bytes that do not fill a whole record are skipped. For example, a 45-byte
        // buffer has remainder 5, so `loop` is 40 and exactly two dots are decoded.
        int loop = remainder == 0 ? receive.length : receive.length - remainder;
        for (int i = 0; i < loop; i += RECORD_SIZE) {
            Dot dot = new Dot();

            // Masking with 0xff reads each byte as 0 to 255 instead of a signed -128 to 127.
            dot.Counter = ((int) receive[i]) & 0xff;
            dot.BookID = ((int) receive[i + 1]) & 0xff;
            dot.PageID = ((int) receive[i + 2]) & 0xff;
            dot.SectionID = ((int) receive[i + 3]) & 0xff;
            dot.OwnerID = ((int) receive[i + 4]) & 0xff;
            dot.angle = ((int) receive[i + 5]) & 0xff;
            dot.force = ((int) receive[i + 6]) & 0xff;
            dot.x = ((int) receive[i + 7]) & 0xff;
            dot.y = ((int) receive[i + 8]) & 0xff;
            dot.fx = ((int) receive[i + 9]) & 0xff;
            dot.fy = ((int) receive[i + 10]) & 0xff;
            dot.type = toDotType(((int) receive[i + 11]) & 0xff);
            //转换成绝对坐标
            dot.ab_x = Dot.toAbsolute(dot.x, dot.fx);
            dot.ab_y = Dot.toAbsolute(dot.y, dot.fy);
            // Byte 12 is the most significant byte. Each byte is masked before it is widened to
            // long, so sign bits cannot spread into the higher bytes.
            dot.timelong = 0L + ((long) (((int) receive[i + 12]) & 0xff) << 56) + ((long) (((int) receive[i + 13]) & 0xff) << 48)
                    + ((long) (((int) receive[i + 14]) & 0xff) << 40) + ((long) (((int) receive[i + 15]) & 0xff) << 32)
                    + ((long) (((int) receive[i + 16]) & 0xff) << 24) + ((long) (((int) receive[i + 17]) & 0xff) << 16)
                    + ((long) (((int) receive[i + 18]) & 0xff) << 8) + (((int) receive[i + 19]) & 0xff);
            dots.add(dot);
        }
        return dots;
    }

    /**
     * Writes the same layout that `decode` reads. Each int field keeps only its low 8 bits, so a
     * value above 255 does not come back unchanged. Both `dot` and `dot.type` must be non-null.
     */
    public static byte[] encode(Dot dot) {
        byte[] receive = new byte[RECORD_SIZE];
        receive[0] = (byte) dot.Counter;
        receive[1] = (byte) dot.BookID;
        receive[2] = (byte) dot.PageID;
        receive[3] = (byte) dot.SectionID;
        receive[4] = (byte) dot.OwnerID;
        receive[5] = (byte) dot.angle;
        receive[6] = (byte) dot.force;
        receive[7] = (byte) dot.x;
        receive[8] = (byte) dot.y;
        receive[9] = (byte) dot.fx;
        receive[10] = (byte) dot.fy;
        receive[11] = (byte) (dot.type.ordinal());

        long timeLong = dot.timelong;
        // Shifting right and casting to byte keeps bits 56 to 63 first and bits 0 to 7 last, which
        // matches the big-endian order in `decode`.
        receive[12] = (byte) (timeLong >> 56);
        receive[13] = (byte) (timeLong >> 48);
        receive[14] = (byte) (timeLong >> 40);
        receive[15] = (byte) (timeLong >> 32);
        receive[16] = (byte) (timeLong >> 24);
        receive[17] = (byte) (timeLong >> 16);
        receive[18] = (byte) (timeLong >> 8);
        receive[19] = (byte) (timeLong);
        return receive;
    }
}
