/*
 * Reads only the state of a reward, as a string.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A reward given with a message and its review state.
 */
public class RewardInfo {

    private String state;

    public String getState() {
        return state;
    }
}
