/*
 * Interface for a component that takes data of type T or text and reports command metadata and
 * boolean results through its registered callbacks.
 */
package cn.soldalix.architecture.streaming_console;

import cn.soldalix.groups.logic.transport.data.CmdResp;

public interface ConsoleCallback<T>{
    interface MetaCallback{
        void onMeta(CmdResp resp);
    }
    interface BooleanCallback{
        void onResult(boolean flag);
    }

    void setMetaCallback(MetaCallback callback);

    void setBooleanCallback(BooleanCallback callback);

    void setData(T t);

    void setText(String text);
}
