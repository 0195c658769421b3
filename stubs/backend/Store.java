// Stand-in for the wallet backend's database: an in-memory store seeded from seed.json (users,
// coins and rates, wallets with balances and addresses, fiat currencies, address book, price
// alerts, transactions, KYC countries, recharge catalogue, luxdraw products, earn-crypto and
// EVR-plus positions) plus what the server issues at run time (tokens, node sessions, OTPs, mail).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    /** Where the seed is looked for: the class path first, then these files. */
    static final String SEED_RESOURCE = "/backend/seed.json";
    static final String[] SEED_FILES = {"stubs/backend/seed.json", "seed.json"};
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    // ---- seed shapes (field names as in seed.json) ----

    public static final class Settings {
        public int token_minutes = 1440;
        public int session_minutes = 30;
        public int pending_seconds = 15;
        public String app_version = "1.0";
        public String force_update_below = "0";
        public String referral_reward_evr = "10";
        public Map<String, String> geo = new HashMap<>();
    }

    public static final class User {
        public String id, email, password, transaction_pin, first_name, last_name, mobile, mobile_status;
        public String dob, gender, nationality, country, country_id, fiat_currency, registration_date;
        public String referral_code, upliner_code, kyc_status, twofa, google_2fa_key;
        public boolean google_2fa_enabled;
        public int status = 1;
        public String rewards_usd = "0", membership_fee = "0", package_name = "";
        // run-time state
        public String device_id = "", imei = "", city = "", address = "", pin_code = "", profile_pic = "";
        public boolean referral_popup_done, pin_locked, rewards_favorite;
        public int otp_failures;
    }

    public static final class Coin {
        public String id, symbol, name, fee, color, description;
        public double usd_price, change_1h, change_24h, change_7d;
        public boolean deposit = true, withdraw = true;
        public int erc20, status = 1, rank;
        public double market_cap, volume_24h, circulating_supply, total_supply, max_supply;
    }

    public static final class Wallet {
        public String user, coin, balance, address;
        public boolean favorite, active = true;
    }

    public static final class Fiat {
        public String id, country, currency, symbol, logo;
        public double usd_rate;
    }

    public static final class AddressEntry {
        public String id, user, coin, address, label;
    }

    public static final class PriceAlert {
        public String id, user, coin, limit;
        public int above, on = 1;
    }

    /** A movement of funds; kind tells which flow made it. */
    public static final class Txn {
        public String id, coin, from_user, to_user, from_address, to_address, amount, fee;
        public double usd_rate;
        public String note = "", date, status = "Confirmed", kind = "transfer", hash;
        public String confirm_date = "";
        /** Flow-specific values: fiat amount, remittance and invoice fields, recharge data... */
        public Map<String, String> extra = new LinkedHashMap<>();
    }

    /** A payment request that the requester made of the payer and that is still open (a paid one is its transfer). */
    public static final class PayRequest {
        public String id, requester, payer, coin, amount, note = "", invoice = "", date;
    }

    public static final class KycCountry {
        public String id, name, currencycode, currency, nationality;
    }

    public static final class RechargeCountry {
        public String id, name, ttid, dialing_code, currency;
    }

    public static final class RechargeService {
        public String id, name;
        public int status = 1;
    }

    public static final class Operator {
        public String id, country, service, name;
    }

    public static final class Plan {
        public String operator, product_id, name, local_value, wholesale;
    }

    public static final class Recharge {
        public List<RechargeCountry> countries = new ArrayList<>();
        public List<RechargeService> services = new ArrayList<>();
        public List<Operator> operators = new ArrayList<>();
        public List<Plan> plans = new ArrayList<>();
        public Map<String, List<String>> topup_amounts = new HashMap<>();
    }

    public static final class LuxProduct {
        public int product_id, total_tickets, start_ticket_no;
        public String name, modal_name, start_date, end_date, draw_date, draw_number;
        public double product_price, ticket_price;
        public List<Integer> sold = new ArrayList<>();
        /** Tickets reserved by a user (luxdrawBlockTickets) and not yet paid: ticket -> user id. */
        public Map<Integer, String> held = new HashMap<>();
        /** The printed number drawn; none until the draw has been made (then it is no longer on offer). */
        public Integer winning_number;
    }

    public static final class Period {
        public int id, months;
        public double monthly_percent;
    }

    public static final class EarnPackage {
        public String id, name;
        public double min_usd, package_usd, penalty_percent, referral_percent;
        public List<Period> periods = new ArrayList<>();
    }

    public static final class EarnPosition {
        public String id, user, coin, amount, joined, status = "ACTIVE", package_ = "1";
        public String withdraw_date = "";
        public int months;
        public double monthly_percent;
        public String package_id() {
            return package_;
        }
    }

    public static final class EvrPlus {
        public String id, user, coin, amount, joined, status = "ACTIVE", withdraw_date = "", admin_hash = "";
        public String package_;
        public double dividend_percent;
        public int months;
    }

    /** A plus package on offer: that many EVR locked for the months, earning the monthly dividend. */
    public static final class EvrPlusPackage {
        public String id, name, evr;
        public double dividend_percent;
        public int months;
    }

    public static final class Seed {
        public Settings settings = new Settings();
        public List<User> users = new ArrayList<>();
        public List<Coin> coins = new ArrayList<>();
        public List<Wallet> wallets = new ArrayList<>();
        public List<Fiat> fiats = new ArrayList<>();
        public List<AddressEntry> address_book = new ArrayList<>();
        public List<PriceAlert> price_alerts = new ArrayList<>();
        public List<Txn> transactions = new ArrayList<>();
        public List<PayRequest> payment_requests = new ArrayList<>();
        public List<KycCountry> kyc_countries = new ArrayList<>();
        public Recharge recharge = new Recharge();
        public List<LuxProduct> luxdraw = new ArrayList<>();
        public List<EarnPackage> earn_packages = new ArrayList<>();
        public List<EarnPosition> earn_positions = new ArrayList<>();
        public List<EvrPlus> evrplus = new ArrayList<>();
        public List<EvrPlusPackage> evrplus_packages = new ArrayList<>();
    }

    /** A sent e-mail (the stand-in delivers none; the outbox can be read at /dev/outbox). */
    public static final class Mail {
        public String to, subject, body, date;
    }

    static final class Grant {
        final String userId;
        final long expires;

        Grant(String userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    final Seed seed;
    final Map<String, Grant> tokens = new HashMap<>();
    final Map<String, Grant> sessions = new HashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final List<Mail> outbox = new ArrayList<>();
    final Map<String, String> kycSubmissions = new HashMap<>();
    /** Pictures users uploaded, by their path under /images/ ("profile/NAME.png"). */
    final Map<String, byte[]> pictures = new HashMap<>();
    /** Frozen accounts (user ids): the profile reports freeze_status 1; support sets it (FreezedAccountFCM tells the app). */
    final java.util.Set<String> frozen = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Accounts signed up and not yet verified: user id -> code of the link in the mail. */
    final Map<String, String> unverified = new java.util.concurrent.ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 9000;

    Store(Seed seed) {
        this.seed = seed;
        if (seed.settings.geo == null)
            seed.settings.geo = new HashMap<>();
        for (Txn t : seed.transactions) {
            Coin coin = coinById(t.coin);
            if (t.hash == null && coin != null)
                t.hash = (coin.erc20 == 1 || coin.symbol.equals("ETH") ? "0x" : "") + sha256("seed:" + t.id);
            if (t.status.equalsIgnoreCase("Confirmed") && t.confirm_date.isEmpty())
                t.confirm_date = t.date;
        }
    }

    // ---- loading ----

    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in != null)
                return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed resource", e);
        }
        for (String name : SEED_FILES) {
            Path path = Paths.get(name);
            if (Files.isRegularFile(path)) {
                try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    return parse(reader);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + path.toAbsolutePath(), e);
                }
            }
        }
        throw new IllegalStateException("seed.json not found (class path " + SEED_RESOURCE
                + " or " + String.join(", ", SEED_FILES) + " under " + Paths.get("").toAbsolutePath() + ")");
    }

    static Store parse(Reader reader) {
        // seed.json uses "package" as a key, which is a Java keyword; it maps to package_.
        com.google.gson.JsonElement tree = com.google.gson.JsonParser.parseReader(reader);
        renamePackageKeys(tree);
        Seed seed = new Gson().fromJson(tree, Seed.class);
        if (seed == null)
            throw new JsonParseException("empty seed");
        return new Store(seed);
    }

    private static void renamePackageKeys(com.google.gson.JsonElement element) {
        if (element.isJsonArray()) {
            for (com.google.gson.JsonElement child : element.getAsJsonArray())
                renamePackageKeys(child);
        } else if (element.isJsonObject()) {
            com.google.gson.JsonObject object = element.getAsJsonObject();
            if (object.has("package") && object.get("package").isJsonPrimitive())
                object.add("package_", object.remove("package"));
            for (Map.Entry<String, com.google.gson.JsonElement> entry : object.entrySet())
                renamePackageKeys(entry.getValue());
        }
    }

    // ---- ids, time, numbers ----

    synchronized String newId(String prefix) {
        return prefix + (++nextId);
    }

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DATE);
    }

    static LocalDateTime parseDate(String text) {
        try {
            return LocalDateTime.parse(text, DATE);
        } catch (RuntimeException e) {
            return LocalDateTime.now(ZoneOffset.UTC);
        }
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
            sb.append(random.nextInt(10));
        return sb.toString();
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parses an amount as the app sends it ("1,234.5", "5.0E-4"); null when it is not a number. */
    static BigDecimal num(String text) {
        if (text == null)
            return null;
        try {
            return new BigDecimal(text.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static BigDecimal num(double value) {
        return BigDecimal.valueOf(value);
    }

    /** Crypto amounts: up to 8 decimals, no trailing zeros, never in E notation. */
    static String crypto(BigDecimal value) {
        BigDecimal v = value.setScale(8, RoundingMode.HALF_UP).stripTrailingZeros();
        if (v.scale() < 0)
            v = v.setScale(0);
        return v.toPlainString();
    }

    /** Money amounts: two decimals. */
    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String money(double value) {
        return money(BigDecimal.valueOf(value));
    }

    static String percent(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // ---- users, tokens, sessions ----

    User userById(String id) {
        for (User u : seed.users)
            if (u.id.equals(id))
                return u;
        return null;
    }

    User userByEmail(String email) {
        if (email == null)
            return null;
        for (User u : seed.users)
            if (u.email.equalsIgnoreCase(email.trim()))
                return u;
        return null;
    }

    User userByReferralCode(String code) {
        if (code == null)
            return null;
        for (User u : seed.users)
            if (u.referral_code.equalsIgnoreCase(code.trim()))
                return u;
        return null;
    }

    String issueToken(User user) {
        String token = randomHex(32);
        tokens.put(token, new Grant(user.id, System.currentTimeMillis() + seed.settings.token_minutes * 60_000L));
        return token;
    }

    /** The user of an "Authorization: Bearer TOKEN" header, or null when unknown or expired. */
    User userForAuthorization(String header) {
        if (header == null)
            return null;
        String value = header.trim();
        int space = value.indexOf(' ');
        String token = space >= 0 ? value.substring(space + 1).trim() : value;
        Grant grant = tokens.get(token);
        if (grant == null)
            return null;
        if (grant.expires < System.currentTimeMillis()) {
            tokens.remove(token);
            return null;
        }
        return userById(grant.userId);
    }

    void revokeToken(String header) {
        if (header == null)
            return;
        String value = header.trim();
        int space = value.indexOf(' ');
        tokens.remove(space >= 0 ? value.substring(space + 1).trim() : value);
    }

    String issueSession(User user) {
        String id = randomHex(24);
        sessions.put(id, new Grant(user.id, System.currentTimeMillis() + seed.settings.session_minutes * 60_000L));
        return id;
    }

    boolean sessionValid(User user, String sessionId) {
        Grant grant = sessionId == null ? null : sessions.get(sessionId.trim());
        if (grant == null || !grant.userId.equals(user.id))
            return false;
        if (grant.expires < System.currentTimeMillis()) {
            sessions.remove(sessionId.trim());
            return false;
        }
        return true;
    }

    /** Ends every access token: the next call answers "Unauthenticated." (for tests). */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** Ends every node session: the next call answers "Session Expired" (for tests). */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** An access token for a seeded user without going through login (for tests). */
    public synchronized String tokenFor(String email) {
        User user = userByEmail(email);
        return user == null ? null : issueToken(user);
    }

    /** The last one-time code mailed to this address, or null (for tests). */
    public synchronized String lastOtp(String email) {
        User user = userByEmail(email);
        return user == null ? null : otps.get(user.id);
    }

    /** The code the user's authenticator app shows now (for tests). */
    public synchronized String authenticatorCode(String email) {
        User user = userByEmail(email);
        return user == null ? null : AccountApi.totpNow(user.google_2fa_key);
    }

    /** A copy of the mails sent so far (for tests). */
    public synchronized List<Mail> mails() {
        return new ArrayList<>(outbox);
    }

    void mail(User user, String subject, String body) {
        Mail mail = new Mail();
        mail.to = user.email;
        mail.subject = subject;
        mail.body = body;
        mail.date = now();
        outbox.add(mail);
        System.out.println("[backend] mail to " + user.email + ": " + subject + " | " + body);
    }

    String newOtp(User user) {
        String code = randomDigits(6);
        otps.put(user.id, code);
        return code;
    }

    // ---- coins, wallets, fiat ----

    Coin coinById(String id) {
        for (Coin c : seed.coins)
            if (c.id.equals(id))
                return c;
        return null;
    }

    /** By symbol ("btc", "BTC") or name ("Bitcoin"); "ERC20" and "mellevik" mean EVR. */
    Coin coin(String symbolOrName) {
        if (symbolOrName == null)
            return null;
        String key = symbolOrName.trim();
        if (key.equalsIgnoreCase("erc20") || key.equalsIgnoreCase("erc_20") || key.equalsIgnoreCase("mellevik"))
            key = "EVR";
        for (Coin c : seed.coins)
            if (c.symbol.equalsIgnoreCase(key) || c.name.equalsIgnoreCase(key))
                return c;
        return null;
    }

    List<Wallet> wallets(User user) {
        List<Wallet> list = new ArrayList<>();
        for (Wallet w : seed.wallets)
            if (w.user.equals(user.id))
                list.add(w);
        return list;
    }

    Wallet wallet(User user, Coin coin) {
        for (Wallet w : seed.wallets)
            if (w.user.equals(user.id) && w.coin.equals(coin.id))
                return w;
        return null;
    }

    /** The user's wallet of that coin, made (empty, with a fresh address) when missing. */
    Wallet walletOrNew(User user, Coin coin) {
        Wallet w = wallet(user, coin);
        if (w == null) {
            w = new Wallet();
            w.user = user.id;
            w.coin = coin.id;
            w.balance = "0";
            w.active = false;
            w.address = newAddress(coin, user);
            seed.wallets.add(w);
        }
        return w;
    }

    Wallet walletByAddress(Coin coin, String address) {
        if (address == null)
            return null;
        for (Wallet w : seed.wallets)
            if (w.coin.equals(coin.id) && w.address.equalsIgnoreCase(address.trim()))
                return w;
        return null;
    }

    String newAddress(Coin coin, User user) {
        String h = sha256(coin.symbol + ":" + user.id);
        switch (coin.symbol) {
            case "BTC":
                return "bc1q" + h.substring(0, 38);
            case "LTC":
                return "ltc1q" + h.substring(0, 38);
            case "XRP":
                return "r" + h.substring(0, 33);
            default:
                return "0x" + h.substring(0, 40);
        }
    }

    /** Whether the text has the form of an address of this coin's network. */
    static boolean addressLooksValid(Coin coin, String address) {
        if (address == null)
            return false;
        String a = address.trim();
        switch (coin.symbol) {
            case "BTC":
            case "BCH":
                return a.matches("(bc1|[13])[a-zA-Z0-9]{25,62}");
            case "LTC":
                return a.matches("(ltc1|[LM3])[a-zA-Z0-9]{25,62}");
            case "XRP":
                return a.matches("r[a-zA-Z0-9]{24,34}");
            case "DOGE":
                return a.matches("D[a-zA-Z0-9]{25,34}");
            default:
                return a.matches("0x[0-9a-fA-F]{40}");
        }
    }

    BigDecimal balance(Wallet w) {
        BigDecimal b = num(w.balance);
        return b == null ? BigDecimal.ZERO : b;
    }

    void setBalance(Wallet w, BigDecimal value) {
        w.balance = crypto(value);
    }

    Fiat fiat(String code) {
        if (code == null)
            return null;
        for (Fiat f : seed.fiats)
            if (f.currency.equalsIgnoreCase(code.trim()))
                return f;
        return null;
    }

    Fiat fiatOf(User user) {
        Fiat f = fiat(user.fiat_currency);
        return f != null ? f : seed.fiats.get(0);
    }

    /** Price of one unit of the coin in the user's fiat currency. */
    double localPrice(User user, Coin coin) {
        return coin.usd_price * fiatOf(user).usd_rate;
    }

    String hashFor(Coin coin, String id) {
        String h = sha256("tx:" + id + ":" + System.nanoTime());
        return coin.erc20 == 1 || coin.symbol.equals("ETH") ? "0x" + h : h;
    }

    Txn addTxn(Coin coin, User from, User to, String fromAddress, String toAddress, BigDecimal amount,
               BigDecimal fee, String note, String kind, String status) {
        Txn t = new Txn();
        t.id = newId("T");
        t.coin = coin.id;
        t.from_user = from == null ? "" : from.id;
        t.to_user = to == null ? "" : to.id;
        t.from_address = fromAddress == null ? "" : fromAddress;
        t.to_address = toAddress == null ? "" : toAddress;
        t.amount = crypto(amount);
        t.fee = crypto(fee);
        t.usd_rate = coin.usd_price;
        t.note = note == null ? "" : note;
        t.kind = kind;
        t.status = status;
        t.date = now();
        if (status.equalsIgnoreCase("Confirmed"))
            t.confirm_date = t.date;
        t.hash = hashFor(coin, t.id);
        seed.transactions.add(t);
        return t;
    }

    Txn txn(String idOrHash) {
        if (idOrHash == null)
            return null;
        for (Txn t : seed.transactions)
            if (t.id.equals(idOrHash.trim()) || (t.hash != null && t.hash.equalsIgnoreCase(idOrHash.trim())))
                return t;
        return null;
    }

    /** The user's transactions of a coin, newest first. */
    List<Txn> history(User user, Coin coin) {
        List<Txn> list = new ArrayList<>();
        for (Txn t : seed.transactions) {
            if (coin != null && !t.coin.equals(coin.id))
                continue;
            if (user.id.equals(t.from_user) || user.id.equals(t.to_user))
                list.add(t);
        }
        list.sort((a, b) -> a.date.equals(b.date) ? b.id.compareTo(a.id) : b.date.compareTo(a.date));
        return list;
    }

    String displayName(User user) {
        return user == null ? "" : (user.first_name + " " + user.last_name).trim();
    }
}
