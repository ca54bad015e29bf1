/*
 * Collects future balance series for several accounts and tracks the overall range of the values
 * passed to setMinMax.
 */
package com.dalvario.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers up future balances of accounts with their min and max values
 */
public class AccountsFuturData {

	public List<AccountFuturBalance> accountsFuturBalances = new ArrayList<AccountFuturBalance>();

	/**
	 * The range starts at -200000 to 200000, so setMinMax can only widen it, and values inside it
	 * change nothing.
	 */
	public long afbMin = -200000L;
	public long afbMax = 200000L;

	public void setMinMax(long val) {
		if (val < afbMin) {
			afbMin = val;
		}
		if (val > afbMax) {
			afbMax = val;
		}
	}

	public String toString() {
		String str = "[AccountsFuturData min=" + afbMin + " , max=" + afbMax + ",\n";
		for (AccountFuturBalance afb : accountsFuturBalances) {
			str += (afb.toString() + "\n");
		}
		return str;
	}
}
