/*
 * Connects the app to an MQTT broker for one device, publishes its measurements and receives
 * maintenance requests. connect() builds a task and runs it on this thread. The task creates a
 * paho MqttAndroidClient, connects asynchronously and, once connected, turns on offline buffering
 * and subscribes to the measured and maint_req topics under /nodes/envi/<device id>. Incoming
 * messages are routed by the last topic segment, with maint_req ones going to the request
 * listener. publish_measured sends JSON with QoS 0, while chkErrorCount and resetErrorCount let a
 * caller count failed publishes in a row.
 */
package com.example.iaq.Mqtt;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class Mqtt extends Thread {

    /**
     * Null until the connect task runs on this thread, so methods other than isConnected that are
     * called before then meet a null client.
     */
    private IMqttAsyncClient mqttClient;
    private IMqttToken token;
    private Context context;
    private Runnable connectTask;
    /**
     * Must be set before a maint_req message arrives, since messageArrived calls it without a
     * check.
     */
    private mqttRequestReceiveListener mMqttRequestReceiveListener;    // interface form


    public static final String MQTT_GET_MEASURE = "getMeasure";
    public static final String MQTT_GET_MODE = "getMode";
    public static final String MQTT_GET_DATA_REPORT = "getDataReport";
    public static final String MQTT_GET_STATUS_FAN = "getStatusFan";
    public static final String MQTT_GET_STATUS_LED = "getStatusLED";
    public static final String MQTT_GET_MANUAL_TIME = "getManualTime";
    public static final String MQTT_GET_LIBRARY = "getLibrary";
    public static final String MQTT_GET_DEVICE = "getDevice";
    public static final String MQTT_SET_MODE = "setMode";
    public static final String MQTT_SET_FAN = "setFan";
    public static final String MQTT_SET_POWER = "setPower";
    public static final String MQTT_SET_MANUAL_TIME = "setManualTime";
    public static final String MQTT_SET_DEVICE = "setDevice";
    public static final String MQTT_SET_DATA_REPORT = "setDataReport";
    public static final String MQTT_SYS_REBOOT = "sysReboot";

    private static final String MQTT_ADDRESS = "broker.example";
    private static final String MQTT_PORT = ":1883";
    /**
     * Topics are base, device id and leaf joined by '/', such as /nodes/envi/SN1/measured;
     * incoming ones are told apart by the leaf alone.
     */
    private final String MQTT_TOPIC_BASE = "/nodes/envi";
    private final String MQTT_TOPIC_MEASURE = "measured";
    private final String MQTT_TOPIC_MAINT_REQ = "maint_req";
    private final String MQTT_TOPIC_MAINT_RES = "maint_res";

    private String device_id;
    /** Failed publishes in a row after which the caller connects anew. */
    private static final int MAX_ERROR_COUNT = 3;
    private int errorCount;


    /**
     * Without a serial, setDevice_id must be called before connect, or the topics are built with
     * the text "null".
     */
    public Mqtt(Context context){
        this.context = context;

    }

    /** The device's serial is the device id of the topics. */
    public Mqtt(Context context, String serial){
        this(context);
        setDevice_id(serial);
    }

    /** Builds the connect task and runs it on this thread. */
    public void connect() {
        // The task is built before start() so run finds it; a Thread starts only once, so
        // connect() works once per Mqtt object.
        connect(device_id);
        start();
    }

    @Override
    public void run() {
        connectTask.run();
    }

    public void disconnect() {
        try {
            mqttClient.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /** Counts a failed publish; false once MAX_ERROR_COUNT failures are reached. */
    public boolean chkErrorCount() {
        // With a limit of 3, the first failure makes 1 and returns true, the second makes 2 and
        // returns true, and the third makes 3 and returns false.
        return ++errorCount < MAX_ERROR_COUNT;
    }

    public void resetErrorCount() {
        // Lets the next run of failures be counted from zero.
        errorCount = 0;
    }

    public void connect(String clientName) {
        // Only builds the task; nothing connects until it runs.
        connectTask = new Runnable() {
            @Override
            public void run() {
                // A generated client id, made anew on each run of the task.
                mqttClient = new MqttAndroidClient(context, "tcp://" + MQTT_ADDRESS + MQTT_PORT, MqttClient.generateClientId());

                try {
                    // The connect call returns at once with a token, and success or failure
                    // arrives through its action callback.
                    token = mqttClient.connect(getMqttConnectionOption());

                    // 연결 시도후 실패 / 성공 액션
                    token.setActionCallback(new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            // Buffering and subscriptions wait for success, since both need a
                            // connected client.
                            mqttClient.setBufferOpts(getDisconnectedBufferOptions());
                            subscribe();

                            System.out.println("MQTT Connect Success! :)");

                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                            System.out.println("MQTT Connect Failure! :(");

                        }
                    });

                } catch (MqttException e) {
                    System.out.println("MQTT Connect Error!");

                    e.printStackTrace();
                }


                // 메세지 수신 콜백 메소드
                mqttClient.setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable cause) {
                        System.out.println("MQTT Connection Lost :(");
                        System.out.println(cause); // null when the app disconnects itself
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) throws Exception {
                        String[] splitTopic = topic.split("/");
                        String classifiedTopic = splitTopic[splitTopic.length-1];

                        switch (classifiedTopic) {
                            case MQTT_TOPIC_MEASURE:
                                // Messages on the measured topic, which this client also publishes
                                // to, are ignored.
                                break;
                            case MQTT_TOPIC_MAINT_REQ:
                                String command = classifyCommand(message);
                                mMqttRequestReceiveListener.onMqttRequestReceiveListener(command);
                                break;
                            default:
                                System.out.println("MQTT Receive Topic : " + classifiedTopic);
                                System.out.println("MQTT Receive Data : " + new String(message.getPayload()));
                                break;
                        }

                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {

                    }
                });
            }
        };
    }

    private String classifyCommand(MqttMessage message) {
        String result = null;
        JSONObject jsonObject = null;
        try {
            // The payload is only parsed; no command is classified yet
            jsonObject = new JSONObject(new String(message.getPayload()));
            jsonObject.keys();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    public void subscribe() throws NullPointerException {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(MQTT_TOPIC_BASE).append("/").append(device_id);
            Log.e("MQTT","Subscribe Topic is " + stringBuilder.toString());
            // QoS 0 means at most once, with no redelivery.
            mqttClient.subscribe(stringBuilder.toString() + "/" + MQTT_TOPIC_MEASURE, 0);
            mqttClient.subscribe(stringBuilder.toString() + "/" + MQTT_TOPIC_MAINT_REQ, 0);

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }


    /**
     * Publishes msg's JSON text to the measured topic. True means the client accepted the message,
     * not that the broker received it; false comes from an MqttException.
     */
    public boolean publish_measured(JSONObject msg) throws NullPointerException {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(MQTT_TOPIC_BASE).append("/").append(device_id);
        String pub_Topic = stringBuilder.toString();
        String data = msg.toString();
        MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setQos(0);
        mqttMessage.setPayload(data.getBytes());

        try {
            mqttClient.publish(pub_Topic + "/" + MQTT_TOPIC_MEASURE, mqttMessage);
            System.out.println("Mqtt Publish Topic " + pub_Topic + MQTT_TOPIC_MEASURE);
            System.out.println("Mqtt Publish Data" + data);
            return true;
        } catch (MqttException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** False too while this thread has not yet made the client. */
    public boolean isConnected() {
        return mqttClient != null && mqttClient.isConnected();
    }

    public Runnable getConnectTask() {
        return connectTask;
    }

    /**
     * While offline, up to 100 outgoing messages are kept and persisted; once the buffer is full,
     * new publishes fail instead of pushing out the oldest.
     */
    private DisconnectedBufferOptions getDisconnectedBufferOptions() {
        DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
        disconnectedBufferOptions.setBufferEnabled(true);
        disconnectedBufferOptions.setBufferSize(100);
        disconnectedBufferOptions.setPersistBuffer(true);
        disconnectedBufferOptions.setDeleteOldestMessages(false);

        return disconnectedBufferOptions;
    }

    private MqttConnectOptions getMqttConnectionOption() {
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // A kept session lets the broker hold subscriptions for the client id between connections,
        // and automatic reconnect makes paho retry by itself after a lost link.
        mqttConnectOptions.setCleanSession(false);
        mqttConnectOptions.setAutomaticReconnect(true);

        return mqttConnectOptions;
    }

    /**
     * Read whenever topics are built, so it must be set before subscribing or publishing.
     */
    public void setDevice_id(String device_id){
        this.device_id = device_id;
    }

    public interface mqttRequestReceiveListener {
        void onMqttRequestReceiveListener(String command);
    }

    public void setMqttRequestReceiveListener(mqttRequestReceiveListener mMqttRequestReceiveListener){
        this.mMqttRequestReceiveListener = mMqttRequestReceiveListener;
    }
}
