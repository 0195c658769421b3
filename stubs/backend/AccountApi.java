// Stand-in for the wallet backend's account endpoints: sign-in (login, createNewToken, OTP by
// mail/SMS, password recovery), node sessions (requestForNodeApiAuth, create_api_session),
// profile (mobileUserDetails, userDetails, userDetailsWithoutLock, currency settings), security
// (change-password, Google authenticator, 2FA mode and reset), sign-up and e-mail verification,
// device id, logout and KYC (countries, document upload).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static backend.Http.Answer;
import static backend.Http.Req;
import static backend.Http.failAnswer;
import static backend.Http.obj;
import static backend.Http.okAnswer;
import static backend.Http.refuse;

final class AccountApi {

    static final String LOGIN_SALT = "PASSWORD_SALT_PLACEHOLDER";
    static final String TOKEN_SALT = "YOUR_PASSWORD_SALT";
    static final String CHANGE_SALT = "8965424321";

    private AccountApi() {
    }

    static void register(Map<String, Http.Handler> r) {
        r.put("login", AccountApi::login);
        r.put("createNewToken", AccountApi::createNewToken);
        r.put("requestForNodeApiAuth", AccountApi::requestForNodeApiAuth);
        r.put("create_api_session", AccountApi::createApiSession);
        r.put("mobileUserDetails", AccountApi::mobileUserDetails);
        r.put("userDetails", req -> userDetails(req, false));
        r.put("userDetailsWithoutLock", req -> userDetails(req, true));
        r.put("userSettings", AccountApi::userSettings);
        r.put("fiatCurrenciesList", AccountApi::fiatCurrenciesList);
        r.put("updateFiatCurrency", AccountApi::updateFiatCurrency);
        r.put("getTwofa", AccountApi::getTwofa);
        r.put("sendTwofa", AccountApi::sendTwofa);
        r.put("checkTwofaForLogin", AccountApi::checkTwofaForLogin);
        r.put("recover-password-mobile", AccountApi::recoverPassword);
        r.put("resetPassword", AccountApi::resetPassword);
        r.put("forgotLoginPwd", AccountApi::forgotLoginPwd);
        r.put("resetPasswordPINStatus", AccountApi::resetPasswordPinStatus);
        r.put("resendVerifyEmail", AccountApi::resendVerifyEmail);
        r.put("verifyEmail", AccountApi::verifyEmail);
        r.put("checkUserEvrAddressCreatedOrNot", AccountApi::checkUserEvrAddress);
        r.put("logout", AccountApi::logout);
        r.put("updateDeviceId", AccountApi::updateDeviceId);
        r.put("mobileSecureTransactionPin", AccountApi::mobileSecureTransactionPin);
        r.put("change-password", AccountApi::changePassword);
        r.put("changeGoogleAuthOTPToEmailAPI", AccountApi::otpToEmail);
        r.put("googleVerifyTokenMobile", AccountApi::googleVerifyToken);
        r.put("setTwoFAStatus", AccountApi::setTwoFaStatus);
        r.put("resetTwofa", AccountApi::resetTwofa);
        r.put("getCounties_mobile", AccountApi::kycCountries);
        r.put("save_kyc_mobile", AccountApi::saveKyc);
        r.put("update_profile_mobile", AccountApi::updateProfile);
    }

    // ---- passwords and codes ----

    /** The text inside the app's Base64 encoding (Base64.DEFAULT adds line breaks). */
    static String decode(String base64) {
        try {
            return new String(Base64.getMimeDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static String localPart(Store.User u) {
        return u.email.substring(0, u.email.lastIndexOf('@'));
    }

    /** The plain password inside localpart + password + salt, or null when the frame does not fit. */
    static String unwrap(Store.User u, String encoded, String salt) {
        String text = decode(encoded);
        String prefix = localPart(u);
        if (!text.startsWith(prefix) || !text.endsWith(salt) || text.length() < prefix.length() + salt.length())
            return null;
        return text.substring(prefix.length(), text.length() - salt.length());
    }

    /** RFC 6238 code of the authenticator secret (base32) for the 30-second step. */
    static String totp(String base32Secret, long step) {
        try {
            byte[] key = base32(base32Secret);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = h[h.length - 1] & 0x0F;
            int bin = ((h[offset] & 0x7F) << 24) | ((h[offset + 1] & 0xFF) << 16)
                    | ((h[offset + 2] & 0xFF) << 8) | (h[offset + 3] & 0xFF);
            return String.format("%06d", bin % 1_000_000);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String totpNow(String base32Secret) {
        return totp(base32Secret, System.currentTimeMillis() / 30_000L);
    }

    private static byte[] base32(String text) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        String s = text.replace("=", "").replace(" ", "").toUpperCase(Locale.ROOT);
        ByteBuffer out = ByteBuffer.allocate(s.length() * 5 / 8 + 1);
        int buffer = 0, bits = 0;
        for (char c : s.toCharArray()) {
            int v = alphabet.indexOf(c);
            if (v < 0)
                continue;
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        byte[] bytes = new byte[out.position()];
        out.flip();
        out.get(bytes);
        return bytes;
    }

    static boolean totpValid(String secret, String code) {
        long step = System.currentTimeMillis() / 30_000L;
        for (long s = step - 1; s <= step + 1; s++)
            if (totp(secret, s).equals(code))
                return true;
        return false;
    }

    /**
     * The one-time code of a payment: required when the user confirms transactions with the
     * authenticator; the authenticator's code or the last code mailed to the user is accepted.
     */
    static void checkTransactionOtp(Req req, Store.User u, String param) {
        if (!"google".equalsIgnoreCase(u.twofa))
            return;
        String code = req.p(param);
        if (code.isEmpty())
            throw refuse("Please enter the OTP");
        if (!totpValid(u.google_2fa_key, code) && !code.equals(req.store.otps.get(u.id)))
            throw refuse("Invalid OTP");
        req.store.otps.remove(u.id);
    }

    /** The transaction password (PIN) sent with a payment. */
    static void checkTransactionPin(Req req, Store.User u, String param) {
        if (!req.p(param).equals(u.transaction_pin))
            throw refuse("Invalid Transaction Password");
    }

    // ---- sign-in ----

    private static Answer login(Req req) {
        Store.User u = req.store.userByEmail(req.p("username"));
        String pw = u == null ? null : unwrap(u, req.p("password"), LOGIN_SALT);
        if (u == null || pw == null || !pw.equals(u.password))
            return Answer.json(401, obj("error", "invalid_credentials",
                    "message", "The e-mail address or password is incorrect."));
        if (u.status == 0)
            return Answer.json(obj("message", "Your account is deactivated. Please contact support."));
        if (req.store.unverified.containsKey(u.id))
            return Answer.json(obj("message", "Please verify your e-mail address first: open the link we sent to " + u.email + "."));
        if (!req.p("imei_no").isEmpty())
            u.imei = req.p("imei_no");
        if (!req.p("device_id").isEmpty())
            u.device_id = req.p("device_id");
        u.pin_locked = false;
        u.otp_failures = 0;
        return Answer.json(obj("access_token", req.store.issueToken(u), "token_type", "Bearer",
                "expires_in", req.store.seed.settings.token_minutes * 60,
                "user_name", req.store.displayName(u), "mobile_no", u.mobile,
                "mobile_status", u.mobile_status, "user_id", u.id));
    }

    private static Answer createNewToken(Req req) {
        Store.User u = req.store.userByEmail(req.p("username"));
        String pw = u == null ? null : unwrap(u, req.p("password"), TOKEN_SALT);
        if (u == null || pw == null || !pw.equals(u.password))
            return Answer.json(401, obj("error", "invalid_credentials",
                    "message", "The e-mail address or password is incorrect."));
        return Answer.json(obj("access_token", req.store.issueToken(u), "token_type", "Bearer",
                "expires_in", req.store.seed.settings.token_minutes * 60));
    }

    private static Answer requestForNodeApiAuth(Req req) {
        Store.User u = req.user();
        if (!req.p("user_id").isEmpty() && !req.p("user_id").equals(u.id))
            return failAnswer("Invalid Session ID or UserID");
        return Answer.json(obj("status", "Success", "nodeApiAuth", req.store.issueSession(u)));
    }

    private static Answer createApiSession(Req req) {
        Store.User u = req.user();
        return Answer.json(obj("Success", true, "status", "Success", "Result", "Session created",
                "nodeApiAuth", req.store.issueSession(u)));
    }

    // ---- OTP ----

    private static Answer getTwofa(Req req) {
        Store.User u = req.user();
        if (!u.email.equalsIgnoreCase(req.p("email")))
            return failAnswer("E-mail does not match the account");
        String code = req.store.newOtp(u);
        req.store.mail(u, "Your login code", "Your one-time login code is " + code + ".");
        return Answer.json(obj("status", "Success", "twofa", "email", "message", "OTP sent to your e-mail"));
    }

    private static Answer sendTwofa(Req req) {
        Store.User u = req.user();
        String mobile = req.p("mobile_no");
        if (!mobile.matches("\\+?[0-9 ]{6,16}"))
            return Answer.json(obj("status", "Failure", "msg", "Please enter a valid mobile number"));
        u.mobile = mobile;
        String code = req.store.newOtp(u);
        // The SMS is recorded in the outbox like a mail; android_code lets the phone read it.
        req.store.mail(u, "SMS to " + mobile, "<#> Your Mellevik code is " + code + " " + req.p("android_code"));
        return Answer.json(obj("status", "Success", "msg", "OTP sent to " + mobile));
    }

    private static Answer checkTwofaForLogin(Req req) {
        Store.User u = req.user();
        if (u.pin_locked)
            return Answer.json(obj("status", "Failure", "is_pin_locked", 1,
                    "message", "Too many wrong codes. Please sign in again."));
        String code = req.store.otps.get(u.id);
        if (code != null && code.equals(req.p("otpcode"))) {
            req.store.otps.remove(u.id);
            u.otp_failures = 0;
            return Answer.json(obj("status", "Success", "message", "OTP verified"));
        }
        u.otp_failures++;
        if (u.otp_failures >= 3) {
            u.pin_locked = true;
            req.store.revokeToken(req.header("Authorization"));
            return Answer.json(obj("status", "Failure", "is_pin_locked", 1,
                    "message", "Too many wrong codes. Please sign in again."));
        }
        return Answer.json(obj("status", "Failure", "is_pin_locked", 0, "message", "Invalid OTP"));
    }

    // ---- password recovery and e-mail verification ----

    private static Answer recoverPassword(Req req) {
        Store.User u = req.store.userByEmail(req.p("email"));
        if (u == null)
            return Answer.json(obj("Success", false, "message", "No account uses this e-mail address"));
        String code = req.store.newOtp(u);
        req.store.mail(u, "Reset your password", "Use the code " + code + " to choose a new password: "
                + req.baseUrl + "api/resetPassword?email=" + java.net.URLEncoder.encode(u.email, StandardCharsets.UTF_8)
                + "&code=" + code + "&password=");
        return Answer.json(obj("Success", true, "message", "We have sent a password reset link to " + u.email));
    }

    /** The reset link of recover-password-mobile's mail, with the new password filled in. */
    private static Answer resetPassword(Req req) {
        Store.User u = req.store.userByEmail(req.p("email"));
        if (u == null || !req.p("code").equals(req.store.otps.get(u.id)))
            return Answer.json(obj("status", "Failure", "message", "This reset link is not valid any more."));
        if (req.p("password").length() < 6)
            return Answer.json(obj("status", "Failure", "message", "The new password must have at least 6 characters."));
        req.store.otps.remove(u.id);
        u.password = req.p("password");
        u.pin_locked = false;
        u.otp_failures = 0;
        req.store.mail(u, "Password changed", "Your password was reset on " + Store.now() + ".");
        return Answer.json(obj("status", "Success", "message", "Your password has been changed. Sign in with the new password."));
    }

    private static Answer forgotLoginPwd(Req req) {
        Store.User u = req.store.userByEmail(req.p("username"));
        if (u == null)
            return Answer.json(obj("status", "Failure", "message", "No account uses this e-mail address"));
        String code = req.store.newOtp(u);
        req.store.mail(u, "Reset your PIN", "Use the code " + code + " to choose a new PIN.");
        return Answer.json(obj("status", "Success", "message", "Password reset mail sent to " + u.email));
    }

    private static Answer resetPasswordPinStatus(Req req) {
        Store.User u = req.store.userByEmail(req.p("username"));
        if (u == null)
            return Answer.json(obj("status", "Failure", "message", "No account uses this e-mail address"));
        if (!"forgot_password".equals(req.p("request_type")))
            return Answer.json(obj("status", "Failure", "message", "Unknown request type"));
        return Answer.json(obj("status", "Success", "message", "Please sign in with your new password"));
    }

    /**
     * Sign-up and its resend: an unknown address is registered (unverified) from the names and
     * the encoded password; an unverified account gets the verification link again. The link
     * (api/verifyEmail) verifies the address.
     */
    private static Answer resendVerifyEmail(Req req) {
        Store.User u = req.store.userByEmail(req.p("email"));
        if (u == null) {
            String email = req.p("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                return Answer.json(obj("status", "Failure", "message", "Please enter a valid e-mail address"));
            if (req.p("first_name").isEmpty() || req.p("last_name").isEmpty())
                return Answer.json(obj("status", "Failure", "message", "Please enter your first and last name"));
            String text = decode(req.p("password"));
            String prefix = email.substring(0, email.lastIndexOf('@'));
            if (!text.startsWith(prefix) || !text.endsWith(LOGIN_SALT))
                return Answer.json(obj("status", "Failure", "message", "Invalid password"));
            String password = text.substring(prefix.length(), text.length() - LOGIN_SALT.length());
            if (password.length() < 6)
                return Answer.json(obj("status", "Failure", "message", "The password must have at least 6 characters."));
            u = signUp(req.store, email, req.p("first_name"), req.p("last_name"), password);
        } else if (!req.store.unverified.containsKey(u.id)) {
            return Answer.json(obj("status", "Failure",
                    "message", "An account already uses this e-mail address. Please sign in."));
        }
        String link = req.baseUrl + "api/verifyEmail?email=" + java.net.URLEncoder.encode(u.email, StandardCharsets.UTF_8)
                + "&code=" + req.store.unverified.get(u.id);
        req.store.mail(u, "Verify your e-mail", "Hello " + u.first_name
                + ", please confirm your e-mail address: " + link);
        return Answer.json(obj("status", "Success", "message", "Verification mail sent to " + u.email));
    }

    private static Store.User signUp(Store store, String email, String firstName, String lastName, String password) {
        Store.User u = new Store.User();
        u.id = store.newId("");
        u.email = email;
        u.password = password;
        u.transaction_pin = "";
        u.first_name = firstName;
        u.last_name = lastName;
        u.mobile = "";
        u.mobile_status = "0";
        u.dob = "";
        u.gender = "";
        u.nationality = "";
        u.country = "";
        u.country_id = "";
        u.fiat_currency = "USD";
        u.registration_date = Store.now();
        u.referral_code = firstName.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT) + u.id;
        u.upliner_code = "";
        u.kyc_status = "not_submitted";
        u.twofa = "email";
        u.google_2fa_key = base32Secret(store.randomHex(10));
        u.google_2fa_enabled = false;
        store.seed.users.add(u);
        store.unverified.put(u.id, store.randomHex(12));
        return u;
    }

    private static String base32Secret(String hex) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2)
            sb.append(alphabet.charAt(Integer.parseInt(hex.substring(i, i + 2), 16) % 32));
        return sb.toString();
    }

    /** The link of the verification mail. */
    private static Answer verifyEmail(Req req) {
        Store.User u = req.store.userByEmail(req.p("email"));
        if (u == null || !req.p("code").equals(req.store.unverified.get(u.id)))
            return Answer.json(obj("status", "Failure", "message", "This verification link is not valid."));
        req.store.unverified.remove(u.id);
        return Answer.json(obj("status", "Success", "message", "Your e-mail address is verified. You can sign in now."));
    }

    private static Answer checkUserEvrAddress(Req req) {
        Store.User u = req.store.userByEmail(req.p("email"));
        if (u == null)
            return Answer.json(obj("status", "Failure", "message", "No account uses this e-mail address"));
        Store.Coin evr = req.store.coin("EVR");
        Store.Wallet w = req.store.walletOrNew(u, evr);
        return Answer.json(obj("status", "Success", "message", "Your wallet address is " + w.address,
                "evr_address", w.address));
    }

    // ---- device, logout ----

    private static Answer logout(Req req) {
        Store.User u = req.store.userForAuthorization(req.header("Authorization"));
        req.store.revokeToken(req.header("Authorization"));
        if (u != null)
            req.store.sessions.values().removeIf(g -> g.userId.equals(u.id));
        return Answer.json(obj("status", "Success", "message", "Logged out"));
    }

    private static Answer updateDeviceId(Req req) {
        Store.User u = req.user();
        if (!u.email.equalsIgnoreCase(req.p("username")))
            return Answer.json(obj("status", "Failure", "message", "E-mail does not match the account"));
        u.device_id = req.p("device_id");
        return Answer.json(obj("status", "Success", "message", "Device Id is updated"));
    }

    /** A transaction PIN set or changed on the phone: kept as the one payments are checked against. */
    private static Answer mobileSecureTransactionPin(Req req) {
        Store.User u = req.user();
        if (!req.p("transaction_pin").isEmpty())
            u.transaction_pin = req.p("transaction_pin");
        req.store.mail(u, "Transaction PIN set", "A transaction PIN was set for your wallet on " + Store.now() + ".");
        return Answer.json(obj("status", "Success", "message", "Email sent successfully"));
    }

    // ---- profile ----

    static String kycVerification(Store.User u) {
        switch (u.kyc_status) {
            case "pending":
                return "pending";
            case "approved":
                return "approved";
            case "rejected":
                return "reject";
            default:
                return "verify kyc";
        }
    }

    static String kycCode(Store.User u) {
        switch (u.kyc_status) {
            case "pending":
                return "2";
            case "approved":
                return "3";
            case "rejected":
                return "4";
            default:
                return "1";
        }
    }

    static String kycButton(Store.User u) {
        switch (u.kyc_status) {
            case "pending":
            case "approved":
                return "2";
            default:
                return "1";
        }
    }

    static String kycText(Store.User u) {
        switch (u.kyc_status) {
            case "pending":
                return "Your documents are being reviewed.";
            case "approved":
                return "Your identity is verified.";
            case "rejected":
                return "Your documents were rejected. Please upload them again.";
            default:
                return "Verify your identity to send and receive without limits.";
        }
    }

    /** USD value of all the user's active wallets. */
    static BigDecimal totalUsd(Store store, Store.User u) {
        BigDecimal total = BigDecimal.ZERO;
        for (Store.Wallet w : store.wallets(u)) {
            Store.Coin c = store.coinById(w.coin);
            if (w.active && c != null)
                total = total.add(store.balance(w).multiply(Store.num(c.usd_price)));
        }
        return total;
    }

    /** That value in the user's fiat currency (the dashboard's header total). */
    static BigDecimal totalFiat(Store store, Store.User u) {
        return totalUsd(store, u).multiply(Store.num(store.fiatOf(u).usd_rate));
    }

    static BigDecimal tradingUsd(Store store, Store.User u) {
        BigDecimal total = BigDecimal.ZERO;
        for (Store.EarnPosition p : store.seed.earn_positions) {
            Store.Coin c = store.coinById(p.coin);
            if (p.user.equals(u.id) && !p.status.equalsIgnoreCase("WITHDRAWN") && c != null)
                total = total.add(Store.num(p.amount).multiply(Store.num(c.usd_price)));
        }
        return total;
    }

    private static boolean outdated(Store store, String version) {
        String min = store.seed.settings.force_update_below;
        return compareVersions(version, min) < 0;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntOr(x[i]) : 0, q = i < y.length ? parseIntOr(y[i]) : 0;
            if (p != q)
                return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parseIntOr(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** mobileUserDetails/android/VERSION/IP/COUNTRY/CITY/REGION/MODEL (app lock screen). */
    private static Answer mobileUserDetails(Req req) {
        Store store = req.store;
        Store.User u = req.user();
        String version = req.rest.length > 1 ? req.rest[1] : "";
        if (outdated(store, version))
            return Answer.json(obj("Success", false, "is_update", 1,
                    "message", "A new version of the app is available. Please update to continue."));
        if (u.status == 0)
            return Answer.json(obj("Success", false, "is_update", 0, "message", "Your account is deactivated."));
        if (req.rest.length > 2)
            u.address = req.rest[2];
        if (req.rest.length > 4)
            u.city = req.rest[4];
        Store.Fiat fiat = store.fiatOf(u);
        Store.User upliner = store.userByReferralCode(u.upliner_code);
        BigDecimal wallets = totalUsd(store, u), trading = tradingUsd(store, u);
        JsonObject o = obj(
                "email", u.email, "first_name", u.first_name, "last_name", u.last_name,
                "birth_date", u.dob, "created_at", u.registration_date, "gender", u.gender,
                "nationality", u.nationality, "mobile_number", u.mobile, "ref_code", u.referral_code,
                "applied_ref_code", u.upliner_code,
                "Token2fa_validation", u.google_2fa_enabled ? "1" : "0",
                "Token2fa_validation_initial", u.google_2fa_enabled ? "1" : "0",
                "Twofa_status", u.google_2fa_enabled ? "A" : "D",
                "login_tfa_status", "email", "withdraw_tfa_status", u.twofa, "transferto_user_tfa_status", u.twofa,
                "kyc_status", u.kyc_status, "payment_fee_mode", "percent",
                "lastLoginDate", Store.now(), "ip", req.rest.length > 2 ? req.rest[2] : req.remoteAddress,
                "mainBalaces", Store.money(totalFiat(store, u)), "tradingBlance", Store.money(trading),
                "totalAsset", Store.money(wallets.add(trading)), "userRole", "member", "userCPercent", "0",
                "rank", "Member", "kyc_btn", kycButton(u), "kyc_text", kycText(u), "kyc_mobile", u.mobile,
                "kyc_email", u.email, "kyc_mandatory", "0", "country_id", u.country_id,
                "fiat_currency", fiat.currency, "coin_image_path", req.currencyPath(),
                "brexco_tab", 1, "earn_crypto_tab", 1, "luxdraw_tab", 1, "wallets_tab", 1,
                "kyc_verify_status", kycCode(u), "earncrypto_enable_before_tenure", "Y",
                "referral_desc", referralText(req, u), "google_2fa_key", u.google_2fa_key,
                "google2fa_qrcode_url", req.imageUrl("qr", "2fa_" + u.id + ".png"),
                "referral_img", "share_" + u.referral_code + ".png", "reset_twofa_text", "",
                "earn_crypto_join_tab", 1, "psigen_earnings_tab", 1, "luxdraw_earnings_tab", 1,
                "earnings_tab", 1, "is_reset_twofa", 0,
                "upliner_name_refcode", upliner == null ? "" : store.displayName(upliner));
        return Answer.json(obj("Success", true, "Result", o));
    }

    static String referralText(Req req, Store.User u) {
        return "Join me on Mellevik and get " + req.store.seed.settings.referral_reward_evr
                + " EVR: " + req.baseUrl + "site/ref_" + u.referral_code;
    }

    /** The user_info object of userDetails / userDetailsWithoutLock. */
    static JsonObject userInfo(Req req, Store.User u) {
        Store store = req.store;
        Store.Fiat fiat = store.fiatOf(u);
        Store.Coin evr = store.coin("EVR");
        Store.Wallet evrWallet = store.walletOrNew(u, evr);
        Store.User upliner = store.userByReferralCode(u.upliner_code);
        int referred = 0;
        for (Store.User other : store.seed.users)
            if (u.referral_code.equalsIgnoreCase(other.upliner_code))
                referred++;
        JsonObject o = obj(
                "user_status", u.status, "user_id", u.id, "email", u.email, "mobile_no", u.mobile,
                "first_name", u.first_name, "last_name", u.last_name,
                "tokens", Store.crypto(store.balance(evrWallet)), "currency_symbol", fiat.symbol,
                "currency", fiat.currency, "price", Store.money(store.localPrice(u, evr)),
                "token_rate", String.valueOf(evr.usd_price),
                "profile_pic", profilePic(req, u), "dob", u.dob,
                "registration_date", u.registration_date, "id_type", "", "id_number", "",
                "account_no", "", "account_name", "", "bank_name", "", "branch_name", "", "swift_code", "",
                "qrcode", req.imageUrl("qr", evrWallet.address + ".png"),
                "mellevik_eth_address", evrWallet.address, "membership_fee", u.membership_fee,
                "package_name", u.package_name,
                "user_country", u.country, "user_currency", fiat.currency, "user_currency_symbol", fiat.logo,
                "user_country_logo", fiat.logo, "user_fiat_currency_symbol", fiat.symbol,
                "user_fiat_country_logo", fiat.logo, "referral_code", u.referral_code,
                "rewards_on_referral", store.seed.settings.referral_reward_evr,
                "rewardsamt_for_newuser", store.seed.settings.referral_reward_evr,
                "rewards_percent_for_sponsor", "5", "total_rewards", u.rewards_usd,
                "min_evr_for_referral_link", "0", "referred_user_count", String.valueOf(referred),
                "referral_desc", referralText(req, u), "referral_img", "share_" + u.referral_code + ".png",
                "referral_information_image", "info_" + u.referral_code + ".png", "total_blocked_tokens", "0",
                "min_rewards_for_redeem", "5", "min_rewards_for_exchange", WalletApi.EXCHANGE_MIN, "min_rewards_for_by_btc", "10",
                "upliner_name_refcode", upliner == null ? "" : store.displayName(upliner),
                "kyc_status", u.kyc_status, "kyc_btn", kycButton(u), "kyc_country", u.country,
                "kyc_access_code", "", "kyc_amount", "0", "kyc_verification", kycVerification(u),
                "kyc_text", kycText(u), "kyc_mobile", u.mobile, "kyc_email", u.email, "kyc_mandatory", "0",
                "min_val_for_paybills", "5", "max_usd_val_for_each_trans_exchange", WalletApi.EXCHANGE_MAX,
                "max_usd_val_for_day_trans_exchange", WalletApi.EXCHANGE_DAY_MAX, "min_val_for_exchange", WalletApi.EXCHANGE_MIN,
                "id_number_value", "", "nationality", u.nationality, "address", u.address,
                "freeze_status", store.frozen.contains(u.id) ? 1 : 0, "is_mobileapp", 1,
                "update_upliner_ref_code_status", u.upliner_code.isEmpty() ? 1 : 2,
                "referral_popup_onetime_status", u.referral_popup_done ? 2 : 1,
                "device_id_status", u.device_id.isEmpty() ? 0 : 1,
                "exchange_tab", 1, "paybills_tab", 1, "psigen_trading_tab", 1, "psigen_join_tab", 1,
                "luxdraw_tab", 1, "mellevik_plus_tab", 1, "psigen_earnings_tab", 1, "evrplus_earnings_tab", 1,
                "luxdraw_earnings_tab", 1, "earnings_tab", 1);
        for (String symbol : new String[]{"BTC", "ETH", "LTC"}) {
            Store.Coin c = store.coin(symbol);
            Store.Wallet w = c == null ? null : store.wallet(u, c);
            String key = symbol.toLowerCase(Locale.ROOT);
            o.addProperty(key + "_address", w == null ? "" : w.address);
            o.addProperty(key + "_qrcode", w == null ? "" : req.imageUrl("qr", w.address + ".png"));
        }
        return o;
    }

    private static Answer userDetails(Req req, boolean withoutLock) {
        Store store = req.store;
        Store.User u = req.user();
        if (!u.email.equalsIgnoreCase(req.p("username")))
            return Answer.json(obj("status", "Failure", "message", "E-mail does not match the account"));
        if (!withoutLock && !u.imei.isEmpty() && !req.p("imei_no").isEmpty() && !u.imei.equals(req.p("imei_no")))
            return Answer.json(obj("status", "Failure", "message", "Imei nuumber not same"));
        String version = req.p("user_mobile_app_version");
        if (!version.isEmpty() && outdated(store, version))
            return Answer.json(obj("status", "Failure", "is_update", 1,
                    "message", "A new version of the app is available. Please update to continue."));
        Store.Coin evr = store.coin("EVR");
        JsonObject o = obj("status", "Success", "transaction_fee", evr.fee,
                "twofa_login", "email", "twofa_transaction", u.twofa, "twofachangelogin_pwd", u.twofa,
                "nodeApiAuth", store.issueSession(u), "user_info", userInfo(req, u));
        if (withoutLock)
            o.addProperty("base_currency", 1);
        return Answer.json(o);
    }

    private static Answer userSettings(Req req) {
        Store.User u = req.user();
        Store.Fiat fiat = req.store.fiat(req.p("currency"));
        if (fiat == null)
            return Answer.json(obj("status", "Failure", "message", "Unknown currency"));
        u.fiat_currency = fiat.currency;
        Store.Coin evr = req.store.coin("EVR");
        Store.Wallet w = req.store.walletOrNew(u, evr);
        return Answer.json(obj("status", "Success", "message", "User settings updated",
                "token_rate", String.valueOf(evr.usd_price), "tokens", Store.crypto(req.store.balance(w)),
                "currency", fiat.currency, "price", Store.money(req.store.localPrice(u, evr))));
    }

    private static Answer fiatCurrenciesList(Req req) {
        Store.User u = req.session();
        JsonArray list = new JsonArray();
        for (Store.Fiat f : req.store.seed.fiats)
            list.add(obj("id", f.id, "country", f.country, "country_logo", f.logo, "currency", f.currency,
                    "symbol", f.symbol, "default", f.currency.equalsIgnoreCase(u.fiat_currency) ? 1 : 0));
        return okAnswer(list);
    }

    private static Answer updateFiatCurrency(Req req) {
        Store.User u = req.session();
        Store.Fiat fiat = req.store.fiat(req.p("fiat_currency"));
        if (fiat == null)
            return failAnswer("Unknown currency " + req.p("fiat_currency"));
        u.fiat_currency = fiat.currency;
        return okAnswer("Updated Successfully");
    }

    // ---- security ----

    private static Answer changePassword(Req req) {
        Store.User u = req.user();
        checkTransactionOtp(req, u, "tac_num");
        String current = unwrap(u, req.p("current_password"), CHANGE_SALT);
        String fresh = unwrap(u, req.p("new_password"), CHANGE_SALT);
        String confirm = unwrap(u, req.p("confirm_password"), CHANGE_SALT);
        if (current == null || !current.equals(u.password))
            return failAnswer("Old Password does not match.");
        if (fresh == null || fresh.length() < 6)
            return failAnswer("The new password must have at least 6 characters.");
        if (!fresh.equals(confirm))
            return failAnswer("The new password and its confirmation differ.");
        u.password = fresh;
        req.store.mail(u, "Password changed", "Your password was changed on " + Store.now() + ".");
        return okAnswer("Password has been updated.");
    }

    private static Answer otpToEmail(Req req) {
        // Its callers read "Unauthenticated." and "Session Expired" from Result only when status is empty.
        Store.User u = req.store.userForAuthorization(req.header("Authorization"));
        if (u == null)
            return Answer.json(obj("status", "", "Result", "Unauthenticated."));
        if (req.has("sessionId") && !req.store.sessionValid(u, req.p("sessionId")))
            return Answer.json(obj("status", "", "Result", "Session Expired"));
        String what = "changeLoggedPassword".equals(req.p("settingType")) ? "change your password"
                : "confirm your transaction";
        String code = req.store.newOtp(u);
        req.store.mail(u, "Your verification code", "Use the code " + code + " to " + what + ".");
        return okAnswer("A verification code has been sent to " + u.email + ". Enter it in place of the authenticator code.");
    }

    private static Answer googleVerifyToken(Req req) {
        Store.User u = req.user();
        if (!totpValid(u.google_2fa_key, req.p("google_token")))
            return Answer.json(400, obj("Success", false, "Result", "Invalid authenticator code"));
        boolean activate = !"D".equalsIgnoreCase(req.p("verification_status_change"));
        u.google_2fa_enabled = activate;
        String msg = activate ? "Two-factor authentication is activated." : "Two-factor authentication is deactivated.";
        return Answer.json(obj("Success", true, "Result", obj("msg", msg, "Twofa_status", activate ? "A" : "D")));
    }

    private static Answer setTwoFaStatus(Req req) {
        Store.User u = req.user();
        String mode = req.p("two_fa_status");
        if (!mode.equals("app") && !mode.equals("email"))
            return Answer.json(obj("status", "Failure", "message", "Unknown 2FA mode"));
        if (mode.equals("app") && !u.google_2fa_enabled)
            return Answer.json(obj("status", "Failure", "message", "Activate the authenticator first"));
        u.twofa = mode.equals("app") ? "google" : "email";
        return Answer.json(obj("status", "Success", "message", "2FA mode updated"));
    }

    private static Answer resetTwofa(Req req) {
        Store.User u = req.store.userByEmail(req.p("email"));
        if (u == null || !req.p("password").equals(u.password))
            return Answer.json(obj("Success", false, "Result", "", "Twofa_status", "A", "is_reset_tfa", 0,
                    "message", "The password is incorrect."));
        u.google_2fa_enabled = false;
        u.twofa = "email";
        String msg = "Two-factor authentication has been reset. Activate it again before sending.";
        req.store.mail(u, "2FA reset", msg);
        return Answer.json(obj("Success", true, "Result", obj("msg", msg).toString(), "Twofa_status", "D",
                "is_reset_tfa", 0));
    }

    // ---- KYC ----

    private static Answer kycCountries(Req req) {
        req.user();
        JsonArray list = new JsonArray();
        for (Store.KycCountry c : req.store.seed.kyc_countries)
            list.add(obj("country_id", c.id, "country_name", c.name, "currencycode", c.currencycode,
                    "currency", c.currency, "country_status", "1", "nationality", c.nationality));
        return Answer.json(obj("status", 1, "Success", true, "Result", list));
    }

    private static Answer saveKyc(Req req) {
        Store.User u = req.user();
        for (String field : new String[]{"first_name", "last_name", "birth_date", "country", "proof"})
            if (req.p(field).isEmpty())
                return Answer.json(obj("status", "Failure", "message", "Please fill in " + field.replace('_', ' ')));
        int images = 0;
        for (byte[] data : req.files.values())
            if (data.length > 0)
                images++;
        if (images < 2)
            return Answer.json(obj("status", "Failure", "message", "Please upload a document and a selfie"));
        u.first_name = req.p("first_name");
        u.last_name = req.p("last_name");
        u.dob = req.p("birth_date");
        if (!req.p("gender").isEmpty())
            u.gender = req.p("gender");
        u.city = req.p("city");
        u.address = req.p("street_address");
        u.pin_code = req.p("pin_code");
        u.kyc_status = "pending";
        req.store.kycSubmissions.put(u.id, req.p("proof") + " " + req.p("document_id") + ", " + images + " images");
        return Answer.json(obj("status", "Success",
                "message", "Your documents have been submitted. We will let you know when they are verified."));
    }

    /** The profile screen: a new nationality (form field) or a new picture (multipart file "profile_pic"). */
    private static Answer updateProfile(Req req) {
        Store.User u = req.user();
        byte[] picture = req.files.get("profile_pic");
        if (!req.p("nationality").isEmpty())
            u.nationality = req.p("nationality");
        if (picture != null && picture.length > 0) {
            u.profile_pic = u.id + "_" + req.store.newId("") + ".png";
            req.store.pictures.put("profile/" + u.profile_pic, picture);
        }
        return Answer.json(obj("status", "Success", "message", "Profile updated", "nationality", u.nationality,
                "profile_pic", profilePic(req, u)));
    }

    /** The user's uploaded picture, or the placeholder made for the account. */
    static String profilePic(Req req, Store.User u) {
        return req.imageUrl("profile", u.profile_pic.isEmpty() ? u.id + ".png" : u.profile_pic);
    }
}
