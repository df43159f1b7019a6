/*
 * Adds a ret code to BaseResult and prints it together with total_score.
 */
package cn.soldalix.groups.logic.transport.data;

public class ScoreResult extends BaseResult {

    public int ret;

    @Override
    public String toString() {
        return "返回值：" + ret + "，" + "总分：" + total_score;
    }

}
