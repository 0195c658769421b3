// Stand-in for the wallet backend's wallet and market endpoints: the user's wallets with balances,
// rates, addresses and QR codes (activeWalletsList, getUserWalletBalance_new, getWalletInfoById,
// wallet), enabling and favouring wallets, the exchange of rewards for EVR (exchangeRewardsMobile),
// the coin catalogue and market data (allWalletsList, allCryptosData), fiat rates for the amount
// screens, price alerts and the wallet lists of the address book.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Http.Answer;
import static backend.Http.Req;
import static backend.Http.failAnswer;
import static backend.Http.obj;
import static backend.Http.okAnswer;

final class WalletApi {

    /** The id the app sends for the rewards (cash) wallet. */
    static final String REWARDS_WALLET_ID = "32";

    /** The exchange's rules, in USD of rewards, as the account details send them. */
    static final String EXCHANGE_MIN = "5", EXCHANGE_MAX = "5000", EXCHANGE_DAY_MAX = "20000";

    private WalletApi() {
    }

    static void register(Map<String, Http.Handler> r) {
        r.put("activeWalletsList", WalletApi::activeWalletsList);
        r.put("allWalletsList", WalletApi::allWalletsList);
        r.put("getUserWalletBalance_new", WalletApi::userWalletBalance);
        r.put("getWalletInfoById", WalletApi::walletInfoById);
        r.put("getUserWalletsList", WalletApi::setWalletsActive);
        r.put("addWalletToFavoritesList", WalletApi::favourite);
        r.put("exchangeRewardsMobile", WalletApi::exchangeRewards);
        r.put("allCryptosData", WalletApi::allCryptosData);
        r.put("wallet", WalletApi::evrWallet);
        r.put("sendEverAddressAndPassword", WalletApi::sendEvrAddress);
        r.put("fiatCountriesList", WalletApi::fiatCountriesList);
        r.put("convertFaitCountriesToCrypto", WalletApi::convertFiatToCrypto);
        r.put("price_alerts_list", WalletApi::priceAlerts);
        r.put("user_wallet_val_alert_limit", WalletApi::priceAlertChange);
        r.put("userSelectedWalletsList", WalletApi::selectableWallets);
        r.put("userSelectedWalletsForAddressBookAPI", WalletApi::addressBookWallets);
    }

    // ---- shared pieces ----

    static String chart(Req req, Store.Coin c, String period) {
        return req.imageUrl("chart", c.symbol.toLowerCase(Locale.ROOT) + "_" + period + ".png");
    }

    static String qr(Req req, String address) {
        return req.imageUrl("qr", address + ".png");
    }

    /** A wallet as getUserWalletBalance_new, getWalletInfoById and telcoDenominations list it. */
    static JsonObject walletItem(Req req, Store.User u, Store.Wallet w, Store.Coin c) {
        Store store = req.store;
        BigDecimal balance = store.balance(w);
        BigDecimal usd = Store.num(c.usd_price);
        BigDecimal local = Store.num(store.localPrice(u, c));
        return obj("wallet_id", c.id, "name", c.name, "type", c.symbol, "balance", Store.crypto(balance),
                "current_crypto_usd_value", String.valueOf(c.usd_price),
                "total_coins_usd_amt", Store.money(balance.multiply(usd)),
                "current_crypto_local_value", local.setScale(4, RoundingMode.HALF_UP).toPlainString(),
                "total_coins_amt_local", Store.money(balance.multiply(local)),
                "currency_logo", Req.logo(c), "color_code", c.color, "transaction_fee", c.fee,
                "wallet_address", w.address, "qrcode", qr(req, w.address), "erc20_token", c.erc20,
                "default_status", c.symbol.equals("EVR") ? 1 : 0, "is_favourite", w.favorite ? 1 : 0,
                "coin_withdraw_status", c.withdraw ? "1" : "0",
                "percent_change_1h", Store.percent(c.change_1h), "percent_change_24h", Store.percent(c.change_24h),
                "percent_change_7d", Store.percent(c.change_7d), "wallet_color", c.color,
                "rank", String.valueOf(c.rank), "linechart_7d_link", chart(req, c, "7d"),
                "linechart_24h_link", chart(req, c, "24h"), "linechart_1h_link", chart(req, c, "1h"));
    }

    static List<Store.Wallet> activeWallets(Store store, Store.User u) {
        List<Store.Wallet> list = new ArrayList<>();
        for (Store.Wallet w : store.wallets(u)) {
            Store.Coin c = store.coinById(w.coin);
            if (w.active && c != null && c.status == 1)
                list.add(w);
        }
        list.sort((a, b) -> Integer.compare(Integer.parseInt(a.coin), Integer.parseInt(b.coin)));
        return list;
    }

    /** Reads the wallet id the app sends: a coin id, "0"/"32" for the rewards wallet, or a symbol. */
    static Store.Coin coinOf(Store store, String walletId) {
        Store.Coin c = store.coinById(walletId);
        return c != null ? c : store.coin(walletId);
    }

    // ---- wallet lists ----

    /** Envelope B with the list of active wallets (wallet screen and home-screen widget). */
    private static Answer activeWalletsList(Req req) {
        Store store = req.store;
        Store.User u = store.userForAuthorization(req.header("Authorization"));
        if (u == null)
            return Answer.json(401, obj("Success", false, "Result", "Unauthenticated", "message", "Unauthenticated."));
        Store.Fiat fiat = store.fiatOf(u);
        JsonArray list = new JsonArray();
        for (Store.Wallet w : activeWallets(store, u)) {
            Store.Coin c = store.coinById(w.coin);
            BigDecimal balance = store.balance(w);
            list.add(obj("wallet_id", c.id, "coin_name", c.name, "coin_symbol", c.symbol,
                    "coin_image_path", req.currencyPath(), "coin_image", Req.logo(c),
                    "crypto_balance", Store.crypto(balance), "usd_price", String.valueOf(c.usd_price),
                    "usd_balance", Store.money(balance.multiply(Store.num(c.usd_price))),
                    "price_change_percentage_24h", Store.percent(c.change_24h),
                    "fiat_symbol", fiat.symbol, "fiat_currency", fiat.currency, "withdraw_fee", c.fee,
                    "withdraw_fee_usd", Store.money(Store.num(c.fee).multiply(Store.num(c.usd_price)).divide(BigDecimal.valueOf(100))),
                    "coin_withdraw_status", c.withdraw ? "1" : "0", "coin_deposit_status", c.deposit ? "1" : "0",
                    "linechart_24h_link", chart(req, c, "24h"), "wallet_address", w.address,
                    "qr_code", qr(req, w.address), "is_favorite", w.favorite ? 1 : 0));
        }
        return Answer.json(obj("Success", true, "Result", list,
                "mainBalaces", Store.money(AccountApi.totalFiat(store, u))));
    }

    /**
     * Every coin the wallet offers, split into active, maintenance and coming soon. Each item's
     * status is the coin's as the list screen reads it: 1 available, 2 coming soon, 0 maintenance.
     */
    private static Answer allWalletsList(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        Store.Fiat fiat = store.fiatOf(u);
        JsonArray active = new JsonArray(), maintenance = new JsonArray(), soon = new JsonArray();
        for (Store.Coin c : store.seed.coins) {
            Store.Wallet w = store.wallet(u, c);
            JsonObject item = obj("id", c.id, "coin_name", c.name, "coin_symbol", c.symbol,
                    "coin_image", Req.logo(c), "coin_image_path", req.currencyPath(),
                    "coin_description", c.description, "usd_price", String.valueOf(c.usd_price),
                    "price_change_percentage_24h", Store.percent(c.change_24h), "fiat_symbol", fiat.symbol,
                    "fiat_currency", fiat.currency, "coin_withdraw_status", c.withdraw ? "1" : "0",
                    "coin_deposit_status", c.deposit ? "1" : "0", "linechart_24h_link", chart(req, c, "24h"),
                    "status", c.status == 1 ? 1 : c.status == 2 ? 0 : 2);
            (c.status == 1 ? active : c.status == 2 ? maintenance : soon).add(item);
        }
        return Answer.json(obj("Success", true, "coin_image_path", req.currencyPath(),
                "Result", obj("activelist", active, "maintanancelist", maintenance, "comingsoonlist", soon)));
    }

    private static Answer userWalletBalance(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        // The node session is checked the way the node API answers it: an error body whose status
        // says so (the wallet tab renews the session and loads again).
        if (req.has("sessionId") && !store.sessionValid(u, req.p("sessionId")))
            return Answer.json(401, obj("status", "Session Expired", "message", "Session Expired"));
        Store.Fiat fiat = store.fiatOf(u);
        JsonArray list = new JsonArray();
        if (req.p("page").isEmpty() || req.p("page").equals("0"))
            for (Store.Wallet w : activeWallets(store, u))
                list.add(walletItem(req, u, w, store.coinById(w.coin)));
        BigDecimal rewards = Store.num(u.rewards_usd);
        return Answer.json(obj("status", "success", "Result", list,
                "user_country", u.country, "user_currency", fiat.currency, "user_currency_symbol", fiat.logo,
                "user_country_logo", fiat.logo, "user_fiat_currency_symbol", fiat.symbol,
                "user_fiat_country_logo", fiat.logo,
                "total_coins_amt_sum", Store.money(AccountApi.totalUsd(store, u).multiply(Store.num(fiat.usd_rate))),
                "wallet_name", "Rewards", "cashwallet_currency", "USD", "cashwallet_amt", Store.money(rewards),
                "cashwallet_logo", "rewards.png", "cashwallet_currency_symbol", "$",
                "cashwallet_desc", "Rewards earned from referrals", "cashwallet_bg_colorcode", "#FFB300",
                "current_crypto_local_value", Store.money(Store.num(fiat.usd_rate)),
                "rewards_wallet_color", "#FFB300", "is_favourite_rewards", u.rewards_favorite ? 1 : 0));
    }

    private static Answer walletInfoById(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Coin c = coinOf(store, req.p("wallet_id"));
        if (c == null)
            return failAnswer("Unknown wallet");
        JsonArray list = new JsonArray();
        list.add(walletItem(req, u, store.walletOrNew(u, c), c));
        return Answer.json(obj("status", "success", "Result", list));
    }

    /** wallet_ids = {"5":0,"3":1}: 0 disables a wallet, 1 enables it (made when missing). */
    private static Answer setWalletsActive(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        JsonObject ids;
        try {
            JsonElement parsed = JsonParser.parseString(req.p("wallet_ids"));
            ids = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            return failAnswer("wallet_ids must be a JSON object");
        }
        if (ids.size() == 0)
            return failAnswer("No wallet chosen");
        for (Map.Entry<String, JsonElement> e : ids.entrySet()) {
            Store.Coin c = coinOf(store, e.getKey());
            if (c == null)
                return failAnswer("Unknown wallet " + e.getKey());
            boolean enable = e.getValue().getAsInt() == 1;
            if (enable && c.status != 1)
                return failAnswer(c.name + " is not available now");
            if (!enable && c.symbol.equals("EVR"))
                return failAnswer("The Mellevik wallet cannot be disabled");
            Store.Wallet w = store.walletOrNew(u, c);
            w.active = enable;
            if (!enable)
                w.favorite = false;
        }
        return okAnswer("Wallets updated");
    }

    private static Answer favourite(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        if (req.p("wallet_id").equals(REWARDS_WALLET_ID) || req.p("wallet_id").equals("0")) {
            u.rewards_favorite = req.p("favorite_status").equals("1");
            return okAnswer(u.rewards_favorite ? "Rewards added to favourites" : "Rewards removed from favourites");
        }
        Store.Coin c = coinOf(store, req.p("wallet_id"));
        if (c == null)
            return failAnswer("Unknown wallet");
        boolean favourite = req.p("favorite_status").equals("1");
        Store.Wallet w = store.wallet(u, c);
        if (favourite && (w == null || !w.active)) {
            // Starring a wallet that is off turns it on (the coin list stars and enables at once).
            if (c.status != 1)
                return failAnswer(c.name + " is not available now");
            w = store.walletOrNew(u, c);
            w.active = true;
        }
        if (w == null || !w.active)
            return failAnswer("Enable the " + c.name + " wallet first");
        w.favorite = favourite;
        return okAnswer(w.favorite ? c.name + " added to favourites" : c.name + " removed from favourites");
    }

    /**
     * Exchanges an amount of rewards (USD) for EVR at the coin's price: the rewards go down, the
     * EVR wallet is credited and the credit is recorded as an incoming EVR transaction. Refuses an
     * amount under the minimum, over the maximum per exchange, over what the day's maximum leaves,
     * or over the rewards.
     */
    private static Answer exchangeRewards(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        BigDecimal usd = Store.num(req.p("amount"));
        if (usd == null || usd.signum() <= 0)
            return failAnswer("Please enter a valid amount");
        if (usd.compareTo(Store.num(EXCHANGE_MIN)) < 0)
            return failAnswer("The minimum to exchange is " + EXCHANGE_MIN + " $");
        if (usd.compareTo(Store.num(EXCHANGE_MAX)) > 0)
            return failAnswer("The maximum per exchange is " + EXCHANGE_MAX + " $");
        BigDecimal today = BigDecimal.ZERO;
        String day = Store.now().substring(0, 10);
        for (Store.Txn t : store.seed.transactions)
            if (t.kind.equals("exchange") && u.id.equals(t.to_user) && t.date.startsWith(day))
                today = today.add(Store.num(t.extra.get("usd_amount")));
        BigDecimal left = Store.num(EXCHANGE_DAY_MAX).subtract(today);
        if (usd.compareTo(left) > 0)
            return failAnswer("The maximum per day is " + EXCHANGE_DAY_MAX + " $; " + Store.money(left) + " $ are left today");
        BigDecimal rewards = Store.num(u.rewards_usd);
        if (usd.compareTo(rewards) > 0)
            return failAnswer("Your rewards are " + Store.money(rewards) + " $");
        Store.Coin evr = store.coin("EVR");
        Store.Wallet w = store.walletOrNew(u, evr);
        BigDecimal bought = usd.divide(Store.num(evr.usd_price), 8, RoundingMode.HALF_UP);
        u.rewards_usd = Store.money(rewards.subtract(usd));
        w.active = true;
        store.setBalance(w, store.balance(w).add(bought));
        Store.Txn t = store.addTxn(evr, null, u, "", w.address, bought, BigDecimal.ZERO, "Rewards exchange", "exchange", "Confirmed");
        t.extra.put("usd_amount", Store.money(usd));
        return Answer.json(obj("Success", true, "Result", "Exchanged " + Store.money(usd) + " $ for " + t.amount + " EVR",
                "evr_amount", t.amount, "transaction_hash", t.hash, "rewards_balance", u.rewards_usd));
    }

    // ---- market ----

    private static Answer allCryptosData(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Fiat fiat = store.fiatOf(u);
        double totalCap = 0, totalVolume = 0, btcCap = 0;
        JsonArray items = new JsonArray();
        for (Store.Coin c : store.seed.coins) {
            totalCap += c.market_cap;
            totalVolume += c.volume_24h;
            if (c.symbol.equals("BTC"))
                btcCap = c.market_cap;
            Store.Wallet w = store.wallet(u, c);
            items.add(obj("wallet_id", c.id, "crypto_wallet", c.symbol, "wallet_full_name", c.name,
                    "wallet_logo", Req.logo(c), "crypto_rate", Store.money(store.localPrice(u, c)),
                    "percent_change_1h", Store.percent(c.change_1h), "percent_change_24h", Store.percent(c.change_24h),
                    "percent_change_7d", Store.percent(c.change_7d), "rank", String.valueOf(c.rank),
                    "volume_24h", Store.money(c.volume_24h), "market_cap", Store.money(c.market_cap),
                    "circulating_supply", Store.money(c.circulating_supply), "total_supply", Store.money(c.total_supply),
                    "max_supply", Store.money(c.max_supply), "linechart_7d_link", chart(req, c, "7d"),
                    "linechart_24h_link", chart(req, c, "24h"), "linechart_1h_link", chart(req, c, "1h"),
                    "chart_7d_link", chart(req, c, "7d"), "chart_24h_link", chart(req, c, "24h"),
                    "chart_1h_link", chart(req, c, "1h"), "chart_30d_link", chart(req, c, "30d"),
                    "description", c.description, "selected", w != null && w.active ? 1 : 0,
                    "default_status", c.symbol.equals("EVR") ? 1 : 0, "is_favourite", w != null && w.favorite ? 1 : 0));
        }
        JsonObject r = obj("currency_symbol", fiat.symbol, "cryptocurrencies", String.valueOf(store.seed.coins.size()),
                "btc_dominance", Store.percent(totalCap == 0 ? 0 : btcCap * 100 / totalCap),
                "total_market_cap", Store.money(totalCap * fiat.usd_rate),
                "total_volume_24h", Store.money(totalVolume * fiat.usd_rate), "crypto_data", items);
        for (String metric : new String[]{"btc_dominance", "market_cap", "volume_24h"})
            for (String period : new String[]{"7d", "24h", "1h"})
                r.addProperty("global_" + metric + "_" + period + "_link", req.imageUrl("chart", "global_" + metric + "_" + period + ".png"));
        return okAnswer(r);
    }

    /** The user's EVR (token) wallet address and whether a transaction password is set. */
    private static Answer evrWallet(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Wallet w = store.walletOrNew(u, store.coin("EVR"));
        JsonArray list = new JsonArray();
        list.add(obj("walletAddress", w.address, "transactionPassword", u.transaction_pin.isEmpty() ? "" : "1"));
        return Answer.json(obj("status", "success", "Result", list));
    }

    private static Answer sendEvrAddress(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Wallet w = store.walletOrNew(u, store.coin("EVR"));
        if (!w.address.equalsIgnoreCase(req.p("evraddress")))
            return Answer.json(obj("status", "Failure", "message", "The address is not your wallet address"));
        store.mail(u, "Your Mellevik wallet", "Your wallet address is " + w.address
                + ". Keep your transaction password safe.");
        return Answer.json(obj("status", "Success", "message", "Email sent successfully"));
    }

    // ---- fiat ----

    private static Answer fiatCountriesList(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Coin c = store.coin(req.p("from_crypto_type"));
        if (c == null)
            return failAnswer("Unknown currency " + req.p("from_crypto_type"));
        JsonArray list = new JsonArray();
        // The fee the amount screens take from the default row is the coin's, as a transfer charges it.
        for (Store.Fiat f : store.seed.fiats)
            list.add(obj("id", f.id, "country", f.country, "currency", f.currency, "symbol", f.symbol,
                    "tranaction_fee", c.fee, "country_logo", f.logo,
                    "default", f.currency.equalsIgnoreCase(u.fiat_currency) ? 1 : 0));
        // The amount screens take this as the default row's rate: the coin's price in the member's currency.
        BigDecimal local = Store.num(store.localPrice(u, c)).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros();
        return Answer.json(obj("status", "Success", "Result", list,
                "current_usd_value", local.toPlainString()));
    }

    /** The price of one unit of the crypto in the fiat (the amount screen's rate). */
    private static Answer convertFiatToCrypto(Req req) {
        Store store = req.store;
        req.session();
        Store.Fiat f = store.fiat(req.p("from_currency"));
        Store.Coin c = store.coin(req.p("to_crypto"));
        if (f == null || c == null)
            return failAnswer("Unknown currency");
        BigDecimal fiatPerCoin = Store.num(c.usd_price * f.usd_rate).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros();
        return Answer.json(obj("status", "Success", "current_usd_value", String.valueOf(c.usd_price),
                "current_currency_value", fiatPerCoin.toPlainString(), "Result", fiatPerCoin.toPlainString()));
    }

    // ---- price alerts ----

    private static Answer priceAlerts(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Fiat fiat = store.fiatOf(u);
        JsonArray list = new JsonArray();
        for (Store.PriceAlert a : store.seed.price_alerts) {
            Store.Coin c = store.coinById(a.coin);
            if (!a.user.equals(u.id) || c == null)
                continue;
            Store.Coin wanted = store.coin(req.p("wallet_name"));
            if (!req.p("wallet_name").isEmpty() && (wanted == null || !wanted.id.equals(c.id)))
                continue;
            list.add(obj("id", a.id, "wallet_name", c.name, "alert_limit", a.limit, "fiat_currency", fiat.currency,
                    "wallet_id", c.id, "wallet_type", c.symbol, "wallet_logo", Req.logo(c), "symbol_text", fiat.symbol,
                    "status", a.on, "above_below", a.above, "fcm_mode_status", 1));
        }
        if (list.size() == 0)
            return failAnswer("No Records Found");
        return Answer.json(obj("status", "success", "Result", list));
    }

    /**
     * With alert_limit: adds an alert (no alert_id; Result gives its id) or changes the limit of
     * one. Without: switches an alert on or off (status) or deletes it (is_delete). The alert is
     * found by alert_id or, without one, by its coin (wallet_id, wallet_type or wallet_name).
     */
    private static Answer priceAlertChange(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Coin c = coinOf(store, req.p("wallet_id"));
        if (c == null)
            c = store.coin(req.p("wallet_type"));
        if (c == null)
            c = store.coin(req.p("wallet_name"));
        Store.PriceAlert alert = null;
        for (Store.PriceAlert a : store.seed.price_alerts)
            if (a.user.equals(u.id) && (req.p("alert_id").isEmpty()
                    ? !req.has("alert_limit") && c != null && a.coin.equals(c.id) : a.id.equals(req.p("alert_id"))))
                alert = a;
        if (req.has("alert_limit")) {
            BigDecimal limit = Store.num(req.p("alert_limit"));
            if (limit == null || limit.signum() <= 0)
                return failAnswer("Please enter a price");
            if (alert == null && !req.p("alert_id").isEmpty())
                return failAnswer("No such price alert");
            if (alert == null) {
                if (c == null)
                    return failAnswer("Unknown wallet");
                alert = new Store.PriceAlert();
                alert.id = store.newId("");
                alert.user = u.id;
                alert.coin = c.id;
                store.seed.price_alerts.add(alert);
            }
            alert.limit = limit.stripTrailingZeros().toPlainString();
            Store.Coin coin = store.coinById(alert.coin);
            alert.above = req.has("above_below") ? (req.p("above_below").equals("1") ? 1 : 0)
                    : Store.num(store.localPrice(u, coin)).compareTo(limit) < 0 ? 1 : 0;
            alert.on = req.p("status").equals("0") ? 0 : 1;
            return Answer.json(obj("status", "success", "Result", obj("id", alert.id, "alert_limit", alert.limit,
                    "above_below", alert.above, "status", alert.on, "msg", "Price alert saved")));
        }
        if (alert == null)
            return failAnswer("No such price alert");
        if (req.p("is_delete").equals("1")) {
            store.seed.price_alerts.remove(alert);
            return Answer.json(obj("status", "success", "Result", "Price alert deleted"));
        }
        if (!req.p("status").equals("0") && !req.p("status").equals("1"))
            return failAnswer("status must be 0 or 1");
        alert.on = Integer.parseInt(req.p("status"));
        return Answer.json(obj("status", "success", "Result", alert.on == 1 ? "Price alert on" : "Price alert off"));
    }

    // ---- wallets for the address book ----

    private static Answer selectableWallets(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        JsonArray list = new JsonArray();
        for (Store.Coin c : store.seed.coins) {
            Store.Wallet w = store.wallet(u, c);
            list.add(obj("wallet_id", c.id, "coin_symbol", c.symbol, "coin_name", c.name,
                    "coin_image_path", req.currencyPath(), "coin_image", Req.logo(c), "is_erc20", c.erc20,
                    "status", w != null && w.active && c.status == 1 ? 1 : 0));
        }
        return okAnswer(list);
    }

    private static Answer addressBookWallets(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        JsonArray list = new JsonArray();
        for (Store.Wallet w : activeWallets(store, u)) {
            Store.Coin c = store.coinById(w.coin);
            list.add(obj("wallet_id", c.id, "wallet_type", c.symbol, "wallet_name", c.name,
                    "logo", req.currencyPath() + Req.logo(c), "is_erc20", c.erc20,
                    "is_admin_Blocked_status", c.withdraw ? 0 : 1));
        }
        return Answer.json(obj("status", "success", "Result", list));
    }
}
