/*
 * Shows a referral screen that displays the stored referral code, copies it to the clipboard,
 * shares an invite text and optional image through installed messaging apps, and opens the
 * referred-users list. init reads the referral code, description, image name and minimum balance
 * from preferences, and the master profile's token balances from the database; showSocialMedia
 * then fills three share slots based on which packages are installed. When an image name is
 * stored, storage permission is checked first, and DownloadImage runs either at once or from
 * onRequestPermissionsResult; its onPostExecute sets mFile and uri, which the share paths read
 * afterwards. sendReferral opens the general chooser only when no minimum is set or the spendable
 * balance computed in init exceeds it; otherwise it shows a blocking dialog.
 */
package com.mellevik.org.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.activity.ReferalUsersList;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.OrangeDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.io.File;
import java.util.List;

/**
 * Handles all of its own clicks, so views can register either this or mContext (which holds this)
 * as their listener.
 */
public class InviteActivity extends Activity implements View.OnClickListener, ExtrasKey {
    private LinearLayout gmail, whatsApp, hangout, facebook;
    private TextView tv_title, tv_rewards, tv_share, tv_copy_referal,tv_frnd_signs, tv_give, tv_earn_refr;
    private ImageView iv_share, appIconWhatsapp, gmailicon, facebookicon, hangoutsicon;
    private LinearLayout ll_home, ll_download, ll_share;
    private Typeface msemibold, mRegular;
    private Context mContext;
    private TextView invite_whatsapp, invite_gmail, invite_hangout;
    private MellevikDbHelper dbHelper;
    private Profile profile;
    private String referralCode, refDesc, refImg, minRAmount;
    private TextView tv_referal_code;
    /**
     * Each package name is used twice: isAppInstalled checks it to pick a slot, and
     * findShareClient uses it as a prefix to pin the share intent to that app.
     */
    private String pmTelegram = "org.telegram.messenger";
    private String pmHike = "com.bsb.hike";
    private String pmWhatsApp = "com.whatsapp";
    private String pfacebook = "com.facebook.katana";
    private String pgmail = "com.google.android.gm";
    private String phangouts = "com.google.android.talk";
    private TransparentProgressDialog dialog;
    /**
     * Image file name taken from the refShareImg preference; DownloadImage appends it to the cache
     * directory path.
     */
    private String pathName;
    private File mFile;
    /**
     * Stays null until a download finishes. While null, every share path sends text only, and once
     * set it switches them to an image type with EXTRA_STREAM.
     */
    private Uri uri = null;
    /**
     * Stays 0 when the minRwLink preference is missing or fails to parse, and 0 turns the balance
     * check in sendReferral off.
     */
    private double minAmount;
    private OrangeDialog orangeDialog;
    private Dialog minBalanceDialog;
    /**
     * Token balance minus blocked tokens, floored at 0; remains 0 if the profile balance cannot be
     * parsed.
     */
    private double mEVRBalance;
    /**
     * Request code that onRequestPermissionsResult matches to resume the image download.
     */
    private static final int REQUEST_GALLERY_PERMISSION = 5;
    private static String[] PERMISSIONS_GALLERY = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_referral);
        mContext = InviteActivity.this;
        msemibold = Util.getSemiBold(this);
        mRegular=Util.getRegular(this);
        // setLocale runs before init. An exception from either is only logged, which can leave the
        // screen partly set up.
        try {
            Util.setLocale(mContext);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views, reads the referral settings and computes the spendable balance. Each step
     * depends on the earlier ones in the same try block, so one failure skips everything after it.
     */
    private void init() {
        try {
            mContext = InviteActivity.this;
            dbHelper = MellevikApplication.getDBInstance();
            profile = dbHelper.getMasterProfile();
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.refer_friends));
            tv_title.setTypeface(msemibold);
            tv_rewards = (TextView) findViewById(R.id.tv_rewards);
            ll_home = (LinearLayout) findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);
            referralCode = Util.getValuePreferences(this, "refCode");
            tv_referal_code = (TextView) findViewById(R.id.tv_referal_code);
            tv_referal_code.setTypeface(msemibold);
            tv_share = (TextView) findViewById(R.id.tv_share);
            tv_share.setTypeface(msemibold);
            tv_share.setText(getString(R.string.invite_now));
            tv_share.setOnClickListener(this);
            tv_earn_refr = (TextView) findViewById(R.id.tv_earn_refr);
            tv_earn_refr.setTypeface(msemibold);
            tv_earn_refr.setText(getResources().getString(R.string.refer_friends));
            tv_give = (TextView) findViewById(R.id.tv_give);
            tv_give.setTypeface(mRegular);
            tv_frnd_signs = (TextView) findViewById(R.id.tv_frnd_signs);
            tv_frnd_signs.setTypeface(mRegular);
            iv_share = (ImageView) findViewById(R.id.iv_share);
            whatsApp = (LinearLayout) findViewById(R.id.whatsapp);
            gmail = (LinearLayout) findViewById(R.id.gmail);
            hangout = (LinearLayout) findViewById(R.id.hangout);
            // The hangout row starts hidden, and showSocialMedia shows it again if phangouts or
            // pmTelegram is installed. The facebook row stays hidden; pfacebook is offered through
            // the gmail slot instead.
            hangout.setVisibility(View.GONE);
            facebook = (LinearLayout) findViewById(R.id.facebook);
            facebook.setVisibility(View.GONE);
            invite_whatsapp = (TextView) findViewById(R.id.invite_whatsapp);
            invite_whatsapp.setVisibility(View.VISIBLE);
            invite_whatsapp.setTypeface(mRegular);
            invite_gmail = (TextView) findViewById(R.id.invite_gmail);
            invite_gmail.setVisibility(View.VISIBLE);
            invite_gmail.setTypeface(mRegular);
            invite_hangout = (TextView) findViewById(R.id.invite_hangout);
            invite_hangout.setVisibility(View.VISIBLE);
            invite_hangout.setTypeface(mRegular);
            appIconWhatsapp = (ImageView) findViewById(R.id.whatsapp_invite);
            gmailicon = (ImageView) findViewById(R.id.gmail_invite);
            facebookicon = (ImageView) findViewById(R.id.facebook_invite);
            hangoutsicon = (ImageView) findViewById(R.id.hangouts_invite);
            showSocialMedia();
            ll_download = (LinearLayout) findViewById(R.id.ll_download);
            ll_download.setVisibility(View.VISIBLE);
            // Casting mContext works only because init assigns it this activity first.
            ll_download.setOnClickListener((View.OnClickListener) mContext);
            tv_copy_referal = (TextView) findViewById(R.id.tv_copy_referal);
            tv_copy_referal.setTypeface(msemibold);
            tv_copy_referal.setText(getResources().getString(R.string.copy));
            tv_copy_referal.setOnClickListener(this);
            // Without this, string concatenation would put the literal text "null" into the bold
            // markup and the fallback description.
            if (referralCode == null)
                referralCode = "";
            String refrcodeBold = "<b>" + referralCode + "</b> ";
            tv_referal_code.setText(Html.fromHtml(refrcodeBold));
            refDesc = Util.getValuePreferences(mContext, "refDesc");
            refImg = Util.getValuePreferences(mContext, "refShareImg");
            minRAmount = Util.getValuePreferences(mContext, "minRwLink");

            // The empty branch keeps a stored description. Otherwise the fallback is the PIC_URL
            // constant from ExtrasKey followed by "ref_" and the code, e.g. code AB12 gives
            // PIC_URL + "ref_AB12".
            if (refDesc != null && !TextUtils.isEmpty(refDesc)) {
            } else {
                refDesc = PIC_URL + "ref_" + referralCode;
            }

            if (refImg != null && !TextUtils.isEmpty(refImg)) {
                pathName = refImg;
                // requestGallery returns true when it had to ask for permission, and the download
                // is then started from onRequestPermissionsResult. mFile is still null here;
                // DownloadImage builds its own path.
                if (!requestGallery()) {
                    new DownloadImage(refImg, mFile, mContext).execute();
                }
            }
            // Commas are stripped before parsing, so "1,000" becomes 1000.0. A value that still
            // fails to parse throws to the outer catch, which also skips the balance calculation
            // below.
            if (minRAmount != null && !TextUtils.isEmpty(minRAmount)) {
                if (minRAmount.contains(","))
                    minRAmount = minRAmount.replaceAll(",", "");

                minAmount = Double.parseDouble(minRAmount);
            }
            try {
                String tokenBalance = null, blockedBalance = null;
                // A null token string makes parseDouble throw, and the inner catch then leaves
                // mEVRBalance at 0.
                tokenBalance = profile.getTokens();
                blockedBalance = profile.getTotalBlockedTokens();

                if (tokenBalance != null && tokenBalance.contains(",")) {
                    tokenBalance = tokenBalance.replaceAll(",", "");
                }
                mEVRBalance = Double.parseDouble(tokenBalance);

                if (blockedBalance != null && !TextUtils.isEmpty(blockedBalance)) {
                    if (blockedBalance.contains(",")) {
                        blockedBalance = blockedBalance.replaceAll(",", "");
                    }

                    // Blocked tokens are taken out of the usable balance: tokens 100 and blocked
                    // 30 give 70, while tokens 20 and blocked 30 give 0, never a negative value.
                    double totalBlockedBalance = Double.parseDouble(blockedBalance);
                    if (totalBlockedBalance > 0) {
                        if (mEVRBalance > totalBlockedBalance) {
                            mEVRBalance -= totalBlockedBalance;
                        } else {
                            totalBlockedBalance -= mEVRBalance;
                            mEVRBalance = 0;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the three slots tries a primary package and then a fallback: whatsApp hosts
     * pmWhatsApp or pmHike, gmail hosts pgmail or pfacebook, hangout hosts phangouts or
     * pmTelegram. The slot takes the label and icon of the first installed app, or is hidden if
     * neither is installed. onClick checks the packages in the same order, so a tap reaches the
     * app shown.
     */
    private void showSocialMedia() {
        try {
            if (isAppInstalled(pmWhatsApp)) {
                whatsApp.setVisibility(View.VISIBLE);
                invite_whatsapp.setText("Whatsapp");

                try {
                    Drawable drawable_whatsapp = getPackageManager().getApplicationIcon(pmWhatsApp);
                    appIconWhatsapp.setImageDrawable(drawable_whatsapp);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                whatsApp.setOnClickListener((View.OnClickListener) mContext);
            } else if (isAppInstalled(pmHike)) {
                whatsApp.setVisibility(View.VISIBLE);
                invite_whatsapp.setText("Hike");
                try {
                    Drawable drawable_whatsapp = getPackageManager().getApplicationIcon(pmHike);
                    appIconWhatsapp.setImageDrawable(drawable_whatsapp);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                whatsApp.setOnClickListener(this);
            } else {
                whatsApp.setVisibility(View.GONE);
            }
            if (isAppInstalled(pgmail)) {
                gmail.setVisibility(View.VISIBLE);
                invite_gmail.setText("Gmail");
                try {
                    Drawable drawable_gmail = getPackageManager().getApplicationIcon(pgmail);
                    gmailicon.setImageDrawable(drawable_gmail);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                gmail.setOnClickListener(this);
            } else if (isAppInstalled(pfacebook)) {
                gmail.setVisibility(View.VISIBLE);
                invite_gmail.setText("Facebook");
                try {
                    Drawable drawable_gmail = getPackageManager().getApplicationIcon(pfacebook);
                    gmailicon.setImageDrawable(drawable_gmail);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                gmail.setOnClickListener(this);
            } else {
                gmail.setVisibility(View.GONE);
            }
            if (isAppInstalled(phangouts)) {
                hangout.setVisibility(View.VISIBLE);
                invite_hangout.setText("Hangouts");
                try {
                    Drawable drawable_hangouts = getPackageManager().getApplicationIcon(phangouts);
                    hangoutsicon.setImageDrawable(drawable_hangouts);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                hangout.setOnClickListener(this);
            } else if (isAppInstalled(pmTelegram)) {
                hangout.setVisibility(View.VISIBLE);
                invite_hangout.setText("Telegram");
                try {
                    Drawable drawable_hangouts = getPackageManager().getApplicationIcon(pmTelegram);
                    hangoutsicon.setImageDrawable(drawable_hangouts);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                hangout.setOnClickListener(this);
            } else {
                hangout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds an ACTION_SEND intent with the invite text and, once uri is set, the image. It asks
     * the PackageManager for matching activities and pins the intent to the first one whose
     * package name starts with packagePrefix. It returns null when nothing matches.
     */
    public Intent findShareClient(String packagePrefix) {
        String[] candidates = {
                packagePrefix
        };

        Intent share = new Intent(Intent.ACTION_SEND);
        if (refDesc != null && !TextUtils.isEmpty(refDesc))
            share.putExtra(Intent.EXTRA_TEXT, refDesc);
        else
            share.putExtra(Intent.EXTRA_TEXT, "Invite");

        if (uri != null) {
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("image/*");
        } else
            share.setType("text/*");

        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones
        // startActivity can actually launch with this implicit intent.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);

        for (int i = 0; i < candidates.length; i++) {
            String candidate = candidates[i];

            for (ResolveInfo info : resInfo) {
                String packageName = info.activityInfo.packageName;

                // A prefix match also accepts packages whose names extend the prefix; the first
                // match in the query results wins.
                if (packageName != null && packageName.startsWith(candidate)) {
                    share.setPackage(packageName);
                    return (share);
                }
            }
        }

        return (null);
    }


    /**
     * A package counts as installed if getPackageInfo finds it. NameNotFoundException is the
     * not-installed case and is only logged.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }


    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // The general invite button goes through the minimum-balance check in
                // sendReferral; the per-app slots below do not check the balance.
                case R.id.tv_share:

                    sendReferral();
                    break;
                case R.id.whatsapp:
                    try {
                        if (isAppInstalled(pmWhatsApp)) {
                            startActivity(Intent.createChooser(findShareClient(pmWhatsApp), "Share"));
                        } else if (isAppInstalled(pmHike)) {
                            Intent share = findShareClient(pmHike);
                            // FLAG_ACTIVITY_NEW_DOCUMENT asks for the target app to open as its
                            // own task entry in recents.
                            share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            startActivity(Intent.createChooser(share, "Share Via!"));
                        } else {
                            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unable_share));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.gmail:
                    try {
                        if (isAppInstalled(pgmail)) {
                            // ACTION_SENDTO with a mailto: URI narrows the chooser to mail
                            // handlers; the subject and body use the same fallback text as the
                            // other share paths.
                            Intent Email = new Intent(Intent.ACTION_SENDTO);
                            if (uri != null) {
                                Email.putExtra(Intent.EXTRA_STREAM, uri);
                                Email.setType("image/*");
                            } else
                                Email.setType("text/*");
                            Email.setData(Uri.parse("mailto:"));
                            Email.putExtra(Intent.EXTRA_SUBJECT, "Refer & Earn");
                            if (refDesc != null && !TextUtils.isEmpty(refDesc))
                                Email.putExtra(Intent.EXTRA_TEXT, refDesc);
                            else
                                Email.putExtra(Intent.EXTRA_TEXT, "Invite");
                            startActivityForResult(Intent.createChooser(Email, "Send mail..."), 1);
                        } else if (isAppInstalled(pfacebook)) {
                            startActivity(Intent.createChooser(findShareClient(pfacebook), "Share"));
                        } else {
                            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unable_share));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.hangout:
                    try {
                        if (isAppInstalled(phangouts)) {
                            Intent share = findShareClient(phangouts);
                            share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            startActivity(Intent.createChooser(share, "Share Via!"));
                        } else if (isAppInstalled(pmTelegram)) {
                            Intent share = findShareClient(pmTelegram);
                            share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            startActivity(Intent.createChooser(share, "Share Via!"));
                        } else {
                            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unable_share));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tv_copy_referal:

                    // Copies the code as read in init, which is the empty string when no code is
                    // stored.
                    String clipString = referralCode;
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.copied), clipString);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), getString(R.string.copied), Toast.LENGTH_SHORT).show();

                    break;
                case R.id.ll_download:
                    Intent intent = new Intent(mContext, ReferalUsersList.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.ll_home:
                    // Uses the same exit animation as onBackPressed, so the home button and the
                    // back button close the screen the same way.
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks sharing unless the balance is strictly greater than the minimum: with a minimum of
     * 50, a balance of 50 shows the dialog and 50.01 shares. The alert shows minRAmount after its
     * commas were removed in init.
     */
    private void sendReferral() {
        try {
            if (minAmount != 0 && !(mEVRBalance > minAmount)) {
                showSetupTransDialog(String.format(Util.getStringResourceByName(mContext, R.string.min_evr_alert), minRAmount));
            } else {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                if (refDesc != null && !TextUtils.isEmpty(refDesc)) {
                    if (refDesc.contains("<bold>")) {
                        // The refDesc field itself is rewritten, so later shares from the per-app
                        // slots also see the asterisks in place of the tag.
                        refDesc = refDesc.replaceAll("<bold>", "*");
                    }
                    shareIntent.putExtra(Intent.EXTRA_TEXT, refDesc);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Invite");
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Refer & Earn");
                // Both values are set only after a finished download. The file URI is swapped for
                // a FileProvider content URI (authority is the package name plus ".provider"), and
                // the uri field keeps that content URI afterwards.
                if (uri != null && mFile != null) {
                    uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", mFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/*");
                } else
                    shareIntent.setType("text/*");
                // Grants the chosen app read access to the content URI; without it the receiver
                // could not open the attached image.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Invite"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or launching the chooser is reported with the same
            // unable-to-share toast the slots use.
            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unable_share));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }

    @Override
    protected void onDestroy() {
        // Every dialog still held is dismissed so none outlives the activity's window.
        super.onDestroy();
        try {
            dismissProgress();
            dismissOrangeDialog();
            if (minBalanceDialog != null && minBalanceDialog.isShowing()) {
                minBalanceDialog.dismiss();
            }
            minBalanceDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any earlier progress dialog first, so the dialog field only ever points to the one
     * on screen.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Fetches the referral image into the app directory on a background thread, with a progress
     * dialog shown from onPreExecute until onPostExecute. Its results reach the activity only
     * through the mFile and uri fields.
     */
    private class DownloadImage extends AsyncTask<String, Void, String> {
        private String imageURL;
        private File file;
        private Context mContext;

        public DownloadImage(String imageURL, File file, Context mContext) {
            this.imageURL = imageURL;
            this.file = file;
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.pleasewait));
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // If the directory preference is empty, setupMellevikDirectory is called and the
                // preference is read again. The path used afterwards depends on that call storing
                // it.
                String directoryPath = Util.getValuePreferences(mContext, "everusdirectorypath");
                if (directoryPath == null || TextUtils.isEmpty(directoryPath)) {
                    Util.setupMellevikDirectory(mContext);
                }
                directoryPath = Util.getValuePreferences(mContext, "everusdirectorypath");
                // Replaces the file passed to the constructor. The path is built from the outer
                // pathName field, e.g. directory D and name x.png give D/Profile/.nomedia/x.png.
                file = new File(directoryPath + "/Profile/.nomedia/" + pathName);
                // An image already on disk is not downloaded again. null is returned, but
                // onPostExecute still picks up the existing file.
                if (file != null && !file.exists()) {
                    return Util.downloadFile(imageURL, file.getPath(), "image/*", mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_path) {
            try {
                dismissProgress();
                // Only a file that exists on disk is published, so a failed download leaves uri
                // null and shares stay text only.
                if (file != null && file.exists()) {
                    mFile = file;
                    uri = Uri.fromFile(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when a permission request was issued, which tells the caller to defer the
     * download until the result callback; false means both permissions are already granted.
     */
    private boolean requestGallery() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int galleryPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Missing either storage permission triggers one request for both.
        if (cameraPermission == PackageManager.PERMISSION_DENIED || galleryPermission == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_GALLERY_PERMISSION) {
            // On grant the download starts here instead of in init. If the user denies, no image
            // is fetched and every share sends text only.
            if (Util.verifyPermissions(grantResults)) {
                new DownloadImage(refImg, mFile, mContext).execute();
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Null-safe; also clears the field so a later call does nothing.
     */
    private void dismissOrangeDialog() {
        try {
            if (orangeDialog != null) {
                if (orangeDialog.isShowing()) {
                    orangeDialog.dismiss();
                }
                orangeDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSetupTransDialog(String bodyText) {
        try {
            // This dialog is kept in minBalanceDialog, so onDestroy dismisses it.
            final Dialog dialog = new Dialog(mContext);
            minBalanceDialog = dialog;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.referal_dialog);
            // The width change is made on the window's attributes before show, so the dialog opens
            // at full screen width.
            dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
            // With both cancel options off, back presses and outside taps are ignored; only the
            // try-again text closes the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            TextView tv_firect = (TextView) dialog.findViewById(R.id.tv_earnpoints);
            tv_firect.setTypeface(mRegular);
            TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            // bodyText goes through Html.fromHtml, so markup inside the min_evr_alert string is
            // rendered rather than shown literally.
            tv_msg.setText(Html.fromHtml(bodyText));
            TextView tv_plz_tryagain = (TextView) dialog.findViewById(R.id.tv_plz_tryagain);
            tv_plz_tryagain.setTypeface(mRegular);
            tv_plz_tryagain.setOnClickListener(view -> {
                dialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
