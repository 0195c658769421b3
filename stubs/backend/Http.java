// Stand-in for the wallet backend's request plumbing: the parsed request (form, query and
// multipart fields, headers), the answer, a small JSON builder, and the checks every endpoint of
// the real backend makes (access token -> "Unauthenticated.", node session -> "Session Expired").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Http {

    private Http() {
    }

    /** One endpoint of the backend. */
    interface Handler {
        Answer handle(Req req);
    }

    /** The request as the handlers see it. */
    static final class Req {
        final String method;
        final String path;
        final String endpoint;
        /** Path segments after the endpoint name (mobileUserDetails carries its data there). */
        final String[] rest;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final String baseUrl;
        final String remoteAddress;
        final Store store;
        private Store.User user;

        Req(String method, String path, String endpoint, String[] rest, String baseUrl, String remoteAddress, Store store) {
            this.method = method;
            this.path = path;
            this.endpoint = endpoint;
            this.rest = rest;
            this.baseUrl = baseUrl;
            this.remoteAddress = remoteAddress;
            this.store = store;
        }

        /** A param, trimmed, or "" when absent. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** The user of the Authorization header; answers 401 "Unauthenticated." otherwise. */
        Store.User user() {
            if (user == null) {
                user = store.userForAuthorization(header("Authorization"));
                if (user == null)
                    throw new Fail(unauthenticated());
            }
            return user;
        }

        /** The user, and when the call carries a sessionId, a live node session of that user. */
        Store.User session() {
            Store.User u = user();
            if (has("sessionId") && !store.sessionValid(u, p("sessionId")))
                throw new Fail(sessionExpired());
            return u;
        }

        String imageUrl(String folder, String file) {
            return baseUrl + "images/" + folder + "/" + file;
        }

        /** Logo file name under CURRENCY_URL for a coin ("btc.png"). */
        static String logo(Store.Coin coin) {
            return coin.symbol.toLowerCase(Locale.ROOT) + ".png";
        }

        String currencyPath() {
            return baseUrl + "images/currency/";
        }
    }

    /** An answer: status code, content type and body. */
    static final class Answer {
        final int code;
        final String contentType;
        final byte[] body;

        Answer(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer json(int code, JsonElement json) {
            return new Answer(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Answer json(JsonElement json) {
            return json(200, json);
        }
    }

    /** Ends a handler with the given answer. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Answer answer;

        Fail(Answer answer) {
            super(null, null, false, false);
            this.answer = answer;
        }
    }

    // ---- JSON ----

    static JsonElement el(Object value) {
        if (value == null)
            return JsonNull.INSTANCE;
        if (value instanceof JsonElement)
            return (JsonElement) value;
        if (value instanceof String)
            return new JsonPrimitive((String) value);
        if (value instanceof Number)
            return new JsonPrimitive((Number) value);
        if (value instanceof Boolean)
            return new JsonPrimitive((Boolean) value);
        if (value instanceof List) {
            JsonArray array = new JsonArray();
            for (Object o : (List<?>) value)
                array.add(el(o));
            return array;
        }
        return new JsonPrimitive(String.valueOf(value));
    }

    /** obj("a", 1, "b", "x") -> {"a":1,"b":"x"} */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            o.add((String) keysAndValues[i], el(keysAndValues[i + 1]));
        return o;
    }

    static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values)
            a.add(el(v));
        return a;
    }

    /** Envelope A ("status") and B ("Success") at once, for endpoints read both ways. */
    static JsonObject ok(Object result) {
        return obj("status", "Success", "Success", true, "Result", result);
    }

    /** A refusal in both envelopes, with the text under every key the handlers read. */
    static JsonObject failure(String text) {
        return obj("status", "Failure", "Success", false, "Result", text, "Message", text, "message", text);
    }

    static Answer okAnswer(Object result) {
        return Answer.json(ok(result));
    }

    static Answer failAnswer(String text) {
        return Answer.json(failure(text));
    }

    static Fail refuse(String text) {
        return new Fail(failAnswer(text));
    }

    static Answer unauthenticated() {
        return Answer.json(401, obj("message", "Unauthenticated."));
    }

    static Answer sessionExpired() {
        return failAnswer("Session Expired");
    }

    // ---- request bodies ----

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text fields into params, file parts into files. */
    static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0)
                break;
            String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delimiter, headerEnd + 4);
            if (next < 0)
                break;
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            String name = attribute(partHeaders, "name");
            String fileName = attribute(partHeaders, "filename");
            if (name != null) {
                if (fileName != null)
                    req.files.put(name, data);
                else
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
