// Stand-in for the exchange backend's earn-crypto service and the wallet backend's EVR-plus and
// referral endpoints: the packages on offer and joining one (paid from a wallet), the dashboard of
// positions, daily and monthly earnings computed from the positions, withdrawing a position
// (confirmed by mail), EVR-plus packages, subscriptions and their dividends, the referral tree,
// the upliner code.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Http.Answer;
import static backend.Http.Req;
import static backend.Http.failAnswer;
import static backend.Http.obj;
import static backend.Http.okAnswer;

final class EarnApi {

    static final DateTimeFormatter SPACED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int MAX_ACTIVE_POSITIONS = 5;

    private EarnApi() {
    }

    static void register(Map<String, Http.Handler> r) {
        r.put("earnCryptoDashboard", EarnApi::dashboard);
        r.put("psigenDashboardStatussesList", EarnApi::statuses);
        r.put("earnCryptoPackagesMobile", EarnApi::packages);
        r.put("earncryptojoinPackageMobileAPI", EarnApi::join);
        r.put("earnCryptoWithdrawalBeforeConfirm", EarnApi::withdrawQuote);
        r.put("earnCryptoWithdrawalAmountMobile", EarnApi::withdraw);
        r.put("dailyEarningAPI", req -> earnings(req, false));
        r.put("myEarnCryptoEarningsMobile", req -> earnings(req, true));
        r.put("psiGendailyEarningAPI", EarnApi::dailyEarningPages);
        r.put("earnCryptoReferralMobile", EarnApi::referralEarnings);
        r.put("fetch-referral-list-mobile", EarnApi::referralList);
        r.put("referralPopupStatus", EarnApi::referralPopupStatus);
        r.put("updateUplinerReferralCode", EarnApi::updateUpliner);
        r.put("mellevikPlusTransactionsHistory", EarnApi::evrPlusList);
        r.put("mellevikPlusEarningAPI", EarnApi::evrPlusEarnings);
        r.put("withdrawalDetailsOfEvrPlusSubscription", EarnApi::evrPlusDetails);
        r.put("withdrawalEvrPlusSubscription", EarnApi::evrPlusWithdraw);
        r.put("mellevikPlusPackagesList", EarnApi::evrPlusPackages);
        r.put("mellevikPlusSubscribe", EarnApi::evrPlusSubscribe);
    }

    // ---- positions and their earnings ----

    static Store.EarnPosition position(Store store, Store.User u, String id) {
        for (Store.EarnPosition p : store.seed.earn_positions)
            if (p.id.equals(id) && p.user.equals(u.id))
                return p;
        return null;
    }

    static LocalDateTime end(Store.EarnPosition p) {
        return Store.parseDate(p.joined).plusMonths(p.months);
    }

    static boolean earning(Store.EarnPosition p) {
        return p.status.equalsIgnoreCase("Active") || p.status.equalsIgnoreCase("WITHDRAW IN PROGRESS");
    }

    /** What a position earns per day, in its own coin. */
    static BigDecimal daily(Store.EarnPosition p) {
        return Store.num(p.amount).multiply(Store.num(p.monthly_percent)).divide(BigDecimal.valueOf(3000), 8, RoundingMode.HALF_UP);
    }

    /** Days the position has earned on up to the given day (from the day after joining to its end). */
    static long daysEarned(Store.EarnPosition p, LocalDate upTo) {
        LocalDate start = Store.parseDate(p.joined).toLocalDate();
        LocalDate last = end(p).toLocalDate();
        if (upTo.isBefore(last))
            last = upTo;
        return Math.max(0, ChronoUnit.DAYS.between(start, last));
    }

    static boolean earnsOn(Store.EarnPosition p, LocalDate day) {
        LocalDate start = Store.parseDate(p.joined).toLocalDate();
        return day.isAfter(start) && !day.isAfter(end(p).toLocalDate()) && !day.isAfter(today())
                && (earning(p) || (!p.withdraw_date.isEmpty() && !day.isAfter(Store.parseDate(p.withdraw_date).toLocalDate())));
    }

    static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    static BigDecimal usd(Store store, Store.EarnPosition p, BigDecimal amount) {
        return amount.multiply(Store.num(store.coinById(p.coin).usd_price));
    }

    static Store.EarnPackage pack(Store store, String id) {
        for (Store.EarnPackage p : store.seed.earn_packages)
            if (p.id.equals(id))
                return p;
        return store.seed.earn_packages.isEmpty() ? null : store.seed.earn_packages.get(0);
    }

    /** Positions of the users the given user brought in: level 1 direct, level 2 theirs. */
    static List<Object[]> downline(Store store, Store.User u) {
        List<Object[]> list = new ArrayList<>();
        for (Store.User a : store.seed.users) {
            if (!u.referral_code.equalsIgnoreCase(a.upliner_code) || a == u)
                continue;
            list.add(new Object[]{a, 1});
            for (Store.User b : store.seed.users)
                if (a.referral_code.equalsIgnoreCase(b.upliner_code) && b != u && b != a)
                    list.add(new Object[]{b, 2});
        }
        return list;
    }

    /** Referral commission per day on a downline position (half for level 2). */
    static BigDecimal referralDaily(Store store, Store.EarnPosition p, int level) {
        Store.EarnPackage pk = pack(store, p.package_id());
        double percent = (pk == null ? 0.5 : pk.referral_percent) / (level == 1 ? 1 : 2);
        return Store.num(p.amount).multiply(Store.num(percent)).divide(BigDecimal.valueOf(3000), 8, RoundingMode.HALF_UP);
    }

    static String spaced(String isoDate) {
        return Store.parseDate(isoDate).format(SPACED);
    }

    static JsonObject historyItem(Req req, Store.EarnPosition p) {
        Store store = req.store;
        Store.Coin c = store.coinById(p.coin);
        Store.EarnPackage pk = pack(store, p.package_id());
        BigDecimal amount = Store.num(p.amount);
        BigDecimal earned = daily(p).multiply(BigDecimal.valueOf(daysEarned(p, today())));
        boolean locked = end(p).isAfter(LocalDateTime.now(ZoneOffset.UTC));
        BigDecimal penalty = locked ? amount.multiply(Store.num(pk == null ? 0 : pk.penalty_percent)).divide(BigDecimal.valueOf(100), 8, RoundingMode.HALF_UP) : BigDecimal.ZERO;
        long remaining = Math.max(0, ChronoUnit.DAYS.between(today(), end(p).toLocalDate()));
        String text = !earning(p) ? p.status : locked ? "Locked until " + end(p).toLocalDate() : "Ready to withdraw";
        return obj("id", p.id, "transaction_id", p.id, "withdrawdate", p.withdraw_date.isEmpty() ? "" : spaced(p.withdraw_date),
                "date_of_join", spaced(p.joined), "trade_in", Store.money(usd(store, p, amount)) + " USD",
                "crypto_logo", Req.logo(c), "crypto_trade_value", Store.crypto(amount), "crypto_type", c.symbol,
                "status", p.status, "coin_image_path", req.currencyPath(),
                "locking_period_in_months", String.valueOf(p.months), "earnCyptoText", text,
                "lockingPeriodDate", end(p).format(SPACED),
                "payout_amount_usd", Store.money(usd(store, p, earned)), "earning_payout_amount_crypto", Store.crypto(earned),
                "penalty_amount_crypto", Store.crypto(penalty),
                "withdrawn_crypto_trade_value", Store.crypto(amount.subtract(penalty).add(earned)),
                "penalty_percent", locked && pk != null ? Store.percent(pk.penalty_percent) : "0",
                "monthly_earning_percentage", Store.percent(p.monthly_percent),
                "remaining_period", remaining + " days");
    }

    // ---- dashboard, join, withdraw ----

    private static Answer dashboard(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        BigDecimal trading = BigDecimal.ZERO, earnings = BigDecimal.ZERO;
        JsonArray history = new JsonArray();
        for (Store.EarnPosition p : store.seed.earn_positions) {
            if (!p.user.equals(u.id))
                continue;
            history.add(historyItem(req, p));
            if (earning(p))
                trading = trading.add(usd(store, p, Store.num(p.amount)));
            earnings = earnings.add(usd(store, p, daily(p).multiply(BigDecimal.valueOf(daysEarned(p, today())))));
        }
        JsonObject result = obj("my_trading_balance", Store.money(trading), "my_total_trading", Store.money(trading),
                "my_total_earnings", Store.money(earnings), "earnCryptoHistory", history);
        return Answer.json(obj("Success", true, "Result", result));
    }

    private static Answer statuses(Req req) {
        req.session();
        return Answer.json(obj("status", "success", "Result", Http.arr("Active", "WITHDRAW IN PROGRESS", "Withdrawn", "Terminated")));
    }

    /** A package's price in a coin. */
    static BigDecimal price(Store.EarnPackage pk, Store.Coin c) {
        return Store.num(pk.package_usd).divide(Store.num(c.usd_price), 8, RoundingMode.HALF_UP);
    }

    /** Takes the amount from the wallet; answers the refusal instead when the wallet can't pay it. */
    static Answer pay(Store store, Store.Wallet w, Store.Coin c, BigDecimal amount) {
        if (w == null || !w.active || store.balance(w).compareTo(amount) < 0)
            return failAnswer("Insufficient balance: the package costs " + Store.crypto(amount) + " " + c.symbol);
        store.setBalance(w, store.balance(w).subtract(amount));
        return null;
    }

    /**
     * The packages on offer, one per package and active wallet it can be paid from (the app's
     * TradingHistory), each with its lock-in periods (the app's Lockin_period).
     */
    private static Answer packages(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        JsonArray list = new JsonArray();
        for (Store.EarnPackage pk : store.seed.earn_packages) {
            for (Store.Wallet w : store.wallets(u)) {
                Store.Coin c = store.coinById(w.coin);
                if (!w.active || c.status != 1)
                    continue;
                JsonArray periods = new JsonArray();
                for (Store.Period pr : pk.periods)
                    periods.add(obj("id", pr.id, "crypto_type", c.symbol, "months", pr.months, "level0_percent", pr.monthly_percent,
                            "upliner_level1_percent", pk.referral_percent, "upliner_level2_percent", pk.referral_percent / 2,
                            "upliner_level3_percent", 0, "penalty_percent", (int) pk.penalty_percent, "status", 1,
                            "monthly_earnings", Store.num(pr.monthly_percent).movePointLeft(2).toPlainString()));
                list.add(obj("id", pk.id, "pkgName", Store.money(pk.package_usd), "package_amount_usd", Store.money(pk.package_usd),
                        "convertPkgToCrypto", Store.crypto(price(pk, c)), "cryptoType", c.symbol, "cryptoLogo", Req.logo(c),
                        "cryptoBalance", Store.crypto(store.balance(w)), "currentCurrencyValue", String.valueOf(c.usd_price),
                        "lockin_periods", periods));
            }
        }
        return Answer.json(obj("Success", true, "Result", list));
    }

    /** Buys a package worth package_usd in crypto_type from the user's wallet (for a friend too). */
    private static Answer join(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        Store.EarnPackage pk = pack(store, req.p("package_id"));
        Store.Coin c = store.coin(req.p("crypto_type"));
        if (pk == null || !pk.id.equals(req.p("package_id")))
            return Answer.json(obj("Success", false, "Result", "Unknown package"));
        if (c == null)
            return Answer.json(obj("Success", false, "Result", "Unknown currency"));
        BigDecimal periodId = Store.num(req.p("lockingPerod_id"));
        Store.Period period = null;
        for (Store.Period pr : pk.periods)
            if (periodId != null && periodId.compareTo(BigDecimal.valueOf(pr.id)) == 0)
                period = pr;
        if (period == null)
            return Answer.json(obj("Success", false, "Result", "Choose a locking period"));
        Store.User owner = u;
        String friend = req.p("subscribe_friend_email");
        if (!friend.isEmpty()) {
            owner = store.userByEmail(friend);
            if (owner == null)
                return Answer.json(obj("Success", false, "Result", "No member uses the e-mail address " + friend));
        }
        int active = 0;
        for (Store.EarnPosition p : store.seed.earn_positions)
            if (p.user.equals(owner.id) && earning(p))
                active++;
        if (active >= MAX_ACTIVE_POSITIONS)
            return Answer.json(obj("Success", false, "is_exceeded", 1,
                    "Result", "You already hold " + MAX_ACTIVE_POSITIONS + " packages, the most allowed."));
        BigDecimal amount = price(pk, c);
        Store.Wallet w = store.wallet(u, c);
        Answer refusal = pay(store, w, c, amount);
        if (refusal != null)
            return refusal;
        Store.EarnPosition p = new Store.EarnPosition();
        p.id = store.newId("E");
        p.user = owner.id;
        p.package_ = pk.id;
        p.coin = c.id;
        p.amount = Store.crypto(amount);
        p.months = period.months;
        p.monthly_percent = period.monthly_percent;
        p.joined = Store.now();
        p.status = "Active";
        store.seed.earn_positions.add(p);
        Store.Txn t = store.addTxn(c, u, null, w.address, "earn-crypto:" + p.id, amount, BigDecimal.ZERO,
                pk.name + " package, " + period.months + " months", "earn", "Confirmed");
        t.extra.put("trans_purpose", "Earn crypto");
        // An empty Result is the app's success; a text there would be shown as a notice instead.
        return Answer.json(obj("Success", true, "Result", ""));
    }

    private static Answer withdrawQuote(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        Store.EarnPosition p = position(store, u, req.p("transaction_id"));
        if (p == null || !p.status.equalsIgnoreCase("Active"))
            return Answer.json(obj("status", "Failure", "Result", "This package cannot be withdrawn", "lockin_msg", ""));
        JsonObject item = historyItem(req, p);
        boolean locked = end(p).isAfter(LocalDateTime.now(ZoneOffset.UTC));
        Store.Coin c = store.coinById(p.coin);
        // Result: what the withdrawal pays out (the app shows it as the amount); lockin_msg: set
        // only while the lock-in runs, which makes the app warn of the penalty.
        String lockin = locked ? "The lock-in period ends on " + end(p).toLocalDate() + "; a penalty of "
                + item.get("penalty_amount_crypto").getAsString() + " " + c.symbol + " applies." : "";
        return Answer.json(obj("status", "Success", "Result", item.get("withdrawn_crypto_trade_value").getAsString(),
                "lockin_msg", lockin));
    }

    private static Answer withdraw(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        Store.EarnPosition p = position(store, u, req.p("earnCryptoTransaction_id"));
        if (p == null || !p.status.equalsIgnoreCase("Active"))
            return Answer.json(obj("Success", false, "Result", "This package cannot be withdrawn"));
        p.status = "WITHDRAW IN PROGRESS";
        p.withdraw_date = Store.now();
        store.mail(u, "Confirm your earn-crypto withdrawal", "Confirm the withdrawal of package " + p.id + ": "
                + req.baseUrl + "site/confirm/" + p.id);
        return Answer.json(obj("Success", true, "Result", "Withdrawal requested. Please confirm it from your e-mail."));
    }

    /** The mail link: pays the position (less the penalty when still locked, plus earnings) back. */
    static String confirmWithdrawal(Store store, String id) {
        for (Store.EarnPosition p : store.seed.earn_positions) {
            if (!p.id.equals(id))
                continue;
            if (!p.status.equalsIgnoreCase("WITHDRAW IN PROGRESS"))
                return "Package " + p.id + " is " + p.status + ".";
            Store.User u = store.userById(p.user);
            Store.Coin c = store.coinById(p.coin);
            Store.EarnPackage pk = pack(store, p.package_id());
            BigDecimal amount = Store.num(p.amount);
            boolean locked = end(p).isAfter(Store.parseDate(p.withdraw_date));
            BigDecimal penalty = locked && pk != null ? amount.multiply(Store.num(pk.penalty_percent)).divide(BigDecimal.valueOf(100), 8, RoundingMode.HALF_UP) : BigDecimal.ZERO;
            BigDecimal earned = daily(p).multiply(BigDecimal.valueOf(daysEarned(p, Store.parseDate(p.withdraw_date).toLocalDate())));
            BigDecimal payout = amount.subtract(penalty).add(earned);
            Store.Wallet w = store.walletOrNew(u, c);
            w.active = true;
            store.setBalance(w, store.balance(w).add(payout));
            store.addTxn(c, null, u, "earn-crypto:" + p.id, w.address, payout, BigDecimal.ZERO,
                    "Earn-crypto withdrawal", "earn", "Confirmed");
            p.status = "Withdrawn";
            return "Package " + p.id + " paid out: " + Store.crypto(payout) + " " + c.symbol + ".";
        }
        return null;
    }

    // ---- earnings lists ----

    /** One earnings row: a day (or a month) with the investment and referral parts. */
    private static JsonObject earningRow(String label, BigDecimal investUsd, BigDecimal referralUsd, boolean withUnit) {
        String unit = withUnit ? " USDT" : "";
        JsonArray sub = new JsonArray();
        sub.add(obj("earn_crypto_investment", Store.crypto(investUsd), "usd_amount",
                investUsd.setScale(4, RoundingMode.HALF_UP).toPlainString() + unit, "earning_from", "Investment"));
        sub.add(obj("earn_crypto_referral", Store.crypto(referralUsd), "usd_amount",
                referralUsd.setScale(4, RoundingMode.HALF_UP).toPlainString() + unit, "earning_from", "Referral"));
        return obj("dailyEarningUsdAmt", Store.money(investUsd.add(referralUsd)), "created_at", label,
                "description", "Investment " + Store.money(investUsd) + " USDT, referral " + Store.money(referralUsd) + " USDT",
                "sub_data", sub);
    }

    private static BigDecimal[] earnedOn(Store store, Store.User u, LocalDate day) {
        BigDecimal invest = BigDecimal.ZERO, referral = BigDecimal.ZERO;
        for (Store.EarnPosition p : store.seed.earn_positions)
            if (p.user.equals(u.id) && earnsOn(p, day))
                invest = invest.add(usd(store, p, daily(p)));
        for (Object[] d : downline(store, u))
            for (Store.EarnPosition p : store.seed.earn_positions)
                if (p.user.equals(((Store.User) d[0]).id) && earnsOn(p, day))
                    referral = referral.add(usd(store, p, referralDaily(store, p, (Integer) d[1])));
        return new BigDecimal[]{invest, referral};
    }

    private static int startYear(Store store, Store.User u) {
        int year = today().getYear();
        for (Store.EarnPosition p : store.seed.earn_positions)
            if (p.user.equals(u.id))
                year = Math.min(year, Store.parseDate(p.joined).getYear());
        return year;
    }

    /** year + month ("01".."12") gives the days of that month; month "" gives the months of the year. */
    private static Answer earnings(Req req, boolean withUnit) {
        Store store = req.store;
        Store.User u = req.user();
        int year;
        try {
            year = req.p("year").isEmpty() ? today().getYear() : Integer.parseInt(req.p("year"));
        } catch (NumberFormatException e) {
            return failAnswer("Invalid year");
        }
        JsonArray rows = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        if (req.p("month").isEmpty()) {
            for (int m = 1; m <= 12; m++) {
                BigDecimal invest = BigDecimal.ZERO, referral = BigDecimal.ZERO;
                LocalDate day = LocalDate.of(year, m, 1);
                for (; day.getMonthValue() == m; day = day.plusDays(1)) {
                    BigDecimal[] e = earnedOn(store, u, day);
                    invest = invest.add(e[0]);
                    referral = referral.add(e[1]);
                }
                if (invest.add(referral).signum() > 0) {
                    rows.add(earningRow(java.time.Month.of(m).getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + year,
                            invest, referral, withUnit));
                    total = total.add(invest).add(referral);
                }
            }
        } else {
            int month;
            try {
                month = Integer.parseInt(req.p("month"));
                LocalDate.of(year, month, 1);
            } catch (RuntimeException e) {
                return failAnswer("Invalid month");
            }
            LocalDate first = LocalDate.of(year, month, 1);
            for (LocalDate day = first.plusMonths(1).minusDays(1); !day.isBefore(first); day = day.minusDays(1)) {
                BigDecimal[] e = earnedOn(store, u, day);
                if (e[0].add(e[1]).signum() > 0) {
                    rows.add(earningRow(day.toString(), e[0], e[1], withUnit));
                    total = total.add(e[0]).add(e[1]);
                }
            }
        }
        JsonArray months = new JsonArray(), years = new JsonArray();
        for (int m = 1; m <= 12; m++)
            months.add(java.time.Month.of(m).getDisplayName(TextStyle.FULL, Locale.ENGLISH));
        for (int y = startYear(store, u); y <= today().getYear(); y++)
            years.add(String.valueOf(y));
        JsonObject o = obj("status", "Success", "currency_symbol", "USDT", "totalUsdAmt", Store.money(total),
                "totalEarned", Store.money(total), "total_earned", Store.money(total),
                "start_year", String.valueOf(startYear(store, u)), "calender", obj("months", months, "years", years));
        if (rows.size() == 0)
            o.addProperty("Result", "No Records Found");
        else
            o.add("Result", rows);
        return Answer.json(o);
    }

    /** Daily earnings, newest first, ten per page, with day/week/month totals on page 0. */
    private static Answer dailyEarningPages(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        int page = TransferApi.pageOf(req);
        List<JsonObject> all = new ArrayList<>();
        BigDecimal day = BigDecimal.ZERO, week = BigDecimal.ZERO, month = BigDecimal.ZERO, total = BigDecimal.ZERO;
        BigDecimal trading = BigDecimal.ZERO, tradingAll = BigDecimal.ZERO;
        for (Store.EarnPosition p : store.seed.earn_positions) {
            if (!p.user.equals(u.id))
                continue;
            Store.Coin c = store.coinById(p.coin);
            tradingAll = tradingAll.add(usd(store, p, Store.num(p.amount)));
            if (earning(p))
                trading = trading.add(usd(store, p, Store.num(p.amount)));
            for (LocalDate d = today(); !d.isBefore(Store.parseDate(p.joined).toLocalDate()); d = d.minusDays(1)) {
                if (!earnsOn(p, d))
                    continue;
                BigDecimal amt = daily(p);
                BigDecimal usd = usd(store, p, amt);
                long age = ChronoUnit.DAYS.between(d, today());
                if (age < 1)
                    day = day.add(usd);
                if (age < 7)
                    week = week.add(usd);
                if (age < 30)
                    month = month.add(usd);
                total = total.add(usd);
                all.add(obj("id", p.id + "-" + d, "user_id", u.id, "transaction_id", p.id,
                        "dailyEarningAmt", Store.crypto(amt) + " " + c.symbol, "created_date", d + "T00:00:00",
                        "remarks", "Earning of package " + p.id + " (" + Store.percent(p.monthly_percent) + "% a month)",
                        "icon", req.currencyPath() + Req.logo(c), "referred_to_name", ""));
            }
        }
        all.sort((a, b) -> b.get("created_date").getAsString().compareTo(a.get("created_date").getAsString()));
        JsonObject o = obj("status", "Success", "myTradingBalance", Store.money(trading),
                "totalTradingBalance", Store.money(tradingAll), "totalDailyEarnings", Store.money(total));
        if (page == 0) {
            Store.Coin btc = store.coin("BTC");
            o.addProperty("btcValue", String.valueOf(btc.usd_price));
            o.addProperty("total_oneday_psigen_earning", Store.crypto(day));
            o.addProperty("total_oneweek_psigen_earning", Store.crypto(week));
            o.addProperty("total_onemonth_psigen_earning", Store.crypto(month));
            o.addProperty("total_oneday_usd_psigen_earning", Store.money(day));
            o.addProperty("total_oneweek_usd_psigen_earning", Store.money(week));
            o.addProperty("total_onemonth_usd_psigen_earning", Store.money(month));
            o.addProperty("currency_symbol", "$");
        }
        addPage(o, all, page);
        return Answer.json(o);
    }

    static void addPage(JsonObject o, List<JsonObject> all, int page) {
        JsonArray rows = new JsonArray();
        for (int i = page * TransferApi.PAGE_SIZE; i < Math.min(all.size(), (page + 1) * TransferApi.PAGE_SIZE); i++)
            rows.add(all.get(i));
        if (rows.size() == 0)
            o.addProperty("Result", "No Records Found");
        else
            o.add("Result", rows);
    }

    // ---- referrals ----

    private static Answer referralEarnings(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        JsonArray records = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (Object[] d : downline(store, u)) {
            Store.User member = (Store.User) d[0];
            int level = (Integer) d[1];
            for (Store.EarnPosition p : store.seed.earn_positions) {
                if (!p.user.equals(member.id))
                    continue;
                Store.Coin c = store.coinById(p.coin);
                Store.EarnPackage pk = pack(store, p.package_id());
                BigDecimal perDay = referralDaily(store, p, level);
                BigDecimal earned = perDay.multiply(BigDecimal.valueOf(daysEarned(p, today())));
                total = total.add(usd(store, p, earned));
                double percent = (pk == null ? 0.5 : pk.referral_percent) / (level == 1 ? 1 : 2);
                records.add(obj("join_date", spaced(p.joined), "email", member.email, "username", store.displayName(member),
                        "crypto", c.symbol, "package_amount_usd", Store.money(usd(store, p, Store.num(p.amount))),
                        "payout_amt", Store.money(usd(store, p, earned)), "package_amount_crypto", p.amount,
                        "locking_period_months", String.valueOf(p.months),
                        "remainingDays", String.valueOf(Math.max(0, ChronoUnit.DAYS.between(today(), end(p).toLocalDate()))),
                        "locking_period_date", end(p).format(SPACED),
                        "commission_pm_USDT", Store.money(usd(store, p, perDay.multiply(BigDecimal.valueOf(30)))),
                        "commission_percent_pm", Store.percent(percent), "package_crypto_type", c.symbol,
                        "usdt_symbol", "USDT", "upliner_level", level));
            }
        }
        return Answer.json(obj("Success", true, "total_earned", Store.money(total),
                "Result", obj("earnCryptoRefreals_records", records)));
    }

    private static Answer referralList(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        JsonArray list = new JsonArray();
        for (Object[] d : downline(store, u)) {
            Store.User member = (Store.User) d[0];
            Store.User parent = store.userByReferralCode(member.upliner_code);
            boolean earns = false;
            for (Store.EarnPosition p : store.seed.earn_positions)
                earns |= p.user.equals(member.id) && earning(p);
            list.add(obj("name", store.displayName(member), "ancestor_id", parent == null ? "" : parent.id,
                    "email", member.email, "mobile_number", member.mobile, "descendant_id", member.id,
                    "earncrypto_icon", earns ? req.imageUrl("badge", "earncrypto.png") : "",
                    "luxdraw_icon", "", "distance", (Integer) d[1]));
        }
        return Answer.json(obj("Success", true, "Result", list));
    }

    private static Answer referralPopupStatus(Req req) {
        Store.User u = req.has("sessionId") ? req.session() : req.user();
        u.referral_popup_done = true;
        return okAnswer("Updated");
    }

    private static Answer updateUpliner(Req req) {
        Store store = req.store;
        Store.User u = req.has("sessionId") ? req.session() : req.user();
        if (!u.upliner_code.isEmpty())
            return failAnswer("You have already updated upliner referral code.");
        Store.User upliner = store.userByReferralCode(req.p("referral_code"));
        if (upliner == null)
            return failAnswer("Invalid referral code");
        if (upliner == u)
            return failAnswer("You cannot use your own referral code");
        for (String code = upliner.upliner_code; !code.isEmpty(); ) {
            Store.User up = store.userByReferralCode(code);
            if (up == null)
                break;
            if (up == u)
                return failAnswer("This member was referred by you");
            code = up.upliner_code;
        }
        u.upliner_code = upliner.referral_code;
        return Answer.json(obj("status", "Success", "Success", true, "Result", "Updated Successfully",
                "message", "Updated Successfully", "upliner_name_refcode", store.displayName(upliner)));
    }

    // ---- EVR plus ----

    static LocalDateTime end(Store.EvrPlus s) {
        return Store.parseDate(s.joined).plusMonths(s.months);
    }

    static BigDecimal monthlyDividend(Store.EvrPlus s) {
        return monthlyDividend(s.amount, s.dividend_percent);
    }

    static BigDecimal monthlyDividend(String amount, double percent) {
        return Store.num(amount).multiply(Store.num(percent)).divide(BigDecimal.valueOf(100), 8, RoundingMode.HALF_UP);
    }

    /** 1 locked, 4 lock over, 5 withdrawn. */
    static int colour(Store.EvrPlus s) {
        if (s.status.equalsIgnoreCase("WITHDRAWN"))
            return 5;
        return end(s).isAfter(LocalDateTime.now(ZoneOffset.UTC)) ? 1 : 4;
    }

    static Store.EvrPlus subscription(Store store, Store.User u, String id) {
        for (Store.EvrPlus s : store.seed.evrplus)
            if (s.id.equals(id) && s.user.equals(u.id))
                return s;
        return null;
    }

    private static Answer evrPlusList(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Fiat fiat = store.fiatOf(u);
        List<JsonObject> all = new ArrayList<>();
        for (Store.EvrPlus s : store.seed.evrplus) {
            if (!s.user.equals(u.id))
                continue;
            Store.Coin c = store.coinById(s.coin);
            int code = colour(s);
            // The app shows the package and the dividends in the user's currency ("$425.00 USD"),
            // the rate with its own " %", and the button texts as given (none: no button).
            BigDecimal local = Store.num(c.usd_price * fiat.usd_rate);
            all.add(obj("user_id", u.id, "transaction_id", s.id, "package", Store.money(Store.num(s.amount).multiply(local)),
                    "currency_symbol", fiat.symbol, "currency_symbol_text", fiat.currency,
                    "dividend_rate", Store.percent(s.dividend_percent),
                    "evr_amount", s.amount, "crypto_type", c.symbol, "crypto_logo", Req.logo(c),
                    "joined_date", s.joined, "lock_in_period", s.months + " Months", "locked_date", end(s).format(Store.DATE),
                    "status_text", code == 5 ? "Withdrawn" : code == 4 ? "Lock-in period over" : "Locked",
                    "monthly_dividend", Store.money(monthlyDividend(s).multiply(local)),
                    "six_months_dividend", Store.money(monthlyDividend(s).multiply(BigDecimal.valueOf(6)).multiply(local)),
                    "withdraw_btn", code == 4 ? "Withdraw" : "", "renew_btn", code == 4 ? "Renew" : "",
                    "transaction_hash", Store.sha256("evrplus:" + s.id), "admin_approved_transaction_hash", s.admin_hash,
                    "is_released_lock", code == 1 ? 0 : 1, "status_color_code", code));
        }
        JsonObject o = obj("status", "success");
        addPage(o, all, TransferApi.pageOf(req));
        return Answer.json(o);
    }

    private static Answer evrPlusEarnings(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        int page = TransferApi.pageOf(req);
        Store.Coin evr = store.coin("EVR");
        List<JsonObject> all = new ArrayList<>();
        BigDecimal day = BigDecimal.ZERO, week = BigDecimal.ZERO, month = BigDecimal.ZERO, total = BigDecimal.ZERO;
        for (Store.EvrPlus s : store.seed.evrplus) {
            if (!s.user.equals(u.id))
                continue;
            BigDecimal perDay = monthlyDividend(s).divide(BigDecimal.valueOf(30), 8, RoundingMode.HALF_UP);
            LocalDate last = end(s).toLocalDate().isBefore(today()) ? end(s).toLocalDate() : today();
            for (LocalDate d = last; d.isAfter(Store.parseDate(s.joined).toLocalDate()); d = d.minusDays(1)) {
                long age = ChronoUnit.DAYS.between(d, today());
                if (age < 1)
                    day = day.add(perDay);
                if (age < 7)
                    week = week.add(perDay);
                if (age < 30)
                    month = month.add(perDay);
                total = total.add(perDay);
                all.add(obj("id", s.id + "-" + d, "transaction_id", s.id, "dailyEarningAmt", Store.crypto(perDay) + " EVR",
                        "created_date", d + "T00:00:00", "remarks", "Dividend of " + s.package_,
                        "icon", req.currencyPath() + Req.logo(evr), "referred_to_name", ""));
            }
        }
        JsonObject o = obj("status", "Success", "totalDailyEarnings", Store.crypto(total));
        if (page == 0) {
            BigDecimal usd = Store.num(evr.usd_price);
            o.addProperty("btcValue", String.valueOf(store.coin("BTC").usd_price));
            o.addProperty("total_oneday_evrplus_earning", Store.crypto(day));
            o.addProperty("total_oneweek_evrplus_earning", Store.crypto(week));
            o.addProperty("total_onemonth_evrplus_earning", Store.crypto(month));
            o.addProperty("total_oneday_usd_evrplus_earning", Store.money(day.multiply(usd)));
            o.addProperty("total_oneweek_usd_evrplus_earning", Store.money(week.multiply(usd)));
            o.addProperty("total_onemonth_usd_evrplus_earning", Store.money(month.multiply(usd)));
            o.addProperty("currency_symbol", "$");
        }
        addPage(o, all, page);
        return Answer.json(o);
    }

    private static Answer evrPlusDetails(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.EvrPlus s = subscription(store, u, req.p("transaction_id"));
        if (s == null)
            return failAnswer("No such subscription");
        Store.Coin c = store.coinById(s.coin);
        Store.Fiat fiat = store.fiatOf(u);
        BigDecimal amount = Store.num(s.amount);
        int code = colour(s);
        return okAnswer(obj("transaction_id", s.id, "amount", s.amount,
                "usd_amount", Store.money(amount.multiply(Store.num(c.usd_price * fiat.usd_rate))), "currency_symbol", fiat.symbol,
                "currency_symbol_text", fiat.currency, "crypto_type", c.symbol,
                "package", Store.money(amount.multiply(Store.num(c.usd_price * fiat.usd_rate))),
                "package_crypto_amount", s.amount, "join_date", s.joined,
                "withdrawal_date", s.withdraw_date.isEmpty() ? end(s).format(Store.DATE) : s.withdraw_date,
                "status", code == 5 ? "Withdrawn" : code == 4 ? "Ready to withdraw" : "Locked",
                "admin_transaction_hash", s.admin_hash, "status_color_code", code));
    }

    /** The plus packages on offer (the app's PkgProduct), priced in the user's currency. */
    private static Answer evrPlusPackages(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.Fiat fiat = store.fiatOf(u);
        Store.Coin evr = store.coin("EVR");
        BigDecimal local = Store.num(store.localPrice(u, evr));
        JsonArray list = new JsonArray();
        for (Store.EvrPlusPackage pk : store.seed.evrplus_packages) {
            BigDecimal monthly = monthlyDividend(pk.evr, pk.dividend_percent).multiply(local);
            list.add(obj("packageId", pk.id, "aPackage", Store.money(Store.num(pk.evr).multiply(local)), "mellevikTokens", pk.evr,
                    "mellevikValue", Store.money(local), "currencySymbol", fiat.symbol, "currencySymbolText", fiat.currency,
                    "cryptoType", evr.symbol, "dividendMonthlyPerc", Store.percent(pk.dividend_percent),
                    "lockInPeriod", pk.months + " Months", "monthlyDividend", Store.money(monthly),
                    "sixMonthsDividend", Store.money(monthly.multiply(BigDecimal.valueOf(6)))));
        }
        return okAnswer(list);
    }

    /**
     * Subscribes to a plus package with EVR from the user's wallet, for the member with
     * subscribe_friend_email when one is given; that member's tab then lists it.
     */
    private static Answer evrPlusSubscribe(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        String friend = req.p("subscribe_friend_email");
        Store.User owner = friend.isEmpty() ? u : store.userByEmail(friend);
        if (owner == null)
            return failAnswer("No member uses the e-mail address " + friend);
        for (Store.EvrPlusPackage pk : store.seed.evrplus_packages) {
            if (!pk.id.equals(req.p("package_id")))
                continue;
            Store.Coin evr = store.coin("EVR");
            Store.Wallet w = store.wallet(u, evr);
            Answer refusal = pay(store, w, evr, Store.num(pk.evr));
            if (refusal != null)
                return refusal;
            Store.EvrPlus s = new Store.EvrPlus();
            s.id = store.newId("V");
            s.user = owner.id;
            s.coin = evr.id;
            s.amount = pk.evr;
            s.package_ = pk.name;
            s.dividend_percent = pk.dividend_percent;
            s.months = pk.months;
            s.joined = Store.now();
            store.seed.evrplus.add(s);
            store.addTxn(evr, u, null, w.address, "evr-plus:" + s.id, Store.num(pk.evr), BigDecimal.ZERO,
                    pk.name + " subscription", "evrplus", "Confirmed");
            return okAnswer("Subscribed to " + pk.name + " with " + pk.evr + " " + evr.symbol);
        }
        return failAnswer("Unknown package");
    }

    /** After the lock-in period the subscribed EVR goes back to the wallet. */
    private static Answer evrPlusWithdraw(Req req) {
        Store store = req.store;
        Store.User u = req.session();
        Store.EvrPlus s = subscription(store, u, req.p("transaction_id"));
        if (s == null)
            return failAnswer("No such subscription");
        if (colour(s) == 5)
            return failAnswer("This subscription is already withdrawn");
        if (colour(s) == 1)
            return failAnswer("The lock-in period ends on " + end(s).toLocalDate());
        Store.Coin c = store.coinById(s.coin);
        Store.Wallet w = store.walletOrNew(u, c);
        w.active = true;
        store.setBalance(w, store.balance(w).add(Store.num(s.amount)));
        Store.Txn t = store.addTxn(c, null, u, "evr-plus:" + s.id, w.address, Store.num(s.amount), BigDecimal.ZERO,
                "EVR plus withdrawal", "evrplus", "Confirmed");
        s.status = "WITHDRAWN";
        s.withdraw_date = t.date;
        s.admin_hash = t.hash;
        return okAnswer("Withdrawn " + s.amount + " " + c.symbol + " to your wallet");
    }
}
