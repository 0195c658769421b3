/*
 * Handles Firebase Cloud Messaging data messages and token refreshes for the app. parseJson routes
 * each message to at most one handler, picked by the first key of a fixed else-if chain that the
 * data map contains. Most handlers parse a JSON string, check its client code, store notification
 * records (and, for transfers, Transaction, Recharge and blocked-token data) through the database
 * helper, post a system notification and send local broadcasts so open screens can refresh. Other
 * keys only change preferences or open dialogs while the app is in front. Price alerts, KYC
 * updates and new tokens also call the backend through CallRequest.
 */
package com.mellevik.org.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.mellevik.org.DeActiveDialogActivity;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.MaintenanceDialogActivity;
import com.mellevik.org.R;
import com.mellevik.org.TwoFaApp;
import com.mellevik.org.broadcastreceiver.NotifReceiver;
import com.mellevik.org.broadcastreceiver.TransactionPopupReceiver;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.model.BlockedTokens;
import com.mellevik.org.model.LoginNotif;
import com.mellevik.org.model.PriceAlert;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.Remittance;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.recharge.Recharge;
import com.mellevik.org.services.TransHistoryService;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements ExtrasKey {

    private static final String TAG = "MyFirebaseMsgService";
/**
 * Set to this service at the start of every onMessageReceived call. Only the no-argument sendReq
 * and its callbacks read it, so that method relies on a message having arrived on this instance
 * first.
 */
private Context mContext;
    /**
     * Speech engine created by voiceOut for spoken price alerts. Each new call shuts the previous
     * engine down before replacing it, so only the latest alert is spoken.
     */
    private TextToSpeech tts;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The messaging library calls this method off the main thread, so the database writes and
        // preference reads below do not block the UI. Any exception from parsing, storage or the
        // shortcut and badge updates is printed and dropped.
        try {
            // Assigned before any handling because the KYC path calls sendReq(), and that request
            // and its background thread read mContext instead of this.
            mContext = this;
            if (remoteMessage != null) {
                Util.showLog("From: " + remoteMessage.getFrom() + " "+Util.isAppRunning(this));
                Util.showLog("Notification Message Body: " + remoteMessage.getData());
                // One shared database helper is passed down to every handler, so all writes for
                // this message go through the same instance.
                MellevikDbHelper dbHelper = MellevikApplication.getDBInstance();
                // The saved user id is stamped on every notification record built below, as the
                // last LoginNotif constructor argument.
                String userId = Util.getValuePreferences(this,"userId");
                parseJson(remoteMessage,dbHelper,userId);
                // Runs after parseJson returns whichever handler matched, even when none did, so
                // the launcher shortcut and the badge are refreshed from the database after every
                // message.
                Util.updateShorcut(this);
                Util.setBadge(dbHelper,this);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called when Firebase issues a new registration token. The token is saved under "fcmToken"
     * first, so it is kept even when the server update below is skipped. sendDeviceIdReq then
     * registers it for the stored email.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        try {

            Util.showLog("Refreshed token");
            Util.saveValueInPrefrences(this,"fcmToken", s);

            // Returns without a request when the token is empty or when no email and auth token
            // are stored.
            sendDeviceIdReq(s);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Routes one data message. The else-if order matters: a payload carrying two known keys is
     * handled only by the first one listed, and unknown keys are ignored. Branches wrapped in an
     * isProfile check run only after a profile has been loaded. The account-state, reset,
     * two-factor, crypto and TransactionFCM keys run regardless. Every value is parsed with
     * org.json, whose getString and getInt throw on a missing key, so a missing required field
     * ends that branch at that point.
     */
    private void parseJson(RemoteMessage remoteMessage,MellevikDbHelper dbHelper,String userId) {

        try {
            // Read once here and reused by every gated branch below. insertCFCM and the remittance
            // branch read the same preference again on their own.
            boolean isProfile  = Util.getBooleanValuePreferences(this,"isProfile");

            Map<String, String> params = remoteMessage.getData();
            // An empty or missing data map leaves nothing to route, and the method returns without
            // effect.
            if(params != null && !params.isEmpty()) {

                // Both everusplus keys feed insertEVRPlus with their own value, and only when a
                // profile is loaded. Without a profile the message is dropped.
                if(params.containsKey("everusplus_sponsor_bonus")){
                    if(isProfile) {
                        String response = params.get("everusplus_sponsor_bonus");
                        insertEVRPlus(response,dbHelper,userId);
                    }
                }else if(params.containsKey("everusplus_dividend")){
                    if(isProfile) {
                        String response = params.get("everusplus_dividend");
                        insertEVRPlus(response,dbHelper,userId);
                    }
                } else if(params.containsKey("FreezedAccountFCM")){
                    String responseT = params.get("FreezedAccountFCM");
                    JSONObject jsonObject = new JSONObject(responseT);
                    // Any non-empty JSON object marks the account frozen, and none of its fields
                    // are read. An empty object "{}" changes nothing. No branch here clears the
                    // flag; only sendReq() can write another freeze_status value from user
                    // details.
                    if (jsonObject.length() > 0) {
                        Util.saveIntValueInPrefrences(this, "freeze_status",1);

                    }
                }  else if(params.containsKey("mellevik_plus_data")){
                    if(isProfile) {
                        String responseT = params.get("mellevik_plus_data");
                        JSONObject jsonObject = new JSONObject(responseT);
                        if (jsonObject.length() > 0) {
                            // As in most handlers, the payload is ignored unless ClientCode
                            // matches the app's code, compared without case. getString throws
                            // rather than returning null when ClientCode is absent, so that case
                            // ends the branch in the catch.
                            String clientCode = jsonObject.getString("ClientCode");
                            if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")) {
                                String message = jsonObject.getString("Message");
                                String message1 = jsonObject.getString("HtmlMessage");
                                String message2 = jsonObject.getString("PaymentType");
                                String packageName = jsonObject.getString("package");
                                String transaction_id = jsonObject.getString("transaction_id");
                                String dateTime = jsonObject.getString("DateTime");
                                String icon = jsonObject.getString("icon");
                                String clienticon = jsonObject.getString("clienticon");

                                // The record's timestamp is the phone's receive time in
                                // milliseconds, while the server's DateTime string is stored as
                                // given.
                                long date = System.currentTimeMillis();
                                LoginNotif loginNotif = new LoginNotif(message2, packageName, icon, transaction_id, dateTime, clienticon,
                                        message2, "", 0, true, date, message1, message, 0, userId);
                                dbHelper.insertLoginNotif(loginNotif);

                                // The local broadcast carries the stored record to receivers
                                // registered for the fragment.Login action. LocalBroadcastManager
                                // delivers only within this process.
                                Intent i4 = new Intent("com.mellevik.org.fragment.Login");
                                i4.putExtra("loginNotif", loginNotif);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(i4);

                                // HtmlMessage is the system notification text. The badge is
                                // refreshed here and again by onMessageReceived after parseJson
                                // returns.
                                showNotification(dbHelper, message1, false);
                                Util.setBadge(dbHelper,this);

                            }
                        }
                    }
                } else if(params.containsKey("AnnoucementFCM")){
                    // AnnoucementFCM, spelled this way, is a separate key from AnnouncementFCM
                    // further down and takes a different path. This one always raises a system
                    // notification and never the in-app popup.
                    if(isProfile) {
                        String responseT = params.get("AnnoucementFCM");
                        JSONObject jsonObject = new JSONObject(responseT);
                        if (jsonObject.length() > 0) {
                            String clientCode = jsonObject.getString("ClientCode");
                            if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")) {
                                // MessageType is read with getInt, so it must be a number or a
                                // numeric string. It is stored in the record's fourteenth
                                // constructor argument, where most other handlers pass 0.
                                int messagetype = jsonObject.getInt("MessageType");
                                String message1 = jsonObject.getString("HtmlMessage");
                                String dateTime = jsonObject.getString("DateTime");
                                String clienticon = jsonObject.getString("clienticon");
                                String title = jsonObject.getString("title");

                                long date = System.currentTimeMillis();
                                LoginNotif loginNotif = new LoginNotif("Annoucement", "", "", "", dateTime, clienticon,
                                        title, "", 0, true, date, message1, message1, messagetype, userId);
                                dbHelper.insertLoginNotif(loginNotif);

                                Intent i4 = new Intent("com.mellevik.org.fragment.Login");
                                i4.putExtra("loginNotif", loginNotif);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(i4);

                                showNotification(dbHelper, message1, false);

                            }
                        }
                    }
                }  else if(params.containsKey("TransactionCrpto")){
                    // TransactionCrpto, Earnings, Brexco, Bonus, PriceAlerts, Transactions and
                    // Earncrypto values are all parsed by insertCFCM. So each must carry that
                    // handler's required fields, and none of them needs a loaded profile.
                    String response = params.get("TransactionCrpto");
                    insertCFCM(response,dbHelper,userId);
                }else if(params.containsKey("Earnings")){
                    String response = params.get("Earnings");
                    insertCFCM(response,dbHelper,userId);
                }else if(params.containsKey("Brexco")){
                    String response = params.get("Brexco");
                    insertCFCM(response,dbHelper,userId);
                }else if(params.containsKey("Bonus")){
                    String response = params.get("Bonus");
                    insertCFCM(response,dbHelper,userId);
                } else if(params.containsKey("Bonus")){
                    String response = params.get("Bonus");
                    insertCFCM(response,dbHelper,userId);
                }else if(params.containsKey("PriceAlerts")){
                    String response = params.get("PriceAlerts");
                    insertCFCM(response,dbHelper,userId);
                }else if(params.containsKey("Transactions")){
                    String response = params.get("Transactions");
                    insertCFCM(response,dbHelper,userId);
                }else if(params.containsKey("Earncrypto")){
                    String response = params.get("Earncrypto");
                    insertCFCM(response,dbHelper,userId);
                }else if (params.containsKey("TransactionFCM")) {

                    // TransactionFCM runs without the profile gate. TopupFCM below goes through
                    // the same insertFCM, but only after a profile is loaded.
                    String responseT = params.get("TransactionFCM");
                    insertFCM(responseT, dbHelper,userId,false);
                } else if (params.containsKey("TopupFCM")) {

                    if(isProfile) {

                        String responseT = params.get("TopupFCM");
                        insertFCM(responseT, dbHelper,userId,true);
                    }
                } else if(params.containsKey("TwoFAFCM")){
                    // TwoFAFCM carries two payload shapes, which insertTwoFAFCM tells apart by
                    // whether ClientCode is present.
                    String responseT = params.get("TwoFAFCM");
                    insertTwoFAFCM(responseT,dbHelper);
                } else if(params.containsKey("ForgotWalletPINFCM")){
                    String responseT = params.get("ForgotWalletPINFCM");
                    JSONObject jsonObject = new JSONObject(responseT);
                    if (jsonObject.length() > 0) {
                        String clientCode = jsonObject.getString("ClientCode");
                        if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")) {
                            String message = jsonObject.getString("Message");
                            String type = jsonObject.getString("MessageType");

                            // Reset and verification results reach any open email screen through
                            // the fragment.Email action. Only a Message of "Success" with the
                            // matching MessageType produces a broadcast; every other combination
                            // is ignored without a trace.
                            if (message.equalsIgnoreCase("Success") && type.equalsIgnoreCase("EVR_RESET_WALLETPIN_STATUS")) {
                                Util.showLog("fcm wallet suc");

                                // The "forgot" extra tells the receiver which flow finished:
                                // "wallet" here, "password" and "email" in the next two branches.
                                Intent i2 = new Intent("com.mellevik.org.fragment.Email");
                                i2.putExtra("forgot", "wallet");
                                LocalBroadcastManager.getInstance(this).sendBroadcast(i2);
                            }
                        }
                    }
                } else if(params.containsKey("ForgotLoginPasswordFCM")){
                    String responseT = params.get("ForgotLoginPasswordFCM");
                    JSONObject jsonObject = new JSONObject(responseT);
                    if (jsonObject.length() > 0) {
                        String clientCode = jsonObject.getString("ClientCode");
                        if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")) {
                            String message = jsonObject.getString("Message");
                            String type = jsonObject.getString("MessageType");

                            if (message.equalsIgnoreCase("Success") && type.equalsIgnoreCase("EVR_RESET_PASSWORD_STATUS")) {
                                Util.showLog("fcm pin suc");

                                Intent i2 = new Intent("com.mellevik.org.fragment.Email");
                                i2.putExtra("forgot", "password");
                                LocalBroadcastManager.getInstance(this).sendBroadcast(i2);

                            }
                        }
                    }
                }else if(params.containsKey("EmailVerify")){
                    String responseT = params.get("EmailVerify");
                    JSONObject jsonObject = new JSONObject(responseT);
                    if (jsonObject.length() > 0) {
                        String clientCode = jsonObject.getString("ClientCode");
                        if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")) {
                           String message = jsonObject.getString("Message");
                            String type = jsonObject.getString("MessageType");

                            if (message.equalsIgnoreCase("Success") && type.equalsIgnoreCase("EVR_EMAIL_VERIFY")) {
                                Util.showLog("fcm email suc");

                                Intent i2 = new Intent("com.mellevik.org.fragment.Email");
                                i2.putExtra("forgot","email");
                                LocalBroadcastManager.getInstance(this).sendBroadcast(i2);
                            }
                        }
                    }
                }else if(params.containsKey("LoginNotificationFCM")){
                    // Login alerts are stored by loginNotif. It also chooses between an immediate
                    // notification and a saved message, depending on the isLogin preference.
                    String responseT = params.get("LoginNotificationFCM");
                    loginNotif(responseT,dbHelper,userId);

                }else if(params.containsKey("TwoFAFCM")){
                    String responseT = params.get("TwoFAFCM");
                    insertTwoFAFCM(responseT,dbHelper);
                }else if(params.containsKey("LogoutNotificationFCM")){
                    String responseT = params.get("LogoutNotificationFCM");
                    JSONObject jsonObject = new JSONObject(responseT);
                    if (jsonObject.length() > 0) {
                        // A forced logout needs status "Success" and logout "logout". The
                        // verify_email preference is written whether the app is visible or not.
                        // Only a foreground app is sent to LoginActivity, and NEW_TASK with
                        // CLEAR_TASK removes every activity already in the task, so Back cannot
                        // return to earlier screens.
                        String status = jsonObject.getString("status");
                        if (status != null && status.equalsIgnoreCase("Success")) {
                            String logout = jsonObject.getString("logout");
                            if (logout != null && logout.equalsIgnoreCase("logout")) {
                                Util.saveValueInPrefrences(this,"verify_email","create");
                                if (Util.isAppOnForeground(this)) {
                                    Util.setLang(this);
                                    Intent intent = new Intent(this, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }


                            }
                        }
                    }
                } else if(params.containsKey("DeactiveAccountFCM")) {
                    String responseT = params.get("DeactiveAccountFCM");
                    JSONObject jsonObject = new JSONObject(responseT);
                    if (jsonObject.length() > 0) {
                        String status = jsonObject.getString("status");
                        // Deactivation needs status "Deactivated" and a non-empty message, which
                        // is saved under "Deactivated" in the foreground and background alike. In
                        // the foreground, DeActiveDialogActivity is started only if it is not
                        // already in front. Otherwise the open dialog is told through the deactive
                        // action with isDeActive true, so a second dialog is not stacked.
                        if (status != null && status.equalsIgnoreCase("Deactivated")) {
                            String message = jsonObject.getString("message");
                            if (message != null && !TextUtils.isEmpty(message)) {
                                Util.saveValueInPrefrences(this,"Deactivated",message);
                                if (Util.isAppOnForeground(this)) {
                                    if (!Util.isActivityOnForeground(this, DeActiveDialogActivity.class.getName())) {
                                        Intent i = new Intent(this, DeActiveDialogActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    }else {
                                        Intent i = new Intent("com.mellevik.org.deactive");
                                        i.putExtra("isDeActive", true);
                                        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                                    }
                                }

                            }

                        }

                    }
                } else if(params.containsKey("ActivedAccountFCM")) {
                    String responseT = params.get("ActivedAccountFCM");
                    JSONObject jsonObject = new JSONObject(responseT);
                    if (jsonObject.length() > 0) {
                        String status = jsonObject.getString("status");
                        // Reactivation empties the "Deactivated" preference, the same key
                        // sendReq() fills when user_status is 0. It then tells an open screen
                        // through the deactive action with isDeActive false. Nothing is broadcast
                        // while the app is in the background.
                        if (status != null && status.equalsIgnoreCase("Activated")) {
                            Util.saveValueInPrefrences(this,"Deactivated","");
                            if (Util.isAppOnForeground(this)) {

                                Intent i2 = new Intent("com.mellevik.org.deactive");
                                i2.putExtra("isDeActive", false);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(i2);
                            }

                        }

                    }
                } else if(params.containsKey("RequestNewSecureKeyFCM")){
                    String responseT = params.get("RequestNewSecureKeyFCM");
                    JSONObject jsonObject = new JSONObject(responseT);
                    if (jsonObject.length() > 0) {
                        String clientCode = jsonObject.getString("ClientCode");
                        if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")) {
                            String email_id = jsonObject.getString("Email_Id");
                            String email = Util.getValuePreferences(this, "email");
                            // The reset applies only when the payload's Email_Id equals the saved
                            // email, ignoring case. Payloads naming another email are dropped.
                            if(email_id != null && email_id.equalsIgnoreCase(email)) {

                                String type = jsonObject.getString("MessageType");
                                if (type != null && type.equalsIgnoreCase("EVR_RESET_SECURITY_KEY")) {

                                    // For EVR_RESET_SECURITY_KEY both encrypted values are
                                    // overwritten with empty strings and webSecurekey is set true.
                                    // Other message types change nothing.
                                    Util.saveEncryptValueInPrefrences(this, "sixPin", "");
                                    Util.saveEncryptValueInPrefrences(this, "secretKey", "");
                                    Util.saveBooleanValueInPrefrences(this, "webSecurekey", true);
                                }
                            }

                        }
                    }
                }else if(params.containsKey("RewardsFCM")){
                    if(isProfile) {
                        String response = params.get("RewardsFCM");
                        insertReferralFCM(response,dbHelper,userId);
                    }
                } else if(params.containsKey("luxdraw_commissions")){
                    // Commission payloads go to insertCommissionFCM, which requires transaction_id
                    // and daily_earning. A payload without either is dropped there.
                    if(isProfile) {
                        String response = null;
                        if(params.containsKey("luxdraw_commissions")) {
                            response =  params.get("luxdraw_commissions");
                        }
                        insertCommissionFCM(response,dbHelper,userId);
                    }
                } else if(params.containsKey("luxdraw_data")){
                    // luxdraw_data payloads are stored by insertPsigen, the same handler as the
                    // psiGen key below, so both keys must use that handler's field set.
                    if(isProfile) {
                        String response = null;
                        if(params.containsKey("luxdraw_data")) {
                            response =  params.get("luxdraw_data");
                        }
                        insertPsigen(response,dbHelper,userId);
                    }
                }else if(params.containsKey("dailyEarning_rewards")){
                    if(isProfile) {
                        String response = params.get("dailyEarning_rewards");
                        insertDailyEarningRewards(response,dbHelper,userId);
                    }
                }else if(params.containsKey("psiGen")){
                    if(isProfile) {
                        String response = params.get("psiGen");
                        insertPsigen(response,dbHelper,userId);
                    }
                }else if(params.containsKey("totalEarnings")){
                    // The raw string is not parsed here. It is handed to TransactionPopupReceiver
                    // as the "totalEarnings" extra in an explicit intent sent with the
                    // application's sendBroadcast rather than LocalBroadcastManager. Nothing is
                    // stored or notified, and an empty value sends nothing.
                    if(isProfile) {
                        String response = params.get("totalEarnings");
                        if (response != null && !TextUtils.isEmpty(response)) {
                            Intent bIntent = new Intent(this, TransactionPopupReceiver.class);
                            bIntent.putExtra("totalEarnings", response);
                            MellevikApplication.getInstance().sendBroadcast(bIntent);
                      }
                    }
                }else if(params.containsKey("kyc_info")){
                    // KYC payloads are stored and shown. insertKyc then refreshes the whole
                    // profile from the server through the no-argument sendReq.
                    if(isProfile) {
                        String response = params.get("kyc_info");
                        insertKyc(response,dbHelper,userId);
                    }
                } else if(params.containsKey("AnnouncementFCM")){
                    if(isProfile) {
                        String response = params.get("AnnouncementFCM");
                        insertAnnouncementFCM(response,dbHelper,userId);
                    }
                } else if(params.containsKey("MaintenanceModeFCM")){
                    String responseT = params.get("MaintenanceModeFCM");
                    JSONObject jsonObject = new JSONObject(responseT);
                    // The status, message and result keys must all be present, or the branch ends
                    // before anything is saved. The message is then saved under "maintenance"
                    // whatever result says.
                    if (jsonObject.length() > 0) {

                        jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        String result = jsonObject.getString("result");

                        Util.saveValueInPrefrences(this,"maintenance",message);

                        // This runs only in the foreground. Result "1" with no maintenance dialog
                        // in front starts one. Result "0" with the dialog in front broadcasts
                        // isMaintenance false on the deactive action. Result "1" while the dialog
                        // already shows, result "0" with no dialog, or any other value leaves the
                        // screens alone.
                        if (Util.isAppOnForeground(this)) {
                            if (!Util.isActivityOnForeground(this, MaintenanceDialogActivity.class.getName())) {

                                if(result != null && result.equals("1")) {
                                    Intent i = new Intent(this, MaintenanceDialogActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            }else {
                                if(result != null && result.equals("0")) {
                                    Intent i = new Intent("com.mellevik.org.deactive");
                                    i.putExtra("isMaintenance", false);
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                                }
                            }
                        }

                    }
                } else if(params.containsKey("ChangeGoogleAuthOTPFCM")){
                    String responseT = params.get("ChangeGoogleAuthOTPFCM");
                    JSONObject jsonObject = new JSONObject(responseT);
                    if (jsonObject.length() > 0) {

                        // A Success status with Result "twofa_transaction" saves methodtext under
                        // "twofaapp", and "twofachangelogin_pwd" saves it under "chPw". sendReq()
                        // fills the same preference keys from user details, so whichever runs last
                        // wins. Any other Result is ignored.
                        String status = jsonObject.getString("status");
                        if (status != null && status.equalsIgnoreCase("Success")) {

                            String result = jsonObject.getString("Result");

                            if(result != null && !TextUtils.isEmpty(result)) {
                                if (result.equalsIgnoreCase("twofa_transaction")) {
                                    String twofaapp = jsonObject.getString("methodtext");
                                    Util.saveValueInPrefrences(this,"twofaapp",twofaapp);
                                }else if (result.equalsIgnoreCase("twofachangelogin_pwd")) {
                                    String chPw = jsonObject.getString("methodtext");
                                    Util.saveValueInPrefrences(this, "chPw", chPw);
                                }
                            }

                        }

                    }
                } else if(params.containsKey("walletPriceAlert")){
                    if(isProfile) {
                        String responseT = params.get("walletPriceAlert");
                        JSONObject jsonObject = new JSONObject(responseT);
                        if (jsonObject.length() > 0) {
                            // ClientCode must be present, but unlike other handlers its value is
                            // not compared here.
                            jsonObject.getString("ClientCode");
                            String alertId = jsonObject.getString("alert_id");
                            String walletType = jsonObject.getString("WalletType");
                            String message = jsonObject.getString("Message");
                            String message1 = jsonObject.getString("HtmlMessage");
                            String message2 = jsonObject.getString("PaymentType");
                            String dateTime = jsonObject.getString("DateTime");
                            String icon = jsonObject.getString("icon");
                            String clienticon = jsonObject.getString("clienticon");
                            String fiat_currency = jsonObject.getString("fiat_currency");


                            long date = System.currentTimeMillis();
                            // The record carries alert data in its slots: fiat_currency as the
                            // second argument, WalletType as the fourth and alert_id as the
                            // eighth. Message and HtmlMessage are kept as well.
                            LoginNotif loginNotif = new LoginNotif("walletPriceAlert", fiat_currency, icon, walletType, dateTime, clienticon,
                                    message2, alertId, 0, true, date, message1, message, 0, userId);
                            dbHelper.insertLoginNotif(loginNotif);

                            // If the price-alert table holds at least one row, the notification is
                            // insistent: its sound repeats until it is cancelled or the shade is
                            // opened. With zero rows it is an ordinary notification. The count
                            // covers all stored alerts, not only this one.
                            int count = dbHelper.getPriceAlertCount();

                            if (count >= 1) {

                                showNotification(dbHelper, message, true);
                            }else {
                                showNotification(dbHelper, message, false);
                            }
                            // The local alert is looked up by the payload's alert_id. When no row
                            // matches, sendReq receives null and returns without a request.
                            PriceAlert pricealert = dbHelper.getPriceAlertById(alertId);
                            sendReq(pricealert,dbHelper,message);

                            // Like most handlers that store a record, this ends with unreadCount 1
                            // on the fragment.Login action. Here the record itself is not
                            // included.
                            Intent i4 = new Intent("com.mellevik.org.fragment.Login");
                            i4.putExtra("unreadCount", 1);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(i4);

                        }
                    }
                }else if(params.containsKey("remmittanceRequest")){
                    if(isProfile) {
                        String responseT = params.get("remmittanceRequest");
                        JSONObject jsonObject = new JSONObject(responseT);
                        if (jsonObject.length() > 0) {
                            jsonObject.getString("ClientCode");
                            String amount = jsonObject.getString("amount");
                            String cryptoType = jsonObject.getString("cryptotype");
                            String message = jsonObject.getString("name");
                            String email = jsonObject.getString("email");
                            String invoice_no = jsonObject.getString("invoice_no");
                            String invoice_date = jsonObject.getString("invoice_date");
                            String invoice_due_date = jsonObject.getString("invoice_due_date");
                            String transaction_notes = jsonObject.getString("transaction_notes");
                            String requester_address = jsonObject.getString("requester_address");
                            String current_crypto_value = jsonObject.getString("current_crypto_value");
                            String fiat_currency = jsonObject.getString("fiat_currency");
                            String message1 = jsonObject.getString("Message");
                            String message2 = jsonObject.getString("HtmlMessage");
                            String message3 = jsonObject.getString("PaymentType");
                            String dateTime = jsonObject.getString("DateTime");
                            String icon = jsonObject.getString("icon");
                            String clienticon = jsonObject.getString("clienticon");
                            String remittanceStatus = "";
                            String remittance_id = "";
                            int isErc20 = 0;
                            int status_code = 0;
                            String cryptoAddress = "";
                            String fiatAmt = "";
                            String countryCode = "";
                            String qrCode = "";
                            int isRequester = 0;
                            // The nine remittance-detail keys are required only when remittance_id
                            // is present. Without it they keep their empty or zero defaults, and
                            // remittanceStatus stays empty, so the approval popup below cannot
                            // fire.
                            if(jsonObject.has("remittance_id")) {
                                remittance_id = jsonObject.getString("remittance_id");
                                fiatAmt = jsonObject.getString("fiat_currency_amt");
                                remittanceStatus = jsonObject.getString("status");
                                countryCode = jsonObject.getString("country_name");
                                qrCode = jsonObject.getString("qrcode");
                                isErc20 = jsonObject.getInt("isErc20");
                                status_code = jsonObject.getInt("status_code");
                                isRequester = jsonObject.getInt("is_requester");
                                cryptoAddress = jsonObject.getString("wallet_id");
                            }


                            long date = System.currentTimeMillis();
                            // The invoice number is stored as the record's rewards id. The amount
                            // sits in the eighth argument and cryptotype in the fourth.
                            LoginNotif loginNotif = new LoginNotif("remmittanceRequest", fiat_currency, icon, cryptoType, dateTime, clienticon,
                                    message3, amount, 0, true, date, message2, message1, 0, userId);
                            loginNotif.setRewardsId(invoice_no);
                            dbHelper.insertLoginNotif(loginNotif);

                            // The Remittance built here is used only for the popup below. It is
                            // not written to the database in this method.
                            Remittance remitance = new Remittance(0,remittance_id,message,email,invoice_no,invoice_date,invoice_due_date,cryptoType,amount,transaction_notes,current_crypto_value,fiat_currency,
                                    fiatAmt,remittanceStatus,countryCode,icon,qrCode,"","",isErc20,status_code,isRequester,cryptoAddress);
                            // requester_address replaces the wallet_id value that the constructor
                            // received as the crypto address.
                            remitance.setCryptoAddress(requester_address);

                            showNotification(dbHelper, message1, false);


                            Intent i4 = new Intent("com.mellevik.org.fragment.Login");
                            i4.putExtra("unreadCount", 1);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(i4);

                            // The popup is sent only for status "Approve/Decline" (any case) with
                            // a loaded profile. isForeground records whether the app was in front
                            // when the message arrived.
                            if(remittanceStatus.equalsIgnoreCase("Approve/Decline")) {
                                if(Util.getBooleanValuePreferences(this,"isProfile")) {
                                    boolean isForeground = Util.isAppOnForeground(this);
                                    Intent bIntent = new Intent(this, TransactionPopupReceiver.class);
                                    bIntent.putExtra("remittance", remitance);
                                    bIntent.putExtra("isForeground", isForeground);
                                    MellevikApplication.getInstance().sendBroadcast(bIntent);
                                }
                            }

                        }
                    }
                }

            }

        }catch (Exception e)
        {
            // A failure in any branch, such as a missing required key or a malformed JSON string,
            // ends the message here after the stack trace is printed. Work done before the
            // failure, like a saved preference or an inserted record, is kept.
            e.printStackTrace();
        }
    }

    /**
     * Handles a transfer or top-up payload in stages. First it chooses the currency label. It
     * stores a plain record when MessageType is absent, and only broadcasts for Edit and Delete.
     * Otherwise it parses transactioninfo into a Transaction, possibly a Recharge and
     * blocked-token rows, and stores or updates the record keyed by transaction_no. The
     * missing-MessageType, Edit, Delete and empty-transaction_no paths return after their own
     * unreadCount broadcast. The new-redeem path returns without one.
     */
    private void insertFCM(String response, MellevikDbHelper dbHelper,String userId,boolean isTopup) {

        try {


            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.length() > 0) {

                String clientCode = jsonObject.getString("ClientCode");
                if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")) {

                    String message2 = jsonObject.getString("HtmlMessage");
                    String transType = jsonObject.getString("TransactionType");
                    // The label starts as "EVR", takes payment_type when that is non-empty, and is
                    // then replaced by a non-empty shortCryptoCurrency; transactioninfo may
                    // replace it once more. For example, payment_type "ETH" with an empty
                    // shortCryptoCurrency gives "ETH", and an empty payment_type with
                    // shortCryptoCurrency "BTC" gives "BTC".
                    String paymentType = "EVR";
                    if(jsonObject.has("payment_type")){
                        paymentType = jsonObject.getString("payment_type");
                        if(paymentType != null && !TextUtils.isEmpty(paymentType)){
                            Util.showLog("paymentType " + paymentType +" "+paymentType);
                        }   else{
                            paymentType = "EVR";
                        }
                    }

                    if(jsonObject.has("shortCryptoCurrency")){
                        String shortCryptoCurrency = jsonObject.getString("shortCryptoCurrency");
                        if(shortCryptoCurrency != null && !TextUtils.isEmpty(shortCryptoCurrency)){
                            Util.showLog("shortCryptoCurrency " + shortCryptoCurrency +" "+shortCryptoCurrency);
                            paymentType = shortCryptoCurrency;
                        }
                    }

                    // earnings_id is optional. It becomes the rewards id of every record this
                    // method writes, and is empty when absent.
                    String earningsId = "";
                    if(jsonObject.has("earnings_id")){
                        earningsId = jsonObject.getString("earnings_id");
                    }

                    // Without MessageType, a record typed "MLM_MEMBER_TO_MEMBER" is stored with
                    // the current time in milliseconds as its id, and transactioninfo is not read
                    // at all. Two such messages share an id only if they arrive in the same
                    // millisecond.
                    if (!jsonObject.has("MessageType")) {

                        String message2Type = jsonObject.getString("PaymentType");
                        String dateTime = jsonObject.getString("DateTime");
                        String clienticon = jsonObject.getString("clienticon");
                        String icon = jsonObject.getString("icon");
                        String notifId = System.currentTimeMillis()+"";

                        long date = System.currentTimeMillis();
                        LoginNotif loginNotif = new LoginNotif("MLM_MEMBER_TO_MEMBER", notifId, icon, "", dateTime, clienticon,
                                message2Type, "", 0, true, date, message2, message2, 0,userId);
                        loginNotif.setTransType(paymentType);
                        loginNotif.setRewardsId(earningsId);
                        dbHelper.insertLoginNotif(loginNotif);

                            // HtmlMessage is both the notification text and the stored text on
                            // this path.
                            showNotification(dbHelper,message2,false);

                        Intent i4 = new Intent("com.mellevik.org.fragment.Login");
                        i4.putExtra("loginNotif", loginNotif);
                        i4.putExtra("unreadCount", 1);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i4);

                        return;
                    }

                    String messageType = jsonObject.getString("MessageType");

                    String transactionType = "";
                    // Transtype is optional and distinct from TransactionType. It becomes the last
                    // Transaction argument and the Recharge's transaction type.
                    if(jsonObject.has("Transtype")){
                        transactionType = jsonObject.getString("Transtype");
                    }

                    // is_canceled is forwarded as a string extra before the type checks, so Edit
                    // and Delete messages forward it too.
                    if(jsonObject.has("is_canceled")) {
                        String is_canceled = jsonObject.getString("is_canceled");

                        Intent i2 = new Intent("com.mellevik.org.fragment.Login");
                        i2.putExtra("is_canceled",is_canceled);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i2);
                    }

                    // Edit and Delete change nothing stored. When id is non-empty, transactioninfo
                    // must also be present. Then only an unreadCount broadcast is sent before
                    // returning.
                    if (messageType != null && messageType.equalsIgnoreCase("Edit")) {
                        String id = jsonObject.getString("id");
                        if (id != null && !TextUtils.isEmpty(id)){
                            jsonObject.getString("transactioninfo");
                        }
                        Intent i2 = new Intent("com.mellevik.org.fragment.Login");
                        i2.putExtra("unreadCount", 1);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i2);
                        return;
                    }
                    if (messageType != null && messageType.equalsIgnoreCase("Delete")) {
                        String id = jsonObject.getString("id");
                        if (id != null && !TextUtils.isEmpty(id)){
                            jsonObject.getString("transactioninfo");
                        }
                        Intent i2 = new Intent("com.mellevik.org.fragment.Login");
                        i2.putExtra("unreadCount", 1);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i2);
                        return;
                    }
                    // From here on the full field set is required. A missing Message, MobileNo,
                    // Category, receipt or similar key throws, and the payload is abandoned before
                    // any record is stored.
                    String message2Type = jsonObject.getString("PaymentType");
                    String message = jsonObject.getString("Message");
                    String mobileNo = jsonObject.getString("MobileNo");
                    String dateTime = jsonObject.getString("DateTime");
                    String category = jsonObject.getString("Category");
                    String clienticon = jsonObject.getString("clienticon");
                    String icon = jsonObject.getString("icon");
                    String receipt = jsonObject.getString("receipt");

                    // The blocked-token total can come at both levels. The value inside
                    // transactioninfo is written after this one, so it wins when both are present:
                    // an outer "100" and an inner "120" leave "120" in the profile's totalBTotal.
                    if (jsonObject.has("total_blocked_tokens")) {
                        String totalBlockedTokens= jsonObject.getString("total_blocked_tokens");

                        dbHelper.updateProfileValue("totalBTotal",totalBlockedTokens);
                    }

                    // A missing transactioninfo throws into the outer catch, so no record,
                    // notification or unreadCount follows. An empty string skips the inner block,
                    // so no record or notification is made; only the unreadCount broadcast at the
                    // end is sent.
                    String transInfo = jsonObject.getString("transactioninfo");
                    if (transInfo != null) {
                        // Only the branch that inserts a record for an unseen transaction_no sets
                        // this to true. The branches for an existing record leave it false, even
                        // when they insert.
                        boolean isInserted = false;
                        try {
                            if (!TextUtils.isEmpty(transInfo)) {
                                JSONObject jsonObject1 = new JSONObject(transInfo);
                                if (jsonObject1.length() > 0) {

                                    if (jsonObject1.has("total_blocked_tokens")) {
                                        String totalBlockedTokens= jsonObject1.getString("total_blocked_tokens");
                                        dbHelper.updateProfileValue("totalBTotal",totalBlockedTokens);
                                    }

                                    // Every key read in this block without a has() check is
                                    // required. Each optional key has its own has() guard and an
                                    // empty default.
                                    String transactionNo = jsonObject1.getString("transaction_no");
                                    String userId1 = jsonObject1.getString("user_id");
                                    String creditDebitAmount = jsonObject1.getString("credit_debit_amt");
                                    String senderReceiverId = jsonObject1.getString("Email");
                                    String userWalletAddress = jsonObject1.getString("evr_address");
                                    String userTransactionValue = jsonObject1.getString("evr_value");
                                    String totalTransferAmount = jsonObject1.getString("total_transfer_amount");
                                    String cryptoCurrency = jsonObject1.getString("currency_symbol");
                                    String ipAddr = jsonObject1.getString("current_currency_value");
                                    String totalEarnings = jsonObject1.getString("from_fait_currency");
                                    String milestoneDetails = jsonObject1.getString("transaction_fee");
                                    jsonObject1.getString("total_coins");
                                    jsonObject1.getString("total_coins_amt_usd");
                                    jsonObject1.getString("val_at_transaction");
                                    String receiverName = jsonObject1.getString("receiver_name");
                                    // Optional fields start as empty strings, so the Transaction
                                    // and Recharge constructors receive no nulls from the absent
                                    // keys.
                                    String description = "";
                                    String blockedToken = "";
                                    String currency = "";
                                    String reload_amount = "";
                                    String reloadTransId = "";
                                    String operator = "";
                                    String operatorId = "";
                                    if(jsonObject1.has("description")) {
                                        description = jsonObject1.getString("description");
                                    }
                                    if(jsonObject1.has("blocked_tokens_total")) {
                                        blockedToken = jsonObject1.getString("blocked_tokens_total");
                                    }

                                    String blockedTokensInfo = "";

                                    if(jsonObject1.has("blocked_tokens_info")) {
                                        blockedTokensInfo = jsonObject1.getString("blocked_tokens_info");
                                    }
                                    if(jsonObject1.has("currency")) {
                                        currency = jsonObject1.getString("currency");
                                    }
                                    if(jsonObject1.has("reload_amt")) {
                                        reload_amount = jsonObject1.getString("reload_amt");
                                    }
                                    if(jsonObject1.has("reload_trans_id")) {
                                        reloadTransId = jsonObject1.getString("reload_trans_id");
                                    }
                                    if(jsonObject1.has("operator")) {
                                        operator = jsonObject1.getString("operator");
                                    }
                                    if(jsonObject1.has("operator_id")) {
                                        operatorId = jsonObject1.getString("operator_id");
                                    }

                                    // A non-empty shortCryptoCurrency here overrides whatever the
                                    // outer payload chose. This final value goes to the Recharge
                                    // and to every record stored below.
                                    if(jsonObject1.has("shortCryptoCurrency")){
                                        String shortCryptoCurrency = jsonObject1.getString("shortCryptoCurrency");
                                        if(shortCryptoCurrency != null && !TextUtils.isEmpty(shortCryptoCurrency)){
                                            Util.showLog("shortCryptoCurrency " + shortCryptoCurrency +" "+shortCryptoCurrency);
                                            paymentType = shortCryptoCurrency;
                                        }
                                    }

                                    // The amount goes to one side, by direction. A "Receiver"
                                    // TransactionType (any case) fills recu_type and leaves
                                    // trans_type "0"; anything else fills trans_type. For example,
                                    // credit_debit_amt "12.5" as Receiver gives trans_type "0" and
                                    // recu_type "12.5".
                                    String trans_type = "0";
                                    String recu_type = "0";
                                    if (transType != null) {
                                        if (transType.equalsIgnoreCase("Receiver")) {
                                            recu_type = creditDebitAmount;
                                        } else {
                                            trans_type = creditDebitAmount;
                                        }
                                    } else{
                                        trans_type = creditDebitAmount;
                                    }
                                    // The wallet name is looked up in the local userwalletname
                                    // column by evr_address. No match gives an empty name rather
                                    // than null.
                                    String walletName = dbHelper.getAddressColumn("userwalletname", userWalletAddress,"");
                                    if(walletName == null){
                                        walletName = "";
                                    }

                                    // Without a transaction_no there is nothing to key the records
                                    // on. Only unreadCount is sent, and the method returns before
                                    // any Transaction, Recharge or notification work, so no system
                                    // notification is shown.
                                    if (transactionNo == null || TextUtils.isEmpty(transactionNo)) {
                                        Intent i1 = new Intent("com.mellevik.org.fragment.Login");
                                        i1.putExtra("unreadCount", 1);
                                        LocalBroadcastManager.getInstance(this).sendBroadcast(i1);
                                        return;
                                    }

                                    String date = DateUtil.convertDateToMillis(dateTime) + "";
                                    Transaction transaction = new Transaction(message2,
                                            transType, message2Type, message, messageType, mobileNo, dateTime, category, icon, receipt,
                                            transactionNo, userId1, trans_type, recu_type, userWalletAddress, walletName, userTransactionValue, totalTransferAmount, cryptoCurrency,
                                            milestoneDetails, true, receiverName, description, blockedToken, senderReceiverId, "Completed",
                                            Long.parseLong(date), transactionType);
                                    transaction.setmTotalTransAmount(totalTransferAmount);
                                    transaction.setCurrentCurrencyValue(ipAddr);
                                    transaction.setFromFaitCurrency(totalEarnings);

                                    // Only is_admin "1" marks the transaction as admin; an absent,
                                    // empty or different value leaves the default. The flag is
                                    // copied onto the Recharge below.
                                    if(jsonObject1.has("is_admin")) {
                                        String radmin = jsonObject1.getString("is_admin");
                                        if(radmin != null && !TextUtils.isEmpty(radmin)) {
                                            if(radmin.equalsIgnoreCase("1"))
                                                transaction.setrAdmin(1);
                                        }
                                    }

                                    // A "Topup / Bill Payment" PaymentType turns the transfer into
                                    // a recharge. The Transaction is flagged and given the reload
                                    // fields, and a Recharge row is inserted or updated when
                                    // reload_trans_id is non-empty.
                                    if (message2Type != null) {
                                        if (message2Type.equalsIgnoreCase("Topup / Bill Payment")) {
                                            transaction.setRecharge(1);
                                            transaction.setRcType(currency);
                                            transaction.setReloadAmount(reload_amount);
                                            transaction.setOrderId(reloadTransId);
                                            transaction.setOperatorName(operator);

                                            String mobileNumber = mobileNo;
                                            String senderNo = "";

                                            // mobile_number, when present, replaces the outer
                                            // MobileNo for the Recharge only; the Transaction
                                            // keeps MobileNo.
                                            if(jsonObject1.has("mobile_number")) {
                                                mobileNumber = jsonObject1.getString("mobile_number");
                                            }
                                            // The sender number is read only for received top-ups.
                                            // Sent ones store an empty sender number.
                                            if(transType != null && transType.equalsIgnoreCase("Receiver"))
                                              {

                                                  if(jsonObject1.has("sender_number")) {
                                                      senderNo = jsonObject1.getString("sender_number");
                                                  }
                                            }
                                              String senderName = "";

                                            if(jsonObject1.has("sender_name")) {
                                                senderName = jsonObject1.getString("sender_name");
                                            }

                                            String accountNo = "";
                                            if(jsonObject1.has("account_number")) {
                                                accountNo = jsonObject1.getString("account_number");
                                            }

                                            String operatorLogo = "";
                                            if(jsonObject1.has("operator_logo")) {
                                                operatorLogo = jsonObject1.getString("operator_logo");
                                            }

                                            String stasusReload = "";
                                            if(jsonObject1.has("reload_status")) {
                                                stasusReload = jsonObject1.getString("reload_status");
                                            }
                                            String apiName = "";
                                            if(jsonObject1.has("apiname")) {
                                                apiName = jsonObject1.getString("apiname");
                                            }
                                            int rechStatus = 0;
                                            if(jsonObject1.has("color_status")) {
                                                // A non-numeric color_status is tolerated. The inner
                                                // catch keeps rechStatus at 0 instead of abandoning
                                                // the whole transfer.
                                                try {
                                                    rechStatus = jsonObject1.getInt("color_status");
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (reloadTransId != null && !TextUtils.isEmpty(reloadTransId)) {
                                                String ordDate = DateUtil.convertDateToMillis(dateTime)+"";
                                                Recharge recharge = new Recharge(reloadTransId, ordDate, operatorId, operator,
                                                        mobileNumber, reload_amount, currency, currency, milestoneDetails, creditDebitAmount, userTransactionValue, totalTransferAmount, accountNo, transactionType, operatorLogo);

                                                recharge.setTransNo(transactionNo);
                                                recharge.setSenderNo(senderNo);
                                                recharge.setSenderEmail(senderReceiverId);
                                                recharge.setSenderName(senderName);
                                                recharge.setrAdmin(transaction.getrAdmin());
                                                recharge.setApiName(apiName);
                                                recharge.setStatus(stasusReload);
                                                recharge.setRechStatus(rechStatus);
                                                recharge.setPaymentType(paymentType);

                                                // Recharge rows are keyed by reload_trans_id. An
                                                // unseen id is inserted and a known one is
                                                // overwritten with these values, so repeated
                                                // messages for one reload keep a single row.
                                                if (!dbHelper.isRechargeExists(reloadTransId))
                                                    dbHelper.insertRecharge(recharge);
                                                else
                                                    dbHelper.updateRecharge(recharge);

                                            }
                                        }
                                    }

                                    // A positive result from isLoginNotifExists for this
                                    // transaction_no sends the message down the update path. Zero
                                    // or less means a new transfer.
                                    boolean isNotExists = true;
                                    long isNotifExists = dbHelper.isLoginNotifExists(transactionNo);
                                    if (isNotifExists > 0)
                                        isNotExists = false;

                                    if(isNotExists) {

                                        String notifId = "";

                                        notifId = transactionNo;

                                        long date1 = System.currentTimeMillis();
                                        LoginNotif loginNotif = new LoginNotif(messageType, notifId, icon, transactionNo, dateTime, clienticon,
                                                message2Type, userWalletAddress, 0, true, date1, message2, message, 0, userId);
                                        loginNotif.setTransType(paymentType);
                                        loginNotif.setRewardsId(earningsId);
                                        // The new record carries transaction_no as both its id and
                                        // its fourth argument, and the wallet address as its
                                        // eighth.
                                        dbHelper.insertLoginNotif(loginNotif);
                                        isInserted = true;

                                        // blocked_tokens_info is a JSON array string. Each
                                        // non-empty element becomes a BlockedTokens tied to this
                                        // transaction_no, and a non-empty array marks the transfer
                                        // as blocked. A parse failure here comes after the insert
                                        // above, so the catch skips its fallback record but still
                                        // shows HtmlMessage.
                                        if(blockedTokensInfo != null && !TextUtils.isEmpty(blockedTokensInfo)) {
                                            JSONArray jsonArray = new JSONArray(blockedTokensInfo);
                                            if (jsonArray.length() > 0) {
                                                transaction.setBlockedTrans(true);
                                                ArrayList<BlockedTokens> blockedTokens1 = new ArrayList<>();
                                                for (int u = 0; u < jsonArray.length(); u++) {
                                                    JSONObject jsonObject2 = jsonArray.getJSONObject(u);
                                                    if (jsonObject2 != null && jsonObject2.length() > 0) {
                                                        String tid = jsonObject2.getString("id");
                                                        String tokens = jsonObject2.getString("blocked_tokens");
                                                        String rate = jsonObject2.getString("token_rate");
                                                        String tdate = jsonObject2.getString("transfered_date");
                                                        String fdate = jsonObject2.getString("fromBlockedDate");
                                                        String tdate1 = jsonObject2.getString("toBlockedDate");

                                                        BlockedTokens blockedTokens = new BlockedTokens(transactionNo, tid, tokens, rate, tdate,fdate,tdate1);
                                                        blockedTokens1.add(blockedTokens);
                                                    }
                                                }
                                                transaction.setBlockedTokens(blockedTokens1);
                                            }
                                        }

                                        // The Transaction is not written to the database in this
                                        // method. It reaches the rest of the app through this
                                        // fragment.Transfer broadcast and, for received ones, the
                                        // popup below.
                                        Intent i1 = new Intent("com.mellevik.org.fragment.Transfer");
                                        i1.putExtra("transfer", transaction);
                                        LocalBroadcastManager.getInstance(this).sendBroadcast(i1);


                                        if (transType != null && transType.equalsIgnoreCase("Receiver")) {

                                            // A received transaction raises the in-app popup only
                                            // when its HtmlMessage does not contain the word
                                            // "using" and a profile has been loaded. Every received
                                            // one refreshes the balances, the database and widget.
                                            if(!message2.contains("using") && Util.getBooleanValuePreferences(this,"isProfile")) {

                                                Intent bIntent = new Intent(this, TransactionPopupReceiver.class);
                                                bIntent.putExtra("data", transaction);
                                                MellevikApplication.getInstance().sendBroadcast(bIntent);
                                            }
                                            startService(new Intent(this, TransHistoryService.class));

                                        }
                                        // The master profile is re-read after the blocked-token
                                        // total may have changed above, and sent on the
                                        // fragment.MainScreen action as "tokens".
                                        Profile profile = dbHelper.getMasterProfile();

                                        Intent i3 = new Intent("com.mellevik.org.fragment.MainScreen");
                                        i3.putExtra("tokens", profile);
                                        LocalBroadcastManager.getInstance(this).sendBroadcast(i3);

                                        Intent i4 = new Intent("com.mellevik.org.fragment.Login");
                                        i4.putExtra("loginNotif", loginNotif);
                                        LocalBroadcastManager.getInstance(this).sendBroadcast(i4);

                                            // The system notification shows the plain Message,
                                            // while the stored record keeps HtmlMessage as well.
                                            showNotification(dbHelper, message, false);

                                    }else {
                                        // For a transaction already on record, the Transaction is
                                        // marked unread. It is sent with the editTrans and
                                        // transParent extras instead of the transfer extra used
                                        // for new ones.
                                        transaction.setRead(false);

                                        Intent i1 = new Intent("com.mellevik.org.fragment.Transfer");
                                        i1.putExtra("editTrans", transactionNo);
                                        i1.putExtra("transParent", transaction);
                                        LocalBroadcastManager.getInstance(this).sendBroadcast(i1);

                                        Profile profile = dbHelper.getMasterProfile();
                                        Intent i3 = new Intent("com.mellevik.org.fragment.MainScreen");
                                        i3.putExtra("tokens", profile);
                                        LocalBroadcastManager.getInstance(this).sendBroadcast(i3);

                                        // The existence check is repeated. If it now finds no
                                        // record, one is inserted and a notification shown,
                                        // without setting isInserted.
                                        isNotifExists = dbHelper.isLoginNotifExists(transactionNo);

                                        if (isNotifExists <= 0) {


                                            String notifId = "";

                                            notifId = transactionNo;

                                            long date1 = System.currentTimeMillis();
                                            LoginNotif loginNotif = new LoginNotif(messageType, notifId, icon, transactionNo, dateTime, clienticon,
                                                    message2Type, userWalletAddress, 0, true, date1, message2, message, 0,userId);
                                            loginNotif.setTransType(paymentType);
                                            loginNotif.setRewardsId(earningsId);
                                            dbHelper.insertLoginNotif(loginNotif);

                                            showNotification(dbHelper,message,false);

                                        } else {
                                            // Redeem handling applies only to received transfers
                                            // whose transactioninfo has trans_purpose "1".
                                            boolean isRedeem = false;

                                            if (jsonObject1.has("trans_purpose")) {

                                                String trans_purpose = jsonObject1.getString("trans_purpose");
                                                if (trans_purpose != null && trans_purpose.equalsIgnoreCase("1")) {

                                                    if (transType != null && transType.equalsIgnoreCase("Receiver"))
                                                        isRedeem = true;
                                                }
                                            }


                                            if (isRedeem) {

                                                // If no redeem record exists yet for this
                                                // transaction_no, one flagged with setIsRedeem(1) is
                                                // inserted and notified. The popup receiver gets the
                                                // Transaction without the isProfile check used for
                                                // new transfers. The return then skips the record
                                                // update and the final unreadCount broadcast.
                                                if (dbHelper.isRedeemNotifExists(transactionNo) <= 0) {

                                                    String notifId = "";

                                                    notifId = transactionNo;

                                                    long date1 = System.currentTimeMillis();
                                                    LoginNotif loginNotif = new LoginNotif(messageType, notifId, icon, transactionNo, dateTime, clienticon,
                                                            message2Type, userWalletAddress, 0, true, date1, message2, message, 0, userId);
                                                    loginNotif.setIsRedeem(1);
                                                    loginNotif.setTransType(paymentType);
                                                    loginNotif.setRewardsId(earningsId);
                                                    dbHelper.insertLoginNotif(loginNotif);

                                                    showNotification(dbHelper,message,false);

                                                    Intent bIntent = new Intent(this, TransactionPopupReceiver.class);
                                                    bIntent.putExtra("data", transaction);
                                                    MellevikApplication.getInstance().sendBroadcast(bIntent);

                                                    return;

                                                }

                                            }

                                            String notifId = "";

                                            notifId = transactionNo;

                                            long date1 = System.currentTimeMillis();
                                            // Otherwise the existing record is updated in place
                                            // from the new payload, and no notification is shown.
                                            // The tenth constructor argument is false here, where
                                            // every insert in this method passes true.
                                            LoginNotif loginNotif = new LoginNotif(messageType, notifId, icon, transactionNo, dateTime, clienticon,
                                                    message2Type, userWalletAddress, 0, false, date1, message2, message, 0,userId);

                                            dbHelper.updateLoginNotif(loginNotif);

                                        }
                                    }

                                }
                            }
                        }catch (Exception e){
                            // Any exception thrown while the transactioninfo block is handled
                            // lands here, whatever step it came from. Unless a record for the
                            // transaction was already stored above, a plain record with
                            // the id "-2" is stored, holding the outer payload's crypto_type and
                            // transaction_hash when they are present (empty otherwise). Either
                            // way HtmlMessage is shown as a notification.
                            e.printStackTrace();

                        // The transaction info could not be handled: store a plain notification instead.
                        if (!isInserted) {
                       String crypto_type = "";
                        String transactionHash = "";
                        if(jsonObject.has("crypto_type")){
                            crypto_type = jsonObject.getString("crypto_type");
                        }
                        if(jsonObject.has("transaction_hash")){
                            transactionHash = jsonObject.getString("transaction_hash");
                        }


                        long date1 = System.currentTimeMillis();
                        // The fallback record puts transaction_hash where transfer records keep
                        // transaction_no, and crypto_type where they keep the wallet address.
                        LoginNotif loginNotif = new LoginNotif(messageType, "-2", icon, transactionHash, dateTime, clienticon,
                                message2Type, crypto_type, 0, true, date1, message2, message, 0, userId);
                        loginNotif.setTransType(paymentType);
                        loginNotif.setRewardsId(earningsId);
                        dbHelper.insertLoginNotif(loginNotif);
                        }

                                showNotification(dbHelper, message2, false);

                    }
                    }

                    // Reached after the transactioninfo block unless an early return fired. It
                    // sends unreadCount 1 on the fragment.Login action.
                    Intent i1 = new Intent("com.mellevik.org.fragment.Login");
                    i1.putExtra("unreadCount", 1);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(i1);
                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Posts one system notification with message rendered from HTML. Android 8.0 and later go
     * through showOreoNotification; older versions build it here, using the tone from "notiftone"
     * or the default notification sound. A null or empty message posts nothing. Both paths post
     * under id 0, so each notification replaces the previous one in the shade.
     */
    private void showNotification(MellevikDbHelper dbHelper,String message, boolean isPriceAlert) {
        try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showOreoNotification(dbHelper,message,isPriceAlert);
        }else {
            String channelId = getResources().getString(R.string.default_notification_channel_id);

            // Tapping the notification sends a broadcast to NotifReceiver rather than opening an
            // activity directly. FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            Intent intent = new Intent(this, NotifReceiver.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // A saved "notiftone" string is parsed as a URI and replaces the default notification
            // sound. An empty preference keeps the default.
            String notifTone = Util.getValuePreferences(this, "notiftone");
            if (notifTone != null && !TextUtils.isEmpty(notifTone)) {
                soundUri = Uri.parse(notifTone);
            }
            if(message != null && !TextUtils.isEmpty(message)) {

                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.notification_logowhite)
                                .setContentTitle("Mellevik")
                                .setContentText(Html.fromHtml(message))
                                .setTicker(Html.fromHtml(message))
                                .setAutoCancel(true)
                                .setSound(soundUri, AudioManager.STREAM_NOTIFICATION)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Notification n = notificationBuilder.build();

                // For price alerts, FLAG_INSISTENT makes the sound repeat until the notification
                // is cancelled or the shade is opened. Auto-cancel removes it when tapped.
                if(isPriceAlert){
                    n.flags |= Notification.FLAG_INSISTENT;
                    n .flags |= Notification.FLAG_AUTO_CANCEL;
                }

                notificationManager.notify(0, n);
            }
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the notification for Android 8.0 and later through a channel. The two database unread
     * counts are added together and attached as the notification number: 3 unread items and 2
     * unread notifications give 5.
     */
    private void showOreoNotification(MellevikDbHelper dbHelper,String message, boolean isPriceAlert) {
        try {
            int unreadCount = dbHelper.getAllUnreadCount();
            int notifUnread = dbHelper.getAllUnreadNotifCount();
            unreadCount = unreadCount + notifUnread;
            int notificationId = 0;
            Intent intent = new Intent(this, NotifReceiver.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_UPDATE_CURRENT reuses one PendingIntent for request code 0 and refreshes its
            // extras, unlike the one-shot intent on older versions.
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String notifTone = Util.getValuePreferences(this, "notiftone");
            if (notifTone != null && !TextUtils.isEmpty(notifTone)) {
                soundUri = Uri.parse(notifTone);
            }
            // The channel id comes from the default_notification_channel_id string resource. It is
            // used both for the builder and for the channel created below.
            String channelId = getResources().getString(R.string.default_notification_channel_id);
            if(message != null && !TextUtils.isEmpty(message)) {
                Notification notification = new Notification.Builder(this, channelId)
                        .setContentTitle("Mellevik")
                        .setContentText(Html.fromHtml(message))
                        .setSmallIcon(R.drawable.notification_logowhite)
                        .setChannelId(channelId)
                        .setBadgeIconType(Notification.BADGE_ICON_NONE)
                        .setNumber(unreadCount)
                        .setContentIntent(pendingIntent)
                        .build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel is created again on every notification, under the app's name. For
                // an id that already exists, the system only updates the name. The
                // importance and the sound chosen at first creation are kept, so a later change to
                // the "notiftone" preference does not reach this channel.
                NotificationChannel mChannel = new NotificationChannel(
                        channelId, "Mellevik", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setSound(soundUri, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
                notificationManager.createNotificationChannel(mChannel);

                // The flags are added after build() but before notify(), which is when the system
                // reads them, so the price-alert sound still repeats.
                if(isPriceAlert){
                    notification.flags |= Notification.FLAG_INSISTENT;
                    notification .flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.flags |= Notification.FLAG_INSISTENT;
                }

                notificationManager.notify(notificationId, notification);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Handles the two TwoFAFCM shapes. A payload with ClientCode reports a recharge status and is
     * merged into the Recharge table. A payload without it reports a two-factor setting or code.
     * Every failure is printed and dropped.
     */
    private void insertTwoFAFCM(String response, MellevikDbHelper dbHelper) {

        try {


            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.length() > 0) {
                if(jsonObject.has("ClientCode")) {
                    String clientCode = jsonObject.getString("ClientCode");
                    if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")) {

                        // reload_trans_id and reload_status are required. An empty reload_trans_id
                        // ends the method without any change.
                        String reloadTransId = jsonObject.getString("reload_trans_id");
                        String stasusReload = jsonObject.getString("reload_status");

                        if (reloadTransId == null || TextUtils.isEmpty(reloadTransId))
                            return;

                        // An unseen reload id gets a full Recharge, with every field below
                        // required. A known one has only its status column replaced, so later
                        // status messages need just the two keys above.
                        if (!dbHelper.isRechargeExists(reloadTransId)) {

                            String transType = jsonObject.getString("Transtype");
                            String mobileNo = jsonObject.getString("MobileNo");
                            String dateTime = jsonObject.getString("DateTime");
                            String accountNo = jsonObject.getString("account_number");
                            String operatorLogo = jsonObject.getString("operator_logo");
                            String apiName = jsonObject.getString("apiname");
                            String reload_amount = jsonObject.getString("reload_amt");
                            String operatorId = jsonObject.getString("operator_id");
                            String operator = jsonObject.getString("operator");
                            String amt = jsonObject.getString("credit_debit_amt");
                            String currency = jsonObject.getString("currency");
                            String iAdmin = jsonObject.getString("is_admin");
                            String senderReceiverId = jsonObject.getString("Email");
                            String senderName = jsonObject.getString("sender_name");
                            String senderNo = jsonObject.getString("sender_number");
                            String evrValue = jsonObject.getString("evr_value");
                            String milestoneDetails = jsonObject.getString("transaction_fee");
                            String totalTransferAmount = jsonObject.getString("total_transfer_amount");
                            // is_admin "1" (any case) sets the admin flag to 1; any other value
                            // leaves 0.
                            int rAdmin = 0;
                            if (iAdmin != null && !TextUtils.isEmpty(iAdmin) && iAdmin.equalsIgnoreCase("1")) {
                                rAdmin = 1;
                            }

                            String date = DateUtil.convertDateToMillis(dateTime) + "";
                            Recharge recharge = new Recharge(reloadTransId, date, operatorId, operator,
                                    mobileNo, reload_amount, currency, currency, milestoneDetails, amt, evrValue, totalTransferAmount, accountNo, transType, operatorLogo);

                            // The payload has no transaction number, so an empty one is stored.
                            // The insertFCM transfer path sets a transaction number when it later
                            // upserts the same reload id.
                            recharge.setTransNo("");
                            recharge.setSenderNo(senderNo);
                            recharge.setSenderEmail(senderReceiverId);
                            recharge.setSenderName(senderName);
                            recharge.setrAdmin(rAdmin);
                            recharge.setApiName(apiName);
                            recharge.setStatus(stasusReload);

                            dbHelper.insertRecharge(recharge);
                        } else {
                            dbHelper.updateRechargeColumn("status", stasusReload, reloadTransId);
                        }
                    }
                }else {


                    // Without ClientCode the status must be "Success". twofa_transaction_type
                    // takes precedence: it is saved under "twofaapp" and sent to the
                    // fragment.Settings action as "twoFA". Otherwise a twofa code is saved under
                    // "twoFACode" and TwoFaApp is opened.
                    String status = jsonObject.getString("status");
                    if (status != null && status.equalsIgnoreCase("Success")) {
                        if (jsonObject.has("twofa_transaction_type")) {
                            String twofaapp = jsonObject.getString("twofa_transaction_type");
                            Util.saveValueInPrefrences(this, "twofaapp", twofaapp);

                            Intent i2 = new Intent("com.mellevik.org.fragment.Settings");
                            i2.putExtra("twoFA", twofaapp);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(i2);
                        } else if (jsonObject.has("twofa")){
                            String twofaCode = jsonObject.getString("twofa");
                            Util.saveValueInPrefrences(this, "twoFACode", twofaCode);

                            // The activity is launched through a PendingIntent with request code
                            // 1. FLAG_UPDATE_CURRENT reuses an existing one for the same target,
                            // and a cancelled PendingIntent is only logged.
                            PendingIntent pendingIntent = PendingIntent.getActivity(
                                    this, 1,
                                    new Intent(this, TwoFaApp.class), PendingIntent.FLAG_UPDATE_CURRENT);
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }


            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void insertCFCM(String response, MellevikDbHelper dbHelper,String userId) {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.length() > 0){
                String clientCode = jsonObject.getString("ClientCode");
                if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")){
                    String message2 = jsonObject.getString("HtmlMessage");
                    String transType = jsonObject.getString("TransactionType");
                    String message2Type = jsonObject.getString("PaymentType");
                    String messageType = jsonObject.getString("MessageType");
                    String message = jsonObject.getString("Message");
                    String transTypeCat = jsonObject.getString("Transtype");
                    jsonObject.getString("MobileNo");
                    String dateTime = jsonObject.getString("DateTime");
                    jsonObject.getString("Category");
                    String clienticon = jsonObject.getString("clienticon");
                    String icon = jsonObject.getString("icon");
                    String receipt = jsonObject.getString("receipt");
                    // currency_type is kept on the record through setIpAddress and receipt through
                    // setTransType, as these payloads carry no IP address or transfer type of
                    // their own.
                    String bankAddress = jsonObject.getString("currency_type");

                    jsonObject.getString("transactioninfo");
                    int rechStatus = 0;
                    // subscribed_for is optional and read with getInt. It fills the fourteenth
                    // constructor argument and is 0 when absent.
                    if(jsonObject.has("subscribed_for")) {
                        rechStatus = jsonObject.getInt("subscribed_for");
                    }

                    long date1 = System.currentTimeMillis();
                    try {
                        // TransactionType fills the second argument and Transtype the eighth; the
                        // fourth stays empty.
                        LoginNotif loginNotif = new LoginNotif(messageType, transType, icon, "", dateTime, clienticon,
                                message2Type, transTypeCat, 0, true, date1, message2, message, rechStatus,userId);
                        loginNotif.setTransType(receipt);
                        loginNotif.setIpAddress(bankAddress);

                        dbHelper.insertLoginNotif(loginNotif);

                                showNotification(dbHelper,message2,false);

                        // The crypto balance popup fires only for "Receiver" records. It reads
                        // isProfile from preferences here, because parseJson does not gate these
                        // keys.
                        if(transType != null && transType.equalsIgnoreCase("Receiver")) {
                            if(Util.getBooleanValuePreferences(this,"isProfile")) {
                                Intent bIntent = new Intent(this, TransactionPopupReceiver.class);
                                bIntent.putExtra("cryptoBal", loginNotif);
                                MellevikApplication.getInstance().sendBroadcast(bIntent);
                            }
                        }

                        Intent i4 = new Intent("com.mellevik.org.fragment.Login");
                        i4.putExtra("unreadCount", 1);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i4);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void insertReferralFCM(String response, MellevikDbHelper dbHelper,String userId) {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.length() > 0){
                String clientCode = jsonObject.getString("ClientCode");
                if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")){
                    String message2 = jsonObject.getString("HtmlMessage");
                    String transType = jsonObject.getString("TransactionType");
                    String message2Type = jsonObject.getString("PaymentType");
                    String messageType = jsonObject.getString("MessageType");
                    String message = jsonObject.getString("Message");
                    jsonObject.getString("MobileNo");
                    String dateTime = jsonObject.getString("DateTime");
                    jsonObject.getString("Category");
                    String clienticon = jsonObject.getString("clienticon");
                    String icon = jsonObject.getString("icon");

                    long date1 = System.currentTimeMillis();
                    try {

                            // A rewards record keeps TransactionType as its second argument with
                            // no address. HtmlMessage is both stored and shown.
                            LoginNotif loginNotif = new LoginNotif(messageType, transType, icon, "", dateTime, clienticon,
                                    message2Type, "", 0, true, date1, message2, message, 0, userId);
                        dbHelper.insertLoginNotif(loginNotif);

                                showNotification(dbHelper,message2,false);

                        Intent i4 = new Intent("com.mellevik.org.fragment.Login");
                        i4.putExtra("unreadCount", 1);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i4);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void insertCommissionFCM(String response, MellevikDbHelper dbHelper,String userId) {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.length() > 0){
                String clientCode = jsonObject.getString("ClientCode");
                if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")){
                    String message2 = jsonObject.getString("HtmlMessage");
                    String transType = jsonObject.getString("transaction_id");
                    String message2Type = jsonObject.getString("PaymentType");
                    String messageType = jsonObject.getString("PaymentType");
                    String message = jsonObject.getString("Message");
                    jsonObject.getString("MobileNo");
                    String dateTime = jsonObject.getString("DateTime");
                    String category = jsonObject.getString("daily_earning");
                    String clienticon = jsonObject.getString("clienticon");
                    String icon = jsonObject.getString("icon");

                    long date1 = System.currentTimeMillis();
                    try {

                            // transaction_id fills the second argument and daily_earning the
                            // fourth, while PaymentType supplies both the record type and the
                            // seventh argument.
                            LoginNotif loginNotif = new LoginNotif(messageType, transType, icon, category, dateTime, clienticon,
                                    message2Type, "", 0, true, date1, message2, message, 0, userId);
                        dbHelper.insertLoginNotif(loginNotif);

                                showNotification(dbHelper,message2,false);

                        Intent i4 = new Intent("com.mellevik.org.fragment.Login");
                        i4.putExtra("unreadCount", 1);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i4);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void insertDailyEarningRewards(String response, MellevikDbHelper dbHelper,String userId) {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.length() > 0){
                String clientCode = jsonObject.getString("ClientCode");
                if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")){
                    String message = jsonObject.getString("Message");
                    String message2 = jsonObject.getString("HtmlMessage");
                    String transType = jsonObject.getString("PaymentType");
                    String message2Type = jsonObject.getString("MobileNo");
                    String messageType = jsonObject.getString("daily_earning");
                    String transid = jsonObject.getString("transaction_id");
                    String dateTime = jsonObject.getString("DateTime");
                    String icon = jsonObject.getString("icon");
                    String clienticon = jsonObject.getString("clienticon");

                    long date1 = System.currentTimeMillis();
                    try {

                            // daily_earning becomes the record type, transaction_id the second
                            // argument, PaymentType the seventh and MobileNo the eighth.
                            LoginNotif loginNotif = new LoginNotif(messageType, transid, icon, "", dateTime, clienticon,
                                    transType, message2Type, 0, true, date1, message2, message, 0, userId);
                        dbHelper.insertLoginNotif(loginNotif);

                            showNotification(dbHelper,message2,false);

                        Intent i4 = new Intent("com.mellevik.org.fragment.Login");
                        i4.putExtra("unreadCount", 1);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i4);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void insertPsigen(String response, MellevikDbHelper dbHelper,String userId) {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.length() > 0){
                String clientCode = jsonObject.getString("ClientCode");
                if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")){
                    String message = jsonObject.getString("Message");
                    String message2 = jsonObject.getString("HtmlMessage");
                    String transType = jsonObject.getString("PaymentType");
                    String message2Type = jsonObject.getString("MobileNo");
                    // Used for both the psiGen and luxdraw_data keys. The record type is
                    // PaymentType, no id is set, and MobileNo fills the eighth argument.
                    String messageType = transType;
                    String dateTime = jsonObject.getString("DateTime");
                    String icon = jsonObject.getString("icon");
                    String clienticon = jsonObject.getString("clienticon");

                    long date1 = System.currentTimeMillis();
                    try {

                            LoginNotif loginNotif = new LoginNotif(messageType, "", icon, "", dateTime, clienticon,
                                    transType, message2Type, 0, true, date1, message2, message, 0, userId);
                        dbHelper.insertLoginNotif(loginNotif);

                            showNotification(dbHelper,message2,false);

                        Intent i4 = new Intent("com.mellevik.org.fragment.Login");
                        i4.putExtra("unreadCount", 1);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i4);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void insertKyc(String response, MellevikDbHelper dbHelper,String userId) {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.length() > 0){
                String clientCode = jsonObject.getString("ClientCode");
                if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")){
                    String message1 = jsonObject.getString("Message");
                    String message2 = jsonObject.getString("HtmlMessage");
                    String transType = jsonObject.getString("PaymentType");
                    String messageType = transType;
                    String dateTime = jsonObject.getString("DateTime");
                    String icon = jsonObject.getString("icon");
                    // This payload's icon key is "client_icon" rather than the "clienticon" read
                    // elsewhere, and the record is dropped if that key is missing.
                    String clienticon = jsonObject.getString("client_icon");

                    long date1 = System.currentTimeMillis();
                    try {

                            LoginNotif loginNotif = new LoginNotif(messageType, "", icon, "", dateTime, clienticon,
                                    transType, "", 0, true, date1, message2, message1, 0, userId);
                        dbHelper.insertLoginNotif(loginNotif);

                            showNotification(dbHelper,message2,false);

                        Intent i4 = new Intent("com.mellevik.org.fragment.Login");
                        i4.putExtra("unreadCount", 1);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i4);
                        // After the record is stored and announced, the whole profile is refreshed
                        // from the server, so the KYC preferences written by sendReq() follow.
                        // That method uses the mContext set by onMessageReceived.
                        sendReq();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void insertAnnouncementFCM(String response, MellevikDbHelper dbHelper,String userId) {

        try {


            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.length() > 0) {

                String clientCode = jsonObject.getString("ClientCode");
                if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")) {

                    // The Title key, not Message, becomes the plain text of the record, and
                    // PaymentType is kept on it through setTransType too.
                    String message = jsonObject.getString("Title");
                    String message2 = jsonObject.getString("HtmlMessage");
                    String message2Type = jsonObject.getString("PaymentType");
                    jsonObject.getString("MobileNo");
                    // popup is required and read with getInt, so a missing or non-numeric value
                    // drops the announcement before anything is stored.
                    int popUpType = jsonObject.getInt("popup");
                    String dateTime = jsonObject.getString("DateTime");
                    String icon = jsonObject.getString("icon");
                    String clienticon = jsonObject.getString("clienticon");

                    long date1 = System.currentTimeMillis();
                    LoginNotif loginNotif = new LoginNotif("Announcements", "", icon, "", dateTime, clienticon,
                            message2Type, "", 0, true, date1, message2, message, 0,userId);
                    loginNotif.setTransType(message2Type);
                    dbHelper.insertLoginNotif(loginNotif);

                    Intent i4 = new Intent("com.mellevik.org.fragment.Login");
                    i4.putExtra("loginNotif", loginNotif);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(i4);

                    // popup 1 sends the record to TransactionPopupReceiver as "announcement"
                    // instead of a system notification. Any other value shows HtmlMessage in the
                    // shade. The record is stored and broadcast either way.
                    if (popUpType == 1) {

                        Intent bIntent = new Intent(this, TransactionPopupReceiver.class);
                        bIntent.putExtra("announcement", loginNotif);
                        MellevikApplication.getInstance().sendBroadcast(bIntent);

                    }else {

                            showNotification(dbHelper,message2,false);

                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void loginNotif(String response, MellevikDbHelper dbHelper,String userId) {

        try {

            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.length() > 0) {
                String clientCode = jsonObject.getString("ClientCode");
                if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")) {

                    String message = jsonObject.getString("Message");
                    String type = jsonObject.getString("MessageType");

                    // Only a Success message with MessageType EVR_LOGIN_NOTIFICATION is stored.
                    // Device, Location, IPAddress and CustomerCare fill the second, third, fourth
                    // and eighth arguments.
                    if (message.equalsIgnoreCase("Success") &&
                            type.equalsIgnoreCase("EVR_LOGIN_NOTIFICATION")) {

                        String device = jsonObject.getString("Device");
                        String location = jsonObject.getString("Location");
                        String ip = jsonObject.getString("IPAddress");
                        String dateTime = jsonObject.getString("DateTime");
                        String phone = jsonObject.getString("CustomerCare");
                        String logoPath = jsonObject.getString("clientLogopath");
                        String title = jsonObject.getString("title");
                        String user = jsonObject.getString("UserName");
                        String userRole = "";
                        // user_role is optional and stays empty when missing.
                        if(jsonObject.has("user_role")) {
                            userRole = jsonObject.getString("user_role");
                        }


                        Util.showLog("login notif suc");
                        // The stored text is built from UserName: "Welcome ", the name, then a
                        // second line of four dots. UserName also fills the thirteenth argument.
                        LoginNotif loginNotif = new LoginNotif(type, device, location, ip,
                                dateTime, logoPath, title, phone, 0, true, System.currentTimeMillis(), "Welcome " + user + "\n....", user, 0,userId);
                        loginNotif.setUserRole(userRole);
                        dbHelper.insertLoginNotif(loginNotif);

                        Intent i2 = new Intent("com.mellevik.org.fragment.Login");
                        i2.putExtra("loginNotif", loginNotif);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i2);

                        // With isLogin set, the alert is shown now. Otherwise the same text is
                        // saved under "notifMesg" and no system notification is posted.
                        boolean isLogin = Util.getBooleanValuePreferences(this, "isLogin");

                        if (isLogin) {
                            String detectedLogin = Util.getStringResourceByName(this, R.string.detected_login_account);
                            showNotification(dbHelper, detectedLogin + " " + user,false);

                        } else {
                            String detectedLogin = Util.getStringResourceByName(this, R.string.detected_login_account);
                            Util.saveValueInPrefrences(this, "notifMesg", detectedLogin + " " + user);
                        }


                    }


                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * Speaks text once with a fresh TextToSpeech engine. Engine start-up is asynchronous, so
     * speaking happens in onInit and only when start-up reports SUCCESS.
     */
    private void voiceOut(String text){
        try {
            // An earlier engine is shut down first, which also stops anything it is still saying.
            if (tts != null) {
                tts.shutdown();
            }
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = 0;
                        try {
                            result = tts.setLanguage(Locale.US);

                            // setLanguage reports whether US English can be used.
                            // LANG_MISSING_DATA or LANG_NOT_SUPPORTED means nothing is spoken.
                            if (result != TextToSpeech.LANG_MISSING_DATA &&
                                    result != TextToSpeech.LANG_NOT_SUPPORTED) {
                                // Rate 1 is normal speed. QUEUE_FLUSH drops anything already
                                // queued on this engine before the text is spoken.
                                tts.setSpeechRate(1);
                                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports a triggered price alert to the server and, on success, sets its local isAlertOn
     * column to "0". A null alert returns at once.
     */
    private void sendReq(PriceAlert pricealert,MellevikDbHelper dbHelper,String message) {

        if(pricealert == null)
            return;

        try {

            // Alert option 2 sends nothing; option 4 also reads the message aloud.
            int alertOption = pricealert.getAlertOption();
            if (alertOption == 2)
                return;

            if(alertOption == 4){
                voiceOut(message);
            }


            String nodeAuth = Util.getValuePreferences(this, "nodeApiAuth");
            String authorizationKey = Util.getValuePreferences(this, "token");
            String tokenType = Util.getValuePreferences(this, "tokenType");

            // getWedId supplies the alert_id parameter, with an empty string when it is null.
            // wallet_name comes from the alert's wallet type.
            String wallet = pricealert.getWedId();

            if(wallet == null)
                wallet = "";

            Map<String, String> params = new HashMap<>();

            params.put("app_name", "MELLEVIK");
            params.put("sessionId", nodeAuth);
            params.put("wallet_name", pricealert.getWalletType());
            params.put("platform", "1");
            params.put("alert_id", wallet);
            params.put("status", "0");

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // The Authorization header joins the saved token type and token with a space; for
            // example, type "Bearer" and token "abc" give "Bearer abc".
            headers.put("Authorization", tokenType + " " + authorizationKey);

            Util.showLog("fcm pricealert");

            // CallRequest sends the parameters to the named endpoint and reports back through
            // NetworkCallback. The database update happens later, in onSuccess.
            new CallRequest(this, "user_wallet_val_alert_limit", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        Util.showLog("fcm pricealert onResponse" + result.toString());
                        String status = result.getString("status");
                        if (status == null || TextUtils.isEmpty(status))
                            return;
                        // Only a status of "success" (any case) updates the row, using the alert's
                        // numeric id as a string. Other statuses leave the alert as it is.
                        if (status.equalsIgnoreCase("success")) {
                            dbHelper.updatePriceAlert("isAlertOn","0",pricealert.getId()+"");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError eror) {
                    try {
                        Util.showLog("fcm pricealert eror " + eror.toString());

                        // On an HTTP error the response body is decoded with the platform default
                        // charset and parsed as JSON only to be logged. Nothing is stored or
                        // retried.
                        if (eror.networkResponse != null && eror.networkResponse.data != null) {
                            byte[] htmlBodyBytes = eror.networkResponse.data;
                            eror = new VolleyError(new String(htmlBodyBytes));

                            if(eror.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(eror.getMessage());
                                Util.showLog("fcm pricealert jsonObject " + jsonObject.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the signed-in user's details and copies them into preferences and the profile
     * table. Parameters and headers come from saved preferences read through mContext. The success
     * callback moves the parsing to a new Thread, so the many writes run off the callback thread.
     */
    private void sendReq() {

        try {

            String email = Util.getValuePreferences(mContext, "email");
            String authorizationKey = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            String nodeAuth = Util.getValuePreferences(mContext, "nodeApiAuth");

            Map<String, String> params = new HashMap<>();

            params.put("username", email);
            params.put("sessionId", nodeAuth);
            params.put("app_name", "MELLEVIK");
            params.put("user_mobile_app_version",Util.getAppVersion(mContext));

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + authorizationKey);

            Util.showLog("userDetails");

            new CallRequest(mContext, "userDetailsWithoutLock", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        Util.showLog("fcm kyc suce");

                        // Only a non-empty response with status "Success" is processed. Failures
                        // are only logged in onFailure.
                        if (result.length() > 0) {

                            String status = result.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {

                                new Thread(() -> {
                                    try {

                                        // transaction_fee is required, and commas are stripped
                                        // before saving, so "1,250.50" is stored as "1250.50". An
                                        // empty fee leaves the saved value unchanged.
                                        String transFee = result.getString("transaction_fee");
                                        if (transFee != null && !TextUtils.isEmpty(transFee)) {
                                            if (transFee.contains(","))
                                                transFee = transFee.replaceAll(",", "");
                                            Util.saveValueInPrefrences(mContext, "transFee", transFee);
                                        }

                                        if (result.has("twofa_login")){
                                            String twofaLogin = result.getString("twofa_login");
                                            Util.saveValueInPrefrences(mContext, "loginGoogle",twofaLogin);
                                        }

                                        if (result.has("twofa_transaction")){
                                            String twofaLogin = result.getString("twofa_transaction");
                                            Util.saveValueInPrefrences(mContext, "twofaapp",twofaLogin);
                                        }
                                        if (result.has("twofachangelogin_pwd")){
                                            String twofaLogin = result.getString("twofachangelogin_pwd");
                                            Util.saveValueInPrefrences(mContext,"chPw",twofaLogin);
                                        }
                                        if (result.has("base_currency")){
                                            int baseCurrency = result.getInt("base_currency");
                                            Util.saveIntValueInPrefrences(mContext,"baseCurrency",baseCurrency);
                                        }

                                        // A nodeApiAuth in the response replaces the saved session
                                        // id that later requests send as sessionId.
                                        if (result.has("nodeApiAuth")){
                                            String nodeApiAuth = result.getString("nodeApiAuth");
                                            Util.saveValueInPrefrences(mContext,"nodeApiAuth",nodeApiAuth);
                                        }

                                        // user_info arrives as a JSON string and is parsed
                                        // separately. An empty string leaves the profile and every
                                        // user_info preference untouched.
                                        String userInfo = result.getString("user_info");
                                        if (userInfo != null && !TextUtils.isEmpty(userInfo)) {
                                            JSONObject jsonObject = new JSONObject(userInfo);
                                            if (jsonObject.length() > 0) {

                                                // isProfile is set before the required user fields
                                                // are read, so it stays true even if a later
                                                // getString throws and the profile is never written.
                                                // parseJson checks this flag before its gated
                                                // handlers.
                                                Util.saveBooleanValueInPrefrences(mContext, "isProfile", true);

                                                // Every key from user_status through package_name is
                                                // required. The optional ones below are each guarded
                                                // by has().
                                                int user_status = jsonObject.getInt("user_status");
                                                String user_id = jsonObject.getString("user_id");
                                                String email = jsonObject.getString("email");
                                                String mobile_no = jsonObject.getString("mobile_no");
                                                String first_name = jsonObject.getString("first_name");
                                                String last_name = jsonObject.getString("last_name");
                                                String tokens = jsonObject.getString("tokens");
                                                String currency_symbol = jsonObject.getString("currency_symbol");
                                                String currency = jsonObject.getString("currency");
                                                String price = jsonObject.getString("price");
                                                String token_rate = jsonObject.getString("token_rate");
                                                String isVer = jsonObject.getString("profile_pic");
                                                String dob = jsonObject.getString("dob");
                                                String registration_date = jsonObject.getString("registration_date");
                                                String id_type= jsonObject.getString("id_type");
                                                String id_number= jsonObject.getString("id_number");
                                                String account_no= jsonObject.getString("account_no");
                                                String account_name= jsonObject.getString("account_name");
                                                String bank_name= jsonObject.getString("bank_name");
                                                String branch_name= jsonObject.getString("branch_name");
                                                String swift_code= jsonObject.getString("swift_code");
                                                String qrcode= jsonObject.getString("qrcode");
                                                String mellevik_eth_address= jsonObject.getString("mellevik_eth_address");
                                                String membership_fee= jsonObject.getString("membership_fee");
                                                String package_name= jsonObject.getString("package_name");

                                                String firstName = first_name;
                                                String lastName = last_name;

                                                if (jsonObject.has("user_country")){
                                                    String user_country = jsonObject.getString("user_country");
                                                    Util.saveValueInPrefrences(mContext, "userCountry", user_country);
                                                }
                                                if (jsonObject.has("user_currency")){
                                                    String user_currency = jsonObject.getString("user_currency");
                                                    Util.saveValueInPrefrences(mContext, "userCurrency", user_currency);
                                                }
                                                if (jsonObject.has("user_currency_symbol")){
                                                    String user_currency_symbol = jsonObject.getString("user_currency_symbol");
                                                    Util.saveValueInPrefrences(mContext, "userCurrencySymbol", user_currency_symbol);
                                                }
                                                if (jsonObject.has("user_country_logo")){
                                                    String user_country_logo = jsonObject.getString("user_country_logo");
                                                    Util.saveValueInPrefrences(mContext, "userCountryLogo", user_country_logo);
                                                }
                                                if (jsonObject.has("user_fiat_currency_symbol")){
                                                    String user_fiat_currency_symbol = jsonObject.getString("user_fiat_currency_symbol");
                                                    Util.saveValueInPrefrences(mContext, "userFiatCurrencySymbol", user_fiat_currency_symbol);
                                                }
                                                // user_country_logo and user_fiat_country_logo both
                                                // write "userCountryLogo". When both are present,
                                                // the fiat value, written second, is the one kept.
                                                if (jsonObject.has("user_fiat_country_logo")){
                                                    String user_fiat_country_logo = jsonObject.getString("user_fiat_country_logo");
                                                    Util.saveValueInPrefrences(mContext, "userCountryLogo", user_fiat_country_logo);
                                                }

                                                // The server's freeze_status can replace the 1 that
                                                // the FreezedAccountFCM branch stores.
                                                if(jsonObject.has("freeze_status")){
                                                    int freeze_status = jsonObject.getInt("freeze_status");
                                                    Util.saveIntValueInPrefrences(mContext,"freeze_status",freeze_status);
                                                }

                                                if (jsonObject.has("referral_code")){
                                                    String referral_code = jsonObject.getString("referral_code");
                                                    Util.saveValueInPrefrences(mContext, "refCode", referral_code);
                                                }
                                                if (jsonObject.has("rewards_on_referral")){
                                                    String rewards_on_referral = jsonObject.getString("rewards_on_referral");
                                                    Util.saveValueInPrefrences(mContext, "rRefCode", rewards_on_referral);
                                                }
                                                if (jsonObject.has("rewardsamt_for_newuser")){
                                                    String rewardsamt_for_newuser = jsonObject.getString("rewardsamt_for_newuser");
                                                    Util.saveValueInPrefrences(mContext,"rwAmt", rewardsamt_for_newuser);
                                                }
                                                if (jsonObject.has("rewards_percent_for_sponsor")){
                                                    String rewards_percent_for_sponsor = jsonObject.getString("rewards_percent_for_sponsor");
                                                    Util.saveValueInPrefrences(mContext, "rwPer", rewards_percent_for_sponsor);
                                                }
                                                if (jsonObject.has("total_rewards")){
                                                    String total_rewards = jsonObject.getString("total_rewards");
                                                    Util.saveValueInPrefrences(mContext, "totalRw", total_rewards);
                                                }
                                                // The three minimum reward limits and this referral
                                                // limit have their thousands separators removed, so
                                                // "5,000" is saved as "5000". The other numeric
                                                // fields are saved as received.
                                                if (jsonObject.has("min_evr_for_referral_link")){
                                                    String min_evr_for_referral_link = jsonObject.getString("min_evr_for_referral_link");
                                                    if(min_evr_for_referral_link != null && min_evr_for_referral_link.contains(","))
                                                        min_evr_for_referral_link = min_evr_for_referral_link.replaceAll(",","");
                                                    Util.saveValueInPrefrences(mContext,"minRwLink", min_evr_for_referral_link);
                                                }
                                                if (jsonObject.has("referred_user_count")){
                                                    String referred_user_count = jsonObject.getString("referred_user_count");
                                                    Util.saveValueInPrefrences(mContext, "refUserCount", referred_user_count);
                                                }
                                                if (jsonObject.has("referral_desc")){
                                                    String referral_desc = jsonObject.getString("referral_desc");
                                                    Util.saveValueInPrefrences(mContext, "refDesc", referral_desc);
                                                }
                                                if (jsonObject.has("referral_img")){
                                                    String referral_img = jsonObject.getString("referral_img");
                                                    Util.saveValueInPrefrences(mContext, "refShareImg", referral_img);
                                                }
                                                if (jsonObject.has("referral_information_image")){
                                                    String referral_information_image = jsonObject.getString("referral_information_image");
                                                    Util.saveValueInPrefrences(mContext, "refImg", referral_information_image);
                                                }
                                                // is_mobileapp is stored as an int under the
                                                // preference key "isVerified".
                                                if (jsonObject.has("is_mobileapp")){
                                                    int is_mobileapp = jsonObject.getInt("is_mobileapp");
                                                   Util.saveIntValueInPrefrences(mContext,"isVerified",is_mobileapp);
                                                }

                                                // total_blocked_tokens is optional. Without it, the
                                                // profile is written with an empty total.
                                                String totalBTotal = "";

                                                if (jsonObject.has("total_blocked_tokens")){
                                                    totalBTotal = jsonObject.getString("total_blocked_tokens");
                                                }
                                                if (jsonObject.has("min_rewards_for_redeem")){
                                                    String min_rewards_for_redeem = jsonObject.getString("min_rewards_for_redeem");
                                                    if(min_rewards_for_redeem != null && min_rewards_for_redeem.contains(","))
                                                        min_rewards_for_redeem = min_rewards_for_redeem.replaceAll(",","");
                                                    Util.saveValueInPrefrences(mContext, "minRedeem", min_rewards_for_redeem);
                                                }
                                                if (jsonObject.has("min_rewards_for_exchange")){
                                                    String min_rewards_for_exchange = jsonObject.getString("min_rewards_for_exchange");
                                                    if(min_rewards_for_exchange != null && min_rewards_for_exchange.contains(","))
                                                        min_rewards_for_exchange = min_rewards_for_exchange.replaceAll(",","");
                                                    Util.saveValueInPrefrences(mContext,"minExchange", min_rewards_for_exchange);
                                                }
                                                if (jsonObject.has("min_rewards_for_by_btc")){
                                                    String min_rewards_for_by_btc = jsonObject.getString("min_rewards_for_by_btc");
                                                    if(min_rewards_for_by_btc != null && min_rewards_for_by_btc.contains(","))
                                                        min_rewards_for_by_btc = min_rewards_for_by_btc.replaceAll(",","");
                                                    Util.saveValueInPrefrences(mContext, "minRewardBtc", min_rewards_for_by_btc);
                                                }
                                                if (jsonObject.has("update_upliner_ref_code_status")){
                                                    int refCodeStatus = jsonObject.getInt("update_upliner_ref_code_status");
                                                    Util.saveIntValueInPrefrences(mContext,"refCodeStatus",refCodeStatus);
                                                }
                                                // Only the value 2 sets "refDialog" true; any other
                                                // value leaves the saved flag as it was.
                                                if (jsonObject.has("referral_popup_onetime_status")){
                                                    int referralPopupOnetimeStatus = jsonObject.getInt("referral_popup_onetime_status");
                                                    if (referralPopupOnetimeStatus==2) {
                                                        Util.saveBooleanValueInPrefrences(mContext, "refDialog", true);
                                                    }
                                                }
                                                if (jsonObject.has("upliner_name_refcode")){
                                                    String uplinerrnamerefcode = jsonObject.getString("upliner_name_refcode");
                                                    Util.saveValueInPrefrences(mContext, "uplinerrnamerefcode", uplinerrnamerefcode);
                                                }

                                                if (jsonObject.has("kyc_status")){
                                                    String kycStatus = jsonObject.getString("kyc_status");
                                                    Util.saveValueInPrefrences(mContext, "kycStatus", kycStatus);
                                                }
                                                if (jsonObject.has("kyc_btn")){
                                                    String kycBtn = jsonObject.getString("kyc_btn");
                                                    Util.saveValueInPrefrences(mContext, "kycBtn", kycBtn);
                                                }
                                                if (jsonObject.has("kyc_country")){
                                                    String kycCountry = jsonObject.getString("kyc_country");
                                                    Util.saveValueInPrefrences(mContext, "kycCountry", kycCountry);
                                                }
                                                if (jsonObject.has("kyc_access_code")){
                                                    String kycCode = jsonObject.getString("kyc_access_code");
                                                    Util.saveValueInPrefrences(mContext, "kycCode", kycCode);
                                                }
                                                if (jsonObject.has("kyc_amount")){
                                                    String kycAmount = jsonObject.getString("kyc_amount");
                                                    Util.saveValueInPrefrences(mContext, "kycAmount", kycAmount);
                                                }
                                                if (jsonObject.has("kyc_verification")){
                                                    String kyc_verification = jsonObject.getString("kyc_verification");
                                                    Util.saveValueInPrefrences(mContext, "kycVerif", kyc_verification);
                                                }
                                                if (jsonObject.has("kyc_text")){
                                                    String kycText = jsonObject.getString("kyc_text");
                                                    Util.saveValueInPrefrences(mContext, "kycText", kycText);
                                                }
                                                if (jsonObject.has("kyc_mobile")){
                                                    String kycMobile = jsonObject.getString("kyc_mobile");
                                                    Util.saveValueInPrefrences(mContext, "kycMobile", kycMobile);
                                                }
                                                if (jsonObject.has("kyc_email")){
                                                    String kycEmail = jsonObject.getString("kyc_email");
                                                    Util.saveValueInPrefrences(mContext, "kycEmail", kycEmail);
                                                }
                                                if (jsonObject.has("kyc_mandatory")){
                                                    String kycMandatory = jsonObject.getString("kyc_mandatory");
                                                    Util.saveValueInPrefrences(mContext, "kycMandatory", kycMandatory);
                                                }

                                                // device_id_status 1 stores "devicesent" as "true",
                                                // the same marker sendDeviceIdReq writes after a
                                                // token update. Any other value clears it.
                                                if (jsonObject.has("device_id_status")){
                                                    int deviceIdStatus = jsonObject.getInt("device_id_status");
                                                    if(deviceIdStatus == 1) {
                                                        Util.saveValueInPrefrences(mContext, "devicesent", "true");

                                                    }else {
                                                        Util.saveValueInPrefrences(mContext, "devicesent", "");

                                                    }
                                                }

                                                if (jsonObject.has("min_val_for_paybills")){
                                                    String min_val_for_paybills = jsonObject.getString("min_val_for_paybills");
                                                    Util.saveValueInPrefrences(mContext, "minPayRedeem", min_val_for_paybills);
                                                }
                                                if (jsonObject.has("min_val_for_exchange")){
                                                    String min_val_for_exchange = jsonObject.getString("min_val_for_exchange");
                                                    Util.saveValueInPrefrences(mContext, "minvalforexchange", min_val_for_exchange);
                                                }
                                                if (jsonObject.has("max_usd_val_for_each_trans_exchange")){
                                                    String max_usd_val_for_each_trans_exchange = jsonObject.getString("max_usd_val_for_each_trans_exchange");
                                                    Util.saveValueInPrefrences(mContext, "maxLimitforexchange", max_usd_val_for_each_trans_exchange);
                                                }
                                                if (jsonObject.has("max_usd_val_for_day_trans_exchange")){
                                                    String max_usd_val_for_day_trans_exchange = jsonObject.getString("max_usd_val_for_day_trans_exchange");
                                                    Util.saveValueInPrefrences(mContext, "maxdayLimitforexchange", max_usd_val_for_day_trans_exchange);
                                                }

                                                if (jsonObject.has("exchange_tab")){
                                                    int exchange_tab = jsonObject.getInt( "exchange_tab");
                                                    Util.saveIntValueInPrefrences(mContext,"exchangeTab",exchange_tab);
                                                }
                                                if (jsonObject.has("paybills_tab")){
                                                    int paybills_tab = jsonObject.getInt( "paybills_tab");
                                                    Util.saveIntValueInPrefrences(mContext,"paybillTab",paybills_tab);
                                                }
                                                if (jsonObject.has("psigen_trading_tab")){
                                                    int psigen_trading_tab = jsonObject.getInt( "psigen_trading_tab");
                                                    Util.saveIntValueInPrefrences(mContext,"psigenTab",psigen_trading_tab);
                                                }
                                                if (jsonObject.has("psigen_join_tab")){
                                                    int psigen_join_tab = jsonObject.getInt( "psigen_join_tab");
                                                    Util.saveIntValueInPrefrences(mContext,"psigenJoinTab",psigen_join_tab);
                                                }
                                                if (jsonObject.has("luxdraw_tab")){
                                                    int luxdraw_tab = jsonObject.getInt( "luxdraw_tab");
                                                    Util.saveIntValueInPrefrences(mContext,"luxdrawTab",luxdraw_tab);
                                                }
                                                if (jsonObject.has("mellevik_plus_tab")){
                                                    int mellevik_plus_tab = jsonObject.getInt( "mellevik_plus_tab");
                                                    Util.saveIntValueInPrefrences(mContext,"mellevik_plus_tab",mellevik_plus_tab);
                                                }
                                                if (jsonObject.has("psigen_earnings_tab")){
                                                    int psigen_earnings_tab = jsonObject.getInt( "psigen_earnings_tab");
                                                    Util.saveIntValueInPrefrences(mContext,"psigen_earnings_tab",psigen_earnings_tab);
                                                }
                                                if (jsonObject.has("evrplus_earnings_tab")){
                                                    int evrplus_earnings_tab = jsonObject.getInt( "evrplus_earnings_tab");
                                                    Util.saveIntValueInPrefrences(mContext,"evrplus_earnings_tab",evrplus_earnings_tab);
                                                }
                                                if (jsonObject.has("luxdraw_earnings_tab")){
                                                    int luxdraw_earnings_tab = jsonObject.getInt( "luxdraw_earnings_tab");
                                                    Util.saveIntValueInPrefrences(mContext,"luxdraw_earnings_tab",luxdraw_earnings_tab);
                                                }
                                                if (jsonObject.has("earnings_tab")){
                                                    int earnings_tab = jsonObject.getInt( "earnings_tab");
                                                    Util.saveIntValueInPrefrences(mContext,"earnings_tab",earnings_tab);
                                                }
                                                if (jsonObject.has("nationality")){
                                                    String nationality = jsonObject.getString( "nationality");
                                                    Util.saveValueInPrefrences(mContext,"nationality",nationality);
                                                }
                                                if (jsonObject.has("address")){
                                                    String address = jsonObject.getString( "address");
                                                    Util.saveValueInPrefrences(mContext,"address",address);
                                                }

                                                // user_status 0 stores a fixed message under
                                                // "Deactivated", the key the DeactiveAccountFCM
                                                // branch writes. Any other status clears it.
                                                if(user_status == 0){
                                                    Util.saveValueInPrefrences(mContext, "Deactivated", "Your account has been deactivated please contact admin");
                                                }else {
                                                    Util.saveValueInPrefrences(mContext, "Deactivated", "");
                                                }

                                                // The profile gets the joined "first last" name as
                                                // well as the separate parts. totalBTotal is empty
                                                // unless the response carried it.
                                                Profile profile = new Profile(email, user_status, mobile_no, first_name + " " + last_name, tokens, currency_symbol, currency, price, token_rate, isVer, dob
                                                ,registration_date,id_type,id_number,account_no,account_name,bank_name,branch_name,swift_code,qrcode,mellevik_eth_address
                                                ,membership_fee,package_name,firstName,lastName,totalBTotal,user_id);

                                                // The database helper is fetched again because this
                                                // code runs on its own thread, outside the message
                                                // handler that held one.
                                                MellevikDbHelper dbHelper = MellevikApplication.getDBInstance();

                                                // The profile row is written before the address and
                                                // QR preferences below. The MainScreen broadcast
                                                // comes last, after every preference is saved.
                                                dbHelper.updateProfile(profile);


                                                if (jsonObject.has("id_number_value")){
                                                 String idNumberValue = jsonObject.getString( "id_number_value");
                                                    if(idNumberValue == null)
                                                        idNumberValue = "";
                                                    Util.saveValueInPrefrences(mContext,"id",idNumberValue);
                                                }

                                                // The required address read above is always saved
                                                // under "evrAddress". The btc, eth and ltc addresses
                                                // and QR codes are saved only when present.
                                                Util.saveValueInPrefrences(mContext,"evrAddress",mellevik_eth_address);

                                                if (jsonObject.has("btc_address")){
                                                 String btcAddress = jsonObject.getString( "btc_address");
                                                    Util.saveValueInPrefrences(mContext,"btcAddress",btcAddress);
                                                }
                                                if (jsonObject.has("eth_address")){
                                                 String ethAddress = jsonObject.getString( "eth_address");
                                                    Util.saveValueInPrefrences(mContext,"ethAddress",ethAddress);
                                                }
                                                if (jsonObject.has("ltc_address")){
                                                 String ltcAddress = jsonObject.getString( "ltc_address");
                                                    Util.saveValueInPrefrences(mContext,"ltcAddress",ltcAddress);
                                                }

                                                if (jsonObject.has("btc_qrcode")){
                                                    String btcqr= jsonObject.getString("btc_qrcode");
                                                    Util.saveValueInPrefrences(mContext,"btcQrCode",btcqr);
                                                }
                                                if (jsonObject.has("eth_qrcode")){
                                                    String ethqr= jsonObject.getString("eth_qrcode");
                                                    Util.saveValueInPrefrences(mContext, "ethQrCode",ethqr);
                                                }
                                                if (jsonObject.has("ltc_qrcode")){
                                                    String eltqr= jsonObject.getString("ltc_qrcode");
                                                    Util.saveValueInPrefrences(mContext,"ltcQrCode",eltqr);
                                                }

                                                // The profile travels on the fragment.MainScreen
                                                // action with iskyc set to true.
                                                Intent i3 = new Intent("com.mellevik.org.fragment.MainScreen");
                                                i3.putExtra("profile", profile);
                                                i3.putExtra("iskyc", true);
                                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(i3);

                                            }
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }).start();

                                }

                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Failures are only logged, and every preference keeps its previous value.
                @Override
                public void onFailure(VolleyError eror) {
                    try{
                        Util.showLog("eror "+eror.toString());

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void insertEVRPlus(String response, MellevikDbHelper dbHelper,String userId) {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.length() > 0){
                String clientCode = jsonObject.getString("ClientCode");
                if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")){
                    String message = jsonObject.getString("Message");
                    String message2 = jsonObject.getString("HtmlMessage");
                    String transType = jsonObject.getString("PaymentType");
                    String message2Type = jsonObject.getString("MobileNo");
                    String messageType = jsonObject.getString("daily_earning");
                    String transid = jsonObject.getString("transaction_id");
                    String dateTime = jsonObject.getString("DateTime");
                    String icon = jsonObject.getString("icon");
                    String clienticon = jsonObject.getString("clienticon");

                    long date1 = System.currentTimeMillis();
                    try {

                            // PaymentType fills both the record type and the seventh argument,
                            // daily_earning the second, transaction_id the fourth and MobileNo the
                            // eighth.
                            LoginNotif loginNotif = new LoginNotif(transType, messageType, icon, transid, dateTime, clienticon,
                                    transType, message2Type, 0, true, date1, message2, message, 0,userId);
                        dbHelper.insertLoginNotif(loginNotif);

                            showNotification(dbHelper,message2,false);

                        Intent i4 = new Intent("com.mellevik.org.fragment.Login");
                        i4.putExtra("unreadCount", 1);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i4);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Registers a new FCM token for the saved email at the updateDeviceId endpoint. The request is
     * sent from onNewToken right after the token is saved.
     */
    private void sendDeviceIdReq(String token) {

        try {

            if(token == null || TextUtils.isEmpty(token))
                return;

            String email = Util.getValuePreferences(this, "email");
            String authorizationKey = Util.getValuePreferences(this, "token");
            String tokenType = Util.getValuePreferences(this, "tokenType");

            // Without a saved email and auth token, nothing is sent and "devicesent" is left as it
            // is.
            if(email == null || TextUtils.isEmpty(email) || authorizationKey == null ||
                    TextUtils.isEmpty(authorizationKey)){
                return;
            }

            Map<String, String> params = new HashMap<>();

            params.put("username", email);
            params.put("app_name", "MELLEVIK");
            params.put("device_id", token);

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + authorizationKey);

            Util.showLog("fcm ref");

            new CallRequest(this, "updateDeviceId", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {

                        Util.showLog("fcm ref suce "+result.toString());

                        if (result.length() > 0) {

                            String status = result.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {

                                String msg = result.getString("message");
                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                    // Only the message "Device Id is updated" (any case) with
                                    // status Success stores "devicesent" as "true". Other
                                    // successful replies change nothing.
                                    if(msg.equalsIgnoreCase("Device Id is updated"))
                                        Util.saveValueInPrefrences(MyFirebaseMessagingService.this, "devicesent", "true");

                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError eror) {
                    try{
                        Util.showLog("fcm ref eror "+eror.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
