/*
 * Splits a file into numbered 64-byte chunks and wraps one chunk at a time into a framed packet
 * with a one-byte additive checksum. The single shared instance keeps the chunk map from the last
 * successful splitChunks call, so splitChunks must run before buildPacket. A later split replaces
 * the map for every caller.
 */
package cn.soldalix.hardware.band;

import android.util.Log;

import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.HexUtil;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组包处理类
 */
public class PacketBuilder {

    public static PacketBuilder getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        private static final PacketBuilder INSTANCE = new PacketBuilder();
    }

    /**
     * Maps chunk index to bytes. It is null until splitChunks succeeds.
     */
    private Map<Integer, byte[]> chunks;

    //合并bytebuffer
    private static byte[] joinBuffers(List<byte[]> list, int totalLength) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(totalLength);
        for (byte[] bytes : list) {
            byteBuffer.put(bytes);
        }
        return byteBuffer.array();
    }

    /**
     * Adds every byte as an unsigned value and keeps the low 8 bits, e.g. 0xFF and 0x02 sum to
     * 257, giving 0x01. The sum ignores order, so the fields can be added in a different order
     * than they are sent.
     */
    private static byte[] checksum(byte[] data, byte[] structId, byte[] blockId, byte[] length) {
        ByteBuffer buff = ByteBuffer.allocate(
                data.length + structId.length + blockId.length + length.length
        );
        Integer clen = 0;
        buff.put(data);
        buff.put(structId);
        buff.put(blockId);
        buff.put(length);
        byte[] bytes = buff.array();

        for (byte byt : bytes) {
            clen = clen + (byt & 0xFF);
        }

        return new byte[]{(byte) (clen & 0xFF)};
    }

    /**
     * 读取本地文件数据
     *
     * @param filePath
     * @return
     */
    public static byte[] readFile(String filePath) {
        FileInputStream fis = null;
        FileChannel fc = null;
        byte buff[] = null;
        try {
            fis = new FileInputStream(filePath);
            fc = fis.getChannel();
            // The buffer is sized to the whole file, and reading repeats until the channel returns
            // no more bytes. Any failure makes the method return null.
            ByteBuffer bb = ByteBuffer.allocate((int) fc.size());
            while (fc.read(bb) > 0) {
            }
            buff = bb.array();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(fc);
            FileUtil.closeQuietly(fis);
        }
        return buff;
    }

    /**
     * Example: 150 bytes give chunks 0 and 1 of 64 bytes and chunk 2 of 22 bytes. A multiple of
     * 64, such as 128, still adds a final empty chunk 2. If the file cannot be read, the exception
     * is caught and null is returned, and the previous map stays.
     */
    public Map<Integer, byte[]> splitChunks(String filePath) {
        try {
            byte[] bytes = readFile(filePath);
            int length = bytes.length;
            Double d = Math.floor(length / 64.0);
            //整数部分
            Double integerPart = d * 64;
            //小数部分
            Double decimalPart = length - integerPart;

            chunks = new HashMap<Integer, byte[]>();

            for (int i = 0; i < d; i++) {
                byte[] range = Arrays.copyOfRange(bytes, i * 64, (i + 1) * 64);
                chunks.put(i, range);
            }

            byte[] decimal = new byte[decimalPart.intValue()];

            System.arraycopy(bytes, integerPart.intValue(), decimal, 0, decimalPart.intValue());

            chunks.put(d.intValue(), decimal);

            return chunks;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 包结构：标志位 6BB6、数据包序号、数据包长度、数据、校验位
     */
    public byte[] buildPacket(int blockId) {
        List<byte[]> list = new ArrayList<byte[]>();
        // An unknown block id returns null.
        byte[] bytes = chunks.get(blockId);
        if (bytes == null) {
            return null;
        }
        byte[] structId = HexUtil.hexToBytes("6BB6");
        // The block id becomes two big-endian bytes, e.g. 300 gives 0x01 0x2C. Any higher bits are
        // dropped.
        byte[] id = new byte[]{(byte) ((blockId >> 8) & 0xFF), (byte) (blockId & 0xFF)};
        // The frame adds 2 flag bytes, 2 id bytes, 1 length byte and 1 checksum byte, 6 in all.
        // This byte therefore equals the packet size, e.g. 70 for a full 64-byte chunk, and it
        // wraps above 255.
        byte[] len = new byte[]{(byte) ((bytes.length + 6) & 0xFF)};
        byte[] data = bytes;
        //构建校验位
        byte[] end = PacketBuilder.checksum(data, structId, id, len);

        list.add(structId);
        list.add(id);
        list.add(len);
        list.add(data);
        list.add(end);

        int len1 = structId.length + id.length + len.length;

        // The buffer size is exactly the sum of the five parts.
        byte[] result = PacketBuilder.joinBuffers(list, len1 + bytes.length + end.length);

        Log.d("calcPacker:", " 发送的数据 " + HexUtil.bytesToHexString(result));

        return result;
    }
}
