// Stand-in for the app's backend servers (the wallet API, the exchange API, the image host, the
// web pages and the geo-IP service), all on one loopback HTTP server:
//   /api/NAME        wallet API (CallRequest, StringCallRequest, KYC upload)
//   /exchange/NAME   exchange API (BrexilyCallRequest); both prefixes reach the same endpoints
//   /images/...      logos, referral pictures: one-colour PNGs made here; uploaded profile pictures;
//                    /images/qr/NAME.png the QR code of the address (or the authenticator key) it names
//   /site/...        terms pages, referral link page, public pictures, withdrawal confirmation link
//   /geoip/json      where the caller's address is (answers from seed.json, never asks outside)
//   /dev/outbox      the mails the backend "sent" (OTP codes, confirmations)
// Start alone: java ... backend.BackendServer [PORT] (default 8080). In-process:
// BackendServer.startInProcess() (free port, sets the system property mellevik.base_url),
// BackendServer.stopInProcess() at the end.
package backend;

import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class BackendServer {

    /** The system property the app's ExtrasKey reads its base URL from. */
    public static final String BASE_URL_PROPERTY = "mellevik.base_url";

    private static BackendServer inProcess;

    private final HttpServer server;
    private volatile Store store;
    private final Map<String, Http.Handler> routes = new HashMap<>();

    private BackendServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        AccountApi.register(routes);
        WalletApi.register(routes);
        TransferApi.register(routes);
        EarnApi.register(routes);
        ShopApi.register(routes);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = start(port);
        System.out.println("[backend] listening on " + backend.baseUrl()
                + " (run the app with -D" + BASE_URL_PROPERTY + "=" + backend.baseUrl() + ")");
    }

    /**
     * Starts one server per JVM on a free loopback port and points the app at it by setting the
     * system property mellevik.base_url. Call it before any app class loads (ExtrasKey reads the
     * property once). Later calls return the same base URL.
     */
    public static synchronized String startInProcess() {
        if (inProcess == null) {
            try {
                inProcess = start(0);
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in could not start", e);
            }
            System.setProperty(BASE_URL_PROPERTY, inProcess.baseUrl());
        }
        return inProcess.baseUrl();
    }

    /**
     * Stops the in-process server (its HTTP dispatcher thread would keep the JVM alive). The
     * system property stays, so no second server can be started in this JVM.
     */
    public static synchronized void stopInProcess() {
        if (inProcess != null)
            inProcess.stop();
    }

    /** Puts the in-process server's store back to the seed (each test starts from it). */
    public static synchronized void resetInProcess() {
        startInProcess();
        inProcess.store = Store.load();
    }

    /** The store of the in-process server (tests expire sessions or read the mail through it). */
    public static synchronized Store store() {
        startInProcess();
        return inProcess.store;
    }

    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(http, Store.load());
        http.createContext("/", backend::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        Http.Answer answer;
        try {
            answer = route(exchange);
        } catch (Http.Fail fail) {
            answer = fail.answer;
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = Http.Answer.json(500, Http.obj("status", "Failure", "Success", false,
                    "Result", "Server error", "message", "Server error"));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(answer.code, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Http.Answer route(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        String[] parts = path.replaceFirst("^/+", "").split("/");
        for (int i = 0; i < parts.length; i++)
            parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
        String area = parts.length > 0 ? parts[0] : "";
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";

        switch (area) {
            case "api":
            case "exchange": {
                if (parts.length < 2)
                    return notFound();
                String[] rest = java.util.Arrays.copyOfRange(parts, 2, parts.length);
                Http.Req req = new Http.Req(exchange.getRequestMethod(), path, parts[1], rest, base,
                        exchange.getRemoteAddress().getAddress().getHostAddress(), store);
                exchange.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
                Http.parseForm(uri.getRawQuery(), req.params);
                byte[] body = Http.readAll(exchange.getRequestBody());
                String type = req.header("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    String boundary = type.replaceFirst(".*boundary=", "").replace("\"", "").trim();
                    Http.parseMultipart(body, boundary, req);
                } else {
                    Http.parseForm(new String(body, StandardCharsets.UTF_8), req.params);
                }
                Http.Handler handler = routes.get(parts[1]);
                if (handler == null)
                    return notFound();
                synchronized (store) {
                    try {
                        return handler.handle(req);
                    } catch (Http.Fail fail) {
                        return fail.answer;
                    }
                }
            }
            case "images": {
                byte[] uploaded;
                synchronized (store) {
                    if (parts.length == 3 && parts[1].equals("qr"))
                        return qr(parts[2].replaceFirst("\\.png$", ""));
                    uploaded = store.pictures.get(path.replaceFirst("^/+images/", ""));
                }
                return uploaded != null ? new Http.Answer(200, "image/png", uploaded) : png(colourFor(parts[parts.length - 1]), 64, 64);
            }
            case "site":
                synchronized (store) {
                    return site(parts);
                }
            case "geoip": {
                // The location here is the seed's fixed setting, falling back to Norway and Oslo
                // for any missing field, whatever address asked; a real geo-IP service works it
                // out from the caller's address, and only the query field here reflects the
                // caller.
                Map<String, String> geo = store.seed.settings.geo;
                return Http.Answer.json(Http.obj("status", "success",
                        "query", exchange.getRemoteAddress().getAddress().getHostAddress(),
                        "country", geo.getOrDefault("country", "Norway"),
                        "regionName", geo.getOrDefault("regionName", "Oslo"),
                        "city", geo.getOrDefault("city", "Oslo")));
            }
            case "dev":
                if (parts.length > 1 && parts[1].equals("outbox")) {
                    JsonArray mails = new JsonArray();
                    for (Store.Mail m : store.mails())
                        mails.add(Http.obj("to", m.to, "subject", m.subject, "body", m.body, "date", m.date));
                    return Http.Answer.json(mails);
                }
                return notFound();
            default:
                return notFound();
        }
    }

    private static Http.Answer notFound() {
        return Http.Answer.json(404, Http.obj("status", "Failure", "Success", false,
                "Result", "Not found", "message", "Not found"));
    }

    // ---- web pages ----

    private Http.Answer site(String[] parts) {
        String page = parts.length > 1 ? parts[1] : "";
        if (page.equals("public"))
            return png(colourFor(parts[parts.length - 1]), 64, 64);
        if (page.equals("confirm") && parts.length > 2) {
            Store.Txn t = store.txn(parts[2]);
            if (t == null) {
                String earn = EarnApi.confirmWithdrawal(store, parts[2]);
                if (earn != null)
                    return html(200, "Withdrawal confirmed", earn);
                return html(404, "Unknown transaction", "No transaction " + parts[2] + ".");
            }
            if (t.status.equalsIgnoreCase("UnConfirmed")) {
                t.status = "Confirmed";
                t.confirm_date = Store.now();
            }
            return html(200, "Withdrawal confirmed", "Transaction " + t.id + " is " + t.status + ".");
        }
        if (page.equals("tx") && parts.length > 2) {
            Store.Txn t = store.txn(parts[2]);
            if (t == null)
                return html(404, "Unknown transaction", "No transaction " + parts[2] + ".");
            Store.Coin c = store.coinById(t.coin);
            return html(200, "Transaction " + t.hash, t.amount + " " + c.symbol + " from " + t.from_address + " to "
                    + t.to_address + ", fee " + t.fee + " " + c.symbol + ", " + t.status + " (" + t.date + " UTC).");
        }
        if (page.startsWith("ref_")) {
            String code = page.substring(4);
            Store.User u = store.userByReferralCode(code);
            if (u == null)
                return html(404, "Unknown referral code", "No member uses the code " + code + ".");
            return html(200, "Join Mellevik", u.first_name + " invites you. Sign up with the referral code "
                    + u.referral_code + ".");
        }
        switch (page) {
            case "terms":
                return html(200, "Terms and conditions", "These terms govern the use of the wallet, "
                        + "its transfers and its services. Keep your PIN and transaction password secret.");
            case "privacyPolicy":
                return html(200, "Privacy policy", "We keep your profile, KYC documents and transactions "
                        + "to run the service and share them only where the law requires it.");
            case "psigen_terms":
                return html(200, "Earn-crypto terms", "Packages are locked for the chosen period. "
                        + "An early withdrawal pays a penalty on the amount.");
            default:
                return html(404, "Not found", "No page " + page + ".");
        }
    }

    private static Http.Answer html(int code, String title, String text) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        return new Http.Answer(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- placeholder pictures ----

    /** A coin's own colour for its logo ("btc.png"), otherwise one picked from the name. */
    private int colourFor(String fileName) {
        String base = fileName.replaceFirst("\\.[A-Za-z]+$", "");
        for (Store.Coin c : store.seed.coins) {
            if (c.symbol.equalsIgnoreCase(base)) {
                try {
                    return Integer.parseInt(c.color.replace("#", ""), 16);
                } catch (NumberFormatException ignored) {
                    break;
                }
            }
        }
        int[] palette = {0x1565C0, 0x2E7D32, 0xC62828, 0x6A1B9A, 0xEF6C00, 0x00838F, 0x4E342E, 0x37474F};
        return palette[Math.floorMod(base.hashCode(), palette.length)];
    }

    /**
     * The QR code of what the file names: a wallet address, or for "2fa_USERID" the member's
     * authenticator key as an otpauth link.
     */
    private Http.Answer qr(String name) {
        Store.User u = name.startsWith("2fa_") ? store.userById(name.substring(4)) : null;
        String text = u == null ? name : "otpauth://totp/Mellevik:" + u.email + "?secret=" + u.google_2fa_key + "&issuer=Mellevik";
        try {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            return png((x, y) -> code.get(x, y) ? 0 : 0xFFFFFF, 200, 200);
        } catch (WriterException e) {
            return notFound();
        }
    }

    /** A PNG of one solid colour (RGB, 8 bits per channel). */
    static Http.Answer png(int rgb, int width, int height) {
        return png((x, y) -> rgb, width, height);
    }

    /** A PNG whose pixel (x, y) has the given colour (RGB, 8 bits per channel). */
    static Http.Answer png(IntBinaryOperator colourAt, int width, int height) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0); // no filter
                for (int x = 0; x < width; x++) {
                    int rgb = colourAt.applyAsInt(x, y);
                    raw.write((rgb >> 16) & 0xFF);
                    raw.write((rgb >> 8) & 0xFF);
                    raw.write(rgb & 0xFF);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!deflater.finished())
                zipped.write(buffer, 0, deflater.deflate(buffer));
            deflater.end();

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", zipped.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return new Http.Answer(200, "image/png", png.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write((value >>> 24) & 0xFF);
        out.write((value >>> 16) & 0xFF);
        out.write((value >>> 8) & 0xFF);
        out.write(value & 0xFF);
    }

}
