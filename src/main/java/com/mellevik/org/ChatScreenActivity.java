/*
 * Shows one thread of stored notifications for a single message type, read from the local database
 * into a RecyclerView through one of four adapters picked by that type. onCreate reads the
 * launching extras first, then init builds the views and calls displayLoginList, which loads the
 * rows, sets the adapter and scrolls to the new-message marker or to the end. A local broadcast
 * receiver appends incoming notifications of the same type to the shared list, and each onResume
 * marks the type as read on a worker thread. Inline images in announcement bodies load through
 * Glide, and the positions whose image has arrived go into hashMap, so a tap on that text can open
 * a zoom dialog.
 */
package com.mellevik.org;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mellevik.org.activity.MyEarningsActivity;
import com.mellevik.org.activity.TransactionDetailsActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.PicZoomDialog;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.LoginNotif;
import com.mellevik.org.psigen.PsigenPackageWithdrawDetail;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener only for the home row; the adapters and holders are inner classes
 * so they can read unreadCount, userName, the typefaces and hashMap directly.
 */
public class ChatScreenActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {


    /**
     * Set to the activity itself in onCreate, before getExtras and init, and used by the adapters
     * and the receiver for Glide, strings, intents and broadcasts.
     */
    private Context mContext;
    private TextView tv_empty;
    /**
     * Shared instance from MellevikApplication, set in init; it is read on the UI thread and also
     * on the worker thread started by updateReadCount.
     */
    private MellevikDbHelper dbHelper;
    private Typeface msemibold, mRegular;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LoginNotifAdapter loginNotifAdapter;
    private AnnouncementAdapter announcementAdapter;
    private LoginNotif loginNotif;
    /**
     * The one list held by whichever adapter was created and appended to by the broadcast
     * receiver; because the adapter keeps the same reference, appended items show up after
     * notifyDataSetChanged.
     */
    private List<LoginNotif> loginNotifs;
    /**
     * Comes from the "unreadCount" extra and stays 0 without it; marker rows draw the new-messages
     * banner only while this is greater than 0.
     */
    private int unreadCount;
    /**
     * Taken from the client title of the launching notification; it selects the database rows, the
     * adapter, and which broadcast notifications are accepted.
     */
    private String mesgType;
    /**
     * Holds the most recent read-marking worker so onDestroy can interrupt it; each onResume
     * replaces it with a new thread.
     */
    private Thread thread;
    private LinearLayout ll_main;
    private TransAdapter transAdapter;
    private AnnoucementAdapter annoucementAdapter;
    /**
     * Same value as mesgType; shown in the header and compared in TransAdapter's view-history tap
     * to choose the next screen.
     */
    private String title;
    /**
     * Set only for the "Announcements" type, where the list stacks from the bottom instead of
     * scrolling to a marker.
     */
    private boolean isBottom;
    private String profilePic;
    private ImageView iv_header_pic;
    private String manufacturer;
    private PicZoomDialog picZoomDialog;
    private String userName;
    /**
     * Maps an adapter position to the image URL whose load finished for that row's body; filled on
     * the UI thread by LoadFromUriAsyncTask and read by the tap listener in AnnoucementAdapter.
     */
    private HashMap<Integer, String> hashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_galleryfolders);
        try {
            mContext = this;
            // Must run before init, because init shows title in the header and displayLoginList
            // queries the database by mesgType.
            getExtras();
            Util.setLocale(mContext);
            init();
            // Registered after init so the adapter already exists. updateReadCount broadcasts on
            // this same action with only "unreadCount", so this receiver also gets that intent and
            // skips it for lacking a "loginNotif" extra.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyLogin, new IntentFilter("com.mellevik.org.fragment.Login"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a notification whose getMesgType matches this screen's mesgType ignoring case, appends a
     * new-message marker and then the notification, and refreshes the adapter. For example, with
     * mesgType "Transactions" an incoming notification of type "transactions" is added and
     * transAdapter is notified.
     */
    BroadcastReceiver notifyLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    if (intent.hasExtra("loginNotif")) {
                        LoginNotif loginNotif = intent.getParcelableExtra("loginNotif");
                        if (loginNotif != null) {
                            String mesgType = loginNotif.getMesgType();
                            // When mesgType is null because the screen opened without a
                            // "loginNotif" extra, this call throws and the catch drops the
                            // notification.
                            if (ChatScreenActivity.this.mesgType.equalsIgnoreCase(mesgType)) {
                                // Marker item that renders the "new messages" row
                                LoginNotif loginNotif2 = new LoginNotif();
                                // The marker carries no content; each adapter checks isNewMesg to
                                // draw the unread-count banner in its place.
                                loginNotif2.setNewMesg(true);
                                loginNotif2.setRead(false);
                                loginNotifs.add(loginNotif2);
                                // Added after the marker so the banner sits directly above the new
                                // notification.
                                ChatScreenActivity.this.loginNotifs.add(loginNotif);
                                // displayLoginList creates at most one adapter, so at most one of
                                // these fields is non-null and only that adapter gets refreshed.
                                if (transAdapter != null) {
                                    transAdapter.notifyDataSetChanged();
                                } else if (loginNotifAdapter != null) {
                                    loginNotifAdapter.notifyDataSetChanged();
                                } else if (announcementAdapter != null) {
                                    announcementAdapter.notifyDataSetChanged();
                                } else if (annoucementAdapter != null) {
                                    annoucementAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the optional "unreadCount", "profilePic" and "loginNotif" extras; a missing key leaves
     * its field at the default, 0 or null.
     */
    private void getExtras() {
        try {
            Bundle bundle =
                    getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("unreadCount"))
                    unreadCount = bundle.getInt("unreadCount");
                if (bundle.containsKey("profilePic")) {
                    profilePic = bundle.getString("profilePic");
                }
                if (bundle.containsKey("loginNotif")) {
                    // mesgType and title come from the notification's client title, not from
                    // getMesgType; if the parcelable is null the call throws and the catch leaves
                    // both null, while unreadCount and profilePic keep whatever was already read.
                    loginNotif = bundle.getParcelable("loginNotif");
                    mesgType = loginNotif.getClientTitle();
                    title = mesgType;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Marks the thread read each time the screen comes to the front, not only on the first
        // open.
        super.onResume();
        try {
            updateReadCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the database update off the UI thread. When rows changed, it broadcasts an unread count
     * of 0 on the Login action for other listeners, then refreshes the badge.
     */
    private void updateReadCount() {
        thread = new Thread(() -> {
            try {
                // dbHelper is set in init; if init failed before that, this throws inside the
                // worker and is only printed.
                boolean isUpdated = dbHelper.updateLoginNotifAsRead(mesgType);
                if (isUpdated) {
                    Intent intent = new Intent("com.mellevik.org.fragment.Login");
                    intent.putExtra("unreadCount", 0);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
                // The badge is refreshed whether or not any row changed.
                Util.setBadge(dbHelper, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    private void init() {
        try {
            // Created before any adapter exists, so image callbacks always have a map to write
            // into.
            hashMap = new HashMap<>();
            manufacturer = Build.MANUFACTURER;
            dbHelper = MellevikApplication.getDBInstance();
            msemibold = Util.getSemiBold(this);
            mRegular = Util.getRegular(this);
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            tv_empty = findViewById(R.id.tv_empty);
            tv_empty.setTypeface(mRegular);
            // Without a title, for example when no "loginNotif" extra was passed, the header falls
            // back to the login-confirmation string.
            if (title != null && !TextUtils.isEmpty(title)) {
                tv_title.setText(title);
            } else {
                tv_title.setText(Util.getStringResourceByName(mContext, R.string.login_confirmation));
            }
            View ll_home = findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);

            ll_main = findViewById(R.id.ll_main);
            iv_header_pic = findViewById(R.id.iv_action_profilepic);
            // The header picture is made visible even without a profilePic; it then shows whatever
            // the layout gives it.
            iv_header_pic.setVisibility(View.VISIBLE);

            recyclerView = findViewById(R.id.rv_gallery);
            layoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(layoutManager);
            // The RecyclerView's own size does not depend on its items, so adapter changes do not
            // trigger a full relayout of the list.
            recyclerView.setHasFixedSize(true);

            // The full name used by LoginNotifAdapter's greeting and sentence; it is set before
            // the list is built so bound rows can read it.
            userName = dbHelper.getProfileColumn("name") + " " + dbHelper.getProfileColumn("lastName");
            displayLoginList();

            if (profilePic != null && !TextUtils.isEmpty(profilePic)) {
                // Decodes the header picture as a bitmap resized to 200 by 200, skips the memory
                // cache but allows disk caching, and shows image_error when the load fails.
                GlideApp.with(mContext).asBitmap()
                        .load(profilePic)
                        .override(200, 200)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                        .error(R.drawable.image_error)
                        .into(iv_header_pic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the rows for mesgType, picks an adapter from the type name, then positions the list.
     * When the result is null or empty, no adapter is set, no scrolling happens and system
     * notifications are not cleared.
     */
    private void displayLoginList() {
        try {
            loginNotifs = dbHelper.getPLoginNotifs(mesgType);
            if (loginNotifs != null && !loginNotifs.isEmpty()) {
                // Names compare ignoring case: "Annoucement" uses AnnouncementAdapter, "Login
                // Confirmation" uses LoginNotifAdapter, "Announcements" uses AnnoucementAdapter
                // with bottom stacking, and any other value uses TransAdapter.
                if (mesgType != null && mesgType.equalsIgnoreCase("Annoucement")) {
                    announcementAdapter = new AnnouncementAdapter(mContext, loginNotifs);
                    recyclerView.setAdapter(announcementAdapter);
                } else if (mesgType != null && mesgType.equalsIgnoreCase("Login Confirmation")) {
                    loginNotifAdapter = new LoginNotifAdapter(mContext, loginNotifs);
                    recyclerView.setAdapter(loginNotifAdapter);
                } else if (mesgType != null && mesgType.equalsIgnoreCase("Announcements")) {
                    isBottom = true;
                    annoucementAdapter = new AnnoucementAdapter(mContext, loginNotifs);
                    recyclerView.setAdapter(annoucementAdapter);
                } else {
                    transAdapter = new TransAdapter(mContext, loginNotifs);
                    recyclerView.setAdapter(transAdapter);
                }

                // Probe built like the receiver's markers; indexOf below finds a stored marker
                // only if LoginNotif.equals treats one as equal to it.
                LoginNotif loginNotif2 = new LoginNotif();
                loginNotif2.setNewMesg(true);
                loginNotif2.setRead(false);

                // Stacks from the end only when there are more than 2 rows: with 3 rows the list
                // opens at the bottom, while with 2 it lays out from the top.
                if (isBottom) {
                    int size = loginNotifs.size();
                    if (size > 2) {
                        layoutManager.setStackFromEnd(true);
                    }
                } else {
                    // A result below 1, meaning no match (-1) or a marker at index 0, scrolls to
                    // the last row; with 10 rows that is index 9. Otherwise the marker is scrolled
                    // to the top with offset 0.
                    int position = loginNotifs.indexOf(loginNotif2);
                    if (position < 1) {
                        int size = loginNotifs.size() - 1;
                        layoutManager.scrollToPositionWithOffset(size, 0);
                    } else {
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
                // Clears the app's system notifications only when there was something to show.
                Util.clearAllNotifications(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int viewId = v.getId();
            if (viewId == R.id.ll_home) {
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adapter for "Login Confirmation". Every row uses one layout, and each bind sets the
     * visibility of both the banner and the login section because holders are recycled.
     */
    private class LoginNotifAdapter extends RecyclerView.Adapter<LoginNotifHolder> {
        private List<LoginNotif> loginNotifs;

        /**
         * The passed context is not kept; binds use the activity's mContext. The list is non-empty
         * here, since displayLoginList builds an adapter only then.
         */
        private LoginNotifAdapter(Context mContext, List<LoginNotif> loginNotifs) {
            this.loginNotifs = loginNotifs;
            Util.showLog("notif count " + loginNotifs.size());
        }

        @NonNull
        @Override
        public LoginNotifHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_loginconfirmation_adapter, parent, false);
            return new LoginNotifHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LoginNotifHolder holder, int position) {
            try {
                LoginNotif loginNotif = loginNotifs.get(position);
                if (loginNotif != null) {
                    // Hides the divider on the last row only when there is more than one row: with
                    // 5 rows, index 4 has none, while a single row at index 0 keeps it because 0 >
                    // 0 fails.
                    int pos = getItemCount() - 1;
                    if (pos > 0 && position == pos) {
                        holder.view_divider.setVisibility(View.GONE);
                    } else {
                        holder.view_divider.setVisibility(View.VISIBLE);
                    }
                    // A marker row becomes the banner only while unreadCount is above 0, and the
                    // divider is hidden for it; with a count of 0 it goes down the login branch
                    // instead.
                    if (loginNotif.isNewMesg() && unreadCount > 0) {
                        holder.view_divider.setVisibility(View.GONE);
                        holder.ll_new_mesg.setVisibility(View.VISIBLE);
                        holder.ll_login.setVisibility(View.GONE);
                        // The text is the count, a space and the new_messages string; a count of 3
                        // gives "3 " followed by that string.
                        if (unreadCount > 1) {
                            holder.tv_new_mesg.setText(unreadCount + " " + getString(R.string.new_messages));
                        } else {
                            holder.tv_new_mesg.setText(unreadCount + " " + getString(R.string.new_messages));
                        }
                    } else {
                        holder.ll_new_mesg.setVisibility(View.GONE);
                        holder.ll_login.setVisibility(View.VISIBLE);
                        String dateTime = loginNotif.getDateTime();
                        String device = loginNotif.getDevice();
                        String ipAddress = loginNotif.getIpAddress();
                        String careNo = loginNotif.getCareNo();
                        String location = loginNotif.getLocation();

                        // The greeting starts as "Welcome " and gets the bold user name appended
                        // further down.
                        holder.tv_username.setText("Welcome ");
                        String userRole = loginNotif.getUserRole();
                        // tv_date is built by appends: the detected-login string, then the bold
                        // role and " account " when a role exists, then the bold user name with "
                        // on " and the formatted date only when both userName and dateTime are
                        // non-empty. With role "Admin" that gives the string, bold "Admin", "
                        // account ", the bold name, " on " and the date.
                        if (userRole != null && !TextUtils.isEmpty(userRole)) {

                            String string = Util.getStringResourceByName(mContext,
                                    R.string.wedetecteda_loginintyour) + " ";
                            holder.tv_date.setText(string);

                            SpannableString spannableString = new SpannableString(userRole);
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                                    0, spannableString.length(), 0);
                            holder.tv_date.append(spannableString);
                            holder.tv_date.append(" account ");
                        } else {
                            String string = Util.getStringResourceByName(mContext,
                                    R.string.wedetecteda_loginintyour) + " ";
                            holder.tv_date.setText(string);
                        }
                        if (userName != null && !TextUtils.isEmpty(userName)) {
                            // Bold is applied across the whole name, from 0 to its length, and the
                            // same styled text is appended to both the greeting and the sentence.
                            SpannableString spannableString = new SpannableString(userName);
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                                    0, spannableString.length(), 0);
                            holder.tv_username.append(spannableString);
                            if (dateTime != null && !TextUtils.isEmpty(dateTime)) {
                                holder.tv_date.append(spannableString);
                                String notifDate = DateUtil.getNotifDate(dateTime);
                                holder.tv_date.append(" on ");
                                holder.tv_date.append(notifDate);
                            }
                        }
                        // Device, IP and location text is set only when the value is non-empty.
                        if (device != null && !TextUtils.isEmpty(device)) {
                            holder.tv_device_web.setText(device);
                        }
                        if (ipAddress != null && !TextUtils.isEmpty(ipAddress)) {
                            holder.tv_ip.setText(ipAddress);
                        }
                        // careNo only decides whether the support line is filled; the text itself
                        // is two resource strings joined by a space and parsed as HTML, so any
                        // markup in them is rendered.
                        if (careNo != null && !TextUtils.isEmpty(careNo)) {
                            holder.tv_care.setText(Html.fromHtml(Util.getStringResourceByName(mContext,
                                    R.string.everuscustomersupport) + " "
                                    + getString(R.string.support)));
                        }
                        if (location != null && !TextUtils.isEmpty(location)) {
                            holder.tv_location.setText(location);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return loginNotifs.size();
        }
    }


    /**
     * Adapter for every type that has no dedicated adapter. Each row is a date header, a
     * new-message banner or message content, checked in that order, so a non-empty dateRow wins
     * even on a marker.
     */
    private class TransAdapter extends RecyclerView.Adapter<TransHolder> {
        private List<LoginNotif> loginNotifs;

        private TransAdapter(Context mContext, List<LoginNotif> loginNotifs) {
            this.loginNotifs = loginNotifs;
            Util.showLog("notif count " + loginNotifs.size());
        }

        @NonNull
        @Override
        public TransHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_trans_chat, parent, false);
            return new TransHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TransHolder holder, int position) {
            try {
                LoginNotif loginNotif = loginNotifs.get(position);
                // All three sections are hidden first because holders are recycled; each bind then
                // turns on at most one of them.
                holder.tv_date_view.setVisibility(View.GONE);
                holder.ll_new_mesg.setVisibility(View.GONE);
                holder.ll_content.setVisibility(View.GONE);
                if (loginNotif != null) {
                    String dateRow = loginNotif.getDateRow();

                    if (dateRow != null && !TextUtils.isEmpty(dateRow)) {
                        holder.tv_date_view.setVisibility(View.VISIBLE);
                        holder.tv_date_view.setText(dateRow);
                    } else if (loginNotif.isNewMesg() && unreadCount > 0) {
                        holder.ll_new_mesg.setVisibility(View.VISIBLE);
                        if (unreadCount > 1) {
                            holder.tv_new_mesg.setText(unreadCount + " " + getString(R.string.new_messages));
                        } else {
                            holder.tv_new_mesg.setText(unreadCount + " " + getString(R.string.new_messages));
                        }
                    } else {
                        loginNotif.getRewardsId();
                        String ipAddress = loginNotif.getIpAddress();
                        String transType = loginNotif.getTransType();
                        String clientTitle = loginNotif.getClientTitle();

                        // Each branch here hides the view-history link, so it starts hidden on
                        // every content bind, and only the client-title checks below can show it.
                        if (ipAddress != null && !TextUtils.isEmpty(ipAddress)) {
                            if (transType != null && !TextUtils.isEmpty(transType)) {
                                holder.tv_viewhistory.setVisibility(View.GONE);

                            } else {
                                holder.tv_viewhistory.setVisibility(View.GONE);
                            }
                        } else {
                            holder.tv_viewhistory.setVisibility(View.GONE);
                        }

                        // For "Transactions" the link needs both transType and ipAddress, the two
                        // values showTransfers requires; for "Earnings" or "Earncrypto" it needs
                        // only transType.
                        if (clientTitle != null && clientTitle.equalsIgnoreCase("Transactions")) {
                            if (loginNotif.getTransType() != null && !loginNotif.getTransType().isEmpty() && loginNotif.getIpAddress() != null && !loginNotif.getIpAddress().isEmpty()) {
                                holder.tv_viewhistory.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (clientTitle != null && (
                                    clientTitle.equalsIgnoreCase("Earnings") || clientTitle.equalsIgnoreCase("Earncrypto")))
                                if (loginNotif.getTransType() != null && !loginNotif.getTransType().isEmpty()) {
                                    holder.tv_viewhistory.setVisibility(View.VISIBLE);
                                }
                        }

                        holder.ll_content.setVisibility(View.VISIBLE);
                        String mesg = loginNotif.getMesg();
                        if (mesg != null && !TextUtils.isEmpty(mesg)) {
                            // Each CRLF pair becomes a single space before parsing, so "a\r\nb"
                            // becomes "a b".
                            if (mesg.contains("\r\n")) {
                                mesg = mesg.replaceAll("\r\n", " ");
                            }

                            // On N and later the HTML is parsed with HtmlCompat's legacy mode
                            // flag; older versions use the single-argument Html.fromHtml.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                holder.tv_username.setText(Html.fromHtml(mesg, HtmlCompat.FROM_HTML_MODE_LEGACY));
                            } else {
                                holder.tv_username.setText(Html.fromHtml(mesg));
                            }
                        }
                        // Makes links in the parsed message respond to taps.
                        holder.tv_username.setMovementMethod(LinkMovementMethod.getInstance());
                        String dateTime = loginNotif.getDateTime();
                        String notifDateTime = DateUtil.getNotifDateTime(dateTime);
                        holder.tv_date.setText(notifDateTime);
                        // For these rows the location field holds an image URL, loaded into the
                        // row's picture at 200 by 200.
                        String location = loginNotif.getLocation();
                        if (location != null && !TextUtils.isEmpty(location)) {
                            GlideApp.with(mContext).asBitmap()
                                    .load(location)
                                    .override(200, 200)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .skipMemoryCache(true)
                                    .error(R.drawable.image_error)
                                    .into(holder.ivPic);
                        } else {
                            // Clearing cancels any Glide load still pending for this recycled
                            // view, so a late image cannot replace the launcher icon set next.
                            GlideApp.with(mContext).clear(holder.ivPic);
                            holder.ivPic.setImageResource(R.drawable.ic_launcher);
                        }
                    }
                    // The listener captures this bind's notification and routes by the screen
                    // title: "Earnings" opens MyEarningsActivity, "Earncrypto" with media type 0
                    // opens PsigenPackageWithdrawDetail with transType as "receipt" under request
                    // code 11, and any other case goes to showTransfers.
                    holder.tv_viewhistory.setOnClickListener(v -> {
                        if (title != null && title.equalsIgnoreCase("Earnings")) {
                            Intent intent = new Intent(mContext, MyEarningsActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            if (title != null && title.equalsIgnoreCase("Earncrypto") && loginNotif.getMediaType() == 0) {
                                Intent intent = new Intent(mContext, PsigenPackageWithdrawDetail.class);
                                intent.putExtra("receipt", loginNotif.getTransType());
                                startActivityForResult(intent, 11);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            } else {
                                showTransfers(loginNotif);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return loginNotifs.size();
        }
    }

    /**
     * Adapter for "Annoucement". It chooses between date header, banner and content the same way
     * as TransAdapter, and uses LoginNotifAdapter's rule for the last row's divider.
     */
    private class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementHolder> {
        private List<LoginNotif> loginNotifs;

        private AnnouncementAdapter(Context mContext, List<LoginNotif> loginNotifs) {
            this.loginNotifs = loginNotifs;
            Util.showLog("notif count " + loginNotifs.size());
        }

        @NonNull
        @Override
        public AnnouncementHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_tv_iv, parent, false);
            return new AnnouncementHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AnnouncementHolder holder, int position) {
            try {
                // The date header is reset before the divider and sections are set, because a
                // recycled holder may still show an earlier row's state.
                holder.tv_date_view.setVisibility(View.GONE);
                int pos = getItemCount() - 1;
                if (pos > 0 && position == pos) {
                    holder.view_divider.setVisibility(View.GONE);
                } else {
                    holder.view_divider.setVisibility(View.VISIBLE);
                }
                LoginNotif loginNotif = loginNotifs.get(position);
                holder.ll_content.setVisibility(View.GONE);
                holder.ll_new_mesg.setVisibility(View.GONE);
                if (loginNotif != null) {

                    String date = loginNotif.getDateRow();
                    if (date != null && !TextUtils.isEmpty(date)) {
                        holder.tv_date_view.setVisibility(View.VISIBLE);
                        holder.tv_date_view.setText(date);
                    } else if (loginNotif.isNewMesg() && unreadCount > 0) {
                        // The banner hides the divider even when the last-row rule above had shown
                        // it.
                        holder.view_divider.setVisibility(View.GONE);
                        holder.ll_new_mesg.setVisibility(View.VISIBLE);
                        if (unreadCount > 1) {
                            holder.tv_new_mesg.setText(unreadCount + " " + getString(R.string.new_messages));
                        } else {
                            holder.tv_new_mesg.setText(unreadCount + " " + getString(R.string.new_messages));
                        }
                    } else {
                        holder.ll_content.setVisibility(View.VISIBLE);
                        String mesg = loginNotif.getMesg();
                        if (mesg != null && !TextUtils.isEmpty(mesg)) {
                            // Same CRLF-to-space rule as TransAdapter, and the body is parsed as
                            // HTML without an image getter.
                            String text = mesg.contains("\r\n") ? mesg.replace("\r\n", " ") : mesg;
                            holder.tv_mesg.setText(Html.fromHtml(text));
                        }
                        String dateTime = loginNotif.getDateTime();
                        String notifDateTime = DateUtil.getNotifDateTime(dateTime);
                        holder.tv_date.setText(notifDateTime);
                        String location = loginNotif.getLocation();
                        if (location != null && !TextUtils.isEmpty(location)) {
                            // Unlike TransAdapter, a failed load falls back to the launcher icon
                            // rather than image_error.
                            GlideApp.with(mContext).asBitmap()
                                    .load(location)
                                    .override(200, 200)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .skipMemoryCache(true)
                                    .error(R.drawable.ic_launcher)
                                    .into(holder.ivPic);
                        } else {
                            GlideApp.with(mContext).clear(holder.ivPic);
                            holder.ivPic.setImageResource(R.drawable.ic_launcher);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return loginNotifs.size();
        }
    }

    /**
     * Adapter for "Announcements". Bodies are HTML with list items and inline images that load
     * later, and a tap on a body whose image has arrived opens it zoomed. It keeps the context it
     * is given, which is the activity.
     */
    private class AnnoucementAdapter extends RecyclerView.Adapter<AnnouncementsHolder> {
        private Context mContext;
        private List<LoginNotif> loginNotifs;

        private AnnoucementAdapter(Context mContext, List<LoginNotif> loginNotifs) {
            this.loginNotifs = loginNotifs;
            this.mContext = mContext;
            Util.showLog("notif count " + loginNotifs.size());
        }

        @NonNull
        @Override
        public AnnouncementsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_announcement, parent, false);
            return new AnnouncementsHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AnnouncementsHolder holder, int position) {
            try {
                LoginNotif loginNotif = loginNotifs.get(position);
                holder.tv_date_view.setVisibility(View.GONE);
                holder.ll_new_mesg.setVisibility(View.GONE);
                holder.ll_content.setVisibility(View.GONE);
                // Starting state for a recycled holder: title shown, body hidden, progress spinner
                // shown until the body is parsed.
                holder.tv_title.setVisibility(View.VISIBLE);
                holder.tv_mesg.setVisibility(View.GONE);
                holder.progressBar1.setVisibility(View.VISIBLE);
                if (loginNotif != null) {
                    holder.tv_mesg.setTag(position);
                    String dateRow = loginNotif.getDateRow();
                    if (dateRow != null && !TextUtils.isEmpty(dateRow)) {
                        holder.tv_date_view.setVisibility(View.VISIBLE);
                        holder.tv_date_view.setText(dateRow);
                    } else if (loginNotif.isNewMesg() && unreadCount > 0) {
                        holder.ll_new_mesg.setVisibility(View.VISIBLE);
                        if (unreadCount > 1) {
                            holder.tv_new_mesg.setText(unreadCount + " " + getString(R.string.new_messages));
                        } else {
                            holder.tv_new_mesg.setText(unreadCount + " " + getString(R.string.new_messages));
                        }
                    } else {
                        holder.ll_content.setVisibility(View.VISIBLE);
                        String mesg = loginNotif.getMesg();
                        if (mesg != null && !TextUtils.isEmpty(mesg)) {
                            // When the parser passes an li tag to this handler, it writes a bullet
                            // and a space on open and a newline on close, so
                            // "<li>A</li><li>B</li>" reads as "• A", newline, "• B", newline.
                            // Other tags are left alone.
                            Html.TagHandler tagHandler = (opening, tag, output, xmlReader) -> {
                                try {
                                    if (tag.equalsIgnoreCase("li")) {
                                        if (opening) {
                                            output.append("\u2022");
                                            output.append(" ");
                                        } else {
                                            output.append("\n");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            };

                            // A new image getter per bind, tied to this text view and position;
                            // each img source in the body starts its own load.
                            PicassoImageGetter imageGetter = new PicassoImageGetter(holder.tv_mesg, position, mContext);
                            Spannable html;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                html = (Spannable) HtmlCompat.fromHtml(mesg,
                                        HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
                            } else {
                                html = (Spannable) Html.fromHtml(mesg, imageGetter, tagHandler);
                            }

                            // The spinner is hidden as soon as parsing ends, not when images
                            // arrive; each image later re-sets the text to show itself.
                            holder.progressBar1.setVisibility(View.GONE);
                            holder.tv_mesg.setVisibility(View.VISIBLE);
                            holder.tv_mesg.setText(html, TextView.BufferType.SPANNABLE);
                        }
                        holder.tv_mesg.setMovementMethod(LinkMovementMethod.getInstance());
                        String dateTime = loginNotif.getDateTime();
                        String notifDateTime = DateUtil.getNotifDateTime(dateTime);
                        holder.tv_date.setText(notifDateTime);
                        String userName = loginNotif.getUsername();
                        // The username is parsed as HTML, so markup in it is rendered in the
                        // title.
                        holder.tv_title.setText(Html.fromHtml(userName));
                        // Looks up the holder's current adapter position, not the bound one, in
                        // hashMap; a body with several images keeps only the URL that finished
                        // last under its key. During a layout change the position can be -1, which
                        // never matches a key.
                        holder.tv_mesg.setOnClickListener(v -> {
                            try {
                                int pos = holder.getAdapterPosition();
                                if (hashMap != null && !hashMap.isEmpty() && hashMap.containsKey(pos)) {
                                    String picUrl = hashMap.get(pos);
                                    if (picUrl != null && !TextUtils.isEmpty(picUrl)) {
                                        showPic(picUrl);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return loginNotifs.size();
        }
    }

    /**
     * Finds the row views and applies typefaces once per created holder, so msemibold and mRegular
     * must already be loaded by init.
     */
    private class LoginNotifHolder extends RecyclerView.ViewHolder {
        private TextView tv_username, tv_date, tv_device_web, tv_ip, tv_care, tv_new_mesg,
                tv_device, tv_ip_adrs, tv_best_regards, tv_ifyou, tv_location;
        private View view_divider;
        private LinearLayout ll_login, ll_new_mesg;

        private LoginNotifHolder(@NonNull View itemView) {
            super(itemView);
            tv_username = itemView.findViewById(R.id.tv_username);
            tv_username.setTypeface(mRegular);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_date.setTypeface(mRegular);
            tv_device_web = itemView.findViewById(R.id.tv_device_web);
            tv_device_web.setTypeface(msemibold);
            tv_ip = itemView.findViewById(R.id.tv_ip);
            tv_ip.setTypeface(msemibold);
            tv_care = itemView.findViewById(R.id.tv_care);
            tv_care.setTypeface(mRegular);
            view_divider = itemView.findViewById(R.id.view_divider);
            tv_new_mesg = itemView.findViewById(R.id.tv_new_mesg);
            tv_new_mesg.setTypeface(mRegular);
            tv_device = itemView.findViewById(R.id.tv_device);
            tv_device.setTypeface(mRegular);
            tv_ip_adrs = itemView.findViewById(R.id.tv_ip_adrs);
            tv_ip_adrs.setTypeface(mRegular);
            tv_best_regards = itemView.findViewById(R.id.tv_best_regards);
            tv_best_regards.setTypeface(mRegular);
            tv_ifyou = itemView.findViewById(R.id.tv_ifyou);
            tv_ifyou.setTypeface(mRegular);
            ll_login = itemView.findViewById(R.id.ll_login);
            ll_new_mesg = itemView.findViewById(R.id.ll_new_mesg);
            tv_location = itemView.findViewById(R.id.tv_location);
            tv_location.setTypeface(msemibold);
        }
    }

    /**
     * Holder for view_tv_iv rows; it has no title, so only the message, date, picture, banner and
     * divider are looked up.
     */
    private class AnnouncementHolder extends RecyclerView.ViewHolder {
        private TextView tv_date_view, tv_mesg, tv_date, tv_new_mesg;
        private ImageView ivPic;
        private LinearLayout ll_content, ll_new_mesg;
        private View view_divider;

        private AnnouncementHolder(@NonNull View itemView) {
            super(itemView);
            tv_mesg = itemView.findViewById(R.id.tv_mesg);
            tv_mesg.setTypeface(mRegular);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_date.setTypeface(mRegular);
            ivPic = itemView.findViewById(R.id.iv_pic);
            tv_new_mesg = itemView.findViewById(R.id.tv_new_mesg);
            tv_new_mesg.setTypeface(mRegular);
            ll_new_mesg = itemView.findViewById(R.id.ll_new_mesg);
            ll_content = itemView.findViewById(R.id.ll_content);
            view_divider = itemView.findViewById(R.id.view_divider);
            tv_date_view = itemView.findViewById(R.id.tv_date_view);
            tv_date_view.setTypeface(mRegular);
        }
    }

    /**
     * Lookups are wrapped in a try, so a missing view id prints a stack trace instead of stopping
     * holder creation.
     */
    private class AnnouncementsHolder extends RecyclerView.ViewHolder {
        private TextView tv_mesg, tv_date, tv_date_view, tv_new_mesg, tv_title;
        private ProgressBar progressBar1;
        private ImageView ivPic;
        private LinearLayout ll_new_mesg, ll_content;
        private View view_divider;

        private AnnouncementsHolder(@NonNull View itemView) {
            super(itemView);
            try {
                tv_mesg = itemView.findViewById(R.id.tv_mesg);
                tv_mesg.setTypeface(mRegular);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_date.setTypeface(mRegular);
                ivPic = itemView.findViewById(R.id.iv_pic);
                tv_new_mesg = itemView.findViewById(R.id.tv_new_mesg);
                tv_new_mesg.setTypeface(mRegular);
                ll_new_mesg = itemView.findViewById(R.id.ll_new_mesg);
                ll_content = itemView.findViewById(R.id.ll_content);
                view_divider = itemView.findViewById(R.id.view_divider);
                tv_date_view = itemView.findViewById(R.id.tv_date_view);
                tv_date_view.setTypeface(mRegular);
                tv_title = itemView.findViewById(R.id.tv_title);
                // Bold style is applied on top of the regular typeface for the announcement title.
                tv_title.setTypeface(mRegular, Typeface.BOLD);
                progressBar1 = itemView.findViewById(R.id.progressBar1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The message HTML is bound into tv_username, which is looked up from tv_userName.
     */
    private class TransHolder extends RecyclerView.ViewHolder {
        private TextView tv_username, tv_date_view, tv_new_mesg, tv_viewhistory, tv_date, tv_title, tv_mesg;
        private LinearLayout ll_new_mesg, ll_content;
        private ImageView ivPic;

        private TransHolder(@NonNull View itemView) {
            super(itemView);
            tv_username = itemView.findViewById(R.id.tv_userName);
            tv_username.setTypeface(mRegular);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_date.setTypeface(mRegular);
            ivPic = itemView.findViewById(R.id.iv_profilepic);
            tv_date_view = itemView.findViewById(R.id.tv_date_view);
            tv_date_view.setTypeface(mRegular);
            tv_new_mesg = itemView.findViewById(R.id.tv_new_mesg);
            tv_new_mesg.setTypeface(mRegular);
            ll_new_mesg = itemView.findViewById(R.id.ll_new_mesg);
            ll_content = itemView.findViewById(R.id.ll_content);
            tv_viewhistory = itemView.findViewById(R.id.tv_viewhistory);
            tv_viewhistory.setTypeface(mRegular);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            tv_mesg = itemView.findViewById(R.id.tv_mesg);
            tv_mesg.setTypeface(mRegular);
        }
    }

    /**
     * Html calls getDrawable for each img source. It returns an empty placeholder at once and
     * starts LoadFromUriAsyncTask to fill it, passing the row position so a finished image can be
     * recorded in hashMap.
     */
    private class PicassoImageGetter implements Html.ImageGetter {
        private final TextView mTextView;
        private int pos;
        private Context mContext;

        public PicassoImageGetter(TextView textView, int pos, Context mContext) {
            this.mTextView = textView;
            this.pos = pos;
            this.mContext = mContext;
        }

        @Override
        public Drawable getDrawable(String source) {
            try {
                // Empty or relative sources such as "images/a.png" return null, so no image is
                // drawn for them; only sources with a scheme, such as https, go on to load.
                if (TextUtils.isEmpty(source)) {
                    return null;
                }

                Uri uri = Uri.parse(source);
                if (uri.isRelative()) {
                    return null;
                }

                // The placeholder starts with no bitmap and zero bounds, so it takes no space in
                // the text until the image arrives.
                URLDrawable urlDrawable = new URLDrawable(mTextView.getResources(), null);
                LoadFromUriAsyncTask loadFromUriAsyncTask = new LoadFromUriAsyncTask(mTextView, urlDrawable, pos, mContext);
                loadFromUriAsyncTask.execute(uri);
                return urlDrawable;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * The background step only turns the Uri into a string; the real fetch is a Glide request
     * started in onPostExecute on the UI thread. The text view is held weakly so a pending task
     * does not keep a discarded row alive.
     */
    private class LoadFromUriAsyncTask extends AsyncTask<Uri, Void, String> {
        private WeakReference<TextView> mTextViewRef;
        private URLDrawable mUrlDrawable;
        private RequestManager mImageUtils;
        private int pos;

        private LoadFromUriAsyncTask(TextView textView, URLDrawable urlDrawable, int pos, Context mContext) {
            try {
                // Glide requests are bound to the text view's context.
                mImageUtils = GlideApp.with(textView.getContext());
                mTextViewRef = new WeakReference<>(textView);
                mUrlDrawable = urlDrawable;
                this.pos = pos;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Uri... sources) {
            try {
                return sources[0].toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String path) {
            // A null path means doInBackground failed, so there is nothing to load.
            if (path == null) {
                return;
            }
            try {
                // Skips the load when the text view has already been collected.
                if (mTextViewRef.get() == null) {
                    return;
                }

                // submit() loads into a future instead of a view, so this listener is where the
                // bitmap gets used; a failed load leaves the placeholder empty.
                mImageUtils.asBitmap().load(path).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            // If the view was collected after the check above, this is null, the
                            // exception is caught and the placeholder stays empty.
                            TextView t = mTextViewRef.get();
                            mUrlDrawable.mDrawable = new BitmapDrawable(
                                    t.getResources(), resource);

                            // Scale the image to the text view's width, keeping its aspect ratio
                            int width = t.getWidth();
                            // A 400x200 bitmap gives a ratio of 0.5, so a view 1000 wide gets
                            // height 500. A view not yet laid out has width 0, which gives 0x0
                            // bounds.
                            float aspectRatio = 1.0f * mUrlDrawable.mDrawable.getIntrinsicHeight() / mUrlDrawable.mDrawable.getIntrinsicWidth();
                            int height = Math.round(width * aspectRatio);
                            // Both drawables get the same bounds: the text layout sizes the span
                            // from the placeholder's bounds, while drawing is passed on to the
                            // inner drawable, which needs its own.
                            mUrlDrawable.setBounds(0, 0, width, height);
                            mUrlDrawable.mDrawable.setBounds(0, 0, width, height);
                            // Setting the same text again makes the TextView measure and draw its
                            // spans again, so it picks up the new bounds of the placeholder
                            // drawable.
                            // Glide calls back on its own thread: the view is touched on the UI thread.
                            t.post(() -> {
                                t.setText(t.getText());
                                // The position is recorded only after the image is in the text, so
                                // a tap before that does nothing.
                                hashMap.put(pos, path);
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning false lets Glide finish the request normally.
                        return false;
                    }
                }).submit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Placeholder handed back to Html; it draws nothing until the loaded BitmapDrawable is placed
     * in mDrawable, then passes drawing on to it.
     */
    private class URLDrawable extends BitmapDrawable {
        private Drawable mDrawable;

        private URLDrawable(Resources resources, Bitmap bitmap) {
            super(resources, bitmap);
        }

        @Override
        public void draw(Canvas canvas) {
            // Before the image arrives, drawing is a no-op.
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }

    /**
     * Opens TransactionDetailsActivity only when transType and ipAddress are both non-empty:
     * transType goes in as the receipt, and ipAddress goes in as both currency type and title. The
     * currency is looked up by ipAddress first, then by cType, and the "ctype" extra is left out
     * when neither lookup finds one.
     */
    private void showTransfers(LoginNotif loginNotif) {
        try {
            if (loginNotif != null && loginNotif.getTransType() != null && !loginNotif.getTransType().isEmpty()) {
                if (loginNotif.getIpAddress() != null && !loginNotif.getIpAddress().isEmpty()) {
                    String txnReceipt = loginNotif.getTransType();

                    String cType = loginNotif.getTransType();
                    if (cType == null || TextUtils.isEmpty(cType)) {
                        cType = "evr";
                    }

                    Intent intent12 = new Intent(mContext, TransactionDetailsActivity.class);
                    intent12.putExtra("receipt", txnReceipt);
                    intent12.putExtra("currencyType", loginNotif.getIpAddress());

                    intent12.putExtra("title", loginNotif.getIpAddress());
                    // First lookup uses the ipAddress value; the by-name lookup runs only when
                    // this returns null.
                    CurrencyType curencyTrans = dbHelper.getCurencyTrans(loginNotif.getIpAddress());
                    if (curencyTrans != null) {
                        intent12.putExtra("ctype", curencyTrans);
                    } else {
                        CurrencyType curencyTransByName = dbHelper.getCurencyTransByName(cType);
                        if (curencyTransByName != null) {
                            intent12.putExtra("ctype", curencyTransByName);
                        }
                    }

                    startActivity(intent12);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing when no dialog exists or it is not showing.
     */
    private void dismissDialog() {
        try {
            if (picZoomDialog != null && picZoomDialog.isShowing()) {
                picZoomDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes any open zoom dialog first, so only one is tracked and shown at a time.
     */
    private void showPic(String url) {
        try {
            dismissDialog();
            picZoomDialog = new PicZoomDialog(mContext, url);
            picZoomDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleans up the dialog, the receiver registered in onCreate and the read-marking worker.
        super.onDestroy();
        try {
            dismissDialog();
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyLogin);
            if (thread != null) {
                if (thread.isAlive()) {
                    // Interrupting only sets the worker's flag; a database call already running is
                    // not stopped by it.
                    thread.interrupt();
                }
                thread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Refreshes the shortcut each time the screen goes to the background.
            Util.updateShorcut(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same exit animation as the home row.
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
