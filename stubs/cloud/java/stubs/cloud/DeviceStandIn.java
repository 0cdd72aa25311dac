// Stand-in for the heat-pump device behind AWS IoT (its Modbus-style register commands over MQTT and
// its device shadow), written for this app's tests and start command. It sits in the stand-in broker
// as a moquette intercept handler and answers through the broker's internal publish.
package stubs.cloud;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

final class DeviceStandIn extends AbstractInterceptHandler {
    static final String COMMAND_TOPIC = "/cmd/psw";
    static final String STATUS_TOPIC = "/status/psw";
    private static final Pattern SHADOW_GET = Pattern.compile("\\$aws/things/[^/]+/shadow/get");
    /** Firmware update register: a write with a valueString starts an update, 6882 reports it done. */
    static final int FIRMWARE_REGISTER = 65280;
    static final int FIRMWARE_DONE = 6882;
    /** What the register holds once an update has started: FIRMWARE_DONE unless a test sets another. */
    volatile int firmwareStatus = FIRMWARE_DONE;

    /** Register address -> value. */
    final Map<Integer, Integer> registers = new ConcurrentSkipListMap<>();
    /** What the shadow reports: version_current, url_current and the changelog entry's details. */
    volatile String version = "1.5";
    volatile String url = "https://example.com/fw/1.5.bin";
    volatile String details = "Stand-in firmware 1.5";
    Server broker;

    DeviceStandIn() {
        put(16, 1, 0x0102, 1, 4);                       // 17 controller version 1.20, 18/19 firmware 1.4
        put(48, 0, 0, 0, 1);                            // 51 system model
        put(64, 0);
        put(77, 0, 0, 0);
        put(148, 0, 0, 0, 0, 0, 0, 0);
        put(200, 520, 480, 470, 450, 120, 60, 30, 210, 0, 0);   // readings
        put(240, 0, 0, 0, 0, 0, 0);
        put(40960, 1, 0, 0, 0, 0);                      // 40960 power on, 40964 working mode
        put(41000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);   // 41010 tank model
        put(41500, 0, 0, 0, 0, 0);
        put(FIRMWARE_REGISTER, FIRMWARE_DONE, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        put(65296, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        put(65487, 0);
        String name = "Heat Pump";                      // 65488-65495: name, two characters a register
        for (int i = 0; i < 8; i++) {
            int high = 2 * i < name.length() ? name.charAt(2 * i) : 0;
            int low = 2 * i + 1 < name.length() ? name.charAt(2 * i + 1) : 0;
            registers.put(65488 + i, high << 8 | low);
        }
    }

    private void put(int first, int... values) {
        for (int i = 0; i < values.length; i++) registers.put(first + i, values[i]);
    }

    @Override
    public String getID() {
        return "device-stand-in";
    }

    @Override
    public void onPublish(InterceptPublishMessage message) {
        String topic = message.getTopicName();
        String payload = message.getPayload().toString(StandardCharsets.UTF_8);
        super.onPublish(message);
        try {
            if (topic.endsWith(COMMAND_TOPIC)) {
                String reply = command(payload);
                if (reply != null) {
                    publish(topic.substring(0, topic.length() - COMMAND_TOPIC.length()) + STATUS_TOPIC, reply);
                }
            } else if (SHADOW_GET.matcher(topic).matches()) {
                publish(topic + "/accepted", shadow());
            }
        } catch (Exception e) {
            System.err.println("device stand-in: " + topic + " " + payload + ": " + e);
        }
    }

    @Override
    public void onSessionLoopError(Throwable error) {
    }

    /**
     * The reply to a command {"messageId":"read"|"write","modbusReg":R,"modbusVal":[...]}: a read of
     * register 1 gets every register as address/value pairs; a read of R with N values gets the N
     * registers from R; a write stores its values and gets them back. Null for anything else.
     */
    String command(String payload) throws Exception {
        JSONObject request = new JSONObject(payload);
        String id = request.optString("messageId");
        int register = request.optInt("modbusReg");
        JSONArray values = request.optJSONArray("modbusVal");
        if (values == null) return null;
        JSONArray answer = new JSONArray();
        if (id.equals("read") && register == 1) {
            for (Map.Entry<Integer, Integer> entry : registers.entrySet()) {
                answer.put(entry.getKey()).put(entry.getValue());
            }
        } else if (id.equals("read") || id.equals("write")) {
            if (id.equals("write")) {
                for (int i = 0; i < values.length(); i++) registers.put(register + i, values.getInt(i));
                if (register == FIRMWARE_REGISTER && request.has("valueString")) {
                    registers.put(FIRMWARE_REGISTER, firmwareStatus);
                }
            }
            for (int i = 0; i < values.length(); i++) answer.put(registers.getOrDefault(register + i, 0));
        } else {
            return null;
        }
        return new JSONObject().put("messageId", id).put("modbusReg", register).put("modbusVal", answer).toString();
    }

    /** The shadow document's answer to "get". */
    String shadow() throws Exception {
        JSONObject change = new JSONObject().put("version", version).put("details", details);
        JSONObject reported = new JSONObject()
                .put("version_current", version)
                .put("url_current", url)
                .put("changelog", new JSONArray().put(change));
        return new JSONObject().put("state", new JSONObject().put("reported", reported)).toString();
    }

    private void publish(String topic, String payload) {
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8))
                .build(), getID());
    }
}
