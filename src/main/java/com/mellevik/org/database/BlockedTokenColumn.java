/*
 * Holds the table name, column strings and SQL text for the BlockedTokens table. The CREATE string
 * has no IF NOT EXISTS, so a rebuild must run the DROP string first.
 */
package com.mellevik.org.database;

import android.provider.BaseColumns;

public class BlockedTokenColumn implements BaseColumns {
    public static final String TABLE_NAME = "BlockedTokens";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TRANS_NO ="transNo";
    public static final String COLUMN_BLOCEKD_TOKEN_ID ="bTokenId";
    public static final String COLUMN_BLOCEKD_TOKENS ="bTokens";
    public static final String COLUMN_TOKEN_RATE ="tokenRate";
    public static final String COLUMN_FROM_DATE ="fromDate";
    public static final String COLUMN_TO_DATE ="toDate";
    public static final String COLUMN_IS_EDITED ="isEdited";


    /**
     * Every column except the id and isEdited is TEXT, so SQL compares rates and token counts as
     * strings. For example, '10' sorts before '9' in an ORDER BY on these columns.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME+ " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_TRANS_NO + " TEXT, "
            + COLUMN_BLOCEKD_TOKEN_ID + " TEXT, "
            + COLUMN_BLOCEKD_TOKENS + " TEXT, "
            + COLUMN_TOKEN_RATE + " TEXT, "
            + COLUMN_FROM_DATE + " TEXT, "
            + COLUMN_TO_DATE + " TEXT, "
            + COLUMN_IS_EDITED + " INTEGER DEFAULT 0)";








    public static final String SQL_DROP_PROFILE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
