/*
 * Holds the schema of the table named Rechargee: its column strings and the statements that create
 * and drop it. Each row records one order with operator, number, amount, country, currency and
 * rate figures, sender details, a logo, an API name and status fields. The stored table name is
 * the literal string here, so changing it would point queries at a table that existing databases
 * do not have. CREATE has no IF NOT EXISTS, so the drop must run first when rebuilding.
 */
package com.mellevik.org.database;

import android.provider.BaseColumns;

public class RechargeColumn implements BaseColumns {
    public static final String TABLE_NAME = "Rechargee";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_ID ="userId";
    /**
     * orderNo is UNIQUE, so saving the same order number twice breaks the constraint, and the
     * insert's conflict algorithm decides whether it fails or replaces. Rows with a NULL orderNo
     * are not limited.
     */
    public static final String COLUMN_ORDER_NO ="orderNo";
    public static final String COLUMN_DATE ="orderDate";
    public static final String COLUMN_OPR_ID ="oprId";
    public static final String COLUMN_OPR_NAME ="oprName";
    public static final String COLUMN_NUMBER ="number";
    /**
     * amount, evr and the rate columns are TEXT, so any numeric comparison or ordering must parse
     * them in code. In SQL, '100' sorts before '25'.
     */
    public static final String COLUMN_AMOUNT ="amount";
    public static final String COLUMN_COUNTRY ="country";
    public static final String COLUMN_CURRENCY_TYPE ="currencyType";
    public static final String COLUMN_TOKEN_RATE ="tokenRate";
    public static final String COLUMN_EVR ="evr";
    public static final String COLUMN_CUR_RATE ="curRate";
    public static final String COLUMN_USD_RATE ="usdRate";
    public static final String COLUMN_TRANS_NO ="transNo";
    /**
     * isAdmin has no default and stays NULL when omitted, whereas isRAdmin and rStatus default to
     * 0.
     */
    public static final String COLUMN_IS_ADMIN ="isAdmin";
    public static final String COLUMN_SENDER_NO ="senderNo";
    public static final String COLUMN_SENDER_EMAIL ="senderEmail";
    public static final String COLUMN_AC_NO ="acNo";
    public static final String COLUMN_SENDER_NAME ="senderName";
    public static final String COLUMN_IS_RADMIN ="isRAdmin";
    public static final String COLUMN_RECH_TYPE ="rechType";
    public static final String COLUMN_LOGO ="logo";
    public static final String COLUMN_APINAME ="apiName";
    /**
     * status (TEXT) and rStatus (INTEGER) are separate columns, so updating one leaves the other
     * unchanged.
     */
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_RECH_STATUS ="rStatus";
    public static final String COLUMN_PAYMENT_TYPE ="paymentType";



    /**
     * userId sits in the middle of the CREATE list, after usdRate, so its cursor position differs
     * from the order in which the constants are declared.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME+ " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_ORDER_NO + " TEXT UNIQUE, "
            + COLUMN_DATE + " TEXT, "
            + COLUMN_OPR_ID + " TEXT, "
            + COLUMN_OPR_NAME + " TEXT, "
            + COLUMN_NUMBER + " TEXT, "
            + COLUMN_AMOUNT + " TEXT, "
            + COLUMN_COUNTRY + " TEXT, "
            + COLUMN_CURRENCY_TYPE + " TEXT, "
            + COLUMN_TOKEN_RATE + " TEXT, "
            + COLUMN_EVR + " TEXT, "
            + COLUMN_CUR_RATE + " TEXT, "
            + COLUMN_USD_RATE + " TEXT, "
            + COLUMN_USER_ID + " TEXT, "
            + COLUMN_TRANS_NO + " TEXT, "
            + COLUMN_IS_ADMIN + " INTEGER, "
            + COLUMN_SENDER_NO + " TEXT, "
            + COLUMN_SENDER_EMAIL + " TEXT, "
            + COLUMN_AC_NO + " TEXT, "
            + COLUMN_SENDER_NAME + " TEXT, "
            + COLUMN_IS_RADMIN + " INTEGER DEFAULT 0, "
            + COLUMN_RECH_TYPE + " TEXT, "
            + COLUMN_LOGO + " TEXT, "
            + COLUMN_APINAME + " TEXT, "
            + COLUMN_STATUS + " TEXT, "
            + COLUMN_RECH_STATUS + " INTEGER DEFAULT 0, "
            + COLUMN_PAYMENT_TYPE + " TEXT)";


    public static final String SQL_DROP_PROFILE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
