/*
 * Keeps one SQLite database for the app: the user profile, login and message notifications, an
 * address book, currency wallets, recharge orders, wallet types and price alerts. getInstance
 * builds the helper once and stores the writable handle in a static field that every other method
 * reads, so it must run before any query; SQLiteOpenHelper calls onCreate on a fresh database and
 * onUpgrade when DATABASE_VERSION rises. Many reads limit rows to the userId or email kept in
 * preferences, run one query and pass the cursor to a private parse method that maps columns onto
 * model objects and closes it. Writes build ContentValues, often with thousands commas stripped
 * from numeric text, and the insertOrUpdate methods check for a matching row before choosing
 * update or insert. Exceptions are caught and printed, so callers get false, -1, null, 0 or an
 * empty list instead.
 */
package com.mellevik.org.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.mellevik.org.model.AddresBook;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.LoginNotif;
import com.mellevik.org.model.PriceAlert;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.recharge.Recharge;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ExtrasKey supplies PIC_URL, which getClientLogo uses to build its fallback logo path.
 */
public class MellevikDbHelper extends SQLiteOpenHelper implements ExtrasKey {

	/**
	 * The single handle opened in getInstance. Every query and write in the class goes through it,
	 * so any call made before getInstance has opened it, or after closeDBHelper has closed it,
	 * fails inside the method's try block and returns that method's default.
	 */
	private static SQLiteDatabase database;
	/**
	 * The one helper instance; getInstance creates it and closeDBHelper clears it.
	 */
	private static MellevikDbHelper dbHelper;
	/**
	 * Used only to read the userId and email preference values that limit queries and updates to
	 * the current user. It holds the Context from the first getInstance call, because later calls
	 * return the existing helper without looking at their argument.
	 */
	private Context mContext;
	public static final String DATABASE_NAME = "Mellevik.db";
	/**
	 * SQLiteOpenHelper compares this value with the stored version to decide whether to call
	 * onUpgrade. Raising it needs a new oldVersion block in onUpgrade, and onCreate must produce
	 * the same schema that the full upgrade chain reaches.
	 */
	public static final int DATABASE_VERSION = 9;

	/**
	 * Synchronized, so two threads that both find dbHelper null cannot build two helpers. If
	 * opening fails, the exception is printed and the helper is still returned; because dbHelper
	 * is already assigned, later calls skip the open and database keeps whatever value it had
	 * before.
	 */
	public synchronized static MellevikDbHelper getInstance(Context context) {
		try {
			if (dbHelper == null) {
				dbHelper = new MellevikDbHelper(context);
				// getWritableDatabase is the call that makes SQLiteOpenHelper run onCreate or
				// onUpgrade, so the schema is current before the handle is shared.
				database = dbHelper.getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dbHelper;
	}

	/**
	 * Private so instances come only from getInstance. The null argument selects the default
	 * cursor factory.
	 */
	private MellevikDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds every table at the schema of DATABASE_VERSION, so fresh installs never run
		// onUpgrade. Numeric amounts are stored as TEXT and flags as INTEGER 0/1. The UNIQUE on
		// Profile.email means a second profile row with the same email is rejected.
		String CREATE_TABLE = "CREATE TABLE Profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT UNIQUE, user_status INTEGER, "
				+ "number TEXT, name TEXT, tokens TEXT, currency_symbol TEXT, currency TEXT, price TEXT, tokenrate TEXT, profilepic TEXT, dob TEXT,"
				+ " regdate TEXT, idtype TEXT, idnumber TEXT, accountno TEXT, accountname TEXT, bankname TEXT, branchname TEXT,"
				+ " swiftcode TEXT, qrcode TEXT, eth_address TEXT, memshipfee TEXT, userPackage TEXT, lastBackup TEXT, lastName TEXT,"
				+ " totalBTotal TEXT DEFAULT '0', userId TEXT)";
		db.execSQL(CREATE_TABLE);
		// The table names Transction and Rechargee are spelled this way in every statement of the
		// class, so a rename has to change all of them together.
		CREATE_TABLE = "CREATE TABLE Transction (_id INTEGER PRIMARY KEY AUTOINCREMENT, htmlMesg TEXT, transType TEXT, paymentType TEXT,"
				+ " mesg TEXT, mesgType TEXT, number TEXT, dateTime TEXT, category TEXT, icon TEXT, recceipt TEXT,"
				+ " transNo TEXT, userId TEXT, debitAmount TEXT DEFAULT '0', creditAmount TEXT DEFAULT '0', evrAddress TEXT,"
				+ " name TEXT, evrValue TEXT, totalTransAmount TEXT, currencySymbol TEXT, transFee TEXT, priority INTEGER,"
				+ " isRead INTEGER DEFAULT 0, isApp INTEGER DEFAULT 0, senderName TEXT, description TEXT, blockedTotal TEXT,"
				+ " isBlockedToken INTEGER DEFAULT 0, email TEXT, transStatus TEXT, timeMillis INTEGER, acUserId TEXT,"
				+ " currencyType TEXT DEFAULT 'evr', cType INTEGER DEFAULT 0, reloadAmount TEXT, "
				+ "rcType TEXT, orderId TEXT, operatorName TEXT, isRAdmin INTEGER DEFAULT 0, mTransType TEXT, valAtTrans TEXT, "
				+ "walletName TEXT DEFAULT 'EVR')";
		db.execSQL(CREATE_TABLE);
		CREATE_TABLE = "CREATE TABLE LoginNotif (_id INTEGER PRIMARY KEY AUTOINCREMENT, mesgType TEXT, device TEXT,"
				+ " location INTEGER, ipAddress TEXT, dateTime TEXT, clientLogo TEXT, clientTitle TEXT, careNo TEXT,"
				+ " isRead INTEGER DEFAULT 0, timeMillis INTEGER, message TEXT, userName TEXT, userRole TEXT, mediaType INTEGER DEFAULT 0,"
				+ " acUserId TEXT, isRedeem INTEGER DEFAULT 0, transType TEXT, isERC INTEGER DEFAULT 0, rewardsId TEXT)";
		db.execSQL(CREATE_TABLE);
		CREATE_TABLE = "CREATE TABLE BlockedTokens (_id INTEGER PRIMARY KEY AUTOINCREMENT, transNo TEXT, bTokenId TEXT, bTokens TEXT,"
				+ " tokenRate TEXT, fromDate TEXT, toDate TEXT, isEdited INTEGER DEFAULT 0)";
		db.execSQL(CREATE_TABLE);
		// address is UNIQUE, but the insert methods here write evrAddress and leave address unset.
		// SQLite lets a UNIQUE column hold many NULLs, so that constraint does not limit those
		// inserts.
		CREATE_TABLE = "CREATE TABLE AddressBook (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE,"
				+ " userwalletname TEXT, userId TEXT, isWallet INTEGER DEFAULT 0, walletName TEXT DEFAULT 'EVR', "
				+ "currencyType TEXT DEFAULT 'Mellevik', walletId TEXT, webId TEXT, isERC20 INTEGER DEFAULT 0, isMobile INTEGER DEFAULT 0, "
				+ "evrAddress TEXT)";
		db.execSQL(CREATE_TABLE);
		// ctype is UNIQUE, so inserting a second row with the same ctype fails and insert returns
		// -1. insertorUpdateCurrency checks isCurrencyExists first to avoid that.
		CREATE_TABLE = "CREATE TABLE CurrencyType (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, ctype TEXT UNIQUE, balance TEXT,"
				+ " usdRate TEXT, usdTotal TEXT, rate TEXT, total TEXT, cLogo TEXT, colorCode TEXT DEFAULT '#40909D', transFee TEXT,"
				+ " cashWallet INTEGER DEFAULT 0, walletAddress TEXT, qrCode TEXT, isERC20 INTEGER DEFAULT 0, walletId TEXT, "
				+ "isDefault INTEGER DEFAULT 0, change1hr TEXT, change24hr TEXT, change7d TEXT, walletColor TEXT, gain TEXT, loss TEXT,"
				+ " isFav INTEGER DEFAULT 0, rank TEXT, graph1hr TEXT, graph24hr TEXT, graph7d TEXT, "
				+ "isWidget INTEGER DEFAULT 0, isInActive INTEGER DEFAULT 0, coinWithdrawStatus INTEGER DEFAULT 0, coinDepositStatus INTEGER DEFAULT 0)";
		db.execSQL(CREATE_TABLE);
		// orderNo is UNIQUE, so inserting an order number that is already stored makes
		// insertRecharge return -1.
		CREATE_TABLE = "CREATE TABLE Rechargee (_id INTEGER PRIMARY KEY AUTOINCREMENT, orderNo TEXT UNIQUE, orderDate TEXT, oprId TEXT,"
				+ " oprName TEXT, number TEXT, amount TEXT, country TEXT, currencyType TEXT, tokenRate TEXT, evr TEXT,"
				+ " curRate TEXT, usdRate TEXT, userId TEXT, transNo TEXT, isAdmin INTEGER, senderNo TEXT, senderEmail TEXT,"
				+ " acNo TEXT, senderName TEXT, isRAdmin INTEGER DEFAULT 0, rechType TEXT, logo TEXT, apiName TEXT, status TEXT,"
				+ " rStatus INTEGER DEFAULT 0, paymentType TEXT)";
		db.execSQL(CREATE_TABLE);
		// adminBlocked defaults to 1, and getWalletList lists only rows where it is 1, so a row
		// inserted without that value still appears in the list.
		CREATE_TABLE = "CREATE TABLE WalletTypesColumn (_id INTEGER PRIMARY KEY AUTOINCREMENT, walletId INTEGER DEFAULT 0,"
				+ " walletType TEXT, walletName TEXT, isERC20 INTEGER DEFAULT 0, userId TEXT, logo TEXT, adminBlocked INTEGER DEFAULT 1)";
		db.execSQL(CREATE_TABLE);
		// isWalletOn defaults to 1. insertPriceAlert does not write it, so new alerts appear in
		// getPriceList until updateWalletPriceAlert changes the flag.
		CREATE_TABLE = "CREATE TABLE PriceAlert (_id INTEGER PRIMARY KEY AUTOINCREMENT, walletId INTEGER DEFAULT 0,"
				+ " walletType TEXT, walletName TEXT, walletLogo TEXT, alertAmount TEXT, isPriceAbove INTEGER DEFAULT 0,"
				+ " isAlertOn INTEGER DEFAULT 1, alertOption INTEGER DEFAULT 0, userId TEXT, webId TEXT, currencySymbol TEXT, isWalletOn INTEGER DEFAULT 1, currencyIcon TEXT)";
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The blocks test only oldVersion and are not exclusive, so every block above the stored
		// version runs in order. Upgrading from version 4, for example, runs the <5, <7, <8 and <9
		// blocks. No block tests <6, so a version 5 or 6 database starts at the <7 block. ALTER
		// TABLE ADD COLUMN fails on a column that already exists, so each block may add only what
		// that version lacked.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE Transction ADD COLUMN currencyType TEXT DEFAULT 'evr'");
			db.execSQL("ALTER TABLE Transction ADD COLUMN reloadAmount TEXT");
			db.execSQL("ALTER TABLE Transction ADD COLUMN rcType TEXT");
			db.execSQL("ALTER TABLE Transction ADD COLUMN orderId TEXT");
			db.execSQL("ALTER TABLE Transction ADD COLUMN operatorName TEXT");
			db.execSQL("ALTER TABLE Transction ADD COLUMN isRAdmin INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE Transction ADD COLUMN mTransType TEXT");
			db.execSQL("ALTER TABLE Rechargee ADD COLUMN transNo TEXT");
			db.execSQL("ALTER TABLE Rechargee ADD COLUMN isAdmin TEXT");
			db.execSQL("ALTER TABLE Rechargee ADD COLUMN senderNo TEXT");
			db.execSQL("ALTER TABLE Rechargee ADD COLUMN senderEmail TEXT");
			db.execSQL("ALTER TABLE Rechargee ADD COLUMN acNo TEXT");
			db.execSQL("ALTER TABLE Rechargee ADD COLUMN senderName TEXT");
			db.execSQL("ALTER TABLE Rechargee ADD COLUMN isRAdmin TEXT");
			db.execSQL("ALTER TABLE Rechargee ADD COLUMN rechType TEXT");
			db.execSQL("ALTER TABLE Rechargee ADD COLUMN logo TEXT");
			db.execSQL("ALTER TABLE Rechargee ADD COLUMN apiName TEXT");
			db.execSQL("ALTER TABLE Rechargee ADD COLUMN status TEXT");
			db.execSQL("ALTER TABLE Rechargee ADD COLUMN rStatus INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE Transction ADD COLUMN valAtTrans TEXT");
			db.execSQL("ALTER TABLE Transction ADD COLUMN walletName TEXT DEFAULT 'EVR'");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN name TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN usdRate TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN usdTotal TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN cLogo TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN colorCode TEXT DEFAULT '#40909D'");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN transFee TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN cashWallet INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE AddressBook ADD COLUMN walletName TEXT DEFAULT 'EVR'");
			db.execSQL("ALTER TABLE AddressBook ADD COLUMN currencyType TEXT DEFAULT 'Mellevik'");
		}
		if (oldVersion < 3) {
			db.execSQL("ALTER TABLE AddressBook ADD COLUMN walletId TEXT");
			db.execSQL("ALTER TABLE AddressBook ADD COLUMN webId TEXT");
			db.execSQL("ALTER TABLE AddressBook ADD COLUMN isERC20 INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE AddressBook ADD COLUMN isMobile INTEGER DEFAULT 0");
			// onCreate does not create WalletTypes. Only databases upgraded from below version 3
			// get this table, and no method in this class reads it.
			String CREATE_TABLE = "CREATE TABLE WalletTypes (_id INTEGER PRIMARY KEY AUTOINCREMENT, walletId INTEGER DEFAULT 0, walletType TEXT, walletName TEXT, userId TEXT)";
			db.execSQL(CREATE_TABLE);
			db.execSQL("ALTER TABLE LoginNotif ADD COLUMN isRedeem INTEGER DEFAULT 0");
		}
		if (oldVersion < 4) {
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN walletAddress TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN qrCode TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN isERC20 INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN walletId TEXT");
			db.execSQL("ALTER TABLE LoginNotif ADD COLUMN transType TEXT");
			db.execSQL("ALTER TABLE LoginNotif ADD COLUMN isERC INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE Rechargee ADD COLUMN paymentType INTEGER DEFAULT 0");
			// The same definition as in onCreate, so upgraded and fresh databases share the
			// WalletTypesColumn layout.
			String CREATE_TABLE = "CREATE TABLE WalletTypesColumn (_id INTEGER PRIMARY KEY AUTOINCREMENT, walletId INTEGER DEFAULT 0, walletType TEXT,"
					+ " walletName TEXT, isERC20 INTEGER DEFAULT 0, userId TEXT, logo TEXT, adminBlocked INTEGER DEFAULT 1)";
			db.execSQL(CREATE_TABLE);
		}
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE AddressBook ADD COLUMN evrAddress TEXT");
		}
		if (oldVersion < 7) {
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN isDefault INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE LoginNotif ADD COLUMN rewardsId TEXT");
		}
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN change1hr TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN change24hr TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN change7d TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN walletColor TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN gain TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN loss TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN isFav INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN rank TEXT");
			// The same definition as in onCreate. Tables created here must keep matching it,
			// because fresh installs never run this block.
			String CREATE_TABLE = "CREATE TABLE PriceAlert (_id INTEGER PRIMARY KEY AUTOINCREMENT, walletId INTEGER DEFAULT 0,"
					+ " walletType TEXT, walletName TEXT, walletLogo TEXT, alertAmount TEXT, "
					+ "isPriceAbove INTEGER DEFAULT 0, isAlertOn INTEGER DEFAULT 1, alertOption INTEGER DEFAULT 0, userId TEXT, "
					+ "webId TEXT, currencySymbol TEXT, isWalletOn INTEGER DEFAULT 1, currencyIcon TEXT)";
			db.execSQL(CREATE_TABLE);
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN graph1hr TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN graph24hr TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN graph7d TEXT");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN isWidget INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN isInActive INTEGER DEFAULT 0");
		}
		if (oldVersion < 9) {
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN coinWithdrawStatus INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE CurrencyType ADD COLUMN coinDepositStatus INTEGER DEFAULT 0");
		}
	}

	/**
	 * Adds a row holding only the email, and only when the Profile table is empty, so the table
	 * never gets a second row through this method. Later updates find this row by the email stored
	 * in preferences.
	 */
	public void insertProfile(String email, String number) {
		try {
			if (!isProfileExists()) {
				ContentValues values = new ContentValues();
				values.put("email", email);
				database.insert("Profile", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same single-row guard as the shorter overload but also fills the name, number,
	 * picture and last name. user_status and the status argument are not written, so user_status
	 * stays NULL until updateProfile sets it.
	 */
	public void insertProfile(String name, String email, String status, String number, String profilePic, String lastName) {
		try {
			if (!isProfileExists()) {
				ContentValues values = new ContentValues();
				values.put("name", name);
				values.put("email", email);
				values.put("number", number);
				values.put("profilepic", profilePic);
				values.put("lastName", lastName);
				database.insert("Profile", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads every Profile row only to count them, so any row at all makes this true.
	 */
	public boolean isProfileExists() {
		Cursor c = null;
		boolean exists = false;
		try {
			c = database.rawQuery("SELECT * from Profile", null);
			if (c != null && c.getCount() > 0) {
				exists = true;
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	/**
	 * Writes every profile field from a server Profile into the row whose email matches the
	 * "email" preference. It returns true only if at least one row changed; if no row has that
	 * email, nothing is written.
	 */
	public boolean updateProfile(Profile profile) {
		boolean isUpdated = false;
		try {
			String emailid = Util.getValuePreferences(mContext, "email");
			String tokens = profile.getTokens();
			// Numeric text is stored without thousands separators so getMasterProfile can parse it
			// later. For example, "12,500.75" is stored as "12500.75".
			if (tokens != null && tokens.contains(",")) {
				tokens = tokens.replaceAll(",", "");
			}
			String price = profile.getPrice();
			if (price != null && price.contains(",")) {
				price = price.replaceAll(",", "");
			}
			String tokenRate = profile.getTokenRate();
			if (tokenRate != null && tokenRate.contains(",")) {
				tokenRate = tokenRate.replaceAll(",", "");
			}
			String bTokens = profile.getTotalBlockedTokens();
			if (bTokens != null && bTokens.contains(",")) {
				bTokens = bTokens.replaceAll(",", "");
			}
			ContentValues values = new ContentValues();
			values.put("user_status", profile.getUserStatus());
			values.put("number", profile.getNumber());
			values.put("name", profile.getFirstName());
			values.put("tokens", tokens);
			values.put("currency_symbol", profile.getCurrencySymbol());
			values.put("currency", profile.getCurrency());
			values.put("price", price);
			values.put("tokenrate", tokenRate);
			values.put("profilepic", profile.getProfilePic());
			values.put("dob", profile.getDob());
			values.put("regdate", profile.getRegDate());
			values.put("idtype", profile.getIdType());
			values.put("idnumber", profile.getIdNumber());
			values.put("accountno", profile.getAcNO());
			values.put("accountname", profile.getAcName());
			values.put("bankname", profile.getBankName());
			values.put("branchname", profile.getBrachName());
			values.put("swiftcode", profile.getSwiftCode());
			values.put("qrcode", profile.getQrCode());
			values.put("eth_address", profile.getEthAddress());
			values.put("memshipfee", profile.getMemshipFee());
			values.put("userPackage", profile.getUserPackage());
			values.put("lastName", profile.getLastName());
			values.put("totalBTotal", bTokens);
			values.put("userId", profile.getUserId());
			// update returns the number of rows changed. Because Profile.email is UNIQUE, this is
			// 0 or 1.
			int numberOfEffectedRows = database.update("Profile", values, "email =?", new String[]{emailid});
			if (numberOfEffectedRows > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Builds the Profile from the table and returns null when the table is empty. Every row
	 * replaces the last one in the loop, so if there were several rows the last one read would be
	 * returned.
	 */
	public Profile getMasterProfile() {
		Cursor cursor = database.query("Profile", null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			Profile profile = null;
			try {
				int emailIndex = cursor.getColumnIndex("email");
				int userStatusIndex = cursor.getColumnIndex("user_status");
				int numberIndex = cursor.getColumnIndex("number");
				int nameIndex = cursor.getColumnIndex("name");
				int tokenIndex = cursor.getColumnIndex("tokens");
				int curSymIndex = cursor.getColumnIndex("currency_symbol");
				int curIndex = cursor.getColumnIndex("currency");
				int priceIndex = cursor.getColumnIndex("price");
				int tokenRateIndex = cursor.getColumnIndex("tokenrate");
				int profilePicIndex = cursor.getColumnIndex("profilepic");
				int dobIndex = cursor.getColumnIndex("dob");
				int regIndex = cursor.getColumnIndex("regdate");
				int idTypeIndex = cursor.getColumnIndex("idtype");
				int idNumberIndex = cursor.getColumnIndex("idnumber");
				int acNoIndex = cursor.getColumnIndex("accountno");
				int acNameIndex = cursor.getColumnIndex("accountname");
				int bNameIndex = cursor.getColumnIndex("bankname");
				int bCodeIndex = cursor.getColumnIndex("branchname");
				int scodeIndex = cursor.getColumnIndex("swiftcode");
				int qrcodeIndex = cursor.getColumnIndex("qrcode");
				int ethAddIndex = cursor.getColumnIndex("eth_address");
				int memFeeIndex = cursor.getColumnIndex("memshipfee");
				int pkgIndex = cursor.getColumnIndex("userPackage");
				int lNameIndex = cursor.getColumnIndex("lastName");
				int blokIndex = cursor.getColumnIndex("totalBTotal");

				// cursor was already checked for null above, so this moveToFirst only rewinds
				// before the loop.
				if (cursor != null && cursor.moveToFirst()) {
					do {
						String name = cursor.getString(nameIndex);
						profile = new Profile();
						profile.setEmail(cursor.getString(emailIndex));
						profile.setUserStatus(cursor.getInt(userStatusIndex));
						profile.setNumber(cursor.getString(numberIndex));
						profile.setFirstName(name);
						profile.setCurrencySymbol(cursor.getString(curSymIndex));
						profile.setCurrency(cursor.getString(curIndex));

						String price = cursor.getString(priceIndex);
						String tokens = cursor.getString(tokenIndex);

						String blockedTokens = cursor.getString(blokIndex);
						try {
							// Stored values are cleaned and reformatted for display. For example,
							// price "1,234.5" becomes "1234.5", parses to 1234.5 and is passed to
							// Util.formatTwoDecimalValue. If a parse fails, the catch leaves that
							// value and any later ones in this block as the raw stored text.
							if (price != null && !TextUtils.isEmpty(price)) {
								if (price.contains(",")) {
									price = price.replaceAll(",", "");
								}
								price = Util.formatTwoDecimalValue(Double
										.parseDouble(price));
							}
							if (tokens != null && !TextUtils.isEmpty(tokens)) {
								if (tokens.contains(",")) {
									tokens = tokens.replaceAll(",", "");
								}
								tokens = Util.formatDecimalValue(Double
										.parseDouble(tokens));
							}
							if (blockedTokens != null && !TextUtils.isEmpty(blockedTokens)) {
								// Compares against the literal word "null", which skips a blocked
								// total stored as that text instead of trying to parse it.
								if (!blockedTokens.equalsIgnoreCase("null")) {
									if (blockedTokens.contains(",")) {
										blockedTokens = blockedTokens.replaceAll(",", "");
									}
									blockedTokens = Util.formatDecimalValue(Double
											.parseDouble(blockedTokens));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						profile.setTokens(tokens);
						profile.setPrice(price);
						profile.setTokenRate(cursor.getString(tokenRateIndex));
						profile.setProfilePic(cursor.getString(profilePicIndex));
						profile.setDob(cursor.getString(dobIndex));
						profile.setRegDate(cursor.getString(regIndex));
						profile.setIdType(cursor.getString(idTypeIndex));
						profile.setIdNumber(cursor.getString(idNumberIndex));
						profile.setAcNO(cursor.getString(acNoIndex));
						profile.setAcName(cursor.getString(acNameIndex));
						profile.setBankName(cursor.getString(bNameIndex));
						profile.setBrachName(cursor.getString(bCodeIndex));
						profile.setSwiftCode(cursor.getString(scodeIndex));
						profile.setQrCode(cursor.getString(qrcodeIndex));
						profile.setEthAddress(cursor.getString(ethAddIndex));
						profile.setMemshipFee(cursor.getString(memFeeIndex));
						profile.setUserPackage(cursor.getString(pkgIndex));
						String lastName = cursor.getString(lNameIndex);
						profile.setLastName(lastName);
						// String concatenation turns a null part into the text "null". With a
						// first name "Ann" and a NULL lastName, for example, the full name is "Ann
						// null".
						profile.setName(name + " " + lastName);
						profile.setTotalBlockedTokens(blockedTokens);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeCursor(cursor);
			}
			return (profile);
		}
		closeCursor(cursor);
		return null;
	}

	/**
	 * Shared by the parse methods and getMasterProfile. It checks for null so they can call it on
	 * any path, including after a failed query.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The column name is joined straight into the SQL, so it must be a real Profile column; an
	 * unknown name throws, which is caught and gives null. The loop keeps the last row's value,
	 * and an empty table also gives null.
	 */
	public String getProfileColumn(String column) {
		Cursor c = null;
		String profileColumn = null;
		try {
			String SQL_QUERY = "SELECT " + column + " FROM Profile";
			c = database.rawQuery(SQL_QUERY, null);
			if (c.moveToFirst()) {
				do {
					profileColumn = c.getString(0);
				} while (c.moveToNext());
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return profileColumn;
	}

	/**
	 * Sets one column on the current user's profile row without changing the value. Use
	 * updateProfileValue instead when the value is numeric text that may contain commas.
	 */
	public boolean updateProfile(String column, String value) {
		boolean isUpdated = false;
		try {
			String emailid = Util.getValuePreferences(mContext, "email");
			ContentValues values = new ContentValues();
			values.put(column, value);
			int numberOfEffectedRows = database.update("Profile", values, "email =?", new String[]{emailid});
			if (numberOfEffectedRows > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Like updateProfile(column, value), but it strips commas first. For example, "3,000" is
	 * stored as "3000", so getMasterProfile's parseDouble accepts it.
	 */
	public boolean updateProfileValue(String column, String value) {
		boolean isUpdated = false;
		try {
			if (value != null && value.contains(",")) {
				value = value.replaceAll(",", "");
			}
			String emailid = Util.getValuePreferences(mContext, "email");
			ContentValues values = new ContentValues();
			values.put(column, value);
			int numberOfEffectedRows = database.update("Profile", values, "email =?", new String[]{emailid});
			if (numberOfEffectedRows > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Updates the rate, balance, currency name and price in one statement, so the four values
	 * never show a mix of old and new. Each numeric argument has its commas stripped.
	 */
	public boolean updateProfileCurrency(String tokenRate, String tokens, String currency, String price) {
		boolean isUpdated = false;
		try {
			String emailid = Util.getValuePreferences(mContext, "email");
			if (tokenRate != null && tokenRate.contains(",")) {
				tokenRate = tokenRate.replaceAll(",", "");
			}
			if (tokens != null && tokens.contains(",")) {
				tokens = tokens.replaceAll(",", "");
			}
			if (price != null && price.contains(",")) {
				price = price.replaceAll(",", "");
			}
			ContentValues values = new ContentValues();
			values.put("tokenrate", tokenRate);
			values.put("tokens", tokens);
			values.put("currency", currency);
			values.put("price", price);
			int numberOfEffectedRows = database.update("Profile", values, "email =?", new String[]{emailid});
			if (numberOfEffectedRows > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * SQLiteOpenHelper.close closes the open database. The static database field still points at
	 * that closed handle until the next getInstance call builds a new helper and reassigns it.
	 */
	public synchronized static void closeDBHelper() {
		if (null != dbHelper) {
			dbHelper.close();
		}
		dbHelper = null;
	}

	/**
	 * Unlike the other profile updates, this one does nothing and returns false when the email
	 * preference is empty, so no update is issued with an empty key.
	 */
	public boolean updateProfileEVR(String tokens, String price, String currencySymbol) {
		boolean isUpdated = false;
		try {
			String emailid = Util.getValuePreferences(mContext, "email");
			if (emailid != null && !TextUtils.isEmpty(emailid)) {
				if (tokens != null && tokens.contains(",")) {
					tokens = tokens.replaceAll(",", "");
				}
				if (price != null && price.contains(",")) {
					price = price.replaceAll(",", "");
				}
				ContentValues values = new ContentValues();
				values.put("tokens", tokens);
				values.put("price", price);
				values.put("currency_symbol", currencySymbol);
				int numberOfEffectedRows = database.update("Profile", values, "email =?", new String[]{emailid});
				if (numberOfEffectedRows > 0) {
					isUpdated = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Clears the whole Transction table for every user. This is the only method in the class that
	 * touches that table.
	 */
	public boolean deleteTransactions() {
		boolean isDeleted = false;
		try {
			int numberOfEffectedRows = database.delete("Transction", null, null);
			if (numberOfEffectedRows > 0) {
				isDeleted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeleted;
	}

	/**
	 * Removes every profile row, so the single-row guard in insertProfile lets a new profile be
	 * created afterwards.
	 */
	public boolean deleteProfile() {
		boolean isDeleted = false;
		try {
			int numberOfEffectedRows = database.delete("Profile", null, null);
			if (numberOfEffectedRows > 0) {
				isDeleted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeleted;
	}

	/**
	 * Stores one notification for later listing. No duplicate check is done here; callers can test
	 * isLoginNotifExists or isRedeemNotifExists first.
	 */
	public void insertLoginNotif(LoginNotif loginNotif) {
		try {
			int isRedeem = loginNotif.getIsRedeem();
			ContentValues values = new ContentValues();
			values.put("mesgType", loginNotif.getMesgType());
			values.put("device", loginNotif.getDevice());
			values.put("location", loginNotif.getLocation());
			values.put("ipAddress", loginNotif.getIpAddress());
			values.put("dateTime", loginNotif.getDateTime());
			values.put("clientLogo", loginNotif.getClientLogo());
			values.put("clientTitle", loginNotif.getClientTitle());
			values.put("careNo", loginNotif.getCareNo());
			// The model's isRead() flag is stored as 1 or 0. The unread counters count rows stored
			// as 1, and updateLoginNotifAsRead changes 1 to 0, so 1 is the state those methods
			// treat as not yet seen.
			values.put("isRead", loginNotif.isRead() ? 1 : 0);
			values.put("timeMillis", loginNotif.getTimeMillis());
			values.put("message", loginNotif.getMesg());
			values.put("userName", loginNotif.getUsername());
			values.put("userRole", loginNotif.getUserRole());
			values.put("mediaType", loginNotif.getMediaType());
			values.put("acUserId", loginNotif.getAcUserId());
			values.put("transType", loginNotif.getTransType());
			values.put("isERC", loginNotif.getIsERC20());
			values.put("rewardsId", loginNotif.getRewardsId());
			// isRedeem is written only when it is positive; otherwise the column default 0
			// applies. isRedeemNotifExists looks for rows where it is 1.
			if (isRedeem > 0) {
				values.put("isRedeem", isRedeem);
			}
			database.insert("LoginNotif", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists one message type oldest first (timeMillis ascending), with date and new-message rows
	 * inserted by the parser. When no userId is stored, rows of every account are included.
	 */
	public List<LoginNotif> getLoginNotifs(String type) {
		Cursor cursor;
		List<LoginNotif> logins = new ArrayList<LoginNotif>();
		try {
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				cursor = database.query("LoginNotif", null, "mesgType = ? and acUserId = ?", new String[]{type, userId}, null, null, "timeMillis");
			} else {
				cursor = database.query("LoginNotif", null, "mesgType = ?", new String[]{type}, null, null, "timeMillis");
			}
			if (cursor != null && cursor.getCount() != 0) {
				logins = parseLoginNotifs(cursor, true, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logins;
	}

	/**
	 * Returns one summary row per clientTitle, newest group first. It is used to list notification
	 * senders together with their unread totals.
	 */
	public List<LoginNotif> getLoginNotifs() {
		Cursor cursor;
		List<LoginNotif> logins = new ArrayList<LoginNotif>();
		try {
			// isRead holds only 0 or 1, so sum(isRead) counts the rows stored as 1 in each group.
			// For example, a title with rows 1, 0 and 1 gets utotal 2. The other columns are not
			// aggregated, so SQLite takes them from one row of the group without choosing which.
			String[] columns = {"mesgType", "dateTime", "clientLogo", "clientTitle", BaseColumns._ID, "message", "sum(isRead) as utotal"};
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				cursor = database.query("LoginNotif", columns, "acUserId = ?", new String[]{userId}, "clientTitle", null, BaseColumns._ID + " DESC");
			} else {
				cursor = database.query("LoginNotif", columns, null, null, "clientTitle", null, BaseColumns._ID + " DESC");
			}
			if (cursor != null && cursor.getCount() != 0) {
				logins = parseLoginNotifs(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logins;
	}

	/**
	 * Groups by clientTitle like getLoginNotifs() but adds no ORDER BY, so the order of the groups
	 * is whatever SQLite returns.
	 */
	public List<LoginNotif> getNotifications() {
		Cursor cursor;
		List<LoginNotif> logins = new ArrayList<LoginNotif>();
		try {
			String userId = Util.getValuePreferences(mContext, "userId");
			// The columns are written as one comma-joined string, which query places into the
			// SELECT list in the same way as separate entries. Because max(_id) is present, SQLite
			// takes the plain columns such as dateTime and message from the row with the highest
			// _id in each group, so each summary shows its latest message.
			String[] columns = {"max(_id)," + "mesgType," + "dateTime," + "clientLogo,"
					+ "clientTitle," + BaseColumns._ID + "," + "message," + "sum(isRead) as utotal"};
			if (userId != null && !TextUtils.isEmpty(userId)) {
				cursor = database.query("LoginNotif", columns, "acUserId = ?", new String[]{userId}, "clientTitle", null, null);
			} else {
				cursor = database.query("LoginNotif", columns, null, null, "clientTitle", null, null);
			}
			if (cursor != null && cursor.getCount() != 0) {
				logins = parseLoginNotifs(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logins;
	}

	/**
	 * Reads only the summary columns that the grouped queries select, including the utotal alias,
	 * and closes the cursor.
	 */
	private List<LoginNotif> parseLoginNotifs(Cursor cursor) {
		List<LoginNotif> logins = new ArrayList<LoginNotif>();
		try {
			cursor.moveToFirst();
			int mesgTypeIndex = cursor.getColumnIndex("mesgType");
			int dateTimeIndex = cursor.getColumnIndex("dateTime");
			int clientLogoIndex = cursor.getColumnIndex("clientLogo");
			int clientTitleIndex = cursor.getColumnIndex("clientTitle");
			int idIndex = cursor.getColumnIndex(BaseColumns._ID);
			int messageIndex = cursor.getColumnIndex("message");
			int unreadIndex = cursor.getColumnIndex("utotal");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					LoginNotif cc = new LoginNotif();
					cc.setMesgType(cursor.getString(mesgTypeIndex));
					cc.setDateTime(cursor.getString(dateTimeIndex));
					cc.setClientLogo(cursor.getString(clientLogoIndex));
					cc.setClientTitle(cursor.getString(clientTitleIndex));
					cc.setId(cursor.getLong(idIndex));
					cc.setMesg(cursor.getString(messageIndex));
					cc.setUnreadCount(cursor.getInt(unreadIndex));
					logins.add(cc);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return logins;
	}

	/**
	 * When isDateView is true, it adds extra rows to the result: a date header before the first
	 * notification of each new day label, and one new-message marker. Callers therefore receive a
	 * mixed list and must check setDateRow or setNewMesg before treating an item as a
	 * notification.
	 */
	private List<LoginNotif> parseLoginNotifs(Cursor cursor, boolean isDateView, String selType) {
		List<LoginNotif> loginNotifs = new ArrayList<LoginNotif>();
		try {
			Set<String> dates = new HashSet<String>();
			cursor.moveToFirst();
			int mesgTypeIndex = cursor.getColumnIndex("mesgType");
			int deviceIndex = cursor.getColumnIndex("device");
			int locationIndex = cursor.getColumnIndex("location");
			int ipIndex = cursor.getColumnIndex("ipAddress");
			int dateTimeIndex = cursor.getColumnIndex("dateTime");
			int clientLogoIndex = cursor.getColumnIndex("clientLogo");
			int clientTitleIndex = cursor.getColumnIndex("clientTitle");
			int careNoIndex = cursor.getColumnIndex("careNo");
			int idIndex = cursor.getColumnIndex(BaseColumns._ID);
			int isReadIndex = cursor.getColumnIndex("isRead");
			int timeMillisIndex = cursor.getColumnIndex("timeMillis");
			int messageIndex = cursor.getColumnIndex("message");
			int usernameIndex = cursor.getColumnIndex("userName");
			int urIndex = cursor.getColumnIndex("userRole");
			int mtIndex = cursor.getColumnIndex("mediaType");
			int transTypeIndex = cursor.getColumnIndex("transType");
			int isERCIndex = cursor.getColumnIndex("isERC");
			int rewardsIdIndex = cursor.getColumnIndex("rewardsId");
			// Counts how many new-message markers have been added, so the check below adds at most
			// one per list.
			int readCount = 0;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					LoginNotif cc = new LoginNotif();
					cc.setMesgType(cursor.getString(mesgTypeIndex));
					cc.setDevice(cursor.getString(deviceIndex));
					cc.setLocation(cursor.getString(locationIndex));
					cc.setIpAddress(cursor.getString(ipIndex));
					String dateTime = cursor.getString(dateTimeIndex);
					cc.setDateTime(dateTime);
					cc.setClientLogo(cursor.getString(clientLogoIndex));
					cc.setClientTitle(cursor.getString(clientTitleIndex));
					cc.setCareNo(cursor.getString(careNoIndex));
					cc.setId(cursor.getLong(idIndex));
					boolean isRead = cursor.getInt(isReadIndex) == 1;
					cc.setRead(isRead);
					cc.setTimeMillis(cursor.getLong(timeMillisIndex));
					cc.setMesg(cursor.getString(messageIndex));
					cc.setUsername(cursor.getString(usernameIndex));
					cc.setUserRole(cursor.getString(urIndex));
					cc.setMediaType(cursor.getInt(mtIndex));
					cc.setTransType(cursor.getString(transTypeIndex));
					cc.setIsERC20(cursor.getInt(isERCIndex));
					cc.setRewardsId(cursor.getString(rewardsIdIndex));
					if (isDateView) {
						// Date headers are skipped for the "Login Confirmation" type and when
						// selType is null. The dates set adds each label from
						// DateUtil.getNotifDateString only once. If formatting throws, the catch
						// skips the header and still adds the notification.
						if (selType != null && !selType.equalsIgnoreCase("Login Confirmation") && dateTime != null) {
							try {
								String fmt = DateUtil.getNotifDateString(dateTime);
								if (fmt != null && !dates.contains(fmt)) {
									dates.add(fmt);
									LoginNotif dN = new LoginNotif();
									dN.setDateRow(fmt);
									loginNotifs.add(dN);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// A single "new messages" marker row before the first unread notification
						if (isRead && readCount == 0) {
							LoginNotif lNotif = new LoginNotif();
							lNotif.setNewMesg(true);
							lNotif.setRead(false);
							loginNotifs.add(lNotif);
							readCount++;
						}
					}
					loginNotifs.add(cc);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return loginNotifs;
	}

	/**
	 * Fetches only the newest row by timeMillis (limit "1") and parses it without headers, so
	 * logins.get(0) is a real notification. It returns null when no row matches.
	 */
	public LoginNotif getRecentLoginNotif() {
		Cursor cursor;
		List<LoginNotif> logins = new ArrayList<LoginNotif>();
		LoginNotif loginNotif = null;
		try {
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				cursor = database.query("LoginNotif", null, "acUserId =?", new String[]{userId}, null, null, "timeMillis DESC", "1");
			} else {
				cursor = database.query("LoginNotif", null, null, null, null, null, "timeMillis DESC", "1");
			}
			if (cursor != null && cursor.getCount() != 0) {
				logins = parseLoginNotifs(cursor, false, "");
			}
			if (logins != null && !logins.isEmpty()) {
				loginNotif = logins.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginNotif;
	}

	/**
	 * Counts the current user's rows stored with isRead = 1 across all message types. Any
	 * exception, including one from binding the userId preference, is caught and gives 0.
	 */
	public int getAllUnreadNotifCount() {
		String SQL_QUERY = "SELECT COUNT(*) from LoginNotif where isRead = 1" + " and acUserId = ?";
		String userId = Util.getValuePreferences(mContext, "userId");
		Cursor cursor = null;
		int total = 0;
		try {
			cursor = database.rawQuery(SQL_QUERY, new String[]{userId});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						total = cursor.getInt(0);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return total;
	}

	/**
	 * Despite the parameter name, it matches on clientTitle, the same key the grouped summaries
	 * use. It sets every row of that title that is stored as 1 to 0, which brings its utotal down
	 * to 0.
	 */
	public boolean updateLoginNotifAsRead(String type) {
		boolean isUpdated = false;
		try {
			ContentValues values = new ContentValues();
			values.put("isRead", 0);
			long n = database.update("LoginNotif", values, "isRead = ? and clientTitle = ?", new String[]{"1", type});
			if (n > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	public boolean deleteLoginNotif() {
		boolean isDeleted = false;
		try {
			int numberOfEffectedRows = database.delete("LoginNotif", null, null);
			if (numberOfEffectedRows > 0) {
				isDeleted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeleted;
	}

	public boolean updateProfileDetails(String name, String dob, String idType, String id, String lastName) {
		boolean isUpdated = false;
		try {
			String emailid = Util.getValuePreferences(mContext, "email");
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("dob", dob);
			values.put("idtype", idType);
			values.put("idnumber", id);
			values.put("lastName", lastName);
			int numberOfEffectedRows = database.update("Profile", values, "email =?", new String[]{emailid});
			if (numberOfEffectedRows > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Counts rows stored with isRead = 1 for one mesgType. This count is not limited to the
	 * current user, unlike getAllUnreadNotifCount.
	 */
	public int getUnreadNotifCount(String type) {
		String SQL_QUERY = "SELECT COUNT(*) from LoginNotif" + " where isRead = 1 and mesgType = ?";
		Cursor cursor = null;
		int total = 0;
		try {
			cursor = database.rawQuery(SQL_QUERY, new String[]{type});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						total = cursor.getInt(0);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return total;
	}

	/**
	 * The currency argument is stored in the price column, not in currency. Compare the
	 * four-argument overload, which writes currency and price separately.
	 */
	public boolean updateProfileCurrency(String tokenRate, String tokens, String currency) {
		boolean isUpdated = false;
		try {
			String emailid = Util.getValuePreferences(mContext, "email");
			if (tokenRate != null && tokenRate.contains(",")) {
				tokenRate = tokenRate.replaceAll(",", "");
			}
			if (tokens != null && tokens.contains(",")) {
				tokens = tokens.replaceAll(",", "");
			}
			if (currency != null && currency.contains(",")) {
				currency = currency.replaceAll(",", "");
			}
			ContentValues values = new ContentValues();
			values.put("tokenrate", tokenRate);
			values.put("tokens", tokens);
			values.put("price", currency);
			int numberOfEffectedRows = database.update("Profile", values, "email =?", new String[]{emailid});
			if (numberOfEffectedRows > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Starts from a fallback built from PIC_URL. Each matching row replaces it, so the last row
	 * read wins, and a NULL or empty stored logo is replaced by the fallback again. If no row
	 * matches, the fallback is returned.
	 */
	public String getClientLogo(String type) {
		String logo = PIC_URL + "public/wallet_transfer.png";
		try {
			String SQL_QUERY = "SELECT clientLogo FROM LoginNotif where mesgType = ?";
			Cursor c = database.rawQuery(SQL_QUERY, new String[]{type});
			if (c.moveToFirst()) {
				do {
					logo = c.getString(0);
					if (logo == null || TextUtils.isEmpty(logo)) {
						logo = PIC_URL + "public/wallet_transfer.png";
					}
				} while (c.moveToNext());
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logo;
	}

	/**
	 * Rewrites the descriptive fields of every row with the same device value. isRead, acUserId,
	 * transType, isERC and isRedeem are not in the values, so those keep their stored state.
	 */
	public boolean updateLoginNotif(LoginNotif loginNotif) {
		boolean isUpdated = false;
		try {
			ContentValues values = new ContentValues();
			values.put("mesgType", loginNotif.getMesgType());
			values.put("device", loginNotif.getDevice());
			values.put("location", loginNotif.getLocation());
			values.put("ipAddress", loginNotif.getIpAddress());
			values.put("dateTime", loginNotif.getDateTime());
			values.put("clientLogo", loginNotif.getClientLogo());
			values.put("clientTitle", loginNotif.getClientTitle());
			values.put("careNo", loginNotif.getCareNo());
			values.put("timeMillis", loginNotif.getTimeMillis());
			values.put("message", loginNotif.getMesg());
			values.put("userName", loginNotif.getUsername());
			values.put("userRole", loginNotif.getUserRole());
			values.put("mediaType", loginNotif.getMediaType());
			values.put("rewardsId", loginNotif.getRewardsId());
			int numberOfEffectedRows = database.update("LoginNotif", values, "device =?", new String[]{loginNotif.getDevice()});
			if (numberOfEffectedRows > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Returns the address and QR code of the first profile row that has both non-empty, closing
	 * the cursor before the early return. It returns null if no row has both.
	 */
	public Profile getEVRAddress() {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT eth_address , qrcode FROM Profile", null);
			if (cursor.moveToFirst()) {
				do {
					String ethAddress = cursor.getString(0);
					String qrCode = cursor.getString(1);
					if (ethAddress != null && !TextUtils.isEmpty(ethAddress) && qrCode != null && !TextUtils.isEmpty(qrCode)) {
						Profile profile = new Profile();
						profile.setEthAddress(ethAddress);
						profile.setQrCode(qrCode);
						closeCursor(cursor);
						return profile;
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Upserts an address book entry keyed by evrAddress plus the wallet type. It returns false
	 * without touching the table when the address is empty, and otherwise returns whether the
	 * update changed a row or the insert produced a row id.
	 */
	public boolean insertorUpdateAddressBook(AddresBook addresBook) {
		try {
			String address = addresBook.getEvrAddress();
			String currencyType = addresBook.getWalletType();
			if (address != null && !TextUtils.isEmpty(address)) {
				if (isAddressExists(address, currencyType)) {
					return (updateAddressBook(addresBook));
				} else {
					long i = (insertAddressBook(addresBook));
					if (i > 0) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Changes one column on every AddressBook row with that evrAddress, for all users and all
	 * currency types.
	 */
	public boolean updateAddressBookColumn(String column, String value, String address) {
		boolean isUpdated = false;
		try {
			ContentValues values = new ContentValues();
			values.put(column, value);
			int n = database.update("AddressBook", values, "evrAddress =?", new String[]{address});
			if (n > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Builds one of four queries depending on whether a userId preference and a currency type are
	 * present. Each missing piece drops its condition, so without a userId the check covers every
	 * account's rows.
	 */
	public boolean isAddressExists(String address, String currencyType) {
		boolean address_exists = false;
		try {
			String selectAddress = null;
			String[] args = null;
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				if (currencyType != null && !TextUtils.isEmpty(currencyType)) {
					// COLLATE NOCASE binds to the currencyType comparison only, so "eth" matches
					// "ETH" while evrAddress is still compared case-sensitively.
					selectAddress = "SELECT * from AddressBook where evrAddress = ? and currencyType = ? " +
							"COLLATE NOCASE and userId = ?";
					args = new String[]{address, currencyType, userId};
				} else {
					selectAddress = "SELECT * from AddressBook where evrAddress = ? and userId = ?";
					args = new String[]{address, userId};
				}
			} else {
				if (currencyType != null && !TextUtils.isEmpty(currencyType)) {
					selectAddress = "SELECT * from AddressBook where currencyType = ? COLLATE NOCASE and " +
							"evrAddress = ?";
					args = new String[]{currencyType, address};
				} else {
					selectAddress = "SELECT * from AddressBook where evrAddress = ?";
					args = new String[]{address};
				}
			}
			Cursor c = database.rawQuery(selectAddress, args);
			if (c != null) {
				if (c.getCount() > 0) {
					address_exists = true;
				}
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address_exists;
	}

	/**
	 * Returns only named entries (userwalletname neither NULL nor empty), newest first. "All", in
	 * any letter case, skips the wallet filter. With no userId the cursor stays null and an empty
	 * list is returned.
	 */
	public List<AddresBook> getAddressBooks(String filterName) {
		List<AddresBook> addresses = new ArrayList<AddresBook>();
		Cursor cursor = null;
		try {
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				if (filterName != null && filterName.equalsIgnoreCase("All")) {
					// SQLite treats "" as an empty string literal here because no column has that
					// name, so the condition excludes empty names.
					cursor = database.query("AddressBook", null, "userId =? and userwalletname IS NOT NULL AND userwalletname!= \"\" ", new String[]{userId}, null, null, BaseColumns._ID + " DESC");
				} else {
					cursor = database.query("AddressBook", null, "userId =? and walletName =? COLLATE NOCASE and userwalletname IS NOT NULL AND userwalletname!= \"\" ", new String[]{userId, filterName}, null, null, BaseColumns._ID + " DESC");
				}
			}
			if (cursor != null && cursor.getCount() != 0) {
				addresses = parseAddressBook(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addresses;
	}

	public List<AddresBook> getAddressBooks() {
		List<AddresBook> addresses = new ArrayList<AddresBook>();
		Cursor cursor = null;
		try {
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				cursor = database.query("AddressBook", null, "userId =?", new String[]{userId}, null, null, BaseColumns._ID + " DESC");
			}
			if (cursor != null && cursor.getCount() != 0) {
				addresses = parseAddressBook(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addresses;
	}

	/**
	 * Maps AddressBook rows to AddresBook objects. The stored currencyType becomes the display
	 * name, and isWallet 1 becomes true.
	 */
	private List<AddresBook> parseAddressBook(Cursor cursor) {
		List<AddresBook> addresses = new ArrayList<AddresBook>();
		try {
			cursor.moveToFirst();
			int idIndex = cursor.getColumnIndex(BaseColumns._ID);
			int evrAddIndex = cursor.getColumnIndex("evrAddress");
			int nameIndex = cursor.getColumnIndex("userwalletname");
			int walletIndex = cursor.getColumnIndex("isWallet");
			int walletNameIndex = cursor.getColumnIndex("walletName");
			int currencyTypeIndex = cursor.getColumnIndex("currencyType");
			int walletIdIndex = cursor.getColumnIndex("walletId");
			int webIdIndex = cursor.getColumnIndex("webId");
			int isMobileIndex = cursor.getColumnIndex("isMobile");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					AddresBook add = new AddresBook();
					add.setId(cursor.getLong(idIndex));
					add.setEvrAddress(cursor.getString(evrAddIndex));
					add.setName(cursor.getString(nameIndex));
					boolean isWallet = cursor.getInt(walletIndex) == 1;
					add.setWallet(isWallet);
					add.setWalletName(cursor.getString(walletNameIndex));
					add.setDisplayName(cursor.getString(currencyTypeIndex));
					add.setWalletId(cursor.getString(walletIdIndex));
					add.setWebId(cursor.getString(webIdIndex));
					add.setIsMobile(cursor.getInt(isMobileIndex));
					addresses.add(add);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return addresses;
	}

	/**
	 * Reads one column for an address of the current user; the column name is joined into the SQL.
	 * When a currency type is given it is matched ignoring case. The last matching row wins, and
	 * no match gives null.
	 */
	public String getAddressColumn(String column, String address, String currencyType) {
		String addressColumn = null;
		Cursor c = null;
		try {
			String SQL_QUERY = null;
			String[] args = null;
			String userId = Util.getValuePreferences(mContext, "userId");
			if (currencyType != null && !TextUtils.isEmpty(currencyType)) {
				SQL_QUERY = "SELECT " + column + " FROM AddressBook WHERE evrAddress = ? and currencyType = ? COLLATE NOCASE and userId = ?";
				args = new String[]{address, currencyType, userId};
			} else {
				SQL_QUERY = "SELECT " + column + " FROM AddressBook WHERE evrAddress = ? and userId = ?";
				args = new String[]{address, userId};
			}
			c = database.rawQuery(SQL_QUERY, args);
			if (c.moveToFirst()) {
				do {
					addressColumn = c.getString(0);
				} while (c.moveToNext());
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addressColumn;
	}

	/**
	 * With no type given, "EVR" is used. Entries that got the column default 'Mellevik' for
	 * currencyType are therefore not matched by this fallback. Returns an empty list when there is
	 * no userId.
	 */
	public List<Transaction> getTransAddressBooks(String currencyType) {
		List<Transaction> addresses = new ArrayList<Transaction>();
		Cursor cursor = null;
		try {
			if (currencyType == null || TextUtils.isEmpty(currencyType)) {
				currencyType = "EVR";
			}
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				cursor = database.query("AddressBook", null, "userId =? and currencyType = ? COLLATE NOCASE", new String[]{userId, currencyType}, null, null, BaseColumns._ID + " DESC");
			}
			if (cursor != null && cursor.getCount() != 0) {
				addresses = parseTransAddrBook(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addresses;
	}

	/**
	 * Turns address book rows into Transaction items marked with setAddrBook and setEVRCompare.
	 * The stored walletName is copied into the item's wallet type.
	 */
	private List<Transaction> parseTransAddrBook(Cursor cursor) {
		List<Transaction> addresses = new ArrayList<Transaction>();
		try {
			cursor.moveToFirst();
			int idIndex = cursor.getColumnIndex(BaseColumns._ID);
			int evrAddIndex = cursor.getColumnIndex("evrAddress");
			int nameIndex = cursor.getColumnIndex("userwalletname");
			int walletNameIndex = cursor.getColumnIndex("walletName");
			int isERC20Index = cursor.getColumnIndex("isERC20");
			int webIdIndex = cursor.getColumnIndex("webId");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Transaction add = new Transaction();
					add.setId(cursor.getLong(idIndex));
					add.setEvrAddress(cursor.getString(evrAddIndex));
					add.setName(cursor.getString(nameIndex));
					add.setAddrBook(true);
					add.setEVRCompare(true);
					add.setWalletType(cursor.getString(walletNameIndex));
					add.setIsERC20(cursor.getInt(isERC20Index));
					add.setWebId(cursor.getString(webIdIndex));
					addresses.add(add);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return addresses;
	}

	/**
	 * Deletes by evrAddress alone, so the same address is removed for every user and every
	 * currency type.
	 */
	public boolean deleteAddressBook(String address) {
		boolean isDeleted = false;
		try {
			int numberOfEffectedRows = database.delete("AddressBook", "evrAddress = ?", new String[]{address});
			if (numberOfEffectedRows > 0) {
				isDeleted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeleted;
	}

	/**
	 * Returns the new row id, or -1 when the insert fails, for example on a duplicate ctype.
	 * isInActive is not written, so new currencies get the default 0 and appear in every
	 * active-only query.
	 */
	public long insertCurrency(CurrencyType currency) {
		long rowId = -1;
		try {
			String cType = currency.getType();
			String rank = currency.getRankValue();
			ContentValues values = new ContentValues();
			values.put("name", currency.getName());
			values.put("ctype", cType);
			values.put("balance", currency.getBalance());
			values.put("usdRate", currency.getUsdTokenRate());
			values.put("usdTotal", currency.getUsdTotalCoins());
			values.put("rate", currency.getTokenRate());
			values.put("total", currency.getTotalCoins());
			values.put("cLogo", currency.getcLogo());
			String colorCode = currency.getColorCode();
			// An empty colour is left out so the column default applies instead of an empty
			// string.
			if (colorCode != null && !TextUtils.isEmpty(colorCode)) {
				values.put("colorCode", colorCode);
			}
			values.put("transFee", currency.getTransFee());
			values.put("cashWallet", currency.getIsWallet());
			values.put("walletAddress", currency.getWalletAddress());
			values.put("qrCode", currency.getQrCode());
			values.put("isERC20", currency.getIsERC20());
			values.put("walletId", currency.getWalletId());
			values.put("isDefault", currency.getIsDefault());
			values.put("change1hr", currency.getChange1hr());
			values.put("change24hr", currency.getChange24hr());
			values.put("change7d", currency.getChange7d());
			values.put("walletColor", currency.getWalletColor());
			values.put("isFav", currency.getIsFav());
			values.put("rank", rank);
			values.put("gain", currency.getGainValue());
			values.put("loss", currency.getLossValue());
			values.put("graph1hr", currency.getGraph1hr());
			values.put("graph24hr", currency.getGraph24hr());
			values.put("graph7d", currency.getGraph7d());
			values.put("isWidget", currency.getIsWidget());
			values.put("coinWithdrawStatus", currency.getCoinWithdrawStatus());
			values.put("coinDepositStatus", currency.getCoinDepositStatus());
			rowId = database.insert("CurrencyType", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;
	}

	/**
	 * Updates rows by walletId, while insertorUpdateCurrency decides between insert and update by
	 * ctype, so those two keys must point to the same row for a refresh to land. isFav, isWidget,
	 * rank, gain, loss and the graph columns are not written, so the values stored by other
	 * methods survive a refresh.
	 */
	public boolean updateCurrency(CurrencyType currency) {
		boolean isUpdated = false;
		try {
			String walletId = String.valueOf(currency.getWalletId());
			if (walletId != null && !TextUtils.isEmpty(walletId)) {
				String cType = currency.getType();
				ContentValues values = new ContentValues();
				values.put("name", currency.getName());
				values.put("ctype", cType);
				values.put("balance", currency.getBalance());
				values.put("usdRate", currency.getUsdTokenRate());
				values.put("usdTotal", currency.getUsdTotalCoins());
				values.put("rate", currency.getTokenRate());
				values.put("total", currency.getTotalCoins());
				values.put("cLogo", currency.getcLogo());
				String colorCode = currency.getColorCode();
				if (colorCode != null && !TextUtils.isEmpty(colorCode)) {
					values.put("colorCode", colorCode);
				}
				values.put("transFee", currency.getTransFee());
				values.put("cashWallet", currency.getIsWallet());
				values.put("walletAddress", currency.getWalletAddress());
				values.put("qrCode", currency.getQrCode());
				values.put("isERC20", currency.getIsERC20());
				values.put("isDefault", currency.getIsDefault());
				values.put("coinWithdrawStatus", currency.getCoinWithdrawStatus());
				values.put("coinDepositStatus", currency.getCoinDepositStatus());
				String change1hr = currency.getChange1hr();
				String change24hr = currency.getChange24hr();
				String change7d = currency.getChange7d();
				String walletColor = currency.getWalletColor();
				// The change and colour fields are written only when non-empty, so a refresh
				// without them keeps the last stored values instead of blanking them.
				if (change1hr != null && !TextUtils.isEmpty(change1hr)) {
					values.put("change1hr", change1hr);
				}
				if (change24hr != null && !TextUtils.isEmpty(change24hr)) {
					values.put("change24hr", change24hr);
				}
				if (change7d != null && !TextUtils.isEmpty(change7d)) {
					values.put("change7d", change7d);
				}
				if (walletColor != null && !TextUtils.isEmpty(walletColor)) {
					values.put("walletColor", walletColor);
				}
				int n = database.update("CurrencyType", values, "walletId =?", new String[]{walletId});
				if (n > 0) {
					isUpdated = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Exact, case-sensitive match on ctype, the UNIQUE column, so the result matches the insert
	 * conflict that insertorUpdateCurrency avoids.
	 */
	public boolean isCurrencyExists(String ctype) {
		boolean currency_exists = false;
		Cursor c = null;
		try {
			String SELECT_CURRENCY = "SELECT * from CurrencyType where ctype = ?";
			c = database.rawQuery(SELECT_CURRENCY, new String[]{ctype});
			if (c != null && c.getCount() > 0) {
				currency_exists = true;
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currency_exists;
	}

	/**
	 * Returns false without writing when ctype is empty. Otherwise it returns whether the update
	 * changed a row, or whether the insert returned a positive row id.
	 */
	public boolean insertorUpdateCurrency(CurrencyType currency) {
		try {
			String ctype = currency.getType();
			if (ctype != null && !TextUtils.isEmpty(ctype)) {
				if (isCurrencyExists(ctype)) {
					return (updateCurrency(currency));
				} else {
					long i = (insertCurrency(currency));
					if (i > 0) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Bind arguments are text, but INTEGER affinity on isInActive converts "0" to 0 for the
	 * comparison, so this selects active currencies in insertion (_id) order.
	 */
	public List<CurrencyType> getCurencyInfo(boolean isBalance) {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "isInActive =?", new String[]{"0"}, null, null, BaseColumns._ID + " ASC");
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, isBalance, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currencies;
	}

	/**
	 * Maps CurrencyType rows and, when isBalance is set, adds numeric balance, market, rank and
	 * gain/loss fields. When isHeader is set it also adds section header rows. The header logic
	 * assumes the rows come sorted with favourites first, as getTotalCurrencyInfo sorts them.
	 */
	private List<CurrencyType> parseCurrency(Cursor cursor, boolean isBalance, boolean isHeader, boolean isChart) {
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor.moveToFirst();
			int nameIndex = cursor.getColumnIndex("name");
			int cTypeIndex = cursor.getColumnIndex("ctype");
			int balanceIndex = cursor.getColumnIndex("balance");
			int usdRateIndex = cursor.getColumnIndex("usdRate");
			int usdTotalIndex = cursor.getColumnIndex("usdTotal");
			int rateIndex = cursor.getColumnIndex("rate");
			int totalIndex = cursor.getColumnIndex("total");
			int cLogoIndex = cursor.getColumnIndex("cLogo");
			int colorIndex = cursor.getColumnIndex("colorCode");
			int transFeeIndex = cursor.getColumnIndex("transFee");
			int cashWalletIndex = cursor.getColumnIndex("cashWallet");
			int walletAddresIndex = cursor.getColumnIndex("walletAddress");
			int qrCodeIndex = cursor.getColumnIndex("qrCode");
			int isERC20Index = cursor.getColumnIndex("isERC20");
			int walletIdIndex = cursor.getColumnIndex("walletId");
			int isDefaultIndex = cursor.getColumnIndex("isDefault");
			int change1hrIndex = cursor.getColumnIndex("change1hr");
			int change24hrIndex = cursor.getColumnIndex("change24hr");
			int change7dIndex = cursor.getColumnIndex("change7d");
			int walletColorIndex = cursor.getColumnIndex("walletColor");
			int isFavIndex = cursor.getColumnIndex("isFav");
			int rankIndex = cursor.getColumnIndex("rank");
			int gainIndex = cursor.getColumnIndex("gain");
			int lossIndex = cursor.getColumnIndex("loss");
			int graph1Index = cursor.getColumnIndex("graph1hr");
			int graph24Index = cursor.getColumnIndex("graph24hr");
			int graph7Index = cursor.getColumnIndex("graph7d");
			int isWidgetIndex = cursor.getColumnIndex("isWidget");
			int idIndex = cursor.getColumnIndex(BaseColumns._ID);
			int isWdStatus = cursor.getColumnIndex("coinWithdrawStatus");
			int isDpStatus = cursor.getColumnIndex("coinDepositStatus");
			// The row count is used to number header rows: with 5 rows, the favourites header gets
			// rowId 6 and the other header gets rowId 7.
			long count = cursor.getCount();
			double cryptoBal;
			double fiatBal;
			double marketVal;
			double gain;
			double loss;
			if (cursor != null && cursor.moveToFirst()) {
				boolean isFavShown = false;
				boolean isNoFav = false;
				do {
					String walletId = null;
					String totalCoins = cursor.getString(totalIndex);
					String balance = cursor.getString(balanceIndex);
					String tokenRate = cursor.getString(rateIndex);
					String change24hr = cursor.getString(change24hrIndex);
					String rankValue = cursor.getString(rankIndex);
					String gainVal = cursor.getString(gainIndex);
					String lossVal = cursor.getString(lossIndex);
					int isWidget = cursor.getInt(isWidgetIndex);
					int isFav = cursor.getInt(isFavIndex);
					int isDisplayFav = isFav;
					long isId = cursor.getLong(idIndex);
					walletId = cursor.getString(walletIdIndex);
					CurrencyType c = new CurrencyType();
					c.setName(cursor.getString(nameIndex));
					c.setType(cursor.getString(cTypeIndex));
					c.setBalance(balance);
					c.setUsdTokenRate(cursor.getString(usdRateIndex));
					c.setUsdTotalCoins(cursor.getString(usdTotalIndex));
					c.setTokenRate(tokenRate);
					c.setTotalCoins(totalCoins);
					c.setcLogo(cursor.getString(cLogoIndex));
					c.setColorCode(cursor.getString(colorIndex));
					c.setTransFee(cursor.getString(transFeeIndex));
					c.setIsWallet(cursor.getInt(cashWalletIndex));
					c.setWalletAddress(cursor.getString(walletAddresIndex));
					c.setQrCode(cursor.getString(qrCodeIndex));
					c.setIsERC20(cursor.getInt(isERC20Index));
					c.setWalletId(walletId);
					c.setIsDefault(cursor.getInt(isDefaultIndex));
					c.setChange1hr(cursor.getString(change1hrIndex));
					c.setChange24hr(change24hr);
					c.setChange7d(cursor.getString(change7dIndex));
					c.setWalletColor(cursor.getString(walletColorIndex));
					c.setIsFav(isDisplayFav);
					c.setRankValue(rankValue);
					c.setGraph1hr(cursor.getString(graph1Index));
					c.setGraph24hr(cursor.getString(graph24Index));
					c.setGraph7d(cursor.getString(graph7Index));
					c.setIsWidget(isWidget);
					c.setId(isId);
					c.setChartAnim(isChart);
					c.setCoinWithdrawStatus(cursor.getInt(isWdStatus));
					c.setCoinDepositStatus(cursor.getInt(isDpStatus));
					// rowId is taken from walletId when it parses as a number after commas are
					// stripped ("1,024" gives 1024). It falls back to the row _id when walletId is
					// empty or not numeric.
					try {
						if (walletId != null && !TextUtils.isEmpty(walletId)) {
							if (walletId.contains(",")) {
								walletId = walletId.replaceAll(",", "");
							}
							c.setRowId(Long.parseLong(walletId));
						} else {
							c.setRowId(isId);
						}
					} catch (Exception e) {
						e.printStackTrace();
						c.setRowId(isId);
					}
					try {
						if (isBalance) {
							cryptoBal = 0;
							fiatBal = 0;
							marketVal = 0;
							int rnk;
							double gainLoss;
							// Each amount starts at 0, so an empty column yields 0 rather than
							// leaving the previous row's value.
							if (balance != null && !TextUtils.isEmpty(balance)) {
								if (balance.contains(",")) {
									balance = balance.replaceAll(",", "");
								}
								cryptoBal = Double.parseDouble(balance);
							}
							c.setCryptoBal(cryptoBal);
							if (totalCoins != null && !TextUtils.isEmpty(totalCoins)) {
								if (totalCoins.contains(",")) {
									totalCoins = totalCoins.replaceAll(",", "");
								}
								fiatBal = Double.parseDouble(totalCoins);
							}
							c.setFiatBal(fiatBal);
							if (tokenRate != null && !TextUtils.isEmpty(tokenRate)) {
								if (tokenRate.contains(",")) {
									tokenRate = tokenRate.replaceAll(",", "");
								}
								marketVal = Double.parseDouble(tokenRate);
							}
							c.setMarketValue(marketVal);
							if (rankValue != null && !TextUtils.isEmpty(rankValue)) {
								if (rankValue.contains(",")) {
									rankValue = rankValue.replaceAll(",", "");
								}
								rnk = Integer.parseInt(rankValue);
							} else {
								// An empty rank becomes 10000000, so rows without a rank get a
								// larger number than any realistic ranked row.
								rnk = 10000000;
							}
							c.setRank(rnk);
							if (gainVal != null && !TextUtils.isEmpty(gainVal)) {
								gain = Double.parseDouble(gainVal);
							} else {
								gain = 0;
							}
							if (lossVal != null && !TextUtils.isEmpty(lossVal)) {
								// loss is stored unsigned and negated here. For example, "3.5"
								// becomes -3.5. A stored value that already starts with a minus
								// sign gives "--3.5", which fails to parse; the catch then leaves
								// gainLoss unset for that row, after the earlier fields have been
								// set.
								loss = Double.parseDouble("-" + lossVal);
							} else {
								loss = 0;
							}
							// The sign of the 24-hour change picks the value: "-2.1" selects the
							// negated loss, while anything else, including null, selects the gain.
							if (change24hr != null && change24hr.startsWith("-")) {
								gainLoss = loss;
							} else {
								gainLoss = gain;
							}
							c.setGainLossValue(gainLoss);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The three branches, traced with rows sorted favourite first: fav,fav,other
					// gives favourites header, fav, fav, other header, other. No favourites gives
					// the favourites header marked noFav at index 0 and the other header at index
					// 1 before the first row. Only favourites gives no second header.
					if (isHeader) {
						// Favourites come first; insert the section header rows once
						if (isDisplayFav == 1 && !isFavShown) {
							CurrencyType favHeader = new CurrencyType();
							favHeader.setFavHeader(true);
							favHeader.setHeader(true);
							favHeader.setRowId(count + 1l);
							currencies.add(favHeader);
							isFavShown = true;
							isNoFav = false;
						} else if (!isNoFav && isFavShown && isDisplayFav == 0) {
							CurrencyType cnf = new CurrencyType();
							cnf.setFavHeader(false);
							cnf.setHeader(true);
							cnf.setRowId(count + 2l);
							currencies.add(cnf);
							isNoFav = true;
						} else if (!isFavShown) {
							CurrencyType favHeader = new CurrencyType();
							favHeader.setFavHeader(true);
							favHeader.setHeader(true);
							favHeader.setRowId(count + 1l);
							favHeader.setNoFav(true);
							currencies.add(0, favHeader);
							CurrencyType cnf = new CurrencyType();
							cnf.setFavHeader(false);
							cnf.setHeader(true);
							cnf.setRowId(count + 2l);
							currencies.add(1, cnf);
							isNoFav = true;
							isFavShown = true;
						}
					}
					currencies.add(c);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return currencies;
	}

	/**
	 * Case-insensitive ctype lookup among active currencies, returning the first row by _id or
	 * null. It runs the same query as getCurencyByType.
	 */
	public CurrencyType getCurencyTrans(String tClass) {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "ctype = ? COLLATE NOCASE AND isInActive =?", new String[]{tClass, "0"}, null, null, BaseColumns._ID + " ASC");
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, false, false, false);
			}
			if (currencies != null && !currencies.isEmpty()) {
				return currencies.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Case-insensitive lookup by display name among active currencies, first by _id, or null. It
	 * runs the same query as getCurencyTransByName.
	 */
	public CurrencyType getCurencyByName(String tClass) {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "name = ? COLLATE NOCASE AND isInActive =?", new String[]{tClass, "0"}, null, null, BaseColumns._ID + " ASC");
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, false, false, false);
			}
			if (currencies != null && !currencies.isEmpty()) {
				return currencies.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes every CurrencyType row, including the favourite and widget flags that the refresh in
	 * updateCurrency would otherwise keep.
	 */
	public boolean deleteCurrency() {
		boolean isDeleted = false;
		try {
			int numberOfEffectedRows = database.delete("CurrencyType", null, null);
			if (numberOfEffectedRows > 0) {
				isDeleted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeleted;
	}

	/**
	 * Stores an order under the current userId preference and returns the row id. A duplicate
	 * orderNo or a null recharge gives -1.
	 */
	public long insertRecharge(Recharge recharge) {
		long rowId = -1;
		try {
			if (recharge != null) {
				String userId = Util.getValuePreferences(mContext, "userId");
				ContentValues values = new ContentValues();
				values.put("orderNo", recharge.getOrderNo());
				values.put("orderDate", recharge.getDate());
				values.put("oprId", recharge.getOperatorId());
				values.put("oprName", recharge.getOperatorName());
				values.put("number", recharge.getMobileNo());
				values.put("amount", recharge.getAmount());
				values.put("country", recharge.getCountry());
				values.put("currencyType", recharge.getCurrencyType());
				values.put("tokenRate", recharge.getTokenRate());
				values.put("evr", recharge.getEvrValue());
				values.put("curRate", recharge.getCurRate());
				values.put("usdRate", recharge.getUsdRate());
				values.put("userId", userId);
				values.put("transNo", recharge.getTransNo());
				values.put("isAdmin", recharge.getAdmin());
				values.put("senderNo", recharge.getSenderNo());
				values.put("senderEmail", recharge.getSenderEmail());
				values.put("acNo", recharge.getAcNo());
				values.put("senderName", recharge.getSenderName());
				values.put("isRAdmin", recharge.getrAdmin());
				values.put("rechType", recharge.getRechType());
				values.put("logo", recharge.getLogo());
				values.put("apiName", recharge.getApiName());
				values.put("status", recharge.getStatus());
				values.put("rStatus", recharge.getRechStatus());
				values.put("paymentType", recharge.getPaymentType());
				rowId = database.insert("Rechargee", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;
	}

	/**
	 * The argument is matched against orderNo. The userId condition is added only when a userId
	 * preference is stored.
	 */
	public boolean isRechargeExists(String address) {
		boolean recharge_exists = false;
		Cursor c = null;
		try {
			String SELECT_RECHARGE = null;
			String[] args = null;
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				SELECT_RECHARGE = "SELECT * from Rechargee where orderNo = ? and userId = ?";
				args = new String[]{address, userId};
			} else {
				SELECT_RECHARGE = "SELECT * from Rechargee where orderNo = ?";
				args = new String[]{address};
			}
			c = database.rawQuery(SELECT_RECHARGE, args);
			if (c != null) {
				if (c.getCount() > 0) {
					recharge_exists = true;
				}
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recharge_exists;
	}

	/**
	 * Sets one column on the order with that orderNo; the column name is written into the update's
	 * values as given.
	 */
	public boolean updateRechargeColumn(String column, String value, String address) {
		boolean isUpdated = false;
		try {
			ContentValues values = new ContentValues();
			values.put(column, value);
			int n = database.update("Rechargee", values, "orderNo =?", new String[]{address});
			if (n > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Lists the current user's orders sorted by the text of orderDate, so newest-first holds only
	 * when the stored dates sort correctly as strings. With no userId, an empty list is returned.
	 */
	public List<Recharge> getRechargeInfos() {
		Cursor cursor = null;
		List<Recharge> addresses = new ArrayList<Recharge>();
		try {
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				cursor = database.query("Rechargee", null, "userId =?", new String[]{userId}, null, null, "orderDate DESC");
			}
			if (cursor != null && cursor.getCount() != 0) {
				addresses = parseRecharge(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addresses;
	}

	/**
	 * Maps Rechargee rows to Recharge objects. isAdmin, isRAdmin and rStatus are read as ints and
	 * paymentType as a string.
	 */
	private List<Recharge> parseRecharge(Cursor cursor) {
		List<Recharge> addresses = new ArrayList<Recharge>();
		try {
			cursor.moveToFirst();
			int idIndex = cursor.getColumnIndex(BaseColumns._ID);
			int orderNoIndex = cursor.getColumnIndex("orderNo");
			int dateIndex = cursor.getColumnIndex("orderDate");
			int oprIdIndex = cursor.getColumnIndex("oprId");
			int oprNameIndex = cursor.getColumnIndex("oprName");
			int mobileIndex = cursor.getColumnIndex("number");
			int amountIndex = cursor.getColumnIndex("amount");
			int countryIndex = cursor.getColumnIndex("country");
			int currencyIndex = cursor.getColumnIndex("currencyType");
			int trateIndex = cursor.getColumnIndex("tokenRate");
			int evrIndex = cursor.getColumnIndex("evr");
			int curRateIndex = cursor.getColumnIndex("curRate");
			int usdRateIndex = cursor.getColumnIndex("usdRate");
			int transNoIndex = cursor.getColumnIndex("transNo");
			int isAdminIndex = cursor.getColumnIndex("isAdmin");
			int sNoIndex = cursor.getColumnIndex("senderNo");
			int sEmailIndex = cursor.getColumnIndex("senderEmail");
			int acIndex = cursor.getColumnIndex("acNo");
			int sNameIndex = cursor.getColumnIndex("senderName");
			int isrAdminIndex = cursor.getColumnIndex("isRAdmin");
			int rTypeIndex = cursor.getColumnIndex("rechType");
			int logoIndex = cursor.getColumnIndex("logo");
			int apiNameIndex = cursor.getColumnIndex("apiName");
			int statusIndex = cursor.getColumnIndex("status");
			int rStatusIndex = cursor.getColumnIndex("rStatus");
			int pTypeIndex = cursor.getColumnIndex("paymentType");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Recharge rc = new Recharge();
					rc.setId(cursor.getLong(idIndex));
					rc.setOrderNo(cursor.getString(orderNoIndex));
					rc.setDate(cursor.getString(dateIndex));
					rc.setOperatorId(cursor.getString(oprIdIndex));
					rc.setOperatorName(cursor.getString(oprNameIndex));
					rc.setMobileNo(cursor.getString(mobileIndex));
					rc.setAmount(cursor.getString(amountIndex));
					rc.setCountry(cursor.getString(countryIndex));
					rc.setCurrencyType(cursor.getString(currencyIndex));
					rc.setTokenRate(cursor.getString(trateIndex));
					rc.setEvrValue(cursor.getString(evrIndex));
					rc.setCurRate(cursor.getString(curRateIndex));
					rc.setUsdRate(cursor.getString(usdRateIndex));
					rc.setTransNo(cursor.getString(transNoIndex));
					rc.setAdmin(cursor.getInt(isAdminIndex));
					rc.setSenderNo(cursor.getString(sNoIndex));
					rc.setSenderEmail(cursor.getString(sEmailIndex));
					rc.setAcNo(cursor.getString(acIndex));
					rc.setSenderName(cursor.getString(sNameIndex));
					rc.setrAdmin(cursor.getInt(isrAdminIndex));
					rc.setRechType(cursor.getString(rTypeIndex));
					rc.setLogo(cursor.getString(logoIndex));
					rc.setApiName(cursor.getString(apiNameIndex));
					rc.setStatus(cursor.getString(statusIndex));
					rc.setRechStatus(cursor.getInt(rStatusIndex));
					rc.setPaymentType(cursor.getString(pTypeIndex));
					addresses.add(rc);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return addresses;
	}

	/**
	 * Newest row (highest _id) for this user and transaction number, or null.
	 */
	public Recharge getRechargeInfo(String transNo) {
		Cursor cursor = null;
		List<Recharge> addresses = new ArrayList<Recharge>();
		try {
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				cursor = database.query("Rechargee", null, "userId =? and transNo =?", new String[]{userId, transNo}, null, null, BaseColumns._ID + " DESC");
			}
			if (cursor != null && cursor.getCount() != 0) {
				addresses = parseRecharge(cursor);
			}
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads one column by transNo for any user. The last matching row wins, and no match gives
	 * null.
	 */
	public String getRechByTransNo(String column, String transNo) {
		String addressColumn = null;
		Cursor c = null;
		try {
			String SQL_QUERY = "SELECT " + column + " FROM Rechargee WHERE transNo = ?";
			c = database.rawQuery(SQL_QUERY, new String[]{transNo});
			if (c.moveToFirst()) {
				do {
					addressColumn = c.getString(0);
				} while (c.moveToNext());
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addressColumn;
	}

	/**
	 * GROUP BY yields each rechType once, and empty types are skipped. A selected "All" entry is
	 * put at the front only when at least one type exists, so a user with no orders gets an empty
	 * list.
	 */
	public ArrayList<Recharge> getRechTypes() {
		ArrayList<Recharge> list = new ArrayList<Recharge>();
		Cursor c = null;
		try {
			String SQL_QUERY = "SELECT rechType FROM Rechargee WHERE userId = ? GROUP BY rechType";
			c = database.rawQuery(SQL_QUERY, new String[]{Util.getValuePreferences(mContext, "userId")});
			if (c.moveToFirst()) {
				do {
					String rType = c.getString(0);
					if (rType != null && !TextUtils.isEmpty(rType)) {
						Recharge w = new Recharge();
						w.setDisplayName(rType);
						list.add(w);
					}
				} while (c.moveToNext());
			}
			if (!list.isEmpty()) {
				Recharge w = new Recharge();
				w.setDisplayName("All");
				w.setSelected(true);
				list.add(0, w);
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * A null, empty or "all" (any letter case) type returns every order of the user. Any other
	 * value filters on rechType exactly.
	 */
	public List<Recharge> getRechargeInfos(String type) {
		Cursor cursor = null;
		List<Recharge> addresses = new ArrayList<Recharge>();
		try {
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				if (type != null && !TextUtils.isEmpty(type)) {
					if (type.equalsIgnoreCase("all")) {
						cursor = database.query("Rechargee", null, "userId =?", new String[]{userId}, null, null, "orderDate DESC");
					} else {
						cursor = database.query("Rechargee", null, "userId =? and rechType = ?", new String[]{userId, type}, null, null, "orderDate DESC");
					}
				} else {
					cursor = database.query("Rechargee", null, "userId =?", new String[]{userId}, null, null, "orderDate DESC");
				}
			}
			if (cursor != null && cursor.getCount() != 0) {
				addresses = parseRecharge(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addresses;
	}

	/**
	 * Moves every notification stored with mesgType TRANS to the MLM_MEMBER_TO_MEMBER type, for
	 * all users.
	 */
	public boolean updateTransLogin() {
		boolean isUpdated = false;
		try {
			ContentValues values = new ContentValues();
			values.put("mesgType", "MLM_MEMBER_TO_MEMBER");
			long n = database.update("LoginNotif", values, "mesgType =?", new String[]{"TRANS"});
			if (n > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Like getLoginNotifs(type) but filters on clientTitle, the key used by the grouped summaries,
	 * so it lists one sender's thread with date headers.
	 */
	public List<LoginNotif> getPLoginNotifs(String type) {
		Cursor cursor;
		List<LoginNotif> logins = new ArrayList<LoginNotif>();
		try {
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				cursor = database.query("LoginNotif", null, "clientTitle = ? and acUserId = ?", new String[]{type, userId}, null, null, "timeMillis");
			} else {
				cursor = database.query("LoginNotif", null, "clientTitle = ?", new String[]{type}, null, null, "timeMillis");
			}
			if (cursor != null && cursor.getCount() != 0) {
				logins = parseLoginNotifs(cursor, true, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logins;
	}

	public boolean deleteRecharge() {
		boolean isDeleted = false;
		try {
			int numberOfEffectedRows = database.delete("Rechargee", null, null);
			if (numberOfEffectedRows > 0) {
				isDeleted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeleted;
	}

	public boolean updateRecharge(Recharge recharge) {
		boolean isUpdated = false;
		try {
			if (recharge != null) {
				ContentValues values = new ContentValues();
				values.put("senderNo", recharge.getSenderNo());
				values.put("senderEmail", recharge.getSenderEmail());
				values.put("senderName", recharge.getSenderName());
				values.put("isRAdmin", recharge.getrAdmin());
				values.put("rechType", recharge.getRechType());
				values.put("apiName", recharge.getApiName());
				values.put("status", recharge.getStatus());
				values.put("rStatus", recharge.getRechStatus());
				int n = database.update("Rechargee", values, "orderNo =?", new String[]{recharge.getOrderNo()});
				if (n > 0) {
					isUpdated = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Looks a notification up by its ipAddress value and returns the _id of the last match, or -1
	 * if there is none.
	 */
	public long isLoginNotifExists(String txt) {
		Cursor c = null;
		long _id = -1;
		try {
			String SELECT_RECHARGE = null;
			SELECT_RECHARGE = "SELECT _id from LoginNotif where ipAddress = ?";
			c = database.rawQuery(SELECT_RECHARGE, new String[]{txt});
			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						_id = c.getLong(0);
					} while (c.moveToNext());
				}
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _id;
	}

	/**
	 * A light version of getMasterProfile that fills only the names and picture. It returns null
	 * for an empty table, and the last row wins.
	 */
	public Profile getProfilePic() {
		Cursor cursor = database.query("Profile", null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			Profile profile = null;
			try {
				int nameIndex = cursor.getColumnIndex("name");
				int profilePicIndex = cursor.getColumnIndex("profilepic");
				int lNameIndex = cursor.getColumnIndex("lastName");
				if (cursor != null && cursor.moveToFirst()) {
					do {
						String name = cursor.getString(nameIndex);
						profile = new Profile();
						profile.setFirstName(name);
						profile.setProfilePic(cursor.getString(profilePicIndex));
						String lastName = cursor.getString(lNameIndex);
						profile.setLastName(lastName);
						profile.setName(name + " " + lastName);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeCursor(cursor);
			}

			return (profile);
		}
		closeCursor(cursor);
		return null;
	}

	/**
	 * Despite its name, it deletes every CurrencyType row, exactly like deleteCurrency.
	 */
	public boolean updateCurrencyColumn() {
		boolean isDeleted = false;
		try {
			int numberOfEffectedRows = database.delete("CurrencyType", null, null);
			if (numberOfEffectedRows > 0) {
				isDeleted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeleted;
	}

	/**
	 * One entry per currency type of the user's named addresses. GROUP BY with NOCASE merges "eth"
	 * and "ETH", and walletName comes from one row of each group. The entry whose walletName is
	 * "EVR" in any letter case is preselected.
	 */
	public ArrayList<AddresBook> getCurrencyTypes() {
		ArrayList<AddresBook> list = new ArrayList<AddresBook>();
		Cursor c = null;
		try {
			String SQL_QUERY = "SELECT walletName , currencyType COLLATE NOCASE FROM AddressBook WHERE userId = ?" +
					" and userwalletname IS NOT NULL AND userwalletname!= \"\"  GROUP BY currencyType COLLATE NOCASE";
			c = database.rawQuery(SQL_QUERY, new String[]{Util.getValuePreferences(mContext, "userId")});
			if (c.moveToFirst()) {
				do {
					String wType = c.getString(0);
					String dType = c.getString(1);
					if (wType != null && !TextUtils.isEmpty(wType)) {
						AddresBook w = new AddresBook();
						w.setWalletName(wType);
						w.setDisplayName(dType);
						if (wType.equalsIgnoreCase("EVR")) {
							w.setSelected(true);
						}
						list.add(w);
					}
				} while (c.moveToNext());
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public CurrencyType getCurencyByType(String tClass) {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "ctype = ? COLLATE NOCASE AND isInActive =?", new String[]{tClass, "0"}, null, null, BaseColumns._ID + " ASC");
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, false, false, false);
			}
			if (currencies != null && !currencies.isEmpty()) {
				return currencies.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same four query shapes as isAddressExists, but only an entry with a non-empty userwalletname
	 * counts, so an unnamed saved address reports false.
	 */
	public boolean isAddressNameExists(String address, String currencyType) {
		boolean address_exists = false;
		try {
			String selectAddress = null;
			String[] args = null;
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				if (currencyType != null && !TextUtils.isEmpty(currencyType)) {
					selectAddress = "SELECT * from AddressBook where evrAddress = ? and currencyType = ? " +
							"COLLATE NOCASE  and userId = ? and userwalletname IS NOT NULL AND userwalletname!= \"\" ";
					args = new String[]{address, currencyType, userId};
				} else {
					selectAddress = "SELECT * from AddressBook where evrAddress = ? and userId = ?" +
							" and userwalletname IS NOT NULL AND userwalletname!= \"\" ";
					args = new String[]{address, userId};
				}
			} else {
				if (currencyType != null && !TextUtils.isEmpty(currencyType)) {
					selectAddress = "SELECT * from AddressBook where evrAddress = ? and currencyType = ? " +
							"COLLATE NOCASE and userwalletname IS NOT NULL AND userwalletname!= \"\" ";
					args = new String[]{address, currencyType};
				} else {
					selectAddress = "SELECT * from AddressBook where evrAddress = ?" +
							" and userwalletname IS NOT NULL AND userwalletname!= \"\" ";
					args = new String[]{address};
				}
			}
			Cursor c = database.rawQuery(selectAddress, args);
			if (c != null) {
				if (c.getCount() > 0) {
					address_exists = true;
				}
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address_exists;
	}

	/**
	 * Stores a wallet type under the current userId preference. walletId is an INTEGER column, so
	 * numeric text is stored as a number.
	 */
	public long insertWalletTypes(AddresBook wallet) {
		long rowId = -1;
		try {
			String walletId = wallet.getWalletId();
			String userId = Util.getValuePreferences(mContext, "userId");
			ContentValues values = new ContentValues();
			values.put("walletId", walletId);
			values.put("walletType", wallet.getWalletType());
			values.put("walletName", wallet.getWalletName());
			values.put("isERC20", wallet.getIsERC20());
			values.put("userId", userId);
			values.put("logo", wallet.getLogo());
			values.put("adminBlocked", wallet.getIsAdminBlocked());
			rowId = database.insert("WalletTypesColumn", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;
	}

	/**
	 * Upserts keyed by walletId. It returns false for an empty walletId, and otherwise returns the
	 * outcome of the update or insert.
	 */
	public boolean insertorUpdateWalletTypes(AddresBook addresses) {
		try {
			String walletId = addresses.getWalletId();
			if (walletId != null && !TextUtils.isEmpty(walletId)) {
				if (isWalletTypeExists(walletId)) {
					return (updateWalletType(addresses));
				} else {
					long i = (insertWalletTypes(addresses));
					if (i > 0) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Updates by walletId for all users, while isWalletTypeExists limits its check to the current
	 * user when a userId is stored.
	 */
	public boolean updateWalletType(AddresBook address) {
		boolean isUpdated = false;
		try {
			ContentValues values = new ContentValues();
			String walletId = address.getWalletId();
			values.put("walletType", address.getWalletType());
			values.put("walletName", address.getWalletName());
			values.put("isERC20", address.getIsERC20());
			values.put("logo", address.getLogo());
			values.put("adminBlocked", address.getIsAdminBlocked());
			int n = database.update("WalletTypesColumn", values, "walletId =?", new String[]{walletId});
			if (n > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * The argument is matched against walletId. INTEGER affinity on that column lets a text
	 * argument such as "12" match the stored 12.
	 */
	public boolean isWalletTypeExists(String address) {
		boolean address_exists = false;
		Cursor c = null;
		try {
			String selectAddress = null;
			String[] args = null;
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				selectAddress = "SELECT * from WalletTypesColumn where walletId = ? and userId = ?";
				args = new String[]{address, userId};
			} else {
				selectAddress = "SELECT * from WalletTypesColumn where walletId = ?";
				args = new String[]{address};
			}
			c = database.rawQuery(selectAddress, args);
			if (c != null) {
				if (c.getCount() > 0) {
					address_exists = true;
				}
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address_exists;
	}

	/**
	 * Lists the user's wallet types whose adminBlocked is 1, oldest first. It returns an empty
	 * list when no userId is stored.
	 */
	public ArrayList<AddresBook> getWalletList() {
		ArrayList<AddresBook> addresses = new ArrayList<AddresBook>();
		Cursor cursor = null;
		try {
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				cursor = database.query("WalletTypesColumn", null, "userId =? and adminBlocked =?", new String[]{userId, "1"}, null, null, BaseColumns._ID + " ASC");
			}
			if (cursor != null && cursor.getCount() != 0) {
				addresses = parseWalletType(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addresses;
	}

	/**
	 * Rows whose walletId is NULL or empty are dropped here, so the result can be shorter than the
	 * cursor.
	 */
	private ArrayList<AddresBook> parseWalletType(Cursor cursor) {
		ArrayList<AddresBook> addresses = new ArrayList<AddresBook>();
		try {
			cursor.moveToFirst();
			int idIndex = cursor.getColumnIndex(BaseColumns._ID);
			int walletIndex = cursor.getColumnIndex("walletId");
			int wTypeIndex = cursor.getColumnIndex("walletType");
			int wNameIndex = cursor.getColumnIndex("walletName");
			int isERC20Index = cursor.getColumnIndex("isERC20");
			int logoIndex = cursor.getColumnIndex("logo");
			int adminIndex = cursor.getColumnIndex("adminBlocked");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String walletId = cursor.getString(walletIndex);
					if (walletId != null && !TextUtils.isEmpty(walletId)) {
						AddresBook add = new AddresBook();
						add.setId(cursor.getLong(idIndex));
						add.setWalletId(walletId);
						add.setWalletType(cursor.getString(wTypeIndex));
						add.setWalletName(cursor.getString(wNameIndex));
						add.setLogo(cursor.getString(logoIndex));
						add.setIsAdminBlocked(cursor.getInt(adminIndex));
						add.setIsERC20(cursor.getInt(isERC20Index));
						addresses.add(add);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return addresses;
	}

	/**
	 * Returns -1 without inserting when evrAddress is empty. userId comes from preferences and
	 * isWallet is stored as 1 or 0.
	 */
	public long insertAddressBook(AddresBook addresBook) {
		long rowId = -1;
		try {
			String evrAddress = addresBook.getEvrAddress();
			if (evrAddress != null && !TextUtils.isEmpty(evrAddress)) {
				String userId = Util.getValuePreferences(mContext, "userId");
				ContentValues values = new ContentValues();
				values.put("evrAddress", evrAddress);
				values.put("userwalletname", addresBook.getName());
				values.put("userId", userId);
				values.put("isWallet", addresBook.isWallet() ? 1 : 0);
				// Empty walletName, currencyType and webId are left out, so the column defaults
				// 'EVR' and 'Mellevik' apply to walletName and currencyType.
				String wName = addresBook.getWalletName();
				if (wName != null && !TextUtils.isEmpty(wName)) {
					values.put("walletName", wName);
				}
				String currencyType = addresBook.getWalletType();
				if (currencyType != null && !TextUtils.isEmpty(currencyType)) {
					values.put("currencyType", currencyType);
				}
				String webId = addresBook.getWebId();
				if (webId != null && !TextUtils.isEmpty(webId)) {
					values.put("webId", webId);
				}
				// walletId, isMobile and isERC20 are always written, unlike the name fields above,
				// which fall back to column defaults.
				values.put("walletId", addresBook.getWalletId());
				values.put("isMobile", addresBook.getIsMobile());
				values.put("isERC20", addresBook.getIsERC20());
				rowId = database.insert("AddressBook", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;
	}

	/**
	 * Writes only the fields that are present, plus isERC20 every time, so a partial AddresBook
	 * does not blank the stored name or webId.
	 */
	private boolean updateAddressBook(AddresBook addresBook) {
		boolean isUpdated = false;
		try {
			String evrAddress = addresBook.getEvrAddress();
			ContentValues values = new ContentValues();
			String userwalletname = addresBook.getName();
			if (userwalletname != null && !TextUtils.isEmpty(userwalletname)) {
				values.put("userwalletname", userwalletname);
			}
			String wName = addresBook.getWalletName();
			if (wName != null && !TextUtils.isEmpty(wName)) {
				values.put("walletName", wName);
			}
			String currencyType = addresBook.getWalletType();
			if (currencyType != null && !TextUtils.isEmpty(currencyType)) {
				values.put("currencyType", currencyType);
			}
			values.put("isERC20", addresBook.getIsERC20());
			String webId = addresBook.getWebId();
			if (webId != null && !TextUtils.isEmpty(webId)) {
				values.put("webId", webId);
			}
			// Rows are selected by evrAddress and, when given, the exact currencyType. The update
			// is not limited to the current user.
			int n = 0;
			if (currencyType != null && !TextUtils.isEmpty(currencyType)) {
				n = database.update("AddressBook", values, "evrAddress =? and currencyType =?", new String[]{evrAddress, currencyType});
			} else {
				n = database.update("AddressBook", values, "evrAddress =?", new String[]{evrAddress});
			}
			if (n > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * The same name lookup as getCurencyByName, returning the first active match by _id or null.
	 */
	public CurrencyType getCurencyTransByName(String tClass) {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "name = ? COLLATE NOCASE AND isInActive =?", new String[]{tClass, "0"}, null, null, BaseColumns._ID + " ASC");
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, false, false, false);
			}
			if (currencies != null && !currencies.isEmpty()) {
				return currencies.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Like isLoginNotifExists, but only rows flagged by insertLoginNotif as redeem count. INTEGER
	 * affinity makes the text '1' match the stored 1.
	 */
	public long isRedeemNotifExists(String txt) {
		Cursor c = null;
		long _id = -1;
		try {
			String SELECT_RECHARGE = null;
			SELECT_RECHARGE = "SELECT _id from LoginNotif where ipAddress = ? and isRedeem = '1'";
			c = database.rawQuery(SELECT_RECHARGE, new String[]{txt});
			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						_id = c.getLong(0);
					} while (c.moveToNext());
				}
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _id;
	}

	/**
	 * Like getAddressBooks(filterName), but the filter is matched against walletId and the sort is
	 * on the text of webId, descending.
	 */
	public List<AddresBook> getAddressBooksByWallId(String filterType) {
		List<AddresBook> addresses = new ArrayList<AddresBook>();
		Cursor cursor = null;
		try {
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				if (filterType != null && filterType.equalsIgnoreCase("All")) {
					cursor = database.query("AddressBook", null, "userId =? and userwalletname IS NOT NULL AND userwalletname!= \"\" ", new String[]{userId}, null, null, "webId DESC");
				} else {
					cursor = database.query("AddressBook", null, "userId =? and walletId =? COLLATE NOCASE and userwalletname IS NOT NULL AND userwalletname!= \"\" ", new String[]{userId, filterType}, null, null, "webId DESC");
				}
			}
			if (cursor != null && cursor.getCount() != 0) {
				addresses = parseAddressBook(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addresses;
	}

	public boolean deleteWalletTypes() {
		boolean isDeleted = false;
		try {
			int numberOfEffectedRows = database.delete("WalletTypesColumn", null, null);
			if (numberOfEffectedRows > 0) {
				isDeleted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeleted;
	}

	/**
	 * Changes one column on every address with that walletId, for all users.
	 */
	public boolean updateAddressBookColumnId(String column, String value, String id) {
		boolean isUpdated = false;
		try {
			ContentValues values = new ContentValues();
			values.put(column, value);
			int n = database.update("AddressBook", values, "walletId =?", new String[]{id});
			if (n > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Reads one column as an int for the current user and walletId. The last matching row wins,
	 * and no match gives 0.
	 */
	public int getAddressColumnById(String column, String id) {
		int addressColumn = 0;
		Cursor c = null;
		try {
			String SQL_QUERY = "SELECT " + column + " FROM AddressBook WHERE walletId = ? and userId = ?";
			c = database.rawQuery(SQL_QUERY, new String[]{id, Util.getValuePreferences(mContext, "userId")});
			if (c.moveToFirst()) {
				do {
					addressColumn = c.getInt(0);
				} while (c.moveToNext());
			}
			if (!c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addressColumn;
	}

	/**
	 * As in the three-argument overload, the currency argument ends up in price. Both values have
	 * their commas stripped.
	 */
	public boolean updateProfileCurrency(String tokens, String currency) {
		boolean isUpdated = false;
		try {
			String emailid = Util.getValuePreferences(mContext, "email");
			if (tokens != null && tokens.contains(",")) {
				tokens = tokens.replaceAll(",", "");
			}
			if (currency != null && currency.contains(",")) {
				currency = currency.replaceAll(",", "");
			}
			ContentValues values = new ContentValues();
			values.put("tokens", tokens);
			values.put("price", currency);
			int numberOfEffectedRows = database.update("Profile", values, "email =?", new String[]{emailid});
			if (numberOfEffectedRows > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * The user's ERC20 addresses, newest first, parsed into Transaction items like
	 * getTransAddressBooks.
	 */
	public List<Transaction> getERC20Addresses() {
		Cursor cursor = null;
		List<Transaction> addresses = new ArrayList<Transaction>();
		try {
			String userId = Util.getValuePreferences(mContext, "userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				cursor = database.query("AddressBook", null, "userId =? and isERC20 = ?", new String[]{userId, "1"}, null, null, BaseColumns._ID + " DESC");
			}
			if (cursor != null && cursor.getCount() != 0) {
				addresses = parseTransAddrBook(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addresses;
	}

	public boolean deleteAddressBook() {
		boolean isDeleted = false;
		try {
			int numberOfEffectedRows = database.delete("AddressBook", null, null);
			if (numberOfEffectedRows > 0) {
				isDeleted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeleted;
	}

	/**
	 * Copies the address column into evrAddress on every row. The UPDATE is issued through
	 * rawQuery, whose cursor runs the statement when getCount first reads it.
	 */
	public boolean updateAddressColumn() {
		boolean isUpdated = false;
		Cursor c = null;
		try {
			String SQL_QUERY = "UPDATE AddressBook SET evrAddress = address";
			c = database.rawQuery(SQL_QUERY, null);
			if (c != null && c.getCount() > 0) {
				isUpdated = true;
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Narrower than updateAddressBookColumnId(column, value, id): only rows matching both walletId
	 * and evrAddress change.
	 */
	public boolean updateAddressBookColumnId(String column, String value, String id, String address) {
		boolean isUpdated = false;
		try {
			ContentValues values = new ContentValues();
			values.put(column, value);
			int n = database.update("AddressBook", values, "walletId =? and evrAddress =?", new String[]{id, address});
			if (n > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Matches on webId together with evrAddress, while the three-argument overload matches on
	 * evrAddress alone.
	 */
	public boolean updateAddressBookColumn(String column, String value, String id, String address) {
		boolean isUpdated = false;
		try {
			ContentValues values = new ContentValues();
			values.put(column, value);
			int n = database.update("AddressBook", values, "webId =? and evrAddress =?", new String[]{id, address});
			if (n > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Sets webId and the display name on the row with this walletId and evrAddress. Both are
	 * written even when null.
	 */
	public boolean updateAddressBook(String webId, String userwalletname, String walletId, String address) {
		boolean isUpdated = false;
		try {
			ContentValues values = new ContentValues();
			values.put("webId", webId);
			values.put("userwalletname", userwalletname);
			int n = database.update("AddressBook", values, "walletId =? and evrAddress =?", new String[]{walletId, address});
			if (n > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Starts at 1, so a walletType with no row reports 1. The type is matched ignoring case, and
	 * the last matching row wins.
	 */
	public int getWalletStatus(String column, String walletType) {
		int addressColumn = 1;
		Cursor c = null;
		try {
			String SQL_QUERY = "SELECT " + column + " FROM WalletTypesColumn WHERE walletType = ? COLLATE NOCASE";
			c = database.rawQuery(SQL_QUERY, new String[]{walletType});
			if (c.moveToFirst()) {
				do {
					addressColumn = c.getInt(0);
				} while (c.moveToNext());
			}
			if (!c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addressColumn;
	}

	/**
	 * The isWidget flag of the currency with this walletId, or 0 if there is none.
	 */
	public int getWalletSelectedStatus(String walleId) {
		int addressColumn = 0;
		Cursor c = null;
		try {
			String SQL_QUERY = "SELECT isWidget FROM CurrencyType WHERE walletId = ?";
			c = database.rawQuery(SQL_QUERY, new String[]{walleId});
			if (c.moveToFirst()) {
				do {
					addressColumn = c.getInt(0);
				} while (c.moveToNext());
			}
			if (!c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addressColumn;
	}

	/**
	 * Sets one CurrencyType column on every row with this walletId and logs whether any row
	 * changed.
	 */
	public boolean updateCurrency(String column, String value, String id) {
		boolean isUpdated = false;
		try {
			ContentValues values = new ContentValues();
			values.put(column, value);
			int n = database.update("CurrencyType", values, "walletId =?", new String[]{id});
			if (n > 0) {
				isUpdated = true;
			}
			Util.showLog("updateCurrency " + isUpdated);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Non-cash active currencies whose loss is empty, parsed with balances. Because gain and loss
	 * are filled as alternatives, this selects the gaining side, together with rows that have
	 * neither value.
	 */
	public List<CurrencyType> getGainCurencyInfo() {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "cashWallet = '0' AND (loss IS NULL OR loss = \"\") AND isInActive = '0'", null, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, true, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currencies;
	}

	/**
	 * The mirror of getGainCurencyInfo: non-cash active rows whose gain is empty.
	 */
	public List<CurrencyType> getLossCurencyInfo() {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "cashWallet = '0' AND (gain IS NULL OR gain = \"\") AND isInActive = '0'", null, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, true, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currencies;
	}

	/**
	 * fav is bound as text, "1" or "0", and matched against isFav through INTEGER affinity.
	 */
	public List<CurrencyType> getFavCurencyList(boolean isBal, String fav) {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "isFav =? AND isInActive =?", new String[]{fav, "0"}, null, null, BaseColumns._ID + " ASC");
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, isBal, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currencies;
	}

	/** CurrencyType column value by walletId */
	public int getCurrencyType(String column, String id) {
		int addressColumn = 0;
		Cursor c = null;
		try {
			// The column name is joined into the SQL. The last matching row's value is read with
			// getInt, and no row leaves 0.
			String SQL_QUERY = "SELECT " + column + " FROM CurrencyType where walletId = ?";
			c = database.rawQuery(SQL_QUERY, new String[]{id});
			if (c.moveToFirst()) {
				do {
					addressColumn = c.getInt(0);
				} while (c.moveToNext());
			}
			if (!c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addressColumn;
	}

	/** CurrencyType column value of an active currency by walletId */
	public String getCurrencyColumn(String column, String id) {
		String curColumn = null;
		Cursor c = null;
		try {
			// Unlike getCurrencyType, this skips inactive rows, so an inactive wallet gives null.
			String SQL_QUERY = "SELECT " + column + " FROM CurrencyType where walletId = ? AND isInActive = '0'";
			c = database.rawQuery(SQL_QUERY, new String[]{id});
			if (c.moveToFirst()) {
				do {
					curColumn = c.getString(0);

				} while (c.moveToNext());
			}
			if (!c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curColumn;
	}

	/** Active, non-cash currencies that have a walletId */
	public List<CurrencyType> getCurrencyTypeList() {
		List<CurrencyType> list = new ArrayList<CurrencyType>();
		Cursor c = null;
		try {
			String SQL_QUERY = "SELECT ctype,name,cLogo,walletId FROM CurrencyType where isInActive = '0'" +
					" AND cashWallet = '0'";
			c = database.rawQuery(SQL_QUERY, null);
			if (c.moveToFirst()) {
				String currencies = null;
				String wName = null;
				String cLogo = null;
				String walletId = null;
				do {
					currencies = c.getString(0);
					wName = c.getString(1);
					cLogo = c.getString(2);
					walletId = c.getString(3);

					// A row without a walletId is skipped, so every returned entry has an id that
					// walletId lookups can use.
					if (walletId != null && !TextUtils.isEmpty(walletId)) {
						CurrencyType type = new CurrencyType();
						type.setType(currencies);
						type.setName(wName);
						type.setcLogo(cLogo);
						type.setWalletId(walletId);
						list.add(type);
					}
				} while (c.moveToNext());
			}
			if (!c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns the new row id or -1. isWalletOn is left at its default 1, and currencySymbol is
	 * filled from the model's currency type.
	 */
	public long insertPriceAlert(PriceAlert wallet) {
		long rowId = -1;
		try {
			String walletId = wallet.getWalletId();
			String userId = Util.getValuePreferences(mContext, "userId");
			ContentValues values = new ContentValues();
			values.put("walletId", walletId);
			values.put("walletType", wallet.getWalletType());
			values.put("walletName", wallet.getWalletName());
			values.put("walletLogo", wallet.getWalletLogo());
			values.put("alertAmount", wallet.getAlertAmount());
			values.put("alertOption", wallet.getAlertOption());
			values.put("isPriceAbove", wallet.getIsPriceAbove());
			values.put("isAlertOn", wallet.getIsAlertOn());
			values.put("webId", wallet.getWedId());
			values.put("userId", userId);
			values.put("currencySymbol", wallet.getCurrencyType());
			values.put("currencyIcon", wallet.getCurrencyIcon());
			rowId = database.insert("PriceAlert", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;
	}

	/**
	 * Updates by webId. webId and isWalletOn are not written, so the key and the wallet visibility
	 * flag stay as stored.
	 */
	public boolean updatePriceAlert(PriceAlert wallet) {
		boolean isUpdated = false;
		try {
			String walletId = wallet.getWalletId();
			String userId = Util.getValuePreferences(mContext, "userId");
			ContentValues values = new ContentValues();
			values.put("walletId", walletId);
			values.put("walletType", wallet.getWalletType());
			values.put("walletName", wallet.getWalletName());
			values.put("walletLogo", wallet.getWalletLogo());
			values.put("alertAmount", wallet.getAlertAmount());
			values.put("alertOption", wallet.getAlertOption());
			values.put("isPriceAbove", wallet.getIsPriceAbove());
			values.put("isAlertOn", wallet.getIsAlertOn());
			values.put("userId", userId);
			values.put("currencySymbol", wallet.getCurrencyType());
			values.put("currencyIcon", wallet.getCurrencyIcon());
			int n = database.update("PriceAlert", values, "webId =?", new String[]{"" + wallet.getWedId()});
			if (n > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	/**
	 * Alerts across all users whose wallet is on, newest first.
	 */
	public ArrayList<PriceAlert> getPriceList() {
		Cursor cursor;
		ArrayList<PriceAlert> priceList = new ArrayList<PriceAlert>();
		try {
			cursor = database.query("PriceAlert", null, "isWalletOn =?", new String[]{"1"}, null, null, BaseColumns._ID + " DESC");
			if (cursor != null && cursor.getCount() != 0) {
				priceList = parsePriceList(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return priceList;
	}

	/**
	 * Maps PriceAlert rows. The currencySymbol column goes back into the model's currency type,
	 * the reverse of insertPriceAlert.
	 */
	private ArrayList<PriceAlert> parsePriceList(Cursor cursor) {
		ArrayList<PriceAlert> addresses = new ArrayList<PriceAlert>();
		try {
			cursor.moveToFirst();
			int idIndex = cursor.getColumnIndex(BaseColumns._ID);
			int walletIndex = cursor.getColumnIndex("walletId");
			int wTypeIndex = cursor.getColumnIndex("walletType");
			int wNameIndex = cursor.getColumnIndex("walletName");
			int wLogoIndex = cursor.getColumnIndex("walletLogo");
			int alertAmnIndex = cursor.getColumnIndex("alertAmount");
			int alertOptIndex = cursor.getColumnIndex("alertOption");
			int isPriceIndex = cursor.getColumnIndex("isPriceAbove");
			int isAlertIndex = cursor.getColumnIndex("isAlertOn");
			int webIdIndx = cursor.getColumnIndex("webId");
			int symbolIndx = cursor.getColumnIndex("currencySymbol");
			int cIconIndx = cursor.getColumnIndex("currencyIcon");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					PriceAlert add = new PriceAlert();
					add.setId(cursor.getLong(idIndex));
					add.setWalletId(cursor.getString(walletIndex));
					add.setWalletType(cursor.getString(wTypeIndex));
					add.setWalletName(cursor.getString(wNameIndex));
					add.setWalletLogo(cursor.getString(wLogoIndex));
					add.setAlertAmount(cursor.getString(alertAmnIndex));
					add.setAlertOption(cursor.getInt(alertOptIndex));
					add.setIsPriceAbove(cursor.getInt(isPriceIndex));
					add.setIsAlertOn(cursor.getInt(isAlertIndex));
					add.setWedId(cursor.getString(webIdIndx));
					add.setCurrencyType(cursor.getString(symbolIndx));
					add.setCurrencyIcon(cursor.getString(cIconIndx));
					addresses.add(add);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return addresses;
	}

	/**
	 * Active currencies sorted by name ignoring case, with no header rows.
	 */
	public List<CurrencyType> getCurencyFavInfo(boolean isBalance) {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "isInActive = ?", new String[]{"0"}, null, null, "name COLLATE NOCASE");
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, isBalance, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currencies;
	}

	/**
	 * Sets one column by the local _id, not by webId as updatePriceAlert(PriceAlert) does.
	 */
	public boolean updatePriceAlert(String column, String value, String id) {
		boolean isUpdated = false;
		try {
			ContentValues values = new ContentValues();
			values.put(column, value);
			int n = database.update("PriceAlert", values, "_id =?", new String[]{id});
			if (n > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	public boolean deletePriceAlert(String webId) {
		boolean isDeleted = false;
		try {
			int numberOfEffectedRows = database.delete("PriceAlert", "webId = ?", new String[]{webId});
			if (numberOfEffectedRows > 0) {
				isDeleted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeleted;
	}

	/**
	 * Upserts keyed by webId. An empty webId always counts as new, so such alerts are inserted
	 * each time.
	 */
	public boolean insertOrUpdatePriceAlert(PriceAlert pAlert) {
		try {
			String webId = pAlert.getWedId();
			if (isPriceAlertExists(webId)) {
				return (updatePriceAlert(pAlert));
			} else {
				long i = (insertPriceAlert(pAlert));
				if (i > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns false for an empty webId without querying.
	 */
	public boolean isPriceAlertExists(String webId) {
		boolean alert_exists = false;
		Cursor c = null;
		try {
			if (webId != null && !TextUtils.isEmpty(webId)) {
				String SELECT_RECHARGE = null;
				SELECT_RECHARGE = "SELECT * from PriceAlert where webId = ?";
				c = database.rawQuery(SELECT_RECHARGE, new String[]{webId});
				if (c != null) {
					if (c.getCount() > 0) {
						alert_exists = true;
					}
				}
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alert_exists;
	}

	/**
	 * Reads one int column of the user's alert with this webId. No match gives 0.
	 */
	public int getPriceColumnById(String column, String id) {
		int addressColumn = 0;
		Cursor c = null;
		try {
			String SQL_QUERY = "SELECT " + column + " FROM PriceAlert WHERE webId = ? and userId = ?";
			c = database.rawQuery(SQL_QUERY, new String[]{id, Util.getValuePreferences(mContext, "userId")});
			if (c.moveToFirst()) {
				do {
					addressColumn = c.getInt(0);
				} while (c.moveToNext());
			}
			if (!c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addressColumn;
	}

	/**
	 * Non-cash active currencies in _id order.
	 */
	public List<CurrencyType> getActiveCurrencyList(boolean isBal) {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "cashWallet = ? AND isInActive =?", new String[]{"0", "0"}, null, null, BaseColumns._ID + " ASC");
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, isBal, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currencies;
	}

	public boolean deletePriceAlert() {
		boolean isDeleted = false;
		try {
			int numberOfEffectedRows = database.delete("PriceAlert", null, null);
			if (numberOfEffectedRows > 0) {
				isDeleted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeleted;
	}

	/**
	 * Returns the newest alert with this webId, or null when the id is empty or unknown.
	 */
	public PriceAlert getPriceAlertById(String webId) {
		Cursor cursor;
		try {
			if (webId != null && !TextUtils.isEmpty(webId)) {
				cursor = database.query("PriceAlert", null, "webId =?", new String[]{webId}, null, null, BaseColumns._ID + " DESC");
				if (cursor != null && cursor.getCount() != 0) {
					ArrayList<PriceAlert> addresses = parsePriceList(cursor);
					if (addresses != null && !addresses.isEmpty()) {
						return addresses.get(0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Active currencies marked for the widget (isWidget 1), in _id order.
	 */
	public List<CurrencyType> getSelectedCurencyList(boolean isBal) {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "isWidget =? AND isInActive =?", new String[]{"1", "0"}, null, null, BaseColumns._ID + " ASC");
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, isBal, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currencies;
	}

	/**
	 * Same as getCurrencyType(column, id): an int column by walletId, including inactive rows,
	 * with 0 when nothing matches.
	 */
	public int getFavColumnById(String column, String id) {
		int addressColumn = 0;
		Cursor c = null;
		try {
			String SQL_QUERY = "SELECT " + column + " FROM CurrencyType WHERE walletId = ?";
			c = database.rawQuery(SQL_QUERY, new String[]{id});
			if (c.moveToFirst()) {
				do {
					addressColumn = c.getInt(0);
				} while (c.moveToNext());
			}
			if (!c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addressColumn;
	}

	/**
	 * Sorting by isFav DESC is required by the header logic in parseCurrency, which expects every
	 * favourite before the first non-favourite. _id ASC keeps a stable order within each section.
	 */
	public List<CurrencyType> getTotalCurrencyInfo(boolean isBalance, boolean isChart) {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "isInActive =?", new String[]{"0"}, null, null, "isFav DESC, _id ASC");
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, isBalance, true, isChart);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currencies;
	}

	/**
	 * Deletes the rows whose walletId is "0". That value also matches stored integers through TEXT
	 * affinity, since the walletId column in CurrencyType is TEXT.
	 */
	public boolean deleteCashWallet() {
		boolean isDeleted = false;
		try {
			int numberOfEffectedRows = database.delete("CurrencyType", "walletId=?", new String[]{"0"});
			if (numberOfEffectedRows > 0) {
				isDeleted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeleted;
	}

	/**
	 * getGainCurencyInfo limited to one favourite state given as "1" or "0".
	 */
	public List<CurrencyType> getGainCurencyInfo(String fav) {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "isFav = ? AND cashWallet = '0' AND (loss IS NULL OR loss = \"\") AND isInActive = '0'", new String[]{fav}, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, true, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currencies;
	}

	/**
	 * getLossCurencyInfo limited to one favourite state given as "1" or "0".
	 */
	public List<CurrencyType> getLossCurencyInfo(String fav) {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "isFav = ? AND cashWallet = '0' AND (gain IS NULL OR gain = \"\") AND isInActive = '0'", new String[]{fav}, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, true, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currencies;
	}

	/**
	 * Counts the current user's alerts that are switched on and have alertOption 3. Errors are
	 * caught and give 0.
	 */
	public int getPriceAlertCount() {
		String SQL_QUERY = "SELECT COUNT(*) from PriceAlert where alertOption = 3" + " and userId = ?" + " and isAlertOn = 1";
		String userId = Util.getValuePreferences(mContext, "userId");
		Cursor cursor = null;
		int total = 0;
		try {
			cursor = database.rawQuery(SQL_QUERY, new String[]{userId});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						total = cursor.getInt(0);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return total;
	}

	/**
	 * Alerts for one wallet type, newest first, for all users. An empty type returns an empty list
	 * without querying.
	 */
	public ArrayList<PriceAlert> getPriceList(String cType) {
		Cursor cursor;
		ArrayList<PriceAlert> priceList = new ArrayList<PriceAlert>();
		try {
			if (cType != null && !TextUtils.isEmpty(cType)) {
				cursor = database.query("PriceAlert", null, "walletType =?", new String[]{cType}, null, null, BaseColumns._ID + " DESC");
				if (cursor != null && cursor.getCount() != 0) {
					priceList = parsePriceList(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return priceList;
	}

	/**
	 * Widget currencies are listed first (isWidget DESC); the order within each group is not
	 * fixed.
	 */
	public List<CurrencyType> getWidgetCurrencyList(boolean isBal) {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "cashWallet = ? AND isInActive =?", new String[]{"0", "0"}, null, null, "isWidget DESC");
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, isBal, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currencies;
	}

	/**
	 * Switches the wallet flag for every alert of this walletId and always sets isAlertOn to 0, so
	 * alerts come back off when a wallet is turned on again.
	 */
	public boolean updateWalletPriceAlert(String walletOn, String walletId) {
		boolean isUpdated = false;
		try {
			ContentValues values = new ContentValues();
			values.put("isWalletOn", walletOn);
			values.put("isAlertOn", 0);
			long n = database.update("PriceAlert", values, "walletId =?", new String[]{walletId});
			if (n > 0) {
				isUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdated;
	}

	public boolean deletePriceAlerts() {
		boolean isDeleted = false;
		try {
			int numberOfEffectedRows = database.delete("PriceAlert", null, null);
			if (numberOfEffectedRows > 0) {
				isDeleted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeleted;
	}

	/**
	 * Non-cash active currencies in _id order, leaving out the wallet whose walletId is "43".
	 */
	public List<CurrencyType> getWalletCurrencyList(boolean isBal) {
		Cursor cursor;
		List<CurrencyType> currencies = new ArrayList<CurrencyType>();
		try {
			cursor = database.query("CurrencyType", null, "cashWallet = ? AND isInActive =? AND walletId != ?" +
					"", new String[]{"0", "0", "43"}, null, null, BaseColumns._ID + " ASC");
			if (cursor != null && cursor.getCount() != 0) {
				currencies = parseCurrency(cursor, isBal, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currencies;
	}

	public int getAllUnreadCount() {
		return 0;
	}

}
