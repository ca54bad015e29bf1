/*
 * Pairs a date with a balance; toString needs a non-null date.
 */
package com.dalvario.data;

import java.util.Date;

public class DayBalance {

	public Date date;
	public long balance;
	
	public String toString() {
		return "["+date.toString()+":"+balance+"]";
	}
}
