/*
 * Process-wide helper around one `PenCommAgent`. `getPenComm` creates the agent lazily, together
 * with a `PenSignalImpl`, and registers a dynamic proxy as the agent's callback. Every callback is
 * posted to the `AsyncTaskManager` handler and then delivered first to the `PenSignalImpl` and
 * then to each registered listener. `connect` needs `getPenComm` (or `getPenCallback`) to have run
 * first; otherwise it returns false. `connect` and `disconnect` track the current device and a 1/0
 * connect state.
 */
package cn.soldalix.hardware.pen.cache;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.AsyncTaskManager;
import cn.soldalix.hardware.pen.PenSignalCallBack;
import cn.soldalix.hardware.pen.PenSignalImpl;

import com.midera.tqlpencomm.a.PenSignalCallback;
import com.midera.tqlpencomm.PenCommAgent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 笔的辅助类
 * */
public class VPenHelper {

    /**
     * Extra receivers of every pen callback. They are called after `penCallback`, in the order
     * they were added.
     */
    private List<PenSignalCallback> listeners = new ArrayList<>();
    private BleDevice device;
    /**
     * Set to 1 by `connect` and to 0 by `disconnect()`; `disconnectDevice` leaves it unchanged.
     */
    private int connectState;
    private PenSignalImpl penCallback;
    private PenCommAgent penComm;
    private ConnectListener connectListener;

    private VPenHelper() {
    }

    public static VPenHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 代理回调，转发给 penSignal 和所有监听
    private void attachCallback(final PenSignalImpl penSignal) {
        // The proxy implements `PenSignalCallback`, so every interface method the agent calls
        // arrives in `invoke` as a `Method` plus its arguments.
        Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{PenSignalCallback.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy1, final Method method, final Object[] args) {
                // Delivery is posted rather than run inline, so the agent's thread returns at once
                // with null and receivers run later on the handler in posting order.
                AsyncTaskManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (penSignal != null) {
                                method.invoke(penSignal, args);
                            }
                            // One try block covers the whole loop, so an exception thrown by
                            // `penSignal` or by any listener is printed and the remaining
                            // listeners miss that call.
                            for (PenSignalCallback listener : listeners) {
                                method.invoke(listener, args);
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return null;
            }
        });
        penComm.setPenCallback((PenSignalCallback) proxy);
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }


    /**
     * 添加监听
     *
     * @param listener 蓝牙笔 回调
     */
    public void addListener(PenSignalCallBack listener) {
        // Duplicates are checked with `equals`; adding the same listener twice registers it only
        // once.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);

    }

    /**
     * 连接蓝牙笔
     *
     * @param device 要连接的蓝牙设备
     */
    public boolean connect(BleDevice device) {
        boolean rs = false;
        // Returns false without changing any state when the agent has not been created yet or when
        // `device` is null.
        if (penComm == null || device == null) {
            return rs;
        }
        this.device = device;
        connectState = 1;
        // The MAC and user id are given to `penCallback` before `penComm.connect`, so they are
        // already set when the connection starts.
        penCallback.setMacAddress(this.device.mac);
        penCallback.setUserId(this.device.userId);
        rs = penComm.connect(device.mac);
        // The listener receives the immediate return value of `penComm.connect`, not a later
        // connection callback.
        if (connectListener != null) {
            connectListener.onConnectResult(rs, this.device.isBindConnect, this.device.userId, this.device.mac);
        }

        FileLogger.logDebug("VPenHelper", "connect to vpen rs= " + rs);
        return rs;
    }

    /**
     * 判断设备是否连接
     *
     * @param address 蓝牙地址
     * @return 是否
     */
    public boolean isDeviceConnected(String address) {
        // Returns false, rather than creating the agent, if `getPenComm` has never run.
        return penComm != null && penComm.isConnected(address);
    }

    public PenCommAgent getPenComm() {
        // Double-checked creation: only the first caller builds the agent, binds a `PenSignalImpl`
        // to it and installs the forwarding proxy.
        if (penComm == null) {
            synchronized (this) {
                if (penComm == null) {
                    penComm = PenCommAgent.getInstance(MGApp.getInstance());
                    penCallback = new PenSignalImpl(penComm);
                    attachCallback(penCallback);
                }

            }
        }
        return penComm;
    }

    /**
     * 移除监听
     *
     * @param listener 蓝牙笔 回调
     */
    public void removeListener(PenSignalCallBack listener) {
        listeners.remove(listener);
    }

    /**
     * Unlike `disconnect()`, this leaves `device` and `connectState` unchanged.
     */
    public void disconnectDevice(String mac) {
        if (penComm != null) {
            penComm.disconnect(mac);
        }
    }

    public void disconnect() {
        // Does nothing if `connect` has never succeeded in storing a device.
        if (penComm != null && device != null) {
            penComm.disconnect(device.mac);
            connectState = 0;
        }
    }

    public PenSignalImpl getPenCallback() {
        if (penCallback == null) {
            synchronized (this) {
                if (penCallback == null) {
                    // The callback is only ever created inside `getPenComm`, so this creates the
                    // agent as well.
                    getPenComm();
                }
            }
        }
        return penCallback;
    }

    /**
     * Only one listener is held; `setConnectListener` replaces any earlier one.
     */
    public interface ConnectListener {
        void onConnectResult(boolean success, boolean isBind, String userId, String mac);
    }

    /**
     * The JVM initializes this holder on the first call to `getInstance`, which creates the single
     * instance lazily and exactly once.
     */
    public static class SingletonHolder {
        private static VPenHelper INSTANCE = new VPenHelper();
    }
}
