/*
 * Restores data from a backup database into the app's main database, on a background thread. The
 * work obtains a decrypted backup file from CryptoUtils and stores its size in preferences. Then,
 * inside one transaction on the main database, it clears login notifications, currencies and price
 * alerts, copies the backed-up profile's last-backup value, inserts the backed-up login
 * notifications, and re-adds the newest local login notification. When the transaction commits,
 * the restore helper is closed and the decrypted file is deleted.
 */
package com.mellevik.org.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.database.RestoreDbHelper;
import com.mellevik.org.encryption.CryptoUtils;
import com.mellevik.org.model.BlockedTokens;
import com.mellevik.org.model.LoginNotif;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RestoreService extends IntentService implements ExtrasKey{

    private Context mContext;
    private MellevikDbHelper dbHelper;

    public RestoreService() {
        super("RestoreService");
        mContext = this;
        // Cached at construction, but fetched again from the application just before the restore
        // uses it.
        dbHelper = MellevikApplication.getDBInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // All work runs on its own thread, so onHandleIntent returns before the restore ends; any
        // exception inside is only printed, after the deletes are rolled back.
        new Thread(() -> {

            // Declared outside the try so the catch block can end a transaction that is still
            // open.
            SQLiteDatabase restoring = null;
            try{

                File file = CryptoUtils.decryptDBFile(mContext);

                // If decryption yields no file, nothing in the main database is deleted or
                // changed.
                if (file.exists()) {

                    // A failure while sizing or saving the size is caught here, so it cannot abort
                    // the restore.
                    try{
                        String size = Util.convertSize(file.length());
                        Util.saveValueInPrefrences(mContext, "backupSize", size);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    RestoreDbHelper restoreDBInstance = MellevikApplication.getRestoreDBInstance();

                    dbHelper = MellevikApplication.getDBInstance();

                    // keep the most recent login notification so it survives the restore
                    LoginNotif loginNotif = dbHelper.getRecentLoginNotif();

                    // The deletes and the restored rows are committed together: a failure on the
                    // way rolls the deletes back.
                    restoring = dbHelper.getWritableDatabase();
                    restoring.beginTransaction();
                    dbHelper.deleteLoginNotif();
                    dbHelper.deleteCurrency();
                    dbHelper.deletePriceAlert();

                    List<Transaction> transactionList = new ArrayList<>();

                    if(transactionList != null && transactionList.size() > 0){
                        for (int i = 0; i < transactionList.size(); i++) {
                        }
                    }

                    for (BlockedTokens blockedToken : restoreDBInstance.getTotalBlockedTokens()) {
                    }

                    //get User details from Restore Database
                    Profile profile = restoreDBInstance.getMasterProfile();

                    // Only the last-backup value is copied from the backed-up profile, and only
                    // when it is non-empty; other profile fields stay as they are.
                    if(profile != null){
                        String lastBackup = profile.getLastBackup();
                        if(lastBackup != null && !TextUtils.isEmpty(lastBackup)){
                            dbHelper.updateProfile("lastBackup", lastBackup);
                        }
                    }

                    List<LoginNotif> loginNotifs = restoreDBInstance.getLoginNotifs();

                    // Backed-up notifications go in first; the local recent one was read before
                    // deleteLoginNotif ran, so it can be inserted again last.
                    for (LoginNotif restoreLoginNotifs: loginNotifs){
                        dbHelper.insertLoginNotif(restoreLoginNotifs);
                    }

                    if(loginNotif !=  null){
                        Util.showLog("loginNotif1");
                        dbHelper.insertLoginNotif(loginNotif);
                    }
                    restoring.setTransactionSuccessful();
                    // Calling endTransaction after setTransactionSuccessful commits the deletes
                    // and inserts made since beginTransaction.
                    restoring.endTransaction();

                    MellevikApplication.closeRestoreDBHelper();

                    try{
                        file.delete();
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }catch(Exception e){
                e.printStackTrace();
                // The exception may come before beginTransaction or after the commit, so the
                // transaction is ended only if it is still open; ending it here without
                // setTransactionSuccessful discards its changes.
                if (restoring != null && restoring.inTransaction()) {
                    restoring.endTransaction();
                }
            }
        }).start();
    }
}
