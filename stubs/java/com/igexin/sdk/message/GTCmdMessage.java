/*
 * Stand-in for com.igexin.sdk.message.GTCmdMessage, the Getui push SDK's command result (not
 * served by any registry): which action it answers.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {

    private int action;

    public int getAction() {
        return action;
    }
}
