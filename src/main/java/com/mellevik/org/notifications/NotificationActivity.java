/*
 * onCreate reads the launch extras, may send the user to sign-in and stop, and otherwise builds
 * the views and registers a local broadcast receiver. Both onResume and that receiver call
 * loadNotifications, which reads the thread rows from the database helper and hands them to the
 * adapter. The adapter keeps its own copy of the list and binds each row's title, message, date,
 * unread badge and logo. Order matters: getExtras must run before the shortcut check, and init
 * must run before any reload. loadNotifications returns early while dbHelper or adapter is still
 * null, which is the case after the sign-in redirect.
 */
package com.mellevik.org.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellevik.org.ChatScreenActivity;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.model.LoginNotif;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Inbox: one row per notification thread (LoginNotif rows grouped by client title, with the
 * latest message and the unread count). A row opens the thread in ChatScreenActivity. The list is
 * reloaded on resume and whenever the push service announces a new notification. Opened from the
 * app shortcut ("isFromShortcut") without a loaded profile, it goes to the sign-in page instead.
 */
public class NotificationActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    /**
     * Holds the activity itself; it is used for preferences, Glide and the Intents built here.
     */
    private Context mContext;
    /**
     * Loaded once in init and reused by every row holder, so holders must be created after init
     * runs.
     */
    private Typeface msemibold, mRegular;
    private MellevikDbHelper dbHelper;
    private TextView tv_empty;
    private NotificationAdapter adapter;
    /**
     * Set only by getExtras and read once in onCreate.
     */
    private boolean isFromShortcut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_notification);
        try {
            mContext = NotificationActivity.this;
            Util.setLocale(mContext);
            getExtras();
            // Redirects only for a shortcut launch while the "isProfile" preference reads false. A
            // normal launch skips this check even when no profile is stored.
            if (isFromShortcut && !Util.getBooleanValuePreferences(mContext, "isProfile")) {
                Intent intent = new Intent(mContext, SignInMellevikAccount.class);
                // NEW_TASK together with CLEAR_TASK removes the existing task, so pressing back
                // from sign-in cannot return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                // Returning here skips init and the receiver registration, so dbHelper and adapter
                // stay null. The guard in loadNotifications and the try block in onDestroy cover
                // that state.
                return;
            }
            init();
            // Registered after init so a broadcast always finds the adapter ready. The action
            // string must match the one the sender uses, or the inbox will not refresh live.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyInbox,
                    new IntentFilter("com.mellevik.org.fragment.Login"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        // Only the presence of the key counts, not its value; an extra of "isFromShortcut" = false
        // still sets the flag to true.
        if (extras != null && extras.containsKey("isFromShortcut")) {
            isFromShortcut = true;
        }
    }

    private void init() {
        msemibold = Util.getSemiBold(mContext);
        mRegular = Util.getRegular(mContext);
        dbHelper = MellevikApplication.getDBInstance();

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTypeface(msemibold);
        tv_title.setText(Util.getStringResourceByName(mContext, R.string.alerts));
        findViewById(R.id.ll_home).setOnClickListener(this);

        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_empty.setTypeface(mRegular);
        tv_empty.setText(Util.getStringResourceByName(mContext, R.string.notif_inbox_empty));

        RecyclerView rv_notifications = (RecyclerView) findViewById(R.id.rv_notifications);
        rv_notifications.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts empty; it gets its first rows in the onResume that follows onCreate.
        adapter = new NotificationAdapter();
        rv_notifications.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume updates the unread counts after the user comes back from a
        // thread.
        loadNotifications();
    }

    private void loadNotifications() {
        try {
            // Skips the reload in the redirected state described in onCreate.
            if (dbHelper == null || adapter == null) {
                return;
            }
            List<LoginNotif> threads = dbHelper.getNotifications();
            adapter.setItems(threads);
            // The empty-inbox text shows both for a null result and for an empty list; the adapter
            // treats null as empty too.
            tv_empty.setVisibility(threads == null || threads.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openThread(LoginNotif loginNotif) {
        try {
            Intent intent = new Intent(mContext, ChatScreenActivity.class);
            intent.putExtra("loginNotif", loginNotif);
            // The unread count is passed as its own extra alongside the whole notification object.
            intent.putExtra("unreadCount", loginNotif.getUnreadCount());
            // This check only rejects null, so an empty logo string is still passed on, unlike the
            // row binding, which also rejects empty strings.
            if (loginNotif.getClientLogo() != null) {
                intent.putExtra("profilePic", loginNotif.getClientLogo());
            }
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // ll_home is the only view that has this activity as its click listener.
        if (v.getId() == R.id.ll_home) {
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyInbox);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the contents of the Intent and simply reloads the whole list from the database.
     */
    private final BroadcastReceiver notifyInbox = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNotifications();
        }
    };

    private class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotifHolder> {

        /**
         * The adapter's own list. It is replaced as a whole by setItems and is never shared with
         * the caller.
         */
        private final List<LoginNotif> items = new ArrayList<>();

        void setItems(List<LoginNotif> threads) {
            // Clearing first means a null result empties the list instead of leaving stale threads
            // on screen.
            items.clear();
            if (threads != null) {
                items.addAll(threads);
            }
            // Rebinds every row, since the new list is not compared with the old one.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public NotifHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notification_thread, parent, false);
            return new NotifHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull NotifHolder holder, int position) {
            try {
                final LoginNotif loginNotif = items.get(position);
                holder.tv_thread_title.setText(loginNotif.getClientTitle());
                String mesg = loginNotif.getMesg();
                // The message is rendered as HTML, so tags show as formatting. A null message
                // becomes empty text.
                holder.tv_thread_mesg.setText(mesg != null ? Html.fromHtml(mesg) : "");
                String dateTime = loginNotif.getDateTime();
                holder.tv_thread_date.setText(dateTime != null ? DateUtil.getNotifDate(dateTime) : "");
                int unread = loginNotif.getUnreadCount();
                // The badge shows only for a positive count: 3 shows "3", while 0 hides it.
                if (unread > 0) {
                    holder.tv_thread_count.setVisibility(View.VISIBLE);
                    holder.tv_thread_count.setText(String.valueOf(unread));
                } else {
                    holder.tv_thread_count.setVisibility(View.GONE);
                }
                String logo = loginNotif.getClientLogo();
                if (logo != null && !TextUtils.isEmpty(logo)) {
                    Glide.with(mContext).load(logo).into(holder.iv_thread_logo);
                } else {
                    // Setting the placeholder here also replaces any logo left on a recycled
                    // holder by an earlier row.
                    holder.iv_thread_logo.setImageResource(R.drawable.account_inbox_logo);
                }
                // The listener is set again on every bind with the item captured at that time, so
                // a recycled holder opens the thread it currently shows.
                holder.itemView.setOnClickListener(v -> openThread(loginNotif));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the views and sets their typefaces once per holder, not on every bind.
         */
        class NotifHolder extends RecyclerView.ViewHolder {
            final ImageView iv_thread_logo;
            final TextView tv_thread_title, tv_thread_mesg, tv_thread_date, tv_thread_count;

            NotifHolder(View itemView) {
                super(itemView);
                iv_thread_logo = (ImageView) itemView.findViewById(R.id.iv_thread_logo);
                tv_thread_title = (TextView) itemView.findViewById(R.id.tv_thread_title);
                tv_thread_title.setTypeface(msemibold);
                tv_thread_mesg = (TextView) itemView.findViewById(R.id.tv_thread_mesg);
                tv_thread_mesg.setTypeface(mRegular);
                tv_thread_date = (TextView) itemView.findViewById(R.id.tv_thread_date);
                tv_thread_date.setTypeface(mRegular);
                tv_thread_count = (TextView) itemView.findViewById(R.id.tv_thread_count);
                tv_thread_count.setTypeface(msemibold);
            }
        }
    }
}
