/*
 * Defines the LoginNotif table schema: its column strings and the statements that create and drop
 * it. Each row holds a notification message with device, location, IP and time details, client
 * branding, a read flag and reward-related fields. Callers must use these strings as column keys.
 * They must also drop the table before running the CREATE statement again, because it has no IF
 * NOT EXISTS.
 */
package com.mellevik.org.database;

import android.provider.BaseColumns;

public class LoginNotifColumns implements BaseColumns {
    public static final String TABLE_NAME = "LoginNotif";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MESG ="message";
    public static final String COLUMN_USER_NAME ="userName";
    public static final String COLUMN_USER_ROLE ="userRole";
    public static final String COLUMN_MESG_TYPE ="mesgType";
    public static final String COLUMN_DEVICE ="device";
    /**
     * location is declared INTEGER, so SQLite's type affinity converts text that looks numeric
     * into an integer and keeps any other text as it is.
     */
    public static final String COLUMN_LOCATION ="location";
    public static final String COLUMN_IP_ADDRESS ="ipAddress";
    public static final String COLUMN_DATE_TIME ="dateTime";
    public static final String COLUMN_CLIENT_LOGO ="clientLogo";
    public static final String COLUMN_CLIENT_TITLE ="clientTitle";
    public static final String COLUMN_CARE_NO ="careNo";
    /**
     * isRead and isRedeem start at 0 for any row inserted without them.
     */
    public static final String COLUMN_IS_READ ="isRead";
    /**
     * timeMillis is INTEGER while dateTime is TEXT, so only timeMillis gives numeric time ordering
     * in SQL.
     */
    public static final String COLUMN_TIME_MIIIS ="timeMillis";
    public static final String COLUMN_MEDIA_TYPE = "mediaType";
    public static final String COLUMN_AC_USERID = "acUserId";
    public static final String COLUMN_IS_REDEEM = "isRedeem";

    public static final String COLUMN_TRANS_TYPE = "transType";
    /**
     * The stored column string is "isERC", not the "isERC20" used by the other tables in this
     * package, so one shared key string cannot address this column in all of them.
     */
    public static final String COLUMN_IS_ERC20 = "isERC";
    public static final String COLUMN_REWARDS_ID = "rewardsId";


    public static final String SQL_CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME+ " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_MESG_TYPE + " TEXT, "
            + COLUMN_DEVICE + " TEXT, "
            + COLUMN_LOCATION + " INTEGER, "
            + COLUMN_IP_ADDRESS + " TEXT, "
            + COLUMN_DATE_TIME + " TEXT, "
            + COLUMN_CLIENT_LOGO + " TEXT, "
            + COLUMN_CLIENT_TITLE + " TEXT, "
            + COLUMN_CARE_NO + " TEXT, "
            + COLUMN_IS_READ + " INTEGER DEFAULT 0, "
            + COLUMN_TIME_MIIIS + " INTEGER, "
            + COLUMN_MESG + " TEXT, "
            + COLUMN_USER_NAME + " TEXT, "
            + COLUMN_USER_ROLE + " TEXT, "
            + COLUMN_MEDIA_TYPE + " INTEGER DEFAULT 0, "
            + COLUMN_AC_USERID + " TEXT, "
            + COLUMN_IS_REDEEM + " INTEGER DEFAULT 0, "
            + COLUMN_TRANS_TYPE + " TEXT, "
            + COLUMN_IS_ERC20 + " INTEGER DEFAULT 0, "
            + COLUMN_REWARDS_ID + " TEXT)";

    public static final String SQL_DROP_PROFILE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
