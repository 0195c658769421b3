/*
 * Defines a WalletTypes table, keyed by an autoincrement id, with columns for a wallet id, type,
 * name and user id, together with its CREATE and DROP statements.
 */
package com.mellevik.org.database;

import android.provider.BaseColumns;

public class WalletTypes implements BaseColumns {
    public static final String TABLE_NAME = "WalletTypes";
    public static final String COLUMN_ID = "_id";
    /**
     * walletId is INTEGER defaulting to 0, and nothing here makes it unique, so the same wallet id
     * can appear in several rows.
     */
    public static final String COLUMN_WALLET_ID ="walletId";
    public static final String COLUMN_WALLET_TYPE ="walletType";
    public static final String COLUMN_WALLET_NAME ="walletName";
    public static final String COLUMN_USERID ="userId";


    public static final String SQL_CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME+ " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_WALLET_ID + " INTEGER DEFAULT 0, "
            + COLUMN_WALLET_TYPE + " TEXT, "
            + COLUMN_WALLET_NAME + " TEXT, "
            + COLUMN_USERID + " TEXT)";

    public static final String SQL_DROP_PROFILE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
