/*
 * Holds the Retrofit Call given to its constructor in a private field.
 */
package cn.soldalix.groups.utils;

import retrofit2.Call;

/**
 * 用于保存retrofit Call
 */
public class CallHolder {

    private Call call;

    public CallHolder(Call call) {
        this.call = call;
    }
}
