/*
 * Plain data holder for one lock-in period option, with id, month count, penalty and status as
 * ints, crypto type and monthly earnings as strings, and four percentages as doubles. It declares
 * no constructor and is not Parcelable, so every field starts at 0, 0.0 or null until a setter
 * runs.
 */
package com.mellevik.org.model;

public class Lockin_period{
	/**
	 * Fields have no access modifier, so code in the same package can change them without the
	 * setters. penalty_percent is an int and holds only whole numbers, while the four level
	 * percentages below are doubles and keep fractions such as 2.5.
	 */
	int id, months,penalty_percent,status;
	/**
	 * monthly_earnings is a String, so any numeric use of it needs parsing by the caller.
	 */
	String crypto_type,monthly_earnings;
	double level0_percent, upliner_level1_percent,upliner_level2_percent,upliner_level3_percent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCrypto_type() {
		return crypto_type;
	}

	public void setCrypto_type(String crypto_type) {
		this.crypto_type = crypto_type;
	}

	public int getMonths() {
		return months;
	}

	public void setMonths(int months) {
		this.months = months;
	}

	public double getLevel0_percent() {
		return level0_percent;
	}

	public void setLevel0_percent(double level0_percent) {
		this.level0_percent = level0_percent;
	}

	public double getUpliner_level1_percent() {
		return upliner_level1_percent;
	}

	public void setUpliner_level1_percent(double upliner_level1_percent) {
		this.upliner_level1_percent = upliner_level1_percent;
	}

	public double getUpliner_level2_percent() {
		return upliner_level2_percent;
	}

	public void setUpliner_level2_percent(double upliner_level2_percent) {
		this.upliner_level2_percent = upliner_level2_percent;
	}

	public double getUpliner_level3_percent() {
		return upliner_level3_percent;
	}

	public void setUpliner_level3_percent(double upliner_level3_percent) {
		this.upliner_level3_percent = upliner_level3_percent;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPenalty_percent() {
		return penalty_percent;
	}

	public void setPenalty_percent(int penalty_percent) {
		this.penalty_percent = penalty_percent;
	}

	public String getMonthly_earnings() {
		return monthly_earnings;
	}

	public void setMonthly_earnings(String monthly_earnings) {
		this.monthly_earnings = monthly_earnings;
	}

}
