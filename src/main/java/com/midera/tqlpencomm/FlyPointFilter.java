/*
 * Filters a stream of pen dots and drops stray "fly" points before passing the rest on. Each
 * add_point call gives the dot absolute coordinates, appends it to the newest stroke in
 * cache_strokes and to a window of up to three pending dots in cache_points. Once the window holds
 * three dots, detect_fly_point either picks one to drop or lets the oldest be released. A pen-up
 * dot flushes the window, and a pen-down dot that arrives without a prior pen-up flushes it behind
 * a synthesized pen-up. Every distance threshold scales with max_limit_dist, which is re-derived
 * from the average segment length of cached strokes.
 */
package com.midera.tqlpencomm;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FlyPointFilter {

    private static final Dot.DotType penUpType = Dot.DotType.PEN_UP;
    private static final Dot.DotType penMoveType = Dot.DotType.PEN_MOVE;
    private static final Dot.DotType penDownType = Dot.DotType.PEN_DOWN;

    private String tag;
    /**
     * in_points counts dots given to correct_point and out_points sums the list sizes given to
     * flush_points; both are used only in the periodic log.
     */
    private int in_points, out_points;
    /**
     * avg_stroke_dist is a mean segment length with a floor of 5, and max_limit_dist is ten times
     * it (50 by default); every threshold in detect_fly_point derives from max_limit_dist.
     */
    private double avg_stroke_dist, max_limit_dist;
    /**
     * Pending dots not yet returned, oldest first; add_point keeps at most three here.
     */
    private List<Dot> cache_points;
    /**
     * Point lists per stroke, used for the adaptive distance average; when a dot is dropped from
     * cache_points, the same dot is cut from the last stroke so both stay aligned.
     */
    private List<List<Dot>> cache_strokes;
    /**
     * Counts flush_points calls so the in/out totals are logged once every 100 calls.
     */
    private int BATCH_COUNTER = 0;

    /**
     * 调整角度
     */
    private static double shift_angle(double angle) {
        // Math.atan2 yields values in (-π, π], so adding 2π maps them into [0, 2π); for example
        // -π/2 becomes 3π/2.
        return (angle < 0) ? angle + 2 * Math.PI : angle;
    }

    /**
     * 求两点之间的距离
     */
    private static double dist(Dot p1, Dot p2) {
        double dx = p1.ab_x - p2.ab_x;
        double dy = p1.ab_y - p2.ab_y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 求从P2指向P1的线段与X轴所成的角
     */
    private static double computer_angle(Dot p1, Dot p2) {
        // atan2 takes y before x, giving the direction of the vector from p2 to p1.
        return Math.atan2(
                p1.ab_y - p2.ab_y,
                p1.ab_x - p2.ab_x
        );
    }

    private static boolean is_angle_valid(double angle_01, double angle_12, double angle_range) {
        // The 0.698... radians passed by callers equals the 40 degrees named in the inline
        // comments.
        return (Math.abs(angle_01 - angle_12) > angle_range);
    }

    /**
     * 检测飞点
     */
    private int detect_fly_point(Dot p0, Dot p1, Dot p2) {
        // make some decisions about which point to remove: 0, 1, 2 or nothing
        // dist_02表示的是相邻三点中首尾点之间的距离
        double dist_01 = dist(p0, p1);
        // Returns the index in the three-dot window to drop (0, 1 or 2), or -1 to keep all three;
        // the checks run in order and the first that returns wins.
        double dist_02 = dist(p0, p2);
        double dist_12 = dist(p1, p2);
        double angle_01 = shift_angle(computer_angle(p0, p1));
        double angle_02 = shift_angle(computer_angle(p0, p2));
        double angle_12 = shift_angle(computer_angle(p1, p2));
        Log.i("Te", "detect_fly_point [value] dist_01:" + dist_01 + ", dist_02:" + dist_02 + ", dist_12:" + dist_01);

        Log.i("Te", "detect_fly_point [value] angle_01:" + angle_01 + ", angle_02:" + angle_02 + ", angle_12:" + angle_12);
        // With the default max_limit_dist of 50 this gives near_dist 25, long_dist 200 and
        // longlong_dist 400.
        double near_dist = max_limit_dist / 2;
        double long_dist = max_limit_dist * 4;
        double longlong_dist = long_dist * 2;
        Log.i("TEST", "detect_fly_point [value] max_limit_dist:" + max_limit_dist + ", near_dist:" + near_dist + ", longlong_dist:" + long_dist + ", very_longlong_dist:" + longlong_dist);

        if ((p0.type == penDownType) &&
                is_angle_valid(angle_01, angle_12, 0.6981317007977318) &&
                ((dist_01 > max_limit_dist && dist_12 < near_dist && dist_02 > max_limit_dist) ||
                        (dist_01 > long_dist && dist_12 < max_limit_dist && dist_02 > long_dist))
                ) {
            Log.i("TEST3", "1111111111");
            Log.i("TEST2",
                    "detect_fly_point [0], (" + p0.ab_x + "," + p0.ab_y + "),(" + p1.ab_x + "," + p1.ab_y + "),(" + p2.ab_x + "," + p2.ab_y + ")");
            // 如果第一个点为pen_down, 角度 > 40度, 并且下面2种情况之一：
            //（1）第1点到第2、3点距离大于max_limit_dist,第2点到3点小于near_dist
            //（2）第1点到第2、3点距离大于long_dist,第2点到3点小于max_limit_dist
            return 0;
        } else if ((p0.type == penDownType) && (dist_01 < 4 && dist_12 > 4 && dist_02 > 10)
                || (p0.type == penDownType) && (dist_12 > max_limit_dist && dist_02 > max_limit_dist)) {
            Log.i("TEST3", "22222222222");
            Log.i("TEST2",
                    "detect_fly_point [0]111111, (" + p0.ab_x + "," + p0.ab_y + "),(" + p1.ab_x + "," + p1.ab_y + "),(" + p2.ab_x + "," + p2.ab_y + ")"
            );
            Log.i("TEST2",
                    "detect_fly_point [2]111122, (" + dist_01 + ")," +
                            "(" + dist_12 + ")," +
                            "(" + dist_02 + ")" +
                            p2.Counter
            );
        }

        // 如果第二点为 pen_move, 角度 > 40度, 两段距离大于max_limit_dist且第1点到3点小于near_dist
        if ((p1.type == penMoveType) &&
                is_angle_valid(angle_01, angle_12, 0.6981317007977318) &&
                (dist_01 > max_limit_dist && dist_12 > max_limit_dist && dist_02 < near_dist)
                || (                                // 或者不论点的类型与角度，下面2种情况之一：
                (dist_01 > long_dist && dist_12 > long_dist && dist_02 < max_limit_dist)        // （1）两段距离大于long_dist,第1点到3点小于max_limit_dist
                        || (dist_01 > longlong_dist && dist_02 > longlong_dist && dist_12 < near_dist)  // （2）第1点到第2、3点大于longlong_dist,第2点到3点小于near_dist
                )
                ) {
            Log.i("TEST3", "3333333333");
            Log.i("TEST2",
                    "detect_fly_point [1], (" + p0.ab_x + "," + p0.ab_y + "),(" + p1.ab_x + "," + p1.ab_y + "),(" + p2.ab_x + "," + p2.ab_y + ")");
            // Drops the middle dot, for example a spike where both segments exceed 200 but the
            // ends are less than 50 apart.
            return 1;
        }

        // Logs only, and only once at least three strokes are cached.
        if ((p2.type == penMoveType) && (dist_02 > max_limit_dist) && (cache_strokes.size() >= 3)) {
            Log.i("TEST3", "5555555555");
            Log.i("TEST2",
                    "detect_fly_point [2]111111, (" + p0.ab_x + "," + p0.ab_y + "),(" + p1.ab_x + "," + p1.ab_y + "),(" + p2.ab_x + "," + p2.ab_y + ")");
        }

        // A far third dot right after a pen-down is treated as the stray one and dropped.
        if ((p0.type == penDownType) && (p2.type == penMoveType) && (dist_02 > max_limit_dist)) {
            Log.i("TEST3", "6666666666");
            Log.i("TEST2",
                    " new ==========detect_fly_point [2]111111, (" + p0.ab_x + "," + p0.ab_y + "),(" + p1.ab_x + "," + p1.ab_y + "),(" + p2.ab_x + "," + p2.ab_y + ")");
            return 2;
        }
        // 如果最后一点为笔抬起, 第1点到第2点很近而到第3点较远, 只记录日志
        if ((p2.type == penUpType) && (dist_01 < 4) && (dist_12 > 4) && (dist_02 > 10)) {
            Log.i("TEST3", "77777777777");
            Log.i("TEST2",
                    "detect_fly_point [2]111111, (" + p0.ab_x + "," + p0.ab_y + "),(" + p1.ab_x + "," + p1.ab_y + "),(" + p2.ab_x + "," + p2.ab_y + ")");
            Log.i("TEST2",
                    "detect_fly_point [2]111122, (" + dist_01 + ")," +
                            "(" + dist_12 + ")," +
                            "(" + dist_02 + ")" +
                            p2.Counter
            );
        }

        // Same geometry as the first check, but for a window that starts mid-stroke, so the first
        // dot is dropped.
        if ((p0.type == penMoveType) &&
                is_angle_valid(angle_01, angle_12, 0.6981317007977318) &&
                (dist_01 > max_limit_dist && dist_12 < near_dist && dist_02 > max_limit_dist)
                ) {
            Log.i("TEST3", "88888888888");
            Log.i("TEST2",
                    "find three points all over is pen_move------(dist_01 = " + dist_01 + ") > 50, " +
                            "(dist_12 = " + dist_12 + ") >25, " +
                            "(dist_02 = " + dist_02 + ") > 50");
            return 0;
        }
        // No pattern matched, so the window is kept whole.
        return -1;
    }

    /**
     * correct a point info
     */
    private Dot correct_point(Dot pt) {
        // Mutates the caller's dot in place and returns that same object.
        in_points++;
        pt.ab_x = Dot.toAbsolute(pt.x, pt.fx);
        pt.ab_y = Dot.toAbsolute(pt.y, pt.fy);
        return pt;
    }

    public FlyPointFilter() {
        tag = "ocr";
        in_points = 0;
        out_points = 0;
        avg_stroke_dist = 5;
        // Starts at 50 until at least three strokes are cached and a pen-down triggers a
        // re-average.
        max_limit_dist = 10 * avg_stroke_dist;
        cache_points = new ArrayList<Dot>();
        cache_strokes = new ArrayList<List<Dot>>();
    }

    private static double average_stroke_dist(List<List<Dot>> cache_strokes) {
        double avg_dist = 0;
        int N = 0;
        // Averages every consecutive-pair distance across all cached strokes; for example a stroke
        // (0,0),(3,4),(3,10) has segments 5 and 6, giving 5.5. Single-dot strokes add nothing, and
        // zero segments yield 0.
        for (int i = 0; i < cache_strokes.size(); i++) {
            final List<Dot> stroke = cache_strokes.get(i);
            for (int j = 1; j < stroke.size(); j++) {
                avg_dist += dist(stroke.get(j - 1), stroke.get(j));
                N++;
            }
        }
        return (N > 0) ? (avg_dist / N) : 0;
    }

    private static Dot copy_point(Dot pt) {
        // Emitted dots are new Dot objects, so later type or force edits on cached dots are made
        // on different instances.
        return new Dot(pt.Counter, pt.SectionID, pt.OwnerID, pt.BookID, pt.PageID, pt.timelong, pt.x, pt.y, pt.fx, pt.fy, pt.force, pt.angle, pt.type);
    }

    private List<Dot> flush_points(List<Dot> result) {
        List<Dot> ret = new ArrayList<Dot>();
        for (Dot pt : result) {
            ret.add(copy_point(pt));
        }
        // Counts the incoming list size even when flush_points is applied to a list it already
        // produced.
        out_points += result.size();
        BATCH_COUNTER++;
        if (BATCH_COUNTER % 100 == 0) {
            Log.i(tag, "detect_fly_point, in_points:" + in_points + ", out_points:" + out_points);
        }
        return ret;
    }

    // point flow: in -> cache_ponts -> result
    public List<Dot> add_point(Dot pt) {
        // Returns the dots released by this call, often an empty list, while a window of up to
        // three newer dots is held back.
        final Dot cur_point = correct_point(pt);                // 校正pt点

        Log.i(tag, "correct_point,max_limit_dist:" + max_limit_dist +
                ", ab_x:" + cur_point.ab_x +
                ", ab_y:" + cur_point.ab_y);

        List<Dot> result = new ArrayList<Dot>();
        if (cur_point.type == penDownType) { // if stroke begin
            // A new pen-down while the last cached dot is not a pen-up closes the previous stroke
            // with a copy of that dot retyped as pen-up, and flushes everything cached.
            if (cache_points.size() > 0 && cache_points.get(cache_points.size() - 1).type != Dot.DotType.PEN_UP) {
                // insert a pen-up point as the stroke end
                Log.i("TEST", "add pen_up-------------");
                final Dot temp_point = copy_point(cache_points.get(cache_points.size() - 1));
                temp_point.type = Dot.DotType.PEN_UP;
                Log.i("TEST", "增加一个PenUP，并且flush111" + "---Counter = " + temp_point.Counter + "----force = " + temp_point.force);
                cache_points.add(temp_point);
                cache_strokes.get(cache_strokes.size() - 1).add(temp_point);
                List<Dot> temp_dots = flush_points(cache_points);
                cache_points.clear();

                // start a new stroke with the pen-down point
                final List<Dot> temp_stroke = new ArrayList<Dot>();
                temp_stroke.add(cur_point);
                cache_strokes.add(temp_stroke);
                Log.i("TEST", "增加一个PenUP，并且flush222" + "------" + "Counter = " + cur_point.Counter + "---force = " + cur_point.force);
                // After the flush, the window restarts with only the pen-down dot; this early
                // return skips the threshold update below.
                cache_points.add(cur_point);
                return flush_points(temp_dots);
            }

            // At a pen-down with three or more strokes cached, recomputes the average before this
            // stroke is added; for example an average of 8 gives max_limit_dist 80, and an average
            // of 3 is raised to 5, giving 50.
            if (cache_strokes.size() >= 3) {    // active the update 动态扩大
                Log.i("TEST", "密集点阵" + "-------------");
                avg_stroke_dist = average_stroke_dist(cache_strokes);
                avg_stroke_dist = (avg_stroke_dist > 5) ? avg_stroke_dist : 5;
                max_limit_dist = 10 * avg_stroke_dist;

                // 更新到平均的长度，不用保存笔画上得点集
                cache_strokes.remove(0);
            }
            final List<Dot> temp_stroke = new ArrayList<Dot>();
            temp_stroke.add(cur_point);
            cache_strokes.add(temp_stroke);
        } else {
            // A non-pen-down dot with no stroke yet still gets a stroke of its own, so later calls
            // can index the last stroke.
            if (cache_strokes.isEmpty()) {
                Log.i("TEST", "cache_strokes.isEmpty()" + "-------------");
                final List<Dot> temp_stroke = new ArrayList<Dot>();
                temp_stroke.add(cur_point);
                cache_strokes.add(temp_stroke);
            } else {
                Log.i("TEST", "cache_strokes.!!!isEmpty()" + "-------------");
                final List<Dot> temp_stroke = cache_strokes.get(cache_strokes.size() - 1);
                temp_stroke.add(cur_point);
            }
        }

        Log.i("TEST", "normal add point---Counter = " + cur_point.Counter + "----force = " + cur_point.force);
        cache_points.add(cur_point);
        if (cache_points.size() == 1) {
            final Dot head_point = cache_points.get(0);
            // A lone pen-up has nothing to close, so it is discarded and also removed from the
            // stroke it was just appended to.
            if (head_point.type == penUpType) {    // drop the point directly，如果是p0为up，则丢弃p0与其前一个点之间的连线
                Log.i("TEST", "detect_fly_point [rm 1], (head_point.Conuter = " + head_point.Counter + "----" + head_point.ab_x + "," + head_point.ab_y + ")");
                cache_points.clear();
                if (!cache_strokes.isEmpty()) {
                    cache_strokes.get(cache_strokes.size() - 1).remove(cache_strokes.get(cache_strokes.size() - 1).size() - 1);
                }
                return flush_points(result);
            }
        } else
        {
            if (cache_points.size() == 2) {
                final Dot head_point = cache_points.get(0);        // 过滤从前答上到第一个点到第二个点一条线的bug
                final Dot cur_point2 = cache_points.get(1);
                // A pen-down followed directly by a far pen-up (for example 60 apart against the
                // default 50) is treated as a false line, so both dots and their whole stroke are
                // discarded.
                if (
                        head_point.type == penDownType &&
                                cur_point2.type == penUpType  &&
                                dist(head_point, cur_point2) > max_limit_dist
                ) {
                    cache_points.clear();
                    cache_strokes.remove(cache_strokes.size() - 1);
                    Log.i("TEST", "detect_fly_point [rm 2], (head_point.Conuter = " + head_point.Counter + "----" + head_point.ab_x + "," + head_point.ab_y + "),(" + cur_point2.ab_x + "," + cur_point2.ab_y + ")");
                    return flush_points(result);    // drop both points
                }
            } else if (cache_points.size() == 3)        // cache_points_num == 3
            {
                final Dot head_point = cache_points.get(0);
                final Dot mid_point = cache_points.get(1);
                final Dot cur_point2 = cache_points.get(2);

                // select which point to drop
                final int sel = detect_fly_point(head_point, mid_point, cur_point2);
                // When a drop is chosen and the window is exactly pen-down, pen-move, pen-up, the
                // whole three-dot stroke is discarded instead.
                if ((sel != -1
                        && head_point.type == penDownType
                        && mid_point.type == penMoveType
                        && cur_point2.type == penUpType
                )
                        ) { // drop all 3 points
                    cache_points.clear();
                    cache_strokes.remove(cache_strokes.size() - 1);
                    Log.i("TEST", "detect_fly_point [rm 3], (head_point.Conuter = " + head_point.Counter + "----" + head_point.ab_x + "," + head_point.ab_y + "),(" + mid_point.ab_x + "," + mid_point.ab_y + "),(" + cur_point2.ab_x + "," + cur_point2.ab_y + ")");
                    return flush_points(result);
                } else if (sel != -1) {    // normal, drop the selected point
                    // Dropping the first dot of a stroke promotes its successor to pen-down;
                    // dropping a trailing pen-up turns the previous dot into a pen-up with zero
                    // force, so stroke boundaries survive.
                    if (cache_points.get(sel).type == penDownType && sel < 3) {
                        Log.i("TEST", "如果删除的是Down点，则置下一个点作为Down点---" + String.valueOf(cache_points.get(sel + 1)));
                        cache_points.get(sel + 1).type = penDownType;
                    } else if (cache_points.get(sel).type == penUpType && sel > 1) {
                        Log.i("TEST", "如果删除的是Up点，则置上一个点作为Up点---" + String.valueOf(cache_points.get(sel - 1)));
                        cache_points.get(sel - 1).type = penUpType;
                        cache_points.get(sel - 1).force = 0;

                    }
                    final List<Dot> temp_stroke = cache_strokes.get(cache_strokes.size() - 1);
                    // 从笔画缓存中剪掉与sel对应的那个点
                    temp_stroke.remove(temp_stroke.size() - (3 - sel));
                    cache_points.remove(sel);
                }
                // With no drop and no pen-up, the oldest dot is released and two stay cached, so
                // each later dot can be judged against its two predecessors.
                if (sel == -1 && cur_point.type != penUpType) {                                // normal, output the head point
                    result.add(cache_points.get(0));
                    Log.i("TEST", "无异常点且非强制刷新，则缓存最前点作为输出---" + result + "---result.size = " + result.size());
                    cache_points.remove(0);
                    return flush_points(result);
                }
            }
        }

        // A pen-up ends the stroke, so every remaining cached dot is released at once, including a
        // window left at two after a drop.
        if (cur_point.type == penUpType) { // pen up, flush cache_points
            result = flush_points(cache_points);
            Log.i("TEST", "强制刷新缓存---" + result + "---result.size = " + result.size());
            cache_points.clear();
            return flush_points(result);
        }
        // Otherwise nothing is released yet, for example after a drop left two dots cached.
        return flush_points(result);
    }
}
