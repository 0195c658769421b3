// Stand-in for the wallet backend's transfer endpoints: sending (mobileWithdrawRequest,
// transactionExec, transferMultiCurrency_new) with balance, PIN and OTP checks, fees and hashes;
// recipient look-ups; pending check; the histories that list what was sent (transactionHistory,
// cryptoTransactionHistory, transaction_history_hash, paymentHistoryMobile) and the payment requests
// (remittanceHistory); notes, confirmation mails; and the address book (save, update, delete, list).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Http.Answer;
import static backend.Http.Req;
import static backend.Http.failAnswer;
import static backend.Http.obj;
import static backend.Http.okAnswer;
import static backend.Http.refuse;

final class TransferApi {

    static final int PAGE_SIZE = 10;

    private TransferApi() {
    }

    static void register(Map<String, Http.Handler> r) {
        r.put("mobileWithdrawRequest", TransferApi::withdraw);
        r.put("transactionExec", TransferApi::transactionExec);
        r.put("transferMultiCurrency_new", TransferApi::transferMultiCurrency);
        r.put("checkPendingTransaction", TransferApi::checkPending);
        r.put("getNameMblByAddress", TransferApi::nameByAddress);
        r.put("getUserInfoByUsingCryptoAddress", TransferApi::userInfoByAddress);
        r.put("transactionHistory", TransferApi::evrHistory);
        r.put("cryptoTransactionHistory", TransferApi::cryptoHistory);
        r.put("transaction_history_hash", TransferApi::historyByHash);
        r.put("remittanceHistory", TransferApi::remittanceHistory);
        r.put("paymentHistoryMobile", TransferApi::paymentHistory);
        r.put("addTransactionNote", TransferApi::addNote);
        r.put("resendWithdrawConfirmationMail", TransferApi::resendConfirmation);
        r.put("save_address_book_mobile", TransferApi::saveAddress);
        r.put("update_address_book_mobile", TransferApi::updateAddress);
        r.put("deleteAddressBookName", TransferApi::deleteAddress);
        r.put("addressBookHistory", TransferApi::addressBookHistory);
    }

    // ---- sending ----

    /** The app escapes notes and addresses with StringEscapeUtils.escapeJava. */
    static String unescape(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\' && i + 1 < text.length()) {
                char n = text.charAt(++i);
                switch (n) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'u':
                        if (i + 4 < text.length()) {
                            try {
                                sb.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                                i += 4;
                                break;
                            } catch (NumberFormatException ignored) {
                                // fall through: keep the text as it is
                            }
                        }
                        sb.append('\\').append(n);
                        break;
                    default: sb.append(n);
                }
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** Where a payment goes: a member's wallet (by address or e-mail) or an outside address. */
    static final class Target {
        Store.User user;
        Store.Wallet wallet;
        String address;
    }

    static Target target(Store store, Store.Coin coin, String destination) {
        Target t = new Target();
        String d = unescape(destination).trim();
        if (d.contains("@")) {
            t.user = store.userByEmail(d);
            if (t.user == null)
                throw refuse("No member uses the e-mail address " + d);
            t.wallet = store.walletOrNew(t.user, coin);
            t.address = t.wallet.address;
            return t;
        }
        t.wallet = store.walletByAddress(coin, d);
        if (t.wallet != null) {
            t.user = store.userById(t.wallet.user);
            t.address = t.wallet.address;
            return t;
        }
        if (!Store.addressLooksValid(coin, d))
            throw refuse("Invalid " + coin.name + " address");
        t.address = d;
        return t;
    }

    /** The coin's fee on a send: a percentage of the amount, paid by the sender on top of it. */
    static BigDecimal fee(Store.Coin coin, BigDecimal amount) {
        BigDecimal f = Store.num(coin.fee);
        if (f == null)
            return BigDecimal.ZERO;
        return amount.multiply(f).divide(BigDecimal.valueOf(100), 8, RoundingMode.HALF_UP);
    }

    /**
     * Moves amount from the user's wallet of the coin to the destination. Inside the wallet the
     * receiver is credited at once ("Confirmed"); to an outside address the send waits for the
     * e-mail confirmation ("UnConfirmed"). The fee is paid by the sender on top of the amount.
     */
    static Store.Txn send(Req req, Store.User u, Store.Coin coin, String amountText, String destination,
                          String note, String kind, String fromAddress) {
        Store store = req.store;
        if (coin == null)
            throw refuse("Unknown currency");
        if (!coin.withdraw || coin.status != 1)
            throw refuse(coin.name + " transfers are paused");
        BigDecimal amount = Store.num(amountText);
        if (amount == null || amount.signum() <= 0)
            throw refuse("Please enter a valid amount");
        Store.Wallet from = store.wallet(u, coin);
        if (from == null || !from.active)
            throw refuse("Enable the " + coin.name + " wallet first");
        if (fromAddress != null && !fromAddress.isEmpty() && !fromAddress.equalsIgnoreCase(from.address))
            throw refuse("The sending address is not your " + coin.name + " wallet");
        Target to = target(store, coin, destination);
        if (to.wallet == from)
            throw refuse("You cannot send to your own wallet");
        // A payment request is charged what its confirmation shows: the fee for EVR, none for other coins.
        BigDecimal fee = kind.equals("remit") && !coin.symbol.equals("EVR") ? BigDecimal.ZERO : fee(coin, amount);
        BigDecimal total = amount.add(fee);
        if (store.balance(from).compareTo(total) < 0)
            throw refuse("Insufficient balance: " + Store.crypto(total) + " " + coin.symbol + " needed including the fee of "
                    + Store.crypto(fee) + " " + coin.symbol);
        store.setBalance(from, store.balance(from).subtract(total));
        Store.Txn t;
        if (to.user != null) {
            to.wallet.active = true;
            store.setBalance(to.wallet, store.balance(to.wallet).add(amount));
            t = store.addTxn(coin, u, to.user, from.address, to.address, amount, fee, note, kind, "Confirmed");
        } else {
            t = store.addTxn(coin, u, null, from.address, to.address, amount, fee, note, kind, "UnConfirmed");
            store.mail(u, "Confirm your withdrawal", "Confirm sending " + t.amount + " " + coin.symbol + " to "
                    + t.to_address + ": " + req.baseUrl + "site/confirm/" + t.id);
        }
        return t;
    }

    private static void keepRemittance(Req req, Store.Txn t) {
        for (String key : new String[]{"current_currency_value", "from_fait_currency_amt", "from_fait_currency",
                "recipientName", "recipientAddress", "recipientInvoice", "remit_id", "remit_status", "usd_amount"})
            if (req.has(key))
                t.extra.put(key, unescape(req.p(key)));
    }

    /**
     * A send from the send screen (any coin). The six-digit code typed on the pay screen comes as
     * two_fa: the authenticator code for Google 2FA users, the transaction PIN for the others.
     */
    private static Answer withdraw(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        Store.Coin coin = store.coin(req.p("wallet_symbol"));
        if (coin != null && coin.symbol.equals("XRP") && !req.p("destinationTag").matches("[0-9]{0,10}"))
            return Answer.json(obj("Success", false, "Result", "Invalid destination tag"));
        if ("google".equalsIgnoreCase(u.twofa))
            AccountApi.checkTransactionOtp(req, u, "two_fa");
        else
            AccountApi.checkTransactionPin(req, u, "two_fa");
        Store.Txn t = send(req, u, coin, req.p("amount"), req.p("wallet_address"), req.p("description"),
                "withdraw", null);
        t.extra.put("destinationTag", req.p("destinationTag"));
        t.extra.put("usd_amount", req.p("usd_amount"));
        keepRemittance(req, t);
        Store.Wallet w = store.wallet(u, coin);
        return Answer.json(obj("Success", true, "status", "Success",
                "Result", t.status.equals("Confirmed") ? "Transaction completed" : "Please confirm the withdrawal from your e-mail",
                "transaction_id", t.id, "transaction_hash", t.hash, "main_balance", Store.crypto(store.balance(w))));
    }

    /** A remittance paid in EVR. */
    private static Answer transactionExec(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        AccountApi.checkTransactionPin(req, u, "transactionPassword");
        AccountApi.checkTransactionOtp(req, u, "tac_num");
        Store.Txn t = send(req, u, store.coin("EVR"), req.p("amounts"), req.p("toAddress"),
                req.p("transaction_note"), "remit", req.p("fromAddress"));
        keepRemittance(req, t);
        JsonArray result = new JsonArray();
        result.add(obj("transactionHas", t.hash));
        return Answer.json(obj("status", "success", "Result", result));
    }

    /** A remittance paid in another coin. */
    private static Answer transferMultiCurrency(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        AccountApi.checkTransactionPin(req, u, "transactionPassword");
        AccountApi.checkTransactionOtp(req, u, "tac_num");
        Store.Coin coin = req.p("tokenType").equalsIgnoreCase("ERC20") && store.coin(req.p("paymethod")) == null
                ? store.coin("EVR") : store.coin(req.p("paymethod"));
        Store.Txn t = send(req, u, coin, req.p("amount"), req.p("receiver_address"),
                req.p("transaction_note"), "remit", req.p("sender_address"));
        keepRemittance(req, t);
        return Answer.json(obj("status", "success", "Result", t.hash, "transaction_id", t.id));
    }

    /** "completed" unless the user sent this coin within the last pending_seconds. */
    private static Answer checkPending(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Coin coin = store.coin(req.p("paymethod"));
        if (coin == null && req.p("tokenType").equalsIgnoreCase("ERC20"))
            coin = store.coin("EVR");
        if (coin == null)
            return failAnswer("Unknown currency");
        LocalDateTime limit = LocalDateTime.now(ZoneOffset.UTC).minusSeconds(store.seed.settings.pending_seconds);
        for (Store.Txn t : store.history(u, coin))
            if (u.id.equals(t.from_user) && Store.parseDate(t.date).isAfter(limit))
                return okAnswer("Your previous transaction is still being processed");
        return okAnswer("completed");
    }

    // ---- recipients ----

    /** A member by e-mail or EVR address. */
    private static Answer nameByAddress(Req req) {
        Store store = req.store;
        req.session();
        String key = unescape(req.p("wallet_address"));
        Store.User other = store.userByEmail(key);
        String address;
        Store.Coin evr = store.coin("EVR");
        if (other != null) {
            address = store.walletOrNew(other, evr).address;
        } else {
            Store.Wallet w = null;
            for (Store.Wallet x : store.seed.wallets)
                if (x.address.equalsIgnoreCase(key.trim()))
                    w = x;
            if (w == null)
                return failAnswer("No member found for " + key);
            other = store.userById(w.user);
            address = store.walletOrNew(other, evr).address;
        }
        return Answer.json(obj("status", "success", "Result", obj("name", store.displayName(other),
                "mobileno", other.mobile, "email", other.email, "address", address)));
    }

    /** The saved address-book name of an address, else the member who owns it. */
    private static Answer userInfoByAddress(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        String address = unescape(req.p("cryptoAddress")).trim();
        Store.Coin coin = WalletApi.coinOf(store, req.p("wallet_id"));
        if (coin == null)
            coin = store.coin(req.p("cryptoType"));
        for (Store.AddressEntry e : store.seed.address_book)
            if (e.user.equals(u.id) && e.address.equalsIgnoreCase(address) && (coin == null || e.coin.equals(coin.id)))
                return Answer.json(obj("status", "success", "Result", obj("userName", e.label, "id", e.id)));
        Store.User other = store.userByEmail(address);
        if (other == null && coin != null) {
            Store.Wallet w = store.walletByAddress(coin, address);
            other = w == null ? null : store.userById(w.user);
        }
        if (other == null)
            return failAnswer("No member found for this address");
        return Answer.json(obj("status", "success", "Result", obj("userName", store.displayName(other))));
    }

    // ---- histories ----

    static boolean incoming(Store.User u, Store.Txn t) {
        return u.id.equals(t.to_user) && !u.id.equals(t.from_user);
    }

    static String statusText(Store.Txn t) {
        return t.status.equalsIgnoreCase("Confirmed") ? "Completed" : "Pending";
    }

    static boolean savedIn(Store store, Store.User u, String address) {
        for (Store.AddressEntry e : store.seed.address_book)
            if (e.user.equals(u.id) && e.address.equalsIgnoreCase(address))
                return true;
        return false;
    }

    private static String paymentType(Store.Txn t) {
        switch (t.kind) {
            case "remit":
                return "Remittance";
            case "recharge":
                return "Topup";
            case "luxdraw":
                return "Luxdraw";
            default:
                return "Transfer";
        }
    }

    /** The wallet header both histories send with their first page. */
    static void header(Req req, Store.User u, Store.Coin c, JsonObject into) {
        JsonObject w = WalletApi.walletItem(req, u, req.store.walletOrNew(u, c), c);
        into.addProperty("balance", w.get("balance").getAsString());
        into.addProperty("current_crypto_usd_value", w.get("current_crypto_usd_value").getAsString());
        into.addProperty("total_coins_usd_amt", w.get("total_coins_usd_amt").getAsString());
        into.addProperty("current_crypto_local_value", w.get("current_crypto_local_value").getAsString());
        into.addProperty("transaction_fee", c.fee);
        into.addProperty("total_coins_amt_local", w.get("total_coins_amt_local").getAsString());
        into.addProperty("wallet_name", c.name);
        into.addProperty("wallet_type", c.symbol);
        into.addProperty("wallet_id", c.id);
        into.addProperty("currency_logo", Req.logo(c));
        into.addProperty("qrcode", w.get("qrcode").getAsString());
        into.addProperty("crypto_address", w.get("wallet_address").getAsString());
        into.addProperty("percent_change_1h", Store.percent(c.change_1h));
        into.addProperty("percent_change_24h", Store.percent(c.change_24h));
        into.addProperty("percent_change_7d", Store.percent(c.change_7d));
        into.addProperty("rank", String.valueOf(c.rank));
        into.addProperty("volume_24h", Store.money(c.volume_24h));
        into.addProperty("market_cap", Store.money(c.market_cap));
        into.addProperty("circulating_supply", Store.money(c.circulating_supply));
        into.addProperty("total_supply", Store.money(c.total_supply));
        for (String period : new String[]{"7d", "24h", "1h", "30d"})
            into.addProperty("chart_" + period + "_link", WalletApi.chart(req, c, period));
        into.addProperty("description", c.description);
        into.addProperty("erc20_token", c.erc20);
        into.addProperty("is_favourite", w.get("is_favourite").getAsInt());
    }

    /** One row of cryptoTransactionHistory / transaction_history_hash. */
    static JsonObject cryptoItem(Req req, Store.User u, Store.Txn t) {
        Store store = req.store;
        Store.Coin c = store.coinById(t.coin);
        Store.User from = store.userById(t.from_user), to = store.userById(t.to_user);
        BigDecimal amount = Store.num(t.amount), fee = Store.num(t.fee);
        boolean in = incoming(u, t);
        BigDecimal total = in ? amount : amount.add(fee);
        Store.Fiat fiat = store.fiatOf(u);
        return obj("sender_address", t.from_address, "receiver_address", t.to_address, "transaction_date", t.date,
                "transaction_hash", t.hash, "amount", t.amount, "status", statusText(t),
                "type", in ? "Credit" : "Debit", "reason", "", "transaction_fee", in ? "0" : t.fee,
                "val_at_transaction", Store.money(amount.multiply(Store.num(t.usd_rate))),
                "totalDebitOrCreditAmt", Store.crypto(total),
                "current_currency_value", String.valueOf(store.localPrice(u, c)),
                "wallet_type", c.symbol, "transaction_note", t.note, "transaction_initial_id", t.id,
                "resendText", t.status.equalsIgnoreCase("UnConfirmed") ? "Resend confirmation mail" : "",
                "sender_name", store.displayName(from), "receiver_name", store.displayName(to),
                "currency_symbol", fiat.symbol, "paymentType", paymentType(t),
                "trans_purpose", t.extra.getOrDefault("trans_purpose", ""),
                "from_fait_currency_amt", t.extra.getOrDefault("from_fait_currency_amt",
                        Store.money(amount.multiply(Store.num(store.localPrice(u, c))))),
                "from_fait_currency", t.extra.getOrDefault("from_fait_currency", fiat.currency),
                "recipientName", t.extra.getOrDefault("recipientName", ""),
                "recipientAddress", t.extra.getOrDefault("recipientAddress", ""),
                "recipientInvoice", t.extra.getOrDefault("recipientInvoice", ""),
                "completed_date", t.confirm_date, "pending_text", "Pending", "completed_text", "Completed",
                "pending_date", t.date, "created_text", "Created", "pdf_sender_name", store.displayName(from),
                "invoice_number", t.extra.containsKey("remit_id") ? t.extra.getOrDefault("recipientInvoice", "") : "",
                "invoice_date", t.date,
                "invoice_due_date", t.date, "remittance_id", t.extra.getOrDefault("remit_id", ""),
                "country_name", u.country,
                "is_sender_addressbook", savedIn(store, u, t.from_address) ? 1 : 0,
                "is_receiver_addressBook", savedIn(store, u, t.to_address) ? 1 : 0,
                "is_fee", 0);
    }

    /** One row of transactionHistory (EVR). */
    static JsonObject evrItem(Req req, Store.User u, Store.Txn t) {
        Store store = req.store;
        Store.Coin c = store.coinById(t.coin);
        Store.User from = store.userById(t.from_user), to = store.userById(t.to_user);
        BigDecimal amount = Store.num(t.amount);
        boolean in = incoming(u, t);
        Store.Fiat fiat = store.fiatOf(u);
        JsonObject o = cryptoItem(req, u, t);
        o.addProperty("user_id", u.id);
        o.addProperty("type", in ? "Credit" : "Debit");
        o.addProperty("current_evr_value", String.valueOf(t.usd_rate));
        o.addProperty("tx_fee", t.fee);
        o.addProperty("created_date", t.date);
        o.addProperty("email", in ? (from == null ? "" : from.email) : (to == null ? "" : to.email));
        o.addProperty("total_transfer_amount", Store.crypto(in ? amount : amount.add(Store.num(t.fee))));
        o.addProperty("currency_symbol", fiat.symbol);
        o.addProperty("total_coins", t.amount);
        o.addProperty("total_coins_amt_usd", Store.money(amount.multiply(Store.num(c.usd_price))));
        o.addProperty("transactionType", in ? "credit" : "debit");
        o.addProperty("receiverEmail", to == null ? "" : to.email);
        o.addProperty("senderEmail", from == null ? "" : from.email);
        o.addProperty("sender_number", from == null ? "" : from.mobile);
        o.addProperty("HtmlMessage", t.note);
        o.addProperty("operator", t.extra.getOrDefault("operator", ""));
        o.addProperty("reload_trans_id", t.extra.getOrDefault("reload_trans_id", ""));
        o.addProperty("operator_id", t.extra.getOrDefault("operator_id", ""));
        o.addProperty("account_number", t.extra.getOrDefault("account_number", ""));
        o.addProperty("refund_status", "0");
        o.addProperty("is_admin", 0);
        o.addProperty("color_status", t.status.equalsIgnoreCase("Confirmed") ? 1 : 2);
        if (t.kind.equals("recharge")) {
            o.addProperty("trans_type", 1);
            o.addProperty("mobile_number", t.extra.getOrDefault("mobile", ""));
            o.addProperty("currency", t.extra.getOrDefault("currency", ""));
            o.addProperty("reload_amt", t.extra.getOrDefault("reload_amount", ""));
            o.addProperty("apiname", "topup");
            o.addProperty("operator_logo", t.extra.getOrDefault("operator_logo", ""));
            o.addProperty("reload_status", "Success");
            o.addProperty("topup_text", "Top-up of " + t.extra.getOrDefault("reload_amount", "") + " "
                    + t.extra.getOrDefault("currency", "") + " to " + t.extra.getOrDefault("mobile", ""));
        }
        return o;
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), page * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    static int pageOf(Req req) {
        try {
            return Math.max(0, Integer.parseInt(req.p("page")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Answer evrHistory(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Coin evr = store.coin("EVR");
        Store.Wallet own = store.walletOrNew(u, evr);
        if (!req.p("walletAddress").isEmpty() && !req.p("walletAddress").equalsIgnoreCase(own.address))
            return failAnswer("The wallet address is not yours");
        int page = pageOf(req);
        List<Store.Txn> rows = page(store.history(u, evr), page);
        JsonObject o = obj("status", rows.isEmpty() ? "Failure" : "Success");
        if (page == 0)
            header(req, u, evr, o);
        if (rows.isEmpty()) {
            o.addProperty("Result", "No Records Found");
            return Answer.json(o);
        }
        JsonArray data = new JsonArray();
        for (Store.Txn t : rows)
            data.add(evrItem(req, u, t));
        o.addProperty("status", "Success");
        o.add("Result", obj("currentpage", page, "data", data));
        return Answer.json(o);
    }

    /** A payment request that is still open, as the requester (credit) or the payer (debit) sees it. */
    private static JsonObject requestItem(Req req, Store.User u, Store.PayRequest r) {
        Store store = req.store;
        Store.Coin c = store.coin(r.coin);
        Store.User requester = store.userById(r.requester), payer = store.userById(r.payer);
        boolean mine = u.id.equals(r.requester);
        Store.Fiat fiat = store.fiatOf(u);
        BigDecimal local = Store.num(store.localPrice(u, c));
        return obj("remittance_id", r.id, "transactionType", mine ? "credit" : "debit",
                "status", mine ? "Pending" : "Approve/Decline", "color_status", mine ? 3 : 4,
                "sender_name", store.displayName(payer), "receiver_name", store.displayName(requester),
                "email", mine ? payer.email : requester.email,
                "sender_address", store.walletOrNew(payer, c).address, "receiver_address", store.walletOrNew(requester, c).address,
                "invoice_number", r.invoice, "invoice_date", r.date, "invoice_due_date", r.date, "created_date", r.date,
                "wallet_type", c.symbol, "wallet_id", c.id, "isErc20", c.erc20, "amount", r.amount,
                "transaction_note", r.note, "current_evr_value", local.setScale(4, RoundingMode.HALF_UP).toPlainString(),
                "from_fait_currency", fiat.currency, "from_fait_currency_amt", Store.money(Store.num(r.amount).multiply(local)),
                "country_name", u.country, "transaction_hash", "");
    }

    /**
     * The member's payment requests in every coin, sent and received, newest first: the paid ones
     * (transfers with a remittance id) and the open ones the store holds.
     */
    private static Answer remittanceHistory(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        List<JsonObject> rows = new ArrayList<>();
        Set<String> paid = new HashSet<>();
        for (Store.Txn t : store.history(u, null)) {
            if (t.extra.getOrDefault("remit_id", "").isEmpty())
                continue;
            paid.add(t.extra.get("remit_id"));
            rows.add(evrItem(req, u, t));
        }
        for (Store.PayRequest r : store.seed.payment_requests)
            if ((u.id.equals(r.requester) || u.id.equals(r.payer)) && !paid.contains(r.id))
                rows.add(requestItem(req, u, r));
        rows.sort((a, b) -> b.get("created_date").getAsString().compareTo(a.get("created_date").getAsString()));
        int page = pageOf(req);
        List<JsonObject> shown = page(rows, page);
        if (shown.isEmpty())
            return Answer.json(obj("status", "Success", "Result", "No Records Found"));
        JsonArray data = new JsonArray();
        shown.forEach(data::add);
        return Answer.json(obj("status", "Success", "Result", obj("currentpage", page, "data", data)));
    }

    private static Answer cryptoHistory(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Coin c = store.coin(req.p("crypto_type"));
        if (c == null)
            return failAnswer("Unknown currency");
        int page = pageOf(req);
        List<Store.Txn> rows = page(store.history(u, c), page);
        JsonObject o = obj("status", "Success");
        if (page == 0)
            header(req, u, c, o);
        if (rows.isEmpty()) {
            o.addProperty("Result", "No Records Found");
            return Answer.json(o);
        }
        JsonArray list = new JsonArray();
        for (Store.Txn t : rows)
            list.add(cryptoItem(req, u, t));
        o.add("Result", list);
        return Answer.json(o);
    }

    private static Answer historyByHash(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Txn t = store.txn(req.p("transaction_hash"));
        if (t == null || !(u.id.equals(t.from_user) || u.id.equals(t.to_user)))
            return failAnswer("No transaction with this hash");
        Store.Coin c = store.coinById(t.coin);
        JsonArray list = new JsonArray();
        list.add(cryptoItem(req, u, t));
        return Answer.json(obj("status", "Success", "walletName", c.name, "isERC20", c.erc20, "Result", list));
    }

    /** Gson-read history: {Success, Result:[...]} with real numbers for confirmations, trans_type. */
    private static Answer paymentHistory(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        Store.Coin c = store.coin(req.p("currency_symbol"));
        if (c == null)
            return Answer.json(obj("Success", false, "Result", new JsonArray()));
        JsonArray list = new JsonArray();
        for (Store.Txn t : store.history(u, c)) {
            boolean in = incoming(u, t);
            BigDecimal amount = Store.num(t.amount), fee = Store.num(t.fee);
            BigDecimal gross = in ? amount : amount.add(fee);
            BigDecimal usd = Store.num(t.usd_rate);
            Store.User from = store.userById(t.from_user), to = store.userById(t.to_user);
            boolean confirmed = t.status.equalsIgnoreCase("Confirmed");
            list.add(obj("id", t.id, "type", in ? "Deposit" : "Withdrawal", "currency", c.symbol,
                    "amount", Store.crypto(gross), "net_amount", t.amount, "fee", in ? "0" : t.fee,
                    "amount_in_usd", Store.money(gross.multiply(usd)), "net_amount_fee_usd", Store.money(amount.multiply(usd)),
                    "crypto_usd_value", Store.money(usd), "from_address", t.from_address, "to_address", t.to_address,
                    "transaction_hash", t.hash, "hash_link", req.baseUrl + "site/tx/" + t.hash,
                    "transaction_note", t.note, "sender_name", store.displayName(from), "receiver_name", store.displayName(to),
                    "payment_status", confirmed ? "Confirmed" : "UnConfirmed", "verification_status", confirmed ? "1" : "0",
                    "rejected_reason", "", "created_text", "Created", "pending_text", "Sent", "completed_text", "Confirmed",
                    "created_at", t.date, "updated_at", confirmed ? t.confirm_date : t.date,
                    "seen_at", t.date, "confirm_at", t.confirm_date, "time", t.date,
                    "destinationTag", t.extra.getOrDefault("destinationTag", "0"),
                    "confirmations", confirmed ? 6 : 0, "trans_type", 0));
        }
        return Answer.json(obj("Success", true, "Result", list));
    }

    private static Answer addNote(Req req) {
        Store store = req.store;
        Store.User u = req.has("sessionId") ? req.session() : req.user();
        Store.Txn t = store.txn(req.p("transaction_hash"));
        if (t == null || !(u.id.equals(t.from_user) || u.id.equals(t.to_user)))
            return failAnswer("No transaction with this hash");
        t.note = req.p("transaction_note");
        return okAnswer(t.note.isEmpty() ? "Note removed" : t.note);
    }

    private static Answer resendConfirmation(Req req) {
        Store store = req.store;
        Store.User u = req.has("sessionId") ? req.session() : req.user();
        Store.Txn t = store.txn(req.p("transaction_id"));
        if (t != null && u.id.equals(t.from_user) && t.status.equalsIgnoreCase("UnConfirmed")) {
            Store.Coin c = store.coinById(t.coin);
            store.mail(u, "Confirm your withdrawal", "Confirm sending " + t.amount + " " + c.symbol + " to "
                    + t.to_address + ": " + req.baseUrl + "site/confirm/" + t.id);
            return okAnswer("Email sent successfully");
        }
        Store.EarnPosition p = EarnApi.position(store, u, req.p("transaction_id"));
        if (p != null && p.status.equalsIgnoreCase("WITHDRAW IN PROGRESS")) {
            store.mail(u, "Confirm your earn-crypto withdrawal", "Confirm the withdrawal of package " + p.id + ": "
                    + req.baseUrl + "site/confirm/" + p.id);
            return okAnswer("Email sent successfully");
        }
        return failAnswer(t == null && p == null ? "No such transaction" : "This transaction needs no confirmation");
    }

    // ---- address book ----

    static JsonObject entryJson(Store store, Store.AddressEntry e) {
        Store.Coin c = store.coinById(e.coin);
        return obj("id", e.id, "wallet_address", e.address, "wallet_id", e.coin, "wallet_tag", e.label,
                "name", e.label, "type", c == null ? "" : c.symbol);
    }

    private static Answer saveAddress(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        Store.Coin c = store.coin(req.p("wallet_symbol"));
        String address = unescape(req.p("address")).trim();
        String label = unescape(req.p("label")).trim();
        if (c == null)
            return failAnswer("Choose a currency");
        if (label.isEmpty())
            return failAnswer("Please enter a name");
        if (!Store.addressLooksValid(c, address))
            return failAnswer("Invalid " + c.name + " address");
        for (Store.AddressEntry e : store.seed.address_book)
            if (e.user.equals(u.id) && e.coin.equals(c.id) && e.address.equalsIgnoreCase(address))
                return Answer.json(obj("status", "Failure", "Result", "This address is already saved as " + e.label, "id", e.id));
        Store.AddressEntry e = new Store.AddressEntry();
        e.id = store.newId("");
        e.user = u.id;
        e.coin = c.id;
        e.address = address;
        e.label = label;
        store.seed.address_book.add(e);
        return Answer.json(obj("status", "Success", "Result", "New address book saved", "address_id", e.id));
    }

    private static Store.AddressEntry entry(Store store, Store.User u, String id) {
        for (Store.AddressEntry e : store.seed.address_book)
            if (e.id.equals(id) && e.user.equals(u.id))
                return e;
        return null;
    }

    private static Answer updateAddress(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        Store.AddressEntry e = entry(store, u, req.p("addressBook_id"));
        if (e == null)
            return failAnswer("No such address book entry");
        Store.Coin c = req.p("wallet_symbol").isEmpty() ? store.coinById(e.coin) : store.coin(req.p("wallet_symbol"));
        String address = req.p("address").isEmpty() ? e.address : unescape(req.p("address")).trim();
        String label = unescape(req.p("label")).trim();
        if (c == null)
            return failAnswer("Choose a currency");
        if (label.isEmpty())
            return failAnswer("Please enter a name");
        if (!Store.addressLooksValid(c, address))
            return failAnswer("Invalid " + c.name + " address");
        e.coin = c.id;
        e.address = address;
        e.label = label;
        return okAnswer("Address book updated");
    }

    private static Answer deleteAddress(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.AddressEntry e = entry(store, u, req.p("id"));
        if (e == null)
            return failAnswer("No such address book entry");
        store.seed.address_book.remove(e);
        return okAnswer("Address deleted");
    }

    private static Answer addressBookHistory(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Coin c = req.p("wallet_id").isEmpty() ? null : WalletApi.coinOf(store, req.p("wallet_id"));
        JsonArray all = new JsonArray();
        for (Store.AddressEntry e : store.seed.address_book)
            if (e.user.equals(u.id) && (c == null || e.coin.equals(c.id)))
                all.add(entryJson(store, e));
        int page = pageOf(req);
        JsonArray rows = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(all.size(), (page + 1) * PAGE_SIZE); i++)
            rows.add(all.get(i));
        if (rows.size() == 0)
            return failAnswer("No Address Found that wallet Name");
        return Answer.json(obj("status", "success", "Result", rows));
    }
}
