/*
 * Defines the Transction table, the widest schema in this package. Each row holds message and HTML
 * text, type and payment fields, debit, credit and total amounts, fees, addresses, sender details,
 * status, recharge data and the wallet name. The constants are the exact column strings callers
 * must use, and the literal names, including Transction and recceipt, are the names the database
 * stores. CREATE has no IF NOT EXISTS, so SQL_DROP_PROFILE must run first when the table is
 * rebuilt.
 */
package com.mellevik.org.database;

import android.provider.BaseColumns;

public class TransactionColumn implements BaseColumns {

    public static final String TABLE_NAME = "Transction";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_HTML_MESG = "htmlMesg";
    public static final String COLUMN_TRANS_TYPE ="transType";
    public static final String COLUMN_PAYMENT_TYPE ="paymentType";
    public static final String COLUMN_MESSAGE ="mesg";
    public static final String COLUMN_MSG_TYPE ="mesgType";
    /**
     * The stored column string is "number", which differs from the constant's name.
     */
    public static final String COLUMN_MOBILE_NO ="number";
    public static final String COLUMN_DATE_TIME = "dateTime";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_ICON ="icon";
    public static final String COLUMN_RECEIPT = "recceipt";
    public static final String COLUMN_TRANS_NO = "transNo";
    /**
     * debitAmount and creditAmount default to the string '0', so a row that sets only one of them
     * still has a parseable zero in the other. As TEXT, they sort as strings in SQL ('100' before
     * '25').
     */
    public static final String COLUMN_DEBIT_AMOUNT = "debitAmount";
    public static final String COLUMN_CREDIT_AMOUNT = "creditAmount";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_EVR_ADDRESS = "evrAddress";
    public static final String COLUMN_EVR_VALUE = "evrValue";
    public static final String COLUMN_TOTAL_TRANS_AMOUNT = "totalTransAmount";
    public static final String COLUMN_CURRENCY_SYMBOL = "currencySymbol";
    public static final String COLUMN_TRANS_FEE = "transFee";
    /**
     * priority is INTEGER with no default, so it is NULL when an insert omits it. NULLs come first
     * in an ascending ORDER BY in SQLite.
     */
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_IS_READ = "isRead";
    public static final String COLUMN_IS_APP = "isApp";
    public static final String COLUMN_SENDER_NAME = "senderName";
    public static final String COLUMN_DESCRIPTION="description";
    public static final String COLUMN_BLOCKED_TOTAL="blockedTotal";
    public static final String COLUMN_IS_BLOCKED_TOKENS="isBlockedToken";
    public static final String COLUMN_EMAIL ="email";
    public static final String COLUMN_TRANS_STATUS ="transStatus";
    /**
     * timeMillis is INTEGER, unlike the TEXT dateTime column, so numeric time ordering in SQL
     * needs this column.
     */
    public static final String COLUMN_TIME_MILLIS ="timeMillis";
    public static final String COLUMN_AC_USERID ="acUserId";
    /**
     * currencyType defaults to lower-case 'evr' while walletName defaults to upper-case 'EVR'.
     * SQLite's = comparison is case-sensitive by default, so a filter on either column must match
     * that column's case.
     */
    public static final String COLUMN_CURRENCY_TYPE = "currencyType";
    /**
     * The stored column string is "cType", an INTEGER that defaults to 0 when an insert leaves it
     * out.
     */
    public static final String COLUMN_IS_RECHARGE = "cType";
    public static final String COLUMN_RELOAD_AMOUNT = "reloadAmount";
    public static final String COLUMN_RCTYPE = "rcType";
    public static final String COLUMN_ORDER_ID = "orderId";
    public static final String COLUMN_OPERATOR_NAME = "operatorName";
    public static final String COLUMN_IS_RADMIN = "isRAdmin";
    public static final String COLUMN_MTRANS_TYPE = "mTransType";
    public static final String COLUMN_VAL_AT_TRANS ="valAtTrans";
    /**
     * walletName is the last column in the CREATE list and defaults to 'EVR' when omitted.
     */
    public static final String COLUMN_WALLET_NAME ="walletName";


    /**
     * userId comes after transNo in this list, not where its constant is declared, so positional
     * cursor reads must follow this order rather than the order of the constants.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME+ " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_HTML_MESG + " TEXT, "
            + COLUMN_TRANS_TYPE + " TEXT, "
            + COLUMN_PAYMENT_TYPE + " TEXT, "
            + COLUMN_MESSAGE + " TEXT, "
            + COLUMN_MSG_TYPE + " TEXT, "
            + COLUMN_MOBILE_NO + " TEXT, "
            + COLUMN_DATE_TIME + " TEXT, "
            + COLUMN_CATEGORY + " TEXT, "
            + COLUMN_ICON + " TEXT, "
            + COLUMN_RECEIPT + " TEXT, "
            + COLUMN_TRANS_NO + " TEXT, "
            + COLUMN_USER_ID + " TEXT, "
            + COLUMN_DEBIT_AMOUNT + " TEXT DEFAULT '0', "
            + COLUMN_CREDIT_AMOUNT + " TEXT DEFAULT '0', "
            + COLUMN_EVR_ADDRESS + " TEXT, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_EVR_VALUE + " TEXT, "
            + COLUMN_TOTAL_TRANS_AMOUNT + " TEXT, "
            + COLUMN_CURRENCY_SYMBOL + " TEXT, "
            + COLUMN_TRANS_FEE + " TEXT, "
            + COLUMN_PRIORITY + " INTEGER, "
            + COLUMN_IS_READ + " INTEGER DEFAULT 0, "
            + COLUMN_IS_APP + " INTEGER DEFAULT 0, "
            + COLUMN_SENDER_NAME + " TEXT, "
            + COLUMN_DESCRIPTION + " TEXT, "
            + COLUMN_BLOCKED_TOTAL + " TEXT, "
            + COLUMN_IS_BLOCKED_TOKENS + " INTEGER DEFAULT 0, "
            + COLUMN_EMAIL + " TEXT, "
            + COLUMN_TRANS_STATUS + " TEXT, "
            + COLUMN_TIME_MILLIS +" INTEGER, "
            + COLUMN_AC_USERID +" TEXT, "
            + COLUMN_CURRENCY_TYPE +" TEXT DEFAULT 'evr', "
            + COLUMN_IS_RECHARGE + " INTEGER DEFAULT 0, "
            + COLUMN_RELOAD_AMOUNT + " TEXT, "
            + COLUMN_RCTYPE + " TEXT, "
            + COLUMN_ORDER_ID + " TEXT, "
            + COLUMN_OPERATOR_NAME + " TEXT, "
            + COLUMN_IS_RADMIN + " INTEGER DEFAULT 0, "
            + COLUMN_MTRANS_TYPE + " TEXT, "
            + COLUMN_VAL_AT_TRANS + " TEXT, "
            + COLUMN_WALLET_NAME + " TEXT DEFAULT 'EVR')";

    public static final String SQL_DROP_PROFILE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
