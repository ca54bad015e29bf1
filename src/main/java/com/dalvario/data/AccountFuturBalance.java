/*
 * Holds one named account's series of dated balances, used as future-balance data.
 */
package com.dalvario.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountFuturBalance {

	public List<DayBalance> dayBalances = new ArrayList<DayBalance>();
	public String accountName;

	public AccountFuturBalance(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * Appends a new DayBalance in call order, with no sorting and no check for a repeated date.
	 */
	public void add(Date date, long balance) {
		DayBalance db = new DayBalance();
		db.balance = balance;
		db.date = date;
		dayBalances.add(db);
	}

	public String toString() {
		return "[account " + accountName + dayBalances.toString() + "]";
	}
}
