/*
 * Defines the WalletTypesColumn table. It has the same wallet id, type, name and user fields as
 * the WalletTypes table in this package, plus an ERC20 flag, a logo and an admin-blocked flag, and
 * comes with CREATE and DROP statements.
 */
package com.mellevik.org.database;

import android.provider.BaseColumns;

public class WalletTypesColumn implements BaseColumns {
    public static final String TABLE_NAME = "WalletTypesColumn";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_WALLET_ID ="walletId";
    public static final String COLUMN_WALLET_TYPE ="walletType";
    public static final String COLUMN_WALLET_NAME ="walletName";
    public static final String COLUMN_IS_ERC20 ="isERC20";
    public static final String COLUMN_USERID ="userId";
    public static final String COLUMN_LOGO ="logo";
    /**
     * adminBlocked defaults to 1, unlike isERC20, which defaults to 0. A row inserted without
     * adminBlocked therefore starts with the flag set to 1.
     */
    public static final String COLUMN_IS_ADMIN_BLOCKED ="adminBlocked";


    public static final String SQL_CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME+ " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_WALLET_ID + " INTEGER DEFAULT 0, "
            + COLUMN_WALLET_TYPE + " TEXT, "
            + COLUMN_WALLET_NAME + " TEXT, "
            + COLUMN_IS_ERC20 + " INTEGER DEFAULT 0, "
            + COLUMN_USERID + " TEXT, "
            + COLUMN_LOGO + " TEXT, "
            + COLUMN_IS_ADMIN_BLOCKED + " INTEGER DEFAULT 1)";

    public static final String SQL_DROP_PROFILE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
