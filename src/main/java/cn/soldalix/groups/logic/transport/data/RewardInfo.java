package cn.soldalix.groups.logic.transport.data;

/**
 * TODO
 */
public class RewardInfo {

    private String state;

    public String getState() {
        return state;
    }
}
