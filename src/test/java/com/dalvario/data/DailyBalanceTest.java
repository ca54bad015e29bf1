/*
 * Builds an account of dated operations and asks Util.getDailyBalance for one point per day, from
 * a start date up to now. Every date is counted in days before today's midnight, so the expected
 * lists hold on whatever day the tests run.
 */
package com.dalvario.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The register's balance graph: one point a day, after every operation dated up to that day. */
class DailyBalanceTest {

	/**
	 * Midnight of the day that many days before today. Zeroing the time fields puts every
	 * operation exactly on a day boundary.
	 */
	static Date daysAgo(final int days) {
		final GregorianCalendar l_gc = new GregorianCalendar();
		l_gc.set(Calendar.HOUR_OF_DAY, 0);
		l_gc.set(Calendar.MINUTE, 0);
		l_gc.set(Calendar.SECOND, 0);
		l_gc.set(Calendar.MILLISECOND, 0);
		l_gc.add(Calendar.DATE, -days);
		return l_gc.getTime();
	}

	static List<Long> points(final long[] amounts, final int[] ages, final int startAge) {
		final Account l_a = new Account(false);
		for (int i = 0; i < amounts.length; i++) {
			final AItem l_ai = new AItem(amounts[i]);
			l_ai.setDate(daysAgo(ages[i]));
			l_a.addItem(l_ai);
		}
		final GregorianCalendar l_start = new GregorianCalendar();
		l_start.setTime(daysAgo(startAge));
		// The start sits 123 ms after midnight, yet the expected lists still hold one point per
		// calendar day from the start day to today.
		l_start.set(Calendar.MILLISECOND, 123);
		final List<Long> l_res = new ArrayList<>();
		for (DayBalance l_db : Util.getDailyBalance(l_a, l_start.getTime(), new Date())) {
			l_res.add(l_db.balance);
		}
		return l_res;
	}

	@Test
	void lastDayCountsBothOfItsOperations() {
		// The start is three days ago, giving four points. Three days ago is 0, two days ago adds
		// 10000, one day ago stays at 10000, and today adds 20000 + 30000, reaching 60000.
		final List<Long> l_points = points(new long[] { 10000, 20000, 30000 }, new int[] { 2, 0, 0 }, 3);
		assertEquals(List.of(0L, 10000L, 10000L, 60000L), l_points);
	}

	@Test
	void operationsBeforeTheStartAllCount() {
		final List<Long> l_points = points(new long[] { 10000, 20000 }, new int[] { 20, 15 }, 2);
		assertEquals(List.of(30000L, 30000L, 30000L), l_points);
	}
}
