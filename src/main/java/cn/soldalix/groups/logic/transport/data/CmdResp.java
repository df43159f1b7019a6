/*
 * Command reply with a code, message, command code and sub code.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

public class CmdResp {
    public static final int CODE_SUCCESS = 1;
    public int code;
    public String msg;
    public Integer cmd;//命令代码

    public Integer sub_code;

    /**
     * Gives an EmptyResp and catches nothing, so malformed JSON throws to the caller.
     */
    public static EmptyResp parse(String json) {
        return GsonUtil.getGson().fromJson(json, EmptyResp.class);
    }
}
