/*
 * Static helpers used across the app. They cover permission results, bitmap masking and rotation,
 * and reads and writes of the default SharedPreferences (plain, boolean, int and AES-encrypted
 * strings). They also handle storage folders and HTTP downloads, notifications, the launcher badge
 * and dynamic shortcuts, number and size formatting, libphonenumber checks, and keyboard, toast
 * and locale handling. Several methods are linked through stored keys: setupMellevikDirectory
 * saves the root folder under "everusdirectorypath", and downloadFile and getBackupDBFile read it
 * back, so the directory must be set up before those paths mean anything. getPassword likewise
 * reads "userId" and the "password" value written through saveEncryptValueInPrefrences.
 */
package com.mellevik.org.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.ExifInterface;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.mellevik.org.R;
import com.mellevik.org.activity.ShowQRActivity;
import com.mellevik.org.activity.TalktoUs;
import com.mellevik.org.broadcastreceiver.BackupReceiver;
import com.mellevik.org.broadcastreceiver.NotifReceiver;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.encryption.Encryptor;
import com.mellevik.org.enums.Algorithm;
import com.mellevik.org.fragment.SaveAddressBookActivity;
import com.mellevik.org.notifications.NotificationActivity;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.scottyab.aescrypt.AESCrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Holds only static methods and no fields, so each helper works from its arguments, the Context's
 * system services and the default shared preferences.
 */
public class Util implements ExtrasKey {

    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Produces a square bitmap whose side is the shorter source edge, with everything outside the
     * inscribed circle left transparent. For example, a 400x300 source gives a 300x300 output with
     * radius 150. The source is drawn unscaled from the origin, so the extra width or height of a
     * non-square image is cropped off the right or bottom edge.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        Bitmap output;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        // Under SRC_IN only this colour's alpha counts: the opaque circle marks where source
        // pixels survive, and its grey never shows.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        float r = 0;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            // The division is done in integers before widening to float, so a 301-pixel edge gives
            // r = 150.
            r = bitmap.getHeight() / 2;
        } else {
            r = bitmap.getWidth() / 2;
        }

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so the area outside the circle has alpha 0, which
        // SRC_IN then keeps transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(r, r, r, paint);
        // The transfer mode is set only after the circle is drawn, so only the bitmap draw below
        // is masked by it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * The body is empty, so every showLog call in this class produces no output.
     */
    public static void showLog(String log) {
    }

    public static void showToast(Context context, String title) {
        Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks the string up by resource ID, not by name; an unknown ID makes getString throw
     * Resources.NotFoundException.
     */
    public static String getStringResourceByName(Context context, int resID) {
        return context.getString(resID);
    }

    /**
     * Reads the EXIF orientation tag from the file at sourceImagePath and returns a copy of source
     * turned by 90, 180 or 270 degrees. Any other orientation value, including flips and a missing
     * tag, leaves the identity matrix and gives an unrotated copy. It returns null when the path
     * or the bitmap is null, or when reading the EXIF data throws.
     */
    public static Bitmap getRotatedBitmap(String sourceImagePath, Bitmap source) {

        Matrix matrix = new Matrix();
        ExifInterface exif = null;
        Bitmap rotatedBitmap = null;

        try {

            if (sourceImagePath != null)
                exif = new ExifInterface(sourceImagePath);

            if (exif != null) {
                // ORIENTATION_UNDEFINED is the fallback when the tag is absent, and it lands in
                // the default branch below.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.preRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.preRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.preRotate(270);
                        break;
                    default:
                        break;
                }

                // The rotated copy is built from the full source rectangle; with filtering on, the
                // pixels are smoothed during rotation.
                if (source != null)
                    rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotatedBitmap;
    }

    /**
     * Writes to the app's default SharedPreferences with apply(), which updates the in-memory copy
     * at once and saves to disk in the background.
     */
    public static void saveValueInPrefrences(Context context, String key, String value) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putString(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key gives "" rather than null. Null comes back only when the read throws, for
     * example when the key holds a non-string value. That is why callers check both null and
     * empty.
     */
    public static String getValuePreferences(Context context, String key) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true as soon as any network reports the CONNECTED state. It returns false when the
     * connectivity service is unavailable or nothing is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }

        NetworkInfo[] info = connectivity.getAllNetworkInfo();

        if (info != null) {
            for (NetworkInfo anInfo : info)
                if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }

        }
        return false;
    }

    /**
     * Reads a stored boolean under "device" rather than inspecting the screen, so it stays false
     * until something writes that key.
     */
    public static boolean isTablet(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("device", false);
    }

    /**
     * Walks the running tasks and matches each task's base activity package to this app's package,
     * ignoring case.
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : taskList) {
            if (context.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when some running process has exactly this package's name and foreground
     * importance. A process named with a ":suffix" does not match, because the names are compared
     * with equals.
     */
    public static boolean isAppOnForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Cancels only notification ID 0, which is the ID that showNotification and
     * showOreoNotification post under, so each of their notifications is removed.
     */
    public static void clearAllNotifications(Context context) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the unread count from the database and forces it to 0 when no profile exists. A zero
     * count also removes the posted notification. The count is then pushed two ways: through
     * ShortcutBadger, and through a BADGE_COUNT_UPDATE broadcast that carries this package and its
     * launcher activity class.
     */
    public static void setBadge(MellevikDbHelper mellevikDbHelper, Context context) {
        try {
            int unreadCount = mellevikDbHelper.getAllUnreadNotifCount();
            showLog("setBadge  " + unreadCount);

            if (!mellevikDbHelper.isProfileExists()) {
                unreadCount = 0;
            }

            // This runs before the launcher lookup, so the notification is cleared even when the
            // badge step is skipped for lack of a launcher activity.
            if (unreadCount == 0) {
                clearAllNotifications(context);
            }

            String launcherClassName = getLauncherClassName(context);
            if (launcherClassName == null) {
                return;
            }
            ShortcutBadger.applyCount(context, unreadCount);
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", unreadCount);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            context.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries every MAIN/LAUNCHER activity on the device and returns the class name of the first
     * one whose package matches this app's, ignoring case. It returns null when none match or the
     * query throws.
     */
    public static String getLauncherClassName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
                if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                    return resolveInfo.activityInfo.name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses external storage only when its state is MEDIA_MOUNTED; every other state, including
     * read-only, falls back to the app's internal files directory. Both paths create the same two
     * subfolders under the app's root folder and return the root's absolute path. That path is
     * then stored for later lookups.
     */
    public static String setupMellevikDirectory(Context context) {

        String state = Environment.getExternalStorageState();
        // mkdirs creates ".nomedia" as a directory nested under Profile, together with any missing
        // parent folders.
        String[] directories = {"Profile" + "/" + ".nomedia", "images"};
        String mypath = null;

        switch (state) {
            case Environment.MEDIA_MOUNTED:
                mypath = createDirectoriesinSdcard(directories);
                break;
            case Environment.MEDIA_MOUNTED_READ_ONLY:
                mypath = createDirectoriesinFilesDir(directories, context);
                break;
            case Environment.MEDIA_NOFS:
            case Environment.MEDIA_UNMOUNTED:
            case Environment.MEDIA_UNKNOWN:
                mypath = createDirectoriesinFilesDir(directories, context);
                break;
            default:
                mypath = createDirectoriesinFilesDir(directories, context);
                break;
        }

        // Storing the path is what lets downloadFile and getBackupDBFile rebuild folder paths
        // later without calling this method again.
        saveValueInPrefrences(context, "everusdirectorypath", mypath);
        return mypath;
    }

    /**
     * For each entry, builds a path under the app's root folder on the external storage root and
     * creates it with all missing parents. Folders that already exist are left alone.
     */
    public static String createDirectoriesinSdcard(String[] directoryList) {
        File myDirectory = null;
        File folder = null;
        folder = Environment.getExternalStorageDirectory();
        for (String arrayItem : directoryList) {
            File subfolders = new File(folder, "MELLEVIK" + "/" + arrayItem);
            myDirectory = subfolders;
            if (!myDirectory.exists())
                myDirectory.mkdirs();
        }

        File everusfolder = new File(folder, "MELLEVIK");
        return everusfolder.getAbsolutePath();
    }

    /**
     * Same layout as createDirectoriesinSdcard, but under Context.getFilesDir(), which is private
     * to the app and needs no storage permission.
     */
    public static String createDirectoriesinFilesDir(String[] directoryList, Context context) {
        File subfolders = null;
        for (String arrayItem : directoryList) {
            subfolders = new File(context.getFilesDir(), "MELLEVIK" + "/" + arrayItem);
            if (!subfolders.exists())
                subfolders.mkdirs();
        }

        File everusfolder = new File(context.getFilesDir(), "MELLEVIK");
        return everusfolder.getAbsolutePath();

    }

    /**
     * Sets up the app folders (which also rewrites the stored root path), issues a GET with
     * requestType as the Content-Type header, and copies the body into destinationFile. On success
     * it returns the file's absolute path. It returns null on a malformed URL, a status other than
     * 200, a connection error, a write error, or an error while closing. When a write fails, the
     * partly written file is deleted.
     */
    public static String downloadFile(String fileURL, String destinationFile, String requestType, Context context) {
        InputStream inputStream;
        URL url = null;
        FileOutputStream outputStream = null;
        File mypath = null;
        setupMellevikDirectory(context);
        // Only spaces are percent-encoded; for example "a b.png" becomes "a%20b.png", and other
        // characters pass through unchanged.
        if (fileURL.contains(" ")) {
            fileURL = fileURL.replace(" ", "%20");
        }
        // Rebuilds the Profile/.nomedia folder from the stored root path and creates it again if
        // it is missing.
        mypath = new File(Util.getValuePreferences(context, "everusdirectorypath") + "/" + "Profile" + "/" + ".nomedia");
        if (!mypath.exists())
            mypath.mkdirs();
        final File file = new File(destinationFile);
        showLog("file " + destinationFile);
        try {
            url = new URL(fileURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", requestType);
            urlConnection.connect();
            inputStream = null;
            // Any other status leaves inputStream null, so the next check disconnects and returns
            // null without creating the file.
            if (urlConnection.getResponseCode() == 200) {
                inputStream = urlConnection.getInputStream();
            }
            if (inputStream == null) {
                urlConnection.disconnect();
                return null;
            }
        } catch (Exception E) {
            E.printStackTrace();
            if (urlConnection != null)
                urlConnection.disconnect();
            return null;
        }
        try {
            outputStream = new FileOutputStream(file);
            int nRead = 0;
            // Copies in 10,240-byte chunks until read returns -1 at end of stream.
            byte[] data = new byte[1024 * 10];

            while ((nRead = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, nRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written file so a failed download never leaves a truncated file
            // at the destination.
            file.delete();
            return null;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null)
                    inputStream.close();
                if (urlConnection != null)
                    urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Each call builds a new Typeface from the bundled asset; getSemiBold and getMedium load the
     * same Medium font file.
     */
    public static Typeface getRegularBold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
    }

    public static Typeface getSemiBold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
    }

    public static Typeface getRegular(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    public static Typeface getMedium(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
    }

    /**
     * toggleSoftInput flips the current state, so calling this while the keyboard is already
     * showing hides it.
     */
    public static void showKeyboard(Context ctx) {
        InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Stored with apply(); it pairs with getBooleanValuePreferences, which returns false for a
     * missing key.
     */
    public static void saveBooleanValueInPrefrences(Context context, String key, boolean value) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putBoolean(key, value).apply();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns false both for a missing key and when the read throws, so callers cannot tell
     * "unset" from "false".
     */
    public static boolean getBooleanValuePreferences(Context context, String key) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Hides the keyboard using the window token of the given field and does nothing if either
     * argument is null. With HIDE_NOT_ALWAYS, a keyboard opened with SHOW_FORCED (as showKeyboard
     * does) is not hidden by this call.
     */
    public static void dismissKeyboard(Context context, EditText editText) {
        try {
            if (context != null && editText != null)
                ((InputMethodManager) context.getSystemService(
                        Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides by powers of 1024 and prints up to two decimals, dropping trailing zeros. For
     * example, 1536 gives "1.5 KB" and 1048576 gives "1 MB". DecimalFormat uses the default
     * locale, so the decimal separator may be a comma. Negative sizes fall through to the last
     * branch, for example "-5 bytes".
     */
    public static String convertSize(long size) {
        DecimalFormat df = new DecimalFormat("##.##");
        if (size >= 0 && size < 1024)
            return size + " bytes";
        else if (size >= 1024 && size < 1048576)
            return df.format(size / 1024.0) + " KB";
        else if (size >= 1048576 && size < 1073741824L)
            return df.format(size / 1048576.0) + " MB";
        else if (size >= 1073741824L && size < 1099511627776L)
            return df.format(size / 1073741824.0) + " GB";
        else if (size >= 1099511627776L)
            return df.format(size / 1099511627776.0) + " TB";
        else
            return size + " bytes";
    }

    /**
     * Always shows at least two fraction digits. Values below 1, negatives included, allow up to
     * eight; values of 1 or more are capped at two. For example, 1234.5 gives "1,234.50" and
     * 0.00012345 gives "0.00012345". Locale.ENGLISH fixes a comma for grouping and a dot for
     * decimals whatever the device locale.
     */
    public static String formatTwoDecimalValue(double no) {
        try {
            NumberFormat f = NumberFormat.getInstance(Locale.ENGLISH);
            f.setMinimumFractionDigits(2);
            if (no < 1) {
                f.setMaximumFractionDigits(8);
            } else {
                f.setMaximumFractionDigits(2);
            }
            return "" + f.format(no);
        } catch (Exception e) {
            e.printStackTrace();
            return "" + no;
        }
    }

    /**
     * The body is empty, so calling it has no effect.
     */
    public static void disableScreenshot(Context context) {

    }

    /**
     * Exactly two fraction digits with English grouping; for example, 3 gives "3.00" and 1234.567
     * gives "1,234.57".
     */
    public static String formatTwoDecimals(double no) {
        try {
            NumberFormat f = NumberFormat.getInstance(Locale.ENGLISH);
            f.setMinimumFractionDigits(2);
            f.setMaximumFractionDigits(2);
            return "" + f.format(no);
        } catch (Exception e) {
            e.printStackTrace();
            return "" + no;
        }
    }

    /**
     * Two to eight fraction digits; for example, 0.1 gives "0.10" and 1.123456789 gives
     * "1.12345679".
     */
    public static String formatDecimalValue(double no) {
        try {
            NumberFormat f = NumberFormat.getInstance(Locale.ENGLISH);
            f.setMinimumFractionDigits(2);
            f.setMaximumFractionDigits(8);
            return "" + f.format(no);
        } catch (Exception e) {
            e.printStackTrace();
            return "" + no;
        }
    }

    /**
     * Schedules a one-shot alarm that wakes the device and sends a broadcast to BackupReceiver at
     * the next 01:00 local time. Any matching earlier alarm is cancelled first. The "isBackup"
     * flag is saved only when scheduling completes without an exception. The alarm does not repeat
     * by itself.
     */
    public static void fireBackupAlarm(Context context) {
        try {
            showLog("fireBackupAlarm");
            int version = Build.VERSION.SDK_INT;

            Calendar calendar = Calendar.getInstance();
            Calendar time = (Calendar) calendar.clone();
            time.set(Calendar.HOUR_OF_DAY, 1);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);

            // If the current time is at or after today's 01:00, the target moves to tomorrow. For
            // example, 00:30 fires today at 01:00, while 14:00 fires tomorrow at 01:00.
            if (time.compareTo(calendar) <= 0) {
                time.add(Calendar.DATE, 1);
            }

            Intent cancelIntent = new Intent(context, BackupReceiver.class);
            PendingIntent cancelalarmIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, 0);

            AlarmManager canelalarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            canelalarmManager.cancel(cancelalarmIntent);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
            Intent i = new Intent(context, BackupReceiver.class);
            i.setAction("com.mellevik.org.restore");
            PendingIntent pendingRefreshIntent = PendingIntent.getBroadcast(context, 0, i, 0);
            // Before KitKat, set() is exact. From KitKat to Lollipop, setExact keeps the time
            // exact. From Marshmallow on, setExactAndAllowWhileIdle lets the alarm fire even in
            // Doze.
            if (version < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingRefreshIntent);
            } else if (Build.VERSION_CODES.KITKAT <= version && version < Build.VERSION_CODES.M) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingRefreshIntent);
            } else if (version >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingRefreshIntent);
            }
            Util.saveBooleanValueInPrefrences(context, "isBackup", true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the backup file path inside Database/.nomedia under the stored root folder. It
     * returns the File only if it already exists, and null otherwise or on error.
     */
    public static File getBackupDBFile(Context context) {
        File backupDBFile = null;
        try {
            File folder = null;

            folder = new File(Util.getValuePreferences(context, "everusdirectorypath") + "/" + "Database" + "/" + ".nomedia");
            backupDBFile = new File(folder.getAbsolutePath() + "/" + "Mellevik.db.encrypt44");
            if (backupDBFile.exists()) {
                return backupDBFile;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Returns "" when no "userId" is stored. Otherwise it hashes userId with Encryptor.getSHA
     * under MD5; if that result is longer than 21 characters, only the 20 characters at indexes 1
     * to 20 are kept. It then appends the SHA256 hash of the decrypted stored "password" and
     * hashes the combined string with SHA256 once more.
     */
    public static String getPassword(Context context) {
        try {
            String AlisaName = Util.getValuePreferences(context, "userId");
            if (AlisaName == null || TextUtils.isEmpty(AlisaName)) {
                return "";
            }
            String folder_name = Encryptor.getSHA(AlisaName, Algorithm.MD5);
            if (folder_name != null && folder_name.length() > 21) {
                folder_name = folder_name.substring(1, 21);
            }
            String password = Encryptor.getSHA(Util.getDecryptValuePreferences(context, "password"), Algorithm.SHA256);
            password = folder_name + password;
            return password = Encryptor.getSHA(password, Algorithm.SHA256);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Removes every key in the default preferences, including the stored folder path, language
     * settings and encrypted values.
     */
    public static void clearSharedPrefrences(Context context) {
        try {
            showLog("clearSharedPrefrences");
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().clear().apply();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * From API 26 on, posting goes through showOreoNotification. Older releases build the
     * notification here. The sound is the URI stored under "notiftone", or the default
     * notification sound when none is stored. Every notification uses ID 0, so a new one replaces
     * the previous one, and tapping it sends a broadcast to NotifReceiver.
     */
    public static void showNotification(String message, Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showOreoNotification(message, context);
            } else {

                String CHANNEL_ID = context.getResources().getString(R.string.default_notification_channel_id);
                Intent clearIntent = new Intent(context, NotifReceiver.class);
                clearIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0, clearIntent, PendingIntent.FLAG_ONE_SHOT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Uri soundUri = null;
                String notitone = Util.getValuePreferences(context, "notiftone");
                if (notitone != null && !TextUtils.isEmpty(notitone)) {
                    soundUri = Uri.parse(notitone);
                } else {
                    soundUri = defaultSoundUri;
                }

                // The message is parsed as HTML, so callers may include simple markup in the text
                // and ticker.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification_logowhite)
                        .setContentTitle("Mellevik")
                        .setContentText(Html.fromHtml(message))
                        .setTicker(Html.fromHtml(message))
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(resultPendingIntent);
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.notify(0, mBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On API 26 and above, the sound belongs to the channel rather than the notification. The
     * channel is therefore created with the stored or default tone before the notification is
     * posted under ID 0.
     */
    @TargetApi(26)
    private static void showOreoNotification(String message, Context context) {
        try {
            Intent clearIntent = new Intent(context, NotifReceiver.class);
            clearIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Unlike the older path, FLAG_UPDATE_CURRENT reuses any existing PendingIntent for
            // this intent and refreshes its extras.
            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri soundUri = null;
            String notitone = Util.getValuePreferences(context, "notiftone");
            if (notitone != null && !TextUtils.isEmpty(notitone)) {
                soundUri = Uri.parse(notitone);
            } else {
                soundUri = defaultSoundUri;
            }

            String CHANNEL_ID = context.getResources().getString(R.string.default_notification_channel_id);
            Notification notification = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle("Mellevik")
                    .setContentText(Html.fromHtml(message))
                    .setSmallIcon(R.drawable.notification_logowhite)
                    .setChannelId(CHANNEL_ID)
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                    .setContentIntent(resultPendingIntent)
                    .build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel uses the same ID string as the builder, which is how the notification is
            // tied to this channel's sound and high importance.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Mellevik", NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
            notificationChannel.setSound(soundUri, null);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.notify(0, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts non-empty values with AESCrypt under a fixed password string before storing them;
     * null and empty values are stored unchanged. If encryption throws, str1 still holds the
     * original value, and that text is stored.
     */
    public static void saveEncryptValueInPrefrences(Context context, String key, String value) {
        try {
            String str1 = value;
            try {
                if (value != null && !TextUtils.isEmpty(value)) {
                    str1 = AESCrypt.encrypt("YOUR_PREFS_KEY", value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putString(key, str1).apply();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads the stored text ("" when missing) and decrypts it when it is non-empty. If decryption
     * throws, the stored text is returned as it is, so values saved without encryption still come
     * back readable.
     */
    public static String getDecryptValuePreferences(Context context, String key) {
        try {
            String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
            String dectyptvalue = value;
            if (value != null) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        dectyptvalue = AESCrypt.decrypt("YOUR_PREFS_KEY", value);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return dectyptvalue;
            }
            return value;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false for null or empty text. Before Honeycomb it uses the older text clipboard;
     * afterwards it stores a plain-text ClipData labelled "Copied". It returns true once the copy
     * succeeds.
     */
    public static boolean copyToClipboard(Context context, String text) {
        try {
            if (text == null || TextUtils.isEmpty(text))
                return false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("Copied", text);
                clipboard.setPrimaryClip(clip);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Inflates the custom toast layout and shows the message in bold. If anything fails, it falls
     * back to a standard short Toast with the same text.
     */
    public static void customToast(Context context, String message) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.view_custom_toast, null);
            TextView tvMesg = layout.findViewById(R.id.tv_mesg);
            tvMesg.setText(message);
            tvMesg.setTypeface(null, Typeface.BOLD);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares the fully qualified class name of the top activity in the most recent task with
     * activityName. The name must match exactly, for example a full "com.example.MainActivity"
     * rather than a simple class name.
     */
    public static boolean isActivityOnForeground(Context context, String activityName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ComponentName componentInfo = tasks.get(0).topActivity;
        String topactivity = componentInfo.getClassName();
        if (topactivity.equals(activityName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses three kinds of return value: -1 when the number parses and is valid; the parsed country
     * calling code when it parses but is not valid (for example 44 for region "GB"); and -2 when
     * parsing fails or anything else throws.
     */
    public static int validatePhoneNumber(String iso2, String phoneNumber) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber phone = phoneUtil.parse(phoneNumber, iso2);
                if (phoneUtil.isValidNumber(phone)) {
                    return -1;
                } else {
                    return phone.getCountryCode();
                }
            } catch (NumberParseException e) {
                e.printStackTrace();
                return -2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;

    }

    /**
     * Copies until end of stream in 1 KB chunks. It neither closes nor flushes either stream; the
     * caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    public static void saveIntValueInPrefrences(Context context, String key, int value) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt(key, value).apply();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns 0 both for a missing key and when the read throws.
     */
    public static int getIntValuePreferences(Context context, String key) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Splits on commas only and does not trim. For example, "a, b" gives ["a", " b"]; "a,b," gives
     * ["a", "b"] because split drops trailing empty strings; "" gives [""]. A null input leaves
     * the empty list created above.
     */
    public static ArrayList<String> convertStringToList(String spitedString) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            list = new ArrayList<String>(Arrays.asList(spitedString.split(",")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Hashes the three strings joined with no separator, using the platform default charset for
     * the bytes, and returns the MD5 digest as 32 lowercase hex characters. It returns null on
     * error.
     */
    public static String getKeyedDigest(String alias, String pass, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String hashauthpassword = alias + pass + password;
            return byteToHex(md.digest(hashauthpassword.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Writes two lowercase hex digits per byte, treating bytes as unsigned. For example, {0x0f,
     * (byte) 0xa0} gives "0fa0". A null array returns null.
     */
    public static String byteToHex(final byte[] hash) {
        if (hash == null)
            return null;
        try {
            Formatter formatter = new Formatter();
            for (byte b : hash) {
                formatter.format("%02x", b);
            }
            String str = formatter.toString();
            formatter.close();
            formatter = null;
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Multiplies by the display density and rounds; for example, 16 dp at density 2.75 gives 44
     * px.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Applies the language stored under "lang_id" to this context's Resources configuration. A
     * missing or empty value leaves the current locale unchanged.
     */
    public static void setLocale(Context context) {
        String lang = Util.getValuePreferences(context, "lang_id");
        if (lang != null && !TextUtils.isEmpty(lang)) {
            Locale locale = new Locale(lang);
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            android.content.res.Configuration conf = resources.getConfiguration();
            conf.locale = locale;
            resources.updateConfiguration(conf, dm);
        }
    }

    /**
     * Numbers of four characters or fewer are rejected at once. The dial code is parsed as an
     * integer calling code and mapped to its main region, for example "44" to "GB", before the
     * number is validated. A parse failure leaves phone null; the exception that isValidNumber
     * then throws is caught below, so the result is false.
     */
    public static boolean isValidPhoneNumber(final String dialcode, String phoneNumber) {
        boolean valid = false;
        try {
            if (phoneNumber != null && phoneNumber.length() > 4) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                String regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(dialcode));
                Phonenumber.PhoneNumber phone = null;
                try {
                    phone = phoneUtil.parse(phoneNumber, regionCode);
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
                return phoneUtil.isValidNumber(phone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Same two-to-eight fraction-digit range as formatDecimalValue; for example, 2 gives "2.00".
     */
    public static String format8DecimalValue(double no) {
        try {
            NumberFormat f = NumberFormat.getInstance(Locale.ENGLISH);
            f.setMinimumFractionDigits(2);
            f.setMaximumFractionDigits(8);
            return "" + f.format(no);
        } catch (Exception e) {
            e.printStackTrace();
            return "" + no;
        }
    }

    /**
     * Cancels only the notification posted under the given ID.
     */
    public static void clearNotification(Context context, int noificationID) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(noificationID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also allows two to eight fraction digits; for example, 0.123456789 gives "0.12345679".
     */
    public static String format4DecimalValue(double no) {
        try {
            NumberFormat f = NumberFormat.getInstance(Locale.ENGLISH);
            f.setMinimumFractionDigits(2);
            f.setMaximumFractionDigits(8);
            return "" + f.format(no);
        } catch (Exception e) {
            e.printStackTrace();
            return "" + no;
        }
    }

    /**
     * Numbers of four characters or fewer are rejected. Otherwise the number is parsed against
     * destIso2 and checked with canBeInternationallyDialled, not with isValidNumber. As in the
     * other overload, a parse failure ends in a caught exception and a false result.
     */
    public static boolean isValidPhoneNumber(String dest, String phoneNumber, String destIso2) {
        boolean valid = false;
        try {
            if (phoneNumber != null && phoneNumber.length() > 4) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber phone = null;
                try {
                    phone = phoneUtil.parse(phoneNumber, destIso2);
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
                return phoneUtil.canBeInternationallyDialled(phone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Matches the argument, ignoring case, against each supported region's English country name
     * and returns that region code. For example, "India" gives "IN". It returns null when nothing
     * matches.
     */
    public static String getRegionCode(String dialCode) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Set<String> supportedRegions = phoneUtil.getSupportedRegions();
            String[] arrays = new String[supportedRegions.size()];
            arrays = supportedRegions.toArray(arrays);
            showLog("lib count :" + arrays.length);
            for (String regionName : arrays) {
                if (dialCode.equalsIgnoreCase(new Locale("en", regionName).getDisplayCountry())) {
                    return regionName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the package's versionCode as a string, or a fixed fallback string if the lookup
     * throws.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "" + pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "11";
    }

    /**
     * Looks for a running service whose component class name equals the fully qualified name of
     * serviceClass.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Blanks "lang_id" and "select_lang" and forces English on the current Resources. Because
     * "lang_id" is now empty, a later setLocale call leaves the locale as it is.
     */
    public static void setLang(Context context) {
        try {
            saveValueInPrefrences(context, "lang_id", "");
            saveValueInPrefrences(context, "select_lang", "");

            Locale locale = new Locale("en");
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            android.content.res.Configuration conf = resources.getConfiguration();
            conf.locale = locale;
            resources.updateConfiguration(conf, dm);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context must be an Activity; any other Context throws a ClassCastException, which is
     * caught. The method returns true on every path.
     */
    public static boolean dismissKeyboard(Context context) {
        try {
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                ((InputMethodManager) context.getSystemService(
                        Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Compares the runtime SDK level with the Jelly Bean constant.
     */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Builds an InputFilter that removes every character outside the allowed set from inserted
     * text. Returning "" rejects the whole insertion when nothing allowed remains. Returning null
     * accepts the input unchanged when nothing was removed. Otherwise the filtered text from start
     * onward replaces the input, keeping any spans.
     */
    public static InputFilter getEditTextFilterEmoji() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    CharSequence filtered = replaceEmoji(source);
                    // sourceEnd is the length of the whole filtered source, not the end argument.
                    int sourceEnd = filtered.toString().length();
                    if (sourceEnd == 0) {
                        return "";
                    } else if (!source.toString().equals(filtered.toString())) {
                        // For example, typing "hi😀" with start 0 filters to "hi", copies those two
                        // characters and inserts "hi".
                        char[] v = new char[sourceEnd - start];
                        TextUtils.getChars(filtered, start, sourceEnd, v, 0);
                        String s = new String(v);
                        if (filtered instanceof Spanned) {
                            SpannableString sp = new SpannableString(s);
                            TextUtils.copySpansFrom((Spanned) filtered, start, sourceEnd, null, sp, 0);
                            return sp;
                        } else {
                            return s;
                        }
                    }
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            private String replaceEmoji(CharSequence source) {
                try {
                    String emoji = source.toString();
                    // The negated class allows ASCII letters and digits, whitespace, the listed
                    // punctuation, and £, ÷ and ×. Accented letters, other scripts and emoji are
                    // all removed, so "café" becomes "caf".
                    emoji = emoji.replaceAll("[^a-zA-Z0-9@#\\$%\\&\\-\\+\\(\\)\\*;:!\\?\\~`£\\{\\}\\[\\]=\\.,_/\\\\\\s'\\\"<>\\^\\|÷×]", "");
                    return emoji;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * On API 25 and above, adds the four dynamic shortcuts from getShortcutInfoList. The
     * "shortcut" flag is saved only when a ShortcutManager was obtained and the add call returned.
     */
    @TargetApi(25)
    public static void createShorcut(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                List<ShortcutInfo> shortCutList = getShortcutInfoList(context);
                if (shortCutList != null) {
                    ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                    if (shortcutManager != null) {
                        shortcutManager.addDynamicShortcuts(shortCutList);
                        Util.saveBooleanValueInPrefrences(context, "shortcut", true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * updateShortcuts refreshes only shortcuts whose IDs ("QR", "Address", "Notification", "Talk")
     * are already registered; it adds none.
     */
    @TargetApi(25)
    public static void updateShorcut(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                List<ShortcutInfo> shortCutList = getShortcutInfoList(context);
                if (shortCutList != null) {
                    ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                    shortcutManager.updateShortcuts(shortCutList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every dynamic shortcut the app has published; pinned shortcuts are not affected by
     * this call.
     */
    @TargetApi(25)
    public static void removeShorcut(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                shortcutManager.removeAllDynamicShortcuts();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the four shortcuts in a fixed order with the IDs "QR", "Address", "Notification" and
     * "Talk". It returns null below API 25 or if building throws.
     */
    @TargetApi(25)
    private static List<ShortcutInfo> getShortcutInfoList(Context context) {
        List<ShortcutInfo> shortCutList = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                String Alerts = context.getString(R.string.alerts);

                //1
                //create shortcut for show qr activity
                Intent shortcutIntent = new Intent(context.getApplicationContext(), ShowQRActivity.class);
                shortcutIntent.setAction(Intent.ACTION_VIEW);
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The "isFromShortcut" extra lets the target activity tell a shortcut launch apart
                // from a normal one. The fourth shortcut does not set it.
                shortcutIntent.putExtra("isFromShortcut", "1");

                // The disabled message is what the launcher shows if this shortcut is later
                // disabled.
                ShortcutInfo one = new ShortcutInfo.Builder(context, "QR")
                        .setIntent(shortcutIntent)
                        .setShortLabel(context.getString(R.string.receive_qr))
                        .setLongLabel(context.getString(R.string.receive_qr))
                        .setShortLabel(context.getString(R.string.receive_qr))
                        .setDisabledMessage("Login to open this")
                        .setIcon(Icon.createWithResource(context, R.drawable.shortcut_qr))
                        .build();

                //2
                Intent shortcutIntent2 = new Intent(context.getApplicationContext(), SaveAddressBookActivity.class);
                shortcutIntent2.setAction(Intent.ACTION_VIEW);
                shortcutIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                shortcutIntent2.putExtra("isFromShortcut", "1");

                ShortcutInfo two = new ShortcutInfo.Builder(context, "Address")
                        .setIntent(shortcutIntent2)
                        .setShortLabel(context.getString(R.string.add_addresss))
                        .setLongLabel(context.getString(R.string.add_addresss))
                        .setShortLabel(context.getString(R.string.add_addresss))
                        .setDisabledMessage("Login to open this")
                        .setIcon(Icon.createWithResource(context, R.drawable.addaddress))
                        .build();

                //3
                Intent shortcutNotif = new Intent(context.getApplicationContext(), NotificationActivity.class);
                shortcutNotif.setAction(Intent.ACTION_VIEW);
                shortcutNotif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                shortcutNotif.putExtra("isFromShortcut", "1");

                ShortcutInfo three = new ShortcutInfo.Builder(context, "Notification")
                        .setIntent(shortcutNotif)
                        .setShortLabel(Alerts)
                        .setLongLabel(Alerts)
                        .setShortLabel(Alerts)
                        .setDisabledMessage("Login to open this")
                        .setIcon(Icon.createWithResource(context, R.drawable.shortcut_notif))
                        .build();

                //4
                Intent shortcutTalk = new Intent(context.getApplicationContext(), TalktoUs.class);
                shortcutTalk.setAction(Intent.ACTION_VIEW);
                shortcutTalk.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                ShortcutInfo four = new ShortcutInfo.Builder(context, "Talk")
                        .setIntent(shortcutTalk)
                        .setShortLabel(context.getString(R.string.talk_tous))
                        .setLongLabel(context.getString(R.string.talk_tous))
                        .setShortLabel(context.getString(R.string.talk_tous))
                        .setDisabledMessage("Login to open this")
                        .setIcon(Icon.createWithResource(context, R.drawable.shortcut_talk))
                        .build();

                // The list order is the order passed to ShortcutManager.
                shortCutList = new ArrayList<ShortcutInfo>();
                shortCutList.add(one);
                shortCutList.add(two);
                shortCutList.add(three);
                shortCutList.add(four);
                return shortCutList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shortCutList;
    }

    /**
     * Rotates by the given number of degrees; createBitmap enlarges the bounds to fit the result.
     * For example, 90 degrees turns a 400x300 bitmap into 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Returns false for null or empty input; otherwise the whole string must match
     * Patterns.EMAIL_ADDRESS.
     */
    public static boolean isValidEmail(String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
