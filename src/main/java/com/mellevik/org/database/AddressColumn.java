/*
 * Defines the SQLite schema of the AddressBook table: the table name, the exact column strings
 * that queries and ContentValues keys must match, and the CREATE and DROP statements built from
 * them. The CREATE string has no IF NOT EXISTS, so running it on a database that already has the
 * table fails unless SQL_DROP_PROFILE runs first.
 */
package com.mellevik.org.database;

import android.provider.BaseColumns;

public class AddressColumn implements BaseColumns {
    public static final String TABLE_NAME = "AddressBook";
    /**
     * Holds the same value as BaseColumns._ID, which is the row id column name Android cursor
     * adapters look for.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EVRADDRESS ="evrAddress";
    public static final String COLUMN_NAME ="userwalletname";
    public static final String COLUMN_USERID ="userId";
    public static final String COLUMN_ISWALLET ="isWallet";
    public static final String COLUMN_WALLET_NAME ="walletName";
    public static final String COLUMN_CURRENCY_TYPE ="currencyType";
    public static final String COLUMN_WALLET_ID ="walletId";
    public static final String COLUMN_WEB_ID ="webId";
    public static final String COLUMN_IS_ERC20 ="isERC20";
    public static final String COLUMN_IS_MOBILE ="isMobile";

    /**
     * This column and COLUMN_EVRADDRESS are created as two separate columns. Only this "address"
     * column is UNIQUE, so a second row with the same address breaks the constraint, while
     * evrAddress values may repeat.
     */
    public static final String COLUMN_EVRADDRESS1 ="address";

    public static final String SQL_CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME+ " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_EVRADDRESS1 + " TEXT UNIQUE, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_USERID + " TEXT, "
            + COLUMN_ISWALLET + " INTEGER DEFAULT 0, "
            + COLUMN_WALLET_NAME + " TEXT DEFAULT 'EVR', "
            + COLUMN_CURRENCY_TYPE + " TEXT DEFAULT 'Mellevik', "
            + COLUMN_WALLET_ID + " TEXT, "
            + COLUMN_WEB_ID + " TEXT, "
            + COLUMN_IS_ERC20 + " INTEGER DEFAULT 0, "
            + COLUMN_IS_MOBILE + " INTEGER DEFAULT 0, "
            + COLUMN_EVRADDRESS + " TEXT)";

    public static final String SQL_DROP_PROFILE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
