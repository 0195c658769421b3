/*
 * Derives short app hash codes from the package name and each signing certificate, and stores the
 * first code in preferences. getAppSignatures picks the certificate source by API level, passes
 * each certificate to hash, keeps the non-null results and saves the first one. Any failure is
 * only printed, and the method returns whatever codes were gathered before it.
 */
package com.mellevik.org.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the app's 11-character hash that the SMS Retriever expects at the end of a login code
 * SMS: SHA-256 of "packageName signature", first 9 bytes, Base64 without padding, first 11
 * characters. The first hash is stored in pref "sms_key", which sendTwofa sends as android_code.
 */
public class AppSignatureHelper extends ContextWrapper {

    private static final String HASH_TYPE = "SHA-256";
    /**
     * Nine bytes are 72 bits, which Base64 turns into exactly 12 characters with no padding;
     * NUM_BASE64_CHAR keeps 11 of them.
     */
    private static final int NUM_HASHED_BYTES = 9;
    private static final int NUM_BASE64_CHAR = 11;

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * Hashes for every signing certificate of the package; the first one becomes "sms_key".
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            Signature[] signatures;
            // On API 28 and above, the signers come from signingInfo; older releases read the
            // signatures array instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                // A null signingInfo leaves signatures null, so no codes are produced and nothing
                // is saved.
                signatures = info.signingInfo != null ? info.signingInfo.getApkContentsSigners() : null;
            } else {
                PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            if (signatures != null) {
                for (Signature signature : signatures) {
                    // toCharsString gives the certificate as a hex string, which is what gets
                    // hashed after the package name.
                    String hash = hash(packageName, signature.toCharsString());
                    if (hash != null) {
                        appCodes.add(hash);
                    }
                }
            }
            // The preference is written only when at least one code exists, so an earlier stored
            // value survives a run that finds none.
            if (!appCodes.isEmpty()) {
                Util.saveValueInPrefrences(this, "sms_key", appCodes.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appCodes;
    }

    private static String hash(String packageName, String signature) {
        try {
            if (TextUtils.isEmpty(signature)) {
                return null;
            }
            // Package name and certificate are joined by a single space before hashing.
            String appInfo = packageName + " " + signature;
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_TYPE);
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, NUM_HASHED_BYTES);
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            // The encoded string is 12 characters long, so taking 11 always succeeds.
            return base64Hash.substring(0, NUM_BASE64_CHAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
