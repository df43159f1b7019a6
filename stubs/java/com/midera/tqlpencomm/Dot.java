// Stand-in for part of the smart-pen SDK com.midera.tqlpencomm, which no registry serves.
package com.midera.tqlpencomm;

/**
 * One point the smart pen reports: the page it is on (section, owner, book, page), its position as
 * whole units plus a fractional part (x/fx, y/fy), pressure, angle, time and whether the pen went
 * down, moved or went up. ab_x/ab_y hold the position as one float.
 */
public class Dot {

    public enum DotType {
        PEN_DOWN, PEN_MOVE, PEN_UP
    }

    public int Counter;
    public int SectionID;
    public int OwnerID;
    public int BookID;
    public int PageID;
    public long timelong;
    public int x;
    public int y;
    public int fx;
    public int fy;
    public int force;
    public int angle;
    public DotType type;
    public float ab_x;
    public float ab_y;

    public Dot() {
    }

    public Dot(int counter, int sectionId, int ownerId, int bookId, int pageId, long timelong,
               int x, int y, int fx, int fy, int force, int angle, DotType type) {
        this.Counter = counter;
        this.SectionID = sectionId;
        this.OwnerID = ownerId;
        this.BookID = bookId;
        this.PageID = pageId;
        this.timelong = timelong;
        this.x = x;
        this.y = y;
        this.fx = fx;
        this.fy = fy;
        this.force = force;
        this.angle = angle;
        this.type = type;
        this.ab_x = toAbsolute(x, fx);
        this.ab_y = toAbsolute(y, fy);
    }

    /** Whole units plus the fractional part, which the pen sends in hundredths. */
    public static float toAbsolute(int whole, int fraction) {
        return whole + fraction / 100f;
    }
}
