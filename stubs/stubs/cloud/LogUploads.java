package stubs.cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Stands in for the cloud's log upload calls (the app's Send log screen), as part of CloudStub:
 * <pre>
 *   POST /api/v2/logs/token   form username, device, dev_uuid: a log upload token
 *   POST /api/v2/logs         bearer log token, or the session token of a signed-in device (the
 *                             upload the cloud asks for with its upload_log command), JSON
 *                             {"reason","auto","name","content" (base64 zip)}: keeps the upload and
 *                             answers {"log_id"}: the first 12 hex digits (upper case) of the
 *                             SHA-256 of the uploaded archive
 * </pre>
 */
public class LogUploads {

    /**
     * One upload received.
     */
    public static final class Upload {
        public final String username;
        public final String reason;
        public final boolean auto;
        public final String name;
        public final byte[] archive;
        public final String logId;

        Upload(String username, String reason, boolean auto, String name, byte[] archive, String logId) {
            this.username = username;
            this.reason = reason;
            this.auto = auto;
            this.name = name;
            this.archive = archive;
            this.logId = logId;
        }
    }

    /** log token -> the user name it was issued for */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    /**
     * The log id the stand-in gives an archive.
     */
    public static String logIdOf(byte[] archive) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(archive);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                hex.append(String.format(Locale.US, "%02X", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers a log call; false leaves any other call to the caller. sessionUser gives the user of
     * a signed-in session's token, else null.
     */
    public boolean handle(HttpExchange exchange, String method, String path, String body,
            Function<String, String> sessionUser) throws IOException {
        if (path.equals("/api/v2/logs/token") && method.equals("POST")) {
            Map<String, String> params = form(body);
            String username = params.get("username");
            if (username == null || username.isEmpty()) {
                CloudStub.send(exchange, 400, CloudStub.error(40001, "username missing"));
                return true;
            }
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            tokens.put(token, username);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            CloudStub.send(exchange, 200, CloudStub.ok(data));
            return true;
        }
        if (path.equals("/api/v2/logs") && method.equals("POST")) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
            String username = token != null ? tokens.remove(token) : null;
            if (username == null && token != null) {
                username = sessionUser.apply(token);
            }
            if (username == null) {
                CloudStub.send(exchange, 401, CloudStub.error(40102, "no valid log token"));
                return true;
            }
            JsonObject upload = JsonParser.parseString(body).getAsJsonObject();
            byte[] archive = Base64.getDecoder().decode(upload.get("content").getAsString());
            String logId = logIdOf(archive);
            uploads.add(new Upload(username, upload.get("reason").getAsString(), upload.get("auto").getAsBoolean(),
                    upload.get("name").getAsString(), archive, logId));
            System.out.println("[cloud stand-in] log upload of " + username + ": " + archive.length + " bytes, log id " + logId);
            JsonObject data = new JsonObject();
            data.addProperty("log_id", logId);
            CloudStub.send(exchange, 200, CloudStub.ok(data));
            return true;
        }
        return false;
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> params = new ConcurrentHashMap<>();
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
}
