/*
 * Defines the Profile table, which stores a user's account record: contact and identity fields,
 * bank details, token and currency figures, and package and backup data. Each constant is the
 * exact column string for queries and ContentValues. The two SQL strings create and drop the
 * table, and the drop must run before re-creation because CREATE has no IF NOT EXISTS.
 */
package com.mellevik.org.database;

import android.provider.BaseColumns;

public class ProfileColumns implements BaseColumns {
    public static final String TABLE_NAME = "Profile";
    public static final String COLUMN_ID = "_id";
    /**
     * email is UNIQUE, so the table holds at most one row per email. A second insert with the same
     * email breaks the constraint, and the result depends on the caller's conflict algorithm.
     * Several rows with a NULL email are still allowed.
     */
    public static final String COLUMN_EMAIL ="email";
    /**
     * The stored column string is "name", while the matching COLUMN_LAST_NAME is stored as
     * "lastName".
     */
    public static final String COLUMN_FIRST_NAME ="name";
    public static final String COLUMN_LAST_NAME ="lastName";
    public static final String COLUMN_NUMBER ="number";
    /**
     * user_status is INTEGER with no default, so a row inserted without it holds NULL, not 0.
     */
    public static final String COLUMN_USER_STATUS ="user_status";
    /**
     * tokens, price, tokenrate and memshipfee are TEXT, so SQL ORDER BY compares them as strings
     * ('100' before '25'). Parse them in code before doing arithmetic.
     */
    public static final String COLUMN_TOKEN ="tokens";
    public static final String COLUMN_CURRENCY_SYMBOL ="currency_symbol";
    public static final String COLUMN_CURRENCY ="currency";
    public static final String COLUMN_PRICE ="price";
    public static final String COLUMN_TOKEN_RATE ="tokenrate";
    public static final String COLUMN_PROFILE_PIC ="profilepic";
    public static final String COLUMN_DOB ="dob";
    public static final String COLUMN_REG_DATE ="regdate";
    public static final String COLUMN_IDTYPE ="idtype";
    public static final String COLUMN_IDNUMBER ="idnumber";
    public static final String COLUMN_ACNO ="accountno";
    public static final String COLUMN_ACNAME ="accountname";
    public static final String COLUMN_BANKNAME ="bankname";
    public static final String COLUMN_BRANCHNAME ="branchname";
    public static final String COLUMN_SWIFTCODE ="swiftcode";
    public static final String COLUMN_QRCODE ="qrcode";
    public static final String COLUMN_ETH_ADDRESS ="eth_address";
    public static final String COLUMN_MEMSHIP_FEE ="memshipfee";
    public static final String COLUMN_USER_PACKAGE ="userPackage";
    public static final String COLUMN_LAST_BACKUP ="lastBackup";
    /**
     * totalBTotal defaults to the string '0', so a new profile row has a parseable zero here even
     * when no value is given.
     */
    public static final String COLUMN_TOTAL_BLOCKED_TOKENS ="totalBTotal";
    public static final String COLUMN_USER_ID ="userId";

    /**
     * lastName is placed near the end of the CREATE list, after lastBackup, and userId comes last.
     * Cursor column positions therefore do not follow the order of the constants.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME+ " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_EMAIL + " TEXT UNIQUE, "
            + COLUMN_USER_STATUS + " INTEGER, "
            + COLUMN_NUMBER + " TEXT, "
            + COLUMN_FIRST_NAME + " TEXT, "
            + COLUMN_TOKEN + " TEXT, "
            + COLUMN_CURRENCY_SYMBOL + " TEXT, "
            + COLUMN_CURRENCY + " TEXT, "
            + COLUMN_PRICE + " TEXT, "
            + COLUMN_TOKEN_RATE + " TEXT, "
            + COLUMN_PROFILE_PIC + " TEXT, "
            + COLUMN_DOB + " TEXT, "
            + COLUMN_REG_DATE + " TEXT, "
            + COLUMN_IDTYPE + " TEXT, "
            + COLUMN_IDNUMBER + " TEXT, "
            + COLUMN_ACNO + " TEXT, "
            + COLUMN_ACNAME + " TEXT, "
            + COLUMN_BANKNAME + " TEXT, "
            + COLUMN_BRANCHNAME + " TEXT, "
            + COLUMN_SWIFTCODE + " TEXT, "
            + COLUMN_QRCODE + " TEXT, "
            + COLUMN_ETH_ADDRESS + " TEXT, "
            + COLUMN_MEMSHIP_FEE + " TEXT, "
            + COLUMN_USER_PACKAGE + " TEXT, "
            + COLUMN_LAST_BACKUP + " TEXT, "
            + COLUMN_LAST_NAME + " TEXT, "
            + COLUMN_TOTAL_BLOCKED_TOKENS + " TEXT DEFAULT '0', "
            + COLUMN_USER_ID + " TEXT)";

    public static final String SQL_DROP_PROFILE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
