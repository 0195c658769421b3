// Stand-in for the wallet backend's shop endpoints: mobile top-ups, vouchers and bills paid in
// crypto (countries, services, operators, plans with prices in the paying coin, payment and
// receipt), and the luxdraw (products and their tickets, reserving tickets, wallets that can pay,
// payment, buying for a friend, the member's orders with their draw's result).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static backend.Http.Answer;
import static backend.Http.Req;
import static backend.Http.failAnswer;
import static backend.Http.obj;
import static backend.Http.okAnswer;
import static backend.Http.refuse;

final class ShopApi {

    private ShopApi() {
    }

    static void register(Map<String, Http.Handler> r) {
        r.put("buyProductCountriesList", ShopApi::countries);
        r.put("getServicesList", ShopApi::services);
        r.put("changeOperatorsList", ShopApi::operators);
        r.put("telcoDenominations", ShopApi::denominations);
        r.put("buyProductPayment", ShopApi::pay);
        r.put("reloadDetailsById", ShopApi::receipt);
        r.put("getLuxdrawPromotionslist", ShopApi::luxProducts);
        r.put("luxdrawBlockTickets", ShopApi::holdTickets);
        r.put("luxdrawCryptoPaymentsList", ShopApi::luxWallets);
        r.put("luxdrawProceedToPayment", ShopApi::luxPay);
        r.put("luxdrawMyOrdersList", ShopApi::luxOrders);
        r.put("checkSubscribeForFriendEmail", ShopApi::friend);
    }

    // ---- recharge catalogue ----

    static Store.RechargeCountry country(Store store, String id) {
        for (Store.RechargeCountry c : store.seed.recharge.countries)
            if (c.id.equals(id) || c.ttid.equals(id))
                return c;
        return null;
    }

    static Store.Operator operator(Store store, String id) {
        for (Store.Operator o : store.seed.recharge.operators)
            if (o.id.equals(id))
                return o;
        return null;
    }

    static String operatorLogo(Req req, Store.Operator o) {
        return req.imageUrl("operator", o.id + ".png");
    }

    private static Answer countries(Req req) {
        Store store = req.store;
        req.session();
        JsonArray list = new JsonArray();
        for (Store.RechargeCountry c : store.seed.recharge.countries)
            list.add(obj("countryid", c.id, "country_name", c.name, "country_ttid", c.ttid,
                    "dialing_code", c.dialing_code, "currency_code", c.currency,
                    "image_path", req.imageUrl("flag", c.id + ".png")));
        return okAnswer(list);
    }

    private static JsonArray operatorList(Req req, String countryId, String serviceId) {
        JsonArray list = new JsonArray();
        for (Store.Operator o : req.store.seed.recharge.operators)
            if (o.country.equals(countryId) && o.service.equals(serviceId))
                list.add(obj("id", o.id, "text", o.name, "image_path", operatorLogo(req, o)));
        return list;
    }

    private static Answer services(Req req) {
        Store store = req.store;
        req.session();
        Store.RechargeCountry c = country(store, req.p("country_id"));
        if (c == null)
            return failAnswer("Unknown country");
        JsonArray list = new JsonArray();
        for (Store.RechargeService s : store.seed.recharge.services) {
            JsonArray ops = operatorList(req, c.id, s.id);
            if (ops.size() > 0)
                list.add(obj("service_id", s.id, "service", s.name, "icon", req.imageUrl("service", s.id + ".png"),
                        "status", s.status, "operators", ops));
        }
        return okAnswer(obj("Reloadminamount", 1, "services", list));
    }

    private static Answer operators(Req req) {
        Store store = req.store;
        req.session();
        Store.RechargeCountry c = country(store, req.p("country_ttid"));
        if (c == null)
            return failAnswer("Unknown country");
        JsonArray list = operatorList(req, c.id, req.p("service_id"));
        if (list.size() == 0)
            return failAnswer("No operators for this service");
        return okAnswer(list);
    }

    /** The least a bill may cost, in US dollars: each wallet's minimum is this sum in its own coin. */
    static final BigDecimal MIN_BILL_USD = BigDecimal.ONE;

    /**
     * The amounts the operator takes: the seed's, or for a bill of the user's own amount (the
     * app's postpaid and utility bill forms) the amount typed.
     */
    static List<String> amounts(Store store, Store.Operator o, String typed) {
        if (!o.service.equals("1234568") && !o.service.equals("1234569"))
            return store.seed.recharge.topup_amounts.get(o.id);
        BigDecimal amount = Store.num(typed);
        if (amount == null || amount.signum() <= 0)
            throw refuse("Please enter a valid amount");
        return List.of(typed.trim());
    }

    /** Price of one unit of the coin in the country's currency. */
    static BigDecimal localPrice(Store store, Store.Coin coin, Store.RechargeCountry c) {
        Store.Fiat f = store.fiat(c.currency);
        return Store.num(coin.usd_price * (f == null ? 1 : f.usd_rate));
    }

    /** Plans of the operator, with the wallets that can pay them and their rates. */
    private static Answer denominations(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Operator o = operator(store, req.p("operator_id"));
        Store.RechargeCountry c = country(store, req.p("country_ttid"));
        if (o == null || c == null || !o.country.equals(c.id))
            return failAnswer("Unknown operator");
        if (!o.service.equals("14") && !req.p("mobile").replace("+", "").matches("[0-9 ]{6,15}"))
            return failAnswer("Please enter a valid mobile number");
        Store.Coin evr = store.coin("EVR");
        JsonArray methods = new JsonArray();
        for (Store.Wallet w : WalletApi.activeWallets(store, u)) {
            Store.Coin coin = store.coinById(w.coin);
            JsonObject m = WalletApi.walletItem(req, u, w, coin);
            m.addProperty("myrValue", localPrice(store, coin, c).setScale(6, RoundingMode.HALF_UP).toPlainString());
            m.addProperty("usdValue", String.valueOf(coin.usd_price));
            m.addProperty("min_val_for_paybills", Store.crypto(MIN_BILL_USD.divide(Store.num(coin.usd_price), 8, RoundingMode.HALF_UP)));
            methods.add(m);
        }
        JsonArray products = new JsonArray();
        for (Store.Plan p : store.seed.recharge.plans)
            if (p.operator.equals(o.id))
                products.add(obj("product_id", p.product_id, "product_name", p.name,
                        "local_value", p.local_value, "wholesale_price", p.wholesale));
        JsonObject result = obj("payment_methods", methods,
                "myrValue", localPrice(store, evr, c).setScale(6, RoundingMode.HALF_UP).toPlainString(),
                "usdValue", String.valueOf(evr.usd_price),
                "operator", o.name, "operator_id", o.id, "operator_logo", operatorLogo(req, o),
                "destination_currency", c.currency, "country_code", c.dialing_code, "service_id", o.service,
                "country", c.name, "customer_id", req.p("account_number"));
        String listName = o.service.equals("2") ? "fixed_value_vouchers" : o.service.equals("14")
                ? "variable_value_payments" : "fixed_value_recharges";
        if (products.size() > 0)
            result.add("query", obj(listName, products));
        // The utility bill form sends the bill number as account_number and the amount apart.
        List<String> amounts = amounts(store, o, req.p(o.service.equals("1234569") ? "amount" : "account_number"));
        if (amounts != null) {
            JsonArray wholesale = new JsonArray();
            for (String a : amounts)
                wholesale.add(Store.money(Store.num(a).multiply(new BigDecimal("0.98"))));
            result.add("query_topup", Http.el(new ArrayList<>(amounts)));
            result.add("rWholesale_price_list", wholesale);
        }
        if (products.size() == 0 && amounts == null)
            return failAnswer("No plans for this operator");
        return okAnswer(result);
    }

    /** Pays a top-up from the chosen wallet: the plan's value in that coin plus the service charge, as the app sent them. */
    private static Answer pay(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        AccountApi.checkTransactionPin(req, u, "transaction_password");
        AccountApi.checkTransactionOtp(req, u, "tac_num");
        Store.Operator o = operator(store, req.p("operator_id"));
        Store.RechargeCountry c = country(store, req.p("country_ttid"));
        if (o == null || c == null)
            return failAnswer("Unknown operator");
        BigDecimal local = Store.num(req.p("reload_amount"));
        if (local == null || local.signum() <= 0)
            return failAnswer("Please choose an amount");
        BigDecimal wholesale = local;
        boolean known = false;
        for (Store.Plan p : store.seed.recharge.plans) {
            if (p.operator.equals(o.id) && (p.product_id.equals(req.p("productid")) || Store.num(p.local_value).compareTo(local) == 0)) {
                wholesale = Store.num(p.wholesale);
                local = Store.num(p.local_value);
                known = true;
            }
        }
        List<String> amounts = amounts(store, o, req.p("reload_amount"));
        if (!known && amounts != null)
            for (String a : amounts)
                if (Store.num(a).compareTo(local) == 0) {
                    wholesale = local.multiply(new BigDecimal("0.98"));
                    known = true;
                }
        if (!known)
            return failAnswer("This amount is not offered by " + o.name);
        String walletId = req.p("payment_wallet_id");
        Store.Coin coin = walletId.isEmpty() || walletId.equals("0") ? store.coin("EVR") : WalletApi.coinOf(store, walletId);
        if (coin == null)
            return failAnswer("Unknown wallet");
        Store.Wallet w = store.wallet(u, coin);
        if (w == null || !w.active)
            return failAnswer("Enable the " + coin.name + " wallet first");
        // The value and the service charge the app showed on its confirmation (evr_value, trans_fee).
        BigDecimal cost = Store.num(req.p("evr_value"));
        if (cost == null)
            cost = wholesale.divide(localPrice(store, coin, c), 8, RoundingMode.HALF_UP);
        BigDecimal fee = Store.num(req.p("trans_fee"));
        if (fee == null)
            fee = BigDecimal.ZERO;
        if (store.balance(w).compareTo(cost.add(fee)) < 0)
            return failAnswer("Insufficient balance: " + Store.crypto(cost.add(fee)) + " " + coin.symbol + " needed");
        store.setBalance(w, store.balance(w).subtract(cost.add(fee)));
        Store.Txn t = store.addTxn(coin, u, null, w.address, "topup:" + o.id, cost, fee,
                o.name + " " + Store.money(local) + " " + c.currency, "recharge", "Confirmed");
        t.extra.put("operator", o.name);
        t.extra.put("operator_id", o.id);
        t.extra.put("operator_logo", operatorLogo(req, o));
        t.extra.put("mobile", req.p("mobile"));
        t.extra.put("account_number", req.p("account_number"));
        t.extra.put("currency", c.currency);
        t.extra.put("reload_amount", Store.money(local));
        t.extra.put("reload_trans_id", "R" + t.id);
        t.extra.put("service", req.p("service_name"));
        return okAnswer(obj("transaction_id", t.id, "transaction_hash", t.hash));
    }

    private static Answer receipt(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Txn t = store.txn(req.p("transaction_id"));
        // The order number of the top-up push ("R" + the transaction's id) finds it as well.
        if (t == null && req.p("transaction_id").startsWith("R"))
            t = store.txn(req.p("transaction_id").substring(1));
        if (t == null || !t.kind.equals("recharge") || !u.id.equals(t.from_user))
            return failAnswer("No such order");
        Store.Coin coin = store.coinById(t.coin);
        BigDecimal amount = Store.num(t.amount), fee = Store.num(t.fee);
        JsonArray list = new JsonArray();
        list.add(obj("reload_trans_id", t.extra.get("reload_trans_id"), "reload_status", "Success", "color", 1,
                "Transtype", t.extra.getOrDefault("service", "Top-up"), "MobileNo", t.extra.get("mobile"),
                "DateTime", t.date, "account_number", t.extra.get("account_number"), "refund_status", "0",
                "operator_logo", t.extra.get("operator_logo"), "apiname", "topup",
                "reload_amt", t.extra.get("reload_amount"), "operator_id", t.extra.get("operator_id"),
                "operator", t.extra.get("operator"), "credit_debit_amt", Store.crypto(amount.add(fee)),
                "currency", t.extra.get("currency"), "is_admin", "0", "Email", u.email,
                "sender_name", store.displayName(u), "sender_number", u.mobile, "evr_value", t.amount,
                "transaction_fee", t.fee, "total_transfer_amount", Store.crypto(amount.add(fee)),
                "payment_type", coin.symbol));
        return okAnswer(list);
    }

    // ---- luxdraw ----

    static Store.LuxProduct product(Store store, String id) {
        for (Store.LuxProduct p : store.seed.luxdraw)
            if (String.valueOf(p.product_id).equals(id.replaceFirst("\\.0$", "")))
                return p;
        return null;
    }

    /** Tickets nobody else may take: sold ones and those reserved by other members. */
    static TreeSet<Integer> taken(Store.LuxProduct p, Store.User u) {
        TreeSet<Integer> set = new TreeSet<>(p.sold);
        for (Map.Entry<Integer, String> e : p.held.entrySet())
            if (!e.getValue().equals(u.id))
                set.add(e.getKey());
        return set;
    }

    /**
     * The app numbers a draw's tickets 1..total_tickets (its grid); the store keeps the printed
     * numbers, which start at start_ticket_no.
     */
    static int position(Store.LuxProduct p, int number) {
        return number - p.start_ticket_no + 1;
    }

    /** The positions of printed ticket numbers, as the app lists them ("4,5,6"). */
    static String positions(Store.LuxProduct p, Collection<Integer> numbers) {
        StringBuilder text = new StringBuilder();
        for (Integer n : numbers)
            text.append(text.length() == 0 ? "" : ",").append(position(p, n));
        return text.toString();
    }

    /** The printed ticket numbers of the positions the app sends ("4,5,6"). */
    static List<Integer> tickets(Store.LuxProduct p, String text) {
        List<Integer> list = new ArrayList<>();
        for (String part : text.split(",")) {
            String s = part.trim();
            if (s.isEmpty())
                continue;
            int n;
            try {
                n = (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                throw refuse("Invalid ticket number " + s);
            }
            if (n < 1 || n > p.total_tickets)
                throw refuse("Ticket " + n + " does not exist");
            int number = n + p.start_ticket_no - 1;
            if (!list.contains(number))
                list.add(number);
        }
        if (list.isEmpty())
            throw refuse("Choose at least one ticket");
        return list;
    }

    private static Answer luxProducts(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        JsonArray list = new JsonArray();
        for (Store.LuxProduct p : store.seed.luxdraw) {
            if (p.winning_number != null)
                continue;
            TreeSet<Integer> taken = taken(p, u);
            list.add(obj("product_id", p.product_id, "name", p.name, "modal_name", p.modal_name,
                    "product_price", p.product_price, "ticket_price", p.ticket_price, "total_tickets", p.total_tickets,
                    "start_ticket_no", p.start_ticket_no, "sold_tickets", taken.size(),
                    "sold_ticket_numbers", positions(p, taken), "start_date", p.start_date, "end_date", p.end_date,
                    "draw_date", p.draw_date, "draw_number", p.draw_number,
                    "prod_images", Http.arr(req.imageUrl("product", p.product_id + "_1.png"), req.imageUrl("product", p.product_id + "_2.png")),
                    "currency_symbol", "USD"));
        }
        return okAnswer(list);
    }

    private static Answer holdTickets(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.LuxProduct p = product(store, req.p("product_id"));
        if (p == null)
            return failAnswer("Unknown product");
        List<Integer> wanted = tickets(p, req.p("ticket_ids"));
        TreeSet<Integer> taken = taken(p, u);
        for (Integer n : wanted)
            if (taken.contains(n))
                return failAnswer("Ticket " + position(p, n) + " is already taken");
        p.held.values().removeIf(id -> id.equals(u.id));
        for (Integer n : wanted)
            p.held.put(n, u.id);
        return okAnswer(wanted.size() + " tickets reserved for you");
    }

    /** The user's wallets with what they hold and whether they cover the amount (USD). */
    private static Answer luxWallets(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        BigDecimal amount = Store.num(req.p("amount"));
        if (amount == null || amount.signum() <= 0)
            return failAnswer("Invalid amount");
        JsonArray wallets = new JsonArray();
        for (Store.Wallet w : WalletApi.activeWallets(store, u)) {
            Store.Coin c = store.coinById(w.coin);
            BigDecimal balance = store.balance(w);
            BigDecimal need = amount.divide(Store.num(c.usd_price), 8, RoundingMode.HALF_UP);
            BigDecimal fee = TransferApi.fee(c, need);
            boolean enough = balance.compareTo(need.add(fee)) >= 0;
            wallets.add(obj("balance", balance.doubleValue(), "coin_symbol", c.symbol,
                    "total_coins_amt_usd", balance.multiply(Store.num(c.usd_price)).setScale(2, RoundingMode.HALF_UP).doubleValue(),
                    "estimate_fee", fee.doubleValue(), "crypto_rate", c.usd_price, "currency_logo", Req.logo(c),
                    "msg", enough ? "" : "Insufficient balance", "status", enough));
        }
        return okAnswer(obj("wallets", wallets));
    }

    /** Pays the tickets (count x ticket price, in the chosen coin) and marks them sold. */
    private static Answer luxPay(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        AccountApi.checkTransactionPin(req, u, "transactionPassword");
        AccountApi.checkTransactionOtp(req, u, "tac_num");
        Store.LuxProduct p = product(store, req.p("product_id"));
        if (p == null)
            return failAnswer("Unknown product");
        List<Integer> wanted = tickets(p, req.p("ticket_numbers"));
        TreeSet<Integer> taken = taken(p, u);
        for (Integer n : wanted)
            if (taken.contains(n))
                return failAnswer("Ticket " + position(p, n) + " is already taken");
        Store.Coin coin = req.p("token_type").equalsIgnoreCase("erc_20") && store.coin(req.p("crypto_type")) == null
                ? store.coin("EVR") : store.coin(req.p("crypto_type"));
        if (coin == null)
            return failAnswer("Unknown currency");
        Store.Wallet w = store.wallet(u, coin);
        if (w == null || !w.active)
            return failAnswer("Enable the " + coin.name + " wallet first");
        Store.User owner = u;
        String friend = req.p("subscribe_friend_email");
        if (!friend.isEmpty() && !friend.equals("null")) {
            owner = store.userByEmail(friend);
            if (owner == null)
                return failAnswer("No member uses the e-mail address " + friend);
        }
        BigDecimal usd = Store.num(p.ticket_price).multiply(BigDecimal.valueOf(wanted.size()));
        BigDecimal cost = usd.divide(Store.num(coin.usd_price), 8, RoundingMode.HALF_UP);
        BigDecimal fee = TransferApi.fee(coin, cost);
        if (store.balance(w).compareTo(cost.add(fee)) < 0)
            return failAnswer("Insufficient balance: " + Store.crypto(cost.add(fee)) + " " + coin.symbol + " needed");
        store.setBalance(w, store.balance(w).subtract(cost.add(fee)));
        for (Integer n : wanted) {
            p.held.remove(n);
            p.sold.add(n);
        }
        Store.Txn t = store.addTxn(coin, u, null, w.address, "luxdraw:" + p.product_id, cost, fee,
                p.name + " tickets " + req.p("ticket_numbers"), "luxdraw", "Confirmed");
        t.extra.put("tickets", req.p("ticket_numbers"));
        t.extra.put("ticket_owner", owner.email);
        t.extra.put("trans_purpose", "Luxdraw");
        if (owner != u)
            store.mail(owner, "Luxdraw tickets", store.displayName(u) + " bought you tickets " + req.p("ticket_numbers")
                    + " for the " + p.name + " draw on " + p.draw_date + ".");
        return Answer.json(obj("status", "success", "Result", t.hash, "transaction_id", t.id));
    }

    /**
     * The member's orders, newest first: each paid purchase (luxPay) of tickets they own, with its
     * tickets as the app numbers them, and once drawn, the winning number and whether it is theirs.
     */
    private static Answer luxOrders(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        JsonArray list = new JsonArray();
        for (int i = store.seed.transactions.size() - 1; i >= 0; i--) {
            Store.Txn t = store.seed.transactions.get(i);
            if (!t.kind.equals("luxdraw") || !u.email.equals(t.extra.get("ticket_owner")))
                continue;
            Store.LuxProduct p = product(store, t.to_address.substring("luxdraw:".length()));
            List<Integer> mine = tickets(p, t.extra.get("tickets"));
            boolean drawn = p.winning_number != null;
            list.add(obj("order_data", t.date, "product_name", p.name, "product_modal", p.modal_name,
                    "product_Image", req.imageUrl("product", p.product_id + "_1.png"), "draw_Number", p.draw_number,
                    "start_Date", p.start_date, "end_Date", p.end_date, "draw_date", p.draw_date,
                    "currency_symbol", "USD", "ticket_price", p.ticket_price, "no_of_tickets", mine.size(),
                    "my_tickets", positions(p, mine), "winning_number", drawn ? String.valueOf(position(p, p.winning_number)) : "-",
                    "isWinFlag", drawn && mine.contains(p.winning_number)));
        }
        return okAnswer(list);
    }

    private static Answer friend(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.User f = store.userByEmail(req.p("subscribeFriendEmail"));
        if (f == null)
            return failAnswer("No member uses the e-mail address " + req.p("subscribeFriendEmail"));
        if (f == u)
            return failAnswer("Enter your friend's e-mail address, not yours");
        return okAnswer(obj("fullName", store.displayName(f), "email", f.email, "subscribe_type", "friend"));
    }
}
