/*
 * Describes the CurrencyType table, with one row per currency type holding balances, rates,
 * price-change figures, graph data, wallet details and display flags. The constants are the exact
 * column strings to use in queries and ContentValues. The CREATE string builds the table and
 * SQL_DROP_CURRENCY removes it. The drop must come before CREATE runs again, because CREATE has no
 * IF NOT EXISTS.
 */
package com.mellevik.org.database;

import android.provider.BaseColumns;

public class CurrencyColumn implements BaseColumns {
    public static final String TABLE_NAME = "CurrencyType";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME ="name";
    /**
     * ctype is the UNIQUE column, so the table holds at most one row for each non-null type value,
     * while SQLite still allows several rows whose ctype is NULL. Inserting a type that already
     * exists either fails or replaces the row, depending on the conflict algorithm the caller
     * chooses.
     */
    public static final String COLUMN_TYPE ="ctype";
    /**
     * Balance, rates, totals, change figures, gain and loss are all TEXT. Arithmetic or numeric
     * ordering has to be done after parsing in code, because SQL compares them as strings ('100'
     * before '25').
     */
    public static final String COLUMN_BALANCE ="balance";
    public static final String COLUMN_USD_TOKEN_RATE="usdRate";
    public static final String COLUMN_USD_TOTAL_AMT="usdTotal";
    public static final String COLUMN_TOKEN_RATE ="rate";
    public static final String COLUMN_TOTAL_AMT ="total";
    public static final String COLUMN_CLOGO ="cLogo";
    /**
     * Rows inserted without this column get the default colour string '#40909D'. An insert that
     * explicitly puts null stores NULL instead of the default.
     */
    public static final String COLUMN_COLOR_CODE ="colorCode";
    public static final String COLUMN_TRANS_FEE ="transFee";
    public static final String COLUMN_WALLETADDRESS ="walletAddress";
    public static final String COLUMN_CASHWALLET="cashWallet";
    public static final String COLUMN_QRCODE ="qrCode";
    public static final String COLUMN_ISERC20 ="isERC20";
    public static final String COLUMN_WALLET_ID ="walletId";
    /**
     * isDefault, along with cashWallet, isERC20, isFav, isWidget, isInActive and the two coin
     * status columns, is an INTEGER flag. Each becomes 0 when an insert leaves it out.
     */
    public static final String COLUMN_ISDEFAULT ="isDefault";
    public static final String COLUMN_CHANGE_1HR ="change1hr";
    public static final String COLUMN_CHANGE_24HR ="change24hr";
    public static final String COLUMN_CHANGE_7D ="change7d";
    public static final String COLUMN_WALLET_COLOR ="walletColor";
    public static final String COLUMN_GAIN ="gain";
    public static final String COLUMN_LOSS ="loss";
    public static final String COLUMN_ISFAV ="isFav";
    public static final String COLUMN_RANK ="rank";
    public static final String COLUMN_GRAPH_1HR ="graph1hr";
    public static final String COLUMN_GRAPH_24HR ="graph24hr";
    public static final String COLUMN_GRAPH_7D ="graph7d";
    public static final String COLUMN_ISWIDGET ="isWidget";
    public static final String COLUMN_ISINACTIVE ="isInActive";
    /**
     * The stored column string is coinWithdrawStatus, whatever the constant is called, and SQL
     * written by hand must use that string.
     */
    public static final String COIN_WITHDRAW_STSTUS ="coinWithdrawStatus";
    public static final String COIN_DEPOSIT_STATUS ="coinDepositStatus";

    /**
     * The table's column order follows this string, not the order of the constants; for example,
     * cashWallet comes before walletAddress here. This matters for code that reads cursor columns
     * by index or inserts without a column list.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME+ " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_TYPE + " TEXT UNIQUE, "
            + COLUMN_BALANCE + " TEXT, "
            + COLUMN_USD_TOKEN_RATE + " TEXT, "
            + COLUMN_USD_TOTAL_AMT + " TEXT, "
            + COLUMN_TOKEN_RATE + " TEXT, "
            + COLUMN_TOTAL_AMT + " TEXT, "
            + COLUMN_CLOGO + " TEXT, "
            + COLUMN_COLOR_CODE + " TEXT DEFAULT '#40909D', "
            + COLUMN_TRANS_FEE + " TEXT, "
            + COLUMN_CASHWALLET + " INTEGER DEFAULT 0, "
            + COLUMN_WALLETADDRESS + " TEXT, "
            + COLUMN_QRCODE + " TEXT, "
            + COLUMN_ISERC20 + " INTEGER DEFAULT 0, "
            + COLUMN_WALLET_ID + " TEXT, "
            + COLUMN_ISDEFAULT + " INTEGER DEFAULT 0, "
            + COLUMN_CHANGE_1HR + " TEXT, "
            + COLUMN_CHANGE_24HR + " TEXT, "
            + COLUMN_CHANGE_7D + " TEXT, "
            + COLUMN_WALLET_COLOR + " TEXT, "
            + COLUMN_GAIN + " TEXT, "
            + COLUMN_LOSS + " TEXT, "
            + COLUMN_ISFAV + " INTEGER DEFAULT 0, "
            + COLUMN_RANK + " TEXT, "
            + COLUMN_GRAPH_1HR + " TEXT, "
            + COLUMN_GRAPH_24HR + " TEXT, "
            + COLUMN_GRAPH_7D + " TEXT, "
            + COLUMN_ISWIDGET + " INTEGER DEFAULT 0, "
            + COLUMN_ISINACTIVE + " INTEGER DEFAULT 0, "
            + COIN_WITHDRAW_STSTUS + " INTEGER DEFAULT 0, "
            + COIN_DEPOSIT_STATUS + " INTEGER DEFAULT 0)";



    /**
     * Removes the table with all its rows. IF EXISTS makes it a no-op on a database that never had
     * the table.
     */
    public static final String SQL_DROP_CURRENCY = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
