package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the cloud service the app signs in to: the region lookup service, the Fulong cloud
 * API (sign-in, features, policy, sign-out) and a receiver of the launch-callback POSTs the app
 * sends to a link's callback address. Everything is served on 127.0.0.1 from one port, computed
 * from the request and a data file (stubs/cloud-data.json: the codes it accepts with their team
 * ids, the regions, features, policy, notifications, and the computers it offers). A computer's
 * service token carries its "service_token", which is the computer's session password the native
 * stand-in checks the session's auth key against, the credential that goes into the key (hex,
 * made from the uuid), and one LAN interface on this machine's loopback address with the
 * computer's "port" (6783 when the data gives none). A computer with "force_auth" or
 * "force_auth_rmm" flags (the computer forces authentication) has them in the server's extra info,
 * and one with a "water_mark" has it in its service token.
 * A computer with "codes" is refused (40301) to a session signed in with a code not in that list; its
 * "session_control" (a time limit: control, duration and elapsed in seconds, notice, token) goes into
 * its service token as it stands. The computer a service token was issued for is kept for the native
 * stand-in ({@link #computerOf}), which plays the computer: what it requires ("offline", "os_user",
 * "os_password", "os_credentials", "security_code") is read there.
 *
 * <pre>
 *   GET    /lookup?account=&amp;action=&amp;version=&amp;region_code=&amp;app_id=   the regions, each with this server as "api"
 *   POST   /api/v2/user/verify    form username, password (the link's code), dev_uuid; 401 for a code not in the data
 *   DELETE /api/v2/user/verify    ends the session of the bearer token
 *   GET    /api/v2/features       the data's features (bearer token needed)
 *   PUT    /api/v2/policy_src     the client's policy with the data's policy laid over it, and the data's
 *                                 "command" (if any) beside it as the cloud's command (bearer token needed)
 *   GET    /api/v2/notifications  q dev_uuid, msg_version: the data's "messages" whose id is above
 *                                 msg_version (all for an empty one), the highest id as the new
 *                                 msg_version, and the data's "subscribed_category" (bearer token needed)
 *   POST   /api/v2/service_token  form token, category, session_type, dev_uuid: the service token of the
 *                                 computer the token names (its "token", as an RMM link gives it, or its
 *                                 uuid); 40401 for a token no computer has, 40301 for a computer
 *                                 whose "codes" lack the session's code (bearer token needed)
 *   POST   /api/v2/srs_session    the report of a session the app opened (bearer token needed)
 *   POST   /callback              records the launch callback JSON {"action","version","token","sessionid"}
 *   POST   /api/v2/logs/token, /api/v2/logs   the log uploads (LogUploads)
 * </pre>
 * Answers of /api/v2 are {"code": 20200, "message", "data"}; errors carry another code.
 * setProxyRequired(true) answers 407 to every request that does not come through an HTTP proxy (a
 * request line with an absolute address); pointing the app's proxy at this server then gets through.
 * startHttps serves the same over TLS with a self-signed certificate made at start.
 * Run alone: java stubs.cloud.CloudStub [port] [--https] [--proxy] [--data file]
 */
public class CloudStub {
    private static final int OK = 20200;
    private static final int DEFAULT_PORT = 6783;

    /**
     * One request the stand-in received.
     */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final boolean viaProxy;

        Received(String method, String path, String query, String body, boolean viaProxy) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.viaProxy = viaProxy;
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + (viaProxy ? " (via proxy)" : "");
        }
    }

    private final JsonObject data;
    private static final Gson gson = new Gson();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final List<JsonObject> callbacks = new CopyOnWriteArrayList<>();
    /** session token -> the code it was issued for */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final LogUploads logUploads = new LogUploads();
    private final SecureRandom random = new SecureRandom();
    /** service token -> the data of the computer it was issued for */
    private static final Map<String, JsonObject> issued = new ConcurrentHashMap<>();
    private volatile boolean proxyRequired;
    private HttpServer server;
    private ExecutorService executor;
    private X509Certificate certificate;
    private String baseUrl;

    public CloudStub(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Reads stubs/cloud-data.json of the working directory (the project's folder).
     */
    public CloudStub() throws IOException {
        this(Paths.get("stubs", "cloud-data.json"));
    }

    /**
     * Serves plain HTTP on 127.0.0.1; port 0 picks a free one. Returns the base URL, ending in "/".
     */
    public synchronized String start(int port) throws IOException {
        return serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), "http");
    }

    /**
     * Serves HTTPS with a self-signed certificate for 127.0.0.1 and localhost.
     */
    public synchronized String startHttps(int port) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, random);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=cloud stand-in");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 3_600_000L), new Date(now + 86_400_000L), name, keys.getPublic());
        try {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                    new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
            certificate = new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        } catch (Exception e) {
            throw new GeneralSecurityException("certificate not made", e);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        char[] password = "stand-in".toCharArray();
        store.setKeyEntry("server", keys.getPrivate(), password, new X509Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, random);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        return serve(https, "https");
    }

    private String serve(HttpServer created, String scheme) {
        server = created;
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The data it serves; a test may change it (e.g. the policy) between calls.
     */
    public JsonObject getData() {
        return data;
    }

    /**
     * The self-signed certificate of startHttps, else null.
     */
    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setProxyRequired(boolean proxyRequired) {
        this.proxyRequired = proxyRequired;
    }

    public List<Received> getReceived() {
        return new ArrayList<>(received);
    }

    /**
     * The log uploads (Send log) received.
     */
    public LogUploads getLogUploads() {
        return logUploads;
    }

    /**
     * The launch-callback bodies received, in order.
     */
    public List<JsonObject> getCallbacks() {
        return new ArrayList<>(callbacks);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = read(exchange.getRequestBody());
            boolean viaProxy = exchange.getRequestURI().isAbsolute();
            received.add(new Received(method, path, query, body, viaProxy));
            System.out.println("[cloud stand-in] " + received.get(received.size() - 1));
            if (proxyRequired && !viaProxy) {
                exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"cloud stand-in\"");
                send(exchange, 407, error(40700, "proxy required"));
                return;
            }
            Map<String, String> params = form(query);
            if (logUploads.handle(exchange, method, path, body, sessions::get)) {
                return;
            }
            if (path.equals("/lookup") && method.equals("GET")) {
                send(exchange, 200, lookup(params));
            } else if (path.equals("/api/v2/user/verify") && method.equals("POST")) {
                verify(exchange, form(body));
            } else if (path.startsWith("/api/v2/")) {
                api(exchange, method, path.substring("/api/v2/".length()), body, params);
            } else if (path.startsWith("/callback") && method.equals("POST")) {
                JsonObject launch = JsonParser.parseString(body).getAsJsonObject();
                callbacks.add(launch);
                System.out.println("[cloud stand-in] launch callback " + launch);
                send(exchange, 200, new JsonObject());
            } else {
                send(exchange, 404, error(40400, "no such call"));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error(50000, e.toString()));
        } finally {
            exchange.close();
        }
    }

    private JsonObject lookup(Map<String, String> params) {
        JsonArray fqdns = new JsonArray();
        for (JsonElement region : data.getAsJsonArray("regions")) {
            JsonObject fqdn = region.getAsJsonObject().deepCopy();
            fqdn.addProperty("api", baseUrl);
            fqdn.addProperty("web", baseUrl + "web/");
            fqdns.add(fqdn);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("server", baseUrl);
        answer.addProperty("infra_gen", data.get("infra_gen").getAsInt());
        String wanted = params.get("region_code");
        answer.addProperty("recommended", wanted != null && !wanted.isEmpty() ? wanted : data.get("recommended").getAsString());
        answer.add("fqdns", fqdns);
        return answer;
    }

    private void verify(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject account = accountOf(params.get("password"));
        if (account == null) {
            send(exchange, 401, error(40101, "sign-in code refused"));
            return;
        }
        String token = jwt(account, params.get("dev_uuid"));
        sessions.put(token, account.get("code").getAsString());
        JsonObject user = new JsonObject();
        user.addProperty("auth_method", account.get("auth_method").getAsString());
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", token);
        user.add("jwt_tokens", tokens);
        JsonObject verified = new JsonObject();
        verified.add("user", user);
        verified.add("backend_info", data.get("backend_info"));
        verified.add("notifications", data.get("notifications"));
        send(exchange, 200, ok(verified));
    }

    private void api(HttpExchange exchange, String method, String call, String body, Map<String, String> params)
            throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        if (token == null || !sessions.containsKey(token)) {
            send(exchange, 401, error(40102, "no valid session"));
            return;
        }
        if (call.equals("user/verify") && method.equals("DELETE")) {
            sessions.remove(token);
            send(exchange, 200, ok(new JsonObject()));
        } else if (call.equals("features") && method.equals("GET")) {
            send(exchange, 200, ok(data.get("features")));
        } else if (call.equals("service_token") && method.equals("POST")) {
            serviceToken(exchange, form(body), sessions.get(token));
        } else if (call.equals("srs_session") && method.equals("POST")) {
            send(exchange, 200, ok(new JsonObject()));
        } else if (call.equals("policy_src") && method.equals("PUT")) {
            JsonObject policy = JsonParser.parseString(body).getAsJsonObject();
            merge(policy, data.getAsJsonObject("policy"));
            policy.addProperty("readonly", true);
            JsonObject answer = ok(policy);
            if (data.has("command")) {
                answer.add("command", data.get("command").deepCopy());
            }
            send(exchange, 200, answer);
        } else if (call.equals("notifications") && method.equals("GET")) {
            send(exchange, 200, ok(notifications(params.get("msg_version"))));
        } else {
            send(exchange, 404, error(40400, "no such call"));
        }
    }

    private JsonObject notifications(String msgVersion) {
        int seen = msgVersion == null || msgVersion.isEmpty() ? -1 : Integer.parseInt(msgVersion);
        int highest = seen;
        JsonArray messages = new JsonArray();
        for (JsonElement entry : data.getAsJsonArray("messages")) {
            int id = entry.getAsJsonObject().get("id").getAsInt();
            if (id > seen) {
                messages.add(entry.deepCopy());
            }
            highest = Math.max(highest, id);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("msg_version", highest < 0 ? "" : String.valueOf(highest));
        answer.add("subscribed_category", data.get("subscribed_category"));
        answer.add("messages", messages);
        return answer;
    }

    /**
     * The data of the computer the given service token was issued for, else null.
     */
    public static JsonObject computerOf(String serviceToken) {
        return serviceToken != null ? issued.get(serviceToken) : null;
    }

    private void serviceToken(HttpExchange exchange, Map<String, String> params, String code) throws IOException {
        final String token = params.get("token");
        JsonObject computer = null;
        for (JsonElement entry : data.getAsJsonArray("computers")) {
            final JsonObject candidate = entry.getAsJsonObject();
            if (candidate.get("token").getAsString().equals(token)
                    || candidate.get("uuid").getAsString().equals(token)) {
                computer = candidate;
            }
        }
        if (computer == null) {
            send(exchange, 404, error(40401, "no computer for this token"));
            return;
        }
        if (computer.has("codes") && !computer.getAsJsonArray("codes").contains(new JsonPrimitive(code))) {
            // HTTP 200: the app takes a 403 for a refused sign-in
            send(exchange, 200, error(40301, "this account may not reach " + computer.get("name").getAsString()));
            return;
        }
        final String uuid = computer.get("uuid").getAsString();
        final String name = computer.get("name").getAsString();
        final JsonObject info = new JsonObject();
        info.addProperty("credential", sha1Hex(uuid));
        info.addProperty("name", name);
        info.addProperty("host_name", name);
        final JsonObject lan = new JsonObject();
        lan.addProperty("ip_addr", InetAddress.getLoopbackAddress().getHostAddress());
        lan.addProperty("port", computer.has("port") ? computer.get("port").getAsInt() : DEFAULT_PORT);
        lan.addProperty("kind", "LAN");
        final JsonArray interfaces = new JsonArray();
        interfaces.add(lan);
        final JsonObject server = new JsonObject();
        server.addProperty("dev_uuid", uuid);
        server.addProperty("name", name);
        server.addProperty("os", computer.get("os").getAsString());
        server.add("network_interfaces", interfaces);
        if (computer.has("force_auth") || computer.has("force_auth_rmm")) {
            final JsonObject extraInfo = new JsonObject();
            extraInfo.add("force_auth", computer.get("force_auth"));
            extraInfo.add("force_auth_rmm", computer.get("force_auth_rmm"));
            // the OS type number (0 windows, 1 mac, 2 linux), which extra info carries instead of the name
            final String os = computer.get("os").getAsString();
            extraInfo.addProperty("os", os.startsWith("mac") ? 1 : os.startsWith("linux") ? 2 : 0);
            server.add("extra_info", extraInfo);
        }
        final JsonObject serviceToken = new JsonObject();
        serviceToken.addProperty("token", computer.get("service_token").getAsString());
        serviceToken.addProperty("category", Integer.parseInt(params.getOrDefault("category", "0")));
        serviceToken.add("info", info);
        serviceToken.add("server", server);
        if (computer.has("water_mark")) {
            serviceToken.add("water_mark", computer.get("water_mark"));
        }
        if (computer.has("session_control")) {
            serviceToken.add("session_control", computer.get("session_control").deepCopy());
        }
        issued.put(computer.get("service_token").getAsString(), computer);
        send(exchange, 200, ok(serviceToken));
    }

    private static String sha1Hex(String text) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject accountOf(String code) {
        for (JsonElement entry : data.getAsJsonArray("codes")) {
            if (entry.getAsJsonObject().get("code").getAsString().equals(code)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A JSON web token whose payload holds the account's team ids; the signature is random bytes,
     * the stand-in knows its tokens by value.
     */
    private String jwt(JsonObject account, String devUuid) {
        JsonObject payload = account.getAsJsonObject("team_ids").deepCopy();
        payload.addProperty("dev_uuid", devUuid);
        payload.addProperty("iat", System.currentTimeMillis() / 1000);
        byte[] signature = new byte[32];
        random.nextBytes(signature);
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        return url.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(gson.toJson(payload).getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(signature);
    }

    private static void merge(JsonObject target, JsonObject overlay) {
        for (Map.Entry<String, JsonElement> entry : overlay.entrySet()) {
            JsonElement present = target.get(entry.getKey());
            if (present != null && present.isJsonObject() && entry.getValue().isJsonObject()) {
                merge(present.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                target.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
    }

    static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", OK);
        answer.addProperty("message", "OK");
        answer.add("data", data);
        return answer;
    }

    static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int split = pair.indexOf('=');
            String key = URLDecoder.decode(split < 0 ? pair : pair.substring(0, split), "UTF-8");
            params.put(key, split < 0 ? "" : URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
        }
        return params;
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        boolean https = false;
        CloudStub stub = null;
        boolean proxy = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--https":
                    https = true;
                    break;
                case "--proxy":
                    proxy = true;
                    break;
                case "--data":
                    stub = new CloudStub(Paths.get(args[++i]));
                    break;
                default:
                    port = Integer.parseInt(args[i]);
            }
        }
        if (stub == null) {
            stub = new CloudStub();
        }
        stub.setProxyRequired(proxy);
        System.out.println("cloud stand-in at " + (https ? stub.startHttps(port) : stub.start(port)));
    }
}
