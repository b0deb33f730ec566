/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer): the upload host.
 * getUploadToken hands out a Qiniu-style token and key (a GetUploadTokenBean); the app's Qiniu UploadManager (whose zone
 * the host setting points here) then posts the file as a multipart form (fields token, key and
 * file) to "/", and gets {"hash", "key"} back, the hash being Qiniu's etag of the bytes. Uploaded
 * files are served at /files/<key>.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class UploadHandlers {

    private UploadHandlers() {
    }

    static void register(StandInServer server) {
        server.register("business/getUploadToken", call -> {
            call.uid();
            String key = "u" + call.state.nextId() + "-" + call.number("type") + "-" + call.number("fileServiceType");
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", "standin:" + key);
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            String token = "standin:" + UUID.randomUUID() + ":" + base64(policy.toString().getBytes(StandardCharsets.UTF_8));
            call.state.uploadTokens.put(token, key);
            JsonObject answer = new JsonObject();
            answer.addProperty("fileId", key);
            answer.addProperty("token", token);
            answer.addProperty("url", call.server.url() + "/files/" + key);
            return answer;
        });
    }

    static void serve(StandInServer server, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            byte[] file = server.state.files.get(path.substring("/files/".length()));
            if (file == null) {
                StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                StandInServer.reply(exchange, 200, "application/octet-stream", file);
            }
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> form = type == null || !type.contains("boundary=") ? new HashMap<String, byte[]>()
                : multipart(Wire.readAll(exchange.getRequestBody()), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : "";
        // Only the token's presence in uploadTokens is checked. Qiniu verifies the token's
        // signature and refuses a token past its deadline, but this server never reads the
        // deadline in the policy, and it never removes a token, so one token works for any number
        // of uploads.
        String key = server.state.uploadTokens.get(token);
        JsonObject answer = new JsonObject();
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        if (key == null || !form.containsKey("file")
                || (form.containsKey("key") && !key.equals(new String(form.get("key"), StandardCharsets.UTF_8)))) {
            answer.addProperty("error", "bad token");
            StandInServer.reply(exchange, 401, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        server.state.files.put(key, form.get("file"));
        answer.addProperty("hash", etag(form.get("file")));
        answer.addProperty("key", key);
        StandInServer.reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The parts of a multipart/form-data body by field name.
     */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(data, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                parts.put(name, Arrays.copyOfRange(data, headersEnd + 4, next));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Qiniu's etag of a file up to one 4 MB block: 0x16 followed by the SHA-1, URL-safe base64.
     */
    static String etag(byte[] data) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
            byte[] tag = new byte[21];
            // The 0x16 form is used whatever the size. For a file over 4 MB, Qiniu instead gives
            // 0x96 followed by the SHA-1 of the blocks' SHA-1s, so a larger upload gets a
            // different hash here.
            tag[0] = 0x16;
            System.arraycopy(sha1, 0, tag, 1, 20);
            return base64(tag);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }
}
