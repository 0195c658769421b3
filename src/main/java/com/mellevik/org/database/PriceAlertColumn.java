/*
 * Declares the PriceAlert table: its name, column strings and the SQL to create and drop it. Each
 * row ties a wallet and an alert amount to a price-direction flag, an option value and two on/off
 * switches. CREATE has no IF NOT EXISTS, so the drop must come first when the table is rebuilt.
 */
package com.mellevik.org.database;

import android.provider.BaseColumns;

public class PriceAlertColumn implements BaseColumns {
    public static final String TABLE_NAME = "PriceAlert";
    public static final String COLUMN_ID = "_id";
    /**
     * walletId is an INTEGER column defaulting to 0, so a row inserted without it holds 0 rather
     * than NULL.
     */
    public static final String COLUMN_WALLET_ID ="walletId";
    public static final String COLUMN_WALLET_TYPE ="walletType";
    public static final String COLUMN_WALLET_NAME ="walletName";
    public static final String COLUMN_WALLET_LOGO ="walletLogo";
    /**
     * alertAmount is TEXT, so comparing it with a price inside SQL would be a string comparison.
     * It must be parsed before any numeric check.
     */
    public static final String COLUMN_ALERT_AMOUNT ="alertAmount";
    public static final String COLUMN_IS_PRICE_ABOVE ="isPriceAbove";
    /**
     * isAlertOn and isWalletOn default to 1, while isPriceAbove and alertOption default to 0. An
     * insert that sets only the wallet and the amount therefore gets 1 in both switches and 0 in
     * the other two flags.
     */
    public static final String COLUMN_IS_ALERT_ON ="isAlertOn";
    public static final String COLUMN_ALERT_OPTION ="alertOption";
    public static final String COLUMN_USERID ="userId";
    public static final String COLUMN_WEB_ID ="webId";
    /**
     * The stored column string is currencySymbol, so queries must use that string rather than
     * anything taken from the constant's name.
     */
    public static final String COLUMN_CURRENCY_TYPE ="currencySymbol";
    public static final String COLUMN_IS_WALLET_ON ="isWalletOn";
    public static final String COLUMN_CURRENCY_ICON ="currencyIcon";

    public static final String SQL_CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME+ " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_WALLET_ID + " INTEGER DEFAULT 0, "
            + COLUMN_WALLET_TYPE + " TEXT, "
            + COLUMN_WALLET_NAME + " TEXT, "
            + COLUMN_WALLET_LOGO + " TEXT, "
            + COLUMN_ALERT_AMOUNT + " TEXT, "
            + COLUMN_IS_PRICE_ABOVE + " INTEGER DEFAULT 0, "
            + COLUMN_IS_ALERT_ON + " INTEGER DEFAULT 1, "
            + COLUMN_ALERT_OPTION + " INTEGER DEFAULT 0, "
            + COLUMN_USERID + " TEXT, "
            + COLUMN_WEB_ID + " TEXT, "
            + COLUMN_CURRENCY_TYPE + " TEXT, "
            + COLUMN_IS_WALLET_ON + " INTEGER DEFAULT 1, "
            + COLUMN_CURRENCY_ICON + " TEXT)";



    public static final String SQL_DROP_PROFILE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
