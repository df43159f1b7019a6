package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A model character for pen practice: its picture (base64 PNG) and its lattice, size by size
 * cells row by row.
 */
public class FontResp extends BaseResp {

    public Font font;

    public static class Font {
        public String image;
        public List<Integer> lattice;
    }
}
