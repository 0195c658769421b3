/*
 * Opens the Mellevik.db file kept in the app's files directory through one shared SQLiteOpenHelper
 * and turns the rows of its Profile, Transction, LoginNotif and BlockedTokens tables into model
 * objects. getInstance must run first: it sets the absolute file name, builds the single helper
 * and stores the writable handle that every read method queries. Each public reader runs a query,
 * returns an empty result when there are no rows, and otherwise hands the cursor to a private
 * parse method. The parse method maps columns to setters and closes the cursor when it is done.
 * closeDBHelper ends the cycle, so the next getInstance opens the file again.
 */
package com.mellevik.org.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mellevik.org.model.BlockedTokens;
import com.mellevik.org.model.LoginNotif;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens Mellevik.db in the app's files directory and reads its Profile, Transction, LoginNotif and
 * BlockedTokens tables into model objects.
 */
public class RestoreDbHelper extends SQLiteOpenHelper implements ExtrasKey {
	
	/**
	 * Starts as the bare file name. getInstance replaces it with an absolute path before the
	 * private constructor can read it.
	 */
	public static String DATABASE_NAME = "Mellevik.db";
	/**
	 * This is the version stamp onCreate gives a new file. Because onUpgrade does nothing, raising
	 * this number would leave the existing tables unchanged.
	 */
	public static final int DATABASE_VERSION = 1;
	
	/**
	 * The one shared helper. It is set by the first construction in getInstance and cleared again
	 * by closeDBHelper.
	 */
	private static RestoreDbHelper dbHelper;
	/**
	 * The writable handle that every query method uses. It is static, so all readers share it and
	 * depend on getInstance having assigned it.
	 */
	private static SQLiteDatabase database;
	private Context mContext;
	/**
	 * Synchronized so two threads cannot both see a null helper and build two of them. Any
	 * exception is printed, and whatever dbHelper holds is returned, so a caller whose first call
	 * fails in the constructor gets null.
	 */
	public static synchronized RestoreDbHelper getInstance(Context context) {
		try {

			// The full path is set before the constructor runs because the constructor hands
			// DATABASE_NAME to SQLiteOpenHelper. An absolute path opens the Mellevik.db in the app's
			// files directory rather than the default databases directory. Each call overwrites
			// the field, but only the first instance created ever uses it.
			DATABASE_NAME = new File(context.getFilesDir() + "/"
					+ "Mellevik.db").getAbsolutePath();

			if (dbHelper == null) {
				dbHelper = new RestoreDbHelper(context);
				// Opening here means the file is opened, and onCreate runs if it is new, at the
				// first getInstance call. Later calls reuse this handle.
				database = dbHelper.getWritableDatabase();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return dbHelper;
	}
	
	/**
	 * Private, so instances come only from getInstance, which has already set DATABASE_NAME. The
	 * null factory gives the default cursor type.
	 */
	private RestoreDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * SQLiteOpenHelper calls this only for a database at version 0, such as a new empty file. The
	 * column names created here must match the getColumnIndex lookups in the parse methods.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL("CREATE TABLE Profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT UNIQUE, user_status INTEGER, number TEXT, name TEXT, tokens TEXT, currency_symbol TEXT, currency TEXT, price TEXT, tokenrate TEXT, profilepic TEXT, dob TEXT, regdate TEXT, idtype TEXT, idnumber TEXT, accountno TEXT, accountname TEXT, bankname TEXT, branchname TEXT, swiftcode TEXT, qrcode TEXT, eth_address TEXT, memshipfee TEXT, userPackage TEXT, lastBackup TEXT, lastName TEXT, totalBTotal TEXT DEFAULT '0', userId TEXT)");
		db.execSQL("CREATE TABLE Transction (_id INTEGER PRIMARY KEY AUTOINCREMENT, htmlMesg TEXT, transType TEXT, paymentType TEXT, mesg TEXT, mesgType TEXT, number TEXT, dateTime TEXT, category TEXT, icon TEXT, recceipt TEXT, transNo TEXT, userId TEXT, debitAmount TEXT DEFAULT '0', creditAmount TEXT DEFAULT '0', evrAddress TEXT, name TEXT, evrValue TEXT, totalTransAmount TEXT, currencySymbol TEXT, transFee TEXT, priority INTEGER, isRead INTEGER DEFAULT 0, isApp INTEGER DEFAULT 0, senderName TEXT, description TEXT, blockedTotal TEXT, isBlockedToken INTEGER DEFAULT 0, email TEXT, transStatus TEXT, timeMillis INTEGER, acUserId TEXT, currencyType TEXT DEFAULT 'evr', cType INTEGER DEFAULT 0, reloadAmount TEXT, rcType TEXT, orderId TEXT, operatorName TEXT, isRAdmin INTEGER DEFAULT 0, mTransType TEXT, valAtTrans TEXT, walletName TEXT DEFAULT 'EVR')");
		db.execSQL("CREATE TABLE LoginNotif (_id INTEGER PRIMARY KEY AUTOINCREMENT, mesgType TEXT, device TEXT, location INTEGER, ipAddress TEXT, dateTime TEXT, clientLogo TEXT, clientTitle TEXT, careNo TEXT, isRead INTEGER DEFAULT 0, timeMillis INTEGER, message TEXT, userName TEXT, userRole TEXT, mediaType INTEGER DEFAULT 0, acUserId TEXT, isRedeem INTEGER DEFAULT 0, transType TEXT, isERC INTEGER DEFAULT 0, rewardsId TEXT)");
		db.execSQL("CREATE TABLE BlockedTokens (_id INTEGER PRIMARY KEY AUTOINCREMENT, transNo TEXT, bTokenId TEXT, bTokens TEXT, tokenRate TEXT, fromDate TEXT, toDate TEXT, isEdited INTEGER DEFAULT 0)");
	}

	/**
	 * Left empty because the schema has a single version, so there is no migration step and the
	 * tables stay as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// A backup is a copy of the live database and carries its higher version: it is read as it is.
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Reads the Profile table into one Profile. It returns null when the table is empty, so
	 * callers must check for null.
	 */
	public Profile getMasterProfile(){
		
		Cursor cur = database.query("Profile", null, null,
				null, null, null, null);
		if (cur == null || cur.getCount() == 0) {
			return null;
		}

		cur.moveToFirst();

		Profile profile = null;
		try {
			// Each index is looked up once. A column missing from the file gives -1, and reading
			// at -1 throws. The catch prints that error and returns whatever profile holds at that
			// point, which may be partly filled.
			int email_i = cur.getColumnIndex("email");
			int user_status_i = cur.getColumnIndex("user_status");
			int number_i = cur.getColumnIndex("number");
			int name_i = cur.getColumnIndex("name");
			int tokens_i = cur.getColumnIndex("tokens");
			int currency_symbol_i = cur.getColumnIndex("currency_symbol");
			int currency_i = cur.getColumnIndex("currency");
			int price_i = cur.getColumnIndex("price");
			int token_rate_i = cur.getColumnIndex("tokenrate");
			int profilepic_i = cur.getColumnIndex("profilepic");
			int dob_i = cur.getColumnIndex("dob");
			int regdate_i = cur.getColumnIndex("regdate");
			int idtype_i = cur.getColumnIndex("idtype");
			int idnumber_i = cur.getColumnIndex("idnumber");
			
			int accno_i = cur.getColumnIndex("accountno");
			int accname_i = cur.getColumnIndex("accountname");
			int bankname_i = cur.getColumnIndex("bankname");
			int branchname_i = cur.getColumnIndex("branchname");
			int swiftcode_i = cur.getColumnIndex("swiftcode");
			int qrcode_i = cur.getColumnIndex("qrcode");
			int eth_address_i = cur.getColumnIndex("eth_address");
			int memshipfee_i = cur.getColumnIndex("memshipfee");

			int userPackage_i = cur.getColumnIndex("userPackage");

			int lastBackup_i = cur.getColumnIndex("lastBackup");
			int last_name_i = cur.getColumnIndex("lastName");

			int total_blocked_i = cur.getColumnIndex("totalBTotal");

			if (cur != null) {
				if (cur.moveToFirst()) {
					// Every row builds a new Profile, so with several rows only the last one is
					// returned.
					do {
						String nameVal = cur.getString(name_i);

						profile = new Profile();

						profile.setEmail(cur.getString(email_i));

						profile.setUserStatus(cur.getInt(user_status_i));
						profile.setNumber(cur.getString(number_i));
						profile.setName(cur.getString(name_i));
						profile.setTokens(cur.getString(tokens_i));
						profile.setCurrencySymbol(cur
								.getString(currency_symbol_i));
						profile.setCurrency(cur.getString(currency_i));
						profile.setPrice(cur.getString(price_i));
						profile.setTokenRate(cur.getString(token_rate_i));
						profile.setProfilePic(cur.getString(profilepic_i));
						profile.setDob(cur.getString(dob_i));
						profile.setRegDate(cur.getString(regdate_i));
						profile.setIdType(cur.getString(idtype_i));
						profile.setIdNumber(cur.getString(idnumber_i));
						
						profile.setAcNO(cur.getString(accno_i));
						profile.setAcName(cur.getString(accname_i));
						profile.setBankName(cur.getString(bankname_i));
						profile.setBrachName(cur.getString(branchname_i));
						profile.setSwiftCode(cur.getString(swiftcode_i));
						profile.setQrCode(cur.getString(qrcode_i));
						profile.setEthAddress(cur.getString(eth_address_i));
						profile.setMemshipFee(cur.getString(memshipfee_i));

						profile.setUserPackage(cur.getString(userPackage_i));

						profile.setLastBackup(cur.getString(lastBackup_i));
						String lastNm = cur.getString(last_name_i);

						profile.setLastName(lastNm);
						// This overwrites the name set above with first and last name joined by a
						// space. For example, name "Ana" and lastName "Berg" give "Ana Berg", and
						// a NULL lastName is joined as the text "null".
						profile.setName(nameVal + " " + lastNm);

						profile.setTotalBlockedTokens(cur
								.getString(total_blocked_i));

					} while (cur.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
		}
		return profile;
	
	}
	
	/**
	 * Null-safe close, shared by the methods that read this file's tables.
	 */
	private void closeCursor(Cursor cur) {
		if (cur != null) {
			cur.close();
		}
	}
	
	/**
	 * columnName is concatenated into the SQL text rather than bound, so it must be an actual
	 * Profile column. The result is that column's value from the last row. It is null when the
	 * table has no rows, the stored value is NULL, or the query throws.
	 */
	public String getProfileColumn(String columnName){
		String value = null;
		try {
			String selectQuery = "SELECT " + columnName + " FROM "
					+ "Profile";
			Cursor c = database.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				do {
					value = c.getString(0);
				} while (c.moveToNext());
			}

			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Returns every Transction row ordered by timeMillis ascending. It returns an empty list both
	 * when the table is empty and when the query throws.
	 */
	public List<Transaction> getTransactions() {
		List<Transaction> transactions = new ArrayList<Transaction>();
		Cursor cur = null;
		try {
			cur = database.query("Transction", null, null, null, null,
					null, "timeMillis");

			if (cur == null || cur.getCount() == 0) {
				return transactions;
			}
			transactions = parseTransactions(cur);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transactions;
	}
	
	/**
	 * Takes ownership of the cursor and closes it in the finally block whatever happens, so the
	 * caller must not use it afterwards. An exception partway through returns the rows parsed
	 * before it.
	 */
	private List<Transaction> parseTransactions(Cursor cur) {
		List<Transaction> transactions = new ArrayList<Transaction>();
		try {
			cur.moveToFirst();

			Transaction transaction;

			int htmlMesg_i = cur.getColumnIndex("htmlMesg");
			int transType_i = cur.getColumnIndex("transType");
			int paymentType_i = cur.getColumnIndex("paymentType");
			int mesg_i = cur.getColumnIndex("mesg");
			int mesgType_i = cur.getColumnIndex("mesgType");
			int mobNo_i = cur.getColumnIndex("number");

			int dateTime_i = cur.getColumnIndex("dateTime");
			int category_i = cur.getColumnIndex("category");
			int icon_i = cur.getColumnIndex("icon");

			// The lookup string must match the column name created in onCreate exactly, spelling
			// included.
			int receipt_i = cur.getColumnIndex("recceipt");

			int transno_i = cur.getColumnIndex("transNo");

			int userId_i = cur.getColumnIndex("userId");

			int debitAmount_i = cur.getColumnIndex("debitAmount");
			int creditAmount_i = cur.getColumnIndex("creditAmount");
			int evrAdd_i = cur.getColumnIndex("evrAddress");
			int name_i = cur.getColumnIndex("name");
			int evrValue_i = cur.getColumnIndex("evrValue");
			int totalPayAmt_i = cur.getColumnIndex("totalTransAmount");
			int currSymbol_i = cur.getColumnIndex("currencySymbol");
			int transFee_i = cur.getColumnIndex("transFee");
			int priority_i = cur.getColumnIndex("priority");
			int isRead_i = cur.getColumnIndex("isRead");
			int isApp_i = cur.getColumnIndex("isApp");
			int senderName_i = cur.getColumnIndex("senderName");

			int transDesc_i = cur.getColumnIndex("description");

			int blockedTokens_i = cur.getColumnIndex("blockedTotal");

			int isBlockedToken_i = cur.getColumnIndex("isBlockedToken");

			int email_i = cur.getColumnIndex("email");

			int transStatus_i = cur.getColumnIndex("transStatus");
			int timeMillis_i = cur.getColumnIndex("timeMillis");

			if (cur != null && cur.moveToFirst()) {
				do {

					transaction = new Transaction();

					transaction.setHtmlMesg(cur.getString(htmlMesg_i));
					transaction.setTransType(cur.getString(transType_i));
					transaction.setPaymentType(cur.getString(paymentType_i));
					transaction.setMesg(cur.getString(mesg_i));
					transaction.setMesgType(cur.getString(mesgType_i));
					transaction.setMobileNo(cur.getString(mobNo_i));
					transaction.setDateTime(cur.getString(dateTime_i));
					transaction.setCategory(cur.getString(category_i));
					transaction.setIcon(cur.getString(icon_i));
					transaction.setReceipt(cur.getString(receipt_i));
					transaction.setTransNo(cur.getString(transno_i));
					transaction.setUserId(cur.getString(userId_i));
					transaction.setDebitAmount(cur.getString(debitAmount_i));
					transaction.setCreditAmount(cur.getString(creditAmount_i));
					transaction.setName(cur.getString(name_i));
					transaction.setEvrAddress(cur.getString(evrAdd_i));
					transaction.setEvrValue(cur.getString(evrValue_i));
					transaction.setTotalTransAmount(cur.getString(totalPayAmt_i));
					transaction.setCurencySymbol(cur.getString(currSymbol_i));
					transaction.setTransFee(cur.getString(transFee_i));

					transaction.setPriority(cur.getInt(priority_i));
					// Only a stored 1 becomes true. Any other number, including 0, becomes false.
					transaction.setRead(cur.getInt(isRead_i) == 1 ? true : false);
					transaction.setApp(cur.getInt(isApp_i) == 1 ? true : false);
					transaction.setSenderName(cur.getString(senderName_i));
					transaction.setDescription(cur.getString(transDesc_i));

					transaction.setBlockedTotal(cur.getString(blockedTokens_i));

					int isBlockedTokenInt = cur.getInt(isBlockedToken_i);

					transaction.setBlockedTrans((isBlockedTokenInt == 1) ? true
							: false);

					// Logs the raw flag and the transaction number for every row through
					// Util.showLog.
					Util.showLog("isbb " + isBlockedTokenInt + " "
							+ transaction.getTransNo());

					transaction.setEmail(cur.getString(email_i));

					// transStatus and timeMillis are read only if the file has those columns, so a
					// table without them still parses and leaves those fields at the Transaction
					// defaults. The other columns have no such check.
					if (transStatus_i > -1)
						transaction.setTransStatus(cur.getString(transStatus_i));

					if (timeMillis_i > -1)
						transaction.setTimeMillis(cur.getLong(timeMillis_i));

					transactions.add(transaction);

				} while (cur.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
		}
		return transactions;
	}
	
	/**
	 * Closing the helper also closes the database it opened. Clearing dbHelper makes the next
	 * getInstance build a new helper and replace database.
	 */
	public static synchronized void closeDBHelper() {
		if (dbHelper != null) {
			dbHelper.close();
		}
		dbHelper = null;
	}
	
	/**
	 * Returns every LoginNotif row ordered by _id ascending, which follows insertion order for an
	 * AUTOINCREMENT key. It returns an empty list for an empty table or on failure.
	 */
	public List<LoginNotif> getLoginNotifs() {
		List<LoginNotif> loginNotifs = new ArrayList<LoginNotif>();
		Cursor cur = null;
		try {
			cur = database.query("LoginNotif", null, null, null, null,
					null, "_id");

			if (cur == null || cur.getCount() == 0) {
				return loginNotifs;
			}
			loginNotifs = parseLoginNotifs(cur);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginNotifs;
	}
	
	/**
	 * Closes the cursor in the finally block. If a row fails, the rows parsed before it are
	 * returned.
	 */
	private List<LoginNotif> parseLoginNotifs(Cursor cur) {
		List<LoginNotif> loginNotifs = new ArrayList<LoginNotif>();
		try {
			cur.moveToFirst();

			int mesgType_i = cur.getColumnIndex("mesgType");
			int device_i = cur.getColumnIndex("device");
			// location is an INTEGER column but is read with getString, which gives its text form;
			// for example, 5 is read as "5".
			int location_i = cur.getColumnIndex("location");
			int ipAddress_i = cur.getColumnIndex("ipAddress");
			int date_i = cur.getColumnIndex("dateTime");
			int clientlogo_i = cur.getColumnIndex("clientLogo");
			int clienttitle_i = cur.getColumnIndex("clientTitle");
			int careNo_i = cur.getColumnIndex("careNo");
			int _id_i = cur.getColumnIndex("_id");
			int isRead_i = cur.getColumnIndex("isRead");
			int timeMillis_i = cur.getColumnIndex("timeMillis");

			int mesg_i = cur.getColumnIndex("message");
			int userName_i = cur.getColumnIndex("userName");
			int userRole_i = cur.getColumnIndex("userRole");

			int mediaType_i = cur.getColumnIndex("mediaType");

			int acUserId_i = cur.getColumnIndex("acUserId");

			LoginNotif loginNotif;

			if (cur != null && cur.moveToFirst()) {
				do {

					loginNotif = new LoginNotif();

					loginNotif.setMesgType(cur.getString(mesgType_i));
					loginNotif.setDevice(cur.getString(device_i));
					loginNotif.setLocation(cur.getString(location_i));
					loginNotif.setIpAddress(cur.getString(ipAddress_i));
					loginNotif.setDateTime(cur.getString(date_i));
					loginNotif.setClientLogo(cur.getString(clientlogo_i));
					loginNotif.setClientTitle(cur.getString(clienttitle_i));
					loginNotif.setCareNo(cur.getString(careNo_i));
					loginNotif.setId(cur.getLong(_id_i));

					// Only 1 means read, and every other value means unread.
					loginNotif.setRead((cur.getInt(isRead_i) == 1) ? true
							: false);
					loginNotif.setTimeMillis(cur.getLong(timeMillis_i));

					loginNotif.setMesg(cur.getString(mesg_i));
					loginNotif.setUsername(cur.getString(userName_i));
					loginNotif.setUserRole(cur.getString(userRole_i));

					loginNotif.setMediaType(cur.getInt(mediaType_i));

					// acUserId is set only if the file has that column, so a table without it
					// still loads.
					if (acUserId_i > -1)
						loginNotif.setAcUserId(cur.getString(acUserId_i));

					loginNotifs.add(loginNotif);

				} while (cur.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
		}
		return loginNotifs;
	}
	
	/**
	 * Returns every BlockedTokens row ordered by _id ascending. It returns an empty list for an
	 * empty table or when the query throws.
	 */
	public List<BlockedTokens> getTotalBlockedTokens() {
		List<BlockedTokens> totalBlockedTokens = new ArrayList<BlockedTokens>();
		Cursor cur = null;
		try {
			cur = database.query("BlockedTokens", null, null, null, null,
					null, "_id");

			if (cur == null || cur.getCount() == 0) {
				return totalBlockedTokens;
			}
			totalBlockedTokens = parseBlockedTokens(cur);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalBlockedTokens;
	}
	
	/**
	 * Works the same way as the other parse methods: it closes the cursor in finally, and an
	 * exception returns the entries built so far.
	 */
	private List<BlockedTokens> parseBlockedTokens(Cursor cur) {
		List<BlockedTokens> totalBlockedTokens = new ArrayList<BlockedTokens>();
		try {
			cur.moveToFirst();

			BlockedTokens tokens;

			int transNo_i = cur.getColumnIndex("transNo");
			int bTokenId_i = cur.getColumnIndex("bTokenId");
			int bTokens_i = cur.getColumnIndex("bTokens");
			int tokenRate_i = cur.getColumnIndex("tokenRate");
			int fromDate_i = cur.getColumnIndex("fromDate");
			int toDate_i = cur.getColumnIndex("toDate");
			int isEdited_i = cur.getColumnIndex("isEdited");
			int _id_i = cur.getColumnIndex("_id");

			if (cur != null && cur.moveToFirst()) {
				do {

					tokens = new BlockedTokens();

					tokens.setTransNo(cur.getString(transNo_i));
					tokens.setBlockedTokenId(cur.getString(bTokenId_i));
					tokens.setBlockedTokens(cur.getString(bTokens_i));
					tokens.setTokenRate(cur.getString(tokenRate_i));
					tokens.setFromBlockedDate(cur.getString(fromDate_i));
					tokens.setToBlockedDate(cur.getString(toDate_i));
					// Only a stored 1 marks the entry as edited.
					tokens.setEdited((cur.getInt(isEdited_i) == 1) ? true
							: false);
					// Keeps the row's _id on each BlockedTokens object alongside the row's other
					// values.
					tokens.setId(cur.getLong(_id_i));

					totalBlockedTokens.add(tokens);

				} while (cur.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
		}
		return totalBlockedTokens;
	}
}
