// Stand-in for the AWS cloud the app talks to (Cognito Identity, the IoT control plane, DynamoDB on
// https://<service>.us-east-1.amazonaws.com:443, the IoT MQTT endpoint on :8883) and for the device
// behind it. Written for this app's tests and start command. The AWS SDK finds it through settings
// only: stubs/cloud/hosts (-Djdk.net.hosts.file) and the stand-in CA's trust store
// (-Djavax.net.ssl.trustStore), both in surefire's argLine in pom.xml.
package stubs.cloud;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

/**
 * Entry point: {@link #start()} (idempotent) brings up the HTTPS server on 127.0.0.1:443, the MQTT
 * broker (moquette, TLS with client certificates) on 127.0.0.1:8883 and the device in it;
 * {@link #stop()} ends them. One instance per JVM: when a test sandbox (Robolectric) loads this
 * class again, each static method here runs on the copy that the system class loader holds, so
 * every test sees the same servers, registers and table. Tests read and set the device through
 * {@link #registers()} and {@link #setShadow}, and fill DynamoDB through {@link #addItem}.
 */
public final class CloudStandIn {
    public static final String REGION = "us-east-1";
    static final String ACCOUNT = "123456789012";
    public static final int HTTPS_PORT = 443;
    public static final int MQTT_PORT = 8883;
    /** Where the build puts the CA and the stores; -Dstubs.dir overrides. */
    static final File DIR = new File(System.getProperty("stubs.dir", "target/stubs"));

    private static HttpsServer https;
    private static Server broker;
    private static CertAuthority authority;
    private static final CognitoStandIn cognito = new CognitoStandIn();
    private static final DynamoDbStandIn dynamoDb = new DynamoDbStandIn();
    private static final DeviceStandIn device = new DeviceStandIn();
    private static IotControlStandIn iot;

    private CloudStandIn() {
    }

    /** The start command's stand-ins: starts them and runs until the JVM is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Cloud stand-ins on 127.0.0.1:" + HTTPS_PORT + " (HTTPS) and :" + MQTT_PORT + " (MQTT/TLS)");
        Thread.currentThread().join();
    }

    public static synchronized void start() throws Exception {
        if (shared()) {
            call("start");
            return;
        }
        if (https != null) return;
        authority = CertAuthority.open(DIR);
        iot = new IotControlStandIn(authority);
        File serverStore = new File(DIR, "server.p12");

        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(CertAuthority.load(serverStore), CertAuthority.PASSWORD.toCharArray());
        // The first TLS provider: under Robolectric that is Conscrypt, and the JDK's own TLS no longer
        // starts once Conscrypt stands first (its EC parameters reject the JDK's binary curves).
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "cloud-stand-in-https");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", CloudStandIn::handle);
        server.start();

        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", "disabled");
        config.setProperty("websocket_port", "disabled");
        config.setProperty("ssl_port", String.valueOf(MQTT_PORT));
        config.setProperty("jks_path", serverStore.getAbsolutePath());
        config.setProperty("key_store_type", "pkcs12");
        config.setProperty("key_store_password", CertAuthority.PASSWORD);
        config.setProperty("key_manager_password", CertAuthority.PASSWORD);
        config.setProperty("need_client_auth", "true");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        Server mqtt = new Server();
        mqtt.startServer(new MemoryConfig(config), List.of(device));
        device.broker = mqtt;
        https = server;
        broker = mqtt;
    }

    public static synchronized void stop() throws Exception {
        if (shared()) {
            call("stop");
            return;
        }
        if (https == null) return;
        broker.stopServer();
        https.stop(0);
        ((ExecutorService) https.getExecutor()).shutdownNow();
        https = null;
        broker = null;
    }

    /** The device's register table (address -> value), live: tests read and set it. */
    @SuppressWarnings("unchecked")
    public static Map<Integer, Integer> registers() throws Exception {
        if (shared()) return (Map<Integer, Integer>) call("registers");
        return device.registers;
    }

    /** What the device shadow reports: version_current ("x.y"), url_current and the changelog's details. */
    public static void setShadow(String version, String url, String details) throws Exception {
        if (shared()) {
            call("setShadow", version, url, details);
            return;
        }
        device.version = version;
        device.url = url;
        device.details = details;
    }

    /** The status the device's update register reports once an update has started (6882: done). */
    public static void setFirmwareStatus(int status) throws Exception {
        if (shared()) {
            call("setFirmwareStatus", status);
            return;
        }
        device.firmwareStatus = status;
    }

    /** The name of the account's one IoT policy (AttachPolicy fails for any other). */
    public static void setPolicy(String name) throws Exception {
        if (shared()) {
            call("setPolicy", name);
            return;
        }
        IotControlStandIn.policy = name;
    }

    /**
     * Adds an item to DynamoDB table rcv2_prod: String values become S attributes (uniqueDeviceId,
     * datetime "yyyy-MM-dd HH:mm:ss"), Numbers become N attributes (tankTemp, caseTemp, powerUsage...).
     */
    public static void addItem(Map<String, ?> item) throws Exception {
        if (shared()) {
            call("addItem", item);
            return;
        }
        dynamoDb.add(item);
    }

    public static void clearItems() throws Exception {
        if (shared()) {
            call("clearItems");
            return;
        }
        dynamoDb.clear();
    }

    /** True when this copy of the class is not the system class loader's, which holds the servers. */
    private static boolean shared() {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (CloudStandIn.class.getClassLoader() == system) return false;
        try {
            system.loadClass(CloudStandIn.class.getName());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Runs the static method of that name on the system class loader's copy. */
    private static Object call(String name, Object... args) throws Exception {
        Class<?> copy = ClassLoader.getSystemClassLoader().loadClass(CloudStandIn.class.getName());
        for (Method method : copy.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** An AWS error answer: HTTP status, error type (x-amzn-ErrorType, __type) and message. */
    static final class Failure extends Exception {
        final int status;
        final String type;

        Failure(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    /**
     * One HTTPS request. JSON protocols (Cognito, DynamoDB) are told apart by X-Amz-Target, the
     * IoT control plane's REST JSON by method and path.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        String contentType = "application/json";
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            String operation = target == null ? "" : target.substring(target.indexOf('.') + 1);
            JSONObject answer;
            if (target != null && target.startsWith("AWSCognitoIdentityService.")) {
                contentType = "application/x-amz-json-1.1";
                answer = cognito.answer(operation, request);
            } else if (target != null && target.startsWith("DynamoDB_20120810.")) {
                contentType = "application/x-amz-json-1.0";
                answer = dynamoDb.answer(operation, request);
            } else {
                answer = iot.answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), request);
            }
            if (answer == null) {
                throw new Failure(400, "UnknownOperationException",
                        exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + target);
            }
            send(exchange, 200, contentType, answer.toString(), null);
        } catch (Failure failure) {
            send(exchange, failure.status, contentType,
                    "{\"__type\":\"" + failure.type + "\",\"message\":" + JSONObject.quote(failure.getMessage()) + "}",
                    failure.type);
        } catch (Exception e) {
            send(exchange, 500, contentType,
                    "{\"__type\":\"InternalFailure\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}",
                    "InternalFailure");
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body, String errorType)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        if (errorType != null) exchange.getResponseHeaders().set("x-amzn-ErrorType", errorType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
