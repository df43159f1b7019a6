/*
 * A Paho MQTT client whose disconnect waits for completion for no longer than the configured
 * time-to-wait. It logs the start time and the elapsed milliseconds.
 */
package cn.soldalix.groups.logic.transport.mqtt;

import cn.soldalix.groups.utils.FileLogger;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;

public class TimedMqttClient extends MqttClient {

    public TimedMqttClient(String serverURI, String clientId, MqttClientPersistence mqttClientPersistence) throws MqttException {
        super(serverURI, clientId, mqttClientPersistence);
    }

    @Override
    public void disconnect() throws MqttException {
        long startTimeMs = System.currentTimeMillis();
        FileLogger.logDebug("MqttEvent", "disconnect_start_time:" + startTimeMs + "; and time to wait: " + getTimeToWait());
        // aClient is the asynchronous client held by the Paho base class, and waitForCompletion
        // limits the wait to getTimeToWait.
        aClient.disconnect().waitForCompletion(getTimeToWait());

        long endTimeMs = System.currentTimeMillis();
        // Runs only when the wait finished without throwing. A timeout or failure propagates as
        // MqttException and skips this log line.
        FileLogger.logDebug("MqttEvent", "cost_time" + (endTimeMs - startTimeMs));
    }
}
