/*
 * Holds one address-book entry, either a contact or a wallet, and carries it between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, because a Parcel is read back by position. equals matches on the first
 * identifier both entries carry, and the static comparator orders entries by name.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public  class  AddresBook implements Parcelable {

	/**
	 * All these strings start as null; only webId, walletId and evrAddress take part in equals.
	 */
	private String evrAddress,name,walletName,displayName,walletId,walletType,webId,logo;

	private long id;
	private int isMobile;
	/**
	 * sPageNo and position, like isSelected below, are never written to the Parcel, so a copy
	 * rebuilt from a Parcel has them back at 0 and false.
	 */
	private int isERC20,pageNo,sPageNo,position,isAdminBlocked;
	private boolean isWallet,isSelected;

	/**
	 * Uses String.compareTo, which is case-sensitive: "Zed" sorts before "adam" because 'Z' (90)
	 * is below 'a' (97). A null name on either entry throws NullPointerException.
	 */
	public static Comparator<AddresBook> idAscComparator = (o1, o2) -> (o1).getName()
			.compareTo((o2).getName());
	public AddresBook(){		}

	/**
	 * Fields not passed here keep their defaults: null strings, id 0 and every int flag 0.
	 */
	public AddresBook(String evrAddress, String name, boolean isWallet, String walletName) {

		this.evrAddress=evrAddress;
		this.name=name;
		this.isWallet=isWallet;
		this.walletName=walletName;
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

	public boolean isWallet() {
		return isWallet;
	}

	public void setWallet(boolean wallet) {
		isWallet = wallet;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fourteen values in a fixed order, with isWallet sent as 1 or 0. A new field must go here
		// and at the same position in the Parcel constructor.
		dest.writeLong(id);
		dest.writeString(evrAddress);
		dest.writeString(name);
		dest.writeInt(isWallet?1:0);
		dest.writeString(walletName);
		dest.writeString(displayName);
		dest.writeString(walletId);
		dest.writeString(webId);
		dest.writeInt(isMobile);
		dest.writeString(walletType);
		dest.writeInt(isERC20);
		dest.writeInt(pageNo);
		dest.writeString(logo);
		dest.writeInt(isAdminBlocked);

	}

	public AddresBook(Parcel in) {
		id = in.readLong();
		evrAddress = in.readString();
		name = in.readString();
		// Any value other than 1 reads back as false.
		isWallet = in.readInt()==1;
		walletName = in.readString();
		displayName= in.readString();
		walletId= in.readString();
		webId= in.readString();
		isMobile= in.readInt();
		walletType= in.readString();
		isERC20= in.readInt();
		pageNo= in.readInt();
		logo= in.readString();
		isAdminBlocked= in.readInt();
	}

	public static final Creator<AddresBook> CREATOR = new Creator<AddresBook>() {
		public AddresBook createFromParcel(Parcel in) {
			return new AddresBook(in);
		}

		public AddresBook[] newArray(int size) {
			return new AddresBook[size];
		}
	};

	@Override
	public boolean equals(Object obj) {
		// Identifiers are tried in order: webId if both are non-null, else walletId if both are
		// non-null, else evrAddress, each ignoring case, so webIds "A1" and "a1" match even if the
		// addresses differ. An argument of another type throws here, and a null evrAddress on this
		// entry throws later; the catch prints either exception and falls to Object.equals, so
		// only the same instance matches. A null argument also ends in Object.equals, giving
		// false.
		try{
			AddresBook addressBook=(AddresBook)obj;
			if(addressBook != null){
				if(addressBook.getWebId()!=null && this.webId!=null) {
					return this.webId.equalsIgnoreCase(addressBook.getWebId());
				}else if(addressBook.getWalletId()!=null && this.walletId!=null){
					return  this.walletId.equalsIgnoreCase(addressBook.getWalletId());
				}else {
					return this.evrAddress.equalsIgnoreCase(addressBook.getEvrAddress());
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return super.equals(obj);

	}

	/**
	 * equals can match on webId, walletId or evrAddress depending on which fields are set, so
	 * no single field is shared by every pair of equal entries; all entries share one hash code.
	 */
	@Override
	public int hashCode() {
		return 0;
	}

	public String getWalletName() {
		return walletName;
	}

	public void setWalletName(String walletName) {
		this.walletName = walletName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public String getWalletId() {
		return walletId;
	}

	public void setWalletId(String walletId) {
		this.walletId = walletId;
	}

	public String getWebId() {
		return webId;
	}

	public void setWebId(String webId) {
		this.webId = webId;
	}

	public int getIsMobile() {
		return isMobile;
	}

	public void setIsMobile(int isMobile) {
		this.isMobile = isMobile;
	}

	public String getWalletType() {
		return walletType;
	}

	public void setWalletType(String walletType) {
		this.walletType = walletType;
	}

	/**
	 * Differs from the next constructor only by its last parameter: an int selects this wallet
	 * form, a String the contact form below.
	 */
	public AddresBook(String walletId, String walletType, String walletName, int isERC20) {
		this.walletId = walletId;
		this.walletType = walletType;
		this.walletName = walletName;
		this.isERC20 = isERC20;
	}
	public AddresBook(String webId, String evrAddress, String walletId, String name) {
		this.webId = webId;
		this.evrAddress = evrAddress;
		this.walletId = walletId;
		this.name = name;
	}

	/**
	 * Sets eight fields; id, isERC20, pageNo, logo and isAdminBlocked stay at their defaults until
	 * set.
	 */
	public AddresBook(String evrAddress, String name, boolean isWallet, String walletName, String walletType,
					  String walletId, String webId,int isMobile) {
		this.evrAddress = evrAddress;
		this.name = name;
		this.isWallet = isWallet;
		this.walletName = walletName;
		this.walletType = walletType;
		this.walletId = walletId;
		this.webId = webId;
		this.isMobile = isMobile;
	}

	public int getIsERC20() {
		return isERC20;
	}

	public void setIsERC20(int isERC20) {
		this.isERC20 = isERC20;
	}
	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getsPageNo() {
		return sPageNo;
	}

	public void setsPageNo(int sPageNo) {
		this.sPageNo = sPageNo;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getIsAdminBlocked() {
		return isAdminBlocked;
	}

	public void setIsAdminBlocked(int isAdminBlocked) {
		this.isAdminBlocked = isAdminBlocked;
	}
}
