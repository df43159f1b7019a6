/*
 * Prepares each test's fresh application so it starts the way a new process would. It first
 * reflects into each listed singleton's static instance field, closes it if it is a database
 * helper, and nulls it. It then creates the app's two services and registers their binders with
 * the shadow application. Both steps happen before super.onCreate so MGApp's own start-up sees a
 * clean state and bindable services. After that, a test calls deliverNextServiceStart to pass
 * queued start intents to the same service instances, and channelConnected reads the core
 * service's MQTT state.
 */
package cn.soldalix.groups;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;

import cn.soldalix.groups.logic.IMManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.SendMessageProcess;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.MainDbHelper;
import cn.soldalix.groups.logic.content.MsgCacheDbHelper;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.utils.GroupActionDispatcher;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * MGApp as each test starts it (robolectric.properties). Robolectric builds a new application for
 * every test in one JVM, while a device starts a new process: the database helpers', the user's and
 * the managers' singletons of the previous test are closed and cleared first, as a new
 * process would find them. Binding the app's own services hands over the binder that each service
 * returns, as Android does; a test hands the starts the app asked for to those same services.
 */
public class TestMGApp extends MGApp {

    /**
     * Keyed by class name, which is how the component of a start intent names its service.
     */
    private final Map<String, Service> services = new HashMap<>();

    /**
     * Incremented before each delivered start, so the first start gets id 1.
     */
    private int startId;

    @Override
    public void onCreate() {
        // Clearing runs before super.onCreate, so MGApp's start builds fresh singletons instead of
        // reusing the previous test's.
        clear(MainDbHelper.class);
        clear(MsgCacheDbHelper.class);
        clear(UserInfo.class);
        clear(GroupActionDispatcher.class);
        clear(IMManager.class);
        clear(MessageManager.class);
        clear(SendMessageProcess.class);
        // Registered before super.onCreate so any bind the app makes while starting already finds
        // its service.
        bindable(BLEServices.class);
        bindable(CoreService.class);
        super.onCreate();
    }

    private void bindable(Class<? extends Service> type) {
        Intent intent = new Intent(this, type);
        // The service is only created, not started. onBind is called once here, so every bind
        // receives this same binder.
        Service service = Robolectric.buildService(type, intent).create().get();
        services.put(type.getName(), service);
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(this, type), service.onBind(intent));
    }

    /**
     * Hands the next start that the app asked of its own services to the instance bound above, as
     * Android does; returns that start, or null when none is left.
     */
    public Intent deliverNextServiceStart() {
        Intent intent = Shadows.shadowOf(this).getNextStartedService();
        // Returns null when no start is queued. A start for a service not registered here is still
        // returned, but nothing receives it.
        Service service = intent == null ? null : services.get(intent.getComponent().getClassName());
        if (service != null) {
            // Flags are always 0, and the start id rises with each delivery.
            service.onStartCommand(intent, 0, ++startId);
        }
        return intent;
    }

    /** Whether the core service's MQTT client has connected to the broker. */
    public boolean channelConnected() {
        try {
            // Reads a private field by name, so renaming it makes this throw
            // IllegalStateException.
            Field field = CoreService.class.getDeclaredField("mqttManager");
            field.setAccessible(true);
            MqttManager manager = (MqttManager) field.get(services.get(CoreService.class.getName()));
            return manager != null && manager.isConnected();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> type) {
        try {
            // Every cleared class must declare a static field called instance; get(null) works
            // only on a static field.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            Object instance = field.get(null);
            // A database helper is closed before its reference is dropped so its connection does
            // not stay open into the next test.
            if (instance instanceof SQLiteOpenHelper) {
                ((SQLiteOpenHelper) instance).close();
            }
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
