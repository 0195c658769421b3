/*
 * Holds one transaction record as a flat set of mutable fields, most of them strings, and moves it
 * between Android components through the Parcelable protocol. writeToParcel writes every field
 * except isEVRCompare in one fixed sequence, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same sequence, so the two lists must change together. Boolean flags
 * travel as ints 1 or 0, while the int flag fields travel unchanged. The Recharge object and the
 * BlockedTokens list go last. equals compares by trimmed evrAddress or by id, depending on a flag
 * set on the object passed in.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellevik.org.recharge.Recharge;

import java.util.ArrayList;

public class Transaction implements Parcelable{
	/**
	 * Record key, written first to the parcel and used by equals whenever the address comparison
	 * is not chosen. It stays 0 unless setId is called, so two instances that never had an id
	 * compare equal under the id rule.
	 */
	private long id;
    /**
     * Amounts, fees and totals are kept as text exactly as given. Nothing in this class parses or
     * checks them, so number conversion and formatting happen wherever they are read.
     */
    private String htmlMesg,transType,paymentType,mesg,mesgType,mobileNo,dateTime,category,icon,receipt,
            transNo,userId,debitAmount,creditAmount,evrAddress,name,evrValue,totalTransAmount,curencySymbol,transFee,senderName;
    /**
     * Each of these is parcelled as an int, 1 for true and 0 for false, and restored by testing
     * that int against 1.
     */
    private boolean isRead, isApp, isBlockedTrans,isAddrBook;
    /**
     * priority is set only by the four-argument constructor or setPriority, and totalTrans only by
     * its setter. Both start at 0.
     */
    private int priority,totalTrans;
    private String description,blockedTotal,email,mTotalTransAmount,transStatus,transPw;
    private long timeMillis;
    /**
     * isEVRCompare is the one field that is not written to the parcel. A copy rebuilt from a
     * Parcel therefore has it false, and equals called with that copy as argument uses the id
     * rule. isSelected is parcelled.
     */
    private boolean isEVRCompare , isSelected;
    /**
     * Parcelled after all other fields with writeTypedList and rebuilt through
     * BlockedTokens.CREATOR. A null list comes back as null, not as an empty list.
     */
    private ArrayList<BlockedTokens> blockedTokens;
    /**
     * A plain int kept apart from mRecharge. isRecharge reads neither of them.
     */
    private int recharge;
    private String currencyType,reloadAmount,rcType,orderId,operatorName,
            mTransType;
    private int rAdmin;
    private String walletType;
    private String headerDate;
    private Recharge mRecharge;
    private String transactionNote;
    /**
     * These int flags, like rAdmin, is_receiver, is_sender and is_fee, are parcelled with writeInt
     * and read back as is, so any value survives the round trip, not only 0 and 1.
     */
    private int isERC20;
    private int isSaved;
    private String transInitId,resendText,
            webId, displayAmount,walletName;
    private String receiverName;
    private int is_receiver;
    private int is_sender;
    private String senderEmail,receiverEmail;
    private String currentCurrencyValue;
    private String faitCurrencyAmount;
    private String fromFaitCurrency;
    private String recipientName, recipientAddress, recipientInvoice;
    /**
     * Dates and status texts are plain strings that are never parsed here. timeMillis is the only
     * numeric time value.
     */
    private String completedDate, trans_purpose, pendingText, completedText,pendingDate,
    senderEVRAddress,receiverEVRAddress, createdText;
    private String pdfSenderName, invoiceNo,invoiceDate, invoiceDueDate;
    private String remittanceId;
    private String countryName;
    private int is_fee;
    /**
     * Leaves every field at its Java default: null strings and list, 0 numbers and false flags.
     * Callers fill it through the setters.
     */
    public Transaction() {
		super();
    }

    
	/**
	 * blockTotal is stored in blockedTotal, and the last argument, transType1, goes to mTransType,
	 * which is separate from transType. Fields not passed in, such as id, priority and isApp, keep
	 * their defaults.
	 */
	public Transaction(String htmlMesg, String transType, String paymentType,
			String mesg, String mesgType, String mobileNo, String dateTime,
			String category, String icon, String receipt, String transNo,
			String userId, String debitAmount, String creditAmount,
			String evrAddress, String name, String evrValue,
			String totalTransAmount,String curencySymbol,String transFee,
			boolean isRead, String senderName,String description, String blockTotal, String email, String transStatus, long timeMillis, String transType1) {
		super();
		this.htmlMesg = htmlMesg;
		this.transType = transType;
		this.paymentType = paymentType;
		this.mesg = mesg;
		this.mesgType = mesgType;
		this.mobileNo = mobileNo;
		this.dateTime = dateTime;
		this.category = category;
		this.icon = icon;
		this.receipt = receipt;
		this.transNo = transNo;
		this.userId = userId;
		this.debitAmount = debitAmount;
		this.creditAmount = creditAmount;
		this.evrAddress = evrAddress;
		this.name = name;
		this.evrValue = evrValue;
		this.totalTransAmount = totalTransAmount;
		this.curencySymbol = curencySymbol;
		this.transFee = transFee;
		this.isRead = isRead;
		this.senderName = senderName;
		this.description = description;
		this.blockedTotal = blockTotal;
		this.email = email;
		this.transStatus = transStatus;
		this.timeMillis = timeMillis;
		this.mTransType = transType1;
	}

	 /**
	  * Builds a small record holding only an address, a debit amount, a priority and a type. Every
	  * other field keeps its default.
	  */
	 public Transaction(String evrAddress, String debitAmount, int priority, String transType) {
        super();
        this.evrAddress = evrAddress;
        this.debitAmount = debitAmount;
        this.priority = priority;
        this.transType = transType;
    }

	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}

	public String getHtmlMesg() {
		return htmlMesg;
	}

	public void setHtmlMesg(String htmlMesg) {
		this.htmlMesg = htmlMesg;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getMesg() {
		return mesg;
	}

	public void setMesg(String mesg) {
		this.mesg = mesg;
	}

	public String getMesgType() {
		return mesgType;
	}

	public void setMesgType(String mesgType) {
		this.mesgType = mesgType;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public String getTransNo() {
		return transNo;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDebitAmount() {
		return debitAmount;
	}

	public void setDebitAmount(String debitAmount) {
		this.debitAmount = debitAmount;
	}

	public String getCreditAmount() {
		return creditAmount;
	}

	public void setCreditAmount(String creditAmount) {
		this.creditAmount = creditAmount;
	}

	public String getEvrAddress() {
		return evrAddress;
	}

	public void setEvrAddress(String evrAddress) {
		this.evrAddress = evrAddress;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEvrValue() {
		return evrValue;
	}

	public void setEvrValue(String evrValue) {
		this.evrValue = evrValue;
	}

	public String getTotalTransAmount() {
		return totalTransAmount;
	}

	public void setTotalTransAmount(String totalTransAmount) {
		this.totalTransAmount = totalTransAmount;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getCurencySymbol() {
		return curencySymbol;
	}

	public void setCurencySymbol(String curencySymbol) {
		this.curencySymbol = curencySymbol;
	}

	public String getTransFee() {
		return transFee;
	}

	public void setTransFee(String transFee) {
		this.transFee = transFee;
	}

	public boolean isApp() {
		return isApp;
	}

	public void setApp(boolean isApp) {
		this.isApp = isApp;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getTransPw() {
		return transPw;
	}

	public void setTransPw(String transPw) {
		this.transPw = transPw;
	}

	public int getTotalTrans() {
		return totalTrans;
	}

	public void setTotalTrans(int totalTrans) {
		this.totalTrans = totalTrans;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBlockedTotal() {
		return blockedTotal;
	}

	public void setBlockedTotal(String blockedTotal) {
		this.blockedTotal = blockedTotal;
	}

	/**
	 * Returns the stored list itself, so a caller's changes show in this record and in anything
	 * parcelled from it later.
	 */
	public ArrayList<BlockedTokens> getBlockedTokens() {
		return blockedTokens;
	}

	public void setBlockedTokens(ArrayList<BlockedTokens> blockedTokens) {
		this.blockedTokens = blockedTokens;
	}

	public boolean isBlockedTrans() {
		return isBlockedTrans;
	}

	public void setBlockedTrans(boolean isBlockedTrans) {
		this.isBlockedTrans = isBlockedTrans;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * mTotalTransAmount is a separate field from totalTransAmount. Each is parcelled at its own
	 * position.
	 */
	public String getmTotalTransAmount() {
		return mTotalTransAmount;
	}

	public void setmTotalTransAmount(String mTotalTransAmount) {
		this.mTotalTransAmount = mTotalTransAmount;
	}

	public String getTransStatus() {
		return transStatus;
	}

	public void setTransStatus(String transStatus) {
		this.transStatus = transStatus;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each write here has a matching read at the same position in the Parcel constructor. Adding,
	 * removing or moving a write without the same change there shifts every later value into the
	 * wrong field. Any exception is caught and printed, so a failure leaves the parcel holding
	 * only what was written before it.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int arg1) {

		try {
			parcel.writeLong(this.id);
		parcel.writeString(this.htmlMesg);
		parcel.writeString(this.transType);
		parcel.writeString(this.paymentType);
		parcel.writeString(this.mesg);
		parcel.writeString(this.mesgType);
		parcel.writeString(this.mobileNo);
		parcel.writeString(this.dateTime);
		parcel.writeString(this.category);
		parcel.writeString(this.icon);
		parcel.writeString(this.receipt);
		parcel.writeString(this.transNo);
		parcel.writeString(this.userId);
		parcel.writeString(this.debitAmount);
		parcel.writeString(this.creditAmount);
		parcel.writeString(this.evrAddress);
		parcel.writeString(this.name);
		parcel.writeString(this.evrValue);
		parcel.writeString(this.totalTransAmount);
		parcel.writeString(this.curencySymbol);
		parcel.writeString(this.transFee);
		// The reader treats only 1 as true, so these 1/0 writes round-trip exactly.
		parcel.writeInt(isRead?1:0);
		parcel.writeInt(this.priority);
		parcel.writeInt(isApp?1:0);
		parcel.writeInt(this.totalTrans);
		parcel.writeString(this.senderName);
		parcel.writeString(this.description);
		parcel.writeString(this.blockedTotal);
		parcel.writeInt(isBlockedTrans?1:0);
		parcel.writeString(this.email);
		parcel.writeString(this.mTotalTransAmount);
		parcel.writeString(this.transStatus);
		// A long, so the reader must use readLong at this same position, or every later value is
		// misread.
		parcel.writeLong(this.timeMillis);
		parcel.writeString(this.transPw);
		parcel.writeInt(isAddrBook?1:0);
		parcel.writeInt(isSelected?1:0);
		parcel.writeInt(this.recharge);
		parcel.writeString(this.currencyType);
		parcel.writeString(this.reloadAmount);
		parcel.writeString(this.rcType);
		parcel.writeString(this.orderId);
		parcel.writeString(this.operatorName);
		parcel.writeString(this.mTransType);
		parcel.writeInt(this.rAdmin);
		parcel.writeString(this.walletType);
		parcel.writeString(this.headerDate);
		parcel.writeString(this.transactionNote);
		parcel.writeInt(this.isERC20);
		parcel.writeInt(this.isSaved);
		parcel.writeString(this.transInitId);
		parcel.writeString(this.resendText);
		parcel.writeString(this.webId);
		parcel.writeString(this.displayAmount);
		parcel.writeString(this.walletName);
		parcel.writeString(this.receiverName);
	    parcel.writeInt(this.is_receiver);
	    parcel.writeInt(this.is_sender);
	    parcel.writeString(this.senderEmail);
		parcel.writeString(this.receiverEmail);
		parcel.writeString(this.currentCurrencyValue);
		parcel.writeString(this.faitCurrencyAmount);
		parcel.writeString(this.fromFaitCurrency);
		parcel.writeString(this.recipientName);
		parcel.writeString(this.recipientAddress);
		parcel.writeString(this.recipientInvoice);
		parcel.writeString(this.completedDate);
		parcel.writeString(this.trans_purpose);
		parcel.writeString(this.pendingText);
		parcel.writeString(this.completedText);
		parcel.writeString(this.pendingDate);
		parcel.writeString(this.senderEVRAddress);
		parcel.writeString(this.receiverEVRAddress);
		parcel.writeString(this.createdText);
		parcel.writeString(this.pdfSenderName);
		parcel.writeString(this.invoiceNo);
		parcel.writeString(this.invoiceDate);
		parcel.writeString(this.invoiceDueDate);
		parcel.writeString(this.remittanceId);
		parcel.writeString(this.countryName);
		parcel.writeInt(this.is_fee);
			// The nested object and the list sit in their own try after is_fee. A failure writing
			// them does not stop the method, and everything before them is already written. arg1
			// is passed on so the Recharge object gets the same write flags.
			try{
				parcel.writeParcelable(mRecharge, arg1);
				parcel.writeTypedList(blockedTokens);
			}catch (Exception e){
				e.printStackTrace();
			}
			

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Android calls createFromParcel to rebuild an instance and newArray to size arrays, whose
	 * slots start as null.
	 */
	public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {

		@Override
		public Transaction createFromParcel(Parcel parcel) {
			return new Transaction(parcel);
		}

		@Override
		public Transaction[] newArray(int size) {
			return new Transaction[size];
		}
	};


	/**
	 * Reads values in exactly the order writeToParcel wrote them. If a read throws, the exception
	 * is printed and every field after that point keeps its default, so the object comes back
	 * partly filled instead of the call failing.
	 */
	public Transaction(Parcel parcel) {
		try {
			this.id = parcel.readLong();
			this.htmlMesg = parcel.readString();
			this.transType = parcel.readString();
			this.paymentType = parcel.readString();
			this.mesg = parcel.readString();
			this.mesgType = parcel.readString();
			this.mobileNo = parcel.readString();
			this.dateTime = parcel.readString();
			this.category = parcel.readString();
			this.icon = parcel.readString();
			this.receipt = parcel.readString();
			this.transNo = parcel.readString();
			this.userId = parcel.readString();
			this.debitAmount = parcel.readString();
			this.creditAmount = parcel.readString();
			this.evrAddress = parcel.readString();
			this.name = parcel.readString();
			this.evrValue = parcel.readString();
			this.totalTransAmount = parcel.readString();
			this.curencySymbol = parcel.readString();
			this.transFee = parcel.readString();
			// Any int other than 1 reads as false.
			this.isRead = parcel.readInt() == 1;
			this.priority = parcel.readInt();
			this.isApp = parcel.readInt() == 1;
			this.totalTrans = parcel.readInt();
			this.senderName = parcel.readString();
			this.description = parcel.readString();
			this.blockedTotal = parcel.readString();
			this.isBlockedTrans = parcel.readInt() == 1;
			this.email = parcel.readString();
			this.mTotalTransAmount = parcel.readString();
			this.transStatus = parcel.readString();
			this.timeMillis = parcel.readLong();
			this.transPw = parcel.readString();
			this.isAddrBook = parcel.readInt() == 1;
			this.isSelected = parcel.readInt() == 1;
			this.recharge = parcel.readInt();
			this.currencyType = parcel.readString();
			this.reloadAmount = parcel.readString();
			this.rcType = parcel.readString();
			this.orderId = parcel.readString();
			this.operatorName = parcel.readString();
			this.mTransType = parcel.readString();
			this.rAdmin = parcel.readInt();
			this.walletType = parcel.readString();
			this.headerDate = parcel.readString();
			this.transactionNote = parcel.readString();
			this.isERC20 = parcel.readInt();
			this.isSaved = parcel.readInt();
			this.transInitId = parcel.readString();
			this.resendText = parcel.readString();
			this.webId = parcel.readString();
			this.displayAmount = parcel.readString();
			this.walletName = parcel.readString();
			this.receiverName = parcel.readString();
			this.is_receiver = parcel.readInt();
			this.is_sender = parcel.readInt();
			this.senderEmail = parcel.readString();
			this.receiverEmail = parcel.readString();
			this.currentCurrencyValue = parcel.readString();
			this.faitCurrencyAmount = parcel.readString();
			this.fromFaitCurrency = parcel.readString();
			this.recipientName = parcel.readString();
			this.recipientAddress = parcel.readString();
			this.recipientInvoice = parcel.readString();
			this.completedDate = parcel.readString();
			this.trans_purpose = parcel.readString();
			this.pendingText = parcel.readString();
			this.completedText = parcel.readString();
			this.pendingDate = parcel.readString();
			this.senderEVRAddress = parcel.readString();
			this.receiverEVRAddress = parcel.readString();
			this.createdText = parcel.readString();
			this.pdfSenderName = parcel.readString();
			this.invoiceNo = parcel.readString();
			this.invoiceDate = parcel.readString();
			this.invoiceDueDate = parcel.readString();
			this.remittanceId = parcel.readString();
			this.countryName = parcel.readString();
			this.is_fee = parcel.readInt();
			// Read last and in their own try, so a failure here still keeps all the fields above.
			// readParcelable needs the Recharge class loader to find the concrete class, and
			// createTypedArrayList returns null when a null list was written.
			try {
				this.mRecharge = parcel.readParcelable(Recharge.class.getClassLoader());
				this.blockedTokens = parcel.createTypedArrayList(BlockedTokens.CREATOR);
			}catch (Exception e){
				e.printStackTrace();
			}


		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The argument's isEVRCompare flag picks the rule, not this object's flag. In
	 * ArrayList.contains or indexOf the list element is the argument, so the element's flag
	 * decides. A null argument falls through to super.equals and gives false. An argument that is
	 * not a Transaction makes the cast throw, which is printed and then passed to super.equals,
	 * also giving false.
	 */
	@Override
	public boolean equals(Object obj) {

		try {
			Transaction transaction = (Transaction) obj;
			if(transaction != null){

				// Example: this.evrAddress is "ab", the argument's is "ab " and its flag is set.
				// Both trimmed values are "ab", so the result is true even when the ids differ.
				if(transaction.isEVRCompare() && transaction.getEvrAddress() != null && evrAddress != null) {
					return evrAddress.trim().equals(transaction.getEvrAddress().trim());

				} else {
					// Reached when the argument's flag is off or either address is null. Records
					// with different addresses but the same id, for example two instances whose id
					// was never set, compare equal.
					return id == transaction.getId();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return super.equals(obj);
	}


	public boolean isAddrBook() {
		return isAddrBook;
	}

	public void setAddrBook(boolean addrBook) {
		isAddrBook = addrBook;
	}
	
	/**
	 * Not parcelled. Set it on the object passed to equals to switch that comparison to addresses.
	 */
	public boolean isEVRCompare() {
		return isEVRCompare;
	}

	public void setEVRCompare(boolean EVRCompare) {
		isEVRCompare = EVRCompare;
	}


	/**
	 * Builds a record carrying only date, number, debit amount, status, type and description. The
	 * rest keep their defaults.
	 */
	public Transaction(String dateTime, String transNo, String debitAmount, String transStatus, String transType, String description) {
		super();
		this.dateTime = dateTime;
		this.transNo = transNo;
		this.debitAmount = debitAmount;
		this.transStatus = transStatus;
		this.transType = transType;
		this.description = description;
	}


	/**
	 * isSelected is parcelled, so a selection mark survives passing the object between components.
	 */
	public boolean isSelected() {
		return isSelected;
	}


	public void setSelected(boolean slected) {
		isSelected = slected;
	}


	public int getRecharge() {
		return recharge;
	}


	public void setRecharge(int recharge) {
		this.recharge = recharge;
	}


	public String getCurrencyType() {
		return currencyType;
	}


	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}


	public String getReloadAmount() {
		return reloadAmount;
	}


	public void setReloadAmount(String reloadAmount) {
		this.reloadAmount = reloadAmount;
	}


	public String getRcType() {
		return rcType;
	}


	public void setRcType(String rcType) {
		this.rcType = rcType;
	}


	public String getOrderId() {
		return orderId;
	}


	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}


	public String getOperatorName() {
		return operatorName;
	}


	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}


	/**
	 * Filled by the long constructor from its last argument and parcelled at its own position,
	 * separate from transType.
	 */
	public String getmTransType() {
		return mTransType;
	}


	public void setmTransType(String mTransType) {
		this.mTransType = mTransType;
	}


	public int getrAdmin() {
		return rAdmin;
	}


	public void setrAdmin(int rAdmin) {
		this.rAdmin = rAdmin;
	}


	public String getWalletType() {
		return walletType;
	}


	public void setWalletType(String walletType) {
		this.walletType = walletType;
	}


	public String getHeaderDate() {
		return headerDate;
	}


	public void setHeaderDate(String headerDate) {
		this.headerDate = headerDate;
	}

	/**
	 * The result depends only on the argument. The int parameter hides the String field transType,
	 * so no field is read. isRecharge(1) returns true, and isRecharge(0) or isRecharge(2) returns
	 * false.
	 */
	public boolean isRecharge(int transType) {
		return transType == 1;
	}


	/**
	 * May be null. Parcelling writes a null marker in that case and reading restores null.
	 */
	public Recharge getmRecharge() {
		return mRecharge;
	}


	public void setmRecharge(Recharge mRecharge) {
		this.mRecharge = mRecharge;
	}


	public String getTransactionNote() {
		return transactionNote;
	}


	public void setTransactionNote(String transactionNote) {
		this.transactionNote = transactionNote;
	}


	/**
	 * Stored as an int rather than a boolean, so values other than 0 and 1 are kept and parcelled
	 * unchanged.
	 */
	public int getIsERC20() {
		return isERC20;
	}


	public void setIsERC20(int isERC20) {
		this.isERC20 = isERC20;
	}


	public int getIsSaved() {
		return isSaved;
	}


	public void setIsSaved(int isSaved) {
		this.isSaved = isSaved;
	}


	public String getTransInitId() {
		return transInitId;
	}


	public void setTransInitId(String transInitId) {
		this.transInitId = transInitId;
	}


	public String getResendText() {
		return resendText;
	}


	public void setResendText(String resendText) {
		this.resendText = resendText;
	}


	public String getWebId() {
		return webId;
	}


	public void setWebId(String webId) {
		this.webId = webId;
	}


	public String getDisplayAmount() {
		return displayAmount;
	}


	public void setDisplayAmount(String displayAmount) {
		this.displayAmount = displayAmount;
	}


	public String getWalletName() {
		return walletName;
	}


	public void setWalletName(String walletName) {
		this.walletName = walletName;
	}


	public String getReceiverName() {
		return receiverName;
	}


	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}


	/**
	 * is_receiver and is_sender are independent ints. Nothing here keeps them exclusive or limits
	 * them to 0 and 1.
	 */
	public int getIs_receiver() {
		return is_receiver;
	}


	public void setIs_receiver(int is_receiver) {
		this.is_receiver = is_receiver;
	}


	public int getIs_sender() {
		return is_sender;
	}


	public void setIs_sender(int is_sender) {
		this.is_sender = is_sender;
	}


	public String getSenderEmail() {
		return senderEmail;
	}


	public void setSenderEmail(String senderEmail) {
		this.senderEmail = senderEmail;
	}


	public String getReceiverEmail() {
		return receiverEmail;
	}


	public void setReceiverEmail(String receiverEmail) {
		this.receiverEmail = receiverEmail;
	}


	public String getCurrentCurrencyValue() {
		return currentCurrencyValue;
	}


	public void setCurrentCurrencyValue(String currentCurrencyValue) {
		this.currentCurrencyValue = currentCurrencyValue;
	}


	public String getFaitCurrencyAmount() {
		return faitCurrencyAmount;
	}


	public void setFaitCurrencyAmount(String faitCurrencyAmount) {
		this.faitCurrencyAmount = faitCurrencyAmount;
	}


	public String getFromFaitCurrency() {
		return fromFaitCurrency;
	}


	public void setFromFaitCurrency(String fromFaitCurrency) {
		this.fromFaitCurrency = fromFaitCurrency;
	}


	public String getRecipientName() {
		return recipientName;
	}


	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}


	public String getRecipientAddress() {
		return recipientAddress;
	}


	public void setRecipientAddress(String recipientAddress) {
		this.recipientAddress = recipientAddress;
	}


	public String getRecipientInvoice() {
		return recipientInvoice;
	}


	public void setRecipientInvoice(String recipientInvoice) {
		this.recipientInvoice = recipientInvoice;
	}


	public String getCompletedDate() {
		return completedDate;
	}


	public void setCompletedDate(String completedDate) {
		this.completedDate = completedDate;
	}


	public String getTrans_purpose() {
		return trans_purpose;
	}


	public void setTrans_purpose(String trans_purpose) {
		this.trans_purpose = trans_purpose;
	}


	public String getPendingText() {
		return pendingText;
	}


	public void setPendingText(String pendingText) {
		this.pendingText = pendingText;
	}


	public String getCompletedText() {
		return completedText;
	}


	public void setCompletedText(String completedText) {
		this.completedText = completedText;
	}


	public String getPendingDate() {
		return pendingDate;
	}


	public void setPendingDate(String pendingDate) {
		this.pendingDate = pendingDate;
	}


	public String getSenderEVRAddress() {
		return senderEVRAddress;
	}


	public void setSenderEVRAddress(String senderEVRAddress) {
		this.senderEVRAddress = senderEVRAddress;
	}


	public String getReceiverEVRAddress() {
		return receiverEVRAddress;
	}


	public void setReceiverEVRAddress(String receiverEVRAddress) {
		this.receiverEVRAddress = receiverEVRAddress;
	}


	public String getCreatedText() {
		return createdText;
	}


	public void setCreatedText(String createdText) {
		this.createdText = createdText;
	}


	public String getPdfSenderName() {
		return pdfSenderName;
	}


	public void setPdfSenderName(String pdfSenderName) {
		this.pdfSenderName = pdfSenderName;
	}


	public String getInvoiceNo() {
		return invoiceNo;
	}


	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}


	public String getInvoiceDate() {
		return invoiceDate;
	}


	public void setInvoiceDate(String invoiceDate) {
		this.invoiceDate = invoiceDate;
	}


	public String getInvoiceDueDate() {
		return invoiceDueDate;
	}


	public void setInvoiceDueDate(String invoiceDueDate) {
		this.invoiceDueDate = invoiceDueDate;
	}


	public String getRemittanceId() {
		return remittanceId;
	}


	public void setRemittanceId(String remittanceId) {
		this.remittanceId = remittanceId;
	}


	public String getCountryName() {
		return countryName;
	}


	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	/**
	 * is_fee is the last scalar written and read, just before mRecharge and blockedTokens. A new
	 * scalar field added after it in one parcel method must go in the same place in the other.
	 */
	public int getIs_fee() {
		return is_fee;
	}

	public void setIs_fee(int is_fee) {
		this.is_fee = is_fee;
	}

}
